/*
 * Lists route records in a five-column row, with an icon showing whether each record is
 * segregated. The selected row's background depends on the same flag, so a highlighted segregated
 * row looks different from a highlighted unsegregated one. Values come from the data cursor, which
 * must be the cursor the base adapter positions. moveToSelectedIndex scrolls the ListView given by
 * setListView, which must be set first. Any exception while binding is swallowed, leaving that row
 * partly bound.
 */
package pl.welvilor.smieciarka.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;

public class PobierzDaneBaseAdapter extends CursorAdapter {

    private Cursors cursors = new Cursors();
    LayoutInflater inflater;
    ListView lvParent;
    /**
     * -1 means no row is highlighted.
     */
    private int selectedIndex;
    private Cursor data;


    public PobierzDaneBaseAdapter(Context context, Cursor c) {
        super(context, c);
        inflater = LayoutInflater.from(context);
        data = c;
        selectedIndex = -1;
    }

    public void setListView(ListView lv) {
        this.lvParent = lv;

    }

    public void setSelectedIndex(int ind) {
        selectedIndex = ind;
        notifyDataSetChanged();
    }

    public void newData() {
        // Reruns the query behind data and redraws the list.
        data.requery();
        notifyDataSetChanged();
    }

    public void moveToSelectedIndex(int ind) {
        selectedIndex = ind;
        notifyDataSetChanged();

        // Posted so that it runs after the list has handled the data change; index 10 gives
        // setSelection(8), putting the chosen row third from the top.
        lvParent.post(new Runnable() {
            @Override
            public void run() {
                lvParent.setSelection(selectedIndex - 2);
            }
        });
    }


    @Override
    public int getCount() {
        return data.getCount();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    private class ViewHolderPattern {
        TextView data_wyk;
        TextView miasto;
        TextView ilosc;
        TextView rejon;
        TextView numer;
        ImageView frakcja;

    }

    @SuppressLint("NewApi")
    @Override
    public void bindView(View view, Context context, Cursor cursor) {


        try {
            ViewHolderPattern holder = new ViewHolderPattern();
            holder.data_wyk = (TextView) view.findViewById(R.id.FirstText);
            holder.miasto = (TextView) view.findViewById(R.id.SecondText);
            holder.ilosc = (TextView) view.findViewById(R.id.ThirdText);
            holder.rejon = (TextView) view.findViewById(R.id.FourthText);
            holder.numer = (TextView) view.findViewById(R.id.FifthText);
            holder.frakcja = (ImageView) view.findViewById(R.id.ivType);

            // The cursor position equals the list position of the row being bound, and both
            // branches set a background, so recycled views lose old highlights.
            int position = cursor.getPosition();
            if (selectedIndex != -1 && position == selectedIndex) {
                // When czysegreg is 1 the selected row gets new_record_ok_clicked; any other value
                // gives new_record_clicked.
                boolean segreg = this.checkIfSegregowane();
                int backgorundResID = segreg ? R.drawable.new_record_ok_clicked : R.drawable.new_record_clicked;
                view.setBackgroundResource(backgorundResID);
            } else {
                view.setBackgroundResource(R.drawable.record);
            }

            holder.data_wyk.setText(cursors.getStringFromCursor(data, "data_listy"));
            holder.ilosc.setText(cursors.getStringFromCursor(data, "counts"));
            holder.numer.setText(cursors.getStringFromCursor(data, "nr_listy"));
            holder.rejon.setText(cursors.getStringFromCursor(data, "rejon"));
            String miasto = cursors.getStringFromCursor(data, "miastos");
            // A null or empty city shows as a row of dashes.
            holder.miasto.setText(miasto == null || miasto.isEmpty() ? "------" : miasto);

            // Green when czysegreg is 1, red for any other value.
            holder.frakcja.setImageResource(this.checkIfSegregowane() ? R.drawable.seg_green : R.drawable.nieseg_red);
        } catch (Exception e) {

        }
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.listview_row5col, parent, false);
    }

    private boolean checkIfSegregowane() {
        boolean segregowane = false;

        // Only the exact string 1 counts as segregated.
        String czysegreg = cursors.getStringFromCursor(data, "czysegreg");

        if (czysegreg.equals("1")) {
            segregowane = true;
        } else {
            segregowane = false;
        }

        return segregowane;

    }


}
