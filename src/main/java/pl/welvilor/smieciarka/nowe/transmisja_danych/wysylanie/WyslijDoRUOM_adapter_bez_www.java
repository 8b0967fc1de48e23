/*
 * Shows one row per route list from a cursor, with upload progress for list items, trips to the
 * landfill and photos, plus a toggle that starts or stops sending that list. newView inflates the
 * row and stores its child views in a holder set as the view's tag, and bindView reads that holder
 * back to fill the row. The caller passes in the ids of lists being sent through
 * setListaAktualnieWysylanych, and the toggles report the list id to WyslijDoRuom_interface.
 */
package pl.welvilor.smieciarka.nowe.transmisja_danych.wysylanie;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.ArrayList;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;

public class WyslijDoRUOM_adapter_bez_www extends CursorAdapter
{
    boolean details = true;
    /**
     * Helper used in bindView to read each column of the current row by its column name.
     */
    private Cursors cursors = new Cursors();
    /**
     * Callback that receives the row's list id when its toggle is switched on (start sending) or
     * off (stop sending).
     */
    WyslijDoRuom_interface tInterface;
    LayoutInflater inflater;
    private int selectedIndex;
    /**
     * Ids of lists currently being sent; bindView treats null the same as an empty list, so every
     * toggle shows as off.
     */
    ArrayList<String> listaWysylanych;
    public WyslijDoRUOM_adapter_bez_www(Context context,
                                        Cursor c, int flags, WyslijDoRuom_interface tInterface)
    {
        super(context, c, flags);
        this.tInterface = tInterface;
        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }
    /**
     * notifyDataSetChanged makes the list view rebind its visible rows after the flag changes.
     */
    public void switchDetails(boolean d) {
        details = d;
        notifyDataSetChanged();
    }

    public void setSelectedIndex(int ind) {
        selectedIndex = ind;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Stores the caller's list reference and does not refresh, so toggles reflect it only when
     * rows are next bound.
     */
    public void setListaAktualnieWysylanych(ArrayList<String> wysylanych){
    listaWysylanych = wysylanych;
    }
    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // The holder was attached in newView; bindView depends on every view it receives having
        // come from newView.
        ViewHolderPattern holder = (ViewHolderPattern) view.getTag();
        String id_listy = cursors.getStringFromCursor(cursor, "id_listy");
        holder.tvLista.setText(id_listy);

        String rejon = cursors.getStringFromCursor(cursor, "rejon");
        holder.tvRejon.setText(rejon);

        String data_real = cursors.getStringFromCursor(cursor, "data_real");
        holder.tvDataReal.setText(data_real);

        // Each pair is a total on the route and how many of those were already sent: list items,
        // trips, photos.
        int iloscNaTrasie = cursors.getIntFromCursor(cursor, "iloscNaTrasie");
        int iloscWyslanych = cursors.getIntFromCursor(cursor, "iloscWyslanych");
        int kursowNaTrasie = cursors.getIntFromCursor(cursor, "kursowNaTrasie");
        int iloscWyslanychKursow = cursors.getIntFromCursor(cursor, "iloscWyslanychKursow");
        int zdjecNaTrasie = cursors.getIntFromCursor(cursor, "zdjecNaTrasie");
        int iloscWyslanychZdjec = cursors.getIntFromCursor(cursor, "iloscWyslanychZdjec");

        boolean czyWszystkoWyslane = checkIfAllWasSent(iloscNaTrasie, iloscWyslanych, kursowNaTrasie, iloscWyslanychKursow, zdjecNaTrasie, iloscWyslanychZdjec);
        // The row gets the "ok" background only when all three sent counts together match their
        // totals.
        holder.llWholeFrame.setBackgroundResource(czyWszystkoWyslane ? R.drawable.dan_record_ok : R.drawable
                .dan_record);
        // For 10 items with 7 sent, the bar is 70% full and the counter reads "7/10".
        holder.pbWysylanie.setMax(iloscNaTrasie);
        holder.pbWysylanie.setProgress(iloscWyslanych);
        holder.tvListaCounter.setText(Integer.toString(iloscWyslanych) + "/" + Integer.toString(iloscNaTrasie));

        // INVISIBLE keeps the bar's space in the layout. Each branch also resets the texts the
        // other branch sets, because a recycled row may still show another list's state.
        if (kursowNaTrasie == 0) {
            holder.pbWysylanieKursy.setVisibility(View.INVISIBLE);
            holder.tvKursMessage.setText("Nie ma kursów na składowisko");
            holder.tvKursyCounter.setText("");
        } else {
            holder.tvKursMessage.setText("");
            holder.pbWysylanieKursy.setVisibility(View.VISIBLE);
            holder.pbWysylanieKursy.setMax(kursowNaTrasie);
            holder.pbWysylanieKursy.setProgress(iloscWyslanychKursow);
            holder.tvKursyCounter.setText(Integer.toString(iloscWyslanychKursow) + "/" + Integer
                    .toString(kursowNaTrasie));

        }
        // Same handling as trips: a route with no photos shows a message instead of a bar and
        // counter.
        if (zdjecNaTrasie == 0) {
            holder.pbWysylanieZdjecia.setVisibility(View.INVISIBLE);
            holder.tvZdjeciaMessage.setText("Nie ma zdjęć na trasie");
            holder.tvZdjeciaCounter.setText("");
        } else {
            holder.tvZdjeciaMessage.setText("");
            holder.pbWysylanieZdjecia.setVisibility(View.VISIBLE);
            holder.pbWysylanieZdjecia.setMax(zdjecNaTrasie);
            holder.pbWysylanieZdjecia.setProgress(iloscWyslanychZdjec);
            holder.tvZdjeciaCounter.setText(Integer.toString(iloscWyslanychZdjec) + "/" + Integer
                    .toString(zdjecNaTrasie));
        }

        // Tag the button with the list id
        holder.tbWyslij.setTag(id_listy);
        // The listener is removed before setChecked because setChecked notifies any attached
        // listener. Otherwise, restoring a recycled row's state would call the send or stop method
        // for whichever list that listener served.
        if (listaWysylanych!=null &&listaWysylanych.contains(id_listy)) {
            holder.tbWyslij.setOnCheckedChangeListener(null);
            holder.tbWyslij.setChecked(true);
        } else {
            holder.tbWyslij.setOnCheckedChangeListener(null);
            holder.tbWyslij.setChecked(false);
        }

        // Attached only after the checked state is set, so only user taps reach tInterface. The id
        // is read from the button's tag, which was just set to this row's id_listy.
        holder.tbWyslij.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(b) {
                    String tagg = compoundButton.getTag().toString();
                    tInterface.wyslijWybranaTrase(tagg);
                }else{
                    String tagg = compoundButton.getTag().toString();
                    tInterface.zatrzymajWysylanieWybranejTrasy(tagg);
                }
            }
        });
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {

        // attachToRoot is false because the list view adds the returned row itself.
        final View view = inflater.inflate(R.layout.adapter_wyslij_trasy_bez_www, parent, false);


        ViewHolderPattern holder = new ViewHolderPattern();
        holder.llWholeFrame = (LinearLayout) view.findViewById(R.id.llWholeFrame);

        holder.tvLista = (TextView) view.findViewById(R.id.tvLista);
        holder.tvRejon = (TextView) view.findViewById(R.id.tvRejon);
        holder.tvDataReal = (TextView) view.findViewById(R.id.tvDataReal);

        holder.tvListaMessage = (TextView) view.findViewById(R.id.tvListaMessage);
        holder.pbWysylanie = (ProgressBar) view.findViewById(R.id.pbWysylanie);
        holder.tvListaCounter = (TextView) view.findViewById(R.id.tvListaCounter);
        holder.tbWyslij = (ToggleButton) view.findViewById(R.id.tbWyslij);
        holder.tvKursMessage = (TextView) view.findViewById(R.id.tvKursMessage);
        holder.pbWysylanieKursy = (ProgressBar) view.findViewById(R.id.pbWysylanieKursy);
        holder.tvKursyCounter = (TextView) view.findViewById(R.id.tvKursyCounter);
        holder.tvZdjeciaMessage = (TextView) view.findViewById(R.id.tvZdjeciaMessage);
        holder.pbWysylanieZdjecia = (ProgressBar) view.findViewById(R.id.pbWysylanieZdjecia);
        holder.tvZdjeciaCounter = (TextView) view.findViewById(R.id.tvZdjeciaCounter);

        // Caching the looked-up views in the tag lets bindView skip findViewById on every rebind.
        view.setTag(holder);
        return view;
    }

    /**
     * Adds up the unsent remainders of the three categories. For 10/10 items, 2/2 trips and 0/0
     * photos the sum is 0, so the result is true. For 10/7 items the sum is 3, so the result is
     * false.
     */
    private boolean checkIfAllWasSent(int iloscNaTrasie, int iloscWyslanych, int kursowNaTrasie,
                                      int iloscWyslanychKursow, int zdjecNaTrasie, int iloscWyslanychZdjec) {
        int wlicz = (iloscNaTrasie - iloscWyslanych) +
                (kursowNaTrasie - iloscWyslanychKursow) +
                (zdjecNaTrasie - iloscWyslanychZdjec);
        if (wlicz == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * References to one row's child views, filled once in newView and reused by bindView each time
     * that row view is recycled.
     */
    private class ViewHolderPattern {
        LinearLayout llWholeFrame;
        TextView tvLista, tvRejon, tvDataReal;
        TextView tvListaMessage;
        TextView tvKursMessage;
        TextView tvZdjeciaMessage;
        ProgressBar pbWysylanie;
        ProgressBar pbWysylanieKursy;
        ProgressBar pbWysylanieZdjecia;
        TextView tvListaCounter;
        TextView tvKursyCounter;
        TextView tvZdjeciaCounter;
        ToggleButton tbWyslij;
    }
}
