/*
 * Lists archived routes, meaning trasy rows with wyslana = 'wyslano', each with its most common
 * city and its number of posesje. The list comes from a CursorLoader whose raw SQL is passed to
 * the provider. Tapping a route opens a menu that can start the detailed or general preview
 * activity for that route number, delete the route and its posesje, or reset the posesje's sent
 * flag. The adapter starts empty and receives its cursor in onLoadFinished, then drops it again on
 * reset.
 */
package pl.welvilor.smieciarka.nowe.transmisja_danych.archiwum;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.example.android.listviewdragginganimation.ListViewDraggingAnimation;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.HistoricalPodglad;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.transmisja_danych.TransmisjaDanych_intefrace;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class Archiwum_fragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    Archiwum_adapter mAdapter;
    private Cursors cursors =new Cursors();
    TransmisjaDanych_intefrace tdInterface;
    private static String TAG = "CursorLoader";
    LoaderManager loadermanager;

    /**
     * Clears wyslano, gps_sent and kolej2 on every posesje row, since there is no selection, and
     * returns how many rows the provider reports as updated.
     */
    private int ustawWszystkieJakoNiewyslane()
    {
        ContentResolver cr = getActivity().getContentResolver();
        Uri uri = ProviderMD.PosesjeTMD.CONTENT_URI;
        ContentValues cv;
        int ilePosesji=0;

        cv = new ContentValues();
        cv.put("wyslano", 0);
        cv.put("gps_sent", 0);
        cv.put("kolej2", 0);
        ilePosesji = cr.update(uri, cv, null, null);

        return ilePosesji;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.new_activity_archiwum, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The host activity must implement TransmisjaDanych_intefrace, or this cast throws.
        tdInterface=(TransmisjaDanych_intefrace) getActivity();
        loadermanager = getLoaderManager();
        // Created with a null cursor, so the list stays empty until the loader delivers data
        // through swapCursor.
        mAdapter = new Archiwum_adapter(getActivity(), null,0,this);
        setListAdapter(mAdapter);

        // Loader id 0; an existing loader is reused rather than requeried.
        loadermanager.initLoader(0, null, this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Cursor cursor = mAdapter.getCursor();
        // The list position equals the cursor row index because the adapter is backed directly by
        // this cursor.
        cursor.moveToPosition(position);
        final String numerListy = cursors.getStringFromCursor(cursor, "nr_listy");
        zobaczListePosesji(numerListy);
    }

    private void zobaczListePosesji(final String numerListy)
    {
        // The array order must match the switch cases below, from 0 for the detailed preview to 3
        // for marking as unsent.
        final CharSequence[] items ={"Podgląd szczegółowy","Podgląd ogólny","Usuń trasę","Oznacz jako niewysłana"};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle("OPCJE PUNKTU ODBIORU");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which)
                {
                    case 0:
                        Intent listaAdresow = new Intent(getActivity(), HistoricalPodglad.class);
                        listaAdresow.putExtra("numerListy", numerListy);
                        getActivity().startActivity(listaAdresow);
                        break;
                    case 1:
                        Intent listaAdresacher = new Intent(getActivity(), ListViewDraggingAnimation.class);
                        listaAdresacher.putExtra("numerListy", numerListy);
                        getActivity().startActivity(listaAdresacher);
                        break;
                    case 2:
                        usunTrase(numerListy);
                        break;
                    case 3:
                        oznaczJakoNiewyslana(numerListy);
                        break;

                }

            }
        });
        AlertDialog alert = builder.create();
        alert.show();

    }

    public void usunTrase(String numerListy)
    {
        ContentResolver cr=getActivity().getContentResolver();
        int iloscTrasSkasowanych=0,iloscPosesjiSkasowanych=0;
        // The route number is placed directly into both WHERE clauses, first against
        // trasy.nr_listy and then against posesje.id_listy. For example, removing route 12 with 37
        // properties shows "USUNIĘTO:12", "1 tras" and "37 posesji".
        String Swhere ="nr_listy="+numerListy;
        Uri delUri = ProviderMD.TrasyTableMetaData.CONTENT_URI;
        iloscTrasSkasowanych += cr.delete(delUri,Swhere,null);

        Swhere ="id_listy="+numerListy;
        delUri = ProviderMD.PosesjeTMD.CONTENT_URI;
        iloscPosesjiSkasowanych += cr.delete(delUri, Swhere, null);

        String suwunieto="USUNIĘTO:"+numerListy;
        suwunieto+="\n"+Integer.toString(iloscTrasSkasowanych)+" tras";
        suwunieto +="\n"+Integer.toString(iloscPosesjiSkasowanych)+" posesji";
        Toast.makeText(getActivity(), suwunieto, Toast.LENGTH_LONG).show();
    }

    /**
     * Resets only wyslano on the route's posesje rows, unlike ustawWszystkieJakoNiewyslane, which
     * also clears gps_sent and kolej2. The trasy row keeps wyslana = 'wyslano', so the route stays
     * in this list.
     */
    public void oznaczJakoNiewyslana(String numerListy)
    {
        ContentResolver cr=getActivity().getContentResolver();
        int iloscPosesjiOznaczonych=0;
        Uri OznaczUri = ProviderMD.PosesjeTMD.CONTENT_URI;
        String Swhere ="id_listy="+numerListy;
        ContentValues cv = new ContentValues();
        cv.put("wyslano", 0);
        iloscPosesjiOznaczonych = cr.update(OznaczUri, cv, Swhere, null);

        String suwunieto="OZNACZONO:"+numerListy;
        suwunieto +="\n"+Integer.toString(iloscPosesjiOznaczonych)+" posesji";
        Toast.makeText(getActivity(), suwunieto, Toast.LENGTH_LONG).show();
    }

    /**
     * miastos takes the route's posesje cities, groups them, orders the groups by count descending
     * and keeps one. For example, 5 Gdańsk rows and 2 Sopot rows give Gdańsk. counts is the total
     * posesje rows linked by id_listy = nr_listy.
     */
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        Uri baseUri;
        baseUri = ProviderMD.PosesjeTMD.CONTENT_URI_WYSYLANIE_DANYCH_DO_RUOM;
        // the provider runs the selection as a raw query when sort order is "customQuery"
        return new CursorLoader
                (
                        getActivity(),
                        baseUri,
                        null,
                        "SELECT _id,nr_listy,data_listy,czysegreg,zatwierdz,rejon," +
                                "(SELECT miasto FROM posesje WHERE posesje.id_listy =trasy.nr_listy GROUP BY miasto ORDER BY COUNT(miasto) DESC LIMIT 0 , 1) AS miastos," +
                                "(SELECT COUNT(*)  FROM posesje WHERE posesje.id_listy =trasy.nr_listy) AS counts  " +
                                "FROM trasy WHERE wyslana = 'wyslano'",
                        null,
                        "customQuery"
                );
    }



    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // A null cursor is not swapped in and only logged; the log text mentions only the adapter.
        if(mAdapter!=null && data!=null)
        {
            mAdapter.swapCursor(data);
        }
        else
        {
            Log.v(TAG, "OnLoadFinished: mAdapter is null");
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if(mAdapter!=null)
        {
            // Swapping in null drops the adapter's reference to the old cursor before the loader
            // releases it; swapCursor does not close the old cursor itself.
            mAdapter.swapCursor(null);
        }
        else
        {
            Log.v(TAG, "OnLoadFinished: mAdapter is null");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
