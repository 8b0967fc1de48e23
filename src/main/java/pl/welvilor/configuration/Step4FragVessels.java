/*
 * Shows step 4 of the wizard, which lists container types from the provider, sorted by pojemnosc,
 * so the user can choose which ones the driver may enter. Tapping a row flips that row's pokaz
 * flag, and the two bulk buttons set the flag on every row. After each change, and on resume,
 * checkSelection queries the provider for rows with pokaz='1' and enables the next-step button
 * only if at least one exists. The list cursor is kept open in a field so the click handler can
 * reach the tapped row.
 */
package pl.welvilor.configuration;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.UIUtils;
import pl.welvilor.smieciarka.nowe.slowniki.PojemnikiAdapter;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class Step4FragVessels extends Fragment {

	private PojemnikiAdapter adapter_listy;
	/**
	 * Backs both the adapter and the click handler. The click handler uses the list position as a
	 * cursor position, which is valid because the adapter wraps this same cursor.
	 */
	private Cursor CursorPojemniki;
	private Cursors cursors = new Cursors();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_listview_with_checkbox, container, false);
		
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((ConfigurationActivity) getActivity()).currentFragment = 4;
		((ConfigurationActivity) getActivity()).setHeaderAndInfo("Krok 4 - Słownik pojemników",
				"Wybierz rodzaje pojemników, które kierowca będzie mógł wprowadzać jako dodatkowe.\nOgraniczenie typów pojemników dodatkowych przyspieszy pracę kierowcy i usprawni wprowadzanie.");

		Button btUnselectAll = (Button) getActivity().findViewById(R.id.btUnselectAll);
		btUnselectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				unselectAllRecords();
				checkSelection();
			}
		});
		Button btSelectAll = (Button) getActivity().findViewById(R.id.btSelectAll);
		btSelectAll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				selectAllRecords();
				checkSelection();
			}
		});

		final ListView lv = (ListView)getActivity().findViewById(R.id.lvPoj);

		Uri uri_poj = ProviderMD.PojemnikiTMD.CONTENT_URI;
		// The "pojemnosc" sort order fixes the row order, so positions in the list match rows in
		// this cursor.
		CursorPojemniki = getActivity().getContentResolver().query(uri_poj, null, null, null, "pojemnosc");

		adapter_listy = new PojemnikiAdapter(getActivity(), CursorPojemniki);

		lv.setAdapter(adapter_listy);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				// The cursor must be moved to the tapped position before updateRecord, because
				// updateRecord reads _id and pokaz from the current row.
				CursorPojemniki.moveToPosition(position);
				updateRecord(CursorPojemniki);
				checkSelection();
			}
		});
		
		UIUtils.setListViewHeightBasedOnItems(lv);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Rechecks the selection on resume, so the next button is correct whenever the step
		// becomes visible again.
		checkSelection();
	}

	/**
	 * Flips the flag: a stored 1 becomes "0", and any other value becomes "1". The WHERE clause is
	 * built from the id, for example "_id = 7". It returns the number of rows the provider reports
	 * as updated.
	 */
	private int updateRecord(Cursor rekord){
		int idRekordu;
		// record id
		idRekordu = cursors.getIntFromCursor(rekord, "_id");
		// pobranie statusu pokazania pojemnika
		int pokazPojemnik = cursors.getIntFromCursor(rekord, "pokaz");
		// update pokaz
		ContentValues cv = new ContentValues();
		if( pokazPojemnik == 1) {
			cv.put("pokaz","0");
		} else{
			cv.put("pokaz","1");
		}
		return getActivity().getContentResolver().update(ProviderMD.PojemnikiTMD.CONTENT_URI, cv, "_id = "+ idRekordu, null);
	}

	/**
	 * Passing no selection updates every row. unselectAllRecords below does the same with "0".
	 */
	public void selectAllRecords(){
		ContentValues cv = new ContentValues();
		cv.put("pokaz","1");
		getActivity().getContentResolver().update(ProviderMD.PojemnikiTMD.CONTENT_URI, cv, null, null);
	}

	public void unselectAllRecords(){
		ContentValues cv = new ContentValues();
		cv.put("pokaz","0");
		getActivity().getContentResolver().update(ProviderMD.PojemnikiTMD.CONTENT_URI, cv, null, null);
	}

	private void checkSelection(){
		Cursor cursor;
		Uri uri = ProviderMD.PojemnikiTMD.CONTENT_URI;

		// Matches the stored flag against the string '1' and uses the count only. The cursor is
		// closed in both branches before the button is updated.
		cursor = getActivity().getContentResolver().query(uri, null, "pokaz='1'", null, "pojemnosc");
		Button btGoToFragment = (Button) getActivity().findViewById(R.id.btNextFragment);

		if( cursor.getCount() > 0) {
			cursor.close();
			btGoToFragment.setEnabled(true);
		} else{
			cursor.close();
			btGoToFragment.setEnabled(false);
		}
	}
}
