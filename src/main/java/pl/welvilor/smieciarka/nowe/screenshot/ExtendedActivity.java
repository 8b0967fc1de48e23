package pl.welvilor.smieciarka.nowe.screenshot;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens: a support FragmentActivity that keeps the framework action bar and, while shown,
 * handles the app-wide messages (AppMessagesReceiver).
 */
public class ExtendedActivity extends FragmentActivity {

	private AppMessagesReceiver appMessages;

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh receiver on each resume, registered only while the screen is in front, so only
		// the visible screen handles the messages.
		appMessages = new AppMessagesReceiver(this);
		appMessages.register();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Pairs with the register in onResume.
		appMessages.unregister();
	}
}
