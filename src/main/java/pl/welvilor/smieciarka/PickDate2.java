/*
 * Lets the user choose the date a route list is being completed on, checking that choice against
 * the planned date and any earlier completions. onCreate reads the list number, planned date and
 * two more intent values, shows the planned and today's dates, lists dates already done through
 * showDatesDoneAlready, and starts the picker at today. Each date change reruns
 * checkForIncompatibility, which shows one confirmation checkbox when the date differs from the
 * plan and another when completions exist on other days. onlyViewClick will not continue until
 * each visible checkbox is ticked, then forwards the picked date to PosesjeActivity. The other
 * handlers follow PickDate and also pass the two extra values.
 */
package pl.welvilor.smieciarka;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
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
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import pl.welvilor.smieciarka.help.SimpleHelpActivity;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class PickDate2 extends ExtendedActivity {
	
	private Cursors cursors = new Cursors();
	private String nrListy = "", routesDate = "", CzyZatwierdzono ="", CzySegregowane = "", kodsamWykonujacy = "", nrrejWykonujacy = "";
	private String dateNow = "";
	/**
	 * Planned date reordered to dd-MM-yyyy; checkForIncompatibility compares picker dates in that
	 * shape against it, and setDateToPlannedClick parses it back by position.
	 */
	private String reoutesDateFix = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.route_wrong_date2);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			nrListy = extras.getString("numerListy");
			routesDate = extras.getString("routesDate"); 
			CzyZatwierdzono = extras.getString("zatwierdzono");
			CzySegregowane = extras.getString("czysegreg");
			kodsamWykonujacy = extras.getString("kodsamWykonujacy");
			nrrejWykonujacy = extras.getString("nrrejWykonujacy");
		}
		// Requires routesDate in yyyy-MM-dd with at least ten characters; slicing 8-10, 5-7 and
		// 0-4 gives dd-MM-yyyy.
		reoutesDateFix = routesDate.substring(8, 10) + "-" + routesDate.substring(5, 7) + "-" + routesDate.substring(0, 4);
		dateNow = new SimpleDateFormat("dd-MM-yyyy", Locale.US).format(new Date());
		TextView tvDates = (TextView) findViewById(R.id.tvDates);
		tvDates.setText(Html.fromHtml("<b>"+reoutesDateFix+"</b>, a dzisiaj jest <b>"+dateNow+"</b>"));
		TextView tvPlannedDate = (TextView) findViewById(R.id.tvPlannedDate);
		tvPlannedDate.setText(reoutesDateFix);
		DatePicker dpDatePickerPD = (DatePicker) findViewById(R.id.datePickerPD);
		// Calendar.getInstance holds the current time, so the picker opens on today rather than on
		// the planned date.
		Calendar calendar = Calendar.getInstance();
		showDatesDoneAlready(nrListy);
		// Registering the listener through init means checkForIncompatibility runs after each
		// date change; it is also run once below for the initial date.
		dpDatePickerPD.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
			@Override
			public void onDateChanged(DatePicker view, int year, int month, int dayOfMonth) {
				checkForIncompatibility();
			}
		});
		checkForIncompatibility();
	}
	
	public void setDateToPlannedClick(View view) {
		DatePicker dpDatePickerPD = (DatePicker) findViewById(R.id.datePickerPD);
		// Takes the year from positions 6-10, the month from 3-5 and the day from 0-2 of the
		// dd-MM-yyyy string; the month is lowered by one because DatePicker months are zero-based.
		dpDatePickerPD.updateDate(Integer.parseInt(reoutesDateFix.substring(6, 10)),
				Integer.parseInt(reoutesDateFix.substring(3, 5)) - 1,
				Integer.parseInt(reoutesDateFix.substring(0, 2)));
	}
	
	private void showDatesDoneAlready(String nrListy) {
		String datyWykonania = "";
		Uri uri = ProviderMD.PosesjeTMD.CONTENT_URI;
		// the closing bracket in the clause lets the GROUP BY ride along with the selection
		String clause = "id_listy=? AND "+
				"czyOk=1 AND "+
				"godz_wyk!='') GROUP BY ("+
				"date_wyk";
		// Rows come back sorted by godz_wyk, one per distinct date_wyk because of the grouping
		// carried in the clause.
		Cursor cursor = getContentResolver().query(uri, null, clause, new String[] { nrListy }, "godz_wyk");
		String qData="";
		while (cursor.moveToNext() == true) {
			qData= cursors.getStringFromCursor(cursor, "date_wyk");
			// Each date_wyk must be at least ten characters and is rebuilt with characters 3-4
			// first, 0-1 second and 6-9 last, joined by dashes; dates are appended with a leading
			// space, so when none are found only the label is shown.
			datyWykonania = datyWykonania + " " + qData.substring(3, 5)+"-"+qData.substring(0, 2)+"-"+qData.substring(6, 10);
		}
		TextView tvDateDoneBefore = (TextView) findViewById(R.id.tvDateDoneBefore);
		tvDateDoneBefore.setText("Część trasy była zrobiona:" + datyWykonania);
		cursor.close();
	}
	
	/**
	 * Decides which confirmation checkboxes are shown for the date now in the picker;
	 * onlyViewClick later treats any visible, unticked box as blocking.
	 */
	private void checkForIncompatibility() {
		CheckBox cbAnotherDay = (CheckBox) findViewById(R.id.cbAnotherDay);
		CheckBox cbWasDoneBefore = (CheckBox) findViewById(R.id.cbWasDoneBefore);
		DatePicker dpDatePickerPD = (DatePicker) findViewById(R.id.datePickerPD);
		// zmienna bez formatu w kolejnosci dzien, miesiac rok
		String dzien = Integer.toString( dpDatePickerPD.getDayOfMonth() );
		if (dzien.length()==1) { dzien = "0"+dzien; }
		String miesiac = Integer.toString( dpDatePickerPD.getMonth()+1 );
		if (miesiac.length() == 1) { miesiac = "0"+miesiac; }
		String rok = Integer.toString( dpDatePickerPD.getYear() );
		// == ustawienie checkboxa dla innej daty
		// liczy dla innej daty niż planowana
		String selectedDateIn = dzien+"-"+miesiac+"-"+rok;
		// Two shapes of the same date: selectedDateIn (dd-MM-yyyy) is compared with
		// reoutesDateFix, and selectedDate (MM/dd/yyyy) is compared with the stored godz_wyk
		// prefix.
		String selectedDate = miesiac+"/"+dzien+"/"+rok;
		if (reoutesDateFix.equals(selectedDateIn)) {
			cbAnotherDay.setVisibility(CheckBox.GONE);
		} else {
			cbAnotherDay.setVisibility(CheckBox.VISIBLE);
		}
		// == ustawienie checkboxa dla wykonanie w kilku dniach
		// sprawdza czy byly zrobione jakies wykonania poza aktualnym dniem
		if (( checkIfTrackWasMadeBefore(nrListy, selectedDate) == true) ) {
			cbWasDoneBefore.setVisibility(CheckBox.VISIBLE);
		} else {
			cbWasDoneBefore.setVisibility(CheckBox.GONE);
		}
	}
	
	/**
	 * Counts completed rows of the list (czyOk=1, non-empty godz_wyk) whose first ten characters
	 * of godz_wyk differ from sDate, reading the count from the pos_count column; any count above
	 * zero means work was logged on another day.
	 */
	private boolean checkIfTrackWasMadeBefore(String nrListy, String sDate) {
		Uri uri = ProviderMD.PosesjeTMD.CONTENT_URI_FOR_CHECK;
		String clause = "id_listy=? AND " +
				"czyOk=1 AND " +
				"godz_wyk!='' AND substr(" +
				"godz_wyk,1,10)!=?";
		Cursor oldDate = getContentResolver().query(uri, null, clause, new String[] { nrListy, sDate }, null);
		oldDate.moveToFirst();
		int isSet = cursors.getIntFromCursor(oldDate, "pos_count");
		oldDate.close();
		return (isSet > 0 ? true : false);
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
	 * Stores thisDate in save_box for the rows of this list; the success toast appears only when
	 * exactly one row was updated.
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
		// Swaps in pick_date, after which datePickerPD and the confirmation checkboxes are no
		// longer in the layout; ChangedDateClick reads its datePicker from pick_date.
		setContentView(R.layout.pick_date);
		DatePicker dpFixedDate = (DatePicker) findViewById(R.id.datePicker);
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
		i.putExtra("kodsamWykonujacy", kodsamWykonujacy);
		i.putExtra("nrrejWykonujacy", nrrejWykonujacy);
		startActivity(i);
	 	finish();
	}

	/**
	 * Pads month and day to two digits and joins them as yyyy-MM-dd; month 3 and day 9 become 03
	 * and 09.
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
		i.putExtra("kodsamWykonujacy", kodsamWykonujacy);
		i.putExtra("nrrejWykonujacy", nrrejWykonujacy);
		startActivity(i);
		finish();
	}

	public void TodayDateClick(View view) {
		// yyyy-MM-dd keeps the passed and stored date in the same layout as routesDate, not the
		// dd-MM-yyyy shown on screen.
		String todaysDate = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		if (checkCheckbox() == true) {
			saveThisChoice(todaysDate);
		}
		Intent i = new Intent(this, PosesjeActivity.class);
		i.putExtra("numerListy", nrListy);
		i.putExtra("zatwierdzono", CzyZatwierdzono);
		i.putExtra("czysegreg", CzySegregowane);
		i.putExtra("completionDate", todaysDate);
		i.putExtra("kodsamWykonujacy", kodsamWykonujacy);
		i.putExtra("nrrejWykonujacy", nrrejWykonujacy);
		startActivity(i);
		finish();
	}
	
	public void onlyViewClick(View view) {
		// zmienna bez formatu w kolejnosci dzien, miesiac rok
		DatePicker dpDatePickerPD = (DatePicker) findViewById(R.id.datePickerPD);
		String dzien = Integer.toString( dpDatePickerPD.getDayOfMonth() );
		if (dzien.length()==1) { dzien = "0"+dzien; }
		String miesiac = Integer.toString( dpDatePickerPD.getMonth()+1 );
		if (miesiac.length() == 1) { miesiac = "0"+miesiac; }
		String rok = Integer.toString( dpDatePickerPD.getYear() );
		// The completion date handed on is yyyy-MM-dd, built from the same padded parts that
		// checkForIncompatibility uses.
		String completionDate = rok + "-" + miesiac + "-" + dzien;
		String wyswietlWarunki = "";
		Boolean stop = false;
		CheckBox cbAnotherDay = (CheckBox) findViewById(R.id.cbAnotherDay);
		// Only visible boxes are checked, so a box hidden by checkForIncompatibility never blocks;
		// both messages can be collected in a single pass.
		if (cbAnotherDay.getVisibility() == CheckBox.VISIBLE) {
			if (cbAnotherDay.isChecked() == false) {
				wyswietlWarunki = wyswietlWarunki + "Potwierdź wykonanie trasy niezgodnie z planem." + "\n";
				stop = true;
			}
		}
		CheckBox cbWasDoneBefore = (CheckBox) findViewById(R.id.cbWasDoneBefore);
		if (cbWasDoneBefore.getVisibility() == CheckBox.VISIBLE) {
			if (cbWasDoneBefore.isChecked() == false) {
				wyswietlWarunki = wyswietlWarunki + "Potwierdź wykonanie trasy w kilka dni.";
				stop = true;
			}
		}
		// When blocked, the dialog only closes itself and the activity stays, so the user can tick
		// the boxes or pick another date.
		if (stop == true) {
			wyswietlWarunki = wyswietlWarunki + "\nLUB ZMIEŃ DATĘ NA INNĄ";
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
			alertDialogBuilder.setMessage(wyswietlWarunki);
			alertDialogBuilder.setCancelable(true);
			alertDialogBuilder.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			alertDialog.show();
		} else {
			Intent i = new Intent(this, PosesjeActivity.class);
			i.putExtra("numerListy", nrListy);
			i.putExtra("zatwierdzono", CzyZatwierdzono);
			i.putExtra("czysegreg", CzySegregowane);
			i.putExtra("completionDate", completionDate);
			i.putExtra("kodsamWykonujacy", kodsamWykonujacy);
			i.putExtra("nrrejWykonujacy", nrrejWykonujacy);
			startActivity(i);
			finish();
		}
		
	}
	
	public void helpClick_1(View view) {
		// Opens help entry 1 without closing this screen.
		Intent i = new Intent(this, SimpleHelpActivity.class);
		i.putExtra("helpID", 1);
		startActivity(i);
	}
	
	public void zakonczDzialanie(View view) {
		finish();
	}
}
