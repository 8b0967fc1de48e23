package pl.welvilor;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;

/**
 * Rows of the route's RFID read summary (RFIDReadsTable.getTrasaReadsSummary): the chip, how many
 * times it was read, and its first and last read time.
 */
public class CustomCursorAdapter extends CursorAdapter {

	private Cursors cursors = new Cursors();

	public CustomCursorAdapter(Context context, Cursor c, int flags) {
		super(context, c, flags);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(R.layout.tag_read, parent, false);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		((TextView) view.findViewById(R.id.textView1)).setText(cursors.getStringFromCursor(cursor, "_id"));
		((TextView) view.findViewById(R.id.textView2)).setText(cursors.getStringFromCursor(cursor, "cnt"));
		((TextView) view.findViewById(R.id.textView3)).setText(cursors.getStringFromCursor(cursor, "chipwritetimestamp")
				+ " - " + cursors.getStringFromCursor(cursor, "chipwritetimestamplast"));
	}
}
