package pl.welvilor.smieciarka.nowe.transmisja_danych;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.imageio.ImageIO;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import pl.welvilor.smieciarka.DaneTestowe;
import pl.welvilor.smieciarka.Ekrany;
import pl.welvilor.smieciarka.nowe.transmisja_danych.wysylanie.WyslijDoRUOM_activity;
import pl.welvilor.smieciarka.nowe.transmisja_danych.wysylanie.WyslijDoRUOM_service;
import pl.welvilor.smieciarka.provider.ProviderMD;
import stubs.servers.TransWS;
import stubs.servers.Www;

@RunWith(RobolectricTestRunner.class)
public class WyslijDoRUOMTest {
	private final Application ctx = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = ctx.getContentResolver();
	private TransWS ws;
	private Www www;
	private ServiceController<WyslijDoRUOM_service> usluga;
	private File zdjecie;

	/** Route 1001 worked and approved: two properties done on one landfill trip, one refused, one photo. */
	@Before
	public void start() throws Exception {
		ws = DaneTestowe.uruchom(ctx);
		www = new Www();
		DaneTestowe.pobierzTrasy(ctx);
		ContentValues v = new ContentValues();
		// czyOk 1 marks 501 and 502 as done, and id_kursu2 "S1-1" links them to the landfill trip
		// inserted below with uniq_id "S1-1".
		v.put("czyOk", 1);
		v.put("godz_wyk", "01/15/2025 10:20:30");
		v.put("id_kursu2", "S1-1");
		cr.update(ProviderMD.PosesjeTMD.CONTENT_URI, v, "id_listy = '1001' AND id_posesji IN ('501', '502')", null);
		v.clear();
		// czyOk -1 marks 503 as the refused property.
		v.put("czyOk", -1);
		cr.update(ProviderMD.PosesjeTMD.CONTENT_URI, v, "id_listy = '1001' AND id_posesji = '503'", null);
		v.clear();
		v.put("zatwierdz", "zatwierdzono");
		cr.update(ProviderMD.TrasyTableMetaData.CONTENT_URI, v, "nr_listy = '1001'", null);
		v.clear();
		v.put("nr_listy", "1001");
		v.put("kod_sam", "S1");
		v.put("kod_skladowiska", "S07");
		v.put("kod_odpadu", "20 03 01");
		v.put("waga", 1200);
		v.put("godzina", "01/15/2025 11:00:00");
		v.put("uniq_id", "S1-1");
		cr.insert(ProviderMD.KursySkladTMD.CONTENT_URI, v);
		// The thumbnail lives beside the photo as Thumbs/t_ plus the file name; the thumbnail test
		// depends on that layout.
		zdjecie = new File(Environment.getExternalStorageDirectory(), "Pictures/Smieciarka/zdj.jpg");
		new File(zdjecie.getParentFile(), "Thumbs").mkdirs();
		// A real 8x8 JPEG gives the file bytes that the byte-for-byte check on the server side
		// compares against.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", zdjecie);
		Files.copy(zdjecie.toPath(), new File(zdjecie.getParentFile(), "Thumbs/t_zdj.jpg").toPath());
		v.clear();
		v.put("id_listy", "1001");
		v.put("id_posesji", 1);
		v.put("ruom_id", "501");
		v.put("filename", zdjecie.getPath());
		v.put("date", "2025-01-15 10:21:00");
		cr.insert(ProviderMD.PhotoBaseTMD.CONTENT_URI, v);
		// The service is started here, so it is already listening before any test broadcasts to
		// it.
		usluga = Robolectric.buildService(WyslijDoRUOM_service.class).create().startCommand(0, 1);
	}

	@After
	public void stop() {
		usluga.destroy();
		www.stop();
		ws.stop();
	}

	private int ile(Uri uri, String gdzie) {
		Cursor c = cr.query(uri, null, gdzie, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private void wyslij(String akcja) {
		// The action picks what the service does, and the nrListy extra picks the route.
		LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent(akcja).putExtra("nrListy", "1001"));
	}

	@Test
	public void approvedRouteGoesToServerAndWww() throws Exception {
		wyslij("wysylanieDoRUOM-wyslij-trase");
		assertTrue(DaneTestowe.czekaj(() -> ile(ProviderMD.TrasyTableMetaData.CONTENT_URI, "nr_listy = '1001' AND wyslana = 'wyslano'") == 1));
		// All three properties are sent, the refused one included.
		assertEquals(3, ws.odebrane("new_SetPalmSmiePosesje").size());
		assertEquals(3, ile(ProviderMD.PosesjeTMD.CONTENT_URI, "id_listy = '1001' AND wyslano = 1 AND gps_sent = 1"));
		assertTrue(ws.zakonczone.contains("1001"));
		assertEquals("S07", ws.odebrane("new_SetPalmSmieKursyNaSkladowisko").get(0).get("kod_skladowiska"));
		assertEquals(1, ile(ProviderMD.KursySkladTMD.CONTENT_URI, "wyslano = 1 AND sent = 1"));
		// The stub stores images under the bare file name, not the full path.
		assertArrayEquals(Files.readAllBytes(zdjecie.toPath()), ws.obrazy.get("zdj.jpg").toByteArray());
		assertEquals(1, ile(ProviderMD.PhotoBaseTMD.CONTENT_URI, "wyslano = 1 AND wyslano_www = 1"));
		Map<String, String> realizacja = www.odebrane("updateGPSrealizacjaTEST.php").get(0);
		// Worked example: 501, 502 and 503 give 3 properties, and only 501 and 502 (czyOk 1) are
		// done, so allprops/doneprops is 3/2; the counts come out the same, 3/2.
		assertEquals("3/2 3/2", realizacja.get("allprops") + "/" + realizacja.get("doneprops") + " " + realizacja.get("allcount") + "/" + realizacja.get("donecount"));
		// 502 is the higher-numbered of the two done properties.
		assertEquals("502", www.odebrane("updateRubbishDumpTableWithDataString_NEW.php").get(0).get("last_id_pos"));
		assertEquals(1, www.odebrane("addImagesToMySQL.php").size());
	}

	/** The first photo has no thumbnail: the www copy passes it over and still sends the next one. */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPhotoWithoutThumbnailDoesNotStopTheWwwCopy() throws Exception {
		// bez.jpg gets no Thumbs/t_bez.jpg, so this photo has no thumbnail.
		File bezMiniatury = new File(zdjecie.getParentFile(), "bez.jpg");
		Files.copy(zdjecie.toPath(), bezMiniatury.toPath());
		ContentValues v = new ContentValues();
		v.put("filename", bezMiniatury.getPath());
		// A null selection rewrites every photo row; only the one from start() exists, so it now
		// points at bez.jpg.
		cr.update(ProviderMD.PhotoBaseTMD.CONTENT_URI, v, null, null);
		// v still holds the old filename key, so it is overwritten here before a second row is
		// added for 502, pointing at zdj.jpg, which has a thumbnail.
		v.put("filename", zdjecie.getPath());
		v.put("id_listy", "1001");
		v.put("ruom_id", "502");
		cr.insert(ProviderMD.PhotoBaseTMD.CONTENT_URI, v);
		wyslij("wysylanieDoRUOM-wyslij-trase");
		assertTrue(DaneTestowe.czekaj(() -> www.odebrane("addImagesToMySQL.php").size() == 1));
		// Only the second photo reaches the www stub, so the row without a thumbnail was passed
		// over.
		assertEquals("502", www.odebrane("addImagesToMySQL.php").get(0).get("id_pos"));
	}

	@Test
	public void theSendScreenListsTheApprovedRouteAndSendsIt() {
		WyslijDoRUOM_activity a = Robolectric.buildActivity(WyslijDoRUOM_activity.class).setup().get();
		assertEquals(1, a.getListView().getCount());
		assertNotNull(Ekrany.znajdz(a, "1001"));
		// The button is found by its visible text.
		Ekrany.kliknij(a, "Wyślij wszystkie trasy");
		assertTrue(DaneTestowe.czekaj(() -> ile(ProviderMD.TrasyTableMetaData.CONTENT_URI, "nr_listy = '1001' AND wyslana = 'wyslano'") == 1));
		assertTrue(ws.zakonczone.contains("1001"));
	}

	@Test
	public void failedSendLeavesEverythingUnsent() {
		// With the web service stub down, every connection attempt fails.
		ws.stop();
		List<String> bledy = new ArrayList<>();
		AtomicBoolean koniec = new AtomicBoolean();
		// Progress broadcasts carry connectionError, and list broadcasts carry listaWysylanich; an
		// empty list means nothing is still being sent.
		IntentFilter f = new IntentFilter("wysylanieDoRUOM-progres-wysylania-trasy");
		f.addAction("wysylanieDoRUOM-lista-aktualnie-wysylanych");
		LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
			@Override public void onReceive(Context c, Intent i) {
				if (i.hasExtra("listaWysylanych"))
					koniec.set(i.getStringArrayListExtra("listaWysylanych").isEmpty());
				else
					bledy.add(i.getStringExtra("connectionError"));
			}
		}, f);
		wyslij("wysylanieDoRUOM-wyslij-trase");
		// Waiting for the first retry message shows that the failure was reported before sending
		// is stopped.
		assertTrue(DaneTestowe.czekaj(() -> bledy.stream().anyMatch(b -> b.contains("Próba połączenia nr 1"))));
		wyslij("wysylanieDoRUOM-zatrzymaj-wysylanie-trasy");
		assertTrue(DaneTestowe.czekaj(koniec::get));
		assertEquals(0, ile(ProviderMD.PosesjeTMD.CONTENT_URI, "wyslano = 1 OR gps_sent = 1"));
		assertEquals(0, ile(ProviderMD.KursySkladTMD.CONTENT_URI, "wyslano = 1 OR sent = 1"));
		assertEquals(0, ile(ProviderMD.PhotoBaseTMD.CONTENT_URI, "wyslano = 1 OR wyslano_www = 1"));
		// After the stop, the route stays marked niewyslano and no row in any table is flagged as
		// sent.
		assertEquals(1, ile(ProviderMD.TrasyTableMetaData.CONTENT_URI, "nr_listy = '1001' AND wyslana = 'niewyslano'"));
	}
}
