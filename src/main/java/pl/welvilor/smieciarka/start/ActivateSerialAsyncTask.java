/*
 * Registers a serial number for a new device on the server in the background and reports the
 * outcome to the calling fragment. The constructor casts the fragment to StartInterface, so it
 * must implement it. The fragment gets a loading message before the request and then
 * postSerialActivation with the status and the serial. The status is the "status" field of the
 * last object in the returned JSON array, or an error code set along the way.
 */
package pl.welvilor.smieciarka.start;

import android.app.Fragment;
import android.os.AsyncTask;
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

public class ActivateSerialAsyncTask extends AsyncTask<String, Void, String[]> {
    StartInterface sInterface;

    public ActivateSerialAsyncTask(Fragment f) {
        sInterface = (StartInterface) f;
    }

    @Override
    protected void onPreExecute() {
        sInterface.showLoadingMessage("Trwa autoryzacja nowego urządzenia");
    }

    @Override
    protected String[] doInBackground(String... strings) {
        String status = "";
        try {
            int i;
            String result = "";
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // strings[0] is the serial and strings[1] the device id, and both are sent as POST
            // form fields.
            nameValuePairs.add(new BasicNameValuePair("serial", strings[0]));
            nameValuePairs.add(new BasicNameValuePair("device_id", strings[1]));

            InputStream is;
            try {
                HttpParams httpParams = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(httpParams, 3000);
                HttpConnectionParams.setSoTimeout(httpParams, 3000);
                HttpClient httpClient = new DefaultHttpClient();
                HttpPost httpPost;
                httpPost = new HttpPost("http://updates.example/Smieciarka2/authorizeNewDevice.php");
                httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpClient.execute(httpPost);

                HttpEntity entity = response.getEntity();
                is = entity.getContent();
                Log.i("http", "is");

                // The body is read as ISO-8859-1 and its lines are rejoined with newlines before
                // parsing.
                BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                StringBuilder sb = new StringBuilder();
                String line = null;
                while ((line = reader.readLine()) != null) {
                    sb.append(line + "\n");
                }
                is.close();

                Log.i("http", "isclose");
                result = sb.toString();

            } catch (Exception e) {
                // A failed request leaves result empty, so the parse below throws and overwrites
                // this with error_parsing.
                status = "error_converting";
            }
            //parse json data
            try {
                Log.i("http", "jarray");

                JSONArray jArray = new JSONArray(result);

                // Each element overwrites status, so the last one wins. An empty array from a
                // successful request leaves status empty.
                for (i = 0; i < jArray.length(); i++) {
                    JSONObject json = jArray.getJSONObject(i);

                    status = json.getString("status");
                }
            } catch (JSONException e) {
                status = "error_parsing";
            }
        } catch (Exception e) {
            status = "error";
        }
        Log.i("http", "return");
        // The serial goes back with the status, so postSerialActivation gets both.
        String[] res = {status, strings[0]};
        Log.i("http", "return" + res[0]);
        return res;
    }

    @Override
    protected void onPostExecute(String[] res) {
        sInterface.postSerialActivation(res[0], res[1]);
    }
}
