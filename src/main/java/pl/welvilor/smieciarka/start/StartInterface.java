/*
 * Callbacks that the start tasks use to report status and show messages to their fragment.
 */
package pl.welvilor.smieciarka.start;

public interface StartInterface {
    void postAuthorizationChecking(String status);
    void postSerialActivation(String status, String serial);
    void showLoadingMessage(String message);
    void showMessage(String message);
}
