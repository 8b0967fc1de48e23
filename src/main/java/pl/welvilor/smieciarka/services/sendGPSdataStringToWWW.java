/*
 * Posts one GPS string, as the form field gpsString, to the server's update script off the main
 * thread, then records the outcome in gps_track. The row is deleted when the server answers 1;
 * otherwise its sent column gets the status. setContext and delegate must both be set before
 * execute. doInBackground writes through the context, and onPostExecute hands the status string to
 * the delegate.
 */
package pl.welvilor.smieciarka.services;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;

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
import org.apache.http.util.EntityUtils;

import pl.welvilor.smieciarka.provider.ProviderMD;

/**
 * Sends one stored GPS fix (gps_track.sendstr) to the www server; a sent fix is deleted, a refused one keeps the
 * server's status (or -2 unparsable, -3 connection, -4 request) in gps_track.sent.
 */
public class sendGPSdataStringToWWW extends AsyncTask<String, Void, String> {
    // Define custom Application context to be used
    private Context appContext;

    // Delegate for asynchronous call
    public AsyncResponseBackground delegate = null;

    // Function to setup context for this AsycnTask
    public void setContext(Context context) {
        // Used from the background thread for every database write.
        appContext = context;
    }

    /**
     * arg0[0] is posted as it is, and arg0[2] is the gps_track _id placed in the delete and update
     * selections.
     */
    @Override
    // 0 - sendstr
    // 1 - car_code
    // 2 - gps_track _id
    protected String doInBackground(String... arg0) {
        // The returned status is the server's reply when it parses as an integer. Otherwise it is
        // -2 for an unparsable reply, -3 for a failure in the request or the database write after
        // it, or -4 for a failure before the request.
        String mystr = "-2";
        try {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("gpsString", arg0[0]));
            try {
                HttpParams httpParameters = new BasicHttpParams();
                // Connecting and reading each time out after 4 seconds, which lands in the -3
                // branch.
                HttpConnectionParams.setConnectionTimeout(httpParameters, 4000);
                HttpConnectionParams.setSoTimeout(httpParameters, 4000);

                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost("http://server.example/updateGPStableWithDataString.php");
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                String gpsStringL = EntityUtils.toString(response.getEntity());
                int int_gps_status = -2;
                try {
                    // The reply is trimmed only for parsing. A reply of " 1\n" parses to 1 and
                    // deletes the row, but is still returned untrimmed.
                    int_gps_status = Integer.parseInt(gpsStringL.trim());
                    mystr = gpsStringL;
                } catch (Exception ex1) {
                    mystr = "-2";
                }
                // Only 1 removes the fix. 0, -2 or any other number is stored in sent and the row
                // stays.
                if (int_gps_status == 1) {
                    appContext.getContentResolver().delete(ProviderMD.GpsTrackTMD.CONTENT_URI, "_id = " + arg0[2], null);
                } else {
                    updateLog(arg0[2], int_gps_status);
                }
            } catch (Exception exHttp) {
                mystr = "-3";
                updateLog(arg0[2], -3);
            }
        } catch (Exception exArr) {
            mystr = "-4";
            updateLog(arg0[2], -4);
        }
        return mystr;
    }

    /**
     * Writes sendStatus into sent of the gps_track row with that _id.
     */
    protected void updateLog(String _id, int sendStatus) {
        ContentValues someValues = new ContentValues();
        someValues.put("sent", sendStatus);
        appContext.getContentResolver().update(ProviderMD.GpsTrackTMD.CONTENT_URI, someValues, "_id = " + _id, null);
    }

    @Override
    protected void onPostExecute(String result) {
        // Runs on the main thread and passes the status string to the delegate.
        delegate.sendGPSdataStringToWWWProcessFinish(result);
    }
}
