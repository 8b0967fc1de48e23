/*
 * Lets the user add a property to a list: city, street and house number are picked in separate
 * list activities and read back from default shared preferences on resume, the container type is
 * picked from a dialog backed by a content provider, and the container count is set with plus and
 * minus buttons. On add, the provider is checked for a row with the same property id and list
 * number; if there is none, one row is inserted per container, the last inserted id is stored as
 * the current position, and the host activity is asked to close. A background download service is
 * started if it is not running, and it is coordinated through local broadcasts so the download
 * button is disabled while a download runs. The host activity must implement DodajAdresInterface.
 * The status receiver is registered in onResume and unregistered in onPause.
 */
package pl.welvilor.smieciarka.nowe.realizacja.dodaj_adres;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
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

public class DodajAdresDzielnica_fragment extends Fragment {
	private static String TAG = "DodajAdresDzielnica_fragment";
	/**
	 * Holds whichever pick-from-list dialog was shown last, either the property dictionary or the
	 * container type list. Their cancel and item handlers dismiss through this field, so opening
	 * one dialog replaces the reference to the other.
	 */
	private AlertDialog adAddDictionary;
	/**
	 * The continue-or-restart download dialog; its two custom buttons dismiss it through this
	 * field because they are not dialog buttons.
	 */
	AlertDialog mDialog;
	private Cursors cursors = new Cursors();
	private Errors errors = new Errors();
	
	/**
	 * Set by casting the host activity in onActivityCreated, so a host that does not implement the
	 * interface fails there with a ClassCastException.
	 */
	DodajAdresInterface daInterface;

	/**
	 * The address strings default to empty and are only overwritten when arguments are present.
	 */
	private String cityStr = "";
	private String streetStr = "";
	private String homeNrStr = "";
	/**
	 * Used as id_listy both in the duplicate check and in every inserted row.
	 */
	private String numerListy = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Only the download button and the dictionary label are wired here; everything that needs
		// the arguments or the activity is wired in onActivityCreated.
		View view = inflater.inflate(R.layout.f1_dodaj_adres_dzielnice, container, false);

		Button btPobierzSlownik = (Button) view.findViewById(R.id.btPobierzSlownik);
		btPobierzSlownik.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pobierzSlownikPosesji();
			}
		});

		// Tapping this layout opens the property dictionary dialog, which lists all downloaded
		// properties.
		LinearLayout layoutShowDictionary = (LinearLayout) view.findViewById(R.id.LayoutLabelFirst);
		layoutShowDictionary.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pokazWyborPosesji();
			}
		});
		
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		daInterface = (DodajAdresInterface) getActivity();

		// Arguments are optional; without them the four fields keep their empty defaults.
		Bundle bundle = this.getArguments();
		if (bundle != null) {
			numerListy = bundle.getString("numerListy");
			cityStr = bundle.getString("cityStr");
			streetStr = bundle.getString("streetStr");
			homeNrStr = bundle.getString("homeNrStr");
		}
		
		final Button btCity = (Button) getView().findViewById(R.id.btCity);
		final Button btStreet = (Button) getView().findViewById(R.id.btStreet);
		final Button btNr = (Button) getView().findViewById(R.id.btHomeNr);
		final Button btTypePojemnika = (Button) getView().findViewById(R.id.btTypPojemnika);

		btCity.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toCityListView = new Intent(getActivity(), CityListView.class);
				getActivity().startActivity(toCityListView);
			}
		});

		btStreet.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toStreetListView = new Intent(getActivity(), StreetListView.class);
				getActivity().startActivity(toStreetListView);
			}
		});

		btNr.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent toHomeNumberListView = new Intent(getActivity(), HomeNumberListView.class);
				getActivity().startActivity(toHomeNumberListView);
			}
		});

		btTypePojemnika.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				pokazWyborPojemnikow();
			}
		});

		// These buttons and btIloscPojemnikow are looked up through the activity's window rather
		// than getView(), so the search covers the whole activity layout.
		Button btDodaj = (Button) getActivity().findViewById(R.id.btDodaj);
		btDodaj.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Button btIloscPojemnikow = (Button) getActivity().findViewById(R.id.btIloscPojemnikow);
				incrementText(btIloscPojemnikow);
			}
		});

		Button btOdejmij = (Button) getActivity().findViewById(R.id.btOdejmij);
		btOdejmij.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Button btIloscPojemnikow = (Button) getActivity().findViewById(R.id.btIloscPojemnikow);
				decrementText(btIloscPojemnikow);
			}
		});

		// This text is short-lived, because onResume runs after onActivityCreated and replaces it
		// with the lv_city, lv_street and lv_home_nr preferences.
		btCity.setText(cityStr);
		btStreet.setText(streetStr);
		btNr.setText(homeNrStr);
		(getView().findViewById(R.id.btAddProperty)).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Button btAddProperty = (Button) getActivity().findViewById(R.id.btTypPojemnika);
				if (btAddProperty != null) {
					String typPojemnika = btAddProperty.getText().toString();
					if (typPojemnika != null && !typPojemnika.isEmpty()) {
						dodajPosesjeDoGlownej();
					} else {
						daInterface.showDialogPlain("Wprowadź dane", "Wybierz typ pojemnika.");
					}
				}
			}
		});
		

	}
	
	/**
	 * Parses the button text as an int and writes back one more, so "3" becomes "4". Empty or
	 * non-numeric text throws inside the try and the text is left unchanged.
	 */
	private void incrementText(Button btnNumber) {
		try {
			// wyciagam wartosc i inkrementacja
			String strNumber = btnNumber.getText().toString();
			int number;
			number = Integer.parseInt(strNumber);
			number = number + 1;
			// the String to show in the TextView
			String strDisplayText = Integer.toString(number);
			btnNumber.setText(strDisplayText);
		} catch (Exception e) {
		}
	}

	/**
	 * Decrements with a floor of 1: "2" becomes "1" and "1" stays "1". "0" also stays "0" because
	 * only values above 1 are lowered. Unparsable text is left unchanged.
	 */
	private void decrementText(Button btnNumber) {
		try {
			String strNumber = btnNumber.getText().toString();
			int number;
			number = Integer.parseInt(strNumber);
			if (number>1) number--;
				
			String strDisplayText = Integer.toString(number);
			btnNumber.setText(strDisplayText);
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The receiver is registered before the service is started or queried, so the status reply
		// sent in answer to getServiceStatus can be received.
		IntentFilter statusFilter = new IntentFilter();
		statusFilter.addAction("pobieranieZRUOM-status-pobierania-slownik-posesji");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pobieranieZRuomActionReceived, statusFilter);

		// A freshly started service is shown as idle, so the button is enabled. A service that is
		// already running is asked for its status, and the answer arrives through the receiver.
		if (!TransmisjaDanych_Utils.isMyServiceRunning(getActivity(), PobierzZRUOM_service.class)) {
			Intent intent = new Intent(getActivity(), PobierzZRUOM_service.class);
			getActivity().startService(intent);
			showServiceStatus(false);
		} else {
			getServiceStatus();
		}

		Button btCity = (Button) getView().findViewById(R.id.btCity);
		Button btStreet = (Button) getView().findViewById(R.id.btStreet);
		Button btNr = (Button) getView().findViewById(R.id.btHomeNr);

		// These keys hold the selections saved by the city, street and house number list
		// activities; missing keys yield empty text.
		String city = getStringPref("lv_city", "");
		String street = getStringPref("lv_street", "");
		String nr = getStringPref("lv_home_nr", "");

		btCity.setText(city);
		btStreet.setText(street);
		btNr.setText(nr);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		// Matches the registration in onResume, so status broadcasts are only handled while the
		// fragment is resumed and its view exists.
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pobieranieZRuomActionReceived);
	}

	
	
	/**
	 * A start flag other than 1 leads to the continue-or-restart dialog; a flag of 1 sends the
	 * download request directly.
	 */
	private void pobierzSlownikPosesji() {
		if (PreferencesUtils.pref_pobieranie_slownika_posesji_start(getActivity()) != 1) {
			showDialogWithButtons();
		} else {
			uruchomPobierzSlownikPosesji();
		}
	}

	/**
	 * Only sends a local broadcast; no service is started here, and the request takes effect only
	 * if a receiver for this action is registered.
	 */
	private void uruchomPobierzSlownikPosesji() {
		Intent statusIntent = new Intent("pobierzZRUOM-pobierz-slownik-posesji");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(statusIntent);
	}

	private void showDialogWithButtons() {
		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_continue_or_startnew, null);
		TextView tvTytul = (TextView) dialogView.findViewById(R.id.tvTitle);
		TextView tvMessage = (TextView) dialogView.findViewById(R.id.tvMessage);
		Button btContinue = (Button) dialogView.findViewById(R.id.btContinue);
		Button btStartNew = (Button) dialogView.findViewById(R.id.btStartNew);

		btContinue.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				uruchomPobierzSlownikPosesji();
				if (mDialog != null)
					mDialog.dismiss();
			}
		});
		// Starting over sets the start flag to 1 before requesting the download, while Continue
		// leaves the flag untouched.
		btStartNew.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				PreferencesUtils.setPreferenceInt(getActivity(), "pobieranie_slownika_posesji_start", 1);
				uruchomPobierzSlownikPosesji();
				if (mDialog != null)
					mDialog.dismiss();
			}
		});

		tvTytul.setText("Pobieranie słownika posesji");
		tvMessage.setText("Pobieranie zostało przerwane. Możesz spróbować kontynuować pobieranie od ostatniego zapisanego punktu lub pobrać słownik od początku. Co chcesz zrobic?");

		// Because the dialog is not cancelable, back and outside taps do not close it; the
		// cancel-labelled positive button, Continue or Start new must be used.
		mDialog = new AlertDialog.Builder(getActivity()).setView(dialogView).setCancelable(false).setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).show();
	}

	/**
	 * A status extra of true means a download is in progress; a missing extra is read as false, so
	 * the button is enabled.
	 */
	private BroadcastReceiver pobieranieZRuomActionReceived = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			if (action.equals("pobieranieZRUOM-status-pobierania-slownik-posesji")) {
				showServiceStatus(intent.getBooleanExtra("status", false));
			}
		}
	};

	/**
	 * Called from onResume and from the receiver, both while the fragment's view exists. A missing
	 * button is ignored.
	 */
	private void showServiceStatus(boolean status) {
		Button button = (Button) getView().findViewById(R.id.btPobierzSlownik);
		if (button != null) {
			if (status) {
				button.setEnabled(false);
				button.setText(getResources().getString(R.string.pobieranie_on));
			} else {
				button.setEnabled(true);
				button.setText(getResources().getString(R.string.pobieranie_off));
			}
		}
	}

	/**
	 * The service's answer comes back as the status action handled by
	 * pobieranieZRuomActionReceived.
	 */
	private void getServiceStatus() {
		Intent statusIntent = new Intent("pobierzZRUOM-daj-status-pobierania-slownik-posesji");
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(statusIntent);
	}

	public void pokazWyborPosesji() {
		Uri content = ProviderMD.SlownikPosesjiTMD.CONTENT_URI;
		// All dictionary rows are queried unfiltered and unsorted; the adapter binds miasto, ulica
		// and nrdomu to the three text views of each row.
		Cursor cursor = getActivity().getContentResolver().query(content, null, null, null, null);
		String[] columns = new String[] { "miasto", "ulica", "nrdomu" };
		int[] rowViews = new int[] { R.id.FirstText, R.id.SecondText, R.id.ThirdText };
		final SimpleCursorAdapter adaptSl;
		adaptSl = new SimpleCursorAdapter(getActivity(), R.layout.listview_row3col, cursor, columns, rowViews);

		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_pick_from_list, null);
		TextView tvKomunikat1 = (TextView) dialogView.findViewById(R.id.tvTitle);
		TextView tvKomunikat2 = (TextView) dialogView.findViewById(R.id.tvMessage);
		ListView lvLista = (ListView) dialogView.findViewById(R.id.lvAdapter);
		Button btRefresh = (Button) dialogView.findViewById(R.id.btOdswiez);

		// Refresh goes through pobierzSlownikPosesji, so an interrupted download still shows the
		// continue-or-restart dialog before the toast is seen.
		btRefresh.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				pobierzSlownikPosesji();
				UIUtils.toast(getActivity(), "Pobieranie w tle rozpoczęte");
			}
		});

		tvKomunikat1.setText("Słownik posesji");
		tvKomunikat2.setText("Wykaz wszystkich posesji");
		lvLista.setAdapter(adaptSl);

		adAddDictionary = new AlertDialog.Builder(getActivity()).setView(dialogView).setCancelable(false).setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				adAddDictionary.dismiss();
			}
		}).show();
	}

	public void pokazWyborPojemnikow() {
		Uri content = ProviderMD.PojemnikiTMD.CONTENT_URI;
		// Only container types with pokaz = 1 are offered.
		Cursor cursor = getActivity().getContentResolver().query(content, null, "pokaz = 1", null, null);
		String[] columns = new String[] { "typ_pojemnika", "opis" };
		int[] rowViews = new int[] { R.id.FirstText, R.id.SecondText };
		final SimpleCursorAdapter adaptSl;
		adaptSl = new SimpleCursorAdapter(getActivity(), R.layout.listview_row2col, cursor, columns, rowViews);

		View dialogView = getActivity().getLayoutInflater().inflate(R.layout.dialog_pick_from_list, null);
		TextView tvKomunikat1 = (TextView) dialogView.findViewById(R.id.tvTitle);
		TextView tvKomunikat2 = (TextView) dialogView.findViewById(R.id.tvMessage);
		ListView lvLista = (ListView) dialogView.findViewById(R.id.lvAdapter);

		lvLista.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's cursor is moved to the clicked position before getStringFromCursor
				// is called on it.
				adaptSl.getCursor().moveToPosition(position);
				// The chosen type becomes the text of btTypPojemnika. That text is what the add
				// button checks and what dodajPosesjeDoGlownej stores.
				String typPojemnika = cursors.getStringFromCursor(adaptSl.getCursor(), "typ_pojemnika");
				Button btAddProperty = (Button) getView().findViewById(R.id.btTypPojemnika);
				if (btAddProperty != null) {
					btAddProperty.setText(typPojemnika);
				}

				adAddDictionary.dismiss();
			}
		});

		tvKomunikat1.setText("Typ pojemnika");
		tvKomunikat2.setText("Wybierz pojemnik z listy");

		lvLista.setAdapter(adaptSl);

		adAddDictionary = new AlertDialog.Builder(getActivity()).setView(dialogView).setCancelable(false).setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				adAddDictionary.dismiss();
			}
		}).show();
	}

	/**
	 * The address and identifiers come from the lv_ preferences, not from the button texts. Only
	 * the container type and count are read from buttons.
	 */
	private void dodajPosesjeDoGlownej() {
		Button btTypPojemnika = (Button) getView().findViewById(R.id.btTypPojemnika);
		Button btIloscPojemnikow = (Button) getView().findViewById(R.id.btIloscPojemnikow);

		String miasto = getStringPref("lv_city", "");
		String ulica = getStringPref("lv_street", "");
		String nrDomu = getStringPref("lv_home_nr", "");
		String id_posesji = getStringPref("lv_pos_id", "");
		String arkusz = getStringPref("lv_nazwa_skr", "");

		String typPojemnika = "";
		String iloscPojemnikow = "1";

		if (btTypPojemnika != null) {
			String battstr = btTypPojemnika.getText().toString();
			if (battstr != null) {
				typPojemnika = battstr;
			}
		}

		if (btIloscPojemnikow != null) {
			String battstr = btIloscPojemnikow.getText().toString();
			if (battstr != null) {
				iloscPojemnikow = battstr;
			}
		}

		// A count of "3" gives three rows. Non-numeric text gives 0, so no row is inserted, but
		// the host is still asked to close.
		Integer ilosc = 1;

		try {
			ilosc = Integer.parseInt(iloscPojemnikow);
		} catch (Exception e) {
			ilosc = 0;
		}

		// The duplicate check runs once before the loop, so all rows for a multi-container add are
		// inserted, and a later add of the same property to the same list is rejected.
		if (!sprawdzCzyPosesjaJest(id_posesji, numerListy)) { //przed dodaniem sprawdzamy czy już jest
			// Each row stands for one container, which is why ilosc_pojemnikow is always "1". A
			// count of 3 therefore yields three rows that differ only in their provider ids.
			for (int i = 0; i < ilosc; i++) {
				ContentValues row = new ContentValues();

				row.put("id_posesji", id_posesji);
				row.put("unique_id_listy", "");
				row.put("id_listy", numerListy);
				row.put("kolejnosc", "");
				row.put("ulica", ulica);
				row.put("miasto", miasto);
				row.put("nr", nrDomu);
				row.put("ilosc_pojemnikow", "1");
				row.put("typ_pojemnika", typPojemnika);
				row.put("pojemnosc", "0");
				row.put("informacja", "");
				row.put("uwagi", "");
				row.put("ilosc_zabranych", "1");
				row.put("ilosc_zabr_work1", "0");
				row.put("ilosc_zabr_work2", "0");
				row.put("ilosc_zabr_work3", "0");
				row.put("ilosc_zabr_work4", "0");
				row.put("ilosc_zabr_work5", "0");
				row.put("ilosc_wyd_work1", "0");
				row.put("ilosc_wyd_work2", "0");
				row.put("ilosc_wyd_work3", "0");
				row.put("ilosc_wyd_work4", "0");
				row.put("ilosc_wyd_work5", "0");
				row.put("poj_wyd_work1", "");
				row.put("poj_wyd_work2", "");
				row.put("poj_wyd_work3", "");
				row.put("poj_wyd_work4", "");
				row.put("poj_wyd_work5", "");
				row.put("poj_zabr_work1", "");
				row.put("poj_zabr_work2", "");
				row.put("poj_zabr_work3", "");
				row.put("poj_zabr_work4", "");
				row.put("poj_zabr_work5", "");
				row.put("dl_geogr", "0");
				row.put("szer_geogr", "0");
				row.put("nr_rekordu", "");
				row.put("kolej1", "");
				row.put("kolej2", "1");
				row.put("opis_kol", "");
				row.put("nazwa_kth", arkusz);
				row.put("czyOk", "0");
				row.put("slownik_pos", 1);
				row.put("slownik_uli", 0);
				row.put("nr_komp", id_posesji);

				// The returned URI ends with the new row id. It is saved on every pass, so the
				// current position ends up as the last row inserted.
				Uri uri = getActivity().getContentResolver().insert(ProviderMD.PosesjeTMD.CONTENT_URI, row);
				String idRekord = uri.getLastPathSegment();
				saveActualPosition(idRekord);
			}
			daInterface.closeDodawanie();
		} else {
			Toast.makeText(getActivity(), "Ta posesja już jest na liście.", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Keeps a single current-position value. If any row exists, every row is updated, because the
	 * selection is null; otherwise a row is inserted. Any exception, including one from a null
	 * cursor at close, is logged with the tag and method name instead of being thrown.
	 */
	private void saveActualPosition(String idPosesji) {
		try {
			Uri content = ProviderMD.CurrentEventsTableMetaData.CONTENT_URI;

			String sort = "id_actual";
			Cursor cursorCurrentIDPosesji = getActivity().getContentResolver().query(content, null, null, null, sort);
			if (checkCursor(cursorCurrentIDPosesji)) {
				ContentValues values1 = new ContentValues();
				values1.put("id_actual", idPosesji);
				getActivity().getContentResolver().update(content, values1, null, null);
			} else {
				ContentValues values1 = new ContentValues();
				values1.put("id_actual", idPosesji);
				getActivity().getContentResolver().insert(content, values1);
			}

			cursorCurrentIDPosesji.close();

		} catch (Exception e) {
			errors.addToBase(1, "do", e.toString(), TAG, "saveActualPosition");
		}
	}

	private boolean checkCursor(Cursor cursor) {
		return cursor != null && cursor.getCount() > 0;
	}
	
	/**
	 * Returns true when at least one row has both the given property id and list id; the sort
	 * order does not affect the count.
	 */
	private boolean sprawdzCzyPosesjaJest(String nrUnikalny, String idListy){
		Uri contentPosesje = ProviderMD.PosesjeTMD.CONTENT_URI;
		String uniqueListID = "id_posesji = ? AND id_listy = ?";
		String[] selectionArgs = new String[] { String.valueOf(nrUnikalny), String.valueOf(idListy) };
		String sortPosesje = "id_posesji"; 
		Cursor cursorCurrentPos = getActivity().getContentResolver().query(contentPosesje, null, uniqueListID, selectionArgs, sortPosesje);
		
		int iloscRek = cursorCurrentPos.getCount();
		cursorCurrentPos.close();
				
		return (iloscRek>0?true:false);
	}
	
	/**
	 * Reads a string from the default shared preferences and returns the given default when the
	 * key is absent.
	 */
	private String getStringPref(String tag, String value) {
		String const_value = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(tag, value);
		return const_value;
	}
	
}
