/*
 * Checks that starting work with get_gps_at_start set leads GpsBackgroundService to store a GPS
 * fix. The test grants fine location, seeds the battery broadcast, opens RozpoczeciePracy, starts
 * the service by hand and feeds one location through the shadow LocationManager. After idling the
 * main looper, it expects one GpsTrackTMD row with the same coordinates and the gps_status
 * preference holding the string true.
 */
package pl.welvilor.smieciarka.services;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import pl.welvilor.smieciarka.DaneTestowe;
import pl.welvilor.smieciarka.nowe.rozpoczecie_pracy.RozpoczeciePracy;
import pl.welvilor.smieciarka.provider.ProviderMD;

@RunWith(RobolectricTestRunner.class)
public class GpsNaStarcieTest
{
	@Test
	public void startOfWorkStartsGpsWhoseFixIsStored()
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("get_gps_at_start", true).commit();
		// the battery state that Android always keeps as a sticky broadcast
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));

		Robolectric.buildActivity(RozpoczeciePracy.class).setup();
		// The service is built from the intent DaneTestowe.uruchomionaUsluga gives for it and
		// started with start id 1.
		ServiceController<GpsBackgroundService> s = Robolectric.buildService(GpsBackgroundService.class, DaneTestowe.uruchomionaUsluga(GpsBackgroundService.class)).create().startCommand(0, 1);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(52.2461);
		fix.setLongitude(17.0869);
		fix.setTime(System.currentTimeMillis());
		shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
		// Idling lets the location listener handle the simulated fix before the table is read.
		shadowOf(Looper.getMainLooper()).idle();

		Cursor c = app.getContentResolver().query(ProviderMD.GpsTrackTMD.CONTENT_URI, new String[] { "lat", "lon" }, null, null, null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		// Coordinates are read back as text and must match the decimals set on the fix exactly.
		assertEquals("52.2461", c.getString(0));
		assertEquals("17.0869", c.getString(1));
		c.close();
		assertEquals("true", PreferenceManager.getDefaultSharedPreferences(app).getString("gps_status", ""));
		s.destroy();
	}
}
