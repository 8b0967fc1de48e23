/*
 * Shows the distinct uwagi_dojazd remarks stored for the properties in the current scope and lets
 * the user add or clear them. Launch extras set the scope: in segregation mode it is one _id,
 * otherwise it is every id_posesji found on list numerListy for nrKomp, and the container type is
 * added to the filter depending on a preference. onActivityCreated reads the extras, attaches an
 * adapter with no cursor and starts loader 0, which builds its query from the scope.
 * onLoadFinished hands the cursor to the adapter and wires the add button. Both add buttons and
 * deleteDisorder work out the scope again at the moment they run.
 */
package pl.welvilor.smieciarka.nowe.realizacja.szczegoly;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.UIUtils;
import pl.welvilor.smieciarka.nowe.preferences.PreferencesUtils;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class RealisationDetailsUwagiDoDojazduFrag extends ListFragment implements SearchView.OnCloseListener,
	LoaderManager.LoaderCallbacks<Cursor> 
{

	RealisationDetailsUwagiDoDojazduAdapter mAdapter;
	private Cursors cursors = new Cursors();
	/**
	 * _id is included because CursorAdapter needs that column. The adapter only reads
	 * uwagi_dojazd.
	 */
	static final String[] REALISATION_DETAILS_DISORDERS_PROJECTION = new String[] 
	{
		"_id", 
		"id_listy", 
		"id_posesji", 
		"uwagi_dojazd"};
	RealisationDetailsInterface rdInterface;
	Boolean segregacja = false;
	/**
	 * Filled from the intent extras in onActivityCreated. Each stays an empty string when there
	 * are no extras, and Bundle.getString gives null for a missing key.
	 */
	String _id = "", numerListy = "", nrKomp = "", typPojemnika = ""; 


	boolean mListShown;
	View mProgressContainer;
	View mListContainer;
	View mContainer;
	ListView mListView;

	public void setListShown(boolean shown, boolean animate) 
	{
		// Returns early when nothing changes. onCreateView sets mListShown to true, so the first
		// call from onActivityCreated does nothing.
		if (mListShown == shown) 
		{
			return;
		}

		mListShown = shown;

		if (shown) 
		{
			if (animate) 
			{
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
				mListContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
			}
			mProgressContainer.setVisibility(View.GONE);
			mListContainer.setVisibility(View.VISIBLE);
		} 
		else 
		{
			if (animate) 
			{
				mProgressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
				mListContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
			}
			mProgressContainer.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the list's space in the layout while the progress
			// view is showing.
			mListContainer.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
			setHasOptionsMenu(true);
			View root = inflater.inflate(R.layout.listfragment_realisation_details_disorders_dojazd, container, false);
			View tv = root.findViewById(R.id.internalEmpty);
			// id under which ListFragment looks up its internal empty view
			tv.setId(16711681);

			mListContainer = root.findViewById(R.id.listContainer);
			mProgressContainer = root.findViewById(R.id.progressContainer);
			mContainer = root.findViewById(R.id.realisationDetailsContainer);
			mListShown = true;

			return root;
	}


	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		rdInterface = (RealisationDetailsInterface)getActivity();

		Bundle bu = getActivity().getIntent().getExtras();
		if (bu != null)  //just double check
		{ 
			segregacja = bu.getBoolean("segregacja");
			_id = bu.getString("_id");
			numerListy = bu.getString("numerListy");
			nrKomp = bu.getString("nrkomp");
			typPojemnika = bu.getString("typPojemnika");
		}

		// The adapter starts with no cursor. Rows appear only after onLoadFinished swaps in the
		// loader's result.
		mAdapter = new RealisationDetailsUwagiDoDojazduAdapter(getActivity(), null, 0, this);
		setListAdapter(mAdapter);      
		UIUtils.setListViewHeightBasedOnItems(getListView());
		setListShown(true, false);
		// init loader

		getLoaderManager().initLoader(0, null, this);

		// This must run after the extras are read, because both variants query by them.
		if(segregacja)
			displayDetails_Segregacja();
		else
			displayDetails();

		setButtonDodajUwageGlosem();


	}

	private void displayDetails()
	{
		String selection = "";
		String[] selectionArgs;

		Uri uri = ProviderMD.PosesjeTMD.CONTENT_URI;
		// Adding ') GROUP BY (uwagi_dojazd' to the selection groups the rows by remark text. This
		// only makes valid SQL if the provider wraps the selection in parentheses. When the
		// preference is on, the container type is left out of the filter.
		if(PreferencesUtils.pref_grupuj_liste_tylko_adresami(getActivity()) == true)
		{
			selection = "id_listy" + "=" + "?" + " AND " + "nr_komp"+"="+"?"+") GROUP BY ("+"uwagi_dojazd" ;
			selectionArgs = new String[]{String.valueOf(numerListy), String.valueOf(nrKomp)};
		}
		else
		{
			selection = "id_listy" + "=" + "?" 
			+ " AND " + "nr_komp"+"="+"?"+" AND " + "typ_pojemnika" + "=" + "?" +") GROUP BY ("+"uwagi_dojazd" ;   
			selectionArgs = new String[]{String.valueOf(numerListy), String.valueOf(nrKomp), String.valueOf(typPojemnika)};
		}

		String string_uwagi = "";

		Cursor cu = getActivity().getContentResolver().query(uri, null, selection, selectionArgs, null);

		// Joins the remark of each grouped row with no separator, so rows "A" and "B" give "AB".
		while (cu.moveToNext())
		{
			string_uwagi =  string_uwagi + cursors.getStringFromCursor(cu,"uwagi_dojazd");
		}   
		cu.close();
	}

	private void displayDetails_Segregacja()
	{
		String selection = "";

		Uri uri = ProviderMD.PosesjeTMD.CONTENT_URI;
		selection = "_id" + " = ?";

		// Looks up the single row whose _id came from the launch extras.
		Cursor cu = getActivity().getContentResolver().query(uri, null, selection, new String[]{String.valueOf(_id)}, null);

		// If no row matches, moveToFirst returns false and the remark is left empty.
		String string_uwagi = cu.moveToFirst() ? cursors.getStringFromCursor(cu,"uwagi_dojazd") : "";
		cu.close();

	} 

	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{


		default:
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) 
	{
		Uri baseUri;
		baseUri = ProviderMD.PosesjeTMD.CONTENT_URI;
		String selection="";  
		String listaPos_id = "";

		// In segregation mode the row _id from the extras is itself matched against id_posesji in
		// the IN list below.
		if(segregacja == true)
			listaPos_id = _id;
		else
			listaPos_id = getListOfPosId(numerListy, nrKomp, typPojemnika);

		String[] posIds = splitIds(listaPos_id);

		//*** pobieram tylko te, ktore zostaly dodane na liste
		selection = "id_listy" + "= " + "?" 
				+ " AND " + "id_posesji" + " IN(" + placeholders(posIds.length) + ")" 
				+ " AND " + "uwagi_dojazd" + " != '') GROUP BY ("+"uwagi_dojazd" ;   
		// For ids "12,15" the selection becomes id_listy= ? AND id_posesji IN(?,?) AND
		// uwagi_dojazd != '', with arguments [numerListy, "12", "15"]. Empty remarks are excluded,
		// and the GROUP BY merges equal remarks into one row.
		CursorLoader cl = new CursorLoader(getActivity(), baseUri, REALISATION_DETAILS_DISORDERS_PROJECTION, 
				selection, prependArg(String.valueOf(numerListy), posIds), null);

			return cl;
	}

	private String getListOfPosId(String nrListy, String nr_komp, String typPoj) //z podanej listy pobieram id_posesji posesji, na ktorych stoi podany komp
	{
		String listaPos_id = "";
		Uri baseUri = ProviderMD.PosesjeTMD.CONTENT_URI;
		String[] posProjection = new String[]{"id_posesji"};
		String selection = "";
		String[] selectionArgs;

		// Uses the same preference switch as displayDetails. When it is on, properties are matched
		// by list and container only.
		if(PreferencesUtils.pref_grupuj_liste_tylko_adresami(getActivity()) == true)
		{
			selection = "id_listy" + "=" + "?" + " AND " + "nr_komp" + "=" + "?" +") GROUP BY ("+"id_posesji";
			selectionArgs = new String[]{String.valueOf(nrListy), String.valueOf(nr_komp)};
		}
		else
		{
			selection = "id_listy" + "=" + "?" 
			+ " AND " + "nr_komp" + "=" + "?" 
			+ " AND " + "typ_pojemnika" + "=" + "?" +") GROUP BY ("+"id_posesji" ;
			selectionArgs = new String[]{String.valueOf(nrListy), String.valueOf(nr_komp), String.valueOf(typPoj)};
		}

		Cursor cu = getActivity().getContentResolver().query(baseUri, posProjection, selection, selectionArgs, null);
		while (cu.moveToNext())
		{
			String idPos = cursors.getStringFromCursor(cu , "id_posesji");
			listaPos_id =  listaPos_id + idPos +",";
		}
		cu.close();

		// Each id is added with a trailing comma, then the last comma is cut: ids 7 and 9 build
		// "7,9," and return "7,9". With no rows the result stays the empty string.
		if(listaPos_id != null && !listaPos_id.isEmpty())
			listaPos_id = listaPos_id.substring(0, listaPos_id.length() - 1);

		return listaPos_id;
	}

	private static String[] splitIds(String ids)
	{
		if(ids == null || ids.isEmpty())
			return new String[0];
		// The -1 limit keeps empty fields, so "7,,9" gives three elements. A null or empty input
		// returns an empty array rather than one empty element.
		return ids.split(",", -1);
	}

	private static String placeholders(int count)
	{
		StringBuilder sb = new StringBuilder();
		// Makes one ? per id, separated by commas: a count of 3 gives "?,?,?" and a count of 0
		// gives an empty string.
		for(int i = 0; i < count; i++)
		{
			if(i > 0)
				sb.append(",");
			sb.append("?");
		}
		return sb.toString();
	}

	private static String[] prependArg(String first, String[] rest)
	{
		// Puts first in slot 0 and the rest after it, matching the id_listy placeholder that comes
		// before the IN list.
		String[] args = new String[rest.length + 1];
		args[0] = first;
		System.arraycopy(rest, 0, args, 1, rest.length);
		return args;
	}


	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
	{
		// swapCursor does not close the old cursor; the loader that delivered it is responsible
		// for it.
		mAdapter.swapCursor(cursor);
		Log.i("loaderek", "load finished");

		if (cursor != null  && cursor.getCount() > 0) 
		{
			UIUtils.setListViewHeightBasedOnItems(getListView());
			// Puts the cursor back on the position chosen in onListItemClick after each reload. If
			// the list has shrunk so the index is out of range, moveToPosition just returns false.
			cursor.moveToPosition(mAdapter.getSelectedIndex());
		}

		if (isResumed()) 
		{
			setListShown(true, false);
		} 

		else 
		{
			setListShown(true, false);
		}

		// Runs on every load, replacing the add button's earlier listener.
		setButtonDodajUwage();
	}

	@Override
	public boolean onClose() 
	{
		// Returning true tells SearchView the close is handled, so its default clearing and
		// collapsing is skipped.
		return true;
	}

	private void setButtonDodajUwageGlosem()
	{
		Button btDodajUwage = (Button) getActivity().findViewById(R.id.btDodajUwageGlosemDojazd);
		// The button is looked up in the activity's layout. If it is absent, nothing is wired.
		if(btDodajUwage != null)
		{

			btDodajUwage.setOnClickListener( new Button.OnClickListener()
			{
				public void onClick(View v) 
				{
					String listaPos_id = "";
					// The scope is worked out at click time, so it reflects the current data
					// rather than the data when the listener was set.
					if(segregacja == true)
						listaPos_id = _id;
					else
						listaPos_id = getListOfPosId(numerListy, nrKomp, typPojemnika);

					rdInterface.dodajUwageDoDojazduGlosem(listaPos_id); 

				}
			});
		}
	}

	private void setButtonDodajUwage()
	{
		Button btDodajUwage = (Button) getActivity().findViewById(R.id.btDodajUwageDojazd);
		if(btDodajUwage != null)
		{

			btDodajUwage.setOnClickListener( new Button.OnClickListener()
			{
				public void onClick(View v) 
				{
					String listaPos_id = "";
					if(segregacja == true)
						listaPos_id = _id;
					else
						listaPos_id = getListOfPosId(numerListy, nrKomp, typPojemnika);

					rdInterface.showDialogNewDisorderRecznie( "Wpisz uwag\u0119", listaPos_id, true); 

				}
			});
		}
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) 
	{
		// Drops the adapter's reference to the cursor the loader is about to release.
		mAdapter.swapCursor(null);
	}

	@Override
	public void onListItemClick(ListView lv, View v, int position, long id) 
	{

		// Stores the index first, so both the adapter's rebind and the next onLoadFinished see it.
		mAdapter.setSelectedIndex(position);
		mAdapter.getCursor().moveToPosition(position);
	}

	/**
	 * Blanks uwagi_dojazd rather than deleting rows, for every property in the current scope on
	 * this list. Because the loader's selection skips empty remarks, the cleared rows drop out
	 * when the loader next loads.
	 */
	public void deleteDisorder()
	{
		Uri uri;
		uri = ProviderMD.PosesjeTMD.CONTENT_URI;
		String selection="";  
		String listaPos_id = "";
		
		if(segregacja == true)
			listaPos_id = _id;
		else
			listaPos_id = getListOfPosId(numerListy, nrKomp, typPojemnika);

		String[] posIds = splitIds(listaPos_id);

		selection = "id_listy" + "= " + "?" 
				+ " AND " + "id_posesji" + " IN(" + placeholders(posIds.length) + ")";

		ContentValues values = new ContentValues();

		values.put("uwagi_dojazd", "");
		// Uses the same argument layout as the loader query: numerListy first, then one argument
		// per id.
		getActivity().getContentResolver().update(uri, values, selection, prependArg(String.valueOf(numerListy), posIds));
	}

}
