/*
 * Shows the drivers dictionary as a card with its row count and newest "modified" value, and lets
 * the user browse the drivers or request a fresh download. A CursorLoader on the drivers table
 * fills the card, and a separate direct query fills the picker dialog. Download requests and
 * status queries go out as local broadcasts to PobierzZRUOM_service. Status replies come back on a
 * receiver that is registered only between onResume and onPause. Each status update is passed to
 * the parent fragment and mirrored on the card button and, while the dialog is open, on its
 * refresh button.
 */
package pl.welvilor.smieciarka.nowe.slowniki;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.UIUtils;
import pl.welvilor.smieciarka.nowe.transmisja_danych.TransmisjaDanych_Utils;
import pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie.PobierzZRUOM_service;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class SlownikiKierowcyFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>  {
    Slowniki_intefrace sInterface;  // parent fragment notified about the download status
    private Cursors cursors = new Cursors();
    View fragmentRootView;
	private AlertDialog adAddDictionary;
    /**
     * Refresh button of the picker dialog while it is open; set when the dialog is built and reset
     * to null by its close button, so showServiceStatus only touches it while the dialog exists.
     */
    Button btOdswiezGlobal = null;

    /**
     * Casts the parent to Slowniki_intefrace; if the cast fails it only logs, and sInterface keeps
     * its previous value.
     */
    public void onAttachToParentFragment(Fragment fragment)
    {
        try
        {
        	sInterface = (Slowniki_intefrace)fragment;
            
        }
        catch (ClassCastException e)
        {
            Log.e("onAttachToParent", " must implement Slowniki_intefrace");
        }
    }
  
	  @Override
	  public View onCreateView(LayoutInflater inflater, ViewGroup container,
	      Bundle savedInstanceState) {
	    fragmentRootView = inflater.inflate(R.layout.fragment_slownik, container,
	        false);

		return fragmentRootView;
	  }
	
	 @Override
	 public void onActivityCreated(@Nullable Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);

	    // Done here rather than in onAttach because the parent fragment and the inflated view are
	    // both available by onActivityCreated, and showServiceStatus needs sInterface.
	    onAttachToParentFragment(getParentFragment());
	    
	    TextView tvNazwa = (TextView) fragmentRootView.findViewById(R.id.tvNazwa);
	    tvNazwa.setText("Słownik Kierowców");
	    
	    
	    LinearLayout llSlownik = (LinearLayout) fragmentRootView.findViewById(R.id.llSlownik);
	    llSlownik.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pokazWyborKierowcy();
			}
		});

	    Button btPobierzSlownik = (Button) fragmentRootView.findViewById(R.id.btPobierzSlownik);
	    btPobierzSlownik.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				pobierzSlownikKierowcow();								
			}
		});

        // Loader id 0 triggers onCreateLoader on first use; an existing loader with this id is
        // reused instead of being recreated.
        getLoaderManager().initLoader(0, null, this);

	  }

	 @Override
		public void onResume() {
	    super.onResume();
		    // **** nasluchwianie serwisow
		    IntentFilter filter = new IntentFilter();
		    filter.addAction("pobieranieZRUOM-status-pobierania-slownik-kierowcow");

			// Paired with the unregister in onPause, so status broadcasts only update views while
			// the fragment is resumed.
			LocalBroadcastManager.getInstance(getActivity()).registerReceiver(
					pobieranieZRuomActionReceived,	filter);
		   
			// sprawdzenie statusu pobierania
			// status pobierania zwraca wysylajac broadcastcast    
			if (TransmisjaDanych_Utils.isMyServiceRunning(getActivity(),
					PobierzZRUOM_service.class)) {
				// The service is running, so ask it for its status; the answer arrives
				// asynchronously through pobieranieZRuomActionReceived.
				this.getServiceStatus();

				} else {
				// The service is not running, so start it and show the idle state straight away,
				// since nothing can be downloading yet.
				Intent intent = new Intent(getActivity().getApplicationContext(),
						PobierzZRUOM_service.class);
				getActivity().startService(intent);
				
				this.showServiceStatus(false);
				}
   }
	  
    @Override
    public void onPause() {
        super.onPause();

    	 LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(
				 pobieranieZRuomActionReceived); 
     }


    
    /**
     * Handles only the drivers status action and forwards its boolean to showServiceStatus.
     */
    private BroadcastReceiver pobieranieZRuomActionReceived = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
        	// **** status pobierania slownika kierowcow
    	if (intent.getAction().equals("pobieranieZRUOM-status-pobierania-slownik-kierowcow")) {
    		// A missing "status" extra defaults to false and is treated as not downloading.
    		showServiceStatus(intent.getBooleanExtra("status", false));
    		}
        }
    };

    /**
     * Reports 1 (downloading) or 0 (idle) to the parent. Disables both refresh buttons while
     * downloading so no second request is sent, and re-enables them when idle.
     */
    private void showServiceStatus(boolean pobieranie) {

		
    	if (pobieranie) {
    		sInterface.setSlownikKierowcowStatus(1);
    		} else {
    			sInterface.setSlownikKierowcowStatus(0);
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
		    
		// Looked up on each call instead of cached; the null check skips the update if the button
		// is not in the layout.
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
    

    /**
     * Only the id and "modified" are needed: the card shows the row count and a timestamp.
     */
    static final String[] SLOWNIKI_PROJECTION = new String[] {
      "_id",
      "modified",
      };

	
    // Called when a new Loader needs to be created
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// przekazuje do tabeli na gorze zawartosc bazy danych	
		Uri baseUri = ProviderMD.KierowcyTMD.CONTENT_URI;

		
		Log.d("logix", "create lodaer");

		// Sorted by "modified" with no direction, which SQL treats as ascending, so the last row
		// has the greatest value.
		return new CursorLoader(this.getActivity(), baseUri,
	    		 SLOWNIKI_PROJECTION,
	            null, null,
	            "modified");
	    }

	// Called when a previously created loader has finished loading
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		Log.d("logix", "ilosc:" + Integer.toString(data.getCount()));
		
		// With ascending order the last row holds the newest "modified", which tvModified then
		// shows.
		data.moveToLast();
		
		
	    TextView tvModified = (TextView) fragmentRootView.findViewById(R.id.tvModified);
	    if (tvModified != null) {
	    	tvModified.setText(cursors.getStringFromCursor(data, "modified"));
	    }

	    TextView tvIlosc = (TextView) fragmentRootView.findViewById(R.id.tvIlosc);
	    if (tvIlosc != null) {
	    	tvIlosc.setText(Integer.toString(data.getCount()));
	    }

	}

	// Called when a previously created loader is reset, making the data unavailable
	public void onLoaderReset(Loader<Cursor> loader) {
	    // This is called when the last Cursor provided to onLoadFinished()
	    // above is about to be closed.  We need to make sure we are no
	    // longer using it.
		Log.d("logix", "lodaer reset");
		TextView tvIlosc = (TextView) fragmentRootView.findViewById(R.id.tvIlosc);
		if (tvIlosc != null) {
			// The cursor is being released, so the count is unknown until the next onLoadFinished.
			tvIlosc.setText("?");
			}
		
		
		
	}

	public void pokazWyborKierowcy() {

	    Uri baseUri;
	    Cursor cursor;

	    baseUri = ProviderMD.KierowcyTMD.CONTENT_URI;
	    // Separate query with all columns, because the list reads "nazwa" and the loader
	    // projection lacks it.
	    cursor = getActivity().getContentResolver().query(baseUri, null, null, null, null);

	    String[] from = new String[] {"nazwa"};
	    int[] to = new int[] {R.id.FirstText};
	    // Binds each row's "nazwa" column to R.id.FirstText in listview_row1col.
	    SimpleCursorAdapter mA = new SimpleCursorAdapter(getActivity(), R.layout.listview_row1col, cursor, from, to);

	    
	    LayoutInflater inflaterCustomTitle = getActivity().getLayoutInflater();
	    View view = inflaterCustomTitle.inflate(R.layout.dialog_pick_from_list, null);

	    TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
	    TextView tvMessage = (TextView) view.findViewById(R.id.tvMessage);
	    ListView lvAdapter = (ListView) view.findViewById(R.id.lvAdapter); 

	    // Stored in the field so that status broadcasts arriving while the dialog is open also
	    // update this button.
	    btOdswiezGlobal = (Button) view.findViewById(R.id.btOdswiez);
	    btOdswiezGlobal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				pobierzSlownikKierowcow();
				// The toast only confirms that the request was sent; actual progress is reported
				// later through the status broadcast.
				UIUtils.toast(getActivity(), "Pobieranie w tle rozpoczęte");
			}
		});
	    
	    tvTitle.setText("Użytkownicy");
        tvMessage.setText("Wykaz wszystkich użytkowników");
        lvAdapter.setAdapter(mA);
		// The dialog is not cancelable, so it can only be closed with its button, which also
		// clears btOdswiezGlobal; the positive button just uses the system cancel label.
		adAddDictionary = new AlertDialog.Builder(getActivity())
				.setView(view)
				.setCancelable(false)	
				.setPositiveButton(android.R.string.cancel,	new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						btOdswiezGlobal = null;
						adAddDictionary.dismiss();
					}
				})
		         .show();

	}	    


    // ---- Intent aktwyny który zwraca w danych czy jest uruchomiony serwis pobierajacy dane z RUOM
    private void getServiceStatus() {
    	// Asks the service to report its current drivers download state; any reply is handled by
    	// the receiver registered in onResume.
    	Intent intent = new Intent("pobierzZRUOM-daj-status-pobierania-slownik-kierowcow");
    	LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
    }


    private void pobierzSlownikKierowcow() {
    // wysyla komunikat do serwisu aby pobral slownik kierowcow
    	Intent intent = new Intent("pobierzZRUOM-pobierz-slownik-kierowcow");
    	// Uses the application context so that the broadcast does not depend on the activity
    	// instance.
    	LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);

    	}


}
