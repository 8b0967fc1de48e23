/*
 * Robolectric tests of the route summary, the ListViewDraggingAnimation screen that Realisation's
 * drawer opens. start() runs the TransWS service, loads routes and makes the landfill trip
 * obligatory. Each test shapes route 1001 with posesja() and kurs(), opens the summary with
 * podsumowanie() and checks the summary text. It then presses confirm: with errors the screen
 * refuses and the route stays unapproved, and without errors it approves the route and broadcasts
 * it for sending.
 */
package pl.welvilor.smieciarka.nowe.realizacja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.android.listviewdragginganimation.DynamicListView;
import com.example.android.listviewdragginganimation.ListViewDraggingAnimation;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.DaneTestowe;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.provider.ProviderMD;
import stubs.servers.TransWS;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class PodsumowanieTest {
	private final Application ctx = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = ctx.getContentResolver();
	private TransWS ws;

	@Before
	public void start() throws Exception {
		ws = DaneTestowe.uruchom(ctx);
		DaneTestowe.pobierzTrasy(ctx);
		// commit() writes synchronously, so the flag is set before any screen reads it.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("rubbish_dumb_obligatory", true).commit();
	}

	@After
	public void stop() {
		ws.stop();
	}

	/** Sets a property of route 1001 (by house number) as worked: done flag, car, time and trip. */
	private void posesja(String nr, int czyOk, String samochod, String godzina, String kurs) {
		ContentValues v = new ContentValues();
		v.put("czyOk", czyOk);
		v.put("kod_sam", samochod);
		v.put("godz_wyk", godzina);
		v.put("id_kursu2", kurs);
		// The property is looked up by house number on the route. When no row has that number, a
		// new one is inserted with the route and number filled in, so later lookups by number find
		// it.
		if (cr.update(ProviderMD.PosesjeTMD.CONTENT_URI, v, "id_listy='1001' AND nr=?", new String[] { nr }) == 0) {
			v.put("id_listy", DaneTestowe.TRASA_ZMIESZANA);
			v.put("nr", nr);
			cr.insert(ProviderMD.PosesjeTMD.CONTENT_URI, v);
		}
	}

	private void kurs(String id, String samochod) {
		ContentValues v = new ContentValues();
		v.put("uniq_id", id);
		v.put("nr_listy", DaneTestowe.TRASA_ZMIESZANA);
		v.put("kod_sam", samochod);
		// Every trip gets the same fixed time and a weight of 800; the tests vary only the id and
		// the car.
		v.put("godzina", "01/15/2025 12:00:00");
		v.put("waga", "800");
		cr.insert(ProviderMD.KursySkladTMD.CONTENT_URI, v);
	}

	/** Realisation's drawer item "Zatwierdź" opens the summary when a landfill trip is obligatory. */
	private ListViewDraggingAnimation podsumowanie() {
		// Drawer position 4 must start the summary screen, which is then built from that same
		// intent.
		Realisation a = Robolectric.buildActivity(Realisation.class, SkladowanieTest.trasa(ctx, DaneTestowe.TRASA_ZMIESZANA)).setup().get();
		((ListView) a.findViewById(R.id.left_drawer)).performItemClick(null, 4, 4);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ListViewDraggingAnimation.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(ListViewDraggingAnimation.class, i).setup().get();
	}

	/**
	 * The argument order here is table, column, condition, unlike RealisationDetailsTest.pole; the
	 * table name becomes the last path segment of the provider URI.
	 */
	private String pole(String tabela, String kolumna, String gdzie) {
		Cursor c = cr.query(android.net.Uri.parse("content://" + ProviderMD.AUTHORITY + "/" + tabela), null, gdzie, null, null);
		c.moveToFirst();
		String w = new Cursors().getStringFromCursor(c, kolumna);
		c.close();
		return w;
	}

	@Test
	public void summaryCountsEachKindOfErrorAndRefusesTheCriticalOnes() {
		// Property 12 is not done yet belongs to trip A2, and property 7 has no trip and a time a
		// year before the others. Cars S1 and S2 both work the route, and trip A3 has no property.
		// The summary lists six error kinds with one error each.
		posesja("3", 1, "S1", "01/15/2025 08:00:00", "A1");
		posesja("5a", 1, "S2", "01/15/2025 09:00:00", "A2");
		posesja("12", 0, "S2", "01/15/2025 10:00:00", "A2");
		posesja("7", 1, "S2", "01/15/2024 11:00:00", "");
		kurs("A1", "S1");
		kurs("A2", "S2");
		kurs("A3", "S2");
		ListViewDraggingAnimation p = podsumowanie();
		assertEquals("Ilość błędów:6\nPosesje z kursem ale bez realizacji:1 błąd\nKurs bez przypisanych posesji:1 błąd\nKursy pod rząd:1 błąd"
				+ "\nPosesje bez kursu na składowisko:1 błąd\nNiezgodne daty:1 błąd\nKilka samochodów:1 błąd",
				((TextView) p.findViewById(R.id.tvSummary)).getText().toString());

		p.findViewById(R.id.btConfirm).performClick();
		// With these errors confirm shows the refusal title and leaves zatwierdz as
		// "niezatwierdzono".
		assertEquals("ZA DUŻO BŁĘDÓW! NIE MOŻNA ZATWIERDZIĆ TEJ TRASY!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		assertEquals("niezatwierdzono", pole("trasy", "zatwierdz", "nr_listy='1001'"));
	}

	@Test
	public void propertyDraggedIntoATripJoinsItAndTheRouteIsApprovedAndQueued() {
		// Sending after approval is switched on, and the receiver records each route number it is
		// asked to send.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("wyslij_po_zatwierdzeniu", true).commit();
		List<String> doWyslania = new ArrayList<>();
		LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
			@Override public void onReceive(Context c, Intent i) { doWyslania.add(i.getStringExtra("nrListy")); }
		}, new IntentFilter("wysylanieDoRUOM-wyslij-trase"));
		posesja("3", 1, "S1", "01/15/2025 08:00:00", "A1");
		posesja("5a", 1, "S1", "01/15/2025 09:00:00", "A2");
		// Property 12 has no trip and a picked-up amount of 2; with it, the summary reports a
		// single error.
		posesja("12", 1, "S1", "01/15/2025 10:00:00", "");
		ContentValues waga = new ContentValues();
		waga.put("ilosc_zabr_work1", "2");
		cr.update(ProviderMD.PosesjeTMD.CONTENT_URI, waga, "id_listy='1001' AND nr='12'", null);
		kurs("A1", "S1");
		kurs("A2", "S1");
		ListViewDraggingAnimation p = podsumowanie();
		TextView podsumowanie = (TextView) p.findViewById(R.id.tvSummary);
		assertEquals("Ilość błędów:1\nPosesje bez kursu na składowisko:1 błąd", podsumowanie.getText().toString());
		// the second trip's weight warning counts the rows above it only, however often rows are drawn
		DynamicListView lista = (DynamicListView) p.findViewById(R.id.listview);
		assertEquals(View.GONE, lista.getAdapter().getView(3, null, lista).findViewById(R.id.llKomunikat2).getVisibility());

		// long-press the last row (Leśna 12) and drag it above the second trip
		View ostatni = lista.getChildAt(4), kurs2 = lista.getChildAt(3);
		// Child 4 is the last row and child 3 is the second trip's row. The drag starts at the
		// middle of the last row and ends a quarter of the way into the trip's row.
		float y = ostatni.getTop() + ostatni.getHeight() / 2f, cel = kurs2.getTop() + kurs2.getHeight() / 4f;
		long t = SystemClock.uptimeMillis();
		// All events share one time and x = 10. The long-press listener is called directly after
		// DOWN, and then MOVE and UP carry the row to the target.
		lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
		lista.getOnItemLongClickListener().onItemLongClick(lista, ostatni, 4, lista.getItemIdAtPosition(4));
		lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 10, cel, 0));
		lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, cel, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// After the drop property 3 stays in A1 and property 12 joins A2, which clears the only
		// error.
		assertEquals("A1", pole("posesje", "id_kursu2", "id_listy='1001' AND nr='3'"));
		assertEquals("A2", pole("posesje", "id_kursu2", "id_listy='1001' AND nr='12'"));
		assertEquals("Świetnie! Trasa wykonana bezbłędnie ;)", podsumowanie.getText().toString());

		p.findViewById(R.id.btConfirm).performClick();
		// Draining the looper delivers the posted local broadcast. Approval must then mark the
		// route, send its number once and finish the screen.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("zatwierdzono", pole("trasy", "zatwierdz", "nr_listy='1001'"));
		assertEquals(List.of(DaneTestowe.TRASA_ZMIESZANA), doWyslania);
		assertTrue(p.isFinishing());
	}
}
