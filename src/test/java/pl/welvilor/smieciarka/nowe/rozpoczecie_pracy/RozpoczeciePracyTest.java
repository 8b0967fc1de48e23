/*
 * Robolectric tests of the RozpoczeciePracy start-of-work screen in a landscape tablet
 * configuration, run against a TransWS stub that start() launches before each test and stop()
 * shuts down after it. Each test opens the screen through uruchom(), which checks that the
 * activity asked for PobierzZRUOM_service and then delivers that start to a service controller
 * made in start(). It then waits until the screen reports the routes fetched and the work
 * finished. Results are checked as content provider row counts through ile() and as screen state:
 * the user picker, the start button and the screen that opens next.
 */
package pl.welvilor.smieciarka.nowe.rozpoczecie_pracy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.welvilor.smieciarka.DaneTestowe;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.ekran_glowny.Main;
import pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service;
import pl.welvilor.smieciarka.provider.ProviderMD;
import stubs.servers.TransWS;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class RozpoczeciePracyTest
{
	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
	private TransWS ws;
	private ServiceController<PobierzZRUOM_service> serwis;

	@Before
	public void start() throws Exception
	{
		ws = DaneTestowe.uruchom(RuntimeEnvironment.getApplication());
		// The service is only created here; its start command waits until uruchom() has seen the
		// activity request it, so the order stays request, then start.
		serwis = Robolectric.buildService(PobierzZRUOM_service.class).create();
	}

	@After
	public void stop()
	{
		serwis.destroy();
		ws.stop();
	}

	/** Opens the screen; the service it asks for starts (as Android would start it) and answers. */
	private RozpoczeciePracy uruchom()
	{
		RozpoczeciePracy a = Robolectric.buildActivity(RozpoczeciePracy.class).setup().get();
		// getNextStartedService takes the request off Robolectric's queue, so this check also
		// confirms the activity asked for the service at all.
		assertEquals(PobierzZRUOM_service.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
		serwis.startCommand(0, 1);
		// Both texts must match, because the route label alone can change before the whole fetch
		// finishes.
		DaneTestowe.czekaj(() -> tekst(a, R.id.tvTrasyText).equals("Trasy pobrane") && tekst(a, R.id.tvMessage).startsWith("Zakończone"));
		return a;
	}

	private static String tekst(RozpoczeciePracy a, int id)
	{
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * A null warunek counts every row in the table.
	 */
	private int ile(android.net.Uri uri, String warunek)
	{
		Cursor c = cr.query(uri, null, warunek, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void dataComesOldDataGoesAndStartOpensMain()
	{
		// A route dated 2000-01-01 and already marked sent; the fetch is expected to remove it
		// (see the nr_listy='77' count below).
		ContentValues stara = new ContentValues();
		stara.put("nr_listy", "77");
		stara.put("data_listy", "2000-01-01");
		stara.put("wyslana", "wyslano");
		cr.insert(ProviderMD.TrasyTableMetaData.CONTENT_URI, stara);

		RozpoczeciePracy a = uruchom();
		assertEquals(2, ile(ProviderMD.TrasyTableMetaData.CONTENT_URI, "data_real='" + DaneTestowe.dzis() + "'"));
		assertEquals(0, ile(ProviderMD.TrasyTableMetaData.CONTENT_URI, "nr_listy='77'"));
		assertEquals(2, ile(ProviderMD.KierowcyTMD.CONTENT_URI, null));
		assertEquals(3, ile(ProviderMD.PojemnikiTMD.CONTENT_URI, null));

		a.findViewById(R.id.tvMainTabletUser).performClick();
		ListView lista = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lvAdapter);
		assertEquals(1, lista.getAdapter().getCount());
		lista.performItemClick(null, 0, 0);
		// The item click posts work to the main looper, so the looper is drained before the
		// preference and label are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Jan Kowalski", PreferenceManager.getDefaultSharedPreferences(a).getString("tablet_user", null));
		assertEquals("Jan Kowalski", tekst(a, R.id.tvMainTabletUser));

		assertTrue(a.findViewById(R.id.btRozpocznij).isEnabled());
		a.findViewById(R.id.btRozpocznij).performClick();
		assertEquals(Main.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Start both opens Main and closes this screen.
		assertTrue(a.isFinishing());
	}

	@Test
	public void wrongPasswordShowsErrorAndKeepsStartOff()
	{
		// The wrong password is saved before the screen opens, so the automatic fetch fails and
		// shows the connection-error dialog; commit writes it before the fetch starts.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("web_service_password", "zle").commit();
		RozpoczeciePracy a = uruchom();
		AlertDialog blad = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Błąd połączenia!", shadowOf(blad).getTitle().toString());
		assertFalse(a.findViewById(R.id.btRozpocznij).isEnabled());

		// With the right password back, a manual fetch of all dictionaries must load both drivers
		// and enable start.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("web_service_password", DaneTestowe.HASLO).commit();
		a.findViewById(R.id.btPobierzWszystkieSlowniki).performClick();
		assertTrue(DaneTestowe.czekaj(() -> ile(ProviderMD.KierowcyTMD.CONTENT_URI, null) == 2 && a.findViewById(R.id.btRozpocznij).isEnabled()));
	}
}
