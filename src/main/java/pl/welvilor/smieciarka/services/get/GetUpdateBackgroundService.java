/*
 * Runs as a sticky, started service that polls a version endpoint and uses notification id 2 to
 * tell the user whether a newer app version exists. onStartCommand loads the serial and the
 * installed versionCode, then posts timerRunnable to a Handler one second later. The runnable
 * reposts itself every five minutes and, while a network is connected, starts a CheckVersion task.
 * CheckVersion posts the serial to the endpoint, parses the JSON reply, and onPostExecute compares
 * the result with currVersion. newVerMessage ensures the up-to-date message is shown only once
 * after start or after each newer-version notice.
 */
package pl.welvilor.smieciarka.services.get;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetUpdateBackgroundService extends Service {

    private static String appCheckVersionLink = "http://version-check.example/getActualVersion2.php";
    public String notiMessage = "";
    private NotificationManager notifMgr;
    private String serial = "";
    /**
     * Stays 0 if the package lookup fails, so any positive server version then counts as newer.
     */
    private int currVersion = 0;
    /**
     * Starts true so the first up-to-date result is shown; set back to true whenever a newer
     * version is reported.
     */
    private boolean newVerMessage = true;
    /**
     * Holds the notification-stream volume read just before each update notification is posted.
     */
    private int oldVolume = 1;
    public Context ctx;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        ctx = this;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // Replaces the service context set in onCreate with the application context.
        ctx = getApplicationContext();
        this.notifMgr = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        this.serial = getSerialPrf();
        this.currVersion = getActualLoaderVersionCode();
        // The first check runs one second after start; after that, the runnable schedules itself.
        timerHandler.postDelayed(timerRunnable, 1000);
        displaySilentNotifMsg("Cykliczne sprawdzanie aktualizacji włączone");
        return START_STICKY;
    }

    /**
     * Opens RunUpdate with the new version as an extra. FLAG_UPDATE_CURRENT puts that extra into
     * any existing pending intent, and id 2 replaces the current notification.
     */
    private void displayNotifMsg(String message, int version) {
        Intent intent = new Intent(this, RunUpdate.class);
        intent.putExtra("version", version);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent activity = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification myBuilder = new Notification.Builder(this)
                .setContentIntent(activity)
                .setSmallIcon(android.R.drawable.btn_star)
                .setContentTitle("Śmieciarka (Online)")
                .setContentText(message)
                .build();
        // Raw sound resource bundled with the app
        myBuilder.sound = Uri.parse("android.resource://" + getPackageName() + "/2131623936");
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        oldVolume = audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION);
        // Half of the maximum, truncated by the int cast; for example, a maximum of 7 gives 3.
        Integer newVolume = (int) (audioManager.getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION) * 0.5);
        this.notifMgr.notify(2, myBuilder);
    }

    /**
     * Uses the same id 2 with no sound; tapping it opens RunUpdate without a version extra.
     */
    private void displaySilentNotifMsg(String message) {
        Intent intent = new Intent(this, RunUpdate.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent activity = PendingIntent.getActivity(this, 0, intent, 0);
        Notification myBuilder = new Notification.Builder(this)
                .setContentIntent(activity)
                .setSmallIcon(android.R.drawable.btn_star)
                .setContentTitle("Śmieciarka (Update)")
                .build();
        this.notifMgr.notify(2, myBuilder);
    }

    private int getActualLoaderVersionCode() {
        int currVersionCode = 0;
        try {
            currVersionCode = getPackageManager().getPackageInfo("pl.welvilor.smieciarka", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return currVersionCode;
    }

    /**
     * True only when an active network exists and is both available and connected.
     */
    private boolean isOnline() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    private String getSerialPrf() {
        String value = PreferenceManager.getDefaultSharedPreferences(this).getString("serial", "");
        return value;
    }

    @Override
    public void onDestroy() {
        // Removing the pending callback stops the five-minute loop from rescheduling itself.
        this.timerHandler.removeCallbacks(timerRunnable);
        this.notifMgr.cancelAll();
        super.onDestroy();
    }

    /**
     * args[0] is the serial sent as a form field, and args[1] is the URL to post to.
     */
    private class CheckVersion extends AsyncTask<String, Void, Integer[]> {

        @Override
        protected Integer[] doInBackground(String... args) {

            // Both values stay 0 on any failure; onPostExecute never treats 0 as newer, because
            // currVersion is at least 0.
            int version = 0;
            int loaderVersion = 0;

            InputStream is = null;
            String result = "";
            String sendstr = args[1];
            try {
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("serial", args[0]));
                try {
                    HttpParams httpParameters = new BasicHttpParams();
                    // Connection and read each time out after 4 seconds.
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 4000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 4000);
                    HttpClient httpclient = new DefaultHttpClient(httpParameters);
                    HttpPost httppost = new HttpPost(sendstr);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    is = entity.getContent();
                    // Decodes the reply as ISO-8859-1 and puts each line back together with a
                    // trailing newline.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    is.close();
                    result = sb.toString();
                } catch (Exception ex) {
                    Log.e("log_tag", "Error converting result " + ex.toString());
                }

                try {
                    // Expects an array such as [{"wersja":12,"loader":3}], which yields 12 and 3.
                    // With several objects, the last one wins. An empty result throws a
                    // JSONException and leaves both values at 0.
                    JSONArray jArray = new JSONArray(result);
                    for (int i = 0; i < jArray.length(); i++) {
                        JSONObject json_data = jArray.getJSONObject(i);
                        version = json_data.getInt("wersja");
                        loaderVersion = json_data.getInt("loader");
                    }
                } catch (JSONException e) {
                    Log.e("log_tag", "Error parsing data " + e.toString());
                }

            } catch (Exception e) {
                Log.e("UpdateAPP", "Update error! " + e.getMessage());
            }
            return new Integer[]{version, loaderVersion};
        }

        @Override
        protected void onPostExecute(Integer[] version) {
            // Only the first element is compared; for example, currVersion 10 and a server version
            // of 12 bring up the update notice for version 12.
            if (currVersion < version[0]) {
                newVerMessage = true;
                displayNotifMsg("ZAKTUALIZUJ! Jest dostępna nowa wersja:" + version[0], version[0]);
            } else {
                if (newVerMessage) {
                    newVerMessage = false;
                    displaySilentNotifMsg("Świetnie! Masz aktualną wersję programu.");
                }
            }
        }
    }

    /*
    ========================================================================
     Recurring version check, rescheduled on the Handler every 5 minutes.
    ========================================================================
    */
    private Handler timerHandler = new Handler();
    private Runnable timerRunnable = new Runnable() {
        @Override
        public void run() {
            // The check is skipped while offline, but the next run is still scheduled, so polling
            // resumes once a connection returns.
            if (isOnline()) {
                try {
                    // The argument order serial, link must match args[0] and args[1] in
                    // doInBackground.
                    new CheckVersion().execute(serial, appCheckVersionLink);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            timerHandler.postDelayed(this, 300000);
        }
    };
}
