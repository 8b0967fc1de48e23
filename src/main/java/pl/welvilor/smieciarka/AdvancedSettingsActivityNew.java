/*
 * Lets the user review and change the advanced toggle options and the current vehicle. On create
 * it hands this activity to a Settings object, copies each Settings getter into its ToggleButton,
 * and fills the car spinner from the cars content provider, preselecting the row whose code
 * matches the one in default SharedPreferences. A click routed to prepareAndSaveSettingsClick
 * passes every toggle's checked state back through the Settings setters and writes the chosen
 * row's code and registration number to SharedPreferences.
 */
package pl.welvilor.smieciarka;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;
import pl.welvilor.smieciarka.tables.tableUstawienia;

@SuppressLint("NewApi")
public class AdvancedSettingsActivityNew extends ExtendedActivity {
	/**
	 * Column reader used while scanning car rows; it returns a trimmed string, or an empty one
	 * when the column can't be read.
	 */
	private Cursors cursors = new Cursors();
	/**
	 * Source of the toggle values in loadSettings and receiver of them in saveSettings.
	 */
	private Settings settings = new Settings();

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advanced_settings);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Done before loadSettings so the Settings object has this activity as its context when
		// its getters run.
		settings.setContext(this);
		loadSettings();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.advanced_settings, menu);
		return true;
	}


	/**
	 * Picks the toggle label: the tbOn string for true, the tbOff string for false; loadSettings
	 * sets this text alongside setChecked.
	 */
	private String OnOrOff(boolean on) {
		String offText = getString(R.string.tbOff);
		String onText = getString(R.string.tbOn);
		offText = getString(R.string.tbOff);
		return on?onText:offText;

	}

	/**
	 * Reads all thirteen flags, applies each to one ToggleButton as label and checked state, then
	 * builds the car spinner. Each toggle id pairs with one getter here and the matching setter in
	 * saveSettings, so a new option needs both methods and an id in the layout, or findViewById
	 * returns null.
	 */
	private void loadSettings() {
		boolean rubbishDumpObligatory = settings.getRubbishDumpObligatory();
		boolean refreshDicionaryAlways = settings.getRefreshDicionaryAlways();
		boolean bringOutInSame = settings.getBringOutInSame();
		boolean gpsAtStart = settings.getGpsAtStart();
		boolean sendRealTimeData = settings.getSendRealTimeData();
		boolean checkForUpdates = settings.getCheckForUpdates();
		boolean runRFIDreader = settings.getRunRFIDreader();
		boolean showNearestProperty = settings.getShowNearestProperty();
		boolean jumpNext = settings.getJumpNext();
		boolean promptVessels = settings.getPromptVessels();
		boolean forceAllWeighting = settings.getForceAllWeighting();
		boolean sendPhotos = settings.getSendPhotos();
		boolean controlCompanies = settings.getControlCompanies();


		ToggleButton tbRubbishDumbObligatory = (ToggleButton) findViewById(R.id.tbRubbishDumbObligatory);
		tbRubbishDumbObligatory.setText(OnOrOff(rubbishDumpObligatory));
		tbRubbishDumbObligatory.setChecked(rubbishDumpObligatory);

		ToggleButton tbRefreshDicionaryAlways = (ToggleButton) findViewById(R.id.tbRefreshDicionaryAlways);
		tbRefreshDicionaryAlways.setText(OnOrOff(refreshDicionaryAlways));
		tbRefreshDicionaryAlways.setChecked(refreshDicionaryAlways);

		ToggleButton tbBringOutInSame = (ToggleButton) findViewById(R.id.tbBringOutInSame);
		tbBringOutInSame.setText(OnOrOff(bringOutInSame));
		tbBringOutInSame.setChecked(bringOutInSame);

		ToggleButton tbGpsAtStart = (ToggleButton) findViewById(R.id.tbGpsAtStart);
		tbGpsAtStart.setText(OnOrOff(gpsAtStart));
		tbGpsAtStart.setChecked(gpsAtStart);

		ToggleButton tbSendRealTimeData = (ToggleButton) findViewById(R.id.tbSendRealTimeData);
		tbSendRealTimeData.setText(OnOrOff(sendRealTimeData));
		tbSendRealTimeData.setChecked(sendRealTimeData);

		ToggleButton tbCheckForUpdates = (ToggleButton) findViewById(R.id.tbCheckForUpdates);
		tbCheckForUpdates.setText(OnOrOff(checkForUpdates));
		tbCheckForUpdates.setChecked(checkForUpdates);

		ToggleButton tbRunRFIDreader = (ToggleButton) findViewById(R.id.tbRunRFIDreader);
		tbRunRFIDreader.setText(OnOrOff(runRFIDreader));
		tbRunRFIDreader.setChecked(runRFIDreader);

		ToggleButton tbShowNearestProperty = (ToggleButton) findViewById(R.id.tbShowNearestProperty);
		tbShowNearestProperty.setText(OnOrOff(showNearestProperty));
		tbShowNearestProperty.setChecked(showNearestProperty);

		// The jumpNext flag is shown on the tbShowNextProperty toggle, and saveSettings reads that
		// toggle back into setJumpNext.
		ToggleButton tbShowNextProperty = (ToggleButton) findViewById(R.id.tbShowNextProperty);
		tbShowNextProperty.setText(OnOrOff(jumpNext));
		tbShowNextProperty.setChecked(jumpNext);

		ToggleButton tbPodpowiadajPojemnik = (ToggleButton) findViewById(R.id.tbPodpowiadajPojemnik);
		tbPodpowiadajPojemnik.setText(OnOrOff(promptVessels));
		tbPodpowiadajPojemnik.setChecked(promptVessels);

		ToggleButton tbForceAllWeighting = (ToggleButton) findViewById(R.id.tbForceAllWeighting);
		tbForceAllWeighting.setText(OnOrOff(forceAllWeighting));
		tbForceAllWeighting.setChecked(forceAllWeighting);

		ToggleButton tbSendPhotos = (ToggleButton) findViewById(R.id.tbSendPhotos);
		tbSendPhotos.setText(OnOrOff(sendPhotos));
		tbSendPhotos.setChecked(sendPhotos);

		ToggleButton tbControlCompanies = (ToggleButton) findViewById(R.id.tbControlCompanies);
		tbControlCompanies.setText(OnOrOff(controlCompanies));
		tbControlCompanies.setChecked(controlCompanies);


		Cursor cc;
		int setCursorPosition;
		// _id is present because SimpleCursorAdapter needs a column of that name; saveSettings
		// reads kod_sam and nr_rej by index 1 and 2, so this order must stay.
		String[] projectionCars={"_id", "kod_sam", "nr_rej", "kierowca"};
		cc=getContentResolver().query(ProviderMD.CarsTMD.CONTENT_URI, projectionCars,null,null, null);
		// Falls back to the first row when no code matches, as when nothing is saved yet and
		// getCarCode returns XXX.
		setCursorPosition=0;
		// Scans from before the first row; for rows A1, B2, C3 and saved code B2 the loop stops at
		// position 1. The adapter repositions the cursor for each row it draws, so where the loop
		// leaves it does not change the list.
		while (cc.moveToNext()) {
			String name=cursors.getStringFromCursor(cc, "kod_sam");
			// equals needs an exact match, case included; the row value has already been trimmed
			// by getStringFromCursor.
			if (name.equals(getCarCode())) {
				setCursorPosition=cc.getPosition();
				break;
			}
		}
		String[] fieldsCar = new String[] {"kod_sam", "nr_rej", "kierowca"};

		// Binds kod_sam, nr_rej and kierowca to FirstText, SecondText and ThirdText, with the same
		// row layout for the closed spinner and its dropdown.
		SimpleCursorAdapter spinnerCursorAdapterCar = new SimpleCursorAdapter(this, R.layout.listview_row2col_cars, cc, fieldsCar,
				new int[] { R.id.FirstText, R.id.SecondText, R.id.ThirdText });
		spinnerCursorAdapterCar.setDropDownViewResource(R.layout.listview_row2col_cars);
		Spinner sp=(Spinner)findViewById(R.id.spinnercar);
		sp.setAdapter(spinnerCursorAdapterCar);
		// Set after setAdapter, since positions only exist once rows are bound; with an empty car
		// table nothing is selected.
		sp.setSelection(setCursorPosition);
	}

	/**
	 * Toggles are written before the spinner is examined, so a missing car still leaves them
	 * stored, and the saved toast appears either way. An exception shows its message in a toast;
	 * setter calls made before it are not undone here.
	 */
	public void saveSettings(tableUstawienia ustawienia) {
		try {
		
		ToggleButton t;
		t = (ToggleButton) findViewById(R.id.tbRubbishDumbObligatory);
		settings.setRubbishDumpObligatory(t.isChecked());
		t = (ToggleButton) findViewById(R.id.tbRefreshDicionaryAlways);
		settings.setRefreshDicionaryAlways(t.isChecked());
		t = (ToggleButton) findViewById(R.id.tbBringOutInSame);
		settings.setBringOutInSame(t.isChecked());
		t = (ToggleButton) findViewById(R.id.tbGpsAtStart);
		settings.setGpsAtStart(t.isChecked());
		t = (ToggleButton) findViewById(R.id.tbSendRealTimeData);
		settings.setSendRealTimeData(t.isChecked());
		t = (ToggleButton) findViewById(R.id.tbCheckForUpdates);
		settings.setCheckForUpdates(t.isChecked());
		t = (ToggleButton) findViewById(R.id.tbRunRFIDreader);
		settings.setRunRFIDreader(t.isChecked());
		t = (ToggleButton) findViewById(R.id.tbShowNearestProperty);
		settings.setShowNearestProperty(t.isChecked());
		t = (ToggleButton) findViewById(R.id.tbShowNextProperty);
		settings.setJumpNext(t.isChecked());
		t = (ToggleButton) findViewById(R.id.tbPodpowiadajPojemnik);
		settings.setPromptVessels(t.isChecked());
		t = (ToggleButton) findViewById(R.id.tbForceAllWeighting);
		settings.setForceAllWeighting(t.isChecked());
		t = (ToggleButton) findViewById(R.id.tbSendPhotos);
		settings.setSendPhotos(t.isChecked());
		t = (ToggleButton) findViewById(R.id.tbControlCompanies);
		settings.setControlCompanies(t.isChecked());
		// A cursor-backed spinner returns its Cursor moved to the chosen row, so getString uses
		// the projection indices from loadSettings.
		Spinner sp = (Spinner)findViewById(R.id.spinnercar);
		// Null when the car table is empty; both checks then fail, so the same toast is shown
		// twice.
		if (sp.getSelectedItem() != null) {
			setCarCode(((Cursor)sp.getSelectedItem()).getString(1));
		} else {
			Toast.makeText(this, "Pobierz słownik samochodów!", Toast.LENGTH_SHORT).show();
		}
		if (sp.getSelectedItem() != null) {
			setCarLicenseNumber(((Cursor)sp.getSelectedItem()).getString(2));
		} else {
			Toast.makeText(this, "Pobierz słownik samochodów!", Toast.LENGTH_SHORT).show();
		}
				
		Toast.makeText(this, "Ustawienia zapisane.", Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			// A null exception message is appended as the text null.
			Toast.makeText(this, "BŁĄD! Ustawienia niezapisane." + e.getMessage(), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Public with one View parameter, the signature an XML onClick attribute calls.
	 */
	public void prepareAndSaveSettingsClick(View view) {
		prepareAndSaveSettings();
	}

	/**
	 * Gets the combined settings from getAllSettings and passes them on; saveSettings takes the
	 * values from the on-screen widgets.
	 */
	private void prepareAndSaveSettings() {
		tableUstawienia ustawienia = new tableUstawienia();
		ustawienia = saveFieldsToSettingObject();
		saveSettings(ustawienia);
	}

	private tableUstawienia saveFieldsToSettingObject() {
		return settings.getAllSettings();
	}



	/**
	 * Reads force_all_weighting from default SharedPreferences, true when the key was never
	 * written.
	 */
	private boolean getForceAllWeighting() {
		return (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("force_all_weighting", true));
	}
	/**
	 * XXX comes back when no car has been stored; loadSettings then usually selects the first row.
	 */
	private String getCarCode() {
		return (PreferenceManager.getDefaultSharedPreferences(this).getString("car_code", "XXX"));
	}
	/**
	 * ---- comes back when no registration number has been stored.
	 */
	private String getCarLicenseNr() {
		return (PreferenceManager.getDefaultSharedPreferences(this).getString("license_number", "----"));
	}
	
	/**
	 * Each setter opens its own editor and commits synchronously on the calling thread, so the
	 * value is written when the call returns.
	 */
	private void setForceAllWeighting(Boolean forceAllWeighting) {
		SharedPreferences userDetails = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = userDetails.edit();
		edit.putBoolean("force_all_weighting", forceAllWeighting);
		edit.commit();
	}	
	/**
	 * Stores the chosen row's kod_sam, the key getCarCode reads on the next load to preselect the
	 * spinner.
	 */
	private void setCarCode(String carCode) {
		SharedPreferences userDetails = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = userDetails.edit();
		edit.putString("car_code", carCode);
		edit.commit();
	}
	/**
	 * Stores the chosen row's nr_rej under license_number, read by getCarLicenseNr.
	 */
	private void setCarLicenseNumber(String carLicenseNumber) {
		SharedPreferences userDetails = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = userDetails.edit();
		edit.putString("license_number", carLicenseNumber);
		edit.commit();
	}
	
	
	/**
	 * Closes the screen; toggle changes made since the last save are not written on this path.
	 */
	public void finishActivity(View view) {
		finish();
	}

}
