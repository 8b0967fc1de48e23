/*
 * Shows the properties of one collection list read-only. The list number comes from the intent
 * extras. Its rows are queried from the properties provider by id_listy, sorted by czyOk
 * ascending, and handed to a HistoricalPosesjeBaseAdapter that also gets a reference to the list
 * view.
 */
package pl.welvilor.smieciarka;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;
import android.widget.Toast;

import pl.welvilor.smieciarka.adapters.HistoricalPosesjeBaseAdapter;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class HistoricalPodglad extends ExtendedActivity {
    private HistoricalPosesjeBaseAdapter adapter_listy;
    /**
     * Stays empty when the intent carries no extras, so the query then matches id_listy equal to
     * the empty string.
     */
    private String numerListy = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_historical_podglad);

        Bundle b = getIntent().getExtras();

        if (b != null) {
            numerListy = b.getString("numerListy");
        }

        ListView lista = (ListView) findViewById(R.id.lvPodglad);

        Uri posesje_uri = ProviderMD.PosesjeTMD.CONTENT_URI;
        String selection = "id_listy"
                + "=?";
        Cursor filtrcursor = this.getContentResolver().query(posesje_uri,
                null, selection, new String[]{numerListy}, "czyOk");

        // Shows the number of matched rows, e.g. "c:12" for twelve properties.
        Toast.makeText(this, "c:" + Integer.toString(filtrcursor.getCount()), Toast.LENGTH_SHORT).show();


        adapter_listy = new HistoricalPosesjeBaseAdapter(this, filtrcursor);
        adapter_listy.setListView(lista);
        lista.setAdapter(adapter_listy);


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.historical_podglad, menu);
        return true;
    }
}
