/*
 * Runs the start-of-work screen. It makes sure PobierzZRUOM_service is running and asks it,
 * through local broadcasts, to download dictionaries and routes according to the preferences. It
 * enables the start button only when the fragments report dictionaries, routes and czyszczenie as
 * ready and no connection error has been seen. The service replies through the broadcast receiver,
 * which is registered only between onResume and onPause. Route status goes on to
 * RozpoczeciePracyTrasyFragment, which calls setTrasyStatus back here, while the dictionaries
 * fragment calls setSlownikiOKStatus. Pressing the button opens Main and closes this screen.
 */
package pl.welvilor.smieciarka.nowe.rozpoczecie_pracy;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.ekran_glowny.Main;
import pl.welvilor.smieciarka.nowe.preferences.PreferencesUtils;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.nowe.transmisja_danych.TransmisjaDanych_intefrace;
import pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service;

public class RozpoczeciePracyPobieranie extends ExtendedActivity implements TransmisjaDanych_intefrace, RozpoczeciePracy_intefrace {

    /**
     * Last state reported by the service's status broadcast; the routes fragment shows true as a
     * download in progress. onResume resets it to false when it has to start the service.
     */
    public boolean serviceStatus = false;
    /**
     * Set once the dictionaries have been requested; onResume reads it to avoid requesting them
     * again while the service is already running.
     */
    private boolean rozpoczecieUruchomione = false;
    /**
     * These three readiness flags start false and change only through the
     * RozpoczeciePracy_intefrace callbacks; the start button needs all three true.
     */
    protected boolean slownikiStatus = false;
    protected boolean trasyStatus = false;
    protected boolean czyszczenieStatus = false;
    /**
     * Set by the service's connection-error dialog: a failed download ends like a finished one, so this keeps
     * the start button off until the downloads are asked for again.
     */
    private boolean bladPobierania = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rozpoczecie_pracy_pobieranie);
        // Only the listener is set here; the button's enabled state is handled later by
        // turnOnOffbtRozpocznij.
        Button btRozpocznijPrace = (Button) findViewById(R.id.btRozpocznij);
        btRozpocznijPrace.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uruchomMain();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // The receiver listens only while the activity is resumed, so broadcasts sent while it is
        // paused are missed.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pobieranieZRUOM-start");
        intentFilter.addAction("pobieranieZRUOM-text");
        intentFilter.addAction("pobieranieZRUOM-status-pobierania");
        intentFilter.addAction("showAppPlainDialog");
        intentFilter.addAction("pobierzZRUOM-pobierz-slownik-kierowcow");
        LocalBroadcastManager.getInstance(RozpoczeciePracyPobieranie.this).registerReceiver(pobieranieZRuomActionReceived, intentFilter);

        // When the service has to be started, nothing is requested here; the downloads wait for a
        // pobieranieZRUOM-start broadcast, whose branch below calls runRozpocznijPrace.
        if (!isMyServiceRunning(PobierzZRUOM_service.class)) {
            startService(new Intent(getApplicationContext(), PobierzZRUOM_service.class));
            serviceStatus = false;
        } else {
            // rozpoczecieUruchomione is set only when dictionaries were requested, so with that
            // preference off, each resume with the service running requests the routes again.
            if (!rozpoczecieUruchomione) {
                runRozpocznijPrace();
            }
            // Asking on each resume lets the routes fragment catch up with changes that happened
            // while the receiver was unregistered.
            getServiceStatus();
        }


    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(RozpoczeciePracyPobieranie.this).unregisterReceiver(pobieranieZRuomActionReceived);
    }

    private BroadcastReceiver pobieranieZRuomActionReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("pobieranieZRUOM-start")) {
                runRozpocznijPrace();
            } else if (action.equals("pobieranieZRUOM-text")) {
                showDialogPlain("Pobieranie", intent.getStringExtra("text"));
            } else if (action.equals("pobieranieZRUOM-status-pobierania")) {
                // Example: status true reaches the routes fragment, which calls
                // setTrasyStatus(false) and so disables the start button; false re-enables it if
                // the other flags allow.
                serviceStatus = intent.getBooleanExtra("status", false);
                poinformujFragmentTras(serviceStatus);
            } else if (action.equals("pobierzZRUOM-pobierz-slownik-kierowcow")) {
                // The dictionaries are asked for again, here or by the dictionaries fragment's button.
                bladPobierania = false;
                turnOnOffbtRozpocznij();
            } else if ("Błąd połączenia!".equals(intent.getStringExtra("title"))) {
                bladPobierania = true;
                turnOnOffbtRozpocznij();
            }

        }
    };


    /**
     * Each download is requested only when its preference is on; with both off nothing is
     * requested and the flag below stays false. The route status is asked for in any case, so
     * routes count as done when none were requested.
     */
    private void runRozpocznijPrace() {
        bladPobierania = false;
        if (PreferencesUtils.pref_pobierz_slowniki_przy_rozpoczeciu_pracy(RozpoczeciePracyPobieranie.this)) {
            pobierzWszystkieSlowniki();
        }
        if (PreferencesUtils.pref_pobierz_trasy_przy_rozpoczeciu_pracy(RozpoczeciePracyPobieranie.this)) {
            pobierzWszystkieTrasy();
        }
        getServiceStatus();
    }


    private void uruchomMain() {
        // finish() takes this screen off the back stack, so going back from Main does not return
        // here.
        startActivity(new Intent(this, Main.class));
        finish();
    }

    private void getServiceStatus() {
        // The reply arrives as pobieranieZRUOM-status-pobierania and is handled only if the
        // receiver is registered at that moment.
        Intent intent = new Intent("pobierzZRUOM-daj-status-pobierania");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    /**
     * Sends one request per dictionary, seven in all; the first one is also heard by this
     * activity's own receiver.
     */
    private void pobierzWszystkieSlowniki() {
        Intent intentKierowcow1 = new Intent("pobierzZRUOM-pobierz-slownik-kierowcow");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentKierowcow1);

        Intent intentSamochodow = new Intent("pobierzZRUOM-pobierz-slownik-samochodow");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentSamochodow);

        Intent intentPojemnikow = new Intent("pobierzZRUOM-pobierz-slownik-pojemnikow");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentPojemnikow);

        Intent intentSkladowisk = new Intent("pobierzZRUOM-pobierz-slownik-skladowisk");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentSkladowisk);

        Intent intentKodowOdpadow = new Intent("pobierzZRUOM-pobierz-slownik-kodowodpadow");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentKodowOdpadow);

        Intent intentUwag = new Intent("pobierzZRUOM-pobierz-slownik-uwag");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentUwag);

        Intent intentFrakcji = new Intent("pobierzZRUOM-pobierz-slownik-frakcji");
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intentFrakcji);

        // The flag is set once the requests are sent, not when the downloads finish.
        rozpoczecieUruchomione = true;
    }

    private void pobierzWszystkieTrasy() {
        Intent pobierzTrasy = new Intent("pobierzZRUOM-pobierz-trasy");
        // The route request carries tylko_jeden_dzien set to true; the routes fragment labels this
        // download as today's routes.
        pobierzTrasy.putExtra("tylko_jeden_dzien", true);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(pobierzTrasy);
    }

    /**
     * Matches each running service that ActivityManager lists against the fully qualified class
     * name; Integer.MAX_VALUE puts no limit on the length of the list.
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

    @Override
    public void showDialogPlain(String title, String text) {
        // No buttons are added to the dialog, so closing it relies on the dialog's default cancel
        // behaviour.
        View view = getLayoutInflater().inflate(R.layout.dialog_plain, null);
        TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
        tvTitle.setText(title);
        tvMessage.setText(text);


        new AlertDialog.Builder(this)
                .setView(view)
                .show();
    }

    private void poinformujFragmentTras(boolean status) {
        // The fragment is looked up by its container id; if it is not attached yet, the status is
        // dropped and trasyStatus keeps its last value.
        RozpoczeciePracyTrasyFragment fragment = (RozpoczeciePracyTrasyFragment) getSupportFragmentManager().findFragmentById(R.id.pobierzZRUOMFragment);
        if (fragment != null) {
            fragment.ustawStatusPobierania(status);
        }
    }

    @Override
    public void setSlownikiOKStatus(boolean slowniki_status_ok) {
        slownikiStatus = slowniki_status_ok;
        turnOnOffbtRozpocznij();
    }

    @Override
    public void setTrasyStatus(boolean trasyStatus) {
        this.trasyStatus = trasyStatus;
        turnOnOffbtRozpocznij();
    }

    @Override
    public void setCzyszczenieStatus(boolean czyszczenieStatus) {
        this.czyszczenieStatus = czyszczenieStatus;
        turnOnOffbtRozpocznij();
    }

    /**
     * Recomputed after every flag change. Example: slowniki true, trasy true and czyszczenie false
     * leave the button disabled; czyszczenieStatus changes only through setCzyszczenieStatus, so a
     * caller must report it before work can start.
     */
    private void turnOnOffbtRozpocznij() {
        Button btRozpocznij = (Button) findViewById(R.id.btRozpocznij);
        if (btRozpocznij != null) {
            if (slownikiStatus && trasyStatus && czyszczenieStatus && !bladPobierania) {
                btRozpocznij.setEnabled(true);
            } else {
                btRozpocznij.setEnabled(false);
            }
        }
    }
}
