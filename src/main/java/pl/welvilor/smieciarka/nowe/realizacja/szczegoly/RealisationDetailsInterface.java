/*
 * Callbacks the hosting activity implements for details fragments: photos, voice notes, disorder
 * dialogs and showing a full-size photo.
 */
package pl.welvilor.smieciarka.nowe.realizacja.szczegoly;

public interface RealisationDetailsInterface {

    void zrobZjecie(String listId);

    void dodajUwageGlosem(String idPosesji);

    void dodajUwageDoDojazduGlosem(String idPosesji);

    void showDialogNewDisorderRecznie(String _id, String idListy, boolean czyWyslane);

    void showDialogNewDisorder(String _id, String idListy, String typ);

    void thumbnailWasClicked(String photoPath);
}
