/*
 * Holds a send outcome as error text plus a boolean status. The status reads false and the error
 * reads null until their setters are called.
 */
package pl.welvilor.smieciarka.entities;

public class WebServiceResult
{
	String sentError;
	boolean sentStatus;

	public String getSentError() { return sentError; }
	public void setSentError(String sentError) { this.sentError = sentError; }

	public boolean getSentStatus() { return sentStatus; }
	public void setSentStatus(boolean sentStatus) { this.sentStatus = sentStatus; }

}
