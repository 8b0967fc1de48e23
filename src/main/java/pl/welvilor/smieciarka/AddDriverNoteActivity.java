/*
 * Lets the user pick a note from the driver notes dictionary in a spinner and store it in the
 * "uwagi" column of one property row. onCreate reads the property number from the intent extras
 * and binds the dictionary cursor's text_short column to the spinner. The add click handler then
 * reads the selected row's text, updates the property row whose _id equals that number, and
 * reports the outcome in a toast.
 */
package pl.welvilor.smieciarka;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class AddDriverNoteActivity extends ExtendedActivity {

	public SimpleCursorAdapter scaDriverNotes;
	public Spinner spinnerDriverNotes;
	/**
	 * Left null when the intent has no extras; if extras exist but lack the key, getInt yields 0.
	 */
	public Integer propertyNumber;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_driver_note);
		// Prevent phone from locking
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			propertyNumber = extras.getInt("propertyNumber");
		}
		Cursor c = managedQuery(ProviderMD.DriverNotesDictionaryTableMetaData.CONTENT_URI,
				null, null, null, null);
		String[] from1 = new String[] { "text_short" };
		int[] to1 = new int[] { R.id.FirstText };
		scaDriverNotes = new SimpleCursorAdapter(AddDriverNoteActivity.this,
				R.layout.listview_row1col, c, from1, to1);
		scaDriverNotes.setDropDownViewResource(R.layout.listview_row1col);
		spinnerDriverNotes = (Spinner) findViewById(R.id.spDriverNotes);
		spinnerDriverNotes.setAdapter(scaDriverNotes);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_driver_note, menu);
		return true;
	}

	/**
	 * Returns an empty string when the cursor is null or has no rows, so an empty note is written
	 * rather than an exception thrown. It expects the cursor to be already positioned on a row.
	 */
	private String getStringFromCursor(Cursor c, String string){
		String result="";
		if(checkCursor(c)) {
			result = c.getString(c.getColumnIndex(string));
		}
		return result;
	}

	private boolean checkCursor(Cursor c){
		boolean response=false;
		if(c!=null && c.getCount()>0) response=true;
		return response;
	}

	public void addDriverNoteToPropertyClick(View view) {
		// The update returns the number of changed rows, so any positive count means the property
		// row was found.
		if (addDriverNoteToPropertyClick()>0) {
			Toast.makeText(this,
					"OK. Dodano uwagę",
					Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(this,
					"Błąd przy dodawaniu uwagi",
					Toast.LENGTH_SHORT).show();
		}
	}
	
	private Integer addDriverNoteToPropertyClick() {
		String text_short = "";

		// The spinner's selected item is the adapter's cursor moved to the selected row, so text_short
		// comes from whichever note is currently chosen.
		Cursor c = (Cursor) spinnerDriverNotes.getSelectedItem();
		text_short = getStringFromCursor(c,
				"text_short");

		ContentValues values = new ContentValues();
		values.put("uwagi", text_short);
		Uri uri = ProviderMD.PosesjeTMD.CONTENT_URI;
		// The property number is concatenated into the selection string, so only rows whose _id
		// equals it receive the new note.
		int idNum = getContentResolver().update(uri, values,
				"_id = " + propertyNumber, null);
		return idNum;
	}

	/**
	 * Closes the screen; a note is stored only through the add click.
	 */
	public void finishActivity(View view) {
		finish();
	}
}
