/*
 * Carries the same eleven String fields and accessors as Trasy, plus five int frakcja counters and
 * an int ilosc. It is a separate class rather than a subclass, so a Trasy2 cannot be passed where
 * a Trasy is expected, and moving data between the two means copying field by field. All ints
 * start at 0 and all Strings start null.
 */
package pl.welvilor.smieciarka.entities;

public class Trasy2
{
	String id_listy;
	String nr_listy;
	String rejon;
	String kod_sam;
	String zmiana;
	/**
	 * As in Trasy, dates are text with no format enforced; comparing them as Strings follows date
	 * order only for a fixed-width, year-first format.
	 */
	String data_listy;
	String data_real;
	String wyslana;
	String zatwierdz;
	String dousuniecia;
	String czysegreg;
	/**
	 * The five counters and ilosc are independent. Setting frakcja1 to 2 and frakcja2 to 3 leaves
	 * ilosc at 0 until setIlosc is called, because no accessor sums them.
	 */
	int frakcja1;
	int frakcja2;
	int frakcja3;
	int frakcja4;
	int frakcja5;
	int ilosc;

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
	
	public String getWyslana() { return wyslana; }
	public void setWyslana(String poj_zab) { this.wyslana = poj_zab; }

	public String getZatwierdz() { return zatwierdz; }
	public void setZatwierdz(String zatwierdz) { this.zatwierdz = zatwierdz; }

	public String getDoUsuniecia() { return dousuniecia; }
	public void setDoUsuniecia(String dousuniecia) { this.dousuniecia = dousuniecia; }

	public String getCzySegreg() { return czysegreg; }
	public void setCzySegreg(String czysegreg) { this.czysegreg = czysegreg; }

	public int getFrakcja1() { return frakcja1; }
	public void setFrakcja1(int frakcja1) { this.frakcja1 = frakcja1; }

	public int getFrakcja2() { return frakcja2; }
	public void setFrakcja2(int frakcja2) { this.frakcja2 = frakcja2; }

	public int getFrakcja3() { return frakcja3; }
	public void setFrakcja3(int frakcja3) { this.frakcja3 = frakcja3; }

	public int getFrakcja4() { return frakcja4; }
	public void setFrakcja4(int frakcja4) { this.frakcja4 = frakcja4; }

	public int getFrakcja5() { return frakcja5; }
	public void setFrakcja5(int frakcja5) { this.frakcja5 = frakcja5; }

	public int getIlosc() { return ilosc; }
	public void setIlosc(int ilosc) { this.ilosc = ilosc; }


}
