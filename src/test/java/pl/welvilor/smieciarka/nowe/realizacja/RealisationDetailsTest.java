/*
 * Robolectric tests of the property details screen opened from a route list. They cover containers
 * accepted, rejected, added and deleted; notes picked from a dictionary, typed or spoken; photos
 * taken, stamped, shown and deleted; and containers added to a segregation fraction. szczegoly
 * opens Realisation, presses a row's details button and builds RealisationDetails from the intent
 * that started. Both controllers are kept so stop can close the details screen before the route
 * screen, which means every test must call szczegoly. Stored data is read through pole; wybierz,
 * ok and powiedz drive dialogs and speech results.
 */
package pl.welvilor.smieciarka.nowe.realizacja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ListFragment;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.speech.RecognizerIntent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.DaneTestowe;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.realizacja.szczegoly.RealisationDetails;
import pl.welvilor.smieciarka.provider.ProviderMD;
import pl.welvilor.smieciarkafoto.OnePhotoActivity;
import stubs.servers.TransWS;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class RealisationDetailsTest {
	private final Application ctx = RuntimeEnvironment.getApplication();
	private TransWS ws;
	/**
	 * Assigned by szczegoly; stop dereferences both controllers without a null check.
	 */
	private ActivityController<Realisation> trasa;
	private Realisation realizacja;
	private ActivityController<RealisationDetails> szczegoly;

	@Before
	public void start() throws Exception {
		ws = DaneTestowe.uruchom(ctx);
		DaneTestowe.pobierzTrasy(ctx);
	}

	@After
	public void stop() {
		szczegoly.pause().stop().destroy();
		trasa.pause().stop().destroy();
		ws.stop();
	}

	/** Opens the details of a list row with its "details" button, as Realisation does. */
	private RealisationDetails szczegoly(String nrListy, int wiersz) {
		trasa = Robolectric.buildActivity(Realisation.class, DaneTestowe.realizacja(ctx, nrListy)).setup();
		realizacja = trasa.get();
		ListView lista = (ListView) realizacja.findViewById(android.R.id.list);
		// Rows load asynchronously, so this waits until row wiersz exists; wiersz 0 needs at least
		// one row.
		assertTrue(DaneTestowe.czekaj(() -> lista.getCount() > wiersz));
		// The button belongs to the laid-out row view, and its click starts RealisationDetails,
		// whose intent is taken next.
		lista.getChildAt(wiersz).findViewById(R.id.btDetails).performClick();
		szczegoly = Robolectric.buildActivity(RealisationDetails.class, shadowOf(realizacja).getNextStartedActivity()).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return szczegoly.get();
	}

	private ListView lista(int fragment) {
		return ((ListFragment) szczegoly.get().getFragmentManager().findFragmentById(fragment)).getListView();
	}

	/** A column of the newest row of a table that matches warunek, or null. */
	static String pole(String tabela, String warunek, String kolumna) {
		// Ordering by _id and moving to the last row returns the newest match. With no match
		// moveToLast is false and the result is null, which the photo test uses to confirm
		// deletion.
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Uri.parse("content://" + ProviderMD.AUTHORITY + "/" + tabela), null, warunek, null, "_id");
		String w = c.moveToLast() ? new Cursors().getStringFromCursor(c, kolumna) : null;
		c.close();
		return w;
	}

	/** Taps a row of the latest dialog's pick list with a finger (the framework's click moves the adapter's cursor there). */
	static void wybierz(int pozycja) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView l = (ListView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.lvAdapter);
		View w = l.getChildAt(pozycja);
		long t = SystemClock.uptimeMillis();
		// Aims at the row's centre: a row at left 0, top 0, 400 wide and 60 high gives x 200 and y
		// 30.
		float x = w.getLeft() + w.getWidth() / 2f, y = w.getTop() + w.getHeight() / 2f;
		l.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down event followed by an up event 50 ms later at the same point forms a tap on that
		// row.
		l.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Advancing the looper 1 s lets the tap's click and the dialog's follow-up work run.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	private void powiedz(Activity a, String tekst) {
		// Consumes the speech recognizer intent and answers it with tekst as the only result, then
		// accepts the confirm dialog that follows.
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, i.getAction());
		shadowOf(a).receiveResult(i, Activity.RESULT_OK, new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, new ArrayList<>(Arrays.asList(tekst))));
		ok(ShadowAlertDialog.getLatestAlertDialog());
	}

	static void ok(AlertDialog okno) {
		// The click queues the resulting work; idling lets it run before the caller checks stored
		// data.
		okno.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void containersAreAcceptedRejectedAddedAndDeleted() {
		RealisationDetails d = szczegoly(DaneTestowe.TRASA_ZMIESZANA, 0);
		ListView pojemniki = lista(R.id.rdListFrag);
		// Row 0 of the mixed route starts with one container.
		assertEquals(1, pojemniki.getCount());
		String id = String.valueOf(pojemniki.getItemIdAtPosition(0));

		pojemniki.getChildAt(0).findViewById(R.id.btAccept).performClick();
		// Accept sets czyOk to 1, stores the vehicle code and fills godz_wyk; reject then sets
		// czyOk to -1 on the same row.
		assertEquals("1", pole("posesje", "_id=" + id, "czyOk"));
		assertEquals(DaneTestowe.SAMOCHOD, pole("posesje", "_id=" + id, "kod_sam"));
		assertFalse(pole("posesje", "_id=" + id, "godz_wyk").isEmpty());
		pojemniki.getChildAt(0).findViewById(R.id.btReject).performClick();
		assertEquals("-1", pole("posesje", "_id=" + id, "czyOk"));

		d.findViewById(R.id.btDodajPojemnik).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btDodaj).performClick();
		// Picking row 0 in the add flow stores a P120 container for Polna under slownik_pos 3, and
		// the list grows to three rows.
		wybierz(0);
		assertTrue(DaneTestowe.czekaj(() -> pojemniki.getCount() == 3));
		assertEquals("P120", pole("posesje", "slownik_pos=3", "typ_pojemnika"));
		assertEquals("Polna", pole("posesje", "slownik_pos=3", "ulica"));

		View usun = null;
		for (int i = 0; i < 3; i++) {
			// Only rows other than the original container show a delete button. The last such
			// button is kept, and clicking it leaves two rows.
			boolean dodany = pojemniki.getItemIdAtPosition(i) != Long.parseLong(id);
			View b = pojemniki.getChildAt(i).findViewById(R.id.btDelete);
			assertEquals(dodany ? View.VISIBLE : View.GONE, b.getVisibility());
			if (dodany) usun = b;
		}
		usun.performClick();
		assertTrue(DaneTestowe.czekaj(() -> pojemniki.getCount() == 2));
	}

	@Test
	public void notesAndDisordersAreAddedFromTheDictionaryTypedAndByVoice() {
		// Two dictionary texts give the pick list rows 0 and 1; wybierz(1) picks the second.
		for (String tekst : new String[] { "Brak dostępu", "Odpady niesegregowane" }) {
			ContentValues v = new ContentValues();
			v.put("dis_text", tekst);
			ctx.getContentResolver().insert(ProviderMD.DisordersDictionaryTMD.CONTENT_URI, v);
		}
		RealisationDetails d = szczegoly(DaneTestowe.TRASA_ZMIESZANA, 0);
		String id = String.valueOf(lista(R.id.rdListFrag).getItemIdAtPosition(0));

		d.findViewById(R.id.btDodajUwage).performClick();
		wybierz(1);
		// pole returns the newest disorder, so after the spoken note it reads the spoken text, and
		// the notes list shows two entries.
		assertEquals("Odpady niesegregowane", pole("disorders", "id_posesji=" + id, "txt_ba"));
		d.findViewById(R.id.btDodajUwageGlosem).performClick();
		powiedz(d, "Zastawiony wjazd");
		assertEquals("Zastawiony wjazd", pole("disorders", "id_posesji=" + id, "txt_ba"));
		assertTrue(DaneTestowe.czekaj(() -> lista(R.id.rdUwagiDoRealizacjiFrag).getCount() == 2));

		d.findViewById(R.id.btDodajUwageDojazd).performClick();
		AlertDialog wpis = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) wpis.findViewById(R.id.etMessage)).setText("Brama od podwórza");
		ok(wpis);
		// Access notes are one posesje column, uwagi_dojazd: the spoken note replaces the typed
		// one, and the access list shows a single entry.
		assertEquals("Brama od podwórza", pole("posesje", "_id=" + id, "uwagi_dojazd"));
		d.findViewById(R.id.btDodajUwageGlosemDojazd).performClick();
		powiedz(d, "Uwaga na psa");
		assertEquals("Uwaga na psa", pole("posesje", "_id=" + id, "uwagi_dojazd"));
		assertTrue(DaneTestowe.czekaj(() -> lista(R.id.rdUwagiDoDojazduFrag).getCount() == 1));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void photoIsStampedStoredShownInBothGalleriesAndDeleted() throws Exception {
		// Stored before any screen is built, so both screens open with realisation_top_view set to
		// 2.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putInt("realisation_top_view", 2).commit();
		shadowOf(ctx).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		RealisationDetails d = szczegoly(DaneTestowe.TRASA_ZMIESZANA, 0);
		String id = String.valueOf(lista(R.id.rdListFrag).getItemIdAtPosition(0));

		d.findViewById(R.id.buttonPhoto).performClick();
		Intent aparat = shadowOf(d).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, aparat.getAction());
		// The camera intent carries the target path in mFilePath, and the test writes a 480x360
		// white JPEG there before returning RESULT_OK.
		String plik = aparat.getStringExtra("mFilePath");
		Bitmap zdjecie = Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888);
		zdjecie.eraseColor(Color.WHITE);
		FileOutputStream out = new FileOutputStream(plik);
		zdjecie.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Pause and stop before delivering the result, then restart, follow the lifecycle order an
		// activity goes through while a camera app is in front.
		szczegoly.pause().stop();
		shadowOf(d).receiveResult(aparat, Activity.RESULT_OK, null);
		szczegoly.restart().start().resume();

		// The photo row links file, route and ruom_id to the property.
		assertEquals(plik, pole("baza_zdjec", "id_posesji=" + id, "filename"));
		assertEquals(DaneTestowe.TRASA_ZMIESZANA, pole("baza_zdjec", "id_posesji=" + id, "id_listy"));
		assertEquals("501", pole("baza_zdjec", "id_posesji=" + id, "ruom_id"));
		// A thumbnail named t_ plus the file name is written in a Thumbs folder beside the photo.
		assertTrue(new File(new File(plik).getParent(), "Thumbs/t_" + new File(plik).getName()).exists());
		Bitmap stemplowane = BitmapFactory.decodeFile(plik);
		int czerwone = 0;
		// Counts strongly red pixels in the lower-left 240 by 60 area of the 480x360 image.
		for (int x = 0; x < 240; x++)
			for (int y = 300; y < 360; y++) {
				int p = stemplowane.getPixel(x, y);
				if (Color.red(p) > 180 && Color.green(p) < 120 && Color.blue(p) < 120) czerwone++;
			}
		assertTrue("the address and time are stamped in red", czerwone > 20);
		ViewGroup miniatury = (ViewGroup) d.findViewById(R.id.llContainerForPhoto);
		assertEquals(1, miniatury.getChildCount());

		ListView posesje = (ListView) realizacja.findViewById(android.R.id.list);
		// Tapping the property on the route screen fills its gallery with the one photo, and
		// tapping it starts OnePhotoActivity.
		posesje.performItemClick(posesje.getChildAt(0), 0, posesje.getItemIdAtPosition(0));
		shadowOf(Looper.getMainLooper()).idle();
		LinearLayout galeria = (LinearLayout) realizacja.findViewById(R.id.galleryllContainer);
		assertEquals(1, galeria.getChildCount());
		galeria.getChildAt(0).performClick();
		OnePhotoActivity jedno = Robolectric.buildActivity(OnePhotoActivity.class, shadowOf(realizacja).getNextStartedActivity()).setup().get();
		assertNotNull(((ImageView) jedno.findViewById(R.id.imageOne)).getDrawable());
		((ViewGroup) ((ViewGroup) jedno.findViewById(R.id.imageOne).getParent()).getChildAt(1)).getChildAt(0).performClick();
		// The first child of the panel beside the image deletes the photo: the screen finishes,
		// the file is removed and pole finds no row.
		assertTrue(jedno.isFinishing());
		assertFalse(new File(plik).exists());
		assertNull(pole("baza_zdjec", "id_posesji=" + id, "filename"));
	}

	@Test
	public void segregatedContainerIsAddedToThePickedFraction() {
		RealisationDetails d = szczegoly(DaneTestowe.TRASA_SEGREGOWANA, 0);
		d.findViewById(R.id.btDodajPojemnikFrkacje).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// On the segregated route, the second fraction button and pick row 1 store one P1100
		// container in the work2 columns, while ilosc_zabr_work1 stays 0.
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btFrakcja2).performClick();
		wybierz(1);
		assertEquals("1", pole("posesje", "slownik_pos=3", "ilosc_zabr_work2"));
		assertEquals("P1100", pole("posesje", "slownik_pos=3", "poj_zabr_work2"));
		assertEquals("0", pole("posesje", "slownik_pos=3", "ilosc_zabr_work1"));
		assertEquals(DaneTestowe.TRASA_SEGREGOWANA, pole("posesje", "slownik_pos=3", "id_listy"));
	}
}
