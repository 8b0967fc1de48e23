/*
 * Keeps the app's settings in the default SharedPreferences of a supplied Context, with one typed
 * getter and one setter per key. Each getter trims strings and, if the read throws, returns a
 * fixed fallback that can differ from the key's own default. getMainCarCode also queries a content
 * provider for a stored car code and uses it as that key's default. getAllSettings reads a subset
 * of these values and copies them into one tableUstawienia object. setContext must be called
 * before any getter or setter, since every one of them reads preferences through that Context.
 */
package pl.welvilor.smieciarka;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import pl.welvilor.smieciarka.provider.ProviderMD;
import pl.welvilor.smieciarka.tables.tableUstawienia;

public class Settings {
	
	/**
	 * Context used for every preference read and write and for the content resolver query; it
	 * stays unset until setContext is called.
	 */
	private Context MainContext;
	/**
	 * Helper that getDatabaseCarCode uses to read the car code column out of the provider's
	 * cursor.
	 */
	private Cursors cursors;
	
	/**
	 * Creates only the cursor helper; the Context comes later through setContext, so the object
	 * cannot read anything until then.
	 */
	public Settings() {
		cursors = new Cursors();
	}

	
	/**
	 * Only stores the reference; the Toast in the catch would use MainContext, which at that point
	 * still holds the previous value.
	 */
	public void setContext(Context context) {
		try {
			MainContext = context;
		} catch (Exception ex) {
			Toast.makeText(MainContext, "ERRORS FAILED:"+ex.toString(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Snapshot of the current settings: each getter runs once and its result goes into the
	 * matching setter of a new tableUstawienia. It includes neither getImageStampSize,
	 * getForceAllWeighting, getCarCode nor getCarLicenseNr. Because getMainCarCode runs here, each
	 * call also performs a content provider query and may show a Toast.
	 */
	public tableUstawienia getAllSettings() {
		tableUstawienia set = new tableUstawienia();
		
		String urlTransWS = getWebServiceUrl();
		String hasloTransWS = getWebServicePassword();
		String kodsamTransWS = getMainCarCode();
		
		int dniNaprzod = getDaysAhead();
		// The show_segregation integer, not stamp_size, is what later goes into setPokazWorki.
		int stampSize = getShowSegregation();
		
		Boolean ftpON = getFtpON();
		String ftpIp = getFtpIpString();
		String ftpAuthorization = getFtpAuthentication();
		String ftpUser = getFtpUser();
		String ftpDirectory = getFtpDirectory();
		Boolean ftpPassiveMode = getFtpPassiveMode();

		Boolean rubbishDumbObligatory = getRubbishDumpObligatory();
		Boolean refreshDicionaryAlways= getRefreshDicionaryAlways();
		Boolean bringOutInSame = getBringOutInSame();
		Boolean gpsAtStart = getGpsAtStart();
		Boolean sendRealTimeData = getSendRealTimeData();
		Boolean checkForUpdates = getCheckForUpdates();
		Boolean runRFIDreader = getRunRFIDreader();
		Boolean showNearestProperty = getShowNearestProperty();
		Boolean jumpNext = getJumpNext();
		Boolean promptVessels = getPromptVessels(); 
		Boolean sendPhotos = getSendPhotos();
		Boolean controlCompanies = getControlCompanies();
		
		//TRANSPORT
		set.setUrlTransWS(urlTransWS);
		set.setHasloTransWS(hasloTransWS);
		set.setKodsamTransWS(kodsamTransWS);
		set.setDniNaprzod(dniNaprzod);
		// Receives the show_segregation value read above; for example, a stored 2 comes out here
		// as 2.
		set.setPokazWorki(stampSize);
		//FTP
		set.setFtpON(ftpON);
		set.setFtpIp(ftpIp);
		set.setFtpAuthorization(ftpAuthorization);
		set.setFtpUser(ftpUser);
		set.setFtpDirectory(ftpDirectory);
		set.setFtpPassiveMode(ftpPassiveMode);
		//REST
		set.setRubbishDumbObligatory(rubbishDumbObligatory);
		set.setRefreshDicionaryAlways(refreshDicionaryAlways);
		set.setBringOutInSame(bringOutInSame);
		set.setGpsAtStart(gpsAtStart);
		set.setSendRealTimeData(sendRealTimeData);
		set.setCheckForUpdates(checkForUpdates);
		set.setRunRFIDreader(runRFIDreader);
		set.setShowNearestProperty(showNearestProperty);
		set.setJumpNext(jumpNext);
		set.setPodpowiadajPojemnik(promptVessels);
		set.setSendPhotos(sendPhotos);
		set.setControlCompanies(controlCompanies);
		 
		// Each call builds a new object, so later preference changes do not reach an object
		// returned earlier.
		return set;
	}
	
	
	/**
	 * Stored URLs are trimmed on read, so a value saved with spaces around it comes back without
	 * them.
	 */
	public String getWebServiceUrl() {
		String WebServiceUrl;
		try {
			WebServiceUrl = PreferenceManager.getDefaultSharedPreferences(MainContext).getString("web_service_url", "http://203.0.113.18:8001/Service.asmx");
			WebServiceUrl = WebServiceUrl.trim();
		} catch (Exception e){
			// Any exception during the read, including a non-string value under this key, gives
			// this text instead of the preference default.
			WebServiceUrl = "nieznany URL";
		}
		return WebServiceUrl;
	}
	/**
	 * Uses the same trim and fallback pattern as getWebServiceUrl, with its own default and its
	 * own catch value.
	 */
	public String getWebServicePassword() {
		String WebServicePassword;
		try {
			WebServicePassword = PreferenceManager.getDefaultSharedPreferences(MainContext).getString("web_service_password", "YOUR_WS_PASSWORD");
			WebServicePassword = WebServicePassword.trim();
		} catch (Exception e){
			WebServicePassword = "ABC12";
		}
		return WebServicePassword;
	}
	// falls back to the car code stored in the database when no preference is set
	public String getMainCarCode() {
		String MainCarCode;
		try {
			// The default argument is evaluated before getString runs, so the database query in
			// getDatabaseCarCode happens on every call, even when main_car_code is already stored.
			MainCarCode = PreferenceManager.getDefaultSharedPreferences(MainContext).getString("main_car_code", getDatabaseCarCode());
			MainCarCode = MainCarCode.trim();
		} catch (Exception e){
			// The catch value is upper-case "XXX", unlike the lower-case "xxx" that
			// getDatabaseCarCode returns when its own query fails.
			MainCarCode = "XXX";
		}
		return MainCarCode;
	}
	
	/**
	 * Takes kod_samochodu from the settings table through the content provider. A non-empty value
	 * is returned as is, an empty one becomes "S01", and any exception shows a Toast and ends in
	 * "xxx".
	 */
	private String getDatabaseCarCode() {
		String databaseCarCode;
		try {
			Uri uri = ProviderMD.UstawieniaTableMetaData.CONTENT_URI;
			// Null projection, selection and sort order: all columns and all rows, in whatever
			// order the provider returns them.
			Cursor c = MainContext.getContentResolver().query(uri, null, null, null, null);
			databaseCarCode = cursors.getStringFromCursor(c, "kod_samochodu");
			// Runs only when getStringFromCursor returns normally; if it throws, control goes
			// straight to the catch.
			c.close();
			// A null result throws here and so ends in "xxx", not "S01".
			if (  databaseCarCode.length() > 0) {
				return databaseCarCode;
			}
			return "S01";
		} catch (Exception ex) {
			Toast.makeText(MainContext, "BŁĄD USTAWIEŃ:"+ex.getMessage(), Toast.LENGTH_LONG).show();
		}
		// Reached only through the catch, because both paths in the try return earlier.
		return "xxx";
	}
	// time in days
	public int getDaysAhead() {
		int DaysAhead;
		try {
			// Read as an int, so a value stored under days_ahead by another type makes getInt
			// throw and leads to the catch.
			DaysAhead = PreferenceManager.getDefaultSharedPreferences(MainContext).getInt("days_ahead", 7);
		} catch (Exception e){
			// The fallback here is 1, while a missing key gives 7, so the two cases return
			// different values.
			DaysAhead = 1;
		}
		return DaysAhead;
	}

	
	/**
	 * Preference default and catch value are both 30, so the result is 30 unless an int is stored
	 * under stamp_size.
	 */
	public int getImageStampSize() {
		int imageStampSize;
		try {
			imageStampSize = PreferenceManager.getDefaultSharedPreferences(MainContext).getInt("stamp_size", 30);
		} catch (Exception e){
			imageStampSize = 30;
		}
		return imageStampSize;
	}
	
	/**
	 * Both the missing-key default and the catch value are 0.
	 */
	public int getShowSegregation() {
		int showSegregation;
		try {
			showSegregation = PreferenceManager.getDefaultSharedPreferences(MainContext).getInt("show_segregation", 0);
		} catch (Exception e){
			showSegregation = 0;
		}
		return showSegregation;
	}
	
	
	/**
	 * All boolean getters work the same way: getBoolean with a default, and the catch returns that
	 * same default.
	 */
	public boolean getFtpON() {
		boolean ftpON;
		try {
			ftpON = PreferenceManager.getDefaultSharedPreferences(MainContext).getBoolean("ftp_on", false);
		} catch (Exception e){
			ftpON = false;
		}
		return ftpON;
	}
	
	public String getFtpIpString() {
		String ftpIpString; 
		
		try {
			// Trimmed after reading, like every other string getter here.
			ftpIpString = PreferenceManager.getDefaultSharedPreferences(MainContext).getString("ftp_ip_string", "192.168.1.249");
			ftpIpString = ftpIpString.trim();
		} catch (Exception e){
			ftpIpString = "nieznane IP";
		}
		return ftpIpString;
	}
	public String getFtpAuthentication() {
		String ftpAuthentication;
		try {
			ftpAuthentication = PreferenceManager.getDefaultSharedPreferences(MainContext).getString("ftp_authentication", "ftp_user_demo");
			ftpAuthentication = ftpAuthentication.trim();
		} catch (Exception e){
			ftpAuthentication = "nieznane user";
		}
		return ftpAuthentication;
	}

	/**
	 * Reads the ftp_user key; the FTP connection values are split across ftp_authentication and
	 * ftp_user.
	 */
	public String getFtpUser() {
		String ftpUser;
		try {
			ftpUser = PreferenceManager.getDefaultSharedPreferences(MainContext).getString("ftp_user", "YOUR_FTP_PASSWORD");
			ftpUser = ftpUser.trim();
		} catch (Exception e){
			ftpUser = "nieznane ftp user";
		}
		return ftpUser;
	}
	public String getFtpDirectory() {
		String ftpDirectory;
		try {
			// The directory string is returned as stored, apart from trimming; no slash is added
			// or removed.
			ftpDirectory = PreferenceManager.getDefaultSharedPreferences(MainContext).getString("ftp_directory", "/SMIECI");
			ftpDirectory = ftpDirectory.trim();
		} catch (Exception e){
			ftpDirectory = "nieznane directory";
		}
		return ftpDirectory;
	}
	
	public boolean getFtpPassiveMode() {
		boolean ftpPassiveMode;
		try {
			ftpPassiveMode = PreferenceManager.getDefaultSharedPreferences(MainContext).getBoolean("ftp_passive_mode", false);
		} catch (Exception e){
			ftpPassiveMode = false;
		}
		return ftpPassiveMode;
	}

	/**
	 * Key spelling "rubbish_dumb_obligatory" must match setRubbishDumpObligatory exactly, even
	 * though the method name says Dump.
	 */
	public boolean getRubbishDumpObligatory() {
		boolean rubbishDumbObligatory;
		try {
			rubbishDumbObligatory = PreferenceManager.getDefaultSharedPreferences(MainContext).getBoolean("rubbish_dumb_obligatory", false);
		} catch (Exception e){
			rubbishDumbObligatory = false;
		}
		return rubbishDumbObligatory;
	}
	public boolean getRefreshDicionaryAlways() {
		boolean refreshDicionaryAlways;
		try {
			// Defaults to true when unset, as do bring_out_in_same, jump_to_next, prompt_vessels,
			// send_photos and force_all_weighting.
			refreshDicionaryAlways = PreferenceManager.getDefaultSharedPreferences(MainContext).getBoolean("refresh_dicionary_always", true);
		} catch (Exception e){
			refreshDicionaryAlways = true;
		}
		return refreshDicionaryAlways;
	}
	
	public boolean getBringOutInSame() {
		boolean bringOutInSame;
		try {
			bringOutInSame = PreferenceManager.getDefaultSharedPreferences(MainContext).getBoolean("bring_out_in_same", true);
		} catch (Exception e){
			bringOutInSame = true;
		}
		return bringOutInSame;
	}
	
	public boolean getGpsAtStart() {
		boolean gpsAtStart;
		try {
			// The key is "get_gps_at_start", not "gps_at_start"; setGpsAtStart writes the same
			// key.
			gpsAtStart = PreferenceManager.getDefaultSharedPreferences(MainContext).getBoolean("get_gps_at_start", false);
		} catch (Exception e){
			gpsAtStart = false;
		}
		return gpsAtStart;
	}

	public boolean getSendRealTimeData() {
		boolean sendRealTimeData;
		try {
			sendRealTimeData = PreferenceManager.getDefaultSharedPreferences(MainContext).getBoolean("send_real_time_data", false);
		} catch (Exception e){
			sendRealTimeData = false;
		}
		return sendRealTimeData;
	}
	public boolean getCheckForUpdates() {
		boolean checkForUpdates;
		try {
			checkForUpdates = PreferenceManager.getDefaultSharedPreferences(MainContext).getBoolean("check_for_updates", false);
		} catch (Exception e){
			checkForUpdates = false;
		}
		return checkForUpdates;
	}
	public boolean getRunRFIDreader() {
		boolean runRFIDreader;
		try {
			runRFIDreader = PreferenceManager.getDefaultSharedPreferences(MainContext).getBoolean("run_rfid_reader", false);
		} catch (Exception e){
			runRFIDreader = false;
		}
		return runRFIDreader;
	}
	
	public boolean getShowNearestProperty() {
		boolean showNearestProperty;
		try {
			showNearestProperty = PreferenceManager.getDefaultSharedPreferences(MainContext).getBoolean("show_nearest_property", false);
		} catch (Exception e){
			showNearestProperty = false;
		}
		return showNearestProperty;
	}
	
	public boolean getJumpNext() {
		boolean jumpNext;
		try {
			// Stored under "jump_to_next", which differs from the method name.
			jumpNext = PreferenceManager.getDefaultSharedPreferences(MainContext).getBoolean("jump_to_next", true);
		} catch (Exception e){
			jumpNext = true;
		}
		return jumpNext;
	}
	
	
	public boolean getPromptVessels() {
		boolean promptVessels;
		try {
			promptVessels = PreferenceManager.getDefaultSharedPreferences(MainContext).getBoolean("prompt_vessels", true);
		} catch (Exception e){
			promptVessels = true;
		}
		return promptVessels;
	}

	public boolean getSendPhotos() {
		boolean sendPhotos;
		try {
			sendPhotos = PreferenceManager.getDefaultSharedPreferences(MainContext).getBoolean("send_photos", true);
		} catch (Exception e){
			sendPhotos = true;
		}
		return sendPhotos;
	}
	
	
	public boolean getControlCompanies() {
		boolean controlCompanies;
		try {
			controlCompanies = PreferenceManager.getDefaultSharedPreferences(MainContext).getBoolean("control_companies", false);
		} catch (Exception e){
			controlCompanies = false;
		}
		return controlCompanies;
	}
	
	/**
	 * Outside getAllSettings, so a caller has to read this value directly.
	 */
	public boolean getForceAllWeighting() {
		boolean forceAllWeighting;
		try {
			forceAllWeighting = PreferenceManager.getDefaultSharedPreferences(MainContext).getBoolean("force_all_weighting", true);
		} catch (Exception e){
			forceAllWeighting = true;
		}
		return forceAllWeighting;
	}
	
	/**
	 * car_code is a separate key from main_car_code; the two are read and written independently.
	 */
	public String getCarCode() {
		String carCode;
		try {
			carCode = PreferenceManager.getDefaultSharedPreferences(MainContext).getString("car_code", "XXX");
			carCode = carCode.trim();
		} catch (Exception e){ // if unable to read value from settings use XXX
			carCode = "XXX";
		}
		return carCode;
	}
	
	/**
	 * Returns "----" both when the key is missing and when the read fails, so a caller cannot tell
	 * those two cases apart.
	 */
	public String getCarLicenseNr() {
		String carLicensNr;
		try {
			carLicensNr = PreferenceManager.getDefaultSharedPreferences(MainContext).getString("license_number", "----");
			carLicensNr = carLicensNr.trim();
		} catch (Exception e){
			carLicensNr = "----";
		}
		return carLicensNr;
	}

	
	/**
	 * Setters have no try/catch, so any exception from the preference calls goes to the caller.
	 * Values are stored exactly as given; trimming happens only when they are read back.
	 */
	public void setWebServiceUrl(String webServiceUrl) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("web_service_url", webServiceUrl);
        // commit writes synchronously on the calling thread; its boolean result is not used.
        editor.commit();
	}
	
	public void setWebServicePassword(String webServicePassword) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("web_service_password", webServicePassword);
        editor.commit();
	}
	
	/**
	 * Once stored, this value takes precedence over the database code in getMainCarCode, though
	 * the database query still runs on every call.
	 */
	public void setMainCarCode(String mainCarCode) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("main_car_code", mainCarCode);
        editor.commit();
	}
	
	/**
	 * stamp_size written here is read by getImageStampSize, not by getAllSettings.
	 */
	public void setImageStampSize(int imageStampSize) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("stamp_size", imageStampSize);
        editor.commit();
	}
	
	/**
	 * Accepts any int, including zero or negative; no range check is made before storing.
	 */
	public void setDaysAhead(int daysAhead) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("days_ahead", daysAhead);
        editor.commit();
	}
	
	public void setShowSegregation(int showSegregation) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("show_segregation", showSegregation);
        editor.commit();
	}
		
	/**
	 * The Boolean is unboxed for putBoolean, so a null argument throws NullPointerException before
	 * anything is written.
	 */
	public void setFtpON(Boolean ftpON) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("ftp_on", ftpON);
        editor.commit();
	}

	public void setFtpIpString(String ftpIpString) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("ftp_ip_string", ftpIpString);
        editor.commit();
	}
	public void setFtpAuthentication(String ftpAuthentication) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("ftp_authentication", ftpAuthentication);
        editor.commit();
	}

	public void setFtpUser(String ftpUser) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("ftp_user", ftpUser);
        editor.commit();
	}
	public void setFtpDirectory(String ftpDirectory) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("ftp_directory", ftpDirectory);
        editor.commit();
	}
	
	public void setFtpPassiveMode(Boolean ftpPassiveMode) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("ftp_passive_mode", ftpPassiveMode);
        editor.commit();
	}
	
	/**
	 * Writes the same "rubbish_dumb_obligatory" key that getRubbishDumpObligatory reads.
	 */
	public void setRubbishDumpObligatory(Boolean rubbishDumbObligatory) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("rubbish_dumb_obligatory", rubbishDumbObligatory);
        editor.commit();
	}
	public void setRefreshDicionaryAlways(Boolean refreshDicionaryAlways) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("refresh_dicionary_always", refreshDicionaryAlways);
        editor.commit();
	}
	
	public void setBringOutInSame(Boolean bringOutInSame) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("bring_out_in_same", bringOutInSame);
        editor.commit();
	}
	
	/**
	 * Uses the "get_gps_at_start" key so that getGpsAtStart reads back what is stored here.
	 */
	public void setGpsAtStart(Boolean gpsAtStart) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("get_gps_at_start", gpsAtStart);
        editor.commit();
	}
	public void setSendRealTimeData(Boolean sendRealTimeData) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("send_real_time_data", sendRealTimeData);
        editor.commit();
	}
	public void setCheckForUpdates(Boolean checkForUpdates) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("check_for_updates", checkForUpdates);
        editor.commit();
	}

	public void setRunRFIDreader(Boolean runRFIDreader) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("run_rfid_reader", runRFIDreader);
        editor.commit();
	}
	
	public void setShowNearestProperty(Boolean showNearestProperty) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("show_nearest_property", showNearestProperty);
        editor.commit();
	}
	public void setJumpNext(Boolean jumpNext) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("jump_to_next", jumpNext);
        editor.commit();
	}
	
	public void setPromptVessels(Boolean promptVessels) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("prompt_vessels", promptVessels);
        editor.commit();
	}
	
	public void setSendPhotos(Boolean sendPhotos) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("send_photos", sendPhotos);
        editor.commit();
	}
	
	public void setControlCompanies(Boolean controlCompanies) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("control_companies", controlCompanies);
        editor.commit();
	}
	
	
	/**
	 * Counterpart of getForceAllWeighting, whose default when unset is true.
	 */
	public void setForceAllWeighting(Boolean forceAllWeighting) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("force_all_weighting", forceAllWeighting);
        editor.commit();
	}

	
	/**
	 * Writes car_code only; main_car_code and the database car code are left as they are.
	 */
	public void setCarCode(String carCode) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("car_code", carCode);
        editor.commit();
	}
	
	/**
	 * Stored under license_number, the key getCarLicenseNr reads.
	 */
	public void setCarLicenseNumber(String carLicenseNumber) {
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(MainContext);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("license_number", carLicenseNumber);
        editor.commit();
	}
	

}
