package pl.welvilor.smieciarka.nowe.rozpoczecie_pracy;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

import pl.welvilor.RFIDService;
import pl.welvilor.helpers.DataHolder;
import pl.welvilor.logic.StoreRFIDReadsToDB;
import pl.welvilor.smieciarka.Settings;
import pl.welvilor.smieciarka.nowe.preferences.PreferencesUtils;
import pl.welvilor.smieciarka.services.GpsBackgroundService;
import pl.welvilor.smieciarka.services.get.GetUpdateBackgroundService;
import pl.welvilor.smieciarka.synchronizacja.PobierzZMySQL_service;

/**
 * Start of work, as START opens it: the screen of RozpoczeciePracyPobieranie (tablet user, dictionaries and
 * today's routes, cleaning of old data, "Rozpocznij" to Main); it starts the services the settings switch on.
 */
public class RozpoczeciePracy extends RozpoczeciePracyPobieranie {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on a fresh start. After a rotation or a process restore the bundle is non-null, so
        // the services are not started a second time.
        if (savedInstanceState == null)
            uruchomUslugi();
    }

    /** RFID reader, remote sync, update check and GPS, each when its setting is on. */
    private void uruchomUslugi() {
        Settings settings = new Settings();
        settings.setContext(this);
        if (settings.getRunRFIDreader()) {
            // The reads handler is set just before RFIDService is started.
            DataHolder.getInstance().setReadsHandler(new StoreRFIDReadsToDB(getApplicationContext()));
            startService(new Intent(this, RFIDService.class).putExtra("MAC", "").putExtra("SETTINGS", "").putExtra("BT", false)
                    .putExtra("TCP", true).putExtra("STARTBT_PROG", false).putExtra("AUTORECONNECT", true)
                    .putExtra("RFIDBROADCASTMEMORY", 10000).putExtra("RFIDBROADCASTTYPE", 0));
        }
        // The sync service follows the RFID reader preference read through PreferencesUtils, not a
        // Settings flag.
        if (PreferencesUtils.pref_use_rfid_reader(this))
            startService(new Intent(this, PobierzZMySQL_service.class));
        if (settings.getCheckForUpdates())
            startService(new Intent(this, GetUpdateBackgroundService.class));
        if (settings.getGpsAtStart()) {
            startService(new Intent(this, GpsBackgroundService.class));
            // commit() writes the "gps_status" flag synchronously, unlike apply().
            PreferenceManager.getDefaultSharedPreferences(this).edit().putString("gps_status", "true").commit();
        }
    }
}
