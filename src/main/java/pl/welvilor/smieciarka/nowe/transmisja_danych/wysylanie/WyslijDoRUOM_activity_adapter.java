/*
 * Binds each cursor row, one route list, to a row view showing upload progress for list records,
 * trips (kursy) and photos, each in a local group and a WWW group. newView inflates
 * adapter_wyslij_trasy and caches its child views in a ViewHolderPattern stored as the view tag.
 * bindView reads the list id and nine counts from the cursor, fills progress bars and "sent/total"
 * labels, and picks the row background with checkIfAllWasSent. Each row's ToggleButton sends start
 * and stop requests, keyed by list id, to the WyslijDoRuom_interface taken from the context.
 * setListaAktualnieWysylanych supplies the ids whose toggles are drawn checked.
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

/**
 * Adapter kursora wysyłającego listy
 */
public class WyslijDoRUOM_activity_adapter extends CursorAdapter {
    /**
     * Set only through switchDetails, which also forces every visible row to be rebound.
     */
    boolean details = true;  //czy dodatkowe informacje widoczne ?
    /**
     * Receives the start and stop requests from the row toggles; here it is the context passed to
     * the constructor, cast to the interface.
     */
    WyslijDoRuom_interface tInterface;
    /**
     * Holds 0 by Java default until setSelectedIndex is called; getSelectedIndex just returns it.
     */
    private int selectedIndex; // aktualnie wyselektowany wiersz
    /**
     * Obtained once in the constructor and reused by every newView call, so inflation does not
     * look up the system service per row.
     */
    LayoutInflater inflater;
    // cursor pomocniczy:
    private Cursors cursors = new Cursors();
    //lista zawierający identyfikatory list które się wysyłają w tej chwili:
    ArrayList<String> listaWysylanych;

    /**
     * Stores the flag, then notifyDataSetChanged makes the list call bindView again for the rows
     * on screen.
     */
    public void switchDetails(boolean details) {
        this.details = details;
        notifyDataSetChanged();
    }

    private class ViewHolderPattern{
        LinearLayout llWholeFrame;
        TextView tvLista;
        TextView tvListaMessage;
        ProgressBar pbWysylanie;
        TextView tvListaCounter;
        ToggleButton tbWyslij;
        TextView tvKursMessage;
        ProgressBar pbWysylanieKursy;
        TextView tvKursyCounter;
        TextView tvZdjeciaMessage;
        ProgressBar pbWysylanieZdjecia;
        TextView tvZdjeciaCounter;
        TextView tvWwwListaMessage;
        ProgressBar pbWysylanieWwwLista;
        TextView tvListaWWWCounter;
        TextView tvWwwKursMessage;
        ProgressBar pbWysylanieWwwKurs;
        TextView tvKursyWWWCounter;
        TextView tvWwwZdjecieMessage;
        ProgressBar pbWysylanieWwwZdjecie;
        TextView tvZdjeciaWWWCounter;
    }

    /**
     * The context must implement WyslijDoRuom_interface; otherwise the cast throws
     * ClassCastException and the adapter is never built.
     */
    public WyslijDoRUOM_activity_adapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
        tInterface = (WyslijDoRuom_interface) context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * notifyDataSetChanged triggers a rebind so rows can reflect the new selection.
     */
    public void setSelectedIndex(int ind) {
        selectedIndex = ind;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Keeps the caller's list reference without copying it and without notifying the list, so
     * toggle states change only on the next bind. A null list is allowed and makes every toggle
     * unchecked.
     */
    public void setListaAktualnieWysylanych(ArrayList<String> listaWysylanych){
        this.listaWysylanych = listaWysylanych;
    }

    /**
     * Runs for each visible row, on fresh and on recycled views alike, so every widget whose state
     * depends on the data is set in both branches of each check.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // pobranie holdera
        WyslijDoRUOM_activity_adapter.ViewHolderPattern holder = (WyslijDoRUOM_activity_adapter.ViewHolderPattern)view.getTag();
        // The id is both the row label and the toggle tag that tells the listener which list to
        // start or stop.
        String idListy = cursors.getStringFromCursor(cursor, "id_listy");
        holder.tvLista.setText(idListy);
        // Counts are read by column name, so the cursor's query must expose each of these column
        // names.
        int iloscNaTrasie = cursors.getIntFromCursor(cursor, "iloscNaTrasie");
        int iloscWyslanych = cursors.getIntFromCursor(cursor, "iloscWyslanych");
        int kursowNaTrasie = cursors.getIntFromCursor(cursor, "kursowNaTrasie");
        int iloscWyslanychKursow = cursors.getIntFromCursor(cursor, "iloscWyslanychKursow");
        int zdjecNaTrasie = cursors.getIntFromCursor(cursor, "zdjecNaTrasie");
        int iloscWyslanychZdjec = cursors.getIntFromCursor(cursor, "iloscWyslanychZdjec");
        int www_iloscWyslanych = cursors.getIntFromCursor(cursor, "www_iloscWyslanych");
        int www_iloscWyslanychKursow = cursors.getIntFromCursor(cursor, "www_iloscWyslanychKursow");
        // All nine counts are read before the background is chosen because checkIfAllWasSent needs
        // every one of them.
        int www_iloscWyslanychZdjec = cursors.getIntFromCursor(cursor, "www_iloscWyslanychZdjec");
        // ustawienie tła holdera
        holder.llWholeFrame.setBackgroundResource(
                checkIfAllWasSent(iloscNaTrasie,iloscWyslanych,
                                    www_iloscWyslanych,kursowNaTrasie,
                                    iloscWyslanychKursow,
                                    www_iloscWyslanychKursow,
                                    zdjecNaTrasie,
                                    iloscWyslanychZdjec,
                                    www_iloscWyslanychZdjec) ?
                        R.drawable.dan_record_ok : R.drawable.dan_record);
        // pbWysylanie counter
        holder.pbWysylanie.setMax(iloscNaTrasie);
        // The max is set before the progress so the bar scales to the list size; with 7 records
        // and 3 sent the bar sits at 3/7.
        holder.pbWysylanie.setProgress(iloscWyslanych);
        // For the same numbers the label reads "3/7".
        holder.tvListaCounter.setText(Integer.toString(iloscWyslanych) +"/" + Integer.toString(iloscNaTrasie) );
        // pbWysylanieKursy counter
        if (kursowNaTrasie == 0){
            // With no trips both the local and WWW bars are hidden with INVISIBLE, which keeps
            // their layout space, and a message replaces the counters.
            holder.pbWysylanieKursy.setVisibility(View.INVISIBLE);
            holder.tvKursMessage.setText("Nie ma kursów na składowisko");
            holder.tvKursyCounter.setText("");
            //WWW
            holder.pbWysylanieWwwKurs.setVisibility(View.INVISIBLE);
            holder.tvWwwKursMessage.setText("Nie ma kursów na składowisko");
            holder.tvKursyWWWCounter.setText("");
        }else{
            // The message is cleared and the bar made visible again because a recycled view may
            // still carry the hidden state from a row with no trips.
            holder.tvKursMessage.setText("");
            holder.pbWysylanieKursy.setVisibility(View.VISIBLE);
            holder.pbWysylanieKursy.setMax(kursowNaTrasie);
            holder.pbWysylanieKursy.setProgress(iloscWyslanychKursow);
            holder.tvKursyCounter.setText(Integer.toString(iloscWyslanychKursow) +"/" + Integer.toString(kursowNaTrasie) );
            //WWW
            holder.tvWwwKursMessage.setText("");
            holder.pbWysylanieWwwKurs.setVisibility(View.VISIBLE);
            holder.pbWysylanieWwwKurs.setMax(kursowNaTrasie);
            // The WWW trip bar shares the trip total as its max, so local and WWW progress are
            // read against the same number.
            holder.pbWysylanieWwwKurs.setProgress(www_iloscWyslanychKursow);
            holder.tvKursyWWWCounter.setText(Integer.toString(www_iloscWyslanychKursow) +"/" + Integer.toString(kursowNaTrasie) );
        }
         // pbWysylanieZdjecia  counter
        if (zdjecNaTrasie == 0){
            // Photos follow the same rule as trips: a zero total hides both photo bars and shows
            // the message in both groups.
            holder.pbWysylanieZdjecia.setVisibility(View.INVISIBLE);
            holder.tvZdjeciaMessage.setText("Nie ma zdjęć na trasie");
            holder.tvZdjeciaCounter.setText("");
            //WWW
            holder.pbWysylanieWwwZdjecie.setVisibility(View.INVISIBLE);
            holder.tvWwwZdjecieMessage.setText("Nie ma zdjęć na trasie");
            holder.tvZdjeciaWWWCounter.setText("");
        }else{
            // Restores the visible state a recycled view may have lost while showing a row without
            // photos.
            holder.tvZdjeciaMessage.setText("");
            holder.pbWysylanieZdjecia.setVisibility(View.VISIBLE);
            holder.pbWysylanieZdjecia.setMax(zdjecNaTrasie);
            holder.pbWysylanieZdjecia.setProgress(iloscWyslanychZdjec);
            holder.tvZdjeciaCounter.setText(Integer.toString(iloscWyslanychZdjec) +"/" + Integer.toString(zdjecNaTrasie) );
            //WWW
            holder.tvWwwZdjecieMessage.setText("");
            holder.pbWysylanieWwwZdjecie.setVisibility(View.VISIBLE);
            holder.pbWysylanieWwwZdjecie.setMax(zdjecNaTrasie);
            holder.pbWysylanieWwwZdjecie.setProgress(www_iloscWyslanychZdjec);
            holder.tvZdjeciaWWWCounter.setText(Integer.toString(www_iloscWyslanychZdjec) +"/" + Integer.toString(zdjecNaTrasie) );
        }
        //WWW lista
        holder.pbWysylanieWwwLista.setMax(iloscNaTrasie);
        // The WWW list bar has no zero branch; it is always shown with the list size as its max.
        holder.pbWysylanieWwwLista.setProgress(www_iloscWyslanych);
        holder.tvListaWWWCounter.setText(Integer.toString(www_iloscWyslanych) +"/" + Integer.toString(iloscNaTrasie) );
        // ToggleButton
        // aby obsłużyć odświezanie widoku niezależnie od zdarzenia zmiany powiązanego kursora
        // konieczne jest ustawienie w tym miejscu listenerów oraz stanu buttona
        holder.tbWyslij.setTag(idListy); //tag do identyfikacji
        // jeżeli dana lista znajduje się w liście elementów które aktualnie się wysyłają- to ,
        // aby uniknąc niepoza´danego wywoływania zastanej metody obsługującej kliknęcie to przypisuję obsłużyciela na null
        if ( (listaWysylanych !=null) && listaWysylanych.contains(idListy)){
            // Setting checked state from code would fire an attached listener; detaching it first
            // keeps a rebind from sending start or stop requests.
            holder.tbWyslij.setOnCheckedChangeListener(null);
            holder.tbWyslij.setChecked(true);
        }else{
            holder.tbWyslij.setOnCheckedChangeListener(null);
            // Rows not in the sending list, or all rows while that list is null, are drawn
            // unchecked.
            holder.tbWyslij.setChecked(false);
        }
        // Attached only after the state is set, so it reacts to later changes such as a user tap,
        // not to the rebind itself.
        holder.tbWyslij.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked == true){
                    // The tag is reset on every bind, so it holds the id of the row currently
                    // shown in this recycled view.
                    String buttonTag = buttonView.getTag().toString();
                    tInterface.wyslijWybranaTrase(buttonTag);
                }else {
                    String buttonTag = buttonView.getTag().toString();
                    tInterface.zatrzymajWysylanieWybranejTrasy(buttonTag);
                }
            }
        });
    }

    /**
     * Called only when no recycled view is available; it builds the row once and leaves all data
     * binding to bindView.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // nadmuchanie layuotu
        View view = inflater.inflate(R.layout.adapter_wyslij_trasy, parent, false);
        // wyszukiwanie referencji i ustawienie holdera
        WyslijDoRUOM_activity_adapter.ViewHolderPattern holder = new WyslijDoRUOM_activity_adapter.ViewHolderPattern();
        // The lookups rely on the ids in adapter_wyslij_trasy; each reference is cached here so
        // bindView never searches the view tree.
        holder.llWholeFrame = (LinearLayout) view.findViewById(R.id.llWholeFrame);
        holder.tvLista = (TextView) view.findViewById(R.id.tvLista);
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
        //WWW
        holder.tvWwwListaMessage = (TextView) view.findViewById(R.id.tvWwwListaMessage);
        holder.pbWysylanieWwwLista  = (ProgressBar) view.findViewById(R.id.pbWysylanieWwwLista);
        holder.tvListaWWWCounter = (TextView) view.findViewById(R.id.tvListaWWWCounter);
        holder.tvWwwKursMessage = (TextView) view.findViewById(R.id.tvWwwKursMessage);
        holder.pbWysylanieWwwKurs = (ProgressBar) view.findViewById(R.id.pbWysylanieWwwKurs);
        holder.tvKursyWWWCounter = (TextView) view.findViewById(R.id.tvKursyWWWCounter);
        holder.tvWwwZdjecieMessage = (TextView) view.findViewById(R.id.tvWwwZdjecieMessage);
        holder.pbWysylanieWwwZdjecie = (ProgressBar) view.findViewById(R.id.pbWysylanieWwwZdjecie);
        holder.tvZdjeciaWWWCounter = (TextView) view.findViewById(R.id.tvZdjeciaWWWCounter);

        // bindView casts this tag back to ViewHolderPattern, so every view this adapter binds must
        // come from newView.
        view.setTag(holder);
        return view;
    }

    /**
     * Chooses the row background: true selects dan_record_ok, false selects dan_record.
     */
    private boolean checkIfAllWasSent(int iloscNaTrasie,
                                      int iloscWyslanych,
                                      int www_iloscWyslanych,
                                      int kursowNaTrasie,
                                      int iloscWyslanychKursow,
                                      int www_iloscWyslanychKursow,
                                      int zdjecNaTrasie,
                                      int iloscWyslanychZdjec,
                                      int www_iloscWyslanychZdjec){
        int c;  // różnica między ilością do wysłania, a ilościami które już zostały wysłane, wynik ma być 0
        c = (iloscNaTrasie - iloscWyslanych) +
        (kursowNaTrasie - iloscWyslanychKursow) +
        (zdjecNaTrasie - iloscWyslanychZdjec) +
        (iloscNaTrasie - www_iloscWyslanych  ) +
        (kursowNaTrasie - www_iloscWyslanychKursow) +
        (zdjecNaTrasie - www_iloscWyslanychZdjec);
        // True only when the six remainders add up to zero.
        return  (c==0);
    }
}
