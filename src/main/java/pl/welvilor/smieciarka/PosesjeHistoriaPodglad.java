/*
 * Shows every row of the posesje history table, ordered by _id, in a ListView through
 * PosesjeHistoriaBaseAdapter. It reuses the historical preview layout and menu that
 * PodsumowanieTrasy also uses, applies no filter and reads no intent extras.
 */
package pl.welvilor.smieciarka;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.widget.ListView;

import pl.welvilor.smieciarka.adapters.PosesjeHistoriaBaseAdapter;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class PosesjeHistoriaPodglad extends ExtendedActivity {

	private PosesjeHistoriaBaseAdapter adapter_listy;
	private String numerListy = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historical_podglad);
		ListView listaTras = (ListView) findViewById(R.id.lvPodglad);
		Uri uri = ProviderMD.PosesjeHistoriaTMD.CONTENT_URI;
		// A null selection returns all rows, and ordering by _id sets the order of the list.
		Cursor rest_list = getContentResolver().query(uri, null, null, null, "_id");
		adapter_listy = new PosesjeHistoriaBaseAdapter(this, rest_list);
		adapter_listy.setListView(listaTras);
		listaTras.setAdapter(adapter_listy);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.historical_podglad, menu);
		return true;
	}


}
