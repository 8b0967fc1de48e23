/*
 * Tests PobierzZMySQL_service against the Synchronizacja stub, whose socket and RFID addresses go
 * into the preferences. Once the device has registered with the stub under its ANDROID_ID, the
 * stub pushes named messages with wyslij, and the test waits on the replies recorded by odebrane.
 * The second test adds the TransWS stub and PobierzZRUOM_service, so a day named by the stub turns
 * into a route request.
 */
package pl.welvilor.smieciarka.synchronizacja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.time.Duration;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import pl.welvilor.smieciarka.DaneTestowe;
import pl.welvilor.smieciarka.nowe.rozpoczecie_pracy.RozpoczeciePracy;
import pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service;
import pl.welvilor.smieciarka.provider.ProviderMD;
import stubs.servers.Synchronizacja;
import stubs.servers.TransWS;

@RunWith(RobolectricTestRunner.class)
public class SynchronizacjaTest
{
	private static final String RFID = "E2000017221101441890ABCD";

	/**
	 * Reads czyOk of the property tagged with RFID; the test inserts exactly one such row.
	 */
	private static int czyOk(Application app)
	{
		Cursor c = app.getContentResolver().query(ProviderMD.PosesjeTMD.CONTENT_URI, new String[] { "czyOk" }, "rfid=?", new String[] { RFID }, null);
		c.moveToFirst();
		int ok = c.getInt(0);
		c.close();
		return ok;
	}

	@Test
	public void serverSetsPreferenceReadsSettingsAndPolledRfidMarksProperty() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Synchronizacja serwer = new Synchronizacja();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		prefs.edit().putBoolean("use_rfid_reader", true).putString("synchro_socket_url", serwer.socketUrl()).putString("synchro_rfid_url", serwer.rfidUrl()).commit();
		ContentValues posesja = new ContentValues();
		posesja.put("rfid", RFID);
		posesja.put("czyOk", 0);
		app.getContentResolver().insert(ProviderMD.PosesjeTMD.CONTENT_URI, posesja);

		// This ANDROID_ID is the device id the stub must list in urzadzenia and receive in
		// replies.
		Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "tablet-7");
		Robolectric.buildActivity(RozpoczeciePracy.class).setup();
		ServiceController<PobierzZMySQL_service> s = Robolectric.buildService(PobierzZMySQL_service.class, DaneTestowe.uruchomionaUsluga(PobierzZMySQL_service.class)).create().startCommand(0, 1);
		String id = "tablet-7";
		assertTrue(DaneTestowe.czekaj(() -> serwer.urzadzenia.contains(id)));

		// Pushes an int preference; the app saves it and answers with its device id and the key.
		serwer.wyslij("tablet_preference", Map.of("key", "keep_days", "value", "3", "type", "int"));
		assertTrue(DaneTestowe.czekaj(() -> serwer.odebrane("tablet_preference_change_saved").size() == 1));
		assertEquals(Arrays.asList(id, "keep_days"), serwer.odebrane("tablet_preference_change_saved").get(0));
		// The default of 1 would show that the value was never written.
		assertEquals(3, prefs.getInt("keep_days", 1));

		serwer.wyslij("daj_wszystkie_ustawienia_tabletu");
		assertTrue(DaneTestowe.czekaj(() -> serwer.odebrane("tablet_wszystkie_ustawienia").size() == 1));
		// The reply's second element is the settings list, which must contain keep_days in the
		// same key, value and type form it arrived in.
		assertTrue(((List<?>) serwer.odebrane("tablet_wszystkie_ustawienia").get(0).get(1)).contains(Map.of("key", "keep_days", "value", "3", "type", "int")));

		serwer.dodajRfid(RFID);
		// Adding the tag to the stub lets the RFID poll find it. Each check advances the main
		// looper by a second until the property reads czyOk 1.
		assertTrue(DaneTestowe.czekaj(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return czyOk(app) == 1;
		}));
		s.destroy();
		serwer.stop();
	}

	/** The server names a day: TransWS is asked for that day's routes alone. */
	@Test
	public void serverDownloadsTheRoutesOfTheDayItNames() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		TransWS ws = DaneTestowe.uruchom(app);
		Synchronizacja serwer = new Synchronizacja();
		// Route download at the start of work is off, so the only GetSmieTrasy call is the one the
		// stub asks for. days_ahead is set to 2, yet the request must carry 0.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("use_rfid_reader", true).putString("synchro_socket_url", serwer.socketUrl())
				.putBoolean("pobierz_trasy_przy_rozpoczeciu_pracy", false).putInt("days_ahead", 2).commit();
		Robolectric.buildActivity(RozpoczeciePracy.class).setup();
		ServiceController<PobierzZMySQL_service> s = Robolectric.buildService(PobierzZMySQL_service.class, DaneTestowe.uruchomionaUsluga(PobierzZMySQL_service.class)).create().startCommand(0, 1);
		ServiceController<PobierzZRUOM_service> z = Robolectric.buildService(PobierzZRUOM_service.class, DaneTestowe.uruchomionaUsluga(PobierzZRUOM_service.class)).create().startCommand(0, 1);
		assertTrue(DaneTestowe.czekaj(() -> !serwer.urzadzenia.isEmpty()));

		// The named day is three days ahead, formatted as MM/dd/yyyy in the US locale.
		String dzien = new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date(System.currentTimeMillis() + 3 * 24 * 3600 * 1000L));
		serwer.wyslij("pobierz_trasy_na_dzien", Map.of("dzien", dzien));
		assertTrue(DaneTestowe.czekaj(() -> ws.odebrane("GetSmieTrasy").size() == 1));
		// The request carries that exact date and 0 days ahead.
		assertEquals(dzien + " 0", ws.odebrane("GetSmieTrasy").get(0).get("data") + " " + ws.odebrane("GetSmieTrasy").get(0).get("dniNaprzod"));
		z.destroy();
		s.destroy();
		serwer.stop();
		ws.stop();
	}
}
