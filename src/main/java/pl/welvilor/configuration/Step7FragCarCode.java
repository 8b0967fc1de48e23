/*
 * Lets the user pick which car this tablet belongs to, from the cars table of a content provider,
 * and stores the choice in default shared preferences. On activity creation it reads the saved car
 * code and scans the car cursor for the matching row. It then gives the same cursor to a spinner
 * adapter and preselects that row. Each later spinner selection writes the car code and the
 * registration number of the selected row back to preferences.
 */
package pl.welvilor.configuration;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.Settings;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class Step7FragCarCode extends Fragment {

	private Cursors cursors = new Cursors();
	private Settings settings = new Settings();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.fragment_pick_carcode, container, false);
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		((ConfigurationActivity)getActivity()).currentFragment = 7;
		((ConfigurationActivity)getActivity()).setHeaderAndInfo("Krok 7 - Kod samochodu" , "Wybierz kod samochodu, który jest przypisany do tego tabletu.");
		
		settings.setContext(this.getActivity());
		// pobierz aktualny kod samochodu
		String currentCarCode = getCarCode();
		// pobierz samochody
		String[] searchFor = new String[] {"_id", "kod_sam", "nr_rej", "kierowca"};
		// The projection order fixes the column indices used in the listener: 0 is _id, 1 is
		// kod_sam and 2 is nr_rej.
		Cursor c = (getActivity().getContentResolver()).query(ProviderMD.CarsTMD.CONTENT_URI, searchFor, null, null, null);
		
		// Stays 0 when no row matches, so the first car is preselected. With nothing saved yet the
		// code is "XXX", and it only matches if a car actually carries that code.
		int position = 0;
		// znajdz w kursorze samochód o aktualnym kodzie i zapamiętaj jego pozycję
		while (c.moveToNext()) {
			String aktKodSam = cursors.getStringFromCursor(c, "kod_sam");
			if (aktKodSam.equals(currentCarCode)) {
				position = c.getPosition();
				break;
			}
		}

		String[] fromFieldNames = new String[] {"kod_sam", "nr_rej", "kierowca"};
		int[] toViewIds = new int[] {R.id.FirstText, R.id.SecondText, R.id.ThirdText};

		// The scan leaves the cursor after the matched row or past the end. The adapter moves the
		// cursor to each row itself, so it is not rewound here.
		SimpleCursorAdapter myCursorAdapter = new SimpleCursorAdapter(this.getActivity(), R.layout.listview_row2col_cars, c, fromFieldNames, toViewIds);
		myCursorAdapter.setDropDownViewResource(R.layout.listview_row2col_cars);

		// poszukaj spinnera i ustaw mu ten adapter żeby zaczytał dane z kursora
		Spinner spStartPlace = (Spinner)getActivity().findViewById(R.id.spCarCode);
		spStartPlace.setAdapter(myCursorAdapter);
		// ustaw wybrany na początku samochód
		spStartPlace.setSelection(position);
		
		// dodaj listener na zmianę pozycji
		spStartPlace.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// zacznij grzebać w posiadanym kursorze
				Cursor c = (Cursor)parent.getSelectedItem();
				
				// pobierz kod samochodu i zapisz nowy
				String newCarCode = c.getString(1);
				saveNewCarCode(newCarCode);
				
				// pobierz numer rejestracyjny samochodu i zapisz
				String licenseNumber = c.getString(2);
				setCarLicenseNumber(licenseNumber);
			}

			public void onNothingSelected(AdapterView<?> parent) {}
		});
		
	}
	
	/**
	 * Writes the code under "car_code", the key that getCarCode reads, and also passes it to the
	 * Settings helper.
	 */
	private void saveNewCarCode(String newCarCode) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("car_code", newCarCode);
		editor.commit();
		
		this.settings.setMainCarCode(newCarCode);
	}
	
	private void setCarLicenseNumber(String licenseNumber) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
		SharedPreferences.Editor editor = settings.edit();
		// zapisz pod obydwoma kluczami
		editor.putString("license_number", licenseNumber);
		editor.putString("main_nr_rej", licenseNumber);
		editor.commit();
	}
	
	private String getCarCode() {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this.getActivity());
		String carCode = settings.getString("car_code", "XXX");
		return carCode;
	}
}
