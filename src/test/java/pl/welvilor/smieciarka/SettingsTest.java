/*
 * Checks that `Settings` and `PreferencesUtils` read the same stored values, whichever of them
 * wrote them. It also checks that `Errors.addToBase` stores an unsent row stamped with the car
 * code from preferences. Both classes only work after `setContext`.
 */
package pl.welvilor.smieciarka;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.welvilor.smieciarka.nowe.preferences.PreferencesUtils;
import pl.welvilor.smieciarka.provider.ProviderMD;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	private final Context c = RuntimeEnvironment.getApplication();

	@Test
	public void settingsWrittenByOneAccessorReadByTheOther() {
		Settings s = new Settings();
		s.setContext(c);
		// nothing stored yet: the car code falls back to the empty ustawienia table
		assertEquals("S01", s.getMainCarCode());
		// The main car code and the days-ahead value written through `Settings` are read back
		// through `PreferencesUtils`. The "car_code" key written through `PreferencesUtils` is
		// read by `getCarCode`.
		s.setMainCarCode("K12");
		s.setDaysAhead(3);
		PreferencesUtils.setPreference(c, "car_code", "S07");
		// Setting "car_code" to S07 leaves the main car code at K12, so the two are stored apart.
		assertEquals("K12", s.getMainCarCode());
		assertEquals("K12", PreferencesUtils.pref_main_car_code(c));
		assertEquals(3, PreferencesUtils.pref_dni_naprzod(c));
		assertEquals("S07", s.getCarCode());
	}

	@Test
	public void errorIsLoggedUnsent() {
		PreferencesUtils.setPreference(c, "car_code", "S07");
		Errors e = new Errors();
		e.setContext(c);
		// The row gets `send`=0, `wrong`=1 from the first argument, and `kodsam` S07 from the
		// preference set just before.
		e.addToBase(1, "do", "java.lang.NullPointerException", "Realisation", "onResume");
		Cursor cur = c.getContentResolver().query(ProviderMD.ErrorsTMD.CONTENT_URI, null, "send=0", null, null);
		cur.moveToFirst();
		Cursors k = new Cursors();
		assertEquals(1, cur.getCount());
		assertEquals("java.lang.NullPointerException", k.getStringFromCursor(cur, "error"));
		assertEquals("onResume", k.getStringFromCursor(cur, "function"));
		assertEquals("S07", k.getStringFromCursor(cur, "kodsam"));
		assertEquals(1, (int) k.getIntFromCursor(cur, "wrong"));
		cur.close();
	}
}
