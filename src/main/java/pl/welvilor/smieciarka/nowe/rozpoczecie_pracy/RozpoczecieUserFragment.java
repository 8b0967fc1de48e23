/*
 * Shows the tablet's current user in a text view and lets the operator pick a new one from the
 * drivers table in a dialog, saving the choice to the "tablet_user" preference. The choice reaches
 * the screen two ways: the dialog sets the text directly, and a preference listener registered in
 * onResume updates it whenever that key changes. onResume also registers a local receiver for
 * download-status broadcasts and starts PobierzZRUOM_service if it isn't running, and onPause
 * undoes both registrations, so the two must stay paired. The dialog's refresh button asks for a
 * fresh driver dictionary by local broadcast rather than by calling the service.
 */
package pl.welvilor.smieciarka.nowe.rozpoczecie_pracy;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.UIUtils;
import pl.welvilor.smieciarka.nowe.preferences.PreferencesUtils;
import pl.welvilor.smieciarka.nowe.transmisja_danych.TransmisjaDanych_Utils;
import pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class RozpoczecieUserFragment extends Fragment {
	
	/**
	 * Kept in a field because SharedPreferences holds registered listeners only weakly, so a
	 * listener in a local variable could be collected and stop getting callbacks; onPause also
	 * needs this same instance to unregister it.
	 */
	SharedPreferences.OnSharedPreferenceChangeListener listenerUser;
	private Cursors cursors = new Cursors();
	/**
	 * Read only by showServiceStatus, which does nothing while this is null.
	 */
	Button btOdswiezGlobal = null;
	/**
	 * Set from show() in pokazWyborUzytkownika and read by that dialog's own listeners to close
	 * it; each call replaces it with the newest dialog.
	 */
	private AlertDialog adAddDictionary;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tablet_user, container, false);
	}
	
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		String user = PreferencesUtils.pref_tablet_user(getActivity());
		TextView tvUser = (TextView) getActivity().findViewById(R.id.tvMainTabletUser);
		
		// When the user must be chosen at every start, the stored name is not shown and a prompt
		// stands in until a pick is made.
		if (PreferencesUtils.pref_wybor_kierowcy_zawsze_przy_starcie(getActivity()))
		{
			tvUser.setText("Dotknij aby wybrać użytkownika");
		}
		else
			tvUser.setText(user);
		
		tvUser.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				pokazWyborUzytkownika();
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// A new listener is built and registered on each resume and removed again in onPause.
		listenerUser = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				// Callbacks can arrive after the fragment is detached, when getActivity() is null;
				// the update is then skipped.
				if (getActivity() == null)
					return;
				// Only the user key matters; changes to any other preference are ignored.
				if (key.equals("tablet_user")) {
					String user = PreferencesUtils.pref_tablet_user(getActivity());
					TextView tvUser = (TextView) getActivity().findViewById(R.id.tvMainTabletUser);
					if (tvUser != null)
						tvUser.setText(user);
				}
			}
		};
		PreferenceManager.getDefaultSharedPreferences(getActivity()).registerOnSharedPreferenceChangeListener(listenerUser);
		
		IntentFilter filterPobieranieZRUOM = new IntentFilter();
		filterPobieranieZRUOM.addAction("pobieranieZRUOM-status-pobierania-slownik-kierowcow");
		LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pobieranieZRuomActionReceived, filterPobieranieZRUOM);
		
		// The service is started only if it isn't already running, and the button is then put in
		// its idle state.
		if (!TransmisjaDanych_Utils.isMyServiceRunning(getActivity(), PobierzZRUOM_service.class)) {
			Intent startServiceIntent = new Intent(getActivity().getApplicationContext(), PobierzZRUOM_service.class);
			getActivity().startService(startServiceIntent);
			showServiceStatus(false);
		}
	}
	
	@Override
	public void onPause() {
		super.onPause();
		if (listenerUser !=  null)
			PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(listenerUser);
		LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pobieranieZRuomActionReceived);
	}
	
	private BroadcastReceiver pobieranieZRuomActionReceived = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// The status extra defaults to false, so a broadcast without it shows the idle state.
			if (action.equals("pobieranieZRUOM-status-pobierania-slownik-kierowcow"))
				showServiceStatus(intent.getBooleanExtra("status", false));
		}
	};
	
	
	/**
	 * true disables the refresh button and shows the downloading label; false re-enables it with
	 * the idle label.
	 */
	private void showServiceStatus(boolean isRunning) {
		if (btOdswiezGlobal != null) {
			if (isRunning) {
				btOdswiezGlobal.setEnabled(false);
				btOdswiezGlobal.setText(getResources().getString(R.string.pobieranie_on));
			} else {
				btOdswiezGlobal.setEnabled(true);
				btOdswiezGlobal.setText(getResources().getString(R.string.pobieranie_off));
			}
		}
	}
	
	public void pokazWyborUzytkownika() {
		Uri lenta;
		String selection = null;
		
		lenta = ProviderMD.KierowcyTMD.CONTENT_URI;
		// With this preference set, only rows whose kierowca column equals 1 are listed; otherwise
		// selection stays null and every row of the drivers table is shown.
		if (PreferencesUtils.pref_wybor_kierowcy_z_kierowcow(getActivity()))
			selection = "kierowca = " + "1";
		
		Cursor cursor = getActivity().getContentResolver().query(lenta, null, selection, null, null);
		
		// Maps the nazwa column onto FirstText of each row; the same column is what a click stores
		// as the user.
		String[] listaPol = new String[] { "nazwa" };
		int[] listaPozyjcji = new int[] { R.id.FirstText };
		
		final SimpleCursorAdapter samochody = new SimpleCursorAdapter(getActivity(), R.layout.listview_row1col,
		                                                              cursor, listaPol, listaPozyjcji);
		
		LayoutInflater li = getActivity().getLayoutInflater();
		View promptsView = li.inflate(R.layout.dialog_pick_from_list, null);
		
		TextView tvTitle = (TextView) promptsView.findViewById(R.id.tvTitle);
		TextView tvMessage = (TextView) promptsView.findViewById(R.id.tvMessage);
		final ListView lvAdapter = (ListView) promptsView.findViewById(R.id.lvAdapter);
		Button btOdswiez = (Button) promptsView.findViewById(R.id.btOdswiez);
		
		btOdswiez.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only sends the request; the toast confirms it was sent, not that a download
				// finished.
				pobierzSlownikKierowcow();
				UIUtils.toast(getActivity(), "Pobieranie w tle rozpoczęte");
			}
		});
		
		lvAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View arg1, int position, long arg3) {
				Cursor cur = samochody.getCursor();
				// the adapter's cursor stays on the last bound row, not the clicked one
				cur.moveToPosition(position);
				
				String zawartosc = cursors.getStringFromCursor(cur, "nazwa");
				
				// Writing the preference also fires listenerUser while the fragment is resumed;
				// the direct setText below updates the view in either case.
				PreferencesUtils.setPreference(getActivity(), "tablet_user", zawartosc);
				TextView tvUser = (TextView) getActivity().findViewById(R.id.tvMainTabletUser);
				if (tvUser != null)
					tvUser.setText(zawartosc);
				
				adAddDictionary.dismiss();
			}
		});
		
		tvTitle.setText("Użytkownik");
		tvMessage.setText("Znajdź siebie na liście");
		
		lvAdapter.setAdapter(samochody);
		
		// Not cancelable by back or an outside touch, so the dialog closes only on a row pick or
		// this button, which sits in the positive slot but carries the cancel label.
		adAddDictionary = new AlertDialog.Builder(getActivity())
		.setView(promptsView)
		.setCancelable(false)
		.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				adAddDictionary.dismiss();
			}
		}).show();
	}
	
	private void pobierzSlownikKierowcow() {
		// LocalBroadcastManager.getInstance returns one instance for the whole app, so any
		// receiver registered for this action in the app gets the request.
		Intent intent = new Intent("pobierzZRUOM-pobierz-slownik-kierowcow");
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
	}
}
