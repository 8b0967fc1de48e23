/*
 * Holds one row of per-property data as a mutable bean: package-private fields, each with a getter
 * and setter, and no constructor, so callers create an empty instance and fill it field by field.
 * No accessor checks or converts its argument, so null, empty or malformed text is stored exactly
 * as given. Nearly every value, including counts, capacities and coordinates, is kept as a String,
 * which leaves parsing to the code that reads it; only ilosc_zabr and czyOk are ints. The class
 * does not override equals or hashCode, so two instances with identical fields are still distinct
 * keys in a set or map.
 */
package pl.welvilor.smieciarka.entities;

public class Posesje2
{
	/**
	 * These fields are package-private, so other classes in this package can read and write them
	 * directly and bypass the accessors below.
	 */
	String id_posesji;
	String unique_id_listy;
	String id_listy;
	String kolejnosc;
	String ulica;
	String miasto;
	String nrdomu;
	String ilosc_pojemnikow;
	String typ_pojemnika;
	String pojemnosc;
	String informacja;
	String uwagi;
	String uwagi_dojazd;
	/**
	 * This is one of only two int fields and it starts at 0, so a new object reads 0 here whether
	 * or not the setter was ever called.
	 */
	int ilosc_zabr;
	/**
	 * The five numbered work fields form a series matched by index to the accessors ending in 1
	 * through 5. Nothing here ties their text to the int ilosc_zabr, so keeping the two consistent
	 * is the caller's job.
	 */
	String ilosc_zabr_work1;
	String ilosc_zabr_work2;
	String ilosc_zabr_work3;
	String ilosc_zabr_work4;
	String ilosc_zabr_work5;
	/**
	 * This series runs parallel to the ilosc_zabr_work series: poj_zabr_work3 pairs with
	 * ilosc_zabr_work3 only through the shared index, and the class checks nothing about the
	 * pairing.
	 */
	String poj_zabr_work1;
	String poj_zabr_work2;
	String poj_zabr_work3;
	String poj_zabr_work4;
	String poj_zabr_work5;
	/**
	 * Both coordinates are held as text with no format enforced, so a comma or dot decimal
	 * separator is stored exactly as received.
	 */
	String dl_geogr;
	String szer_geogr;
	String nr_rekordu;
	String kolej1;
	String kolej2;
	String opis_kol;
	String nazwa_kth;
	/**
	 * Like ilosc_zabr, this defaults to 0, so a 0 cannot be told apart from "never set".
	 */
	int czyOk;
	String b_id_gm;
	String nr_komp;
	String ilosc_max;
	String niezam;
	String typk2limit;
	String os_nie_seg;
	String rfid;
	String nr_wewn;
	String nr_zlec;

	
	/**
	 * Accessor names do not follow field names: this pair reads and writes id_posesji, so a search
	 * by field name will not find the accessor.
	 */
	public String getPosesjeID() { return id_posesji; }
	public void setPosesjeID(String id) { id_posesji = id; }

	public String getPosesjeUniqueIdListy() { return unique_id_listy; }
	public void setPosesjeUniqueIdListy(String unique_id_listy) { this.unique_id_listy = unique_id_listy; }
	
	public String getPosesjeIdListy() { return id_listy; }
	public void setPosesjeIdListy(String id) { id_listy = id; }
	
	public String getPosesjeKolejnosc() { return kolejnosc; }
	public void setPosesjeKolejnosc(String kolejnosc) { this.kolejnosc = kolejnosc; }
	
	public void setPosesjeUlica(String ulica) { this.ulica = ulica; }
	public void setPosesjeMiasto(String miasto) { this.miasto = miasto; }
	
	public String getPosesjeUlica() { return this.ulica; }
	public String getPosesjeMiasto() { return this.miasto; }

	public String getPosesjeNrDomu() { return nrdomu; }
	public void setPosesjeNrDomu(String nrdomu) { this.nrdomu = nrdomu; }
	
	public String getPosesjeIloscPojemnikow() { return ilosc_pojemnikow; }
	public void setPosesjeIloscPojemnikow(String ilosc_pojemnikow) { this.ilosc_pojemnikow = ilosc_pojemnikow; }
	
	public String getPosesjeTypPojemnika() { return typ_pojemnika; }
	public void setPosesjeTypPojemnika(String typ_pojemnika) { this.typ_pojemnika = typ_pojemnika; }
	
	public String getPosesjePojemnosc() { return pojemnosc; }
	public void setPosesjePojemnosc(String pojemnosc) { this.pojemnosc = pojemnosc; }

	public String getPosesjeInformacja() { return informacja; }
	public void setPosesjeInformacja(String informacja) { this.informacja = informacja; }

	public String getPosesjeUwagi() { return uwagi; } 
	public void setPosesjeUwagi(String uwagi) { this.uwagi = uwagi; }
	
	public String getPosesjeUwagiDojazd() { return uwagi_dojazd; } 
	public void setPosesjeUwagiDojazd(String uwagi_dojazd) { this.uwagi_dojazd = uwagi_dojazd; }
	
	/**
	 * This is the int count; the numbered String accessors that follow read separate fields and
	 * are not derived from it.
	 */
	public int getPosesjeIloscZabranych() { return ilosc_zabr; }
	public void setPosesjeIloscZabranych(int ilosc_zabr) { this.ilosc_zabr = ilosc_zabr; }
	
	public String getPosesjeIloscZabranych1() { return ilosc_zabr_work1; }
	public void setPosesjeIloscZabranych1(String ilosc_zabr) { this.ilosc_zabr_work1 = ilosc_zabr; }
	public String getPosesjeIloscZabranych2() { return ilosc_zabr_work2; }
	public void setPosesjeIloscZabranych2(String ilosc_zabr) { this.ilosc_zabr_work2 = ilosc_zabr; }
	public String getPosesjeIloscZabranych3() { return ilosc_zabr_work3; }
	public void setPosesjeIloscZabranych3(String ilosc_zabr) { this.ilosc_zabr_work3 = ilosc_zabr; }
	public String getPosesjeIloscZabranych4() { return ilosc_zabr_work4; }
	public void setPosesjeIloscZabranych4(String ilosc_zabr) { this.ilosc_zabr_work4 = ilosc_zabr; }
	public String getPosesjeIloscZabranych5() { return ilosc_zabr_work5; }
	public void setPosesjeIloscZabranych5(String ilosc_zabr) { this.ilosc_zabr_work5 = ilosc_zabr; }
	public String getPosesjePojemnoscZabranych1() { return poj_zabr_work1; }
	public void setPosesjePojemnoscZabranych1(String poj_zabr) { this.poj_zabr_work1 = poj_zabr; }
	public String getPosesjePojemnoscZabranych2() { return poj_zabr_work2; }
	public void setPosesjePojemnoscZabranych2(String poj_zabr) { this.poj_zabr_work2 = poj_zabr; }
	public String getPosesjePojemnoscZabranych3() { return poj_zabr_work3; }
	public void setPosesjePojemnoscZabranych3(String poj_zabr) { this.poj_zabr_work3 = poj_zabr; }
	public String getPosesjePojemnoscZabranych4() { return poj_zabr_work4; }
	public void setPosesjePojemnoscZabranych4(String poj_zabr) { this.poj_zabr_work4 = poj_zabr; }
	public String getPosesjePojemnoscZabranych5() { return poj_zabr_work5; }
	public void setPosesjePojemnoscZabranych5(String poj_zabr) { this.poj_zabr_work5 = poj_zabr; }

	/**
	 * Returns the stored text as it is; nothing here parses it into a number.
	 */
	public String getDlugoscGeogr() { return dl_geogr; }
	public void setDlugoscGeogr(String dl_geogr) { this.dl_geogr = dl_geogr; }
	
	public String getSzerGeogr() { return szer_geogr; }
	public void setSzerGeogr(String szer_geogr) { this.szer_geogr = szer_geogr; }	
	
	public String getPosesjeNrRekordu() { return nr_rekordu; }
	public void setPosesjeNrRekordu(String nr_rekordu) { this.nr_rekordu = nr_rekordu; }
	
	public String getPosesjeKolejnosc1() { return kolej1; }
	public void setPosesjeKolejnosc1(String kolejnosc) { this.kolej1 = kolejnosc; }
	
	public String getPosesjeKolejnosc2() { return kolej2; }
	public void setPosesjeKolejnosc2(String kolejnosc) { this.kolej2 = kolejnosc; }
	
	public String getPosesjeOpisKolumny() { return opis_kol; }
	public void setPosesjeOpisKolumny(String opis) { this.opis_kol = opis; }
	
	public String getPosesjeNazwaKontrahenta() { return nazwa_kth; }
	public void setPosesjeNazwaKontrahenta(String nazwa_kth) { this.nazwa_kth = nazwa_kth; }
	
	public int getPosesjeCzyOk() { return czyOk; }
	public void setPosesjeCzyOk(int czyOk) { this.czyOk = czyOk; }

	/**
	 * This pair maps to b_id_gm. In the same way, getNiezamieszkala maps to niezam and
	 * getOsobaNieSegreguje maps to os_nie_seg.
	 */
	public String getIdGminy() { return b_id_gm; }
	public void setIdGminy(String id_gminy) { this.b_id_gm = id_gminy; }
	
	public String getNrKomp() { return nr_komp; }
	public void setNrKomp(String nr_komp) { this.nr_komp = nr_komp; }
	
	public String getIloscMax() { return ilosc_max; }
	public void setIloscMax(String ilosc_max) { this.ilosc_max = ilosc_max; }

	public String getNiezamieszkala() { return niezam; }
	public void setNiezamieszkala(String niezam) { this.niezam = niezam; }

	public String getTypk2Limit() { return typk2limit; }
	public void setTypk2Limit(String typk2limit) { this.typk2limit = typk2limit; }

	public String getOsobaNieSegreguje() { return os_nie_seg; }
	public void setOsobaNieSegreguje(String os_nie_seg) { this.os_nie_seg = os_nie_seg; }

	public String getRfid() { return rfid; }
	public void setRfid(String rfid) { this.rfid = rfid; }

	public String getNrWewn() { return nr_wewn; }
	public void setNrWewn(String nr_wewn) { this.nr_wewn = nr_wewn; }

	public String getNrZlec() { return nr_zlec; }
	public void setNrZlec(String nr_zlec) { this.nr_zlec = nr_zlec; }

}
