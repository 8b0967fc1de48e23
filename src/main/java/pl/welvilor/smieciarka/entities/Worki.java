/*
 * Holds one bag, or waste fraction, record from the worki dictionary as five text fields, each
 * with a plain getter and setter; two getters are named differently from the fields they return.
 */
package pl.welvilor.smieciarka.entities;

/**
 * One bag (waste fraction) entry of the worki dictionary as the web service sends it.
 */
public class Worki
{
	String kod_odpadu;
	String nazwa;
	String kolor;
	String kododp_new;
	String typ_poj;

	/**
	 * Returns kod_odpadu, not kododp_new; getKododpadu below returns kododp_new.
	 */
	public String getIdOdpadu() { return kod_odpadu; }
	public void setIdOdpadu(String kod_odpadu) { this.kod_odpadu = kod_odpadu; }

	public String getNazwa() { return nazwa; }
	public void setNazwa(String nazwa) { this.nazwa = nazwa; }

	public String getKolor() { return kolor; }
	public void setKolor(String kolor) { this.kolor = kolor; }

	/**
	 * The getter and setter for kododp_new, which is a separate value from kod_odpadu above.
	 */
	public String getKododpadu() { return kododp_new; }
	public void setKododpadu(String kododp_new) { this.kododp_new = kododp_new; }

	public String getTyppojemnika() { return typ_poj; }
	public void setTyppojemnika(String typ_poj) { this.typ_poj = typ_poj; }
}
