/*
 * Holds error text alongside an untyped payload, which callers must cast back to its real type.
 */
package pl.welvilor.smieciarka.entities;

public class WebServiceResultSet
{
	String sentError;
	Object sentObject;

	/**
	 * Maps a null error to "", so callers can test isEmpty without a null check. An explicitly set
	 * empty string looks the same as no error.
	 */
	public String getSentError() {
		
		if(sentError != null)
			return sentError; 
		else
			return "";
	}
	public void setSentError(String sentError) { this.sentError = sentError; }

	public Object getSentObject() { return sentObject; }
	public void setSentObject(Object object) { this.sentObject = object; }

}
