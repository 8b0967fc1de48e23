/*
 * Shows each row of the grouped company cursor as city, street, house number and short name.
 * newView inflates a row and caches its four text views in a holder stored as the view's tag.
 * bindView, run for new and recycled rows, reads that holder back and fills it from the cursor's
 * current row, so every row it binds must come from newView.
 */
package pl.welvilor.smieciarka.nowe.realizacja.dodaj_firme;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;

public class DodajFirmeAdapter extends CursorAdapter {

    private Cursors cursors = new Cursors();
    private int selectedIndex;

    LayoutInflater inflater;

    public DodajFirmeAdapter (Context context, Cursor cursor, int flags) {
        super(context, cursor, flags);
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * notifyDataSetChanged makes the list rebind its visible rows after the index changes.
     */
    public void setSelectedIndex(int ind)
    {
        selectedIndex = ind;
        notifyDataSetChanged();
    }

    public int getSelectedIndex()
    {
        return selectedIndex;
    }

    private class ViewHolderPattern{
        TextView city;
        TextView street;
        TextView number;
        TextView name;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // The cast relies on the tag set in newView; a row created elsewhere has no holder.
        final ViewHolderPattern holder = (ViewHolderPattern) view.getTag();

        holder.city.setText(cursors.getStringFromCursor(cursor, "miasto"));
        holder.street.setText(cursors.getStringFromCursor(cursor, "ulica"));
        holder.number.setText((cursors.getStringFromCursor(cursor, "nrdomu")));
        holder.name.setText(cursors.getStringFromCursor( cursor, "nazwa_skr" ));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View retView = inflater.inflate(R.layout.listview_dodaj_firme, parent, false);

        ViewHolderPattern holder = new ViewHolderPattern();

        holder.city = (TextView) retView.findViewById(R.id.tvCity);
        holder.street = (TextView) retView.findViewById(R.id.tvStreet);
        holder.number = (TextView) retView.findViewById(R.id.tvNumber);
        holder.name = (TextView) retView.findViewById(R.id.tvName);

        retView.setTag(holder);
        return retView;
    }
}
