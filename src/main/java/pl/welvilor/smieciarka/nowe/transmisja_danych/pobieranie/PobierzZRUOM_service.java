/*
 * Runs as a started Android service that downloads route lists with their properties, plus a set
 * of reference dictionaries, from a web service and stores them through the app's content
 * provider. Requests arrive as local broadcasts on one receiver. For each job kind the receiver
 * starts one background thread and records it in a matching Thread field, and it starts a job only
 * while that field is null. Each worker builds a DataExchange from the web service URL, password
 * and main car code held in Settings, broadcasts a true status when it starts, and on finishing
 * clears its field and broadcasts a false status. The receiver answers status queries from the
 * same fields. Server or database problems are reported to the UI as dialog or top-notification
 * broadcasts rather than as exceptions.
 */
package pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.Settings;
import pl.welvilor.smieciarka.domain.DataExchange;
import pl.welvilor.smieciarka.entities.Cars;
import pl.welvilor.smieciarka.entities.DisordersDictionary;
import pl.welvilor.smieciarka.entities.Kierowcy;
import pl.welvilor.smieciarka.entities.Odpady;
import pl.welvilor.smieciarka.entities.Parametry;
import pl.welvilor.smieciarka.entities.Pojemniki;
import pl.welvilor.smieciarka.entities.Posesje2;
import pl.welvilor.smieciarka.entities.Skladowiska;
import pl.welvilor.smieciarka.entities.SlownikPosesji;
import pl.welvilor.smieciarka.entities.SlownikUlic;
import pl.welvilor.smieciarka.entities.Trasy2;
import pl.welvilor.smieciarka.entities.WebServiceResultSet;
import pl.welvilor.smieciarka.entities.Worki;
import pl.welvilor.smieciarka.nowe.DateUtils;
import pl.welvilor.smieciarka.nowe.preferences.PreferencesUtils;
import pl.welvilor.smieciarka.provider.ProviderMD;

/**
 * Offers no binding; all communication goes through LocalBroadcastManager intents. The receiver is
 * only registered in onCreate, so an action broadcast before the service has been created is not
 * received by anyone here.
 */
public class PobierzZRUOM_service extends Service{

    private Context serviceCtx;
    /**
     * Column-reading helper shared by every worker that snapshots or restores pokaz flags, so the
     * same instance can be used by several worker threads at once.
     */
    private Cursors cursors = new Cursors();
    /**
     * Every worker thread is created in this group and given the service's class name as thread
     * name, so all download threads share one group and one name.
     */
    private ThreadGroup serviceThreadGroup = new ThreadGroup("serviceThread");

    /**
     * One field per job kind: non-null means a worker of that kind is running. The receiver uses
     * it to refuse a second start of the same kind and to answer status queries. The worker's
     * finishing method sets it back to null from the worker thread.
     */
    private Thread Thread_PobieranieTras;
    private Thread Thread_PobieranieSlownikaFirm;
    private Thread Thread_PobieranieSlownikaUwag;
    private Thread Thread_PobieranieSlownikaPosesji;
    private Thread Thread_PobieranieSlownikaUlic;
    private Thread Thread_PobieranieSlownikaKierowcow;
    private Thread Thread_PobieranieSlownikaPojemnikow;
    private Thread Thread_PobieranieSlownikaKodowOdpadow;
    private Thread Thread_PobieranieSlownikaFrakcji;
    private Thread Thread_PobieranieSlownikaSamochodow;
    private Thread Thread_PobieranieSlownikaSkladowisk;
    private Thread Thread_PobieranieTestPolaczenia;

    private long pozostalo_timer                    = 0;
    private int pozostalo_ilosc                     = 0;


    @Override
    public void onCreate(){
        super.onCreate();
        serviceCtx = this;

        IntentFilter mFilter = new IntentFilter();
        // Route download request; its extras choose the start date and the number of days, as
        // worked out in the receiver.
        mFilter.addAction("pobierzZRUOM-pobierz-trasy");

        //slowniki:
        mFilter.addAction("pobierzZRUOM-testuj-polaczenie");
        mFilter.addAction("pobierzZRUOM-pobierz-slownik-kierowcow");
        mFilter.addAction("pobierzZRUOM-pobierz-slownik-samochodow");
        mFilter.addAction("pobierzZRUOM-pobierz-slownik-skladowisk");
        mFilter.addAction("pobierzZRUOM-pobierz-slownik-pojemnikow");
        mFilter.addAction("pobierzZRUOM-pobierz-slownik-kodowodpadow");
        mFilter.addAction("pobierzZRUOM-pobierz-slownik-frakcji");
        mFilter.addAction("pobierzZRUOM-pobierz-slownik-uwag");
        mFilter.addAction("pobierzZRUOM-pobierz-slownik-firm");
        mFilter.addAction("pobierzZRUOM-pobierz-slownik-posesji");
        mFilter.addAction("pobierzZRUOM-pobierz-slownik-ulic");


        //dlugi watek:
        mFilter.addAction("pobierzZRUOM-daj-status-pobierania");

        //punktowe watki:
        mFilter.addAction("pobieranieZRUOM-status-pobierania-test_polaczenia");
        mFilter.addAction("pobierzZRUOM-daj-status-pobierania-slownik-samochodow");
        mFilter.addAction("pobierzZRUOM-daj-status-pobierania-slownik-kierowcow");
        mFilter.addAction("pobierzZRUOM-daj-status-pobierania-slownik-skladowisk");
        mFilter.addAction("pobierzZRUOM-daj-status-pobierania-slownik-pojemnikow");
        mFilter.addAction("pobierzZRUOM-daj-status-pobierania-slownik-kodowodpadow");
        mFilter.addAction("pobierzZRUOM-daj-status-pobierania-slownik-frakcji");
        mFilter.addAction("pobierzZRUOM-daj-status-pobierania-slownik-uwag");
        mFilter.addAction("pobierzZRUOM-daj-status-pobierania-slownik-firm");
        mFilter.addAction("pobierzZRUOM-daj-status-pobierania-slownik-posesji");
        mFilter.addAction("pobierzZRUOM-daj-status-pobierania-slownik-ulic");


        // Registered with the application context's LocalBroadcastManager, the same instance
        // onDestroy unregisters from, so registration and removal always refer to one manager.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(pobieranieZRuom_pobierzTrasy, mFilter);
    }

    @Override
    public int onStartCommand(Intent pIntent, int pFlags, int pStartId){
        super.onStartCommand(pIntent, pFlags, pStartId);

        broadcastServiceStarted();

        return START_STICKY;
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(pobieranieZRuom_pobierzTrasy);

        Log.i("Shot","Pobieranie service destroied");
    }

    /**
     * Signals pobieranieZRUOM-start with no extras; sent from onStartCommand after the receiver
     * from onCreate is already in place.
     */
    private void broadcastServiceStarted(){
        Intent internalIntent = new Intent("pobieranieZRUOM-start");
        Log.i("Shot","Pobieranie service started");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(internalIntent);
    }

    /**
     * The service has no UI of its own; a listener for showAppPlainDialog is expected to show the
     * title and message it sends.
     */
    private void broadcastDialogPlain(String title, String message){
        Intent internalIntent = new Intent("showAppPlainDialog");
        internalIntent.putExtra("title", title);
        internalIntent.putExtra("message", message);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(internalIntent);
    }

    /**
     * Top notifications always carry the same fixed title, and only the message varies per call.
     */
    private void broadcastTopNotify(String message){
        Intent internalIntent = new Intent("showTopNotify");
        internalIntent.putExtra("title", "Pobieranie");
        internalIntent.putExtra("message", message);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(internalIntent);
    }

    /**
     * Status broadcasts carry a single boolean extra named status. The action name tells the
     * listener which job it concerns, and the same action is used for the worker's start notice,
     * its finish notice and replies to status queries.
     */
    private void broadcastStatusPobierania(boolean value, String filterName){
        Intent internalIntent = new Intent(filterName);
        internalIntent.putExtra("status", value);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(internalIntent);
    }

    /**
     * Builds the dialog text from the caller's title, two fixed lines about the server and
     * internet access, a blank line, then ERROR: followed by the raw error value. For title "A"
     * and error "x" the dialog shows A, the two fixed lines, an empty line and ERROR:x.
     */
    private void serverConnectionError(String title, String error){
        String message = title+"\n";
        message += "Nie można połączyć się z serwerem."+"\n";
        message += "Sprawdź dostęp do internetu."+"\n\n";
        message += "ERROR:"+error;

        broadcastDialogPlain("Błąd połączenia!", message);

    }

    /**
     * Sent by the route worker when the server answers successfully with an empty route list, so
     * the UI can tell "nothing to fetch" apart from a connection error.
     */
    private void broadcastBrakTrasDoPobrania(String message){
        Intent internalIntent = new Intent("pobieranieZRUOM-brak-tras-do-pobrania");
        internalIntent.putExtra("message", message);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(internalIntent);
    }

    @Override
    public IBinder onBind(Intent pIntent){
        return null;
    }

    /**
     * Delivered on the main thread by LocalBroadcastManager, so no branch does network or database
     * work here. Each branch either starts a worker thread or replies at once with a status
     * broadcast built from a Thread field.
     */
    private BroadcastReceiver pobieranieZRuom_pobierzTrasy = new BroadcastReceiver(){
        @Override
        public void onReceive(Context context, Intent pIntent){
            String action = pIntent.getAction();

            if (action.equals("pobierzZRUOM-pobierz-trasy")){
                Log.i("Shot","uruchamiam pobieranie");

                // Both are kept as strings because they are passed on as they are to the route web
                // call. data uses the MM/dd/yyyy form, and dni_naprzod is a decimal day count.
                String dni_naprzod = null;
                String data = null;

                // Three modes are possible: single day, a start date up to today, or a start date
                // with an explicit end date. Without extras the preference day count and today's
                // date are used.
                Bundle wartosci = pIntent.getExtras();
                if (wartosci != null){
                    //moze byc 3 ustawien: 1 do tylko_jeden_dzien, 2 gdy podawana jest data poczatkowa i dzis jako data ostatnia, 3 gdy podawana jest data poczatkowa i data koncowa

                    //tylko jeden dzien:
                    if (wartosci.getBoolean("tylko_jeden_dzien")){
                        // Single-day mode sends a day count of 0. An end date handled below still
                        // overrides this.
                        dni_naprzod = "0";
                    }
                    else{
                        // The day count comes from preferences and is turned into its decimal
                        // string, e.g. a stored 3 becomes "3".
                        dni_naprzod = Integer.toString(PreferencesUtils.pref_dni_naprzod(context));
                    }

                    //data:
                    if (wartosci.getString("pobierz_od_daty") != null){
                        // The caller's start date is used as given; it must be in MM/dd/yyyy
                        // because the same pattern is used below to compute the difference to an
                        // end date.
                        data = wartosci.getString("pobierz_od_daty");
                    }
                    else{
                        // Locale.US keeps digits and separators fixed whatever the device
                        // language, so the date string always matches the MM/dd/yyyy pattern used
                        // elsewhere.
                        SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                        Date nowa_data = new Date();
                        data = dateFormat.format(nowa_data);
                    }

                    //Data koncowa:
                    if (wartosci.getString("pobierz_do_daty") != null){
                        // An end date replaces whatever day count was chosen above, including
                        // single-day mode. The count becomes the value DateUtils returns for end
                        // date against start date under MM/dd/yyyy. An empty end date leaves the
                        // earlier count unchanged.
                        String data_koncowa = wartosci.getString("pobierz_do_daty");

                        if (data_koncowa != null && !data_koncowa.isEmpty() && data != null && !data.isEmpty()){
                            int diff = DateUtils.getDateDifference(data_koncowa, data, "MM/dd/yyyy");
                            dni_naprzod = Integer.toString(diff);
                        }
                    }

                    Log.i("POBDAT", "dni_naprzod:"+dni_naprzod+" - data:"+data);
                }
                else{
                    //pobieranie na podstawie starych parametrow:
                    dni_naprzod = Integer.toString(PreferencesUtils.pref_dni_naprzod(context));

                    SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                    Date nowa_data = new Date();
                    data = dateFormat.format(nowa_data);
                }

                // A route request that arrives while a route worker is running is dropped without
                // any reply. The caller learns the state only through the status query action.
                if (Thread_PobieranieTras == null){
                    // The field is assigned before the thread is started. The worker clears the
                    // field again in zakonczPobieranie, which therefore always comes after this
                    // assignment.
                    Thread T = new Thread(serviceThreadGroup, new PobieranieTrasWorker(context, data, dni_naprzod), "pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service");
                    Thread_PobieranieTras = T;
                    T.start();
                }
            }

            //slowniki i inne:
            else if (action.equals("pobierzZRUOM-testuj-polaczenie")){
                // Connection test requests follow the same single-instance guard as the
                // dictionaries: start only when no test thread is recorded.
                Log.i("TEST","wlacz testowanie");
                if (Thread_PobieranieTestPolaczenia == null){
                    Thread T = new Thread(serviceThreadGroup, new PobieranieTestPolaczeniaWorker(context), "pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service");
                    T.start();
                    Thread_PobieranieTestPolaczenia = T;
                }
            }

            else if (action.equals("pobierzZRUOM-pobierz-slownik-kierowcow")){
                // Each dictionary branch below has the same shape. A worker is started only when
                // that dictionary's field is null, so repeated taps start at most one download per
                // dictionary kind.
                if (Thread_PobieranieSlownikaKierowcow == null){
                    Thread T = new Thread(serviceThreadGroup, new PobieranieSlownikaKierowcowWorker(context), "pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service");
                    T.start();
                    Thread_PobieranieSlownikaKierowcow = T;
                }
            }
            else if (action.equals("pobierzZRUOM-pobierz-slownik-samochodow")){
                if (Thread_PobieranieSlownikaSamochodow == null){
                    Thread T = new Thread(serviceThreadGroup, new PobieranieSlownikaSamochodowWorker(context), "pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service");
                    T.start();
                    Thread_PobieranieSlownikaSamochodow = T;
                }
            }
            else if (action.equals("pobierzZRUOM-pobierz-slownik-skladowisk")){
                if (Thread_PobieranieSlownikaSkladowisk == null){
                    Thread T = new Thread(serviceThreadGroup, new PobieranieSlownikaSkladowiskWorker(context), "pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service");
                    T.start();
                    Thread_PobieranieSlownikaSkladowisk = T;
                }
            }
            else if (action.equals("pobierzZRUOM-pobierz-slownik-pojemnikow")){
                if (Thread_PobieranieSlownikaPojemnikow == null){
                    Thread T = new Thread(serviceThreadGroup, new PobieranieSlownikaPojemnikowWorker(context), "pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service");
                    T.start();
                    Thread_PobieranieSlownikaPojemnikow = T;
                }
            }
            else if (action.equals("pobierzZRUOM-pobierz-slownik-kodowodpadow")){
                if (Thread_PobieranieSlownikaKodowOdpadow == null){
                    Thread T = new Thread(serviceThreadGroup, new PobieranieSlownikaKodowOdpadowWorker(context), "pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service");
                    T.start();
                    Thread_PobieranieSlownikaKodowOdpadow = T;
                }
            }
            else if (action.equals("pobierzZRUOM-pobierz-slownik-frakcji")){
                if (Thread_PobieranieSlownikaFrakcji == null){
                    Thread T = new Thread(serviceThreadGroup, new PobieranieSlownikaFrakcjiWorker(context), "pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service");
                    T.start();
                    Thread_PobieranieSlownikaFrakcji = T;
                }
            }
            else if (action.equals("pobierzZRUOM-pobierz-slownik-uwag")){
                if (Thread_PobieranieSlownikaUwag == null){
                    Thread T = new Thread(serviceThreadGroup, new PobieranieSlownikaUwagWorker(context), "pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service");
                    T.start();
                    Thread_PobieranieSlownikaUwag = T;
                }
            }
            else if (action.equals("pobierzZRUOM-pobierz-slownik-firm")){
                if (Thread_PobieranieSlownikaFirm == null){
                    Thread T = new Thread(serviceThreadGroup, new PobieranieSlownikaFirmWorker(context), "pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service");
                    T.start();
                    Thread_PobieranieSlownikaFirm = T;
                }
            }
            else if (action.equals("pobierzZRUOM-pobierz-slownik-posesji")){
                if (Thread_PobieranieSlownikaPosesji == null){
                    Thread T = new Thread(serviceThreadGroup, new PobieranieSlownikaPosesjiWorker(context), "pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service");
                    T.start();
                    Thread_PobieranieSlownikaPosesji = T;
                }
            }
            else if (action.equals("pobierzZRUOM-pobierz-slownik-ulic")){
                if (Thread_PobieranieSlownikaUlic == null){
                    Thread T = new Thread(serviceThreadGroup, new PobieranieSlownikaUlicWorker(context), "pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service");
                    T.start();
                    Thread_PobieranieSlownikaUlic = T;
                }
            }



            else if (action.equals("pobierzZRUOM-daj-status-pobierania")){
                // Answers whether a route worker is recorded right now. The reply uses the same
                // action the worker sends on start and finish, so one listener handles both kinds
                // of message.
                if (Thread_PobieranieTras != null){
                    broadcastStatusPobierania(true, "pobieranieZRUOM-status-pobierania");
                }
                else{
                    broadcastStatusPobierania(false, "pobieranieZRUOM-status-pobierania");
                }
            }
            else if (action.equals("pobierzZRUOM-daj-status-pobierania-slownik-samochodow")){
                // Each dictionary status query answers from its own Thread field under that
                // dictionary's status action, in the same way as the route query above.
                if (Thread_PobieranieSlownikaSamochodow != null){
                    broadcastStatusPobierania(true, "pobieranieZRUOM-status-pobierania-slownik-samochodow");
                }
                else{
                    broadcastStatusPobierania(false, "pobieranieZRUOM-status-pobierania-slownik-samochodow");
                }
            }
            else if (action.equals("pobierzZRUOM-daj-status-pobierania-slownik-kierowcow")){
                if (Thread_PobieranieSlownikaKierowcow != null){
                    broadcastStatusPobierania(true, "pobieranieZRUOM-status-pobierania-slownik-kierowcow");
                }
                else{
                    broadcastStatusPobierania(false, "pobieranieZRUOM-status-pobierania-slownik-kierowcow");
                }
            }
            else if (action.equals("pobierzZRUOM-daj-status-pobierania-slownik-skladowisk")){
                if (Thread_PobieranieSlownikaSkladowisk != null){
                    broadcastStatusPobierania(true, "pobieranieZRUOM-status-pobierania-slownik-skladowisk");
                }
                else{
                    broadcastStatusPobierania(false, "pobieranieZRUOM-status-pobierania-slownik-skladowisk");
                }
            }
            else if (action.equals("pobierzZRUOM-daj-status-pobierania-slownik-pojemnikow")){
                if (Thread_PobieranieSlownikaPojemnikow != null){
                    broadcastStatusPobierania(true, "pobieranieZRUOM-status-pobierania-slownik-pojemnikow");
                }
                else{
                    broadcastStatusPobierania(false, "pobieranieZRUOM-status-pobierania-slownik-pojemnikow");
                }
            }
            else if (action.equals("pobierzZRUOM-daj-status-pobierania-slownik-kodowodpadow")){
                if (Thread_PobieranieSlownikaKodowOdpadow != null){
                    broadcastStatusPobierania(true, "pobieranieZRUOM-status-pobierania-slownik-kodowodpadow");
                }
                else{
                    broadcastStatusPobierania(false, "pobieranieZRUOM-status-pobierania-slownik-kodowodpadow");
                }
            }
            else if (action.equals("pobierzZRUOM-daj-status-pobierania-slownik-frakcji")){
                if (Thread_PobieranieSlownikaFrakcji != null){
                    broadcastStatusPobierania(true, "pobieranieZRUOM-status-pobierania-slownik-frakcji");
                }
                else{
                    broadcastStatusPobierania(false, "pobieranieZRUOM-status-pobierania-slownik-frakcji");
                }
            }
            else if (action.equals("pobierzZRUOM-daj-status-pobierania-slownik-uwag")){
                if (Thread_PobieranieSlownikaUwag != null){
                    broadcastStatusPobierania(true, "pobieranieZRUOM-status-pobierania-slownik-uwag");
                }
                else{
                    broadcastStatusPobierania(false, "pobieranieZRUOM-status-pobierania-slownik-uwag");
                }
            }
            else if (action.equals("pobierzZRUOM-daj-status-pobierania-slownik-firm")){
                if (Thread_PobieranieSlownikaFirm != null){
                    broadcastStatusPobierania(true, "pobieranieZRUOM-status-pobierania-slownik-firm");
                }
                else{
                    broadcastStatusPobierania(false, "pobieranieZRUOM-status-pobierania-slownik-firm");
                }
            }
            else if (action.equals("pobierzZRUOM-daj-status-pobierania-slownik-posesji")){
                if (Thread_PobieranieSlownikaPosesji != null){
                    broadcastStatusPobierania(true, "pobieranieZRUOM-status-pobierania-slownik-posesji");
                }
                else{
                    broadcastStatusPobierania(false, "pobieranieZRUOM-status-pobierania-slownik-posesji");
                }
            }
            else if (action.equals("pobierzZRUOM-daj-status-pobierania-slownik-ulic")){
                if (Thread_PobieranieSlownikaUlic != null){
                    broadcastStatusPobierania(true, "pobieranieZRUOM-status-pobierania-slownik-ulic");
                }
                else{
                    broadcastStatusPobierania(false, "pobieranieZRUOM-status-pobierania-slownik-ulic");
                }
            }

        }
    };
















    /**
     * Downloads the street dictionary in packets of 10000 rows starting from an offset saved in
     * preferences. Because the offset is saved after every packet, an interrupted download
     * continues from there on the next run instead of starting over.
     */
    class PobieranieSlownikaUlicWorker implements Runnable{
        private Settings settings = new Settings();
        private Context ctx;

        /**
         * Settings is bound to the context handed over by the receiver; the web service URL,
         * password and car code are read from it when the DataExchange is built.
         */
        public PobieranieSlownikaUlicWorker(Context pCtx){
            ctx = pCtx;
            settings.setContext(ctx);
        }

        @Override
        public void run(){
            PobieranieSlownikaUlic lista = new PobieranieSlownikaUlic();
            lista.rozpocznijPobieranie();
            lista.zakonczPobieranie();
        }

        public class PobieranieSlownikaUlic{
            private boolean isCancelled = false;

            private void Cancel(){
                isCancelled = true;
            }

            /**
             * Clears the shared field so the next start action is accepted and status queries
             * report false, then broadcasts the false status. It runs on the worker's own thread,
             * so the interrupt it sends targets that same thread.
             */
            private void zakonczPobieranie(){
                if (Thread_PobieranieSlownikaUlic != null){
                    Thread_PobieranieSlownikaUlic.interrupt();
                    Thread_PobieranieSlownikaUlic = null;
                }

                broadcastStatusPobierania(false, "pobieranieZRUOM-status-pobierania-slownik-ulic");
            }

            /**
             * The true status goes out before any network work, so listeners can show progress
             * while the first request is still pending.
             */
            private void rozpocznijPobieranie(){
                broadcastStatusPobierania(true, "pobieranieZRUOM-status-pobierania-slownik-ulic");

                Slownik slownik = new Slownik();
                slownik.pobierzSlownik();
            }

            private class Slownik{
                DataExchange de;
                /**
                 * Fstart is the 1-based row offset of the next packet, and Filosc is the packet
                 * size. Both are passed straight to the web call.
                 */
                int Fstart = 1;
                int Filosc = 10000;

                public Slownik(){
                    // The saved offset is read here and read again in pobierzSlownik, which is
                    // where the value that decides about deleting is taken.
                    Fstart = PreferencesUtils.pref_pobieranie_slownika_ulic_start(ctx);
                }

                /**
                 * Builds the DataExchange once per download. All packets of this run reuse it
                 * through the de field, so initDE must run before pobierzPaczkami.
                 */
                private void initDE(){
                    Parametry param = new Parametry();
                    param.urlTransWS = settings.getWebServiceUrl();
                    param.psswdTransWS = settings.getWebServicePassword();
                    param.kodSam = settings.getMainCarCode();
                    de = new DataExchange(param, ctx);
                }

                /**
                 * A saved offset of 1 means no partial download is pending, so the local table is
                 * emptied before the first packet. Any other offset keeps the rows already stored
                 * and continues after them.
                 */
                private void pobierzSlownik(){
                    //usuwanie slownika z bazy danych
                    //jesli slownik byl calkowicie pobrany to usuwaj, w przeciwnym wypadku kontynuuj

                    Fstart = PreferencesUtils.pref_pobieranie_slownika_ulic_start(ctx);

                    if (Fstart == 1){
                        usunSlownik();
                    }

                    //pobieranie slownika:
                    initDE();
                    pobierzPaczkami();
                }

                /**
                 * Fetches one packet and, when it holds rows, stores them, saves the advanced
                 * offset and calls itself for the next packet. The chain ends on an empty packet,
                 * a server error or a null result, so the nesting grows by one call per full
                 * packet. For example, with 25000 streets the packets start at 1, 10001 and 20001,
                 * and the one at 30001 comes back empty.
                 */
                private void pobierzPaczkami(){
                    WebServiceResultSet webServiceResultSet = de.new_GetSlownikUlic(Fstart, Filosc);

                    if (webServiceResultSet != null){
                        String val_sentError = webServiceResultSet.getSentError();

                        // A sent-error value of "1" is the branch that carries data; any other
                        // value is shown to the user as the error text.
                        if (val_sentError.equals("1")){
                            List<SlownikUlic> val_sentObject = (List<SlownikUlic>) webServiceResultSet.getSentObject();

                            // An empty first packet means the server has no streets at all; the
                            // local table was already emptied by then. An empty later packet marks
                            // the end of the data, and resetting the saved offset to 1 makes the
                            // next run delete and rebuild the whole table.
                            if (val_sentObject.size() <= 0){
                                if (Fstart == 1){
                                    //blad RUOM slownik ulic pusty - trzeba czym predzej zawiadomic dyspozytora
                                    broadcastTopNotify("Pusty słownik ulic w RUOM. Zawiadom dyspozytora!");
                                }
                                else{
                                    //jesli Fstart !=1 to ustawiamy go na 1
                                    PreferencesUtils.setPreferenceInt(ctx, "pobieranie_slownika_ulic_start", 1);
                                }
                            }
                            else{
                                // All rows of a packet go into the provider as one batch. Whether
                                // or not the batch succeeds, the offset then advances by the
                                // packet size, is saved, and the next packet is requested, e.g. 1
                                // becomes 10001.
                                ArrayList<ContentProviderOperation> batchOperation = new ArrayList<ContentProviderOperation>();

                                for (SlownikUlic slownik : val_sentObject){
                                    // withYieldAllowed lets the provider yield its transaction
                                    // between inserts of this large batch, so other readers of the
                                    // database are not blocked for the whole packet.
                                    batchOperation.add(ContentProviderOperation.newInsert(ProviderMD.SlownikUlicTMD.CONTENT_URI)
                                            .withValues(DodajUliceDoBazy(slownik))
                                            .withYieldAllowed(true)
                                            .build());
                                }

                                try{
                                    // The batch is sent to the provider by its authority string,
                                    // which has to match the authority the provider is registered
                                    // under for these URIs.
                                    ctx.getContentResolver().applyBatch("pl.welvilor.smieciarka.provider.DaneProvider", batchOperation);
                                }
                                catch (RemoteException e){
                                    // A failed batch is reported as a top notification only; the
                                    // download goes on with the next packet.
                                    broadcastTopNotify("Słownik Ulic: Błąd bazy danych. RemoteException");
                                }
                                catch (OperationApplicationException e){
                                    broadcastTopNotify("Słownik Ulic: Błąd bazy danych. OperationApplicationException");
                                }

                                //kontynuuj:
                                Fstart = Fstart+Filosc;
                                //zapisz progres:
                                PreferencesUtils.setPreferenceInt(ctx, "pobieranie_slownika_ulic_start", Fstart);
                                //kontynuuj - wywoluj ponownie ta metode:
                                pobierzPaczkami();
                            }
                        }
                        else{
                            // On a server error the saved offset stays at the last value written,
                            // so the next run resumes with the packet that failed.
                            String val_sentErrorError = webServiceResultSet.getSentError();
                            serverConnectionError("Pobieranie słownika ulic przerwane.", val_sentErrorError);
                        }
                    }
                    else{
                        // A null result set is treated as wrong connection settings rather than as
                        // an empty dictionary.
                        Log.i("ulice", "webServiceResultSet: null");
                        serverConnectionError("Błąd połączenia", "Złe ustawienia połączenia");
                    }
                }

                private void usunSlownik(){
                    // Null selection and arguments delete every row of the street table.
                    ctx.getContentResolver().delete(ProviderMD.SlownikUlicTMD.CONTENT_URI, null, null);
                }

                /**
                 * id_ulicy and uid_gminy are stored as integers. Integer.parseInt throws
                 * NumberFormatException unless both are decimal integer strings, e.g. "15" becomes
                 * 15.
                 */
                private ContentValues DodajUliceDoBazy(SlownikUlic slownik){
                    ContentValues val = new ContentValues();

                    val.put("gmina", slownik.getGmina());
                    val.put("miasto", slownik.getMiasto());
                    val.put("ulica", slownik.getUlica());
                    val.put("id_ulicy", Integer.parseInt(slownik.getIdUlicy()));
                    val.put("uid_gminy", Integer.parseInt(slownik.getUIdGminy()));

                    return val;
                }
            }
        }
    }

    /**
     * Downloads the property dictionary in packets, resuming from a saved offset like the street
     * dictionary. Here the DataExchange call writes each packet to the database itself and only
     * returns how many rows it stored.
     */
    class PobieranieSlownikaPosesjiWorker implements Runnable{
        private Settings settings = new Settings();
        private Context ctx;

        public PobieranieSlownikaPosesjiWorker(Context pCtx){
            ctx = pCtx;
            settings.setContext(ctx);
        }

        @Override
        public void run(){
            PobieranieSlownikaPosesji lista = new PobieranieSlownikaPosesji();
            lista.rozpocznijPobieranie();
            lista.zakonczPobieranie();
        }

        public class PobieranieSlownikaPosesji{
            private boolean isCancelled = false;

            private void Cancel(){
                isCancelled = true;
            }

            private void zakonczPobieranie(){
                if (Thread_PobieranieSlownikaPosesji != null){
                    Thread_PobieranieSlownikaPosesji.interrupt();
                    Thread_PobieranieSlownikaPosesji = null;
                }

                broadcastStatusPobierania(false, "pobieranieZRUOM-status-pobierania-slownik-posesji");
            }

            private void rozpocznijPobieranie(){
                broadcastStatusPobierania(true, "pobieranieZRUOM-status-pobierania-slownik-posesji");

                Slownik slownik = new Slownik();
                slownik.pobierzSlownik();
            }

            private class Slownik{
                DataExchange de;
                int Fstart = 1;
                /**
                 * Counts how many empty packets in a row have been seen. Up to three empty packets
                 * are skipped over, so a gap in the server's numbering does not end the download
                 * early.
                 */
                int proba = 1; //wieksza od 3 to znaczy ze przerywamy pobieranie adresow - omij czesc adresow

                public Slownik(){
                    Fstart = PreferencesUtils.pref_pobieranie_slownika_posesji_start(ctx);
                }

                private void initDE(){
                    Parametry param = new Parametry();
                    param.urlTransWS = settings.getWebServiceUrl();
                    param.psswdTransWS = settings.getWebServicePassword();
                    param.kodSam = settings.getMainCarCode();
                    de = new DataExchange(param, ctx);
                }

                private void pobierzSlownik(){
                    //usuwanie slownika z bazy danych
                    //jesli slownik byl calkowicie pobrany to usuwaj, w przeciwnym wypadku kontynuuj

                    Fstart = PreferencesUtils.pref_pobieranie_slownika_posesji_start(ctx);

                    if (Fstart == 1){
                        usunSlownik();
                    }

                    //pobieranie slownika:
                    initDE();
                    pobierzPaczkami();
                }

                private void pobierzPaczkami(){
                    // The packet size is read from preferences for every packet, so a changed
                    // preference applies from the next packet on.
                    int Filosc = PreferencesUtils.pref_pobieranie_slownika_wielkosc_paczki(ctx);
                    // Rows of this packet are inserted inside the call itself, so by the time a
                    // count comes back the rows are already in the table.
                    WebServiceResultSet webServiceResultSet = de.new_GetSlownikPosesji_insert_immediatelly(Fstart, Filosc);

                    if (webServiceResultSet != null){
                        //posesje z paczki trafiaja do bazy natychmiastowo

                        String val_sentError = webServiceResultSet.getSentError();

                        if (val_sentError.equals("1")){
                            //nie zwracamy tu posesji do analizy bo pobieramy je bezpośrednio do bazy w metodzie new_GetSlownikPosesji_insert_immediatelly.

                            //zwracamy ilosc posesji pobranych w paczce:
                            int val_sentObject = (Integer) webServiceResultSet.getSentObject();

                            // Trace from proba 1: the first, second and third empty packets in a
                            // row raise proba to 2, 3 and 4 while still advancing the offset. The
                            // fourth, seen with proba 4, ends the download. Any packet with rows
                            // resets proba to 1.
                            if (val_sentObject <= 0){
                                if (proba > 3){
                                    //widac nie ma juz nic do pobrania?
                                    if (Fstart == 1){
                                        //blad RUOM slownik posesji pusty - trzeba czym predzej zawiadomic dyspozytora
                                        broadcastTopNotify("Pusty słownik posesji w RUOM. Zawiadom dyspozytora!");
                                    }
                                    else{
                                        // The end is marked with a separate preference flag, and
                                        // the saved start offset keeps its last value here. The
                                        // street and company dictionaries instead reset the offset
                                        // to 1.
                                        PreferencesUtils.setPreferenceBool(ctx, "pref_pobieranie_slownika_posesji_koniec", true);
                                        proba = 1;
                                    }
                                }
                                else{
                                    // An empty packet is skipped: the offset still advances by the
                                    // packet size and is saved, so the next request asks for the
                                    // following range.
                                    proba++;

                                    Fstart = Fstart + Filosc;
                                    //zapisz progres:
                                    PreferencesUtils.setPreferenceInt(ctx, "pobieranie_slownika_posesji_start", Fstart);
                                    //kontynuuj - wywoluj ponownie ta metode:
                                    pobierzPaczkami();
                                }
                            }
                            else{
                                // A packet that stored rows resets the empty-packet counter before
                                // moving on to the next range.
                                proba = 1;
                                //kontynuuj:
                                Fstart = Fstart+Filosc;
                                //zapisz progres:
                                PreferencesUtils.setPreferenceInt(ctx, "pobieranie_slownika_posesji_start", Fstart);
                                //kontynuuj - wywoluj ponownie ta metode:
                                pobierzPaczkami();
                            }
                        }
                        else{
                            // On a server error the saved offset is left at the last packet
                            // reached, and the next run resumes there.
                            String val_sentErrorError = webServiceResultSet.getSentError();
                            serverConnectionError("Pobieranie słownika posesji przerwane.", val_sentErrorError);
                        }
                    }
                    else{
                        serverConnectionError("Błąd połączenia", "Złe ustawienia połączenia");
                    }
                }

                private void usunSlownik(){
                    // Deletes every property row; this is only reached when the saved offset is 1.
                    ctx.getContentResolver().delete(ProviderMD.SlownikPosesjiTMD.CONTENT_URI, null, null);
                }

                /**
                 * Maps one property entry onto the columns of the property dictionary table: id,
                 * town, street, house number and short name.
                 */
                private ContentValues DodajPosesjeDoBazy(SlownikPosesji slownik){
                    ContentValues val = new ContentValues();

                    val.put("id_posesji", slownik.getIdPos());
                    val.put("miasto", slownik.getMiasto());
                    val.put("ulica", slownik.getUlica());
                    val.put("nrdomu", slownik.getNrDomu());
                    val.put("nazwa_skr", slownik.getNazwaSkrocona());

                    return val;
                }
            }
        }
    }

    /**
     * Downloads the company dictionary in packets whose size comes from the shared packet-size
     * preference, resuming from its own saved offset. Entries arrive as SlownikPosesji objects but
     * are written to the company table.
     */
    class PobieranieSlownikaFirmWorker implements Runnable{
        private Settings settings = new Settings();
        private Context ctx;

        public PobieranieSlownikaFirmWorker(Context pCtx){
            ctx = pCtx;
            settings.setContext(ctx);
        }

        @Override
        public void run(){
            PobieranieSlownikaFirm lista = new PobieranieSlownikaFirm();
            lista.rozpocznijPobieranie();
            lista.zakonczPobieranie();
        }

        public class PobieranieSlownikaFirm{
            private boolean isCancelled = false;

            private void Cancel(){
                isCancelled = true;
            }

            private void zakonczPobieranie(){
                if (Thread_PobieranieSlownikaFirm != null){
                    Thread_PobieranieSlownikaFirm.interrupt();
                    Thread_PobieranieSlownikaFirm = null;
                }

                broadcastStatusPobierania(false, "pobieranieZRUOM-status-pobierania-slownik-firm");
            }

            private void rozpocznijPobieranie(){
                broadcastStatusPobierania(true, "pobieranieZRUOM-status-pobierania-slownik-firm");

                Slownik slownik = new Slownik();
                slownik.pobierzSlownik();
            }

            private class Slownik{
                DataExchange de;
                int Fstart = 1;
                int Filosc = 1000;

                public Slownik(){
                    // The preference replaces the 1000 set in the field declaration, so the stored
                    // packet size is the one that is used.
                    Filosc = PreferencesUtils.pref_pobieranie_slownika_wielkosc_paczki(ctx);
                    Fstart = PreferencesUtils.pref_pobieranie_slownika_firm_start(ctx);
                }

                private void initDE(){
                    Parametry param = new Parametry();
                    param.urlTransWS = settings.getWebServiceUrl();
                    param.psswdTransWS = settings.getWebServicePassword();
                    param.kodSam = settings.getMainCarCode();
                    de = new DataExchange(param, ctx);
                }

                private void pobierzSlownik(){
                    //usuwanie slownika z bazy danych
                    //jesli slownik byl calkowicie pobrany to usuwaj, w przeciwnym wypadku kontynuuj

                    Fstart = PreferencesUtils.pref_pobieranie_slownika_firm_start(ctx);

                    if (Fstart == 1){
                        usunSlownik();
                    }

                    //pobieranie slownika:
                    initDE();
                    pobierzPaczkami();
                }

                private void pobierzPaczkami(){
                    WebServiceResultSet webServiceResultSet = de.new_GetSlownikFirm(Fstart, Filosc);

                    if (webServiceResultSet != null){
                        String val_sentError = webServiceResultSet.getSentError();

                        if (val_sentError.equals("1")){
                            // The company list uses the property entry type, and DodajFirmeDoBazy
                            // reads the extra nr_komp value from it.
                            List<SlownikPosesji> val_sentObject = (List<SlownikPosesji>) webServiceResultSet.getSentObject();

                            // As for streets, an empty first packet means the server has no
                            // companies. An empty later packet marks the end, and resetting the
                            // offset to 1 makes the next run delete and rebuild the table.
                            if (val_sentObject.size() <= 0){
                                if (Fstart == 1){
                                    //blad RUOM slownik firm pusty - trzeba czym predzej zawiadomic dyspozytora
                                    broadcastTopNotify("Pusty słownik firm w RUOM. Zawiadom dyspozytora!");
                                }
                                else{
                                    //jesli Fstart !=1 to ustawiamy go na 1
                                    PreferencesUtils.setPreferenceInt(ctx, "pobieranie_slownika_firm_start", 1);
                                }
                            }
                            else{
                                // One batch per packet. The offset then advances by the packet
                                // size and is saved, whatever the batch result, before the next
                                // packet is requested.
                                ArrayList<ContentProviderOperation> batchOperation = new ArrayList<ContentProviderOperation>();

                                for (SlownikPosesji slownik : val_sentObject){
                                    batchOperation.add(ContentProviderOperation.newInsert(ProviderMD.SlownikFirmTMD.CONTENT_URI)
                                            .withValues(DodajFirmeDoBazy(slownik))
                                            .withYieldAllowed(true)
                                            .build());
                                }

                                try{
                                    ctx.getContentResolver().applyBatch("pl.welvilor.smieciarka.provider.DaneProvider", batchOperation);
                                }
                                catch (RemoteException e){
                                    broadcastTopNotify("Słownik Firm: Błąd bazy danych. RemoteException");
                                }
                                catch (OperationApplicationException e){
                                    broadcastTopNotify("Słownik Firm: Błąd bazy danych. OperationApplicationException");
                                }

                                //kontynuuj:
                                Fstart = Fstart+Filosc;
                                //zapisz progres:
                                PreferencesUtils.setPreferenceInt(ctx, "pobieranie_slownika_firm_start", Fstart);
                                //kontynuuj - wywoluj ponownie ta metode:
                                pobierzPaczkami();
                            }
                        }
                        else{
                            //err
                            String val_sentErrorError = webServiceResultSet.getSentError();
                            // The saved offset keeps the last value written, so a later run
                            // resumes with the packet that failed.
                            serverConnectionError("Pobieranie słownika firm przerwane.", val_sentErrorError);
                        }
                    }
                    else{
                        serverConnectionError("Błąd połączenia", "Złe ustawienia połączenia");
                    }
                }

                private void usunSlownik(){
                    ctx.getContentResolver().delete(ProviderMD.SlownikFirmTMD.CONTENT_URI, null, null);
                }

                /**
                 * Same columns as a property entry plus nr_komp, so company rows can be told apart
                 * by that number.
                 */
                private ContentValues DodajFirmeDoBazy(SlownikPosesji slownik){
                    ContentValues val = new ContentValues();

                    val.put("id_posesji", slownik.getIdPos());
                    val.put("nr_komp", slownik.getNrKomp());
                    val.put("miasto", slownik.getMiasto());
                    val.put("ulica", slownik.getUlica());
                    val.put("nrdomu", slownik.getNrDomu());
                    val.put("nazwa_skr", slownik.getNazwaSkrocona());

                    return val;
                }
            }
        }
    }

    /**
     * Downloads the whole remarks dictionary in one call. The old rows are deleted only after a
     * non-empty list has arrived, so an empty answer or a failed call leaves the previous
     * dictionary in place.
     */
    class PobieranieSlownikaUwagWorker implements Runnable{
        private Settings settings = new Settings();
        private Context ctx;

        public PobieranieSlownikaUwagWorker(Context pCtx){
            ctx = pCtx;
            settings.setContext(ctx);
        }

        @Override
        public void run(){
            PobieranieSlownikaUwag lista = new PobieranieSlownikaUwag();
            lista.rozpocznijPobieranie();
            lista.zakonczPobieranie();
        }

        public class PobieranieSlownikaUwag{
            private boolean isCancelled = false;

            private void Cancel(){
                isCancelled = true;
            }

            private void zakonczPobieranie(){
                if (Thread_PobieranieSlownikaUwag != null){
                    Thread_PobieranieSlownikaUwag.interrupt();
                    Thread_PobieranieSlownikaUwag = null;
                }

                broadcastStatusPobierania(false, "pobieranieZRUOM-status-pobierania-slownik-uwag");
            }

            private void rozpocznijPobieranie(){
                broadcastStatusPobierania(true, "pobieranieZRUOM-status-pobierania-slownik-uwag");

                Slownik slownik = new Slownik();
                slownik.pobierzSlownik();
            }

            private class Slownik{
                /**
                 * Builds its own DataExchange for the single call, since there are no packets to
                 * share it across.
                 */
                private void pobierzSlownik(){
                    Parametry param = new Parametry();
                    param.urlTransWS = settings.getWebServiceUrl();
                    param.psswdTransWS = settings.getWebServicePassword();
                    param.kodSam = settings.getMainCarCode();
                    DataExchange de = new DataExchange(param, ctx);

                    WebServiceResultSet webServiceResultSet = de.new_GetSlownikUwag();

                    if (webServiceResultSet != null){
                        String val_sentError = webServiceResultSet.getSentError();

                        if (val_sentError.equals("1")){
                            List<DisordersDictionary> val_sentObject = (List<DisordersDictionary>) webServiceResultSet.getSentObject();

                            // An empty list does not clear the local table; the user is only told
                            // to inform the dispatcher.
                            if (val_sentObject.size() <= 0){
                                //blad RUOM slownik uwag pusty - trzeba czym predzej zawiadomic dyspozytora.
                                broadcastTopNotify("Pusty słownik uwag w RUOM. Zawiadom dyspozytora!");
                            }
                            else{
                                //mamy liste:
                                usunSlownik();

                                // Rows are inserted one at a time, with no batch, right after the
                                // delete. If the worker stops midway the table keeps only the rows
                                // inserted so far.
                                for (DisordersDictionary slownik : val_sentObject){
                                    dodajUwage(slownik);
                                }
                            }
                        }
                        else{
                            //err
                            String val_sentErrorError = webServiceResultSet.getSentError();
                            serverConnectionError("Pobieranie słownika uwag przerwane.", val_sentErrorError);
                        }
                    }
                    else{
                        serverConnectionError("Błąd połączenia", "Złe ustawienia połączenia");
                    }
                }

                private void usunSlownik(){
                    ctx.getContentResolver().delete(ProviderMD.DisordersDictionaryTMD.CONTENT_URI, null, null);
                }

                /**
                 * Stores the type and text of one remark; no other columns are set here.
                 */
                private void dodajUwage(DisordersDictionary dico){
                    ContentValues cv = new ContentValues();
                    cv.put("dis_type", dico.getType());
                    cv.put("dis_text", dico.getText());
                    ctx.getContentResolver().insert(ProviderMD.DisordersDictionaryTMD.CONTENT_URI, cv);
                }
            }
        }
    }

    /**
     * Downloads the whole fraction dictionary in one call. Old rows are replaced only when the
     * server returns a non-empty list.
     */
    class PobieranieSlownikaFrakcjiWorker implements Runnable{
        private Settings settings = new Settings();
        private Context ctx;

        public PobieranieSlownikaFrakcjiWorker(Context pCtx){
            ctx = pCtx;
            settings.setContext(ctx);
        }

        @Override
        public void run(){
            PobieranieSlownikaFrakcji lista = new PobieranieSlownikaFrakcji();
            lista.rozpocznijPobieranie();
            lista.zakonczPobieranie();
        }

        public class PobieranieSlownikaFrakcji{
            private boolean isCancelled = false;

            private void Cancel(){
                isCancelled = true;
            }

            private void zakonczPobieranie(){
                if (Thread_PobieranieSlownikaFrakcji != null){
                    Thread_PobieranieSlownikaFrakcji.interrupt();
                    Thread_PobieranieSlownikaFrakcji = null;
                }

                broadcastStatusPobierania(false, "pobieranieZRUOM-status-pobierania-slownik-frakcji");
            }

            private void rozpocznijPobieranie(){
                broadcastStatusPobierania(true, "pobieranieZRUOM-status-pobierania-slownik-frakcji");

                Slownik slownik = new Slownik();
                slownik.pobierzSlownik();
            }

            private class Slownik{
                private void pobierzSlownik(){
                    Parametry param = new Parametry();
                    param.urlTransWS = settings.getWebServiceUrl();
                    param.psswdTransWS = settings.getWebServicePassword();
                    param.kodSam = settings.getMainCarCode();
                    DataExchange de = new DataExchange(param, ctx);

                    WebServiceResultSet webServiceResultSet = de.new_GetSlownikFrakcji();

                    if (webServiceResultSet != null){
                        String val_sentError = webServiceResultSet.getSentError();

                        if (val_sentError.equals("1")){
                            List<Worki> val_sentObject = (List<Worki>) webServiceResultSet.getSentObject();

                            // An empty list keeps the existing fractions and only raises the
                            // notification.
                            if (val_sentObject.size() <= 0){
                                //mamy liste, ale pusta?
                                broadcastTopNotify("Pusty słownik frakcji w RUOM. Zawiadom dyspozytora!");
                            }
                            else{
                                //mamy liste:
                                usunSlownik();

                                for (Worki slownik : val_sentObject){
                                    dodajFrakcje(slownik);
                                }
                            }
                        }
                        else{
                            //err
                            String val_sentErrorError = webServiceResultSet.getSentError();
                            serverConnectionError("Pobieranie słownika frakcji przerwane.", val_sentErrorError);
                        }
                    }
                    else{
                        serverConnectionError("Błąd połączenia", "Złe ustawienia połączenia");
                    }
                }

                private void usunSlownik(){
                    ctx.getContentResolver().delete(ProviderMD.FrakcjeTMD.CONTENT_URI, null, null);
                }

                /**
                 * kod_odpadu takes the entry's id value and kododp_new takes its waste code, so
                 * the table keeps both identifiers for each fraction along with its name, colour
                 * and container type.
                 */
                private void dodajFrakcje(Worki worek){
                    ContentValues cv = new ContentValues();
                    cv.put("kod_odpadu", worek.getIdOdpadu());
                    cv.put("nazwa", worek.getNazwa());
                    cv.put("kolor", worek.getKolor());
                    cv.put("kododp_new", worek.getKododpadu());
                    cv.put("typ_poj", worek.getTyppojemnika());

                    ctx.getContentResolver().insert(ProviderMD.FrakcjeTMD.CONTENT_URI, cv);
                }
            }
        }
    }

    /**
     * Replaces the waste-code dictionary while keeping the user's pokaz choice for every code that
     * exists both before and after the download.
     */
    class PobieranieSlownikaKodowOdpadowWorker implements Runnable{
        private Settings settings = new Settings();
        private Context ctx;

        public PobieranieSlownikaKodowOdpadowWorker(Context pCtx){
            ctx = pCtx;
            settings.setContext(ctx);
        }

        @Override
        public void run(){
            PobieranieSlownikaKodowOdpadow lista = new PobieranieSlownikaKodowOdpadow();
            lista.rozpocznijPobieranie();
            lista.zakonczPobieranie();
        }

        public class PobieranieSlownikaKodowOdpadow{
            private boolean isCancelled = false;

            private void Cancel(){
                isCancelled = true;
            }

            private void zakonczPobieranie(){
                if (Thread_PobieranieSlownikaKodowOdpadow != null){
                    Thread_PobieranieSlownikaKodowOdpadow.interrupt();
                    Thread_PobieranieSlownikaKodowOdpadow = null;
                }

                broadcastStatusPobierania(false, "pobieranieZRUOM-status-pobierania-slownik-kodowodpadow");
            }

            private void rozpocznijPobieranie(){
                broadcastStatusPobierania(true, "pobieranieZRUOM-status-pobierania-slownik-kodowodpadow");

                Slownik slownik = new Slownik();
                slownik.pobierzSlownik();
            }

            private class Slownik{
                /**
                 * Snapshot of code and pokaz pairs taken from the table before it is emptied; it
                 * is filled once per download.
                 */
                private List<Odpady> lsOdp = new ArrayList();

                public Slownik(){
                }

                private void pobierzSlownik(){
                    Parametry param = new Parametry();
                    param.urlTransWS = settings.getWebServiceUrl();
                    param.psswdTransWS = settings.getWebServicePassword();
                    param.kodSam = settings.getMainCarCode();
                    DataExchange de = new DataExchange(param, ctx);

                    WebServiceResultSet webServiceResultSet = de.new_GetSlownikKodowOdpadow();

                    if (webServiceResultSet != null){
                        String val_sentError = webServiceResultSet.getSentError();

                        if (val_sentError.equals("1")){
                            List<Odpady> val_sentObject = (List<Odpady>) webServiceResultSet.getSentObject();

                            if (val_sentObject.size() <= 0){
                                //mamy liste, ale pusta?
                                broadcastTopNotify("Pusty słownik kodów odpadów w RUOM. Zawiadom dyspozytora!");
                            }
                            else{
                                // The order matters: the snapshot has to be read before the
                                // delete, and the flags can only be restored after the new rows
                                // are in. Swapping the first two calls would lose every saved
                                // choice.
                                tymczasowaListaKodowOdpadow();
                                usunSlownik();

                                //mamy liste:
                                for (Odpady slownik : val_sentObject){
                                    dodajKodOdpadu(slownik);
                                }

                                przywracanieZaznaczeniaKodowOdpadow();
                            }
                        }
                        else{
                            //err
                            String val_sentErrorError = webServiceResultSet.getSentError();
                            serverConnectionError("Pobieranie słownika kodów odpadów przerwane.", val_sentErrorError);
                        }
                    }
                    else{
                        serverConnectionError("Błąd połączenia", "Złe ustawienia połączenia");
                    }
                }

                private void usunSlownik(){
                    ctx.getContentResolver().delete(ProviderMD.OdpadyTMD.CONTENT_URI, null, null);
                }

                /**
                 * pokaz is not set here. Codes that were in the snapshot get their old value back
                 * in the restore step; new codes keep what the insert gave them.
                 */
                private void dodajKodOdpadu(Odpady slownik){
                    ContentValues cv = new ContentValues();
                    cv.put("kod_odpadu", slownik.getIdOdpadu());
                    cv.put("nazwa_skrot", slownik.getNazwaSkrot());
                    cv.put("nazwa_pelna", slownik.getNazwaPelna());
                    ctx.getContentResolver().insert(ProviderMD.OdpadyTMD.CONTENT_URI, cv);
                }

                /**
                 * Reads every current row, sorted by code, into lsOdp, keeping only the code and
                 * the pokaz flag.
                 */
                private void tymczasowaListaKodowOdpadow(){
                    Uri uri = ProviderMD.OdpadyTMD.CONTENT_URI;
                    Cursor cs = ctx.getContentResolver().query(uri, null, null, null, "kod_odpadu");

                    while (cs.moveToNext()){
                        Odpady odp = new Odpady();
                        odp.setIdOdpadu(cursors.getStringFromCursor(cs, "kod_odpadu"));
                        odp.setPokaz(cursors.getIntFromCursor(cs, "pokaz"));
                        lsOdp.add(odp);
                    }
                    cs.close();
                }

                /**
                 * For each row now in the table, every snapshot entry with the same code updates
                 * that row's pokaz. Example: if code A had pokaz 0 before, its new row gets 0
                 * again, while a code B that was not in the snapshot is left untouched.
                 */
                private void przywracanieZaznaczeniaKodowOdpadow(){
                    Uri uri = ProviderMD.OdpadyTMD.CONTENT_URI;
                    Cursor cs = ctx.getContentResolver().query(uri, null, null, null, "kod_odpadu");

                    while (cs.moveToNext()){
                        String kododpadu = cursors.getStringFromCursor(cs, "kod_odpadu");

                        for (int x = 0; x < lsOdp.size(); x++){
                            if (kododpadu.equals(lsOdp.get(x).getIdOdpadu())){
                                updateKolejnoscOdp(cursors.getIntFromCursor(cs, "_id"), lsOdp.get(x).getPokaz());
                            }
                        }
                    }
                    cs.close();
                }

                /**
                 * The int argument is the row's _id, and it goes straight into the where clause,
                 * e.g. 7 gives the selection _id=7.
                 */
                private void updateKolejnoscOdp(int uri, int pokaz){
                    Uri muri = ProviderMD.OdpadyTMD.CONTENT_URI;
                    ContentValues cv = new ContentValues();
                    cv.put("pokaz", pokaz);
                    ctx.getContentResolver().update(muri, cv, "_id="+uri, null);
                }
            }
        }
    }

    /**
     * Replaces the container dictionary while keeping each container type's pokaz choice, using
     * the same snapshot, delete, insert and restore sequence as the waste codes.
     */
    class PobieranieSlownikaPojemnikowWorker implements Runnable{
        private Settings settings = new Settings();
        private Context ctx;

        public PobieranieSlownikaPojemnikowWorker(Context pCtx){
            ctx = pCtx;
            settings.setContext(ctx);
        }

        @Override
        public void run(){
            PobieranieSlownikaPojemnikow lista = new PobieranieSlownikaPojemnikow();
            lista.rozpocznijPobieranie();
            lista.zakonczPobieranie();
        }

        public class PobieranieSlownikaPojemnikow{
            private boolean isCancelled = false;

            private void Cancel(){
                isCancelled = true;
            }

            private void zakonczPobieranie(){
                if (Thread_PobieranieSlownikaPojemnikow != null){
                    Thread_PobieranieSlownikaPojemnikow.interrupt();
                    Thread_PobieranieSlownikaPojemnikow = null;
                }

                broadcastStatusPobierania(false, "pobieranieZRUOM-status-pobierania-slownik-pojemnikow");
            }

            private void rozpocznijPobieranie(){
                broadcastStatusPobierania(true, "pobieranieZRUOM-status-pobierania-slownik-pojemnikow");

                Slownik slownik = new Slownik();
                slownik.pobierzSlownik();
            }

            private class Slownik{
                /**
                 * Snapshot of type and pokaz pairs read before the table is emptied, used to
                 * restore the flags afterwards.
                 */
                private List<Pojemniki> lsPoj = new ArrayList();

                public Slownik(){
                }

                private void pobierzSlownik(){
                    Parametry param = new Parametry();
                    param.urlTransWS = settings.getWebServiceUrl();
                    param.psswdTransWS = settings.getWebServicePassword();
                    param.kodSam = settings.getMainCarCode();
                    DataExchange de = new DataExchange(param, ctx);

                    WebServiceResultSet webServiceResultSet = de.new_GetSlownikPojemnikow();

                    if (webServiceResultSet != null){
                        String val_sentError = webServiceResultSet.getSentError();

                        if (val_sentError.equals("1")){
                            List<Pojemniki> val_sentObject = (List<Pojemniki>) webServiceResultSet.getSentObject();

                            if (val_sentObject.size() <= 0){
                                //mamy liste, ale pusta?
                                broadcastTopNotify("Pusty słownik pojemników w RUOM. Zawiadom dyspozytora!");
                            }
                            else{
                                // The snapshot must be taken before the delete and restored after
                                // the inserts, or the saved display choices are lost.
                                tymczasowaListaPojemnikow();
                                usunSlownik();

                                //mamy liste:
                                for (Pojemniki slownik : val_sentObject){
                                    dodajPojemnik(slownik);
                                }

                                przywracanieZaznaczeniaPojemnikow();
                            }
                        }
                        else{
                            //err
                            String val_sentErrorError = webServiceResultSet.getSentError();
                            serverConnectionError("Pobieranie słownika pojemników przerwane.", val_sentErrorError);
                        }
                    }
                    else{
                        serverConnectionError("Błąd połączenia", "Złe ustawienia połączenia");
                    }
                }

                private void usunSlownik(){
                    ctx.getContentResolver().delete(ProviderMD.PojemnikiTMD.CONTENT_URI, null, null);
                }

                /**
                 * New containers are inserted with kolejnosc 0 and pokaz 1, so a type that did not
                 * exist before ends up shown. The restore step then overwrites pokaz for types
                 * found in the snapshot.
                 */
                private void dodajPojemnik(Pojemniki slownik){
                    ContentValues cv = new ContentValues();
                    cv.put("pojemnosc", slownik.getPojemnosc());
                    cv.put("typ_pojemnika", slownik.getTypPojemnika());
                    cv.put("kolejnosc", "0");
                    cv.put("pokaz", "1");
                    cv.put("opis", slownik.getOpis());
                    ctx.getContentResolver().insert(ProviderMD.PojemnikiTMD.CONTENT_URI, cv);
                }

                /**
                 * Reads every current container, sorted by type, into lsPoj, keeping only the type
                 * and pokaz.
                 */
                private void tymczasowaListaPojemnikow(){
                    Uri uri = ProviderMD.PojemnikiTMD.CONTENT_URI;
                    Cursor cs = ctx.getContentResolver().query(uri, null, null, null, "typ_pojemnika");

                    while (cs.moveToNext()){
                        Pojemniki odp = new Pojemniki();
                        odp.setTypPojemnika(cursors.getStringFromCursor(cs, "typ_pojemnika"));
                        odp.setPokaz(cursors.getIntFromCursor(cs, "pokaz"));
                        lsPoj.add(odp);
                    }
                    cs.close();
                }

                /**
                 * Matches rows by container type. A type that had pokaz 0 before the download is
                 * set back to 0 even though it was just inserted with 1.
                 */
                private void przywracanieZaznaczeniaPojemnikow(){
                    Uri uri = ProviderMD.PojemnikiTMD.CONTENT_URI;
                    Cursor cs = ctx.getContentResolver().query(uri, null, null, null, "typ_pojemnika");

                    while (cs.moveToNext()){
                        String kodPoj = cursors.getStringFromCursor(cs, "typ_pojemnika");

                        for (int x = 0; x < lsPoj.size(); x++){
                            if (kodPoj.equals(lsPoj.get(x).getTypPojemnika())){
                                updateKolejnoscPoj(cursors.getIntFromCursor(cs, "_id"), lsPoj.get(x).getPokaz());
                            }
                        }
                    }
                    cs.close();
                }

                /**
                 * Writes only the pokaz column of the row whose _id is passed in.
                 */
                private void updateKolejnoscPoj(int uri, int pokaz){
                    Uri muri = ProviderMD.PojemnikiTMD.CONTENT_URI;
                    ContentValues cv = new ContentValues();
                    cv.put("pokaz", pokaz);
                    ctx.getContentResolver().update(muri, cv, "_id="+uri, null);
                }
            }
        }
    }

    /**
     * Downloads the whole landfill dictionary in one call and replaces the local table only when
     * the list is non-empty.
     */
    class PobieranieSlownikaSkladowiskWorker implements Runnable{
        private Settings settings = new Settings();
        private Context ctx;

        public PobieranieSlownikaSkladowiskWorker(Context pCtx){
            ctx = pCtx;
            settings.setContext(ctx);
        }

        @Override
        public void run(){
            PobieranieSlownikaSkladowisk lista = new PobieranieSlownikaSkladowisk();
            lista.rozpocznijPobieranie();
            lista.zakonczPobieranie();
        }

        public class PobieranieSlownikaSkladowisk{
            private boolean isCancelled = false;

            private void Cancel(){
                isCancelled = true;
            }

            private void zakonczPobieranie(){
                if (Thread_PobieranieSlownikaSkladowisk != null){
                    Thread_PobieranieSlownikaSkladowisk.interrupt();
                    Thread_PobieranieSlownikaSkladowisk = null;
                }

                broadcastStatusPobierania(false, "pobieranieZRUOM-status-pobierania-slownik-skladowisk");
            }

            private void rozpocznijPobieranie(){
                broadcastStatusPobierania(true, "pobieranieZRUOM-status-pobierania-slownik-skladowisk");

                Slownik slownik = new Slownik();
                slownik.pobierzSlownik();
            }

            private class Slownik{
                public Slownik(){
                }

                private void pobierzSlownik(){
                    Parametry param = new Parametry();
                    param.urlTransWS = settings.getWebServiceUrl();
                    param.psswdTransWS = settings.getWebServicePassword();
                    param.kodSam = settings.getMainCarCode();
                    DataExchange de = new DataExchange(param, ctx);

                    WebServiceResultSet webServiceResultSet = de.new_GetSlownikSkladowisk();

                    if (webServiceResultSet != null){
                        String val_sentError = webServiceResultSet.getSentError();

                        if (val_sentError.equals("1")){
                            List<Skladowiska> val_sentObject = (List<Skladowiska>) webServiceResultSet.getSentObject();

                            if (val_sentObject.size() <= 0){
                                //mamy liste, ale pusta?
                                broadcastTopNotify("Pusty słownik składowisk w RUOM. Zawiadom dyspozytora!");
                            }
                            else{
                                //mamy liste:
                                usunSlownik();

                                for (Skladowiska slownik : val_sentObject){
                                    dodajSkladowisko(slownik);
                                }
                            }
                        }
                        else{
                            //err
                            String val_sentErrorError = webServiceResultSet.getSentError();
                            serverConnectionError("Pobieranie słownika składowisk przerwane.", val_sentErrorError);
                        }
                    }
                    else{
                        serverConnectionError("Błąd połączenia", "Złe ustawienia połączenia");
                    }
                }

                private void usunSlownik(){
                    ctx.getContentResolver().delete(ProviderMD.SkladowiskaTMD.CONTENT_URI, null, null);
                }

                /**
                 * Stores the code and both names of one landfill.
                 */
                private void dodajSkladowisko(Skladowiska slownik){
                    ContentValues cv = new ContentValues();
                    cv.put("kod", slownik.getKod());
                    cv.put("nazwa_pelna", slownik.getNazwaPelna());
                    cv.put("nazwa_skrot", slownik.getNazwaSkrot());
                    ctx.getContentResolver().insert(ProviderMD.SkladowiskaTMD.CONTENT_URI, cv);
                }
            }
        }
    }

    /**
     * Downloads the whole vehicle dictionary and replaces the local table only when the server
     * returns at least one vehicle.
     */
    class PobieranieSlownikaSamochodowWorker implements Runnable{
        private Settings settings = new Settings();
        private Context ctx;

        public PobieranieSlownikaSamochodowWorker(Context pCtx){
            ctx = pCtx;
            settings.setContext(ctx);
        }

        @Override
        public void run(){
            PobieranieSlownikaSamochodow lista = new PobieranieSlownikaSamochodow();
            lista.rozpocznijPobieranie();
            lista.zakonczPobieranie();
        }

        public class PobieranieSlownikaSamochodow{
            private boolean isCancelled = false;

            private void Cancel(){
                isCancelled = true;
            }

            private void zakonczPobieranie(){
                if (Thread_PobieranieSlownikaSamochodow != null){
                    Thread_PobieranieSlownikaSamochodow.interrupt();
                    Thread_PobieranieSlownikaSamochodow = null;
                }

                broadcastStatusPobierania(false, "pobieranieZRUOM-status-pobierania-slownik-samochodow");
            }

            private void rozpocznijPobieranie(){
                broadcastStatusPobierania(true, "pobieranieZRUOM-status-pobierania-slownik-samochodow");

                Slownik slownik = new Slownik();
                slownik.pobierzSlownik();
            }

            private class Slownik{
                public Slownik(){
                }

                private void pobierzSlownik(){
                    Parametry param = new Parametry();
                    param.urlTransWS = settings.getWebServiceUrl();
                    param.psswdTransWS = settings.getWebServicePassword();
                    param.kodSam = settings.getMainCarCode();
                    DataExchange de = new DataExchange(param, ctx);

                    WebServiceResultSet webServiceResultSet = de.new_GetSlownikSamochodow();

                    if (webServiceResultSet != null){
                        String val_sentError = webServiceResultSet.getSentError();

                        if (val_sentError.equals("1")){
                            List<Cars> val_sentObject = (List<Cars>) webServiceResultSet.getSentObject();

                            if (val_sentObject.size() <= 0){
                                //mamy liste, ale pusta?
                                broadcastTopNotify("Pusty słownik samochodów w RUOM. Zawiadom dyspozytora!");
                            }
                            else{
                                //mamy liste:
                                usunSlownik();

                                for (Cars slownik : val_sentObject){
                                    dodajSamochod(slownik);
                                }
                            }
                        }
                        else{
                            //err
                            String val_sentErrorError = webServiceResultSet.getSentError();
                            serverConnectionError("Pobieranie słownika samochodów przerwane.", val_sentErrorError);
                        }
                    }
                    else{
                        serverConnectionError("Błąd połączenia", "Złe ustawienia połączenia");
                    }
                }

                private void usunSlownik(){
                    ctx.getContentResolver().delete(ProviderMD.CarsTMD.CONTENT_URI, null, null);
                }

                /**
                 * Stores the vehicle code with its registration number.
                 */
                private void dodajSamochod(Cars slownik){
                    ContentValues cv = new ContentValues();
                    cv.put("kod_sam", slownik.getCarCode());
                    cv.put("nr_rej", slownik.getLicenseNumber());
                    ctx.getContentResolver().insert(ProviderMD.CarsTMD.CONTENT_URI, cv);
                }
            }
        }
    }

    /**
     * Downloads the whole driver dictionary and replaces the local table only when the list is
     * non-empty.
     */
    class PobieranieSlownikaKierowcowWorker implements Runnable{
        private Settings settings = new Settings();
        private Context ctx;

        public PobieranieSlownikaKierowcowWorker(Context pCtx){
            ctx = pCtx;
            settings.setContext(ctx);
        }

        @Override
        public void run(){
            // The log line marks the worker's start, before the true status broadcast.
            Log.i("pobieranieX", "pobieranie slownika kierowcow rozpoczete");
            PobieranieSlownikaKierowcow lista = new PobieranieSlownikaKierowcow();
            lista.rozpocznijPobieranie();
            lista.zakonczPobieranie();
        }

        public class PobieranieSlownikaKierowcow{
            private void zakonczPobieranie(){
                if (Thread_PobieranieSlownikaKierowcow != null){
                    Thread_PobieranieSlownikaKierowcow.interrupt();
                    Thread_PobieranieSlownikaKierowcow = null;
                }

                broadcastStatusPobierania(false, "pobieranieZRUOM-status-pobierania-slownik-kierowcow");
            }

            private void rozpocznijPobieranie(){
                broadcastStatusPobierania(true, "pobieranieZRUOM-status-pobierania-slownik-kierowcow");

                Slownik slownik = new Slownik();
                slownik.pobierzSlownik();
            }

            private class Slownik{
                public Slownik(){
                }

                private void pobierzSlownik(){
                    Parametry param = new Parametry();
                    param.urlTransWS = settings.getWebServiceUrl();
                    param.psswdTransWS = settings.getWebServicePassword();
                    param.kodSam = settings.getMainCarCode();
                    DataExchange de = new DataExchange(param, ctx);

                    WebServiceResultSet webServiceResultSet = de.new_GetSlownikKierowcow();

                    if (webServiceResultSet != null){
                        String val_sentError = webServiceResultSet.getSentError();

                        if (val_sentError.equals("1")){
                            List<Kierowcy> val_sentObject = (List<Kierowcy>) webServiceResultSet.getSentObject();

                            if (val_sentObject.size() <= 0){
                                //mamy liste, ale pusta?
                                broadcastTopNotify("Pusty słownik kierowców w RUOM. Zawiadom dyspozytora!");
                            }
                            else{
                                //mamy liste:
                                usunSlownik();

                                for (Kierowcy slownik : val_sentObject){
                                    dodajKierowce(slownik);
                                }
                            }
                        }
                        else{
                            //err
                            String val_sentErrorError = webServiceResultSet.getSentError();
                            serverConnectionError("Pobieranie słownika kierowców przerwane.", val_sentErrorError);
                        }
                    }
                    else{
                        serverConnectionError("Błąd połączenia", "Złe ustawienia połączenia");
                    }
                }

                private void usunSlownik(){
                    ctx.getContentResolver().delete(ProviderMD.KierowcyTMD.CONTENT_URI, null, null);
                }

                /**
                 * Stores the driver number, name and driver value of one entry.
                 */
                private void dodajKierowce(Kierowcy slownik){
                    ContentValues cv = new ContentValues();
                    cv.put("nr_kierow", slownik.getNrKierow());
                    cv.put("nazwa", slownik.getNazwa());
                    cv.put("kierowca", slownik.getKierowca());
                    ctx.getContentResolver().insert(ProviderMD.KierowcyTMD.CONTENT_URI, cv);
                }
            }
        }
    }

    /**
     * Checks that the configured web service can be reached. It writes nothing to the database and
     * always ends with a dialog, either a success message or the connection error text.
     */
    class PobieranieTestPolaczeniaWorker implements Runnable{
        private Settings settings = new Settings();
        private Context ctx;

        public PobieranieTestPolaczeniaWorker(Context pCtx){
            ctx = pCtx;
            settings.setContext(ctx);
        }

        @Override
        public void run(){
            PobieranieTestPolaczenia lista = new PobieranieTestPolaczenia();
            lista.rozpocznijPobieranie();
            lista.zakonczPobieranie();
        }

        public class PobieranieTestPolaczenia{
            private void zakonczPobieranie(){
                if (Thread_PobieranieTestPolaczenia != null){
                    Thread_PobieranieTestPolaczenia.interrupt();
                    Thread_PobieranieTestPolaczenia = null;
                }

                broadcastStatusPobierania(false, "pobieranieZRUOM-status-pobierania-test_polaczenia");
            }

            private void rozpocznijPobieranie(){
                Log.i("TEST","wlacz testowanie");
                broadcastStatusPobierania(true, "pobieranieZRUOM-status-pobierania-test_polaczenia");

                Slownik slownik = new Slownik();
                slownik.pobierzSlownik();
            }

            private class Slownik{
                private void pobierzSlownik(){
                    Parametry param = new Parametry();
                    param.urlTransWS = settings.getWebServiceUrl();
                    param.psswdTransWS = settings.getWebServicePassword();
                    param.kodSam = settings.getMainCarCode();
                    DataExchange de = new DataExchange(param, ctx);

                    // Uses the same Settings values as every download, so a successful test shows
                    // that the URL, password and car code accepted by the server are the ones the
                    // workers will use.
                    WebServiceResultSet webServiceResultSet = de.new_TestujPolaczenie();

                    if (webServiceResultSet != null){
                        String val_sentError = webServiceResultSet.getSentError();

                        // Only the sent-error value "1" counts as success; any other value is
                        // shown as the error text.
                        if (val_sentError.equals("1")){
                            Log.i("TEST","ok");
                            broadcastDialogPlain("Połączenie z serwerem", "Połączenie udane");
                        }
                        else{
                            Log.i("TEST","blad 1");
                            //err
                            String val_sentErrorError = webServiceResultSet.getSentError();
                            serverConnectionError("Próba połączenia nieudana.", val_sentErrorError);
                        }
                    }
                    else{
                        Log.i("TEST","blad 2");
                        serverConnectionError("Błąd połączenia", "Złe ustawienia połączenia");
                    }
                }
            }
        }
    }

    /**
     * Downloads routes and their properties for the date and day count worked out in the receiver,
     * then refreshes the container dictionary in the same thread.
     */
    class PobieranieTrasWorker implements Runnable{
        private Settings settings = new Settings();
        private Context ctx;
        private String dniNaprzod;
        private String data;

        /**
         * The argument order is context, date, then day count, and it must match the call in the
         * receiver, since both values are plain strings.
         */
        public PobieranieTrasWorker(Context pCtx, String data, String dniNaprzod){
            ctx = pCtx;
            settings.setContext(ctx);
            this.dniNaprzod = dniNaprzod;
            this.data = data;
        }

        @Override
        public void run(){
            Log.i("pobieranieX", "pobieranie rozpoczete");
            Pobieranie pobieranie = new Pobieranie();
            pobieranie.pobierzTrasy(data, dniNaprzod);
            pobieranie.pobierzSlownikPojemnikow();
            pobieranie.zakonczPobieranie();
        }

        public class Pobieranie{
            /**
             * When set, pobierzSlownikPojemnikow skips the container refresh and returns false.
             */
            private boolean isCancelled = false;
            /**
             * Snapshot of container types and their pokaz flags, used to restore the flags after
             * the container table is rebuilt.
             */
            private List<Pojemniki> lsPoj        = new ArrayList();

            private void Cancel(){
                isCancelled = true;
            }

            /**
             * Clears the route field so a new route request is accepted, then broadcasts the false
             * route status that status queries also use.
             */
            private void zakonczPobieranie(){
                if (Thread_PobieranieTras != null){
                    Thread_PobieranieTras.interrupt();
                    Thread_PobieranieTras = null;
                }

                broadcastStatusPobierania(false, "pobieranieZRUOM-status-pobierania");
                Log.i("pobieranieX", "pobieranie zakonczone");
            }

            /**
             * Fetches the route list for the date and day count, and for each route not yet stored
             * inserts it and then downloads its properties. Each new route therefore costs one
             * more web call.
             */
            private void pobierzTrasy(String data, String dniNaprzod){
                Log.i("pobieranieX", "pobieranie na dzień:"+data+", "+dniNaprzod);

                Parametry parameters = new Parametry();
                parameters.urlTransWS = settings.getWebServiceUrl();
                parameters.psswdTransWS = settings.getWebServicePassword();
                parameters.kodSam = settings.getMainCarCode();

                DataExchange de = new DataExchange(parameters, ctx);
                // The car code sent with the request comes from PreferencesUtils, while the
                // DataExchange parameters take theirs from Settings.
                WebServiceResultSet obiektTrasa =  de.GetSmieTrasy(data, PreferencesUtils.pref_main_car_code(ctx), dniNaprzod);

                if (obiektTrasa != null){
                    String sentError = obiektTrasa.getSentError();

                    if (sentError.equals("1")){
                        List<Trasy2> lsTrasy = (List<Trasy2>) obiektTrasa.getSentObject();

                        // An empty list only raises the notice; the loop below then runs zero
                        // times.
                        if (lsTrasy.size() <= 0){
                            //brak tras do pobrania
                            broadcastBrakTrasDoPobrania("Brak tras do pobrania");
                        }

                        for (Trasy2 trasy : lsTrasy){
                            // A route already stored with the same list number and execution date
                            // is skipped, so downloading the same range twice does not duplicate
                            // routes or their properties.
                            boolean listaJestJuzWBazie = sprawdzCzyTrasaJuzJest(trasy.getNumerListy(), trasy.getDataRelizacji());

                            if (!listaJestJuzWBazie){
                                dodajTrase(trasy);
                            }
                        }
                    }
                    else{
                        String err = obiektTrasa.getSentError();
                        serverConnectionError("Pobieranie tras przerwane.", err);
                    }
                }
                else{
                    serverConnectionError("Błąd połączenia", "Złe ustawienia połączenia");
                }
            }

            /**
             * Returns true when at least one stored route matches both the list number and the
             * execution date. The cursor is closed before returning.
             */
            public boolean sprawdzCzyTrasaJuzJest(String idListy, String data){
                Uri uri = ProviderMD.TrasyTableMetaData.CONTENT_URI;

                String where = "nr_listy=? AND data_real=?";
                String[] whereArgs = {String.valueOf(idListy), String.valueOf(data)};

                Cursor cursor = ctx.getContentResolver().query(uri, null, where, whereArgs, "data_listy");

                int i = cursor.getCount();
                boolean zwrot;
                if (i > 0){
                    zwrot = true;
                }
                else{
                    zwrot = false;
                }
                cursor.close();

                return zwrot;
            }

            /**
             * The route row has to be inserted first, because its new local id is what links the
             * downloaded properties to it.
             */
            private void dodajTrase(Trasy2 trasa){
                ContentValues val = new ContentValues();

                val.put("unique_id_listy", trasa.getIdListy());
                val.put("nr_listy", trasa.getNumerListy());
                val.put("rejon", trasa.getRejon());
                val.put("kod_sam", trasa.getKodSam());
                val.put("zmiana", trasa.getZmiana());
                val.put("data_listy", trasa.getDataListy());
                val.put("data_real", trasa.getDataRelizacji());
                val.put("wyslana", trasa.getWyslana());
                val.put("zatwierdz", trasa.getZatwierdz());
                val.put("dousuniecia", "false");
                val.put("czysegreg", trasa.getCzySegreg());

                val.put("frakcja1", trasa.getFrakcja1());
                val.put("frakcja2", trasa.getFrakcja2());
                val.put("frakcja3", trasa.getFrakcja3());
                val.put("frakcja4", trasa.getFrakcja4());
                val.put("frakcja5", trasa.getFrakcja5());

                // The returned URI ends in the new row's id; ContentUris.parseId reads it further
                // down.
                Uri lastUri = ctx.getContentResolver().insert(ProviderMD.TrasyTableMetaData.CONTENT_URI, val);

                String nrListy = trasa.getNumerListy();
                String czysegreg = trasa.getCzySegreg();

                // Only the exact value "1" chooses the segregated variant. null, an empty string,
                // "0" or any other text all leave it false.
                boolean czysegreg2 = false;
                if (czysegreg != null){
                    if (czysegreg.isEmpty() != true){
                        if (czysegreg.equals("1")){
                            czysegreg2 = true;
                        }
                    }
                }

                // The five fraction values of the route are passed to the property call as an
                // array in order, fraction 1 first.
                int ilosc = 5;
                int[] v1 = new int[ilosc];

                v1[0] = trasa.getFrakcja1();
                v1[1] = trasa.getFrakcja2();
                v1[2] = trasa.getFrakcja3();
                v1[3] = trasa.getFrakcja4();
                v1[4] = trasa.getFrakcja5();

                // The local id is passed on as a decimal string, e.g. a row URI ending in 42 gives
                // "42".
                long idListy = ContentUris.parseId(lastUri);

                this.pobierzPosesje(nrListy, Long.toString(idListy), v1, czysegreg2);
            }

            /**
             * Downloads the properties of one route, inserts each one, and confirms the download
             * to the server only when every property was stored.
             */
            private void pobierzPosesje(String nrListy, String idListy, int[] v1, boolean czysegreg){
                Log.i("posss","pobieranie posesji:"+nrListy);

                Parametry parameters = new Parametry();
                parameters.urlTransWS = settings.getWebServiceUrl();
                parameters.psswdTransWS = settings.getWebServicePassword();
                parameters.kodSam = settings.getMainCarCode();

                DataExchange de = new DataExchange(parameters, ctx);
                List<Posesje2> lsPosesje = null;

                // Segregated routes use the bag variant of the property call; all others use the
                // plain one. Both take the same arguments.
                if (czysegreg == true){
                    lsPosesje = de.GetSmiePosesjeWorki(nrListy, idListy, v1);
                }
                else{
                    lsPosesje = de.new_GetSmiePosesje(nrListy, idListy, v1);
                }

                // riLi is the number of properties received, compared below with the number
                // actually inserted.
                int riLi = lsPosesje.size();

                int ileJuzDodalem = 0;

                for (Posesje2 posesja : lsPosesje){
                    ileJuzDodalem = ileJuzDodalem+dodajPosesje(posesja);
                }

                // Example: 12 received and 12 inserted sends the confirmation, while 11 of 12 does
                // not. A route with no properties gives 0 of 0 and is confirmed too.
                if (ileJuzDodalem == riLi){
                    de.SetPalmSmieZatwierdzPobranie(nrListy, "0");
                }

            }

            /**
             * Returns 1 when the insert produced a URI and 0 otherwise, so the caller can count
             * successful inserts.
             */
            private int dodajPosesje(Posesje2 posesja){
                ContentValues val = new ContentValues();

                val.put("id_posesji", posesja.getPosesjeID());
                val.put("unique_id_listy", posesja.getPosesjeUniqueIdListy());
                val.put("id_listy", posesja.getPosesjeIdListy());
                val.put("kolejnosc", posesja.getPosesjeKolejnosc());
                val.put("ulica", posesja.getPosesjeUlica());
                val.put("miasto", posesja.getPosesjeMiasto());
                val.put("nr", posesja.getPosesjeNrDomu());
                val.put("ilosc_pojemnikow", posesja.getPosesjeIloscPojemnikow());
                val.put("typ_pojemnika", posesja.getPosesjeTypPojemnika());
                val.put("pojemnosc", posesja.getPosesjePojemnosc());
                val.put("informacja", posesja.getPosesjeInformacja());
                val.put("uwagi", posesja.getPosesjeUwagi());
                val.put("uwagi_dojazd", posesja.getPosesjeUwagiDojazd());

                //ilości zabranych pojemników posegregowanych:
                val.put("ilosc_zabranych", posesja.getPosesjeIloscZabranych());
                val.put("ilosc_zabr_work1", posesja.getPosesjeIloscZabranych1());
                val.put("ilosc_zabr_work2", posesja.getPosesjeIloscZabranych2());
                val.put("ilosc_zabr_work3", posesja.getPosesjeIloscZabranych3());
                val.put("ilosc_zabr_work4", posesja.getPosesjeIloscZabranych4());
                val.put("ilosc_zabr_work5", posesja.getPosesjeIloscZabranych5());

                //set pustych rekordów powiadamiających
                val.put("ilosc_wyd_work1", "0");
                // All five issued-container counts start at 0 and all five container names start
                // empty, since nothing has been handed out yet for a freshly downloaded property.
                val.put("ilosc_wyd_work2", "0");
                val.put("ilosc_wyd_work3", "0");
                val.put("ilosc_wyd_work4", "0");
                val.put("ilosc_wyd_work5", "0");

                val.put("poj_wyd_work1", "");
                val.put("poj_wyd_work2", "");
                val.put("poj_wyd_work3", "");
                val.put("poj_wyd_work4", "");
                val.put("poj_wyd_work5", "");

                //pojemności w kubikach zabranych:
                val.put("poj_zabr_work1", posesja.getPosesjePojemnoscZabranych1());
                // Collected volumes for the five fractions are copied as received, next to the
                // collected counts above.
                val.put("poj_zabr_work2", posesja.getPosesjePojemnoscZabranych2());
                val.put("poj_zabr_work3", posesja.getPosesjePojemnoscZabranych3());
                val.put("poj_zabr_work4", posesja.getPosesjePojemnoscZabranych4());
                val.put("poj_zabr_work5", posesja.getPosesjePojemnoscZabranych5());

                val.put("dl_geogr", posesja.getSzerGeogr());
                val.put("szer_geogr", posesja.getDlugoscGeogr());

                //inicjowanie 4 kolumn obliczeniowych:
                double geogr = 0;
                double geogrDl = 0;

                // A missing or non-numeric coordinate is stored as 0. parseDouble throws
                // NullPointerException for null and NumberFormatException for bad text, and both
                // are caught, which gives sine 0 and cosine 1 below.
                try{
                    geogr = Double.parseDouble(posesja.getSzerGeogr());
                }
                catch (Exception e){
                    geogr = 0;
                }

                try{
                    geogrDl = Double.parseDouble(posesja.getDlugoscGeogr());
                }
                catch (Exception e){
                    geogrDl = 0;
                }

                //dodawanie obliczonych współrzędnych:
                try{
                    // The sines and cosines of the coordinates in radians are stored with the row.
                    // For a latitude of 52 degrees: 0.9076 radians, sine about 0.788, cosine about
                    // 0.616.
                    val.put("sin_lat_rad", Math.sin(deg2rad(geogr)));
                    val.put("sin_lon_rad", Math.sin(deg2rad(geogrDl)));
                    val.put("cos_lat_rad", Math.cos(deg2rad(geogr)));
                    val.put("cos_lon_rad", Math.cos(deg2rad(geogrDl)));
                }
                catch (Exception e){

                }

                val.put("nr_rekordu", posesja.getPosesjeNrRekordu());

                val.put("kolej1", posesja.getPosesjeKolejnosc1());
                val.put("kolej2", posesja.getPosesjeKolejnosc2());
                val.put("opis_kol", posesja.getPosesjeOpisKolumny());
                val.put("nazwa_kth", posesja.getPosesjeNazwaKontrahenta());

                //sprawdz czy posesja odwiedzona:
                val.put("czyOk", "0");

                // Marks the row as coming from a route download rather than from the property
                // dictionary.
                val.put("slownik_pos", "0");

                val.put("b_id_gm", posesja.getIdGminy());

                //inicjowanie 2 kolumn:
                val.put("special_nrdomu_int", this.nrDomuToInt(posesja.getPosesjeNrDomu()));
                // Together with the integer column just above, this splits the house number into
                // its leading number and the text left after removing every digit. For example
                // "12B" gives 12 and "B".
                val.put("special_nrdomu_str", this.nrDomuRest(posesja.getPosesjeNrDomu()));

                //inicjowanie na pusty stan:
                val.put("modified", "");
                // Together with the empty modified value just above, these columns are copied
                // straight from the downloaded property without conversion.
                val.put("nr_komp", posesja.getNrKomp());
                val.put("ilosc_max", posesja.getIloscMax());

                val.put("niezam", posesja.getNiezamieszkala());
                val.put("typk2limit", posesja.getTypk2Limit());
                val.put("os_nie_seg", posesja.getOsobaNieSegreguje());
                val.put("rfid", posesja.getRfid());
                val.put("nr_wewn", posesja.getNrWewn());
                val.put("nr_zlec", posesja.getNrZlec());

                // Properties are inserted one by one, unlike the batched container inserts, so
                // each insert's result can be counted.
                Uri lastUri = ctx.getContentResolver().insert(ProviderMD.PosesjeTMD.CONTENT_URI, val);
                if (lastUri != null){
                    int licznik = 1;
                    return licznik;
                }
                else{
                    return 0;
                }
            }

            /**
             * Returns the leading digits of a house number. "12a" becomes "12a" after replacement,
             * the first non-digit is at index 2, so the result is 12. "a5" gives 0 because its
             * first character is not a digit, a number with no digits gives 0, and null or a
             * number too large for int is caught and gives 0.
             */
            private Integer nrDomuToInt(String s){
                int val = 0;

                try{
                    // Every non-digit character, spaces included, is replaced by the letter a, so
                    // indexOf("a") finds the first non-digit. Leading and trailing spaces are
                    // trimmed first.
                    String s2 = s.trim().replaceAll("[\\D]", "a");
                    int indexOf = s2.indexOf("a");

                    if (indexOf == -1){
                        //same cyfry w numerze:

                        if (!s2.isEmpty()){
                            val = Integer.parseInt(s2);
                        }
                        else{
                            val = 0;
                        }
                    }
                    else if (indexOf == 0){
                        val = 0;
                    }
                    else{
                        String pobranaWartosc = s2.substring(0, indexOf);
                        val = Integer.parseInt(pobranaWartosc);
                    }
                }
                catch (Exception e){
                    val = 0;
                }

                return val;
            }

            /**
             * Removes every digit and keeps the rest in order, e.g. "12/3b" gives "/b".
             */
            private String nrDomuRest(String s){
                return s.replaceAll("[0-9]", "");
            }

            /**
             * Rebuilds the container table from the web service while keeping the pokaz flags:
             * snapshot, delete, batch insert, restore. Every exception inside is swallowed, and
             * the method returns true unless the cancel flag is set.
             */
            private boolean pobierzSlownikPojemnikow(){
                if (!isCancelled){
                    Log.i("pobieranieX","pobieram");

                    try{
                        List<Pojemniki> lsPojemnikow = new ArrayList();

                        Parametry parameters = new Parametry();
                        parameters.urlTransWS = settings.getWebServiceUrl();
                        parameters.psswdTransWS = settings.getWebServicePassword();
                        parameters.kodSam = settings.getMainCarCode();

                        DataExchange de = new DataExchange(parameters, ctx);
                        // The result replaces the empty list created above; an empty result skips
                        // the whole rebuild.
                        lsPojemnikow = de.GetSmiePojemniki();

                        if (!lsPojemnikow.isEmpty()){
                            // The snapshot must be read before the delete, and the restore runs
                            // only after the batch insert.
                            tymczasowaListaPojemnikow();
                            usunWszystkiePojemniki();

                            //robimy batch:
                            ArrayList<ContentProviderOperation> BatchOp = new ArrayList();
                            ContentResolver resolver = ctx.getContentResolver();

                            for (int x = 0; x < lsPojemnikow.size(); x++){
                                Pojemniki p = lsPojemnikow.get(x);
                                // Each container becomes one insert operation built by
                                // dodajPojemnik; all of them are applied together as one batch.
                                BatchOp.add(ContentProviderOperation.newInsert(ProviderMD.PojemnikiTMD.CONTENT_URI).withValues(dodajPojemnik(p)).withYieldAllowed(true).build());
                            }

                            try{
                                // A failed batch only prints its stack trace, and the restore step
                                // still runs on whatever the table holds.
                                resolver.applyBatch("pl.welvilor.smieciarka.provider.DaneProvider", BatchOp);
                            }
                            catch (RemoteException e){
                                e.printStackTrace();
                            }
                            catch (OperationApplicationException e){
                                e.printStackTrace();
                            }
                            przywracanieZaznaczeniaPojemnikow();
                        }
                    }
                    catch (Exception e){
                    }

                    return true;
                }
                else{
                    Log.i("pobieranieX","cancelowane");
                    return false;
                }
            }

            /**
             * Inserts new containers with kolejnosc 0 and pokaz 1, the same defaults as the
             * dictionary worker. Any exception makes it return null instead of values.
             */
            private ContentValues dodajPojemnik(Pojemniki p){
                ContentValues cv = new ContentValues();

                try{
                    cv.put("pojemnosc", p.getPojemnosc());
                    cv.put("typ_pojemnika", p.getTypPojemnika());
                    cv.put("kolejnosc", "0");
                    cv.put("pokaz", "1");
                    cv.put("opis", p.getOpis());
                    return cv;
                }
                catch (Exception e){
                    return null;
                }

            }

            /**
             * Empties the whole container table; a failure is ignored and the inserts still
             * follow.
             */
            private void usunWszystkiePojemniki(){
                try{
                    ctx.getContentResolver().delete(ProviderMD.PojemnikiTMD.CONTENT_URI, null, null);
                }
                catch (Exception e){
                }
            }

            /**
             * Reads the current container type and pokaz pairs into lsPoj; a failure leaves the
             * snapshot partly filled or empty.
             */
            private void tymczasowaListaPojemnikow(){
                try{
                    Uri uri = ProviderMD.PojemnikiTMD.CONTENT_URI;
                    Cursor cs = ctx.getContentResolver().query(uri, null, null, null, "typ_pojemnika");

                    while (cs.moveToNext()){
                        Pojemniki odp = new Pojemniki();
                        odp.setTypPojemnika(cursors.getStringFromCursor(cs, "typ_pojemnika"));
                        odp.setPokaz(cursors.getIntFromCursor(cs, "pokaz"));
                        lsPoj.add(odp);
                    }
                    cs.close();
                }
                catch (Exception e){
                }
            }

            /**
             * Sets pokaz back on every new row whose type matches a snapshot entry. A type that
             * was hidden before the download therefore stays hidden.
             */
            private void przywracanieZaznaczeniaPojemnikow(){
                try{
                    Uri uri = ProviderMD.PojemnikiTMD.CONTENT_URI;
                    Cursor cs = ctx.getContentResolver().query(uri, null, null, null, "typ_pojemnika");

                    while (cs.moveToNext()){
                        String kodPoj = cursors.getStringFromCursor(cs, "typ_pojemnika");

                        for (int x = 0; x < lsPoj.size(); x++){
                            if (kodPoj.equals(lsPoj.get(x).getTypPojemnika())){
                                updateKolejnoscPoj(cursors.getIntFromCursor(cs, "_id"), lsPoj.get(x).getPokaz());
                            }
                        }
                    }
                    cs.close();
                }
                catch (Exception e){
                }
            }

            /**
             * Updates only the pokaz column of the row whose _id is passed in.
             */
            private void updateKolejnoscPoj(int uri, int pokaz){
                try{
                    Uri muri = ProviderMD.PojemnikiTMD.CONTENT_URI;
                    ContentValues cv = new ContentValues();
                    cv.put("pokaz", pokaz);
                    ctx.getContentResolver().update(muri, cv, "_id="+uri, null);
                }
                catch (Exception e){
                }
            }

            /**
             * Converts degrees to radians, e.g. 180 gives π and 90 gives about 1.5708.
             */
            private double deg2rad(double deg){
                return (deg*Math.PI/180.0);
            }
        }
    }
}
