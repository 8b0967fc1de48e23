/*
 * Lists the stored RFID reads, newest fix_time first, through a cursor loader. The route screen
 * passes the chosen property in with setPropId, and a read's join request then writes that tag
 * onto the property row and marks the read row as joined. Once both rows are written, a local
 * broadcast carries the property id. Until setPropId is called with a non-empty id, join requests
 * have no effect.
 */
package pl.welvilor.smieciarka.nowe;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.welvilor.smieciarka.adapters.RFIDAdapter;
import pl.welvilor.smieciarka.provider.ProviderMD;

/**
 * The RFID reads (table rfid) of the route screen; a read's button joins its tag to the property
 * selected on the list (posesje.rfid, rfid_time; rfid.propjoined, join_time, joined) and tells the
 * screen with the local broadcast "property-updated-with-rfid".
 */
public class RFiDFrag extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private RFIDAdapter mAdapter;
	/**
	 * An empty string means no property is chosen; saveRFIDtoProperty checks this before writing
	 * anything.
	 */
	private String propId = "";

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The adapter gets this fragment so a row's button can call back into addRFIDtoProperty.
		mAdapter = new RFIDAdapter(getActivity(), null, 0, this);
		setListAdapter(mAdapter);
		getLoaderManager().initLoader(0, null, this);
	}

	public void setPropId(String propId) {
		this.propId = propId;
	}

	public void addRFIDtoProperty(String _id, String rfid, String fixTime) {
		saveRFIDtoProperty(_id, rfid, fixTime);
	}

	/** Does nothing while no property is selected. */
	public void saveRFIDtoProperty(String _id, String rfid, String fixTime) {
		if (propId.isEmpty())
			return;
		ContentResolver cr = getActivity().getContentResolver();

		ContentValues posesja = new ContentValues();
		posesja.put("rfid", rfid);
		posesja.put("rfid_time", fixTime);
		// Writes the tag and its read time onto the chosen property, matched by its _id.
		cr.update(ProviderMD.PosesjeTMD.CONTENT_URI, posesja, "_id=?", new String[] { propId });

		ContentValues odczyt = new ContentValues();
		odczyt.put("propjoined", propId);
		// The join time is the current device time, formatted in the US locale so digits and
		// separators do not vary with the phone's language, for example 03/07/2024 14:05:09.
		odczyt.put("join_time", new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).format(new Date()));
		odczyt.put("joined", "1");
		// Marks the read as joined to the chosen property; _id selects the read row, not the
		// property.
		cr.update(ProviderMD.RFidTMD.CONTENT_URI, odczyt, "_id=?", new String[] { _id });

		// Sent only after both updates, so a receiver that reloads the property already sees the
		// new tag.
		Intent intent = new Intent("property-updated-with-rfid");
		intent.putExtra("propertyID", propId);
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return new CursorLoader(getActivity(), ProviderMD.RFidTMD.CONTENT_URI, null, null, null, "fix_time DESC");
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.swapCursor(data);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		// Drops the adapter's cursor when the loader resets, so the list does not keep a closed
		// cursor.
		mAdapter.swapCursor(null);
	}
}
