package pl.welvilor.smieciarka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import pl.welvilor.smieciarka.provider.ProviderMD;
import stubs.servers.TransWS;
import stubs.servers.Www;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class StareTransmisjeTest {
	private final Application ctx = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = ctx.getContentResolver();
	private TransWS ws;
	private Www www;

	@Before
	public void start() throws Exception {
		ws = DaneTestowe.uruchom(ctx);
		www = new Www();
	}

	@After
	public void stop() {
		www.stop();
		ws.stop();
	}

	private int ile(Uri uri, String gdzie) {
		Cursor c = cr.query(uri, null, gdzie, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void oldDownloadStagesRoutesAndAddsTheChosenOneToWork() {
		PobierzDaneActivity a = Robolectric.buildActivity(PobierzDaneActivity.class).setup().get();
		a.findViewById(R.id.btnStartProgress).performClick();
		assertTrue(DaneTestowe.czekaj(() -> ShadowToast.showedToast("Pobieranie uko\ufffdczone")));
		assertEquals(2, ile(ProviderMD.Trasy2TableMetaData.CONTENT_URI, null));
		assertEquals(5, ile(ProviderMD.Posesje2TableMetaData.CONTENT_URI, null));
		assertEquals("0", ws.zatwierdzone.get("1001"));
		assertEquals("0", ws.zatwierdzone.get("1002"));
		assertEquals(2, ile(ProviderMD.SkladowiskaTMD.CONTENT_URI, null));

		shadowOf((ListView) a.findViewById(R.id.listViewNewTrasy)).performItemClick(0);
		a.findViewById(R.id.buttonDodajTrase).performClick();
		assertTrue(DaneTestowe.czekaj(() -> ile(ProviderMD.PosesjeTMD.CONTENT_URI, null) == 3 && ile(ProviderMD.Trasy2TableMetaData.CONTENT_URI, null) == 1));
		assertEquals(1, ile(ProviderMD.TrasyTableMetaData.CONTENT_URI, "nr_listy = '1001'"));
		assertEquals(3, ile(ProviderMD.PosesjeTMD.CONTENT_URI, "id_listy = '1001' AND unique_id_listy = (SELECT _id FROM trasy) AND special_nrdomu_int > 0"));
	}
}
