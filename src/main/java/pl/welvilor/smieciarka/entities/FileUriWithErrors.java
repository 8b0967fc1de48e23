package pl.welvilor.smieciarka.entities;

import android.net.Uri;

/**
 * The result of an update download: the saved file, or the error that stopped it.
 */
public class FileUriWithErrors {
    /**
     * Nothing keeps the two fields exclusive; both stay null until a setter runs.
     */
    Uri fileUri;
    String errorMessage;

    public Uri getFileUri() {
        return fileUri;
    }

    public void setFileUri(Uri fileUri) {
        this.fileUri = fileUri;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
