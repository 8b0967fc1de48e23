package pl.welvilor.smieciarka.services.get;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.provider.ProviderMD.PosesjeTMD;

/**
 * Geocodes the address of one property (extra "propId", a posesje _id) with Android's Geocoder and
 * writes the position to every row of that address on its list: dl_geogr the latitude and
 * szer_geogr the longitude, as the route screen's map reads them, and their sines and cosines for
 * the distances.
 */
public class GeocodeOneService extends IntentService {

	private static Cursors cursors = new Cursors();
	private Geocoder geocoder;

	public GeocodeOneService() {
		super("GeocodeOneService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		geocoder = new Geocoder(this);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Cursor c = getContentResolver().query(PosesjeTMD.CONTENT_URI, new String[] { "id_listy", "miasto", "ulica", "nr" },
				"_id=?", new String[] { intent.getStringExtra("propId") }, null);
		// An unknown _id does nothing.
		if (c.moveToFirst())
			geokoduj(this, geocoder, cursors.getStringFromCursor(c, "id_listy"), cursors.getStringFromCursor(c, "miasto"),
					cursors.getStringFromCursor(c, "ulica"), cursors.getStringFromCursor(c, "nr"));
		c.close();
	}

	/**
	 * False when the Geocoder finds nothing or fails. From Android 13 it answers through a listener (the
	 * blocking call is deprecated there); the service's own thread waits for the answer.
	 */
	static boolean geokoduj(Context ctx, Geocoder geocoder, String idListy, String miasto, String ulica, String nr) {
		try {
			// Built as "ulica nr, miasto".
			String adres = ulica + " " + nr + ", " + miasto;
			final List<Address> adresy = new ArrayList<Address>();
			if (Build.VERSION.SDK_INT >= 33) {
				final CountDownLatch odpowiedz = new CountDownLatch(1);
				geocoder.getFromLocationName(adres, 1, new Geocoder.GeocodeListener() {
					// The result list may be empty, which makes the method return false.
					@Override public void onGeocode(List<Address> znalezione) { adresy.addAll(znalezione); odpowiedz.countDown(); }
					@Override public void onError(String blad) { odpowiedz.countDown(); }
				});
				// Waits at most 30 s. On timeout the list is usually still empty, and the method
				// returns false.
				odpowiedz.await(30, TimeUnit.SECONDS);
			} else
				adresy.addAll(geocoder.getFromLocationName(adres, 1));
			if (adresy.isEmpty())
				return false;
			// Only the first match is used, since at most one is asked for.
			double lat = adresy.get(0).getLatitude(), lon = adresy.get(0).getLongitude();
			ContentValues values = new ContentValues();
			values.put("dl_geogr", Double.toString(lat));
			values.put("szer_geogr", Double.toString(lon));
			// Precomputed so that najblizsze_punkty can rank by distance with products and sums
			// only. Example: latitude 0 gives sin 0 and cos 1.
			values.put("sin_lat_rad", Math.sin(Math.toRadians(lat)));
			values.put("cos_lat_rad", Math.cos(Math.toRadians(lat)));
			values.put("sin_lon_rad", Math.sin(Math.toRadians(lon)));
			values.put("cos_lon_rad", Math.cos(Math.toRadians(lon)));
			// Only rows whose list, city, street and number match exactly are updated.
			ctx.getContentResolver().update(PosesjeTMD.CONTENT_URI, values, "id_listy=? AND miasto=? AND ulica=? AND nr=?",
					new String[] { idListy, miasto, ulica, nr });
			return true;
		} catch (Exception e) {
			// Any failure, whether network, Geocoder or an interrupted wait, gives false.
			return false;
		}
	}
}
