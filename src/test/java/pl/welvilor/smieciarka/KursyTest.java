package pl.welvilor.smieciarka;

import static org.junit.Assert.assertEquals;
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
import android.widget.TextView;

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

/** Landfill trips on the old screens: add with weights, list, edit, delete, check, route summary. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class KursyTest {
	private final Application ctx = RuntimeEnvironment.getApplication();
	private final Cursors cursors = new Cursors();
	private TransWS ws;

	@Before
	public void start() throws Exception {
		ws = DaneTestowe.uruchom(ctx);
		DaneTestowe.pobierzTrasy(ctx);
	}

	@After
	public void stop() {
		ws.stop();
	}

	/** The mixed route on the old property screen, as TrasyActivity opens it for car S1. */
	private PosesjeActivity posesje() {
		Intent i = new Intent(ctx, PosesjeActivity.class).putExtra("numerListy", "1001").putExtra("zatwierdzono", "niezatwierdzono")
				.putExtra("czysegreg", "0").putExtra("kodsamWykonujacy", "S1").putExtra("nrrejWykonujacy", "PO 12345");
		return Robolectric.buildActivity(PosesjeActivity.class, i).setup().get();
	}

	private String pole(android.net.Uri uri, String gdzie, String kolumna) {
		Cursor c = ctx.getContentResolver().query(uri, null, gdzie, null, null);
		c.moveToFirst();
		String w = cursors.getStringFromCursor(c, kolumna);
		c.close();
		return w;
	}

	/** A trip as KursyDodajWazenie stores it, with the properties it took. */
	private void kurs(String uniqId, String waga, String... nr) {
		ContentValues cv = new ContentValues();
		cv.put("uniq_id", uniqId);
		cv.put("nr_listy", "1001");
		cv.put("kod_sam", "S1");
		cv.put("kod_skladowiska", "S07");
		cv.put("godzina", "01/02/2025 10:0" + uniqId.length() + ":00");
		cv.put("waga", waga);
		for (int f = 1; f <= 5; f++)
			cv.put("waga" + f, "");
		ctx.getContentResolver().insert(ProviderMD.KursySkladTMD.CONTENT_URI, cv);
		for (String n : nr)
			zalicz(n, uniqId);
	}

	private void zalicz(String nr, String idKursu) {
		ContentValues cv = new ContentValues();
		cv.put("czyOk", 1);
		cv.put("kod_sam", "S1");
		cv.put("id_kursu2", idKursu);
		ctx.getContentResolver().update(ProviderMD.PosesjeTMD.CONTENT_URI, cv, "id_listy='1001' AND nr=?", new String[] { nr });
	}

	@Test
	public void aTripWithWeightsLinksTheDoneProperties() {
		Slowniki.pobierz(ctx, "skladowisk");
		PosesjeActivity p = posesje();
		p.findViewById(R.id.buttonOk).performClick();
		Ekran.klik(p, "Kurs na składowisko");
		Intent i = shadowOf(p).getNextStartedActivity();
		KursyDodajWazenie k = Robolectric.buildActivity(KursyDodajWazenie.class, i).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) k.findViewById(R.id.etWaga)).setText("1200");
		Ekran.klik(k, "Zapisz");

		String idKursu = pole(ProviderMD.KursySkladTMD.CONTENT_URI, null, "uniq_id");
		assertTrue(idKursu.startsWith("S1"));
		assertEquals("1200", pole(ProviderMD.KursySkladTMD.CONTENT_URI, null, "waga"));
		assertEquals("1001", pole(ProviderMD.KursySkladTMD.CONTENT_URI, null, "nr_listy"));
		assertEquals("S07", pole(ProviderMD.KursySkladTMD.CONTENT_URI, null, "kod_skladowiska"));
		assertEquals(idKursu, pole(ProviderMD.PosesjeTMD.CONTENT_URI, "nr='3' AND id_listy='1001'", "id_kursu2"));
		assertEquals("", pole(ProviderMD.PosesjeTMD.CONTENT_URI, "nr='5a' AND id_listy='1001'", "id_kursu2"));
		assertTrue(k.isFinishing());
	}

	@Test
	public void tripsAreListedAddedEditedAndTheTappedOneDeleted() {
		kurs("S1A", "100", "3");
		kurs("S1BB", "200", "5a");
		zalicz("12", "");
		PosesjeActivity p = posesje();
		Ekran.klik(p, "Składowania");
		KursyNaSkladowiskoActivity k = Robolectric.buildActivity(KursyNaSkladowiskoActivity.class, shadowOf(p).getNextStartedActivity()).setup().get();
		ListView lista = (ListView) k.findViewById(R.id.listViewKursy);
		assertEquals(2, lista.getCount());

		Ekran.klik(k, "Dodaj kurs");
		Intent i = shadowOf(k).getNextStartedActivity();
		assertEquals("1001", i.getStringExtra("nrlisty"));
		KursyDodajWazenie d = Robolectric.buildActivity(KursyDodajWazenie.class, i).setup().get();
		((EditText) d.findViewById(R.id.etWaga)).setText("300");
		Ekran.klik(d, "Zapisz");
		assertTrue(pole(ProviderMD.PosesjeTMD.CONTENT_URI, "nr='12' AND id_listy='1001'", "id_kursu2").startsWith("S1"));

		lista.performItemClick(null, 0, lista.getItemIdAtPosition(0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		i = shadowOf(k).getNextStartedActivity();
		assertEquals("S1A", i.getStringExtra("idKursu"));
		KursyEdytujWazenie e = Robolectric.buildActivity(KursyEdytujWazenie.class, i).setup().get();
		EditText waga = (EditText) e.findViewById(R.id.etWaga);
		assertEquals("100", waga.getText().toString());
		waga.setText("150");
		Ekran.klik(e, "Zapisz");
		assertEquals("150", pole(ProviderMD.KursySkladTMD.CONTENT_URI, "uniq_id='S1A'", "waga"));

		lista.performItemClick(null, 0, lista.getItemIdAtPosition(0));
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", pole(ProviderMD.KursySkladTMD.CONTENT_URI, "uniq_id='S1A'", "uniq_id"));
		assertEquals("S1BB", pole(ProviderMD.KursySkladTMD.CONTENT_URI, "uniq_id='S1BB'", "uniq_id"));
		assertEquals("", pole(ProviderMD.PosesjeTMD.CONTENT_URI, "nr='3' AND id_listy='1001'", "id_kursu2"));
		assertEquals("S1BB", pole(ProviderMD.PosesjeTMD.CONTENT_URI, "nr='5a' AND id_listy='1001'", "id_kursu2"));
	}

	@Test
	public void checkingTripsAddsOneForTheUnlinkedAndApprovesAndTheSummaryListsThem() {
		kurs("S1A", "100", "3", "5a");
		ContentValues cv = new ContentValues();
		cv.putNull("id_kursu2");
		ctx.getContentResolver().update(ProviderMD.PosesjeTMD.CONTENT_URI, cv, "nr='5a'", null);
		Intent i = new Intent(ctx, SprawdzKursyNaSkladowisko.class).putExtra("numerListy", "1001").putExtra("completionDate", "");
		SprawdzKursyNaSkladowisko s = Robolectric.buildActivity(SprawdzKursyNaSkladowisko.class, i).setup().get();
		assertEquals("1 pozostało niewykonanych.\n1 bez kursu na składowisko.\n", ((TextView) s.findViewById(R.id.tvWrong)).getText().toString());
		Ekran.klik(s, "Dodaj kurs");
		KursyDodajWazenie k = Robolectric.buildActivity(KursyDodajWazenie.class, shadowOf(s).getNextStartedActivity()).setup().get();
		((EditText) k.findViewById(R.id.etWaga)).setText("300");
		Ekran.klik(k, "Zapisz");
		assertTrue(pole(ProviderMD.PosesjeTMD.CONTENT_URI, "nr='5a' AND id_listy='1001'", "id_kursu2").startsWith("S1"));

		s = Robolectric.buildActivity(SprawdzKursyNaSkladowisko.class, i).setup().get();
		Ekran.klik(s, "Nie wystawili pojemników");
		assertEquals("niewystawione", pole(ProviderMD.PosesjeTMD.CONTENT_URI, "nr='12' AND id_listy='1001'", "informacja"));
		s = Robolectric.buildActivity(SprawdzKursyNaSkladowisko.class, shadowOf(s).getNextStartedActivity()).setup().get();
		String info = ((TextView) s.findViewById(R.id.tvInfo)).getText().toString();
		assertTrue(info, info.contains("Łączna waga: 100 kg") && info.contains("Łączna waga: 300 kg"));
		Ekran.klik(s, "Zatwierdź trasę");
		assertEquals("zatwierdzono", pole(ProviderMD.TrasyTableMetaData.CONTENT_URI, "nr_listy='1001'", "zatwierdz"));

		PodsumowanieTrasy podsumowanie = Robolectric.buildActivity(PodsumowanieTrasy.class, i).setup().get();
		assertEquals(5, ((ListView) podsumowanie.findViewById(R.id.lvPodglad)).getCount());
	}
}
