/*
 * Binds each cursor row, one route list, to a row view showing the list id, region, date and
 * upload progress for records, trips (kursy) and photos, each in a local and a WWW group. newView
 * inflates adapter_wyslij_trasy once per recycled row and caches its child views in a
 * ViewHolderPattern kept in the view tag. bindView reads strings and nine counts from the cursor,
 * fills bars and "sent/total" labels, and colours the row through checkIfAllWasSent. Each row's
 * ToggleButton forwards start and stop requests, keyed by list id, to the WyslijDoRuom_interface
 * passed to the constructor.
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
 * Adapter interfejsu wysyłajacego listy
 */
public class WyslijDoRUOM_adapter extends CursorAdapter {
    /**
     * Changed only through switchDetails, which also asks the list to rebind its visible rows.
     */
    boolean details = true;  //czy dodatkowe informacje widoczne ?
    /**
     * Given directly to the constructor, so the hosting context does not have to implement the
     * interface; the row toggles call it.
     */
    WyslijDoRuom_interface tInterface;
    /**
     * Starts at 0 by Java default; setSelectedIndex stores it and getSelectedIndex returns it.
     */
    private int selectedIndex; // aktualnie wyselektowany wiersz
    /**
     * Looked up once in the constructor and reused for every row built in newView.
     */
    LayoutInflater inflater;
    // cursor pomocniczy:
    private Cursors cursors = new Cursors();
    //lista zawierający identyfikatory list które się wysyłają w tej chwili:
    ArrayList<String> listaWysylanych;

    /**
     * notifyDataSetChanged after storing the flag makes bindView run again for the rows on screen.
     */
    public void switchDetails(boolean details) {
        this.details = details;
        notifyDataSetChanged();
    }

    /**
     * Built once per inflated row in newView and stored as the view tag, letting bindView reach
     * each child view without searching the tree on every bind. Besides the id, region and date
     * labels, it holds three groups (list, trips, photos) of message, bar and counter, for both
     * local and WWW sending.
     */
    private class ViewHolderPattern{
        LinearLayout llWholeFrame;
        TextView tvLista;
        TextView tvRejon;
        TextView tvDataReal;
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
     * The interface is stored as given; the toggle listeners call it, so it has to be non-null by
     * the time a user taps a toggle.
     */
    public WyslijDoRUOM_adapter(Context context, Cursor c, int flags, WyslijDoRuom_interface tI) {
        super(context, c, flags);
        this.tInterface = tI;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Stores the index and notifies the list so rows are redrawn.
     */
    public void setSelectedIndex(int ind) {
        selectedIndex = ind;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    /**
     * Keeps the caller's list reference, not a copy, and does not notify; the checked states
     * follow it on the next bind. A null list leaves every toggle unchecked.
     */
    public void setListaAktualnieWysylanych(ArrayList<String> listaWysylanych){
        this.listaWysylanych = listaWysylanych;
    }

    /**
     * Called for new and recycled views alike, so each data-driven widget state is written in both
     * branches of each check.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // pobranie holdera
        ViewHolderPattern holder = (ViewHolderPattern)view.getTag();
        // The id is the row label and, further down, the toggle's tag used to identify the list.
        String idListy = cursors.getStringFromCursor(cursor, "id_listy");
        holder.tvLista.setText(idListy);
        // Region and date are shown as read, with no formatting.
        holder.tvRejon.setText(cursors.getStringFromCursor(cursor, "rejon"));
        holder.tvDataReal.setText(cursors.getStringFromCursor(cursor, "data_real"));
        // Every count comes from a named column, so the cursor's query must provide all nine of
        // these names.
        int iloscNaTrasie = cursors.getIntFromCursor(cursor, "iloscNaTrasie");
        int iloscWyslanych = cursors.getIntFromCursor(cursor, "iloscWyslanych");
        int kursowNaTrasie = cursors.getIntFromCursor(cursor, "kursowNaTrasie");
        int iloscWyslanychKursow = cursors.getIntFromCursor(cursor, "iloscWyslanychKursow");
        int zdjecNaTrasie = cursors.getIntFromCursor(cursor, "zdjecNaTrasie");
        int iloscWyslanychZdjec = cursors.getIntFromCursor(cursor, "iloscWyslanychZdjec");
        int www_iloscWyslanych = cursors.getIntFromCursor(cursor, "www_iloscWyslanych");
        int www_iloscWyslanychKursow = cursors.getIntFromCursor(cursor, "www_iloscWyslanychKursow");
        // Every count is needed before the background choice, since checkIfAllWasSent compares all
        // of them.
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
        // The max is set first so progress is scaled to the list size; 4 sent out of 10 fills the
        // bar to 4/10.
        holder.pbWysylanie.setProgress(iloscWyslanych);
        // The same numbers give the label "4/10".
        holder.tvListaCounter.setText(Integer.toString(iloscWyslanych) +"/" + Integer.toString(iloscNaTrasie) );
        // pbWysylanieKursy counter
        if (kursowNaTrasie == 0){
            // A zero trip total hides both trip bars with INVISIBLE, keeping their space, and
            // writes the message in both groups instead of counters.
            holder.pbWysylanieKursy.setVisibility(View.INVISIBLE);
            holder.tvKursMessage.setText("Nie ma kursów na składowisko");
            holder.tvKursyCounter.setText("");
            //WWW
            holder.pbWysylanieWwwKurs.setVisibility(View.INVISIBLE);
            holder.tvWwwKursMessage.setText("Nie ma kursów na składowisko");
            holder.tvKursyWWWCounter.setText("");
        }else{
            // A recycled view may still have hidden trip bars from an earlier row, so the message
            // is cleared and the bar shown again.
            holder.tvKursMessage.setText("");
            holder.pbWysylanieKursy.setVisibility(View.VISIBLE);
            holder.pbWysylanieKursy.setMax(kursowNaTrasie);
            holder.pbWysylanieKursy.setProgress(iloscWyslanychKursow);
            holder.tvKursyCounter.setText(Integer.toString(iloscWyslanychKursow) +"/" + Integer.toString(kursowNaTrasie) );
            //WWW
            holder.tvWwwKursMessage.setText("");
            holder.pbWysylanieWwwKurs.setVisibility(View.VISIBLE);
            holder.pbWysylanieWwwKurs.setMax(kursowNaTrasie);
            // Local and WWW trip bars share the trip total as max.
            holder.pbWysylanieWwwKurs.setProgress(www_iloscWyslanychKursow);
            holder.tvKursyWWWCounter.setText(Integer.toString(www_iloscWyslanychKursow) +"/" + Integer.toString(kursowNaTrasie) );
        }
        // pbWysylanieZdjecia  counter
        if (zdjecNaTrasie == 0){
            // Photos follow the trips rule: with zero photos both bars are hidden and both groups
            // show the message.
            holder.pbWysylanieZdjecia.setVisibility(View.INVISIBLE);
            holder.tvZdjeciaMessage.setText("Nie ma zdjęć na trasie");
            holder.tvZdjeciaCounter.setText("");
            //WWW
            holder.pbWysylanieWwwZdjecie.setVisibility(View.INVISIBLE);
            holder.tvWwwZdjecieMessage.setText("Nie ma zdjęć na trasie");
            holder.tvZdjeciaWWWCounter.setText("");
        }else{
            // Undoes the hidden state a recycled view may carry from a row without photos.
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
        // The WWW list bar is always shown, scaled to the list size, with no zero branch.
        holder.pbWysylanieWwwLista.setProgress(www_iloscWyslanych);
        holder.tvListaWWWCounter.setText(Integer.toString(www_iloscWyslanych) +"/" + Integer.toString(iloscNaTrasie) );
        // ToggleButton
        // aby obsłużyć odświezanie widoku niezależnie od zdarzenia zmiany powiązanego kursora
        // konieczne jest ustawienie w tym miejscu listenerów oraz stanu buttona
        holder.tbWyslij.setTag(idListy); //tag do identyfikacji
        // jeżeli dana lista znajduje się w liście elementów które aktualnie się wysyłają- to ,
        // aby uniknąc niepoza´danego wywoływania zastanej metody obsługującej kliknęcie to przypisuję obsłużyciela na null
        if ( (listaWysylanych !=null) && listaWysylanych.contains(idListy)){
            // setChecked would call an attached listener; detaching it first keeps rebinding from
            // issuing start or stop requests.
            holder.tbWyslij.setOnCheckedChangeListener(null);
            holder.tbWyslij.setChecked(true);
        }else{
            holder.tbWyslij.setOnCheckedChangeListener(null);
            // Rows not currently sending, or every row while the list is null, get an unchecked
            // toggle.
            holder.tbWyslij.setChecked(false);
        }
        // Set after the state, so only later changes such as a user tap reach the interface.
        holder.tbWyslij.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked == true){
                    // The tag was rewritten during this bind, so it names the list now shown in
                    // this recycled row.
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
     * Runs only when the list has no view to recycle; it builds the row, and bindView fills it
     * with data.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // nadmuchanie layuotu
        View view = inflater.inflate(R.layout.adapter_wyslij_trasy, parent, false);
        // wyszukiwanie referencji i ustawienie holdera
        ViewHolderPattern holder = new ViewHolderPattern();
        // Each lookup depends on the ids in adapter_wyslij_trasy and runs once per built row,
        // never per bind.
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

        // bindView reads this tag back as ViewHolderPattern, so only views made here can be bound.
        view.setTag(holder);
        return view;
    }

    /**
     * Decides the row background: true gives dan_record_ok, false gives dan_record.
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
        // Sums the unsent remainder of every group, each total taken twice, against local and
        // against WWW counts. Example: 3 records, 1 trip, 2 photos, all sent both ways, gives 0;
        // two photos still missing on WWW gives 2.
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
