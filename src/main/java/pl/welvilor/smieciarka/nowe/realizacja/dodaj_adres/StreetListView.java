/*
 * Lists streets with their city, read from the property-dictionary content provider. The list is
 * limited to the city stored in default shared preferences, or covers every city when the
 * `withCity` extra is false. onCreate runs one query and keeps its cursor. That cursor feeds the
 * list adapter, the array of street names behind the alphabetic side index, and the row-click
 * handler. Tapping a row saves that street and city with defaults for house number, property id
 * and short name, then closes the screen. Tapping a letter in the side index scrolls the list to
 * the first street starting with that letter.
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

public class StreetListView extends ExtendedActivity  implements View.OnClickListener {

    ListView listView;
    Map<String, Integer> mapIndex;
    private Cursors cursors;
    private Cursor streetCursor;

    public StreetListView() {
        cursors = new Cursors();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alphabetic_listview);

        // With no extras the list stays filtered by the stored city. If extras exist but lack the
        // key, getBoolean returns false, so every city is listed.
        Boolean withCity = (Boolean) true;

        Bundle bundle = getIntent().getExtras();

        if (bundle != null) {
            withCity = bundle.getBoolean("withCity");
        }
        // "%" makes the LIKE condition match any city, while a stored city without wildcards
        // matches only that city.
        String city = withCity ? getStringPref("lv_city", "") : "%";

        Uri uri = ProviderMD.SlownikPosesjiTMD.CONTENT_URI;
        String[] columns = {
                "_id",
                "ulica",
                "miasto"
        };

        // The closing/opening parentheses smuggle a GROUP BY into the provider's WHERE clause
        String where = "miasto LIKE ?) GROUP BY (ulica || miasto";
        // Sorting by street keeps the first letters in alphabetical order, which getIndexList
        // relies on. The cursor is kept in a field because the click handler reads rows from it
        // later.
        streetCursor = getContentResolver().query(uri, columns, where, new String[]{city}, "ulica");
        // Each array slot matches the cursor position, and so the list position; for example, slot
        // 3 is the fourth row shown.
        String[] elements = new String[streetCursor.getCount()];

        int i = 0;
        while (streetCursor.moveToNext()) {
            elements[i] = cursors.getStringFromCursor(streetCursor, "ulica");
            i++;
        }

        String[] columnNames = {"ulica", "miasto"};
        // SimpleCursorAdapter needs the "_id" column selected above. "ulica" fills FirstText and
        // "miasto" fills SecondText.
        SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.listview_with_search_2col, streetCursor, columnNames, new int[]{R.id.FirstText, R.id.SecondText});
        listView = (ListView) findViewById(R.id.lvLeft);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's list position equals the cursor row, so moving the shared cursor
                // here selects the tapped street and city.
                streetCursor.moveToPosition(position);
                String street = cursors.getStringFromCursor(streetCursor, "ulica");
                String city = cursors.getStringFromCursor(streetCursor, "miasto");

                // The street and city are compared. Picking the stored street and city again keeps
                // the saved house number and id instead of resetting them to the defaults.
                if (!street.equals(getStringPref("lv_street", ""))
                        || !city.equals(getStringPref("lv_city", ""))) {
                    // Result order is fixed: [0] house number, [1] property id, [2] short name.
                    String[] poz = defaultHomeNrValue(city, street);
                    String homeNr = poz[0];
                    String posesjiId = poz[1];
                    String nazwa_skr = poz[2];
                    setStringPrf("lv_city", city);
                    setStringPrf("lv_street", street);
                    setStringPrf("lv_home_nr", homeNr);
                    setStringPrf("lv_pos_id", posesjiId);
                    setStringPrf("lv_nazwa_skr", nazwa_skr);
                }
                finish();
            }
        });

        getIndexList(elements);
        displayIndex();

        // Show the Up button in the action bar.
        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
    }

    public boolean onNavigateUp() {
        finish();
        return super.onNavigateUp();
    }

    /**
     * Returns the first row for the city and street when sorted by house number. The sort argument
     * also carries LIMIT 1, so only one row is fetched.
     */
    private String[] defaultHomeNrValue(String city, String street) {
        String[] result = new String[3];
        Uri uri = ProviderMD.SlownikPosesjiTMD.CONTENT_URI;
        String where = "miasto = ? AND ulica=?";
        Cursor cursor = getContentResolver().query(uri, null, where, new String[]{city, street}, "nrdomu LIMIT 1");
        cursor.moveToFirst();
        String homeNr = cursors.getStringFromCursor(cursor, "nrdomu");
        String posesjiId = cursors.getStringFromCursor(cursor, "id_posesji");
        String nazwa_skr = cursors.getStringFromCursor(cursor, "nazwa_skr");
        cursor.close();

        result[0] = homeNr;
        result[1] = posesjiId;
        result[2] = nazwa_skr;

        return result;
    }

    /**
     * Maps each first character to the first position where it appears. For ["Akacjowa",
     * "Brzozowa", "Bukowa"] this gives {A=0, B=1}. LinkedHashMap keeps letters in insertion order,
     * which is the sorted list order, and empty names are skipped.
     */
    private void getIndexList(String[] elements) {
        mapIndex = new LinkedHashMap<String, Integer>();
        for (int i = 0; i < elements.length; i++) {
            String element = elements[i];
            if(element.isEmpty()) continue;
            String ch = element.substring(0, 1);
            if (mapIndex.get(ch) == null)
                mapIndex.put(ch, i);
        }
    }

    private void displayIndex() {
        LinearLayout indexLayout = (LinearLayout) findViewById(R.id.side_index);

        TextView textView;
        List<String> indexList = new ArrayList<String>(mapIndex.keySet());
        for (String index : indexList) {
            textView = (TextView) getLayoutInflater().inflate(R.layout.side_index_item, null);
            textView.setText(index);
            // Weight 1 on every entry makes the letters share the index layout's space evenly.
            textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT, 1.0f));
            // Every letter view uses the activity's onClick, which resolves the target position
            // through mapIndex.
            textView.setOnClickListener(this);
            indexLayout.addView(textView);
        }
    }

    private String getStringPref(String key, String domyslna) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String result = sharedPreferences.getString(key, domyslna);
        return result;
    }

    private void setStringPrf(String key, String wartosc) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, wartosc);
        // commit writes synchronously, so the values are stored before the next read or before
        // finish runs.
        editor.commit();
    }

    public void onClick(View view) {
        TextView selectedIndex = (TextView) view;
        // Scrolls so that the first street starting with the tapped letter is at the top of the
        // list.
        listView.setSelection(mapIndex.get(selectedIndex.getText()));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.activity_test, menu);
        return true;
    }
}
