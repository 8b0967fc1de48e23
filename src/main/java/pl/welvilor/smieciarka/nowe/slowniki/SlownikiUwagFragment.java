/*
 * Shows a summary of the dictionary table behind ProviderMD.DisordersDictionaryTMD and lets the
 * user view that table's dis_text entries or ask for a new download. A CursorLoader reads every
 * row sorted by "modified", so the panel can show the newest modified value and the row count.
 * Tapping the panel opens a dialog that lists the entries. The download buttons send a local
 * broadcast and do not wait for a result. Status broadcasts received while the fragment is resumed
 * enable or disable both buttons and report 1 or 0 to the parent fragment through
 * Slowniki_intefrace. The parent must be bound in onActivityCreated before onResume, because the
 * first status report goes through it.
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

/**
 * Must be hosted as a child fragment whose parent implements Slowniki_intefrace, since
 * onActivityCreated casts getParentFragment() to that interface.
 */
public class SlownikiUwagFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Kept after inflation so the loader callbacks and showServiceStatus can look up views without
     * going through getView().
     */
    View fragmentRootView;
    private Cursors cursors =new Cursors();
    /**
     * Only _id and modified are needed: the row count gives the number of entries, and the last
     * row of the sorted cursor gives the newest modification value.
     */
    static final String[] SLOWNIKI_PROJECTION = new String[] {
            "_id","modified",};
    /**
     * Refresh button inside the list dialog; it is non-null only while that dialog is open, and
     * showServiceStatus skips it when it is null.
     */
    Button btOdswiezGlobal=null;
    /**
     * Held so the dialog's own button handler can dismiss it.
     */
    private AlertDialog adAddDictionary;
    /**
     * Parent fragment that receives the 0/1 download status; set in onActivityCreated.
     */
    Slowniki_intefrace sInterface;

    /**
     * If the parent does not implement the interface, the cast fails and the exception is rethrown
     * with a message that names the offending fragment.
     */
    private void onAttachToParentFragment(Fragment fragment)
    {
        try
        {
            sInterface = (Slowniki_intefrace)fragment;

        }
        catch (ClassCastException e)
        {
            throw new ClassCastException(fragment.toString()+" must implement Slowniki_intefrace");
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        fragmentRootView=inflater.inflate(R.layout.fragment_slownik, container, false);
        return fragmentRootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Has to run before onResume, because onResume may call showServiceStatus right away and
        // that method reports through sInterface.
        onAttachToParentFragment(getParentFragment());

        TextView tvNazwa = (TextView) fragmentRootView.findViewById(R.id.tvNazwa);
        tvNazwa.setText("Słownik Uwag do realizacji");

        LinearLayout llSlownik = (LinearLayout)fragmentRootView.findViewById(R.id.llSlownik);
        // The whole summary row acts as the trigger for the entry list dialog.
        llSlownik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pokazWyborUwagi();
            }
        });

        Button btPobierzSlownik = (Button)fragmentRootView.findViewById(R.id.btPobierzSlownik);
        btPobierzSlownik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pobierzSlownikUwag();
            }
        });

        // Loader id 0; an existing loader with that id is reused across configuration changes, and
        // its result fills tvModified and tvIlosc.
        getLoaderManager().initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The receiver is registered here and removed in onPause, so status updates reach the
        // fragment only while it is resumed and its views are live.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pobieranieZRUOM-status-pobierania-slownik-uwag");
        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(pobieranieZRuomActionReceived, intentFilter);

            // When the service is not running it is started and the buttons are reset to idle.
            // Otherwise the fragment asks for the current status, and any answer sent with the
            // status action arrives through pobieranieZRuomActionReceived.
            if(!TransmisjaDanych_Utils.isMyServiceRunning(getActivity(), PobierzZRUOM_service.class))
            {
                Intent i=new Intent(getActivity().getApplicationContext(),PobierzZRUOM_service.class);
                getActivity().startService(i);
                showServiceStatus(false);
            }
            else
            {
                getServiceStatus();
            }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(getActivity()).
                unregisterReceiver(pobieranieZRuomActionReceived);
    }

    /**
     * A missing "status" extra is read as false, so the buttons fall back to the idle, enabled
     * state.
     */
    private BroadcastReceiver pobieranieZRuomActionReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("pobieranieZRUOM-status-pobierania-slownik-uwag")) {
                showServiceStatus(intent.getBooleanExtra("status", false));
            }
        }
    };

    /**
     * true disables both download buttons, shows pobieranie_on and reports 1 to the parent; false
     * re-enables them, shows pobieranie_off and reports 0. The dialog button is updated only while
     * the dialog is open.
     */
    private void showServiceStatus(boolean status)
    {
        if (status)
        {
            sInterface.setSlownikUwagStatus(1);
        }
        else
        {
            sInterface.setSlownikUwagStatus(0);
        }

        //pokaż info okienko o pobieraniu
        if(btOdswiezGlobal!=null)
        {
            if (status)
            {
                btOdswiezGlobal.setEnabled(false);
                btOdswiezGlobal.setText(this.getResources().getString(R.string.pobieranie_on));
            }
            else
            {
                btOdswiezGlobal.setEnabled(true);
                btOdswiezGlobal.setText(this.getResources().getString(R.string.pobieranie_off));
            }
        }

        //pokaz info na polu pobierania slownikow
        Button tvStatus = (Button)fragmentRootView.findViewById(R.id.btPobierzSlownik);
        // The lookup can return null if the layout lacks that id, so the status label is then
        // skipped.
        if (tvStatus != null)
        {
            if (status)
            {
                tvStatus.setEnabled(false);
                tvStatus.setText(this.getResources().getString(R.string.pobieranie_on));
            }
            else
            {
                tvStatus.setEnabled(true);
                tvStatus.setText(this.getResources().getString(R.string.pobieranie_off));
            }
        }
    }

    /**
     * **************************************************************************************************
     * koniec broadcast
     * **************************************************************************************************
     */

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // Returns a new CursorLoader
        Uri baseUri;
        // No selection, so every dictionary row is loaded. The sort "modified" has no direction,
        // so SQL orders it ascending and the largest value comes last.
        baseUri = ProviderMD.DisordersDictionaryTMD.CONTENT_URI;
        Log.d("logix", "create lodaer");
        return new CursorLoader
                (
                        getActivity(),   // Parent activity context
                        baseUri,        // Table to query
                        SLOWNIKI_PROJECTION,     // Projection to return
                        null,            // No selection clause
                        null,            // No selection arguments
                        "modified"       // Sort order
                );
    }


    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor mCursor) {
        // Because the sort is ascending, the last row carries the newest value. For example, with
        // modified values A, B, C in that order, tvModified shows C.
        mCursor.moveToLast();

        TextView tvModified = (TextView)fragmentRootView.findViewById(R.id.tvModified);
        if(tvModified!=null)
        {
            tvModified.setText(cursors.getStringFromCursor(
                    mCursor, "modified"));
        }

        TextView tvIlosc = (TextView)fragmentRootView.findViewById(R.id.tvIlosc);
        if(tvIlosc!=null)
        {
            // getCount is the full number of dictionary rows, since the query has no filter.
            tvIlosc.setText(Integer.toString(mCursor.getCount()));
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // The old cursor is gone, so the count is unknown until the next load delivers data.
        TextView tvIlosc = (TextView)fragmentRootView.findViewById(R.id.tvIlosc);
        if(tvIlosc!=null)
        {
            tvIlosc.setText("?");
        }
    }

    /**
     * Queries the provider directly on the calling thread. The null projection returns every
     * column, including the _id that SimpleCursorAdapter requires, and dis_text is mapped onto
     * R.id.FirstText in each row.
     */
    public void pokazWyborUwagi()
    {
        Uri baseUri;
        baseUri = ProviderMD.DisordersDictionaryTMD.CONTENT_URI;

        Cursor cur = getActivity().getContentResolver().query(baseUri, null, null, null, null);

        String [] columns = new String[] { "dis_text"};
        int [] to =new int[] {R.id.FirstText};
        SimpleCursorAdapter mAdapter = new SimpleCursorAdapter (getActivity(), R.layout.listview_row1col, cur, columns, to);

        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_pick_from_list, null);
        TextView exitTitle=(TextView)view.findViewById(R.id.tvTitle);
        TextView exitMessage=(TextView)view.findViewById(R.id.tvMessage);
        ListView exitListView = (ListView)view.findViewById(R.id.lvAdapter);
        // Stored in the field so that status broadcasts arriving while the dialog is open can
        // disable the button and relabel it.
        btOdswiezGlobal=(Button)view.findViewById(R.id.btOdswiez);
        btOdswiezGlobal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only sends the request; the button changes state later, when a status broadcast
                // arrives.
                pobierzSlownikUwag();
                UIUtils.toast(getActivity(), "Pobieranie w tle rozpoczęte");
            }
        });
        exitTitle.setText("Uwagi");
        exitMessage.setText("Wykaz wszystkich uwag do realizacji");
        exitListView.setAdapter(mAdapter);

        // Not cancelable, so the only way out is the button below, which also clears
        // btOdswiezGlobal. The positive slot carries the system "cancel" label.
        AlertDialog.Builder adb = new AlertDialog.Builder(getActivity())
                .setView(view)
                .setCancelable(false)
                .setPositiveButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Cleared before dismissing so that later status updates do not
                                // touch the closed dialog's button.
                                btOdswiezGlobal=null;
                                adAddDictionary.dismiss();
                            }
                        });
        // show() builds and displays the dialog and returns it, so the handler above can dismiss
        // it.
        adAddDictionary = adb.show();
    }

    /**********************************************************************************************
     * usługa guzik pobierania słowników
     *********************************************************************************************/
    private void getServiceStatus()
    {
        // Status request action; the reply is expected under the separate "status-pobierania"
        // action that the receiver filters on.
        Intent intent = new Intent("pobierzZRUOM-daj-status-pobierania-slownik-uwag");
        LocalBroadcastManager
                .getInstance(getActivity().getApplicationContext())
                .sendBroadcast(intent);
    }

    private void pobierzSlownikUwag()
    {
        // Fire-and-forget download request to the local broadcast bus of the application context;
        // progress comes back only through the status receiver.
        Intent intent = new Intent("pobierzZRUOM-pobierz-slownik-uwag");
        LocalBroadcastManager
                .getInstance(getActivity().getApplicationContext())
                .sendBroadcast(intent);
    }
}
