/*
 * Lets the user add a property to a list by choosing a commune, then a town, then a street from
 * cascading spinners filled from the street dictionary, and typing a house number. Choosing a
 * commune rebuilds the town spinner from that commune's towns. Choosing a town rebuilds the street
 * spinner from rows that match both. The add button reads the current town and street rows and
 * checks the property table for the same town, street, number and list, inserting a new row only
 * when none matches. The list number comes in through the launching intent and is stored with
 * every inserted row.
 */
package pl.welvilor.smieciarka;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class DodajNowaPosesjeUliceActivity extends ExtendedActivity
{
	/**
	 * Shared helper that reads a named column from a cursor's current row; every spinner value
	 * read here goes through it.
	 */
	private Cursors cursors            = new Cursors();
	/**
	 * List the new property belongs to. It stays "" when the activity starts without extras, and
	 * it is both the duplicate-check filter and the stored id_listy.
	 */
	public  String  numerListy = "";
	public Spinner spinnerMiasto;
	public Spinner spinnerUlica;
	public Spinner spinnerGmina;
	
	/**
	 * Adapters for the three spinners. The town and street adapters stay null until their parent
	 * spinner has reported a selection, which the add handler checks before using them.
	 */
	public SimpleCursorAdapter scaGmina;
	public SimpleCursorAdapter scaMiasto;
	public SimpleCursorAdapter scaUlica;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dodaj_nowa_posesje_ulice);
		// Keeps the display on while this screen is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Bundle bundle = this.getIntent().getExtras();
		if (bundle != null)
		{
			numerListy = bundle.getString("numerListy");
		}

		//pobierz gminy
		String fromGmina = "gmina";
		Uri baza = ProviderMD.SlownikUlicTMD.CONTENT_URI;
		// The selection text closes one parenthesis and opens another. Once wrapped in parentheses
		// it reads as (gmina != '') GROUP BY (gmina), giving one row per non-empty commune; the
		// same trick drives the town and street queries.
		Cursor scGmina = getContentResolver().query(
		        baza, 
		        null, 
		        fromGmina + " != '') GROUP BY (" + fromGmina,							//dodatkowe parametry, by wyswietlic wszystkie wartosci
		        null,
		        null);
		
			
			//DEFINIUJEMY POL
			String[] from_gm = new String[] { "gmina" };
			// The gmina column is bound to the FirstText view of each row, and the same row layout
			// serves both the closed spinner and its dropdown.
			int[] to_gm = new int[] { R.id.FirstText };
			scaGmina = new SimpleCursorAdapter(
					this, R.layout.listview_row1col, scGmina, from_gm, to_gm);
			
			
			// Specify the layout to use when the list of choices appears
			scaGmina.setDropDownViewResource(R.layout.listview_row1col);
			spinnerGmina = (Spinner)findViewById(R.id.spGmina);
			spinnerGmina.setAdapter(scaGmina);
			// Each commune selection rebuilds the town spinner, and that step attaches the town
			// listener, so the street spinner exists only after a town has been selected.
			spinnerGmina.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					ustawMiastoWzgledemGminy();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Inflate the menu; this adds items to the action bar if it is present
		getMenuInflater().inflate(R.menu.dodaj_nowa_posesje_ulice, menu);
		return true;
	}
	
	/**
	 * Queries the distinct towns of the commune at the commune adapter's current cursor row,
	 * sorted by name. It then replaces the town adapter and its listener outright instead of
	 * swapping cursors.
	 */
	private void ustawMiastoWzgledemGminy()
	{
		Cursor			curGmina	= scaGmina.getCursor();
		String			sGminaText	= cursors.getStringFromCursor(curGmina, "gmina");
		Uri				baza		= ProviderMD.SlownikUlicTMD.CONTENT_URI;
		// Example: the commune Nowa'Wies becomes 'Nowa''Wies' in the filter, and the trailing ')
		// GROUP BY (miasto' groups the rows by town.
		String			from		= "gmina = '" + escapeQuotes(sGminaText) + "') GROUP BY (miasto";
		String 			order		= "miasto";
				
		Cursor cur_1 = getContentResolver().query(
		        baza, 
		        null, 
		        from,							//wybrana gmina
		        null,
		        order);							//sortowanie wzgledem miasta
	
			//DEFINIUJEMY POL
			String[] from_mi = new String[] { "miasto" };
			int[] to_mi = new int[] { R.id.FirstText };
			scaMiasto = new SimpleCursorAdapter(
					this, R.layout.listview_row1col, cur_1, from_mi, to_mi);
			
			
			// Specify the layout to use when the list of choices appears
			scaMiasto.setDropDownViewResource(R.layout.listview_row1col);
			spinnerMiasto = (Spinner)findViewById(R.id.spMiasto);
			spinnerMiasto.setAdapter(scaMiasto);
			spinnerMiasto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
			{
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					ustawUliceWzgledemMiasta();
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
	}
	
	/**
	 * Reads both commune and town from their adapters' cursors, so it depends on
	 * ustawMiastoWzgledemGminy having already created scaMiasto. It lists the distinct streets for
	 * that pair, sorted by name.
	 */
	private void ustawUliceWzgledemMiasta()
	{
		Cursor			curGmina	= scaGmina.getCursor();
		Cursor 			curMiasto	= scaMiasto.getCursor();
		String			sGminaText	= cursors.getStringFromCursor(curGmina, "gmina");
		String			sMiastoText	= cursors.getStringFromCursor(curMiasto, "miasto");
		Uri				baza		= ProviderMD.SlownikUlicTMD.CONTENT_URI;
		String			from		= "gmina = '" + escapeQuotes(sGminaText) + "' AND miasto = '" + escapeQuotes(sMiastoText) + "') GROUP BY (ulica";
		String 			order		= "ulica";
		
		Cursor cur_2 = getContentResolver().query(
		        baza, 
		        null, 
		        from,								//wybrana gmina i miasto
		        null,
		        order);								//sortowanie wzgledem ulicy
	
			//DEFINIUJEMY POL
			String[] from_ul = new String[] { "ulica", "id_ulicy" };
			int[] to_ul = new int[] { R.id.FirstText };
			scaUlica = new SimpleCursorAdapter(
					this, R.layout.listview_row1col, cur_2, from_ul, to_ul);
			
			
			// Specify the layout to use when the list of choices appears
			scaUlica.setDropDownViewResource(R.layout.listview_row1col);
			// No selection listener is set on the street spinner; the street is read only when the
			// add button is pressed.
			spinnerUlica = (Spinner)findViewById(R.id.spUlica);
			spinnerUlica.setAdapter(scaUlica);
	}
	
	/**
	 * Its View parameter matches the signature of an android:onClick handler.
	 */
	public void dodajPosesjeDoGlownejClick(View view)
	{
		dodajPosesjeDoGlownej();
	}

	private void dodajPosesjeDoGlownej()
	{
		EditText edNumerDomu = (EditText) findViewById(R.id.etNrDomu);
		
		// These reads rely on the town and street spinners having been built. If no commune or
		// town was ever selected, scaMiasto or scaUlica is null and nothing is added.
		if (scaMiasto == null || scaUlica == null)
		{
			return;
		}
		// Town, street and street id come from the rows that the town and street adapters' cursors
		// currently point at. The house number is trimmed so that surrounding spaces do not defeat
		// the duplicate check.
		String	 sMiasto 	= cursors.getStringFromCursor(scaMiasto.getCursor(), "miasto");
		String	 sUlica 	= cursors.getStringFromCursor(scaUlica.getCursor(), "ulica");
		String	 sIdUlicy 	= cursors.getStringFromCursor(scaUlica.getCursor(), "id_ulicy");
		String	 sNrDomu 	= edNumerDomu.getText().toString().trim();
		
		//sprawdz czy posesja jest na liscie jezeli nie dodaj rekord do GPJEJ, jezeli tak to nic nie rob
		boolean posesjaJest = sprawdzCzyPosesjaJest(sMiasto, sUlica, sNrDomu, numerListy);
		if (!posesjaJest)
		{
			ContentValues values = new ContentValues();
			// The street's id_ulicy is stored as id_posesji. slownik_pos 0 with slownik_uli 1 is
			// the reverse of the pair written by DodajNowyAdresActivity, and the remaining
			// counters and fields start at "0" or empty.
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
			values.put("kolej2" 				, 	"");
			values.put("opis_kol" 			,	"");
			values.put("nazwa_kth" 			,	"");
			values.put("czyOk" 				, 	"0");
			values.put("slownik_pos" 			,   0);
			values.put("slownik_uli" 			,   1);
			
			// The returned row URI is not used, and the screen stays open afterwards.
			getContentResolver().insert(ProviderMD.PosesjeTMD.CONTENT_URI,
					values);
			
			Toast.makeText(this, "Dodano posesję.", Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(this, "Ta posesja już jest na liście.", Toast.LENGTH_SHORT).show();
		}
		
		
	}
	/**
	 * Counts the property rows that match all four values and closes the cursor before returning
	 * whether any exist; the sort column has no effect on the count.
	 */
	private boolean sprawdzCzyPosesjaJest(String Miasto, String Ulica, String NrDomu, String idListy)
	{
		Uri baza = ProviderMD.PosesjeTMD.CONTENT_URI;
		String from = "miasto = '"+escapeQuotes(Miasto)+"' AND ulica = '"+escapeQuotes(Ulica)+"' AND nr = '"+escapeQuotes(NrDomu)+"' AND id_listy = '"+escapeQuotes(idListy)+"'";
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
		// Example: a'b becomes a''b, which keeps the quote inside the SQL literal; null is passed
		// through unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	
	/**
	 * Has the same onClick signature as the add handler, and closes the screen without adding
	 * anything.
	 */
	public void finishActivity(View v)
	{
		finish();
	}
	
}
