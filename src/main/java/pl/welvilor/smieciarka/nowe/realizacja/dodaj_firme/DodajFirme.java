/*
 * Lists companies from the company dictionary, one row per distinct short name and address, and
 * adds the chosen one as a property to the collection list named in the intent. A tap moves the
 * shared cursor cCursor to that row and asks for confirmation. pokazWyborPojemnikow then offers
 * container types and a count, and dodajPosesjeDoGlownej reads the company from that same cursor
 * row, inserts one property row per container and closes the screen. Letter buttons jump through
 * an index built once from the cursor. A download button talks to a background service over local
 * broadcasts, and its status replies enable or disable the button while the screen is resumed.
 */
package pl.welvilor.smieciarka.nowe.realizacja.dodaj_firme;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.Errors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.Settings;
import pl.welvilor.smieciarka.domain.DataExchange;
import pl.welvilor.smieciarka.entities.LimitDlaPoj;
import pl.welvilor.smieciarka.entities.Parametry;
import pl.welvilor.smieciarka.nowe.preferences.PreferencesUtils;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.nowe.transmisja_danych.TransmisjaDanych_Utils;
import pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class DodajFirme extends ExtendedActivity {
    private Cursors cursors = new Cursors();
    private ListView lv;
    private SimpleCursorAdapter scaPos;
    private Cursor cCursor;
    private Errors errors = new Errors();
    private String TAG = "DodajFirme";
    /**
     * Collection list the new property rows are filed under. It stays empty when the intent has no
     * extras, and is null when extras exist without this key, since Bundle.getString returns null
     * for a missing key.
     */
    private String numerListy = "";
    private String CzySegregowane;
    private String zmieszaneCzySelektywne;

    //lista liter do szybkiego przewijania
    private List<String> lsString = new ArrayList<String>();
    /**
     * Parallel to lsString: lsInt.get(k) is the list row where the run of names starting with
     * lsString.get(k) begins. Both are filled only by createLettersButtonArray.
     */
    private List<Integer> lsInt = new ArrayList<Integer>();
    private List<LimitDlaPoj> lsLimitDlaPojGlobal = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dodaj_nowa_firme);

        // Keeps the screen on for as long as this window is shown.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        errors.setContext(this);

        //numer listy
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            numerListy = extras.getString("numerListy");
            CzySegregowane = extras.getString("CzySegregowane");
        }
        // Any non-empty value marks the job as selective (S), while a missing or empty value gives
        // mixed (Z). The result is read only by the limits request in DataLongOperationAsynchTask.
        if (CzySegregowane != null) {
            if (!CzySegregowane.isEmpty())
                zmieszaneCzySelektywne = "S";
            else
                zmieszaneCzySelektywne = "Z";
        } else
            zmieszaneCzySelektywne = "Z";


        lv = (ListView) findViewById(R.id.lvFirmy);

        String[] projection = new String[]{"_id", "nazwa_skr", "miasto", "ulica", "nrdomu", "nr_komp", "id_posesji"};
        Uri uri = ProviderMD.SlownikFirmTMD.CONTENT_URI;
        // The selection ends the WHERE condition early with a closing parenthesis and appends a
        // GROUP BY whose own parenthesis is left open. Rows with the same name, city, street and
        // house number, with nulls counted as empty, therefore come back as one row, sorted by
        // short name.
        cCursor = getContentResolver().query(uri, projection, "1=1 ) GROUP BY (ifnull(nazwa_skr,'') || ifnull(miasto,'') || ifnull(ulica,'') || ifnull(nrdomu,'')", null, "nazwa_skr");


        // The adapter and this activity share cCursor, so the adapter's row binding and the click
        // handler both move the same cursor, and doClose closes it for both.
        DodajFirmeAdapter cur = new DodajFirmeAdapter(this, cCursor, 0);
        lv.setAdapter(cur);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // dodajPosesjeDoGlownej reads the company from whatever row the cursor is on when
                // a container type is picked, so nothing may move it in between. The list adapter
                // moves this same cursor whenever it binds a row.
                cCursor.moveToPosition(position);

                AlertDialog.Builder builder = new AlertDialog.Builder(DodajFirme.this);
                builder.setMessage("Chcesz dodać firmę: " + cursors.getStringFromCursor(cCursor, "nazwa_skr"));
                builder.setTitle("NOWA FIRMA");
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming only opens the container picker; nothing is written until a
                        // container type is chosen there.
                        pokazWyborPojemnikow();
                    }
                });

                builder.setNegativeButton("Anuluj", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                builder.show();
            }
        });

        // Must follow the query, because it walks cCursor from before its first row to past the
        // last one. This is harmless since every later read positions the cursor first.
        createLettersButtonArray();

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);


        ((Button) findViewById(R.id.btPobierzSlownik)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pobierzSlownikFirm();
            }
        });


    }

    /**
     * Receives the service's download status. A missing status extra counts as not downloading,
     * which re-enables the button.
     */
    private BroadcastReceiver pobieranieZRuomActionReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String channel = intent.getAction();

            if (channel.equals("pobieranieZRUOM-status-pobierania-slownik-firm")) {
                showServiceStatus(intent.getBooleanExtra("status", false));
            }
        }

    };

    @Override
    public void onResume() {
        super.onResume();

        // The receiver is registered before the service is started or queried, so the status reply
        // that getServiceStatus asks for cannot arrive before anyone listens.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pobieranieZRUOM-status-pobierania-slownik-firm");
        LocalBroadcastManager.getInstance(this).registerReceiver(pobieranieZRuomActionReceived, intentFilter);

        //Sprawdzamy czy usługa jest uruchomiona i ewentualnie uruchamiamy ją
        if (!TransmisjaDanych_Utils.isMyServiceRunning(DodajFirme.this, PobierzZRUOM_service.class)) {
            Intent intent = new Intent(this.getApplicationContext(), PobierzZRUOM_service.class);
            this.startService(intent);
            // A freshly started service is treated as idle, so the button is enabled without
            // waiting for a status broadcast.
            showServiceStatus(false);
        } else
            getServiceStatus();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Status broadcasts sent while paused are lost; onResume asks for the status again to make
        // up for this.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pobieranieZRuomActionReceived);
    }

    @Override
    public boolean onNavigateUp() {
        // Closes the list cursor and finishes before the default up navigation runs.
        doClose();
        return super.onNavigateUp();
    }

    private void pobierzSlownikFirm() {
        // A stored value of 1 means the next download starts from the beginning. Any other value
        // means an earlier download stopped part way, so the user first chooses between continuing
        // and restarting.
        if (PreferencesUtils.pref_pobieranie_slownika_firm_start(DodajFirme.this) != 1){
            showDialogWithButtons();
        }
        else {
            uruchomPobierzSlownikFirm();
        }


    }

    /**
     * Requests the download only through this action name on the local broadcast bus; no extras
     * are attached.
     */
    private void uruchomPobierzSlownikFirm(){
        // Construct an Intent tying it to the ACTION (arbitrary event namespace)
        Intent in = new Intent("pobierzZRUOM-pobierz-slownik-firm");
        // Send the broadcast
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(in);
    }

    /**
     * Held in a field because the continue and start-new buttons live inside the custom view and
     * can only close the dialog through this reference.
     */
    AlertDialog mDialog;
    /**
     * Helper method to show a non-cancelable dialog letting the user continue
     * the download or start it anew
     */
    private void showDialogWithButtons() {
        View v = getLayoutInflater().inflate(R.layout.dialog_continue_or_startnew, null);

        //definiujemy elementy popupu
        TextView tvTytul = (TextView) v.findViewById(R.id.tvTitle);
        TextView tvWiadomosc = (TextView) v.findViewById(R.id.tvMessage);
        final Button btContinue = (Button) v.findViewById(R.id.btContinue);
        final Button btStartNew = (Button) v.findViewById(R.id.btStartNew);

        //Ustawiamy akcję klikikania na przyciskach
        btContinue.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uruchomPobierzSlownikFirm();
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });

        btStartNew.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons send the same broadcast, so setting the flag to 1 first is the only
                // thing that separates starting anew from continuing.
                PreferencesUtils.setPreferenceInt(DodajFirme.this, "pobieranie_slownika_firm_start", 1);
                uruchomPobierzSlownikFirm();
                if (mDialog != null) {
                    mDialog.dismiss();
                }
            }
        });

        //Wypełniamy elementy popupu
        tvTytul.setText("Pobieranie słownika firm");
        tvWiadomosc.setText("Pobieranie zostało przerwane. Możesz spróbować kontynuować pobieranie od ostatniego zapisanego punktu lub pobrać słownik od początku. Co chcesz zrobić?");


        // Creating the dialog
        mDialog = new AlertDialog.Builder(this).setView(v).setCancelable(false).setPositiveButton(android.R.string.cancel,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Disables the button and shows the running label while a download is in progress, and
     * re-enables it otherwise. The null check covers a layout without the button.
     */
    private void showServiceStatus(boolean isOn) {
        Button bt = (Button) findViewById(R.id.btPobierzSlownik);
        if (bt != null) {
            if (isOn) {
                bt.setEnabled(false);
                bt.setText(getResources().getString(R.string.pobieranie_on));
            } else {
                bt.setEnabled(true);
                bt.setText(getResources().getString(R.string.pobieranie_off));
            }
        }
    }

    /**
     * Asks the running service to report its state. The answer comes back on the status channel
     * handled by pobieranieZRuomActionReceived, and only while that receiver is registered.
     */
    private void getServiceStatus() {
        // Construct an Intent tying it to the ACTION (arbitrary event namespace)
        Intent in = new Intent("pobierzZRUOM-daj-status-pobierania-slownik-firm");
        // Send the broadcast
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(in);
    }

    /**
     * Because the cursor is sorted by nazwa_skr, each first letter normally forms one run, and an
     * entry is added whenever the first character differs from the previous row's. For names Alfa,
     * Amber, Beta the lists become [a, b] and [0, 2].
     */
    private void createLettersButtonArray() {
        lsString.clear();
        lsInt.clear();
        String sOldLetter = "";
        String sLetter = "";
        int iCount = 0;

        while (cCursor.moveToNext()) {
            String sName = cursors.getStringFromCursor(cCursor, "nazwa_skr");
            // Rows with an empty name add nothing but still count toward the row index. They leave
            // sLetter unchanged, so a run of the same letter continues across them.
            if (!sName.isEmpty()) {
                sLetter = sName.substring(0, 1);

                // The comparison uses the original case while the stored letter is lowercased. So
                // alfa after Amber adds a second a entry at a later row, and indexOf in
                // getPositionInSIlist returns the first one.
                if (!sLetter.equals(sOldLetter)) {
                    lsString.add(sLetter.toLowerCase());
                    lsInt.add(iCount);
                }
            }
            iCount = iCount + 1;
            sOldLetter = sLetter;

        }
    }

    /**
     * Returns the row where names with this lowercase letter begin, or -1 when no name starts with
     * it.
     */
    private int getPositionInSIlist(String sl) {
        int li = lsString.indexOf(sl);
        if ((li >= 0) && (li < lsInt.size())) {
            return lsInt.get(li);
        } else {
            return -1;
        }
    }

    private void switchSelection(String sWord) {
        int iIndex = getPositionInSIlist(sWord);
        // A letter without any company leaves the list where it is.
        if (iIndex > -1) {
            lv.setSelection(iIndex);
        }
    }

    /**
     * Letter button handlers take a View so the layout can bind them by name. Each passes a
     * lowercase letter because the index stores letters lowercased.
     */
    public void showA(View view) {
        switchSelection("a");
    }

    public void showB(View view) {
        switchSelection("b");
    }

    public void showC(View view) {
        switchSelection("c");
    }

    public void showD(View view) {
        switchSelection("d");
    }

    public void showE(View view) {
        switchSelection("e");
    }

    public void showF(View view) {
        switchSelection("f");
    }

    public void showG(View view) {
        switchSelection("g");
    }

    public void showH(View view) {
        switchSelection("h");
    }

    public void showI(View view) {
        switchSelection("i");
    }

    public void showJ(View view) {
        switchSelection("j");
    }

    public void showK(View view) {
        switchSelection("k");
    }

    public void showL(View view) {
        switchSelection("l");
    }

    public void showM(View view) {
        switchSelection("m");
    }

    public void showN(View view) {
        switchSelection("n");
    }

    public void showO(View view) {
        switchSelection("o");
    }

    public void showP(View view) {
        switchSelection("p");
    }

    public void showR(View view) {
        switchSelection("r");
    }

    public void showS(View view) {
        switchSelection("s");
    }

    public void showT(View view) {
        switchSelection("t");
    }

    public void showU(View view) {
        switchSelection("u");
    }

    public void showW(View view) {
        switchSelection("w");
    }

    public void showZ(View view) {
        switchSelection("z");
    }


    /**
     * Reads the company from the row cCursor is currently on, so it must run after the list click
     * has positioned it and before doClose closes it.
     */
    private void dodajPosesjeDoGlownej(String _sTypPojemnika, String _sPojemnosc, int _iIloscPojemnikow) {
        String sCity = cursors.getStringFromCursor(cCursor, "miasto");
        String sStreet = cursors.getStringFromCursor(cCursor, "ulica");
        String sNumber = cursors.getStringFromCursor(cCursor, "nrdomu");
        String sId_posesji = cursors.getStringFromCursor(cCursor, "id_posesji");
        String sNrKomp = cursors.getStringFromCursor(cCursor, "nr_komp");
        String sNazwa_kth = cursors.getStringFromCursor(cCursor, "nazwa_skr");


        // A property already on this list is not added again, and the screen then stays open so
        // another company can be picked.
        if (!sprawdzCzyPosesjaJest(sId_posesji, numerListy)) {

            // Inserts one row per container, each carrying ilosc_zabranych 1. A count of 3
            // therefore inserts three identical rows for the same property, type and capacity.
            for(int i=1;i<=_iIloscPojemnikow;i++) {
                ContentValues values = new ContentValues();
                values.put("id_posesji" , sId_posesji);
                values.put("nr_komp" , sNrKomp);
                values.put("unique_id_listy" , "");
                values.put("id_listy" , numerListy);
                values.put("kolejnosc" , "");
                values.put("ulica" , sStreet);
                values.put("miasto" , sCity);
                values.put("nr" , sNumber);
                values.put("ilosc_pojemnikow" , "0");
                values.put("typ_pojemnika" , _sTypPojemnika);
                values.put("pojemnosc" , _sPojemnosc);
                values.put("informacja" , "");
                values.put("uwagi" , "");
                values.put("ilosc_zabranych" , 1);

                values.put("ilosc_zabr_work1", "0");
                values.put("ilosc_zabr_work2" , "0");
                values.put("ilosc_zabr_work3" , "0");
                values.put("ilosc_zabr_work4" , "0");
                values.put("ilosc_zabr_work5" , "0");

                values.put("ilosc_wyd_work1", "0");
                values.put("ilosc_wyd_work2" , "0");
                values.put("ilosc_wyd_work3" , "0");
                values.put("ilosc_wyd_work4" , "0");
                values.put("ilosc_wyd_work5" , "0");

                values.put("poj_wyd_work1", "");
                values.put("poj_wyd_work2", "");
                values.put("poj_wyd_work3", "");
                values.put("poj_wyd_work4", "");
                values.put("poj_wyd_work5", "");

                values.put("poj_zabr_work1", "");
                values.put("poj_zabr_work2", "");
                values.put("poj_zabr_work3" , "");
                values.put("poj_zabr_work4", "");
                values.put("poj_zabr_work5" , "");
                values.put("dl_geogr" , "0");
                values.put("szer_geogr" , "0");
                values.put("nr_rekordu" , "");
                values.put("kolej1" , "");
                values.put("kolej2", "");
                values.put("opis_kol", "");
                values.put("nazwa_kth" , sNazwa_kth);
                values.put("czyOk" , "0");
                values.put("slownik_pos" , 1);
                values.put("slownik_uli" , 0);

                Uri uri = getContentResolver().insert(ProviderMD.PosesjeTMD.CONTENT_URI, values);
                // Stores the id of each new row, so after the loop the current-events table holds
                // the id of the last one inserted.
                saveActualPosition(uri.getLastPathSegment());

            }

            // The screen closes only after all rows are inserted.
            Toast.makeText(DodajFirme.this, "Dodano firmę.", Toast.LENGTH_SHORT).show();

            //zamykamy okno
            doClose();
        } else
            Toast.makeText(DodajFirme.this, "Ta posesja już jest na liście.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Kept in a field because the row click listener, created before the dialog exists, closes the
     * dialog through it.
     */
    private AlertDialog adAddDictionary;

    /**
     * Offers only container types with pokaz = 1. The count shown on btIloscPojemnikow is changed
     * by the plus and minus buttons and read when a type is tapped.
     */
    public void pokazWyborPojemnikow() {
        Uri uri = ProviderMD.PojemnikiTMD.CONTENT_URI;
        String[] projection = null;
        String selection = "pokaz = 1";
        String selectionArgs[] = null;
        String sortOrder = null;

        Cursor cursor = getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);

        String[] columns = new String[]{"typ_pojemnika", "opis"};
        int[] to = new int[]{R.id.FirstText, R.id.SecondText};


        final SimpleCursorAdapter pojemnikiCursorAdapter = new SimpleCursorAdapter(this, R.layout.listview_row2col, cursor, columns, to);

        final View v = getLayoutInflater().inflate(R.layout.dialog_pick_from_list_with_add_buttons, null);

        final TextView tvTytul = (TextView) v.findViewById(R.id.tvTitle);
        final TextView tvWiadomosc = (TextView) v.findViewById(R.id.tvMessage);
        final ListView lvAdapter = (ListView) v.findViewById(R.id.lvAdapter);

        final Button btDodaj = (Button) v.findViewById(R.id.btDodaj);
        btDodaj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button bt = (Button) v.findViewById(R.id.btIloscPojemnikow);
                incrementText(bt);
            }
        });
        final Button btOdejmij = (Button) v.findViewById(R.id.btOdejmij);
        btOdejmij.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button bt = (Button) v.findViewById(R.id.btIloscPojemnikow);
                decrementText(bt);
            }
        });



        lvAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the tapped container from the adapter's own cursor, which is separate from
                // the company cursor cCursor.
                pojemnikiCursorAdapter.getCursor().moveToPosition(position);
                String sTypPojemnika = cursors.getStringFromCursor(pojemnikiCursorAdapter.getCursor(), "typ_pojemnika");
                String sPojemnosc = cursors.getStringFromCursor(pojemnikiCursorAdapter.getCursor(), "pojemnosc");

                // A numeric capacity is divided by 1000, so 1100 becomes 1.1 and 120 becomes 0.12.
                // Text that is not a number is kept as it is.
                try {
                    float fPojemnosc = Float.parseFloat(sPojemnosc);
                    fPojemnosc = fPojemnosc/1000;
                    sPojemnosc = Float.toString( fPojemnosc );
                }
                catch (Exception ex){

                }

                // Defaults to one container when the count button is missing from the layout.
                int iIloscPojemnikow = 1;
                Button bt = (Button) v.findViewById(R.id.btIloscPojemnikow);
                if (bt!=null){
                    iIloscPojemnikow = Integer.parseInt(bt.getText().toString());
                }


                dodajPosesjeDoGlownej(sTypPojemnika, sPojemnosc, iIloscPojemnikow);

                // Dismissed after dodajPosesjeDoGlownej, which may already have finished the
                // activity when the property was added.
                adAddDictionary.dismiss();
            }

        });

        tvTytul.setText("Dodawanie pojemników");
        tvWiadomosc.setText("Wybierz typ pojemnika");


        lvAdapter.setAdapter(pojemnikiCursorAdapter);

        adAddDictionary = new AlertDialog.Builder(this).setView(v).setCancelable(false).setPositiveButton(
                android.R.string.cancel, new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int which) {
                        adAddDictionary.dismiss();
                    }
                }).show();
    }

    /**
     * Raises the count by one with no upper limit; text that is not a number is left unchanged.
     */
    private void incrementText(Button bt){
        try{
            int iVal = Integer.parseInt(bt.getText().toString());
            bt.setText(Integer.toString(iVal+1));
        }
        catch (Exception ex){

        }
    }

    /**
     * Lowers the count by one but never below 1; text that is not a number is left unchanged.
     */
    private void decrementText(Button bt){
        try{
            int iVal = Integer.parseInt(bt.getText().toString());
            if (iVal>1)
                bt.setText(Integer.toString(iVal-1));
        }
        catch (Exception ex){

        }
    }


    /**
     * Returns true when the properties table already holds a row with this property id on this
     * list. String.valueOf turns a null argument into the text null, which then becomes the value
     * compared.
     */
    private boolean sprawdzCzyPosesjaJest(String _sIdPosesji, String _sNumerListy) {
        boolean result = false;


        Uri uri = ProviderMD.PosesjeTMD.CONTENT_URI;
        String[] projection = null;
        String selection = "id_posesji = ? AND id_listy = ?";
        String[] selectionArgs = new String[]{String.valueOf(_sIdPosesji), String.valueOf(_sNumerListy)};
        String sortOrder = "id_posesji";


        Cursor cursor = getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);

        int i = cursor.getCount();
        cursor.close();

        result = (i > 0);

        return result;

    }

    /**
     * Keeps a single current row id in the current-events table. If any row exists, the update has
     * no selection and so rewrites id_actual in every row; otherwise one row is inserted. Failures
     * go to the error log instead of being thrown.
     */
    private void saveActualPosition(String _iActualPosition)
    {
        Cursor cursor;

        try {
            Uri uri = ProviderMD.CurrentEventsTableMetaData.CONTENT_URI;
            cursor = getContentResolver().query(uri, null, null, null, "id_actual");
            if( checkCursor(cursor)) {
                //update
                ContentValues values = new ContentValues();
                values.put("id_actual", _iActualPosition);
                getContentResolver().update(uri, values, null, null);
            }
            else{//insert
                ContentValues values = new ContentValues();
                values.put("id_actual", _iActualPosition);

                getContentResolver().insert(uri, values);
            }
            cursor.close();
        }
        catch (Exception ex) {
            errors.addToBase(1, "do", ex.toString(), TAG, "saveActualPosition");
        }
    }


    /**
     * True only for a non-null cursor with at least one row.
     */
    private boolean checkCursor(Cursor cursor){
        boolean res = false;
        if (cursor != null && cursor.getCount() > 0  ) {
            res = true;
        }
        return res;
    }



    /**
     * Closes the cursor shared with the list adapter, then finishes. Every exit path of this
     * screen goes through here.
     */
    private void doClose() {
        cCursor.close();

        finish();
    }

    /**
     * Bound from the layout, hence the View parameter.
     */
    public void zakonczDzialanie(View view) {
        doClose();
    }


    /**
     * Fetches container limits for one computer number and month from the web service on a worker
     * thread, then logs each type and count on the UI thread. Arguments are expected in the order
     * computer number, month, year.
     */
    private class DataLongOperationAsynchTask extends AsyncTask<String, Void, List<LimitDlaPoj>>
    {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Log.d("dajLimit","pre execute");
        }

        @Override
        protected List<LimitDlaPoj> doInBackground(String... args) {

            try {
                Log.d("dajLimit","start");
                String nrKomp = args[0];
                String miesiac = args[1];
                String rok = args[2];
                List<LimitDlaPoj> lsLimityResult = new ArrayList<>();
                Log.d("dajLimit","nrkomp:"+nrKomp);

                Parametry pms = new Parametry();

                Settings settings = new Settings();
                settings.setContext(DodajFirme.this);
                pms.urlTransWS = settings.getWebServiceUrl();
                pms.psswdTransWS = settings.getWebServicePassword();
                pms.kodSam = settings.getMainCarCode();
                DataExchange oDE = new DataExchange(pms, DodajFirme.this);

                lsLimityResult = oDE.DajLimityDlaNrKompZaMiesiacDll(nrKomp, miesiac, rok, zmieszaneCzySelektywne);
                return lsLimityResult;
            }
            catch (Exception ex){
                Log.d("dajLimit","error:"+ex.getMessage());

                return null;
            }
        }

        @Override
        protected void onPostExecute(List<LimitDlaPoj> result) {
            // A null result from doInBackground throws here and is only logged.
            try {
                Log.d("dajLimit","post");
                for (int i=0;i<result.size();i++) {
                    Log.i("dajLimit", "typ:" + result.get(i).getTyp());
                    Log.i("dajLimit", "ilosc:" + result.get(i).getIlosc());
                }
            }
            catch (Exception ex){
                ex.printStackTrace();
                Log.d("dajLimit",ex.getMessage());
            }
        }
    }

}
