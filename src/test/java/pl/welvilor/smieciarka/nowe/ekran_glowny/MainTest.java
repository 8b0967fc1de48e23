package pl.welvilor.smieciarka.nowe.ekran_glowny;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;

import android.Manifest;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import pl.welvilor.smieciarka.DaneTestowe;
import pl.welvilor.smieciarka.HistoricalPodglad;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.realizacja.Realisation;
import pl.welvilor.smieciarka.nowe.slowniki.SlownikiFragment;
import pl.welvilor.smieciarka.nowe.slowniki.SlownikiSkladowiskaFragment;
import pl.welvilor.smieciarka.nowe.transmisja_danych.archiwum.Archiwum_fragment;
import pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_fragment;
import pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service;
import pl.welvilor.smieciarka.nowe.transmisja_danych.wysylanie.WyslijDoRUOM_fragment;
import pl.welvilor.smieciarka.provider.ProviderMD;
import pl.welvilor.smieciarka.services.get.RunUpdate;
import stubs.servers.TransWS;
import stubs.servers.Www;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MainTest
{
	private final Application ctx = RuntimeEnvironment.getApplication();
	private TransWS ws;
	private ServiceController<PobierzZRUOM_service> serwis;
	private Main a;

	@Before
	public void start() throws Exception
	{
		ws = DaneTestowe.uruchom(ctx);
		DaneTestowe.pobierzTrasy(ctx);
		serwis = Robolectric.buildService(PobierzZRUOM_service.class).create();
		a = Robolectric.buildActivity(Main.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@After
	public void stop()
	{
		serwis.destroy();
		ws.stop();
	}

	private Fragment pokaz(int pozycja)
	{
		((ListView) a.findViewById(R.id.left_drawer)).performItemClick(null, pozycja, pozycja);
		shadowOf(Looper.getMainLooper()).idle();
		return a.getSupportFragmentManager().findFragmentById(R.id.content_frame);
	}

	private <T extends ListFragment> ListView lista(Fragment trasy, Class<T> klasa)
	{
		for (Fragment f : trasy.getChildFragmentManager().getFragments())
			if (klasa.isInstance(f))
				return ((ListFragment) f).getListView();
		throw new AssertionError(klasa.getName());
	}

	private static void zakladka(Fragment trasy, int numer)
	{
		((TabLayout) trasy.getView().findViewById(R.id.tabs)).getTabAt(numer).select();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String otwarta(String klasa)
	{
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(klasa, i.getComponent().getClassName());
		return i.getStringExtra("numerListy");
	}

	@Test
	public void todaysRouteOpensRealisation()
	{
		ListView lista = ((MainTrackListFrag) a.getSupportFragmentManager().findFragmentById(R.id.content_frame)).getListView();
		assertEquals(2, lista.getAdapter().getCount());
		lista.performItemClick(null, 0, lista.getItemIdAtPosition(0));
		assertEquals(DaneTestowe.TRASA_ZMIESZANA, otwarta(Realisation.class.getName()));
	}

	@Test
	public void tabsListReceivedToSendAndArchivedRoutes()
	{
		ContentValues cv = new ContentValues();
		cv.put("zatwierdz", "zatwierdzono");
		ctx.getContentResolver().update(ProviderMD.TrasyTableMetaData.CONTENT_URI, cv, "nr_listy=?", new String[] { DaneTestowe.TRASA_ZMIESZANA });
		cv = new ContentValues();
		cv.put("wyslana", "wyslano");
		ctx.getContentResolver().update(ProviderMD.TrasyTableMetaData.CONTENT_URI, cv, "nr_listy=?", new String[] { DaneTestowe.TRASA_SEGREGOWANA });

		Fragment trasy = pokaz(1);
		assertEquals("Trasy", a.getActionBar().getTitle());
		ListView odebrane = lista(trasy, PobierzZRUOM_fragment.class);
		assertEquals(1, odebrane.getAdapter().getCount());
		odebrane.performItemClick(null, 0, odebrane.getItemIdAtPosition(0));
		assertEquals(DaneTestowe.TRASA_ZMIESZANA, otwarta(Realisation.class.getName()));

		zakladka(trasy, 1);
		assertEquals(1, lista(trasy, WyslijDoRUOM_fragment.class).getAdapter().getCount());

		zakladka(trasy, 2);
		ListView archiwum = lista(trasy, Archiwum_fragment.class);
		assertEquals(1, archiwum.getAdapter().getCount());
		archiwum.performItemClick(null, 0, archiwum.getItemIdAtPosition(0));
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 0, 0);
		assertEquals(DaneTestowe.TRASA_SEGREGOWANA, otwarta(HistoricalPodglad.class.getName()));
	}

	@Test
	public void dictionaryPanelsShowCountsAndRefreshOne()
	{
		Fragment slowniki = pokaz(2);
		assertTrue(slowniki instanceof SlownikiFragment);
		Fragment skladowiska = slowniki.getChildFragmentManager().findFragmentById(R.id.slownikiSkladowiskaFragment);
		assertTrue(skladowiska instanceof SlownikiSkladowiskaFragment);
		TextView ilosc = (TextView) skladowiska.getView().findViewById(R.id.tvIlosc);
		assertEquals("0", ilosc.getText().toString());
		skladowiska.getView().findViewById(R.id.btPobierzSlownik).performClick();
		assertTrue(DaneTestowe.czekaj(() -> ilosc.getText().toString().equals("2")));
		assertEquals(1, ws.odebrane("new_GetSlownikSkladowisk").size());
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception
	{
		Www www = new Www();
		try {
			www.wersja = 5;
			www.apk = new byte[] { 'P', 'K', 3, 4 };
			pokaz(3);
			TextView info = (TextView) a.findViewById(R.id.tvInfo);
			assertTrue(DaneTestowe.czekaj(() -> info.getText().toString().startsWith("ZAKTUALIZUJ!")));
			a.findViewById(R.id.btUpdate).performClick();
			Intent aktualizacja = shadowOf(a).getNextStartedActivity();
			assertEquals(5, aktualizacja.getIntExtra("version", 0));

			shadowOf(ctx).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
			// As on a device: the public Download folder exists and lies in the external storage.
			File pobrane = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			pobrane.mkdirs();
			ShadowEnvironment.setExternalStorageDirectory(pobrane.getParentFile().toPath());
			RunUpdate r = Robolectric.buildActivity(RunUpdate.class, aktualizacja).setup().get();
			assertTrue(DaneTestowe.czekaj(() -> r.isFinishing()));
			Intent instalator = shadowOf(r).getNextStartedActivity();
			assertEquals(Intent.ACTION_INSTALL_PACKAGE, instalator.getAction());
			assertArrayEquals(www.apk, Files.readAllBytes(new File(pobrane, "smieciarka.apk").toPath()));
		} finally {
			www.stop();
		}
	}
}
