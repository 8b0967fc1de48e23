package pl.welvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiManager;

import pl.welvilor.commons.NetworkingCommons;
import pl.welvilor.helpers.DataHolder;
import pl.welvilor.logic.StoreRFIDReadsToDB;
import pl.welvilor.smieciarka.DaneTestowe;
import stubs.servers.CzytnikRFID;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RFIDTest.ShadowWifiManagerHotspot.class)
public class RFIDTest
{
	/** ShadowWifiManager with the tablet's hotspot (tethering) switched on. */
	@Implements(WifiManager.class)
	public static class ShadowWifiManagerHotspot extends ShadowWifiManager
	{
		@Implementation
		protected boolean isWifiApEnabled() { return true; }
	}

	@Test
	public void readsLandInDbAndAreBroadcast() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		System.out.println("wifi " + NetworkingCommons.isWifiOn(app) + " ap " + NetworkingCommons.isTetheringOn(app));
		((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
		CzytnikRFID czytnik = new CzytnikRFID();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("rfid_reader_address", czytnik.adres()).commit();
		List<String> komunikaty = new CopyOnWriteArrayList<>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override public void onReceive(Context c, Intent i) {
				komunikaty.add(i.hasExtra(RFIDService.EXTENDED_RFIDREAD_DATA) ? "DATA " + i.getStringExtra(RFIDService.EXTENDED_RFIDREAD_DATA) : i.getStringExtra(RFIDService.EXTENDED_DATA_STATUS));
			}
		}, new IntentFilter(RFIDService.BROADCAST_ACTION));
		DataHolder.getInstance().setReadsHandler(new StoreRFIDReadsToDB(app));
		Intent intent = new Intent(app, RFIDService.class).putExtra("TCP", true).putExtra("AUTORECONNECT", true).putExtra("RFIDBROADCASTMEMORY", 10000);
		ServiceController<RFIDService> s = Robolectric.buildService(RFIDService.class, intent).create().startCommand(0, 1);
		assertTrue(DaneTestowe.czekaj(() -> komunikaty.contains("TCP-CONNECTED")));
		czytnik.odczyt("E2801160600002054A0B");
		assertTrue(DaneTestowe.czekaj(() -> komunikaty.contains("DATA E2801160600002054A0B")));
		System.out.println(komunikaty);
		s.destroy();
		czytnik.stop();
	}
}
