/*
 * Robolectric tests of adding properties, companies and containers to a route shown in
 * Realisation. start() runs the TransWS service, loads routes through DaneTestowe, and fills the
 * property dictionary with five Kórnik addresses that the pickers list. A test first opens a route
 * with trasa(), which sets the controller and activity that szuflada() needs to open drawer
 * screens. dodajAdres() then selects an address tab, zListy() walks a picker screen, and typ()
 * chooses a container type through RealisationDetailsTest.wybierz. Results are checked as posesje
 * rows through ile() and RealisationDetailsTest.pole, as the current event, and as the route
 * list's row count and selected row.
 */
package pl.welvilor.smieciarka.nowe.realizacja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pl.welvilor.smieciarka.nowe.realizacja.RealisationDetailsTest.ok;
import static pl.welvilor.smieciarka.nowe.realizacja.RealisationDetailsTest.pole;
import static pl.welvilor.smieciarka.nowe.realizacja.RealisationDetailsTest.wybierz;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.welvilor.smieciarka.DaneTestowe;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.DodajPojemnik;
import pl.welvilor.smieciarka.nowe.preferences.PreferencesUtils;
import pl.welvilor.smieciarka.nowe.realizacja.dodaj_adres.DodajAdres;
import pl.welvilor.smieciarka.nowe.realizacja.dodaj_firme.DodajFirme;
import pl.welvilor.smieciarka.nowe.realizacja.trasa.TrackListAdapter;
import pl.welvilor.smieciarka.provider.ProviderMD;
import stubs.servers.TransWS;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class DodajTest {
	private final Application ctx = RuntimeEnvironment.getApplication();
	private TransWS ws;
	/**
	 * Null until trasa() runs; stop() tears it down only when it has been set.
	 */
	private ActivityController<Realisation> trasa;
	/**
	 * The activity behind the controller, used by szuflada() to click the drawer and read the
	 * intent that click started.
	 */
	private Realisation realizacja;

	@Before
	public void start() throws Exception {
		ws = DaneTestowe.uruchom(ctx);
		DaneTestowe.pobierzTrasy(ctx);
		// Each row holds id, street and house number. Per the assertions below, the pickers list
		// Leśna before Polna and list Polna's numbers as 3, 5a, 7. So on the first tab street 1
		// with number 2 gives property 504, and on the street tab street 0 with number 1 gives
		// 505.
		String[][] slownik = { { "501", "Polna", "3" }, { "502", "Polna", "5a" }, { "503", "Leśna", "12" }, { "504", "Polna", "7" }, { "505", "Leśna", "14" } };
		for (String[] p : slownik) {
			ContentValues v = new ContentValues();
			v.put("id_posesji", p[0]);
			v.put("miasto", "Kórnik");
			v.put("ulica", p[1]);
			v.put("nrdomu", p[2]);
			v.put("nazwa_skr", "");
			ctx.getContentResolver().insert(ProviderMD.SlownikPosesjiTMD.CONTENT_URI, v);
		}
	}

	@After
	public void stop() {
		// Pause, stop and destroy run in lifecycle order before the service stops.
		if (trasa != null) trasa.pause().stop().destroy();
		ws.stop();
	}

	/**
	 * Counts posesje rows matching the condition and closes the cursor before returning.
	 */
	private int ile(String warunek) {
		Cursor c = ctx.getContentResolver().query(ProviderMD.PosesjeTMD.CONTENT_URI, null, warunek, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private ListView trasa(String nrListy) {
		// Assigns the field of the same name, so that szuflada() and stop() see this controller.
		trasa = Robolectric.buildActivity(Realisation.class, DaneTestowe.realizacja(ctx, nrListy)).setup();
		realizacja = trasa.get();
		ListView lista = (ListView) realizacja.findViewById(android.R.id.list);
		// Waits until the route's rows have loaded, because the tests compare later counts against
		// this list.
		assertTrue(DaneTestowe.czekaj(() -> lista.getCount() > 0));
		return lista;
	}

	/** Opens a screen from Realisation's drawer. */
	private <T extends Activity> T szuflada(int pozycja, Class<T> ekran) {
		((ListView) realizacja.findViewById(R.id.left_drawer)).performItemClick(null, pozycja, pozycja);
		// The drawer click above passes the index as both position and id. The intent it started
		// is built into the screen here, and the looper is drained so the screen's startup work
		// has run.
		T a = Robolectric.buildActivity(ekran, shadowOf(realizacja).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	private DodajAdres dodajAdres(int zakladka) {
		// Drawer position 3 opens the address screen; the company test uses position 2.
		DodajAdres d = szuflada(3, DodajAdres.class);
		// Tab 0 picks city, street and number from lists, tab 1 picks street and number, and tab 2
		// takes typed text.
		d.getActionBar().setSelectedNavigationItem(zakladka);
		shadowOf(Looper.getMainLooper()).idle();
		return d;
	}

	/** Picks row i on the city, street or number list that the button opens. */
	private void zListy(Activity ekran, int przycisk, int i) throws Exception {
		ekran.findViewById(przycisk).performClick();
		Intent zamiar = shadowOf(ekran).getNextStartedActivity();
		// The picker class is read from the intent's component, so one helper serves the city,
		// street and number pickers.
		Activity lista = Robolectric.buildActivity(Class.forName(zamiar.getComponent().getClassName()).asSubclass(Activity.class), zamiar).setup().get();
		((ListView) lista.findViewById(R.id.lvLeft)).performItemClick(null, i, 0);
		// Picking a row must close the picker.
		assertTrue(lista.isFinishing());
	}

	/**
	 * Clicks the type button, then chooses row i with the dialog helper shared from
	 * RealisationDetailsTest.
	 */
	private void typ(Activity ekran, int przycisk, int i) {
		ekran.findViewById(przycisk).performClick();
		wybierz(i);
	}

	@Test
	public void addressTabsAddTheirPropertiesToTheMixedRoute() throws Exception {
		ListView lista = trasa(DaneTestowe.TRASA_ZMIESZANA);
		DodajAdres d = dodajAdres(0);
		zListy(d, R.id.btCity, 0);
		zListy(d, R.id.btStreet, 1);
		zListy(d, R.id.btHomeNr, 2);
		// Type row 1 is P1100, as the assertion below shows; row 0 gives P120 and row 2 gives W120
		// in the later tabs.
		typ(d, R.id.btTypPojemnika, 1);
		d.findViewById(R.id.btDodaj).performClick();
		// Adding the property closes the screen and makes the new row the current event, whose _id
		// curr_events stores in id_actual.
		d.findViewById(R.id.btAddProperty).performClick();
		assertTrue(d.isFinishing());
		assertEquals("P1100", pole("posesje", "id_posesji='504' AND id_listy='1001' AND ulica='Polna' AND nr='7'", "typ_pojemnika"));
		assertEquals(2, ile("id_posesji='504'"));
		assertEquals(pole("posesje", "id_posesji='504'", "_id"), pole("curr_events", null, "id_actual"));
		// The route grows to 4 rows, and the adapter's selected row is the added house 7.
		assertTrue(DaneTestowe.czekaj(() -> lista.getCount() == 4));
		Cursor wybrana = (Cursor) lista.getItemAtPosition(((TrackListAdapter) lista.getAdapter()).getSelectedIndex());
		assertEquals("7", wybrana.getString(wybrana.getColumnIndex("nr")));

		d = dodajAdres(1);
		zListy(d, R.id.UbtStreet, 0);
		zListy(d, R.id.UbtHomeNr, 1);
		typ(d, R.id.UbtTypPojemnika, 0);
		d.findViewById(R.id.UbtAddProperty).performClick();
		assertEquals("P120", pole("posesje", "id_posesji='505' AND id_listy='1001' AND ulica='Leśna' AND nr='14'", "typ_pojemnika"));

		d = dodajAdres(2);
		((EditText) d.findViewById(R.id.RetCity)).setText("Bnin");
		((EditText) d.findViewById(R.id.RetStreet)).setText("Szkolna");
		((EditText) d.findViewById(R.id.RetHomeNr)).setText("2");
		typ(d, R.id.RbtTypPojemnika, 2);
		d.findViewById(R.id.RbtAddProperty).performClick();
		// Typed addresses are stored with slownik_pos 2; after the third tab the route has 6 rows.
		assertEquals("W120", pole("posesje", "miasto='Bnin' AND ulica='Szkolna' AND nr='2' AND id_listy='1001' AND slownik_pos=2", "typ_pojemnika"));
		assertTrue(DaneTestowe.czekaj(() -> lista.getCount() == 6));
	}

	/** An interrupted firm dictionary download does not make the property dictionary ask to go on. */
	@Test
	public void propertyDictionaryDownloadFollowsItsOwnStartFlag() {
		trasa(DaneTestowe.TRASA_ZMIESZANA);
		DodajAdres d = dodajAdres(0);
		// A nonzero start flag is left for the company dictionary; the property download must not
		// react to it.
		PreferencesUtils.setPreferenceInt(ctx, "pobieranie_slownika_firm_start", 3);
		List<String> zadania = new ArrayList<>();
		LocalBroadcastManager.getInstance(ctx).registerReceiver(new BroadcastReceiver() {
			@Override public void onReceive(Context c, Intent i) { zadania.add(i.getAction()); }
		}, new IntentFilter("pobierzZRUOM-pobierz-slownik-posesji"));
		d.findViewById(R.id.btPobierzSlownik).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Exactly one property-dictionary broadcast shows that the click started the download
		// directly.
		assertEquals(1, zadania.size());
	}

	@Test
	public void segregatedAddressTabsAddTheirProperties() throws Exception {
		ListView lista = trasa(DaneTestowe.TRASA_SEGREGOWANA);
		DodajAdres d = dodajAdres(0);
		zListy(d, R.id.btCity, 0);
		zListy(d, R.id.btStreet, 1);
		zListy(d, R.id.btHomeNr, 1);
		d.findViewById(R.id.btAddProperty).performClick();
		assertTrue(d.isFinishing());
		// On the segregated route no container type is chosen, and a row picked from the
		// dictionary stores nr_komp equal to the property id, as 502 shows.
		assertEquals("5a", pole("posesje", "id_posesji='502' AND id_listy='1002' AND nr_komp='502'", "nr"));

		d = dodajAdres(1);
		zListy(d, R.id.UbtStreet, 0);
		zListy(d, R.id.UbtHomeNr, 1);
		d.findViewById(R.id.UbtAddProperty).performClick();
		assertEquals("14", pole("posesje", "id_posesji='505' AND id_listy='1002'", "nr"));

		d = dodajAdres(2);
		((EditText) d.findViewById(R.id.RetCity)).setText("Bnin");
		((EditText) d.findViewById(R.id.RetStreet)).setText("Szkolna");
		((EditText) d.findViewById(R.id.RetHomeNr)).setText("2");
		d.findViewById(R.id.RbtAddProperty).performClick();
		assertEquals("2", pole("posesje", "miasto='Bnin' AND id_listy='1002' AND slownik_pos=2", "nr"));
		// The three added properties bring this route to 5 rows.
		assertTrue(DaneTestowe.czekaj(() -> lista.getCount() == 5));
	}

	@Test
	public void companyIsAddedWithItsContainers() {
		ContentValues v = new ContentValues();
		v.put("id_posesji", "601");
		v.put("miasto", "Kórnik");
		v.put("ulica", "Rynek");
		v.put("nrdomu", "1");
		v.put("nazwa_skr", "Piekarnia");
		v.put("nr_komp", "601");
		// A single firm-dictionary row, so row 0 of the company list below is this one.
		ctx.getContentResolver().insert(ProviderMD.SlownikFirmTMD.CONTENT_URI, v);
		ListView lista = trasa(DaneTestowe.TRASA_ZMIESZANA);
		DodajFirme f = szuflada(2, DodajFirme.class);
		((ListView) f.findViewById(R.id.lvFirmy)).performItemClick(null, 0, 0);
		// Choosing the company opens a dialog. After confirming it, the add button in the next
		// dialog leads to the type choice, where row 1 is P1100.
		ok(ShadowAlertDialog.getLatestAlertDialog());
		ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btDodaj).performClick();
		wybierz(1);
		assertTrue(f.isFinishing());
		// The company gets two rows of type P1100 on route 1001 and becomes the route's selected
		// row.
		assertEquals(2, ile("id_posesji='601' AND id_listy='1001' AND nr_komp='601' AND nazwa_kth='Piekarnia' AND typ_pojemnika='P1100'"));
		assertTrue(DaneTestowe.czekaj(() -> lista.getCount() == 4));
		Cursor wybrana = (Cursor) lista.getItemAtPosition(((TrackListAdapter) lista.getAdapter()).getSelectedIndex());
		assertEquals("Piekarnia", wybrana.getString(wybrana.getColumnIndex("nazwa_kth")));
	}

	/** DodajPojemnik has no caller: it is opened with the extras the old screen gives AddNewContainerActivity. */
	private DodajPojemnik pojemnik(String niezam) {
		// The extras describe property 501 on the mixed route; niezam is the only value the tests
		// vary.
		Intent i = new Intent(ctx, DodajPojemnik.class).putExtra("miasto", "Kórnik").putExtra("ulica", "Polna").putExtra("nr", "3")
				.putExtra("idListy", DaneTestowe.TRASA_ZMIESZANA).putExtra("uIdListy", "").putExtra("idpos", 501).putExtra("kolej1", "")
				.putExtra("niezam", niezam).putExtra("nrkomp", "501").putExtra("completionDate", "");
		DodajPojemnik p = Robolectric.buildActivity(DodajPojemnik.class, i).setup().get();
		// The test waits for the containers panel to become visible before touching any of its
		// views.
		assertTrue(DaneTestowe.czekaj(() -> p.findViewById(R.id.llPojemniki).getVisibility() == View.VISIBLE));
		return p;
	}

	private void dodaj(DodajPojemnik p) {
		// The add button is reached by position: it is the first child of the last child of the
		// layout holding layoutSegregowane. Its label is asserted so that a change of layout fails
		// at once.
		ViewGroup przyciski = (ViewGroup) p.findViewById(R.id.layoutSegregowane).getParent();
		Button dodaj = (Button) ((ViewGroup) przyciski.getChildAt(przyciski.getChildCount() - 1)).getChildAt(0);
		assertEquals("Dodaj", dodaj.getText().toString());
		dodaj.performClick();
		assertTrue(p.isFinishing());
	}

	@Test
	public void containerIsAddedPlainOrWithinTheMonthlyLimit() {
		DodajPojemnik p = pojemnik("0");
		((Spinner) p.findViewById(R.id.spinnerCntType)).setSelection(1);
		// Spinner row 1 gives P120 per the assertion below; the looper is drained so the posted
		// selection callback runs before the count is typed.
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) p.findViewById(R.id.etCount)).setText("2");
		dodaj(p);
		// A count of 2 gives two rows, stored with slownik_pos 3 and car S1.
		assertEquals(2, ile("slownik_pos=3 AND id_posesji='501' AND id_listy='1001' AND typ_pojemnika='P120' AND nr_komp='501' AND kod_sam='S1'"));
		assertEquals(pole("posesje", "slownik_pos=3", "_id"), pole("curr_events", null, "id_actual"));

		// The service now reports a limit of 4 P1100 for 501. With niezam "1" the screen fills the
		// count with 4 and locks it, and the saved row keeps that limit in ilosc_max.
		ws.dodaj("limity", "NrKomp", "501", "Typ", "P1100", "Ilosc", "4");
		p = pojemnik("1");
		EditText ilosc = (EditText) p.findViewById(R.id.etCount);
		assertEquals("4", ilosc.getText().toString());
		assertFalse(ilosc.isEnabled());
		dodaj(p);
		assertEquals("4", pole("posesje", "slownik_pos=3 AND niezam='1' AND typk2limit='P1100' AND typ_pojemnika='P1100'", "ilosc_max"));
	}
}
