/*
 * Runs a screen that adds one property (address) to a numbered list and picks its container type
 * and count. Address labels come from default shared preferences (`lv_city`, `lv_street`,
 * `lv_home_nr`). Confirming inserts one `PosesjeTMD` row per container for the list number passed
 * in the arguments, unless that property is already on that list. It then records the last
 * inserted row id in the current-events table and asks the host activity to close the adding flow.
 * While resumed, it listens on a local broadcast for the street-dictionary download status and
 * starts the download service if it is not running. The street picker dialog can request a
 * download. The host activity must implement `DodajAdresInterface`.
 */
package pl.welvilor.smieciarka.nowe.realizacja.dodaj_adres;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.Errors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.lists.DodajAdresInterface;
import pl.welvilor.smieciarka.nowe.UIUtils;
import pl.welvilor.smieciarka.nowe.preferences.PreferencesUtils;
import pl.welvilor.smieciarka.nowe.transmisja_danych.TransmisjaDanych_Utils;
import pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class DodajAdresUlica_fragment extends Fragment {
	/**
	 * Passed as the source tag to `errors.addToBase` when `saveActualPosition` fails.
	 */
	private static String TAG = "DodajAdresDzielnica_fragment";
	/**
	 * Host activity, set by a cast in `onActivityCreated`; used for the plain message dialog and
	 * for `closeDodawanie` after a successful add.
	 */
	DodajAdresInterface daInterface;
	private Cursors cursors = new Cursors();
	private Errors errors = new Errors();
	/**
	 * Shared by both picker dialogs and holds whichever was shown last. The row-click and cancel
	 * handlers dismiss the dialog through this field rather than through the dialog they belong
	 * to.
	 */
	private AlertDialog adAddDictionary;
	/**
	 * Holds the continue-or-restart download dialog; its button handlers null-check it before
	 * dismissing.
	 */
	AlertDialog mDialog;
	/**
	 * Filled from the fragment arguments and shown on the address buttons in `onActivityCreated`.
	 * `onResume`, which runs later, overwrites the same buttons with preference values.
	 */
	private String cityStr = "", streetStr = "", homeNrStr = "";
	/**
	 * List id from the arguments. It is written as `id_listy` on every inserted row and used as
	 * the second key of the duplicate check; it stays "" when there are no arguments.
	 */
	private String numerListy = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
	// Tapping the header row opens the street dictionary picker.
	View v = inflater.inflate(R.layout.f1_dodaj_adres_ulice, container, false);
	LinearLayout ll = (LinearLayout) v.findViewById(R.id.ULayoutLabelFirst);
	ll.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View v) {
				pokazWyborUlic();
		}
	});
	
	return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Throws `ClassCastException` here if the activity does not implement
		// `DodajAdresInterface`.
		daInterface = (DodajAdresInterface) getActivity();

		final Bundle bundle = this.getArguments();
		// Without arguments the fields keep their "" defaults.
		if (bundle != null) {
			numerListy = bundle.getString("numerListy");
			cityStr = bundle.getString("cityStr");
			streetStr = bundle.getString("streetStr");
			homeNrStr = bundle.getString("homeNrStr");
		}

		final Button btCity = (Button) getView().findViewById(
				R.id.UbtCity);
		final Button btStreet = (Button) getView().findViewById(
				R.id.UbtStreet);
		final Button btHomeNr = (Button) getView().findViewById(
				R.id.UbtHomeNr);
		Button btTypPoj = (Button) getView().findViewById(
				R.id.UbtTypPojemnika);

		// Opens the street list activity with `withCity` set to false. The labels on this screen
		// are refreshed from preferences in `onResume` when it becomes visible again.
		btStreet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent listing = new Intent(getActivity(),
						StreetListView.class);
				listing.putExtra("withCity", false);
				getActivity().startActivity(listing);
			}
		});

		btHomeNr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent listing = new Intent(getActivity(),
						HomeNumberListView.class);
				getActivity().startActivity(listing);
			}
		});

		btTypPoj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pokazWyborPojemnikow();
			}
		});
		
		// Plus button: raises the container count shown on `UbtIloscPojemnikow` by one.
		Button btAddToLv = (Button)getView().findViewById(R.id.UbtDodaj);
		btAddToLv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Button btRef = (Button)getView().findViewById(R.id.UbtIloscPojemnikow);
				incrementText(btRef);
				
			}
		});

		// Minus button: lowers the same count, never below 1.
		Button btAddToLh = (Button)getView().findViewById(R.id.UbtOdejmij);
		btAddToLh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Button btRef = (Button)getView().findViewById(R.id.UbtIloscPojemnikow);
				decrementText(btRef);
				
			}
		});

		
		// These argument values are visible only until `onResume` rewrites the buttons from
		// preferences.
		btCity.setText(cityStr);
		btStreet.setText(streetStr);
		btHomeNr.setText(homeNrStr);

		// Przycisk DODAJ
		Button btAddPosesjeToLv = (Button) getView().findViewById(
				R.id.UbtAddProperty);
		btAddPosesjeToLv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				Button btTypPoj = (Button) getView().findViewById(
						R.id.UbtTypPojemnika);
				// Adding proceeds only when a container type has been chosen, i.e. the type button
				// text is non-empty. Otherwise the host shows a prompt. If the button is absent,
				// the tap does nothing.
				if(btTypPoj != null){
					String typPoj = btTypPoj.getText().toString();
					if(typPoj != null && !typPoj.isEmpty()){
						dodajPosesjeDoGlownej();
					}else{
						daInterface.showDialogPlain("Wprowadź dane", "Wybierz typ pojemnika.");
					}
				}
			}
		});

	}
	
	/**
	 * Parses the button text as an int and writes back the value plus one, e.g. "3" becomes "4".
	 * Non-numeric text throws, the exception is swallowed, and the text stays unchanged.
	 */
	private void incrementText(Button view) {
	    try {
	        int val = Integer.parseInt(view.getText().toString());
	        view.setText(Integer.toString(val + 1));

	    } catch (Exception e) {
	    }
	}

	/**
	 * Decrements only values above 1: "3" becomes "2", while "1", "0" or a negative number are
	 * written back unchanged. Unparsable text is left as is.
	 */
	private void decrementText(Button view) {
	    try {
	        int val = Integer.parseInt(view.getText().toString());
	        view.setText(Integer.toString(val > 1 ? val - 1 : val));
	    } catch (Exception e) {
	    }
}
	/**
	 * Registers the status receiver before asking a running service for its status, so the reply
	 * broadcast cannot arrive before anyone is listening.
	 */
	@Override
	public void onResume() {
		super.onResume();
		IntentFilter iff = new IntentFilter();
		iff.addAction("pobieranieZRUOM-status-pobierania-slownik-ulic");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
				pobieranieZRuomActionReceived, iff);
		if(!TransmisjaDanych_Utils.isMyServiceRunning(getActivity(), PobierzZRUOM_service.class)){
			Intent i = new Intent(getActivity(), PobierzZRUOM_service.class);
			getActivity().startService(i);
			// A freshly started service is assumed idle, so the download button is enabled with
			// the "off" label.
			showServiceStatus(false);
		}else{
			// The running service's answer comes back through `pobieranieZRuomActionReceived`, not
			// as a return value.
			getServiceStatus();
		}
		
		Button btCity = (Button) getView().findViewById(
				R.id.UbtCity);
		Button btStreet = (Button) getView().findViewById(
				R.id.UbtStreet);
		Button btHomeNr = (Button) getView().findViewById(
				R.id.UbtHomeNr);
		
		// Same preference keys that `dodajPosesjeDoGlownej` reads, so the labels match the address
		// that will be inserted.
		btCity.setText(getStringPref("lv_city", ""));
		btStreet.setText(getStringPref("lv_street", ""));
		btHomeNr.setText(getStringPref("lv_home_nr", ""));

	}

	/**
	 * Lists containers whose `pokaz` column equals 1, showing `typ_pojemnika` and `opis` in two
	 * columns. Tapping a row copies its type onto the container-type button and dismisses the
	 * dialog.
	 */
	public void pokazWyborPojemnikow() {
		Uri poj = ProviderMD.PojemnikiTMD.CONTENT_URI;
		final Cursor cursor = getActivity().getContentResolver().query(poj, null,
				"pokaz = 1", null, null);

		String[] columns = new String[] { "typ_pojemnika", "opis" };
		int[] to = new int[] { R.id.FirstText, R.id.SecondText };
		final SimpleCursorAdapter pojemnikiCursorAdapter = new SimpleCursorAdapter(
				getActivity(), R.layout.listview_row2col, cursor, columns, to);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View convertView = (View) inflater.inflate(R.layout.dialog_pick_from_list,
				null);
		TextView title = (TextView) convertView.findViewById(R.id.tvTitle);
		TextView body = (TextView) convertView.findViewById(R.id.tvMessage);
		ListView lvWyborPojemnikow = (ListView) convertView.findViewById(R.id.lvAdapter);

		lvWyborPojemnikow.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// Reads the adapter cursor moved to the clicked position.
				String newPoj = cursors.getStringFromCursor((Cursor) parent.getItemAtPosition(position), "typ_pojemnika");
				Button btPoj = (Button) getView().findViewById(
						R.id.UbtTypPojemnika);
				if (btPoj != null) {
					btPoj.setText(newPoj);
				}

				adAddDictionary.dismiss();
			}
		});

		title.setText("Typ pojemnika");

		body.setText("Wybierz pojemnik z listy");

		lvWyborPojemnikow.setAdapter(pojemnikiCursorAdapter);
		// Not cancelable by back or outside touch; only the cancel button (set as the positive
		// button) or a row tap closes it.
		adAddDictionary = new AlertDialog.Builder(getActivity()).setView(
				convertView).setCancelable(false).setPositiveButton(
				android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						adAddDictionary.dismiss();
					}
				}).show();

	}

	/**
	 * Builds rows from preference address values plus the type and count shown on the buttons. For
	 * example, count "3" with type set inserts three rows, each with `ilosc_pojemnikow` "1", then
	 * closes the adding flow. A property already on this list only produces a toast.
	 */
	private void dodajPosesjeDoGlownej() {
		String rodzaj = "";
		String ilosc = "1";
		String city = getStringPref("lv_city", "");
		String street = getStringPref("lv_street", "");
		String nr = getStringPref("lv_home_nr", "");

		String id_posesji = getStringPref("lv_pos_id", "");
		String nazwa_skrot_komp = getStringPref("lv_nazwa_skr", "");


		Button btPoj = (Button) getView().findViewById(
				R.id.UbtTypPojemnika);
		if(btPoj != null){
			String rod = btPoj.getText().toString();
			if(rod != null){
				rodzaj = rod;
			}
		}
		
		Button btIlosc = (Button)getView().findViewById(R.id.UbtIloscPojemnikow);
		if(btIlosc != null){
			String il = btIlosc.getText().toString();
			if(il != null){
				ilosc = il;
			}
		}
		
		
		
		// Unparsable count text such as "" gives 0, so the loop below inserts nothing, yet
		// `closeDodawanie` is still called.
		Integer iloscLiczba = 1;
		try{
			iloscLiczba = Integer.parseInt(ilosc);
		}catch(Exception e){
			iloscLiczba = 0;
		}
		
		
		
		
		
		
		// The duplicate check runs once, before the loop, so all rows of one tap go in together. A
		// second tap for the same `lv_pos_id` and list then hits the toast branch.
		if(!sprawdzCzyPosesjaJest(id_posesji, numerListy)){
			// osobny wiersz dla każdego pojemnika
			for(int i = 0; i < iloscLiczba; i++){
				
				// Each row stands for a single container with one taken. `id_posesji` is also
				// stored as `nr_komp`, and the row is flagged `slownik_pos` 1, `slownik_uli` 0.
				ContentValues contentValues = new ContentValues();
				contentValues.put("id_posesji", id_posesji);
				contentValues.put("unique_id_listy", "");
				contentValues.put("id_listy", numerListy);
				contentValues.put("kolejnosc", "");
				contentValues.put("ulica", street);
				contentValues.put("miasto", city);
				contentValues.put("nr", nr);
				contentValues.put("ilosc_pojemnikow", "1");
				contentValues.put("typ_pojemnika", rodzaj);
				contentValues.put("pojemnosc", "0");
				contentValues.put("informacja", "");
				contentValues.put("uwagi", "");
				contentValues.put("ilosc_zabranych", "1");
				contentValues.put("ilosc_zabr_work1", "0");
				contentValues.put("ilosc_zabr_work2", "0");
				contentValues.put("ilosc_zabr_work3", "0");
				contentValues.put("ilosc_zabr_work4", "0");
				contentValues.put("ilosc_zabr_work5", "0");
				contentValues.put("ilosc_wyd_work1", "0");
				contentValues.put("ilosc_wyd_work2", "0");
				contentValues.put("ilosc_wyd_work3", "0");
				contentValues.put("ilosc_wyd_work4", "0");
				contentValues.put("ilosc_wyd_work5", "0");
				contentValues.put("poj_wyd_work1", "");
				contentValues.put("poj_wyd_work2", "");
				contentValues.put("poj_wyd_work3", "");
				contentValues.put("poj_wyd_work4", "");
				contentValues.put("poj_wyd_work5", "");
				contentValues.put("poj_zabr_work1", "");
				contentValues.put("poj_zabr_work2", "");
				contentValues.put("poj_zabr_work3", "");
				contentValues.put("poj_zabr_work4", "");
				contentValues.put("poj_zabr_work5", "");
				contentValues.put("dl_geogr", "0");
				contentValues.put("szer_geogr", "0");
				contentValues.put("nr_rekordu", "");
				contentValues.put("kolej1", "");
				contentValues.put("kolej2", "1");
				contentValues.put("opis_kol", "");
				contentValues.put("nazwa_kth", nazwa_skrot_komp);
				contentValues.put("czyOk", "0");
				contentValues.put("slownik_pos", 1);
				contentValues.put("slownik_uli", 0);
				contentValues.put("nr_komp", id_posesji);
				Uri inserted = getActivity().getContentResolver().insert(
						ProviderMD.PosesjeTMD.CONTENT_URI, contentValues);
				// The last path segment of the returned URI is taken as the new row id. Because it
				// is saved on every pass, the stored current position ends up as the last inserted
				// row.
				String id = inserted.getLastPathSegment();
				saveActualPosition(id);
			}
		// Runs after the loop whether it inserted rows or not.
		daInterface.closeDodawanie();
		}else{
			Toast.makeText(getActivity(), "Ta posesja już jest na liście.", Toast.LENGTH_SHORT).show();
		}

	}
	
	/**
	 * Keeps a single current-position value. If the table has no rows it inserts `id_actual`;
	 * otherwise it updates every row (null selection) to the new id. Any exception is logged
	 * through `errors.addToBase` with this class tag and the method name.
	 */
	private void saveActualPosition(String _idk) {
		try {

			Uri metadata = ProviderMD.CurrentEventsTableMetaData.CONTENT_URI;
			String poz = "id_actual";

			ContentValues contentValues = null;
			Cursor countCursor = getActivity().getContentResolver().query(
					metadata, null, null, null, "id_actual");

			if (!checkCursor(countCursor)) {
				contentValues = new ContentValues();
				contentValues.put(poz, _idk);
				getActivity().getContentResolver().insert(metadata,
						contentValues);

			} else {

				contentValues = new ContentValues();
				contentValues.put(poz, _idk);
				getActivity().getContentResolver().update(metadata,
						contentValues, null, null);

			}
			countCursor.close();
		} catch (Exception e) {
			errors.addToBase(1, "do", e.toString(), TAG,
					"saveActualPosition");
		}
	}
	
	/**
	 * True only for a non-null cursor with at least one row.
	 */
	private boolean checkCursor(Cursor cursor) {
		if (cursor == null || cursor.getCount() <= 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Counts `PosesjeTMD` rows matching both the property id and the list id; any match means the
	 * property is already on that list.
	 */
	private boolean sprawdzCzyPosesjaJest(String id_posesji, String listaId) {
		int returnedInt = 0;
		Uri metadata = ProviderMD.PosesjeTMD.CONTENT_URI;
		String cursor = "id_posesji = ? AND id_listy = ?";
		String[] args = new String[] { String.valueOf(id_posesji), String.valueOf(listaId) };
		Cursor countCursor = getActivity().getContentResolver().query(metadata,
				null, cursor, args, "id_posesji");

		returnedInt = countCursor.getCount();

		countCursor.close();
		if(returnedInt > 0){
			return true;
		}else{
			return false;
		}
		
	}

	/**
	 * Reads a string from the app's default shared preferences, returning the given default when
	 * the key is absent.
	 */
	private String getStringPref(String opis, String domyslny) {
		SharedPreferences SP = PreferenceManager
				.getDefaultSharedPreferences(getActivity());
		return SP.getString(opis, domyslny);
	}

	
	
	/**
	 * Pairs with the registration in `onResume`, so status broadcasts are handled only while the
	 * fragment is resumed.
	 */
	@Override
	public void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				pobieranieZRuomActionReceived);
	}
	
	/**
	 * Handles download status updates. A missing `status` extra counts as false, which re-enables
	 * the download button.
	 */
	private BroadcastReceiver pobieranieZRuomActionReceived = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("pobieranieZRUOM-status-pobierania-slownik-ulic")) {
				showServiceStatus(intent.getBooleanExtra("status", false));
			}
		}
	};

	/**
	 * When the `pobieranie_slownika_ulic_start` preference is not 1, the user is asked whether to
	 * continue or restart. When it is 1, the download request is broadcast at once.
	 */
	private void pobierzSlownikUlic(){
		if(PreferencesUtils.pref_pobieranie_slownika_ulic_start(getActivity()) != 1){
			showDialogWithButtons();
		}else{
			uruchomPobierzSlownikUlic();
		}
	}
	
	/**
	 * Only sends a local broadcast; starting the download service itself happens in `onResume`.
	 */
	private void uruchomPobierzSlownikUlic(){
    	Intent i = new Intent("pobierzZRUOM-pobierz-slownik-ulic");	
    	LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
	}
	
	/**
	 * Continue broadcasts the download request unchanged. Start-new first sets
	 * `pobieranie_slownika_ulic_start` to 1 and then broadcasts, so the preference is already
	 * stored when the request goes out.
	 */
	private void showDialogWithButtons(){
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View convertView = (View) inflater.inflate(R.layout.dialog_continue_or_startnew,
				null);
		final TextView title = (TextView) convertView.findViewById(R.id.tvTitle);
		final TextView body = (TextView) convertView.findViewById(R.id.tvMessage);
		final Button btContinue = (Button) convertView.findViewById(R.id.btContinue);
		final Button btStartNew = (Button) convertView.findViewById(R.id.btStartNew);
		
		btContinue.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				uruchomPobierzSlownikUlic();
				if(mDialog != null){
					mDialog.dismiss();
				}
			}
		});
		
		btStartNew.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				PreferencesUtils.setPreferenceInt(getActivity(), "pobieranie_slownika_ulic_start", 1);
				uruchomPobierzSlownikUlic();
				if(mDialog != null){
					mDialog.dismiss();
				}
			}
		});
		
		title.setText("Pobieranie słownika ulic");
		body.setText("Pobieranie zostało przerwane. Możesz spróbować kontynuować pobieranie od ostatniego zapisanego punktu lub pobrać słownik od początku. Co chcesz zrobic?");

		mDialog = new AlertDialog.Builder(getActivity()).setView(
				convertView).setCancelable(false).setPositiveButton(
				android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	
	/**
	 * True shows the "on" label with the button disabled, so a second download cannot be started.
	 * False shows the "off" label with the button enabled. Nothing happens if the layout lacks the
	 * button.
	 */
	private void showServiceStatus(boolean status) {
		Button mButton = (Button) getView().findViewById(
				R.id.UbtPobierzSlownik);
		if (mButton != null) {
			if (status) {
				mButton.setEnabled(false);
				mButton.setText(getResources().getString(R.string.pobieranie_on));
			} else {
				mButton.setEnabled(true);
				mButton.setText(getResources().getString(R.string.pobieranie_off));
			}

		}
	}

	/**
	 * Asks a running service to report its status; the answer is handled asynchronously by the
	 * receiver.
	 */
	private void getServiceStatus() {
		Intent i = new Intent("pobierzZRUOM-daj-status-pobierania-slownik-ulic");
    	LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
	}

	
	/**
	 * Lists every row of the street dictionary as city and street columns. Its refresh button
	 * triggers `pobierzSlownikUlic` and shows a toast that the background download has started.
	 */
	public void pokazWyborUlic() {
		Uri ulice = ProviderMD.SlownikUlicTMD.CONTENT_URI;
		final Cursor cursor = getActivity().getContentResolver().query(ulice, null,
				null, null, null);

		String[] columns = new String[] { "miasto", "ulica" };
		int[] to = new int[] { R.id.FirstText, R.id.SecondText };
		final SimpleCursorAdapter cityCursorAdapter = new SimpleCursorAdapter(
				getActivity(), R.layout.listview_row2col, cursor, columns, to);

		LayoutInflater inflater = getActivity().getLayoutInflater();
		View convertView = (View) inflater.inflate(R.layout.dialog_pick_from_list,
				null);
		TextView title = (TextView) convertView.findViewById(R.id.tvTitle);
		TextView body = (TextView) convertView.findViewById(R.id.tvMessage);
		ListView lvWyborWojewodztwa = (ListView) convertView.findViewById(R.id.lvAdapter);
		Button btRefresh = (Button)convertView.findViewById(R.id.btOdswiez);
		btRefresh.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pobierzSlownikUlic();
				UIUtils.toast(getActivity(), "Pobieranie w tle rozpoczęte");
						
			}
		});

		title.setText("Słownik ulic");

		body.setText("Wykaz wszystkich ulic");

		lvWyborWojewodztwa.setAdapter(cityCursorAdapter);
		// Overwrites the shared dialog field, so the cancel handler dismisses whichever dialog was
		// assigned last.
		adAddDictionary = new AlertDialog.Builder(getActivity()).setView(
				convertView).setCancelable(false).setPositiveButton(
				android.R.string.cancel, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						adAddDictionary.dismiss();
					}
				}).show();

	}
	
}
