/*
 * Reports a vehicle's synchronisation state, ten positional values from serial to battery_level,
 * to a web endpoint as a form POST on a background thread. The reply goes to the delegate's
 * prepareAndSendSYNCHROProcessFinish on the UI thread. Unlike the other upload tasks it keeps no
 * context and writes nothing locally, so no setup other than delegate is needed.
 */
package pl.welvilor.smieciarka.services;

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

public class sendSYNCHROtoWWW extends AsyncTask<String, Void, String> {
    public AsyncResponseBackground delegate = null;

    @Override
    protected String doInBackground(String... arg0) {
        // The body is returned unparsed whatever its HTTP status; -3 means the request failed and
        // -4 that fewer than ten arguments were given.
        String mystr = "-3";
        try {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("serial", arg0[0]));
            nameValuePairs.add(new BasicNameValuePair("kodsam", arg0[1]));
            nameValuePairs.add(new BasicNameValuePair("kodsam2", arg0[2]));
            nameValuePairs.add(new BasicNameValuePair("time_synchro", arg0[3]));
            nameValuePairs.add(new BasicNameValuePair("time_position", arg0[4]));
            nameValuePairs.add(new BasicNameValuePair("time_realization", arg0[5]));
            nameValuePairs.add(new BasicNameValuePair("gsm_signal", arg0[6]));
            nameValuePairs.add(new BasicNameValuePair("dc_status", arg0[7]));
            nameValuePairs.add(new BasicNameValuePair("dc_type", arg0[8]));
            nameValuePairs.add(new BasicNameValuePair("battery_level", arg0[9]));

            try {
                // Create instance of HttpParams
                HttpParams httpParameters = new BasicHttpParams();

                // Setup shorter time out for connection and socket
                HttpConnectionParams.setConnectionTimeout(httpParameters, 4000);
                // These are the same four-second connect and read limits as the other upload
                // tasks, so a stalled network yields -3 rather than a hung task.
                HttpConnectionParams.setSoTimeout(httpParameters, 4000);

                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost("http://server.example/updateCarSynchro.php");
                // No charset is passed, so the form uses the library's default encoding, not the
                // UTF-8 used for dump records.
                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                mystr = EntityUtils.toString(entity);
            } catch (Exception exHttp) {
                mystr = "-3";
            }
        } catch (Exception ex) {
            mystr = "-4";
        }

        return mystr;
    }

    @Override
    protected void onPostExecute(String result) {
        delegate.prepareAndSendSYNCHROProcessFinish(result);
    }
}
