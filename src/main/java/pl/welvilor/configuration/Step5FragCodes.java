/*
 * Shows step 5 of the wizard, which lists waste codes from the provider so the user can choose the
 * ones the driver handles. The provider returns them in its default order. Tapping a row flips its
 * pokaz flag, and the select-all and unselect-all buttons set the flag on every row. After each
 * change, and again in onResume, checkSelection counts rows with pokaz='1' and enables the
 * next-step button only when the count is above zero. It reuses the checkbox list layout of the
 * container step and hides that layout's capacity header.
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
import android.widget.TextView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.UIUtils;
import pl.welvilor.smieciarka.nowe.slowniki.KodyOdpadowAdapter;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class Step5FragCodes extends Fragment {

	private KodyOdpadowAdapter adapter_listy;
	/**
	 * Kept open as a field so the item click handler can move it to the tapped row. The adapter
	 * wraps the same cursor, so list positions match cursor positions.
	 */
	private Cursor CursorKodyOdpadow;
	private Cursors cursors = new Cursors();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_listview_with_checkbox, container, false);			

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((ConfigurationActivity) getActivity()).currentFragment = 5;
		((ConfigurationActivity) getActivity()).setHeaderAndInfo("Krok 5 - Słownik kodów odpadów",
				"Wybierz ze słownika kody odpadów, które obsługuje kierowca i które będzie wybierać podczas wprowadzania ważenia na składowisku.");

		// Buttons and the list are found through the activity, so they must belong to the layout
		// that is already attached.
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

		Uri uri_Odpady = ProviderMD.OdpadyTMD.CONTENT_URI;
		// No sort order is given, so rows come back in whatever order the provider chooses. The
		// click handler relies only on this cursor and the adapter sharing that order.
		CursorKodyOdpadow = getActivity().getContentResolver().query(uri_Odpady, null, null, null, null);

		adapter_listy = new KodyOdpadowAdapter(getActivity(), CursorKodyOdpadow);

		lv.setAdapter(adapter_listy);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				// The cursor must be positioned before updateRecord, because updateRecord reads
				// the current row.
				CursorKodyOdpadow.moveToPosition(position);
				updateRecord(CursorKodyOdpadow);
				checkSelection();
			}
		});
		TextView hdPojemnosc = (TextView)getActivity().findViewById(R.id.hdPojemnosc);
		// The shared layout has a capacity column header, which has no meaning for waste codes, so
		// it is removed from the layout with GONE.
		hdPojemnosc.setVisibility(View.GONE);
		
		UIUtils.setListViewHeightBasedOnItems(lv);
		
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Restores the correct next-button state each time the step becomes visible.
		checkSelection();
	}

	/**
	 * A stored 1 becomes "0" and anything else becomes "1", for example pokaz 0 on _id 12 gives
	 * "_id = 12" set to "1". It returns the number of rows updated.
	 */
	private int updateRecord(Cursor rekord){
		int idRekordu;
		idRekordu = cursors.getIntFromCursor(rekord, "_id");

		int pokazPojemnik = cursors.getIntFromCursor(rekord, "pokaz");

		ContentValues cv = new ContentValues();
		if( pokazPojemnik == 1) {
			cv.put("pokaz","0");
		} else{
			cv.put("pokaz","1");
		}
		return getActivity().getContentResolver().update(ProviderMD.OdpadyTMD.CONTENT_URI, cv, "_id = "+ idRekordu, null);
	}

	public void selectAllRecords(){
		ContentValues cv = new ContentValues();
		cv.put("pokaz","1");
		getActivity().getContentResolver().update(ProviderMD.OdpadyTMD.CONTENT_URI, cv, null, null);
	}

	public void unselectAllRecords(){
		ContentValues cv = new ContentValues();
		cv.put("pokaz","0");
		getActivity().getContentResolver().update(ProviderMD.OdpadyTMD.CONTENT_URI, cv, null, null);
	}

	private void checkSelection(){
		Cursor cursor;
		Uri uri = ProviderMD.OdpadyTMD.CONTENT_URI;

		// Only the number of rows with pokaz '1' matters here. The cursor is closed before the
		// button is changed, in both branches.
		cursor = getActivity().getContentResolver().query(uri, null, "pokaz='1'", null, null);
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
