/*
 * Callbacks that UpdateApp makes on the UI thread to open the dialog, report each chunk and
 * deliver the result.
 */
package pl.welvilor.smieciarka.start;

import pl.welvilor.smieciarka.entities.FileUriWithErrors;

public interface UpdateInterface {
    void showDialogProgress(String title, String message);
    void setProgressPercent(int progress, int lengthOfFile);
    void dowloadFinished(FileUriWithErrors err);
}
