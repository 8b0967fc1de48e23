/*
 * Shows app-wide local broadcasts on the activity given at construction: two kinds of dialog, a
 * short toast and spoken text. ExtendedActivity and ScreenshotListActivity build a new receiver
 * and register it in onResume, then unregister it in onPause, so only the resumed screen reacts.
 */
package pl.welvilor.smieciarka.nowe.screenshot;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import pl.welvilor.smieciarka.nowe.GlosowoUtils;

/**
 * The app-wide local broadcasts that the shown screen handles: plain dialogs (from the services and from the
 * sync server), short notices, and text to speak.
 */
class AppMessagesReceiver extends BroadcastReceiver {

	/**
	 * Static so that text-to-speech is set up once per process, even though a new receiver is
	 * built on every resume.
	 */
	private static boolean mowaUruchomiona = false;
	private final Activity activity;

	AppMessagesReceiver(Activity activity) {
		this.activity = activity;
		if (!mowaUruchomiona) {
			GlosowoUtils.initTextToSpeach(activity.getApplicationContext());
			mowaUruchomiona = true;
		}
	}

	void register() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("showAppPlainDialog");
		filter.addAction("display_message_from_server");
		filter.addAction("showTopNotify");
		filter.addAction("powiedzTekst");
		// These are local broadcasts, so only senders inside this app's process reach the
		// receiver.
		LocalBroadcastManager.getInstance(activity).registerReceiver(this, filter);
	}

	void unregister() {
		LocalBroadcastManager.getInstance(activity).unregisterReceiver(this);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals("showAppPlainDialog")) {
			new AlertDialog.Builder(activity).setTitle(intent.getStringExtra("title"))
					.setMessage(intent.getStringExtra("message")).setPositiveButton("OK", null).show();
		} else if (action.equals("display_message_from_server")) {
			// A server message is titled with its username extra.
			new AlertDialog.Builder(activity).setTitle(intent.getStringExtra("username"))
					.setMessage(intent.getStringExtra("message")).setPositiveButton("OK", null).show();
		} else if (action.equals("showTopNotify")) {
			// A title of GPS and a message of off show "GPS: off". A missing extra prints as null.
			Toast.makeText(activity, intent.getStringExtra("title") + ": " + intent.getStringExtra("message"), Toast.LENGTH_SHORT).show();
		} else if (action.equals("powiedzTekst")) {
			GlosowoUtils.convertTextToSpeach(activity, intent.getStringExtra("tekst"));
		}
	}
}
