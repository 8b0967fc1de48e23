/*
 * Adds a property from the property dictionary to a list, using a town, street and house number
 * held in the default shared preferences. On creation and on each resume the screen reads those
 * preferences, falling back to the first dictionary entries, and shows them on three buttons that
 * open separate picker screens. The add handler checks the property table for the chosen property
 * id on this list and inserts a row if it is absent. It then records the new row's id as the
 * current position, closes this screen and opens PosesjeActivity. Extras received at start are
 * passed on to whichever screen is opened next.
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
import android.widget.Button;
import android.widget.Toast;

import pl.welvilor.smieciarka.nowe.realizacja.dodaj_adres.CityListView;
import pl.welvilor.smieciarka.nowe.realizacja.dodaj_adres.HomeNumberListView;
import pl.welvilor.smieciarka.nowe.realizacja.dodaj_adres.StreetListView;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class DodajNowyAdresActivity extends ExtendedActivity {
	private Cursors cursors = new Cursors();
	/**
	 * Error logger; onCreate gives it this activity as its context before any use.
	 */
	private Errors errors = new Errors();
	/**
	 * Tag passed along with logged errors.
	 */
	private String TAG = "DodajPosesje";
	
	/**
	 * Cached copies of the lv_city, lv_street and lv_home_nr preferences, refreshed in onCreate
	 * and onResume. The add handler rereads the preferences instead of using these.
	 */
	private String cityStr = "";
	private String streetStr = "";
	private String homeNrStr = "";
	private String numerListy = "";
	/**
	 * Received from the launching intent only to be forwarded. When there are no extras these stay
	 * null, while the strings below keep "".
	 */
	private String CzyZatwierdzono;
	private String CzySegregowane;
	private String kodsamWykonujacy = "";
	private String nrrejWykonujacy = "";
	private String completionDate = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_dodaj_nowy_adres);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		errors.setContext(this);
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null)
		{
			numerListy 					= bundle.getString("numerListy");
			CzyZatwierdzono 			= bundle.getString("CzyZatwierdzono");
			CzySegregowane 				= bundle.getString("CzySegregowane");
			kodsamWykonujacy 			= bundle.getString("kodsamWykonujacy");
			nrrejWykonujacy 			= bundle.getString("nrrejWykonujacy");
			completionDate 				= bundle.getString("completionDate");
		}
		
		//teraz czas na ustawienie domyslnych
		cityStr 	= getStringPref("lv_city", defaultCityValue());
		streetStr 	= getStringPref("lv_street", defaultStreetValue(cityStr));
		homeNrStr 	= getStringPref("lv_home_nr", defaultHomeNrValue(cityStr, streetStr));
		
		// Writing the resolved values back means the add handler, which reads these keys with ""
		// as default, sees the dictionary defaults even if no picker was opened.
		setStringPrf("lv_city", cityStr);
		setStringPrf("lv_street", streetStr);
		setStringPrf("lv_home_nr", homeNrStr);
		
		//pobieram sobie uchwyty do przyciskow
		Button btCity = (Button)findViewById(R.id.btCity);
		Button btStreet = (Button)findViewById(R.id.btStreet);
		Button btHomeNr = (Button)findViewById(R.id.btHomeNr);
		
		btCity.setText(cityStr);
		btStreet.setText(streetStr);
		btHomeNr.setText(homeNrStr);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		//teraz czas na ustawienie domyslnych
		cityStr 	= getStringPref("lv_city", defaultCityValue());
		streetStr 	= getStringPref("lv_street", defaultStreetValue(cityStr));
		homeNrStr 	= getStringPref("lv_home_nr", defaultHomeNrValue(cityStr, streetStr));
				
		//pobieram sobie uchwyty do przyciskow
		Button btCity = (Button)findViewById(R.id.btCity);
		Button btStreet = (Button)findViewById(R.id.btStreet);
		Button btHomeNr = (Button)findViewById(R.id.btHomeNr);
				
		btCity.setText(cityStr);
		btStreet.setText(streetStr);
		btHomeNr.setText(homeNrStr);
	}
	
	public void PickCity(View v)
	{
		// No result is requested from the pickers, so this screen learns of a choice only by
		// rereading preferences in onResume.
		Intent intencja = new Intent(this, CityListView.class);
		startActivity(intencja);
	}
	
	public void PickStreet(View v)
	{
		Intent intencja = new Intent(this, StreetListView.class);
		startActivity(intencja);
	}
	
	public void PickHomeNr(View v)
	{
		Intent intencja = new Intent(this, HomeNumberListView.class);
		startActivity(intencja);
	}
	
	private String defaultCityValue()
	{
		// Appending LIMIT 1 to the sort order returns the first non-empty town in miasto order,
		// and the cursor is closed after the value is read.
		Uri baza = ProviderMD.SlownikPosesjiTMD.CONTENT_URI;
		Cursor cur = getContentResolver().query(
		        baza, 
		        null, 
		        "miasto != ''",
		        null,
		        "miasto LIMIT 1");
		cur.moveToFirst();
		String source = cursors.getStringFromCursor(cur, "miasto");
		cur.close();
		return source;
	}
	
	private String defaultStreetValue(String city)
	{
		// Returns the first street of the given town using the same sort-order trick, with the
		// town value quote-escaped.
		Uri baza = ProviderMD.SlownikPosesjiTMD.CONTENT_URI;
		Cursor cur = getContentResolver().query(
		        baza, 
		        null, 
		        "miasto = '"+escapeQuotes(city)+"'",
		        null,
		        "ulica LIMIT 1");
		cur.moveToFirst();
		String source = cursors.getStringFromCursor(cur, "ulica");
		cur.close();
		return source;
	}
	
	private String defaultHomeNrValue(String city, String street)
	{
		// Returns the first house number of the town and street. The same row also supplies the
		// property id and short name when lv_pos_id is still empty.
		Uri baza = ProviderMD.SlownikPosesjiTMD.CONTENT_URI;
		Cursor cur = getContentResolver().query(
		        baza, 
		        null, 
		        "miasto = '"+escapeQuotes(city)+"' AND ulica='"+escapeQuotes(street)+"'",
		        null,
		        "nrdomu LIMIT 1");
		cur.moveToFirst();
		String source = cursors.getStringFromCursor(cur, "nrdomu");
		// no picker has chosen a property yet: the default number's property is the one added
		if (getStringPref("lv_pos_id", "").length() == 0)
		{
			setStringPrf("lv_pos_id", cursors.getStringFromCursor(cur, "id_posesji"));
			setStringPrf("lv_nazwa_skr", cursors.getStringFromCursor(cur, "nazwa_skr"));
		}
		cur.close();
		return source;
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present
		getMenuInflater().inflate(R.menu.dodaj_nowa_posesje, menu);
		return true;
	}
	
	public void dodajPosesjeDoGlownejClick(View view)
	{
		dodajPosesjeDoGlownej();
	}

	/**
	 * The dedupe key is id_posesji plus list, taken from lv_pos_id: a picker's choice, or the
	 * default number's property stored by defaultHomeNrValue.
	 */
	private void dodajPosesjeDoGlownej()
	{
		// Reads the preferences directly, so the values used are whatever onCreate, onResume or a
		// picker last stored, not the button texts.
		String	 sMiasto 	= getStringPref("lv_city", "");
		String	 sUlica 	= getStringPref("lv_street", "");
		String	 sNrDomu 	= getStringPref("lv_home_nr", "");
		String	 sIdUlicy 	= getStringPref("lv_pos_id", "");
		String	 sNazwaKTH	= getStringPref("lv_nazwa_skr", "");
		
		//sprawdz czy posesja jest na liscie jezeli nie dodaj rekord do GPJEJ, jezeli tak to nic nie rob
		boolean posesjaJest = sprawdzCzyPosesjaJest(sIdUlicy, numerListy);
		if (!posesjaJest)
		{
			ContentValues values = new ContentValues();
			// slownik_pos 1, slownik_uli 0 and kolej2 "1" differ from the street-based insert, and
			// nazwa_kth takes the short name stored with the chosen property.
			values.put("id_posesji"			,	sIdUlicy);
			values.put("unique_id_listy"		,	"");
			values.put("id_listy" 			, 	numerListy);
			
			values.put("kolejnosc" 			,   ""); 
			values.put("ulica" 				,	sUlica);
			values.put("miasto" 				,	sMiasto);
			values.put("nr" 					,	sNrDomu);
			values.put("ilosc_pojemnikow" 	,	"0");

			values.put("typ_pojemnika"		,  	"");
			values.put("pojemnosc"			, 	"0"); 
			values.put("informacja"			, 	"");
			values.put("uwagi" 				, 	"");
			values.put("ilosc_zabranych" 		, 	"0");
					
			values.put("ilosc_zabr_work1" 	, 	"0");
			values.put("ilosc_zabr_work2" 	, 	"0");
			values.put("ilosc_zabr_work3" 	, 	"0");
			values.put("ilosc_zabr_work4" 	, 	"0");
			values.put("ilosc_zabr_work5" 	, 	"0");
						
			values.put("ilosc_wyd_work1"		, 	"0");
			values.put("ilosc_wyd_work2" 		, 	"0");
			values.put("ilosc_wyd_work3" 		, 	"0");
			values.put("ilosc_wyd_work4" 		, 	"0");
			values.put("ilosc_wyd_work5" 		, 	"0");
				
			values.put("poj_wyd_work1" 		, 	"");
			values.put("poj_wyd_work2" 		, 	"");
			values.put("poj_wyd_work3" 		, 	"");
			values.put("poj_wyd_work4" 		, 	"");
			values.put("poj_wyd_work5" 		, 	"");
			
			values.put("poj_zabr_work1" 		, 	"");
			values.put("poj_zabr_work2" 		, 	"");
			values.put("poj_zabr_work3" 		, 	"");
			values.put("poj_zabr_work4" 		, 	"");
			values.put("poj_zabr_work5" 		, 	"");
			
			values.put("dl_geogr" 		, 	"0");
			values.put("szer_geogr" 		, 	"0");
			values.put("nr_rekordu" 			, 	"");
			values.put("kolej1" 				, 	"");
			values.put("kolej2" 				, 	"1");
			values.put("opis_kol" 			,	"");
			values.put("nazwa_kth" 			,	sNazwaKTH);
			values.put("czyOk" 				, 	"0");
			values.put("slownik_pos" 			,   1);
			values.put("slownik_uli" 			,   0);
			
			// The last path segment of the returned row URI becomes the current position before
			// the screen closes.
			Uri uri = getContentResolver().insert(ProviderMD.PosesjeTMD.CONTENT_URI,
					values);
			//zapisuj jako aktualna pozycja
			saveActualPosition(uri.getLastPathSegment());
			Toast.makeText(this, "Dodano posesję.", Toast.LENGTH_SHORT).show();
			doClose();
		}
		else
		{
			Toast.makeText(this, "Ta posesja już jest na liście.", Toast.LENGTH_SHORT).show();
		}	
	}
	
	private void saveActualPosition(String posId)
	{
		// Keeps the current-events table to a single value. If any row exists, every row is
		// updated, since the update has no selection; otherwise one row is inserted. Any exception
		// is logged through errors with the tag and method name instead of propagating.
		try
		{
			Uri uri = ProviderMD.CurrentEventsTableMetaData.CONTENT_URI;
			String order = "id_actual";
			Cursor cCursor = getContentResolver().query(
			        uri, null, null, null, order);
			
			if (checkCursor(cCursor))
			{
				//jezeli znalazlem juz jakas wartosc, to mam zmienic
				ContentValues values = new ContentValues();
				values.put("id_actual" , 		posId);	
				getContentResolver().update(uri,values, null, null);
				
			}
			else
			{
				//jezeli nie znalazlem takiego rekordu, to go dodaj
				ContentValues values = new ContentValues();
				values.put("id_actual" , 		posId);
				getContentResolver().insert(uri, values);
			}
			cCursor.close();
		}
		catch (Exception es)
		{
			errors.addToBase(1, "do",es.toString(), TAG, "saveActualPosition");
		}
	}
	
	private boolean checkCursor(Cursor c)
	{
		// Treats a null cursor and an empty one alike, so saveActualPosition takes the insert
		// branch in both cases.
		if (c!=null && c.getCount()>0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	private boolean sprawdzCzyPosesjaJest(String IdPosesji, String idListy)
	{
		// Counts the rows with this property id on this list and closes the cursor before
		// answering; the sort column has no effect.
		Uri baza = ProviderMD.PosesjeTMD.CONTENT_URI;
		String from = "id_posesji = '"+escapeQuotes(IdPosesji)+"' AND id_listy = '"+escapeQuotes(idListy)+"'";
		Cursor cur = getContentResolver().query(
		        baza, 
		        null, 
		        from,							//sprawdz czy wystepuje dana posesja
		        null,
		        "id_posesji");
		int count = cur.getCount();
		cur.close();
		if (count>0)
		{
			return true;
		}
		else
		{
			return false;
		}
	}
	
	//podwaja apostrofy, by wartosc mogla byc bezpiecznie wstawiona do warunku SQL
	private static String escapeQuotes(String value)
	{
		// Example: a'b becomes a''b; null passes through unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	
	public void DodajNowyAdresRecznie(View v)
	{
		// finish only marks this activity to end, so the remaining lines still run and start the
		// manual-entry screen with the same extra keys this screen received.
		this.finish();
		Intent zp = new Intent(this, DodajNowyAdresRecznieActivity.class);
        zp.putExtra("numerListy", numerListy);
        zp.putExtra("CzyZatwierdzono", CzyZatwierdzono);
        zp.putExtra("CzySegregowane", CzySegregowane);
        zp.putExtra("kodsamWykonujacy", kodsamWykonujacy);
        zp.putExtra("nrrejWykonujacy", nrrejWykonujacy);
        zp.putExtra("completionDate", completionDate);
        startActivity(zp);
	}
	
	private String getStringPref(String param, String defValue)
	{
		// Every read and write here uses the app's default shared preferences, one store for all
		// keys.
		SharedPreferences options = PreferenceManager.getDefaultSharedPreferences(this);
		return options.getString(param, defValue);
	}
	
	private void setStringPrf(String param, String value)
    {
    	SharedPreferences options = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = options.edit();
        editor.putString(param, value);
        // commit writes synchronously, so a later read in this process sees the new value.
        editor.commit();
    }
	
	/**
	 * Expects MM?DD?YYYY with any separators, for example "05/11/2023", and produces "2023-05-11",
	 * that is year-month-day in that order. An empty input gives "". Inputs shorter than 10
	 * characters throw. A null input, possible if the extra is absent, also throws.
	 */
	private String refixCompletionDate(String daty)
	{
		String out = "";
		if (daty.length()>0)
		{
			//przestawia date tak, by rok byl na poczatku
			String mon = daty.substring(0, 2); 
			String day = daty.substring(3, 5);
			String yea = daty.substring(6, 10);
			out = yea+"-"+mon+"-"+day;
		}
		return out;
	}
	
	private void doClose()
	{
		// Forwards the extras to PosesjeActivity, two of them under different keys (zatwierdzono,
		// czysegreg), and reformats the completion date first; an empty date is sent as empty.
		this.finish();
		Intent zp = new Intent(this, PosesjeActivity.class);
        zp.putExtra("numerListy", numerListy);
        zp.putExtra("zatwierdzono", CzyZatwierdzono);
        zp.putExtra("czysegreg", CzySegregowane);
        zp.putExtra("kodsamWykonujacy", kodsamWykonujacy);
        zp.putExtra("nrrejWykonujacy", nrrejWykonujacy);
        zp.putExtra("completionDate", refixCompletionDate(completionDate));
        startActivity(zp);
	}
	
	public void zakonczDzialanie(View v)
	{
		// Closing through this handler also opens PosesjeActivity, exactly as after a successful
		// add.
		doClose();
	}
}
