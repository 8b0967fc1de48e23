/*
 * Loads the list's posesje rows in kolej1 order, with each fraction's container capacity looked up
 * from pojemniki and each row's photo count. Fraction flags, default capacities and colours come
 * from the intent extras and are handed to the adapter. The activity is reached through
 * TrackInterface. Whenever a load finishes or a row is tapped, the selected row is sent to the
 * activity, read aloud and shown there. A flag set before a reload advances the selection by one
 * row, and a property named by TrackListFrag.dodanaPosesja, when there is one, becomes the
 * selected row.
 */
package pl.welvilor.smieciarka.nowe.realizacja.trasa;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.provider.ProviderMD;

/**
 * Property list of a segregated route, one row per posesje record (no grouping: saves and details
 * work by _id). A tap or a reload sends the selected row to the activity as TrackListFrag does.
 */
public class TrackListFrag_Segregacja extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private Cursors cursors = new Cursors();

	/**
	 * Every column of posesje plus seven subquery columns: the capacity for the row's own
	 * container type and for each of the five work container types (poj_slow, poj_slow_f1 to f5),
	 * looked up by typ_pojemnika, and the number of photos whose id_posesji is this row's _id. A
	 * type with no match in pojemniki gives a null capacity.
	 */
	static final String[] PROPERTIES_PROJECTION = new String[] {
		"*",
		"(SELECT pojemnosc FROM pojemniki WHERE posesje.typ_pojemnika=pojemniki.typ_pojemnika) AS poj_slow",
		"(SELECT pojemnosc FROM pojemniki WHERE posesje.poj_zabr_work1=pojemniki.typ_pojemnika) AS poj_slow_f1",
		"(SELECT pojemnosc FROM pojemniki WHERE posesje.poj_zabr_work2=pojemniki.typ_pojemnika) AS poj_slow_f2",
		"(SELECT pojemnosc FROM pojemniki WHERE posesje.poj_zabr_work3=pojemniki.typ_pojemnika) AS poj_slow_f3",
		"(SELECT pojemnosc FROM pojemniki WHERE posesje.poj_zabr_work4=pojemniki.typ_pojemnika) AS poj_slow_f4",
		"(SELECT pojemnosc FROM pojemniki WHERE posesje.poj_zabr_work5=pojemniki.typ_pojemnika) AS poj_slow_f5",
		"(SELECT COUNT(*) FROM baza_zdjec WHERE baza_zdjec.id_posesji=posesje._id) AS photos"
	};

	TrackInterface tInterface;
	TrackListAdapter_Segregacja mAdapter;

	String numerListy = "";
	/**
	 * Set by setNextFLAGtrue before data changes; the next finished load moves the selection down
	 * one row and then clears it.
	 */
	boolean FLAG_moveToNext = false;
	/**
	 * Six slots, filled from the extras fraction0 to fraction5, with the same index for flag,
	 * default capacity and colour.
	 */
	private boolean fractions[] = new boolean[6];
	private String fractionDefaultCapacities[] = new String[6];
	private int fractionColors[] = new int[6];

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.listfragment_clean, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedState) {
		super.onActivityCreated(savedState);
		tInterface = (TrackInterface) getActivity();

		Bundle extras = getActivity().getIntent().getExtras();
		// With no extras, numerListy stays empty and the arrays keep false, null and 0.
		if (extras != null) {
			numerListy = extras.getString("numerListy");
			for (int i = 0; i < 6; i++) {
				fractions[i] = extras.getBoolean("fraction" + i);
				fractionDefaultCapacities[i] = extras.getString("fractionDefaultCapacity" + i);
				fractionColors[i] = extras.getInt("fractionColor" + i);
			}
		}

		mAdapter = new TrackListAdapter_Segregacja(getActivity(), null, 0, fractions, fractionDefaultCapacities, fractionColors, this);
		setListAdapter(mAdapter);
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// Only rows of this list, ordered by kolej1, so cursor positions match the adapter's
		// selected index.
		return new CursorLoader(getActivity(), ProviderMD.PosesjeTMD.CONTENT_URI, PROPERTIES_PROJECTION,
				"id_listy=?", new String[] { numerListy }, "kolej1 ASC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.swapCursor(data);
		// A negative index means nothing is selected yet; the first row is taken once the list has
		// any rows.
		if (mAdapter.getSelectedIndex() < 0 && mAdapter.getCount() > 0)
			mAdapter.setSelectedIndex(0);
		if (FLAG_moveToNext) {
			// Does not move past the last row: with 5 rows and index 4, it stays at 4, but the
			// flag is still cleared.
			if (mAdapter.getSelectedIndex() < mAdapter.getCount() - 1)
				mAdapter.setSelectedIndex(mAdapter.getSelectedIndex() + 1);
			FLAG_moveToNext = false;
		}
		// Positions the cursor on the selected row, because sentClickedOrSetInfo reads whatever
		// row the cursor is on.
		data.moveToPosition(mAdapter.getSelectedIndex());
		sentClickedOrSetInfo();
		String dodana = TrackListFrag.dodanaPosesja(getActivity());
		// A non-empty id from TrackListFrag.dodanaPosesja moves the selection onto that property,
		// after the usual selection has already been sent.
		if (!dodana.isEmpty()) moveToNearProperty(dodana);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		mAdapter.setSelectedIndex(position);
		// The cursor has to be moved to the tapped row, because sentClickedOrSetInfo reads the
		// cursor's current row.
		mAdapter.getCursor().moveToPosition(position);
		sentClickedOrSetInfo();
	}

	public void showMgoDetails_segregacja(String idPosesji) {
		tInterface.showRealisationDetails_segregacja(idPosesji);
	}

	public void setNextFLAGtrue() {
		FLAG_moveToNext = true;
	}

	/**
	 * Scans the rows from the start and compares _id as text. On a match it selects, scrolls to
	 * and sends that row; with no match the selection stays, though the cursor is left past the
	 * last row.
	 */
	public void moveToNearProperty(String idPosesji) {
		Cursor c = mAdapter.getCursor();
		c.moveToPosition(-1);
		while (c.moveToNext()) {
			if (cursors.getStringFromCursor(c, "_id").equals(idPosesji)) {
				mAdapter.setSelectedIndex(c.getPosition());
				getListView().setSelection(c.getPosition());
				sentClickedOrSetInfo();
				return;
			}
		}
	}

	/** The same 28 arguments, in the same order, as TrackListFrag sends. */
	private void sentClickedOrSetInfo() {
		Cursor c = mAdapter.getCursor();
		String poj_slow = cursors.getStringFromCursor(c, "poj_slow");
		// When the container type has no capacity in pojemniki, the row's own pojemnosc column is
		// used instead.
		if (poj_slow.isEmpty())
			poj_slow = cursors.getStringFromCursor(c, "pojemnosc");
		String dl_geogr = cursors.getStringFromCursor(c, "dl_geogr");
		String szer_geogr = cursors.getStringFromCursor(c, "szer_geogr");
		// Empty coordinates are sent as "0", not as empty text.
		if (dl_geogr.isEmpty()) dl_geogr = "0";
		if (szer_geogr.isEmpty()) szer_geogr = "0";

		// The access notes are read aloud before the row is sent, each time a row is selected.
		tInterface.convertTextToSpeach(cursors.getStringFromCursor(c, "uwagi_dojazd"));

		// The constant 1 sits in the same place among the arguments as in TrackListFrag's call.
		tInterface.listItemWasClicked(cursors.getStringFromCursor(c, "_id"), cursors.getStringFromCursor(c, "nr_komp"),
				cursors.getStringFromCursor(c, "miasto"), cursors.getStringFromCursor(c, "ulica"),
				cursors.getStringFromCursor(c, "nr"), cursors.getStringFromCursor(c, "id_posesji"), 1,
				cursors.getStringFromCursor(c, "ilosc_zabranych"), cursors.getStringFromCursor(c, "typ_pojemnika"), poj_slow,
				cursors.getStringFromCursor(c, "ilosc_zabr_work1"), cursors.getStringFromCursor(c, "poj_zabr_work1"), cursors.getStringFromCursor(c, "poj_slow_f1"),
				cursors.getStringFromCursor(c, "ilosc_zabr_work2"), cursors.getStringFromCursor(c, "poj_zabr_work2"), cursors.getStringFromCursor(c, "poj_slow_f2"),
				cursors.getStringFromCursor(c, "ilosc_zabr_work3"), cursors.getStringFromCursor(c, "poj_zabr_work3"), cursors.getStringFromCursor(c, "poj_slow_f3"),
				cursors.getStringFromCursor(c, "ilosc_zabr_work4"), cursors.getStringFromCursor(c, "poj_zabr_work4"), cursors.getStringFromCursor(c, "poj_slow_f4"),
				cursors.getStringFromCursor(c, "ilosc_zabr_work5"), cursors.getStringFromCursor(c, "poj_zabr_work5"), cursors.getStringFromCursor(c, "poj_slow_f5"),
				dl_geogr, szer_geogr, cursors.getStringFromCursor(c, "uwagi"));
	}
}
