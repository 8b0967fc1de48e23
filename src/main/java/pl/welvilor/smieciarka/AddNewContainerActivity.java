/*
 * Collects a new container entry for one property address passed in the launching intent and
 * inserts it as one or more rows through the PosesjeTMD provider URI. onCreate reads the extras,
 * takes the year and month from the route list's data_listy, and then branches on niezam. For "1"
 * it fetches per-type limits in a background task; on success it builds a type spinner limited to
 * those types, and choosing a type fills the count from the limit. Otherwise it shows the
 * container and fraction spinners at once. The click handler checks the count and calls the
 * matching insert method, which records the new row id as the current position and finishes the
 * activity.
 */
package pl.welvilor.smieciarka;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pl.welvilor.smieciarka.domain.DataExchange;
import pl.welvilor.smieciarka.entities.LimitDlaPoj;
import pl.welvilor.smieciarka.entities.Parametry;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

@SuppressLint("NewApi")
public class AddNewContainerActivity extends ExtendedActivity {

	private SimpleCursorAdapter scaCntType;
	private SimpleCursorAdapter scaFractType;
	/**
	 * Helper used only by getDataListy to read the data_listy column.
	 */
	private Cursors cursors = new Cursors();
	/**
	 * Derived from data_listy in onCreate and passed to the limit request; miesiac has no leading
	 * zero.
	 */
	private String rok, miesiac;
	private String nr, ulica, miasto;
	/**
	 * kolej2 is always set to "1" in onCreate, whatever the extras hold.
	 */
	private String kolej1, kolej2,nrkomp,niezam;
	private String typ, idListy, uIdListy,CzySegregowane;
	private String completionDate;
	/**
	 * Bundle.getInt returns 0 when the "idpos" extra is missing, so rows would then be stored with
	 * id_posesji 0.
	 */
	private int idpos;
	/**
	 * "S" when CzySegregowane is non-empty, otherwise "Z"; sent as the fourth parameter of the
	 * limit request.
	 */
	private String zmieszaneCzySelektywne;
	

	/**
	 * Assigned only in onPostExecute when the fetched list is non-empty; the type spinner's
	 * listener reads it to fill the count.
	 */
	private List<LimitDlaPoj> lsLimitDlaPojGlobal = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_new_container);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			miasto = extras.getString("miasto");
			ulica = extras.getString("ulica");
			nr = extras.getString("nr");
			typ = extras.getString("typ");
			idListy = extras.getString("idListy");
			uIdListy = extras.getString("uIdListy");
			idpos = extras.getInt("idpos");
			kolej1 = extras.getString("kolej1");
			kolej2 = "1";
			completionDate = extras.getString("completionDate");
			nrkomp = extras.getString("nrkomp");
			niezam= extras.getString("niezam");
			CzySegregowane=extras.getString("CzySegregowane");
		}
		Log.i("czek","add idpos:"+idpos);

		
		// A null or empty CzySegregowane both select "Z".
		if (CzySegregowane!= null && !CzySegregowane.isEmpty())
		{
			zmieszaneCzySelektywne="S";
		}
		else
			zmieszaneCzySelektywne="Z";
		
		
		
		// data_listy needs at least 7 characters, with the year in positions 0-3 and the month in
		// 5-6; parseInt drops the leading zero, so month "04" becomes "4".
		String dataListy = getDataListy(idListy);
		rok = dataListy.substring(0, 4); 
		miesiac  = Integer.toString(Integer.parseInt(dataListy.substring(5, 7)));

		
		updateAddress(miasto, ulica, nr);
		
		// niezam must be present in the extras. "1" takes the limit path; any other value skips
		// the network call and fills the spinners directly.
		if (niezam.equals("1"))
		{
			// The argument order must match the params indices read in doInBackground: nrkomp,
			// miesiac, rok, then the S/Z flag.
			new DataLongOperationAsynchTask().execute(nrkomp,miesiac,rok, zmieszaneCzySelektywne);
		}
		else
		{
			TextView tvGetLimits = (TextView) findViewById(R.id.tvGetLimits);
			ProgressBar pbGetLimits = (ProgressBar) findViewById(R.id.pbGetLimits);
	    	LinearLayout llPojemniki = (LinearLayout) findViewById(R.id.llPojemniki);
	    	
	    	// These three visibility changes match what onPostExecute does on success, so both
	    	// paths show the same container section.
	    	tvGetLimits.setVisibility(View.GONE);
	    	pbGetLimits.setVisibility(View.GONE);
	    	llPojemniki.setVisibility(View.VISIBLE);
		
			setContainerTypeSpinner();
			setFractionTypeSpinner();
		}
	}

	/**
	 * Reads data_listy from the first Trasy row whose nr_listy equals idListy. The id is joined
	 * into the selection text without quotes, so it has to be numeric.
	 */
	private String getDataListy(String idListy) {
					Uri trasyURI = ProviderMD.TrasyTableMetaData.CONTENT_URI;
					String trasyWhere = "nr_listy=" + idListy;
	
					Cursor trasyCursor = getContentResolver().query(trasyURI, null, trasyWhere, null, null);
					trasyCursor.moveToFirst();
					String data_listy=cursors.getStringFromCursor(trasyCursor, "data_listy");
					trasyCursor.close();
				
					return data_listy;
	}

	/**
	 * Builds a parameterized selection: an OR group of LIKE terms, one per limit type, then an AND
	 * NOT LIKE term for each type already recorded at this address, then pokaz = '1'. Example:
	 * limits [A, B] and existing [C] give "(trim(typ_pojemnika) LIKE ? OR trim(typ_pojemnika) LIKE
	 * ?) AND trim(typ_pojemnika) NOT LIKE ? AND pokaz = '1'" with args [A, B, C].
	 */
	private void setContainerTypeSpinnerForNiezamieszkale(List<LimitDlaPoj> lsLimitDlaPoj) {
		
		String where;
		boolean cancel = false;
		LinearLayout layoutSegregowane=(LinearLayout)findViewById(R.id.layoutSegregowane);
		
		
		// The limit path has no fraction choice, so the whole segregation block is removed from
		// the layout.
		layoutSegregowane.setVisibility(View.GONE);
	
		
		Uri posURI;
		posURI = ProviderMD.PojemnikiTMD.CONTENT_URI;
		
		List<String> whereArgs = new ArrayList<String>();
		
		if (lsLimitDlaPoj.size() >= 1) {
			where= "(trim(typ_pojemnika) LIKE ?";
			whereArgs.add(lsLimitDlaPoj.get(0).getTyp());
			for (int i = 1; i < lsLimitDlaPoj.size(); i++) {
				where += " OR trim(typ_pojemnika) LIKE ?";
				whereArgs.add(lsLimitDlaPoj.get(i).getTyp());
			}
			where += ")";
		}
		else
			{
			where = "1=1 AND "; 					
			}
			
			// Existing types come from the typ_pojemnika column here, while the plain path uses
			// special_pojemnosc.
			List<String> listOfTypes = getExistingTypesNiezamieszkale();
			
			// When the number of distinct recorded types equals the number of distinct types in
			// the dictionary, nothing is left to add, so the activity shows a toast and closes.
			if (listOfTypes.size() == getAllTypesCount()) {
				Toast.makeText(this, "Sę już wprowadzone wszystkie typy pojemników dla tej posesji.", Toast.LENGTH_SHORT).show();
				cancel = true;
			} else {
				if (listOfTypes.size() > 1) {
	
					where += " AND trim(typ_pojemnika) NOT LIKE ?";
					whereArgs.add(listOfTypes.get(0));
					for (int i = 1; i < listOfTypes.size(); i++) {
						where += " AND trim(typ_pojemnika) NOT LIKE ?";
						whereArgs.add(listOfTypes.get(i));
					}
					
				} else if (listOfTypes.size() > 0) {
	
					where += " AND trim(typ_pojemnika) NOT LIKE ?";
					whereArgs.add(listOfTypes.get(0));
					
				} else {				
	
					where += " AND 1=1";
				}
			}
			

			if (cancel) {
				this.finish();
			} else {
				where += " AND pokaz = '1'";
				// The rows are sorted by typ_pojemnika. The adapter keeps this cursor, and the
				// insert methods later read the type from its current position.
				Cursor c = getContentResolver().query(posURI, null, where,
						whereArgs.toArray(new String[whereArgs.size()]), "typ_pojemnika");
	
				// Each spinner row shows the three columns in FirstText, SecondText and ThirdText,
				// using the one-column row layout closed and the three-column layout in the
				// dropdown.
				String[] fromColumns = { "pojemnosc", "typ_pojemnika", "opis"};
				int[] toViews = { R.id.FirstText, R.id.SecondText, R.id.ThirdText};

				scaCntType = new SimpleCursorAdapter(this,
						R.layout.listview_row1col, c, fromColumns, toViews);
				scaCntType.setDropDownViewResource(R.layout.listview_row3col);
				Spinner spinnerCntType = (Spinner) findViewById(R.id.spinnerCntType);
				spinnerCntType.setAdapter(scaCntType);

				
				// Selecting a container type fills in its count from lsLimitDlaPojGlobal
				spinnerCntType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
						
						// Moving the adapter's cursor here is what makes addNewContainerNiezam
						// read the type of the item the user chose.
						scaCntType.getCursor().moveToPosition(position);
						String type = getStringFromCursor(scaCntType.getCursor(), "typ_pojemnika").trim();
					
						// The first limit whose type equals the trimmed row value supplies the
						// count. etCount is disabled on this path, so the saved count comes only
						// from the limit.
						if(lsLimitDlaPojGlobal != null && lsLimitDlaPojGlobal.size() > 0)
						{
							for (int i = 0; i < lsLimitDlaPojGlobal.size(); i++) {
								if(lsLimitDlaPojGlobal.get(i).getTyp().equals(type))	
								{
									EditText txt=(EditText)findViewById(R.id.etCount);
									txt.setText(lsLimitDlaPojGlobal.get(i).getIlosc());
									
									break;
								}
							}
						}
					}
		
					@Override
					public void onNothingSelected(AdapterView<?> parent) {}
				});
					
			}	
				
	}

	/**
	 * Same exclusion logic as the limit path, but the existing values are joined straight into the
	 * selection text with no arguments. Example: existing [x, y] give "trim(typ_pojemnika) NOT
	 * LIKE x AND trim(typ_pojemnika) NOT LIKE y AND pokaz = '1'". With no existing values it gives
	 * "1=1 AND pokaz = '1'".
	 */
	private void setContainerTypeSpinner() {
		String where = "";
		boolean cancel = false;
		Uri posURI;
		posURI = ProviderMD.PojemnikiTMD.CONTENT_URI;
		
		List<String> listOfTypes = getExistingTypes();
		
		// This compares the count of distinct special_pojemnosc values at the address with the
		// number of distinct types from getAllTypesCount.
		if (listOfTypes.size() == getAllTypesCount()) {
			Toast.makeText(this, "Są już wprowadzone wszystkie typy pojemników dla tej posesji.", Toast.LENGTH_SHORT).show();
			cancel = true;
		} else {
			if (listOfTypes.size() > 1) {
				where = "trim(typ_pojemnika) NOT LIKE " + listOfTypes.get(0);

				for (int i = 1; i < listOfTypes.size(); i++) {
					where += " AND trim(typ_pojemnika) NOT LIKE " + listOfTypes.get(i);
				}
			} else {
				where = listOfTypes.size() > 0 ? "trim(typ_pojemnika) NOT LIKE " + listOfTypes.get(0) : "1=1";
			}
		}

		if (cancel) {
			this.finish();
		} else {
			where += " AND pokaz = '1'";
			Cursor c = getContentResolver().query(posURI, null, where, null, "typ_pojemnika");

			String[] fromColumns = { "pojemnosc", "typ_pojemnika", "opis"};
			int[] toViews = { R.id.FirstText, R.id.SecondText, R.id.ThirdText};

			scaCntType = new SimpleCursorAdapter(this,
					R.layout.listview_row1col, c, fromColumns, toViews);
			scaCntType.setDropDownViewResource(R.layout.listview_row3col);
			Spinner spinnerCntType = (Spinner) findViewById(R.id.spinnerCntType);
			spinnerCntType.setAdapter(scaCntType);
		}
	}

	/**
	 * Passes no selection, only positional args in the order idListy, ulica, miasto, nr, which the
	 * CONTENT_URI_special query consumes. It returns distinct special_pojemnosc values in _id
	 * order; duplicates are dropped with List.contains.
	 */
	private List<String> getExistingTypes() {
		List<String> result = new ArrayList<String>();
		Uri espURI = ProviderMD.PosesjeTMD.CONTENT_URI_special;
		String[] selectionArgs = { idListy, ulica, miasto, nr };
		Cursor c = getContentResolver().query(espURI, null, null, selectionArgs, "_id");
		String type;

		while (c.moveToNext()) {
			type = getStringFromCursor(c, "special_pojemnosc");
			if (!result.contains(type))
				result.add(type);
		}

		c.close();
		return result;
	}

	
	/**
	 * Same query as getExistingTypes, but collects distinct typ_pojemnika values for the limit
	 * path.
	 */
	private List<String> getExistingTypesNiezamieszkale() {
		List<String> result = new ArrayList<String>();
		Uri espURI = ProviderMD.PosesjeTMD.CONTENT_URI_special;
		String[] selectionArgs = { idListy, ulica, miasto, nr };
		Cursor c = getContentResolver().query(espURI, null, null, selectionArgs, "_id");
		String type;
		

		while (c.moveToNext()) {		
			type = getStringFromCursor(c, "typ_pojemnika");
			
			if (!result.contains(type))
				result.add(type);
		}

		c.close();
		return result;
	}	
	
	/**
	 * The selection text embeds a GROUP BY on typ_pojemnika, so the row count is the number of
	 * distinct container types in the dictionary and not the number of rows.
	 */
	private int getAllTypesCount() {
		Uri posURI ;
		posURI = ProviderMD.PojemnikiTMD.CONTENT_URI;
		

			Cursor c = getContentResolver().query(posURI, null, " 1=1) GROUP BY (typ_pojemnika", null, "typ_pojemnika");

			int result = c.getCount();

			c.close();

			return result;
	}
	
	/**
	 * Only typ "1" fills the fraction spinner from FrakcjeTMD, sorted by nazwa. For any other
	 * value the block becomes INVISIBLE, which keeps its space in the layout, unlike the GONE used
	 * on the limit path.
	 */
	private void setFractionTypeSpinner() {
		if (typ != null && typ.equals("1"))
		{
				Uri uFract = ProviderMD.FrakcjeTMD.CONTENT_URI;
				Cursor cFract = getContentResolver().query(uFract, null, null, null, "nazwa");

				String[] fromColumnsFract = { "nazwa" };
				int[] toViewsFract = { R.id.FirstText };

				scaFractType = new SimpleCursorAdapter(this,
						R.layout.listview_row1col, cFract, fromColumnsFract, toViewsFract);
				scaFractType.setDropDownViewResource(R.layout.listview_row1col);
				Spinner spinnerFractType = (Spinner) findViewById(R.id.spinnerFractType);
				spinnerFractType.setAdapter(scaFractType);
		}
		else
		{
				LinearLayout layoutSegregowane=(LinearLayout)findViewById(R.id.layoutSegregowane);
				
				layoutSegregowane.setVisibility(View.INVISIBLE);
				
		}
	}
	
	private void updateAddress(String miasto, String ulica, String nr) {
		TextView tvMiasto = (TextView) findViewById(R.id.tvMiasto);
		TextView tvUlica = (TextView) findViewById(R.id.tvUlica);
		TextView tvNumer = (TextView) findViewById(R.id.tvNumer);
		
		tvMiasto.setText(miasto);
		tvUlica.setText(ulica);
		tvNumer.setText(nr);
	}

	
	/**
	 * Rejects an empty count, and "0" with or without surrounding spaces, with a toast. Otherwise
	 * it dispatches on niezam the same way onCreate did, so each path inserts with the spinner it
	 * built.
	 */
	public void addNewContainerClick(View v) {
		EditText etCount = (EditText) findViewById(R.id.etCount);
		String count = etCount.getText().toString();
		
		if (!count.isEmpty() && !count.trim().equals("0")) {
			if (niezam.equals("1"))
			{
				addNewContainerNiezam(miasto, ulica, nr, idListy, uIdListy, idpos, kolej1, kolej2,completionDate);
			}
			else
			{
				addNewContainer(miasto, ulica, nr, idListy, uIdListy, idpos, kolej1, kolej2,completionDate);
			}	
			
		} else {
			Toast.makeText(this, "Podaj ilość pojemników.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Replaces every non-digit with 'a' and parses the digits before the first 'a'. Examples:
	 * "12B" becomes "12a" and gives 12, "12/3" gives 12, "B12" gives 0, and an empty or blank
	 * value gives 0.
	 */
	@SuppressLint("NewApi")
	private Integer nrDomuToInt(String nrDomu) {
		nrDomu = nrDomu.trim().replaceAll("[\\D]", "a");
		int index = nrDomu.indexOf("a");

		if (index == -1)
			return nrDomu.isEmpty() ? 0 : Integer.parseInt(nrDomu);
		else if (index == 0)
			return 0;
		else
			return Integer.parseInt(nrDomu.substring(0, index));
	}

	/**
	 * Keeps only the non-digit characters, so "12B" gives "B" and "12/3" gives "/". Unlike
	 * nrDomuToInt, it does not trim.
	 */
	private String nrDomuRest(String nrDomu) {
		return nrDomu.replaceAll("[0-9]", "");
	}

	/**
	 * Inserts ilPoj identical rows, one per container, each with ilosc_zabranych 1, zeroed work
	 * counters and ilosc_max 0.
	 */
	@SuppressLint("SimpleDateFormat")
	private void addNewContainer(String miasto,String ulica, String nr, String idListy,String uidListy,
			int idPos,String kolej1, String kolej2,String completionDate_CzyCos) {
		// The day-only format is compared with the passed date. A non-empty value that differs
		// from today's MM/dd/yyyy is stored verbatim as godz_wyk; otherwise the current date and
		// time are used.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
		SimpleDateFormat sdfDay = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		Date d = new Date();
		String completionDate = sdf.format(d);
		String curretDate = sdfDay.format(d);

		// A date from another day overrides the current time
		if (!curretDate.equals(completionDate_CzyCos) && completionDate_CzyCos.length() > 0) { 
			completionDate = completionDate_CzyCos;
		}

		// This reads the type at the adapter cursor's current position, which is the selected
		// spinner row.
		String typ_pojemnika = getStringFromCursor(scaCntType.getCursor(), "typ_pojemnika").trim();
		
		// The count was checked as non-empty and not "0" in addNewContainerClick before this
		// parse.
		int ilPoj = Integer.parseInt(((EditText) findViewById(R.id.etCount)).getText().toString());
		ContentValues val = new ContentValues();
		val.put("id_posesji", idPos);
		val.put("unique_id_listy", uidListy);
		val.put("id_listy", idListy);
		val.put("kolejnosc", "");
		val.put("ulica", ulica);
		val.put("miasto", miasto);
		val.put("nr", nr);
		val.put("ilosc_pojemnikow", "");
		val.put("typ_pojemnika", typ_pojemnika);
		val.put("pojemnosc", "");		
		val.put("informacja", "");
		val.put("uwagi", "");
		val.put("ilosc_zabranych", 1);
		val.put("ilosc_zabr_work1", "0");
		val.put("ilosc_zabr_work2", "0");
		val.put("ilosc_zabr_work3", "0");
		val.put("ilosc_zabr_work4", "0");
		val.put("ilosc_zabr_work5", "0");
		val.put("ilosc_wyd_work1", "0");
		val.put("ilosc_wyd_work2", "0");
		val.put("ilosc_wyd_work3", "0");
		val.put("ilosc_wyd_work4", "0");
		val.put("ilosc_wyd_work5", "0");
		val.put("poj_wyd_work1", "");
		val.put("poj_wyd_work2", "");
		val.put("poj_wyd_work3", "");
		val.put("poj_wyd_work4", "");
		val.put("poj_wyd_work5", "");
		val.put("poj_zabr_work1", "");
		val.put("poj_zabr_work2", "");
		val.put("poj_zabr_work3", "");
		val.put("poj_zabr_work4", "");
		val.put("poj_zabr_work5", "");
		val.put("dl_geogr", "");
		val.put("szer_geogr", "");
		val.put("nr_rekordu", "");		
		val.put("kolej1", kolej1);
		val.put("kolej2", kolej2);
		val.put("opis_kol", "");
		val.put("nazwa_kth", "");
		val.put("czyOk", 0);
		val.put("slownik_pos",3);
		// The house number is stored split into its leading integer and its non-digit remainder.
		val.put("special_nrdomu_int", nrDomuToInt(nr));
		val.put("special_nrdomu_str", nrDomuRest(nr));
		val.put("godz_wyk", completionDate);
		// These preference lookups return "XXX" and "----" when car_code or license_number has not
		// been set.
		val.put("kod_sam", getKodSam());
		val.put("nr_rej", getCarLicenseNr());
		val.put("niezam", niezam);
		val.put("nr_komp", nrkomp);
		val.put("ilosc_max", 0);
				
		
		ContentResolver cr = getContentResolver();
		Uri posUri = ProviderMD.PosesjeTMD.CONTENT_URI;

		// Each insert overwrites the saved current position, so the id of the last inserted row is
		// the one kept.
		for (int i = 0; i < ilPoj; i++) {
			Uri newItemUri = cr.insert(posUri, val);
			// The inserted item's URI must end in a numeric row id for this parse to succeed.
			saveActualPosition(Integer.parseInt(newItemUri.getLastPathSegment()));
		}

		Toast.makeText(this, "Dodano pojemnik.", Toast.LENGTH_SHORT).show();
		this.finish();
	}
	
	/**
	 * Limit-path variant: it inserts a single row. ilosc_zabranych is 0, the work counters are
	 * empty, the entered count goes into ilosc_max, and the type is copied into typk2limit.
	 */
	private void addNewContainerNiezam(String miasto,String ulica, String nr, String idListy,String uidListy,
			int idPos,String kolej1, String kolej2,String completionDate_CzyCos ) {
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
		SimpleDateFormat sdfDay = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
		Date d = new Date();
		String completionDate = sdf.format(d);
		String curretDate = sdfDay.format(d);

		// A date from another day overrides the current time
		if (!curretDate.equals(completionDate_CzyCos) && completionDate_CzyCos.length() > 0) { 
			completionDate = completionDate_CzyCos;
		}

		String typ_pojemnika = getStringFromCursor(scaCntType.getCursor(), "typ_pojemnika").trim();
		Log.i("czek","add new containers idpos:"+idPos);
		
		int ilPoj = Integer.parseInt(((EditText) findViewById(R.id.etCount)).getText().toString());
		ContentValues val = new ContentValues();
		val.put("id_posesji", idPos);
		val.put("unique_id_listy", uidListy);
		val.put("id_listy", idListy);
		val.put("kolejnosc", "");
		val.put("ulica", ulica);
		val.put("miasto", miasto);
		val.put("nr", nr);
		val.put("ilosc_pojemnikow", "");
		val.put("typ_pojemnika", typ_pojemnika);
		val.put("pojemnosc", "");		
		val.put("informacja", "");
		val.put("uwagi", "");
		
		val.put("ilosc_zabranych", 0);

		val.put("ilosc_zabr_work1", "");
		val.put("ilosc_zabr_work2", "");
		val.put("ilosc_zabr_work3", "");
		val.put("ilosc_zabr_work4", "");
		val.put("ilosc_zabr_work5", "");
		val.put("ilosc_wyd_work1", "");
		val.put("ilosc_wyd_work2", "");
		val.put("ilosc_wyd_work3", "");
		val.put("ilosc_wyd_work4", "");
		val.put("ilosc_wyd_work5", "");
		val.put("poj_wyd_work1", "");
		val.put("poj_wyd_work2", "");
		val.put("poj_wyd_work3", "");
		val.put("poj_wyd_work4", "");
		val.put("poj_wyd_work5", "");
		val.put("poj_zabr_work1", "");
		val.put("poj_zabr_work2", "");
		val.put("poj_zabr_work3", "");
		val.put("poj_zabr_work4", "");
		val.put("poj_zabr_work5", "");
		val.put("dl_geogr", "");
		val.put("szer_geogr", "");
		val.put("nr_rekordu", "");		
		val.put("kolej1", kolej1);
		val.put("kolej2", kolej2);
		val.put("opis_kol", "");
		val.put("nazwa_kth", "");
		val.put("czyOk", 0);
		val.put("slownik_pos",3);
		val.put("special_nrdomu_int", nrDomuToInt(nr));
		val.put("special_nrdomu_str", nrDomuRest(nr));
		val.put("godz_wyk", completionDate);
		val.put("kod_sam", getKodSam());
		val.put("nr_rej", getCarLicenseNr());
		val.put("niezam", niezam);
		val.put("nr_komp", nrkomp);
		// On this path the count came from the limit, because etCount is disabled once limits
		// load.
		val.put("ilosc_max", ilPoj);
		val.put("typk2limit", typ_pojemnika);
		
		ContentResolver cr = getContentResolver();
		Uri posUri = ProviderMD.PosesjeTMD.CONTENT_URI;

		Uri newItemUri = cr.insert(posUri, val);
		int posLastPathSegment=Integer.parseInt(newItemUri.getLastPathSegment());
		saveActualPosition(posLastPathSegment);

		Toast.makeText(this, "Dodano pojemnik.", Toast.LENGTH_SHORT).show();
		this.finish();
	}
	
	/**
	 * Keeps a single current-position value: if the CurrentEvents table already has any row it is
	 * updated, otherwise one row is inserted.
	 */
	private void saveActualPosition(int id) {
		Uri ctuURI = ProviderMD.CurrentEventsTableMetaData.CONTENT_URI;
		Cursor c = getContentResolver().query(ctuURI, null, null, null, "id_actual");

		if (checkCursor(c)) {
			ContentValues val = new ContentValues();
			val.put("id_actual", id);

			// The null selection updates every row in the table.
			getContentResolver().update(ctuURI, val, null, null);
		} else {
			ContentValues val = new ContentValues();
			val.put("id_actual", id);

			getContentResolver().insert(ctuURI, val);
		}

		c.close();
	}
	
	/**
	 * Reads the column at the cursor's current position and returns "" for a null or empty cursor;
	 * callers must position the cursor first.
	 */
	private String getStringFromCursor(Cursor cur, String column) {
		return checkCursor(cur) ? cur.getString(cur.getColumnIndex(column)) : "";
	}
	
	private boolean checkCursor(Cursor cur) {
		return cur != null && cur.getCount() > 0;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.add_new_container, menu);
		return true;
	}

	/**
	 * Car code from default shared preferences; "XXX" when unset.
	 */
	private String getKodSam() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		return prefs.getString("car_code", "XXX");
	}

	private String getCarLicenseNr() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		return prefs.getString("license_number", "----");
	}

	/**
	 * Closes the activity without saving; it takes a View so a layout click handler can call it.
	 */
	public void finishActivity(View v) {
		this.finish();
	}
	
	/**
	 * AsyncTask runs onPreExecute and onPostExecute on the UI thread and doInBackground on a
	 * worker thread, so only the pre and post steps touch views.
	 */
	private class DataLongOperationAsynchTask extends AsyncTask<String, Void, List<LimitDlaPoj>> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ProgressBar pbGetLimits = (ProgressBar) findViewById(R.id.pbGetLimits);
			pbGetLimits.setVisibility(View.VISIBLE);
			Log.d("dajLimit", "pre execute");
		}
		
	
		@Override
		protected List<LimitDlaPoj> doInBackground(String... params) {
			try {
				Log.d("dajLimit", "start");
				String nrKomp = params[0];
				String miesiac = params[1];
				String rok=params[2];
				String zmieszaneCzySelektywne=params[3];
				
				List<LimitDlaPoj> lsLimitDlaPoj = new ArrayList<LimitDlaPoj>();
	        	
	        	Parametry params1=new Parametry();
	            // The web service URL, password and main car code come from Settings, bound to
	            // this activity as its context.
	            Settings settings=new Settings();
	            settings.setContext(AddNewContainerActivity.this);
	            params1.urlTransWS= settings.getWebServiceUrl();
	            params1.psswdTransWS=settings.getWebServicePassword();
	            params1.kodSam=settings.getMainCarCode(); 
	            
	            DataExchange dataExchange=new DataExchange(params1, AddNewContainerActivity.this);
	            
				lsLimitDlaPoj = dataExchange.DajLimityDlaNrKompZaMiesiacDll(nrKomp,miesiac,rok,zmieszaneCzySelektywne);
				
				return lsLimitDlaPoj;
			} catch (Exception e) {
				Log.d("dajLimit", "error:" + e.getMessage());
			}
			
			return null;
		}
		
		@Override
		protected void onPostExecute(List<LimitDlaPoj> lsLimitDlapoj) {
			try {
				Log.d("dajLimit", "post");
				
				TextView tvGetLimits = (TextView) findViewById(R.id.tvGetLimits);
				ProgressBar pbGetLimits = (ProgressBar) findViewById(R.id.pbGetLimits);
		    	LinearLayout llPojemniki = (LinearLayout) findViewById(R.id.llPojemniki);
				
				if(lsLimitDlapoj != null && lsLimitDlapoj.size() > 0)
				{
					tvGetLimits.setVisibility(View.GONE);
			    	pbGetLimits.setVisibility(View.GONE);
			    	llPojemniki.setVisibility(View.VISIBLE);
			    	
			    	((TextView)findViewById(R.id.smallText1b)).setText("Do odebrania jeszcze w tym miesiącu");
			    	
			    	EditText txt=(EditText)findViewById(R.id.etCount);
			    	// Disabling the field keeps the count set by the type listener from being
			    	// edited.
			    	txt.setEnabled(false);
			    	// This must be stored before the spinner is built, because its selection
			    	// listener reads it to fill the count.
			    	lsLimitDlaPojGlobal = lsLimitDlapoj;
			    	
			    	setContainerTypeSpinnerForNiezamieszkale(lsLimitDlapoj);
				}
				else
				{
					pbGetLimits.setVisibility(View.GONE);
					tvGetLimits.setText(lsLimitDlapoj == null ? "Nie udało się pobrać limitów." : "Ten kontrahent wykorzystać już wszystkie wywozy w tym miesiącu.");
				}
				
				// Logs the type and quantity of each fetched limit.
				for (int i = 0; i < lsLimitDlapoj.size(); i++) {
					Log.i("dajLimit", "typ:"+lsLimitDlapoj.get(i).getTyp());
					Log.i("dajLimit", "ilosc:"+lsLimitDlapoj.get(i).getIlosc());
				}
				
			} catch (Exception ex) {
				ex.printStackTrace();
				Log.d("dajLimit", ex.getMessage());
			}
		}
		
	}

}
