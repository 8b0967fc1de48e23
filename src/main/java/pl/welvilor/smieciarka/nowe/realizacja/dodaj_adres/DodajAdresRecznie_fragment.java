/*
 * Provides a form for adding a property address to a collection list by hand, together with a
 * container type and a container count. onActivityCreated fills the address fields from the
 * fragment arguments, and onResume then replaces them with stored preferences, using an empty
 * string for any key that is not stored. The container type comes from a dialog that lists
 * provider rows with pokaz = 1. The count lives only as the text of a button that plus and minus
 * edit. The add button requires a type, then dodajPosesjeDoGlownej rejects an address already on
 * the list, inserts one PosesjeTMD row per container, stores each new row id as the current
 * position and asks the host activity to close the add screen.
 */
package pl.welvilor.smieciarka.nowe.realizacja.dodaj_adres;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.Errors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.lists.DodajAdresInterface;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class DodajAdresRecznie_fragment extends Fragment {
    /**
     * Used only as the source label passed to errors.addToBase when saveActualPosition fails.
     */
    private static String TAG = "DodajAdresDzielnica_fragment";

    private Cursors cursors = new Cursors();
    private Errors errors = new Errors();
    /**
     * Holds the container-type dialog last built by pokazWyborPojemnikow, so that both the row
     * click and the cancel button can dismiss it.
     */
    private AlertDialog adAddDictionary;
    /**
     * These three strings only seed the address fields once in onActivityCreated; onResume
     * overwrites the fields afterwards.
     */
    private String cityStr = "";
    private String streetStr = "";
    private String homeNrStr = "";
    /**
     * List number from the arguments: it is written as id_listy into every inserted row and is
     * also the list filter in the duplicate check.
     */
    private String numerListy = "";
    /**
     * The host activity, cast in onActivityCreated; it shows the missing-type dialog and receives
     * closeDodawanie after a successful add.
     */
    DodajAdresInterface daInterface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.f1_dodaj_adres_recznie, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Throws ClassCastException if the host activity does not implement DodajAdresInterface.
        daInterface = (DodajAdresInterface) getActivity();
        Log.i("F1", "recznie start");

        // argumenty z aktywnosci - numer listy i adres
        Bundle bundle = this.getArguments();
        // Without arguments the fields keep their empty-string defaults.
        if (bundle != null) {
            numerListy = bundle.getString("numerListy");
            cityStr = bundle.getString("cityStr");
            streetStr = bundle.getString("streetStr");
            homeNrStr = bundle.getString("homeNrStr");
        }

        // The address text set here is visible only until onResume, which runs after
        // onActivityCreated and replaces all three fields with the stored preferences.
        EditText Ecity = (EditText) getView().findViewById(R.id.RetCity);
        EditText Estreet = (EditText) getView().findViewById(R.id.RetStreet);
        EditText EhomeNr = (EditText) getView().findViewById(R.id.RetHomeNr);
        Ecity.setText(cityStr);
        Estreet.setText(streetStr);
        EhomeNr.setText(homeNrStr);

        /** wybor kontenerow */
        Button RestPickPojemnik = (Button) getView().findViewById(R.id.RbtTypPojemnika);
        RestPickPojemnik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pokazWyborPojemnikow();
            }
        });

        /** zwieksz liczbe wybranych pojemnikow */
        Button plusButton = (Button) getView().findViewById(R.id.RbtDodaj);
        // The chosen count exists only as the text of RbtIloscPojemnikow; dodajPosesjeDoGlownej
        // later parses that text to decide how many rows to insert.
        plusButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Button RbtIloscPojemnikow = (Button) getView().findViewById(R.id.RbtIloscPojemnikow);
                incrementText(RbtIloscPojemnikow);
            }
        });

        /** zmniejsz liczbe wybranych pojemnikow */
        Button minusButton = (Button) getActivity().findViewById(R.id.RbtOdejmij);
        minusButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Button RbtIloscPojemnikow = (Button) getActivity().findViewById(R.id.RbtIloscPojemnikow);
                decrementText(RbtIloscPojemnikow);
            }
        });

        // przycisk dodawania posesji
        Button RbtAddProperty = (Button) getView().findViewById(R.id.RbtAddProperty);
        RbtAddProperty.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                /** typ pojemnika musi byc wybrany */
                Button RbtTypPojemnika = (Button) getView().findViewById(R.id.RbtTypPojemnika);
                // Saving needs a non-empty button text, which only a pick in the type dialog sets;
                // with empty text a dialog asks for a type and nothing is written.
                if (RbtTypPojemnika != null) {
                    String typPojemnika = RbtTypPojemnika.getText().toString();
                    if (typPojemnika != null && !typPojemnika.isEmpty()) {
                        dodajPosesjeDoGlownej();
                    } else {
                        daInterface.showDialogPlain("Wprowadź dane", "Wybierz typ pojemnika.");
                    }
                }
            }
        });
    }

    /**
     * zwiększanie liczby pojemników
     */
    private void incrementText(Button RbtIloscPojemnikow) {
        try {
            // Parses the shown count and writes it back plus one, for example "3" becomes "4";
            // text that is not a number throws, the exception is caught, and the button keeps its
            // old text.
            int endValue = Integer.parseInt(RbtIloscPojemnikow.getText().toString()) + 1;
            RbtIloscPojemnikow.setText(Integer.toString(endValue));
        } catch (Exception e) {

        }
    }

    /**
     * zmniejszanie liczby pojemników
     */
    private void decrementText(Button RbtIloscPojemnikow) {
        try {
            // Lowers the count by one only while it is above 1, so "2" becomes "1" and "1" is
            // written back unchanged; unparsable text leaves the button as it was.
            int endValue = Integer.parseInt(RbtIloscPojemnikow.getText().toString());
            if (endValue > 1) {
                endValue = endValue - 1;
            }
            RbtIloscPojemnikow.setText(Integer.toString(endValue));
        } catch (Exception e) {

        }
    }

    /**
     * wyświetla dostępne typy pojemników
     */
    public void pokazWyborPojemnikow() {
        Uri pojemnikiUri = ProviderMD.PojemnikiTMD.CONTENT_URI;
        // Only container types whose pokaz column equals 1 are offered; the typ_pojemnika and opis
        // columns fill the two text views of each row.
        Cursor pojemnikiCursor = getActivity().getContentResolver().query(pojemnikiUri, null, "pokaz = 1", null, null);
        String[] columnsA = new String[]{"typ_pojemnika", "opis"};
        int[] toViewsA = new int[]{R.id.FirstText, R.id.SecondText};

        final SimpleCursorAdapter pojemnikiCursorAdapter = new SimpleCursorAdapter(getActivity(), R.layout.listview_row2col, pojemnikiCursor, columnsA, toViewsA);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_pick_from_list, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        ListView lvAdapter = (ListView) view.findViewById(R.id.lvAdapter);
        lvAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The adapter's cursor is moved to the clicked position i before reading the row.
                pojemnikiCursorAdapter.getCursor().moveToPosition(i);
                // Only the type name is copied onto the button; that text is later written as
                // typ_pojemnika into every inserted row.
                String typPojemnika = cursors.getStringFromCursor(pojemnikiCursorAdapter.getCursor(), "typ_pojemnika");
                Button RbtTypPojemnika = (Button) getView().findViewById(R.id.RbtTypPojemnika);
                if (RbtTypPojemnika != null) {
                    RbtTypPojemnika.setText(typPojemnika);
                }
                // By the time a row can be clicked, show() has already assigned the dialog built
                // below to this field, so this dismisses that dialog.
                adAddDictionary.dismiss();
            }
        });
        tvTitle.setText("Typ pojemnika");
        tvMessage.setText("Wybierz pojemnik z listy");
        lvAdapter.setAdapter(pojemnikiCursorAdapter);
        // Because the dialog is not cancelable, back presses and outside touches do not close it;
        // it closes only on a row pick or on the positive button, which carries the system cancel
        // label and leaves the type unchanged.
        adAddDictionary = new AlertDialog.Builder(getActivity()).setView(view)
                .setCancelable(false)
                .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        adAddDictionary.dismiss();
                    }
                }).show();
    }

    @Override
    public void onResume() {
        super.onResume();
        // przeniesienie zawartosci z preferences do formularza
        EditText Ecity = (EditText) getView().findViewById(R.id.RetCity);
        EditText Estreet = (EditText) getView().findViewById(R.id.RetStreet);
        EditText EhomeNr = (EditText) getView().findViewById(R.id.RetHomeNr);

        Ecity.setText(getStringPref("lv_city", ""));
        Estreet.setText(getStringPref("lv_street", ""));
        EhomeNr.setText(getStringPref("lv_home_nr", ""));
    }

    /**
     * dodaje nową posesję do listy głównej i zapisuje ją w bazie, raz na każdy pojemnik
     */
    private void dodajPosesjeDoGlownej() {
        String typPojemnika = "";
        // Starting values, used when the type or count button cannot be found in the view.
        String iloscPojemnikow = "1";

        EditText Ecity = (EditText) getView().findViewById(R.id.RetCity);
        EditText Estreet = (EditText) getView().findViewById(R.id.RetStreet);
        EditText EhomeNr = (EditText) getView().findViewById(R.id.RetHomeNr);
        String miasto = Ecity.getText().toString();
        String ulica = Estreet.getText().toString();
        String nrDomu = EhomeNr.getText().toString();

        Button RbtTypPojemnika = (Button) getView().findViewById(R.id.RbtTypPojemnika);
        if (RbtTypPojemnika != null) {
            String typTemp = RbtTypPojemnika.getText().toString();
            if (typTemp != null) {
                typPojemnika = typTemp;
            }
        }
        Button RbtIloscPojemnikow = (Button) getView().findViewById(R.id.RbtIloscPojemnikow);
        if (RbtIloscPojemnikow != null) {
            String iloscTemp = RbtIloscPojemnikow.getText().toString();
            if (iloscTemp != null) {
                iloscPojemnikow = iloscTemp;
            }
        }

        // The count text sets how many rows are inserted: "3" inserts three rows. Text that fails
        // to parse sets the count to 0, so the loop inserts nothing, yet the branch still ends
        // with closeDodawanie.
        Integer iloscZabranych = 1;
        try {
            iloscZabranych = Integer.parseInt(iloscPojemnikow);
        } catch (Exception e) {
            iloscZabranych = 0;
        }

        /** jesli posesja sie nie powtarza na liscie to zapisuje ja */
        if (!sprawdzCzyPosesjaJestRecznie(miasto, ulica, nrDomu, numerListy)) {
            // The timestamp is taken once, before the loop, so every row of this call that has no
            // dictionary id gets the same nr_komp.
            String idFake = Long.valueOf(System.currentTimeMillis()).toString();

            for (int i = 0; i < iloscZabranych.intValue(); i++) {
                // The dictionary lookup is repeated for each row with the same address, so all
                // rows of one call get the same id_posesji.
                String idPosesji = szukajPosesjiwSlowniku(miasto, ulica, nrDomu);

                ContentValues initialValues = new ContentValues();
                initialValues.put("id_posesji", idPosesji);
                initialValues.put("unique_id_listy", "");
                initialValues.put("id_listy", numerListy);
                initialValues.put("kolejnosc", "");
                initialValues.put("ulica", ulica);
                initialValues.put("miasto", miasto);
                initialValues.put("nr", nrDomu);
                // Each row stands for a single container: ilosc_pojemnikow and ilosc_zabranych are
                // "1" whatever count was chosen; the count only sets the number of rows.
                initialValues.put("ilosc_pojemnikow", "1");
                initialValues.put("typ_pojemnika", typPojemnika);
                initialValues.put("pojemnosc", "0");
                initialValues.put("informacja", "");
                initialValues.put("uwagi", "");

                initialValues.put("ilosc_zabranych", "1"); // ilosc zabrana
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
                if (idPosesji != null && !idPosesji.isEmpty()) {
                    initialValues.put("nr_komp", idPosesji);
                } else {
                    initialValues.put("nr_komp", idFake);
                }
                // The provider returns the new row's URI, and its last path segment is taken as
                // the row id.
                Uri rowUri = getActivity().getContentResolver().insert(ProviderMD.PosesjeTMD.CONTENT_URI, initialValues);
                String rowId = rowUri.getLastPathSegment();

                // Each iteration overwrites the current position, so after the loop id_actual
                // refers to the last row inserted.
                saveActualPosition(rowId);
            }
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
        // caught and logged through errors.addToBase with TAG and the method name, so the caller
        // carries on.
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
        // on the same list; the values are bound as selection arguments and compared for equality.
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
