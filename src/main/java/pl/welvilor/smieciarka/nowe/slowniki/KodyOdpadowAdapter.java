/*
 * Binds waste-code rows from a cursor into a layout with the code, the full name and a checkbox,
 * ticking the box when the pokaz column is "1". Rows are read from the cursor given to the
 * constructor, and item ids are list positions.
 */
package pl.welvilor.smieciarka.nowe.slowniki;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.TextView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;

public class KodyOdpadowAdapter extends CursorAdapter {
	LayoutInflater inflater;
	private Cursor data;
	private Cursors cursors = new Cursors();

	public KodyOdpadowAdapter(Context context, Cursor cursor)
	{
		super(context, cursor);
		inflater = LayoutInflater.from(context);
		data = cursor;
	}
	/**
	 * Only redraws the list; the index is not stored, and bindView keeps no selection state.
	 */
	public void setSelectedIndex(int index)
	{
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return data.getCount();
	}

	@Override
	public Object getItem(int position) {
		// Always null, so callers must read row data from the cursor rather than through getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		// Item ids are list positions, not database ids.
		return position;
	}
	@Override
	@SuppressWarnings("deprecation")
	public void bindView(View view, Context context, Cursor cursor) {
		// The holder is local to this call, so the row's views are looked up again on every bind.
		final ViewHolderPattern holder = new ViewHolderPattern();
		holder.kod = (TextView) view.findViewById(R.id.tvKod);
		holder.opis = (TextView) view.findViewById(R.id.tvOpis);
        holder.cb = (CheckBox) view.findViewById(R.id.cbPoj);

		holder.kod.setText(cursors.getStringFromCursor(data , "kod_odpadu"));
		holder.opis.setText(cursors.getStringFromCursor(data, "nazwa_pelna"));

        String pokaz = cursors.getStringFromCursor(data, "pokaz");
        // Only the exact string 1 checks the box and every other value clears it; both branches
        // are needed because recycled rows still hold an earlier row's checkbox state.
        if ((pokaz).equals("1")) {
			holder.cb.setChecked(true);
        } else {
			holder.cb.setChecked(false);
        }
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.listview_kody_odpadow, parent, false);
	}
	private class ViewHolderPattern {
        TextView kod;
        TextView opis;
        CheckBox cb;
	}
}
