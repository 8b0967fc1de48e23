/*
 * Handles one list per run on the IntentService worker thread. onStartCommand admits a start only
 * when no run is in progress. onHandleIntent then queries the unplaced rows and passes each
 * distinct address to GeocodeOneService.geokoduj, which writes the position to all matching rows.
 * The static flag dziala is shared: the main thread sets and clears it, and the worker checks it
 * before each row.
 */
package pl.welvilor.smieciarka.services.get;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.database.Cursor;
import android.location.Geocoder;
import android.support.v4.content.LocalBroadcastManager;

import java.util.HashSet;
import java.util.Set;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.provider.ProviderMD.PosesjeTMD;

/**
 * Geocodes every address of a list (extra "trackId") that has no position yet, as GeocodeOneService
 * does one, with a progress notification under the globe icon. Sends the local broadcast "geocode-all"
 * with "message" "Start", "Koniec", or "Już działa" when started again while it runs; stopService
 * ends it after the address in hand.
 */
public class GeocodeAllService extends IntentService {

	/**
	 * A fixed id, so each notify replaces the same notification and cancel removes it.
	 */
	private static final int NOTIFICATION_ID = 7;
	/**
	 * volatile so that the worker's loop sees a clear made by onDestroy on the main thread at its
	 * next check.
	 */
	private static volatile boolean dziala = false;
	private Cursors cursors = new Cursors();
	private Geocoder geocoder;

	public GeocodeAllService() {
		super("GeocodeAllService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		geocoder = new Geocoder(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A second start while a run is in progress is dropped, not queued, and START_NOT_STICKY
		// keeps it from being redelivered.
		if (dziala) {
			wyslij("Już działa");
			return START_NOT_STICKY;
		}
		dziala = true;
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		wyslij("Start");
		String idListy = intent.getStringExtra("trackId");
		Cursor c = getContentResolver().query(PosesjeTMD.CONTENT_URI, new String[] { "miasto", "ulica", "nr" },
				"id_listy=? AND IFNULL(dl_geogr,'') IN ('','0','0.0')", new String[] { idListy }, null);
		NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		Notification.Builder powiadomienie = new Notification.Builder(this).setSmallIcon(R.drawable.ic_action_web_site)
				.setContentTitle("Geokodowanie listy " + idListy).setOngoing(true);
		Set<String> zrobione = new HashSet<String>();
		while (dziala && c.moveToNext()) {
			String miasto = cursors.getStringFromCursor(c, "miasto");
			String ulica = cursors.getStringFromCursor(c, "ulica");
			String nr = cursors.getStringFromCursor(c, "nr");
			// The position is zero-based, so the bar shows 0 of n at the first address and n-1 of
			// n at the last.
			nm.notify(NOTIFICATION_ID, powiadomienie.setProgress(c.getCount(), c.getPosition(), false)
					.setContentText(miasto + " " + ulica + " " + nr).build());
			// Rows with the same city, street and number are looked up once, because geokoduj
			// writes to all of them: three rows of one address make one Geocoder call. A failed
			// lookup returns false and the loop goes on.
			if (zrobione.add(miasto + "|" + ulica + "|" + nr))
				GeocodeOneService.geokoduj(this, geocoder, idListy, miasto, ulica, nr);
		}
		c.close();
		nm.cancel(NOTIFICATION_ID);
		// Cleared before Koniec is sent, so a start made right after that broadcast is accepted.
		dziala = false;
		wyslij("Koniec");
	}

	@Override
	public void onDestroy() {
		// Stops the loop at its next check when the service is stopped mid-run.
		dziala = false;
		super.onDestroy();
	}

	private void wyslij(String message) {
		Intent intent = new Intent("geocode-all");
		intent.putExtra("message", message);
		LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
	}
}
