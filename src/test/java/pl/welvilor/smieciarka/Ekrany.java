package pl.welvilor.smieciarka;

import static org.robolectric.Shadows.shadowOf;

import java.util.HashSet;
import java.util.Set;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service;

/** Helpers of the old-screen tests: opening a route, tapping by text, downloading dictionaries. */
public class Ekrany
{
	/** Picks the route on the old route list and taps "Otwórz trasę". */
	public static TrasyActivity otworzTrase(String nrListy)
	{
		// A fresh TrasyActivity each call; the caller gets it back to read the intent that "Otwórz
		// trasę" started.
		TrasyActivity t = Robolectric.buildActivity(TrasyActivity.class).setup().get();
		ListView lista = (ListView) t.findViewById(R.id.listViewTrasy);
		// Taps every row whose nr_listy matches, not just the first. If none matches, nothing is
		// selected and "Otwórz trasę" is still tapped.
		for (int i = 0; i < lista.getCount(); i++)
			if (nrListy.equals(new Cursors().getStringFromCursor((Cursor) lista.getItemAtPosition(i), "nr_listy")))
				lista.performItemClick(null, i, lista.getItemIdAtPosition(i));
		kliknij(t, "Otwórz trasę");
		return t;
	}

	/** Taps a view of the screen by its text, as the crew does (most old-screen buttons have no id, only an onClick handler). */
	public static void kliknij(Activity a, String tekst)
	{
		View v = znajdz(a.getWindow().getDecorView(), tekst);
		if (v == null)
			throw new AssertionError("brak przycisku " + tekst);
		v.performClick();
		// Runs what the click posted to the main looper, so the caller's assertions see its
		// effects.
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static View znajdz(Activity a, String tekst)
	{
		return znajdz(a.getWindow().getDecorView(), tekst);
	}

	/**
	 * Depth-first in child order: the first view whose whole text equals tekst wins. Returns null
	 * when none matches.
	 */
	private static View znajdz(View v, String tekst)
	{
		if (v instanceof TextView && tekst.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View w = znajdz(((ViewGroup) v).getChildAt(i), tekst);
				if (w != null)
					return w;
			}
		return null;
	}

	/** Downloads the named dictionaries (e.g. "skladowisk", "kodowodpadow") through PobierzZRUOM_service and waits for them. */
	public static void pobierzSlowniki(Context ctx, String... slowniki)
	{
		ServiceController<PobierzZRUOM_service> s = Robolectric.buildService(PobierzZRUOM_service.class).create().startCommand(0, 1);
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(ctx);
		Set<String> skonczone = new HashSet<>();
		IntentFilter f = new IntentFilter();
		for (String slownik : slowniki)
			f.addAction("pobieranieZRUOM-status-pobierania-slownik-" + slownik);
		BroadcastReceiver r = new BroadcastReceiver() {
			// Only status=false marks a dictionary done; a missing extra counts as true. Repeated
			// reports add nothing, so names in slowniki must be distinct or the wait below never
			// ends.
			@Override public void onReceive(Context c, Intent i) { if (!i.getBooleanExtra("status", true)) skonczone.add(i.getAction()); }
		};
		// Registered before the requests go out, so no reply can be missed.
		lbm.registerReceiver(r, f);
		for (String slownik : slowniki)
			lbm.sendBroadcast(new Intent("pobierzZRUOM-pobierz-slownik-" + slownik));
		DaneTestowe.czekaj(() -> skonczone.size() == slowniki.length);
		lbm.unregisterReceiver(r);
		s.destroy();
	}
}
