/*
 * Callback contract: show a plain dialog from a title and body, and close adding.
 */
package pl.welvilor.smieciarka.lists;

public interface DodajAdresInterface {

    public void showDialogPlain(String tytul, String tresc);

    public void closeDodawanie();
}
