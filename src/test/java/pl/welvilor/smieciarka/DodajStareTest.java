/*
 * Each test starts the TransWS stub and loads routes through DaneTestowe.pobierzTrasy, and may
 * also fetch dictionaries with Ekrany.pobierzSlowniki. It then builds a screen with the extras
 * doTrasy supplies, taps buttons by their labels through Ekrany.kliknij, and reads the stored rows
 * back through the content provider. pole returns one column of the single matching property row.
 * When the row count is not exactly one, it returns the count as text instead, so a bad match
 * shows up in the assertion message. Screen changes are checked through the intent each screen
 * started.
 */
package pl.welvilor.smieciarka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.welvilor.smieciarka.provider.ProviderMD;
import stubs.servers.TransWS;

/** The old add screens (property, street number, address by hand, container), driver notes and the dictionaries. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class DodajStareTest {
	private final Application ctx = RuntimeEnvironment.getApplication();
	/**
	 * Helper that reads a named column from a cursor's current row.
	 */
	private final Cursors cursors = new Cursors();
	private TransWS ws;

	@Before
	public void start() throws Exception {
		ws = DaneTestowe.uruchom(ctx);
		// Stores the test routes in the provider, so the route lists 1001 and 1002 exist for every
		// test.
		DaneTestowe.pobierzTrasy(ctx);
	}

	@After
	public void stop() {
		ws.stop();
	}

	/** The extras PosesjeActivity gives the add screens for the segregated route. */
	private Intent doTrasy(Class<?> ekran) {
		// Describes route 1002 as segregated and not approved, with an empty completionDate.
		// Callers that need a different value call putExtra again with the same key, which
		// replaces the earlier value.
		return new Intent(ctx, ekran).putExtra("numerListy", "1002").putExtra("CzyZatwierdzono", "niezatwierdzono").putExtra("CzySegregowane", "1")
				.putExtra("kodsamWykonujacy", "S1").putExtra("nrrejWykonujacy", "PO 12345").putExtra("completionDate", "");
	}

	private String pole(String gdzie, String kolumna) {
		Cursor c = ctx.getContentResolver().query(ProviderMD.PosesjeTMD.CONTENT_URI, null, gdzie, null, null);
		c.moveToFirst();
		// The column is read only when exactly one row matched. Otherwise the text "wierszy: "
		// plus the count is returned, for example "wierszy: 0" when nothing was stored.
		String w = c.getCount() == 1 ? cursors.getStringFromCursor(c, kolumna) : "wierszy: " + c.getCount();
		c.close();
		return w;
	}

	private static void wybierz(DodajNowaPosesjeUliceActivity a, int spinner, int pozycja) {
		((Spinner) a.findViewById(spinner)).setSelection(pozycja);
		// Selection callbacks are posted, so the looper must idle before the next field depends on
		// them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aPropertyAStreetNumberAndAnAddressByHandJoinTheRoute() {
		Ekrany.pobierzSlowniki(ctx, "posesji", "ulic");
		DodajNowaPosesjeActivity p = Robolectric.buildActivity(DodajNowaPosesjeActivity.class, doTrasy(DodajNowaPosesjeActivity.class)).setup().get();
		// The spinner fields are set directly, picking row 1 of the street list and then row 1 of
		// the house-number list.
		p.spinnerUlica.setSelection(1);
		p.spinnerNrDomu.setSelection(1);
		Ekrany.kliknij(p, "Dodaj posesję");
		// The dictionary property at those positions, 502 with number 5a, is stored on route 1002
		// with slownik_pos "1".
		assertEquals("5a", pole("id_listy='1002' AND id_posesji='502'", "nr"));
		assertEquals("1", pole("id_listy='1002' AND id_posesji='502'", "slownik_pos"));
		// After adding, the screen goes back to PosesjeActivity and passes on the driver's car
		// code.
		Intent i = shadowOf(p).getNextStartedActivity();
		assertEquals(PosesjeActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("S1", i.getStringExtra("kodsamWykonujacy"));

		DodajNowaPosesjeUliceActivity u = Robolectric.buildActivity(DodajNowaPosesjeUliceActivity.class, doTrasy(DodajNowaPosesjeUliceActivity.class)).setup().get();
		wybierz(u, R.id.spUlica, 1);
		((EditText) u.findViewById(R.id.etNrDomu)).setText(" 7 ");
		// The number was typed with spaces around it, but the row is found with nr='7', so the
		// input is trimmed before it is saved.
		Ekrany.kliknij(u, "Dodaj posesję");
		assertEquals("11", pole("id_listy='1002' AND ulica='Polna' AND nr='7'", "id_posesji"));
		assertEquals("1", pole("id_listy='1002' AND ulica='Polna' AND nr='7'", "slownik_uli"));

		DodajNowyAdresRecznieActivity r = Robolectric.buildActivity(DodajNowyAdresRecznieActivity.class,
				doTrasy(DodajNowyAdresRecznieActivity.class).putExtra("completionDate", "03/14/2025")).setup().get();
		// The city comes prefilled; only the street and number are typed in.
		assertEquals("Kórnik", ((EditText) r.findViewById(R.id.etCity)).getText().toString());
		((EditText) r.findViewById(R.id.etStreet)).setText("Ogrodowa");
		((EditText) r.findViewById(R.id.etHomeNr)).setText("2b");
		Ekrany.kliknij(r, "Dodaj posesję");
		// The hand-typed address is stored with slownik_pos "2", while the dictionary pick above
		// got "1".
		assertEquals("2", pole("id_listy='1002' AND ulica='Ogrodowa' AND nr='2b'", "slownik_pos"));
		// The month/day/year completionDate given in the extras leaves reformatted as
		// year-month-day.
		assertEquals("2025-03-14", shadowOf(r).getNextStartedActivity().getStringExtra("completionDate"));

		// the address shown at first (no picker opened) is added as its dictionary property
		DodajNowyAdresActivity n = Robolectric.buildActivity(DodajNowyAdresActivity.class, doTrasy(DodajNowyAdresActivity.class).putExtra("numerListy", "1009")).setup().get();
		Ekrany.kliknij(n, "Dodaj posesję");
		// numerListy is overridden to 1009, so this row is told apart from those added for route
		// 1002.
		assertEquals("503", pole("id_listy='1009'", "id_posesji"));
	}

	@Test
	public void aCompanyContainerIsAddedWithinItsMonthlyLimit() {
		Ekrany.pobierzSlowniki(ctx, "pojemnikow");
		// The stub's limit table allows company 501 four P1100 containers.
		ws.dodaj("limity", "NrKomp", "501", "Typ", "P1100", "Ilosc", "4");
		ContentValues cv = new ContentValues();
		cv.put("niezam", "1");
		// The property at number 3 of route 1001 gets niezam set to 1 before the route screen
		// opens; the container is later added to that same row.
		ctx.getContentResolver().update(ProviderMD.PosesjeTMD.CONTENT_URI, cv, "id_listy='1001' AND nr='3'", null);
		// PosesjeActivity reads different key names (zatwierdzono, czysegreg) than the add screens
		// fed by doTrasy.
		Intent i = new Intent(ctx, PosesjeActivity.class).putExtra("numerListy", "1001").putExtra("zatwierdzono", "niezatwierdzono")
				.putExtra("czysegreg", "0").putExtra("kodsamWykonujacy", "S1").putExtra("nrrejWykonujacy", "PO 12345");
		PosesjeActivity p = Robolectric.buildActivity(PosesjeActivity.class, i).setup().get();
		Ekrany.kliknij(p, "Dodaj pojemnik");

		AddNewContainerActivity a = Robolectric.buildActivity(AddNewContainerActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
		EditText ilosc = (EditText) a.findViewById(R.id.etCount);
		// The limit arrives asynchronously. Once it does, the count field shows 4 and is disabled,
		// so the user cannot change the count.
		assertTrue(DaneTestowe.czekaj(() -> ilosc.getText().toString().equals("4")));
		assertFalse(ilosc.isEnabled());
		// The limit request carries the company number as nrKomp.
		assertEquals("501", ws.odebrane("DajLimityDlaNrKompZaMiesiacDll").get(0).get("nrKomp"));
		Ekrany.kliknij(a, "Dodaj");
		// The saved container row stores the limit in ilosc_max and the container type in
		// typk2limit.
		assertEquals("4", pole("id_listy='1001' AND nr='3' AND typ_pojemnika='P1100'", "ilosc_max"));
		assertEquals("P1100", pole("id_listy='1001' AND nr='3' AND typ_pojemnika='P1100'", "typk2limit"));
		assertTrue(a.isFinishing());
	}

	@Test
	public void aDriverNoteAndADisorderEntryAreSaved() {
		ContentValues cv = new ContentValues();
		cv.put("text_short", "Pies na posesji");
		ctx.getContentResolver().insert(ProviderMD.DriverNotesDictionaryTableMetaData.CONTENT_URI, cv);
		// propertyNumber 2 points at the property row whose _id is 2, which is the row pole reads
		// below.
		AddDriverNoteActivity n = Robolectric.buildActivity(AddDriverNoteActivity.class, new Intent().putExtra("propertyNumber", 2)).setup().get();
		// Lets the notes dictionary load before the add button is tapped.
		shadowOf(Looper.getMainLooper()).idle();
		Ekrany.kliknij(n, "Dodaj uwagę");
		assertEquals("Pies na posesji", pole("_id=2", "uwagi"));

		DisordersDictionaryActivity d = Robolectric.buildActivity(DisordersDictionaryActivity.class).setup().get();
		// Tapping "Ilość" before adding sets the entry's type, which is stored in dis_type as "2".
		Ekrany.kliknij(d, "Ilość");
		((EditText) d.findViewById(R.id.etText)).setText("Worki obok pojemnika");
		Ekrany.kliknij(d, "Dodaj");
		ListView lista = (ListView) d.findViewById(R.id.lvDisorders);
		assertEquals(1, lista.getCount());
		Cursor c = ctx.getContentResolver().query(ProviderMD.DisordersDictionaryTMD.CONTENT_URI, null, "dis_text='Worki obok pojemnika'", null, null);
		c.moveToFirst();
		assertEquals("2", cursors.getStringFromCursor(c, "dis_type"));
		c.close();
		// A long press on row 0 asks for confirmation, and the positive button deletes the entry,
		// leaving the table empty.
		lista.getOnItemLongClickListener().onItemLongClick(lista, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		c = ctx.getContentResolver().query(ProviderMD.DisordersDictionaryTMD.CONTENT_URI, null, null, null, null);
		assertEquals(0, c.getCount());
		c.close();
	}

	@Test
	public void wasteCodesAreToggledAndFractionsShown() {
		Ekrany.pobierzSlowniki(ctx, "kodowodpadow", "frakcji");
		KodyOdpadowActivity k = Robolectric.buildActivity(KodyOdpadowActivity.class).setup().get();
		ListView kody = (ListView) k.findViewById(R.id.lvPoj);
		// The adapter lists two waste codes. After "Odznacz wszystkie", tapping position 1 leaves
		// exactly one row with pokaz=1.
		assertEquals(2, kody.getCount());
		Ekrany.kliknij(k, "Odznacz wszystkie");
		// The row id is taken from the adapter, in case the click handler uses the id and not the
		// position.
		kody.performItemClick(null, 1, kody.getItemIdAtPosition(1));
		Cursor c = ctx.getContentResolver().query(ProviderMD.OdpadyTMD.CONTENT_URI, null, "pokaz=1", null, null);
		assertEquals(1, c.getCount());
		c.close();

		WorkiEdycjaActivity w = Robolectric.buildActivity(WorkiEdycjaActivity.class).setup().get();
		// The fractions screen lists three rows.
		assertEquals(3, ((ListView) w.findViewById(R.id.lvSettingsFrakcje)).getCount());
	}
}
