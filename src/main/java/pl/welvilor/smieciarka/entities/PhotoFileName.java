/*
 * Wraps a single file name string, which stays null until setFileName is called.
 */
package pl.welvilor.smieciarka.entities;

public class PhotoFileName {

    String filename;

    public String getFileName() {
        return filename;
    }

    public void setFileName(String filename) {
        this.filename = filename;
    }
}
