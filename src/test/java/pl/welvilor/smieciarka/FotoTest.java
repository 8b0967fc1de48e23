/*
 * Drives the photo flow of the old screens under Robolectric in a landscape tablet configuration.
 * Each test first starts the TransWS server and downloads today's routes, then plays the camera by
 * answering the capture intent. The tests check the stored photo row, its thumbnail, the
 * per-property and all-photos galleries, deletion, and the photo screen's slots.
 */
package pl.welvilor.smieciarka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import pl.welvilor.smieciarka.provider.ProviderMD;
import pl.welvilor.smieciarkafoto.AllFotosGallery;
import pl.welvilor.smieciarkafoto.FotoActivity;
import pl.welvilor.smieciarkafoto.FotoGallery;
import stubs.servers.TransWS;

/** Photos on the old screens: the camera intent is answered with a small JPEG where it asks, then the galleries. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class FotoTest {
	private final Application ctx = RuntimeEnvironment.getApplication();
	private final Cursors cursors = new Cursors();
	private TransWS ws;

	@Before
	public void start() throws Exception {
		ws = DaneTestowe.uruchom(ctx);
		// Routes can only be downloaded after uruchom has pointed the settings at the server.
		DaneTestowe.pobierzTrasy(ctx);
	}

	@After
	public void stop() {
		ws.stop();
	}

	/** The camera: writes a picture to the file the intent names and reports RESULT_OK. */
	private static File zrobZdjecie(Activity a) throws IOException {
		// Takes the next activity started for a result and requires it to be an image capture. The
		// file path comes from its EXTRA_OUTPUT uri.
		ShadowActivity.IntentForResult kamera = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, kamera.intent.getAction());
		File plik = new File(((Uri) kamera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		try (FileOutputStream out = new FileOutputStream(plik)) {
			// Compresses a 64×48 bitmap as JPEG at quality 90, so a real image file exists at that
			// path.
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// The result carries no data intent, so the screen must take the picture from the file it
		// named. Idling lets the result handling finish.
		shadowOf(a).receiveResult(kamera.intent, Activity.RESULT_OK, null);
		shadowOf(Looper.getMainLooper()).idle();
		return plik;
	}

	private Cursor zdjecia(String gdzie) {
		return ctx.getContentResolver().query(ProviderMD.PhotoBaseTMD.CONTENT_URI, null, gdzie, null, "_id");
	}

	@Test
	public void aPhotoOfAPropertyIsStoredWithItsThumbnailAndListedInTheGalleries() throws IOException {
		// Opens the property screen on mixed route 1001 as car S1. The photo is stored for its
		// first property, 501 at position 1.
		Intent i = new Intent(ctx, PosesjeActivity.class).putExtra("numerListy", "1001").putExtra("zatwierdzono", "niezatwierdzono")
				.putExtra("czysegreg", "0").putExtra("kodsamWykonujacy", "S1").putExtra("nrrejWykonujacy", "PO 12345");
		PosesjeActivity p = Robolectric.buildActivity(PosesjeActivity.class, i).setup().get();
		Ekrany.kliknij(p, "Zdjęcie");
		File plik = zrobZdjecie(p);
		Cursor c = zdjecia(null);
		assertEquals(1, c.getCount());
		c.moveToFirst();
		assertEquals("1001", cursors.getStringFromCursor(c, "id_listy"));
		assertEquals("501", cursors.getStringFromCursor(c, "ruom_id"));
		assertEquals("1", cursors.getStringFromCursor(c, "id_posesji"));
		assertEquals(plik.getPath(), cursors.getStringFromCursor(c, "filename"));
		c.close();
		// The thumbnail sits beside the photo in a Thumbs folder, with a t_ prefix.
		assertTrue(new File(plik.getParent(), "Thumbs/t_" + plik.getName()).exists());

		Ekrany.kliknij(p, "Zdjęcia");
		FotoGallery g = Robolectric.buildActivity(FotoGallery.class, shadowOf(p).getNextStartedActivity()).setup().get();
		ListView lista = (ListView) g.findViewById(R.id.lvGallery);
		assertEquals(1, lista.getCount());
		Ekrany.kliknij(g, "Zrób zdjęcie");
		zrobZdjecie(g);
		assertEquals(2, lista.getCount());
		lista.performItemClick(null, 0, 0);
		// The first item must be a file ending in _1_501.jpg, matching id_posesji 1 and ruom_id
		// 501 checked above.
		assertTrue(shadowOf(g).getNextStartedActivity().getStringExtra("filePath").endsWith("_1_501.jpg"));

		AllFotosGallery w = Robolectric.buildActivity(AllFotosGallery.class).setup().get();
		// The all-photos gallery must list both pictures taken in this test.
		assertEquals(2, ((ListView) w.findViewById(R.id.lvGallery)).getCount());
	}

	@Test
	public void aPhotoIsDeletedFromTheGalleryOfAllPhotos() throws IOException {
		AllFotosGallery w = Robolectric.buildActivity(AllFotosGallery.class).setup().get();
		Ekrany.kliknij(w, "Zrób zdjęcie");
		File plik = zrobZdjecie(w);
		ListView lista = (ListView) w.findViewById(R.id.lvGallery);
		assertEquals(1, lista.getCount());
		// Runs pending main-looper work before the first row's view is reached.
		shadowOf(Looper.getMainLooper()).idle();
		// Deleting asks for confirmation. Only after the positive button are the file, its row and
		// the list entry gone.
		lista.getChildAt(0).findViewById(R.id.btDeletePhoto).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(plik.exists());
		Cursor c = zdjecia(null);
		assertEquals(0, c.getCount());
		c.close();
		assertEquals(0, lista.getCount());
	}

	@Test
	public void aPhotoFillsTheFirstFreeSlotOfThePhotoScreen() throws IOException {
		// propertyNumber 2 ties the picture to id_posesji 2. image1 is the slot tapped, and its
		// tag must then hold the file path.
		FotoActivity f = Robolectric.buildActivity(FotoActivity.class, new Intent().putExtra("propertyNumber", 2)).setup().get();
		f.findViewById(R.id.image1).performClick();
		File plik = zrobZdjecie(f);
		assertEquals(plik.getPath(), f.findViewById(R.id.image1).getTag());
		Cursor c = zdjecia("id_posesji=2");
		assertEquals(1, c.getCount());
		c.close();
	}
}
