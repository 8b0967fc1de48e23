package pl.welvilor.smieciarka.entities;

/**
 * One street of the street dictionary; both ids arrive as text and callers parse them.
 */
public class SlownikUlic
{
	String gmina;
	String miasto;
	String ulica;
	/**
	 * Both ids are strings, so they compare as text: "10" sorts before "9".
	 */
	String id_ulicy;
	String uid_gminy;

	public String getGmina() { return gmina; }
	public void setGmina(String gmina) { this.gmina = gmina; }

	public String getMiasto() { return miasto; }
	public void setMiasto(String miasto) { this.miasto = miasto; }

	public String getUlica() { return ulica; }
	public void setUlica(String ulica) { this.ulica = ulica; }

	public String getIdUlicy() { return id_ulicy; }
	public void setIdUlicy(String id_ulicy) { this.id_ulicy = id_ulicy; }

	public String getUIdGminy() { return uid_gminy; }
	public void setUIdGminy(String uid_gminy) { this.uid_gminy = uid_gminy; }
}
