/*
 * Works the old route flow end to end: `Ekrany.otworzTrase` opens a route in `TrasyActivity`, and
 * the intent it starts is built into `PosesjeActivity` or `PickDate2`. Each test first changes
 * provider rows with `zmien` to set up a case, such as an approved route, another car or another
 * day. It then reads results with `pole` or from the started intents' extras. `start` turns on
 * manifest checks and real spinner timing; `stop` removes the system property again.
 */
package pl.welvilor.smieciarka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.widget.Button;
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

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.welvilor.smieciarka.help.SimpleHelpActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;
import stubs.servers.TransWS;

/** The old way of working a route: TrasyActivity (car check, date pick) -> PosesjeActivity. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class TrasyPosesjeTest {
	private final Application ctx = RuntimeEnvironment.getApplication();
	private final Cursors cursors = new Cursors();
	private TransWS ws;

	@Before
	public void start() throws Exception {
		// Android tells a spinner's listener of a new selection after the next layout; Robolectric's shadow would call it at once
		System.setProperty("robolectric.useRealSpinnerSelection", "true");
		// Makes Robolectric throw if a started activity is not declared in the manifest.
		shadowOf(ctx).checkActivities(true);
		ws = DaneTestowe.uruchom(ctx);
		DaneTestowe.pobierzTrasy(ctx);
		// Written with `commit` so the value is stored synchronously before any screen reads
		// preferences.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("stare_pobieranie", true).commit();
	}

	@After
	public void stop() {
		ws.stop();
		// Cleared so the property does not carry over into other test classes in the same JVM.
		System.clearProperty("robolectric.useRealSpinnerSelection");
	}

	/**
	 * Reads one column of the property with house number `nr` on list `nrListy`, passed as
	 * selection arguments.
	 */
	private String pole(String nrListy, String nr, String kolumna) {
		Cursor c = ctx.getContentResolver().query(ProviderMD.PosesjeTMD.CONTENT_URI, null, "id_listy=? AND nr=?", new String[] { nrListy, nr }, null);
		c.moveToFirst();
		String w = cursors.getStringFromCursor(c, kolumna);
		c.close();
		return w;
	}

	/**
	 * Arguments alternate column and value: ("kod_sam","S2","nr_rej","PO 54321") updates two
	 * columns. An odd count throws `ArrayIndexOutOfBoundsException`.
	 */
	private void zmien(android.net.Uri uri, String gdzie, String... kolumnyIWartosci) {
		ContentValues cv = new ContentValues();
		for (int i = 0; i < kolumnyIWartosci.length; i += 2)
			cv.put(kolumnyIWartosci[i], kolumnyIWartosci[i + 1]);
		ctx.getContentResolver().update(uri, cv, gdzie, null);
	}

	/**
	 * Month/day/year in US form, e.g. 01/02/2025, the prefix stored in `godz_wyk`.
	 */
	private static String dzien(Date d) {
		return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(d);
	}

	@Test
	public void theOldMainScreenOpensTheRoutesTheOldTransfersAndTheSettings() {
		SmieciarkaActivity m = Robolectric.buildActivity(SmieciarkaActivity.class).setup().get();
		String[][] ekrany = { { "Trasy", TrasyActivity.class.getName() }, { "Pobierz dane", PobierzDaneActivity.class.getName() },
				{ "Wyślij dane", WyslijDaneNewActivity.class.getName() }, { "Ustawienia", WyborUstawienActivity.class.getName() } };
		// `getNextStartedActivity` removes the intent it returns, so each pass sees only the
		// screen its own click opened.
		for (String[] e : ekrany) {
			Ekrany.kliknij(m, e[0]);
			assertEquals(e[1], shadowOf(m).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void propertyIsCollectedUndoneWalkedAndTheRouteApproved() {
		Intent i = shadowOf(Ekrany.otworzTrase(DaneTestowe.TRASA_ZMIESZANA)).getNextStartedActivity();
		assertEquals(PosesjeActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(DaneTestowe.SAMOCHOD, i.getStringExtra("kodsamWykonujacy"));
		PosesjeActivity p = Robolectric.buildActivity(PosesjeActivity.class, i).setup().get();
		ListView lista = (ListView) p.findViewById(R.id.listViewPosesje);
		// Tapping row 0 makes property 3 current, and the count button shows 1.
		lista.performItemClick(null, 0, lista.getItemIdAtPosition(0));
		assertEquals("3", p.aktualnaPosesja.getPosesjeNrDomu());
		assertEquals("1", ((Button) p.findViewById(R.id.buttonCount)).getText().toString());

		// OK marks property 3 done with the car and today's date, then moves on to the next undone
		// property, 5a.
		p.findViewById(R.id.buttonOk).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", pole("1001", "3", "czyOk"));
		assertEquals(DaneTestowe.SAMOCHOD, pole("1001", "3", "kod_sam"));
		assertTrue(pole("1001", "3", "godz_wyk").startsWith(dzien(new Date())));
		assertEquals("1001, wykonano: 1/3", ((TextView) p.findViewById(R.id.textViewWykonanych)).getText().toString());
		assertEquals("5a", p.aktualnaPosesja.getPosesjeNrDomu());
		Ekrany.kliknij(p, "Historia");
		PosesjeHistoriaPodglad h = Robolectric.buildActivity(PosesjeHistoriaPodglad.class, shadowOf(p).getNextStartedActivity()).setup().get();
		assertEquals(1, ((ListView) h.findViewById(R.id.lvPodglad)).getCount());

		// Undo needs the dialog's confirmation; it clears `czyOk` and `godz_wyk` and returns to
		// property 3.
		Ekrany.kliknij(p, "Cofnij");
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("0", pole("1001", "3", "czyOk"));
		assertEquals("", pole("1001", "3", "godz_wyk"));
		assertEquals("3", p.aktualnaPosesja.getPosesjeNrDomu());

		// From 3, two steps forward reach 12 via 5a.
		Ekrany.kliknij(p, "Następna");
		Ekrany.kliknij(p, "Następna");
		assertEquals("12", p.aktualnaPosesja.getPosesjeNrDomu());
		assertEquals(1, lista.getCount());
		Ekrany.kliknij(p, "Poprzednia");
		assertEquals("5a", p.aktualnaPosesja.getPosesjeNrDomu());

		Ekrany.kliknij(p, "Zatwierdź trasę");
		Cursor c = ctx.getContentResolver().query(ProviderMD.TrasyTableMetaData.CONTENT_URI, null, "nr_listy='1001'", null, null);
		c.moveToFirst();
		assertEquals("zatwierdzono", cursors.getStringFromCursor(c, "zatwierdz"));
		c.close();
		assertTrue(p.isFinishing());
	}

	@Test
	public void anApprovedRouteReopenedForEditingIsWorkedUnderTheChosenCar() {
		// The route is stored approved, so opening it first asks for confirmation; accepting sets
		// it back to unapproved and opens the property screen.
		zmien(ProviderMD.TrasyTableMetaData.CONTENT_URI, "nr_listy='1001'", "zatwierdz", "zatwierdzono");
		TrasyActivity t = Ekrany.otworzTrase(DaneTestowe.TRASA_ZMIESZANA);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Cursor c = ctx.getContentResolver().query(ProviderMD.TrasyTableMetaData.CONTENT_URI, null, "nr_listy='1001'", null, null);
		c.moveToFirst();
		assertEquals("niezatwierdzono", cursors.getStringFromCursor(c, "zatwierdz"));
		c.close();
		PosesjeActivity p = Robolectric.buildActivity(PosesjeActivity.class, shadowOf(t).getNextStartedActivity()).setup().get();
		p.findViewById(R.id.buttonOk).performClick();
		assertEquals(DaneTestowe.SAMOCHOD, pole("1001", "3", "kod_sam"));
	}

	@Test
	public void aRouteWorkedByAnotherCarAsksWhichCarGoesOn() {
		// Property 12 is stored as done by car S2, so opening the route names that car and asks
		// which car goes on.
		zmien(ProviderMD.PosesjeTMD.CONTENT_URI, "nr='12'", "kod_sam", "S2", "nr_rej", "PO 54321", "czyOk", "1");
		TrasyActivity t = Ekrany.otworzTrase(DaneTestowe.TRASA_ZMIESZANA);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Trasa ma już realizację samochodem S2(PO 54321) - ten samochód wykonywał trasę", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Item 1 of the car list is S2, which the started screen receives with its registration.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent i = shadowOf(t).getNextStartedActivity();
		assertEquals(PosesjeActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("S2", i.getStringExtra("kodsamWykonujacy"));
		assertEquals("PO 54321", i.getStringExtra("nrrejWykonujacy"));
	}

	@Test
	public void aRouteOfAnotherDayIsRecordedUnderThePickedDate() {
		// `data_real` is set to the day before now, so opening the route shows `PickDate2` instead
		// of the property screen.
		Date wczoraj = new Date(System.currentTimeMillis() - 24 * 3600 * 1000L);
		String planowana = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(wczoraj);
		zmien(ProviderMD.TrasyTableMetaData.CONTENT_URI, "nr_listy='1001'", "data_real", planowana);
		Intent i = shadowOf(Ekrany.otworzTrase(DaneTestowe.TRASA_ZMIESZANA)).getNextStartedActivity();
		assertEquals(PickDate2.class.getName(), i.getComponent().getClassName());
		PickDate2 d = Robolectric.buildActivity(PickDate2.class, i).setup().get();
		Ekrany.kliknij(d, "Pomoc");
		Activity pomoc = Robolectric.buildActivity(SimpleHelpActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		assertTrue(Ekrany.znajdz(pomoc, "Pomoc") != null);
		Ekrany.kliknij(pomoc, "Zamknij");
		assertTrue(pomoc.isFinishing());
		// Choosing the other date gives the planned date, in yyyy-MM-dd form, as `completionDate`.
		Ekrany.kliknij(d, "Inna data");
		Ekrany.kliknij(d, "Zatwierdź datę");
		i = shadowOf(d).getNextStartedActivity();
		assertEquals(planowana, i.getStringExtra("completionDate"));
		assertEquals(DaneTestowe.SAMOCHOD, i.getStringExtra("kodsamWykonujacy"));

		PosesjeActivity p = Robolectric.buildActivity(PosesjeActivity.class, i).setup().get();
		p.findViewById(R.id.buttonOk).performClick();
		// Here `godz_wyk` holds just the picked day, e.g. 01/02/2025, so it is compared whole
		// rather than by prefix.
		assertEquals(dzien(wczoraj), pole("1001", "3", "godz_wyk"));

		// A fresh `TrasyActivity`, opened without `otworzTrase`; changing the date there goes
		// straight to the property screen with the planned date.
		TrasyActivity t = Robolectric.buildActivity(TrasyActivity.class).setup().get();
		Ekrany.kliknij(t, "Zmień datę");
		Ekrany.kliknij(t, "Zatwierdź datę");
		i = shadowOf(t).getNextStartedActivity();
		assertEquals(PosesjeActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(planowana, i.getStringExtra("completionDate"));
	}

	@Test
	public void aSegregatedRouteSavesBagsPerFraction() {
		// Route 1002 starts on property 3. The first bag button shows 1, and the fourth has zero
		// width.
		Intent i = shadowOf(Ekrany.otworzTrase(DaneTestowe.TRASA_SEGREGOWANA)).getNextStartedActivity();
		PosesjeActivity p = Robolectric.buildActivity(PosesjeActivity.class, i).setup().get();
		assertEquals("3", p.aktualnaPosesja.getPosesjeNrDomu());
		Button papier = (Button) p.findViewById(R.id.buttonOneWorki);
		assertEquals("1", papier.getText().toString());
		assertEquals(0, p.findViewById(R.id.buttonFourWorki).getLayoutParams().width);
		long t = SystemClock.uptimeMillis();
		// The bag count is driven by a DOWN/UP touch pair at (10,10) rather than `performClick`,
		// raising it from 1 to 2.
		papier.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		papier.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
		assertEquals("2", papier.getText().toString());
		// Saving stores two bags for fraction 1 and one for fraction 2, with bag type W120 for
		// fraction 1.
		p.findViewById(R.id.buttonTwoWorki2).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("1", pole("1002", "3", "czyOk"));
		assertEquals("2", pole("1002", "3", "ilosc_zabr_work1"));
		assertEquals("1", pole("1002", "3", "ilosc_zabr_work2"));
		assertEquals("W120", pole("1002", "3", "poj_zabr_work1"));
		assertEquals(DaneTestowe.SAMOCHOD, pole("1002", "3", "kod_sam"));
	}
}
