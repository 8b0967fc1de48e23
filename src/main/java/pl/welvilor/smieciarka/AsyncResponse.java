/*
 * Single callback through which an implementer receives an error message string.
 */
package pl.welvilor.smieciarka;

public interface AsyncResponse {
    void errorMessage(String msg);
}
