/*
 * Uploads one waste-dump record, given as 19 positional strings, to a web endpoint as a UTF-8 form
 * POST in the background. It writes the server's numeric answer into the sent column of that
 * record in the KursySkladTMD table. The answer string, or a negative code on failure, is passed
 * to the delegate's sendRubbishDumpDataStringToWWWProcessFinish on the UI thread. setContext must
 * run before execute because every status write goes through appContext, and those writes swallow
 * their own errors so they never change the returned code.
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

public class sendRubbishDumpDataStringToWWW extends AsyncTask<String, Void, String> {
    // Define custom Application context to be used
    private Context appContext;

    // Delegate for asynchronous call
    public AsyncResponseBackground delegate = null;

    public int wersjaP = 0;

    // Function to setup context for this AsycnTask
    public void setContext(Context context) {
        appContext = context;
    }

    /**
     * Several form names differ from the argument labels: index 2 is sent as godzina, 3 to 8 as
     * kododpadu to kododpadu5, and 15 as last_id_pos.
     */
    @Override
    // 0 - _id
    // 1 - serial
    // 2 - czas
    // 3 - kodpadu
    // 4 - kodpadu1
    // 5 - kodpadu2
    //  6 - kodpadu3
    // 7 - kodpadu4
    //8 - kodpadu5
    // 9 - waga
    // 10 - waga1
    // 11 - waga2
    // 12 - waga3
    // 13 - waga4
    // 14 - waga5
    // 15 - POS_ID
    // 16 - car_code
    // 17 - main_car_code
    // 18 - nr_listy
    protected String doInBackground(String... arg0) {
        // -2 means a reply that is not an integer, -3 a failed request and -4 a missing argument;
        // each failure is also written to the row's sent column.
        String mystr = "-2";
        String rubbishDumpStringL = "";
        try {
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            // Create Array List
            nameValuePairs.add(new BasicNameValuePair("_id", arg0[0]));
            nameValuePairs.add(new BasicNameValuePair("serial", arg0[1]));
            nameValuePairs.add(new BasicNameValuePair("godzina", arg0[2]));
            nameValuePairs.add(new BasicNameValuePair("kododpadu", arg0[3]));
            nameValuePairs.add(new BasicNameValuePair("kododpadu1", arg0[4]));
            nameValuePairs.add(new BasicNameValuePair("kododpadu2", arg0[5]));
            nameValuePairs.add(new BasicNameValuePair("kododpadu3", arg0[6]));
            nameValuePairs.add(new BasicNameValuePair("kododpadu4", arg0[7]));
            nameValuePairs.add(new BasicNameValuePair("kododpadu5", arg0[8]));

            nameValuePairs.add(new BasicNameValuePair("waga", arg0[9]));
            nameValuePairs.add(new BasicNameValuePair("waga1", arg0[10]));
            nameValuePairs.add(new BasicNameValuePair("waga2", arg0[11]));
            nameValuePairs.add(new BasicNameValuePair("waga3", arg0[12]));
            nameValuePairs.add(new BasicNameValuePair("waga4", arg0[13]));
            nameValuePairs.add(new BasicNameValuePair("waga5", arg0[14]));
            // 15 - POS_ID
            nameValuePairs.add(new BasicNameValuePair("last_id_pos", arg0[15]));
            nameValuePairs.add(new BasicNameValuePair("car_code", arg0[16]));
            nameValuePairs.add(new BasicNameValuePair("main_car_code", arg0[17]));
            nameValuePairs.add(new BasicNameValuePair("nr_listy", arg0[18]));

            //  Form content is sent as UTF-8
            try {
                // Create instance of HttpParams
                HttpParams httpParameters = new BasicHttpParams();

                // Setup shorter time out for connection and socket
                HttpConnectionParams.setConnectionTimeout(httpParameters, 4000);
                HttpConnectionParams.setSoTimeout(httpParameters, 4000);

                HttpClient httpclient = new DefaultHttpClient(httpParameters);
                HttpPost httppost = new HttpPost("http://server.example/updateRubbishDumpTableWithDataString.php");

                httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
                HttpResponse response = httpclient.execute(httppost);
                HttpEntity entity = response.getEntity();
                // The body is read before the status is parsed, and the HTTP status code itself is
                // never checked, so only the body decides the outcome.
                rubbishDumpStringL = EntityUtils.toString(entity);
                int int_rubbishDumpStringL = -2;
                try {
                    // Trim removes whitespace around the number, e.g. "1\r\n" parses to 1; the
                    // untrimmed text is what gets returned.
                    int_rubbishDumpStringL = Integer.parseInt(rubbishDumpStringL.trim());
                    mystr = rubbishDumpStringL;
                } catch (Exception ex1) {
                    // Answer is not a status number - keep status -2
                    mystr = "-2";
                }
                // Called once for both parsed and unparsable replies; an unparsable reply stores
                // -2.
                updateLog(arg0[0], int_rubbishDumpStringL);
            } catch (Exception exHttp) {
                // Http request problem because of connection
                mystr = "-3";
                updateLog(arg0[0], -3);
            }
        } catch (Exception exArr) {
            // There is an problem with structure of upload
            mystr = "-4";
            // Reached chiefly when the array has fewer than 19 entries, e.g. 18 arguments fail at
            // arg0[18].
            updateLog(arg0[0], -4);
        }

        return mystr;
    }

    protected void updateLog(String _id, int sendStatus) {
        try {
            // Update DUMP table
            ContentValues someValues = new ContentValues();
            someValues.put("sent", sendStatus);
            // Matches only the record whose _id equals the first argument.
            String whereClause = "_id = " + _id;
            appContext.getContentResolver().update(ProviderMD.KursySkladTMD.CONTENT_URI, someValues, whereClause, null);
        } catch (Exception ex1) {
        }
    }

    protected void deleteLog(String _id) {
        try {
            // Deletes the single matching record and ignores provider errors.
            String whereClause = "_id = " + _id;
            appContext.getContentResolver().delete(ProviderMD.KursySkladTMD.CONTENT_URI, whereClause, null);
        } catch (Exception ex1) {
        }
    }

    @Override
    protected void onPostExecute(String result){
        // Runs on the UI thread with the code from doInBackground; delegate must be assigned
        // before execute.
        delegate.sendRubbishDumpDataStringToWWWProcessFinish(result);
    }
}
