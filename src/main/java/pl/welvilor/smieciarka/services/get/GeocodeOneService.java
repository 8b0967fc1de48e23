package pl.welvilor.smieciarka.services.get;

import android.app.IntentService;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;

import java.util.List;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.provider.ProviderMD.PosesjeTMD;

/**
 * Geocodes the address of one property (extra "propId", a posesje _id) with Android's Geocoder and
 * writes the position to every row of that address on its list: dl_geogr the latitude and
 * szer_geogr the longitude, as the route screen's map reads them.
 */
public class GeocodeOneService extends IntentService {

	private static Cursors cursors = new Cursors();

	public GeocodeOneService() {
		super("GeocodeOneService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		Cursor c = getContentResolver().query(PosesjeTMD.CONTENT_URI, new String[] { "id_listy", "miasto", "ulica", "nr" },
				"_id=?", new String[] { intent.getStringExtra("propId") }, null);
		if (c.moveToFirst())
			geokoduj(this, new Geocoder(this), cursors.getStringFromCursor(c, "id_listy"), cursors.getStringFromCursor(c, "miasto"),
					cursors.getStringFromCursor(c, "ulica"), cursors.getStringFromCursor(c, "nr"));
		c.close();
	}

	/** False when the Geocoder finds nothing or fails. */
	static boolean geokoduj(Context ctx, Geocoder geocoder, String idListy, String miasto, String ulica, String nr) {
		try {
			List<Address> adresy = geocoder.getFromLocationName(ulica + " " + nr + ", " + miasto, 1);
			if (adresy == null || adresy.isEmpty())
				return false;
			ContentValues values = new ContentValues();
			values.put("dl_geogr", Double.toString(adresy.get(0).getLatitude()));
			values.put("szer_geogr", Double.toString(adresy.get(0).getLongitude()));
			ctx.getContentResolver().update(PosesjeTMD.CONTENT_URI, values, "id_listy=? AND miasto=? AND ulica=? AND nr=?",
					new String[] { idListy, miasto, ulica, nr });
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
