/*
 * Lets the user pick a property from a dictionary through three chained spinners (city, then
 * street, then house number) and add it to the list named by the numerListy extra. Picking a city
 * rebuilds the street spinner and attaches a listener that rebuilds the house-number spinner, so
 * each level is queried with the values selected above it. On confirm, the selected property is
 * checked against the Posesje table for that list. If it is absent, a row with default counters is
 * inserted, its new id is saved as the current position, and the screen returns to PosesjeActivity
 * with the extras it received.
 */
package pl.welvilor.smieciarka;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class DodajNowaPosesjeActivity extends ExtendedActivity {


	public SimpleCursorAdapter scaMiasto;
	public SimpleCursorAdapter scaUlica;
	public SimpleCursorAdapter scaNrDomu;
	public Spinner spinnerMiasto;
	public Spinner spinnerUlica;
	public Spinner spinnerNrDomu;
	private Cursors cursors = new Cursors();
	private Errors errors = new Errors();
	private String TAG = "DodajPosesje";
	/**
	 * These five strings come from the launching intent and are handed back unchanged by doClose.
	 * When the intent has no extras, numerListy and the two codes stay "" while CzyZatwierdzono
	 * and CzySegregowane stay null.
	 */
	private String numerListy = "";
	private String CzyZatwierdzono;
	private String CzySegregowane;
	private String kodsamWykonujacy = "";
	private String nrrejWykonujacy = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dodaj_nowa_posesje);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		errors.setContext(this);
		
		Bundle b = getIntent().getExtras(); 
		if (b != null) {
			numerListy = b.getString("numerListy");
			CzyZatwierdzono = b.getString("CzyZatwierdzono");
			CzySegregowane = b.getString("CzySegregowane");
			kodsamWykonujacy = b.getString("kodsamWykonujacy");
			nrrejWykonujacy = b.getString("nrrejWykonujacy");
		}
		
		Uri CONTENT_URI = ProviderMD.SlownikPosesjiTMD.CONTENT_URI;
		// LIKE '%' matches any non-null city. The unbalanced parentheses only parse when the
		// selection is wrapped in a pair of them, which turns the tail into GROUP BY miasto so
		// each city appears once.
		Cursor cur = getContentResolver().query(CONTENT_URI, null, "miasto LIKE '%') GROUP BY (miasto", null, null);
		
		String FROM_SIMPLE[] = {"miasto"};
		int TO_SIMPLE[] = {R.id.FirstText};
		scaMiasto = new SimpleCursorAdapter(this, R.layout.listview_row1col, cur, FROM_SIMPLE, TO_SIMPLE);

		scaMiasto.setDropDownViewResource(R.layout.listview_row1col);
		spinnerMiasto = (Spinner) findViewById(R.id.spinnerMiasto1);
		spinnerMiasto.setAdapter(scaMiasto);
		
		// The spinner also reports its initial selection, so the street spinner fills itself after
		// layout without any user action.
		spinnerMiasto.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				ustawUliceWzgledemMiasta();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.dodaj_nowa_posesje, menu);
		return true;
	}
	
	/**
	 * Reads id_actual from the first row of the current-events table. Any exception raised while
	 * querying or reading is logged through errors, and 0 is returned.
	 */
	private int getActualPositionId(){
		int res = 0;
		try{
			//		ID AKTUALNEJ POSESJI
			Uri CONTENT_URI = ProviderMD.CurrentEventsTableMetaData.CONTENT_URI;
			Cursor cursor = getContentResolver().query(CONTENT_URI, null, null, null, "id_actual");
			cursor.moveToFirst();
			res = cursors.getIntFromCursor(cursor, "id_actual");
			cursor.close();
		}catch(Exception e) {
			errors.addToBase(1, "do", e.toString(), TAG, "getActualPositionId");
		}
		
		return res;
	}
	
	private void ustawUliceWzgledemMiasta(){
		Cursor cursorMiasto = scaMiasto.getCursor();
		// The city is read from the row the city adapter's cursor currently points at.
		String wybraneMiasto = cursors.getStringFromCursor(cursorMiasto, "miasto");
		// Uses the same parenthesis trick as onCreate, giving one row per street of the chosen
		// city, ordered by ulica.
		String org = "miasto = ?) GROUP BY (ulica";
		String[] orgArgs = {String.valueOf(wybraneMiasto)};
		
		Uri CONTENT_URI = ProviderMD.SlownikPosesjiTMD.CONTENT_URI;
		Cursor cur = getContentResolver().query(CONTENT_URI, null, org, orgArgs, "ulica");
		
		String FROM_SIMPLE[] = {"ulica"};
		int TO_SIMPLE[] = {R.id.FirstText};
		scaUlica = new SimpleCursorAdapter(this, R.layout.listview_row1col, cur, FROM_SIMPLE, TO_SIMPLE);

		scaUlica.setDropDownViewResource(R.layout.listview_row1col);
		spinnerUlica = (Spinner) findViewById(R.id.spinnerUlica1);
		// Setting a new adapter resets the street selection, which then rebuilds the house-number
		// spinner through the listener below.
		spinnerUlica.setAdapter(scaUlica);
		spinnerUlica.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				ustawNrdomuWzgledemUlicy();
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
	
	private void ustawNrdomuWzgledemUlicy(){
		// Needs both earlier adapters, so it runs only from the street listener, after scaUlica
		// exists.
		Cursor cursorMiasto = scaMiasto.getCursor();
		Cursor cursorUlica = scaUlica.getCursor();
		
		String wybraneMiasto = cursors.getStringFromCursor(cursorMiasto, "miasto");
		String wybranaUlica = cursors.getStringFromCursor(cursorUlica, "ulica");
		
		String org = "miasto = ? AND ulica = ?";
		String[] orgArgs = {String.valueOf(wybraneMiasto), String.valueOf(wybranaUlica)};
		// left-pad house numbers to 10 chars so they sort by length first
		String organize = "(substr('          ' || nrdomu, -10, 10))";
		
		Uri CONTENT_URI = ProviderMD.SlownikPosesjiTMD.CONTENT_URI;
		// With the padded sort key, "7" becomes nine spaces and 7, and "12" becomes eight spaces
		// and 12. A space sorts before any digit, so 7 comes before 12, where plain text order
		// would put 12 first. Numbers longer than ten characters are cut to their last ten for
		// sorting.
		Cursor cur = getContentResolver().query(CONTENT_URI, null, org, orgArgs, organize);
		
		String FROM_SIMPLE[] = {"nrdomu", "nazwa_skr"};
		int TO_SIMPLE[] = {R.id.FirstText, R.id.SecondText};
		// Each row shows the house number with nazwa_skr beside it. The cursor carries all
		// columns, so id_posesji can be read from it when the property is added.
		scaNrDomu = new SimpleCursorAdapter(this, R.layout.listview_row2col, cur, FROM_SIMPLE, TO_SIMPLE);

		scaNrDomu.setDropDownViewResource(R.layout.listview_row2col);
		spinnerNrDomu = (Spinner) findViewById(R.id.spinnerNrDomu1);
		spinnerNrDomu.setAdapter(scaNrDomu);
	}
	
	public void dodajPosesjeDoGlownejClick(View v){
		dodajPosesjeDoGlownej();
	}
	
	private void dodajPosesjeDoGlownej(){
		
		// The street and house adapters exist only once the spinner listeners have run, so
		// confirming before then does nothing.
		if (scaUlica == null || scaNrDomu == null) return;
		Cursor cursorMiasto = scaMiasto.getCursor();
		Cursor cursorUlica = scaUlica.getCursor();
		
		String miasto = cursors.getStringFromCursor(cursorMiasto, "miasto");
		String ulica = cursors.getStringFromCursor(cursorUlica, "ulica");
		String nrDomu = cursors.getStringFromCursor(scaNrDomu.getCursor(), "nrdomu");
		
		String idPosesji = cursors.getStringFromCursor(scaNrDomu.getCursor(),	"id_posesji");
		String nazwa_skr = cursors.getStringFromCursor(scaNrDomu.getCursor(), "nazwa_skr");
		
		// sprawdzCzyPosesjaJest returns true when this list already holds this id_posesji, so the
		// insert runs only for a new pair of property and list.
		if(!sprawdzCzyPosesjaJest(idPosesji, numerListy)){
			
		
		ContentValues cv = new ContentValues();
		
		// Only id_posesji, id_listy, the address and nazwa_kth come from the selection. Every
		// counter starts at "0" and every text field at "", with slownik_pos set to 1 and
		// slownik_uli to 0.
		cv.put("id_posesji", idPosesji);
		cv.put("unique_id_listy", "");
		cv.put("id_listy", numerListy);
		cv.put("kolejnosc", "");

		cv.put("ulica", ulica);
		cv.put("miasto", miasto);
		cv.put("nr", nrDomu);
		cv.put("ilosc_pojemnikow", "0");
		
		cv.put("typ_pojemnika", "");
		cv.put("pojemnosc", "0");
		cv.put("informacja", "");
		cv.put("uwagi", "");		
		cv.put("ilosc_zabranych", "0");
		
		cv.put("ilosc_zabr_work1", "0");
		cv.put("ilosc_zabr_work2", "0");
		cv.put("ilosc_zabr_work3", "0");
		cv.put("ilosc_zabr_work4", "0");
		cv.put("ilosc_zabr_work5", "0");

		cv.put("ilosc_wyd_work1", "0");
		cv.put("ilosc_wyd_work2", "0");
		cv.put("ilosc_wyd_work3", "0");
		cv.put("ilosc_wyd_work4", "0");
		cv.put("ilosc_wyd_work5", "0");
		
		cv.put("poj_wyd_work1", "");
		cv.put("poj_wyd_work2", "");
		cv.put("poj_wyd_work3", "");
		cv.put("poj_wyd_work4", "");
		cv.put("poj_wyd_work5", "");
		
		cv.put("poj_zabr_work1", "");
		cv.put("poj_zabr_work2", "");
		cv.put("poj_zabr_work3", "");
		cv.put("poj_zabr_work4", "");
		cv.put("poj_zabr_work5", "");
		
		cv.put("dl_geogr", "0");
		cv.put("szer_geogr", "0");
		cv.put("nr_rekordu", "");
		cv.put("kolej1", "");
		cv.put("kolej2", "");
		cv.put("opis_kol", "");
		cv.put("nazwa_kth", nazwa_skr);
		cv.put("czyOk", "0");
		cv.put("slownik_pos", 1);
		cv.put("slownik_uli", 0);
		
		Uri uri = getContentResolver().insert(ProviderMD.PosesjeTMD.CONTENT_URI, cv);
		
		// The last segment of the URI returned by insert is taken as the new row's id and stored
		// as the current position.
		String lastPathS = uri.getLastPathSegment();
		
		saveActualPosition(lastPathS);
		
		Toast.makeText(this, "Dodano posesję.", Toast.LENGTH_SHORT).show();
		
		// The screen closes only after a successful insert; on a duplicate it stays open and shows
		// a message.
		doClose();
		}else{
			Toast.makeText(this, "Ta posesja już jest na liście.", Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Keeps a single current-position value. If the table has any row, update with no selection
	 * rewrites id_actual in every row; otherwise a first row is inserted. Errors are logged rather
	 * than thrown.
	 */
	private void saveActualPosition(String positionId){
		
		try{
			//		ID AKTUALNEJ POSESJI
			Uri CONTENT_URI = ProviderMD.CurrentEventsTableMetaData.CONTENT_URI;
			Cursor cursor = getContentResolver().query(CONTENT_URI, null, null, null, "id_actual");
			
			if(checkCursor(cursor))
			{
				ContentValues cvMain = new ContentValues();
				cvMain.put("id_actual", positionId);
				
				getContentResolver().update(CONTENT_URI, cvMain, null, null);
			}else{
				ContentValues cvMain = new ContentValues();
				cvMain.put("id_actual", positionId);
				
				getContentResolver().insert(CONTENT_URI, cvMain);
			}
			 cursor.close();
		}catch(Exception e) {
			errors.addToBase(1, "do", e.toString(), TAG, "saveActualPosition");
		}
	}

	/**
	 * True only for a non-null cursor with at least one row.
	 */
	private boolean checkCursor(Cursor cursor){
		if(cursor == null) return false;
		if(cursor.getCount() > 0) return true;
		
		return false;
	}
	
	/**
	 * Counts Posesje rows with the same property and list ids and closes the cursor before
	 * deciding; any count above zero means the property is already on the list.
	 */
	private boolean sprawdzCzyPosesjaJest(String idPosesji, String idListy){
		
		String org = "id_posesji = ? AND id_listy = ?";
		String[] orgArgs = {String.valueOf(idPosesji), String.valueOf(idListy)};
		
		Uri CONTENT_URI = ProviderMD.PosesjeTMD.CONTENT_URI;
		Cursor cursor = getContentResolver().query(CONTENT_URI, null, org, orgArgs, "id_posesji");
		
		int count = cursor.getCount();
		cursor.close();
		
		if(count > 0){
			return true;
		}
		
		return false;
	}
	
	/**
	 * Switches to the street-dictionary screen, passing only numerListy. This screen is finished
	 * so Back does not return to it.
	 */
	public void DodajPosesjeSlownikUlic(View v){
		
		Intent intent = new Intent(DodajNowaPosesjeActivity.this,
				DodajNowaPosesjeUliceActivity.class);
		intent.putExtra("numerListy", numerListy);
		startActivity(intent);

		finish();
	}
	
	private void doClose(){
		// finish only marks the activity to close, so the intent started after it still launches,
		// carrying all five received extras back to PosesjeActivity.
		finish();
		Intent intent = new Intent(DodajNowaPosesjeActivity.this, PosesjeActivity.class);
		intent.putExtra("numerListy", numerListy);
		intent.putExtra("zatwierdzono", CzyZatwierdzono);
		intent.putExtra("czysegreg", CzySegregowane);
		intent.putExtra("kodsamWykonujacy", kodsamWykonujacy);
		intent.putExtra("nrrejWykonujacy", nrrejWykonujacy);
		startActivity(intent);
	}
	
	public void zakonczDzialanie(View v){
		doClose();
	}

}
