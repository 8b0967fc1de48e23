/*
 * Binds rows of a route list cursor to list items showing a property's address, notes, status
 * icons and per-fraction pickup counts. newView builds each row view once: it caches child views
 * in a ViewHolderPattern stored as the view's tag and adds count and badge TextViews, two
 * fractions per horizontal line, only for fractions enabled in the fractions array. bindView then
 * fills those cached views from the current cursor row, choosing icons from string comparisons on
 * status columns and hiding fractions with nothing taken. The row at selectedIndex gets extra
 * padding, and the details button forwards the row's address to parentFragment.
 */
package pl.welvilor.smieciarka.nowe.realizacja.trasa;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;

public class TrackListAdapter extends CursorAdapter {

    private Cursors cursors = new Cursors();
    /**
     * Position of the highlighted row, where -1 means none. As an int field it starts at 0, so the
     * first row is highlighted until setSelectedIndex is called.
     */
    private int selectedIndex;
    TrackListFrag parentFragment;
    LayoutInflater inflater;

    /**
     * All three arrays are indexed by fraction number 0 to 5 and need at least six entries;
     * fractions decides which views newView creates and bindView fills, so its contents must stay
     * the same once rows exist or bindView would reach views that were never created.
     */
    String[] fractionDefaultCapacities;
    boolean[] fractions;
    int[] fractionColors;

    public TrackListAdapter(Context context, Cursor c, int flags, boolean[] fractions, String[] fractionDefaultCapacities, int[] fractionColors, TrackListFrag pFragment) {
        super(context, c, flags);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.fractions = fractions;
        this.fractionDefaultCapacities = fractionDefaultCapacities;
        this.fractionColors = fractionColors;

        // fragment listy, do którego przekazywane jest kliknięcie przycisku szczegółów
        parentFragment = pFragment;
    } // constructor

    /**
     * notifyDataSetChanged makes the list rebind its visible rows, which moves the padding
     * highlight to the new position.
     */
    public void setSelectedIndex(int position) {
        selectedIndex = position;
        notifyDataSetChanged();
    }
    public int getSelectedIndex(){
        return selectedIndex;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // View = one list row
        ViewHolderPattern vh = (ViewHolderPattern) view.getTag(); // wskaźniki do kontrolek tego widoku

        // A row counts as done when ilosc_zabranych and suma_wyk are equal strings, e.g. "3" and
        // "3"; this drives both the row background and the icon choice below.
        boolean ifOK = checkIfOK(cursor);

        vh.wholeFrame.setBackgroundResource(ifOK ? R.drawable.record_ok : R.drawable.record);

        // Selection is shown as padding on the indicator frame; every other row must be reset to 0
        // padding because a recycled view keeps the padding of the row it showed before.
        if(selectedIndex!=-1 && cursor.getPosition()==selectedIndex)
            vh.clicked.setPadding(vh.left_padding, vh.other_padding, vh.other_padding, vh.other_padding);
        else
            vh.clicked.setPadding(0, 0, 0, 0);

        // tags read by the details button click listener
        vh.btDetails.setTag(R.id.nrKompTAG, cursors.getStringFromCursor(cursor, "nr_komp"));
        vh.btDetails.setTag(R.id.miastoTAG, cursors.getStringFromCursor(cursor, "miasto"));
        vh.btDetails.setTag(R.id.ulicaTAG, cursors.getStringFromCursor(cursor, "ulica"));
        vh.btDetails.setTag(R.id.numerTAG, cursors.getStringFromCursor(cursor, "nr"));
        vh.btDetails.setTag(R.id.typPojTAG, cursors.getStringFromCursor(cursor, "typ_pojemnika"));

        // setting lines
        vh.city.setText((cursors.getStringFromCursor(cursor, "miasto")));
        vh.street.setText((cursors.getStringFromCursor(cursor, "ulica")));
        vh.number.setText((cursors.getStringFromCursor(cursor, "nr")));

        String name = cursors.getStringFromCursor(cursor, "nazwa_kth");
        // informacja and uwagi_dojazd are joined with no separator, and the bottom block is hidden
        // only when both that text and nazwa_kth are empty.
        String information = cursors.getStringFromCursor(cursor, "informacja") + cursors.getStringFromCursor(cursor, "uwagi_dojazd");

        if (name.equalsIgnoreCase("") && information.equalsIgnoreCase(""))
            vh.bottomTexts.setVisibility(View.GONE);
        else {
            vh.bottomTexts.setVisibility(View.VISIBLE);

            vh.name.setText((name));
            vh.information.setText((information));
        }

        String absent = cursors.getStringFromCursor(cursor, "niezam");
        String timeOfLoading = cursors.getStringFromCursor(cursor, "godz_wyk");
        // The top block is hidden only when there is no loading time and niezam is exactly "0";
        // any other niezam value shows the block, and only "1" adds the niezamieszkała note.
        if (timeOfLoading.equalsIgnoreCase("") && absent.equalsIgnoreCase("0"))
            vh.topTexts.setVisibility(View.GONE);
        else {
            vh.topTexts.setVisibility(View.VISIBLE);

            vh.hour.setText((timeOfLoading));
            if (absent.equalsIgnoreCase("1"))
                vh.note.setText("niezamieszkała");
            else
                vh.note.setText("");
        }
        // ilosc_max exists only when fraction 0 is enabled, since newView creates it with that
        // fraction's views; it shows ilosc_max only for rows whose niezam is "1".
        if(vh.ilosc_max!=null) {
            if (absent.equalsIgnoreCase("1")) {
                String ilosc_max = cursors.getStringFromCursor(cursor, "ilosc_max");
                vh.ilosc_max.setText(ilosc_max);
            } else
                vh.ilosc_max.setText("");
        }

        // setting icons
        boolean ifNew = checkIfNewKolejnosc(cursor);
        // Icon priority: a kolej2 of "1" wins with a plus, green if done and red if not; otherwise
        // a done row gets a tick, green when gps_sent is "1" and orange when not; otherwise no
        // icon. E.g. kolej2 "0", done, gps_sent "0" gives orange_ok.
        vh.nowy.setImageResource(
                        ifNew ? (ifOK ? R.drawable.green_plus : R.drawable.red_plus) :
                        ifOK ? (checkIfSent(cursor) ? R.drawable.green_ok : R.drawable.orange_ok) :
                        (android.R.color.transparent) );

        vh.sklad.setImageResource(
                checkIfSklad(cursor) ? R.drawable.small_sklad : android.R.color.transparent);
        vh.photo.setImageResource(
                checkIfPhoto(cursor) ? R.drawable.small_photo : android.R.color.transparent);
        // The web icon marks rows that are not geocoded, meaning dl_geogr is empty, "0" or "0.0".
        vh.geocode.setImageResource(
                !checkIfGeocoded(cursor) ? R.drawable.ic_action_web_site : android.R.color.transparent);

        // setting capacities ...

            if(fractions[0]) {
                // Display capacity of first fraction.
                vh.count.setVisibility(View.VISIBLE);
                vh.vessel.setVisibility(View.VISIBLE);


                vh.count.setText(
                        cursors.getStringFromCursor(cursor, "ilosc_zabranych"));
                // A group_of_typpoj above 1 shows "mix" instead of a volume; otherwise the
                // descriptive poj_slow is used, falling back to pojemnosc when empty.
                if(cursors.getIntFromCursor(cursor, "group_of_typpoj")>1)
                    vh.vessel.setText("mix");
                else{
                    String volumeDescription = cursors.getStringFromCursor(cursor, "poj_slow");
                    if (volumeDescription.isEmpty())
                        volumeDescription = cursors.getStringFromCursor(cursor, "pojemnosc");
                    vh.vessel.setText(volumeDescription);
                }
                // The final text for fraction 0 is suma_ok over ilosc_zabranych, e.g. "2/3",
                // replacing the plain count set above.
                vh.count.setText(cursors.getStringFromCursor(cursor, "suma_ok") + "/"
                        + cursors.getStringFromCursor(cursor, "ilosc_zabranych"));

            }
            if(fractions[1]) {
                // Fractions 1 to 5 hide their pair of views only when the taken count is the exact
                // string "0"; any other text, including an empty one, shows them. The label falls
                // back to that fraction's entry in fractionDefaultCapacities when poj_slow_fN is
                // empty.
                if (cursors.getStringFromCursor(cursor, "ilosc_zabr_work1").equals("0")){
                    // hide capacity of this fraction
                    vh.count1.setVisibility(View.GONE);
                    vh.vessel1.setVisibility(View.GONE);
                } else {
                    // Display capacity of this fraction.
                    vh.count1.setVisibility(View.VISIBLE);
                    vh.vessel1.setVisibility(View.VISIBLE);

                    vh.count1.setText(
                            cursors.getStringFromCursor(cursor, "ilosc_zabr_work1"));

                    String volumeDescription = cursors.getStringFromCursor(cursor, "poj_slow_f1");
                    if (volumeDescription.isEmpty())
                        volumeDescription = fractionDefaultCapacities[1];

                    vh.vessel1.setText(volumeDescription);
                }
            }
            if(fractions[2]) {
                if (cursors.getStringFromCursor(cursor, "ilosc_zabr_work2").equals("0")){
                    // hide capacity of this fraction
                    vh.count2.setVisibility(View.GONE);
                    vh.vessel2.setVisibility(View.GONE);
                } else {
                    // Display capacity of this fraction.
                    vh.count2.setVisibility(View.VISIBLE);
                    vh.vessel2.setVisibility(View.VISIBLE);

                    vh.count2.setText(
                            cursors.getStringFromCursor(cursor, "ilosc_zabr_work2"));

                    String volumeDescription = cursors.getStringFromCursor(cursor, "poj_slow_f2");
                    if (volumeDescription.isEmpty())
                        volumeDescription = fractionDefaultCapacities[2];

                    vh.vessel2.setText(volumeDescription);
                }
            }
            if (fractions[3]) {
                if (cursors.getStringFromCursor(cursor, "ilosc_zabr_work3").equals("0")) {
                    // hide capacity of this fraction
                    vh.count3.setVisibility(View.GONE);
                    vh.vessel3.setVisibility(View.GONE);
                } else {
                    // Display capacity of this fraction.
                    vh.count3.setVisibility(View.VISIBLE);
                    vh.vessel3.setVisibility(View.VISIBLE);

                    vh.count3.setText(
                            cursors.getStringFromCursor(cursor, "ilosc_zabr_work3"));

                    String volumeDescription = cursors.getStringFromCursor(cursor, "poj_slow_f3");
                    if (volumeDescription.isEmpty())
                        volumeDescription = fractionDefaultCapacities[3];

                    vh.vessel3.setText(volumeDescription);
                }
            }
            if (fractions[4]){
                if (cursors.getStringFromCursor(cursor, "ilosc_zabr_work4").equals("0")) {
                    // hide capacity of this fraction
                    vh.count4.setVisibility(View.GONE);
                    vh.vessel4.setVisibility(View.GONE);
                } else {
                    // Display capacity of this fraction.
                    vh.count4.setVisibility(View.VISIBLE);
                    vh.vessel4.setVisibility(View.VISIBLE);

                    vh.count4.setText(
                            cursors.getStringFromCursor(cursor, "ilosc_zabr_work4"));

                    String volumeDescription = cursors.getStringFromCursor(cursor, "poj_slow_f4");
                    if (volumeDescription.isEmpty())
                        volumeDescription = fractionDefaultCapacities[4];

                    vh.vessel4.setText(volumeDescription);
                }
            }
            if(fractions[5]){
                if (cursors.getStringFromCursor(cursor, "ilosc_zabr_work5").equals("0")) {
                    // hide capacity of this fraction
                    vh.count5.setVisibility(View.GONE);
                    vh.vessel5.setVisibility(View.GONE);
                } else {
                    // Display capacity of this fraction.
                    vh.count5.setVisibility(View.VISIBLE);
                    vh.vessel5.setVisibility(View.VISIBLE);

                    vh.count5.setText(
                            cursors.getStringFromCursor(cursor, "ilosc_zabr_work5"));

                    String volumeDescription = cursors.getStringFromCursor(cursor, "poj_slow_f5");
                    if (volumeDescription.isEmpty())
                        volumeDescription = fractionDefaultCapacities[5];

                    vh.vessel5.setText(volumeDescription);
                }
            }

    } // end bindView

    /**
     * Runs for each row view the list cannot recycle: inflates the layout, caches child lookups
     * and padding sizes in the holder, wires the details button and builds the fraction views that
     * bindView later fills.
     */
    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view = inflater.inflate(R.layout.listfragment_posesje, parent, false);

        // initiate view holder and save find-view results
        ViewHolderPattern vh = new ViewHolderPattern();
        vh.clicked = (FrameLayout) view.findViewById(R.id.frClickedIndicator);
        vh.btDetails = (Button) view.findViewById(R.id.btDetails);
        vh.city = (TextView) view.findViewById(R.id.tvCity);
        vh.street = (TextView) view.findViewById(R.id.tvStreet);
        vh.number = (TextView) view.findViewById(R.id.tvNumber);
        vh.name = (TextView) view.findViewById(R.id.tvName);
        vh.information = (TextView) view.findViewById(R.id.tvInformation);
        vh.hour = (TextView) view.findViewById(R.id.tvHour);
        vh.note = (TextView) view.findViewById(R.id.tvNote);
        vh.nowy = (ImageView) view.findViewById(R.id.ivNew);
        vh.sklad = (ImageView) view.findViewById(R.id.ivSklad);
        vh.photo = (ImageView) view.findViewById(R.id.ivPhoto);
        vh.geocode = (ImageView) view.findViewById(R.id.ivGeocode);
        vh.bottomTexts = (RelativeLayout) view.findViewById(R.id.rlBottomTexts);
        vh.topTexts = (RelativeLayout) view.findViewById(R.id.rlTopTexts);
        vh.wholeFrame = (LinearLayout) view.findViewById(R.id.ListaPosesjiLayout);
        // Dimensions are turned into whole pixels once per row view so bindView can apply them
        // without resource lookups.
        vh.left_padding = (int) context.getResources().getDimension(R.dimen.selected_item_left_padding);
        vh.other_padding = (int) context.getResources().getDimension(R.dimen.selected_item_other_padding);

        // Attached once per view, the listener reads the tags that bindView rewrites on every
        // bind, so it always forwards the row currently shown.
        vh.btDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentFragment.showMgoDetails(view.getTag(R.id.nrKompTAG).toString(), view.getTag(R.id.typPojTAG).toString(), view.getTag(R.id.miastoTAG).toString(), view.getTag(R.id.ulicaTAG).toString(), view.getTag(R.id.numerTAG).toString());
            }
        });

        // fill real attributes in llRealisation
        int realisationRowDivider = 2;
        // Fraction views go two per horizontal line: count rises for each enabled fraction, and
        // reaching realisationRowDivider starts a new line. With all six enabled the lines are
        // [0,1], [2,3], [4,5]; with only 0, 2, 3 and 5 enabled they are [0,2], [3,5].
        int count = 0;
        LinearLayout llRealisation = (LinearLayout) view.findViewById(R.id.llRealisation);
        // The shared layout params give every line a 2 px top and bottom margin; only this first
        // line also sets top gravity.
        LinearLayout llVolumes = new LinearLayout(context);
        llVolumes.setOrientation(LinearLayout.HORIZONTAL);
        llVolumes.setGravity(Gravity.TOP);
        LinearLayout.LayoutParams llVolumesLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        llVolumesLayoutParams.setMargins(0,2,0,2);
        llVolumes.setLayoutParams(llVolumesLayoutParams);
        llRealisation.addView(llVolumes);

        if(fractions[0]) {
            count++;
            // Only fraction 0 gets the red ilosc_max view, placed before its count and badge.
            vh.ilosc_max = createTextView(0, llVolumes, context, false, true);
            vh.count = createTextView(0, llVolumes, context, false, false);
            vh.vessel = createTextView(0, llVolumes, context, true, false);
        }

        if(fractions[1]) {
            count++;
            vh.count1 = createTextView(1, llVolumes, context, false, false);
            vh.vessel1 = createTextView(1, llVolumes, context, true, false);
        }

        if(count==realisationRowDivider) {
            count = 0;
            llVolumes = new LinearLayout(context);
            llVolumes.setOrientation(LinearLayout.HORIZONTAL);
            llVolumes.setLayoutParams(llVolumesLayoutParams);
            llRealisation.addView(llVolumes);
        }

        if(fractions[2]) {
            count++;
            vh.count2 = createTextView(2, llVolumes, context, false, false);
            vh.vessel2 = createTextView(2, llVolumes, context, true, false);
        }

        if(count==realisationRowDivider) {
            count = 0;
            llVolumes = new LinearLayout(context);
            llVolumes.setOrientation(LinearLayout.HORIZONTAL);
            llVolumes.setLayoutParams(llVolumesLayoutParams);
            llRealisation.addView(llVolumes);
        }

        if(fractions[3]) {
            count++;
            vh.count3 = createTextView(3, llVolumes, context, false, false);
            vh.vessel3 = createTextView(3, llVolumes, context, true, false);
        }

        if(count==realisationRowDivider) {
            count = 0;
            llVolumes = new LinearLayout(context);
            llVolumes.setOrientation(LinearLayout.HORIZONTAL);
            llVolumes.setLayoutParams(llVolumesLayoutParams);
            llRealisation.addView(llVolumes);
        }

        if(fractions[4]) {
            count++;
            vh.count4 = createTextView(4, llVolumes, context, false, false);
            vh.vessel4 = createTextView(4, llVolumes, context, true, false);
        }

        if(count==realisationRowDivider) {
            count = 0;
            llVolumes = new LinearLayout(context);
            llVolumes.setOrientation(LinearLayout.HORIZONTAL);
            llVolumes.setLayoutParams(llVolumesLayoutParams);
            llRealisation.addView(llVolumes);
        }

        // count is not raised here because no line follows fraction 5.
        if(fractions[5]) {
            vh.count5 = createTextView(5, llVolumes, context, false, false);
            vh.vessel5 = createTextView(5, llVolumes, context, true, false);
        }

        view.setTag(vh);
        return view;
    }

    /**
     * Creates one label and appends it to parent. A badge (isCircle) gets a rounded background in
     * the fraction's color, centered text and a minimum size from resources, with white text for
     * fraction 0; other labels are bold, red for ilosc_max and black for counts.
     * setTextSize(float) applies the integer resources in sp, while padding is in raw pixels.
     */
    private TextView createTextView(int typePojemnika, LinearLayout parent, Context context, boolean isCircle, boolean isIlosc){
        TextView countView = new TextView(context);
        if (isCircle) {
            countView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
            countView.setBackground(getDrawable(fractionColors[typePojemnika]));
            countView.setGravity(Gravity.CENTER);
            countView.setMinHeight(context.getResources().getInteger(R.integer.real_typ_circle_size));
            countView.setMinWidth(context.getResources().getInteger(R.integer.real_typ_circle_size));
            countView.setTextSize(context.getResources().getInteger(R.integer.real_typ_text_size));
            if (typePojemnika==0)
                countView.setTextColor(Color.WHITE);
        } else {
            if (isIlosc)
                countView.setTextColor(Color.RED);
            else
                countView.setTextColor(Color.BLACK);
            countView.setTextSize(context.getResources().getInteger(R.integer.real_ilosc_text_size));
            countView.setTypeface(null, Typeface.BOLD);
            countView.setPadding(8, 0, 3, 0);
            FrameLayout.LayoutParams lparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
            countView.setLayoutParams(lparams);
        }
        parent.addView(countView);
        return countView;
    }

    /**
     * All eight corner radius values (x and y for four corners) are 30 px, giving a pill-shaped
     * rectangle. A color of 0, fully transparent as ARGB, is replaced by opaque dark gray
     * #FF444444.
     */
    private GradientDrawable getDrawable(int rv){
        GradientDrawable grad = new GradientDrawable();
        grad.setShape(GradientDrawable.RECTANGLE);

        float[] radii = new float[]{30,30,30,30,30,30,30,30};
        grad.setCornerRadii(radii);
        if(rv==0)
            rv = Color.parseColor("#FF444444");
        grad.setColor(rv);
        return grad;
    }

    private boolean checkIfOK(Cursor cursor){
        String zabrane = cursors.getStringFromCursor(cursor, "ilosc_zabranych");
        String wykonane = cursors.getStringFromCursor(cursor, "suma_wyk");
        return zabrane.equals(wykonane);
    }
    /**
     * Only the exact string "1" in gps_sent counts as sent.
     */
    private boolean checkIfSent(Cursor cursor){
        String zabrane = cursors.getStringFromCursor(cursor, "gps_sent");
        return zabrane.equals("1");
    }
    /**
     * Any non-empty id_kursu2 shows the sklad icon.
     */
    private boolean checkIfSklad(Cursor cursor){
        String zabrane = cursors.getStringFromCursor(cursor, "id_kursu2");
        return !zabrane.equals("");
    }
    /**
     * Empty, "0" and "0.0" are the only dl_geogr values treated as not geocoded; a value such as
     * "0.00" counts as geocoded.
     */
    private boolean checkIfGeocoded(Cursor cursor){
        if(cursors.getStringFromCursor(cursor, "dl_geogr").equals(""))
            return false;
        else if(cursors.getStringFromCursor(cursor, "dl_geogr").equals("0"))
            return false;
        else
            return !cursors.getStringFromCursor(cursor, "dl_geogr").equals("0.0");
    }
    /**
     * A null kolej2 counts as not new.
     */
    private boolean checkIfNewKolejnosc(Cursor cursor){
        String kolej2 = cursors.getStringFromCursor(cursor, "kolej2");
        if(kolej2!=null)
            return kolej2.equals("1");
        else
            return false;
    }
    /**
     * photos is read as an int, and the icon appears for any count above zero.
     */
    private boolean checkIfPhoto(Cursor cursor){
        int photosCount = cursors.getIntFromCursor(cursor, "photos");

        return photosCount>0;
    }

    /**
     * Holds the lookups for one row view so bindView avoids findViewById. The count and vessel
     * fields stay null for fractions disabled when the view was built, and ilosc_max stays null
     * unless fraction 0 is enabled.
     */
    private class ViewHolderPattern {
        int left_padding;
        int other_padding;

        FrameLayout clicked;
        Button btDetails;
        TextView city;
        TextView street;
        TextView number;
        TextView name;
        TextView information;
        TextView hour;
        TextView note;
        TextView ilosc_max;

        ImageView nowy;
        ImageView sklad;
        ImageView photo;
        ImageView geocode;

        TextView count;
        TextView vessel;
        TextView count1;
        TextView vessel1;
        TextView count2;
        TextView vessel2;
        TextView count3;
        TextView vessel3;
        TextView count4;
        TextView vessel4;
        TextView count5;
        TextView vessel5;

        RelativeLayout bottomTexts;
        RelativeLayout topTexts;
        LinearLayout wholeFrame;
    }
} // class
