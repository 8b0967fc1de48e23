package pl.welvilor.smieciarka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import android.app.AlertDialog;
import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import pl.welvilor.smieciarka.provider.ProviderMD;
import stubs.servers.Www;

@RunWith(RobolectricTestRunner.class)
public class LogiTest {
	private final Application ctx = RuntimeEnvironment.getApplication();
	private Www www;
	private ShowLogs logi;

	@Before
	public void start() throws Exception {
		www = new Www();
		Errors e = new Errors();
		e.setContext(ctx);
		e.addToBase(1, "get", "Brak danych", "PobierzDane", "pobierzSOAPtrasy");
		e.addToBase(0, "send", "Wysyłanie zakończone", "WyslijDaneNew", "wyslijHandler");
		logi = Robolectric.buildActivity(ShowLogs.class).setup().get();
	}

	@After
	public void stop() {
		www.stop();
	}

	private int ile(Uri uri, String gdzie) {
		Cursor c = ctx.getContentResolver().query(uri, null, gdzie, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void logsAreListedReportedThroughAcraAndDeleted() {
		assertEquals(2, ((ListView) logi.findViewById(R.id.lvLogs)).getAdapter().getCount());
		Ekran.klik(logi, "Wyślij logi");
		assertTrue(DaneTestowe.czekaj(() -> !www.odebrane("acraReport.php").isEmpty()));
		Map<String, String> raport = www.odebrane("acraReport.php").get(0);
		assertEquals("pl.welvilor.smieciarka", raport.get("PACKAGE_NAME"));
		assertTrue(raport.get("STACK_TRACE").contains("Report requested by developer"));

		Ekran.klik(logi, "Usuń logi");
		assertEquals("2", ShadowToast.getTextOfLatestToast());
		assertEquals(0, ile(ProviderMD.ErrorsTMD.CONTENT_URI, null));
	}

	@Test
	public void testDataIsAddedAndRemoved() {
		Ekran.klik(logi, "Dane testowe");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1000, ile(ProviderMD.Posesje2TableMetaData.CONTENT_URI, "id_listy = '0'"));
		assertEquals(1, ile(ProviderMD.Trasy2TableMetaData.CONTENT_URI, "nr_listy = '0'"));
		assertEquals(5, ile(ProviderMD.FrakcjeTMD.CONTENT_URI, null));

		Ekran.klik(logi, "Dane testowe");
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ile(ProviderMD.Posesje2TableMetaData.CONTENT_URI, null) + ile(ProviderMD.Trasy2TableMetaData.CONTENT_URI, null)
				+ ile(ProviderMD.FrakcjeTMD.CONTENT_URI, null));
	}
}
