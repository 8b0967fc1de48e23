/*
 * Robolectric tests of the settings screens, run under landscape 1280x800 dp resource qualifiers.
 * Before each test the TransWS service from DaneTestowe.uruchom is started and the shared Settings
 * object is bound to the application context. After each test the service is stopped. The tests
 * drive screens by clicking views or dialog buttons and drain the main looper where work is
 * posted. They then check the activity started next, the values Settings reads back, or rows in
 * the content provider.
 */
package pl.welvilor.smieciarka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import pl.welvilor.configuration.ConfigurationActivity;
import pl.welvilor.smieciarka.help.PodsumowanieHelpActivity;
import pl.welvilor.smieciarka.nowe.preferences.Preferences;
import pl.welvilor.smieciarka.nowe.realizacja.Realisation;
import pl.welvilor.smieciarka.provider.ProviderMD;
import stubs.servers.TransWS;
import stubs.servers.Www;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class UstawieniaTest {
	private final Application ctx = RuntimeEnvironment.getApplication();
	/**
	 * JUnit builds a new instance for each test, so each test gets its own Settings, which is
	 * usable only after start() sets its context.
	 */
	private final Settings settings = new Settings();
	/**
	 * Assigned in start() and stopped in stop(); the connection tests talk to this service and
	 * read back the requests it recorded.
	 */
	private TransWS ws;

	@Before
	public void start() throws Exception {
		ws = DaneTestowe.uruchom(ctx);
		settings.setContext(ctx);
	}

	@After
	public void stop() {
		ws.stop();
	}

	/**
	 * Sets the text of the view with the given id; that view must be an EditText or the cast
	 * throws.
	 */
	private static void wpisz(Activity a, int id, String tekst) {
		((EditText) a.findViewById(id)).setText(tekst);
	}

	/**
	 * Clicks one button of the most recently shown alert dialog, then drains the main looper so
	 * that whatever the click posted exists before the caller asserts, such as a follow-up dialog
	 * or the inflated form.
	 */
	private static void przycisk(int ktory) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(ktory).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsChoiceOpensEachScreen() {
		WyborUstawienActivity a = Robolectric.buildActivity(WyborUstawienActivity.class).setup().get();
		// The pairs are laid out flat: each even index holds a button label and the next odd index
		// holds the activity class that label must start, so the loop advances by two.
		Object[] ekrany = { "Aktualizacje", UpdatesActivity.class, "Ustawienia", UstawieniaActivity.class, "Preferencje", Preferences.class,
				"Zmiana samochodu", CarChangeActivity.class, "Słowniki", PobierzSlownikiActivity.class, "Dane historyczne", HistoricalDataActivity.class,
				"Logi", ShowLogs.class, "Informacje", InformacjeActivity.class, "Konfiguracja", ConfigurationActivity.class, "Realizacja", Realisation.class };
		for (int i = 0; i < ekrany.length; i += 2) {
			Ekrany.kliknij(a, (String) ekrany[i]);
			// getNextStartedActivity removes the intent it returns, so each pass sees only the
			// activity started by its own click.
			assertEquals(((Class<?>) ekrany[i + 1]).getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		// The last button starts no screen; it finishes the chooser.
		Ekrany.kliknij(a, "Zakończ");
		assertTrue(a.isFinishing());
	}

	@Test
	public void settingsNeedThePasswordAreSavedAndTestTheConnection() {
		UstawieniaActivity a = Robolectric.buildActivity(UstawieniaActivity.class).setup().get();
		// The screen opens behind a password dialog whose content view is the EditText.
		AlertDialog logowanie = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) shadowOf(logowanie).getView()).setText("zle");
		// A wrong password replaces the dialog with a new one and leaves the form uninflated, so
		// etURL is still absent.
		przycisk(AlertDialog.BUTTON_POSITIVE);
		assertNotSame(logowanie, ShadowAlertDialog.getLatestAlertDialog());
		assertTrue(a.findViewById(R.id.etURL) == null);
		((EditText) shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView()).setText("qazxcft");
		// The accepted password shows the form, filled from stored settings with the service URL
		// and car code S1.
		przycisk(AlertDialog.BUTTON_POSITIVE);
		assertEquals(ws.url(), ((EditText) a.findViewById(R.id.etURL)).getText().toString());
		assertEquals("S1", ((EditText) a.findViewById(R.id.etCarCode)).getText().toString());

		Button test = a.findViewById(R.id.btTestConnection);
		test.performClick();
		// The button label changes once the service answers, and the first GetSmieTrasy request it
		// recorded must carry today's date as DaneTestowe.dzis formats it.
		assertTrue(DaneTestowe.czekaj(() -> test.getText().toString().equals("Testuj połączenie - połączenie OK")));
		assertEquals(DaneTestowe.dzis(), ws.odebrane("GetSmieTrasy").get(0).get("data"));

		wpisz(a, R.id.etCarCode, "S2");
		wpisz(a, R.id.etDaysForward, "3");
		wpisz(a, R.id.etImageStampSize, "40");
		((CheckBox) a.findViewById(R.id.cbFtpON)).setChecked(true);
		// Checking the FTP box makes the FTP fields visible, so etFtpIp can be filled.
		assertEquals(View.VISIBLE, a.findViewById(R.id.llFTP).getVisibility());
		wpisz(a, R.id.etFtpIp, "127.0.0.1:2121");
		Ekrany.kliknij(a, "Zapisz");
		// Five saved values are joined with spaces so one assertion covers them all: car code,
		// days ahead, stamp size, FTP flag and FTP address.
		assertEquals("S2 3 40 true 127.0.0.1:2121", settings.getMainCarCode() + " " + settings.getDaysAhead() + " " + settings.getImageStampSize()
				+ " " + settings.getFtpON() + " " + settings.getFtpIpString());

		// A wrong password typed for the test gives the error label and dialog, yet Settings still
		// ends up holding that password.
		wpisz(a, R.id.etPassword, "zle");
		test.performClick();
		assertTrue(DaneTestowe.czekaj(() -> test.getText().toString().equals("Testuj połączenie - BŁĄD połączenia")));
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Nie można połączyć się z WebServicem"));
		assertEquals("zle", settings.getWebServicePassword());
	}

	@Test
	public void advancedSettingsAndCarChangeSaveTogglesAndTheCar() {
		// The two cars give the spinner rows 0 (S1) and 1 (S2), matching the position check below.
		for (String[] auto : new String[][] { { "S1", "PO 12345" }, { "S2", "PO 54321" } }) {
			ContentValues v = new ContentValues();
			v.put("kod_sam", auto[0]);
			v.put("nr_rej", auto[1]);
			ctx.getContentResolver().insert(ProviderMD.CarsTMD.CONTENT_URI, v);
		}
		// Each screen flips the car it finds: the first moves S1 to S2 and the second moves S2
		// back to S1, which is why S1 is expected after the loop.
		for (Class<? extends Activity> ekran : new Class[] { AdvancedSettingsActivityNew.class, CarChangeActivity.class }) {
			Activity a = Robolectric.buildActivity(ekran).setup().get();
			ToggleButton naBiezaco = a.findViewById(R.id.tbSendRealTimeData);
			// The toggle must show the stored value; one click inverts it, and saving must store
			// the inverse.
			boolean bylo = settings.getSendRealTimeData();
			assertEquals(bylo, naBiezaco.isChecked());
			naBiezaco.performClick();
			Spinner auta = a.findViewById(R.id.spinnercar);
			assertEquals(settings.getCarCode().equals("S1") ? 0 : 1, auta.getSelectedItemPosition());
			// 1 minus the position swaps 0 and 1, which picks the other car.
			auta.setSelection(1 - auta.getSelectedItemPosition());
			Ekrany.kliknij(a, "Zapisz");
			assertEquals(!bylo, settings.getSendRealTimeData());
			// Columns 1 and 2 of the selected spinner row must equal the saved car code and
			// registration number.
			assertEquals(((Cursor) auta.getSelectedItem()).getString(1) + " " + ((Cursor) auta.getSelectedItem()).getString(2),
					settings.getCarCode() + " " + settings.getCarLicenseNr());
		}
		assertEquals("S1", settings.getCarCode());
		assertTrue(Robolectric.buildActivity(AdvancedSettingsActivity.class).setup().get().findViewById(R.id.spinnercar) != null);
	}

	@Test
	public void vesselsAreShownOrHidden() {
		for (String typ : new String[] { "P120", "P1100" }) {
			ContentValues v = new ContentValues();
			v.put("typ_pojemnika", typ);
			v.put("pokaz", 1);
			ctx.getContentResolver().insert(ProviderMD.PojemnikiTMD.CONTENT_URI, v);
		}
		VesselsSettingsActivity a = Robolectric.buildActivity(VesselsSettingsActivity.class).setup().get();
		ListView lista = a.findViewById(R.id.lvPoj);
		assertEquals(2, lista.getAdapter().getCount());
		// Each click on row 0 flips its shown flag: after the first click one container is hidden,
		// and after the second none are.
		shadowOf(lista).performItemClick(0);
		assertEquals(1, ile("pokaz = 0"));
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(lista).performItemClick(0);
		assertEquals(0, ile("pokaz = 0"));
		Ekrany.kliknij(a, "Odznacz wszystkie");
		assertEquals(2, ile("pokaz = 0"));
		Ekrany.kliknij(a, "Zaznacz wszystkie");
		assertEquals(2, ile("pokaz = 1"));
	}

	/**
	 * Counts container rows matching the where clause and closes the cursor before returning.
	 */
	private int ile(String gdzie) {
		Cursor c = ctx.getContentResolver().query(ProviderMD.PojemnikiTMD.CONTENT_URI, null, gdzie, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void informationHelpAndUpdateScreens() throws Exception {
		InformacjeActivity info = Robolectric.buildActivity(InformacjeActivity.class).setup().get();
		assertTrue(Ekrany.znajdz(info, "Śmieciarka") != null);
		Ekrany.kliknij(info, "Zamknij");
		assertTrue(info.isFinishing());
		Activity a = Robolectric.buildActivity(PodsumowanieHelpActivity.class, new Intent(ctx, PodsumowanieHelpActivity.class).putExtra("helpID", 1)).setup().get();
		assertTrue(Ekrany.znajdz(a, "Pomoc") != null);
		Ekrany.kliknij(a, "Zamknij");
		assertTrue(a.isFinishing());
		// No update server is running here, so the check ends with the failure text.
		UpdatesActivity bezSerwera = Robolectric.buildActivity(UpdatesActivity.class).setup().get();
		TextView brak = bezSerwera.findViewById(R.id.tvInfo);
		assertTrue(DaneTestowe.czekaj(() -> brak.getText().toString().equals("Nie udało się sprawdzić aktualizacji.")));
		Www www = new Www();
		try {
			// The version is set before the screen is built, so its check sees version 5 and asks
			// to update.
			www.wersja = 5;
			UpdatesActivity u = Robolectric.buildActivity(UpdatesActivity.class).setup().get();
			TextView tvInfo = u.findViewById(R.id.tvInfo);
			assertTrue(DaneTestowe.czekaj(() -> tvInfo.getText().toString().startsWith("ZAKTUALIZUJ!")));
			u.findViewById(R.id.btUpdate).performClick();
			// The update button must start an activity carrying the offered version; 0 is only the
			// default for a missing extra.
			assertEquals(5, shadowOf(u).getNextStartedActivity().getIntExtra("version", 0));
		} finally {
			// Runs even when an assertion above fails, so the update server never outlives the
			// test.
			www.stop();
		}
	}
}
