package pl.welvilor.smieciarka.nowe.rozpoczecie_pracy;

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
import pl.welvilor.smieciarka.nowe.transmisja_danych.TransmisjaDanych_Utils;
import pl.welvilor.smieciarka.nowe.transmisja_danych.TransmisjaDanych_intefrace;
import pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service;

/**
 * Start of work (opened by START): tablet user, dictionaries and today's routes from PobierzZRUOM_service,
 * cleaning of old data. "Rozpocznij" opens Main once all three are done and no download failed.
 */
public class RozpoczeciePracy extends ExtendedActivity implements TransmisjaDanych_intefrace, RozpoczeciePracy_intefrace {

    private boolean rozpoczecieUruchomione = false;
    private boolean slownikiStatus = false;
    private boolean trasyStatus = false;
    private boolean czyszczenieStatus = false;
    private boolean bladPobierania = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rozpoczecie_pracy_pobieranie);
        findViewById(R.id.btRozpocznij).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(RozpoczeciePracy.this, Main.class));
                finish();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("pobieranieZRUOM-start");
        intentFilter.addAction("pobieranieZRUOM-status-pobierania");
        intentFilter.addAction("showAppPlainDialog");
        LocalBroadcastManager.getInstance(this).registerReceiver(pobieranieZRuomActionReceived, intentFilter);

        if (!TransmisjaDanych_Utils.isMyServiceRunning(this, PobierzZRUOM_service.class)) {
            startService(new Intent(getApplicationContext(), PobierzZRUOM_service.class));
        } else if (!rozpoczecieUruchomione) {
            runRozpocznijPrace();
        } else {
            wyslij(new Intent("pobierzZRUOM-daj-status-pobierania"));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(pobieranieZRuomActionReceived);
    }

    private BroadcastReceiver pobieranieZRuomActionReceived = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("pobieranieZRUOM-start")) {
                if (!rozpoczecieUruchomione)
                    runRozpocznijPrace();
            } else if (action.equals("pobieranieZRUOM-status-pobierania")) {
                RozpoczeciePracyTrasyFragment fragment = (RozpoczeciePracyTrasyFragment) getSupportFragmentManager().findFragmentById(R.id.pobierzZRUOMFragment);
                fragment.ustawStatusPobierania(intent.getBooleanExtra("status", false));
            } else if ("Błąd połączenia!".equals(intent.getStringExtra("title"))) {
                // The service ends a failed download like a finished one; its error dialog keeps the start off.
                bladPobierania = true;
                turnOnOffbtRozpocznij();
            }
        }
    };

    /**
     * Asks for the dictionaries and today's routes as the preferences say, then for the route status, which
     * also reports routes as done when none were asked for.
     */
    private void runRozpocznijPrace() {
        rozpoczecieUruchomione = true;
        bladPobierania = false;
        if (PreferencesUtils.pref_pobierz_slowniki_przy_rozpoczeciu_pracy(this)) {
            for (String slownik : new String[]{"kierowcow", "samochodow", "pojemnikow", "skladowisk", "kodowodpadow", "uwag", "frakcji"})
                wyslij(new Intent("pobierzZRUOM-pobierz-slownik-" + slownik));
        }
        if (PreferencesUtils.pref_pobierz_trasy_przy_rozpoczeciu_pracy(this)) {
            wyslij(new Intent("pobierzZRUOM-pobierz-trasy").putExtra("tylko_jeden_dzien", true));
        }
        wyslij(new Intent("pobierzZRUOM-daj-status-pobierania"));
    }

    private void wyslij(Intent intent) {
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
    }

    @Override
    public void showDialogPlain(String title, String text) {
        View view = getLayoutInflater().inflate(R.layout.dialog_plain, null);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(title);
        ((TextView) view.findViewById(R.id.tvMessage)).setText(text);
        new AlertDialog.Builder(this).setView(view).show();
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

    private void turnOnOffbtRozpocznij() {
        Button btRozpocznij = (Button) findViewById(R.id.btRozpocznij);
        btRozpocznij.setEnabled(slownikiStatus && trasyStatus && czyszczenieStatus && !bladPobierania);
    }
}
