/*
 * Shows a card for the car dictionary with its row count and latest modified value, loaded from
 * the cars table through a CursorLoader. The card also lets the user ask a background download
 * service to refresh the dictionary, and opens a dialog listing every car. The fragment talks to
 * that service only through local broadcasts: requests go out as plain action strings, and status
 * replies arrive at a receiver that is registered between onResume and onPause. Each status reply
 * goes to showServiceStatus, which updates the parent fragment's indicator through
 * Slowniki_intefrace and the enabled state and label of both refresh buttons.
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
import android.util.Log;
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

public class SlownikiCarFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Set in onCreateView; every later findViewById in this class goes through it, so those calls
     * depend on the view already being created.
     */
    View fragmentRootView;
    Slowniki_intefrace sInterface;
    /**
     * Helper used to read the modified column by name from the loader's cursor.
     */
    private Cursors cursors = new Cursors();

    /**
     * The card shows only the row count and the latest modified value, so the loader asks for just
     * these two columns.
     */
    final static String[] SLOWNIKI_PROJECTION = new String[]{
            "_id",
            "modified",
    };

    /**
     * Refresh button inside the car-list dialog. It is non-null only while that dialog is open: it
     * is set in pokazWyborSamochodu and cleared by the dialog's cancel button, so
     * showServiceStatus touches it only then.
     */
    Button btOdswiezGlobal = null;

    /**
     * Kept in a field so the cancel handler can dismiss the dialog it belongs to.
     */
    private AlertDialog adAddDictionary;

    //---- oczekiwanie na status z transmisji danych o tym, ze slownik sie zakonczyl
    private BroadcastReceiver pobieranieZRuomActionReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered for this single action, so the check only repeats the
            // filter.
            if (intent.getAction().equals("pobieranieZRUOM-status-pobierania-slownik-samochodow")) {
                // A missing extra reads as false, which re-enables the refresh buttons just as an
                // explicit false does.
                boolean status = intent.getBooleanExtra("status", false);
                showServiceStatus(status);
            }
        }
    };

    //---- do komunikacji z fragmentem nadrzednym
    public void onAttachToParentFragment(Fragment fragment) {
        // Rethrows the failed cast with a message that names the parent, so a parent lacking
        // Slowniki_intefrace fails right away in onActivityCreated.
        try {
            sInterface = (Slowniki_intefrace) fragment;
        } catch (ClassCastException e) {
            throw new ClassCastException(fragment.toString() + " must implement Slowniki_intefrace");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager inserts the returned view into the
        // container itself.
        View fragmentView = inflator.inflate(R.layout.fragment_slownik, container, false);
        fragmentRootView = fragmentView;
        return fragmentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs before onResume, whose call to showServiceStatus reports through sInterface.
        onAttachToParentFragment(getParentFragment());

        TextView tvNazwaSlownika = (TextView) fragmentRootView.findViewById(R.id.tvNazwa);
        tvNazwaSlownika.setText("Słownik Samochodów");

        LinearLayout llSlownik = (LinearLayout) fragmentRootView.findViewById(R.id.llSlownik);
        llSlownik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping anywhere on the card opens the car-list dialog.
                pokazWyborSamochodu();
            }
        });

        Button btPobierzSlownik = (Button) fragmentRootView.findViewById(R.id.btPobierzSlownik);
        btPobierzSlownik.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sends the download request; the buttons change later, when the service's
                // status broadcast arrives.
                pobierzSlownikSamochodow();
            }
        });

        // Loader id 0 is the only loader here. initLoader reuses an existing loader with that id,
        // so onLoadFinished fills the card without a new query when one is already loaded.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and removed in onPause, so status replies reach the fragment only while
        // it is resumed. Registration comes before the status request below so the reply has a
        // receiver.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pobieranieZRUOM-status-pobierania-slownik-samochodow");
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(pobieranieZRuomActionReceived, intentFilter);

        // If the service is not running, it is started and the buttons are shown as idle right
        // away, because no download can be in progress. If it is running, the fragment asks for
        // its status and waits for the reply broadcast.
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

    /**
     * Status true sends 1 to the parent and disables both refresh buttons with the pobieranie_on
     * label. Status false sends 0 and re-enables them with the pobieranie_off label.
     */
    private void showServiceStatus(boolean status_serwisu){
        //---- dostepnosc na belce
        if(status_serwisu) sInterface.setSlownikCarsStatus(1);
        else sInterface.setSlownikCarsStatus(0);

        //---- ustawiam przygladem belki
        if(btOdswiezGlobal!=null){
            // The dialog's button is updated only while the dialog is open.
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
        // The card's button is looked up again from the root view on each call.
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
        // Sorting by modified ascending puts the row with the largest modified value last, which
        // is the row onLoadFinished reads.
        Uri baseUri = ProviderMD.CarsTMD.CONTENT_URI;
        Log.d("logix", "create lodaer");
        return new CursorLoader(getActivity(), baseUri,
                SLOWNIKI_PROJECTION, null, null,
                "modified");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {

        Log.d("logix", "ilosc:" + Integer.toString(cursor.getCount()));
        // Moves to the row with the largest modified value. On an empty table, moveToLast returns
        // false and no row is selected.
        cursor.moveToLast();

        TextView tvModified = (TextView) fragmentRootView.findViewById(R.id.tvModified);
        if(tvModified!=null) tvModified.setText(cursors.getStringFromCursor(cursor, "modified"));

        TextView tvIlosc = (TextView) fragmentRootView.findViewById(R.id.tvIlosc);
        // getCount does not depend on the cursor position, so moveToLast does not affect it.
        if(tvIlosc!=null) tvIlosc.setText(Integer.toString(cursor.getCount()));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Log.d("logix", "lodaer reset");
        TextView tvIlosc = (TextView) fragmentRootView.findViewById(R.id.tvIlosc);
        // The cursor is no longer available, so the count shows "?". The modified text keeps its
        // last value.
        if(tvIlosc!=null) tvIlosc.setText("?");
    }

    public void pokazWyborSamochodu(){
        //---- pobieram cursor z bazy danych TMD
        Uri carUri = ProviderMD.CarsTMD.CONTENT_URI;
        // Queries the cars table on the calling thread with a null projection, so every column
        // comes back, including kod_sam and nr_rej, which are bound below to the two-column row
        // layout.
        Cursor c = getActivity().getContentResolver()
                .query(carUri, null, null, null, null);

        //---- projekcja
        String[] cursorKeys = new String[]{
                "kod_sam",
                "nr_rej"
        };

        //----- adapter
        SimpleCursorAdapter carsAdapter = new SimpleCursorAdapter(
                getActivity(),
                R.layout.listview_row2col,
                c,
                cursorKeys,
                new int[]{R.id.FirstText, R.id.SecondText}
        );

        LayoutInflater inflater = getActivity().getLayoutInflater();
        View view = inflater.inflate(R.layout.dialog_pick_from_list, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvMessage= (TextView) view.findViewById(R.id.tvMessage);
        ListView lvAdapter = (ListView) view.findViewById(R.id.lvAdapter);
        // Stored in the field so status broadcasts that arrive while the dialog is open also
        // update this button.
        btOdswiezGlobal = (Button) view.findViewById(R.id.btOdswiez);

        // Sends the same download request as the card's button and confirms it with a toast.
        btOdswiezGlobal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pobierzSlownikSamochodow();
                UIUtils.toast(getActivity(), "Pobieranie w tle rozpoczęte");
            }
        });

        tvTitle.setText("Samochód");
        tvMessage.setText("Wybierz samochód z listy");
        lvAdapter.setAdapter(carsAdapter);

        // With setCancelable(false), back and outside touches cannot close the dialog. The only
        // way out is the cancel button, whose handler clears btOdswiezGlobal, which keeps that
        // field in step with the dialog's lifetime.
        adAddDictionary = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Cleared before dismissing so later status updates stop touching the
                        // closed dialog's button.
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
        // Asks the service to broadcast its current car-dictionary status. The reply is handled by
        // pobieranieZRuomActionReceived.
        Intent intent = new Intent("pobierzZRUOM-daj-status-pobierania-slownik-samochodow");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
    }

    private void pobierzSlownikSamochodow(){
        // Fire-and-forget: the only feedback is the later status broadcast.
        Intent intent = new Intent("pobierzZRUOM-pobierz-slownik-samochodow");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
    }
}
