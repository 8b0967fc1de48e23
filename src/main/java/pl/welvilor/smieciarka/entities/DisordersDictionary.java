package pl.welvilor.smieciarka.entities;

/**
 * One entry of the disorders (uwagi) dictionary: its type and text.
 */
public class DisordersDictionary
{
	/**
	 * Getter and setter names drop the dis_ prefix of the fields.
	 */
	String dis_type;
	String dis_text;

	public String getType() { return dis_type; }
	public void setType(String dis_type) { this.dis_type = dis_type; }

	public String getText() { return dis_text; }
	public void setText(String dis_text) { this.dis_text = dis_text; }
}
