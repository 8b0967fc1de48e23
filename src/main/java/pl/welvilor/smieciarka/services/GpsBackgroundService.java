/*
 * Runs as a sticky background service that records GPS fixes into a local track table and, on a
 * 30-second timer, uploads pending rows from several content-provider tables. The location
 * listener writes each accepted fix to the default SharedPreferences (position, speed, projected
 * grid coordinates, date and time) and inserts a '#'-joined send string into the track table,
 * trimming the table when it grows past a cap. The phone-state listener keeps the latest signal
 * strength and data-connection state in the same preferences, and the send string reads them back
 * from there. Each start command creates a ServiceWorker whose timer runnable, posted to a Handler
 * shared with the service, builds payloads from unsent rows and hands them to upload tasks. Their
 * completion callbacks clear the in-process flags, and some of them chain further sends in bursts
 * of up to ten. onDestroy interrupts the worker thread group, removes the posted timers, clears
 * notifications and stops location updates.
 */
package pl.welvilor.smieciarka.services;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import com.jhlabs.map.Point2D;
import com.jhlabs.map.proj.Projection;
import com.jhlabs.map.proj.ProjectionFactory;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.text.SimpleDateFormat;
import java.util.Date;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.Errors;
import pl.welvilor.smieciarka.Settings;
import pl.welvilor.smieciarka.nowe.realizacja.Realisation;
import pl.welvilor.smieciarka.provider.ProviderMD;

/**
 * Holds the system location and telephony listeners for its whole lifetime. The ServiceWorker
 * objects it creates share its preference helpers, its workerHandler and its carcodeG field.
 */
public class GpsBackgroundService extends Service {
    /**
     * Set in onCreate before the first notification is posted. onDestroy uses it to cancel every
     * notification this app has posted.
     */
    private NotificationManager notifMgr;

    private static final String TAG = "GpsBackgroundService";

    private LocationManager locationManager = null;
    private LocationListener locationListener = null;

    /**
     * Car code written into every GPS send string. It stays empty until a ServiceWorker
     * constructor copies the car_code preference (default XXX) into it, so fixes recorded before
     * any worker exists carry an empty code.
     */
    private String carcodeG = "";

    private TelephonyManager Tel;
    private PhoneStateListener MyPhoneStateListener;

    /**
     * Length of the array that getCardata returns. Only the first slot of that array is ever
     * filled.
     */
    private int tSize = 7;

    /**
     * Row cap for the GPS track table, checked in AddGPSDataToBase. Past the cap,
     * deleteGpsWhenOverMax of the oldest rows are removed before each insert.
     */
    private int maxGpsPositions = 2000;
    private int deleteGpsWhenOverMax = 100;

    /**
     * Every worker thread started by onStartCommand joins this group, so onDestroy can interrupt
     * all of them with one call.
     */
    private ThreadGroup gpsThred = new ThreadGroup("ServiceWorker");

    /**
     * Created with the no-argument Handler constructor while the service object is built, so it is
     * bound to the looper of the thread that constructs the service, which is the main thread for
     * an Android service. Every worker's timer runnable therefore runs on that thread, not on the
     * worker thread that posted it.
     */
    private final Handler workerHandler = new Handler();

    /**
     * Latest fix as text, written by onLocationChanged after each fix that parses. Both start at
     * 0.0 and are kept only in memory, never persisted.
     */
    public String lats = "0.0";
    public String longs = "0.0";

    @Override
    public void onCreate() {
        super.onCreate();

        this.notifMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Posted with notification id 0. Later notify calls with id 0 replace it, and cancelAll in
        // onDestroy removes it.
        displayNotifMsg("Śmieciarka GPS - aktywny");

        try {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                // Updates are requested only when fine location was granted at creation, with no
                // minimum time or distance, on the calling thread's looper. Without that
                // permission locationListener stays null, so onDestroy later skips removeUpdates.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    locationListener = new MyLocationListener();
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                }
            }
        } catch (Exception e) {
            // Any failure from the location manager is logged and swallowed. The service then
            // still registers the phone-state listener and finishes creating normally.
            Log.i("drawerSync", "brak gpsla");

        }

        // This listener only writes preferences. The send string in onLocationChanged reads the
        // values back from there, and the sync payload reads them too.
        MyPhoneStateListener = new MyPhoneStateListener();
        Tel = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        // Both events are registered in one call, because a later listen call for the same
        // listener replaces the earlier mask.
        Tel.listen(MyPhoneStateListener, PhoneStateListener.LISTEN_SIGNAL_STRENGTHS | PhoneStateListener.LISTEN_DATA_CONNECTION_STATE);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);

        Context ctx = getApplicationContext();
        // The ServiceWorker is constructed on the thread that calls onStartCommand, so its
        // constructor reads preferences there, and only run executes on the new thread in
        // gpsThred. Repeated start commands create several workers, each with its own timer
        // runnable on the shared workerHandler.
        new Thread(this.gpsThred, new ServiceWorker(ctx), "pl.welvilor.smieciarka.services.GpsBackgroundService").start();
        // START_STICKY asks the system to recreate the service after it is killed. The recreated
        // service receives a new onStartCommand, which starts another worker.
        return (START_STICKY);
    }


    /**
     * Returning null refuses binding, so the service is driven only by start commands.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return (null);
    }


    /**
     * Shows a notification titled msg that opens Realisation when tapped. Because the request code
     * and flags are both 0, an existing matching PendingIntent is reused instead of creating a new
     * one.
     */
    private void displayNotifMsg(String msg) {
        Intent i = new Intent(GpsBackgroundService.this, Realisation.class);
        PendingIntent pi = PendingIntent.getActivity(this, 0, i, 0);

        Notification n = new Notification.Builder(this).setContentIntent(pi).setSmallIcon(android.R.drawable.btn_star).setContentTitle(msg).build();
        notifMgr.notify(0, n);
    }


    @Override
    public void onDestroy() {

        // Interrupting the group reaches only the worker threads. The timer callbacks posted to
        // their shared Handler are removed separately.
        gpsThred.interrupt();
        workerHandler.removeCallbacksAndMessages(null);

        notifMgr.cancelAll();
        // If neither location permission is held, the method returns here, before removeUpdates
        // and super.onDestroy run.
        if ((ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {

            return;
        }
        if (locationListener != null) {
            // locationListener is non-null only when onCreate registered it, so this call undoes
            // exactly that registration.
            locationManager.removeUpdates(locationListener);
        }

        super.onDestroy();
    }


    /**
     * Owns the upload state for one start command: the busy flags, the burst counters, the last
     * task of each kind, and the timer that triggers uploads. It also acts as the delegate for
     * those tasks, so their completion methods update the flags and may chain the next send.
     */
    class ServiceWorker implements Runnable, AsyncResponseBackground {

        int cntt = 0;
        private Cursors cursors = new Cursors();
        private Errors errors = new Errors();
        private Settings settings = new Settings();

        private Context ctx;
        private Handler timerHandler = workerHandler;
        // Every 30 seconds sends pending data when online and no upload is in progress
        private Runnable timerRunnable = new Runnable() {
            @Override
            public void run() {

                // The busy flags are set true only by the completion callbacks, just before they
                // chain another send. They are cleared when a chain ends or when nothing is left
                // to send, so a tick is skipped while any one of them is set.
                if (isOnline()) {
                    if (!gpsInProcess && !gpsInProcessR && !gpsInProcessRD && !rfidInProcess && !imagesInProcess) {
                        // The five senders run in this order on each tick. Each queries its own
                        // table, so a sender with nothing pending does not hold back the others.
                        prepareAndSendGPSdata();
                        prepareAndSendGPSRealizationData();
                        prepareAndSendRubbishDumpdata();
                        try {
                            // prepareAndSendImages declares FileNotFoundException, which is
                            // ignored here so that the RFID send and the repost below still run.
                            prepareAndSendImages();
                        } catch (FileNotFoundException e) {

                        }
                        prepareAndSendRFIDdata();
                    }
                }
                // The runnable reposts itself after every tick, whether or not the device is
                // online. The loop continues until onDestroy removes the handler's callbacks and
                // messages.
                timerHandler.postDelayed(timerRunnable, 30000);
            }
        };


        /**
         * One busy flag per upload kind. The timer guard reads all five of them together.
         */
        public boolean gpsInProcess;
        public boolean gpsInProcessR;
        public boolean gpsInProcessRD;
        public boolean rfidInProcess;
        public boolean imagesInProcess;
        /**
         * Count the successful replies within the current burst. When a count reaches 10, its
         * burst stops and the counter is set back to 0.
         */
        public int sendingGPScounter = 0;
        public int sendingGPScounterR = 0;
        public int sendingGPScounterRD = 0;
        public int sendingImagesCounter = 0;


        /**
         * Holds the most recent task of each kind. A new task replaces this field only when there
         * is no previous task or the previous task's status string is not RUNNING.
         */
        sendSYNCHROtoWWW SYNCHROtoWWW = null;

        sendRFIDdataToWWW RFIDdataStringToWWW = null;
        sendGPSdataStringToWWW GPSdataStringToWWW = null;
        sendGPSrealizationToWWW GPSrealizationToWWW = null;


        /**
         * Runs on the thread that calls onStartCommand. It refreshes the service-wide carcodeG
         * from preferences before the worker thread starts.
         */
        public ServiceWorker(Context ctx) {
            carcodeG = getKodSamPrf();
            this.ctx = ctx;
            errors.setContext(this.ctx);
            settings.setContext(this.ctx);

        }

        /**
         * Reads the sticky battery-changed broadcast; calling registerReceiver with a null
         * receiver returns that broadcast without registering anything. The method turns level and
         * scale into a percentage: level 45 with scale 100 gives 45.0, and level 150 with scale
         * 200 gives 75.0. If either extra is missing, it returns 50.0.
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


        /**
         * The worker thread only posts the first tick, with no delay, and then ends. When
         * real-time sending is switched off, no timer is posted and this worker uploads nothing.
         */
        @Override
        public void run() {
            if (settings.getSendRealTimeData() == true) {
                timerHandler.postDelayed(timerRunnable, 0);
            }

        }


        /**
         * Online means there is an active network that is both available and connected. The
         * network info is fetched again for each of the three checks.
         */
        public boolean isOnline() {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            return cm.getActiveNetworkInfo() != null &&
                    cm.getActiveNetworkInfo().isAvailable() &&
                    cm.getActiveNetworkInfo().isConnected();
        }


        /**
         * A positive integer reply counts as success and chains the next GPS row after a 500 ms
         * pause. The timer's first send plus nine chained sends gives at most 10 sends per burst,
         * after which the flag and the counter reset. A zero, negative or unparseable reply ends
         * the burst, and a parse failure also shows a toast.
         */
        @Override
        public void sendGPSdataStringToWWWProcessFinish(String output) {
            try {
                int res = Integer.parseInt(output.trim());
                if (res > 0) {
                    sendingGPScounter++;
                    if (sendingGPScounter < 10) {
                        Thread.sleep(500);
                        gpsInProcess = true;
                        prepareAndSendGPSdata();
                    } else {
                        gpsInProcess = false;
                        sendingGPScounter = 0;
                    }
                } else {
                    gpsInProcess = false;
                    sendingGPScounter = 0;
                }

            } catch (Exception e) {
                gpsInProcess = false;
                sendingGPScounter = 0;
                Toast.makeText(ctx, "sendGPSdataStringToWWWProcessFinish:" + e.getMessage(), Toast.LENGTH_LONG).show();

            }
        }

        /**
         * The reply is not inspected. Any completion clears the rubbish-dump flag and counter, so
         * the next timer tick can send the next row.
         */
        @Override
        public void sendRubbishDumpDataStringToWWWProcessFinish(String output) {
            try {
                gpsInProcessRD = false;
                sendingGPScounterRD = 0;

            } catch (Exception e) {
                gpsInProcessRD = false;
                sendingGPScounterRD = 0;
                Toast.makeText(ctx, "sendRDStringToWWWProcessFinish:" + e.getMessage(), Toast.LENGTH_LONG).show();

            }
        }


        // ------------------------------------------------------------------------------------------------
        // SERVICE CODE
        // ------------------------------------------------------------------------------------------------


        private void prepareAndSendSYNCHRO() {

            // Builds a ten-field status report: serial, both car codes, device time, time of the
            // last stored fix, time of the newest posesje row, signal strength, data state,
            // network type and battery level. It starts a sync task unless the previous one is
            // RUNNING, and any exception drops the report without notice.
            try {
                String syncStatus;
                if (SYNCHROtoWWW != null) {
                    syncStatus = SYNCHROtoWWW.getStatus().toString();
                } else {
                    syncStatus = "NULL";
                }

                if ((SYNCHROtoWWW == null) || ((SYNCHROtoWWW != null) && (!syncStatus.equals("RUNNING")))) {

                    String serialPrfs = getSerialPrf();
                    String lineCode = settings.getMainCarCode();
                    String selectedcode = settings.getCarCode();
                    String sentstring = "";
                    String signalStr = getGSMsignalStrength();
                    String dcstatus = getDCstatus();
                    String networkType = String.valueOf(((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getNetworkType());


                    SimpleDateFormat ft = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);
                    String actuallDateTime = ft.format(new Date());

                    String batteryLevel = String.valueOf(getBatteryLevel());

                    // gps_date is stored as MM/dd/yyyy by onLocationChanged, so characters 6-10,
                    // 0-2 and 3-5 reorder it to yyyy-MM-dd, and the default 00/00/0000 becomes
                    // 0000-00-00. A stored value shorter than 10 characters throws here, and the
                    // outer catch then skips the whole report.
                    String lasttimeinbackend = getGPSdatePrf();
                    String lasttimeinbackendReversed = lasttimeinbackend.substring(6, 10) + "-" +
                            lasttimeinbackend.substring(0, 2) + "-" + lasttimeinbackend.substring(3, 5);

                    // The reordered date is joined with the stored HH:mm:ss time, so the result
                    // has the same yyyy-MM-dd HH:mm:ss shape as actuallDateTime.
                    String actLineCodeTime = lasttimeinbackendReversed + " " + getGPStimePrf();

                    Uri rc = ProviderMD.PosesjeTMD.CONTENT_URI;

                    // Only the newest row by godz_wyk is read, and its timestamp becomes
                    // sentstring. With no rows in the table, sentstring stays empty.
                    Cursor rcursor = ctx.getContentResolver().query(rc, null, null, null, "godz_wyk DESC LIMIT 1");


                    if (rcursor.getCount() > 0) {
                        rcursor.moveToFirst();

                        String datetimeb = cursors.getStringFromCursor(rcursor, "godz_wyk");
                        // godz_wyk is read as MM/dd/yyyy, optionally followed by a space and a
                        // time. A longer value keeps everything from index 11 as the time. A
                        // non-empty value of at most 10 characters is reordered as a bare date. An
                        // empty value becomes the marker s.
                        if (datetimeb.length() > 10) {
                            datetimeb = datetimeb.substring(6, 10) + "-" + datetimeb.substring(0, 2) + "-" + datetimeb.substring(3, 5) + " " + datetimeb.substring(11);
                        } else {
                            if (datetimeb.length() > 0) {
                                datetimeb = datetimeb.substring(6, 10) + "-" + datetimeb.substring(0, 2) + "-" + datetimeb.substring(3, 5);
                            } else {
                                datetimeb = "s";
                            }
                        }
                        sentstring = datetimeb;

                    }
                    rcursor.close();

                    // Fallbacks so that no null is passed to the task. The date defaults use the
                    // same yyyy-MM-dd HH:mm:ss shape as the real values.
                    if (serialPrfs == null) serialPrfs = "XX";
                    if (lineCode == null) lineCode = "XX";
                    if (selectedcode == null) selectedcode = "XX";
                    if (actuallDateTime == null) actuallDateTime = "0000-00-00 00:00:01";
                    if (actLineCodeTime == null) actLineCodeTime = "0000-00-00 00:00:01";
                    if (sentstring == null) sentstring = "0000-00-00 00:00:01";
                    if ((signalStr == null) || (signalStr == "undefined")) signalStr = "-1";
                    if ((dcstatus == null) || (dcstatus == "undefined")) dcstatus = "-1";
                    if ((networkType == null) || (networkType == "undefined")) networkType = "-1";

                    //========================================
                    SYNCHROtoWWW = new sendSYNCHROtoWWW();
                    // The worker is set as the delegate, so the sync reply arrives in
                    // prepareAndSendSYNCHROProcessFinish.
                    SYNCHROtoWWW.delegate = this;

                    SYNCHROtoWWW.execute(serialPrfs, lineCode, selectedcode, actuallDateTime, actLineCodeTime, sentstring, signalStr, dcstatus, networkType, batteryLevel);
                    //========================================

                }
            } catch (Exception e) {

            }
        }

        /**
         * Shows a short toast on every call, including every timer tick that reaches this sender,
         * and then sends pending RFID reads in one batch.
         */
        private void prepareAndSendRFIDdata() {
            Toast.makeText(getApplicationContext(), "rfid prepare", Toast.LENGTH_SHORT).show();
            try {
                String rfidStatus;
                if (RFIDdataStringToWWW != null) {
                    rfidStatus = RFIDdataStringToWWW.getStatus().toString();
                } else {
                    rfidStatus = "NULL";
                }
                if ((RFIDdataStringToWWW == null) || ((RFIDdataStringToWWW != null) && (!rfidStatus.equals("RUNNING")))) {

                    Uri rc = ProviderMD.RFidTMD.CONTENT_URI;
                    // Takes up to 20 rows that are not marked sent, newest fix_time first, and
                    // packs them into a single request.
                    Cursor rcursor = ctx.getContentResolver().query(rc, null, "sent != 1", null, "fix_time DESC LIMIT 20");
                    if (rcursor.getCount() > 0) {

                        String rfrecord = "";
                        String ids = "";
                        while (rcursor.moveToNext()) {
                            String _id = cursors.getStringFromCursor(rcursor, "_id");
                            String rfid = cursors.getStringFromCursor(rcursor, "rfid");
                            String fix_time = cursors.getStringFromCursor(rcursor, "fix_time");
                            String propjoined = cursors.getStringFromCursor(rcursor, "propjoined");
                            String join_time = cursors.getStringFromCursor(rcursor, "join_time");
                            String joined = cursors.getStringFromCursor(rcursor, "joined");
                            // Each record is six '#'-separated fields ending in '@', and ids
                            // collects the _id values, each followed by a comma. The final '@' and
                            // comma are cut off below, so rows 5 and 7 give ids 5,7.
                            rfrecord += _id + "#" + rfid + "#" + fix_time + "#" + propjoined + "#" + join_time + "#" + joined + "@";
                            ids += _id + ",";

                        }
                        rfrecord = rfrecord.substring(0, rfrecord.length() - 1);
                        ids = ids.substring(0, ids.length() - 1);
                        rcursor.close();

                        // The record string and the id list go to the task together. rfidInProcess
                        // is cleared in prepareAndSendRFIDProcessFinish.
                        RFIDdataStringToWWW = new sendRFIDdataToWWW();
                        RFIDdataStringToWWW.delegate = this;
                        RFIDdataStringToWWW.setContext(getApplicationContext());
                        RFIDdataStringToWWW.execute(rfrecord, ids);
                    } else {
                        rcursor.close();
                        // Nothing is pending, so the flag is cleared and the timer guard does not
                        // block later ticks.
                        rfidInProcess = false;
                    }


                } else {
                    // While the previous RFID task is RUNNING, no new task starts and the flag is
                    // cleared.
                    rfidInProcess = false;
                }
            } catch (Exception e) {
                rfidInProcess = false;
            }
        }


        /**
         * Any reply, whatever its content, ends the RFID send.
         */
        @Override
        public void prepareAndSendRFIDProcessFinish(String output) {
            rfidInProcess = false;
        }


        /**
         * Sends one unsent track row per call, picking the newest by time, so a backlog drains
         * newest first. Burst chaining from sendGPSdataStringToWWWProcessFinish then moves on to
         * the next row.
         */
        private void prepareAndSendGPSdata() {
            try {
                String gpsStatus;
                if (GPSdataStringToWWW != null) {
                    gpsStatus = GPSdataStringToWWW.getStatus().toString();
                } else {
                    gpsStatus = "NULL";
                }

                if ((GPSdataStringToWWW == null) || ((GPSdataStringToWWW != null) && (!gpsStatus.equals("RUNNING")))) {


                    Uri rc = ProviderMD.GpsTrackTMD.CONTENT_URI;
                    Cursor rcursor = ctx.getContentResolver().query(rc, null, "sent != 1", null, "time DESC LIMIT 1");
                    if (rcursor.getCount() > 0) {
                        rcursor.moveToFirst();

                        // sendstr is the '?'-prefixed string built in onLocationChanged. The row's
                        // _id is sent along with it and the current car code.
                        String gpsstring = cursors.getStringFromCursor(rcursor, "sendstr");
                        String selectedcode = settings.getCarCode();
                        String _id = cursors.getStringFromCursor(rcursor, "_id");

                        rcursor.close();

                        GPSdataStringToWWW = new sendGPSdataStringToWWW();
                        GPSdataStringToWWW.delegate = this;
                        GPSdataStringToWWW.setContext(getApplicationContext());
                        GPSdataStringToWWW.execute(gpsstring, selectedcode, _id);
                    } else {
                        rcursor.close();
                        gpsInProcess = false;
                    }

                } else {
                    gpsInProcess = false;
                }
            } catch (Exception e) {
                gpsInProcess = false;
            }
        }


        /**
         * Sends one posesje row per call, together with its coordinates, timestamp, quantities,
         * container capacities, address, disorder text and car codes.
         */
        private void prepareAndSendGPSRealizationData() {
            try {
                String rGPSstatus;
                if (GPSrealizationToWWW != null) {
                    rGPSstatus = GPSrealizationToWWW.getStatus().toString();
                } else {
                    rGPSstatus = "NULL";
                }

                if ((GPSrealizationToWWW == null) || ((GPSrealizationToWWW != null) && (!rGPSstatus.equals("RUNNING")))) {


                    Uri rc = ProviderMD.PosesjeTMD.CONTENT_URI;
                    // Rows must have czyOk = 1, and rows with gps_sent equal to 1, -2, -3, -4, -5
                    // or -6 are left out. Unlike the GPS and rubbish-dump queries this one sorts
                    // ascending, so the oldest qualifying row goes first.
                    Cursor rcursor = ctx.getContentResolver().query(rc, null, "gps_sent != 1 AND gps_sent != -5 AND gps_sent != -2 AND gps_sent != -3 AND gps_sent != -4 AND gps_sent != -6 AND czyOk = 1", null, "godz_wyk LIMIT 1");

                    if (rcursor.getCount() > 0) {
                        rcursor.moveToFirst();

                        String datetimeb = cursors.getStringFromCursor(rcursor, "godz_wyk");
                        // Uses the same reordering as prepareAndSendSYNCHRO: MM/dd/yyyy with an
                        // optional time becomes yyyy-MM-dd with that time, and an empty value
                        // becomes s.
                        if (datetimeb.length() > 10) {
                            datetimeb = datetimeb.substring(6, 10) + "-" + datetimeb.substring(0, 2) + "-" + datetimeb.substring(3, 5) + " " + datetimeb.substring(11);
                        } else {
                            if (datetimeb.length() > 0) {
                                datetimeb = datetimeb.substring(6, 10) + "-" + datetimeb.substring(0, 2) + "-" + datetimeb.substring(3, 5);
                            } else {
                                datetimeb = "s";
                            }
                        }
                        String realizationId = cursors.getStringFromCursor(rcursor, "_id");
                        String dl_geogr = cursors.getStringFromCursor(rcursor, "dl_geogr");
                        String szer_geogr = cursors.getStringFromCursor(rcursor, "szer_geogr");
                        String ilosc_zabranych = cursors.getStringFromCursor(rcursor, "ilosc_zabranych");
                        String typ_pojemnika = cursors.getStringFromCursor(rcursor, "typ_pojemnika");
                        String ilosc_zabr_work1 = cursors.getStringFromCursor(rcursor, "ilosc_zabr_work1");
                        String ilosc_zabr_work2 = cursors.getStringFromCursor(rcursor, "ilosc_zabr_work2");
                        String ilosc_zabr_work3 = cursors.getStringFromCursor(rcursor, "ilosc_zabr_work3");
                        String ilosc_zabr_work4 = cursors.getStringFromCursor(rcursor, "ilosc_zabr_work4");
                        String ilosc_zabr_work5 = cursors.getStringFromCursor(rcursor, "ilosc_zabr_work5");

                        // Empty work quantities are sent as 0, so each of the five slots carries a
                        // number string.
                        if (ilosc_zabr_work1.length() == 0) ilosc_zabr_work1 = "0";
                        if (ilosc_zabr_work2.length() == 0) ilosc_zabr_work2 = "0";
                        if (ilosc_zabr_work3.length() == 0) ilosc_zabr_work3 = "0";
                        if (ilosc_zabr_work4.length() == 0) ilosc_zabr_work4 = "0";
                        if (ilosc_zabr_work5.length() == 0) ilosc_zabr_work5 = "0";

                        String poj_zabr_work1 = cursors.getStringFromCursor(rcursor, "poj_zabr_work1");
                        String poj_zabr_work2 = cursors.getStringFromCursor(rcursor, "poj_zabr_work2");
                        String poj_zabr_work3 = cursors.getStringFromCursor(rcursor, "poj_zabr_work3");
                        String poj_zabr_work4 = cursors.getStringFromCursor(rcursor, "poj_zabr_work4");
                        String poj_zabr_work5 = cursors.getStringFromCursor(rcursor, "poj_zabr_work5");
                        // Each poj_zabr_work column holds a container type. It is replaced by that
                        // type's pojemnosc, or by 0 when the type is not in the containers table.
                        poj_zabr_work1 = getPojemnoscFromTypPojemnika(poj_zabr_work1);
                        poj_zabr_work2 = getPojemnoscFromTypPojemnika(poj_zabr_work2);
                        poj_zabr_work3 = getPojemnoscFromTypPojemnika(poj_zabr_work3);
                        poj_zabr_work4 = getPojemnoscFromTypPojemnika(poj_zabr_work4);
                        poj_zabr_work5 = getPojemnoscFromTypPojemnika(poj_zabr_work5);


                        // typ_pojemnika is likewise sent as a capacity, not as the type itself.
                        typ_pojemnika = getPojemnoscFromTypPojemnika(typ_pojemnika);
                        String miasto = cursors.getStringFromCursor(rcursor, "miasto");
                        String ulica = cursors.getStringFromCursor(rcursor, "ulica");
                        String nr = cursors.getStringFromCursor(rcursor, "nr");
                        String address = "";
                        // The city is prefixed only when it has non-blank text. For example, an
                        // empty miasto with ulica A and nr 3 gives A 3, while miasto M gives M, A
                        // 3.
                        if (miasto.trim().length() > 0) {
                            address = miasto + ", " + ulica + " " + nr;
                        } else {
                            address = ulica + " " + nr;
                        }

                        // Slashes in the text fields are replaced by '|'. Because address was
                        // already built, the same replacement is applied to it separately.
                        miasto = miasto.replace("/", "|");
                        ulica = ulica.replace("/", "|");
                        nr = nr.replace("/", "|");
                        address = address.replace("/", "|");
                        String id_listy = cursors.getStringFromCursor(rcursor, "id_listy");
                        String id_posesji = cursors.getStringFromCursor(rcursor, "id_posesji");

                        String photosCnt = cursors.getStringFromCursor(rcursor, "photos_cnt");
                        // The cursor is closed before getDisorderText opens its own query.
                        rcursor.close();
                        // Called with the realization row's _id.
                        String disorderText = getDisorderText(realizationId);

                        //========================================
                        GPSrealizationToWWW = new sendGPSrealizationToWWW();

                        String selectedcode = settings.getCarCode();
                        String lineCode = settings.getMainCarCode();

                        GPSrealizationToWWW.delegate = this;
                        GPSrealizationToWWW.setContext(getApplicationContext());
                        // Twenty-seven arguments reach the task as one positional array, so
                        // reordering them here changes what each slot means.
                        GPSrealizationToWWW.execute(getSerialPrf(), dl_geogr, szer_geogr, datetimeb, ilosc_zabranych, typ_pojemnika, address, id_listy, id_posesji, realizationId, disorderText, ilosc_zabr_work1, ilosc_zabr_work2, ilosc_zabr_work3, ilosc_zabr_work4, ilosc_zabr_work5, poj_zabr_work1, poj_zabr_work2, poj_zabr_work3, poj_zabr_work4, poj_zabr_work5, photosCnt, selectedcode, lineCode, miasto, ulica, nr);
                        //========================================

                    } else {
                        rcursor.close();
                        gpsInProcessR = false;
                    }

                } else {
                    gpsInProcessR = false;
                }
            } catch (Exception e) {
                gpsInProcessR = false;
            }
        }

        /**
         * Sends the newest KursySklad row whose sent value is not 1, -3 or -5, with its six waste
         * codes and weights, plus the id_posesji of the last posesje row tied to its uniq_id.
         * Unlike the other senders, it does not check whether a previous task is still RUNNING.
         */
        private void prepareAndSendRubbishDumpdata() {

            Uri rc = ProviderMD.KursySkladTMD.CONTENT_URI;
            Cursor rcursor = ctx.getContentResolver().query(rc, null, "sent != 1 AND sent != -3 AND sent != -5", null, "_id DESC LIMIT 1");
            if (rcursor.getCount() > 0) {
                rcursor.moveToFirst();

                String _id = cursors.getStringFromCursor(rcursor, "_id");
                String codeprf = getSerialPrf();
                String datetimedrawer = cursors.getStringFromCursor(rcursor, "godzina");
                String kod_odpadu = cursors.getStringFromCursor(rcursor, "kod_odpadu");
                String kod_odpadu1 = cursors.getStringFromCursor(rcursor, "kod_odpadu1");
                String kod_odpadu2 = cursors.getStringFromCursor(rcursor, "kod_odpadu2");
                String kod_odpadu3 = cursors.getStringFromCursor(rcursor, "kod_odpadu3");
                String kod_odpadu4 = cursors.getStringFromCursor(rcursor, "kod_odpadu4");
                String kod_odpadu5 = cursors.getStringFromCursor(rcursor, "kod_odpadu5");

                String waga = cursors.getStringFromCursor(rcursor, "waga");
                String waga1 = cursors.getStringFromCursor(rcursor, "waga1");
                String waga2 = cursors.getStringFromCursor(rcursor, "waga2");
                String waga3 = cursors.getStringFromCursor(rcursor, "waga3");
                String waga4 = cursors.getStringFromCursor(rcursor, "waga4");
                String waga5 = cursors.getStringFromCursor(rcursor, "waga5");


                String nr_listy = cursors.getStringFromCursor(rcursor, "nr_listy");
                String uniq_id = cursors.getStringFromCursor(rcursor, "uniq_id");
                // Resolved through a separate query on posesje before this cursor is closed.
                String id_posesji = getLastIdPos(uniq_id);
                rcursor.close();

                //========================================
                String selectedcode = settings.getCarCode();
                String lineCode = settings.getMainCarCode();
                sendRubbishDumpDataStringToWWW RubbishDumpToWWW = new sendRubbishDumpDataStringToWWW();
                RubbishDumpToWWW.delegate = this;
                RubbishDumpToWWW.setContext(getApplicationContext());
                RubbishDumpToWWW.execute(_id, codeprf, datetimedrawer, kod_odpadu, kod_odpadu1, kod_odpadu2, kod_odpadu3, kod_odpadu4, kod_odpadu5, waga, waga1, waga2, waga3, waga4, waga5, id_posesji, selectedcode, lineCode, nr_listy);

            } else {
                rcursor.close();
                gpsInProcessRD = false;
            }

        }

        /**
         * Returns the id_posesji of the posesje row with the highest _id whose id_kursu2 equals
         * uniqId, or 0 when no row matches.
         */
        private String getLastIdPos(String uniqId) {
            String lastPosId = "0";
            Uri rc = ProviderMD.PosesjeTMD.CONTENT_URI;
            String query = "id_kursu2 = ?";
            Cursor rcursor = ctx.getContentResolver().query(rc, null, query, new String[]{String.valueOf(uniqId)}, "_id DESC LIMIT 1");
            if (rcursor.getCount() > 0) {
                rcursor.moveToFirst();
                lastPosId = cursors.getStringFromCursor(rcursor, "id_posesji");
            }
            rcursor.close();
            return lastPosId;
        }

        /**
         * Returns the pojemnosc of a container type. When several rows match, it takes the first
         * by ascending pojemnosc, and when none match it returns 0.
         */
        private String getPojemnoscFromTypPojemnika(String typPojemnika) {

            String pojem = "0";
            Uri rc = ProviderMD.PojemnikiTMD.CONTENT_URI;
            String query = "typ_pojemnika = ?";
            Cursor rcursor = ctx.getContentResolver().query(rc, null, query, new String[]{String.valueOf(typPojemnika)}, "pojemnosc LIMIT 1");
            if (rcursor.getCount() > 0) {
                rcursor.moveToFirst();
                pojem = cursors.getStringFromCursor(rcursor, "pojemnosc");
            }
            rcursor.close();
            return pojem;
        }


        /**
         * Chains like the GPS callback but pauses 1000 ms between sends, with at most 10 sends per
         * burst. A non-positive or unparseable reply clears the flag and ends the burst, and a
         * parse failure also shows a toast.
         */
        @Override
        public void sendRealizationStringToWWWProcessFinish(String output) {
            try {
                int res = Integer.parseInt(output.trim());
                if (res > 0) {
                    sendingGPScounterR++;
                    if (sendingGPScounterR < 10) {
                        Thread.sleep(1000);
                        gpsInProcessR = true;
                        prepareAndSendGPSRealizationData();
                    } else {
                        gpsInProcessR = false;
                        sendingGPScounterR = 0;
                    }
                } else {
                    gpsInProcessR = false;
                }

            } catch (Exception e) {
                gpsInProcessR = false;
                Toast.makeText(ctx, "sendRealizationStringToWWWProcessFinish:" + e.getMessage(), Toast.LENGTH_LONG).show();
            }
        }


        /**
         * Concatenates txt_ba, txt_bc, txt_bt and txt_bs, in that order and with no separator,
         * from the first DisorderTMD row whose id_posesji equals the given value. The value is
         * placed directly into the selection string.
         */
        private String getDisorderText(String id_posesji) {

            Uri rc = ProviderMD.DisorderTMD.CONTENT_URI;
            String query = "id_posesji =" + id_posesji;
            Cursor rcursor = ctx.getContentResolver().query(rc, null, query, null, "id_posesji");

            String ret = "";
            rcursor.moveToFirst();
            ret = ret + cursors.getStringFromCursor(rcursor, "txt_ba");
            ret = ret + cursors.getStringFromCursor(rcursor, "txt_bc");
            ret = ret + cursors.getStringFromCursor(rcursor, "txt_bt");
            ret = ret + cursors.getStringFromCursor(rcursor, "txt_bs");

            rcursor.close();
            return ret;
        }

        /**
         * Uploads one photo per call: the lowest _id not yet marked wyslano_www = 1. Its thumbnail
         * is decoded, re-encoded as JPEG at quality 70 and sent Base64-encoded together with the
         * photo's metadata.
         */
        private void prepareAndSendImages() throws FileNotFoundException {
            Uri rc = ProviderMD.PhotoBaseTMD.CONTENT_URI;
            Cursor rcursor = ctx.getContentResolver().query(rc, null, "wyslano_www != 1", null, "_id LIMIT 1");
            if (rcursor.getCount() > 0) {
                rcursor.moveToFirst();
                String filename = cursors.getStringFromCursor(rcursor, "filename");
                String photoBase_id = cursors.getStringFromCursor(rcursor, "_id");
                String ruom_id = cursors.getStringFromCursor(rcursor, "ruom_id");
                String id_listy = cursors.getStringFromCursor(rcursor, "id_listy");
                String date = cursors.getStringFromCursor(rcursor, "date");
                rcursor.close();

                // Index 2 of getThumbPath's result is the thumbnail path inside the Thumbs folder
                // next to the photo.
                String thumbPath = getThumbPath(filename)[2];

                // decodeFile returns null for a missing or unreadable thumbnail. No upload is
                // started for it; it is marked as the old send screen does, so the next pass takes
                // the next photo.
                Bitmap bitmap = BitmapFactory.decodeFile(thumbPath);
                if (bitmap == null) {
                    ContentValues cv = new ContentValues();
                    cv.put("wyslano_www", 1);
                    ctx.getContentResolver().update(rc, cv, "_id = " + photoBase_id, null);
                    imagesInProcess = false;
                    return;
                }
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
                byte[] byteArrayImage = baos.toByteArray();

                // NO_WRAP keeps the Base64 text on one line, without the line breaks the default
                // flag would insert.
                String encodedImage = Base64.encodeToString(byteArrayImage, Base64.NO_WRAP);
                sendImagesThumbnailsToWWW th = new sendImagesThumbnailsToWWW();
                th.delegate = this;
                th.setContext(getApplicationContext());
                th.execute(photoBase_id, encodedImage, thumbPath, filename, ruom_id, id_listy, date);
            } else {
                rcursor.close();
                imagesInProcess = false;
            }
        }

        /**
         * Chains the same way as the realization callback: a positive reply sends the next photo
         * after 1000 ms, up to 10 per burst. Any exception, including a FileNotFoundException from
         * the next send, only clears the flag.
         */
        @Override
        public void sendImagesToWWWProcessFinish(String output) {
            try {
                int res = Integer.parseInt(output.trim());
                if (res > 0) {
                    sendingImagesCounter++;
                    if (sendingImagesCounter < 10) {
                        Thread.sleep(1000);
                        imagesInProcess = true;
                        prepareAndSendImages();
                    } else {
                        imagesInProcess = false;
                        sendingImagesCounter = 0;
                    }
                } else {
                    imagesInProcess = false;
                }

            } catch (Exception e) {
                imagesInProcess = false;
            }
        }

        /**
         * Splits a path into its folder (with the trailing slash), its file name and a thumbnail
         * path. For example, dir/a.jpg gives dir/, a.jpg and dir/Thumbs/t_a.jpg, while a bare
         * a.jpg gives an empty folder and Thumbs/t_a.jpg.
         */
        private String[] getThumbPath(String filename) {

            String[] filead = filename.split("/");
            String fileOnly = filead[filead.length - 1];
            String path = filename.substring(0, filename.length() - fileOnly.length());
            String thumbPath = path + "Thumbs/" + "t_" + fileOnly;
            String[] ret = new String[3];
            ret[0] = path;
            ret[1] = fileOnly;
            ret[2] = thumbPath;
            return ret;
        }


        /**
         * The sync reply is not used, and no busy flag is tied to the sync task.
         */
        @Override
        public void prepareAndSendSYNCHROProcessFinish(String output) {

        }

        /**
         * Error texts reported to the delegate are dropped.
         */
        @Override
        public void errorMessage(String text) {

        }
    }


    // -----------------------------------------------------------------------------------
    // PROVIDER DB METHODS
    // -----------------------------------------------------------------------------------

    public void AddGPSDataToBase(String lat, String lon, String sendstr, String time) {

        // A cursor over the whole track table is opened only to read its row count, and it is
        // closed before any delete or insert runs.
        ContentResolver cr = getContentResolver();
        Uri gpstrack = ProviderMD.GpsTrackTMD.CONTENT_URI;
        Cursor rcursor2 = cr.query(gpstrack, null, null, null, null);
        int cntPositions = rcursor2.getCount();
        rcursor2.close();
        // Once the table holds more than 2000 rows, the 100 lowest _id rows (the oldest) are
        // deleted before the insert. The count is taken on every insert.
        if (cntPositions > maxGpsPositions) {
            cr.delete(gpstrack, "_id IN (SELECT _id from gps_track order by _id limit " + deleteGpsWhenOverMax + ")", null);
        }
        ContentValues args = new ContentValues();
        args.put("lat", lat);
        args.put("lon", lon);
        args.put("sendstr", sendstr);
        args.put("time", time);
        // sent = 0 makes the row eligible for prepareAndSendGPSdata, which selects rows where sent
        // != 1.
        args.put("sent", 0);

        cr.insert(gpstrack, args);
    }


    // ----------------------------------------------------------------------------------------
    // SHARED PREFERENCES METHODS
    // ----------------------------------------------------------------------------------------


    private void setGPSlatPrf(Double value) {
        // Each setter in this group opens the default preferences and commits one key
        // synchronously, so a single fix causes several separate writes.
        String svalue = Double.toString(value);
        Context appcontext = this;
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(appcontext);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("gps_lat", svalue);
        editor.commit();
    }

    private void setGPSlonPrf(Double value) {
        String svalue = Double.toString(value);
        Context appcontext = this;
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(appcontext);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("gps_lon", svalue);
        editor.commit();
    }

    /**
     * The PUWG values arrive already formatted as strings by convertTo2000.
     */
    private void setGPSlatPUWGPrf(String value) {
        Context appcontext = this;
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(appcontext);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("gps_lat_puwg", value);
        editor.commit();
    }

    private void setGPSlonPUWGPrf(String value) {
        Context appcontext = this;
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(appcontext);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("gps_lon_puwg", value);
        editor.commit();
    }

    /**
     * Written by checkEPSGbounds on every projection, holding the chosen epsg name.
     */
    private void setGPSPUWGnamePrf(String value) {
        Context appcontext = this;
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(appcontext);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("gps_puwg_name", value);
        editor.commit();
    }

    private void setGPSaddressPrf(String value) {
        Context appcontext = this;
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(appcontext);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("gps_address", value);
        editor.commit();
    }

    private void setGPStimePrf(String value) {
        Context appcontext = this;
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(appcontext);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("gps_time", value);
        editor.commit();
    }

    /**
     * Stored as MM/dd/yyyy. Both prepareAndSendSYNCHRO and the same-day test in onLocationChanged
     * depend on that format.
     */
    private void setGPSdatePrf(String value) {
        Context appcontext = this;
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(appcontext);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("gps_date", value);
        editor.commit();
    }

    private void setGPSspeedPrf(String value) {
        Context appcontext = this;
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(appcontext);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("gps_speed", value);
        editor.commit();
    }

    private void setGPSaccuracyPrf(String value) {
        Context appcontext = this;
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(appcontext);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("gps_accuracy", value);
        editor.commit();
    }

    private void setGPSbearingPrf(String value) {
        Context appcontext = this;
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(appcontext);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("gps_bearing", value);
        editor.commit();
    }

    private void setGSMsignalStrengthPrf(String value) {
        Context appcontext = this;
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(appcontext);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("gsm_signal", value);
        editor.commit();
    }


    private void setDCstatusPrf(String value) {
        Context appcontext = this;
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(appcontext);

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("dc_status", value);
        editor.commit();
    }


    /**
     * The default 00:00:00 lets the first fix parse without error.
     */
    private String getGPStimePrf() {
        Context appcontext = this;
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(appcontext);
        return prefs.getString("gps_time", "00:00:00");
    }

    /**
     * Returns an empty string when no serial has been stored.
     */
    private String getSerialPrf() {
        Context appcontext = this;
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(appcontext);
        return prefs.getString("serial", "");
    }

    /**
     * Returns XXX when no car code has been stored.
     */
    private String getKodSamPrf() {
        Context appcontext = this;
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(appcontext);
        return prefs.getString("car_code", "XXX");
    }

    /**
     * The default 00/00/0000 cannot match a formatted current date, so the first fix takes the
     * new-day branch and is stored.
     */
    private String getGPSdatePrf() {
        Context appcontext = this;
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(appcontext);
        return prefs.getString("gps_date", "00/00/0000");
    }


    /**
     * Holds the value of getGsmSignalStrength as text, and returns -1 until the phone-state
     * listener first reports.
     */
    private String getGSMsignalStrength() {
        Context appcontext = this;
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(appcontext);
        return prefs.getString("gsm_signal", "-1");
    }

    /**
     * Holds the data-connection state integer as text, and returns -1 until the first state
     * callback.
     */
    private String getDCstatus() {
        Context appcontext = this;
        SharedPreferences prefs;
        prefs = PreferenceManager.getDefaultSharedPreferences(appcontext);
        return prefs.getString("dc_status", "-1");
    }


    // ----------------------------------------------------------------------------------------------------------
    // OTHER METHODS
    // ----------------------------------------------------------------------------------------------------------

    private String[] getCardata(String kodsam) {

        // Returns a tSize-long array in which only index 0 is set, to the stored serial. The other
        // slots stay null.
        String rodzajeSamochodow[] = new String[tSize];
        String serialPrf = getSerialPrf();

        rodzajeSamochodow[0] = serialPrf;

        return rodzajeSamochodow;
    }


    /**
     * Picks one of four EPSG names by longitude band (14.14-16.5, 16.5-19.5, 19.5-22.5,
     * 22.5-24.16), each band with its own latitude range. Each lower bound is inclusive and each
     * upper bound exclusive, and a point inside no box keeps epsg:2176. For example, lon 21.0 with
     * lat 52.2 falls only in the third box and gives epsg:2178. The chosen name is also saved to
     * preferences.
     */
    private String checkEPSGbounds(Double lon, Double lat) {

        String epsgBounds = "epsg:2176";
        if ((lon >= 14.14 && lon < 16.5) && (lat >= 50.25 && lat < 54.5)) {
            epsgBounds = "epsg:2176";
        }
        if ((lon >= 16.5 && lon < 19.5) && (lat >= 49.33 && lat < 54.83)) {
            epsgBounds = "epsg:2177";
        }
        if ((lon >= 19.5 && lon < 22.5) && (lat >= 49.09 && lat < 54.5)) {
            epsgBounds = "epsg:2178";
        }
        if ((lon >= 22.5 && lon < 24.16) && (lat >= 49.03 && lat < 54.45)) {
            epsgBounds = "epsg:2179";
        }

        setGPSPUWGnamePrf(epsgBounds);
        return epsgBounds;
    }


    /**
     * Mirrors telephony state into preferences, so the send string and the sync report can read
     * the last value without querying telephony.
     */
    private class MyPhoneStateListener extends PhoneStateListener {

        @Override
        public void onSignalStrengthsChanged(SignalStrength signalStrength) {
            super.onSignalStrengthsChanged(signalStrength);

            // Stores the raw integer that getGsmSignalStrength reports.
            setGSMsignalStrengthPrf(String.valueOf(signalStrength.getGsmSignalStrength()));

        }

        @Override
        public void onDataConnectionStateChanged(int state) {
            super.onDataConnectionStateChanged(state);
            setDCstatusPrf(String.valueOf(state));

        }
    }


    /**
     * Handles each GPS fix: it refreshes the position preferences, projects the point, builds the
     * send string and decides whether the fix becomes a track row.
     */
    private class MyLocationListener implements LocationListener {

        public void onLocationChanged(Location loc) {
            try {

                String longitude = Double.toString(loc.getLongitude());
                String latitude = Double.toString(loc.getLatitude());
                String speed = Float.toString(loc.getSpeed());
                String accuracy = Float.toString(loc.getAccuracy());
                String bearing = Float.toString(loc.getBearing());

                SimpleDateFormat ft = new SimpleDateFormat("HH:mm:ss", java.util.Locale.US);
                SimpleDateFormat fd = new SimpleDateFormat("MM/dd/yyyy", java.util.Locale.US);
                SimpleDateFormat fdt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.US);

                Date now = new Date();
                String actuallTime = ft.format(now);
                String aDate = fd.format(now);
                String actuallDate = fd.format(now);

                String actuallDateTime = fdt.format(now);

                // Both times are parsed with the HH:mm:ss format alone, so they compare as times
                // of day and the gap ignores the calendar date. A stored time that does not parse
                // throws, and the catch then drops the whole fix before any preference is written.
                Date tActG = ft.parse(actuallTime); //now time


                Date tLastG = ft.parse(getGPStimePrf());


                setGPSlatPrf(loc.getLatitude());
                setGPSlonPrf(loc.getLongitude());

                String address = "";

                setGPSaddressPrf(address);

                setGPSspeedPrf(speed);
                setGPSaccuracyPrf(accuracy);
                setGPSbearingPrf(bearing);

                // convertTo2000 returns x first and y second. y is stored as the PUWG lat and x as
                // the PUWG lon.
                String[] jkl = convertTo2000(loc.getLongitude(), loc.getLatitude());
                setGPSlatPUWGPrf(jkl[1]);
                setGPSlonPUWGPrf(jkl[0]);

                String[] titles = getCardata(carcodeG);
                // Only slot 0, the stored serial, is used.
                String serialPrf = titles[0];


                lats = latitude;
                longs = longitude;


                // The send string is '?' followed by twelve '#'-separated fields in a fixed order:
                // latitude, longitude, serial, car code, timestamp, speed, accuracy, bearing, GSM
                // signal, data state, network type and battery percentage.
                String dng = "?" + latitude + "#" + longitude + "#" + serialPrf + "#" + carcodeG + "#" + actuallDateTime + "#" + speed + "#" + accuracy + "#" + bearing + "#" + getGSMsignalStrength() + "#" + getDCstatus() + "#" + String.valueOf(((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getNetworkType()) + "#" + getBatteryLevel();

                // Example: a stored time of 10:00:00 and a current time of 10:00:05 give
                // diffSeconds 5, so the fix is kept, while 10:00:04 gives 4 and the fix is
                // skipped.
                long diff = tActG.getTime() - tLastG.getTime();
                long diffSeconds = diff / 1000;

                if ((aDate.trim()).equals(getGPSdatePrf().trim())) {


                    // On the same day, a fix is stored only when the gap is more than 4 seconds.
                    // This keeps the GPS_PROVIDER updates, which are requested with
                    // no minimum time or distance, from writing a row for every callback.
                    if (diffSeconds > 4) {
                        setGPSdatePrf(actuallDate);
                        setGPStimePrf(actuallTime);
                        AddGPSDataToBase(latitude, longitude, dng, actuallDateTime);
                    }

                } else {
                    // A new day, or the 00/00/0000 default, stores the fix at once whatever the
                    // time gap, and resets the stored date and time. Without this branch, a fix
                    // just after midnight would show a negative gap against the previous evening.
                    setGPSdatePrf(aDate);
                    setGPStimePrf(actuallTime);
                    AddGPSDataToBase(latitude, longitude, dng, actuallDateTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Provider and status changes are ignored, and nothing in these callbacks re-registers the
         * listener.
         */
        public void onProviderDisabled(String provider) {

        }

        public void onProviderEnabled(String provider) {

        }

        public void onStatusChanged(String provider, int status,
                                    Bundle extras) {

        }

        /**
         * Projects the fix's longitude and latitude in degrees into the coordinate system named by
         * checkEPSGbounds, using the PROJ.4 definitions the projection library looks up by name.
         * It returns x and y as strings and also prints the result to standard output.
         */
        public String[] convertTo2000(Double lon, Double lat) {
            String[] ret = new String[2];

            Projection proj = ProjectionFactory.getNamedPROJ4CoordinateSystem(checkEPSGbounds(lon, lat));

            Point2D.Double src = new Point2D.Double(lon, lat);
            Point2D.Double result = new Point2D.Double();
            result = proj.transform(src, result);
            System.out.println("TM:" + result);
            double x = result.x;
            double y = result.y;
            ret[0] = Double.toString(x);
            ret[1] = Double.toString(y);

            return ret;
        }


        /**
         * Copy of the worker's battery helper, used for the last field of the send string. It
         * returns 50.0 when the level or scale extra is missing.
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
}
