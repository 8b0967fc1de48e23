/*
 * Binds container-type rows from a cursor into a layout with type, description and capacity texts
 * plus a checkbox set from the pokaz column. It reads from the cursor passed to its constructor
 * and uses positions as item ids.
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

public class PojemnikiAdapter extends CursorAdapter {
	LayoutInflater inflater;
	private Cursor data;
	private Cursors cursors = new Cursors();

	public PojemnikiAdapter(Context context, Cursor cursor)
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
		holder.typ = (TextView) view.findViewById(R.id.tvTyp);
		holder.opis = (TextView) view.findViewById(R.id.tvOpis);
		holder.pojemnosc = (TextView) view.findViewById(R.id.tvPojemnosc);
        holder.cb = (CheckBox) view.findViewById(R.id.cbPoj);

        // Values come from data, the constructor's cursor, which the base class has moved to this
        // row before binding.
        String typ_pojemnika = cursors.getStringFromCursor(data, "typ_pojemnika");
		holder.typ.setText(typ_pojemnika);
		holder.opis.setText(cursors.getStringFromCursor(data , "opis"));
		holder.pojemnosc.setText(cursors.getStringFromCursor(data, "pojemnosc"));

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
		return inflater.inflate(R.layout.listview_tv_cb, parent, false);
	}
	private class ViewHolderPattern {
		TextView typ, opis, pojemnosc;
        CheckBox cb;
	}

}
