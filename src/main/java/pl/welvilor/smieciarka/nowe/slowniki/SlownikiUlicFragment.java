/*
 * Shows the SlownikUlicTMD dictionary as a summary line with its row count and last "modified"
 * value, opens a dialog listing gmina, miasto and ulica for each row, and sends download requests
 * by local broadcast. Download status arrives on a receiver that is active only while the fragment
 * is resumed, and showServiceStatus applies it. It reports 1 or 0 to the parent's
 * Slowniki_intefrace and updates both the fragment's button and, when the dialog is open, its
 * refresh button. onActivityCreated must bind the parent before onResume, since status handling
 * depends on it.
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

public class SlownikiUlicFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Only the columns the summary needs are loaded; the count is taken from the cursor itself.
     */
    final static String[] SLOWNIKI_PROJECTION = new String[] {
            "_id",
            "modified", };

    /**
     * Inflated once in onCreateView; later methods look child views up through it.
     */
    View fragmentRootView;

    /**
     * Referenced from the cancel listener so the listener can close its own dialog.
     */
    private AlertDialog adAddDictionary;
    private Cursors cursors = new Cursors();
    /**
     * Holds the refresh button while the list dialog is open and is null otherwise; cancel resets
     * it, and showServiceStatus skips it when null.
     */
    Button btOdswiezGlobal = null;

    /**
     * Set from the parent fragment; every status update calls through it.
     */
    Slowniki_intefrace sInterface;

    /**
     * A parent of the wrong type fails here with a message naming it.
     */
    private void onAttachToParentFragment(Fragment fragment)
    {
        try
        {
            sInterface = (Slowniki_intefrace)fragment;
        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(fragment.toString() + " must implement Slowniki_intefrace");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fragmentRootView = inflater.inflate(R.layout.fragment_slownik, container, false);
        return fragmentRootView;
    }

    @Override
    public void onActivityCreated(@Nullable  Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must precede the loader and the first onResume status update, both of which rely on
        // sInterface.
        onAttachToParentFragment(getParentFragment());

        TextView tv = (TextView)fragmentRootView.findViewById(R.id.tvNazwa);
        tv.setText("Słownik Ulic");

        LinearLayout ll = (LinearLayout)fragmentRootView.findViewById(R.id.llSlownik);
        // The whole row opens the street list; only the button below starts a download.
        ll.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                pokazWyborUlicy();
            }
        });

        Button bt = (Button)fragmentRootView.findViewById(R.id.btPobierzSlownik);
        bt.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                pobierzSlownikUlic();
            }
        });

        // Loader id 0 is scoped to this fragment's LoaderManager; an existing loader is reused
        // instead of querying again.
        getLoaderManager().initLoader(0, null, this);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so only a resumed fragment reacts to status
        // broadcasts.
        IntentFilter filter = new IntentFilter();
        filter.addAction("pobieranieZRUOM-status-pobierania-slownik-ulic");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pobieranieZRuomActionReceived, filter);

        // A fresh service start resets the buttons to idle directly; a running service is asked
        // for its status, and its reply drives showServiceStatus.
        if (!TransmisjaDanych_Utils.isMyServiceRunning(getActivity(), PobierzZRUOM_service.class))
        {
            Intent intent = new Intent(getActivity().getApplicationContext(), PobierzZRUOM_service.class);
            getActivity().startService(intent);

            showServiceStatus(false);
        }
        else
            getServiceStatus();
    }

    @Override
    public void onPause() {
        super.onPause();

        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pobieranieZRuomActionReceived);
    }

    /**
     * Status on maps to 1 and off to 0 for the parent, and both buttons follow the same state:
     * disabled with pobieranie_on while on, and enabled with pobieranie_off while off.
     */
    private void showServiceStatus(boolean on){

        if (on == true) {

            sInterface.setSlownikUlicStatus(1);
        }
        else {
            sInterface.setSlownikUlicStatus(0);
        }

        // Null when no dialog is open, because the dialog's cancel handler clears it.
        if (btOdswiezGlobal!=null) {
            if (on == true) {
                btOdswiezGlobal.setEnabled(false);
                btOdswiezGlobal.setText(getResources().getString(R.string.pobieranie_on));
            } else {
                btOdswiezGlobal.setEnabled(true);
                btOdswiezGlobal.setText(getResources().getString(R.string.pobieranie_off));
            }
        }

        Button bt = (Button)fragmentRootView.findViewById(R.id.btPobierzSlownik);
        if (bt != null) {
            if (on == true) {
                bt.setEnabled(false);
                bt.setText(getResources().getString(R.string.pobieranie_on));
            } else {
                bt.setEnabled(true);
                bt.setText(getResources().getString(R.string.pobieranie_off));
            }
        }

    }

    /**
     * Sorting ascending by modified puts the row with the highest modified value last, and
     * onLoadFinished reads that row.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns a new CursorLoader
        Uri MAIN_CONTENT_URI = ProviderMD.SlownikUlicTMD.CONTENT_URI;
        return new CursorLoader(
                getActivity(),   // Parent activity context
                MAIN_CONTENT_URI,        // Table to query
                SLOWNIKI_PROJECTION,     // Projection to return
                null,            // No selection clause
                null,            // No selection arguments
                "modified"        // Default sort order
        );
    }

    /**
     * Moves to the last row to show its modified value and shows the total row count; for example,
     * 40 rows show "40" together with the 40th row's modified.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        data.moveToLast();
        TextView tv = (TextView)fragmentRootView.findViewById(R.id.tvModified);
        if (tv!=null)
            tv.setText(cursors.getStringFromCursor(data, "modified"));
        tv = (TextView)fragmentRootView.findViewById(R.id.tvIlosc);
        if (tv!=null)
            tv.setText(Integer.toString(data.getCount()));
    }

    /**
     * Shows "?" for the count once the cursor is released; the modified text is left unchanged.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        TextView tv = (TextView)fragmentRootView.findViewById(R.id.tvIlosc);
        if (tv!=null)
            tv.setText("?");
    }


    /**
     * Queries the whole table on the calling thread and binds three columns to the three text
     * views of listview_row3col.
     */
    public void pokazWyborUlicy()
    {
        Uri MAIN_CONTENT_URI = ProviderMD.SlownikUlicTMD.CONTENT_URI;
        Cursor cursor = getActivity().getContentResolver().query(MAIN_CONTENT_URI, null, null, null, null );
        String columns[] = new String[] {
                "gmina",
                "miasto",
                "ulica"};
        SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapter(getActivity(), R.layout.listview_row3col, cursor, columns,
                new int[] {R.id.FirstText, R.id.SecondText, R.id.ThirdText});

        LayoutInflater li = getActivity().getLayoutInflater();
        View view = li.inflate(R.layout.dialog_pick_from_list, null);

        TextView title = (TextView)view.findViewById(R.id.tvTitle);
        TextView subTitle = (TextView)view.findViewById(R.id.tvMessage);
        ListView lv = (ListView)view.findViewById(R.id.lvAdapter);

        //odwiez
        btOdswiezGlobal = (Button)view.findViewById(R.id.btOdswiez);
        // Requests a download and shows a toast; the enabled state changes later, when the status
        // broadcast arrives.
        btOdswiezGlobal.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                pobierzSlownikUlic();
                UIUtils.toast(getActivity(), "Pobieranie w tle rozpoczęte");
            }
        });

        title.setText("Słownik ulic");
        subTitle.setText("Wykaz wszystkich ulic");

        lv.setAdapter(cursorAdapter);

        // With cancelable off, the cancel button is the only exit. It clears btOdswiezGlobal
        // before dismissing, so status updates stop reaching the closed dialog.
        adAddDictionary = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        btOdswiezGlobal=null;
                        adAddDictionary.dismiss();
                    }
                })
                .show();
    }

    /**
     * Acts only on the ulic status action; a missing "status" extra counts as false.
     */
    private BroadcastReceiver pobieranieZRuomActionReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("pobieranieZRUOM-status-pobierania-slownik-ulic")) {
                boolean on = intent.getBooleanExtra("status", false);

                showServiceStatus(on);
            }
        }
    };

    /**
     * A running service is asked to report its status; the answer is handled only if it uses the
     * action the receiver listens for.
     */
    private void getServiceStatus()
    {
        Intent intent = new Intent("pobierzZRUOM-daj-status-pobierania-slownik-ulic");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Sends the request by local broadcast without waiting for a reply; progress shows up only
     * through status broadcasts.
     */
    private void pobierzSlownikUlic()
    {
        Intent intent = new Intent("pobierzZRUOM-pobierz-slownik-ulic");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
    }
}
