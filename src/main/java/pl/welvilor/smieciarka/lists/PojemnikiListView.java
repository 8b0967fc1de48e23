/*
 * Lists the miasto values of the provider's PojemnikiTMD rows, ordered by kolejnosc, with a side
 * column of first letters for jumping through the list. Tapping a city that differs from the
 * stored lv_city preference also resets the stored street, house number, property id and short
 * name to the first matching SlownikPosesjiTMD entry, and every tap then closes the screen. One
 * cursor backs the adapter, the index build and the click handler, so it stays open for the
 * activity's life. The index map records, for each first letter, the row position where that
 * letter first appears.
 */
package pl.welvilor.smieciarka.lists;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class PojemnikiListView extends ExtendedActivity implements View.OnClickListener {
    ListView lv;
    /**
     * Maps each first letter to the position of the first city starting with it; a LinkedHashMap
     * keeps letters in query order, which is also the order of the index buttons.
     */
    Map<String, Integer> mapIndex;
    private Cursors cursors = new Cursors();
    /**
     * Kept open as the adapter's data and read again on item clicks by moving to the clicked
     * position.
     */
    private Cursor cC;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_alphabetic_listview);

        Uri uri = ProviderMD.PojemnikiTMD.CONTENT_URI;
        cC = getContentResolver().query(uri, null, null, null, "kolejnosc");
        // One pass copies every city name into values in the same order as the list rows, so
        // positions stored in the index match adapter positions.
        String[] values = new String[cC.getCount()];
        int i = 0;
        while (cC.moveToNext()) {
            values[i] = cursors.getStringFromCursor(cC, "miasto");
            i++;
        }

        String[] columns = {"miasto"};
        int[] layoutIDs = {R.id.FirstText};

        // Binds the miasto column of each row to the FirstText view of the row layout.
        SimpleCursorAdapter lv_adapter = new SimpleCursorAdapter(this, R.layout.listview_with_search, cC, columns, layoutIDs);

        lv = (ListView) findViewById(R.id.lvLeft);
        lv.setAdapter(lv_adapter);

        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Adapter rows follow cursor order, so tapping the third row reads cursor row 2.
                cC.moveToPosition(position);
                String newMiasto = cursors.getStringFromCursor(cC, "miasto");
                String miastoZPref = getStringPref("lv_city", "");
                // Picking the current city again keeps the saved street and house; only a change
                // resets them.
                if (!newMiasto.equals(miastoZPref)) {
                    setStringPrf("lv_city", newMiasto);

                    // The street is the first for the city sorted by ulica, and the house is then
                    // the first for that city and street sorted by nrdomu, so the two lookups must
                    // run in this order.
                    String newStreet = defaultStreetValue(newMiasto);
                    String[] homeP = defaultHomeNrValue(newMiasto, newStreet);
                    String newDom = homeP[0];
                    String newPosID = homeP[1];
                    String newNazwa_skr = homeP[2];

                    setStringPrf("lv_street", newStreet);
                    setStringPrf("lv_home_nr", newDom);
                    setStringPrf("lv_pos_id", newPosID);
                    setStringPrf("lv_nazwa_skr", newNazwa_skr);
                }

                // The screen closes after any tap, whether or not the preferences changed.
                finish();
            }
        });

        // The index must be built before displayIndex, which reads the keys of mapIndex.
        getIndexList(values);
        displayIndex();
    }

    private String defaultStreetValue(String miasto) {
        Uri uri = ProviderMD.SlownikPosesjiTMD.CONTENT_URI;
        String where = "miasto = ?";
        // Appending LIMIT 1 to the sort clause keeps only the alphabetically first street of the
        // city.
        Cursor c = getContentResolver().query(uri, null, where, new String[]{miasto}, "ulica LIMIT 1");
        c.moveToFirst();
        String newStreetValue = cursors.getStringFromCursor(c, "ulica");
        c.close();
        return newStreetValue;
    }

    /**
     * Returns house number, property id and short name, in that order, from the first row for the
     * city and street sorted by nrdomu.
     */
    private String[] defaultHomeNrValue(String miasto, String street) {
        String[] output = new String[3];
        Uri uri = ProviderMD.SlownikPosesjiTMD.CONTENT_URI;
        String where = "miasto = ? AND ulica=?";
        Cursor c = getContentResolver().query(uri, null, where, new String[]{miasto, String.valueOf(street)}, "nrdomu LIMIT 1");
        c.moveToFirst();
        String newHomeNrValue = cursors.getStringFromCursor(c, "nrdomu");
        String newPosID = cursors.getStringFromCursor(c, "id_posesji");
        String newNazwa_skr = cursors.getStringFromCursor(c, "nazwa_skr");
        c.close();

        output[0] = newHomeNrValue;
        output[1] = newPosID;
        output[2] = newNazwa_skr;
        return output;
    }

    private void getIndexList(String[] values) {
        mapIndex = new LinkedHashMap<>();

        for (int i = 0; i < values.length; i++) {
            String item = values[i];
            // Keys are the first character exactly as written, so letters differing only in case
            // get separate entries.
            String ch = item.substring(0, 1);

            // Only the first occurrence is stored; for cities Gdańsk, Gdynia, Kraków the map
            // becomes G→0, K→2.
            if (mapIndex.get(ch) == null) {
                mapIndex.put(ch, i);
            }
        }
    }

    private void displayIndex() {
        LinearLayout indexLayout = (LinearLayout) findViewById(R.id.side_index);

        ArrayList<String> indexList = new ArrayList<>(mapIndex.keySet());
		
		for (String index : indexList) {
            TextView textView = (TextView) getLayoutInflater().inflate(R.layout.side_index_item, null);
            textView.setText(index);

            // Equal weight 1.0 spreads the letters evenly along the side index.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
            textView.setLayoutParams(lp);
            // Each letter view sends its click to onClick, which scrolls the list.
            textView.setOnClickListener(this);
            indexLayout.addView(textView);
        }
    }

    private String getStringPref(String ID, String defaultValue) {
        String stringValue = PreferenceManager.getDefaultSharedPreferences(this).getString(ID, defaultValue);
        return stringValue;
    }

    private void setStringPrf(String ID, String newValue) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(ID, newValue);
        // commit writes synchronously, so the values are stored before the screen finishes.
        editor.commit();
    }

    @Override
    public void onClick(View view) {
        TextView selectedIndex = (TextView) view;
        // Looks up the tapped letter's first position and scrolls the list there.
        lv.setSelection(mapIndex.get(selectedIndex.getText()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_test, menu);
        return true;
    }
}
