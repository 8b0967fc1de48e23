package pl.welvilor.smieciarka.entities;

/**
 * Pick-ups of one container type still left this month to a non-residential client; the count is
 * text, as the screens put it straight into an EditText.
 */
public class LimitDlaPoj
{
	String typ;
	/**
	 * Kept as text, so a caller doing arithmetic must parse it first.
	 */
	String ilosc;

	public String getTyp() { return typ; }
	public void setTyp(String typ) { this.typ = typ; }

	public String getIlosc() { return ilosc; }
	public void setIlosc(String ilosc) { this.ilosc = ilosc; }
}
