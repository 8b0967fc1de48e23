/*
 * Robolectric test that changes settings on the Preferences screen and reads them back through
 * PreferencesUtils, proving both use the same keys and defaults. kliknij finds a preference's row
 * in the screen's ListView and clicks it, then idles the looper so the change or dialog takes
 * effect.
 */
package pl.welvilor.smieciarka.nowe.preferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest
{
	@SuppressWarnings("deprecation")
	private static void kliknij(Preferences a, String klucz)
	{
		ListView lv = a.getListView();
		// Rows are matched by reference to findPreference. A key without a row clicks nothing, but
		// the looper is still idled.
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (lv.getAdapter().getItem(i) == a.findPreference(klucz))
				lv.performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("deprecation")
	@Test
	public void changedPreferencesAreReadBackByPreferencesUtils()
	{
		Preferences a = Robolectric.buildActivity(Preferences.class).setup().get();
		// The checkbox starts as true, and one click stores false.
		assertTrue(PreferencesUtils.pref_pobierz_trasy_przy_rozpoczeciu_pracy(a));
		kliknij(a, "pobierz_trasy_przy_rozpoczeciu_pracy");
		assertFalse(PreferencesUtils.pref_pobierz_trasy_przy_rozpoczeciu_pracy(a));

		// keep_days defaults to 1. The click opens its edit dialog; text 7 saved with the positive
		// button reads back as the int 7.
		assertEquals(1, PreferencesUtils.pref_keep_days(a));
		kliknij(a, "keep_days");
		((EditTextPreference) a.findPreference("keep_days")).getEditText().setText("7");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(7, PreferencesUtils.pref_keep_days(a));
	}
}
