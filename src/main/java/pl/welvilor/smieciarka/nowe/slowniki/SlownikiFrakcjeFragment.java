/*
 * Shows a summary card for the fractions dictionary: its row count and the last "modified" value,
 * loaded from the content provider through a CursorLoader. Tapping the card opens a dialog listing
 * every row, and either the card button or the dialog button broadcasts a download request. While
 * resumed, it receives the download status by local broadcast. It mirrors that status onto the
 * card button, onto the dialog button if the dialog is open, and to the parent fragment as 1 or 0.
 * The parent is bound in onActivityCreated, which runs before onResume registers the receiver, so
 * the status path always has sInterface set.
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
import android.widget.TextView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.UIUtils;
import pl.welvilor.smieciarka.nowe.transmisja_danych.TransmisjaDanych_Utils;
import pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class SlownikiFrakcjeFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * The parent that collects busy flags; set by onAttachToParentFragment and used by
     * showServiceStatus.
     */
    Slowniki_intefrace sInterface;


    private AlertDialog adAddDictionary;
    private Cursors cursors = new Cursors();
    View fragmentRootView;
    /**
     * The dialog's refresh button, non-null only while the dialog from pokazWyborFrakcji is open.
     * showServiceStatus updates it only when present.
     */
    Button btOdswiezGlobal = null;

    /**
     * Only _id and modified are needed for the summary card: the row count and the last modified
     * value.
     */
    static final String[] SLOWNIKI_PROJECTION = new String[]{
            "_id",
            "modified"
    };

    /**
     * Rethrows the cast failure with a message naming the parent, so a host that does not
     * implement the interface fails at once rather than on the first status update.
     */
    private void onAttachToParentFragment(Fragment fragment) {
        try
        {
            sInterface = (Slowniki_intefrace)fragment;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(fragment.toString() + " must implement Slowniki_intefrace");
        }
    }

    //onCreate is called after onAttach and before onCreateView
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentRootView = inflater.inflate(R.layout.fragment_slownik, container, false);
        return fragmentRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // When added through SlownikiFragment's child manager, getParentFragment returns that
        // host.
        onAttachToParentFragment(getParentFragment());

        TextView tvNazwa = (TextView) fragmentRootView.findViewById(R.id.tvNazwa);
        tvNazwa.setText("Słownik Frakcji");
        LinearLayout llSlownik = (LinearLayout) fragmentRootView.findViewById(R.id.llSlownik);
        llSlownik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pokazWyborFrakcji();
            }
        });

        Button btPobierzSlownik = (Button) fragmentRootView.findViewById(R.id.btPobierzSlownik);
        btPobierzSlownik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pobierzSlownikFrakcji();
            }
        });


        // Loader id 0; initLoader reuses an existing loader with that id after recreation instead
        // of querying again, and delivers results to the callbacks below.
        getLoaderManager().initLoader(0, null, this); //this- w implements jest enerowany kursor

    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered here and removed in onPause, so status updates only touch the
        // views while the fragment is resumed.
        IntentFilter filter = new IntentFilter();
        filter.addAction("pobieranieZRUOM-status-pobierania-slownik-frakcji");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pobieranieZRuomActionReceived, filter);
        //Start the service only if it's not running.
        if (!TransmisjaDanych_Utils.isMyServiceRunning(getActivity(), PobierzZRUOM_service.class)) {
            // With no service running nothing can be downloading, so the idle state is shown
            // directly. Otherwise the status is requested, and because the receiver was registered
            // just above, the reply is not missed.
            Intent prepareService = new Intent(getActivity().getApplicationContext(), PobierzZRUOM_service.class);
            getActivity().startService(prepareService);
            showServiceStatus(false);
        }else{
            getServiceStatus();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pobieranieZRuomActionReceived);
     }

    /**
     * Converts the flag to 1 or 0 for the parent's sum, then updates the dialog button if open and
     * the card button.
     */
    private void showServiceStatus(boolean pobieranie) {
        //set watek status
        if (pobieranie){
            sInterface.setSlownikFrakcjiStatus(1);
        }else{
            sInterface.setSlownikFrakcjiStatus(0);
        }


        //set okno lisy status
        if (btOdswiezGlobal != null) {
            if (pobieranie) {
                btOdswiezGlobal.setEnabled(false);
                btOdswiezGlobal.setText(getResources().getString(R.string.pobieranie_on));
            }else{
                btOdswiezGlobal.setEnabled(true);
                btOdswiezGlobal.setText(getResources().getString(R.string.pobieranie_off));
            }
        }

        //set status na main activity
        Button btPobierz =  (Button) fragmentRootView.findViewById(R.id.btPobierzSlownik);
        if (btPobierz!=null){
            if (pobieranie) {
                btPobierz.setEnabled(false);
                btPobierz.setText(getResources().getString(R.string.pobieranie_on));
            }else{
                btPobierz.setEnabled(true);
                btPobierz.setText(getResources().getString(R.string.pobieranie_off));
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
        String selection = null; //where
        String[] selectionArgs = null;
        // Rows are sorted by modified so that onLoadFinished, after moveToLast, reads the row at
        // the end of that order.
        String sortOrder = "modified";

        Uri uri = ProviderMD.FrakcjeTMD.CONTENT_URI;
        Log.d("logix","create lodaer");
        return new CursorLoader(getActivity(),
                uri,
                SLOWNIKI_PROJECTION, //kolumny
                selection,
                selectionArgs,
                sortOrder); //sortOrder
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor data) {
        Log.d("logix","ilosc:"+Integer.toString(data.getCount()));
        // The cursor is moved to its last row before reading modified. The count does not depend
        // on the position.
        data.moveToLast();
        TextView tv1 = (TextView) fragmentRootView.findViewById(R.id.tvModified);
        if (tv1 != null)
            tv1.setText(cursors.getStringFromCursor(data, "modified"));

        TextView tv2 = (TextView) fragmentRootView.findViewById(R.id.tvIlosc);
        if (tv2 != null)
            tv2.setText(Integer.toString(data.getCount()));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        Log.d("logix","lodaer reset");
        TextView tv = (TextView) fragmentRootView.findViewById(R.id.tvIlosc);
        // "?" marks that the count is unknown once the loader's data is released.
        if (tv != null)
            tv.setText("?");
    }

    /**
     * Queries all columns with no filter and shows them in a list dialog. The dialog is not
     * cancelable, so its button is the only way out. Closing it clears btOdswiezGlobal so later
     * status updates stop touching the dismissed dialog's button.
     */
    public void pokazWyborFrakcji() {
        String selection = null;
        String[] selectionArgs = null;

        Uri uri = ProviderMD.FrakcjeTMD.CONTENT_URI;
        Cursor cursor = getActivity().getContentResolver().query(uri,
                null,       // projection
                selection,  // selection
                selectionArgs,     // selection args
                null);      // sort order

        FrakcjeAdapter adapter = new FrakcjeAdapter(getActivity(),cursor);

        View dialogLayout = getActivity().getLayoutInflater().inflate(R.layout.dialog_pick_from_list, null);
        TextView tvTitle = (TextView) dialogLayout.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) dialogLayout.findViewById(R.id.tvMessage);
        ListView lvAdapter = (ListView) dialogLayout.findViewById(R.id.lvAdapter);
        btOdswiezGlobal = (Button) dialogLayout.findViewById(R.id.btOdswiez);
        btOdswiezGlobal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pobierzSlownikFrakcji();
                UIUtils.toast(getActivity(), "Pobieranie w tle rozpoczęte");
            }
        });


        tvTitle.setText("Frakcje");
        tvMessage.setText("Nazwy, kolory i kody frakcji");
        lvAdapter.setAdapter(adapter);

        adAddDictionary = new AlertDialog.Builder(getActivity())
                .setView(dialogLayout)
                .setCancelable(false)
                .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        btOdswiezGlobal = null; //czyszcze z pamieci aby box nie udawał że cos jeszcze robi ...
                        adAddDictionary.dismiss();
                    }
                })
                .show();
    }

    /**
     * Asks the service to report its current fractions status; the answer arrives at
     * pobieranieZRuomActionReceived.
     */
    private void getServiceStatus(){
        Intent intent = new Intent("pobierzZRUOM-daj-status-pobierania-slownik-frakcji");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
    }

    private void pobierzSlownikFrakcji() {
        Intent intent = new Intent("pobierzZRUOM-pobierz-slownik-frakcji");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Registered for one action only, and the check repeats that filter. A missing "status" extra
     * defaults to false, so the views go back to idle.
     */
    private BroadcastReceiver pobieranieZRuomActionReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String BROADCAST_ACTION_POBIERANIE_ZRUOM_STATUS_POBIERANIA = "pobieranieZRUOM-status-pobierania-slownik-frakcji";
            // Check action just to be on the safe side.
            if(intent.getAction().equals(BROADCAST_ACTION_POBIERANIE_ZRUOM_STATUS_POBIERANIA)) {
                boolean status = intent.getBooleanExtra("status", false);
                showServiceStatus(status);
            }
        }
    };
}
