/*
 * Tests the storage screen of Realisation, opened through the drawer, where a trip is recorded
 * with a disposal-site code, a waste code and weights. start downloads the routes and then the
 * skladowisk, kodowodpadow and frakcji dictionaries through PobierzZRUOM_service. Each test marks
 * properties done directly in PosesjeTMD with wykonane, opens the screen with skladowanie, types
 * weights and saves. Results are read from KursySkladTMD, and posesjiKursu counts the properties
 * whose id_kursu2 holds the new trip's uniq_id.
 */
package pl.welvilor.smieciarka.nowe.realizacja;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.DaneTestowe;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service;
import pl.welvilor.smieciarka.provider.ProviderMD;
import stubs.servers.TransWS;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class SkladowanieTest {
	private final Application ctx = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = ctx.getContentResolver();
	private TransWS ws;

	@Before
	public void start() throws Exception {
		ws = DaneTestowe.uruchom(ctx);
		DaneTestowe.pobierzTrasy(ctx);
		slowniki(ctx, "skladowisk", "kodowodpadow", "frakcji");
	}

	/** Downloads the named dictionaries through PobierzZRUOM_service, as the start of work asks it. */
	private static void slowniki(Context ctx, String... nazwy) {
		// Starts the service by hand and registers for each named dictionary's status action
		// before any request is sent, so no reply can go out before the receiver is in place.
		ServiceController<PobierzZRUOM_service> s = Robolectric.buildService(PobierzZRUOM_service.class).create().startCommand(0, 1);
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(ctx);
		Set<String> skonczone = new HashSet<>();
		IntentFilter f = new IntentFilter();
		for (String slownik : nazwy)
			f.addAction("pobieranieZRUOM-status-pobierania-slownik-" + slownik);
		BroadcastReceiver r = new BroadcastReceiver() {
			// A status extra of false marks that dictionary as finished; an intent without the
			// extra falls back to true and is ignored. The set keeps one entry per action, so the
			// wait ends once every named dictionary has reported.
			@Override public void onReceive(Context c, Intent i) { if (!i.getBooleanExtra("status", true)) skonczone.add(i.getAction()); }
		};
		lbm.registerReceiver(r, f);
		for (String slownik : nazwy)
			lbm.sendBroadcast(new Intent("pobierzZRUOM-pobierz-slownik-" + slownik));
		// The result of the wait is not asserted, and the service is destroyed either way.
		DaneTestowe.czekaj(() -> skonczone.size() == nazwy.length);
		lbm.unregisterReceiver(r);
		s.destroy();
	}

	@After
	public void stop() {
		ws.stop();
	}

	/** The intent MainTrackListFrag builds when a route is tapped (as RealisationTest builds it). */
	static Intent trasa(Context ctx, String nrListy) {
		Cursors cursors = new Cursors();
		// Reads the route's zatwierdz and czysegreg values from its trasy row. The route must
		// exist, as moveToFirst is not checked.
		Cursor c = ctx.getContentResolver().query(ProviderMD.TrasyTableMetaData.CONTENT_URI, null, "nr_listy=?", new String[] { nrListy }, null);
		c.moveToFirst();
		Intent i = new Intent(ctx, Realisation.class).putExtra("numerListy", nrListy)
				.putExtra("zatwierdzono", cursors.getStringFromCursor(c, "zatwierdz")).putExtra("czysegreg", cursors.getStringFromCursor(c, "czysegreg"));
		c.close();
		boolean[] frakcje = FrakcjeUtils.getFractions(nrListy, ctx);
		String[] typy = FrakcjeUtils.getDefaultTypes(ctx);
		int[] kolory = FrakcjeUtils.getColors(ctx);
		// Adds four extras for each fraction index 0 to 5: whether the route uses it, its default
		// container type, that type's default capacity and its colour. The FrakcjeUtils arrays
		// therefore need at least six entries.
		for (int f = 0; f < 6; f++)
			i.putExtra("fraction" + f, frakcje[f]).putExtra("fractionDefaultType" + f, typy[f])
					.putExtra("fractionDefaultCapacity" + f, FrakcjeUtils.getDefaultCapacity(typy[f], ctx)).putExtra("fractionColor" + f, kolory[f]);
		return i;
	}

	/** Opens the route and its drawer item "Składowanie". */
	private Realisation skladowanie(String nrListy) {
		Realisation a = Robolectric.buildActivity(Realisation.class, trasa(ctx, nrListy)).setup().get();
		((ListView) a.findViewById(R.id.left_drawer)).performItemClick(null, 1, 1);
		// Idles after each click so the drawer choice and the dump action have taken effect before
		// the next step.
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.ivDumpAction).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	/**
	 * Marks the properties matched by the raw SQL condition gdzie as done by the test vehicle at a
	 * fixed time. These are the same three columns Realisation fills when a property is confirmed.
	 */
	private void wykonane(String gdzie) {
		ContentValues v = new ContentValues();
		v.put("czyOk", 1);
		v.put("kod_sam", DaneTestowe.SAMOCHOD);
		v.put("godz_wyk", "01/15/2025 10:00:00");
		cr.update(ProviderMD.PosesjeTMD.CONTENT_URI, v, gdzie, null);
	}

	/**
	 * Returns the trips of a route positioned on the first row; the caller closes the cursor.
	 */
	private Cursor kursy(String nrListy) {
		Cursor c = cr.query(ProviderMD.KursySkladTMD.CONTENT_URI, null, "nr_listy=?", new String[] { nrListy }, null);
		c.moveToFirst();
		return c;
	}

	/**
	 * Counts the properties tied to a trip through id_kursu2.
	 */
	private int posesjiKursu(String kurs) {
		Cursor c = cr.query(ProviderMD.PosesjeTMD.CONTENT_URI, null, "id_kursu2=?", new String[] { kurs }, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private static String tekst(Realisation a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void tripTakesTheDonePropertiesAndShowsInTheStrip() {
		wykonane("id_listy='1001' AND nr IN ('3','5a')");
		ContentValues pokaz = new ContentValues();
		pokaz.put("pokaz", 1);
		// Sets pokaz 1 on waste code 20 03 01 so the screen offers it; houses 3 and 5a, two of the
		// three on list 1001, are already done.
		cr.update(ProviderMD.OdpadyTMD.CONTENT_URI, pokaz, "kod_odpadu='20 03 01'", null);
		Realisation a = skladowanie(DaneTestowe.TRASA_ZMIESZANA);
		((EditText) a.findViewById(R.id.etWaga)).setText("1200");
		// Saving with a weight of 1200 creates exactly one trip for the route.
		a.findViewById(R.id.btSaveDump).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		Cursor c = kursy(DaneTestowe.TRASA_ZMIESZANA);
		assertEquals(1, c.getCount());
		Cursors cursors = new Cursors();
		String kurs = cursors.getStringFromCursor(c, "uniq_id");
		// The trip carries disposal site S07, the waste code and the typed weight.
		assertEquals("S07 20 03 01 1200", cursors.getStringFromCursor(c, "kod_skladowiska") + " " + cursors.getStringFromCursor(c, "kod_odpadu")
				+ " " + cursors.getStringFromCursor(c, "waga"));
		c.close();
		// After the trip takes both done properties, tvDone reads 0 and tvUndone 1, the one
		// property of three never marked done.
		assertEquals(2, posesjiKursu(kurs));
		assertEquals("0", tekst(a, R.id.tvDone));
		assertEquals("1", tekst(a, R.id.tvUndone));

		LinearLayout pasek = (LinearLayout) a.findViewById(R.id.llContainer);
		// The strip at llContainer holds five views. The tags on children 1 to 3 carry the trip's
		// property count 2, its weight 1200 and the route's remaining work as text.
		assertEquals(5, pasek.getChildCount());
		assertEquals("2", pasek.getChildAt(1).getTag(R.id.ivCountAllTAG));
		assertEquals("1200", pasek.getChildAt(2).getTag(R.id.ivWeightTAG));
		assertEquals("1 do zrobienia", pasek.getChildAt(3).getTag(R.id.ivCountAllTAG));
	}

	@Test
	public void segregatedTripNeedsAWeightForEveryFractionCollected() {
		// Marks both properties of list 1002 done.
		wykonane("id_listy='1002'");
		Realisation a = skladowanie(DaneTestowe.TRASA_SEGREGOWANA);
		// The segregated route hides llZmieszane and the fields for fraction 4.
		assertEquals(View.GONE, a.findViewById(R.id.llZmieszane).getVisibility());
		assertEquals(View.GONE, a.findViewById(R.id.llFra4).getVisibility());
		((EditText) a.findViewById(R.id.etWaga1)).setText("300");
		((EditText) a.findViewById(R.id.etWaga3)).setText("100");
		// With weights only for fractions 1 and 3, saving shows the toast and writes no trip.
		a.findViewById(R.id.btSaveDump).performClick();
		assertEquals("Wprowadź wagi dla wszystkich frakcji.", ShadowToast.getTextOfLatestToast());
		assertEquals(0, kursy(DaneTestowe.TRASA_SEGREGOWANA).getCount());

		((EditText) a.findViewById(R.id.etWaga2)).setText("50");
		// Once fraction 2 has 50 as well, the save goes through.
		a.findViewById(R.id.btSaveDump).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Cursor c = kursy(DaneTestowe.TRASA_SEGREGOWANA);
		Cursors cursors = new Cursors();
		StringBuilder frakcje = new StringBuilder();
		for (int f = 1; f <= 3; f++)
			frakcje.append(cursors.getStringFromCursor(c, "kod_odpadu" + f)).append('=').append(cursors.getStringFromCursor(c, "waga" + f)).append(' ');
		// Each pair kod_odpaduN and wagaN holds one fraction's name and weight. The loop leaves a
		// trailing space, which the expected string includes.
		assertEquals("Papier=300 Plastik=50 Szkło=100 ", frakcje.toString());
		assertEquals(2, posesjiKursu(cursors.getStringFromCursor(c, "uniq_id")));
		c.close();
	}
}
