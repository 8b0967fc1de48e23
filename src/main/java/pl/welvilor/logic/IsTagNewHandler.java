package pl.welvilor.logic;

/**
 * klasa bazowa, by zweryfikować czy odczyt jest nowy, czy był wcześniej; domyślnie każdy odczyt uznaje za nowy
 */
class IsTagNewHandler {


	/**
	 * The milis argument is ignored here; subclasses decide whether to use it.
	 */
	public IsTagNewHandler(int milis) {
		
	}
	
	/**
	 * metoda którą trzeba nadpisać, by zwróciła true, jeżeli odczyt nie pojawił się od ostatniego zczytania tagu
	 */
	
	synchronized public boolean checkTIDIsNew(String tID){
		return true;
	}
	
	synchronized public boolean zeroPreviousReadsHistory(){
		return true;
		
	}
	
	
}
