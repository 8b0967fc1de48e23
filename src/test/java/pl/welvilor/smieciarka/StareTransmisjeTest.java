/*
 * Robolectric tests of the older transfer screens against the TransWS and Www stubs. They cover
 * route download into staging tables and moving a chosen route into work, dictionary downloads in
 * bulk and one by one, sending approved routes, trips and logs, and resending, previewing and
 * deleting historical routes. Results are read from tables through the content provider with ile
 * and sql, from the requests the stubs received through odebrane, and from dialog and toast text
 * through Robolectric shadows. trasaDoWyslania builds one worked, approved route with a trip, a
 * fix and a photo, which the send tests share.
 */
package pl.welvilor.smieciarka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Map;

import javax.imageio.ImageIO;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import com.example.android.listviewdragginganimation.ListViewDraggingAnimation;

import pl.welvilor.smieciarka.provider.ProviderMD;
import stubs.servers.TransWS;
import stubs.servers.Www;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class StareTransmisjeTest {
	private final Application ctx = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = ctx.getContentResolver();
	/**
	 * TransWS stub that serves routes and dictionaries; its zatwierdzone map records each route's
	 * acknowledgement.
	 */
	private TransWS ws;
	/**
	 * Www stub that takes the copies posted after sending.
	 */
	private Www www;

	@Before
	public void start() throws Exception {
		ws = DaneTestowe.uruchom(ctx);
		www = new Www();
	}

	@After
	public void stop() {
		www.stop();
		ws.stop();
	}

	/**
	 * Counts the rows matching gdzie, or all rows when gdzie is null, and closes the cursor.
	 */
	private int ile(Uri uri, String gdzie) {
		Cursor c = cr.query(uri, null, gdzie, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private String sql(String zapytanie) {
		// The selection holds a whole SELECT, and "customQuery" in the sort slot makes the
		// provider run it as written, as the calls below use it. Only the first column of the
		// first row is returned.
		Cursor c = cr.query(ProviderMD.TrasyTableMetaData.CONTENT_URI, null, zapytanie, null, "customQuery");
		c.moveToFirst();
		String w = c.getString(0);
		c.close();
		return w;
	}

	@Test
	public void oldDownloadStagesRoutesAndAddsTheChosenOneToWork() {
		PobierzDaneActivity a = Robolectric.buildActivity(PobierzDaneActivity.class).setup().get();
		a.findViewById(R.id.btnStartProgress).performClick();
		// The toast is shown once the whole download has finished.
		assertTrue(DaneTestowe.czekaj(() -> ShadowToast.showedToast("Pobieranie uko\ufffdczone")));
		// Two routes and five properties land in the staging tables. The stub records both routes
		// as acknowledged with "0".
		assertEquals(2, ile(ProviderMD.Trasy2TableMetaData.CONTENT_URI, null));
		assertEquals(5, ile(ProviderMD.Posesje2TableMetaData.CONTENT_URI, null));
		assertEquals("0", ws.zatwierdzone.get("1001"));
		assertEquals("0", ws.zatwierdzone.get("1002"));
		assertEquals(2, ile(ProviderMD.SkladowiskaTMD.CONTENT_URI, null));

		// Selecting the first route and pressing add moves it into the working tables.
		shadowOf((ListView) a.findViewById(R.id.listViewNewTrasy)).performItemClick(0);
		a.findViewById(R.id.buttonDodajTrase).performClick();
		// The three properties are moved and one route is left in staging.
		assertTrue(DaneTestowe.czekaj(() -> ile(ProviderMD.PosesjeTMD.CONTENT_URI, null) == 3 && ile(ProviderMD.Trasy2TableMetaData.CONTENT_URI, null) == 1));
		assertEquals(1, ile(ProviderMD.TrasyTableMetaData.CONTENT_URI, "nr_listy = '1001'"));
		// Each moved property points at the working route's _id through unique_id_listy and has a
		// positive special_nrdomu_int.
		assertEquals(3, ile(ProviderMD.PosesjeTMD.CONTENT_URI, "id_listy = '1001' AND unique_id_listy = (SELECT _id FROM trasy) AND special_nrdomu_int > 0"));

		// the server flags it for deletion while nothing of it is done: it goes with its properties
		ws.dodaj("trasy", "IdListy", "9001", "NumerListy", DaneTestowe.TRASA_ZMIESZANA, "Rejon", "Kórnik", "KodSam", DaneTestowe.SAMOCHOD, "Zmiana", "1",
				"DataListy", DaneTestowe.dzis(), "DataRelizacji", DaneTestowe.dzis(), "Wyslana", "niewyslano", "Zatwierdz", "niezatwierdzono", "DoUsuniecia", "true", "CzySegreg", "0");
		// The second download picks up the route flagged DoUsuniecia. It acknowledges 1001 with
		// "1" and removes the route together with its properties.
		a.findViewById(R.id.btnStartProgress).performClick();
		assertTrue(DaneTestowe.czekaj(() -> ws.zatwierdzone.get("1001").equals("1")));
		assertEquals(0, ile(ProviderMD.TrasyTableMetaData.CONTENT_URI, null));
		assertEquals(0, ile(ProviderMD.PosesjeTMD.CONTENT_URI, null));
	}

	private String komunikat() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns an empty string when there is no dialog or no message, so polling before a
		// dialog appears just finds no match.
		return d == null || shadowOf(d).getMessage() == null ? "" : shadowOf(d).getMessage().toString();
	}

	private int slowniki() {
		int n = 0;
		// Six dictionary tables; their expected row counts 2, 3, 2, 2, 3 and 2 add up to 14.
		for (Uri u : new Uri[] { ProviderMD.CarsTMD.CONTENT_URI, ProviderMD.PojemnikiTMD.CONTENT_URI, ProviderMD.DisordersDictionaryTMD.CONTENT_URI,
				ProviderMD.SkladowiskaTMD.CONTENT_URI, ProviderMD.FrakcjeTMD.CONTENT_URI, ProviderMD.OdpadyTMD.CONTENT_URI })
			n += ile(u, null);
		return n;
	}

	@Test
	public void importantAndAllDictionarySetsAreDownloaded() {
		PobierzSlownikiActivity a = Robolectric.buildActivity(PobierzSlownikiActivity.class).setup().get();
		// The important set fills the six tables counted by slowniki and leaves the property
		// dictionary empty.
		Ekrany.kliknij(a, "Pobierz ważne słowniki");
		assertTrue(DaneTestowe.czekaj(() -> ShadowToast.showedToast("Ukończono pobieranie wszystkich słowników")));
		assertEquals(14, slowniki());
		assertEquals(0, ile(ProviderMD.SlownikPosesjiTMD.CONTENT_URI, null));

		ShadowToast.reset();
		Ekrany.kliknij(a, "Pobierz wszystkie słowniki");
		// The full download asks for confirmation before it starts.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(DaneTestowe.czekaj(() -> ShadowToast.showedToast("Ukończono pobieranie wszystkich słowników")));
		assertEquals(14, slowniki());
		// Five rows in total come from the property dictionary and the streets of uid_gminy 3021,
		// while the company dictionary stays empty.
		assertEquals(5, ile(ProviderMD.SlownikPosesjiTMD.CONTENT_URI, null) + ile(ProviderMD.SlownikUlicTMD.CONTENT_URI, "uid_gminy = 3021"));
		assertEquals(0, ile(ProviderMD.SlownikFirmTMD.CONTENT_URI, null));
	}

	/** Each row's own button, pressed when the previous dictionary is stored (they share one DataExchange; the paged ones also share counters). */
	@Test
	public void eachDictionaryIsDownloadedByItsButton() {
		PobierzSlownikiActivity a = Robolectric.buildActivity(PobierzSlownikiActivity.class).setup().get();
		// Before any download, a dictionary row's label reads "brak słownika".
		assertEquals("brak słownika", ((TextView) a.findViewById(R.id.tvSlownikFirmUpdate)).getText().toString());
		// Each group of three holds a row's date label id, the table that row fills and the row
		// count expected after its download.
		Object[] wiersze = { R.id.tvCarsUpdate, ProviderMD.CarsTMD.CONTENT_URI, 2, R.id.tvVesselsUpdate, ProviderMD.PojemnikiTMD.CONTENT_URI, 3,
				R.id.tvSlownikKodowUpdate, ProviderMD.OdpadyTMD.CONTENT_URI, 2, R.id.tvSlownikUwagUpdate, ProviderMD.DisordersDictionaryTMD.CONTENT_URI, 2,
				R.id.tvSlownikFrakcjiUpdate, ProviderMD.FrakcjeTMD.CONTENT_URI, 3, R.id.tvSlownikSkladowiskUpdate, ProviderMD.SkladowiskaTMD.CONTENT_URI, 2,
				R.id.tvSlownikFirmUpdate, ProviderMD.SlownikFirmTMD.CONTENT_URI, 1, R.id.tvSlownikPosesjiUpdate, ProviderMD.SlownikPosesjiTMD.CONTENT_URI, 3,
				R.id.tvSlownikUlicUpdate, ProviderMD.SlownikUlicTMD.CONTENT_URI, 2 };
		for (int i = 0; i < wiersze.length; i += 3) {
			// The download button is the last child of the row that holds the label.
			ViewGroup wiersz = (ViewGroup) a.findViewById((Integer) wiersze[i]).getParent();
			wiersz.getChildAt(wiersz.getChildCount() - 1).performClick();
			Uri slownik = (Uri) wiersze[i + 1];
			int n = (Integer) wiersze[i + 2], klikniec = i / 3 + 1;
			// klikniec counts the buttons pressed so far; for example, i = 18 gives 7, the company
			// row. The toast count is checked only from that click on.
			assertTrue(DaneTestowe.czekaj(() -> ile(slownik, null) == n && (klikniec < 7 || ShadowToast.shownToastCount() == klikniec)));
		}
		assertEquals(14, slowniki());
		// The company dictionary holds the single row K601 from the stub.
		assertEquals("K601", sql("SELECT nr_komp FROM slownik_firm"));
		// a car's flag outlives a new download of the car dictionary
		ContentValues pokaz = new ContentValues();
		// Flags car S2 with added = 1 before the car dictionary is downloaded again.
		pokaz.put("added", 1);
		cr.update(ProviderMD.CarsTMD.CONTENT_URI, pokaz, "kod_sam = 'S2'", null);
		ShadowToast.reset();
		ViewGroup samochody = (ViewGroup) a.findViewById(R.id.tvCarsUpdate).getParent();
		samochody.getChildAt(samochody.getChildCount() - 1).performClick();
		assertTrue(DaneTestowe.czekaj(() -> ShadowToast.showedToast("Ukończono pobieranie słownika kodów samochodów")));
		// group_concat over the flagged cars gives exactly "S2", so the flag survived the new
		// download and no other car gained it.
		assertEquals("S2", sql("SELECT group_concat(kod_sam) FROM cars WHERE added = 1"));
		// After downloads, the company label shows something other than "brak słownika".
		assertNotEquals("brak słownika", ((TextView) a.findViewById(R.id.tvSlownikFirmUpdate)).getText().toString());
		Ekrany.kliknij(a, "Słownik uwag");
		Intent uwagi = shadowOf(a).getNextStartedActivity();
		assertEquals(DisordersDictionaryActivity.class.getName(), uwagi.getComponent().getClassName());
		ListView lista = Robolectric.buildActivity(DisordersDictionaryActivity.class, uwagi).setup().get().findViewById(R.id.lvDisorders);
		// The disorders screen, opened from the "Słownik uwag" button, lists one row.
		assertEquals(1, lista.getAdapter().getCount());
	}

	/** Route 1001 worked and approved: properties 501 and 502 done on trip S1-1, one GPS fix, one photo with its thumbnail. */
	private void trasaDoWyslania() throws Exception {
		DaneTestowe.pobierzTrasy(ctx);
		ContentValues v = new ContentValues();
		v.put("czyOk", 1);
		v.put("godz_wyk", "01/15/2025 10:20:30");
		v.put("id_kursu2", "S1-1");
		// Properties 501 and 502 are marked done on trip S1-1; the route's third property is left
		// undone.
		cr.update(ProviderMD.PosesjeTMD.CONTENT_URI, v, "id_listy = '1001' AND id_posesji IN ('501', '502')", null);
		v.clear();
		v.put("zatwierdz", "zatwierdzono");
		// Approval is what makes the route show up on the send screen.
		cr.update(ProviderMD.TrasyTableMetaData.CONTENT_URI, v, "nr_listy = '1001'", null);
		v.clear();
		v.put("nr_listy", "1001");
		v.put("kod_skladowiska", "S07");
		v.put("waga", 1200);
		v.put("godzina", "01/15/2025 11:00:00");
		v.put("uniq_id", "S1-1");
		// A dump trip with the same uniq_id S1-1 as the done properties.
		cr.insert(ProviderMD.KursySkladTMD.CONTENT_URI, v);
		v.clear();
		// The fix string has an empty serial between the coordinates and car code S1.
		v.put("sendstr", "?52.2461#17.0869##S1#2025-01-15 10:20:00#0.0#5.0#0.0#-1#-1#0#50.0");
		v.put("time", "2025-01-15 10:20:00");
		cr.insert(ProviderMD.GpsTrackTMD.CONTENT_URI, v);
		File zdjecie = new File(Environment.getExternalStorageDirectory(), "Pictures/Smieciarka/zdj.jpg");
		new File(zdjecie.getParentFile(), "Thumbs").mkdirs();
		// Writes the thumbnail under Thumbs with the "t_" prefix, where the www send looks for it.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(zdjecie.getParentFile(), "Thumbs/t_zdj.jpg"));
		v.clear();
		v.put("id_listy", "1001");
		v.put("ruom_id", "501");
		v.put("filename", zdjecie.getPath());
		cr.insert(ProviderMD.PhotoBaseTMD.CONTENT_URI, v);
	}

	@Test
	public void oldSendSendsApprovedRouteTripAndThenTheWwwCopies() throws Exception {
		trasaDoWyslania();
		WyslijDaneNewActivity a = Robolectric.buildActivity(WyslijDaneNewActivity.class).setup().get();
		// Only the approved route is listed.
		assertEquals(1, ((ListView) a.findViewById(R.id.lvAllRoutes)).getAdapter().getCount());
		Ekrany.kliknij(a, "Wyślij trasy");
		// The send has finished once the dialog message contains "zako".
		assertTrue(DaneTestowe.czekaj(() -> komunikat().contains("zako")));
		assertEquals(1, ile(ProviderMD.TrasyTableMetaData.CONTENT_URI, "nr_listy = '1001' AND wyslana = 'wyslano'"));
		// All three properties of the route are sent and marked, not only the two that were done.
		assertEquals(3, ws.odebrane("SetPalmSmiePosesje").size());
		assertEquals(3, ile(ProviderMD.PosesjeTMD.CONTENT_URI, "id_listy = '1001' AND wyslano = 1"));
		assertEquals("S07", ws.odebrane("SetPalmSmieKursyNaSkladowisko").get(0).get("kod_skladowiska"));
		assertEquals(1, ile(ProviderMD.KursySkladTMD.CONTENT_URI, "wyslano = 1"));

		// The positive button goes on to send the www copies.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The photo, both done properties with gps_sent, and the trip with sent are marked.
		assertTrue(DaneTestowe.czekaj(() -> ile(ProviderMD.PhotoBaseTMD.CONTENT_URI, "wyslano_www = 1") == 1
				&& ile(ProviderMD.PosesjeTMD.CONTENT_URI, "gps_sent = 1") == 2 && ile(ProviderMD.KursySkladTMD.CONTENT_URI, "sent = 1") == 1));
		assertEquals(0, ile(ProviderMD.GpsTrackTMD.CONTENT_URI, null));
		assertTrue(www.odebrane("updateGPStableWithDataString.php").get(0).get("gpsString").startsWith("?52.2461#17.0869"));
		Map<String, String> realizacja = www.odebrane("updateGPSrealizacja.php").get(0);
		// The realization reports 3 properties in all and 2 done on route 1001.
		assertEquals("3/2 1001", realizacja.get("allprops") + "/" + realizacja.get("doneprops") + " " + realizacja.get("nrlisty"));
		// The dump post names 502, the last of the trip's done properties, as last_id_pos.
		assertEquals("502", www.odebrane("updateRubbishDumpTableWithDataString.php").get(0).get("last_id_pos"));
		assertEquals("501", www.odebrane("addImagesToMySQL.php").get(0).get("id_pos"));
	}

	@Test
	public void sendingTripsAlsoSendsEveryUnsentLog() throws Exception {
		trasaDoWyslania();
		Errors e = new Errors();
		e.setContext(ctx);
		// Two log entries are added before the screen opens; sending trips also sends them.
		e.addToBase(1, "get", "Brak danych", "PobierzDane", "pobierzSOAPtrasy");
		e.addToBase(1, "send", "Nieudane wysyłanie", "WyslijDaneNew", "sendSelected");
		WyslijDaneNewActivity a = Robolectric.buildActivity(WyslijDaneNewActivity.class).setup().get();
		Ekrany.kliknij(a, "Wyślij kursy");
		// Both logs are marked with send = 1 and the trip with wyslano = 1.
		assertTrue(DaneTestowe.czekaj(() -> ile(ProviderMD.ErrorsTMD.CONTENT_URI, "send = 1") == 2));
		assertEquals(1, ile(ProviderMD.KursySkladTMD.CONTENT_URI, "wyslano = 1"));
		assertEquals(2, www.odebrane("updateSmieciarkaLogs2.php").size());
		// The logs are posted in the order they were added.
		assertEquals("Brak danych", www.odebrane("updateSmieciarkaLogs2.php").get(0).get("error"));
	}

	@Test
	public void historicalRoutesAreResentPreviewedAndDeleted() throws Exception {
		DaneTestowe.pobierzTrasy(ctx);
		ContentValues v = new ContentValues();
		v.put("zatwierdz", "zatwierdzono");
		v.put("wyslana", "wyslano");
		// A route that is both approved and sent is listed on the historical screen.
		cr.update(ProviderMD.TrasyTableMetaData.CONTENT_URI, v, "nr_listy = '1001'", null);
		HistoricalDataActivity a = Robolectric.buildActivity(HistoricalDataActivity.class).setup().get();
		ListView lista = a.findViewById(R.id.lvAllRoutes);
		assertEquals(1, lista.getAdapter().getCount());
		shadowOf(lista).performItemClick(0);
		Ekrany.kliknij(a, "Wyślij");
		// The resend is confirmed with the positive button. The neutral button of the dialog that
		// follows then leads to the summary.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		assertTrue(DaneTestowe.czekaj(() -> komunikat().startsWith("Trasa:")));
		// The summary reports 3 of the route's 3 properties sent.
		assertEquals("Trasa:1001 ,wysłano: 3/3\n", komunikat());
		assertEquals(3, ws.odebrane("SetPalmSmiePosesje").size());

		// Long-press menu items 0 and 1 open the preview and the reordering screen, each given the
		// route number.
		for (int i = 0; i < 2; i++) {
			lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
			shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(i);
			Intent podglad = shadowOf(a).getNextStartedActivity();
			assertEquals(i == 0 ? HistoricalPodglad.class.getName() : ListViewDraggingAnimation.class.getName(), podglad.getComponent().getClassName());
			assertEquals("1001", podglad.getStringExtra("numerListy"));
		}
		lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
		// Menu item 2 deletes the route and its properties, and the list is left empty.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		assertEquals(0, ile(ProviderMD.TrasyTableMetaData.CONTENT_URI, "nr_listy = '1001'") + ile(ProviderMD.PosesjeTMD.CONTENT_URI, "id_listy = '1001'"));
		assertEquals(0, lista.getAdapter().getCount());
	}
}
