/*
 * Lists approved routes with per-route counts of properties, courses and photos, and how many of
 * each are flagged as sent. It drives the sending service, which it talks to only through local
 * broadcasts: it asks the service to send or stop routes and to report which routes are being sent
 * and how much time is left, and it shows the service's text, error, progress and timing replies.
 * A CursorLoader fills the list from a query rebuilt from the filter field, so a filter change
 * restarts the loader. The lifecycle pairs up: onResume registers the receiver and takes the wake
 * lock, onPostResume starts the service or polls it and starts the timer, and onPause undoes all
 * of it.
 */
package pl.welvilor.smieciarka.nowe.transmisja_danych.wysylanie;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.screenshot.ScreenshotListActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

/**
 * Screen for sending route data; the list adapter receives rows from the loader and the list of
 * routes currently being sent from the service.
 */
public class WyslijDoRUOM_activity extends ScreenshotListActivity implements WyslijDoRuom_interface, LoaderManager.LoaderCallbacks<Cursor> {
    private static String TAG = "CursorLoader";
    private Cursors cursors = new Cursors();
    WyslijDoRUOM_activity_adapter mAdapter;
    LoaderManager loadermanager;
    CursorLoader cursorLoader;
    private PowerManager.WakeLock wl;
    /**
     * WHERE suffix appended to the route query, starting as the unsent-only filter. Each bracket
     * is true when a total equals its sent count, or when the total is NULL because the LEFT JOIN
     * found no rows of that kind. NOT keeps routes where any pair differs. For example, 10
     * properties with 10 wyslano but 9 gps_sent gives www_iloscWyslanych 9 against 10, so the
     * route is shown.
     */
    private String filter = " AND NOT((iloscNaTrasie=iloscWyslanych OR iloscNaTrasie IS NULL) AND (kursowNaTrasie=iloscWyslanychKursow OR kursowNaTrasie IS NULL) AND (zdjecNaTrasie=iloscWyslanychZdjec OR zdjecNaTrasie IS NULL) AND (iloscNaTrasie=www_iloscWyslanych OR iloscNaTrasie IS NULL) AND (kursowNaTrasie=www_iloscWyslanychKursow OR kursowNaTrasie IS NULL) AND (zdjecNaTrasie=www_iloscWyslanychZdjec OR zdjecNaTrasie IS NULL)) ";

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_menu_wyslij_do_ruom, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The three filter items only change the query; the resend item changes stored data
        // instead.
        switch (id){
            case R.id.action_wszystkie:
                filtrujWyniki("wszystkie");
                return true;
            case R.id.action_niewyslane:
                filtrujWyniki("niewyslane");
                return true;
            case R.id.action_wyslane:
                filtrujWyniki("wyslane");
                return true;
            case R.id.action_wyslij_kursy_do_www_ponownie:
                wyslijPonownieWszystkieKursyDoWWW();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private int ustawWszystkieJakoNiewyslane() {
        ContentResolver cr = getContentResolver();
        Uri uri = ProviderMD.PosesjeTMD.CONTENT_URI;
        ContentValues Cvalues = new ContentValues();
        Cvalues.put("wyslano", 0);
        Cvalues.put("gps_sent", 0);
        Cvalues.put("kolej2", 0);

        return cr.update(uri, Cvalues, null, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_activity_wyslij_do_ruom);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // Dim-screen wake lock, held only between onResume and onPause so the screen stays on
        // while sending is watched.
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "DimScreen");

        loadermanager = getLoaderManager();

        Uri uri = ProviderMD.PosesjeTMD.CONTENT_URI_WYSYLANIE_DANYCH_DO_RUOM;
        // Each count(CASE WHEN flag = 1 THEN 1 END) counts only rows whose flag is 1, because the
        // CASE yields NULL otherwise and count skips NULLs. Routes are grouped from posesje, so a
        // route with no properties gets no row. The WHERE on tb_t drops routes without an approved
        // trasy row.
        String customQuery = "SELECT tb_p._id,tb_p.id_listy,iloscNaTrasie,iloscWyslanych," +
                "kursowNaTrasie,iloscWyslanychKursow,zdjecNaTrasie,iloscWyslanychZdjec," +
                "www_iloscWyslanych,www_iloscWyslanychKursow  FROM (SELECT p1._id,p1.id_listy, count(*) AS iloscNaTrasie, " +
                "count(CASE WHEN p1.wyslano = 1 THEN 1 END) AS iloscWyslanych, count(CASE WHEN p1.gps_sent = 1 THEN 1 END) AS www_iloscWyslanych " +
                "FROM posesje AS p1 " +
                "LEFT JOIN posesje AS p2 ON p1._id=p2._id " +
                "GROUP BY p1.id_listy) AS tb_p  " +
                "LEFT JOIN (SELECT k1._id, k1.nr_listy, count(*) AS kursowNaTrasie, " +
                " count(CASE WHEN k1.wyslano = 1 THEN 1 END) AS iloscWyslanychKursow, " +
                "count(CASE WHEN k1.sent = 1 THEN 1 END) AS www_iloscWyslanychKursow " +
                "FROM kursysklad AS k1 " +
                "LEFT JOIN kursysklad AS k2 ON k1._id=k2._id " +
                "GROUP BY k1.nr_listy) AS tb_k ON tb_p.id_listy=tb_k.nr_listy " +
                "LEFT JOIN (SELECT z1._id, z1.id_listy, count(*) AS zdjecNaTrasie, " +
                " count(CASE WHEN z1.wyslano = 1 THEN 1 END) AS iloscWyslanychZdjec, " +
                "count(CASE WHEN z1.wyslano_www = 1 THEN 1 END) AS www_iloscWyslanychZdjec " +
                "FROM baza_zdjec AS z1 " +
                "LEFT JOIN baza_zdjec AS z2 ON z1._id=z2._id " +
                "GROUP BY z1.id_listy) AS tb_z ON tb_p.id_listy=tb_z.id_listy " +
                "LEFT JOIN trasy AS tb_t " +
                " ON tb_p.id_listy=tb_t.nr_listy " +
                "WHERE tb_t.zatwierdz='zatwierdzono' "
                + filter;

        // The whole SQL goes in the selection argument with the literal "customQuery" as sort
        // order, the same pair onCreateLoader passes. This cursor fills the list at once, until
        // the loader delivers its own.
        Cursor c = getContentResolver().query(uri, null, customQuery, null, "customQuery");
        mAdapter = new WyslijDoRUOM_activity_adapter(this, c, 0);
        setListAdapter(mAdapter);

        // Loader id 0 is the one filtrujWyniki restarts; its result replaces this first cursor
        // through onLoadFinished.
        loadermanager.initLoader(0, null, this);

        Button btWyslijWszystkie = (Button) findViewById(R.id.btWyslijWszystkie);
        btWyslijWszystkie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                wyslijWszystkieTrasy();
            }
        });
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // Starting the service when it is not running; otherwise the request below makes it resend
        // its list of routes being sent, which sets the button and the adapter. This runs after
        // onResume, so the receiver is already registered.
        if(!isMyServiceRunning(WyslijDoRUOM_service.class) )
        {
            //uruchom serwis wysylania
            Intent intentypowiadomienia = new Intent(getApplicationContext(), WyslijDoRUOM_service.class);
            startService(intentypowiadomienia);
        }
        else {
            //jesli serwis jest juz uruchomiony to popros o aktualnie wysylane trasy
            Intent intent = new Intent("wysylanieDoRUOM-daj-liste-aktualnie-wysylanych");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }

        // Delay 0 sends the first remaining-time request at once; the runnable then reposts itself
        // every 1000 ms until onPause removes it.
        timerHandler.postDelayed(timerRunnable, 0);

    }

    /**
     * Sends a separate send request for each row of the adapter's current cursor, so only routes
     * passing the active filter are sent.
     */
    private void wyslijWszystkieTrasy() {
        if (mAdapter != null) {
            String nrListy;
            Cursor c = mAdapter.getCursor();
            if (c != null) {
                // moveToFirst then moveToPrevious leaves the cursor before the first row, so the
                // moveToNext loop visits every row from the first. On an empty cursor the loop
                // body never runs.
                c.moveToFirst();
                c.moveToPrevious();
                while (c.moveToNext()) {
                    nrListy = cursors.getStringFromCursor(c, "tb_p.id_listy");
                    // Rows with an empty route number are skipped, not broadcast.
                    if (!nrListy.isEmpty()) {
                        wyslijWybranaTrase(nrListy);
                    }
                }
            }
        }
    }

    /**
     * Mirror of wyslijWszystkieTrasy that broadcasts a stop request for each listed route; set as
     * the button action while the service reports routes being sent.
     */
    private void zatrzymajWysylanieWszystkichTras() {
        if (mAdapter != null) {
            String nrListy;
            Cursor c = mAdapter.getCursor();
            if (c != null) {
                c.moveToFirst();
                c.moveToPrevious();
                while (c.moveToNext()) {
                    nrListy = cursors.getStringFromCursor(c, "tb_p.id_listy");
                    if (!nrListy.isEmpty()) {
                        zatrzymajWysylanieWybranejTrasy(nrListy);
                    }
                }
            }
        }
    }

    /**
     * "wszystkie" clears the filter, "wyslane" keeps the same conditions without NOT, and any
     * other value falls back to the unsent-only filter.
     */
    private void filtrujWyniki(String con) {
        switch (con) {
            case "wszystkie":
                filter = "";
                break;
            case "niewyslane":
                filter = " AND NOT((iloscNaTrasie=iloscWyslanych OR iloscNaTrasie IS NULL) AND (kursowNaTrasie=iloscWyslanychKursow OR kursowNaTrasie IS NULL) AND (zdjecNaTrasie=iloscWyslanychZdjec OR zdjecNaTrasie IS NULL) AND (iloscNaTrasie=www_iloscWyslanych OR iloscNaTrasie IS NULL) AND (kursowNaTrasie=www_iloscWyslanychKursow OR kursowNaTrasie IS NULL) AND (zdjecNaTrasie=www_iloscWyslanychZdjec OR zdjecNaTrasie IS NULL)) ";
                break;
            case "wyslane":
                filter = " AND ((iloscNaTrasie=iloscWyslanych OR iloscNaTrasie IS NULL) AND (kursowNaTrasie=iloscWyslanychKursow OR kursowNaTrasie IS NULL) AND (zdjecNaTrasie=iloscWyslanychZdjec OR zdjecNaTrasie IS NULL) AND (iloscNaTrasie=www_iloscWyslanych OR iloscNaTrasie IS NULL) AND (kursowNaTrasie=www_iloscWyslanychKursow OR kursowNaTrasie IS NULL) AND (zdjecNaTrasie=www_iloscWyslanychZdjec OR zdjecNaTrasie IS NULL)) ";
                break;
            default:
                filter = " AND NOT((iloscNaTrasie=iloscWyslanych OR iloscNaTrasie IS NULL) AND (kursowNaTrasie=iloscWyslanychKursow OR kursowNaTrasie IS NULL) AND (zdjecNaTrasie=iloscWyslanychZdjec OR zdjecNaTrasie IS NULL) AND (iloscNaTrasie=www_iloscWyslanych OR iloscNaTrasie IS NULL) AND (kursowNaTrasie=www_iloscWyslanychKursow OR kursowNaTrasie IS NULL) AND (zdjecNaTrasie=www_iloscWyslanychZdjec OR zdjecNaTrasie IS NULL)) ";
                break;

        }
        // The query string is built only when a loader is created, so restarting id 0 is what
        // makes onCreateLoader read the new filter.
        loadermanager.restartLoader(0, null, this);
    }

    private void updateWyslane() {
        ContentResolver cr = getContentResolver();
        Uri uri = ProviderMD.PosesjeTMD.CONTENT_URI;
        ContentValues Cvalues = new ContentValues();
        Cvalues.put("wyslano", 0);
        cr.update(uri, Cvalues, "wyslano= 1", null);

        uri = ProviderMD.KursySkladTMD.CONTENT_URI;
        Cvalues = new ContentValues();
        Cvalues.put("wyslano", 0);
        cr.update(uri, Cvalues, "wyslano= 1", null);

        uri = ProviderMD.PhotoBaseTMD.CONTENT_URI;
        Cvalues = new ContentValues();
        Cvalues.put("wyslano", 0);
        cr.update(uri, Cvalues, "wyslano= 1", null);

    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {

        Uri uri = ProviderMD.PosesjeTMD.CONTENT_URI_WYSYLANIE_DANYCH_DO_RUOM;
        // Same query as in onCreate, with the current filter appended at the moment the loader is
        // created.
        String customQuery = "SELECT tb_p._id,tb_p.id_listy,iloscNaTrasie,iloscWyslanych," +
                "kursowNaTrasie,iloscWyslanychKursow,zdjecNaTrasie,iloscWyslanychZdjec," +
                "www_iloscWyslanych,www_iloscWyslanychKursow, www_iloscWyslanychZdjec  FROM (SELECT p1._id,p1.id_listy, count(*) AS iloscNaTrasie, " +
                "count(CASE WHEN p1.wyslano = 1 THEN 1 END) AS iloscWyslanych, count(CASE WHEN p1.gps_sent = 1 THEN 1 END) AS www_iloscWyslanych " +
                "FROM posesje AS p1 " +
                "LEFT JOIN posesje AS p2 ON p1._id=p2._id " +
                "GROUP BY p1.id_listy) AS tb_p  " +
                "LEFT JOIN (SELECT k1._id, k1.nr_listy, count(*) AS kursowNaTrasie, " +
                " count(CASE WHEN k1.wyslano = 1 THEN 1 END) AS iloscWyslanychKursow, " +
                "count(CASE WHEN k1.sent = 1 THEN 1 END) AS www_iloscWyslanychKursow " +
                "FROM kursysklad AS k1 " +
                "LEFT JOIN kursysklad AS k2 ON k1._id=k2._id " +
                "GROUP BY k1.nr_listy) AS tb_k ON tb_p.id_listy=tb_k.nr_listy " +
                "LEFT JOIN (SELECT z1._id, z1.id_listy, count(*) AS zdjecNaTrasie, " +
                " count(CASE WHEN z1.wyslano = 1 THEN 1 END) AS iloscWyslanychZdjec, " +
                "count(CASE WHEN z1.wyslano_www = 1 THEN 1 END) AS www_iloscWyslanychZdjec " +
                "FROM baza_zdjec AS z1 " +
                "LEFT JOIN baza_zdjec AS z2 ON z1._id=z2._id " +
                "GROUP BY z1.id_listy) AS tb_z ON tb_p.id_listy=tb_z.id_listy " +
                "LEFT JOIN trasy AS tb_t " +
                " ON tb_p.id_listy=tb_t.nr_listy " +
                "WHERE tb_t.zatwierdz='zatwierdzono' "
                + filter;

        cursorLoader = new CursorLoader(this,
                uri, null, customQuery, null, "customQuery");
        return cursorLoader;
    }

    /**
     * Hands the loaded cursor to the adapter; a null cursor or adapter only writes a log entry.
     */
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        if (mAdapter != null && data != null)
            mAdapter.swapCursor(data);
        else Log.v(this.TAG, "OnLoadFinished: mAdapter is null");
    }

    /**
     * Detaches the cursor from the adapter when the loader is reset, so the list no longer reads
     * from it.
     */
    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        if (mAdapter != null)
            mAdapter.swapCursor(null);
        else Log.v(this.TAG, "OnLoadFinished: mAdapter is null");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with release in onPause.
        wl.acquire();

        //odbiornik akcji wysylania do ruom
        IntentFilter wysylanieDoRUOM_wynik_wysylania_filter = new IntentFilter();
        wysylanieDoRUOM_wynik_wysylania_filter.addAction("wysylanieDoRUOM-text");
        wysylanieDoRUOM_wynik_wysylania_filter.addAction("wysylanieDoRUOM-error-message");
        wysylanieDoRUOM_wynik_wysylania_filter.addAction("wysylanieDoRUOM-silent-error-message");
        wysylanieDoRUOM_wynik_wysylania_filter.addAction("wysylanieDoRUOM-progres-wysylania-trasy");

        //lista aktualnie wysylanych ustawia przycisk wysylania wszystkich tras
        wysylanieDoRUOM_wynik_wysylania_filter.addAction("wysylanieDoRUOM-lista-aktualnie-wysylanych");

        wysylanieDoRUOM_wynik_wysylania_filter.addAction("wysylanieDoRUOM-pozostalo-do-wyslania");

        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
        bm.registerReceiver(wysylanieDoRuomActionReceived, wysylanieDoRUOM_wynik_wysylania_filter);

    }

    @Override
    public void onPause() {
        // Releasing the wake lock, stopping the timer and unregistering the receiver here mirrors
        // onResume and onPostResume, so a paused screen neither polls the service nor keeps the
        // screen on.
        super.onPause();
        wl.release();
        timerHandler.removeCallbacks(timerRunnable);
        LocalBroadcastManager bm = LocalBroadcastManager.getInstance(this);
        bm.unregisterReceiver(wysylanieDoRuomActionReceived);
    }

    /**
     * Dispatches service broadcasts by action: a short toast, a logged error, an error dialog,
     * connection state text, remaining time, or the list of routes being sent.
     */
    private BroadcastReceiver wysylanieDoRuomActionReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("wysylanieDoRUOM-text")) {//komunikat przekazany w intencie
                String n = intent.getStringExtra("text");
                toast(n);
            } else if (action.equals("wysylanieDoRUOM-silent-error-message")) {//komunikat zalogowany jako error
                Log.i("error", intent.getStringExtra("error"));
            } else if (action.equals("wysylanieDoRUOM-error-message")) {//komunikat na dialogu
                showDialogPlain("Wiadomość systemowa", intent.getStringExtra("error"));
            } else if (action.equals("wysylanieDoRUOM-progres-wysylania-trasy")) {//pokazanie bledu polaczenia
                TextView tvConnErr = (TextView) findViewById(R.id.tvConnectionError);
                if (tvConnErr != null) {
                    tvConnErr.setText(intent.getStringExtra("connectionError"));
                }
            } else if (action.equals("wysylanieDoRUOM-pozostalo-do-wyslania")) {//pokazanie pozostalego czasu wysylania
                TextView tvPozostaloCzasu = (TextView) findViewById(R.id.tvPozostalyCzas);
                // With czasPozostaly "42" the label reads "Pozostało: 42s".
                tvPozostaloCzasu.setText("Pozostało: " + intent.getStringExtra("czasPozostaly") + "s");
            } else if (action.equals("wysylanieDoRUOM-lista-aktualnie-wysylanych")) {//aktualne wysylanie
                Log.i("progres", "lista wyslanych");

                ArrayList<String> listaWysylanych = intent.getStringArrayListExtra("listaWysylanych");

                //ustawienie buttona "wyslij/przerwij wysylanie wszystkich tras"
                if (listaWysylanych != null && listaWysylanych.size() > 0){
                    Button btWyslijWszystkie = (Button) findViewById(R.id.btWyslijWszystkie);
                    btWyslijWszystkie.setText("Przerwij wysyłanie");
                    btWyslijWszystkie.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            zatrzymajWysylanieWszystkichTras();
                        }
                    });
                }else{
                    Button btWyslijWszystkie = (Button) findViewById(R.id.btWyslijWszystkie);
                    btWyslijWszystkie.setText("Wyślij wszystkie trasy");
                    btWyslijWszystkie.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            wyslijWszystkieTrasy();
                        }
                    });
                }

                // The adapter receives the list, possibly null, and is redrawn so each row can
                // reflect whether its route is being sent.
                mAdapter.setListaAktualnieWysylanych(listaWysylanych);

                mAdapter.notifyDataSetChanged();

            }
        }
    };

    /**
     * Checks by full class name against every service the ActivityManager reports as running.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass) {
        ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the title and text in a custom layout inside an AlertDialog with no buttons.
     */
    public void showDialogPlain(String title, String tresc) {
        View viewDialogXML = getLayoutInflater().inflate(R.layout.dialog_plain, null);

        TextView tvTitle = (TextView) viewDialogXML.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) viewDialogXML.findViewById(R.id.tvMessage);
        tvTitle.setText(title);
        tvMessage.setText(tresc);
        new AlertDialog.Builder(this)
                .setView(viewDialogXML)
                .show();
    }

    private void toast(String text) {
        Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Sends route nrListy as a local broadcast to the service; the bulk loop also uses it.
     */
    @Override
    public void wyslijWybranaTrase(String nrListy) {
        Intent intent = new Intent("wysylanieDoRUOM-wyslij-trase");
        intent.putExtra("nrListy", nrListy);
        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Same pattern as wyslijWybranaTrase, with the stop action and the route number.
     */
    @Override
    public void zatrzymajWysylanieWybranejTrasy(String nrListy) {
        Intent intent = new Intent("wysylanieDoRUOM-zatrzymaj-wysylanie-trasy");
        intent.putExtra("nrListy", nrListy);
        LocalBroadcastManager.getInstance(this.getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Sets sent to 0 on every kursysklad row. Since www_iloscWyslanychKursow counts sent = 1,
     * routes with courses then fail their sent check and appear under the unsent filter on the
     * next load.
     */
    public void wyslijPonownieWszystkieKursyDoWWW(){
        //ustaw wszystkie kursy jako niewyslane do WWW
        ContentValues Cvalues = new ContentValues();
        Cvalues.put("sent", 0);

        getContentResolver().update(ProviderMD.KursySkladTMD.CONTENT_URI, Cvalues,null,null);
    }

    /**
     * Created as a field, so it belongs to the main thread's looper and timerRunnable runs on the
     * UI thread.
     */
    Handler timerHandler = new Handler();
    //co sekunde prosi serwis o pozostaly czas wysylania
    Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // The service answers with the remaining-time broadcast handled in the receiver.
            Intent intent = new Intent("wysylanieDoRUOM-daj-pozostalo-do-wyslania");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
            timerHandler.postDelayed(this,1000);
        }
    };
}
