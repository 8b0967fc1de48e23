/*
 * Shows the advanced settings screen and keeps the display on while it is open; the action bar
 * gets the advanced_settings menu, and finishActivity closes the screen from a view click without
 * reading or saving any setting.
 */
package pl.welvilor.smieciarka;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;

import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;

@SuppressLint("NewApi")
public class AdvancedSettingsActivity extends ExtendedActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advanced_settings);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.advanced_settings, menu);
		return true;
	}

	public void finishActivity(View view) {
		finish();
	}

}
