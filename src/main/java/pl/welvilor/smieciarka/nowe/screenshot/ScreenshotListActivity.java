package pl.welvilor.smieciarka.nowe.screenshot;

import android.app.ListActivity;

/**
 * Base of the list screens (a ListActivity) with the same app-wide messages as ExtendedActivity.
 */
public class ScreenshotListActivity extends ListActivity {

	private AppMessagesReceiver appMessages;

	@Override
	protected void onResume() {
		super.onResume();
		// Registered only while this list is in front.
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
