/*
 * Runs `DataExchange` against a `TransWS` server that expects the password "tajne". Tests seed it
 * with `dodaj(table, key, value, ...)` and read what it received through `odebrane` and
 * `zatwierdzone`. `de` builds each client from a URL, a password and car S1. Success is reported
 * either as the text "Połączono", as `getSentError` equal to "1", or as a non-empty list or true.
 * Failures give error text, empty lists or false.
 */
package pl.welvilor.smieciarka.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.welvilor.smieciarka.entities.Parametry;
import pl.welvilor.smieciarka.entities.Posesje2;
import pl.welvilor.smieciarka.entities.Skladowiska;
import pl.welvilor.smieciarka.entities.Trasy2;
import pl.welvilor.smieciarka.entities.WebServiceResultSet;
import pl.welvilor.smieciarka.provider.ProviderMD;
import stubs.servers.TransWS;

@RunWith(RobolectricTestRunner.class)
public class DataExchangeTest {
	private TransWS ws;

	@Before
	public void start() throws Exception {
		// A new server per test, stopped in `stop`.
		ws = new TransWS("tajne");
	}

	@After
	public void stop() {
		ws.stop();
	}

	private DataExchange de(String url, String haslo) {
		Parametry p = new Parametry();
		p.urlTransWS = url;
		p.psswdTransWS = haslo;
		p.kodSam = "S1";
		return new DataExchange(p, RuntimeEnvironment.getApplication());
	}

	/**
	 * Runs the eleven connection checks and returns their messages in call order.
	 */
	private static String[] testy(DataExchange de) {
		return new String[] { de.TestGetPalmSmieSkladowiska(), de.TestGetSmiePojemniki("P"), de.TestGetSmieKodyOdpadow(),
				de.TestGetCarsData(), de.TestGetPalmSmieNiezgodnosci(), de.TestGetSmieWorki(), de.TestGetSmieSlownikPosesji(1, 1),
				de.TestGetSmieSlownikPosesjiFirmy(1, 1), de.TestGetSmieSlownikUlic(1, 1), de.TestGetSmieTrasy(), de.TestUploadImage() };
	}

	@Test
	public void elevenServerChecksPassAndFailOnClosedPort() {
		for (String wynik : testy(de(ws.url(), "tajne")))
			assertEquals("Połączono", wynik);
		// After the stop the same URL refuses connections, and each check returns the exception
		// text instead of "Połączono".
		ws.stop();
		for (String wynik : testy(de(ws.url(), "tajne")))
			assertTrue(wynik, wynik.contains("Connection refused"));
	}

	@Test
	public void dictionaryComesFromServerAndEmptyDictionaryIsEmptyList() {
		// The full name holds '<', '&' and Polish letters, which must come back unchanged.
		ws.dodaj("skladowiska", "Kod", "S07", "NazwaSkrot", "Łężyca", "NazwaPelna", "Składowisko <Łężyca> & sortownia");
		DataExchange de = de(ws.url(), "tajne");
		List<Skladowiska> s = de.GetPalmSmieSkladowiska();
		assertEquals(1, s.size());
		assertEquals("S07", s.get(0).getKod());
		assertEquals("Składowisko <Łężyca> & sortownia", s.get(0).getNazwaPelna());
		// A dictionary with no rows on the server yields an empty list.
		assertTrue(de.GetSmieWorki().isEmpty());
	}

	@Test
	public void routeAndItsPropertiesAreDownloaded() {
		String dzis = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		// Two routes for today, one for S1 and one for S2; asking for S1 must return only 9001.
		ws.dodaj("trasy", "IdListy", "9001", "NumerListy", "77", "KodSam", "S1", "DataRelizacji", dzis, "CzySegreg", "1", "Frakcja1", "3");
		ws.dodaj("trasy", "IdListy", "9002", "NumerListy", "78", "KodSam", "S2", "DataRelizacji", dzis);
		ws.dodaj("posesje", "PosesjeID", "501", "PosesjeIdListy", "77", "PosesjeUlica", "Polna", "PosesjeIloscZabranych", "2");
		ws.dodaj("posesje", "PosesjeID", "502", "PosesjeIdListy", "77", "PosesjeUlica", "Leśna", "PosesjeIloscZabranych", "0");
		DataExchange de = de(ws.url(), "tajne");

		// The date is sent as MM/dd/yyyy while the server rows hold yyyy-MM-dd, which comes back
		// unchanged.
		WebServiceResultSet r = de.GetSmieTrasy(new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(new Date()), "S1", "0");
		assertEquals("1", r.getSentError());
		List<Trasy2> trasy = (List<Trasy2>) r.getSentObject();
		assertEquals(1, trasy.size());
		Trasy2 t = trasy.get(0);
		assertEquals("9001", t.getIdListy());
		assertEquals(dzis, t.getDataRelizacji());
		assertEquals(3, t.getFrakcja1());
		assertEquals(2, t.getIlosc());

		// Properties come back in server order, each stamped with the given unique list id "12".
		List<Posesje2> p = de.GetSmiePosesjeWorki(t.getNumerListy(), "12", new int[] { 3, 0, 0, 0, 0 });
		assertEquals(2, p.size());
		assertEquals("Leśna", p.get(1).getPosesjeUlica());
		assertEquals(2, p.get(0).getPosesjeIloscZabranych());
		assertEquals("12", p.get(0).getPosesjeUniqueIdListy());
		assertEquals("77", p.get(0).getPosesjeIdListy());
		// The approval for list 77 with value "0" is recorded by the server.
		assertTrue(de.SetPalmSmieZatwierdzPobranie("77", "0"));
		assertEquals("0", ws.zatwierdzone.get("77"));
	}

	@Test
	public void wrongPasswordIsAFailure() {
		// With the wrong password the server answers status 500. The `new_` call returns that
		// text, the list call an empty list and the approval false.
		ws.dodaj("skladowiska", "Kod", "S07");
		DataExchange de = de(ws.url(), "zle");
		WebServiceResultSet r = de.new_GetSlownikSkladowisk();
		assertNotEquals("1", r.getSentError());
		assertTrue(r.getSentError(), r.getSentError().contains("status: 500"));
		assertTrue(de.GetPalmSmieSkladowiska().isEmpty());
		assertFalse(de.SetPalmSmieZatwierdzPobranie("77", "0"));
	}

	@Test
	public void propertyDictionaryPageIsStoredByDataExchange() {
		ws.dodaj("slownik_posesji", "IdPos", "1", "Miasto", "Kórnik", "Ulica", "Polna", "NrDomu", "3");
		ws.dodaj("slownik_posesji", "IdPos", "2", "Miasto", "Kórnik", "Ulica", "Leśna", "NrDomu", "5a");
		// Page 1 with size 5000 takes both rows; the count comes back in `getSentObject` and the
		// rows are already in the provider.
		WebServiceResultSet r = de(ws.url(), "tajne").new_GetSlownikPosesji_insert_immediatelly(1, 5000);
		assertEquals("1", r.getSentError());
		assertEquals(2, r.getSentObject());
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(ProviderMD.SlownikPosesjiTMD.CONTENT_URI, null,
				"id_posesji = ? AND nrdomu = ?", new String[] { "2", "5a" }, null);
		assertEquals(1, c.getCount());
		c.close();
	}

	@Test
	public void sentPropertiesAreMarkedAndRefusedOnesStay() {
		// The server knows route 77 but not 99. Of the three properties inserted, two are on 77.
		ws.dodaj("trasy", "NumerListy", "77", "KodSam", "S1");
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		for (String lista : new String[] { "77", "77", "99" }) {
			ContentValues v = new ContentValues();
			v.put("id_listy", lista);
			v.put("ulica", "Polna");
			cr.insert(ProviderMD.PosesjeTMD.CONTENT_URI, v);
		}
		Cursor c = cr.query(ProviderMD.PosesjeTMD.CONTENT_URI, null, "wyslano <> 1", null, "_id");
		ProgressDialog pd = new ProgressDialog(RuntimeEnvironment.getApplication());
		// Result index 0 counts sent properties and index 1 refused ones. The main-looper
		// `Handler` receives anything the send posts.
		Integer[] r = de(ws.url(), "tajne").setPalmSmiePosesje2(true, c, pd, 0, new Handler(Looper.getMainLooper()));
		c.close();
		// Runs what was posted to the main looper before the progress and counts are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, (int) r[0]);
		assertEquals(1, (int) r[1]);
		assertEquals(2, pd.getProgress());
		assertEquals("Polna", ws.odebrane("SetPalmSmiePosesje").get(0).get("ulica"));
		// Only the two properties on list 77 are marked sent; the one on list 99 stays unsent.
		c = cr.query(ProviderMD.PosesjeTMD.CONTENT_URI, null, "wyslano = 1", null, null);
		assertEquals(2, c.getCount());
		c.close();
	}
}
