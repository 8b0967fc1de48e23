/*
 * Shows one row per cursor record in the listview_kurssklad layout, with five text views that each
 * hold a raw column value. A selected index can be set, and moveToSelectedIndex scrolls to it in
 * the ListView given by setListView, so setListView must be called first.
 */
package pl.welvilor.smieciarka.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;

public class KursSkladBaseAdapter extends CursorAdapter {

    private Cursors cursors = new Cursors();
    LayoutInflater inflater;
    /**
     * Used only by moveToSelectedIndex; it is null until setListView is called.
     */
    ListView lvParent;
    /**
     * -1 means nothing is selected.
     */
    private int selectedIndex;
    private Cursor data;


    public KursSkladBaseAdapter(Context context, Cursor c) {
        super(context, c);
        inflater = LayoutInflater.from(context);
        data = c;
        selectedIndex = -1;
    }

    public void setListView(ListView lv) {
        this.lvParent = lv;

    }

    public void newData() {
        // Reruns the query behind data and redraws the list.
        data.requery();
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int ind) {
        selectedIndex = ind;
        notifyDataSetChanged();
    }

    public void moveToSelectedIndex(int ind) {
        selectedIndex = ind;
        notifyDataSetChanged();

        // post defers the scroll until the ListView has handled the data change, then puts the
        // chosen row two places below the top; for example, index 10 gives setSelection(8).
        lvParent.post(new Runnable() {
            @Override
            public void run() {
                lvParent.setSelection(selectedIndex - 2);
            }
        });
    }


    @Override
    public int getCount() {
        // The count comes from data, so it follows each requery.
        return data.getCount();
    }

    @Override
    public long getItemId(int position) {
        // Ids are list positions, not a database column.
        return position;
    }


    private class ViewHolderPattern {
        TextView skladowisko;
        TextView godzina;
        TextView waga;
        TextView il_pos;
        TextView il_poj;

    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // A fresh holder and fresh view lookups on every bind; nothing is stored on the view.
        ViewHolderPattern holder = new ViewHolderPattern();
        holder.skladowisko = (TextView) view.findViewById(R.id.FirstText);
        holder.godzina = (TextView) view.findViewById(R.id.SecondText);
        holder.waga = (TextView) view.findViewById(R.id.ThirdText);
        holder.il_pos = (TextView) view.findViewById(R.id.FourthText);
        holder.il_poj = (TextView) view.findViewById(R.id.FifthText);

        // Values come from data, which the base adapter has moved to this row; each column is
        // shown as text with no formatting.
        holder.skladowisko.setText(cursors.getStringFromCursor(data, "nr_listy"));
        holder.godzina.setText(cursors.getStringFromCursor(data, "godzina"));
        holder.waga.setText(cursors.getStringFromCursor(data, "waga_all"));
        holder.il_pos.setText(cursors.getStringFromCursor(data, "sent"));
        holder.il_poj.setText(cursors.getStringFromCursor(data, "wyslano"));

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.listview_kurssklad, parent, false);
    }


    @SuppressLint("NewApi")
    private boolean checkIfSegregowane() {
        boolean segregowane = false;

        int kg = cursors.getIntFromCursor(data, "waga");

        if (kg > 0) {
            segregowane = false;
        } else {
            segregowane = true;
        }


        return segregowane;

    }
}
