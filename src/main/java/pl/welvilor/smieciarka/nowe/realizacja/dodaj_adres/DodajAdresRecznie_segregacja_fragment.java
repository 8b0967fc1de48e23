/*
 * Provides a form for adding a property address to a collection list by hand, without choosing a
 * container type or count. Fields are first filled from the fragment arguments; onResume then
 * shows stored preferences and keeps the argument value for any key that is not stored. The add
 * button calls dodajPosesjeDoGlownej directly. Unless the address is already on the list, it
 * inserts one PosesjeTMD row with an empty type and zero containers, stores that row id as the
 * current position, and asks the host activity to close the add screen.
 */
package pl.welvilor.smieciarka.nowe.realizacja.dodaj_adres;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.Errors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.lists.DodajAdresInterface;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class DodajAdresRecznie_segregacja_fragment extends Fragment {
    /**
     * Used only as the source label passed to errors.addToBase when saveActualPosition fails.
     */
    private static String TAG = "DodajAdresDzielnica_fragment";

    private Cursors cursors = new Cursors();
    private Errors errors = new Errors();
    private AlertDialog adAddDictionary;
    /**
     * Argument values that seed the address fields; onResume reuses them as the fallbacks for
     * preferences that are not stored.
     */
    private String cityStr = "";
    private String streetStr = "";
    private String homeNrStr = "";
    /**
     * List number from the arguments: it is written as id_listy in the inserted row and is also
     * the list filter in the duplicate check.
     */
    private String numerListy = "";
    /**
     * The host activity, cast in onActivityCreated; it receives closeDodawanie after a successful
     * add.
     */
    DodajAdresInterface daInterface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f1_dodaj_adres_recznie_segregacja, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Throws ClassCastException if the host activity does not implement DodajAdresInterface.
        daInterface = (DodajAdresInterface) getActivity();

        // argumenty z aktywnosci - numer listy i adres
        Bundle bundle = this.getArguments();
        // Without arguments the fields and the onResume fallbacks stay as empty strings.
        if (bundle != null) {
            numerListy = bundle.getString("numerListy");
            cityStr = bundle.getString("cityStr");
            streetStr = bundle.getString("streetStr");
            homeNrStr = bundle.getString("homeNrStr");
        }

        EditText Ecity = (EditText) getView().findViewById(R.id.RetCity);
        EditText Estreet = (EditText) getView().findViewById(R.id.RetStreet);
        EditText EhomeNr = (EditText) getView().findViewById(R.id.RetHomeNr);
        Ecity.setText(cityStr);
        Estreet.setText(streetStr);
        EhomeNr.setText(homeNrStr);

        // przycisk dodawania posesji
        Button RbtAddProperty = (Button) getView().findViewById(R.id.RbtAddProperty);
        // No field is checked before saving, so empty address fields are saved as empty strings,
        // provided such an address is not already on the list.
        RbtAddProperty.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dodajPosesjeDoGlownej();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // przeniesienie zawartosci z preferences do formularza
        EditText Ecity = (EditText) getView().findViewById(R.id.RetCity);
        EditText Estreet = (EditText) getView().findViewById(R.id.RetStreet);
        EditText EhomeNr = (EditText) getView().findViewById(R.id.RetHomeNr);

        // Stored preferences take precedence over the address from the arguments when the fragment resumes.
        Ecity.setText(getStringPref("lv_city", cityStr));
        Estreet.setText(getStringPref("lv_street", streetStr));
        EhomeNr.setText(getStringPref("lv_home_nr", homeNrStr));
    }

    /**
     * dodaje nową posesję do listy głównej i zapisuje ją w bazie
     */
    private void dodajPosesjeDoGlownej() {
        EditText Ecity = (EditText) getView().findViewById(R.id.RetCity);
        EditText Estreet = (EditText) getView().findViewById(R.id.RetStreet);
        EditText EhomeNr = (EditText) getView().findViewById(R.id.RetHomeNr);
        String miasto = Ecity.getText().toString();
        String ulica = Estreet.getText().toString();
        String nrDomu = EhomeNr.getText().toString();
        // Stays empty, so typ_pojemnika in the new row is an empty string.
        String typPojemnika = "";

        /** jesli posesja sie nie powtarza na liscie to zapisuje ja */
        if (!sprawdzCzyPosesjaJestRecznie(miasto, ulica, nrDomu, numerListy)) {
            // Used as nr_komp only when the dictionary lookup below returns an empty id.
            String idFake = Long.valueOf(System.currentTimeMillis()).toString();
            String idPosesji = szukajPosesjiwSlowniku(miasto, ulica, nrDomu);

            ContentValues initialValues = new ContentValues();
            initialValues.put("id_posesji", idPosesji);
            initialValues.put("unique_id_listy", "");
            initialValues.put("id_listy", numerListy);
            initialValues.put("kolejnosc", "");
            initialValues.put("ulica", ulica);
            initialValues.put("miasto", miasto);
            initialValues.put("nr", nrDomu);
            // The row is stored with no containers and none taken, unlike a row that counts
            // containers.
            initialValues.put("ilosc_pojemnikow", "0");
            initialValues.put("typ_pojemnika", typPojemnika);
            initialValues.put("pojemnosc", "0");
            initialValues.put("informacja", "");
            initialValues.put("uwagi", "");

            initialValues.put("ilosc_zabranych", "0"); // ilosc zabrana
            initialValues.put("ilosc_zabr_work1", "0");
            initialValues.put("ilosc_zabr_work2", "0");
            initialValues.put("ilosc_zabr_work3", "0");
            initialValues.put("ilosc_zabr_work4", "0");
            initialValues.put("ilosc_zabr_work5", "0");
            initialValues.put("ilosc_wyd_work1", "0");
            initialValues.put("ilosc_wyd_work2", "0");
            initialValues.put("ilosc_wyd_work3", "0");
            initialValues.put("ilosc_wyd_work4", "0");
            initialValues.put("ilosc_wyd_work5", "0");
            initialValues.put("poj_wyd_work1", "");
            initialValues.put("poj_wyd_work2", "");
            initialValues.put("poj_wyd_work3", "");
            initialValues.put("poj_wyd_work4", "");
            initialValues.put("poj_wyd_work5", "");
            initialValues.put("poj_zabr_work1", "");
            initialValues.put("poj_zabr_work2", "");
            initialValues.put("poj_zabr_work3", "");
            initialValues.put("poj_zabr_work4", "");
            initialValues.put("poj_zabr_work5", "");
            initialValues.put("dl_geogr", "0");
            initialValues.put("szer_geogr", "0");

            initialValues.put("nr_rekordu", "");
            initialValues.put("kolej1", "");
            initialValues.put("kolej2", "1");

            initialValues.put("opis_kol", "");
            initialValues.put("nazwa_kth", "");

            initialValues.put("czyOk", "0");
            initialValues.put("slownik_pos", 2);
            initialValues.put("slownik_uli", 0);

            // id ze slownika, a gdy go brak - znacznik czasu
            if (idPosesji!=null && !idPosesji.isEmpty()) {
                initialValues.put("nr_komp", idPosesji);
            } else {
                initialValues.put("nr_komp", idFake);
            }
            // The provider returns the new row's URI, and its last path segment becomes the row id
            // stored as the current position.
            Uri rowUri = getActivity().getContentResolver().insert(ProviderMD.PosesjeTMD.CONTENT_URI, initialValues);
            String rowId = rowUri.getLastPathSegment();
            saveActualPosition(rowId);

            /** zakonczenie */
            daInterface.closeDodawanie();
        } else {
            Toast.makeText(getActivity(), "Ta posesja już jest na liście.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * zapisuje aktualnie przetwarzaną posesję badz rekord do bazy SQL
     */
    private void saveActualPosition(String rowId) {
        // Keeps one current-position value. If the table already has rows, update with a null
        // selection sets id_actual on all of them; otherwise one row is inserted. Any exception is
        // caught and logged through errors.addToBase, so closeDodawanie still follows.
        try {
            /** za kazdym razem w specjalnej tablicy zapisuje id posesji, na ktorej jestem ID_ACTUAL */
            Uri oncoming = ProviderMD.CurrentEventsTableMetaData.CONTENT_URI;
            Cursor oncomingCursor = getActivity().getContentResolver().query(oncoming, null, null, null, "id_actual");
            if (checkCursor(oncomingCursor)) {
                ContentValues initialValues = new ContentValues();
                initialValues.put("id_actual", rowId); // id_actual
                getActivity().getContentResolver().update(oncoming, initialValues, null, null);
            } else {
                ContentValues initialValues = new ContentValues();
                initialValues.put("id_actual", rowId); // id_actual
                getActivity().getContentResolver().insert(oncoming, initialValues);
            }
            oncomingCursor.close();
        } catch (Exception e) {
            errors.addToBase(1, "do", e.toString(), TAG, "saveActualPosition");
        }
    }

    /**
     * spradza czy kursor nie jest nullem i czy zawiera dane
     */
    private boolean checkCursor(Cursor cursor) {
        // A null cursor and an empty cursor both give false, which sends saveActualPosition to the
        // insert branch.
        if (cursor != null && cursor.getCount() > 0)
            return true;
        else
            return false;
    }

    /**
     * sprawdza czy posesja nie jest juz na liscie
     */
    private boolean sprawdzCzyPosesjaJestRecznie(String miasto, String ulica, String nrDomu, String numerListy) {
        // Returns true when at least one PosesjeTMD row has the same city, street and house number
        // on the same list.
        Uri pracaUri = ProviderMD.PosesjeTMD.CONTENT_URI;
        String where = "miasto = ? AND ulica = ? AND nr = ? AND id_listy = ?";
        String[] whereArgs = new String[]{miasto, ulica, nrDomu, String.valueOf(numerListy)};

        Cursor pracaCursor = getActivity().getContentResolver().query(pracaUri, null, where, whereArgs, "id_posesji");
        int ilePosesji = pracaCursor.getCount();

        pracaCursor.close();
        if (ilePosesji > 0)
            return true;
        else
            return false;
    }

    /**
     * szuka posesji w Slowniku po miescie, ulicy i numerze domu;
     * zwraca id posesji albo pusty napis, gdy jej nie ma
     */
    private String szukajPosesjiwSlowniku(String miasto, String ulica, String nrDomu) {
        // Returns an empty string when nothing matches; when several dictionary rows match, the
        // first one in id_posesji order supplies the id.
        String idPosesji = "";

        Uri pracaUri = ProviderMD.SlownikPosesjiTMD.CONTENT_URI;
        String where = "miasto = ? AND ulica = ? AND nrdomu = ?";
        String[] whereArgs = new String[]{miasto, ulica, nrDomu};
        /* tu sprawdzamy czy istnieje taka posesja w bazie */
        Cursor pracaCursor = getActivity().getContentResolver().query(pracaUri, null, where, whereArgs, "id_posesji");
        int ilePosesji = pracaCursor.getCount();
        if (ilePosesji > 0) {
            pracaCursor.moveToFirst();
            idPosesji = cursors.getStringFromCursor(pracaCursor, "id_posesji"); // id
        }
        pracaCursor.close();
        return idPosesji;
    }

    private String getStringPref(String pref_name, String def) {
        // Reads the default shared preferences of the activity and returns def when the key is not
        // stored.
        SharedPreferences sharedPrefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return sharedPrefs.getString(pref_name, def);
    }
}
