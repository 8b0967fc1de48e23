/*
 * Mutable bean whose package-private fields are read and written through plain getter and setter
 * pairs, with no validation or conversion. Most values are Strings; czy_ok, il_pos and czy_sklad
 * are ints that read 0 until set.
 */
package pl.welvilor.smieciarka.entities;

public class PrzesuwanaPosesja
{
	/**
	 * _ID is reached through getPosesjeID and setPosesjeID, so callers use the accessor name, not
	 * the field name.
	 */
	String _ID;
	String id_kursu;
	String miasto;
	String ulica;
	String nrdomu;
	String godz_wyk;
	String ilosc_zab;
	String typ_poj_zab;
	String poj_zab;
	/**
	 * Each index from 1 to 5 has its own accessor pair, and no code here relates these values to
	 * ilosc_zab.
	 */
	String il_zab_w1;
	String il_zab_w2;
	String il_zab_w3;
	String il_zab_w4;
	String il_zab_w5;
	String kod_sam;
	int czy_ok;
	int il_pos;
	String sa_dwa_dni; // rozdzielone pojemniki
	String sa_dwa_samochody; // realizacja zlecenia jako suplement czesciowy - dwoma samochodami
	int czy_sklad;

	
	public int getCzySklad() { return czy_sklad; }
	public void setCzySklad(int czy_sklad) { this.czy_sklad = czy_sklad; }
	
	
	public String getPosesjeID() { return _ID; }
	public void setPosesjeID(String id) { _ID = id; }
	
	public String getKursID() { return id_kursu; }
	public void setKursID(String id) { id_kursu = id; }
	
	public String getMiasto() { return miasto; }
	public void setMiasto(String miasto) { this.miasto = miasto; }
	
	public String getUlica() { return ulica; }
	public void setUlica(String ulica) { this.ulica = ulica; }

	public String getNrDomu() { return nrdomu; }
	public void setNrDomu(String nrdomu) { this.nrdomu = nrdomu; }
	
	public String getGodzWyk() { return godz_wyk; }
	public void setGodzWyk(String godz_wyk) { this.godz_wyk = godz_wyk; }	
	
	public String getIlZabr() { return ilosc_zab; }
	public void setIlZabr(String il) { this.ilosc_zab = il; }

	public String getTyPojZab() { return typ_poj_zab; }
	public void setTyPojZab(String poj) { this.typ_poj_zab = poj; }
	
	public String getPojemZab() { return poj_zab; }
	public void setPojemZab(String poj) { this.poj_zab = poj; }
	
	public String getIlZabW1() { return il_zab_w1; }
	public void setIlZabW1(String il_zab) { this.il_zab_w1 = il_zab; }
	public String getIlZabW2() { return il_zab_w2; }
	public void setIlZabW2(String il_zab) { this.il_zab_w2 = il_zab; }
	public String getIlZabW3() { return il_zab_w3; }
	public void setIlZabW3(String il_zab) { this.il_zab_w3 = il_zab; }
	public String getIlZabW4() { return il_zab_w4; }
	public void setIlZabW4(String il_zab) { this.il_zab_w4 = il_zab; }
	public String getIlZabW5() { return il_zab_w5; }
	public void setIlZabW5(String il_zab) { this.il_zab_w5 = il_zab; }
	
	public String getKodSam() { return kod_sam; }
	public void setKodSam(String kod_sam) { this.kod_sam = kod_sam; }

	/**
	 * Returns 0 until setCzyOk is called, which reads the same as an explicit 0 status.
	 */
	public int getCzyOk() { return czy_ok; }
	public void setCzyOk(int status) { this.czy_ok = status; }
	
	public int getIlPos() { return il_pos; }
	public void setIlPos(int il) { this.il_pos = il; }

	/**
	 * Both of these markers are Strings, so the values that mean yes or no are decided by the
	 * callers; a null return means the setter was never called.
	 */
	public String getCzyDwaDni() { return sa_dwa_dni; }
	public void setCzyDwaDni(String czy_dwa) { this.sa_dwa_dni = czy_dwa; }

	public String getCzyDwaSamochody() { return sa_dwa_samochody; }
	public void setCzyDwaSamochody(String czy_dwa) { this.sa_dwa_samochody = czy_dwa; }
	
}
