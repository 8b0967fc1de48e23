/*
 * Sends a prepared RFID data string to a web endpoint in a background POST and stores the server's
 * numeric answer as the sent status of one or more rows in the RFID table. The first argument is
 * the payload and the second is the list of row ids that the status applies to. setContext must be
 * called first so updateLog can reach the content resolver. The returned string, either the raw
 * answer or a negative code, goes to the delegate's prepareAndSendRFIDProcessFinish on the UI
 * thread.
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

public class sendRFIDdataToWWW extends AsyncTask<String, Void, String> {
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
        // Negative codes: -2 means the answer is not an integer, -3 means the request failed, and
        // -4 means the arguments or form could not be built.
        String mystr = "-2";
        String rfidStringL;
        try {
            // 0 - RFIDstring
            // 1 - rfidArray
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            nameValuePairs.add(new BasicNameValuePair("rfidString", arg0[0]));

            try {
                // Create instance of HttpParams
                HttpParams httpParameters = new BasicHttpParams();

                // Setup shorter time out for connection and socket
                HttpConnectionParams.setConnectionTimeout(httpParameters, 4000);
                HttpConnectionParams.setSoTimeout(httpParameters, 4000);

                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost("http://server.example/updateRFIDtableWithDataString.php");

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                rfidStringL = EntityUtils.toString(entity);
                int int_rfid_status = -2;
                try {
                    int_rfid_status = Integer.parseInt(rfidStringL.trim());
                    // The untrimmed body is returned, e.g. " 1\n" is returned as is while 1 is
                    // stored.
                    mystr = rfidStringL;
                } catch (Exception ex1) {
                    // Answer is not a status number - keep status -2
                    mystr = "-2";
                }
                // Either branch stores the parsed value, so the sent column holds whatever integer
                // the server answered, 1 or any other.
                if (int_rfid_status == 1) {
                    updateLog(arg0[1], 1);
                } else {
                    updateLog(arg0[1], int_rfid_status);
                }
            } catch (Exception exHttp) {
                // Http request problem because of connection
                mystr = "-3";
                updateLog(arg0[1], -3);
            }

        } catch (Exception exArr) {
            // There is an problem with structure of upload
            mystr = "-4";
            updateLog(arg0[1], -4);
        }

        return mystr;
    }

    /**
     * Errors are swallowed so a failed status write never changes the code returned to the
     * delegate.
     */
    protected void updateLog(String _id, int sendStatus) {
        try {
            // Update RFID table
            ContentValues someValues = new ContentValues();
            someValues.put("sent", sendStatus);
            // _id holds a comma-separated id list, e.g. "3,7,9" gives _id IN (3,7,9) and updates
            // all three rows at once.
            String whereClause = "_id IN (" + _id + ")";
            appContext.getContentResolver().update(ProviderMD.RFidTMD.CONTENT_URI, someValues, whereClause, null);
        } catch (Exception ex1) {
        }
    }

    /**
     * Removes one row by exact _id match and ignores any provider error.
     */
    protected void deleteLog(String _id) {
        try {
            // Delete from RFID table
            String whereClause = "_id = " + _id;
            appContext.getContentResolver().delete(ProviderMD.RFidTMD.CONTENT_URI, whereClause, null);
        } catch (Exception ex1) {
        }
    }

    @Override
    protected void onPostExecute(String result){
        delegate.prepareAndSendRFIDProcessFinish(result);
    }
}
