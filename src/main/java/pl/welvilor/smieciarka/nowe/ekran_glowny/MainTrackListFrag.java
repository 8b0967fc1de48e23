/*
 * Lists rows of the trasy table, read through ProviderMD, whose data_real is the current date and
 * whose wyslana is 'niewyslano'. They are loaded with a CursorLoader into MainTrackListAdapter.
 * Tapping a row reads its nr_listy, zatwierdz and czysegreg, adds six slots of fraction settings
 * from FrakcjeUtils, and starts the Realisation activity with these as extras. A header button
 * sends a local broadcast and disables itself, and while the fragment is resumed, status
 * broadcasts set the button back. onCreateView looks up the views, then onActivityCreated wires
 * the button, adapter and loader, and onResume starts PobierzZRUOM_service or asks it for status.
 */
package pl.welvilor.smieciarka.nowe.ekran_glowny;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SearchView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.preferences.PreferencesUtils;
import pl.welvilor.smieciarka.nowe.realizacja.FrakcjeUtils;
import pl.welvilor.smieciarka.nowe.realizacja.Realisation;
import pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service;
import pl.welvilor.smieciarka.provider.ProviderMD;

/**
 * Serves as the callbacks for the single loader it starts, with id 0, and as a SearchView close
 * listener.
 */
public class MainTrackListFrag extends ListFragment implements  SearchView.OnCloseListener , LoaderManager.LoaderCallbacks<Cursor> {

    /**
     * Records which container setListShown last made visible, so a repeated call with the same
     * value does nothing.
     */
    boolean mListShown;
    MainTrackListAdapter mAdapter;

    private Cursors cursors = new Cursors();

    View mListContainer;
    View mProgressContainer;
    View mContainer;

    MainTrackListInterface rdInterface;

    /**
     * Swaps visibility between the progress container and the list container, optionally
     * cross-fading them. A hidden list uses INVISIBLE and keeps its layout space, while the hidden
     * progress view uses GONE.
     */
    public void setListShown(boolean shown, boolean animate) {

        if (mListShown == shown) {
            return;
        }
        mListShown = shown;

        if (shown) {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_out));
                mListContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_in));
            }
            mProgressContainer.setVisibility(View.GONE);
            mListContainer.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_in));
                mListContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_out));
            }
            mProgressContainer.setVisibility(View.VISIBLE);
            mListContainer.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View root = inflater.inflate(R.layout.listfragment_main_track_list, container, false);
        View tv = root.findViewById(R.id.internalEmpty);
        // ListFragment's internal empty-view id, so the base class uses this view as the empty view
        tv.setId(0x00ff0001);



        mListContainer= root.findViewById(R.id.listContainer);
        mProgressContainer= root.findViewById(R.id.progressContainer);
        mContainer= root.findViewById(R.id.realisationDetailsContainer);



        // With this flag true, the setListShown(true, false) calls in onActivityCreated and
        // onLoadFinished return early. Only a call with false changes the views.
        mListShown = true;
        return root ;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);


        FrameLayout frameLayout = (FrameLayout) getView().findViewById(R.id.headerTrackList);
        // setClipToOutline exists only from API 21, so on older devices the header is not clipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            frameLayout.setClipToOutline(true);
        }

        // Throws ClassCastException if the host activity does not implement
        // MainTrackListInterface.
        rdInterface = (MainTrackListInterface) getActivity();


        final Button btPobierzTrasyNaDzisiaj = (Button) getView().findViewById(R.id.btPobierzTrasyNaDzisiaj);
        btPobierzTrasyNaDzisiaj.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pobierzWszystkieTrasyNaDzisiaj();
            }
        });


        // Create an empty adapter we will use to display the loaded data.
        mAdapter = new MainTrackListAdapter(getActivity(), null, 0,this);
        setListAdapter(mAdapter);


        setListShown(true, false);

        // Prepare the loader.  Either re-connect with an existing one,
        // or start a new one.
        getLoaderManager().initLoader(0, null, this);
    }

    /**
     * Sends the request through LocalBroadcastManager, so only receivers registered locally in
     * this process get it. It marks the button busy at once, without waiting for a reply. The
     * button comes back only through a status broadcast or through onResume.
     */
    private void pobierzWszystkieTrasyNaDzisiaj() {
        Intent i = new Intent("pobierzZRUOM-pobierz-trasy");
        i.putExtra("tylko_jeden_dzien",true);
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(i);
        showServiceStatus(true);
    }

    /**
     * true shows the busy label and disables the button. false shows the idle label and enables
     * it.
     */
    private void showServiceStatus(boolean status) {
        Button btPobierzTrasyNaDzisiaj = (Button) getView().findViewById(R.id.btPobierzTrasyNaDzisiaj);
        // Returns quietly when the layout has no such button.
        if (btPobierzTrasyNaDzisiaj == null) return;
        if (status == false) {
            btPobierzTrasyNaDzisiaj.setText("Pobierz");
            btPobierzTrasyNaDzisiaj.setEnabled(true);
        } else {
            btPobierzTrasyNaDzisiaj.setText("Pobieram...");
            btPobierzTrasyNaDzisiaj.setEnabled(false);
        }
    }

    /**
     * Only sends the request. Any answer has to arrive as a "pobieranieZRUOM-status-pobierania"
     * broadcast, which pobieranieZRuomActionReceived handles.
     */
    private void getServiceStatus()
    {
        Intent i = new Intent("pobierzZRUOM-daj-status-pobierania");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(i);
    }


    /**
     * Registered only between onResume and onPause.
     */
    private BroadcastReceiver pobieranieZRuomActionReceived = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("pobieranieZRUOM-status-pobierania")) {
                // A missing extra counts as false, which re-enables the button.
                boolean status = intent.getBooleanExtra("status", false);
                showServiceStatus(status);
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("pobieranieZRUOM-status-pobierania");
        // Paired with the unregister in onPause. Registering each time the fragment resumes lets
        // updates reach the button only while it is visible.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pobieranieZRuomActionReceived, filter);

        // If the service is not running, it starts the service and assumes no download is in
        // progress. Otherwise it asks the running service for its current state.
        if (isMyServiceRunning(PobierzZRUOM_service.class) == false)
        {
            Intent dialogIntent = new Intent(getActivity().getApplicationContext(), PobierzZRUOM_service.class);
            getActivity().startService(dialogIntent);
            showServiceStatus(false);
        }
        else
        {
            getServiceStatus();
        }
    }

    /**
     * Compares the given class name against the component class name of every running service
     * reported by ActivityManager. Integer.MAX_VALUE asks for the list without a size limit.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
    @Override
    public void onPause() {
        super.onPause();
        // Status broadcasts sent while the fragment is paused are missed, so onResume queries the
        // status again.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pobieranieZRuomActionReceived);
    }


    /**
     * The id and args are ignored, because only loader 0 exists. The date and the grouping
     * preference are read here, once per loader. initLoader reuses an existing loader, so they are
     * not read again on reconnect.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        // miastos is the miasto that occurs most often among posesje rows whose id_listy equals
        // this row's nr_listy. Ties are broken by SQLite's choice. counts is the number of
        // distinct groups among those posesje rows.
        String[] KOLUMNY_DO_POBRANIA = { "_id"
                , "nr_listy", "data_real", "czysegreg", "zatwierdz"
                , "rejon"
                , "(SELECT miasto FROM posesje WHERE posesje.id_listy =trasy.nr_listy GROUP BY miasto ORDER BY COUNT(miasto) DESC LIMIT 0 , 1) AS miastos"
                ,"(SELECT COUNT(*)  FROM (SELECT _id FROM posesje WHERE posesje.id_listy =trasy.nr_listy "
                + (PreferencesUtils.pref_grupuj_liste_tylko_adresami(getActivity())?" GROUP BY (nr_komp || miasto || ulica || nr)":" GROUP BY (nr_komp || miasto || ulica || nr || typ_pojemnika)")
                + ")) AS counts ",
        };

        // The date is in the device's default time zone. Locale.US keeps the digits ASCII so the
        // text matches the stored data_real format.
        String date = new SimpleDateFormat("yyyy-MM-dd",Locale.US).format(new Date());
        // The date is placed directly into the selection, no selection args are used, and a null
        // sort order leaves the provider's default order.
        return new CursorLoader(getActivity(), ProviderMD.TrasyTableMetaData.CONTENT_URI
                 , KOLUMNY_DO_POBRANIA
                , "data_real='"+date+"' AND wyslana = 'niewyslano'"
                , null, null);
    }

    /**
     * swapCursor hands the new cursor to the adapter and returns the old one without closing it.
     * The loader manages cursor lifetimes.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
        // Moves the new cursor to the row the adapter reports as selected.
        data.moveToPosition(mAdapter.getSelectedIndex());
        // The list should now be shown.
        if (isResumed()) {
            setListShown(true, false);
        } else {
            setListShown(true, false);
        }

    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's reference before the loader closes the cursor.
        mAdapter.swapCursor(null);
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        Cursor c = mAdapter.getCursor();
        // Moves the adapter's shared cursor to the tapped row, so the reads below come from that
        // row.
        c.moveToPosition(position);
        String nr_listy = cursors.getStringFromCursor(mAdapter.getCursor(),"nr_listy");
        String zatwierdzone = cursors.getStringFromCursor(mAdapter.getCursor(),"zatwierdz");
        String czysegregowana = cursors.getStringFromCursor(mAdapter.getCursor(),"czysegreg");


        // Indexes 0 to 5 are read below, so each array from FrakcjeUtils needs at least six
        // entries, or an ArrayIndexOutOfBoundsException is thrown.
        boolean frakcje[] = FrakcjeUtils.getFractions(nr_listy,getActivity());
        String defaultTypes[] = FrakcjeUtils.getDefaultTypes(getActivity());
        int colors[] = FrakcjeUtils.getColors(getActivity());


        Intent realisationDetailsIntent = new Intent(getActivity(),Realisation.class);
        realisationDetailsIntent.putExtra("numerListy",nr_listy);
        realisationDetailsIntent.putExtra("zatwierdzono",zatwierdzone);
        realisationDetailsIntent.putExtra("czysegreg",czysegregowana);


        // Each extra key ends with the fraction index, so slot n of every array goes under
        // "fraction" + n, "fractionDefaultType" + n and so on.
        realisationDetailsIntent.putExtra("fraction0",frakcje[0]);
        realisationDetailsIntent.putExtra("fraction1",frakcje[1]);
        realisationDetailsIntent.putExtra("fraction2",frakcje[2]);
        realisationDetailsIntent.putExtra("fraction3",frakcje[3]);
        realisationDetailsIntent.putExtra("fraction4",frakcje[4]);
        realisationDetailsIntent.putExtra("fraction5",frakcje[5]);

        realisationDetailsIntent.putExtra("fractionDefaultType0", defaultTypes[0]);
        realisationDetailsIntent.putExtra("fractionDefaultType1", defaultTypes[1]);
        realisationDetailsIntent.putExtra("fractionDefaultType2", defaultTypes[2]);
        realisationDetailsIntent.putExtra("fractionDefaultType3", defaultTypes[3]);
        realisationDetailsIntent.putExtra("fractionDefaultType4", defaultTypes[4]);
        realisationDetailsIntent.putExtra("fractionDefaultType5", defaultTypes[5]);

        // The capacity of each slot is looked up from that slot's default type.
        realisationDetailsIntent.putExtra("fractionDefaultCapacity0", FrakcjeUtils.getDefaultCapacity(defaultTypes[0],getActivity()));
        realisationDetailsIntent.putExtra("fractionDefaultCapacity1", FrakcjeUtils.getDefaultCapacity(defaultTypes[1],getActivity()));
        realisationDetailsIntent.putExtra("fractionDefaultCapacity2", FrakcjeUtils.getDefaultCapacity(defaultTypes[2],getActivity()));
        realisationDetailsIntent.putExtra("fractionDefaultCapacity3", FrakcjeUtils.getDefaultCapacity(defaultTypes[3],getActivity()));
        realisationDetailsIntent.putExtra("fractionDefaultCapacity4", FrakcjeUtils.getDefaultCapacity(defaultTypes[4],getActivity()));
        realisationDetailsIntent.putExtra("fractionDefaultCapacity5", FrakcjeUtils.getDefaultCapacity(defaultTypes[5],getActivity()));


        realisationDetailsIntent.putExtra("fractionColor0",colors[0]);
        realisationDetailsIntent.putExtra("fractionColor1",colors[1]);
        realisationDetailsIntent.putExtra("fractionColor2",colors[2]);
        realisationDetailsIntent.putExtra("fractionColor3",colors[3]);
        realisationDetailsIntent.putExtra("fractionColor4",colors[4]);
        realisationDetailsIntent.putExtra("fractionColor5",colors[5]);


        getActivity().startActivity(realisationDetailsIntent);

    }


    /**
     * Returning true tells SearchView that the listener handled the close, so SearchView skips its
     * default clearing and collapsing.
     */
    @Override
    public boolean onClose() {
        return true;
    }

}
