/*
 * A settings menu screen. Every button handler starts one other activity and leaves this menu on
 * the back stack, except zakonczDzialanie, which closes it. No state is kept here; each handler
 * takes the clicked View so the layout can bind it by name.
 */
package pl.welvilor.smieciarka;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import pl.welvilor.configuration.ConfigurationActivity;
import pl.welvilor.smieciarka.nowe.preferences.Preferences;
import pl.welvilor.smieciarka.nowe.realizacja.Realisation;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;

public class WyborUstawienActivity extends ExtendedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wybor_ustawien);		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.wybor_ustawien, menu);
		return true;
	}
	
	
	public void checkUpdates(View view) {
		Intent myIntent = new Intent(WyborUstawienActivity.this, pl.welvilor.smieciarka.UpdatesActivity.class);
		startActivity(myIntent);	
	}
	
	/**
	 * Opens the password-guarded settings form.
	 */
	public void showSettings(View view) {
		Intent myIntent = new Intent(WyborUstawienActivity.this, pl.welvilor.smieciarka.UstawieniaActivity.class);
		startActivity(myIntent);
	}
	
	/**
	 * Opens Preferences, while the settings form's own advanced button opens
	 * AdvancedSettingsActivityNew.
	 */
	public void showAdvancedSettings(View view) {
		Intent myIntent = new Intent(WyborUstawienActivity.this, Preferences.class);
		startActivity(myIntent);
	}
	
	public void showCarChange(View view) {
		Intent myIntent = new Intent(WyborUstawienActivity.this, CarChangeActivity.class);
		startActivity(myIntent);		
	}
	
	public void showDictionaries(View view) {
		Intent myIntent = new Intent(WyborUstawienActivity.this, PobierzSlownikiActivity.class);
		startActivity(myIntent);		
	}
	
	public void historicalData(View view) {
		Intent myIntent = new Intent(WyborUstawienActivity.this, HistoricalDataActivity.class);
		startActivity(myIntent);		
	}
	
	public void showLogs(View view) {
		Intent myIntent = new Intent(WyborUstawienActivity.this, ShowLogs.class);
		startActivity(myIntent);		
	}
	
	public void showInfo(View view) {
		Intent myIntent = new Intent(WyborUstawienActivity.this, InformacjeActivity.class);
		startActivity(myIntent);
	}
	
	public void showConfiguration(View view) {
		Intent myIntent = new Intent(WyborUstawienActivity.this, ConfigurationActivity.class);
		// The configuration screen receives a fixed list number as a string extra under the key
		// numerListy.
		myIntent.putExtra("numerListy", "18264");
		startActivity(myIntent);
	}
	
	public void showNFC(View view) {
		Intent myIntent = new Intent(WyborUstawienActivity.this, Realisation.class);
		startActivity(myIntent);		
	}
	
	public void zakonczDzialanie(View view) {
		this.finish(); 	
	}

}
