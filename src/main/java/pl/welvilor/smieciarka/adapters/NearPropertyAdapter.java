/*
 * Lists nearby properties with their city, street, number and a distance in meters. newView
 * inflates each row once and stores a holder with its text views as the view's tag. bindView takes
 * that holder back, so a recycled row needs no new lookups. The distance column holds a cosine
 * that bindView turns into meters.
 */
package pl.welvilor.smieciarka.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import java.util.Locale;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;

public class NearPropertyAdapter extends CursorAdapter {

    private Cursors cursors = new Cursors();
    LayoutInflater inflater;
    /**
     * Not set in the constructor, so it is 0 until setSelectedIndex is called.
     */
    private int selectedIndex;

    public NearPropertyAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public void setSelectedIndex(int ind) {
        selectedIndex = ind;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    private class ViewHolderPattern {
        TextView city;
        TextView street;
        TextView number;
        TextView distance;

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // Every view reaching bindView was made by newView, so the tag always holds a holder.
        ViewHolderPattern holder = (ViewHolderPattern) view.getTag();

        holder.city.setText(cursors.getStringFromCursor(cursor, "miasto"));
        holder.street.setText(cursors.getStringFromCursor(cursor, "ulica"));
        holder.number.setText(cursors.getStringFromCursor(cursor, "nr"));

        // The column is taken as the cosine of the angle between two points on a sphere. acos
        // gives the angle in radians, and multiplying by 6371000 m gives the arc length: for
        // example, 0.9999999 gives about 0.000447 rad, or about 2849.2 m. A value above 1 makes
        // acos return NaN, and the row shows NaN m.
        Double distance = cursors.getDoubleFromCursor(cursor, "distance");

        double earthR = 6371000.f;
        // Locale.US keeps a dot as the decimal separator whatever the device language.
        String formated = String.format(java.util.Locale.US, "%.1f", Math.acos(distance) * earthR);

        holder.distance.setText(formated + " m");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.listview_close_property, parent,
                false);
        ViewHolderPattern holder = new ViewHolderPattern();
        holder.city = (TextView) view.findViewById(R.id.tvCity);
        holder.street = (TextView) view.findViewById(R.id.tvStreet);
        holder.number = (TextView) view.findViewById(R.id.tvNumber);
        holder.distance = (TextView) view.findViewById(R.id.tvDistance);

        view.setTag(holder);

        return view;
    }
}
