/*
 * Shows a summary list for one route list and opens the weighing screen for it. onCreate reads the
 * list number and completion date from the intent, queries the posesje-with-sklad URI and binds
 * the cursor to PodsumowanieBaseAdapter. onResume asks the adapter to reload, and the add button
 * passes both values on to KursyDodajWazenie.
 */
package pl.welvilor.smieciarka;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import pl.welvilor.smieciarka.adapters.PodsumowanieBaseAdapter;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class PodsumowanieTrasy extends ExtendedActivity {

	private PodsumowanieBaseAdapter adapter_listy;
	private String numerListy = "", completionDate = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historical_podglad);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			numerListy = extras.getString("numerListy");
			completionDate = extras.getString("completionDate");
		}
		ListView listaTras = (ListView) findViewById(R.id.lvPodglad);
		Uri uri = ProviderMD.PosesjeTMD.CONTENT_URI_WITH_SKLAD;
		// No selection string is sent; the list number goes in three times as the selection
		// arguments for this URI.
		String[] trasa = new String[] { numerListy, numerListy, numerListy };
		Cursor rest_list = getContentResolver().query(uri, null, null, trasa, null);
		adapter_listy = new PodsumowanieBaseAdapter(this, rest_list);
		adapter_listy.setListView(listaTras);
		listaTras.setAdapter(adapter_listy);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Any exception from reloading is swallowed, which leaves the list as it was.
			adapter_listy.newData();
		} catch (Exception e) { }
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.historical_podglad, menu);
		return true;
	}
	
	public void dodajKursNaSkladowiskoClick(View view) {
		Toast.makeText(this, numerListy, Toast.LENGTH_SHORT).show();
		Toast.makeText(this, completionDate, Toast.LENGTH_SHORT).show();
		Intent i = new Intent(this, KursyDodajWazenie.class);
		// The receiving screen gets the list number under the key nrlisty, not numerListy as used
		// elsewhere.
		i.putExtra("nrlisty", numerListy);
		i.putExtra("completionDate", completionDate);
    	startActivity(i);
	}


}
