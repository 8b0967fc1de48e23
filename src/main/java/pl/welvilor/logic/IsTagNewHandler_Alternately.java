package pl.welvilor.logic;

/**
 * Klasa sprawdzająca czy dany odczyt tagu jest odczytem nowego nadajnika czy nie. 
 * Działa w ten sposób, że jezeli następny nadajnik będzie takim samym, co poprzedni, to zwraca false.
 * Zapamiętywany jest tylko TID ostatnio zczytanego nadajnika.
 *
 */
class IsTagNewHandler_Alternately extends IsTagNewHandler {
	
	String previousTID = "";
	
	/**
	 * Parametr milis nie jest tu używany
	 */
	public IsTagNewHandler_Alternately(int milis){
		super(milis);
	}
	
	
	
	@Override
	synchronized public boolean checkTIDIsNew(String tID){
		// Comparison ignores case, so "ab12" followed by "AB12" counts as the same tag. A null tID
		// throws here.
		boolean isNew=!(tID.equalsIgnoreCase(getPreviousTID()));
		// The previous TID is overwritten on every call, so A,B,A reports all three as new while
		// A,A reports the second as not new.
		setPreviousTID(tID);
		return isNew;
	}
	
	@Override
	synchronized public boolean zeroPreviousReadsHistory(){
		// The empty string marks no history, so the next non-empty TID always counts as new.
		setPreviousTID("");
		return true;
		
	}
	
	//SET AND GET==============================================
	synchronized private String getPreviousTID() {
		return previousTID;
	}
	
	synchronized private void setPreviousTID(String nastepnyNadajnik_TID) {
		this.previousTID = nastepnyNadajnik_TID;
	}

}
