/*
 * Exercises the route and dictionary download of PobierzZRUOM_service against the TransWS stub,
 * which start launches and stop shuts down. Routes come through DaneTestowe.pobierzTrasy.
 * Dictionaries are requested by local broadcasts, and each one is answered by a status broadcast.
 * The ile helper counts matching provider rows and is how every table is checked.
 */
package pl.welvilor.smieciarka.nowe.transmisja_danych;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;
import java.util.List;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import pl.welvilor.smieciarka.DaneTestowe;
import pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service;
import pl.welvilor.smieciarka.provider.ProviderMD;
import stubs.servers.TransWS;

@RunWith(RobolectricTestRunner.class)
public class PobierzZRUOMTest {
	private final Application ctx = RuntimeEnvironment.getApplication();
	private TransWS ws;

	@Before
	public void start() throws Exception {
		ws = DaneTestowe.uruchom(ctx);
	}

	@After
	public void stop() {
		ws.stop();
	}

	/**
	 * Counts the rows of uri that match gdzie with its arguments; a null gdzie counts the whole
	 * table.
	 */
	private int ile(Uri uri, String gdzie, String... arg) {
		Cursor c = ctx.getContentResolver().query(uri, null, gdzie, arg, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void todaysRoutesAreDownloadedOnceAndConfirmed() {
		// The stub offers two routes for today on car S1. List 1001 has three undone properties,
		// each linked through unique_id_listy to its route's _id. List 1002 has two properties
		// with bag counts and a positive special_nrdomu_int.
		DaneTestowe.pobierzTrasy(ctx);
		assertEquals(2, ile(ProviderMD.TrasyTableMetaData.CONTENT_URI, "data_real = ? AND kod_sam = 'S1'", DaneTestowe.dzis()));
		assertEquals(3, ile(ProviderMD.PosesjeTMD.CONTENT_URI, "id_listy = '1001' AND czyOk = 0 AND unique_id_listy = "
				+ "(SELECT _id FROM trasy WHERE nr_listy = '1001')"));
		assertEquals(2, ile(ProviderMD.PosesjeTMD.CONTENT_URI, "id_listy = '1002' AND ilosc_zabr_work1 > 0 AND special_nrdomu_int > 0"));
		// The two lists are fetched by different calls, new_GetSmiePosesje for 1001 and
		// GetSmiePosesjeWorki for 1002, and each route is confirmed back to the stub with the
		// value 0.
		assertEquals("1001", ws.odebrane("new_GetSmiePosesje").get(0).get("nrListy"));
		assertEquals("1002", ws.odebrane("GetSmiePosesjeWorki").get(0).get("nrListy"));
		assertEquals("0", ws.zatwierdzone.get("1001"));
		assertEquals("0", ws.zatwierdzone.get("1002"));
		assertEquals(3, ile(ProviderMD.PojemnikiTMD.CONTENT_URI, null));

		// A second download leaves 2 routes and 5 properties, 3 plus 2, so no rows are duplicated.
		DaneTestowe.pobierzTrasy(ctx);
		assertEquals(2, ile(ProviderMD.TrasyTableMetaData.CONTENT_URI, null));
		assertEquals(5, ile(ProviderMD.PosesjeTMD.CONTENT_URI, null));
	}

	@Test
	public void wrongPasswordLeavesTablesAndShowsTheError() {
		// Stores the password zle, with which the download is expected to fail.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("web_service_password", "zle").commit();
		List<String> okna = new ArrayList<>();
		LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
			@Override public void onReceive(Context c, Intent i) { okna.add(i.getStringExtra("message")); }
		}, new IntentFilter("showAppPlainDialog"));
		// Neither table gets rows. The failure reaches the user as exactly one showAppPlainDialog
		// broadcast whose message begins with the abort text and contains ERROR:.
		DaneTestowe.pobierzTrasy(ctx);
		assertEquals(0, ile(ProviderMD.TrasyTableMetaData.CONTENT_URI, null));
		assertEquals(0, ile(ProviderMD.PosesjeTMD.CONTENT_URI, null));
		assertEquals(1, okna.size());
		assertTrue(okna.get(0), okna.get(0).startsWith("Pobieranie tras przerwane.") && okna.get(0).contains("ERROR:"));
	}

	@Test
	public void dictionaryRequestsFillTheirTables() {
		// Each request is sent right after its status action joins the filter, and the receiver is
		// registered only after all three have been sent.
		ServiceController<PobierzZRUOM_service> s = Robolectric.buildService(PobierzZRUOM_service.class).create().startCommand(0, 1);
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(ctx);
		Set<String> skonczone = new HashSet<>();
		IntentFilter f = new IntentFilter();
		for (String slownik : new String[] { "pojemnikow", "kierowcow", "posesji" }) {
			f.addAction("pobieranieZRUOM-status-pobierania-slownik-" + slownik);
			lbm.sendBroadcast(new Intent("pobierzZRUOM-pobierz-slownik-" + slownik));
		}
		lbm.registerReceiver(new BroadcastReceiver() {
			@Override public void onReceive(Context c, Intent i) { if (!i.getBooleanExtra("status", true)) skonczone.add(i.getAction()); }
		}, f);
		// The wait ends when each of the three dictionaries has reported a false status.
		assertTrue(DaneTestowe.czekaj(() -> skonczone.size() == 3));
		s.destroy();
		// Expected results are three visible container types, one row of the expected name flagged
		// as a driver, and three property dictionary rows.
		assertEquals(3, ile(ProviderMD.PojemnikiTMD.CONTENT_URI, "pokaz = 1"));
		assertEquals(1, ile(ProviderMD.KierowcyTMD.CONTENT_URI, "nazwa = 'Jan Kowalski' AND kierowca = 1"));
		assertEquals(3, ile(ProviderMD.SlownikPosesjiTMD.CONTENT_URI, null));
	}
}
