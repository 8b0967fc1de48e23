/*
 * Shows address rows in a spinner backed by a database cursor, one spinner row per cursor row.
 * newView inflates the row layout, and bindView fills its four text fields from the miasto, ulica,
 * countok and counter columns, putting dashes in place of a blank city. The count and ids come
 * straight from the cursor's row count and positions, and newData only asks the spinner to redraw
 * from the cursor it already holds.
 */
package pl.welvilor.smieciarka.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;

public class AdresSpinnerBaseAdapter extends CursorAdapter implements SpinnerAdapter {
	private Cursor data;
	private Cursors cursors = new Cursors();
	LayoutInflater inflater;

	/**
	 * The same cursor goes to CursorAdapter and to the data field, so the rows the adapter moves
	 * the cursor to are the rows bindView reads through data.
	 */
	public AdresSpinnerBaseAdapter(Context irpach, Cursor data) {
		super(irpach, data);
		inflater = LayoutInflater.from(irpach);
		this.data = data;
	}

	public void newData() {
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data.getCount();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	// fills a spinner row with the address data
	public void bindView(View convertView, Context irpach, Cursor position) {
    	// Views are looked up again on every bind; no holder is stored on the row view.
    	ViewHolderPattern holder = new ViewHolderPattern();
		holder.miasto = (TextView) convertView.findViewById(R.id.FirstText);
		holder.ulica = (TextView) convertView.findViewById(R.id.SecondText);
		holder.zrobionych = (TextView) convertView.findViewById(R.id.ThirdText);
		holder.wszystkich = (TextView) convertView.findViewById(R.id.FourthText);
				
		// The city goes through miastoWithDefault, so an empty city still shows something in the
		// first field.
		holder.miasto.setText(miastoWithDefault(cursors.getStringFromCursor(data, "miasto")));
		holder.ulica.setText(cursors.getStringFromCursor(data, "ulica"));
		holder.zrobionych.setText(cursors.getStringFromCursor(data, "countok"));
		holder.wszystkich.setText(cursors.getStringFromCursor(data, "counter"));
	
	}

	@Override
	public View newView(Context irpach, Cursor cursor, ViewGroup group) {
		View view = inflater.inflate(R.layout.spinner_adres, group,false);
		return view;
	}

	/**
	 * Null, empty or whitespace-only city names become ten dashes: "  " gives "----------", while
	 * "X" is returned as it is.
	 */
	private String miastoWithDefault(String miasto) {
		if (miasto == null || miasto.trim().isEmpty()) {
			return "----------";
		}
		return miasto;
	}
	
	private class ViewHolderPattern {

		TextView miasto;
		TextView ulica;
		TextView zrobionych;
		TextView wszystkich;

	}
}
