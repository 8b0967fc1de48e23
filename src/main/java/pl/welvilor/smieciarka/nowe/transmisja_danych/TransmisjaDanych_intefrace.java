/*
 * Host activity callback for showing a simple titled message dialog.
 */
package pl.welvilor.smieciarka.nowe.transmisja_danych;

public interface TransmisjaDanych_intefrace {
    public void showDialogPlain(String title,String message);
}
