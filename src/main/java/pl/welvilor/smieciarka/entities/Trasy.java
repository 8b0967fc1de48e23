/*
 * Mutable bean for one row of list-level data: eleven String fields, each reached through a getter
 * and setter that store and return values unchanged. Dates and flag-like values such as wyslana,
 * zatwierdz, dousuniecia and czysegreg are all text, so their format and the meaning of each value
 * are set by the code that fills them. Nothing here converts them or checks how data_real relates
 * to data_listy.
 */
package pl.welvilor.smieciarka.entities;

public class Trasy
{
	String id_listy;
	String nr_listy;
	String rejon;
	String kod_sam;
	String zmiana;
	/**
	 * Both dates are plain Strings, so comparing them orders them character by character. That
	 * matches date order only when callers use one fixed-width, year-first format.
	 */
	String data_listy;
	String data_real;
	String wyslana;
	String zatwierdz;
	String dousuniecia;
	String czysegreg;

	public String getIdListy() { return id_listy; }
	public void setIdListy(String id_listy) { this.id_listy = id_listy; }
	
	public String getNumerListy() { return nr_listy; }
	public void setNumerListy(String nr_listy) { this.nr_listy = nr_listy; }
	
	public String getRejon() { return rejon; }
	public void setRejon(String rejon) { this.rejon = rejon; }
	
	public String getKodSam() { return kod_sam; }
	public void setKodSam(String kod_sam) { this.kod_sam = kod_sam; }
	
	public String getZmiana() { return zmiana; }
	public void setZmiana(String zmiana) { this.zmiana = zmiana; }
	
	public String getDataListy() { return data_listy; }
	public void setDataListy(String data_listy) { this.data_listy = data_listy; }
	
	public String getDataRelizacji() { return data_real; }
	public void setDataRealizacji(String data_real) { this.data_real = data_real; }
	
	/**
	 * Returns null until setWyslana stores a value; the setter keeps its argument as given.
	 */
	public String getWyslana() { return wyslana; }
	public void setWyslana(String poj_zab) { this.wyslana = poj_zab; }

	public String getZatwierdz() { return zatwierdz; }
	public void setZatwierdz(String zatwierdz) { this.zatwierdz = zatwierdz; }

	public String getDoUsuniecia() { return dousuniecia; }
	public void setDoUsuniecia(String dousuniecia) { this.dousuniecia = dousuniecia; }

	public String getCzySegreg() { return czysegreg; }
	public void setCzySegreg(String czysegreg) { this.czysegreg = czysegreg; }
	
}
