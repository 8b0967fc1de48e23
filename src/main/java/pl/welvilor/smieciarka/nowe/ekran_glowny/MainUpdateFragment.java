/*
 * Checks a remote endpoint for a newer build of the app and offers an update. When the activity is
 * created, the fragment hides both buttons, records the installed versionCode in currentVersion
 * and starts CheckVersion with the stored serial. The background task POSTs the serial, reads a
 * JSON array and returns the version and loader numbers, or null if the request failed.
 * onPostExecute stores the version in serverVersion and reveals either the update button or the
 * re-check button, and the update button passes serverVersion on to RunUpdate.
 */
package pl.welvilor.smieciarka.nowe.ekran_glowny;

import android.app.ActionBar;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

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

import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.preferences.PreferencesUtils;
import pl.welvilor.smieciarka.services.get.RunUpdate;

public class MainUpdateFragment extends Fragment {

    static final String TITLE = "Aktualizacja";
    private static String appCheckVersionLink = "http://updates.example/getActualVersion2.php";
    /**
     * Both are 0 until known: currentVersion is read before each check, and serverVersion is
     * written only in onPostExecute and read by the update button.
     */
    private int currentVersion = 0, serverVersion = 0;

    public MainUpdateFragment() {
        // Required empty public constructor
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.activity_updates, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBar actionBar = getActivity().getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(TITLE);
        }

        Button btUpdate = (Button) getView().findViewById(R.id.btUpdate);
        // Both buttons stay hidden until a check finishes, so no action can start while a request
        // is in flight.
        btUpdate.setVisibility(View.GONE);
        btUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent dialogIntent = new Intent(getActivity(), RunUpdate.class);
                // The update button is shown only after onPostExecute has set serverVersion, so
                // the value sent here comes from the latest finished check.
                dialogIntent.putExtra("version", serverVersion);
                startActivity(dialogIntent);
            }
        });


        Button btCheckUpdate = (Button) getView().findViewById(R.id.btCheckUpdate);
        btCheckUpdate.setVisibility(View.GONE);
        btCheckUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((Button) getActivity().findViewById(R.id.btUpdate)).setVisibility(View.GONE);
                ((Button) getActivity().findViewById(R.id.btCheckUpdate)).setVisibility(View.GONE);
                // Hiding both buttons first keeps a second check from starting before this one
                // ends, and the installed version is re-read so the comparison is current.
                currentVersion = getActualVersionCode();

                String serial = PreferencesUtils.pref_serial(getActivity());
                CheckVersion checkVersion = new CheckVersion();
                checkVersion.execute(serial, appCheckVersionLink);
            }
        });


        currentVersion = getActualVersionCode();
        String serial = PreferencesUtils.pref_serial(getActivity());
        CheckVersion checkVersion = new CheckVersion();
        checkVersion.execute(serial, appCheckVersionLink);
    }

    /**
     * Returns 0 when the package lookup fails, so any positive server version then counts as
     * newer.
     */
    private int getActualVersionCode() {
        int currVersion = 0;

        try {
            currVersion = getActivity().getPackageManager().getPackageInfo("pl.welvilor.smieciarka", 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return currVersion;
    }

    /**
     * Takes the serial at index 0 and the endpoint at index 1. It yields {version, loader}, or
     * null when the HTTP exchange itself failed.
     */
    private class CheckVersion extends AsyncTask<String, Void, Integer[]> {

        @Override
        protected void onPreExecute() {
            ProgressBar pbUpdate = (ProgressBar) getView().findViewById(R.id.pbUpdate);
            pbUpdate.setVisibility(View.VISIBLE);
            TextView tvInfo = (TextView) getView().findViewById(R.id.tvInfo);
            tvInfo.setText("Sprawdzam czy jest dostępna nowa aktualizacja");
        }

        @Override
        protected Integer[] doInBackground(String... para) {
            int newestVersion = 0, loader = 0, i;
            String link = para[1];
            String result = "";
            try {
                ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
                nameValuePairs.add(new BasicNameValuePair("serial", para[0]));
                Log.i("update", "serial:" + para[0]);
                try {
                    HttpParams httpParameters = new BasicHttpParams();
                    // Both the connect timeout and the read timeout are 4000 ms, so a dead server
                    // fails within seconds rather than hanging the task.
                    HttpConnectionParams.setConnectionTimeout(httpParameters, 4000);
                    HttpConnectionParams.setSoTimeout(httpParameters, 4000);
                    HttpClient httpclient = new DefaultHttpClient(httpParameters);
                    HttpPost httppost = new HttpPost(link);
                    httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
                    HttpResponse response = httpclient.execute(httppost);
                    HttpEntity entity = response.getEntity();
                    InputStream is = entity.getContent();
                    // The body is decoded as ISO-8859-1 with an 8-character buffer, and each line
                    // is joined back with a newline.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is, "iso-8859-1"), 8);
                    StringBuilder sb = new StringBuilder();
                    String line = null;
                    while ((line = reader.readLine()) != null) {
                        sb.append(line + "\n");
                    }
                    is.close();
                    result = sb.toString();
                } catch (Exception e) {
                    Log.e("log_tag", "Error converting result " + e.toString());
                    // Returning null here, rather than {0,0}, is what lets onPostExecute show the
                    // failure message instead of "no updates".
                    return null;
                }
                Log.i("update", "result:" + result);
                JSONArray jsonarray = new JSONArray(result);
                // Each element overwrites the previous values, so the last one wins:
                // [{"wersja":5,"loader":1},{"wersja":7,"loader":2}] gives {7,2}. An empty array
                // leaves {0,0}.
                for (i = 0; i < jsonarray.length(); i++) {
                    JSONObject jsonobject = jsonarray.getJSONObject(i);
                    newestVersion = jsonobject.getInt("wersja");
                    loader = jsonobject.getInt("loader");
                }
            } // end ogólny try catch
            catch (JSONException e) {
                // A body that is not a valid array, or lacks a field, still returns the values
                // gathered so far, by default {0,0}, which onPostExecute reports as no update.
                Log.e("log_tag", "Error parsing data " + e.toString());
            } catch (Exception e) {
                Log.e("UpdateAPP", "Update error! " + e.getMessage());
            }


            Integer[] parametry = {newestVersion, loader};
            return parametry;
        }


        @Override
        protected void onPostExecute(Integer[] result) {
            // The task may finish after the fragment has been detached, and in that case there is
            // no activity whose views could be updated.
            if (getActivity() == null) return;
            ProgressBar pbUpdate = (ProgressBar) getActivity().findViewById(R.id.pbUpdate);
            if (pbUpdate != null)
                pbUpdate.setVisibility(View.GONE);
            // null: the server could not be asked
            serverVersion = result == null ? 0 : result[0];
            TextView tvInfo = (TextView) getActivity().findViewById(R.id.tvInfo);
            if (tvInfo != null) {
                if (result == null) {
                    tvInfo.setText("Nie udało się sprawdzić aktualizacji.");
                    getActivity().findViewById(R.id.btCheckUpdate).setVisibility(View.VISIBLE);
                } else if (currentVersion < serverVersion) {
                    tvInfo.setText("ZAKTUALIZUJ!\n Jest dostępna nowa wersja:" + result[0]);
                    // Despite the variable name, this looks up the update button, which starts
                    // RunUpdate.
                    Button btCheckUpdate = (Button) getActivity().findViewById(R.id.btUpdate);
                    btCheckUpdate.setVisibility(View.VISIBLE);
                } else {
                    tvInfo.setText("Nie ma dostępnych nowych aktualizacji.");
                    Button btCheckUpdate = (Button) getActivity().findViewById(R.id.btCheckUpdate);
                    btCheckUpdate.setVisibility(View.VISIBLE);
                }
            }

        }
    }
}
