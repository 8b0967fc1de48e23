package pl.welvilor.smieciarka.nowe.realizacja.dodaj_adres;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class CityListView extends ExtendedActivity implements View.OnClickListener{
	
	Map<String, Integer> mapIndex;
	ListView lv;
	private Cursors cursors = new Cursors();
	private Cursor cityCursor;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alphabetic_listview);
		
		//wczytaj listę miast - wartości unikalne
		Uri uri;
		uri = ProviderMD.SlownikPosesjiTMD.CONTENT_URI;
		// The selection closes the WHERE parenthesis itself and appends GROUP BY, so the provider
		// returns one row per non-empty city; this relies on the provider pasting the selection
		// inside parentheses.
		String selection = "miasto !='') GROUP BY(miasto";
		String[] selectionArgs = null;
		String sortOrder = "miasto";

		cityCursor = getContentResolver().query(uri, null, selection, selectionArgs, sortOrder);		
		
		String[] FIELD = null;
		// FIELD is sized from the cursor count and filled in cursor order, so index i in FIELD
		// matches row i in the adapter and in the list.
		FIELD = new String[cityCursor.getCount()];
		int i = 0;
		// This loop leaves the cursor after the last row; the item click handler moves it back
		// with moveToPosition before reading.
		while (cityCursor.moveToNext()) {
			FIELD[i] = cursors.getStringFromCursor(cityCursor, "miasto");
			i++;              
		}

		//korzystamy ze standardowego adaptera
		String nameFrom[] = {"miasto"};
		int[] nameTo = {R.id.FirstText };
		
		// The adapter shares cityCursor with the click handler, so the position the list reports
		// is the row read here.
		SimpleCursorAdapter dataAdapter = new SimpleCursorAdapter(this,
				R.layout.listview_with_search, cityCursor, nameFrom, nameTo);	

		lv = (ListView) findViewById(R.id.lvLeft);
		lv.setAdapter(dataAdapter);
		
		//co ma się dziać, gdy user dotknie miasto ?
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				//przesuń kursor na wybraną pozycję
				cityCursor.moveToPosition(position);
				String cityStr = cursors.getStringFromCursor(cityCursor, "miasto");
				//sprawdź czy wartość się zmieniła
				if (!cityStr.equals(getStringPref("lv_city","")) ){
					//zapisz nazwę miasta
					setStringPrf("lv_city", cityStr);
					//zdobądź domuślną wartość dla ulicy
					String streetStr = defaultStreetValue(cityStr);
					// The number lookup takes the street just chosen, so both defaults come from
					// the first street of that city sorted by name.
					String [] defValues = defaultHomeNrValue(cityStr, streetStr);
					//zdobądź domyślne wartości dla streetStr dla zbioru adresów
					String homeNrStr = defValues[0];
					//zdobądź domyślną wartość pos_id
					String pos_id = defValues[1];
					String nazwa_skr = defValues[2];
					//zapisz wszystkie defaulty do pamieci
					setStringPrf("lv_street", streetStr);
					setStringPrf("lv_home_nr", homeNrStr);
					setStringPrf("lv_pos_id", pos_id);
					//zapisz nazwe skrócenia typu posesji
					setStringPrf("lv_nazwa_skr", nazwa_skr);
				}
				// The activity finishes whether or not the city changed.
				finish();
			}
		});
		// getIndexList must run before displayIndex, which reads mapIndex.
		getIndexList(FIELD);
		
		displayIndex();
		
		// Show the Up button in the action bar.
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

	}
	
	@Override
	public boolean onNavigateUp() 
	{
	    finish();
	    return super.onNavigateUp();
	}
	
	//metoda pobiera pierwszą domyślną nazwę ulicy dla podanej nazwy miasta 
	private String defaultStreetValue(String cityStr) {
		//ustalamy link do tabeli SlownikPosesji z providera
		Uri uri;
		uri = ProviderMD.SlownikPosesjiTMD.CONTENT_URI; // SlownikPosesjiTMD
		//LIMIT 1 dopisane po to, aby wyciagnąć tylko jeden rekord
		String 	selection = "miasto = ?";	
		String[] selectionArgs = new String[] {String.valueOf(cityStr)};	
		// LIMIT is appended to the sort order, so the query returns only the first street in
		// sorted order for the city.
		String sortOrder = "ulica LIMIT 1";
		Cursor cursor = getContentResolver().query(uri, null, selection, selectionArgs, sortOrder);
		// If the city has no row, moveToFirst fails and the helper reads a cursor with no current
		// row.
		cursor.moveToFirst();
		
		String streetStr = cursors.getStringFromCursor(cursor, "ulica");
		cursor.close();
		return streetStr;
	}
	
	//metoda pobiera pierwszą domyślną wartość nazwy posesji dla zbioru miast i ulic
	private String[] defaultHomeNrValue(String cityStr, String streetStr) {
		String homeNrStr= "";
		String pos_id= "";
		String nazwa_skr= "";
		//ustalamy link do tabeli SlownikPosesji z providera
		Uri uri;
		uri = ProviderMD.SlownikPosesjiTMD.CONTENT_URI;
		//LIMIT 1 dopisane po to, aby wyciagnąć tylko jeden rekord
		String 	selection = "miasto = ? AND " + "ulica" + "=?";	
		String[] selectionArgs = new String[] {String.valueOf(cityStr), String.valueOf(streetStr)};	
		// Returns the first row by nrdomu for this city and street, giving the number, id_posesji
		// and nazwa_skr of one property.
		String sortOrder = "nrdomu LIMIT 1";
		Cursor cursor = getContentResolver().query(uri, null, selection, selectionArgs, sortOrder);
		cursor.moveToFirst();
		
		homeNrStr = cursors.getStringFromCursor(cursor, "nrdomu");		
		//zdobądź id posesji z kolumny - "id_posesji"
		pos_id = cursors.getStringFromCursor(cursor, "id_posesji");
		
		//zdobądź nazwę skróconą typu posesji z bazy
		nazwa_skr = cursors.getStringFromCursor(cursor, "nazwa_skr");
		
		
		cursor.close();
		
		// Fixed layout: [0] house number, [1] property id, [2] short property type name.
		String []values = new String [3];
		values[0] = homeNrStr;
		values[1] = pos_id;
		values[2] = nazwa_skr;
		return values;
	}
	
	//mapuje pierwszą literę na pozycję jej pierwszego wystąpienia na liście
		private void getIndexList(String[] countries) {
			mapIndex = new LinkedHashMap<String, Integer>();
			for (int i = 0; i < countries.length; i++) {
				String country = countries[i];
				// Takes the first character of each name, so an empty name would throw; the query
				// excludes empty cities.
				String index = country.substring(0, 1);

				// Only the first position per letter is kept, e.g. "Gliwice" at 2 and "Gdańsk" at
				// 3 give G -> 2, since the list is sorted by city.
				if (mapIndex.get(index) == null)
					mapIndex.put(index, i);
			}
		}
		
		// metoda, ktora wstawia skroty w boczna listę
		private void displayIndex() {

			LinearLayout indexLayout = (LinearLayout) findViewById(R.id.side_index);

			TextView textView;
			// LinkedHashMap keeps insertion order, so the side letters appear in list order.
			List<String> indexList = new ArrayList<String>(mapIndex.keySet());
			for (String index : indexList) {
				textView = (TextView) getLayoutInflater().inflate(R.layout.side_index_item, null);
				textView.setText(index);
				
				// Equal weight 1.0 gives each letter an equal share of the side index height.
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
				textView.setLayoutParams(lp);
				textView.setOnClickListener(this);
				
				
				indexLayout.addView(textView);
			}
		}
		
		//wczytuje singiel option z globalnego konfiga
		private String getStringPref(String tag, String defaultValue){
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			return prefs.getString(tag, defaultValue);
		}
		
		//zapisuje string do sharedPrefs
		private void setStringPrf(String tag, String value){
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor edi = pref.edit();
			edi.putString(tag, value);
			// commit writes synchronously, so the values are stored before finish returns control
			// to the caller.
			edi.commit();	
		}
		
		@Override
		public void onClick(View v) {
			TextView selectedIndex = (TextView) v;
			// The letter text always came from a mapIndex key, so the lookup finds a position.
			lv.setSelection(mapIndex.get(selectedIndex.getText()));
			
		}
		
		@Override
		public boolean onCreateOptionsMenu(Menu menu) {
			// Inflate the menu; this adds items to the action bar if it is present.
			getMenuInflater().inflate(R.menu.activity_test, menu);
			return true;
		}
	
}
