/*
 * Robolectric tests of the START activity's licence check against a Www stub web server. Each test
 * starts a fresh stub, fixes the device id the activity reports, launches START through uruchom
 * and reads the message view through komunikat. The tests then check the message shown, what the
 * stub received, the stored serial preference, and that no further activity was started.
 */
package pl.welvilor.smieciarka.nowe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.welvilor.smieciarka.DaneTestowe;
import pl.welvilor.smieciarka.R;
import stubs.servers.Www;

@RunWith(RobolectricTestRunner.class)
public class STARTTest
{
	/**
	 * Recreated in start and stopped in stop, so requests recorded through odebrane in one test
	 * never appear in the next.
	 */
	private Www www;

	@Before
	public void start() throws Exception
	{
		www = new Www();
		// Fixes Settings.Secure.ANDROID_ID, so the device id in the first prompt and in the
		// authorize.php request is exactly this value.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
	}

	@After
	public void stop()
	{
		www.stop();
	}

	private static START uruchom()
	{
		START a = Robolectric.buildActivity(START.class).setup().get();
		// Advances the main looper clock by 1.7 s, running tasks posted with delays up to that
		// during setup before the test reads the screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
		return a;
	}

	private static String komunikat(START a)
	{
		return ((TextView) a.findViewById(R.id.tvMessage)).getText().toString();
	}

	@Test
	public void refusedSerialDoesNotOpenTheApp()
	{
		START a = uruchom();
		// With no serial stored, the prompt ends with the device id set in start.
		assertEquals("Wprowadź numer licencji.\nDla urządzenia:a1b2c3d4e5f60718", komunikat(a));
		((EditText) a.findViewById(R.id.etSerial)).setText("ABC-123");
		a.findViewById(R.id.btRun).performClick();
		// The answer arrives asynchronously, so the test waits on DaneTestowe.czekaj for the
		// message to change instead of asserting at once.
		assertTrue(DaneTestowe.czekaj(() -> komunikat(a).equals("Nieprawidłowy numer licencji.")));
		assertEquals("ABC-123", www.odebrane("authorizeNewDevice.php").get(0).get("serial"));
		// A refused serial is not saved: the preference still yields its empty default.
		assertEquals("", PreferenceManager.getDefaultSharedPreferences(a).getString("serial", ""));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void refusedCheckOfStoredSerialStopsAtLicenceMessage()
	{
		// commit writes synchronously, so the stored serial is in place before START is built.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putString("serial", "ABC-123").commit();
		START a = uruchom();
		assertTrue(DaneTestowe.czekaj(() -> komunikat(a).startsWith("Licencja na urządzenie wygasła.")));
		// After the refusal the run button is GONE, not just disabled.
		assertEquals(View.GONE, a.findViewById(R.id.btRun).getVisibility());
		// The stored-serial check sends the device id to authorize.php.
		assertEquals("a1b2c3d4e5f60718", www.odebrane("authorize.php").get(0).get("device_id"));
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
