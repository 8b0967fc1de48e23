/*
 * Binds each cursor row of today's routes to an adapter_pobierz_trasy row. It reads list number,
 * town, date, region and count as text, and sets the background from the approval status and the
 * waste label and colour from the segregation flag. Colours come from resources, so the look of a
 * row depends only on those two columns.
 */
package pl.welvilor.smieciarka.nowe.ekran_glowny;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;

/**
 * Rows of today's routes on the main screen (layout adapter_pobierz_trasy), coloured as in PobierzZRUOM_adapter:
 * approved routes on the secondary colour, segregated or mixed waste in its colour.
 */
public class MainTrackListAdapter extends CursorAdapter {
    private Cursors cursors = new Cursors();
    private int selectedIndex;

    public MainTrackListAdapter(Context context, Cursor c, int flags, MainTrackListFrag fragment) {
        super(context, c, flags);
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.adapter_pobierz_trasy, parent, false);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Only the exact text "zatwierdzono" counts as approved; any other value gets the
        // non-approved background.
        boolean zatwierdzona = cursors.getStringFromCursor(cursor, "zatwierdz").equals("zatwierdzono");
        view.findViewById(R.id.realisationDetailsLayout).setBackgroundResource(zatwierdzona ? R.color.secondary_color : R.color.secondary_font_color);
        ((TextView) view.findViewById(R.id.tvNrListy)).setText(cursors.getStringFromCursor(cursor, "nr_listy"));
        ((TextView) view.findViewById(R.id.tvMiasto)).setText(cursors.getStringFromCursor(cursor, "miastos"));
        ((TextView) view.findViewById(R.id.tvData)).setText(cursors.getStringFromCursor(cursor, "data_real"));
        ((TextView) view.findViewById(R.id.tvRejon)).setText(cursors.getStringFromCursor(cursor, "rejon"));
        // Only "1" means segregated; "0", empty or any other value shows the mixed label and
        // colour.
        boolean segregacja = cursors.getStringFromCursor(cursor, "czysegreg").equals("1");
        TextView tvOdpad = (TextView) view.findViewById(R.id.tvOdpad);
        tvOdpad.setText(segregacja ? "segragacja" : "zmieszane");
        // ContextCompat resolves the colour against the context's theme on every API level, so the
        // same call works on old devices.
        tvOdpad.setTextColor(ContextCompat.getColor(context, segregacja ? R.color.segregacja : R.color.zmieszane));
        ((TextView) view.findViewById(R.id.tvIlosc)).setText(cursors.getStringFromCursor(cursor, "counts"));
    }
}
