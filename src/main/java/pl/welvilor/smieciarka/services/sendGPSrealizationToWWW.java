/*
 * Posts one realised property as a UTF-8 form to a fixed PHP endpoint and records the outcome in
 * that property's posesje row through the content provider. doInBackground copies the caller's
 * fields by position and adds four totals for the property's route, which policz computes. It
 * sends them with 4 s connect and read timeouts and maps the reply to a gps_sent status. The reply
 * text goes to delegate on the UI thread. setContext must be called before execute, because both
 * provider calls go through appContext, and delegate must be set before the task ends.
 */
package pl.welvilor.smieciarka.services;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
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
 * Sends one realised property to the www server with its route's counts; posesje.gps_sent gets 1 (sent), -5
 * (already there), -6 (refused), -2 (unparsable), -4 (connection).
 */
public class sendGPSrealizationToWWW extends AsyncTask<String, Void, String> {
    // Define custom Application context to be used
    private Context appContext;

    // Delegate for asynchronous call
    public AsyncResponseBackground delegate = null;

    // Function to setup context for this AsycnTask
    public void setContext(Context context) {
        appContext = context;
    }

    @Override
    // 0 serial, 1 lat, 2 long, 3 godzina, 4 ilosc, 5 typ, 6 adres, 7 nrlisty, 8 id_pos, 9 posesje _id, 10 disorder,
    // 11-15 z1-z5, 16-20 t1-t5, 21 photoscount, 22 car_code, 23 main_car_code, 24 miasto, 25 ulica, 26 numer
    protected String doInBackground(String... arg0) {
        // Stays "-2" when the reply is not an integer. Only a parsable reply replaces it, and any
        // exception replaces it with "-4".
        String mystr = "-2";
        try {
            // The nine names pair with arg0[0..8] in order. Index 9, the row _id, is not sent; it
            // only picks the row to update.
            String[] nazwy = { "serial", "lat", "long", "godzina", "ilosc", "typ", "adres", "nrlisty", "id_pos" };
            ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
            for (int i = 0; i < nazwy.length; i++)
                nameValuePairs.add(new BasicNameValuePair(nazwy[i], arg0[i]));
            nameValuePairs.add(new BasicNameValuePair("disorder", arg0[10]));
            // Pairs z1..z5 with arg0[11..15] and t1..t5 with arg0[16..20]; for example, i=3 gives
            // z3=arg0[13] and t3=arg0[18].
            for (int i = 1; i <= 5; i++) {
                nameValuePairs.add(new BasicNameValuePair("z" + i, arg0[10 + i]));
                nameValuePairs.add(new BasicNameValuePair("t" + i, arg0[15 + i]));
            }
            // All four totals filter posesje by arg0[7]. For a route with no rows, count(*) gives
            // 0, but sum over no rows is SQL NULL rather than 0.
            nameValuePairs.add(new BasicNameValuePair("allprops", policz("count(*)", "id_listy = ?", arg0[7])));
            nameValuePairs.add(new BasicNameValuePair("doneprops", policz("count(*)", "id_listy = ? AND czyOk=1", arg0[7])));
            nameValuePairs.add(new BasicNameValuePair("allcount", policz("sum(ilosc_zabranych)", "id_listy = ?", arg0[7])));
            nameValuePairs.add(new BasicNameValuePair("donecount", policz("sum(ilosc_zabranych)", "id_listy = ? AND czyOk=1", arg0[7])));
            nameValuePairs.add(new BasicNameValuePair("photoscount", arg0[21]));
            nameValuePairs.add(new BasicNameValuePair("car_code", arg0[22]));
            nameValuePairs.add(new BasicNameValuePair("main_car_code", arg0[23]));
            nameValuePairs.add(new BasicNameValuePair("miasto", arg0[24]));
            nameValuePairs.add(new BasicNameValuePair("ulica", arg0[25]));
            nameValuePairs.add(new BasicNameValuePair("numer", arg0[26]));

            HttpParams httpParameters = new BasicHttpParams();
            // A connect or read that takes longer than 4000 ms throws and ends in the outer catch
            // as status -4.
            HttpConnectionParams.setConnectionTimeout(httpParameters, 4000);
            HttpConnectionParams.setSoTimeout(httpParameters, 4000);
            HttpClient httpClient = new DefaultHttpClient(httpParameters);
            HttpPost post = new HttpPost("http://server.example/updateGPSrealizacja.php");
            post.setEntity(new UrlEncodedFormEntity(nameValuePairs, "utf-8"));
            HttpResponse response = httpClient.execute(post);
            String re = EntityUtils.toString(response.getEntity());
            int returned;
            try {
                // Trimming only affects the parse: a reply of " 1\n" parses as 1, but mystr keeps
                // the untrimmed text.
                returned = Integer.parseInt(re.trim());
                mystr = re;
            } catch (Exception e) {
                returned = -2;
            }
            // Replies 1, -5 and -2 are stored as given, and any other integer becomes -6. For
            // example, "7" stores -6 yet the task returns "7", while a non-numeric reply stores -2
            // and returns "-2".
            updateLogRealized(arg0[9], returned == 1 || returned == -5 || returned == -2 ? returned : -6);
        } catch (Exception e) {
            // The whole body shares this catch, so a network failure, a timeout, a short argument
            // array or a failing count query all end here.
            mystr = "-4";
            updateLogRealized(arg0[9], -4);
        }
        return mystr;
    }

    /**
     * Runs one aggregate over posesje with wyrazenie aliased as cnt and returns the first column
     * of the first row as text. The single argument fills the one ? in where.
     */
    private String policz(String wyrazenie, String where, String nrListy) {
        Cursor c = appContext.getContentResolver().query(ProviderMD.PosesjeTMD.CONTENT_URI, new String[] { wyrazenie + " as cnt" },
                where, new String[] { nrListy }, null);
        c.moveToFirst();
        String wynik = c.getString(0);
        c.close();
        return wynik;
    }

    /**
     * The id goes into the where clause as given, with no selection arguments.
     */
    protected void updateLogRealized(String id, int status) {
        ContentValues cv = new ContentValues();
        cv.put("gps_sent", status);
        appContext.getContentResolver().update(ProviderMD.PosesjeTMD.CONTENT_URI, cv, "_id = " + id, null);
    }

    @Override
    protected void onPostExecute(String result) {
        // Passes on mystr: the raw reply when it parsed as an integer, otherwise "-2" or "-4".
        delegate.sendRealizationStringToWWWProcessFinish(result);
    }
}
