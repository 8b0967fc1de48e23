/*
 * Shows a summary card for the containers dictionary, with its row count and latest "modified"
 * value, and lets the user browse containers and flip each one's "pokaz" flag. A CursorLoader over
 * ProviderMD.PojemnikiTMD feeds the card. The picker dialog runs its own direct query and writes
 * changes back through the ContentResolver. Downloads are handled only through local broadcasts:
 * the fragment sends request actions, and between onResume and onPause it listens for a status
 * action that drives its buttons and the parent's status. The parent fragment must implement
 * Slowniki_intefrace; it is cast in onActivityCreated, which runs before onResume first reports
 * status to it.
 */
package pl.welvilor.smieciarka.nowe.slowniki;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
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
import android.widget.AdapterView;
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

public class SlownikiPojemnikiFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>  {

    /**
     * Parent fragment that receives the download status as 1 (running) or 0 (idle); it is assigned
     * in onAttachToParentFragment and used in showServiceStatus.
     */
    Slowniki_intefrace sInterface;
    /**
     * Helper used to read a column by name from the current cursor row.
     */
    private Cursors cursors = new Cursors();
    View fragmentRootView;
    /**
     * Refresh button inside the picker dialog; it is non-null only while that dialog is open, so
     * showServiceStatus can skip it when no dialog is shown.
     */
    Button btOdswiezGlobal=null;
    private AlertDialog adAddDictionary;
    /**
     * Only the id and timestamp are needed, because the card shows just the row count and the
     * newest "modified" value.
     */
    static final String[] SLOWNIKI_PROJECTION = new String[] {"_id","modified" };

    /**
     * Rethrows a failed cast with a message naming the parent, so a wrong host fragment fails at
     * startup rather than on the first status update.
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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        fragmentRootView = inflater.inflate(R.layout.fragment_slownik, container, false);
        return fragmentRootView;
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Must happen here, before onResume calls showServiceStatus, which dereferences
        // sInterface.
        onAttachToParentFragment(getParentFragment());
        // zaciąganie slownika pojemnikow
        TextView tvNazwa = (TextView) fragmentRootView.findViewById(R.id.tvNazwa);
        tvNazwa.setText("Słownik Pojemnikow");

        LinearLayout llSlownik = (LinearLayout) fragmentRootView.findViewById(R.id.llSlownik);
        llSlownik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pokazWyborPojemnika();
            }
        });

        Button btPobierzSlownik = (Button) fragmentRootView.findViewById(R.id.btPobierzSlownik);
        btPobierzSlownik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pobierzSlownikPojemnikow();
            }
        });

        // Single loader with id 0; its callbacks are onCreateLoader, onLoadFinished and
        // onLoaderReset below.
        getLoaderManager().initLoader(0,null,this);
    }
    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("pobieranieZRUOM-status-pobierania-slownik-pojemnikow");

        // Registered before the status request below, so a reply sent in response to
        // getServiceStatus can reach the receiver.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pobieranieZRuomActionReceived, intentFilter);

        // If the service is not running, it is started and the buttons are shown as idle.
        // Otherwise its current status is requested and arrives later through the receiver.
        if (!TransmisjaDanych_Utils.isMyServiceRunning(getActivity(), PobierzZRUOM_service.class)) {
            Intent intent = new Intent(getActivity().getApplicationContext(), PobierzZRUOM_service.class);
            getActivity().startService(intent);
            showServiceStatus(false);
        } else
            getServiceStatus();
    }
    @Override
    public void onPause() {
        super.onPause();
        // Balances the registration in onResume, so status broadcasts stop touching the views
        // while the fragment is paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pobieranieZRuomActionReceived);
    }
    private BroadcastReceiver pobieranieZRuomActionReceived = new BroadcastReceiver() {

        @Override
        public void onReceive(Context localContext, Intent intent) {

            // A missing "status" extra counts as false, which shows the download as idle.
            if (intent.getAction().equals("pobieranieZRUOM-status-pobierania-slownik-pojemnikow"))
                showServiceStatus(intent.getBooleanExtra("status", false));
        }
    };
    /**
     * A status of true means a download is in progress. Both download buttons are disabled and
     * relabelled so that a second request cannot be started until an idle status arrives.
     */
    private void showServiceStatus(boolean status) {
        if (status)
            sInterface.setSlownikPojemnikowStatus(1);
        else
            sInterface.setSlownikPojemnikowStatus(0);
        if (btOdswiezGlobal != null) {
            if (status) {
                btOdswiezGlobal.setEnabled(false);
                btOdswiezGlobal.setText(getResources().getString(R.string.pobieranie_on));
            }
            else {
                btOdswiezGlobal.setEnabled(true);
                btOdswiezGlobal.setText(getResources().getString(R.string.pobieranie_off));
            }
        }

        // The card button is looked up again on each call rather than cached; the null check
        // guards against a layout without it.
        Button btPobierzSlownik = (Button) fragmentRootView.findViewById(R.id.btPobierzSlownik);
        if (btPobierzSlownik != null) {
            if (status) {
                btPobierzSlownik.setEnabled(false);
                btPobierzSlownik.setText(getResources().getString(R.string.pobieranie_on));
            }
            else {
                btPobierzSlownik.setEnabled(true);
                btPobierzSlownik.setText(getResources().getString(R.string.pobieranie_off));
            }
        }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        // This is called when a new Loader needs to be created.  This
        // fragment only has one Loader, so we don't care about the ID.
        Uri baseUri;
        baseUri=ProviderMD.PojemnikiTMD.CONTENT_URI;
        Log.d("logix","create lodaer");
        // The sort order has no direction, so it is ascending by "modified", and the last row
        // holds the newest value.
        return new CursorLoader(getActivity(), baseUri,
                SLOWNIKI_PROJECTION, null, null,
                "modified");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Log.d("logix","ilosc:"+Integer.toString(data.getCount()));
        // Jumps to the newest row before reading "modified"; the count below does not depend on
        // the cursor position. For example, with three rows the card shows "3" and the third row's
        // timestamp.
        data.moveToLast();
        TextView modTextView=(TextView) fragmentRootView.findViewById(R.id.tvModified);
        if (modTextView!=null) {
            modTextView.setText(cursors.getStringFromCursor(data,"modified"));
        }
        TextView iloscTextView=(TextView) fragmentRootView.findViewById(R.id.tvIlosc);
        if (iloscTextView!=null) {
            iloscTextView.setText(Integer.toString(data.getCount()));
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        Log.d("logix","lodaer reset");
        TextView iloscTextView=(TextView) fragmentRootView.findViewById(R.id.tvIlosc);
        if (iloscTextView!=null) {
            // The cursor is gone, so the count is shown as unknown.
            iloscTextView.setText("?");
        }

    }

    public void pokazWyborPojemnika() {
        Uri uriPojemniki=ProviderMD.PojemnikiTMD.CONTENT_URI;
        // All columns are requested, because the click handler below reads "pokaz", which the
        // loader's projection lacks. Rows are ordered by "pojemnosc".
        final Cursor cursorPojemniki=getActivity().getContentResolver().query(uriPojemniki,null,null,null,"pojemnosc");

        final PojemnikiAdapter pojemnikiCursorAdapter=new PojemnikiAdapter(getActivity(),cursorPojemniki);

        LayoutInflater factory = getActivity().getLayoutInflater();
        final View v = factory.inflate(R.layout.dialog_pick_from_list, null);

        TextView tvTitle=(TextView) v.findViewById(R.id.tvTitle);
        TextView tvMessage=(TextView) v.findViewById(R.id.tvMessage);
        ListView lvAdapter=(ListView) v.findViewById(R.id.lvAdapter);

        // Kept in a field so that status broadcasts arriving while the dialog is open can enable
        // or disable this button too.
        btOdswiezGlobal = (Button) v.findViewById(R.id.btOdswiez);
        btOdswiezGlobal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pobierzSlownikPojemnikow();
                UIUtils.toast(getActivity(),"Pobieranie w tle rozpoczęte");
            }
        });

        lvAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
                Cursor cursor=pojemnikiCursorAdapter.getCursor();
                // The adapter's cursor is moved to the clicked row, so updateRecord reads that
                // row's _id and pokaz.
                cursor.moveToPosition(pos);
                updateRecord(cursor);
            }
        });

        tvTitle.setText("Pojemniki");
        tvMessage.setText("Wykaz wszystkich pojemników");
        lvAdapter.setAdapter(pojemnikiCursorAdapter);
        // The dialog cannot be cancelled by back or an outside tap, so the only way out is the
        // button below, which also clears btOdswiezGlobal.
        adAddDictionary = new AlertDialog.Builder(getActivity())
                .setView(v)
                .setCancelable(false)
                .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int whichButton){
                        // Cleared before dismissing, so later status updates no longer touch a
                        // button in a closed dialog.
                        btOdswiezGlobal=null;
                        adAddDictionary.dismiss();
                    }
                })
                .show();
    }
    private void updateRecord(final Cursor cursor) {
        // Toggles the flag: a pokaz of 1 is written as "0", and any other value is written as "1".
        int id=cursors.getIntFromCursor(cursor,"_id");
        int pokaz=cursors.getIntFromCursor(cursor,"pokaz");
        ContentValues contentValues = new ContentValues();
        if (pokaz==1)
            contentValues.put("pokaz", "0");
        else
            contentValues.put("pokaz", "1");

        // Updates only the clicked row, for example with the selection "_id = 7" when the id is 7.
        getActivity().getContentResolver().update(ProviderMD.PojemnikiTMD.CONTENT_URI, contentValues, "_id"+" = "+id,null);



    }
    private void getServiceStatus() {
        // Asks for the current download status; the answer is expected as the status action
        // handled by pobieranieZRuomActionReceived.
        Intent intent = new Intent("pobierzZRUOM-daj-status-pobierania-slownik-pojemnikow");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
    }
    private void pobierzSlownikPojemnikow() {

            // Fire-and-forget request; the fragment learns of progress only through the status
            // broadcast.
            Intent intent = new Intent("pobierzZRUOM-pobierz-slownik-pojemnikow");
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);

    }

}
