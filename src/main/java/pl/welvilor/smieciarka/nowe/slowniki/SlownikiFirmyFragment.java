/*
 * Shows a card for the company dictionary with its row count and latest modified value, loaded
 * from the companies table through a CursorLoader. The card also offers a refresh button and a
 * dialog listing each company's city, street and house number. Download requests and status
 * queries go to the download service as local broadcasts. The service's status replies return
 * through a receiver that is registered only between onResume and onPause. Each reply passes
 * through showServiceStatus, which reports 1 or 0 to the parent fragment through
 * Slowniki_intefrace and sets the enabled state and label of the card's button and, while the list
 * dialog is open, of its button as well.
 */
package pl.welvilor.smieciarka.nowe.slowniki;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.UIUtils;
import pl.welvilor.smieciarka.nowe.transmisja_danych.TransmisjaDanych_Utils;
import pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class SlownikiFirmyFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Assigned in onCreateView; every view lookup in this class goes through it afterwards.
     */
    View fragmentRootView;
    Slowniki_intefrace sInterface;
    /**
     * Reads the modified column by name in onLoadFinished.
     */
    private Cursors cursors = new Cursors();

    /**
     * Only the id and modified columns are loaded, because the card shows just the count and the
     * latest modified value.
     */
    final static String[] SLOWNIKI_PROJECTION = new String[]{
            "_id",
            "modified",
    };

    /**
     * Kept so the dialog's cancel handler can dismiss it.
     */
    private AlertDialog adAddDictionary;
    /**
     * Non-null only while the company dialog is open: it is set in pokazWyborFirm and reset to
     * null by the dialog's cancel button.
     */
    Button btOdswiezGlobal = null;

    //---- oczekiwanie na status z transmisji danych o tym, ze slownik sie zakonczyl
    private BroadcastReceiver pobieranieZRuomActionReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter registers only this action, so the check repeats it.
            if (intent.getAction().equals("pobieranieZRUOM-status-pobierania-slownik-firm")) {
                // A missing extra reads as false and re-enables the buttons.
                boolean status = intent.getBooleanExtra("status", false);
                showServiceStatus(status);
            }
        }
    };

    //---- do komunikacji z fragmentem nadrzednym
    private void onAttachToParentFragment(Fragment fragment) {
        try {
            // A parent that does not implement Slowniki_intefrace makes this cast fail. The
            // exception is rethrown with the parent's description.
            sInterface = (Slowniki_intefrace) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString() + " must implement Slowniki_intefrace");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment manager adds the returned view to the container.
        View fragmentView = inflator.inflate(R.layout.fragment_slownik, container, false);
        fragmentRootView = fragmentView;

        return fragmentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must run before onResume, which may call showServiceStatus and so use sInterface.
        onAttachToParentFragment(getParentFragment());

        TextView tvNazwaSlownika = (TextView) fragmentRootView.findViewById(R.id.tvNazwa);
        tvNazwaSlownika.setText("Słownik Firm");

        LinearLayout llSlownik = (LinearLayout) fragmentRootView.findViewById(R.id.llSlownik);
        llSlownik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap on the card opens the company-list dialog.
                pokazWyborFirm();
            }
        });

        Button btPobierzSlownik = (Button) fragmentRootView.findViewById(R.id.btPobierzSlownik);
        btPobierzSlownik.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only broadcasts the request. The button state changes when the service replies
                // with its status.
                pobierzSlownikFirm();
            }
        });

        // Loader id 0 is reused if it already exists, so onLoadFinished can fire with existing
        // data instead of a fresh query.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister in onPause. It is registered before getServiceStatus sends
        // its request, so the reply can be received.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pobieranieZRUOM-status-pobierania-slownik-firm");
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(pobieranieZRuomActionReceived, intentFilter);

        // When the service is not running, it is started and the buttons are marked idle, because
        // no company download can be running yet. Otherwise the current state is requested from
        // the service and applied when the reply broadcast arrives.
        boolean running = TransmisjaDanych_Utils.isMyServiceRunning(getActivity(), PobierzZRUOM_service.class);
        if(!running){
            Intent intent = new Intent(getActivity().getApplicationContext(), PobierzZRUOM_service.class);
            getActivity().startService(intent);
            showServiceStatus(false);
        }
        else{
            getServiceStatus();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pobieranieZRuomActionReceived);
    }
    /*----------------------------------------------------------------------------------------------
                                    obługa serwisu
    ----------------------------------------------------------------------------------------------*/
    private void showServiceStatus(boolean status_serwisu){
        //---- dostepnosc na belce
        if(status_serwisu) sInterface.setSlownikFirmStatus(1);
        else sInterface.setSlownikFirmStatus(0);

        //---- ustawiam przygladem belki
        if(btOdswiezGlobal!=null){
            // Skipped while the dialog is closed, because the field is null then. True disables
            // the button and shows pobieranie_on; false enables it and shows pobieranie_off.
            if(status_serwisu){
                btOdswiezGlobal.setEnabled(false);
                btOdswiezGlobal.setText(getResources().getString(R.string.pobieranie_on));
            }
            else{
                btOdswiezGlobal.setEnabled(true);
                btOdswiezGlobal.setText(getResources().getString(R.string.pobieranie_off));
            }
        }

        //---- ustawiam button
        Button btOdswiez = (Button) fragmentRootView.findViewById(R.id.btPobierzSlownik);
        // The card's button follows the same true/false rule as the dialog's button above.
        if(btOdswiez!=null){
            if(status_serwisu){
                btOdswiez.setEnabled(false);
                btOdswiez.setText(getResources().getString(R.string.pobieranie_on));
            }
            else{
                btOdswiez.setEnabled(true);
                btOdswiez.setText(getResources().getString(R.string.pobieranie_off));
            }
        }
    }
    /*----------------------------------------------------------------------------------------------
                                    narzedzia obslugi polaczenia z baza
    ----------------------------------------------------------------------------------------------*/
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Ordering by modified ascending leaves the row with the largest modified value at the end
        // of the cursor.
        Uri baseUri = ProviderMD.SlownikFirmTMD.CONTENT_URI;
        return new CursorLoader(getActivity(), baseUri,
                SLOWNIKI_PROJECTION, null, null,
                "modified");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        // Selects the last row, the one with the largest modified value. If the table is empty,
        // moveToLast returns false and leaves no row selected.
        cursor.moveToLast();

        TextView tvModified = (TextView) fragmentRootView.findViewById(R.id.tvModified);
        if(tvModified!=null) tvModified.setText(cursors.getStringFromCursor(cursor, "modified"));

        TextView tvIlosc = (TextView) fragmentRootView.findViewById(R.id.tvIlosc);
        // The count comes from getCount, which does not depend on the cursor position.
        if(tvIlosc!=null) tvIlosc.setText(Integer.toString(cursor.getCount()));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        TextView tvIlosc = (TextView) fragmentRootView.findViewById(R.id.tvIlosc);
        // The loader's data is gone, so the count is replaced by "?"; the modified text is left
        // unchanged.
        if(tvIlosc!=null) tvIlosc.setText("?");
    }
    /*----------------------------------------------------------------------------------------------
                                    okno wyboru firmy
    ----------------------------------------------------------------------------------------------*/
    public void pokazWyborFirm(){
        //---- pobieram cursor z bazy danych TMD
        Uri firmUri = ProviderMD.SlownikFirmTMD.CONTENT_URI;
        // Synchronous query on the calling thread with a null projection, which returns all
        // columns, including miasto, ulica and nrdomu. These are bound in that order to the three
        // text views of the row layout.
        Cursor c = getActivity().getContentResolver()
                .query(firmUri, null, null, null, null);

        //---- projekcja
        String[] cursorKeys = new String[]{
                "miasto",
                "ulica",
                "nrdomu"
        };

        //----- adapter
        SimpleCursorAdapter firmAdapter = new SimpleCursorAdapter(
                getActivity(),
                R.layout.listview_row3col,
                c,
                cursorKeys,
                new int[]{R.id.FirstText, R.id.SecondText, R.id.ThirdText}
        );

        //---- dialog
        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_pick_from_list, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvMessage= (TextView) view.findViewById(R.id.tvMessage);
        ListView lvAdapter = (ListView) view.findViewById(R.id.lvAdapter);

        // Keeping the dialog's button in the field lets incoming status broadcasts update it while
        // the dialog is shown.
        btOdswiezGlobal = (Button) view.findViewById(R.id.btOdswiez);
        btOdswiezGlobal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the same request as the card's button and tells the user the download runs
                // in the background.
                pobierzSlownikFirm();
                UIUtils.toast(getActivity(), "Pobieranie w tle rozpoczęte");
            }
        });

        tvTitle.setText("Słownik firm");
        tvMessage.setText("Wykaz wszystkich firm");
        lvAdapter.setAdapter(firmAdapter);

        // The dialog cannot be cancelled with back or an outside tap, so it closes only through
        // this button, whose handler also clears btOdswiezGlobal.
        adAddDictionary = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cleared first so no later status broadcast updates the closed dialog's
                        // button.
                        btOdswiezGlobal = null;
                        adAddDictionary.dismiss();
                    }
                })
                .show();
    }
    /*----------------------------------------------------------------------------------------------
                                    narzedzia obslugi komunikacji z serwisem
    ----------------------------------------------------------------------------------------------*/
    private void getServiceStatus(){
        // The service answers with a status broadcast for the company dictionary, which
        // pobieranieZRuomActionReceived passes to showServiceStatus.
        Intent intent = new Intent("pobierzZRUOM-daj-status-pobierania-slownik-firm");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
    }

    private void pobierzSlownikFirm(){
        // Fire-and-forget: progress is learned only from the later status broadcast.
        Intent intent = new Intent("pobierzZRUOM-pobierz-slownik-firm");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
    }

}
