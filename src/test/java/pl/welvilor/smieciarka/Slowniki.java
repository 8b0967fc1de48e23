package pl.welvilor.smieciarka;

import java.util.HashSet;
import java.util.Set;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service;

/** Downloads dictionaries for the old-screen tests, as the start of work does. */
public class Slowniki
{
	/** Downloads the named dictionaries (e.g. "skladowisk", "kodowodpadow") through PobierzZRUOM_service and waits for them. */
	public static void pobierz(Context ctx, String... slowniki)
	{
		ServiceController<PobierzZRUOM_service> s = Robolectric.buildService(PobierzZRUOM_service.class).create().startCommand(0, 1);
		LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(ctx);
		Set<String> skonczone = new HashSet<>();
		IntentFilter f = new IntentFilter();
		for (String slownik : slowniki)
			f.addAction("pobieranieZRUOM-status-pobierania-slownik-" + slownik);
		BroadcastReceiver r = new BroadcastReceiver() {
			@Override public void onReceive(Context c, Intent i) { if (!i.getBooleanExtra("status", true)) skonczone.add(i.getAction()); }
		};
		lbm.registerReceiver(r, f);
		for (String slownik : slowniki)
			lbm.sendBroadcast(new Intent("pobierzZRUOM-pobierz-slownik-" + slownik));
		DaneTestowe.czekaj(() -> skonczone.size() == slowniki.length);
		lbm.unregisterReceiver(r);
		s.destroy();
	}
}
