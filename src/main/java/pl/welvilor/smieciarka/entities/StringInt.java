/*
 * Pairs one String with one int; the String starts null and the int starts at 0. With no equals or
 * hashCode, two pairs holding equal values are still distinct objects.
 */
package pl.welvilor.smieciarka.entities;

public class StringInt {
	
	String SI_string;
	int SI_int;

	public String getString() { return SI_string; }
	public void setString(String string) { this.SI_string = string; }

	public int getInt() { return SI_int; }
	public void setInt(int number) { this.SI_int = number; }

}
