/*
 * Tests the RFID reader service against a Bluetooth socket and a TCP reader from the test stubs.
 * Each read tag must be broadcast and its per-route count stored in the reads handler that
 * DataHolder holds. sluchaj collects every broadcast of the service in arrival order, and odczyty
 * reads a stored count back, so each test can assert on both. The hotspot shadow is installed for
 * every test, and the database manager is reset after each one.
 */
package pl.welvilor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.wifi.WifiManager;
import android.preference.PreferenceManager;

import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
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
import org.robolectric.util.ReflectionHelpers;

import pl.welvilor.helpers.DataHolder;
import pl.welvilor.logic.DatabaseManager;
import pl.welvilor.logic.ManageRFIDReadsForTrasa;
import pl.welvilor.logic.StoreRFIDReadsToDB;
import pl.welvilor.smieciarka.DaneTestowe;
import pl.welvilor.smieciarka.nowe.rozpoczecie_pracy.RozpoczeciePracy;
import pl.welvilor.smieciarka.services.GpsBackgroundService;
import pl.welvilor.smieciarka.services.get.GetUpdateBackgroundService;
import pl.welvilor.smieciarka.synchronizacja.PobierzZMySQL_service;
import stubs.servers.CzytnikRFID;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RFIDTest.ShadowWifiManagerHotspot.class)
public class RFIDTest
{
	/** The tablet's hotspot on: the stock shadow leaves isWifiApEnabled to the framework, whose Wi-Fi binder stub answers AP state 0. */
	@Implements(WifiManager.class)
	public static class ShadowWifiManagerHotspot extends ShadowWifiManager
	{
		@Implementation
		protected boolean isWifiApEnabled() { return true; }
	}

	@After
	public void zwolnijBaze()
	{
		// DatabaseManager keeps its first helper, and with it this test's database, for the whole process
		ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
	}

	/**
	 * Returns the count column of the summary row whose tag matches, taken from the handler's
	 * current route. A tag not yet read gives 0.
	 */
	private static int odczyty(String tag)
	{
		ManageRFIDReadsForTrasa m = DataHolder.getInstance().getReadsHandler();
		Cursor c = m.getReadsSummary(m.getTrasa());
		int n = 0;
		while (c.moveToNext())
			if (c.getString(0).equals(tag))
				n = c.getInt(1);
		c.close();
		return n;
	}

	/** The reader service's broadcasts: statuses and read tag ids. */
	private static List<String> sluchaj(Application app)
	{
		List<String> komunikaty = new CopyOnWriteArrayList<>();
		app.registerReceiver(new BroadcastReceiver() {
			@Override public void onReceive(Context c, Intent i) {
				// Adds one entry per broadcast: the read tag id when the intent carries one,
				// otherwise the status text. Statuses and tags therefore share one ordered list.
				komunikaty.add(i.hasExtra(RFIDService.EXTENDED_RFIDREAD_DATA) ? i.getStringExtra(RFIDService.EXTENDED_RFIDREAD_DATA) : i.getStringExtra(RFIDService.EXTENDED_DATA_STATUS));
			}
		}, new IntentFilter(RFIDService.BROADCAST_ACTION));
		return komunikaty;
	}

	@Test
	public void readerOverBluetoothIsReadThroughBTServices() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		shadowOf(adapter).setEnabled(true);
		List<String> komunikaty = sluchaj(app);
		// Reads must land in a database-backed handler, because odczyty queries whatever handler
		// DataHolder holds.
		DataHolder.getInstance().setReadsHandler(new StoreRFIDReadsToDB(app));
		ServiceController<RFIDService> s = Robolectric.buildService(RFIDService.class,
				new Intent().putExtra("BT", true).putExtra("MAC", "00:11:22:33:44:55")).create().startCommand(0, 1);
		assertTrue(DaneTestowe.czekaj(() -> komunikaty.contains("BT-CONNECTED")));
		// Opens an RFCOMM socket to the same address with the standard Serial Port Profile UUID.
		// The test expects the service to decode the frame fed into its input into this tag id.
		BluetoothSocket gniazdo = adapter.getRemoteDevice("00:11:22:33:44:55").createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
		shadowOf(gniazdo).getInputStreamFeeder().write(CzytnikRFID.ramka("E2801170200002B7B8B9"));
		// The tag must arrive both as a broadcast and as a stored count of 1.
		assertTrue(DaneTestowe.czekaj(() -> komunikaty.contains("E2801170200002B7B8B9")));
		assertEquals(1, odczyty("E2801170200002B7B8B9"));
		s.destroy();
	}

	@Test
	public void startOfWorkStartsNothingThatIsSwitchedOff()
	{
		// With no preferences set, starting work must request none of the four services.
		// uruchomionaUsluga returns null once no recorded start request matches.
		Robolectric.buildActivity(RozpoczeciePracy.class).setup();
		for (Class<?> k : new Class<?>[] { RFIDService.class, PobierzZMySQL_service.class, GetUpdateBackgroundService.class, GpsBackgroundService.class })
			assertNull(DaneTestowe.uruchomionaUsluga(k));
	}

	@Test
	public void startOfWorkStartsReaderWhoseReadsAreStoredAndBroadcast() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		CzytnikRFID czytnik = new CzytnikRFID();
		// commit writes synchronously, so the start screen finds run_rfid_reader and the reader's
		// address when it is set up.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("run_rfid_reader", true).putString("rfid_reader_address", czytnik.adres()).commit();
		List<String> komunikaty = sluchaj(app);
		Robolectric.buildActivity(RozpoczeciePracy.class).setup();
		// Robolectric only records start requests, so the service is built from the intent the
		// start screen recorded.
		ServiceController<RFIDService> s = Robolectric.buildService(RFIDService.class, DaneTestowe.uruchomionaUsluga(RFIDService.class)).create().startCommand(0, 1);
		assertTrue(DaneTestowe.czekaj(() -> komunikaty.contains("TCP-CONNECTED")));
		czytnik.odczyt("E2801170200002A1B2C3");
		// Reading the same tag again raises its count to 2 instead of adding a row, and a
		// different tag starts at 1.
		assertTrue(DaneTestowe.czekaj(() -> odczyty("E2801170200002A1B2C3") == 1));
		czytnik.odczyt("E2801170200002A1B2C3");
		assertTrue(DaneTestowe.czekaj(() -> odczyty("E2801170200002A1B2C3") == 2));
		czytnik.odczyt("E2801170200002D4E5F6");
		assertTrue(DaneTestowe.czekaj(() -> odczyty("E2801170200002D4E5F6") == 1));
		s.destroy();
		czytnik.stop();
		// A1B2C3 appears once although it was read twice, so a repeated read is stored but not
		// broadcast again. The exact list also fixes the status order from creation to
		// destruction.
		assertEquals(Arrays.asList("SERVICE_CREATED", "TCP-CONNECTING", "TCP-CONNECTED", "E2801170200002A1B2C3", "E2801170200002D4E5F6", "SERVICE_DESTROYED"), komunikaty);
	}
}
