/*
 * Shows the remarks stored in ProviderMD.DisorderTMD for one or more property rows of
 * ProviderMD.PosesjeTMD, above an information panel filled from those property rows.
 * onActivityCreated reads the intent extras, installs the adapter, starts loader 0, fills the
 * panel and wires the voice-remark button; onLoadFinished swaps in the cursor and wires the add
 * button. When segregacja is true the single _id extra is the property id. Otherwise the ids come
 * from getListOfPosId, which filters by list number and nrKomp, and also by container type unless
 * the address-only grouping preference is on. deleteDisorder removes remarks using that same id
 * set.
 */
package pl.welvilor.smieciarka.nowe.realizacja.szczegoly;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.ContentResolver;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.UIUtils;
import pl.welvilor.smieciarka.nowe.preferences.PreferencesUtils;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class RealisationDetailsUwagiDoRealizacjiFrag extends ListFragment implements SearchView.OnCloseListener, LoaderManager.LoaderCallbacks<Cursor> {

	RealisationDetailsUwagiDoRealizacjiAdapter mAdapter;
	ListView mListView;
	View mProgressContainer;
	View mListContainer;
	View mContainer;
	/**
	 * Holds the current visibility state, so setListShown returns early when asked for the state
	 * it already shows.
	 */
	boolean mListShown;
	
	private Cursors cursors = new Cursors();
	/**
	 * These fields keep their defaults when the intent has no extras, and Bundle.getString yields
	 * null for a missing key.
	 */
	Boolean segregacja = false;
	String _id = "";
	String numerListy = "";
	String nrKomp = "";
	String typPojemnika = "";
	
	/**
	 * Swaps between the progress container and the list container, with an optional fade applied
	 * to both views.
	 */
	public void setListShown(boolean shown, boolean animate) {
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
			// INVISIBLE rather than GONE keeps the list's layout space while the progress view is
			// shown.
			mListContainer.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		setHasOptionsMenu(true);

		View view = inflater.inflate(R.layout.listfragment_realisation_details_disorders,
				container, false);

		// ListFragment's internal id for the empty view
		View tv = view.findViewById(R.id.internalEmpty);
		tv.setId(16711681);

		mListContainer = view.findViewById(R.id.listContainer);
		mProgressContainer = view.findViewById(R.id.progressContainer);
		mContainer = view.findViewById(R.id.realisationDetailsContainer);
		
		// Starting at true makes the setListShown(true, false) call in onActivityCreated a no-op.
		mListShown = true;
		
		return view;
	}
	
	RealisationDetailsInterface rdInterface;
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
	    // The hosting activity must implement RealisationDetailsInterface, or this cast throws
	    // ClassCastException.
	    rdInterface = (RealisationDetailsInterface)getActivity();
	    
	    Bundle extras = getActivity().getIntent().getExtras(); 
		if(extras != null)
		{
			segregacja = extras.getBoolean("segregacja");
			_id = extras.getString("_id");
			numerListy = extras.getString("numerListy");
			nrKomp = extras.getString("nrkomp");
			typPojemnika = extras.getString("typPojemnika");
		}
		
		// The adapter starts with no cursor; the loader supplies it in onLoadFinished.
		mAdapter = new RealisationDetailsUwagiDoRealizacjiAdapter(getActivity(), null, 0, this);
		
		setListAdapter(mAdapter);

		UIUtils.setListViewHeightBasedOnItems(getListView());

		setListShown(true, false);
		
		// onCreateLoader reads segregacja, _id and the other extras, so they must be set before
		// this call.
		getLoaderManager().initLoader(0, null, this);
		
		if(segregacja){
			displayDetails_Segregacja();			
		}else{
			displayDetails();
		}
		
		
		setButtonDodajUwageGlosem();
	}

	private void displayDetails() {

		String str_info="";
		
		Uri realisations_uri = ProviderMD.PosesjeTMD.CONTENT_URI;
		
		String polecenie = "";
		String[] argumenty;
		
		if(PreferencesUtils.pref_grupuj_liste_tylko_adresami(getActivity())){
			polecenie =  "id_listy=? AND nr_komp=?";
			argumenty = new String[] { numerListy, nrKomp };
		}else{
			polecenie =  "id_listy=? AND nr_komp=? AND typ_pojemnika=?";
			argumenty = new String[] { numerListy, nrKomp, typPojemnika };
		}		
		
		// Relies on the selection being wrapped in parentheses inside WHERE, so the result reads
		// WHERE (id_listy=? AND nr_komp=?) GROUP BY (informacja), collapsing repeated information
		// texts.
		polecenie = polecenie + ") GROUP BY (" + "informacja";
		
		Cursor c_realisations = getActivity().getContentResolver().query(
				realisations_uri,
				null,
				polecenie,
				argumenty,
				null);
		
		// Texts are joined with no separator, so groups "A" and "B" give "AB"; no rows give "",
		// which hides the panel.
		while (c_realisations.moveToNext()) {

			str_info =str_info+ cursors.getStringFromCursor(c_realisations, "informacja");
		}
	
		c_realisations.close();
		
		pokazInformacje(str_info);

	}
	
	private void pokazInformacje(String info){
		
		LinearLayout llInformacja = (LinearLayout) getActivity().findViewById(R.id.llInformacja);
		TextView tvInformacja = (TextView) getActivity().findViewById(R.id.tvInformacja);
		
		// A null or empty text hides the whole information block instead of showing an empty
		// label.
		if((info == null || info.isEmpty())){ 
			llInformacja.setVisibility(View.GONE);
			
		}else{
			llInformacja.setVisibility(View.VISIBLE);
			tvInformacja.setText(info);
			
		}
		
	}
	
	private void displayDetails_Segregacja() {
		
		Uri realisations_uri = ProviderMD.PosesjeTMD.CONTENT_URI;
		
		String polecenie =  "_id = ?";
		
		Cursor c_realisations = getActivity().getContentResolver().query(
				realisations_uri,
				null,
				polecenie,
				new String[] { _id },
				null);
		
		String str_info = "";
		
		c_realisations.moveToFirst();
			
		str_info = cursors.getStringFromCursor(c_realisations, "informacja");
	
		c_realisations.close();
		
		pokazInformacje(str_info);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		}
		return super.onOptionsItemSelected(item);
	}
	
	/**
	 * Column order here is what the adapter's cursor exposes; txt_ba is also the grouping key in
	 * the loader and the match key in deleteDisorder.
	 */
	static final String[] REALISATION_DETAILS_DISORDERS_PROJECTION = new String[] {
		"_id",
		"nr_listy",
		"id_posesji",
		"txt_ba",
		"txt_bc",
		"txt_bt",
		"txt_bs"
		};
	
	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		Uri baseUri = ProviderMD.DisorderTMD.CONTENT_URI;
				
		String selectionPosIds;
		if(segregacja){
			selectionPosIds = _id;	
		}else{
			// A comma-separated string of property _id values, e.g. "5,7".
			selectionPosIds = getListOfPosId(numerListy, nrKomp, typPojemnika);
		}
		
		// Now create and return a CursorLoader that will take care of
        // creating a Cursor for the data being displayed.
        String[] ids = splitIds(selectionPosIds);
        // For ids {"5","7"} and numerListy "12", select is "nr_listy= ? AND id_posesji IN(?,?))
        // GROUP BY (txt_ba" with args {"12","5","7"}, so one row per remark code is listed.
        String select = "nr_listy= ? AND id_posesji IN("+  placeholders(ids.length) +")) GROUP BY (" + "txt_ba";
        String[] selectArgs = new String[ids.length + 1];
        selectArgs[0] = numerListy;
        System.arraycopy(ids, 0, selectArgs, 1, ids.length);
	
        return new CursorLoader(getActivity(), baseUri,
        		REALISATION_DETAILS_DISORDERS_PROJECTION, select , selectArgs, null);
	}
	
	/**
	 * Null or empty input yields a zero-length array, which makes placeholders return "".
	 */
	private static String[] splitIds(String ids) {
		if (ids == null || ids.isEmpty()) {
			return new String[0];
		}
		return ids.split(",");
	}
	
	/**
	 * Builds one bind marker per id, e.g. 3 gives "?,?,?", keeping the ids out of the SQL text.
	 */
	private static String placeholders(int count) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < count; i++) {
			if (i > 0) {
				sb.append(",");
			}
			sb.append("?");
		}
		return sb.toString();
	}
	
	/**
	 * Collects the matching property _id values as a comma-joined string; rows 5 and 7 give "5,7",
	 * no rows give "". The parameters shadow the fields of the same names.
	 */
	private String getListOfPosId(String numerListy,String nrKomp,String typPojemnika){
		String lista ="";
		
		Uri baseUri =  ProviderMD.PosesjeTMD.CONTENT_URI;

		String select;
		String[] selectArgs;

		if (PreferencesUtils.pref_grupuj_liste_tylko_adresami(getActivity())) {
			// The parenthesis trick again, grouping by the row _id, the key disorders are stored
			// under.
			select = "id_listy" + "=?" + " AND "
					+ "nr_komp" + "=?" + ") GROUP BY ("
				    + "_id";
			selectArgs = new String[] { numerListy, nrKomp };
		} else {
			select = "id_listy" + "=?" + " AND "
					+ "nr_komp" + "=?" + " AND "
					+ "typ_pojemnika" + "=?" + ") GROUP BY ("
					+ "_id";
			selectArgs = new String[] { numerListy, nrKomp, typPojemnika };
		}

		String[] projection = {
				"_id"
		};

		Cursor c = null;
		
		c = getActivity().getContentResolver().query(
				baseUri,
				projection,
				select,
				selectArgs,
				null);
		
		while (c.moveToNext()) {
			String column_data = cursors.getStringFromCursor(c, "_id");
	 			lista = lista + column_data + ",";
		}
	
		c.close();
		
		// Strips the trailing comma left by the loop; lista is never null here, so only the empty
		// check matters.
		if(lista!=null && !lista.isEmpty()){
			lista = lista.substring(0, lista.length()-1);
		}
		
		return lista;
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.swapCursor(data);
		
		Log.i("loaderek", "load finished");
		// Resizing and restoring the selected row are only done when the cursor has rows.
		if(data != null && data.getCount()>0){
			UIUtils.setListViewHeightBasedOnItems(getListView());

			data.moveToPosition(mAdapter.getSelectedIndex());
		}
		
		if (isResumed()) {
			setListShown(true, false);
		} else {
			setListShown(true, false);
		}
		
		// The add button is wired again after each load, replacing the previous listener.
		setButtonDodajUwage();
	}
	
	private void setButtonDodajUwageGlosem() {
		Button bt = (Button) getActivity().findViewById(R.id.btDodajUwageGlosem);
		if (bt != null) {
			bt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The ids are recomputed at click time, so they reflect the provider's
					// contents at that moment rather than when the fragment was created.
					String selectionPosIds;
					if(segregacja){
						selectionPosIds = _id;	
					}else{
						selectionPosIds = getListOfPosId(numerListy, nrKomp, typPojemnika);
					}
					rdInterface.dodajUwageGlosem(selectionPosIds);
				}
			});
		}

	}
	
	private void setButtonDodajUwage() {
		Button bt = (Button) getActivity().findViewById(R.id.btDodajUwage);
		if (bt != null) {
			bt.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String selectionPosIds;
					if(segregacja){
						selectionPosIds = _id;	
					}else{
						selectionPosIds = getListOfPosId(numerListy, nrKomp, typPojemnika);
					}
					rdInterface.showDialogNewDisorder("Dodaj uwagę", "Wybierz uwagę z listy", selectionPosIds);
				}
			});
		}

	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		
		// The adapter keeps the selected position, and onLoadFinished moves the new cursor back to
		// it after a reload.
		mAdapter.setSelectedIndex(position);
		
		Cursor c = mAdapter.getCursor();
		c.moveToPosition(position);
	}

	/**
	 * Reads the txt_ba of the remark row with the given _id, then deletes every DisorderTMD row
	 * with that txt_ba for any of the current property ids. For ids "5,7" and code "X", selection
	 * is "id_posesji IN(?,?) AND txt_ba = ?" with args {"5","7","X"}.
	 */
	public void deleteDisorder(String idWybranegoUwagi) {
		Uri realisations_uri = ProviderMD.DisorderTMD.CONTENT_URI;
		
		String polecenie =  "_id=?";
		
		Cursor c = getActivity().getContentResolver().query(
				realisations_uri,
				null,
				polecenie,
				new String[] { idWybranegoUwagi },
				null);
		
		String idUwagi ="";
		
		c.moveToFirst();
			
		idUwagi = cursors.getStringFromCursor(c, "txt_ba");
	
		c.close();
	
		String selectionPosIds, selection;
		if(segregacja){
			selectionPosIds = _id;	
		}else{
			selectionPosIds = getListOfPosId(numerListy, nrKomp, typPojemnika);
		}
		
		String[] ids = splitIds(selectionPosIds);
		selection = "id_posesji"+" IN("+  placeholders(ids.length) +")" 
	
				+ " AND " + "txt_ba"
				+ " = ?";
		String[] selectionArgs = new String[ids.length + 1];
		// Ids fill the leading slots and the code goes last, matching the order of the markers in
		// the selection.
		System.arraycopy(ids, 0, selectionArgs, 0, ids.length);
		selectionArgs[ids.length] = idUwagi;

		ContentResolver cr = getActivity().getContentResolver();
		cr.delete(ProviderMD.DisorderTMD.CONTENT_URI, selection, selectionArgs);
	}

	@Override
	public boolean onClose() {
		// Returning true tells SearchView that the listener handles closing, so its default
		// clearing and dismissing are skipped.
		return true;
	}	

}
