/*
 * Displays each container row of a realisation's details list through a CursorAdapter. newView
 * inflates the row once, caches its child views in a holder kept as the view's tag, and attaches
 * the reject, accept and delete listeners. bindView then refills those cached views from the
 * current cursor row every time the view is reused. bindView stores the row's _id as the tag of
 * each button, so a listener set up in newView always forwards the row the view currently shows to
 * the parent fragment. The czyOk column chooses the row background, and slownik_pos decides
 * whether the delete button is shown.
 */
package pl.welvilor.smieciarka.nowe.realizacja.szczegoly;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;

public class RealisationDetailsAdapter extends CursorAdapter {
    LayoutInflater inflater;
    Context context;
    /**
     * Receives the accept, reject and delete calls, each with the row _id read from the button's
     * tag at click time.
     */
    RealisationDetailsListFrag parentFragment;
    /**
     * Position kept by setSelectedIndex and returned by getSelectedIndex.
     */
    private int selectedIndex;
    private Cursors cursors = new Cursors();


    public RealisationDetailsAdapter(Context zContext, Cursor zCursor, int zType, RealisationDetailsListFrag zParentFragment) {
        super(zContext, zCursor, zType);
        inflater = (LayoutInflater) zContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        context = zContext;
        parentFragment = zParentFragment;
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
        ViewHolderPattern viewHolder = (ViewHolderPattern) view.getTag();
        // A value of 1 means accepted and -1 means rejected; any other value, such as 0, gets the
        // plain record background.
        int czyOk = checkIfOK(cursor);

        //BACKGROUND
        if (czyOk == 1) viewHolder.wholeFrame.setBackgroundResource(R.drawable.record_accepted);
        else if (czyOk == -1) viewHolder.wholeFrame.setBackgroundResource(R.drawable.record_rejected);
        else viewHolder.wholeFrame.setBackgroundResource(R.drawable.record);

        viewHolder.typ.setText(cursors.getStringFromCursor(cursor, "poj_slow"));
        // Each bind builds a new rounded drawable; passing 0 makes getDrawable use its default
        // dark grey.
        viewHolder.typ.setBackground(getDrawable(0));
        viewHolder.typ.setPadding(8, 3, 8, 3);
        viewHolder.ilosc.setText(cursors.getStringFromCursor(cursor, "poj_opis"));
        // The empty branch must still set "", or a recycled view would keep the RFID text of the
        // row it showed before.
        if (!cursors.getStringFromCursor(cursor, "rfid").isEmpty()) {
            viewHolder.rfid.setText("RFID:" + cursors.getStringFromCursor(cursor, "rfid"));
        } else viewHolder.rfid.setText("");

        viewHolder.rfid_time.setText(cursors.getStringFromCursor(cursor, "rfid_time"));
        // The tags are rewritten on every bind because the listeners set up in newView read the
        // tag only when clicked, not when created.
        viewHolder.bt_reject.setTag(cursors.getStringFromCursor(cursor, "_id"));
        viewHolder.bt_accept.setTag(cursors.getStringFromCursor(cursor, "_id"));
        viewHolder.bt_delete.setTag(cursors.getStringFromCursor(cursor, "_id"));

        // przycisk usuwania widoczny tylko dla dodatkowych pojemników
         if (checkIfDodatkowyPojemnik(cursors.getIntFromCursor(cursor, "slownik_pos"))) viewHolder.bt_delete.setVisibility(View.VISIBLE);
         else viewHolder.bt_delete.setVisibility(View.GONE);

    }




    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View root = inflater.inflate(R.layout.listview_realisation_details, parent, false);

        ViewHolderPattern viewHolder = new ViewHolderPattern();

        viewHolder.wholeFrame = (LinearLayout) root.findViewById(R.id.realisationDetailsLayout);
        viewHolder.typ = (TextView) root.findViewById(R.id.tvTyp);
        viewHolder.ilosc = (TextView) root.findViewById(R.id.tvIlosc);
        viewHolder.rfid = (TextView) root.findViewById(R.id.tvRfid);
        viewHolder.rfid_time = (TextView) root.findViewById(R.id.tvRfidTime);
        viewHolder.bt_reject = (ImageView) root.findViewById(R.id.btReject);
        viewHolder.bt_accept = (ImageView) root.findViewById(R.id.btAccept);
        viewHolder.bt_delete = (Button) root.findViewById(R.id.btDelete);

        // Attached once per inflated view rather than per bind; the _id comes from the tag, so the
        // listener needs no row data of its own.
        viewHolder.bt_reject.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentFragment.rejectPojemnik(v.getTag().toString());
            }
        });

        viewHolder.bt_accept.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentFragment.acceptPojemnik(v.getTag().toString());
            }
        });

        viewHolder.bt_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                parentFragment.deletePojemnik(v.getTag().toString());
            }
        });


        // Storing the holder as the tag lets bindView reach the child views without calling
        // findViewById again.
        root.setTag(viewHolder);



        return root;
    }


    /**
     * Returns a filled rectangle whose eight radii, an x and y pair for each corner, are all 30. A
     * colour of 0 is replaced by the default, so fully transparent 0 cannot be requested.
     */
    private GradientDrawable getDrawable(int color)
    {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(new float[] { 30, 30, 30, 30, 30, 30, 30, 30});
        if (color == 0) color = Color.parseColor("#FF444444");
        drawable.setColor(color);
        return drawable;
    }

    private class ViewHolderPattern {
        LinearLayout wholeFrame;
        TextView typ;
        TextView ilosc;
        TextView rfid;
        TextView rfid_time;
        ImageView bt_accept;
        ImageView bt_reject;
        Button bt_delete;
    }

    private int checkIfOK(Cursor cursor){
        return cursors.getIntFromCursor(cursor, "czyOk");
    }


    /**
     * True only for slownik_pos 3; this value alone makes bindView show the delete button.
     */
    private boolean checkIfDodatkowyPojemnik(int slownikPos){
        return (slownikPos == 3);
    }
}
