/*
 * Checks the update check. With check_for_updates on and the Www stub offering version 2,
 * GetUpdateBackgroundService posts notification 2 titled Śmieciarka (Online). Sending that
 * notification's content intent must open RunUpdate carrying the version. The wait advances the
 * main looper one second per check so the service's delayed work gets to run.
 */
package pl.welvilor.smieciarka.services.get;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import pl.welvilor.smieciarka.DaneTestowe;
import pl.welvilor.smieciarka.nowe.rozpoczecie_pracy.RozpoczeciePracy;
import stubs.servers.Www;

@RunWith(RobolectricTestRunner.class)
public class AktualizacjaTest
{
	@Test
	public void newerVersionIsNotifiedAndTheNotificationOpensRunUpdateWithIt() throws Exception
	{
		Application app = RuntimeEnvironment.getApplication();
		Www www = new Www();
		www.wersja = 2;
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("check_for_updates", true).commit();

		Robolectric.buildActivity(RozpoczeciePracy.class).setup();
		ServiceController<GetUpdateBackgroundService> s = Robolectric.buildService(GetUpdateBackgroundService.class, DaneTestowe.uruchomionaUsluga(GetUpdateBackgroundService.class)).create().startCommand(0, 1);
		NotificationManager nm = app.getSystemService(NotificationManager.class);
		assertTrue(DaneTestowe.czekaj(() -> {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			return "Śmieciarka (Online)".equals(shadowOf(nm).getNotification(2).extras.getString(Notification.EXTRA_TITLE));
		}));

		// Sending the content intent records the started activity, which the shadow application
		// hands back next.
		shadowOf(nm).getNotification(2).contentIntent.send();
		Intent otwarta = shadowOf(app).getNextStartedActivity();
		assertEquals(RunUpdate.class.getName(), otwarta.getComponent().getClassName());
		// The version extra defaults to 0 here, so 2 can only come from the intent.
		assertEquals(2, otwarta.getIntExtra("version", 0));
		s.destroy();
		www.stop();
	}
}
