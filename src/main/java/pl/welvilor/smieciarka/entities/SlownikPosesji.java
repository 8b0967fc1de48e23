/*
 * Mutable holder of six String fields, each with a getter and setter and no validation, so every
 * field stays null until set. Accessor names sometimes differ from field names: getIdPos reads
 * idpos and getNrKomp reads nr_komp.
 */
package pl.welvilor.smieciarka.entities;

public class SlownikPosesji
{
	String idpos;
	String miasto;
	String ulica;
	String nrdomu;
	String nr_komp;
	String nazwa_skr;

	public String getIdPos() { return idpos; }
	public void setIdPos(String idpos) { this.idpos = idpos; }
	
	public String getNrKomp() { return nr_komp; }
	public void setNrKomp(String nr_komp) { this.nr_komp = nr_komp; }
	
	public String getMiasto() { return miasto; }
	public void setMiasto(String miasto) { this.miasto = miasto; }
	
	public String getUlica() { return ulica; }
	public void setUlica(String ulica) { this.ulica = ulica; }

	public String getNrDomu() { return nrdomu; }
	public void setNrDomu(String nrdomu) { this.nrdomu = nrdomu; }

	/**
	 * Reads and writes nazwa_skr under a longer accessor name.
	 */
	public String getNazwaSkrocona() { return nazwa_skr; }
	public void setNazwaSkrocona(String nazwa_skr) { this.nazwa_skr = nazwa_skr; }

	
}
