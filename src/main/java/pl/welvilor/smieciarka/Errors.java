/*
 * Records runtime errors as rows in the errors content provider. Each row carries the device
 * serial and car code from default preferences, the app's version code and a timestamp. setContext
 * must be called before addToBase, since every lookup and the insert go through the stored
 * context. A failure while building or inserting the row is shown as a long toast instead of being
 * thrown.
 */
package pl.welvilor.smieciarka;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.welvilor.smieciarka.provider.ProviderMD;

public class Errors {
	
	private Context MainContext;

	public void setContext(Context context) {
		try {
			MainContext = context;
		} catch (Exception e) {
			Toast.makeText(MainContext, "ERRORS FAILED:" + e.toString(), Toast.LENGTH_LONG).show();   			
		}
	}
	
	public void addToBase(Integer wrong, String type, String error, String  tag, String function) {
		try {
			// A fixed US locale keeps the timestamp digits and format independent of the device
			// language.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
			String format_date = sdf.format(new Date());
			Uri strUri = ProviderMD.ErrorsTMD.CONTENT_URI;
			ContentValues values = new ContentValues();
			values.put("serial", getSerialPrf());
			values.put("version", getActualVersionCode());
			values.put("kodsam", getKodSamPrf());
			values.put("time", format_date);
			values.put("wrong", wrong);						
			values.put("type", type);
			values.put("error", error);
			values.put("tag", tag);
			values.put("function", function);   			
			MainContext.getContentResolver().insert(strUri, values);
		} catch (Exception e) {
			Toast.makeText(MainContext, "BŁĄD:" + e.toString(), Toast.LENGTH_LONG).show();   			
		}
	}
	
	/**
	 * Returns defValue for a null or empty value, otherwise value itself; for example
	 * defaultStr("", "x") gives "x".
	 */
	public String defaultStr(String value, String defValue) {
		String rVal = "";
		try {			
			if (value == null || value.isEmpty()) {
				rVal = defValue;
			} else {
				rVal = value;
			}
		} catch (Exception e) {				
			rVal = "";
			e.printStackTrace();
		}
		
		return rVal;
	}

	private int getActualVersionCode() throws PackageManager.NameNotFoundException {
		int versionCode = 0;
		// A NameNotFoundException propagates to addToBase, whose catch then skips the whole
		// insert.
		versionCode = MainContext.getPackageManager().getPackageInfo("pl.welvilor.smieciarka", 0).versionCode;
		return versionCode;		
	}
	
	private String getSerialPrf() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainContext);
		// A missing key yields an empty string, so rows are still written without a serial or car
		// code.
		return sp.getString("serial", "");		
	}   	
	
	private String getKodSamPrf() {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(MainContext);
		return sp.getString("car_code", "");
	} 	

}
