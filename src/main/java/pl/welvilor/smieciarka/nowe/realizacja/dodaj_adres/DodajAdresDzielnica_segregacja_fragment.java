/*
 * A fragment for adding one address to a list. The user picks the city, street and house number
 * through three separate list activities, whose current values this fragment reads back from
 * default shared preferences. It also starts or queries PobierzZRUOM_service and exchanges local
 * broadcasts with it, so the download button reflects whether a download is running. It can show
 * every row of the SlownikPosesjiTMD table in a dialog. On add, it inserts a row into PosesjeTMD
 * unless that id_posesji already exists for the same list number, records the new row id in
 * CurrentEventsTableMetaData, and asks the host activity to close the adding screen.
 */
package pl.welvilor.smieciarka.nowe.realizacja.dodaj_adres;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.Errors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.lists.DodajAdresInterface;
import pl.welvilor.smieciarka.nowe.UIUtils;
import pl.welvilor.smieciarka.nowe.preferences.PreferencesUtils;
import pl.welvilor.smieciarka.nowe.transmisja_danych.TransmisjaDanych_Utils;
import pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class DodajAdresDzielnica_segregacja_fragment extends Fragment {
    private static String TAG = "DodajAdresDzielnica_fragment";
    private Cursors cursors = new Cursors();
    private Errors errors = new Errors();

    /**
     * Holds the continue-or-start-new dialog so that its inner button handlers can dismiss it; it
     * is replaced each time showDialogWithButtons runs.
     */
    AlertDialog mDialog;
    private AlertDialog adAddDictionary;

    /**
     * These default to empty text and are replaced only when the fragment's arguments bundle is
     * present.
     */
    private String cityStr = "";
    private String streetStr = "";
    private String homeNrStr = "";
    /**
     * The list number from the arguments; it is both the id_listy used in the duplicate check and
     * the value stored in each inserted row.
     */
    private String numerListy = "";
    DodajAdresInterface daInterface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootView = inflater.inflate(R.layout.f1_dodaj_adres_dzielnice_segregacja, container, false);

        Button btPobierzSlownik = (Button) rootView.findViewById(R.id.btPobierzSlownik);
        btPobierzSlownik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pobierzSlownikPosesji();
            }
        });

        // Tapping this layout opens the dialog that lists every row of the SlownikPosesjiTMD
        // table.
        LinearLayout layoutLabelFirst = (LinearLayout) rootView.findViewById(R.id.LayoutLabelFirst);
        layoutLabelFirst.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pokazWyborPosesji();
            }
        });

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must implement DodajAdresInterface, or this cast throws
        // ClassCastException; the reference is later used to close the adding screen.
        daInterface = (DodajAdresInterface) getActivity();
        Bundle b = this.getArguments();
        // With no arguments, all four strings keep their empty defaults; with a bundle, a missing
        // key yields null.
        if(b != null) {
            numerListy = b.getString("numerListy");
            cityStr = b.getString("cityStr");
            streetStr = b.getString("streetStr");
            homeNrStr = b.getString("homeNrStr");
        }

        Button btCity = (Button) getView().findViewById(R.id.btCity);
        Button btStreet = (Button) getView().findViewById(R.id.btStreet);
        Button btHomeNr = (Button) getView().findViewById(R.id.btHomeNr);

        btCity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), CityListView.class);
                getActivity().startActivity(intent);
            }
        });
        btStreet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), StreetListView.class);
                getActivity().startActivity(intent);
            }
        });
        btHomeNr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), HomeNumberListView.class);
                getActivity().startActivity(intent);
            }
        });

        // onResume runs after this method, so these argument values stay visible only until
        // onResume replaces them with the preference values.
        btCity.setText(cityStr);
        btStreet.setText(streetStr);
        btHomeNr.setText(homeNrStr);

        Button btAddProperty = (Button) getView().findViewById(R.id.btAddProperty);
        btAddProperty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dodajPosesjeDoGlownej();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The receiver is registered before the service is started or asked for its status, so the
        // status reply sent back has a listener.
        IntentFilter localFilter = new IntentFilter();
        localFilter.addAction("pobieranieZRUOM-status-pobierania-slownik-posesji");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pobieranieZRuomActionReceived, localFilter);

        // If the service is not running, it is started and the button shows the idle, enabled
        // state. Otherwise a status request is broadcast, and the reply arrives through
        // pobieranieZRuomActionReceived.
        if(!TransmisjaDanych_Utils.isMyServiceRunning(getActivity(), PobierzZRUOM_service.class)) {
            // startuj serwis
            Intent startIntent = new Intent(getActivity(), PobierzZRUOM_service.class);
            getActivity().startService(startIntent);

            showServiceStatus(false);
        } else {
            getServiceStatus();
        }

        Button btCity = (Button) getView().findViewById(R.id.btCity);
        Button btStreet = (Button) getView().findViewById(R.id.btStreet);
        Button btHomeNr = (Button) getView().findViewById(R.id.btHomeNr);

        // onResume also runs on return from the three list activities, so the buttons show the
        // latest choice saved under these keys; a missing key shows empty text.
        btCity.setText(getStringPref("lv_city", ""));
        btStreet.setText(getStringPref("lv_street", ""));
        btHomeNr.setText(getStringPref("lv_home_nr", ""));
    }

    @Override
    public void onPause() {
        super.onPause();
        // The unregistration pairs with the registration in onResume, so status updates reach this
        // fragment only while it is resumed.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pobieranieZRuomActionReceived);
    }

    private BroadcastReceiver pobieranieZRuomActionReceived = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("pobieranieZRUOM-status-pobierania-slownik-posesji")) {
                // A missing extra counts as not running, which re-enables the button.
                boolean is_running = intent.getBooleanExtra("status", false);
                showServiceStatus(is_running);
            }
        }
    };

    // ========================================================
    // Wywolanie pobierania slownika posesji
    private void pobierzSlownikPosesji() {
        // jesli flaga startu nie jest rowna 1, zapytaj czy kontynuowac, czy zaczac od nowa
        if(PreferencesUtils.pref_pobieranie_slownika_posesji_start(getActivity()) != 1) {
            // Any value other than 1, including a default, leads to the dialog before any
            // broadcast is sent.
            showDialogWithButtons();
        } else {
            uruchomPobierzSlownikPosesji();
        }
    }

    private void uruchomPobierzSlownikPosesji() {
        // probuj pobrac slownik posesji z RUOM
        Intent broadCastIntent = new Intent("pobierzZRUOM-pobierz-slownik-posesji");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadCastIntent);
    }

    private void showDialogWithButtons() {
        View mDialogView;
        // cos juz bylo pobierane, potencjalnie rzecz biorac...
        mDialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_continue_or_startnew, null);

        TextView tvTitle = (TextView) mDialogView.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) mDialogView.findViewById(R.id.tvMessage);
        Button btContinue = (Button) mDialogView.findViewById(R.id.btContinue);
        Button btStartNew = (Button) mDialogView.findViewById(R.id.btStartNew);

        btContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uruchomPobierzSlownikPosesji();

                if(mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });
        // Writes 1 under this key before broadcasting, so the next call to pobierzSlownikPosesji
        // goes straight to the broadcast without asking.
        btStartNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // zmiana na 1, czyli uruchomic od poczatku
                PreferencesUtils.setPreferenceInt(getActivity(), "pobieranie_slownika_posesji_start", 1);
                uruchomPobierzSlownikPosesji();

                if(mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });

        tvTitle.setText("Pobieranie słownika posesji");
        tvMessage.setText("Pobieranie zostało przerwane. Możesz spróbować kontynuować pobieranie " +
                "od ostatniego zapisanego punktu lub pobrać słownik od początku. " +
                "Co chcesz zrobic?");

        // The dialog is not cancelable, so it closes only through one of its three buttons; the
        // cancel button just dismisses it without broadcasting.
        mDialog = new AlertDialog.Builder(getActivity())
                .setView(mDialogView)
                .setCancelable(false)
                .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Running disables the button so another download cannot be requested; not running enables it
     * again. Each state sets its matching label string.
     */
    private void showServiceStatus(boolean isRunning) {
        Button btPobierzSlownik = (Button) getView().findViewById(R.id.btPobierzSlownik);

        if(btPobierzSlownik != null) {
            if(isRunning) {
                btPobierzSlownik.setEnabled(false);
                btPobierzSlownik.setText(getResources().getString(R.string.pobieranie_on));
            } else {
                btPobierzSlownik.setEnabled(true);
                btPobierzSlownik.setText(getResources().getString(R.string.pobieranie_off));
            }
        }
    }

    private void getServiceStatus() {
        // Asks the running service to report its state; the answer comes back as the status
        // broadcast handled by pobieranieZRuomActionReceived.
        Intent broadCastIntent = new Intent("pobierzZRUOM-daj-status-pobierania-slownik-posesji");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(broadCastIntent);
    }


    public void pokazWyborPosesji() {
        // stworz liste posesji z bazy
        Uri allNotes = ProviderMD.SlownikPosesjiTMD.CONTENT_URI;
        // A null projection returns all columns; SimpleCursorAdapter also needs an _id column in
        // this cursor.
        Cursor managedCursor = getActivity().getContentResolver().query(allNotes, null, null, null, null);

        // The three column names are matched by position to the three view ids in to, so both
        // arrays must keep the same order and length.
        String[] from = new String[] {
                "miasto",
                "ulica",
                "nrdomu"};
        int[] to = new int[] {
                R.id.FirstText, R.id.SecondText, R.id.ThirdText};

        SimpleCursorAdapter localDbAdapter = new SimpleCursorAdapter(getActivity(), R.layout.listview_row3col, managedCursor, from, to);

        View mDialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_pick_from_list, null);
        TextView tvTitle = (TextView) mDialogView.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) mDialogView.findViewById(R.id.tvMessage);
        ListView lvAdapter = (ListView) mDialogView.findViewById(R.id.lvAdapter);
        Button btOdswiez = (Button) mDialogView.findViewById(R.id.btOdswiez);
        // Starts the same download path as the main button, including the continue-or-start-new
        // question, and shows a toast.
        btOdswiez.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pobierzSlownikPosesji();
                UIUtils.toast(getActivity(), "Pobieranie w tle rozpoczęte");
            }
        });

        tvTitle.setText("Słownik posesji");
        tvMessage.setText("Wykaz wszystkich posesji");
        lvAdapter.setAdapter(localDbAdapter);

        // Stored in a field so that the cancel handler can dismiss this same dialog instance.
        adAddDictionary = new AlertDialog.Builder(getActivity())
                .setView(mDialogView)
                .setCancelable(false)
                .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        adAddDictionary.dismiss();
                    }
                }).show();
    }

    private void dodajPosesjeDoGlownej() {
        // jesli ni ma posesji juz na liscie to dodaj
        String miastoStr = getStringPref("lv_city", "");
        String ulicaStr = getStringPref("lv_street", "");
        String nrDomuStr = getStringPref("lv_home_nr", "");
        String idPos = getStringPref("lv_pos_id", "");
        String nazwaSkraconaStr = getStringPref("lv_nazwa_skr", "");    // nazwa sktercona kontrahenta

        // The duplicate test matches both the id_posesji and the list number, so the same id may
        // be added to different lists.
        if(!sprawdzCzyPosesjaJest(idPos, numerListy)) {
            // uzupelnij sie o domniemane dane, co czasem nie wymagane
            ContentValues value = new ContentValues();
                    // Apart from the five preference values and the list number, every column gets
                    // a fixed starting value: counts and coordinates are "0", free text is empty,
                    // and kolej2 is "1".
                    value.put("id_posesji", idPos);
                    value.put("unique_id_listy", "");
                    value.put("id_listy", numerListy);
                    value.put("kolejnosc", "");
                    value.put("ulica", ulicaStr);
                    value.put("miasto", miastoStr);
                    value.put("nr", nrDomuStr);
                    value.put("ilosc_pojemnikow", "0");
                    value.put("typ_pojemnika", "");
                    value.put("pojemnosc", "0");
                    value.put("informacja", "");
                    value.put("uwagi", "");
                    value.put("ilosc_zabranych", "0");
                    value.put("ilosc_zabr_work1", "0");
                    value.put("ilosc_zabr_work2", "0");
                    value.put("ilosc_zabr_work3", "0");
                    value.put("ilosc_zabr_work4", "0");
                    value.put("ilosc_zabr_work5", "0");
                    value.put("ilosc_wyd_work1", "0");
                    value.put("ilosc_wyd_work2", "0");
                    value.put("ilosc_wyd_work3", "0");
                    value.put("ilosc_wyd_work4", "0");
                    value.put("ilosc_wyd_work5", "0");
                    value.put("poj_wyd_work1", "");
                    value.put("poj_wyd_work2", "");
                    value.put("poj_wyd_work3", "");
                    value.put("poj_wyd_work4", "");
                    value.put("poj_wyd_work5", "");
                    value.put("poj_zabr_work1", "");
                    value.put("poj_zabr_work2", "");
                    value.put("poj_zabr_work3", "");
                    value.put("poj_zabr_work4", "");
                    value.put("poj_zabr_work5", "");
                    value.put("dl_geogr", "0");
                    value.put("szer_geogr", "0");
                    value.put("nr_rekordu", "");
                    value.put("kolej1", "");
                    value.put("kolej2", "1");
                    value.put("opis_kol", "");
                    value.put("nazwa_kth", nazwaSkraconaStr);
                    value.put("czyOk", "0");
                    value.put("slownik_pos", 1);    // wartosc na 1, bo doszla z slownika posesji
                    value.put("slownik_uli", 0);    // wartosc na 0, gdyz nie doszla ze slownika ulic
                    // nr_komp starts equal to id_posesji; for example, an idPos of "A7" gives both
                    // columns "A7".
                    value.put("nr_komp", idPos);    // domyslnie to samo co id posesji

            // The provider returns the Uri of the new row. Its last path segment is the row id, so
            // a Uri ending in /42 saves "42" as the active record.
            Uri newEmployeeUri = getActivity().getContentResolver().insert(ProviderMD.PosesjeTMD.CONTENT_URI, value);
            // zapisz rekord jako aktywny
            saveActualPosition(newEmployeeUri.getLastPathSegment());

            // "zamknij" aktywnosc
            daInterface.closeDodawanie();
        } else {
            Toast.makeText(getActivity(), "Ta posesja już jest na liście.", Toast.LENGTH_SHORT).show();
        }
    }

    private void saveActualPosition(String lastPathSegment) {
        try {
            // sprawdz cursor
            Uri allNotes = ProviderMD.CurrentEventsTableMetaData.CONTENT_URI;
            // The result is sorted by id_actual, but only its row count is used, to choose between
            // an insert and an update.
            Cursor managedCursor = getActivity().getContentResolver().query(allNotes, null, null, null, "id_actual");

            // jesli nie jest nabity obiektami wkladaj startowe dane
            if(!checkCursor(managedCursor)) {
                // wpisz lastPathSegment jako id_actual
                ContentValues value = new ContentValues();
                // An empty or null cursor means there is no row yet, so the first id_actual is
                // inserted.
                value.put("id_actual", lastPathSegment);

                getActivity().getContentResolver().insert(allNotes, value);
                // Nowa wartosc wstawiona
            } else {
                // zaktualizuj id_actual
                ContentValues value = new ContentValues();
                value.put("id_actual", lastPathSegment);

                // The null selection updates every row of the table, which keeps the single row
                // written by the insert branch current.
                getActivity().getContentResolver().update(allNotes, value, null, null);
            }
            managedCursor.close();
        } catch (Exception e) {
            // Any exception from the queries, insert or update is caught here and passed to Errors
            // with this class's TAG and the method name, so the add flow still continues to
            // closeDodawanie.
            errors.addToBase(1 ,"do", e.toString(), TAG, "saveActualPosition");
        }
    }

    /**
     * Returns true only for a non-null cursor with at least one row; a null or empty cursor both
     * give false.
     */
    private boolean checkCursor(Cursor cursor) {
        boolean isGood = false;

        if(cursor != null) {
            if (cursor.getCount() > 0) {

                isGood = true;

            } else {
                isGood = false;

            }
        }

        return isGood;
    }

    private boolean sprawdzCzyPosesjaJest(String idPosesji, String numerListy) {
        // sprawdz czy posesja jest juz na liscie
        Uri allNotes = ProviderMD.PosesjeTMD.CONTENT_URI;
        String where = "id_posesji = ? AND id_listy = ?";
        // String.valueOf turns a null argument into the text "null", so a list number missing from
        // the arguments is matched as that literal.
        String[] whereArgs = new String[] {String.valueOf(idPosesji), String.valueOf(numerListy)};
        Cursor managedCursor = getActivity().getContentResolver().query(allNotes, null, where, whereArgs, "id_posesji");

        // policz
        int ileWierszy = managedCursor.getCount();

        // Only the count is needed, so the cursor is closed before the result is returned.
        managedCursor.close();

        // jesli jest to powyzej 0 rekordow
        return ileWierszy > 0;
    }

    // Pobierz dane sharedpreferences z systemu, wartosc domyslna defValue
    private String getStringPref(String prefKey, String defValue) {
        // getString returns defValue when the key is absent and throws ClassCastException if the
        // key holds a non-string value.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        return prefs.getString(prefKey, defValue);
    }
}
