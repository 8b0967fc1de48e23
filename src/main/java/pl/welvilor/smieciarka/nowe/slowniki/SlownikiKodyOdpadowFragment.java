/*
 * Shows the waste code dictionary as a card with its row count and newest "modified" value. It
 * lets the user download the dictionary again or open a list in which tapping a code flips its
 * "pokaz" flag. A CursorLoader on the waste codes table fills the card, and a direct query wrapped
 * in KodyOdpadowAdapter fills the dialog. Download requests and status queries go out as local
 * broadcasts to PobierzZRUOM_service. Status replies arrive on a receiver that is active only
 * between onResume and onPause; each reply is reported to the parent fragment and mirrored on the
 * refresh buttons.
 */
package pl.welvilor.smieciarka.nowe.slowniki;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.UIUtils;
import pl.welvilor.smieciarka.nowe.transmisja_danych.TransmisjaDanych_Utils;
import pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class SlownikiKodyOdpadowFragment extends Fragment
		implements LoaderManager.LoaderCallbacks<Cursor> {
	Slowniki_intefrace sInterface; // parent fragment notified about the download
									// status
	private Cursors cursors = new Cursors();
	View fragmentRootView;
	private AlertDialog adAddDictionary;
    /**
     * Refresh button inside the open picker dialog; null while no dialog is shown, which
     * showServiceStatus checks before updating it.
     */
    Button btOdswiezGlobal = null;

	/**
	 * Unlike a plain log, a parent that does not implement Slowniki_intefrace makes this throw,
	 * stopping onActivityCreated with a message naming the parent.
	 */
	public void onAttachToParentFragment(Fragment fragment) {
		try {
			sInterface = (Slowniki_intefrace) fragment;
		} catch (ClassCastException e) {
			throw new ClassCastException(
					fragment.toString() + " must implement Slowniki_intefrace");
		}
	}

	@Override
	public View onCreateView(
			LayoutInflater inflater,
			ViewGroup container,
			Bundle savedInstanceState) {
		fragmentRootView = inflater.inflate(
				R.layout.fragment_slownik,
				container,
				false);

		return fragmentRootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Must run before any status update, since showServiceStatus calls sInterface
		// unconditionally.
		onAttachToParentFragment(getParentFragment());

		TextView tvNazwa = (TextView) fragmentRootView
				.findViewById(R.id.tvNazwa);
		tvNazwa.setText("Słownik Kodów odpadów");

		LinearLayout llSlownik = (LinearLayout) fragmentRootView
				.findViewById(R.id.llSlownik);
		llSlownik.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pokazWyborKoduOdpadu();
			}
		});

		Button btPobierzSlownik = (Button) fragmentRootView
				.findViewById(R.id.btPobierzSlownik);
		btPobierzSlownik.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pobierzSlownikKodowOdpadow();
			}
		});

		// Id 0 is this fragment's only loader; initLoader reuses it if it already exists.
		getLoaderManager().initLoader(0, null, this);

	}

	@Override
	public void onResume() {
		super.onResume();
		// **** nasluchwianie serwisow
		IntentFilter filter = new IntentFilter();
		filter.addAction(
				"pobieranieZRUOM-status-pobierania-slownik-kodowodpadow");

		// Registered in onResume and removed in onPause, so broadcasts never reach a paused
		// fragment's views.
		LocalBroadcastManager.getInstance(getActivity())
				.registerReceiver(pobieranieZRuomActionReceived, filter);

		// sprawdzenie statusu pobierania
		// status pobierania zwraca wysylajac broadcastcast
		if (TransmisjaDanych_Utils.isMyServiceRunning(getActivity(), PobierzZRUOM_service.class)) {
			// The service is already running, so request its state; the reply comes back through
			// pobieranieZRuomActionReceived.
			this.getServiceStatus();

		} else {
			Intent intent = new Intent(getActivity().getApplicationContext(),
					PobierzZRUOM_service.class);
			// The service is not running, so start it and show the idle state immediately, since
			// no download can be in progress.
			getActivity().startService(intent);

			this.showServiceStatus(false);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		LocalBroadcastManager.getInstance(getActivity())
				.unregisterReceiver(pobieranieZRuomActionReceived);
	}

	private BroadcastReceiver pobieranieZRuomActionReceived = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// **** status pobierania slownika kodow odpadow
			if (intent.getAction().equals(
					"pobieranieZRUOM-status-pobierania-slownik-kodowodpadow")) {
				// A missing "status" extra reads as false, so the buttons are re-enabled.
				showServiceStatus(intent.getBooleanExtra("status", false));
			}
		}
	};

	/**
	 * Maps true/false to status 1/0 for the parent. Disables both refresh buttons with the
	 * pobieranie_on text while downloading, and restores them with pobieranie_off when idle.
	 */
	private void showServiceStatus(boolean pobieranie) {

		if (pobieranie) {
			sInterface.setSlownikKodowOdpadowStatus(1);
		} else {
			sInterface.setSlownikKodowOdpadowStatus(0);
		}

		if (btOdswiezGlobal != null) {
			if (pobieranie) {
				btOdswiezGlobal.setEnabled(false);
				btOdswiezGlobal.setText(getResources().getString(R.string.pobieranie_on));
			} else {
				btOdswiezGlobal.setEnabled(true);
				btOdswiezGlobal.setText(getResources().getString(R.string.pobieranie_off));
			}
		}

		// Fetched each time from the root view; if the layout has no such button the update is
		// skipped.
		Button btOdswiez = (Button) fragmentRootView.findViewById(R.id.btPobierzSlownik);
		if (btOdswiez != null) {
			if (pobieranie) {
				btOdswiez.setEnabled(false);
				btOdswiez.setText(getResources().getString(R.string.pobieranie_on));
			} else {
				btOdswiez.setEnabled(true);
				btOdswiez.setText(getResources().getString(R.string.pobieranie_off));
			}
		}

	}

	static final String[] SLOWNIKI_PROJECTION = new String[] {
			"_id",
			"modified"
			};

	// Called when a new Loader needs to be created
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// przekazuje do tabeli na gorze zawartosc bazy danych
		Uri baseUri = ProviderMD.OdpadyTMD.CONTENT_URI;

		Log.d("logix", "create lodaer");

		// Ordered by "modified" ascending (the SQL default), so the newest timestamp is in the
		// last row.
		return new CursorLoader(this.getActivity(), baseUri
				, SLOWNIKI_PROJECTION
				, null, null
				, "modified");
	}

	// Called when a previously created loader has finished loading
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		Log.d("logix", "ilosc:" + Integer.toString(data.getCount()));

		// Positions the cursor on the newest row before "modified" is read below.
		data.moveToLast();

		TextView tvModified = (TextView) fragmentRootView.findViewById(
				R.id.tvModified);
		if (tvModified != null) {
			tvModified.setText(cursors.getStringFromCursor(data,
					"modified"));
		}

		TextView tvIlosc = (TextView) fragmentRootView.findViewById(R.id.tvIlosc);
		if (tvIlosc != null) {
			tvIlosc.setText(Integer.toString(data.getCount()));
		}

	}

	// Called when a previously created loader is reset, making the data unavailable
	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed. We need to make sure we are no
		// longer using it.
		Log.d("logix", "lodaer reset");
		TextView tvIlosc = (TextView) fragmentRootView.findViewById(R.id.tvIlosc);
		if (tvIlosc != null) {
			// Placeholder while no cursor is available; the next onLoadFinished replaces it with
			// the real count.
			tvIlosc.setText("?");
		}

	}

	public void pokazWyborKoduOdpadu() {

		Uri baseUri;
		Cursor cursor;

		baseUri = ProviderMD.OdpadyTMD.CONTENT_URI;
		// Queries all columns, because the adapter and updateRecord need more than the loader's
		// projection.
		cursor = getActivity().getContentResolver()
				.query(baseUri, null, null, null, null);

		final KodyOdpadowAdapter odpadyCursorAdapter = new KodyOdpadowAdapter(
				getActivity(), cursor);

		LayoutInflater inflaterCustomTitle = getActivity().getLayoutInflater();
		View view = inflaterCustomTitle.inflate(
				R.layout.dialog_pick_from_list,
				null);

		TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
		TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);

		ListView lvAdapter = (ListView) view.findViewById(R.id.lvAdapter);

        // Kept in the field so that status broadcasts also reach the dialog's button while it is
        // open.
        btOdswiezGlobal = (Button) view.findViewById(R.id.btOdswiez);
        btOdswiezGlobal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pobierzSlownikKodowOdpadow();
				UIUtils.toast(getActivity(), "Pobieranie w tle rozpoczęte");

			}
		});

        // klikniecie pozycji przelacza jej widocznosc (pokaz)
        lvAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long lrowid) {
			// Reads the adapter's current cursor; moving it to the clicked position makes
			// updateRecord read that row's _id and pokaz.
			Cursor cursor = odpadyCursorAdapter.getCursor();
			cursor.moveToPosition(position);
			updateRecord(cursor);
							
				}
		});

		tvTitle.setText("Kody odpadów");
		tvMessage.setText("Wykaz wszystkich kodów odpadów");
		lvAdapter.setAdapter(odpadyCursorAdapter);
		// Not cancelable, so the only way out is the button, which also nulls btOdswiezGlobal
		// before dismissing.
		adAddDictionary = new AlertDialog.Builder(getActivity()).setView(view)
				.setCancelable(false)
				.setPositiveButton(android.R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialog,
									int which) {
								btOdswiezGlobal = null;
								adAddDictionary.dismiss();
							}
						})
				.show();
	}

	/**
	 * Flips "pokaz" for the row under the cursor. For example, _id 42 with pokaz 1 sends pokaz "0"
	 * with the selection "_id = 42", while pokaz 0 or any other value sends "1".
	 */
	private void updateRecord(Cursor cursor) {
		int id = cursors.getIntFromCursor(cursor, "_id");
		int pokaz = cursors.getIntFromCursor(cursor, "pokaz");
		ContentValues values = new ContentValues();
		if(pokaz == 1) {
			values.put("pokaz", "0");
		} else {
			values.put("pokaz", "1");
		}
		// The dialog list does not requery on its own here; only the card's CursorLoader is tied
		// to this table.
		getActivity().getContentResolver().update(ProviderMD.OdpadyTMD.CONTENT_URI, values, "_id = " + id, null);

		
	}

	// ---- Intent aktwyny który zwraca w danych czy jest uruchomiony serwis
	// pobierajacy dane z RUOM
	private void getServiceStatus() {
		// Asks the service to report its waste code download state; any reply arrives on the
		// receiver registered in onResume.
		Intent intent = new Intent(
				"pobierzZRUOM-daj-status-pobierania-slownik-kodowodpadow");
		LocalBroadcastManager
		.getInstance(getActivity().getApplicationContext())
		.sendBroadcast(intent);
	}

	private void pobierzSlownikKodowOdpadow() {
		// wysyla komunikat do serwisu aby pobral slownik kodow odpadow
		Intent intent = new Intent(
				"pobierzZRUOM-pobierz-slownik-kodowodpadow");
		// Only sends the request; the service reports progress later with the status broadcast
		// handled above.
		LocalBroadcastManager
		.getInstance(getActivity().getApplicationContext())
		.sendBroadcast(intent);

	}
}
