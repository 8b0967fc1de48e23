/*
 * Shows the rows of the posesje provider table that belong to one address on one list, and lets
 * the user accept, reject or delete rows or add new container rows. The address comes from the
 * host activity's intent extras. A CursorLoader queries with those values, and a preference
 * decides whether typ_pojemnika is also part of the filter. Adding containers opens a dialog that
 * lists the pojemniki rows with pokaz = 1 and has a counter button. Picking a type copies address
 * data from an existing row at the same address and inserts one row per counted container. The
 * adapter's cursor is shared: list clicks and each reload set its position, and the add button
 * reads _id from that position.
 */
package pl.welvilor.smieciarka.nowe.realizacja.szczegoly;

import android.app.AlertDialog;
import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.UIUtils;
import pl.welvilor.smieciarka.nowe.preferences.PreferencesUtils;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class RealisationDetailsListFrag extends ListFragment implements SearchView.OnCloseListener, LoaderManager.LoaderCallbacks<Cursor>  {
	
	private AlertDialog adAddDictionary;
 
	/**
	 * The two subqueries look up the description and capacity in pojemniki for each row's
	 * typ_pojemnika and alias them as poj_opis and poj_slow. They name the posesje table directly,
	 * so they only resolve if the provider runs this query against that table.
	 */
	static final String[] REALISATION_DETAILS_PROJECTION = new String[] {
		"_id", "nr_komp", "id_posesji", 
		"typ_pojemnika", 
		"(SELECT opis FROM pojemniki WHERE posesje.typ_pojemnika=pojemniki.typ_pojemnika) AS poj_opis", 
		"(SELECT pojemnosc FROM pojemniki WHERE posesje.typ_pojemnika=pojemniki.typ_pojemnika) AS poj_slow", 
		"ilosc_zabranych",
		"rfid",
		"rfid_time",
		"czyOk",
		"slownik_pos"
	};
	
	
	RealisationDetailsAdapter mAdapter;
	RealisationDetailsInterface rdInterface;
	/**
	 * Set to true in onCreateView, and every setListShown call in this class passes true. Those
	 * calls therefore return at the first check and leave the containers as the layout defines
	 * them.
	 */
	boolean mListShown;
    View mProgressContainer;
    View mListContainer;
    View mContainer;
    
    /**
     * Empty strings are used only when the intent has no extras. If the bundle exists but lacks a
     * key, getString gives null, and String.valueOf in the selections turns that into the text
     * "null".
     */
    String numerListy = "";
    String nrKomp = "";
    String miasto = "";
    String ulica = "";
    String numer = "";
    String typPojemnika = "";
    
    /**
     * Static so the static dodajPojemnikDoBazy can use it as well. All instances share this one
     * helper.
     */
    private static Cursors cursors = new Cursors();
    public RealisationDetailsListFrag() {}
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View root = inflater.inflate(R.layout.listfragment_realisation_details, container, false);
        // ListFragment's internal empty-view id
        root.findViewById(R.id.internalEmpty).setId(16711681);
        
        mListContainer = root.findViewById(R.id.listContainer);
        mProgressContainer = root.findViewById(R.id.progressContainer);
        mContainer = root.findViewById(R.id.realisationDetailsContainer);
        mListShown = true;

        return root;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Throws ClassCastException if the host activity does not implement
        // RealisationDetailsInterface.
        rdInterface = (RealisationDetailsInterface)getActivity();
        // Values come from the activity's intent, not from the fragment's arguments, so the
        // fragment depends on how its activity was started.
        Bundle bundle = getActivity().getIntent().getExtras();
        if(bundle!=null)
        {
        	numerListy = bundle.getString("numerListy");
        	nrKomp = bundle.getString("nrkomp");
        	miasto = bundle.getString("miasto");
        	ulica = bundle.getString("ulica");
        	numer = bundle.getString("numer");
        	typPojemnika = bundle.getString("typPojemnika");
        }
        Log.i("detailss","RDLF_numerListy:"+numerListy);
        Log.i("detailss","nrkomp:"+nrKomp);
        Log.i("detailss","miasto:"+miasto);
        Log.i("detailss","ulica:"+ulica);
        Log.i("detailss","numer:"+numer);
        
        // Starts with no cursor; onLoadFinished swaps in the loaded data. The fragment itself is
        // handed to the adapter.
        mAdapter = new RealisationDetailsAdapter(getActivity(), null, 0,this);
        setListAdapter(mAdapter);
        // Sized while the list is still empty; onLoadFinished repeats this once rows exist.
        UIUtils.setListViewHeightBasedOnItems(getListView());

        setListShown(true, false);

        // Loader id 0 is the only loader here. initLoader reuses an existing loader with that id,
        // such as after a configuration change, instead of starting a new query.
        getLoaderManager().initLoader(0, null, this);
    }
    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
    	Uri contentUri = ProviderMD.PosesjeTMD.CONTENT_URI;
    	String selection;
    	String[] selectionArgs;
    	
    	// With the preference on, a row matches on list, nr_komp, city, street and number alone,
    	// so rows with several container types at that address appear together. With it off,
    	// typPojemnika is added as a sixth argument and only that type is shown.
    	if(PreferencesUtils.pref_grupuj_liste_tylko_adresami(getActivity())) {
    		selection = "id_listy=? AND nr_komp=? AND miasto=? AND ulica=? AND nr=?";
    		selectionArgs = new String[] { String.valueOf(numerListy), String.valueOf(nrKomp),
    				String.valueOf(miasto), String.valueOf(ulica), String.valueOf(numer) };
    	} else {
    		selection = "id_listy=? AND nr_komp=? AND miasto=? AND ulica=? AND nr=? AND typ_pojemnika=?";
    		selectionArgs = new String[] { String.valueOf(numerListy), String.valueOf(nrKomp),
    				String.valueOf(miasto), String.valueOf(ulica), String.valueOf(numer),
    				String.valueOf(typPojemnika) };
    	}
        String sortOrder = "informacja DESC";
        return new CursorLoader(getActivity(), contentUri, REALISATION_DETAILS_PROJECTION, selection, selectionArgs, sortOrder);
    }
    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        // swapCursor does not close the old cursor; the loader that produced it manages it.
        mAdapter.swapCursor(data);
        UIUtils.setListViewHeightBasedOnItems(getListView());
    	// Restores the position that onListItemClick recorded, so the add button still reads the
    	// same row's _id after a reload.
    	data.moveToPosition(mAdapter.getSelectedIndex());
    	if (isResumed()) {
            setListShown(true, false);
        } else {
            setListShown(true, false);
        }
		// Runs after every load; each call replaces the button's earlier listener.
		setButtonDodajPojemnik();
    }
	private void setButtonDodajPojemnik() {
		Button button = (Button)getView().findViewById(R.id.btDodajPojemnik);
		if(button!=null) {
			button.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Reads _id from wherever the shared adapter cursor is positioned, which is
					// set by a list click or by the reload in onLoadFinished.
					String _id = cursors.getStringFromCursor(mAdapter.getCursor(),"_id");
					pokazWyborPojemnikow(_id);
				}
			});
		}
	}
	
	public void pokazWyborPojemnikow(final String _id) {
		Uri uri = ProviderMD.PojemnikiTMD.CONTENT_URI;
		// A synchronous query that the loader does not manage. With a null projection, all columns
		// are returned, including the _id that SimpleCursorAdapter requires.
		Cursor c = getActivity().getContentResolver().query(uri, null, "pokaz = 1", null, null);
		
		final String[] from = new String[] { "typ_pojemnika", "opis" };
	    final int[] to = new int[] { R.id.FirstText, R.id.SecondText };
	  	final SimpleCursorAdapter pojemnikiCursorAdapter = new SimpleCursorAdapter (getActivity(), 
	  		R.layout.listview_row2col, c, from, to);
	  	// Dialog
			LayoutInflater inflater = getActivity().getLayoutInflater();
			// Holds the counter button btIloscPojemnikow, which the add, subtract and item
			// listeners all look up.
			final View customView = inflater.inflate(R.layout.dialog_pick_from_list_with_add_buttons, null);
			
			TextView tvTitle = (TextView) customView.findViewById(R.id.tvTitle);			
			TextView tvMessage = (TextView) customView.findViewById(R.id.tvMessage);
			ListView lvAdapter = (ListView) customView.findViewById(R.id.lvAdapter);
			Button btAdd = (Button) customView.findViewById(R.id.btDodaj);
			btAdd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Button button = (Button) customView.findViewById(R.id.btIloscPojemnikow);
					// zwiekszanie zmiennej typu integer dla przycisku
					incrementText(button);
				}
			});
			
			Button btReject = (Button) customView.findViewById(R.id.btOdejmij);
			btReject.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Button button = (Button) customView.findViewById(R.id.btIloscPojemnikow);
					decrementText(button);
				}
			});
			
			lvAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {					
	   			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	   				// The adapter's cursor must be moved to the tapped row before its columns are
	   				// read.
	   				pojemnikiCursorAdapter.getCursor().moveToPosition(position);
	   				String typPojemnika = cursors.getStringFromCursor(pojemnikiCursorAdapter.getCursor(),"typ_pojemnika");
					String pojemnosc = cursors.getStringFromCursor(pojemnikiCursorAdapter.getCursor(), "pojemnosc");
					try {
						// Converts the stored capacity by dividing by 1000, so "120" becomes
						// "0.12" and "1100" becomes "1.1". If the value is null or not numeric,
						// the exception is swallowed and the original string is kept.
						float fPojemnosc = Float.parseFloat(pojemnosc) / 1000f;
						pojemnosc = Float.toString(fPojemnosc);
					} catch(Exception e) {}
					Button button = (Button) customView.findViewById(R.id.btIloscPojemnikow);
					// Falls back to one container when the dialog layout has no counter button.
					int iloscPojemnikow = 1;
					if(button!=null) {
						iloscPojemnikow = Integer.parseInt(button.getText().toString());
					}
					dodajPojemnikDoBazy(getActivity(), typPojemnika, pojemnosc, iloscPojemnikow, numerListy, nrKomp, miasto, ulica, numer);
					// Closes the dialog once the rows are inserted. The field must already hold
					// the dialog, which it does because show() runs before any item can be tapped.
					adAddDictionary.dismiss();
	   			}
	   		});
					
	   		tvTitle.setText("Dodawanie pojemnik\u00f3w");
	   		tvMessage.setText("Wybierz typ pojemnika");
	   		lvAdapter.setAdapter(pojemnikiCursorAdapter);
		    
		    
			// Not cancelable, so the back key leaves it open. It closes only through the positive
			// button, which is labelled with the cancel string, or by picking a type.
			adAddDictionary = new AlertDialog.Builder(getActivity())
				.setView(customView)
				.setCancelable(false)
				.setPositiveButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						adAddDictionary.dismiss();
					}
				})
				.show();
	}
	
	/**
	 * Text that is not an integer leaves the button unchanged, because the parse exception is
	 * swallowed.
	 */
	private void incrementText(Button button) {
		try {
			String temp = button.getText().toString();
			int i = Integer.parseInt(temp);
			i++;
			button.setText(Integer.toString(i));
		} catch(Exception e) { }
	}
	
	private void decrementText(Button button) {
		try {
			String temp = button.getText().toString();
			int i = Integer.parseInt(temp);
			// Keeps a floor of 1: "3" becomes "2", and "1" stays "1".
			if(i>1)
				i--;
			button.setText(Integer.toString(i));
		} catch(Exception e) { }
	}
	
	/**
	 * Static, so it can be called without a fragment instance. The query matches the address
	 * without typ_pojemnika and uses the first returned row as the template for list, property and
	 * order fields.
	 */
	public static void dodajPojemnikDoBazy(Context context, String typPojemnika, String pojemnosc, int iloscPojemnikow,
		String numerListy, String nrKomp, String miasto, String ulica, String numer) {
       // znajdź orygialne dane
		Uri uri = ProviderMD.PosesjeTMD.CONTENT_URI;
		String selection = "id_listy=? AND nr_komp=? AND miasto=? AND ulica=? AND nr=?";
		String[] selectionArgs = new String[] { String.valueOf(numerListy), String.valueOf(nrKomp),
				String.valueOf(miasto), String.valueOf(ulica), String.valueOf(numer) };
		String[] projection = new String[] {
			"id_posesji",
			"unique_id_listy",
			"id_listy",
			"miasto",
			"ulica",
			"nr",
			"kolej1",
			"kolej2",
			"niezam",
			"nr_komp",
			"nazwa_kth",
			"informacja"
		};
		Cursor c = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);

		// Only the first matching row is read; any further matches are ignored.
		c.moveToFirst();
		
		String idPosesji = cursors.getStringFromCursor(c,"id_posesji" );			
		String uniqueIdListy = cursors.getStringFromCursor(c,"unique_id_listy" );			
		String idListy = cursors.getStringFromCursor(c,"id_listy" );			
		String nowyMiasto = cursors.getStringFromCursor(c,"miasto" );			
		String nowaUlica = cursors.getStringFromCursor(c,"ulica" );			
		String nowaUlicaNumer = cursors.getStringFromCursor(c,"nr" );
		String kolej1 = cursors.getStringFromCursor(c,"kolej1" );
		String kolej2 = cursors.getStringFromCursor(c,"kolej2" );
		String niezam = cursors.getStringFromCursor(c,"niezam" );
		String nrKompPosesji = cursors.getStringFromCursor(c,"nr_komp" );
		String nazwaKth = cursors.getStringFromCursor(c,"nazwa_kth" );
		String info =  cursors.getStringFromCursor(c,"informacja" );
		c.close();
		
		// dodaj cyklicznie ile razy użytkownik chcial dodac pojemników do tabeli
		for(int i = 1; i<=iloscPojemnikow; i++) {
			ContentValues values = new ContentValues();
			values.put("id_posesji", idPosesji); //0
			values.put("unique_id_listy", uniqueIdListy); // 1
			values.put("id_listy", idListy); //2
			values.put("kolejnosc", ""); // 3
			values.put("ulica", nowaUlica); // 4
			values.put("miasto", nowyMiasto); // 5
			values.put("nr", nowaUlicaNumer); // 6			
			values.put("ilosc_pojemnikow", ""); // 7
			values.put("typ_pojemnika", typPojemnika); // 8
			values.put("pojemnosc", pojemnosc); // 9
			values.put("informacja", info); // 10
			values.put("uwagi", ""); // 11
			values.put("ilosc_zabranych", 1); // 12
			values.put("ilosc_zabr_work1", "0"); // 13
			values.put("ilosc_zabr_work2", "0"); // 14
			values.put("ilosc_zabr_work3", "0"); // 15
			values.put("ilosc_zabr_work4", "0"); // 16
			values.put("ilosc_zabr_work5", "0"); // 17
			values.put("ilosc_wyd_work1", "0"); // 18
			values.put("ilosc_wyd_work2", "0"); // 19
			values.put("ilosc_wyd_work3", "0"); // 20
			values.put("ilosc_wyd_work4", "0"); // 21
			values.put("ilosc_wyd_work5", "0"); // 22
			values.put("poj_wyd_work1", ""); // 23
			values.put("poj_wyd_work2", ""); // 24
			values.put("poj_wyd_work3", ""); // 25
			values.put("poj_wyd_work4", ""); // 26
			values.put("poj_wyd_work5", ""); // 27
			values.put("poj_zabr_work1", ""); // 28
			values.put("poj_zabr_work2", ""); // 29
			values.put("poj_zabr_work3", ""); // 30
			values.put("poj_zabr_work4", ""); // 31
			values.put("poj_zabr_work5", ""); // 32
			values.put("dl_geogr", ""); // 33
			values.put("szer_geogr", ""); // 34
			values.put("nr_rekordu", ""); // 35
			values.put("kolej1", kolej1); // 36			
			values.put("kolej2", kolej2); // 37
			values.put("opis_kol", ""); // 38
			values.put("nazwa_kth", nazwaKth); // 39
			// New rows start with czyOk 0, while acceptPojemnik writes 1 and rejectPojemnik writes
			// -1.
			values.put("czyOk", 0); // 40
			values.put("slownik_pos", 3); // 41
			
			values.put("special_nrdomu_int", ""); // 42
			values.put("special_nrdomu_str", ""); // 43
			values.put("godz_wyk", "");  // 44
			values.put("kod_sam",  ""); // 45
			values.put("nr_rej",  ""); // 46
			values.put("niezam",  niezam); // 47
			
			values.put("nr_komp",  nrKompPosesji); // 48
			
			values.put("ilosc_max", 0);
			Uri posesji = ProviderMD.PosesjeTMD.CONTENT_URI;
			context.getContentResolver().insert(posesji, values);
		}
	}
	@Override
    public void onLoaderReset(Loader<Cursor> loader) {
        mAdapter.swapCursor(null);
    }
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		// Records the selection and positions the shared cursor on the clicked row, which is what
		// the add button reads.
		mAdapter.setSelectedIndex(position);
		mAdapter.getCursor().moveToPosition(position);			
	};
	
    
    public void setListShown(boolean shown, boolean animate) {
        // Skips the work when the requested state equals the current one, so repeated calls never
        // restart the animations.
        if (mListShown == shown) {
            return;
        }
        mListShown = shown;
        if (shown) {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_out));
                mListContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_in));
            }
            mProgressContainer.setVisibility(View.GONE);
            mListContainer.setVisibility(View.VISIBLE);
        } else {
            if (animate) {
                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_in));
                mListContainer.startAnimation(AnimationUtils.loadAnimation(
                        getActivity(), android.R.anim.fade_out));
            }
            mProgressContainer.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the list's space in the layout while the progress
            // view is shown.
            mListContainer.setVisibility(View.INVISIBLE);
        }
    }

    
    /**
     * Returns true when the row's godz_wyk is empty or null, which the callers take to mean no
     * time has been stamped yet.
     */
    private boolean checkIfFixedOrNew(String id) {
    	// check if isFixed
    	Uri uri1 = ProviderMD.PosesjeTMD.CONTENT_URI;
		String selection1 = "_id = ?";
		String[] selectionArgs1 = new String[] { String.valueOf(id) };
		Cursor c1 = getActivity().getContentResolver().query(uri1, null, selection1, selectionArgs1, null);
		c1.moveToFirst();
		String godzWyk = cursors.getStringFromCursor(c1,"godz_wyk");
		c1.close();
		try {
			// a null value counts as empty
			return godzWyk.isEmpty();
		} catch(Exception e) {
			return true;
		}
    }
    private String getCarCode() {
    	// Returns "XXX" when the car_code preference has never been set.
    	return PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("car_code", "XXX"); 
    }
    public void rejectPojemnik(String posesjaID) {
    	Uri uri1 = ProviderMD.PosesjeTMD.CONTENT_URI;
		String selection1 = "_id=?";
		String[] selectionArgs1 = new String[] { String.valueOf(posesjaID) };
		ContentValues values = new ContentValues();
		// Month/day/year with a 24-hour clock, formatted in the US locale so the digits do not
		// depend on the device language.
		String dateModified = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).format(new Date());
		// godz_wyk and kod_sam are written only while godz_wyk is still empty. A later accept or
		// reject changes czyOk and modified but keeps the first stamped time and car code.
		if(checkIfFixedOrNew(posesjaID)) {
			values.put("godz_wyk", dateModified);
			values.put("kod_sam", getCarCode());
		}
		values.put("czyOk", "-1");
		values.put("modified", dateModified);
		getActivity().getContentResolver().update(uri1, values, selection1, selectionArgs1);
    }
    
    public void acceptPojemnik(String posesjaID) {
    	Uri uri1 = ProviderMD.PosesjeTMD.CONTENT_URI;
		String selection1 = "_id=?";
		String[] selectionArgs1 = new String[] { String.valueOf(posesjaID) };
		ContentValues values = new ContentValues();
		String dateModified = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).format(new Date());
		if(checkIfFixedOrNew(posesjaID)) {
			values.put("godz_wyk", dateModified);
			values.put("kod_sam", getCarCode());
		}
		values.put("czyOk", "1");
		values.put("modified", dateModified);
		getActivity().getContentResolver().update(uri1, values, selection1, selectionArgs1);
    }
    /**
     * Removes the row by _id straight away, with no confirmation and no stamp.
     */
    public void deletePojemnik(String posesjaID) {
    	Uri uri1 = ProviderMD.PosesjeTMD.CONTENT_URI;
		String selection1 = "_id=?";
		String[] selectionArgs1 = new String[] { String.valueOf(posesjaID) };
		getActivity().getContentResolver().delete(uri1, selection1, selectionArgs1);
    }
    
	@Override
	public boolean onClose() {
		return true;
	}
}
