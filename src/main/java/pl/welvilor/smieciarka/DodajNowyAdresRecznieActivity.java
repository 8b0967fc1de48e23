/*
 * Screen for adding a property address by hand to a collection list. On create, and on resume
 * while the user has not edited the fields, it fills city, street and house number from
 * preferences. When a preference is missing it falls back to the first matching entry of the
 * property dictionary provider, each default narrowed by the value before it. Saving checks the
 * property table for the same address on the same list and inserts a new row if there is none. It
 * then stores the new row id as the current position and reopens the property list with the extras
 * this screen received.
 */
package pl.welvilor.smieciarka;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class DodajNowyAdresRecznieActivity extends ExtendedActivity {	
	
	private Cursors cursors = new Cursors();
	private Errors errors = new Errors();
	private String TAG = "DodajPosesje";
	/**
	 * Last values written into the three fields; polaNiezmienione compares the fields against them
	 * to detect user edits.
	 */
	private String cityStr = "";
	private String streetStr = "";
	private String homeNrStr = "";
	/**
	 * Values received as extras on start, kept only to be passed on to PosesjeActivity in doClose;
	 * completionDate is reformatted on the way.
	 */
	private String numerListy = "";
	private String CzyZatwierdzono;
	private String CzySegregowane;
	private String kodsamWykonujacy = "";
	private String nrrejWykonujacy = "";
	private String completionDate = "";

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dodaj_nowy_adres_recznie); 
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		errors.setContext(this); 
		Bundle extras = getIntent().getExtras();
		// Without extras the list-related fields stay empty strings, and the two Czy fields stay
		// null.
		if (extras!=null) {
		numerListy = extras.getString("numerListy");
		CzyZatwierdzono = extras.getString("CzyZatwierdzono");
		CzySegregowane = extras.getString("CzySegregowane");
		kodsamWykonujacy = extras.getString("kodsamWykonujacy");
		nrrejWykonujacy = extras.getString("nrrejWykonujacy");
		completionDate = extras.getString("completionDate");
		}
		// Order matters: the street default is looked up for the chosen city, and the house number
		// default for that city and street. Each default is computed before the preference is
		// read, so the provider queries run even when preferences already hold values.
		cityStr = getStringPref("lv_city", defaultCityValue());
		streetStr = getStringPref("lv_street", defaultStreetValue(cityStr));
		homeNrStr = getStringPref("lv_home_nr", defaultHomeNrValue(cityStr, streetStr));
		EditText etCity = (EditText)findViewById(R.id.etCity);
		EditText etStreet = (EditText)findViewById(R.id.etStreet);
		EditText etHomeNr = (EditText)findViewById(R.id.etHomeNr);
		etCity.setText(cityStr);
		etStreet.setText(streetStr);
		etHomeNr.setText(homeNrStr);
	} 

    @Override
    protected void onResume() {
         super.onResume();
         // Refreshes from preferences only while the fields still equal the last loaded values, so
         // text the user typed survives leaving and returning to this screen.
         if (!polaNiezmienione()) return;
         cityStr = getStringPref("lv_city", defaultCityValue());
 		streetStr = getStringPref("lv_street", defaultStreetValue(cityStr));
 		homeNrStr = getStringPref("lv_home_nr", defaultHomeNrValue(cityStr, streetStr));
 		EditText etCity = (EditText)findViewById(R.id.etCity);
 		EditText etStreet = (EditText)findViewById(R.id.etStreet);
 		EditText etHomeNr = (EditText)findViewById(R.id.etHomeNr);
 		etCity.setText(cityStr);
 		etStreet.setText(streetStr);
 		etHomeNr.setText(homeNrStr);
	}

	private boolean polaNiezmienione() {
		// True only when all three fields match their loaded values exactly.
		return ((EditText)findViewById(R.id.etCity)).getText().toString().equals(cityStr)
				&& ((EditText)findViewById(R.id.etStreet)).getText().toString().equals(streetStr)
				&& ((EditText)findViewById(R.id.etHomeNr)).getText().toString().equals(homeNrStr);
	}

	private String defaultCityValue() {
		Uri allCities = ProviderMD.SlownikPosesjiTMD.CONTENT_URI;
		// LIMIT 1 is appended to the sort order, so the query yields only the first non-empty city
		// in sort order.
		Cursor citiesCursor = getContentResolver().query(allCities, null, "miasto != ''", null, "miasto LIMIT 1");
		citiesCursor.moveToFirst();                                            
		String defCity =  cursors.getStringFromCursor(citiesCursor, "miasto");
		citiesCursor.close();
		return defCity;
	}

	private String defaultStreetValue(String city) {
		Uri allCities = ProviderMD.SlownikPosesjiTMD.CONTENT_URI;
		// String.valueOf turns a null city into the text "null", which is then used as the
		// selection argument.
		Cursor streetCursor = getContentResolver().query(allCities, null, "miasto = ?", new String[] { String.valueOf(city) }, "ulica LIMIT 1");
		streetCursor.moveToFirst();                                            
		String defS =  cursors.getStringFromCursor(streetCursor, "ulica");
		streetCursor.close();
		return defS;
	}

	private String defaultHomeNrValue(String city, String street) {
		Uri allCities = ProviderMD.SlownikPosesjiTMD.CONTENT_URI;
		Cursor homeNrCursor = getContentResolver().query(allCities, null, "miasto = ? AND ulica=?", new String[] { String.valueOf(city), String.valueOf(street) }, "nrdomu LIMIT 1");
		homeNrCursor.moveToFirst();                                            
		String defH =  cursors.getStringFromCursor(homeNrCursor, "nrdomu");
		homeNrCursor.close();
		return defH;
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.dodaj_nowa_posesje, menu);
		return true;
	}

	public void dodajPosesjeDoGlownejClick(View view) {
		dodajPosesjeDoGlownej();		
	}

	private void dodajPosesjeDoGlownej() {
		EditText etCity = (EditText)findViewById(R.id.etCity);
		EditText etStreet = (EditText)findViewById(R.id.etStreet);
		EditText etHomeNr = (EditText)findViewById(R.id.etHomeNr);
		
		String strcity = etCity.getText().toString();
		String strstreet = etStreet.getText().toString();
		String strhomeNr = etHomeNr.getText().toString();
		// The duplicate check is scoped to the current list, so the same address may still exist
		// on another list.
		if (!sprawdzCzyPosesjaJest(strcity, strstreet, strhomeNr, numerListy)) {
			ContentValues values = new ContentValues();
			// The new row starts with empty identifiers and zero counts and coordinates; only the
			// list id and the typed address come from this screen.
			values.put("id_posesji", ""); 
			values.put("unique_id_listy", "");
			values.put("id_listy", numerListy);
			values.put("kolejnosc", "");
			values.put("ulica", strstreet);
			values.put("miasto", strcity);
			values.put("nr", strhomeNr);
			values.put("ilosc_pojemnikow", "0");
			values.put("typ_pojemnika", "");
			values.put("pojemnosc", "0");
			values.put("informacja", "");
			values.put("uwagi", "");
			values.put("ilosc_zabranych", "0");
			values.put("ilosc_zabr_work1", "0");
			values.put("ilosc_zabr_work2", "0");
			values.put("ilosc_zabr_work3", "0");
			values.put("ilosc_zabr_work4", "0");
			values.put("ilosc_zabr_work5", "0");
			values.put("ilosc_wyd_work1", "0");
			values.put("ilosc_wyd_work2", "0");
			values.put("ilosc_wyd_work3", "0");
			values.put("ilosc_wyd_work4", "0");
			values.put("ilosc_wyd_work5", "0");
			values.put("poj_wyd_work1", "");
			values.put("poj_wyd_work2", "");
			values.put("poj_wyd_work3", "");
			values.put("poj_wyd_work4", "");
			values.put("poj_wyd_work5", "");
			values.put("poj_zabr_work1", "");
			values.put("poj_zabr_work2", "");
			values.put("poj_zabr_work3", "");
			values.put("poj_zabr_work4", "");
			values.put("poj_zabr_work5", "");
			values.put("dl_geogr", "0");
			values.put("szer_geogr", "0");
			values.put("nr_rekordu", "");
			values.put("kolej1", "");			
			values.put("kolej2", "1");						
			values.put("opis_kol", "");
			values.put("nazwa_kth", "");
			values.put("czyOk", "0");
			values.put("slownik_pos", 2);
			values.put("slownik_uli", 0);				
			// The provider returns the URI of the inserted row; its last path segment is the new
			// row id, which becomes the current position.
			String rv = getContentResolver().insert(ProviderMD.PosesjeTMD.CONTENT_URI, values).getLastPathSegment();
			saveActualPosition(rv);
			Toast.makeText(this, "Dodano posesję.", Toast.LENGTH_SHORT).show();
			doClose();		
		} else {
			Toast.makeText(this, "Ta posesja już jest na liście.", Toast.LENGTH_SHORT).show();
		}
	}

	private void saveActualPosition(String id) {
		try {
			boolean needInsert = true;
			Uri CurrentEventUri = ProviderMD.CurrentEventsTableMetaData.CONTENT_URI;
			// The table is treated as holding one current position: if any row exists, the update
			// with no selection overwrites id_actual in every row, otherwise a single row is
			// inserted.
			Cursor currentPositionCursor = getContentResolver().query(CurrentEventUri, null, null, null, "id_actual");  
			if (checkCursor(currentPositionCursor)) { needInsert = false; }
			if (needInsert) {                                            
				ContentValues values = new ContentValues();
				values.put("id_actual", id); 				
		        getContentResolver().insert(ProviderMD.CurrentEventsTableMetaData.CONTENT_URI, values);				
			} else {
				ContentValues updateValues = new ContentValues();
				updateValues.put("id_actual", id);
		        getContentResolver().update(CurrentEventUri, updateValues, null, null);
			}	
			currentPositionCursor.close();						
		} catch (Exception e) {
			// Failures are logged to the errors table, not shown, and the add flow still continues
			// with the toast and doClose.
			errors.addToBase(1, "do", e.toString(), TAG, "saveActualPosition");
		}		
	}

	private boolean checkCursor(Cursor cursor) {
		// A null cursor and an empty cursor both count as having no rows.
		return (cursor != null && cursor.getCount() > 0); 	
	}

	private boolean sprawdzCzyPosesjaJest(String strcity, String strstreet, String strhomeNr, String strlistId) {
		Uri allPositions = ProviderMD.PosesjeTMD.CONTENT_URI;
		// Exact match on city, street, house number and list id; the result is true if at least
		// one row is found.
		Cursor cursor = getContentResolver().query(allPositions, null, "miasto = ? AND ulica = ? AND nr = ? AND id_listy = ?", new String[] { String.valueOf(strcity), String.valueOf(strstreet), String.valueOf(strhomeNr), String.valueOf(strlistId) }, "id_posesji");
		int rval = cursor.getCount();
		cursor.close();
		
		return (rval > 0);
	}

	private String getStringPref(String key, String defValue) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		return sp.getString(key, defValue);
	}

	private void setStringPrf(String key, String value) {
		SharedPreferences.Editor spe = PreferenceManager.getDefaultSharedPreferences(this).edit();
		spe.putString(key, value);
		// commit writes the value synchronously before returning.
		spe.commit();	
	}

	/**
	 * A non-empty value needs at least 10 characters: characters 0-1 are taken as day, 3-4 as
	 * month and 6-9 as year, joined as year-day-month, so "DD.MM.YYYY" becomes "YYYY-DD-MM". Empty
	 * input yields an empty string.
	 */
	private String refixCompletionDate(String completionDate) {
		String rcompletionDate = "";
		if (completionDate.length() > 0) {
			String day = completionDate.substring(0,2);
			String month = completionDate.substring(3,5);
			String year = completionDate.substring(6,10);
			rcompletionDate = year + "-" + day + "-" + month;
		}
		return rcompletionDate;
	}
	
	private void doClose() {
		// finish runs first, then the list screen is started. Extras are sent under the keys
		// zatwierdzono and czysegreg, which differ from the keys this screen reads.
		finish();
		Intent posesjaActivityIntent = new Intent(this, PosesjeActivity.class);
		posesjaActivityIntent.putExtra("numerListy",numerListy);
		posesjaActivityIntent.putExtra("zatwierdzono",CzyZatwierdzono);
		posesjaActivityIntent.putExtra("czysegreg",CzySegregowane);
		posesjaActivityIntent.putExtra("kodsamWykonujacy", kodsamWykonujacy);
		posesjaActivityIntent.putExtra("nrrejWykonujacy", nrrejWykonujacy);
		posesjaActivityIntent.putExtra("completionDate",refixCompletionDate(completionDate));
		startActivity(posesjaActivityIntent);		
	}
	
	public void zakonczDzialanie(View view) {
		// Closes without reopening the list, unlike doClose.
		finish();
	}
}
