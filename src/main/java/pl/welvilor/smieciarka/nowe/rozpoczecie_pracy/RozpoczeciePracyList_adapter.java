/*
 * Fills each row of a list of routes from a cursor. newView inflates adapter_pobierz_trasy and
 * caches its child views in a holder stored as the view's tag. bindView reuses that holder to
 * write the route's columns into the row. It colours the background by approval state and the
 * waste label by the segregation flag.
 */
package pl.welvilor.smieciarka.nowe.rozpoczecie_pracy;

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

public class RozpoczeciePracyList_adapter extends CursorAdapter {

    /**
     * Setting it redraws the list, but the binding code shown here does not read it.
     */
    private int selectedIndex;

    private Cursors cursors= new Cursors();

    LayoutInflater inflater;
    Context context;


    RozpoczeciePracyList_fragment parentFragment;

    public RozpoczeciePracyList_adapter(Context context, Cursor c, int flags, RozpoczeciePracyList_fragment parent) {
        super(context, c, flags);
        this.inflater =  (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context=context;
        this.parentFragment=parent;


    }
    public void setSelectedIndex(int ind)
    {
        selectedIndex = ind;
       // This re-binds the visible rows so they reflect the new selection.
       notifyDataSetChanged();
    }
    public int getSelectedIndex()
    {
        return selectedIndex;
    }
    @Override
    public void bindView(View view, Context context, Cursor cursor) {


        // The tag is always set in newView, so this relies on every row view coming from this
        // adapter's newView.
        ViewHolderPattern holder = (ViewHolderPattern)view.getTag();

        boolean zatwierdzona = checkIfZatwierdzona(cursor);

        if(zatwierdzona)
            holder.wholeFrame.setBackgroundResource(R.color.secondary_color);
        else
            holder.wholeFrame.setBackgroundResource(R.color.secondary_font_color);



        holder.nr_listy.setText(cursors.getStringFromCursor(cursor,"nr_listy"));
        holder.miasto.setText( cursors.getStringFromCursor(cursor,"miastos"));
        holder.data_listy.setText( cursors.getStringFromCursor(cursor,"data_listy"));
        holder.rejon.setText(cursors.getStringFromCursor(cursor,"rejon") );

        // Only the exact value "1" counts as segregated. Any other value, such as "0", shows
        // "zmieszane" in its colour.
        String czyseg= cursors.getStringFromCursor(cursor,"czysegreg");
        holder.odpad.setText(czyseg.equals("1")?"segragacja":"zmieszane");
        holder.odpad.setTextColor(ContextCompat.getColor(this.context, (czyseg.equals("1")?R.color.segregacja:R.color.zmieszane)));

        holder.ilosc.setText(cursors.getStringFromCursor(cursor,"counts"));

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.adapter_pobierz_trasy, parent, false);
        ViewHolderPattern holder = new ViewHolderPattern();
        holder.wholeFrame = (LinearLayout) view.findViewById(R.id.realisationDetailsLayout);


        holder.nr_listy = (TextView)view.findViewById(R.id.tvNrListy);

        holder.miasto = (TextView)view.findViewById(R.id.tvMiasto);

        holder.data_listy = (TextView)view.findViewById(R.id.tvData);
        holder.rejon = (TextView)view.findViewById(R.id.tvRejon);
        holder.odpad = (TextView)view.findViewById(R.id.tvOdpad);
        holder.ilosc = (TextView)view.findViewById(R.id.tvIlosc);
        view.setTag(holder);

        return view;
    }


    private class ViewHolderPattern {
        LinearLayout wholeFrame;
        TextView nr_listy;
        TextView miasto;
        TextView data_listy;
        TextView rejon;
        TextView odpad;
        TextView ilosc;
    }

    /**
     * The match is exact and case-sensitive; any other text, such as "Zatwierdzono", counts as not
     * approved.
     */
    private boolean checkIfZatwierdzona(Cursor cursor) {

        String zatwierdz = cursors.getStringFromCursor(cursor,"zatwierdz");
        if(zatwierdz.equals("zatwierdzono"))
            return true;
        else
            return false;

    }
}
