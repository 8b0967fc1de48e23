/*
 * Lists route records, highlights the selected row, colors the date when it is today, and picks
 * one of four icons from two flags. Every value is read from the data cursor, so it must be the
 * cursor the base adapter positions for each row. setSelectedIndex only redraws, while
 * moveToSelectedIndex also scrolls the ListView given by setListView, which must be set first.
 * Binding runs inside a try with an empty catch, so a failure leaves the row partly bound with
 * what the recycled view showed before.
 */
package pl.welvilor.smieciarka.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;

public class PobierzDane2BaseAdapter extends CursorAdapter {

    private Cursors cursors = new Cursors();
    LayoutInflater inflater;
    ListView lvParent;
    /**
     * -1 means no row is highlighted.
     */
    private int selectedIndex;
    private Cursor data;


    public PobierzDane2BaseAdapter(Context context, Cursor c) {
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

        // Scrolls only when the index is above 2, putting the chosen row third from the top; index
        // 5 gives setSelection(3). Indexes 0 to 2 cause no scroll, so the selection never goes
        // below 0.
        lvParent.post(new Runnable() {
            @Override
            public void run() {
                if (selectedIndex > 2) {
                    lvParent.setSelection(selectedIndex - 2);
                }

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
        TextView samochody;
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
            holder.samochody = (TextView) view.findViewById(R.id.CarsText);
            holder.rejon = (TextView) view.findViewById(R.id.FourthText);
            holder.numer = (TextView) view.findViewById(R.id.FifthText);
            holder.frakcja = (ImageView) view.findViewById(R.id.ivType);

            // The cursor position equals the list position of the row being bound. Both branches
            // set the background, so a recycled view never keeps an earlier row's highlight.
            int position = cursor.getPosition();
            if (selectedIndex != -1 && position == selectedIndex) {
                view.setBackgroundResource(R.drawable.new_record_ok_clicked);
            } else {
                view.setBackgroundResource(R.drawable.record);
            }

            String dataListy = cursors.getStringFromCursor(data, "data_listy");
            String dataString = dateNow();

            // Matches only when data_listy uses the same yyyy-MM-dd form that dateNow produces.
            if (dataListy.equals(dataString)) {
                holder.data_wyk.setTextColor(Color.parseColor("#c51581"));
            } else {
                // Black is set explicitly so a recycled row drops the highlight color of an
                // earlier row.
                holder.data_wyk.setTextColor(Color.parseColor("#000000"));
            }
            holder.data_wyk.setText(cursors.getStringFromCursor(data, "data_listy"));
            holder.ilosc.setText(cursors.getStringFromCursor(data, "counts"));
            holder.samochody.setText(cursors.getStringFromCursor(data, "samochody"));
            holder.numer.setText(cursors.getStringFromCursor(data, "nr_listy"));
            holder.rejon.setText(cursors.getStringFromCursor(data, "rejon"));
            String miasto = cursors.getStringFromCursor(data, "miastos");
            // An empty city shows as a row of dashes.
            holder.miasto.setText(miasto.isEmpty() ? "------" : miasto);

            // The two flags give four icons. Segregated and approved gives seg_green_ok, and
            // segregated only gives seg_green. Approved only gives nieseg_red_ok, and neither
            // gives nieseg_red.
            holder.frakcja.setImageResource(
                    this.checkIfSegregowane() ?
                            this.checkIfZatwierdzone() ?
                                    R.drawable.seg_green_ok :
                                    R.drawable.seg_green :
                            this.checkIfZatwierdzone() ?
                                    R.drawable.nieseg_red_ok :
                                    R.drawable.nieseg_red);
        } catch (Exception e) {

        }
    }


    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return inflater.inflate(R.layout.listview_row6col_trasy, parent, false);
    }

    @SuppressLint("SimpleDateFormat")
    private static String dateNow() {
        // A new formatter on each call; Locale.US fixes plain ASCII digits, and the date is taken
        // in the device's default time zone.
        Calendar myCal = java.util.GregorianCalendar.getInstance();
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return dateFormat.format(myCal.getTime());
    }

    private boolean checkIfSegregowane() {
        boolean segregowane = false;

        // Only the exact string 1 in czysegreg counts as segregated.
        String czysegreg = cursors.getStringFromCursor(data, "czysegreg");

        if (czysegreg.equals("1")) {
            segregowane = true;
        } else {
            segregowane = false;
        }

        return segregowane;

    }

    private boolean checkIfZatwierdzone() {
        boolean zatwierdzone = false;

        // Only the exact string zatwierdzono counts as approved.
        String czyzatwierdzone = cursors.getStringFromCursor(data, "zatwierdz");

        if (czyzatwierdzone.equals("zatwierdzono")) {
            zatwierdzone = true;
        } else {
            zatwierdzone = false;
        }

        return zatwierdzone;

    }

}
