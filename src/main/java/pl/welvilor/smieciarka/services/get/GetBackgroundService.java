/*
 * Runs as a sticky, started background service. It saves device positions from the GPS and network
 * location providers into the GPS track content provider. It also copies the latest fix, signal
 * strength and data-connection state into the default shared preferences. onCreate registers one
 * MyLocationListener for each enabled provider, plus a phone-state listener. Their callbacks write
 * preferences, and onLocationChanged reads some of them back to build a '#'-separated record and
 * to decide whether to save it. Each saved record is inserted on a background task that first
 * trims the oldest rows, and a broadcast follows each save.
 */
package pl.welvilor.smieciarka.services.get;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.welvilor.smieciarka.Settings;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class GetBackgroundService extends Service {

    /**
     * Collects the provider status text built in onCreate for notification id 1; a status change
     * of a provider other than gps or network replaces it with a single "<provider> ON/OFF" line.
     */
    public String notiMessage = "";
    private NotificationManager notifMgr;
    /**
     * Both stay null until onCreate assigns them; onDestroy checks each before removing updates,
     * so an early failure in onCreate does not stop it.
     */
    private LocationManager locationManager = null;
    private LocationListener locationListener = null;
    private TelephonyManager Tel;
    private PhoneStateListener MyPhoneStateListener;
    /**
     * Supplies the car codes read in onLocationChanged; it only has a context after onCreate calls
     * setContext.
     */
    private Settings settings = new Settings();
    private int maxGpsPositions = 2000; // Maksymalna ilość pozycji GPS w bazie
    private int deleteGpsWhenOverMax = 100; // Ilość pozycji GPS do usunięcia z bazy gdy przekroczono max

    /**
     * ******************************************************************
     * Klasa do rejestrowania zmian jakości sygnału
     *******************************************************************
     */
    private class MyPhoneStateListener extends PhoneStateListener {

        /**
         * Stores the raw GSM signal strength as a string under gsm_signal, which onLocationChanged
         * later reads back into each record.
         */
        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);
            setGSMsignalStrengthPrf(String.valueOf(signalStrength.getGsmSignalStrength()));
        }

        /**
         * Writes the new data-connection state to dc_status, the same key onStartCommand fills
         * from getDataState.
         */
        @Override
        public void onDataConnectionStateChanged(int state) {
            super.onDataConnectionStateChanged(state);
            setDCstatusPrf(String.valueOf(state));
            // state - 0 Brak połączenia z internetem / 2 Jest połączenie z internetem
        }
    }

    /**
     * ******************************************************************
     * Klasa do rejestrowania pozycji z GPS
     *******************************************************************
     */
    private class MyLocationListener implements LocationListener {

        /**
         * Every fix updates the preference copies of position, speed, accuracy and bearing. The
         * fix is saved to the database and broadcast only when the day has changed or more than 4
         * seconds have passed since the last saved fix.
         */
        @Override
        public void onLocationChanged(Location location) {
            try {
                // Initialze the location fields
                String longitude = Double.toString(location.getLongitude());
                String latitude = Double.toString(location.getLatitude());
                String speed = Float.toString(location.getSpeed());
                String accuracy = Float.toString(location.getAccuracy());
                String bearing = Float.toString(location.getBearing());
                SimpleDateFormat sdfHMS = new SimpleDateFormat("HH:mm:ss", Locale.US);
                SimpleDateFormat sdfHMS2 = new SimpleDateFormat("HH:mm:ss", Locale.US);
                SimpleDateFormat sdfDMY = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
                SimpleDateFormat sdfDMY2 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                Date now = new Date();
                String currentHMS = sdfHMS.format(now);
                String currentDMY = sdfDMY.format(now);
                String currentDMY2 = sdfDMY2.format(now);
                // Both times are parsed with a time-of-day-only pattern, so they share the same
                // base day and their difference is purely clock time; with nothing stored yet the
                // old time is 00:00:00.
                Date nowTime = sdfHMS.parse(currentHMS);
                Date oldTime = sdfHMS2.parse(getGPStimePrf());

                // These run before the save check, so latitude and longitude in preferences follow
                // every fix, even one that is not saved.
                setGPSlatPrf(location.getLatitude());
                setGPSlonPrf(location.getLongitude());

                // Encodes the source as 1 for gps, 2 for network and 0 for any other provider.
                String providerNr = "0";
                String provider = location.getProvider();
                if (provider.equals("gps")) {
                    providerNr = "1";
                } else if (provider.equals("network")) {
                    providerNr = "2";
                }
                setGPSaddressPrf("");
                setGPSspeedPrf(speed);
                setGPSaccuracyPrf(accuracy);
                setGPSbearingPrf(bearing);

                // Empty when no serial has been stored in preferences.
                String serialS = getSerialPrf();
                String carS = settings.getMainCarCode();
                String licenseNrS = settings.getCarLicenseNr();
                String codeS = settings.getCarCode();

                // Public copies of the latest fix as strings; they stay "0.0" until the first fix
                // arrives.
                lats = latitude;
                longs = longitude;

                // Record layout: a leading '?' and then 15 fields joined by '#': lat, lon, serial,
                // car code, timestamp, speed, accuracy, bearing, GSM signal, data state, network
                // type, battery percent, license number, code and provider number. Signal and data
                // state come from preferences, so they hold the last value the phone listener or
                // onStartCommand stored.
                String sendStr = "?" + latitude + "#" + longitude + "#" + serialS + "#" + carS + "#" + currentDMY2 + "#" + speed + "#" + accuracy + "#"
                        + bearing + "#" + getGSMsignalStrength() + "#" + getDCstatus() + "#"
                        + String.valueOf(((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getNetworkType())
                        + "#" + String.valueOf(getBatteryLevel()) + "#" + licenseNrS + "#" + codeS + "#" + providerNr;


                // Example: a stored time of 10:15:00 and a fix at 10:15:07 give 7, which is saved;
                // a fix at 10:15:03 gives 3, which is skipped.
                long seconds = (nowTime.getTime() - oldTime.getTime()) / 1000;

                // Zapisuje pozycję, gdy w tym samym dniu różnica czasu przekracza 4 sekundy,
                // albo zawsze, gdy zmieniła się data (nowy dzień)
                if (currentDMY.trim().equals(getGPSdatePrf().trim())) {
                    // The stored time only moves forward when a fix is saved, so the 4-second gap
                    // is measured from the last saved fix, not from the last fix received.
                    if (seconds > 4) {
                        setGPSdatePrf(currentDMY);
                        setGPStimePrf(currentHMS);
                        // The argument order (lat, lon, record, timestamp) must match args[0] to
                        // args[3] in doInBackground.
                        new AddGPSDataToBaseAsync().execute(latitude, longitude, sendStr, currentDMY2);
                        Intent intent = new Intent();
                        // The broadcast carries no extras; it only signals that a position was
                        // queued for storage.
                        intent.setAction("pl.welvilor.gps");
                        sendBroadcast(intent);
                    }
                } else {
                    setGPSdatePrf(currentDMY);
                    setGPStimePrf(currentHMS);
                    new AddGPSDataToBaseAsync().execute(latitude, longitude, sendStr, currentDMY2);
                    Intent intent = new Intent();
                    intent.setAction("pl.welvilor.gps");
                    sendBroadcast(intent);
                }

            } catch (Exception e) {
                // Any exception above, such as a failed time parse, skips the rest of this fix;
                // preferences written before the failure keep their new values.
                e.printStackTrace();
            }
        }

        /**
         * Records gps and network as OFF in preferences; any other provider is reported only
         * through the notification.
         */
        public void onProviderDisabled(String provider) {
            if (provider.equals("gps")) {
                setGPSdevicePrf("OFF");
            } else if (provider.equals("network")) {
                setGPSnetworkDevicePrf("OFF");
            } else {
                notiMessage = provider + " OFF";
                displayNotifMsg(notiMessage);
            }
        }

        /**
         * Same as onProviderDisabled, but writing ON.
         */
        public void onProviderEnabled(String provider) {
            if (provider.equals("gps")) {
                setGPSdevicePrf("ON");
            } else if (provider.equals("network")) {
                setGPSnetworkDevicePrf("ON");
            } else {
                notiMessage = provider + " ON";
                displayNotifMsg(notiMessage);
            }
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {
            // This is called when the GPS status alters
        }

        /**
         * Passing a null receiver registers nothing and returns the last sticky battery intent.
         * Example: level 45 with scale 100 gives 45.0, level 3 with scale 5 gives 60.0, and a
         * missing extra gives 50.0.
         */
        private float getBatteryLevel() {
            Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

            int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
            int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);

            if (level == -1 || scale == -1) {
                return 50.0f;
            }

            return ((float) level / (float) scale) * 100.0f;
        }
    }

    /**
     * ******************************************************************
     * Klasa do zapisu pozycji GPS do bazy
     *******************************************************************
     */
    public class AddGPSDataToBaseAsync extends AsyncTask<String, Integer, String> {

        /**
         * Expects exactly four arguments in the order lat, lon, record, timestamp, and runs the
         * database work off the main thread.
         */
        @Override
        protected String doInBackground(String... args) {

            AddGPSDataToBase(args[0], args[1], args[2], args[3]);
            return "0";
        }

        @Override
        protected void onPostExecute(String result) {
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
        }

        /**
         * Counts every row with an unfiltered query, deletes the oldest block when the count is
         * over the limit, then inserts the new row through the outer service's ctx.
         */
        public void AddGPSDataToBase(String lat, String lon, String sendstr, String time) {
            try {

                ContentResolver contentResolver = ctx.getContentResolver();
                Uri gpsUri = ProviderMD.GpsTrackTMD.CONTENT_URI;
                Cursor cc = contentResolver.query(gpsUri, null, null, null, null);
                int numberOfRows = cc.getCount();
                cc.close();

                // The check runs before the insert. At 2000 rows nothing is deleted and the table
                // grows to 2001. At 2001 rows, 100 are deleted and the insert leaves 1902, so the
                // table never holds more than 2001 rows after an insert.
                if (numberOfRows > maxGpsPositions) {
                    // Removes deleteGpsWhenOverMax rows, chosen in ascending _id order.
                    contentResolver.delete(gpsUri, "_id IN (SELECT _id from gps_track order by _id asc limit " + deleteGpsWhenOverMax + ")", null);
                }

                ContentValues gpsData = new ContentValues();
                gpsData.put("lat", lat);
                gpsData.put("lon", lon);
                gpsData.put("sendstr", sendstr);
                gpsData.put("time", time);
                // Every inserted row starts with sent set to 0.
                gpsData.put("sent", Integer.valueOf(0));
                // A failure in counting, trimming or inserting is caught by the empty handler
                // below, so the position is lost without any log entry.
                contentResolver.insert(gpsUri, gpsData);
            } catch (Exception e) {
            }
        }
    }

    public String lats = "0.0";
    public String longs = "0.0";
    /**
     * Set in onCreate and used by AddGPSDataToBase to reach the content resolver.
     */
    public Context ctx;

    /**
     * Returning null means the service can only be started, not bound.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Set before the try block, so Settings has a context even if the provider setup below
        // fails.
        ctx = this;
        settings.setContext(ctx);

        try {
            notifMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Initialize variables.
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

            // Register for GPS updates if the provider is enabled.
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                locationListener = new MyLocationListener();
                // No minimum time between updates, and at least 25 metres of movement between
                // them.
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 25, locationListener);

                // Time of the last known location fix.
                Location gpsLocation = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                // "BRAK" is shown in place of a time when the provider has no last known fix.
                String gpsDate = "";
                if (gpsLocation != null) {
                    SimpleDateFormat gpsDateSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    gpsDate = gpsDateSDF.format(new Date(gpsLocation.getTime()));
                } else {
                    gpsDate = "BRAK";
                }
                setGPSdevicePrf("ON");
                notiMessage += "GPS ON. FIX:" + gpsDate;
            } else {
                setGPSdevicePrf("OFF");
                notiMessage += "GPS OFF.";
            }

            if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                // Reusing one listener lets both providers feed the same callback, and lets the
                // single removeUpdates in onDestroy stop both.
                if (locationListener == null) {
                    locationListener = new MyLocationListener();
                }
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 25, locationListener);

                // Time of the last known location fix.
                Location netLocation = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                String netDate = "";
                if (netLocation != null) {
                    SimpleDateFormat netDateSDF = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                    netDate = netDateSDF.format(new Date(netLocation.getTime()));
                } else {
                    netDate = "BRAK";
                }

                setGPSnetworkDevicePrf("ON");
                notiMessage += "Network ON. FIX:" + netDate;
            } else {
                setGPSnetworkDevicePrf("OFF");
                notiMessage += "Network OFF.";
            }

            // Both events are registered in one call, because a later listen call for the same
            // listener replaces the earlier mask.
            MyPhoneStateListener = new MyPhoneStateListener();
            Tel = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            // Invoke onDataConnectionStateChanged() when the data connectivity state changes.
            Tel.listen(MyPhoneStateListener, android.telephony.PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | android.telephony.PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);

            // The parts are joined with no separator; for example, a missing GPS fix and a
            // disabled network give "GPS ON. FIX:BRAKNetwork OFF.".
            displayNotifMsg(notiMessage);
        } catch (Exception e) {
            // Any failure marks both devices BLAD, replacing an ON already written above, and the
            // notification is not shown.
            setGPSdevicePrf("BLAD");
            setGPSnetworkDevicePrf("BLAD");
        }
    }

    /**
     * Each start refreshes dc_status from getDataState, or writes -3 if that fails. START_STICKY
     * asks the system to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        try {
            String dcStatus = "-1";
            TelephonyManager mTelephony = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
            int dcsState = mTelephony.getDataState();
            dcStatus = String.valueOf(dcsState);
            setDCstatusPrf(dcStatus);
        } catch (Exception e) {
            setDCstatusPrf("-3");
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // Clears the status notification before detaching the shared location listener.
        notifMgr.cancelAll();
        if (locationManager != null) {
            if (locationListener != null) {
                locationManager.removeUpdates(locationListener);
            }
        }
        super.onDestroy();
    }

    /**
     * Always posts under id 1, so each call replaces the previous status notification; tapping it
     * does nothing.
     */
    private void displayNotifMsg(String message) {
        Notification myBuilder = new Notification.Builder(this)
                .setContentIntent(null)
                .setSmallIcon(android.R.drawable.btn_star)
                .setContentTitle("Śmieciarka (GPS)")
                .setContentText(message)
                .build();
        this.notifMgr.notify(1, myBuilder);
    }

    /**
     * Each set...Prf helper below opens an editor on the default preferences, writes one string
     * key and commits synchronously, so the next read in onLocationChanged sees the value.
     */
    private void setGPSlatPrf(Double v) {
        String value = Double.toString(v);
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
        ed.putString("gps_lat", value);
        ed.commit();
    }

    private void setGPSlonPrf(Double v) {
        String value = Double.toString(v);
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
        ed.putString("gps_lon", value);
        ed.commit();
    }

    private void setGPSaddressPrf(String v) {
        String value = v;
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
        ed.putString("gps_address", value);
        ed.commit();
    }

    private void setGPStimePrf(String v) {
        String value = v;
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
        ed.putString("gps_time", value);
        ed.commit();
    }

    private void setGPSdatePrf(String v) {
        String value = v;
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
        ed.putString("gps_date", value);
        ed.commit();
    }

    private void setGPSspeedPrf(String v) {
        String value = v;
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
        ed.putString("gps_speed", value);
        ed.commit();
    }

    private void setGPSaccuracyPrf(String v) {
        String value = v;
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
        ed.putString("gps_accuracy", value);
        ed.commit();
    }

    private void setGPSbearingPrf(String v) {
        String value = v;
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
        ed.putString("gps_bearing", value);
        ed.commit();
    }

    private void setGSMsignalStrengthPrf(String v) {
        String value = v;
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
        ed.putString("gsm_signal", value);
        ed.commit();
    }

    private void setDCstatusPrf(String v) {
        String value = v;
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
        ed.putString("dc_status", value);
        ed.commit();
    }

    private void setGPSdevicePrf(String v) {
        String value = v;
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
        ed.putString("gps_device", value);
        ed.commit();
    }

    private void setGPSnetworkDevicePrf(String v) {
        String value = v;
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(this).edit();
        ed.putString("gps_network_device", value);
        ed.commit();
    }

    /**
     * The default "00:00:00" makes the first time difference equal to the seconds since midnight.
     */
    private String getGPStimePrf() {
        String value = PreferenceManager.getDefaultSharedPreferences(this).getString("gps_time", "00:00:00");
        return value;
    }

    private String getSerialPrf() {
        String value = PreferenceManager.getDefaultSharedPreferences(this).getString("serial", "");
        return value;
    }

    /**
     * The default "00/00/0000" can never equal a real date, which forces the first fix to be
     * saved.
     */
    private String getGPSdatePrf() {
        String value = PreferenceManager.getDefaultSharedPreferences(this).getString("gps_date", "00/00/0000");
        return value;
    }

    /**
     * Both this and getDCstatus return "-1" until a listener or onStartCommand has stored a value.
     */
    private String getGSMsignalStrength() {
        String value = PreferenceManager.getDefaultSharedPreferences(this).getString("gsm_signal", "-1");
        return value;
    }

    private String getDCstatus() {
        String value = PreferenceManager.getDefaultSharedPreferences(this).getString("dc_status", "-1");
        return value;
    }
}
