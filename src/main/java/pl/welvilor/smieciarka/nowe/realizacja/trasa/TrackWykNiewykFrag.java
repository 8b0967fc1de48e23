/*
 * Shows one centred line with the numbers of done and not-done properties on the current list. The
 * list number comes from the intent extras, and the loader's two aggregate columns are written
 * into a text view built in code. It is refreshed on each finished load.
 */
package pl.welvilor.smieciarka.nowe.realizacja.trasa;

import android.app.Fragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.provider.ProviderMD;

/**
 * Strip above the route screen with the done (czyOk other than 0) and not-done counts of the list's
 * posesje rows; the loader follows every change of posesje.
 */
public class TrackWykNiewykFrag extends Fragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private Cursors cursors = new Cursors();
	private TextView tvWykNiewyk;
	private String numerListy = "";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		tvWykNiewyk = new TextView(getActivity());
		tvWykNiewyk.setGravity(Gravity.CENTER);
		tvWykNiewyk.setTextSize(18);
		tvWykNiewyk.setPadding(0, 4, 0, 4);
		return tvWykNiewyk;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null)
			numerListy = extras.getString("numerListy");
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// In SQLite a comparison yields 1 or 0, so each SUM counts the matching rows: czyOk values
		// 0, 1 and 2 give wyk 2 and niewyk 1. Without GROUP BY the query always returns exactly
		// one row.
		return new CursorLoader(getActivity(), ProviderMD.PosesjeTMD.CONTENT_URI,
				new String[] { "SUM(czyOk<>0) AS wyk", "SUM(czyOk=0) AS niewyk" }, "id_listy=?", new String[] { numerListy }, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		// The aggregate always yields one row, so moveToFirst lands on it.
		data.moveToFirst();
		tvWykNiewyk.setText("Wykonane: " + cursors.getIntFromCursor(data, "wyk")
				+ "   Niewykonane: " + cursors.getIntFromCursor(data, "niewyk"));
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
	}
}
