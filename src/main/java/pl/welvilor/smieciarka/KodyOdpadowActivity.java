/*
 * Lets the user choose which waste codes are offered by toggling the pokaz flag in the waste-code
 * table. Tapping a row flips that row's flag, and two buttons turn it on or off for every row. The
 * weighing screen lists only codes whose pokaz equals 1, so changes here decide what that screen
 * offers.
 */
package pl.welvilor.smieciarka;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.nowe.slowniki.KodyOdpadowAdapter;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class KodyOdpadowActivity extends ExtendedActivity {


    private KodyOdpadowAdapter adapter_listy;
    private Cursors cursors = new Cursors();
    /**
     * Shared with the click listener, which moves it to the tapped row before updateRecord reads
     * from it.
     */
    private Cursor CursorKodyOdpadow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_kody_odpadow_settings);

        ListView lista = (ListView) findViewById(R.id.lvPoj);

        Uri uri = ProviderMD.OdpadyTMD.CONTENT_URI;
        CursorKodyOdpadow = getContentResolver().query(uri, null, null, null,
                null);

        adapter_listy = new KodyOdpadowAdapter(this, CursorKodyOdpadow);

        lista.setAdapter(adapter_listy);

        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The adapter position matches the cursor row, so moving here makes updateRecord
                // read the tapped code.
                CursorKodyOdpadow.moveToPosition(position);
                updateRecord(CursorKodyOdpadow);
            }
        });

    }

    /**
     * Flips pokaz for the cursor's current row: 1 becomes 0, and any other value, such as 0 or an
     * empty one, becomes 1. Returns the number of updated rows, found by the row's _id.
     */
    private int updateRecord(Cursor c) {
        int rowId = cursors.getIntFromCursor(c, "_id");
        int value = cursors.getIntFromCursor(c, "pokaz");

        ContentValues args = new ContentValues();
        if (value == 1) {
            args.put("pokaz", "0");
        } else {
            args.put("pokaz", "1");

        }

        String whereClause = "_id" + " = " + rowId;

        int return_rows = getContentResolver().update(
                ProviderMD.OdpadyTMD.CONTENT_URI, args, whereClause, null);
        return return_rows;

    }

    /**
     * A null where clause updates every row, so all codes become visible; unselectAllRecords hides
     * all of them the same way.
     */
    public void selectAllRecords(View V) {
        ContentValues args = new ContentValues();
        args.put("pokaz", "1");
        getContentResolver().update(ProviderMD.OdpadyTMD.CONTENT_URI, args, null, null);
    }

    public void unselectAllRecords(View V) {
        ContentValues args = new ContentValues();
        args.put("pokaz", "0");

        getContentResolver().update(ProviderMD.OdpadyTMD.CONTENT_URI, args, null, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.vessels_settings, menu);
        return true;
    }

    public void zakonczDzialanie(View v) {
        finish();
    }
}
