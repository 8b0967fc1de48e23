package pl.welvilor.smieciarka;

import android.os.Bundle;

import pl.welvilor.smieciarka.nowe.ekran_glowny.MainUpdateFragment;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;

/**
 * The update screen of the settings choice (WyborUstawienActivity): the same version check as the main
 * screen's update panel, MainUpdateFragment.
 */
public class UpdatesActivity extends ExtendedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null)
			getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new MainUpdateFragment()).commit();
	}
}
