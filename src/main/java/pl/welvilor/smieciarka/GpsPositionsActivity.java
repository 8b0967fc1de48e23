/*
 * Lists every row of the GPS track table in a list view, newest first, and shows the row count in
 * a toast when the screen opens. deleteAll is a layout click handler that removes every row of
 * that table.
 */
package pl.welvilor.smieciarka;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class GpsPositionsActivity extends ExtendedActivity {

	 public ListView lv;
	 public Cursor cCursor;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gpspositions);
		lv = (ListView) findViewById(R.id.lvgpspositions);
		Uri allContacts = ProviderMD.GpsTrackTMD.CONTENT_URI;

		// A null projection returns all columns, which includes the _id column that
		// SimpleCursorAdapter requires. Sorting by "_id DESC" puts the most recently inserted rows
		// at the top.
		cCursor=getContentResolver().query(allContacts, null, null, null, "_id DESC");
		
		Toast.makeText(this, Integer.toString(cCursor.getCount()), Toast.LENGTH_LONG).show();
		
		// Columns map to views by position: sendstr fills FirstText and sent fills SecondText.
		String[] from = { "sendstr", "sent"};
		
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
				R.layout.listview_gps, cCursor, from,
				new int[] { R.id.FirstText, R.id.SecondText });
		lv.setAdapter(adapter);
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_posesje2, menu);
		return true;
	}

	/**
	 * Takes a View so it can be bound as an android:onClick handler in the layout. A null
	 * selection deletes every row behind the track URI.
	 */
	public void deleteAll(View v)
	{
		Uri allContacts = ProviderMD.GpsTrackTMD.CONTENT_URI;
		getContentResolver().delete(allContacts, null, null);
	}
}
