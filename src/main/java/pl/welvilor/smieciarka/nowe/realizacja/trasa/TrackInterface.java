/*
 * Collects in one contract the operations that route-screen fragments call on their host activity,
 * from dialogs, list item clicks and saves to photos, geocoding, menu toggles and wait messages.
 * TrackGalleryFrag casts its activity to this type, so any activity hosting it must implement
 * every method here.
 */
package pl.welvilor.smieciarka.nowe.realizacja.trasa;

import android.view.MenuItem;

public interface TrackInterface {
    public void saveHistory(String zapis);
    public void showDialogPlain(String title, String message);
    public void showDialogWithCheckbox(String title, String message);
    public void showRFIDReads();
    /**
     * Takes every field of a list row as a separate argument, all strings except sumaZabrPoj, so
     * the argument order must match exactly between caller and implementation.
     */
    public void listItemWasClicked(String nrKomp, String nazwaMiejscowosci, String nazwaUlicy, String numer,
                                   String typPojemnika, String nazwaKth,
                                   int sumaZabrPoj, String toBeCommitedzWykType, String toBeCommitedzWykState,
                                   String czyNiezam, String godzWyk, String informacja,
                                   String uwagiDojazd, String ilWykMax,
                                   String kolej2, String gpsSent, String photos, String idKursu2,
                                   String idPosesji, String idKursu2Wyp, String id_rejestrRealCAN,
                                   String status23, String status31, String status32, String digIn3,
                                   String idCont1, String idCont2, String idCont3);
    public void listItemOK_save(String nrKomp, String nazwaMiejscowosci, String nazwaUlicy, String numer,
                                String typPojemnika, String seriaWyk,
                                String typWyk, String stanWyk, boolean wasLessThanMax,
                                int sumaCalkowita);
    public void listItemOK_save_segregacja(String nrKomp,
                                String miasto, String ulica, String numer, String typPojemnika,
                                String nazwaKth, String informacja, String uwagiDojazd,
                                String ilWykMax, String id_posesji, String idkursu2,
                                String idkursu2wyp, String frakcja5);
    public void setNextFLAG();
    public void showRealisationDetails(String nrKomp, String idKursuWyp,
                                       String nazwaMiejscowosci, String nazwaUlicy, String numer);
    public void showRealisationDetails_segregacja(String nrKomp);
    public void geocodeProperty(String label);
    public void geocodeAll();
    public void switchMapClick(MenuItem item);
    public void undoLastRealisation();
    public void takePhoto(String nrKomp, String idKursuWyp);
    public void showWaitMessage();
    public void removeWaitMessage();
    public void switchTopView(MenuItem item);
    public void dumpWasAdded();
    public void nearPropertyWasClicked(String idPos);
    public void convertTextToSpeach(String description);
    /**
     * TrackGalleryFrag passes the full photo path from the provider's filename column, not the
     * thumbnail path.
     */
    public void thumbnailWasClicked(String photoPath);
    public void switchGalleryClick(MenuItem item);
    /**
     * TrackGalleryFrag calls this from a draw listener on every redraw of its view, so
     * implementations run many times and must be repeatable.
     */
    public void galleryFragmentWasCreated();
}
