/*
 * Mutable holder for kod, nazwa_skrot and nazwa_pelna. Each is a String that stays null until its
 * setter stores a value, with no checks.
 */
package pl.welvilor.smieciarka.entities;

public class Skladowiska
{
	String kod;
	String nazwa_skrot;
	String nazwa_pelna;
	
	public String getKod() { return kod; }
	public void setKod(String kod) { this.kod = kod; }
	
	public String getNazwaSkrot() { return nazwa_skrot; }
	public void setNazwaSkrot(String nazwa_skrot) { this.nazwa_skrot = nazwa_skrot; }
	
	public String getNazwaPelna() { return nazwa_pelna; }
	public void setNazwaPelna(String nazwa_pelna) { this.nazwa_pelna = nazwa_pelna; }
}
