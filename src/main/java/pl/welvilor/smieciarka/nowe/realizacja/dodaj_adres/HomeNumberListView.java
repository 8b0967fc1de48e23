/*
 * Lists the house numbers recorded for the city and street stored in preferences, with one row per
 * distinct number in numeric order. A side index of tens bands jumps the list to the first number
 * in each band. Picking a row stores its number, property id and short name in default
 * SharedPreferences and finishes, so the calling fragment reads them in its onResume.
 */
package pl.welvilor.smieciarka.nowe.realizacja.dodaj_adres;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class HomeNumberListView extends ExtendedActivity implements View.OnClickListener {

    ListView lv;
    /**
     * Maps an index label to the list position of the first number in that band; LinkedHashMap
     * keeps insertion order, so the labels appear in list order.
     */
    Map<String, Integer> mapIndex;
    /**
     * Kept open as a field because the adapter displays it and the item click handler reads the
     * tapped row from it.
     */
    private Cursor cHN;
    private Cursors cursors = new Cursors();

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alphabetic_listview);

        Uri uri = ProviderMD.SlownikPosesjiTMD.CONTENT_URI;

        // GROUP BY is appended through the selection, the provider wraps it in parentheses
        String where = "miasto = ? AND ulica = ?) GROUP BY (nrdomu";
        // With the provider's wrapping, the selection becomes (miasto = ? AND ulica = ?) GROUP BY
        // (nrdomu), giving one row per house number.
        String[] whereArgs = new String[] {getStringPref("lv_city",""), getStringPref("lv_street","")};
        // nrdomu+0 takes the number's numeric value in SQLite ("12a" gives 12). Padding it with
        // ten spaces and keeping the last ten characters makes text order follow numeric order: "
        // 9" sorts before "        12".
        String defaultSort = "(substr('          ' || (nrdomu+0), -10, 10))";

        cHN = getContentResolver().query(uri, null, where, whereArgs, defaultSort);

        // The array is filled in cursor order, so each index position stored later matches a list
        // position.
        String[] str = new String[cHN.getCount()];
        int i =0;

        while (cHN.moveToNext()) {
            str[i] = cursors.getStringFromCursor(cHN, "nrdomu");
            i++;
        }

        String[] from = new String[] {"nrdomu","nazwa_skr"};
        int[]   to = new int[] { R.id.FirstText, R.id.SecondText };

        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.listview_with_search_2col, cHN, from, to);

        lv = (ListView) findViewById(R.id.lvLeft);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View selectedView, int item, long arg3) {

                // List positions match cursor positions one to one, since the adapter shows the
                // cursor rows unfiltered.
                cHN.moveToPosition(item);

                String homeNrToSend = cursors.getStringFromCursor(cHN, "nrdomu");
                String idPosesji = cursors.getStringFromCursor(cHN, "id_posesji");//nr komputera bedzie to samo co id posesji
                String nazwaSkr = cursors.getStringFromCursor(cHN, "nazwa_skr");

                setStringPrf("lv_home_nr", homeNrToSend);
                setStringPrf("lv_pos_id", idPosesji);
                setStringPrf("lv_nazwa_skr", nazwaSkr);

                finish();
            }
        });

        getIndexList(str);
        displayIndex();

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
    }

    @Override
    public boolean onNavigateUp() {
        finish();
        return super.onNavigateUp();
    }

    /**
     * Floors each number to its tens band, labelling 0 to 9 as "1", and keeps the first position
     * per band. For "1","5","12","14","23" it gives {"1":0, "10":2, "20":4}. A number that does
     * not parse, such as "12a", throws and gets no index entry.
     */
    private void getIndexList(String[] str) {
        mapIndex = new LinkedHashMap<String, Integer>();
        for (int i = 0; i < str.length; i++) {
            String s = str[i];
            try {
                int currentInt = Integer.parseInt(s);
                int temp = currentInt / 10 * 10;
                String indexStr;
                if (temp == 0) {
                    indexStr = "1";
                } else {
                    indexStr = Integer.toString(temp);
                }

                if (mapIndex.get(indexStr) == null)
                    mapIndex.put(indexStr, i);

            } catch (Exception e) {
            }

        }
    }

    /**
     * Adds one equally weighted label per band to the side strip, with this activity handling the
     * taps.
     */
    private void displayIndex() {
        LinearLayout indexLayout = (LinearLayout) findViewById(R.id.side_index);

        TextView textView;
        List<String> indexList = new ArrayList<String>(mapIndex.keySet());
        for (String index : indexList) {
            textView = (TextView) getLayoutInflater().inflate(R.layout.side_index_item, null);
            textView.setText(index);
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
            textView.setOnClickListener(this);
            indexLayout.addView(textView);
        }
    }

    private String getStringPref(String stringLabel, String defaultStr) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        String text = settings.getString(stringLabel, defaultStr);
        return text;
    }

    private void setStringPrf(String stringLabel, String value) {
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(stringLabel, value);
        // commit() writes synchronously and returns only after the preference is saved.
        editor.commit();
    }

    @Override
    public void onClick(View view) {
        TextView selectedIndex = (TextView) view;
        // Jumps to the first row of the tapped band using the position saved in getIndexList.
        lv.setSelection(mapIndex.get(selectedIndex.getText()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_test, menu);
        return true;
    }

}
