/*
 * Shows a summary of the SkladowiskaTMD dictionary (its row count and the "modified" value of its
 * last row), lets the user browse its rows in a dialog, and requests a fresh download. A
 * CursorLoader feeds the summary. Download requests and status queries go out as local broadcasts,
 * and status replies come back through a receiver that is registered only between onResume and
 * onPause. The parent fragment must implement Slowniki_intefrace and receives 1 or 0 from
 * showServiceStatus. btOdswiezGlobal is shared between the list dialog and the status handler, so
 * both download buttons show the same state.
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

public class SlownikiSkladowiskaFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Holds only the columns the summary reads; the count comes from the cursor's row count, not
     * from a column.
     */
    final static String[] SLOWNIKI_PROJECTION = new String[] {
            "_id",
            "modified", };

    View fragmentRootView;

    /**
     * Kept in a field so the cancel button's listener can dismiss the dialog it belongs to.
     */
    private AlertDialog adAddDictionary;
    private Cursors cursors = new Cursors();
    /**
     * Holds the refresh button of the open list dialog, or null when no dialog is open;
     * showServiceStatus touches it only when non-null.
     */
    Button btOdswiezGlobal = null;

    /**
     * Assigned in onActivityCreated; showServiceStatus calls it, so it must be set before the
     * first status update, which onResume triggers.
     */
    Slowniki_intefrace sInterface;

    /**
     * Rethrows a failed cast with a message naming the parent, so a wrong host fails here instead
     * of at the first status update.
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

        // Runs before the loader starts and before onResume can report status, because
        // showServiceStatus writes through sInterface.
        onAttachToParentFragment(getParentFragment());

        TextView tv = (TextView)fragmentRootView.findViewById(R.id.tvNazwa);
        tv.setText("Słownik Składowisk");

        LinearLayout ll = (LinearLayout)fragmentRootView.findViewById(R.id.llSlownik);
        // Tapping the whole dictionary row opens the browse dialog; the separate button only sends
        // a download request.
        ll.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                pokazWyborSkladowiska();
            }
        });

        Button bt = (Button)fragmentRootView.findViewById(R.id.btPobierzSlownik);
        bt.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                pobierzSlownikSkladowisk();
            }
        });

        // initLoader reuses an existing loader with id 0 if one exists, otherwise it builds one
        // through onCreateLoader; results arrive in onLoadFinished.
        getLoaderManager().initLoader(0, null, this);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered here and removed in onPause, so broadcasts sent while paused are missed; this
        // is why the status is set or requested again on every resume.
        IntentFilter filter = new IntentFilter();
        filter.addAction("pobieranieZRUOM-status-pobierania-slownik-skladowisk");
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pobieranieZRuomActionReceived, filter);

        // If the service is not running, it is started and the buttons are shown as idle without
        // asking; otherwise a status request is sent and the reply reaches
        // pobieranieZRuomActionReceived.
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
     * Passes 1 for on and 0 for off to the parent. While on, it disables both download buttons and
     * shows the pobieranie_on text; while off, it re-enables them with pobieranie_off. For
     * example, a broadcast with status=true keeps both buttons disabled until a status=false
     * broadcast arrives.
     */
    private void showServiceStatus(boolean on){

        if (on == true) {

            sInterface.setSlownikSkladowiskStatus(1);
        }
        else {
            sInterface.setSlownikSkladowiskStatus(0);
        }

        if (btOdswiezGlobal!=null) {
            if (on == true) {
                btOdswiezGlobal.setEnabled(false);
                btOdswiezGlobal.setText(getResources().getString(R.string.pobieranie_on));
            } else {
                btOdswiezGlobal.setEnabled(true);
                btOdswiezGlobal.setText(getResources().getString(R.string.pobieranie_off));
            }
        }


        // Looked up on each call, and the null check covers a layout without this button.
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
     * Loads every row sorted ascending by modified, so the last row read in onLoadFinished carries
     * the highest modified value under that ordering.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns a new CursorLoader
        Uri MAIN_CONTENT_URI = ProviderMD.SkladowiskaTMD.CONTENT_URI;
        Log.d("logix", "create lodaer");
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
     * Runs each time the loader delivers a cursor. It moves to the last row to read modified and
     * shows the total row count; for example, 12 rows give "12" and the 12th row's modified.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Log.d("logix", "ilosc:" + Integer.toString(data.getCount()));
        data.moveToLast();
        TextView tv = (TextView)fragmentRootView.findViewById(R.id.tvModified);
        if (tv!=null)
            tv.setText(cursors.getStringFromCursor(data, "modified"));
        tv = (TextView)fragmentRootView.findViewById(R.id.tvIlosc);
        if (tv!=null)
            tv.setText(Integer.toString(data.getCount()));
    }

    /**
     * Marks the count as unknown once the cursor is released; tvModified keeps its last text.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Log.d("logix", "lodaer reset");
        TextView tv = (TextView)fragmentRootView.findViewById(R.id.tvIlosc);
        if (tv!=null)
            tv.setText("?");
    }


    /**
     * Queries all columns of the table on the calling thread and binds nazwa_pelna and kod to the
     * two text views of each list row. The dialog's refresh button is stored in btOdswiezGlobal so
     * that status broadcasts can update it while the dialog is open.
     */
    public void pokazWyborSkladowiska()
    {
        Uri MAIN_CONTENT_URI = ProviderMD.SkladowiskaTMD.CONTENT_URI;
        Cursor cursor = getActivity().getContentResolver().query(MAIN_CONTENT_URI, null, null, null, null );
        String columns[] = new String[] {"nazwa_pelna", "kod"};
        SimpleCursorAdapter cursorAdapter = new SimpleCursorAdapter(getActivity(), R.layout.listview_row2col, cursor, columns, new int[] {R.id.FirstText, R.id.SecondText});

        LayoutInflater li = getActivity().getLayoutInflater();
        View view = li.inflate(R.layout.dialog_pick_from_list, null);

        TextView title = (TextView)view.findViewById(R.id.tvTitle);
        TextView subTitle = (TextView)view.findViewById(R.id.tvMessage);
        ListView lv = (ListView)view.findViewById(R.id.lvAdapter);

        //odwiez
        btOdswiezGlobal = (Button)view.findViewById(R.id.btOdswiez);
        // Sends the same request as the fragment's own download button; the button state changes
        // only when a status broadcast arrives.
        btOdswiezGlobal.setOnClickListener(new View.OnClickListener(){
            public void onClick(View v) {
                pobierzSlownikSkladowisk();
                UIUtils.toast(getActivity(), "Pobieranie w tle rozpoczęte");
            }
        });

        title.setText("Składowiska");
        subTitle.setText("Wykaz wszystkich składowisk");

        lv.setAdapter(cursorAdapter);

        // Because the dialog is not cancelable, back and outside taps do nothing and only the
        // cancel button closes it. Its handler clears btOdswiezGlobal first, so later status
        // updates no longer reach this dialog's button.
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
     * Handles only the Skladowiska status action and reads the boolean extra "status", which
     * defaults to false when absent.
     */
    private BroadcastReceiver pobieranieZRuomActionReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (action.equals("pobieranieZRUOM-status-pobierania-slownik-skladowisk")) {
                boolean on = intent.getBooleanExtra("status", false);

                showServiceStatus(on);
            }

        }
    };

    /**
     * Any reply must come back as the status action that the receiver registered in onResume
     * listens for.
     */
    private void getServiceStatus()
    {
        Intent intent = new Intent("pobierzZRUOM-daj-status-pobierania-slownik-skladowisk");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * The request is sent by local broadcast and nothing here waits for a result; progress shows
     * up only through status broadcasts.
     */
    private void pobierzSlownikSkladowisk()
    {
        Intent intent = new Intent("pobierzZRUOM-pobierz-slownik-skladowisk");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
    }

}
