/*
 * Adds a property to a collection list by reading the current city, street and house-number choice
 * from default SharedPreferences keys (lv_city, lv_street, lv_home_nr, lv_pos_id, lv_nazwa_skr).
 * The picker screens opened from the buttons write those keys, and onResume copies them onto the
 * buttons. Adding checks PosesjeTMD for the same property id and list number, inserts a
 * placeholder-filled row, records its id in the current-events table, then asks the host activity
 * to close. While the fragment is resumed, a local broadcast receiver tracks the street-dictionary
 * download service and updates the download button's state. A separate dialog lists the street
 * dictionary and can start or resume that download.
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

public class DodajAdresUlica_segregacja_fragment extends Fragment {

    /**
     * Passed to errors.addToBase as the source tag when saveActualPosition fails.
     */
    private static String TAG = "DodajAdresDzielnica_fragment";

    /**
     * Holds the resume-or-restart dialog so that its two custom buttons can dismiss it after
     * sending the download request.
     */
    AlertDialog mDialog;
    private Cursors cursors = new Cursors();
    private Errors errors = new Errors();

    /**
     * The four fields below start empty and are filled from the fragment arguments; numerListy is
     * the list id used both for the duplicate check and as id_listy of the inserted row.
     */
    private String cityStr = "";
    private String streetStr = "";
    private String homeNrStr = "";
    private String numerListy = "";
    /**
     * Kept in a field because the dialog's own cancel listener dismisses it through this
     * reference.
     */
    private AlertDialog adAddDictionary;

    /**
     * Set in onActivityCreated by casting the host activity, so the activity must implement
     * DodajAdresInterface or the cast throws ClassCastException.
     */
    DodajAdresInterface daInterface;

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
        View v = layoutInflater.inflate(R.layout.f1_dodaj_adres_ulice_segregacja, container, false);

        LinearLayout layoutLabelFirst = (LinearLayout) v.findViewById(R.id.ULayoutLabelFirst);
        // Tapping the first label row opens the street dictionary dialog built in pokazWyborUlic.
        layoutLabelFirst.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                pokazWyborUlic();
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        daInterface = (DodajAdresInterface) getActivity();

        // Arguments are optional; without them the fields keep their empty defaults.
        final Bundle args = getArguments();
        if (args != null) {
            numerListy = args.getString("numerListy");
            cityStr = args.getString("cityStr");
            streetStr = args.getString("streetStr");
            homeNrStr = args.getString("homeNrStr");
        }

        final Button btCity = (Button) getView().findViewById(R.id.UbtCity);
        final Button btStreet = (Button) getView().findViewById(R.id.UbtStreet);
        final Button btHomeNr = (Button) getView().findViewById(R.id.UbtHomeNr);

        btStreet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is read back here; onResume re-reads the lv_* preferences when this
                // screen returns, which is how a new choice reaches the buttons.
                Intent i = new Intent(getActivity(), StreetListView.class);
                i.putExtra("withCity", false);
                getActivity().startActivity(i);
            }
        });

        btHomeNr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // HomeNumberListView stores lv_home_nr, lv_pos_id and lv_nazwa_skr before
                // finishing, and onResume then shows the new number.
                Intent i = new Intent(getActivity(), HomeNumberListView.class);
                getActivity().startActivity(i);
            }
        });


        // These argument values are visible only briefly, because onResume runs next and
        // overwrites all three buttons with preference values.
        btCity.setText(cityStr);
        btStreet.setText(streetStr);
        btHomeNr.setText(homeNrStr);

        Button btAddProperty = (Button) getView().findViewById(R.id.UbtAddProperty);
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

        //Przechwytywanie akcji z serwisów
        IntentFilter filter = new IntentFilter();
        // The action string must match the one the download service broadcasts; registration here
        // pairs with unregistration in onPause, so status is only tracked while the fragment is
        // resumed.
        filter.addAction("pobieranieZRUOM-status-pobierania-slownik-ulic");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pobieranieZRuomActionReceived, filter);

        // A freshly started service is shown as not downloading; for a running one the status is
        // requested by broadcast and arrives through pobieranieZRuomActionReceived.
        if(!TransmisjaDanych_Utils.isMyServiceRunning(getActivity(), PobierzZRUOM_service.class)) {
            Intent mServiceIntent = new Intent(getActivity(), pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service.class);
            getActivity().startService(mServiceIntent);
            showServiceStatus(false);
        } else {
            getServiceStatus();
        }


        final Button btCity = (Button) getView().findViewById(R.id.UbtCity);
        final Button btStreet = (Button) getView().findViewById(R.id.UbtStreet);
        final Button btHomeNr = (Button) getView().findViewById(R.id.UbtHomeNr);

        // The preference keys are the ones HomeNumberListView writes, so returning from that
        // picker refreshes the house number.
        btCity.setText(getStringPref("lv_city", ""));
        btStreet.setText(getStringPref("lv_street", ""));
        btHomeNr.setText(getStringPref("lv_home_nr", ""));
    }


    /**
     * Takes the selection from preferences rather than from the button texts or the fields; the
     * local variables shadow the fields of the same names.
     */
    private void dodajPosesjeDoGlownej() {
        String cityStr = getStringPref("lv_city", "");
        String streetStr = getStringPref("lv_street", "");
        String homeNrStr = getStringPref("lv_home_nr", "");
        String posIdStr = getStringPref("lv_pos_id", "");
        String nazwaSkr = getStringPref("lv_nazwa_skr","");

        // A property counts as a duplicate only for the same id_posesji within the same id_listy,
        // so the same property can be added to different lists.
        if(!sprawdzCzyPosesjaJest(posIdStr,numerListy)) {

            ContentValues values = new ContentValues();

            // Apart from the selected address, id, short name and list number, every column gets a
            // fixed starting value: counters "0", coordinates "0" and text fields empty.
            values.put("id_posesji", posIdStr);
            values.put("unique_id_listy", "");
            values.put("id_listy", numerListy);
            values.put("kolejnosc", "");
            values.put("ulica", streetStr);
            values.put("miasto", cityStr);
            values.put("nr", homeNrStr);
            values.put("ilosc_pojemnikow", "0");
            values.put("typ_pojemnika", "");
            values.put("pojemnosc", "0");
            values.put("informacja", "");
            values.put("uwagi", "");
            values.put("ilosc_zabranych", "0");
            values.put("ilosc_zabr_work1", "0");
            values.put("ilosc_zabr_work2", "0");
            values.put("ilosc_zabr_work3", "0");
            values.put("ilosc_zabr_work4", "0");
            values.put("ilosc_zabr_work5", "0");
            values.put("ilosc_wyd_work1", "0");
            values.put("ilosc_wyd_work2", "0");
            values.put("ilosc_wyd_work3", "0");
            values.put("ilosc_wyd_work4", "0");
            values.put("ilosc_wyd_work5", "0");
            values.put("poj_wyd_work1", "");
            values.put("poj_wyd_work2", "");
            values.put("poj_wyd_work3", "");
            values.put("poj_wyd_work4", "");
            values.put("poj_wyd_work5", "");
            values.put("poj_zabr_work1", "");
            values.put("poj_zabr_work2", "");
            values.put("poj_zabr_work3", "");
            values.put("poj_zabr_work4", "");
            values.put("poj_zabr_work5", "");
            values.put("dl_geogr", "0");
            values.put("szer_geogr", "0");
            values.put("nr_rekordu", "");
            values.put("kolej1", "");
            values.put("kolej2", "1");
            values.put("opis_kol", "");
            values.put("nazwa_kth", nazwaSkr);
            values.put("czyOk", "0");
            // slownik_pos and slownik_uli are the only values put as integers rather than strings.
            values.put("slownik_pos", 1);
            values.put("slownik_uli", 0);
            values.put("nr_komp", posIdStr);

            // The provider returns the URI of the new row, and its last segment is the row id,
            // e.g. a URI ending in /57 gives "57" to saveActualPosition.
            Uri insertedPosition = getActivity().getContentResolver().insert(ProviderMD.PosesjeTMD.CONTENT_URI, values);
            saveActualPosition(insertedPosition.getLastPathSegment());

            // The screen closes only after an insert; a duplicate shows the toast and leaves the
            // screen open.
            daInterface.closeDodawanie();
        } else {
            Toast.makeText(getActivity(),"Ta posesja już jest na liście.",Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Keeps a single current-position value: any existing rows in the current-events table are
     * updated, otherwise one row is inserted. Any exception is recorded through errors.addToBase
     * and not rethrown.
     */
    private void saveActualPosition(String insertedPosition) {

        try {
            Uri uri = ProviderMD.CurrentEventsTableMetaData.CONTENT_URI;
            String defaultSort = "id_actual";
            Cursor cCurrentEvents = getActivity().getContentResolver().query(uri, null, null, null, defaultSort);

            if (checkCursor(cCurrentEvents)) {
                ContentValues values = new ContentValues();
                values.put("id_actual", insertedPosition);
                // A null selection updates every row of the table to the new id.
                getActivity().getContentResolver().update(uri, values, null, null);
            } else {
                ContentValues values = new ContentValues();
                values.put("id_actual", insertedPosition);
                getActivity().getContentResolver().insert(uri, values);
            }

            cCurrentEvents.close();

        } catch (Exception e) {
            errors.addToBase(1, "do",
                    e.toString(), TAG, "saveActualPosition");
        }
    }

    /**
     * Returns true only when the cursor is non-null and has at least one row; a null or empty
     * cursor gives false.
     */
    private boolean checkCursor(Cursor cursorToCheck) {
        boolean cursorHasValue;

        if (cursorToCheck == null || cursorToCheck.getCount() <= 0) {
            cursorHasValue = false;
        } else {
            cursorHasValue = true;
        }

        return cursorHasValue;
    }

    /**
     * Counts the rows matching both ids and returns true when the count is above zero; the cursor
     * is closed before the result is decided.
     */
    private boolean sprawdzCzyPosesjaJest(String posIdStr, String numerListy) {

        boolean jestPosesja = true;

        Uri uri = ProviderMD.PosesjeTMD.CONTENT_URI;
        String where = "id_posesji = ? AND id_listy = ?";
        String[] whereArgs = new String[] {String.valueOf(posIdStr), String.valueOf(numerListy)};
        Cursor cSprawdzenie = getActivity().getContentResolver().query(uri, null, where, whereArgs, "id_posesji");
        int ile = cSprawdzenie.getCount();
        cSprawdzenie.close();

        if(ile>0) {
            jestPosesja = true;
        } else {
            jestPosesja = false;
        }

        return jestPosesja;
    }

    //----------------- Pobieranie słownika ulic w tle
    private String getStringPref(String stringLabel, String defaultStr) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(getActivity());
        String text = settings.getString(stringLabel, defaultStr);
        return text;
    }

    @Override
    public void onPause() {
        super.onPause();

        //Przestaję przechwytywac akcje z serwisow bo aktywność jest nieaktywna
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pobieranieZRuomActionReceived);
    }

    /**
     * A true "status" extra means a download is running and disables the button; a missing extra
     * defaults to false, which enables it.
     */
    private BroadcastReceiver pobieranieZRuomActionReceived = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String actionName = intent.getAction();

            if (actionName.equals("pobieranieZRUOM-status-pobierania-slownik-ulic")) {
                boolean pobieranieStatus = intent.getBooleanExtra("status", false);
                showServiceStatus(pobieranieStatus);
            }
        }
    };

    /**
     * Shows the continue-or-restart dialog unless the stored value is 1, in which case the
     * download request is sent directly.
     */
    private void pobierzSlownikUlic() {

        long czyJestCoWBazie = PreferencesUtils.pref_pobieranie_slownika_ulic_start(getActivity());

        if(czyJestCoWBazie!=1) {
            showDialogWithButtons();
        } else {
            uruchomPobierzSlownikUlic();
        }
    }

    private void uruchomPobierzSlownikUlic() {
        // A local broadcast, so only receivers registered in this app process, such as the
        // download service, can receive the request.
        Intent intent = new Intent("pobierzZRUOM-pobierz-slownik-ulic");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }


    /**
     * Both custom buttons send the same download request; the restart button also stores 1 first.
     * The dialog cannot be dismissed by tapping outside, only through a button.
     */
    private void showDialogWithButtons() {

        LayoutInflater layoutInflaterAndroid = getActivity().getLayoutInflater();
        View dialogLayout = layoutInflaterAndroid.inflate(R.layout.dialog_continue_or_startnew, null);

        TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) dialogLayout.findViewById(R.id.tvMessage);
        Button btDialogOne = (Button) dialogLayout.findViewById(R.id.btContinue);
        Button btDialogTwo = (Button) dialogLayout.findViewById(R.id.btStartNew);

        btDialogOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uruchomPobierzSlownikUlic();

                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });

        btDialogTwo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Once this is stored as 1, later refresh taps go through pobierzSlownikUlic
                // straight to the request without this dialog.
                PreferencesUtils.setPreferenceInt(getActivity(),"pobieranie_slownika_ulic_start",1);

                uruchomPobierzSlownikUlic();

                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });

        tvTitle.setText("Pobieranie słownika ulic");
        tvMessage.setText("Pobieranie zostało przerwane. Możesz spróbować kontynuować pobieranie od ostatniego zapisanego punktu lub pobrać słownik od początku. Co chcesz zrobic?");

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setView(dialogLayout);

        alert.setCancelable(false)
                .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

        // show() returns the dialog, stored so that the button listeners above can dismiss it.
        mDialog = alert.show();
    }

    /**
     * true disables the button and shows the pobieranie_on text; false enables it with
     * pobieranie_off. The null check skips layouts without the button.
     */
    private void showServiceStatus(boolean pobieranieStatus) {

        final Button btPobierzSlownik = (Button) getView().findViewById(R.id.UbtPobierzSlownik);

        if(btPobierzSlownik!=null) {
            if (pobieranieStatus == true) {
                btPobierzSlownik.setEnabled(false);
                btPobierzSlownik.setText(getResources().getString(R.string.pobieranie_on));
            } else {
                btPobierzSlownik.setEnabled(true);
                btPobierzSlownik.setText(getResources().getString(R.string.pobieranie_off));
            }
        }
    }

    /**
     * Only asks the running service for its state; the answer arrives later through
     * pobieranieZRuomActionReceived and showServiceStatus.
     */
    private void getServiceStatus() {
        Intent intent = new Intent("pobierzZRUOM-daj-status-pobierania-slownik-ulic");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    /**
     * Loads every row of the street dictionary and shows the city and street columns in a list
     * inside a dialog that only its cancel button closes.
     */
    public void pokazWyborUlic() {

        Uri uri = ProviderMD.SlownikUlicTMD.CONTENT_URI;
        Cursor cCurrentEvents = getActivity().getContentResolver().query(uri, null, null, null, null);

        String[] from = new String[] {"miasto","ulica"};
        int[] to = new int[] { R.id.FirstText, R.id.SecondText };

        // CursorAdapter requires the cursor to include an _id column, so the dictionary table must
        // provide one.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), R.layout.listview_row2col, cCurrentEvents, from, to);

        LayoutInflater layoutInflaterAndroid = getActivity().getLayoutInflater();
        View dialogLayout = layoutInflaterAndroid.inflate(R.layout.dialog_pick_from_list, null);

        TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) dialogLayout.findViewById(R.id.tvMessage);
        ListView lvDialog = (ListView) dialogLayout.findViewById(R.id.lvAdapter);
        Button btRefresh = (Button) dialogLayout.findViewById(R.id.btOdswiez);

        btRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The toast below is shown in both branches, including when pobierzSlownikUlic
                // only opens the continue-or-restart dialog.
                pobierzSlownikUlic();
                UIUtils.toast(getActivity(), "Pobieranie w tle rozpoczęte");
            }
        });

        tvTitle.setText("Słownik ulic");
        tvMessage.setText("Wykaz wszystkich ulic");

        lvDialog.setAdapter(adapter);

        adAddDictionary = new android.app.AlertDialog.Builder(getActivity())
                .setView(dialogLayout)
                .setCancelable(false)
                .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        adAddDictionary.dismiss();
                    }
                })
                .show();
    }

}
