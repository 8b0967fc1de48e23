/*
 * Uploads one photo record to a web endpoint as a URL-encoded form POST on a background thread. It
 * then records the outcome in the photo table's wyslano_www column and hands the server's answer
 * to the delegate on the UI thread. setContext must be called before execute, because updateLog
 * reaches the content provider through appContext. The stored outcome is 1 for a 2xx reply, -1 for
 * a non-2xx reply or a failed request, and -2 when building the form fails, for example when fewer
 * than seven arguments are passed.
 */
package pl.welvilor.smieciarka.services;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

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
import org.apache.http.util.EntityUtils;

import pl.welvilor.smieciarka.provider.ProviderMD;

public class sendImagesThumbnailsToWWW extends AsyncTask<String, Void, String> {
    // Define custom Application context to be used
    private Context appContext;

    // Delegate for asynchronous call
    public AsyncResponseBackground delegate = null;

    public int wersjaP = 0;

    // Function to setup context for this AsycnTask
    public void setContext(Context context) {
        appContext = context;
    }

    @Override
    protected String doInBackground(String... arg0) {
        // Stays empty unless a response body is read; a non-2xx body is still returned after the
        // row is marked -1.
        String mystr = "";
        try {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Arguments are read by position 0 to 6; a shorter array throws here and lands in the
            // outer catch, which marks the row -2.
            nameValuePairs.add(new BasicNameValuePair("_id", arg0[0]));
            nameValuePairs.add(new BasicNameValuePair("img", arg0[1]));
            nameValuePairs.add(new BasicNameValuePair("thumbpath", arg0[2]));   // Thumbpath
            nameValuePairs.add(new BasicNameValuePair("path", arg0[3]));        // Path
            nameValuePairs.add(new BasicNameValuePair("id_pos", arg0[4]));      // ID of POS
            nameValuePairs.add(new BasicNameValuePair("nr_listy", arg0[5]));    // Nr listy
            nameValuePairs.add(new BasicNameValuePair("godzina", arg0[6]));

            try {
                // Create instance of HttpParams
                HttpParams httpParameters = new BasicHttpParams();

                // Setup shorter time out for connection and socket
                HttpConnectionParams.setConnectionTimeout(httpParameters, 4000);
                // Both limits are in milliseconds, so a silent server fails the request after
                // about four seconds instead of blocking the task.
                HttpConnectionParams.setSoTimeout(httpParameters, 4000);

                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost("http://server.example/addImagesToMySQL.php");

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                mystr = EntityUtils.toString(entity);
                int statusCode = response.getStatusLine().getStatusCode();
                // Only 2xx replies count as delivered; any other code, e.g. 500, falls through to
                // the -1 marking below.
                if (statusCode >= 200 && statusCode < 300) {
                    try {
                        // Mark the photo as sent and return the server answer
                        updateLog(arg0[0], 1);
                        return mystr;
                    } catch (Exception ex2) {
                        // Marking failed - handled below as an upload error
                    }
                }
            } catch (Exception exHttp) {
                // Connection problem - handled below as an upload error
            }
            // Reached after a non-2xx reply, a request exception, or an exception while marking
            // the row as sent.
            updateLog(arg0[0], -1);

        } catch (Exception ex) {
            updateLog(arg0[0], -2);
        }

        return mystr;
    }

    protected void updateLog(String id_RFID, int value) {
        // Update photo table
        ContentValues someValues = new ContentValues();
        someValues.put("wyslano_www", value);
        // Matches the single row whose _id equals the first task argument.
        String whereClause = "_id = " + id_RFID;
        appContext.getContentResolver().update(ProviderMD.PhotoBaseTMD.CONTENT_URI, someValues, whereClause, null);
    }

    @Override
    protected void onPostExecute(String result){
        // Runs on the UI thread after doInBackground; delegate must be set before the task runs.
        delegate.sendImagesToWWWProcessFinish(result);
    }
}
