/*
 * Shows list rows from a database cursor as list items, one item view per row. newView inflates
 * the item layout once and stores its child views in a ViewHolderPattern set as the view's tag.
 * bindView reads that tag back and fills the fields, picks the background by approval status, and
 * picks the waste-type label and colour. setSelectedIndex stores an index and makes the list
 * redraw.
 */
package pl.welvilor.smieciarka.nowe.transmisja_danych.pobieranie;

import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;

public class PobierzZRUOM_adapter extends CursorAdapter {
    LayoutInflater inflater;
    Context context;
    PobierzZRUOM_fragment parentFragment;
    /**
     * Starts at 0 until setSelectedIndex is called.
     */
    private int selectedIndex;
    private Cursors cursors = new Cursors();

    public PobierzZRUOM_adapter(Context context, Cursor c, int flags, PobierzZRUOM_fragment fragment) {
        super(context, c, flags);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        parentFragment = fragment;
    }

    /**
     * notifyDataSetChanged makes the list rebind its visible rows after the index changes.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String stringFiltered;
        // The holder comes from newView, so this cast works only for views that newView created.
        ViewHolderPattern holder = (ViewHolderPattern) view.getTag();

        if (checkIfZatwierdzona(cursor)) {
            holder.wholeFrame.setBackgroundResource(R.color.secondary_color);
        } else {
            holder.wholeFrame.setBackgroundResource(R.color.secondary_font_color);
        }

        holder.nr_listy.setText(cursors.getStringFromCursor(cursor, "nr_listy"));
        holder.miasto.setText(cursors.getStringFromCursor(cursor, "miastos"));
        holder.data_listy.setText(cursors.getStringFromCursor(cursor, "data_real"));
        holder.rejon.setText(cursors.getStringFromCursor(cursor, "rejon"));

        // A czysegreg value of exactly "1" gives the "segragacja" label and colour. Any other
        // value, for example "0", gives "zmieszane".
        stringFiltered = cursors.getStringFromCursor(cursor, "czysegreg");
        holder.odpad.setText(stringFiltered.equals("1") ? "segragacja" : "zmieszane");
        holder.odpad.setTextColor(ContextCompat.getColor(this.context, stringFiltered.equals("1") ? R.color.segregacja : R.color.zmieszane));

        holder.ilosc.setText(cursors.getStringFromCursor(cursor, "counts"));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the list attaches the returned view itself, while parent
        // still supplies layout params.
        View retval = inflater.inflate(R.layout.adapter_pobierz_trasy, parent, false);
        ViewHolderPattern holder = new ViewHolderPattern();

        holder.wholeFrame = (LinearLayout) retval.findViewById(R.id.realisationDetailsLayout);
        holder.nr_listy = (TextView) retval.findViewById(R.id.tvNrListy);
        holder.miasto = (TextView) retval.findViewById(R.id.tvMiasto);
        holder.data_listy = (TextView) retval.findViewById(R.id.tvData);
        holder.rejon = (TextView) retval.findViewById(R.id.tvRejon);
        holder.odpad = (TextView) retval.findViewById(R.id.tvOdpad);
        holder.ilosc = (TextView) retval.findViewById(R.id.tvIlosc);

        // Storing the holder as the tag lets bindView skip the findViewById lookups on each rebind
        // of a reused view.
        retval.setTag(holder);

        return retval;
    }

    /**
     * The match is exact and case-sensitive, so only "zatwierdzono" counts as approved.
     */
    private boolean checkIfZatwierdzona(Cursor cursor) {
        String zatwierdzona = "zatwierdzono";
        return cursors.getStringFromCursor(cursor, "zatwierdz").equals(zatwierdzona);
    }

    private class ViewHolderPattern {
        TextView nr_listy;
        TextView miasto;
        TextView data_listy;
        TextView rejon;
        TextView odpad;
        TextView ilosc;

        LinearLayout wholeFrame;
    }
}
