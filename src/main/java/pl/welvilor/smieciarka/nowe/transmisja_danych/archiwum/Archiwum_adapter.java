/*
 * Turns each row of the archive fragment's route cursor into a list item. newView inflates
 * adapter_pobierz_trasy and caches its child views in a holder stored as the view's tag. bindView,
 * which CursorAdapter calls with the cursor already at the row, reads that tag back and fills the
 * texts. The column names it reads (nr_listy, miastos, data_listy, rejon, czysegreg, counts) must
 * exist in the cursor, as the archive fragment's query provides them.
 */
package pl.welvilor.smieciarka.nowe.transmisja_danych.archiwum;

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

public class Archiwum_adapter extends CursorAdapter {
    LayoutInflater inflater;
    Archiwum_fragment parentFragment;
    Context context;
    private Cursors cursors=new Cursors();
    /**
     * Only stored and returned here; setting it triggers a rebind of every visible row through
     * notifyDataSetChanged.
     */
    private int selectedIndex;

    public Archiwum_adapter(Context context, Cursor cursor, int flags,Archiwum_fragment parentFragment) {
        super(context, cursor, flags);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context=context;
        this.parentFragment=parentFragment;

    }

    /**
     * Caches the row's child views so bindView avoids repeated findViewById calls when recycled
     * views are rebound.
     */
    private class ViewHolderPattern
    {
        LinearLayout wholeFrame;
        TextView nr_listy;
        TextView miasto;
        TextView data_listy;
        TextView rejon;
        TextView odpad;
        TextView ilosc;
    }

    public void setSelectedIndex(int ind)
    {
        selectedIndex = ind;
        notifyDataSetChanged();
    }

    public int getSelectedIndex(){
        return selectedIndex;
    }

    @Override
    public void bindView(View view, Context viewContext, Cursor cursor) {

        // Relies on newView having set this tag; CursorAdapter passes only views it created
        // through newView.
        ViewHolderPattern holder = (ViewHolderPattern) view.getTag();
        holder.nr_listy.setText(cursors.getStringFromCursor(cursor,"nr_listy"));
        holder.miasto.setText(cursors.getStringFromCursor(cursor,"miastos"));
        holder.data_listy.setText(cursors.getStringFromCursor(cursor,"data_listy"));
        holder.rejon.setText(cursors.getStringFromCursor(cursor,"rejon"));
        String czySegreg=cursors.getStringFromCursor(cursor, "czysegreg");
        // Exactly "1" selects the segregated label and colour; any other value, such as "0", shows
        // the mixed-waste label and colour.
        holder.odpad.setText(czySegreg.equals("1")?"segragacja" : "zmieszane");
        holder.odpad.setTextColor(ContextCompat.getColor(context, czySegreg.equals("1")?R.color.segregacja:R.color.zmieszane));

        // counts is the per-route posesje total computed by the fragment's subquery.
        holder.ilosc.setText(cursors.getStringFromCursor(cursor,"counts"));

    }

    @Override
    public View newView(Context viewContext, Cursor cursor, ViewGroup parent) {
        // attachToRoot is false because the ListView adds the row itself.
        View view = inflater.inflate(R.layout.adapter_pobierz_trasy, parent, false);
        ViewHolderPattern holder = new ViewHolderPattern();
        holder.wholeFrame = (LinearLayout)view.findViewById(R.id.realisationDetailsLayout);
        holder.nr_listy = (TextView) view.findViewById(R.id.tvNrListy);
        holder.miasto = (TextView) view.findViewById(R.id.tvMiasto);
        holder.data_listy = (TextView) view.findViewById(R.id.tvData);
        holder.rejon = (TextView) view.findViewById(R.id.tvRejon);
        holder.odpad = (TextView) view.findViewById(R.id.tvOdpad);
        holder.ilosc = (TextView) view.findViewById(R.id.tvIlosc);
        view.setTag(holder);
        return view;
    }
}
