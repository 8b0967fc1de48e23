/*
 * Drives the Realisation activity under Robolectric in a landscape tablet configuration. It checks
 * that taps on the property list and its buttons end up in the PosesjeTMD rows and in the
 * done/undone strip. Before each test, start launches the TransWS stub and downloads the test
 * routes; stop shuts the stub down afterwards. Each test builds the activity from the intent
 * DaneTestowe.realizacja gives for a route, waits on asynchronous results through
 * DaneTestowe.czekaj, and reads property columns back by _id with pole.
 */
package pl.welvilor.smieciarka.nowe.realizacja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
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

import java.io.File;
import java.io.FileOutputStream;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.DaneTestowe;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.provider.ProviderMD;
import stubs.servers.TransWS;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class RealisationTest {
	private final Application ctx = RuntimeEnvironment.getApplication();
	private final Cursors cursors = new Cursors();
	/**
	 * Stub web service created by start and stopped by stop for every test.
	 */
	private TransWS ws;

	@Before
	public void start() throws Exception {
		ws = DaneTestowe.uruchom(ctx);
		DaneTestowe.pobierzTrasy(ctx);
	}

	@After
	public void stop() {
		ws.stop();
	}

	/**
	 * Reads one column of the property whose _id is id, as a string. The row must exist, since the
	 * result of moveToFirst is not checked.
	 */
	private String pole(long id, String kolumna) {
		Cursor c = ctx.getContentResolver().query(ProviderMD.PosesjeTMD.CONTENT_URI, null, "_id=" + id, null, null);
		c.moveToFirst();
		String w = cursors.getStringFromCursor(c, kolumna);
		c.close();
		return w;
	}

	/**
	 * Clicks the row at pozycja with the same view, position and id the ListView would pass, then
	 * idles the main looper so work posted by the click has run. It returns the row id, which pole
	 * then uses as the property _id. The view comes from getChildAt, which counts visible
	 * children, so it matches the position only while the list is not scrolled.
	 */
	private long kliknij(ListView lista, int pozycja) {
		lista.performItemClick(lista.getChildAt(pozycja), pozycja, lista.getItemIdAtPosition(pozycja));
		shadowOf(Looper.getMainLooper()).idle();
		return lista.getItemIdAtPosition(pozycja);
	}

	@Test
	public void tappedPropertyIsCollectedCountedAndUndone() {
		Realisation a = Robolectric.buildActivity(Realisation.class, DaneTestowe.realizacja(ctx, DaneTestowe.TRASA_ZMIESZANA)).setup().get();
		ListView lista = (ListView) a.findViewById(android.R.id.list);
		TextView pasek = (TextView) a.getFragmentManager().findFragmentByTag("track_wyk_niewyk_fragment").getView();
		// Route TRASA_ZMIESZANA holds three properties, all undone at the start, so the strip
		// reads 0 done and 3 undone.
		assertTrue(DaneTestowe.czekaj(() -> lista.getCount() == 3 && pasek.getText().toString().equals("Wykonane: 0   Niewykonane: 3")));

		// Position 1 is the property with house number 5a.
		long id = kliknij(lista, 1);
		assertEquals("5a", pole(id, "nr"));
		// Confirming the selected property moves one from undone to done, so 0/3 becomes 1/2. It
		// also stamps the row with czyOk 1, the test vehicle code and a completion time.
		a.findViewById(R.id.buttonOk).performClick();
		assertTrue(DaneTestowe.czekaj(() -> pasek.getText().toString().equals("Wykonane: 1   Niewykonane: 2")));
		assertEquals("1", pole(id, "czyOk"));
		assertEquals(DaneTestowe.SAMOCHOD, pole(id, "kod_sam"));
		assertFalse(pole(id, "godz_wyk").isEmpty());

		// Undo restores the counters and clears the completion: czyOk goes back to 0 and godz_wyk
		// back to an empty string.
		assertTrue(shadowOf(a).clickMenuItem(R.id.undo));
		assertTrue(DaneTestowe.czekaj(() -> pasek.getText().toString().equals("Wykonane: 0   Niewykonane: 3")));
		assertEquals("0", pole(id, "czyOk"));
		assertEquals("", pole(id, "godz_wyk"));
	}

	@Test
	public void segregatedRouteShowsItsFractionsAndSavesTheirCounts() {
		Realisation a = Robolectric.buildActivity(Realisation.class, DaneTestowe.realizacja(ctx, DaneTestowe.TRASA_SEGREGOWANA)).setup().get();
		ListView lista = (ListView) a.findViewById(android.R.id.list);
		assertTrue(DaneTestowe.czekaj(() -> lista.getCount() == 2));
		// The segregated route shows a button for fraction 3 but hides the one for fraction 4.
		assertEquals(View.VISIBLE, a.findViewById(R.id.btFraction3).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.btFraction4).getVisibility());

		long id = kliknij(lista, 0);
		Button papier = (Button) a.findViewById(R.id.btFraction1);
		// The fraction 1 button shows the row's current count, 1, before any touch.
		assertEquals("1", papier.getText().toString());
		long t = SystemClock.uptimeMillis();
		// The count is raised by a raw touch down and up at the same point and time, not by
		// performClick. One such tap takes it from 1 to 2, which is what ilosc_zabr_work1 holds
		// after saving.
		papier.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		papier.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		a.findViewById(R.id.buttonOk_segregacja).performClick();
		// Saving with buttonOk_segregacja marks the row done. Fractions 2 and 3 keep their counts,
		// 1 and 0, and fraction 1's container is stored as W120.
		assertTrue(DaneTestowe.czekaj(() -> pole(id, "czyOk").equals("1")));
		assertEquals("2", pole(id, "ilosc_zabr_work1"));
		assertEquals("1", pole(id, "ilosc_zabr_work2"));
		assertEquals("0", pole(id, "ilosc_zabr_work3"));
		assertEquals("W120", pole(id, "poj_zabr_work1"));
		assertEquals(DaneTestowe.SAMOCHOD, pole(id, "kod_sam"));
	}

	/**
	 * A property with a blank container type makes a choice dialog appear when the route opens,
	 * and the chosen type must be written back to that property.
	 */
	@Test
	public void pickedTypeGoesToTheUntypedContainers() {
		ContentValues bezTypu = new ContentValues();
		bezTypu.put("typ_pojemnika", "");
		// Blanks the container type of house 12 on list 1001 before the activity opens, so the
		// dialog has a property to fill.
		ctx.getContentResolver().update(ProviderMD.PosesjeTMD.CONTENT_URI, bezTypu, "id_listy='1001' AND nr='12'", null);
		Robolectric.buildActivity(Realisation.class, DaneTestowe.realizacja(ctx, DaneTestowe.TRASA_ZMIESZANA)).setup();
		ListView wybor = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lvAdapter);
		// Picks the third entry, position 2, of the dialog's list.
		wybor.performItemClick(null, 2, 0);

		// The expected type is the third visible container type (pokaz 1) in order of capacity, so
		// the dialog must list the types in that same order.
		Cursor c = ctx.getContentResolver().query(ProviderMD.PojemnikiTMD.CONTENT_URI, null, "pokaz = '1'", null, "pojemnosc");
		c.moveToPosition(2);
		String trzeci = cursors.getStringFromCursor(c, "typ_pojemnika");
		c.close();
		c = ctx.getContentResolver().query(ProviderMD.PosesjeTMD.CONTENT_URI, null, "id_listy='1001' AND nr='12'", null, null);
		c.moveToFirst();
		assertEquals(trzeci, cursors.getStringFromCursor(c, "typ_pojemnika"));
		c.close();
	}

	/**
	 * With realisation_top_view set to 2, tapping a property fills the gallery container, and the
	 * one stored photo gives exactly one child view.
	 */
	@Test
	public void galleryShowsTheThumbnailsOfTheTappedProperty() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("realisation_top_view", 2).commit();
		new File(ctx.getFilesDir(), "Thumbs").mkdirs();
		// Writes a 30 by 20 JPEG as Thumbs/t_z1.jpg, the thumbnail under the t_ prefix for the
		// photo z1.jpg registered below. The photo file itself is never created.
		FileOutputStream miniatura = new FileOutputStream(new File(ctx.getFilesDir(), "Thumbs/t_z1.jpg"));
		Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, miniatura);
		miniatura.close();
		Cursor c = ctx.getContentResolver().query(ProviderMD.PosesjeTMD.CONTENT_URI, null, "id_listy='1001' AND nr='3'", null, null);
		c.moveToFirst();
		ContentValues zdjecie = new ContentValues();
		// Links the photo to house 3 on list 1001 through that property's _id.
		zdjecie.put("id_posesji", cursors.getStringFromCursor(c, "_id"));
		zdjecie.put("filename", new File(ctx.getFilesDir(), "z1.jpg").getPath());
		c.close();
		ctx.getContentResolver().insert(ProviderMD.PhotoBaseTMD.CONTENT_URI, zdjecie);

		Realisation a = Robolectric.buildActivity(Realisation.class, DaneTestowe.realizacja(ctx, DaneTestowe.TRASA_ZMIESZANA)).setup().get();
		ListView lista = (ListView) a.findViewById(android.R.id.list);
		assertTrue(DaneTestowe.czekaj(() -> lista.getCount() == 3));
		// Position 0 has to be house 3 for its photo to appear.
		kliknij(lista, 0);
		assertEquals(1, ((LinearLayout) a.findViewById(R.id.galleryllContainer)).getChildCount());
	}
}
