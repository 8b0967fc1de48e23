/*
 * Asks which date a route list should be recorded as done on, unless a date was already remembered
 * for it. onCreate reads the list number and planned route date from the intent, then showPrompt
 * looks up the list's save_box value. When that value is empty, the prompt layout shows the
 * planned date against today's date. Otherwise the activity forwards straight to PosesjeActivity
 * with the saved date and closes. Each button handler picks a completion date (planned, today or
 * picked), can store it in save_box through saveThisChoice, and starts PosesjeActivity with it;
 * ChangedDateClick relies on ChangeDateClick having swapped in the pick_date layout first.
 */
package pl.welvilor.smieciarka;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class PickDate extends ExtendedActivity {
	
	private Cursors cursors = new Cursors();
	/**
	 * routesDate must be at least ten characters laid out as yyyy-MM-dd, since every handler cuts
	 * year, month and day from fixed positions; savedDate is filled only by showPrompt.
	 */
	private String nrListy = "", routesDate = "", CzyZatwierdzono ="", CzySegregowane = "", savedDate = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.route_wrong_date);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			nrListy = extras.getString("numerListy");
			routesDate = extras.getString("routesDate"); 
			CzyZatwierdzono = extras.getString("zatwierdzono");
			CzySegregowane = extras.getString("czysegreg");
		}
		if (showPrompt()) {
			// Reorders yyyy-MM-dd into dd-MM-yyyy by slicing positions 8-10, 5-7 and 0-4, matching
			// the pattern of todaysDate.
			String datePlannedDone = routesDate.substring(8, 10) + "-" + routesDate.substring(5, 7) + "-" + routesDate.substring(0, 4);
			String todaysDate = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
			TextView tvDates = (TextView) findViewById(R.id.tvDates);
			tvDates.setText(Html.fromHtml("<b>"+datePlannedDone+"</b>, a dzisiaj jest <b>"+todaysDate+"</b>"));
		} else {
			Intent i = new Intent(this, PosesjeActivity.class);
			i.putExtra("numerListy", nrListy);
			i.putExtra("zatwierdzono", CzyZatwierdzono);
			i.putExtra("czysegreg", CzySegregowane);
			// Passes the date remembered in save_box for this list.
			i.putExtra("completionDate", savedDate);
			startActivity(i);
			finish();
		}
	}
	
	/**
	 * Returns true when the list has no remembered date, and as a side effect copies save_box into
	 * savedDate, which the else branch in onCreate reads, so it must run before that branch.
	 */
	private boolean showPrompt() {
		Uri uri = ProviderMD.TrasyTableMetaData.CONTENT_URI;
		String clause = "nr_listy=?";
		Cursor listy = getContentResolver().query(uri, null, clause, new String[] { nrListy }, null);
		listy.moveToFirst();
		String saveBoxValue = cursors.getStringFromCursor(listy, "save_box");
		listy.close();
		savedDate = saveBoxValue;
		return (saveBoxValue == null || saveBoxValue.isEmpty());
	}
	
	private boolean checkCheckbox() {
		CheckBox cbSave = (CheckBox) findViewById(R.id.cbSave);
		return cbSave.isChecked();	
	}
	
	private boolean checkCheckboxS() {
		CheckBox cbSave = (CheckBox) findViewById(R.id.cbSaveS);
		return cbSave.isChecked();	
	}
	
	/**
	 * Writes thisDate into save_box for every row with this list number; only an update count of
	 * exactly one is reported as success, while zero or several rows give the error toast.
	 */
	private void saveThisChoice(String thisDate) {
		ContentValues values = new ContentValues();
		values.put("save_box", thisDate);
		Uri uri = ProviderMD.TrasyTableMetaData.CONTENT_URI;
		String clause = "nr_listy=?";
		int saved = getContentResolver().update(uri, values, clause, new String[] { nrListy });
		if (saved == 1) {
			Toast.makeText(this, "Realizacja listy "+nrListy + " będzie na dzień "+thisDate, Toast.LENGTH_LONG).show();
		} else {
			Toast.makeText(this, "!!! Błąd zmiany daty !!!", Toast.LENGTH_LONG).show();
		}
	}
	
	public void ChangeDateClick(View view) {
		// Replaces the whole layout, so later findViewById calls, including the datePicker and
		// cbSaveS lookups in ChangedDateClick, search pick_date.
		setContentView(R.layout.pick_date);
		DatePicker dpFixedDate = (DatePicker) findViewById(R.id.datePicker);
		// DatePicker months are zero-based, so the month taken from the string is lowered by one;
		// getMonth()+1 in ChangedDateClick reverses this.
		dpFixedDate.updateDate(Integer.parseInt(routesDate.substring(0, 4)),
				Integer.parseInt(routesDate.substring(5, 7)) - 1,
				Integer.parseInt(routesDate.substring(8, 10)));
		String plannedDate = routesDate.substring(8, 10) + "-" + routesDate.substring(5, 7) + "-" + routesDate.substring(0, 4);
		TextView tvPickDate = (TextView) findViewById(R.id.tvPickDate);
		tvPickDate.setText("Ta trasa powinna mieć wprowadzoną realizację w dniu:" + plannedDate);
	}

	public void ChangedDateClick(View view) {
		DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker);
		String selectedDay = fixDate(Integer.toString(datePicker.getYear()),
				Integer.toString(datePicker.getMonth()+1), Integer.toString(datePicker.getDayOfMonth()));
		if (checkCheckboxS() == true) {
			saveThisChoice(selectedDay);
		}
		Intent i = new Intent(this, PosesjeActivity.class);
		i.putExtra("numerListy", nrListy);
		i.putExtra("zatwierdzono", CzyZatwierdzono);
		i.putExtra("czysegreg", CzySegregowane);
		i.putExtra("completionDate", selectedDay);
		startActivity(i);
	 	finish();
	}

	/**
	 * Zero-pads month and day to two digits and joins them as yyyy-MM-dd, the same shape as
	 * routesDate; month 3 and day 9 become 03 and 09.
	 */
	private String fixDate(String rok, String miesiac, String dzien) {
		if (miesiac.length() < 2) {	miesiac = "0" + miesiac; }
		if (dzien.length() < 2) { dzien = "0" + dzien; }
		return rok + "-" + miesiac + "-" + dzien;
	}

	public void OldDateClick(View view) {
		if (checkCheckbox() == true) {
			saveThisChoice(routesDate);
		}
		Intent i = new Intent(this, PosesjeActivity.class);
		i.putExtra("numerListy", nrListy);
		i.putExtra("zatwierdzono", CzyZatwierdzono);
		i.putExtra("czysegreg", CzySegregowane);
		i.putExtra("completionDate", routesDate);
		startActivity(i);
		finish();
	}

	public void TodayDateClick(View view) {
		// Uses yyyy-MM-dd, unlike the dd-MM-yyyy shown in onCreate, so the stored and passed dates
		// keep the layout of routesDate.
		String todaysDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		if (checkCheckbox() == true) {
			saveThisChoice(todaysDate);
		}
		Intent i = new Intent(this, PosesjeActivity.class);
		i.putExtra("numerListy", nrListy);
		i.putExtra("zatwierdzono", CzyZatwierdzono);
		i.putExtra("czysegreg", CzySegregowane);
		i.putExtra("completionDate", todaysDate);
		startActivity(i);
		finish();
	}
	
	public void onlyViewClick(View view) {
		// Opens the list for viewing only: podglad is 1, no completionDate is sent and this
		// activity stays open, unlike the other handlers.
		Intent i = new Intent(this, PosesjeActivity.class);
		i.putExtra("numerListy", nrListy);
		i.putExtra("zatwierdzono", CzyZatwierdzono);
		i.putExtra("czysegreg", CzySegregowane);
		i.putExtra("podglad", 1);
		startActivity(i);		
	}
	
	public void zakonczDzialanie(View view) {
		finish();
	}
}
