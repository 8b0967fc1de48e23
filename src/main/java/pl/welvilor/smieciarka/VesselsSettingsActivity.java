/*
 * Lists container records from the content provider, ordered by pojemnosc, and lets the user
 * toggle each one's pokaz flag by tapping it, or set it to 1 or 0 on every row at once. The cursor
 * queried in onCreate feeds PojemnikiAdapter and is also used by the click handler to find the
 * tapped row. All writes go through the content resolver to ProviderMD.PojemnikiTMD.CONTENT_URI.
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
import pl.welvilor.smieciarka.nowe.slowniki.PojemnikiAdapter;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class VesselsSettingsActivity extends ExtendedActivity {

	private Cursor CursorPojemniki;
	private PojemnikiAdapter adapter_listy;

	private Cursors cursors = new Cursors();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vessels_settings);

		ListView poj_lista = (ListView)findViewById(R.id.lvPoj);

		Uri ustToUri = ProviderMD.PojemnikiTMD.CONTENT_URI;			
		CursorPojemniki = getContentResolver().query(ustToUri,null,null,null,"pojemnosc");

		adapter_listy = new PojemnikiAdapter(this, CursorPojemniki);
		poj_lista.setAdapter(adapter_listy);

		poj_lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list position indexes the same cursor the adapter shows, so this selects the
				// tapped row before its values are read.
				CursorPojemniki.moveToPosition(position);	

				updateRecord(CursorPojemniki);
			}
		});


	}



	/**
	 * Flips pokaz: 1 becomes "0" and any other value becomes "1" (0 and 2 both give "1"). Returns
	 * the number of rows updated, matched by _id.
	 */
	private int updateRecord(Cursor CursorPojemniki) {
		int iPojID = cursors.getIntFromCursor(CursorPojemniki, "_id");
		int iPokaz = cursors.getIntFromCursor(CursorPojemniki, "pokaz");

		// update
		ContentValues values = new ContentValues();
		if(iPokaz == 1) {
			values.put("pokaz", "0");
		} else {
			values.put("pokaz", "1");	
		}

		Uri ustToUri = ProviderMD.PojemnikiTMD.CONTENT_URI;
		return getContentResolver().update(ustToUri, values, "_id = " + iPojID, null);		
	}

	public void selectAllRecords(View view) {
		ContentValues values = new ContentValues();
		values.put("pokaz", "1");
		Uri ustToUri = ProviderMD.PojemnikiTMD.CONTENT_URI;
		// A null selection applies the update to every row.
		getContentResolver().update(ustToUri, values, null, null);
	}

	public void unselectAllRecords(View view) {
		ContentValues values = new ContentValues();
		values.put("pokaz", "0");
		Uri ustToUri = ProviderMD.PojemnikiTMD.CONTENT_URI;
		getContentResolver().update(ustToUri, values, null, null);
	}	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.vessels_settings, menu);
		return true;
	}

	public void zakonczDzialanie(View view) {
		this.finish(); 
	}

}
