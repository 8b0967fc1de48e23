/*
 * Robolectric tests that walk ConfigurationActivity's setup wizard against the TransWS stub
 * returned by DaneTestowe.uruchom, with a PobierzZRUOM_service created beside it. sprawdzSerwer
 * builds a fresh activity and runs the server check. dalej presses next, lets the main looper run
 * and asserts the step number, so each step's checks depend on the previous step having enabled
 * the next button. The long test follows every step from the dictionaries to the last page and
 * reads the choices back from default shared preferences. The other test stops the stub first, so
 * the check cannot succeed.
 */
package pl.welvilor.configuration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.ListView;
import android.widget.NumberPicker;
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
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import pl.welvilor.smieciarka.DaneTestowe;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service;
import stubs.servers.TransWS;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class ConfigurationActivityTest
{
	/**
	 * Stub server. It is stopped in stop and, in closedPortKeepsNextDisabled, before the check
	 * runs so that the connection is refused.
	 */
	private TransWS ws;
	/**
	 * Created in start and destroyed in stop, so each test gets its own service instance.
	 */
	private ServiceController<PobierzZRUOM_service> serwis;
	/**
	 * Set only by sprawdzSerwer, so sprawdzSerwer must run before dalej or any view lookup.
	 */
	private ConfigurationActivity a;
	/**
	 * The same default preferences the wizard writes to, so asserts can read each saved choice
	 * right after its step.
	 */
	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@Before
	public void start() throws Exception
	{
		// The returned handle lets tests stop the stub and read the requests it received through
		// odebrane.
		ws = DaneTestowe.uruchom(RuntimeEnvironment.getApplication());
		serwis = Robolectric.buildService(PobierzZRUOM_service.class).create();
		// Robolectric's network infos carry no type name, a device's do.
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Each info gets a name from its type: TYPE_MOBILE becomes "MOBILE" and every other type
		// becomes "WIFI".
		for (NetworkInfo ni : cm.getAllNetworkInfo())
			ReflectionHelpers.setField(ni, "mTypeName", ni.getType() == ConnectivityManager.TYPE_MOBILE ? "MOBILE" : "WIFI");
	}

	@After
	public void stop()
	{
		// The service is destroyed before the stub it talks to is stopped.
		serwis.destroy();
		ws.stop();
	}

	private boolean sprawdzSerwer()
	{
		// setup runs create, start and resume, so the first fragment is on screen before the
		// click.
		a = Robolectric.buildActivity(ConfigurationActivity.class).setup().get();
		a.findViewById(R.id.btStep2CheckWebService).performClick();
		// The check has ended once the button's tag reads "stop". Its outcome is then taken from
		// whether the next button was enabled.
		DaneTestowe.czekaj(() -> "stop".equals(a.findViewById(R.id.btStep2CheckWebService).getTag()));
		return a.findViewById(R.id.btNextFragment).isEnabled();
	}

	private void dalej(int krok)
	{
		// Fragment changes are posted, so the looper must idle before currentFragment is compared.
		a.findViewById(R.id.btNextFragment).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(krok, a.currentFragment);
	}

	@Test
	public void wizardChecksServerAndStoresChoices()
	{
		assertTrue(sprawdzSerwer());

		dalej(3);
		a.findViewById(R.id.btPobierzWszystkieSlowniki).performClick();
		// Waits for both dictionary requests to reach the stub and for the download button to
		// become enabled again, which marks the end of the download.
		assertTrue(DaneTestowe.czekaj(() -> ws.odebrane("new_GetSlownikFirm").size() > 0 && ws.odebrane("new_GetSlownikPojemnikow").size() > 0
				&& a.findViewById(R.id.btPobierzWszystkieSlowniki).isEnabled()));

		dalej(4);
		ListView lv = (ListView) a.findViewById(R.id.lvPoj);
		assertEquals(3, lv.getAdapter().getCount());
		a.findViewById(R.id.btUnselectAll).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// With nothing selected, next stays disabled. Selecting row 0 enables it, so the step
		// needs at least one selection.
		assertFalse(a.findViewById(R.id.btNextFragment).isEnabled());
		lv.performItemClick(null, 0, 0);
		assertTrue(a.findViewById(R.id.btNextFragment).isEnabled());

		dalej(5);
		// Step 5 reuses the lvPoj id in a new fragment, so the list must be looked up again; this
		// time it has two rows.
		lv = (ListView) a.findViewById(R.id.lvPoj);
		assertEquals(2, lv.getAdapter().getCount());
		lv.performItemClick(null, 1, 0);
		assertTrue(a.findViewById(R.id.btNextFragment).isEnabled());

		dalej(6);
		assertEquals(3, ((ListView) a.findViewById(R.id.lvSettingsFrakcje)).getAdapter().getCount());

		dalej(7);
		((Spinner) a.findViewById(R.id.spCarCode)).setSelection(1);
		shadowOf(Looper.getMainLooper()).idle();
		// Choosing spinner position 1 saves the code under both car_code and main_car_code,
		// together with that car's registration.
		assertEquals("S2", prefs.getString("car_code", ""));
		assertEquals("S2", prefs.getString("main_car_code", ""));
		assertEquals("PO 54321", prefs.getString("main_nr_rej", ""));

		dalej(8);
		NumberPicker np = (NumberPicker) a.findViewById(R.id.npDaysAhead);
		// setValue does not notify listeners, so the internal call with notify set to true stands
		// in for a user scroll and triggers the save to days_ahead.
		ReflectionHelpers.callInstanceMethod(np, "setValueInternal", ClassParameter.from(int.class, 3), ClassParameter.from(boolean.class, true));
		assertEquals(3, prefs.getInt("days_ahead", 0));

		dalej(9);
		// This "OK" depends on the network infos that start named "MOBILE".
		assertEquals("OK", ((TextView) a.findViewById(R.id.cbMobile)).getText().toString());
		ToggleButton tb = (ToggleButton) a.findViewById(R.id.tbCheckForUpdates);
		// The current value is read first, so the toggle assert holds whatever default the wizard
		// left.
		boolean przed = prefs.getBoolean("check_for_updates", false);
		tb.performClick();
		assertEquals(!przed, prefs.getBoolean("check_for_updates", przed));
		// without a mobile network the refresh turns the toggle off and keeps the stored setting
		for (NetworkInfo ni : ((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).getAllNetworkInfo())
			shadowOf(ni).setAvailableStatus(false);
		// The broadcast is sent after every network was made unavailable, so the refresh it
		// triggers sees no mobile network.
		a.sendBroadcast(new Intent("pl.welvilor.peripherals"));
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(tb.isEnabled());
		assertEquals(!przed, prefs.getBoolean("check_for_updates", przed));
		// Next on the last step finishes the activity instead of moving to a further fragment.
		a.findViewById(R.id.btNextFragment).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void closedPortKeepsNextDisabled()
	{
		ws.stop();
		assertFalse(sprawdzSerwer());
		// The message of the failed connection is shown in tvErrors.
		assertTrue(((TextView) a.findViewById(R.id.tvErrors)).getText().toString().contains("Connection refused"));
	}
}
