package pl.welvilor.smieciarka.nowe.preferences;

/**
 * One stored preference as text: its key, its value and its type (String, Integer, Boolean or "").
 */
public class PreferenceObject {
	private String key;
	private String value;
	/**
	 * The value is always stored as text; type tells how to read it back.
	 */
	private String type;

	public void setKey(String key) { this.key = key; }
	public void setValue(String value) { this.value = value; }
	public void setType(String type) { this.type = type; }
}
