/*
 * Lists approved routes with per-route counts of sent properties, runs and photos, and talks to
 * WyslijDoRUOM_service only through local broadcasts. A CursorLoader runs a hand-built SQL query
 * whose WHERE tail comes from the shared filter field. Its result is swapped into whichever of the
 * two adapters matches the www-sending preference. Each resume rebuilds the adapter, restarts the
 * loader and registers the receiver. It then starts the service if it is absent, or otherwise asks
 * it for the routes in transit, and starts a one-second poll. Incoming broadcasts drive toasts,
 * dialogs, labels, the adapter's in-transit list and the state of the send/stop button.
 */
package pl.welvilor.smieciarka.nowe.transmisja_danych.wysylanie;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.preferences.PreferencesUtils;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class WyslijDoRUOM_fragment extends ListFragment implements WyslijDoRuom_interface, LoaderManager.LoaderCallbacks<Cursor> {
    /**
     * Used only by the verbose log lines in the loader callbacks.
     */
    private static String TAG = "CursorLoader";

    /**
     * Used here only to read the tb_p.id_listy column while walking the adapter cursor in the
     * send-all and stop-all loops.
     */
    private Cursors cursors = new Cursors();

    LoaderManager loadermanager;
    CursorLoader cursorLoader;
    /**
     * Written only by showServiceStatus; the timer reads it to decide whether to ask for the
     * remaining time.
     */
    protected boolean uploadInProgress = false;
    /**
     * WHERE suffix appended after the zatwierdz condition in onCreateLoader, so it must be empty
     * or start with " AND". It is empty (all routes) only until onActivityCreated sets the
     * not-sent filter.
     */
    private String filter = "";
    Handler timerHandler = new Handler();
    /**
     * Reposts itself every 1000 ms while the fragment has an activity, and stops rescheduling once
     * getActivity() returns null.
     */
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            if (getActivity() != null) {
                if (uploadInProgress) {
                    // The request goes out only while uploading; the reply comes back as the
                    // "wysylanieDoRUOM-pozostalo-do-wyslania" action.
                    Intent intent = new Intent("wysylanieDoRUOM-daj-pozostalo-do-wyslania");
                    LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
                }
                timerHandler.postDelayed(this, 1000);
            }
        }
    };

    /**
     * Registered in onResume and unregistered in onPause, so only a resumed fragment gets these
     * updates. Dispatch is by exact action string.
     */
    private BroadcastReceiver wysylanieDoRuomActionReceived = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after detach are dropped, because every branch needs the
            // activity or its view.
            if (getActivity() != null) {
                String action = intent.getAction();

                if (action.equals("wysylanieDoRUOM-text")) {
                    toast(intent.getStringExtra("text"));
                } else if (action.equals("wysylanieDoRUOM-silent-error-message")) {
                    // The silent variant logs and shows a toast, while the plain error action
                    // below opens a modal dialog instead.
                    Log.i("error", intent.getStringExtra("error"));
                    toast(intent.getStringExtra("error"));
                } else if (action.equals("wysylanieDoRUOM-error-message")) {
                    showDialogPlain("Wiadomość systemowa", intent.getStringExtra("error"));
                } else if (action.equals("wysylanieDoRUOM-progres-wysylania-trasy")) {
                    TextView tvConnectionError = (TextView) getView().findViewById(R.id.tvConnectionError);
                    if (tvConnectionError != null) tvConnectionError.setText(intent.getStringExtra("connectionError"));
                } else if (action.equals("wysylanieDoRUOM-pozostalo-do-wyslania")) {
                    TextView tvPozostalyCzas = (TextView) getView().findViewById(R.id.tvPozostalyCzas);
                    tvPozostalyCzas.setText("Pozostało: "+intent.getStringExtra("czasPozostaly")+"s");
                } else if (action.equals("wysylanieDoRUOM-lista-aktualnie-wysylanych")) {
                    Log.i("progres", "lista wyslanych");
                    ArrayList<String> listaWysylanychTras = intent.getStringArrayListExtra("listaWysylanych");

                    // A null or empty list puts the button back to send-all and clears
                    // uploadInProgress, and any entry switches it to stop mode.
                    if (listaWysylanychTras != null && listaWysylanychTras.size() > 0)
                        showServiceStatus(true);
                    else showServiceStatus(false);
                    // The preference is read again, and the cast only holds if it gives the same
                    // answer as when onResume chose the adapter class.
                    if (PreferencesUtils.pref_send_to_www(getContext())) {
                        ((WyslijDoRUOM_adapter) getListAdapter()).setListaAktualnieWysylanych(listaWysylanychTras);
                        ((WyslijDoRUOM_adapter) getListAdapter()).notifyDataSetChanged();
                    } else {
                        ((WyslijDoRUOM_adapter_bez_www) getListAdapter()).setListaAktualnieWysylanych(listaWysylanychTras);
                        ((WyslijDoRUOM_adapter_bez_www) getListAdapter()).notifyDataSetChanged();
                    }
                }
            }

        }
    };

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
        inflater.inflate(R.menu.menu_realisation, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The three filter items rewrite the filter and reload, and the fourth resets the www flag
        // on all runs. Each returns true, so the superclass is reached only for other ids.
        switch (item.getItemId()) {
            case R.id.action_wszystkie:
                filtrujWyniki("wszystkie");
                return true;
            case R.id.action_wyslane:
                filtrujWyniki("wyslane");
                return true;
            case R.id.action_niewyslane:
                filtrujWyniki("niewyslane");
                return true;
            case R.id.action_wyslij_kursy_do_www_ponownie:
                wyslijPonownieWszystkieKursyDoWWW();
                return true; 
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears wyslano, gps_sent and kolej2 on every properties row, since the selection is null,
     * and returns the number of rows updated.
     */
    private int ustawWszystkieJakoNiewyslane() {

        ContentResolver resolver =  getActivity().getContentResolver();

        Uri uri = ProviderMD.PosesjeTMD.CONTENT_URI;
        ContentValues value = new ContentValues();
        value.put("wyslano",0);
        value.put("gps_sent",0);
        value.put("kolej2",0);


        return resolver.update(uri, value, null, null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.new_activity_wyslij_do_ruom, container, false);
        return  view;
    }



    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts in the not-sent view, the same text filtrujWyniki builds for "niewyslane".
        // Example: 10 properties with 10 sent, 3 runs with 3 sent and photo counts NULL makes
        // every condition true, so NOT(...) is false and the route is hidden.
        if (PreferencesUtils.pref_send_to_www(getContext())) {
            filter = " AND NOT((iloscNaTrasie=iloscWyslanych OR iloscNaTrasie IS NULL) AND (kursowNaTrasie=iloscWyslanychKursow OR kursowNaTrasie IS NULL) AND (zdjecNaTrasie=iloscWyslanychZdjec OR zdjecNaTrasie IS NULL) AND (iloscNaTrasie=www_iloscWyslanych OR iloscNaTrasie IS NULL) AND (kursowNaTrasie=www_iloscWyslanychKursow OR kursowNaTrasie IS NULL) AND (zdjecNaTrasie=www_iloscWyslanychZdjec OR zdjecNaTrasie IS NULL)) ";
        } else {
            filter = " AND NOT((iloscNaTrasie=iloscWyslanych OR iloscNaTrasie IS NULL) AND (kursowNaTrasie=iloscWyslanychKursow OR kursowNaTrasie IS NULL) AND (zdjecNaTrasie=iloscWyslanychZdjec OR zdjecNaTrasie IS NULL))";
        }


        // Loader id 0 is used everywhere: created here, then restarted in onResume and in
        // filtrujWyniki.
        loadermanager = getLoaderManager();
        loadermanager.initLoader(0, null, this);

        // Shows the idle send-all state until a broadcast reports routes in transit.
        showServiceStatus(false);
    }


    @Override
    public void setEmptyText(CharSequence text) {
        TextView tvEmpty = (TextView) getView().findViewById(R.id.internalEmpty);
        tvEmpty.setText("Nie ma tras do wysłania. Zatwierdź trasy.");

    }

    /**
     * The adapter is built again on every resume with no cursor. The loader is restarted so its
     * next result fills it, because onLoadFinished swaps into whatever adapter is current.
     */
    @Override
    public void onResume() {
        super.onResume();



        // ustaw adapter listy
        if (PreferencesUtils.pref_send_to_www(getContext())) {
            // Both adapters start with a null cursor and flag 0, and this fragment is passed as
            // the last argument.
            setListAdapter(new WyslijDoRUOM_adapter( getActivity(), null, 0, this));
        } else {
            setListAdapter(new WyslijDoRUOM_adapter_bez_www( getActivity(), null, 0, this));
        }
        loadermanager.restartLoader(0, null, this);

        // These six actions must match the strings tested in the receiver, or the receiver never
        // sees the others.
        IntentFilter statusIntentFilter = new IntentFilter();
        statusIntentFilter.addAction("wysylanieDoRUOM-text");
        statusIntentFilter.addAction("wysylanieDoRUOM-error-message");
        statusIntentFilter.addAction("wysylanieDoRUOM-silent-error-message");
        statusIntentFilter.addAction("wysylanieDoRUOM-progres-wysylania-trasy");
        statusIntentFilter.addAction("wysylanieDoRUOM-lista-aktualnie-wysylanych");
        statusIntentFilter.addAction("wysylanieDoRUOM-pozostalo-do-wyslania");


        LocalBroadcastManager.getInstance(getActivity())
                .registerReceiver(wysylanieDoRuomActionReceived, statusIntentFilter);

        // If the service is not running it is started and the idle state is shown. If it is
        // running, it is asked to rebroadcast the routes being sent, and that reply sets the
        // button state.
        boolean running = isMyServiceRunning(WyslijDoRUOM_service.class);
        if (!running) {
            Intent intent = new Intent(getActivity().getApplicationContext(), WyslijDoRUOM_service.class);
            getActivity().startService(intent);
            showServiceStatus(false);
        } else {
            Intent intent = new Intent("wysylanieDoRUOM-daj-liste-aktualnie-wysylanych");
            LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
        }
        // The first run happens at once, and each run then reposts itself after one second.
        timerHandler.postDelayed(timerRunnable, 0);

    }
    /**
     * Sends a start request for every row of the current adapter cursor. Only routes visible under
     * the active filter are sent, and a row with an empty id_listy is skipped.
     */
    private void wyslijWszystkieTrasy(){
        Cursor cursor;

        if (getListAdapter() != null) {

            if (PreferencesUtils.pref_send_to_www(getContext())) {
                cursor= ((WyslijDoRUOM_adapter) getListAdapter()).getCursor();
            } else {
                cursor = ((WyslijDoRUOM_adapter_bez_www) getListAdapter()).getCursor();
            }

            if (cursor != null) {
                // moveToFirst followed by moveToPrevious places the cursor before row 0, so the
                // first moveToNext visits row 0. On an empty cursor the loop body never runs.
                cursor.moveToFirst();
                cursor.moveToPrevious();
                while (cursor.moveToNext()) {
                    String nrListy = cursors.getStringFromCursor(cursor, "tb_p.id_listy");
                    if (!nrListy.isEmpty()) wyslijWybranaTrase(nrListy);
                }
            }
        }

    }
    /**
     * Mirror of wyslijWszystkieTrasy that sends a stop request per visible route. It also sets the
     * timerRunnable field to null first.
     */
    private void zatrzymajWysylanieWszystkichTras(){

        timerRunnable=null;

        Cursor cursor;


        if (getListAdapter() != null) {

            if (PreferencesUtils.pref_send_to_www(getContext())) {
                cursor= ((WyslijDoRUOM_adapter) getListAdapter()).getCursor();
            } else {
                cursor = ((WyslijDoRUOM_adapter_bez_www) getListAdapter()).getCursor();
            }

            if (cursor != null) {
                cursor.moveToFirst();
                cursor.moveToPrevious();
                while (cursor.moveToNext()) {
                    String nrListy = cursors.getStringFromCursor(cursor, "tb_p.id_listy");
                    if (!nrListy.isEmpty()) zatrzymajWysylanieWybranejTrasy(nrListy);
                }
            }
        }
    }

    /**
     * Picks the WHERE suffix that is appended to the loader query, then reloads the list. An
     * unknown value falls back to the "not sent" filter. The www conditions are used only when
     * www sending is on.
     */
    private void filtrujWyniki(String filtr) {
        // Builds the fully sent condition, where a NULL total (no runs or no photos on a route)
        // counts as sent. With www sending on, the three web counters must also match.
        String wyslane = "(iloscNaTrasie=iloscWyslanych OR iloscNaTrasie IS NULL) AND (kursowNaTrasie=iloscWyslanychKursow OR kursowNaTrasie IS NULL) AND (zdjecNaTrasie=iloscWyslanychZdjec OR zdjecNaTrasie IS NULL)"
                + (PreferencesUtils.pref_send_to_www(getContext())
                ? " AND (iloscNaTrasie=www_iloscWyslanych OR iloscNaTrasie IS NULL) AND (kursowNaTrasie=www_iloscWyslanychKursow OR kursowNaTrasie IS NULL) AND (zdjecNaTrasie=www_iloscWyslanychZdjec OR zdjecNaTrasie IS NULL)"
                : "");
        // Example: "wyslane" gives " AND (cond) ", and "niewyslane" or any unknown value gives "
        // AND NOT(cond) ".
        switch (filtr) {
            case "wszystkie":
                filter = "";
                break;
            case "wyslane":
                filter = " AND (" + wyslane + ") ";
                break;
            case "niewyslane":
            default:
                filter = " AND NOT(" + wyslane + ") ";
        }
        // A restart makes onCreateLoader run again and pick up the new filter.
        loadermanager.restartLoader(0, null, this);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {

        // The whole SQL goes in the selection argument and "customQuery" in the sort-order
        // argument of the loader below.
        Uri nazwa_uri = ProviderMD.PosesjeTMD.CONTENT_URI_WYSYLANIE_DANYCH_DO_RUOM;
        String query;

        if (PreferencesUtils.pref_send_to_www(getContext())) {
            // Each of the three subqueries groups one table by route list. count(*) gives the
            // total, and count(CASE WHEN flag = 1 THEN 1 END) counts only flagged rows, because
            // other rows yield NULL. Example: 5 properties with 2 of them wyslano=1 give
            // iloscNaTrasie 5 and iloscWyslanych 2. Routes come from the properties table, so runs
            // or photos with no match give NULL counts. The WHERE on tb_t.zatwierdz keeps only
            // rows whose joined trasy row is approved.
            query = "SELECT " +
                    "tb_t.rejon,tb_t.data_real," +
                    "tb_p._id,tb_p.id_listy," +
                    "iloscNaTrasie," +
                    "iloscWyslanych," +
                    "kursowNaTrasie," +
                    "iloscWyslanychKursow," +
                    "zdjecNaTrasie," +
                    "iloscWyslanychZdjec," +
                    "www_iloscWyslanych," +
                    "www_iloscWyslanychKursow, " +
                    "www_iloscWyslanychZdjec " +
                    " FROM " +
                    "(SELECT p1._id,p1.id_listy, " +
                    "count(*) AS iloscNaTrasie, " +
                    "count(CASE WHEN p1.wyslano = 1 THEN 1 END) AS iloscWyslanych, " +
                    "count(CASE WHEN p1.gps_sent = 1 THEN 1 END) AS www_iloscWyslanych " +
                    "FROM posesje AS p1 " +
                    "LEFT JOIN posesje AS p2 " +
                    "ON p1._id=p2._id " +
                    "GROUP BY p1.id_listy) AS tb_p " +
                    " LEFT JOIN " +
                    "(SELECT k1._id, k1.nr_listy, " +
                    "count(*) AS kursowNaTrasie,  " +
                    "count(CASE WHEN k1.wyslano = 1 THEN 1 END) AS iloscWyslanychKursow, " +
                    "count(CASE WHEN k1.sent = 1 THEN 1 END) AS www_iloscWyslanychKursow " +
                    "FROM kursysklad AS k1 " +
                    "LEFT JOIN kursysklad AS k2 " +
                    "ON k1._id=k2._id " +
                    "GROUP BY k1.nr_listy) AS tb_k " +
                    "ON tb_p.id_listy=tb_k.nr_listy " +
                    "LEFT JOIN " +
                    "(SELECT z1._id, z1.id_listy, " +
                    "count(*) AS zdjecNaTrasie,  " +
                    "count(CASE WHEN z1.wyslano = 1 THEN 1 END) AS iloscWyslanychZdjec, " +
                    "count(CASE WHEN z1.wyslano_www = 1 THEN 1 END) AS www_iloscWyslanychZdjec " +
                    "FROM baza_zdjec AS z1 " +
                    "LEFT JOIN baza_zdjec AS z2 " +
                    "ON z1._id=z2._id " +
                    "GROUP BY z1.id_listy) AS tb_z " +

                    "ON tb_p.id_listy=tb_z.id_listy " +
                    "LEFT JOIN " +
                    "trasy AS tb_t " +
                    " ON tb_p.id_listy=tb_t.nr_listy " +
                    "WHERE tb_t.zatwierdz='zatwierdzono' "
                    + filter;
        } else {
            // Same query without the three www counters, matching the shorter filter text used
            // when www sending is off.
            query = "SELECT " +
                    "tb_t.rejon,tb_t.data_real," +
                    "tb_p._id,tb_p.id_listy," +
                    "iloscNaTrasie," +
                    "iloscWyslanych," +
                    "kursowNaTrasie," +
                    "iloscWyslanychKursow," +
                    "zdjecNaTrasie," +
                    "iloscWyslanychZdjec " +
                    " FROM " +
                    "(SELECT p1._id,p1.id_listy, " +
                    "count(*) AS iloscNaTrasie, " +
                    "count(CASE WHEN p1.wyslano = 1 THEN 1 END) AS iloscWyslanych " +
                    "FROM posesje AS p1 " +
                    "LEFT JOIN posesje AS p2 " +
                    "ON p1._id=p2._id " +
                    "GROUP BY p1.id_listy) AS tb_p " +
                    " LEFT JOIN " +
                    "(SELECT k1._id, k1.nr_listy, " +
                    "count(*) AS kursowNaTrasie,  " +
                    "count(CASE WHEN k1.wyslano = 1 THEN 1 END) AS iloscWyslanychKursow " +
                    "FROM kursysklad AS k1 " +
                    "LEFT JOIN kursysklad AS k2 " +
                    "ON k1._id=k2._id " +
                    "GROUP BY k1.nr_listy) AS tb_k " +
                    "ON tb_p.id_listy=tb_k.nr_listy " +
                    "LEFT JOIN " +
                    "(SELECT z1._id, z1.id_listy, " +
                    "count(*) AS zdjecNaTrasie,  " +
                    "count(CASE WHEN z1.wyslano = 1 THEN 1 END) AS iloscWyslanychZdjec " +
                    "FROM baza_zdjec AS z1 " +
                    "LEFT JOIN baza_zdjec AS z2 " +
                    "ON z1._id=z2._id " +
                    "GROUP BY z1.id_listy) AS tb_z " +

                    "ON tb_p.id_listy=tb_z.id_listy " +
                    "LEFT JOIN " +
                    "trasy AS tb_t " +
                    " ON tb_p.id_listy=tb_t.nr_listy " +
                    "WHERE tb_t.zatwierdz='zatwierdzono' "
                    + filter;

        }

        // Kept in the cursorLoader field as well as returned to the LoaderManager.
        cursorLoader = new CursorLoader(getActivity(), nazwa_uri, null, query, null, "customQuery");

        return this.cursorLoader;
    }

    @Override
    public void onLoadFinished(Loader<Cursor> arg0, Cursor c) {

        // swapCursor leaves the old cursor open, because the loader manages the cursors it
        // delivers. A null result leaves the adapter untouched.
        if (getListAdapter() != null && c!=null) {
            if (PreferencesUtils.pref_send_to_www(getContext())) {
                ((WyslijDoRUOM_adapter) getListAdapter()).swapCursor(c);
            } else {
                ((WyslijDoRUOM_adapter_bez_www) getListAdapter()).swapCursor(c);
            }

        } else {
            // Also logged when c is null even though the adapter exists, despite what the message
            // says.
            Log.v(TAG, "OnLoadFinished: " + "Adapter is null");
        }
        // An empty result hides the list container and shows the whole-screen message. A
        // non-empty result makes the list visible again.
        if (c != null && c.getCount() == 0) {
            setEmtpyMessage();
        } else if (c != null) {
            FrameLayout containerTrackList = (FrameLayout) getView().findViewById(R.id.containerTrackList);
            LinearLayout llWholeSendsMeassage = (LinearLayout) getView().findViewById(R.id.llWholeSendsMessage);
            if (containerTrackList != null && llWholeSendsMeassage != null) {
                containerTrackList.setVisibility(View.VISIBLE);
                llWholeSendsMeassage.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Swapping in null drops the adapter's reference to the cursor the loader is releasing.
        if (getListAdapter() != null) {
            if (PreferencesUtils.pref_send_to_www(getContext())) {
                ((WyslijDoRUOM_adapter) getListAdapter()).swapCursor(null);
            } else {
                ((WyslijDoRUOM_adapter_bez_www) getListAdapter()).swapCursor(null);
            }
        } else {
            Log.v(TAG, "OnLoadFinished: " + "Adapter is null");
        }

    }
    /**
     * Hides the list container and shows the whole-screen message, and does nothing if either view
     * is missing from the layout.
     */
    private void setEmtpyMessage() {

        FrameLayout containerTrackList = (FrameLayout) getView().findViewById(R.id.containerTrackList);

        LinearLayout llWholeSendsMeassage = (LinearLayout) getView().findViewById(R.id.llWholeSendsMessage);

        if (containerTrackList!=null && llWholeSendsMeassage!=null) {
            containerTrackList.setVisibility(View.GONE);
            llWholeSendsMeassage.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume. The timer is not removed here and keeps
        // rescheduling while the activity exists.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(wysylanieDoRuomActionReceived);
    }

    /**
     * Compares the class name with each entry that ActivityManager reports as running, and returns
     * on the first match.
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

    /**
     * Switches the button between send-all (primary colour, runs wyslijWszystkieTrasy) and stop
     * (secondary colour, runs zatrzymajWysylanieWszystkichTras). It also shows or hides the
     * animation and status text, and sets uploadInProgress for the timer. Nothing changes if the
     * animation view or the button is missing.
     */
    private void showServiceStatus(boolean uploading) {

        if (getActivity() != null) {

            View vAnimation = (ImageView) getView().findViewById(R.id.ivDownloadAnimation);
            Button btWyslijWszystkie = (Button) getView().findViewById(R.id.btWyslijWszystkie);
            TextView tvWyslijUploadStatus = (TextView) getView().findViewById(R.id.tvWyslijUploadStatus);

            if (vAnimation != null && btWyslijWszystkie != null) {
                if (!uploading) {
                    vAnimation.setVisibility(View.GONE);

                    btWyslijWszystkie.setText("Wyślij wszystkie trasy");
                    btWyslijWszystkie.setBackgroundColor(getResources().getColor(R.color.primary_button_color));
                    // A new listener replaces the old one on each call, so a click always does
                    // what the label shows.
                    btWyslijWszystkie.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            wyslijWszystkieTrasy();
                        }
                    });
                    tvWyslijUploadStatus.setVisibility(View.GONE);
                    tvWyslijUploadStatus.setText("");
                    uploadInProgress = false;
                } else {
                    btWyslijWszystkie.setText("Przerwij wysyłanie");
                    btWyslijWszystkie.setBackgroundColor(getResources().getColor(R.color.secondary_button_color));
                    btWyslijWszystkie.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            zatrzymajWysylanieWszystkichTras();
                        }
                    });

                    vAnimation.setVisibility(View.VISIBLE);
                    // The animation resource is set as the background before that background is
                    // cast to AnimationDrawable and started.
                    vAnimation.setBackgroundResource(R.drawable.upload_animation);
                    AnimationDrawable frameAnimation =
                            (AnimationDrawable) vAnimation.getBackground();
                    frameAnimation.start();
                    tvWyslijUploadStatus.setVisibility(View.VISIBLE);
                    tvWyslijUploadStatus.setText("Wysyłanie...");
                    uploadInProgress = true;
                }
            }
        }
    }

    /**
     * Shows a plain dialog with a title and a message.
     *
     * @param title Title
     * @param msg Message
     */
    public void showDialogPlain(String title, String msg) {
        // The layout is inflated with no parent and the builder adds no buttons, so the dialog
        // closes only by cancelling it.
        LayoutInflater li = getActivity().getLayoutInflater();
        View promptsView = li.inflate(R.layout.dialog_plain, null);

        TextView tvTitle = (TextView) promptsView.findViewById(R.id.tvTitle);
        TextView tvOpis = (TextView) promptsView.findViewById(R.id.tvMessage);

        tvTitle.setText(title);
        tvOpis.setText(msg);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity()).setView(promptsView);
        builder.show();
    }

    private void toast(String text) {
        // The application context is used for the toast, but getActivity() must still be non-null
        // here.
        Toast.makeText(getActivity().getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only broadcasts the request with a "nrListy" extra. The fragment's own state changes only
     * through the broadcasts it later receives.
     */
    @Override
    public void wyslijWybranaTrase(String nrListy) {
        Intent intent = new Intent("wysylanieDoRUOM-wyslij-trase");
        intent.putExtra("nrListy", nrListy);
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Stop counterpart of wyslijWybranaTrase, with the same "nrListy" extra.
     */
    @Override
    public void zatrzymajWysylanieWybranejTrasy(String nrListy) {
        Intent intent = new Intent("wysylanieDoRUOM-zatrzymaj-wysylanie-trasy");
        intent.putExtra("nrListy", nrListy);
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Sets sent to 0 on every runs row, since the selection is null. The wyslano flags and the
     * property and photo flags are left alone, so only www_iloscWyslanychKursow drops to 0 on the
     * next query.
     */
    public void wyslijPonownieWszystkieKursyDoWWW() {
        // oznacza wszystkie kursy jako niewysłane do www
        ContentValues valuesKursy = new ContentValues();
        valuesKursy.put("sent", 0);

        ContentResolver cr = getActivity().getContentResolver();
        cr.update(ProviderMD.KursySkladTMD.CONTENT_URI, valuesKursy, null, null);

    }


}
