/*
 * Carries the outcome of a send attempt as a boolean status plus an error string. They default to
 * false and null.
 */
package pl.welvilor.smieciarka.entities;

public class HttpRequestResult {

    String sentError;

    boolean sentStatus;

    public String getSentError() {
        return sentError;
    }

    public void setSentError(String sentError) {
        this.sentError = sentError;
    }

    public boolean getSentStatus() {
        return sentStatus;
    }

    public void setSentStatus(boolean sentStatus) {
        this.sentStatus = sentStatus;
    }
}
