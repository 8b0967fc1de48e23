/*
 * Shows a summary card for the property dictionary (ProviderMD.SlownikPosesjiTMD), with its row
 * count and latest "modified" value, and a read-only list of properties showing city, street and
 * house number. Card data comes from a CursorLoader, while the list dialog runs its own direct
 * query. Download requests and status replies travel as local broadcasts, and the status
 * broadcasts drive the buttons and the parent's status while the fragment is resumed. Before it
 * requests a download, the fragment checks a preference saying whether the dictionary was already
 * fully fetched. If so, it offers to cancel, to restart from the beginning, or to continue.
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
import pl.welvilor.smieciarka.nowe.preferences.PreferencesUtils;
import pl.welvilor.smieciarka.nowe.transmisja_danych.TransmisjaDanych_Utils;
import pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class SlownikiPosesjeFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>  {

    /**
     * Parent fragment that receives the download status as 1 (running) or 0 (idle); it is assigned
     * in onAttachToParentFragment.
     */
    Slowniki_intefrace sInterface;
    /**
     * Helper used to read the "modified" column by name in onLoadFinished.
     */
    private Cursors cursors = new Cursors();
    View fragmentRootView;
    /**
     * Refresh button inside the list dialog; it is non-null only while that dialog is open, and
     * showServiceStatus skips it otherwise.
     */
    Button btOdswiezGlobal=null;
    /**
     * adAddDictionary is the property list dialog. adOkCancel is the confirmation shown when the
     * dictionary is already marked as complete.
     */
    private AlertDialog adAddDictionary,adOkCancel;
    /**
     * Only the id and timestamp are needed to show the row count and the newest "modified" value.
     */
    static final String[] SLOWNIKI_PROJECTION = new String[] {"_id","modified" };

    /**
     * Rethrows a failed cast with a message naming the parent, so an incompatible host fails as
     * soon as the fragment starts.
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

        // Must run before onResume, whose call to showServiceStatus dereferences sInterface.
        onAttachToParentFragment(getParentFragment());
        // zaciąganie slownika posesji
        TextView tvNazwa = (TextView) fragmentRootView.findViewById(R.id.tvNazwa);
        tvNazwa.setText("Słownik Posesji");

        LinearLayout llSlownik = (LinearLayout) fragmentRootView.findViewById(R.id.llSlownik);
        llSlownik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pokazWyborPosesji();
            }
        });

        Button btPobierzSlownik = (Button) fragmentRootView.findViewById(R.id.btPobierzSlownik);
        btPobierzSlownik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the completeness check in pobierzSlownikPosesji rather than sending
                // the request directly.
                pobierzSlownikPosesji();
            }
        });

        // Single loader with id 0, served by the loader callbacks below.
        getLoaderManager().initLoader(0,null,this);
    }
    @Override
    public void onResume() {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction("pobieranieZRUOM-status-pobierania-slownik-posesji");

        // Registered before getServiceStatus below, so the status reply can be received.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pobieranieZRuomActionReceived, intentFilter);

        // If the service is not running, it is started and the buttons are shown as idle.
        // Otherwise the running service's status is requested.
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
        // Pairs with the registration in onResume; after this, status broadcasts no longer update
        // views while the fragment is paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pobieranieZRuomActionReceived);
    }
    private BroadcastReceiver pobieranieZRuomActionReceived = new BroadcastReceiver() {

        @Override
        public void onReceive(Context localContext, Intent intent) {

            // A missing "status" extra is read as false, so the download is shown as idle.
            if (intent.getAction().equals("pobieranieZRUOM-status-pobierania-slownik-posesji"))
                showServiceStatus(intent.getBooleanExtra("status", false));
        }
    };
    /**
     * True means a download is running. The dialog and card buttons are disabled and relabelled,
     * and the parent receives 1; false restores them and sends 0.
     */
    private void showServiceStatus(boolean status) {
        if (status)
            sInterface.setSlownikPosesjiStatus(1);
        else
            sInterface.setSlownikPosesjiStatus(0);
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
        // Looked up on each call, and null-checked in case the layout lacks this button.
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
        baseUri=ProviderMD.SlownikPosesjiTMD.CONTENT_URI;
        Log.d("logix","create lodaer");
        // The sort has no direction, so it is ascending by "modified", and the last row is the
        // newest.
        return new CursorLoader(getActivity(), baseUri,
                SLOWNIKI_PROJECTION, null, null,
                "modified");
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        Log.d("logix","ilosc:"+Integer.toString(data.getCount()));
        // Moves to the newest row so that "modified" shows the latest timestamp; getCount is
        // unaffected by position. For example, with 120 rows the card shows "120".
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
            // With the loader's data released, the count is shown as unknown.
            iloscTextView.setText("?");
        }

    }

    public void pokazWyborPosesji() {
        Uri uriPosesje=ProviderMD.SlownikPosesjiTMD.CONTENT_URI;
        // All columns are requested, which includes the "_id" that the cursor adapter needs and
        // the three address columns mapped below. No sort order is given.
        final Cursor cursor=getActivity().getContentResolver().query(uriPosesje,null,null,null,null);

        // przygoytwanie adaptera do wybierania posesji
        String[]  fromCols=new String[] {"miasto","ulica","nrdomu"};
        int[] toViews = {R.id.FirstText, R.id.SecondText, R.id.ThirdText};

        // Each row shows miasto, ulica and nrdomu in the three text views of listview_row3col, in
        // that order. No item click handler is set, so the list is view-only.
        final SimpleCursorAdapter posesjeCursorAdapter=new SimpleCursorAdapter(getActivity(),R.layout.listview_row3col,cursor,fromCols,toViews);

        LayoutInflater factory = getActivity().getLayoutInflater();
        final View v = factory.inflate(R.layout.dialog_pick_from_list, null);

        TextView tvTitle=(TextView) v.findViewById(R.id.tvTitle);
        TextView tvMessage=(TextView) v.findViewById(R.id.tvMessage);
        ListView lvAdapter=(ListView) v.findViewById(R.id.lvAdapter);

        // Stored in a field so that status broadcasts can enable or disable it while the dialog is
        // visible.
        btOdswiezGlobal = (Button) v.findViewById(R.id.btOdswiez);
        btOdswiezGlobal.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same completeness check as the card button, so it may show the restart
                // or continue dialog on top of this one.
                pobierzSlownikPosesji();
                UIUtils.toast(getActivity(),"Pobieranie w tle rozpoczęte");
            }
        });
        tvTitle.setText("Słownik posesji");
        tvMessage.setText("Wykaz wszystkich posesji");
        lvAdapter.setAdapter(posesjeCursorAdapter);
        // Not cancellable by back or an outside tap, so the dialog closes only through the button
        // below, which also clears btOdswiezGlobal.
        adAddDictionary = new AlertDialog.Builder(getActivity())
                .setView(v)
                .setCancelable(false)
                .setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int whichButton){
                        // Cleared so that later status updates do not touch a button in the
                        // dismissed dialog.
                        btOdswiezGlobal=null;
                        adAddDictionary.dismiss();
                    }
                })
                .show();
    }

    private void getServiceStatus() {
        // Requests the current status; the reply is handled by pobieranieZRuomActionReceived when
        // it carries the property status action.
        Intent intent = new Intent("pobierzZRUOM-daj-status-pobierania-slownik-posesji");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
    }

    private void pobierzSlownikPosesji() {

        // A true preference marks the property dictionary as fully downloaded. The user is then
        // asked before a new request is sent, and when it is false the request goes out at once.
        if (PreferencesUtils.pref_pref_pobieranie_slownika_posesji_koniec(getActivity())) {
            LayoutInflater factory = getActivity().getLayoutInflater();
            final View v = factory.inflate(R.layout.dialog_plain, null);

            TextView tvTitle=(TextView) v.findViewById(R.id.tvTitle);
            TextView tvMessage=(TextView) v.findViewById(R.id.tvMessage);

            tvTitle.setText("Słownik posesji");
            tvMessage.setText("Słownik jest już prawopodobnie cały pobrany. Chcesz pobrać słownik od nowa?");
            adOkCancel = new AlertDialog.Builder(getActivity())
                    .setView(v)
                    .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int whichButton){
                            adOkCancel.dismiss();
                        }
                    })
                    .setNeutralButton("Od nowa", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int whichButton){
                            // zapisz w preferencjach :
                            // pobieranie slownika posesji start == 1
                            // pobieranie slownika posesji koniec == false

                            // wywołanie
                            PreferencesUtils.setPreferenceInt(getActivity(), "pobieranie_slownika_posesji_start", 1);
                            PreferencesUtils.setPreferenceBool(getActivity(),"pref_pobieranie_slownika_posesji_koniec",false);

                            // Sent only after both preferences are written, so the request follows
                            // the reset.
                            Intent intent = new Intent("pobierzZRUOM-pobierz-slownik-posesji");
                            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
                        }
                    })
                    .setPositiveButton("Dalej", new DialogInterface.OnClickListener() {
                        // Sends the same request without touching the preferences, so any stored
                        // progress is left as it is.
                        public void onClick(DialogInterface dialog,int whichButton){
                            // wywołanie
                            Intent intent = new Intent("pobierzZRUOM-pobierz-slownik-posesji");
                            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
                        }
                    })
                    .show();
        } else {
            // The dictionary is not marked as complete, so no confirmation is needed.
            Intent intent = new Intent("pobierzZRUOM-pobierz-slownik-posesji");
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
        }

    }

}
