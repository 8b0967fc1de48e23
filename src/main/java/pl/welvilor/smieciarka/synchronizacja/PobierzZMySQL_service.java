/*
 * Keeps a Socket.IO connection to a server whose address comes from preferences, and polls an HTTP
 * endpoint for RFID reads. Socket events either write default SharedPreferences and acknowledge
 * them, answer with all tablet settings, or are relayed inside the app as local broadcasts.
 * Polling is a self-rescheduling chain: the handler runs getJSONRunnable, GetRfidString POSTs the
 * last sync time, and ParseRfidStringToHashMap updates PosesjeTMD rows, broadcasts each RFID and
 * schedules the next run while serviceIsRunning is true. The poller and the parser share
 * time_lastSynchro and rfidList.
 */
package pl.welvilor.smieciarka.synchronizacja;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import pl.welvilor.smieciarka.http.HttpCalls;
import pl.welvilor.smieciarka.nowe.preferences.PreferencesUtils;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class PobierzZMySQL_service extends Service {

    /**
     * Set true in onCreate and false in onDestroy; the parser checks it before scheduling the next
     * poll, so the chain ends after the service is destroyed.
     */
    boolean serviceIsRunning = false;
    /**
     * Sent as the "datetime" POST parameter. It starts at the epoch string so the first poll asks
     * for everything, and it is advanced on a background thread after each non-"404" response.
     */
    String time_lastSynchro;
    SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm:ss");

    Context serviceCtx;
    /**
     * Cleared and refilled by every parse, then handed to updateRfidNaTrasie.
     */
    public ArrayList<HashMap<String, String>> rfidList;

    /**
     * ANDROID_ID, appended to the socket URL as device_id and sent with every emit so the server
     * can tell which tablet answered.
     */
    String uniqueDevId;
    private Socket mSocket;

    /**
     * Relays a chat-style message to the UI; if either key is missing the JSONException returns
     * before anything is broadcast or logged.
     */
    private Emitter.Listener onNewMessage = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.i("socketio","new message!");

            JSONObject data = (JSONObject) args[0];

            String username;
            String message;
            try {
                username = data.getString("username");
                message = data.getString("message");

                broadcastServerMessage(username, message);
            } catch (JSONException e) {
                return;
            }

            Log.i("socketio","username:"+username);
            Log.i("socketio","message:"+message);
        }
    };

    /**
     * The "type" field picks the storage: "int" parses the value, for example
     * {"key":"k","value":"5","type":"int"} stores int 5 under k. "bool" writes only for the
     * literal strings "true" or "false", and every other type is stored as a string. The
     * acknowledgement carries the device id and key.
     */
    private Emitter.Listener onTabletPreference = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            JSONObject data = (JSONObject) args[0];

            String key;
            String value;
            String type;
            try {
                key = data.getString("key");
                value = data.getString("value");
                type = data.getString("type");

                Log.i("socketio2", "new tablet preference:" + key + "|" + type + "|" + value);

                if (type.equals("bool")) {
                    if (value.equals("true"))
                        setBoolPreference(key, true);
                    else if (value.equals("false"))
                        setBoolPreference(key, false);
                } else if (type.equals("int"))
                    setIntPreference(key,Integer.parseInt(value));
                else
                    setPreference(key, value);

                Log.i("socketio","emit tablet_preference_change_saved:"+uniqueDevId);
                mSocket.emit("tablet_preference_change_saved",uniqueDevId,key);

            } catch (JSONException e) {
                return;
            }
        }
    };

    /**
     * Answers the request on the same socket with every tablet setting as JSON, tagged with the
     * device id.
     */
    private Emitter.Listener onDajWszystkieUstawieniaTabletu = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.i("socketio", "onDajWszystkieUstawieniaTabletu");
            mSocket.emit("tablet_wszystkie_ustawienia",
                    uniqueDevId,
                    PreferencesUtils.dajWszystkieUstawieniaTabletuJSON(serviceCtx));
        }
    };

    /**
     * The service cannot capture the screen itself, so it only broadcasts the request and the
     * receiver gets the device id.
     */
    private Emitter.Listener onDajScreenshotTabletu = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.i("socketio", "onDajScreenshotTabletu");
            broadcastTakeScreenshotFromWWW();
        }
    };

    /**
     * Passes the query text on unchanged in a local broadcast along with the device id.
     */
    private Emitter.Listener onDajWynikSqlSelect = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.i("socketio", "onDajWynikSqlSelect");
            JSONObject data = (JSONObject) args[0];

            String sqlQuery;
            try {
                sqlQuery = data.getString("sqlQuery");

                broadcastMakeSQLquerySELECT(sqlQuery);
            } catch (JSONException e) {
                return;
            }

        }
    };

    /**
     * The received day becomes the start date, with the single-day flag set, so the receiver
     * downloads routes for that day only.
     */
    private Emitter.Listener onPobierzTrasyNaDzien = new Emitter.Listener() {
        @Override
        public void call(Object... args) {
            Log.i("socketio", "onPobierzTrasyNaDzien");
            JSONObject data = (JSONObject) args[0];

            String dzien;
            try {
                dzien = data.getString("dzien");
                broadcastPobierzZdalnieTrasyNaDzien(dzien);
            } catch (JSONException e) {
                return;
            }

        }
    };

    /**
     * commit() writes synchronously, so the value is already stored when the socket listener emits
     * its acknowledgement; the bool and int variants below behave the same way.
     */
    public void setPreference(String key, String value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(serviceCtx);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.commit();
    }

    public void setBoolPreference(String key, Boolean value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(serviceCtx);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }

    public void setIntPreference(String key, Integer value) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(serviceCtx);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    /**
     * LocalBroadcastManager delivers only to receivers registered in this app's process under the
     * given action string.
     */
    private void broadcastServerMessage(String username, String message) {
        Intent intent = new Intent("display_message_from_server");
        // Data you need to pass to activity
        intent.putExtra("username", username);
        intent.putExtra("message", message);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        Log.i("socketio","sendBroadcast");
    }

    private void broadcastTakeScreenshotFromWWW() {
        Intent intent = new Intent("takeScreenShotFromWWW");
        // Data you need to pass to activity
        intent.putExtra("deviceId", uniqueDevId);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        Log.i("Shot","broadcastTakeScreenshotFromWWW");
    }

    private void broadcastMakeSQLquerySELECT(String sqlQuery) {
        Intent intent = new Intent("makeSQLquerySELECT");
        // Data you need to pass to activity
        intent.putExtra("deviceId", uniqueDevId);
        intent.putExtra("sqlQuery", sqlQuery);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        Log.i("Shot","broadcastMakeSQLquerySELECT");
    }

    /**
     * Sends the action with tylko_jeden_dzien=true and pobierz_od_daty set to the requested day.
     */
    private void broadcastPobierzZdalnieTrasyNaDzien(String dzien) {
        Intent intent = new Intent("pobierzZRUOM-pobierz-trasy");
        intent.putExtra("tylko_jeden_dzien", true);
        intent.putExtra("pobierz_od_daty", dzien);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        Log.i("Shot","broadcastPobierzZdalnieTrasyNaDzien");
    }

    /**
     * Listeners are registered before connect() so no early event is lost. A bad URL leaves
     * mSocket null, which disables the socket features but not the RFID polling started at the
     * end.
     */
    @Override
    public void onCreate() {

        super.onCreate();

        serviceCtx = this;

        try {
            // Parsing then formatting yields the same epoch string; the try is needed only because
            // parse declares ParseException.
            time_lastSynchro = dateFormat.format(dateFormat.parse("1970-01-01 00:00:00"));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Log.i("pobieranie", "Service started...");

        try {
            uniqueDevId = Settings.Secure.getString(serviceCtx.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // The server address comes from the "synchro_socket_url" preference, with a built-in
            // default, and device_id is added as a query parameter.
            mSocket = IO.socket(PreferenceManager.getDefaultSharedPreferences(serviceCtx).getString("synchro_socket_url", "http://192.168.0.103:8532") + "?device_id="+uniqueDevId);
        } catch (URISyntaxException e) {
            Log.e("socketio", "invalid socket url: " + e.getMessage());
        }

        if (mSocket != null) {
            mSocket.on("new_message", onNewMessage);
            mSocket.on("tablet_preference", onTabletPreference);
            mSocket.on("daj_wszystkie_ustawienia_tabletu", onDajWszystkieUstawieniaTabletu);
            mSocket.on("daj_screenshot_tabletu", onDajScreenshotTabletu);
            mSocket.on("daj_wynik_sql_select", onDajWynikSqlSelect);
            mSocket.on("pobierz_trasy_na_dzien", onPobierzTrasyNaDzien);
            mSocket.connect();
        }

        Log.i("socketio", "connected:" + uniqueDevId);

        serviceIsRunning = true;

        rfidList = new ArrayList<>();

        // First poll after 1000 ms; later polls are scheduled by the parser, not here.
        timerHandler.postDelayed(getJSONRunnable, 1000);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported, so the service can only be started.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY lets the system recreate the service after it is killed; that runs onCreate
        // again, which restarts polling from the epoch timestamp.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        serviceIsRunning = false;
        // disconnect() closes the connection, and off() with no arguments removes every registered
        // listener.
        if (mSocket != null) {
            mSocket.disconnect();
            mSocket.off();
        }
    }

    /**
     * Sent once per parsed record, after its database row has been updated.
     */
    private void broadcastOdczytaneNoweRfid(String rfid) {
        Intent intent = new Intent("pobierzZMySQL-odczytane-nowe-rfid");
        intent.putExtra("noweRfid", rfid);
        LocalBroadcastManager.getInstance(serviceCtx).sendBroadcast(intent);
    }

    private class RfidOperations {

        /**
         * Always sends the epoch time, so the server is asked for every record instead of only new
         * ones.
         */
        private void getAllRfid() {
            GetRfidString myHttpService = new GetRfidString();
            String time_readEverything = "1970-01-01 00:00:00";
            myHttpService.execute(PreferenceManager.getDefaultSharedPreferences(serviceCtx).getString("synchro_rfid_url", "http://203.0.113.10:8532/data/getRfid_nowsze_niz"), time_readEverything);
        }

        /**
         * Asks only for records newer than the last successful poll.
         */
        private void getNewRfid() {
            String time_readNew = time_lastSynchro;
            GetRfidString myHttpService = new GetRfidString();
            myHttpService.execute(PreferenceManager.getDefaultSharedPreferences(serviceCtx).getString("synchro_rfid_url", "http://203.0.113.10:8532/data/getRfid_nowsze_niz"), time_readNew);
        }

        //Download JSON string from the server with POST params
        class GetRfidString extends AsyncTask<String, Void, String> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                Log.i("pobieranie", "Please Wait...");
            }

            /**
             * arg0[0] is the URL and arg0[1] the datetime. Any response other than "404" moves
             * time_lastSynchro to the device's current time. For example, a success at 10:00:05
             * makes the next request send "… 10:00:05".
             */
            @Override
            protected String doInBackground(String... arg0) {
                String url = arg0[0];
                String datetime = arg0[1];
                Log.i("pobieranie", "url..." + url);
                Log.i("pobieranie", "datetime..." + datetime);

                String result;
                HashMap<String, String> jsonParams = new HashMap<>();

                jsonParams.put("datetime", datetime);
                HttpCalls postHttp = new HttpCalls();
                result = postHttp.performPostCall(url, jsonParams);
                if (!result.equals("404"))
                    time_lastSynchro = dateFormat.format(new Date());
                return result;
            }

            @Override
            protected void onPostExecute(String result) {

                super.onPostExecute(result);

                Log.i("pobieranie", "onPostExecute..." + result);

                // Parsing runs in a second AsyncTask, and the next poll is scheduled only when
                // that finishes, so polls never overlap.
                ParseRfidStringToHashMap parsujeSobie = new ParseRfidStringToHashMap();
                parsujeSobie.execute(result);

            }
        }

        //Parse JSONString into HashMap and print to logcat
        class ParseRfidStringToHashMap extends AsyncTask<String, Void, Void> {
            String json;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            /**
             * Expects {"rfids":[{"idrfid","rfid","rfid_time"},…]}. A null result is only logged.
             * On a JSONException, records parsed before the error stay in rfidList but no database
             * update runs.
             */
            @Override
            protected Void doInBackground(String... arg0) {
                json = arg0[0];
                rfidList.clear();

                if (json != null) {
                    try {
                        JSONObject jsonObj = new JSONObject(json);

                        JSONArray jsonArry = jsonObj.getJSONArray("rfids");

                        for (int i = 0; i < jsonArry.length(); i++) {

                            JSONObject c = jsonArry.getJSONObject(i);
                            String idrfid = c.getString("idrfid");
                            String rfid = c.getString("rfid");
                            String rfid_time = c.getString("rfid_time");
                            HashMap<String, String> rfidMap = new HashMap<>();
                            rfidMap.put("idrfid", idrfid);
                            rfidMap.put("rfid", rfid);
                            rfidMap.put("rfid_time", rfid_time);
                            Log.i("pobieranie", "idrfid:" + idrfid);
                            Log.i("pobieranie", "rfid:" + rfid);
                            Log.i("pobieranie", "rfid_time:" + rfid_time);
                            rfidList.add(rfidMap);

                        }
                        updateRfidNaTrasie(rfidList);
                    } catch (JSONException e) {
                        Log.i("pobieranie", "exce:" + e.getMessage());
                    }

                } else {
                    Log.i("pobieranie", "pusty string");
                }
                return null;
            }

            @Override

            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                Log.i("pobieranie", "onPostExecute");
                // Waits 3000 ms between the end of one poll and the start of the next.
                if (serviceIsRunning)
                    timerHandler.postDelayed(getJSONRunnable, 3000);
            }

            /**
             * For each record, updates PosesjeTMD rows whose rfid matches, setting rfid_time and
             * czyOk=1. The broadcast is sent whatever the number of updated rows, because update's
             * return value is ignored.
             */
            protected void updateRfidNaTrasie(
                    ArrayList<HashMap<String, String>> rfid_HashMapArray) {
                for (int k = 0; k < rfid_HashMapArray.size(); k++) {
                    HashMap<String, String> rfidRecord = rfid_HashMapArray.get(k);
                    String rfid = rfidRecord.get("rfid");
                    String rfid_time = rfidRecord.get("rfid_time");

                    Uri trasyUri = ProviderMD.PosesjeTMD.CONTENT_URI;
                    String mSelectionClause = "rfid=?";
                    String[] mSelectionArgs = {String.valueOf(rfid)};
                    ContentValues trasySetValue = new ContentValues();
                    trasySetValue.put("rfid_time", rfid_time);
                    trasySetValue.put("czyOk", 1);
                    serviceCtx.getContentResolver().update(trasyUri, trasySetValue, mSelectionClause, mSelectionArgs);
                    //Tu zgłaszam do listy rfidów, że jest nowy rfid
                    broadcastOdczytaneNoweRfid(rfid);
                }
            }
        }
    }

    /**
     * Created at field initialisation, so it is bound to the looper of the thread constructing the
     * service. The runnable and the AsyncTask starts run on that thread.
     */
    Handler timerHandler = new Handler();

    /**
     * Builds a fresh RfidOperations on each tick because an AsyncTask instance can be executed
     * only once.
     */
    Runnable getJSONRunnable = new Runnable() {
        @Override
        public void run() {
            RfidOperations rfidOparations = new RfidOperations();
            rfidOparations.getNewRfid();
        }
    };

}
