/*
 * Lists the routes that have not been sent yet, opens a tapped route in Realisation, deletes a
 * long-pressed route behind a password prompt, and asks PobierzZRUOM_service to download routes
 * for several date ranges. The fragment and the service exchange only LocalBroadcastManager
 * messages: the button handlers send "pobierzZRUOM-..." actions, and a receiver registered in
 * onResume and removed in onPause takes back "pobieranieZRUOM-..." text and download-status
 * messages. showServiceStatus switches the download panel and the four download buttons from that
 * status, and the nested DatePickerFragment repeats the same switching for its own request. The
 * list comes from a CursorLoader whose cursor is swapped into PobierzZRUOM_adapter each time a
 * load finishes.
 */
package pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.preferences.PreferencesUtils;
import pl.welvilor.smieciarka.nowe.realizacja.FrakcjeUtils;
import pl.welvilor.smieciarka.nowe.realizacja.Realisation;
import pl.welvilor.smieciarka.nowe.transmisja_danych.TransmisjaDanych_intefrace;
import pl.welvilor.smieciarka.provider.ProviderMD;

/**
 * Acts as its own LoaderCallbacks, so the loader started in onActivityCreated reports back to
 * onCreateLoader, onLoadFinished and onLoaderReset here.
 */
public class PobierzZRUOM_fragment extends ListFragment
		        implements LoaderManager.LoaderCallbacks<Cursor>

{


    /**
     * Created with no cursor and fed by the loader callbacks. The click handlers also move this
     * cursor to the touched row before reading its columns, so they depend on a cursor having been
     * swapped in.
     */
    PobierzZRUOM_adapter mAdapter;
    /**
     * Taken once in onActivityCreated and used only to start loader 0.
     */
    LoaderManager loadermanager;
    /**
     * The hosting activity itself. The cast in onActivityCreated throws ClassCastException if the
     * activity does not implement the interface.
     */
    TransmisjaDanych_intefrace tdInterface;


    /**
     * Tag for the log lines written by the loader callbacks.
     */
    private static String TAG = "CursorLoader";
    /**
     * Helper that reads a column by name from the adapter's cursor.
     */
    private Cursors cursors = new Cursors();

    // ------------------- PRYWATNE --------------------------

    // Reset
    private int ustawWszystkieJakoNiewyslane()
    {
        // Sets wyslano, gps_sent and kolej2 to 0 and returns the number of rows the provider
        // reports as changed.
        ContentResolver cr = getActivity().getContentResolver();
        Uri trasy_uri = ProviderMD.PosesjeTMD.CONTENT_URI;
        ContentValues cv = new ContentValues();
        cv.put("wyslano", 0);
        cv.put("gps_sent", 0);
        cv.put("kolej2", 0);
        // A null selection applies the update to every row behind the posesje URI, not to one
        // route.
        return cr.update(trasy_uri, cv, null, null);
    }

    // ------------------ ZMIENNE ----------------------------

    String nrListyForDelete="";



    /************************ LIFECYCLE **********************/

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Passing false leaves attaching to the fragment manager. ListFragment expects a custom
        // layout to contain a ListView with the id android.R.id.list.
        View v = inflater.inflate(R.layout.new_activity_pobierz_z_ruom, container, false);
        return  v;
    }


    // Fragment jest tworzony
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
	    // The buttons below are found through getActivity().findViewById, which works because the
	    // fragment's view is already in the activity's hierarchy by this callback.
	    super.onActivityCreated(savedInstanceState);

        // Kept for forwarding "pobieranieZRUOM-text" messages to the activity's dialog.
        tdInterface = (TransmisjaDanych_intefrace) getActivity();
        loadermanager = getLoaderManager();
        // Starts with a null cursor, so the list stays empty until the first onLoadFinished.
        mAdapter = new PobierzZRUOM_adapter(getActivity(), null, 0, PobierzZRUOM_fragment.this);
        setListAdapter(mAdapter);
        // Loader id 0 with no arguments. onCreateLoader builds the query from the preferences as
        // they are at that moment.
        loadermanager.initLoader(0,null,this);

        // *******************************************************
        // Przycisk "Pobierz wszystkie trasy"
        final Button pobierz_wszystkie = (Button) getActivity().findViewById(R.id.btPobierzWszystkie);
        // The label takes the days-ahead preference; for example a value of 7 gives "Na 7 dni do
        // przodu".
        pobierz_wszystkie.setText("Na "+Integer.toString(PreferencesUtils.pref_dni_naprzod(getActivity()))+" dni do przodu");
        // All four download buttons start disabled. showServiceStatus(false) enables them once the
        // service is known to be idle, either right after starting it in onResume or when a status
        // reply arrives.
        pobierz_wszystkie.setEnabled(false);
        pobierz_wszystkie.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request is sent first and a status query follows, so the panel is then set
                // from the service's own reply, not just from the local showServiceStatus(true).
                pobierzWszystkieTrasy();
                getServiceStatus();
            }
        });

        // *******************************************************
        // Przycisk "Pobierz wszystkie trasy na dzisiaj"
        final Button pobierz_na_dzisiaj = (Button) getActivity().findViewById(R.id.btPobierzNaDzisiaj);
        pobierz_na_dzisiaj.setEnabled(false);
        pobierz_na_dzisiaj.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends only the one-day flag without a start date, so the day used is whatever
                // the service defaults to.
                pobierzWszystkieTrasyNaDzisiaj();
                getServiceStatus();
            }
        });

        // *******************************************************
        // Przycisk "Pobierz wszystkie trasy na jutro"
        final Button pobierz_na_jutro = (Button) getActivity().findViewById(R.id.btPobierzNaJutro);
        pobierz_na_jutro.setEnabled(false);
        pobierz_na_jutro.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                pobierzWszystkieTrasyNaJutro();
                getServiceStatus();
            }
        });

        // *******************************************************
        // Przycisk "Pobierz wszystkie trasy na datę"
        final Button pobierz_na_date = (Button) getActivity().findViewById(R.id.btPobierzNaDate);
        pobierz_na_date.setEnabled(false);
        pobierz_na_date.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // DatePickerFragment extends the platform DialogFragment, so it needs the
                // activity's platform fragment manager rather than the support one.
                DialogFragment newFragment = new DatePickerFragment();
                newFragment.show(getActivity().getFragmentManager(), "datePicker");
            }
        });

        // ******************************************************************
        // Przytrzymanie na elemencie listy
        getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {

                // The row number is read now and kept in a field because the deletion runs several
                // dialogs later, after the cursor may have moved.
                mAdapter.getCursor().moveToPosition(i);
                nrListyForDelete = cursors.getStringFromCursor(mAdapter.getCursor(), "nr_listy");

                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle("MENU");
                CharSequence menu[] = new CharSequence[] {"Usuń trasę"};

                builder.setItems(menu, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int pos) {
                        // The menu has one entry, so position 0 is the only choice.
                        if(pos == 0)
                        {
                            showPasswordPrompt();
                        }
                    }
                });
                builder.create().show();
                // Returning true consumes the long press, so onListItemClick does not also open
                // the route.
                return true;
            }
        });
    }

    /**
     * The dialog cannot be dismissed by touching outside it. The typed text is compared with a
     * fixed string, and any mismatch calls this method again. The prompt therefore repeats until
     * the text matches or "Anuluj" is pressed.
     */
    private void showPasswordPrompt()
    {
        final EditText input = new EditText(getActivity());
        new AlertDialog.Builder(getActivity()).setCancelable(false).setTitle("Logowanie").setMessage("Hasło administratora:").
        setView(input).setPositiveButton("Ok", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {
                String value = input.getText().toString();
                if (value.equals("u"))
                {
                    // One listener serves both buttons of the confirmation dialog and tells them
                    // apart by the button constant.
                    DialogInterface.OnClickListener confirmClick = new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            switch (which)
                            {
                                // Only the negative button, labelled "USUŃ TRASĘ", deletes. The
                                // positive button, labelled "Anuluj", matches no case and only
                                // closes the dialog.
                                case Dialog.BUTTON_NEGATIVE: usunTrase(); break;
                            }
                        }
                    };
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage("UWAGA ! Ta trasa mogła już zostać zrealizowana. Na pewno chcesz ją usunąć ?").setPositiveButton("Anuluj", confirmClick).setNegativeButton("USUŃ TRASĘ", confirmClick);
                    AlertDialog alert = builder.create();
                    alert.show();

                    // Multi Coloring
                    Button yesButton = alert.getButton(AlertDialog.BUTTON_NEGATIVE);
                    // getButton returns the buttons only after show(), which is why the styling
                    // follows alert.show().
                    yesButton.setBackgroundColor(Color.RED);
                    yesButton.setTextSize(19);
                    yesButton.setTextColor(Color.WHITE);
                    Button noButton = alert.getButton(AlertDialog.BUTTON_POSITIVE);
                    noButton.setBackgroundColor(Color.WHITE);
                    noButton.setTextSize(19);
                }
                else
                {
                    // Przypomnij ponownie
                    showPasswordPrompt();
                }
            }
        }).setNegativeButton("Anuluj", new DialogInterface.OnClickListener()
        {
            @Override
            public void onClick(DialogInterface dialog, int whichButton)
            {}
        }).show();
    }

    // Usun trasę z bazy
    public void usunTrase()
    {
        // Uses nrListyForDelete as set by the last long press. The number is put straight into the
        // selection text as a number comparison.
        ContentResolver cr = getActivity().getContentResolver();
        // Deletes the trasy rows by nr_listy and then the posesje rows whose id_listy points to
        // the same route.
        int trasy_usuniete = cr.delete(ProviderMD.TrasyTableMetaData.CONTENT_URI, "nr_listy=" + nrListyForDelete, null);
        int posesje_usuniete = cr.delete(ProviderMD.PosesjeTMD.CONTENT_URI, "id_listy=" + nrListyForDelete, null);

        // Wyswietl komunikat
        String komunikat = "USUNIĘTO:"+nrListyForDelete;
        komunikat += "\n"+Integer.toString(trasy_usuniete)+" tras";
        komunikat += "\n"+Integer.toString(posesje_usuniete)+" posesji";
        // For example, removing route 123 with 40 addresses shows "USUNIĘTO:123", then "1 tras",
        // then "40 posesji" on separate lines.
        Toast.makeText(getActivity(),komunikat,Toast.LENGTH_LONG).show();
    }


    @Override
    public void setEmptyText(CharSequence cs)
    {
        // The argument is not used. The view with id internalEmpty in the activity always receives
        // "Nie ma tras".
        TextView textview = (TextView) getActivity().findViewById(R.id.internalEmpty);
        textview.setText("Nie ma tras");
    }

    // Recevier dla akcji z lokalnego brodcasta
    private BroadcastReceiver pobieranieZRuomActionReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Handles only the two actions added to the filter in onResume; the action strings
            // must match those the service sends.
            String action = intent.getAction();
            if (action.equals("pobieranieZRUOM-text")) {
                // Service text messages are passed to the activity as a plain dialog titled
                // "Pobieranie".
                tdInterface.showDialogPlain("Pobieranie", intent.getStringExtra("text"));
            }
            else if (action.equals("pobieranieZRUOM-status-pobierania"))
            {
                // A message without the "status" extra counts as idle, which enables the buttons
                // again.
                boolean status_pobierania = intent.getBooleanExtra("status",false);
                showServiceStatus(status_pobierania);
            }
        }
    };


    // onResume
    @Override
    public void onResume()
    {
        super.onResume();

        // Ustaw reciever dla lokalnego Brodcastera
        IntentFilter filter = new IntentFilter();
        filter.addAction("pobieranieZRUOM-text");
        filter.addAction("pobieranieZRUOM-status-pobierania");
        // Registered here and unregistered in onPause, so replies from the service are received
        // only while the fragment is resumed. Messages sent while it is paused are not delivered
        // to it.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pobieranieZRuomActionReceived, filter);

        // Uruchom Service
        if (!isMyServiceRunning(PobierzZRUOM_service.class))
        {
            // When the service is not running it is started and assumed idle, so the buttons are
            // enabled right away. When it is running, the status is asked for and the reply
            // arrives as "pobieranieZRUOM-status-pobierania".
            Intent i = new Intent(getActivity().getApplicationContext(), PobierzZRUOM_service.class);
            getActivity().startService(i);
            showServiceStatus(false);
        }
        else
        {
            getServiceStatus();
        }

    }


    /**
     * Does nothing once the fragment has no activity. Only b_wszystkie and iv_on are checked
     * before use, so the other views must exist in the same layout. true shows the panel, starts
     * the animation and disables every download button; false hides them and enables the buttons.
     */
    private void showServiceStatus(boolean status) {

        // Jesli ekran istnieje
        if (getActivity() != null) {
            LinearLayout pobieranie_zruom = (LinearLayout) getActivity().findViewById(R.id.llDownloadPanel);
            ImageView iv_on = (ImageView) getActivity().findViewById(R.id.ivDownloadAnimation);
            Button b_wszystkie = (Button) getActivity().findViewById(R.id.btPobierzWszystkie);
            Button b1 = (Button) getActivity().findViewById(R.id.btPobierzNaDzisiaj);
            Button b2 = (Button) getActivity().findViewById(R.id.btPobierzNaJutro);
            Button b3 = (Button) getActivity().findViewById(R.id.btPobierzNaDate);
            TextView tv_status = (TextView) getActivity().findViewById(R.id.tvPobieranieUploadStatus);
            if (b_wszystkie != null && iv_on != null) {

                // Wyłączony
                if (!status) {

                    // Konfiguracja i style
                    pobieranie_zruom.setVisibility(View.GONE);
                    iv_on.setVisibility(View.GONE);
                    b_wszystkie.setEnabled(true);
                    b1.setEnabled(true);
                    b2.setEnabled(true);
                    b3.setEnabled(true);
                    tv_status.setVisibility(View.GONE);
                    tv_status.setText("");
                } else {
                    // Konfiguracja i style
                    pobieranie_zruom.setVisibility(View.VISIBLE);
                    tv_status.setVisibility(View.VISIBLE);
                    tv_status.setText("Pobieranie...");
                    b_wszystkie.setEnabled(false);
                    b1.setEnabled(false);
                    b2.setEnabled(false);
                    b3.setEnabled(false);
                    iv_on.setVisibility(View.VISIBLE);
                    // The background is set before getBackground is cast, so download_animation
                    // must be an animation-list drawable for the cast to succeed.
                    iv_on.setBackgroundResource(R.drawable.download_animation);
                    AnimationDrawable aniOn = (AnimationDrawable) iv_on.getBackground();
                    aniOn.start();
                    tv_status.setVisibility(View.VISIBLE);
                    tv_status.setText("Pobieranie...");
                }
            }
        }
    }


    // Service status
    private void getServiceStatus()
    {
        // Carries no data. The service is expected to answer with the status broadcast handled by
        // the receiver.
        Intent intent = new Intent("pobierzZRUOM-daj-status-pobierania");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
    }

    // Pobieranie wszystkich trass
    private void pobierzWszystkieTrasy() {
        Intent intent = new Intent("pobierzZRUOM-pobierz-trasy");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
        // The UI switches to downloading at once, before any reply from the service.
        showServiceStatus(true);
    }

    // Pobieranie wszystkich trass na dzisiaj
    private void pobierzWszystkieTrasyNaDzisiaj() {
        Intent intent = new Intent("pobierzZRUOM-pobierz-trasy");
        // Without "pobierz_od_daty", the service picks the one day itself.
        intent.putExtra("tylko_jeden_dzien", true);
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
        showServiceStatus(true);
    }

    // Pobieranie wszystkich trass na jutro
    private void pobierzWszystkieTrasyNaJutro() {

        Intent intent = new Intent("pobierzZRUOM-pobierz-trasy");

        // Najpierw oblicz jutrzejsza data
        Date now = new Date();
        // Calendar.add moves across month and year ends, so on the last day of a month this gives
        // the first day of the next one.
        Calendar cal = Calendar.getInstance();
        cal.setTime(now);
        cal.add(Calendar.DATE, 1);
        Date tomorrow = cal.getTime();

        // Wybierz per jutro
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        intent.putExtra("pobierz_od_daty", sdf.format(tomorrow));
        intent.putExtra("tylko_jeden_dzien", true);

        // Action
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
        showServiceStatus(true);
    }

    // Pobieranie wszystkich trass na dzien
    private static void pobierzWszystkieTrasyNaDzien(Context context, String date) {
        Intent intent = new Intent("pobierzZRUOM-pobierz-trasy");
        intent.putExtra("tylko_jeden_dzien", true);
        intent.putExtra("pobierz_od_daty", date);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }


    // Check if service is running
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        // Compares class names with the services the system lists. Integer.MAX_VALUE asks for all
        // of them, so a running service is not missed because of a cut-off.
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        // Otwieraj trase
        mAdapter.getCursor().moveToPosition(position);
        // The cursor has just been moved to the tapped row; these three columns come from the
        // loader's query.
        String nr_listy = cursors.getStringFromCursor(mAdapter.getCursor(), "nr_listy");
        String zatwierdzono = cursors.getStringFromCursor(mAdapter.getCursor(), "zatwierdz");
        String czysegreg = cursors.getStringFromCursor(mAdapter.getCursor(), "czysegreg");

        // Pobierz ustawienia frakcji
        boolean fractions[] = FrakcjeUtils.getFractions(nr_listy,getActivity());
        String fractionDefaultType[] = FrakcjeUtils.getDefaultTypes(getActivity());
        int firactionsColors[] = FrakcjeUtils.getColors(getActivity());

        // Otwórz trasę
        Intent otworz_trase = new Intent(getActivity(), Realisation.class);
        otworz_trase.putExtra("numerListy", nr_listy);
        otworz_trase.putExtra("zatwierdzono", zatwierdzono);
        otworz_trase.putExtra("czysegreg", czysegreg);
        otworz_trase.putExtra("fraction0", fractions[0]);
        otworz_trase.putExtra("fraction1", fractions[1]);
        otworz_trase.putExtra("fraction2", fractions[2]);
        otworz_trase.putExtra("fraction3", fractions[3]);
        otworz_trase.putExtra("fraction4", fractions[4]);
        otworz_trase.putExtra("fraction5", fractions[5]);
        otworz_trase.putExtra("fractionDefaultType0", fractionDefaultType[0]);
        otworz_trase.putExtra("fractionDefaultType1", fractionDefaultType[1]);
        otworz_trase.putExtra("fractionDefaultType2", fractionDefaultType[2]);
        otworz_trase.putExtra("fractionDefaultType3", fractionDefaultType[3]);
        otworz_trase.putExtra("fractionDefaultType4", fractionDefaultType[4]);
        otworz_trase.putExtra("fractionDefaultType5", fractionDefaultType[5]);
        // Each capacity is looked up from the default type of the same fraction, so the two extras
        // for one index always go together.
        otworz_trase.putExtra("fractionDefaultCapacity0", FrakcjeUtils.getDefaultCapacity(fractionDefaultType[0],getActivity()));
        otworz_trase.putExtra("fractionDefaultCapacity1", FrakcjeUtils.getDefaultCapacity(fractionDefaultType[1],getActivity()));
        otworz_trase.putExtra("fractionDefaultCapacity2", FrakcjeUtils.getDefaultCapacity(fractionDefaultType[2],getActivity()));
        otworz_trase.putExtra("fractionDefaultCapacity3", FrakcjeUtils.getDefaultCapacity(fractionDefaultType[3],getActivity()));
        otworz_trase.putExtra("fractionDefaultCapacity4", FrakcjeUtils.getDefaultCapacity(fractionDefaultType[4],getActivity()));
        otworz_trase.putExtra("fractionDefaultCapacity5", FrakcjeUtils.getDefaultCapacity(fractionDefaultType[5],getActivity()));
        otworz_trase.putExtra("fractionColor0", firactionsColors[0]);
        otworz_trase.putExtra("fractionColor1", firactionsColors[1]);
        otworz_trase.putExtra("fractionColor2", firactionsColors[2]);
        otworz_trase.putExtra("fractionColor3", firactionsColors[3]);
        otworz_trase.putExtra("fractionColor4", firactionsColors[4]);
        otworz_trase.putExtra("fractionColor5", firactionsColors[5]);
        // Launches with the activity so the realisation screen opens on top of the host.
        getActivity().startActivity(otworz_trase);
    }


    /*
     * Obsluga ListView'a
     *
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {

	    // URI
	    Uri content_uri = ProviderMD.PosesjeTMD.CONTENT_URI_WYSYLANIE_DANYCH_DO_RUOM;

	    // Home Query
        String rawQuery = "SELECT _id,nr_listy,data_real,"+
                "czysegreg,"+
                "zatwierdz,"+
                "rejon,"+
                "(SELECT miasto FROM posesje WHERE posesje."+
                "id_listy =trasy."+
                "nr_listy GROUP BY "+
                "miasto ORDER BY COUNT("+
                "miasto) DESC LIMIT 0 , 1) AS miastos,"+
                "(SELECT COUNT(*)  FROM (SELECT _id FROM posesje WHERE posesje."+
                "id_listy ="+
                "trasy.nr_listy " +
                // Tutaj zaleznie od preferencji
                (PreferencesUtils.pref_grupuj_liste_tylko_adresami(getActivity())?
                 " GROUP BY (nr_komp || miasto || ulica || nr)"
                :" GROUP BY (nr_komp || miasto || ulica || nr || typ_pojemnika)")+")) AS counts "+
                " FROM trasy WHERE "+
                "wyslana = 'niewyslano'";

        // The query takes unsent routes (wyslana = 'niewyslano'). For each one it adds miastos,
        // the city that occurs most often among its addresses, and counts, the number of address
        // groups. If the address-only preference is set, container type is left out of the
        // grouping, so one address with two containers counts as 1 rather than 2. The SQL goes to
        // the provider as the selection and "customQuery" as the sort order, with a null
        // projection.
        Log.i("ilosci",rawQuery);

	  	// Return the CursorLoader instance
	  return new CursorLoader(getActivity(),content_uri,null,rawQuery,null,"customQuery");
    }


    // Gdy loading jest zakonczony, zaladuj do list view
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data)
    {
        // Sprawdz czy adapter i cursor sa rozne od NULL
        if(mAdapter != null && data != null)
        {
            // Ustaw nowy cursor
            mAdapter.swapCursor(data);
        }
        else
        {
            // Reached when either the adapter or the delivered cursor is null; the adapter keeps
            // its previous cursor.
            Log.v(TAG, "OnLoadFinished: mAdapter is null");
        }
    }


    // Gdy reset, ustaw cursor na null
    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {
        // Sprawdz czy adapter jest rozny od NULL
        if(mAdapter != null)
        {
            // Ustaw cursor na NULL
            mAdapter.swapCursor(null);
        }
        else
        {
            // Reached only if onActivityCreated has not yet created the adapter. Otherwise
            // swapCursor(null) above drops the adapter's reference before the loader closes the
            // old cursor.
            Log.v(TAG, "OnLoadFinished: mAdapter is null");
        }
    }

    // onPause
    @Override
    public void onPause()
    {
        super.onPause();
        // Balances the registration in onResume so the receiver does not outlive the visible
        // fragment.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pobieranieZRuomActionReceived);
    }


    /********************* DIALOGI *****************
     */
    public void showDialogPlain(String title, String description)
    {
        // The view is inflated with no parent because the dialog becomes its container through
        // setView.
        LayoutInflater li = getActivity().getLayoutInflater();
        View dialog = li.inflate(R.layout.dialog_plain, null);
        TextView title_tv = (TextView) dialog.findViewById(R.id.tvTitle);
        TextView description_tv = (TextView) dialog.findViewById(R.id.tvMessage);
        title_tv.setText(title);
        description_tv.setText(description);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(dialog);
        // show() on the builder creates and displays the dialog in one call; no reference is kept.
        builder.show();
    }



    /*
      KLASA DatePicker
      */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        /**
         * The picker opens on today's date.
         */
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {

            // Obecna data jest startowa
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            // Calendar months are zero-based, as are the months DatePickerDialog accepts, so the
            // value is passed on unchanged.
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);

            // Stwórz nowy DatePicker używając aktualnej daty jako startowej
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Ustawienie zmiennych
            String date = formatDate(year,month,day);
            // Uses the application context, so the broadcast does not depend on the dialog's
            // activity after it closes.
            pobierzWszystkieTrasyNaDzien(getActivity().getApplicationContext(),date);
            // Sets the outer fragment's views directly, since a static nested class has no outer
            // instance whose showServiceStatus it could call. No status query follows, unlike the
            // other download buttons.
            showServiceStatusAfter(true);
        }

        // Format daty MM/dd/yyyy
        private String formatDate(int year, int month, int date)
        {
            // Builds MM/dd/yyyy by hand and pads month and day to two digits; for example month 0,
            // day 5 and year Y give "01/05/Y".
            String ret = "";

            // Miesiac
            ++month;
            // Incremented first because the picker reports months from 0.
            if (month < 10) { ret = "0" + Integer.toString(month); }
            else {ret = Integer.toString(month); }

            // Dzien
            ret += "/";
            if (date < 10) { ret += "0" + Integer.toString(date); }
            else {ret += Integer.toString(date); }

            // Rok
            ret += "/"+Integer.toString(year);

            // Zwroc
            return ret;
        }

        // Show service status
        private void showServiceStatusAfter(boolean status) {
            // Matches showServiceStatus but looks the views up from the dialog's activity; it is
            // only called with true here.
            if (getActivity() != null)
            {
                LinearLayout pobieranie_zruom = (LinearLayout) getActivity().findViewById(R.id.llDownloadPanel);
                ImageView iv_on = (ImageView) getActivity().findViewById(R.id.ivDownloadAnimation);
                Button b_wszystkie = (Button) getActivity().findViewById(R.id.btPobierzWszystkie);
                Button b1 = (Button) getActivity().findViewById(R.id.btPobierzNaDzisiaj);
                Button b2 = (Button) getActivity().findViewById(R.id.btPobierzNaJutro);
                Button b3 = (Button) getActivity().findViewById(R.id.btPobierzNaDate);
                TextView tv_status = (TextView) getActivity().findViewById(R.id.tvPobieranieUploadStatus);
                // Only these two views are checked before use, so the panel, the other buttons and
                // the status text must be in the same layout.
                if (b_wszystkie != null && iv_on != null) {

                    // Wyłączony
                    if (!status) {
                        // Konfiguracja i style
                        pobieranie_zruom.setVisibility(View.GONE);
                        iv_on.setVisibility(View.GONE);
                        b_wszystkie.setEnabled(true);
                        b1.setEnabled(true);
                        b2.setEnabled(true);
                        b3.setEnabled(true);
                        tv_status.setVisibility(View.GONE);
                        tv_status.setText("");
                    } else {
                        // Konfiguracja i style
                        pobieranie_zruom.setVisibility(View.VISIBLE);
                        b_wszystkie.setEnabled(false);
                        b1.setEnabled(false);
                        b2.setEnabled(false);
                        b3.setEnabled(false);
                        iv_on.setVisibility(View.VISIBLE);
                        // As in showServiceStatus, the background must be an animation-list
                        // drawable for the AnimationDrawable cast to succeed.
                        iv_on.setBackgroundResource(R.drawable.download_animation);
                        AnimationDrawable aniOn = (AnimationDrawable) iv_on.getBackground();
                        aniOn.start();
                        tv_status.setVisibility(View.VISIBLE);
                        tv_status.setText("Pobieranie...");
                    }
                }
            }
        }
    }
}
