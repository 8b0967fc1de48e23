package pl.welvilor.smieciarka;

import static org.robolectric.Shadows.shadowOf;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BooleanSupplier;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service;
import stubs.servers.TransWS;

/**
 * Shared test data: a running TransWS stand-in with a few rows in every dictionary and two routes of car S1
 * for today (mixed 1001: 3 properties on 2 streets; segregated 1002: fractions 1-3, 2 properties), and the
 * app's settings pointing at it.
 */
public class DaneTestowe
{
	public static final String HASLO = "tajne", SAMOCHOD = "S1", TRASA_ZMIESZANA = "1001", TRASA_SEGREGOWANA = "1002";

	/** Today as the routes carry it (yyyy-MM-dd). */
	public static String dzis() { return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()); }

	/** Starts the filled stand-in and points the app's settings at it; the test stops it (ws.stop()). */
	public static TransWS uruchom(Context ctx) throws IOException
	{
		// LocalBroadcastManager would keep the first test's Application (and hand it to receivers) across tests
		ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
		TransWS ws = new TransWS(HASLO);
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("web_service_url", ws.url())
				.putString("web_service_password", HASLO).putString("main_car_code", SAMOCHOD).putString("car_code", SAMOCHOD)
				.putString("main_nr_rej", "PO 12345").putString("license_number", "PO 12345").commit();
		ws.dodaj("pojemniki", "Pojemnosc", "0.12", "TypPojemnika", "P120", "Opis", "Pojemnik 120 l");
		ws.dodaj("pojemniki", "Pojemnosc", "1.1", "TypPojemnika", "P1100", "Opis", "Pojemnik 1100 l");
		ws.dodaj("pojemniki", "Pojemnosc", "0.12", "TypPojemnika", "W120", "Opis", "Worek 120 l");
		ws.dodaj("worki", "IdOdpadu", "1", "Nazwa", "Papier", "Kolor", "16711680", "Kododpadu", "15 01 01", "Typpojemnika", "W120");
		ws.dodaj("worki", "IdOdpadu", "2", "Nazwa", "Plastik", "Kolor", "65535", "Kododpadu", "15 01 02", "Typpojemnika", "W120");
		ws.dodaj("worki", "IdOdpadu", "3", "Nazwa", "Szkło", "Kolor", "32768", "Kododpadu", "15 01 07", "Typpojemnika", "W120");
		ws.dodaj("odpady", "IdOdpadu", "20 03 01", "NazwaSkrot", "Zmieszane", "NazwaPelna", "Niesegregowane (zmieszane) odpady komunalne");
		ws.dodaj("odpady", "IdOdpadu", "15 01 01", "NazwaSkrot", "Papier", "NazwaPelna", "Opakowania z papieru i tektury");
		ws.dodaj("skladowiska", "Kod", "S07", "NazwaSkrot", "Łężyca", "NazwaPelna", "Składowisko Łężyca");
		ws.dodaj("skladowiska", "Kod", "S08", "NazwaSkrot", "Suchy Las", "NazwaPelna", "Sortownia Suchy Las");
		ws.dodaj("cars", "CarCode", SAMOCHOD, "LicenseNumber", "PO 12345");
		ws.dodaj("cars", "CarCode", "S2", "LicenseNumber", "PO 54321");
		ws.dodaj("kierowcy", "NrKierow", "1", "Nazwa", "Jan Kowalski", "Kierowca", "true");
		ws.dodaj("kierowcy", "NrKierow", "2", "Nazwa", "Adam Nowak", "Kierowca", "false");
		ws.dodaj("niezgodnosci", "Type", "1", "Text", "Brak dostępu");
		ws.dodaj("niezgodnosci", "Type", "2", "Text", "Odpady niesegregowane");
		ws.dodaj("slownik_posesji", "IdPos", "501", "Miasto", "Kórnik", "Ulica", "Polna", "NrDomu", "3", "NazwaSkrocona", "");
		ws.dodaj("slownik_posesji", "IdPos", "502", "Miasto", "Kórnik", "Ulica", "Polna", "NrDomu", "5a", "NazwaSkrocona", "");
		ws.dodaj("slownik_posesji", "IdPos", "503", "Miasto", "Kórnik", "Ulica", "Leśna", "NrDomu", "12", "NazwaSkrocona", "");
		ws.dodaj("slownik_ulic", "Gmina", "Kórnik", "Miasto", "Kórnik", "Ulica", "Polna", "IdUlicy", "11", "UIdGminy", "3021");
		ws.dodaj("slownik_ulic", "Gmina", "Kórnik", "Miasto", "Kórnik", "Ulica", "Leśna", "IdUlicy", "12", "UIdGminy", "3021");
		ws.dodaj("slownik_firm", "IdPos", "601", "Miasto", "Kórnik", "Ulica", "Rynek", "NrDomu", "1", "NazwaSkrocona", "Piekarnia", "NrKomp", "K601");
		ws.dodaj("trasy", "IdListy", "9001", "NumerListy", TRASA_ZMIESZANA, "Rejon", "Kórnik", "KodSam", SAMOCHOD, "Zmiana", "1", "DataListy", dzis(),
				"DataRelizacji", dzis(), "Wyslana", "niewyslano", "Zatwierdz", "niezatwierdzono", "DoUsuniecia", "false", "CzySegreg", "0");
		ws.dodaj("trasy", "IdListy", "9002", "NumerListy", TRASA_SEGREGOWANA, "Rejon", "Kórnik", "KodSam", SAMOCHOD, "Zmiana", "1", "DataListy", dzis(),
				"DataRelizacji", dzis(), "Wyslana", "niewyslano", "Zatwierdz", "niezatwierdzono", "DoUsuniecia", "false", "CzySegreg", "1", "Frakcja1", "1", "Frakcja2", "1", "Frakcja3", "1");
		posesja(ws, TRASA_ZMIESZANA, "501", "1", "Polna", "3", "P120", "0.12", "52.2461", "17.0869");
		posesja(ws, TRASA_ZMIESZANA, "502", "2", "Polna", "5a", "P120", "0.12", "52.2465", "17.0874");
		posesja(ws, TRASA_ZMIESZANA, "503", "3", "Leśna", "12", "P1100", "1.1", "52.2480", "17.0902");
		posesja(ws, TRASA_SEGREGOWANA, "501", "1", "Polna", "3", "W120", "0.12", "52.2461", "17.0869", "PosesjeIloscZabranych1", "1",
				"PosesjeIloscZabranych2", "1", "PosesjeIloscZabranych3", "0", "PosesjeIloscZabranych4", "0", "PosesjeIloscZabranych5", "0", "PosesjePojemnoscZabranych1", "W120", "PosesjePojemnoscZabranych2", "W120");
		posesja(ws, TRASA_SEGREGOWANA, "503", "2", "Leśna", "12", "W120", "0.12", "52.2480", "17.0902", "PosesjeIloscZabranych1", "2",
				"PosesjeIloscZabranych2", "0", "PosesjeIloscZabranych3", "1", "PosesjeIloscZabranych4", "0", "PosesjeIloscZabranych5", "0", "PosesjePojemnoscZabranych1", "W120", "PosesjePojemnoscZabranych3", "W120");
		return ws;
	}

	private static void posesja(TransWS ws, String lista, String id, String kolejnosc, String ulica, String nr, String typ, String pojemnosc,
			String szer, String dl, String... inne)
	{
		String[] pola = { "PosesjeID", id, "PosesjeIdListy", lista, "PosesjeKolejnosc", kolejnosc, "PosesjeKolejnosc1", kolejnosc, "PosesjeMiasto", "Kórnik", "PosesjeUlica", ulica,
				"PosesjeNrDomu", nr, "PosesjeIloscPojemnikow", "1", "PosesjeTypPojemnika", typ, "PosesjePojemnosc", pojemnosc,
				"PosesjeIloscZabranych", "1", "SzerGeogr", szer, "DlugoscGeogr", dl, "IdGminy", "3021", "NrKomp", id, "Niezamieszkala", "0" };
		String[] w = java.util.Arrays.copyOf(pola, pola.length + inne.length);
		System.arraycopy(inne, 0, w, pola.length, inne.length);
		ws.dodaj("posesje", w);
	}

	/** Downloads today's routes through the app's PobierzZRUOM_service (as the start screen asks it) and waits for its end. */
	public static void pobierzTrasy(Context ctx)
	{
		ServiceController<PobierzZRUOM_service> s = Robolectric.buildService(PobierzZRUOM_service.class).create().startCommand(0, 1);
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(ctx);
		AtomicBoolean koniec = new AtomicBoolean();
		BroadcastReceiver r = new BroadcastReceiver() {
			@Override public void onReceive(Context c, Intent i) { koniec.set(!i.getBooleanExtra("status", true)); }
		};
		lbm.registerReceiver(r, new IntentFilter("pobieranieZRUOM-status-pobierania"));
		lbm.sendBroadcast(new Intent("pobierzZRUOM-pobierz-trasy").putExtra("tylko_jeden_dzien", true));
		czekaj(koniec::get);
		lbm.unregisterReceiver(r);
		s.destroy();
	}

	/** Runs the main looper until warunek holds or 10 s pass (for background threads and their broadcasts). */
	public static boolean czekaj(BooleanSupplier warunek)
	{
		for (int i = 0; i < 200 && !warunek.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(50); } catch (InterruptedException e) { return false; }
		}
		shadowOf(Looper.getMainLooper()).idle();
		return warunek.getAsBoolean();
	}
}
