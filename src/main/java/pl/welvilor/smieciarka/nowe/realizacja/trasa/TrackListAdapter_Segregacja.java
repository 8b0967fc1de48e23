/*
 * Renders each cursor row as one list item showing address fields, name and information, time and
 * remarks, status icons, and a count plus capacity badge for each enabled waste fraction. newView
 * inflates the item layout, builds the fraction badges at run time from the fractions flags and a
 * preference, and stores every child view in a ViewHolderPattern set as the view's tag. bindView
 * then reads the current row and fills that holder, so both methods must see the same fractions
 * array, or bindView would touch badges that were never created. The selected position is held
 * here, and changing it rebinds every visible row. Each details button carries the row's _id as
 * its tag and passes it to the parent fragment on click.
 */
package pl.welvilor.smieciarka.nowe.realizacja.trasa;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.Log;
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
import pl.welvilor.smieciarka.nowe.preferences.PreferencesUtils;

public class TrackListAdapter_Segregacja extends CursorAdapter {

    /**
     * Inflater fetched once from the context's system service and reused by every newView call.
     */
    LayoutInflater inflater;
    /**
     * Per-fraction on/off flags read at indices 1 to 5, so the array needs at least six entries;
     * index 0 is never checked here.
     */
    boolean[] fractions;
    /**
     * Capacity labels shown when a row's own poj_slow_fN value is empty, indexed like fractions.
     */
    String[] fractionDefaultCapacities;
    /**
     * Receives the _id from the details button so it can open the details for that row.
     */
    TrackListFrag_Segregacja parentFragment;
    /**
     * Badge background colours indexed like fractions; a value of 0 is drawn as dark grey by
     * getDrawable.
     */
    int[] fractionColors;

    /**
     * Stores the arrays and fragment as passed; every later lookup indexes them directly, with no
     * length checks.
     */
    public TrackListAdapter_Segregacja(Context context, Cursor cursor, int flags, boolean[] incomingFractions, String[] incomingDefCap, int[] incomingColors, TrackListFrag_Segregacja parentFrag) {
        super(context, cursor, flags);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        fractions = incomingFractions;
        fractionDefaultCapacities = incomingDefCap;
        fractionColors = incomingColors;
        parentFragment = parentFrag;
    }

    /**
     * Helper that reads named columns from the row the cursor is currently on.
     */
    private Cursors cursors = new Cursors();
    /**
     * Position of the highlighted row, or -1 for none; as an int field it starts at 0, so the
     * first row is drawn as selected until this is set.
     */
    private int selectedIndex;

    /**
     * Calling notifyDataSetChanged makes the list rebind its visible rows, so the highlight moves
     * at once instead of waiting for the next scroll.
     */
    public void setSelectedIndex(int ind) {
        selectedIndex = ind;
        notifyDataSetChanged();
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder was attached in newView; recycled views keep it, so no findViewById lookups
        // happen while binding.
        ViewHolderPattern holder = (ViewHolderPattern) view.getTag();
        // The cursor has already been moved to this item's row, so its position matches the list
        // index that selectedIndex is compared with.
        int pos = cursor.getPosition();
        // Background choice: a row whose czyOk equals "1" uses the ok drawables, and the selected
        // row uses the clicked variant, so row 3 with czyOk "1" and selectedIndex 3 gets
        // record_ok_clicked.
        if (selectedIndex != -1) {
            if (pos == selectedIndex) {
                holder.wholeFrame.setBackgroundResource(
                        checkIfOK(cursor) ? R.drawable.record_ok_clicked : R.drawable.record_clicked);
            } else {
                holder.wholeFrame.setBackgroundResource(
                        checkIfOK(cursor) ? R.drawable.record_ok : R.drawable.record);
            }
        } else {
            holder.wholeFrame.setBackgroundResource(
                    checkIfOK(cursor) ? R.drawable.record_ok : R.drawable.record);
        }

        // The button tag is the row's _id string; the click listener set in newView reads it back,
        // so it must be set on every bind for recycled views.
        holder.btDetails.setTag(cursors.getStringFromCursor(cursor, "_id"));

        holder.city.setText(cursors.getStringFromCursor(cursor, "miasto"));
        holder.street.setText(cursors.getStringFromCursor(cursor, "ulica"));
        holder.number.setText(cursors.getStringFromCursor(cursor, "nr"));
        String nazwa = cursors.getStringFromCursor(cursor, "nazwa_kth");
        String inform = cursors.getStringFromCursor(cursor, "informacja");
        // Both the hide and the show branches set visibility, because a recycled view may still
        // hold the state of a previous row.
        if (nazwa.equalsIgnoreCase("") && inform.equalsIgnoreCase("")) {
            holder.bottomTexts.setVisibility(View.GONE);
        } else {
            holder.bottomTexts.setVisibility(View.VISIBLE);
            holder.name.setText(nazwa);
            holder.information.setText(inform);
        }

        String uwagi = cursors.getStringFromCursor(cursor, "uwagi");
        String godzinaOst = cursors.getStringFromCursor(cursor, "godz_wyk");

        // The top block is hidden only when both godz_wyk and uwagi are empty; if either has text,
        // both are written, possibly one empty.
        if (godzinaOst.equalsIgnoreCase("") && uwagi.equalsIgnoreCase("")) {
            holder.topTexts.setVisibility(View.GONE);
        } else {
            holder.topTexts.setVisibility(View.VISIBLE);
            holder.hour.setText(godzinaOst);
            holder.note.setText(uwagi);
        }

        //wersja jako obrazki:
        holder.nowy.setImageResource(
                checkIfNewKolejnosc(cursor) ?
                        checkIfOK(cursor) ?
                                R.drawable.green_plus :
                                R.drawable.red_plus :
                        checkIfOK(cursor) ?
                                checkIfSent(cursor) ?
                                        R.drawable.green_ok :
                                        R.drawable.orange_ok :
                                android.R.color.transparent
        );

        // The storage icon appears whenever id_kursu2 is not an empty string.
        holder.sklad.setImageResource(checkIfSklad(cursor) ?
                R.drawable.small_sklad :
                android.R.color.transparent);

        holder.photo.setImageResource(checkIfPhoto(cursor) ?
                R.drawable.small_photo :
                android.R.color.transparent);

        // The icon is inverted: it shows only when checkIfGeocoded is false, that is when dl_geogr
        // is empty, "0" or "0.0".
        holder.geocode.setImageResource(checkIfGeocoded(cursor) ?
                android.R.color.transparent :
                R.drawable.ic_action_web_site);

        //wersja jako liczby
        if (fractions[1]) {
            // A string comparison against "0" hides the badge; any other text, including an empty
            // string, shows it.
            if (!cursors.getStringFromCursor(cursor, "ilosc_zabr_work1").equals("0")) {
                holder.count1.setVisibility(View.VISIBLE);
                holder.vessel1.setVisibility(View.VISIBLE);
                holder.count1.setText(cursors.getStringFromCursor(cursor, "ilosc_zabr_work1"));
                String vessel = cursors.getStringFromCursor(cursor, "poj_slow_f1");

                // An empty capacity column falls back to the default label for this fraction.
                if (vessel.isEmpty()) {
                    vessel = fractionDefaultCapacities[1];
                }
                holder.vessel1.setText(vessel);
            } else {
                holder.count1.setVisibility(View.GONE);
                holder.vessel1.setVisibility(View.GONE);
            }
        }

        // Same pattern as fraction 1, using the columns ilosc_zabr_work2 and poj_slow_f2.
        if (fractions[2]) {
            if (!cursors.getStringFromCursor(cursor, "ilosc_zabr_work2").equals("0")) {
                holder.count2.setVisibility(View.VISIBLE);
                holder.vessel2.setVisibility(View.VISIBLE);
                holder.count2.setText(cursors.getStringFromCursor(cursor, "ilosc_zabr_work2"));
                String vessel = cursors.getStringFromCursor(cursor, "poj_slow_f2");

                if (vessel.isEmpty()) {
                    vessel = fractionDefaultCapacities[2];
                }
                holder.vessel2.setText(vessel);
            } else {
                holder.count2.setVisibility(View.GONE);
                holder.vessel2.setVisibility(View.GONE);
            }
        }

        // Same pattern, using ilosc_zabr_work3 and poj_slow_f3.
        if (fractions[3]) {
            if (!cursors.getStringFromCursor(cursor, "ilosc_zabr_work3").equals("0")) {
                holder.count3.setVisibility(View.VISIBLE);
                holder.vessel3.setVisibility(View.VISIBLE);
                holder.count3.setText(cursors.getStringFromCursor(cursor, "ilosc_zabr_work3"));
                String vessel = cursors.getStringFromCursor(cursor, "poj_slow_f3");

                if (vessel.isEmpty()) {
                    vessel = fractionDefaultCapacities[3];
                }
                holder.vessel3.setText(vessel);
            } else {
                holder.count3.setVisibility(View.GONE);
                holder.vessel3.setVisibility(View.GONE);
            }
        }

        // Same pattern, using ilosc_zabr_work4 and poj_slow_f4.
        if (fractions[4]) {
            if (!cursors.getStringFromCursor(cursor, "ilosc_zabr_work4").equals("0")) {
                holder.count4.setVisibility(View.VISIBLE);
                holder.vessel4.setVisibility(View.VISIBLE);
                holder.count4.setText(cursors.getStringFromCursor(cursor, "ilosc_zabr_work4"));
                String vessel = cursors.getStringFromCursor(cursor, "poj_slow_f4");

                if (vessel.isEmpty()) {
                    vessel = fractionDefaultCapacities[4];
                }
                holder.vessel4.setText(vessel);
            } else {
                holder.count4.setVisibility(View.GONE);
                holder.vessel4.setVisibility(View.GONE);
            }
        }

        // Same pattern, using ilosc_zabr_work5 and poj_slow_f5.
        if (fractions[5]) {
            if (!cursors.getStringFromCursor(cursor, "ilosc_zabr_work5").equals("0")) {
                holder.count5.setVisibility(View.VISIBLE);
                holder.vessel5.setVisibility(View.VISIBLE);
                holder.count5.setText(cursors.getStringFromCursor(cursor, "ilosc_zabr_work5"));

                String vessel = cursors.getStringFromCursor(cursor, "poj_slow_f5");

                if (vessel.isEmpty()) {
                    vessel = fractionDefaultCapacities[5];
                }
                holder.vessel5.setText(vessel);
            } else {
                holder.count5.setVisibility(View.GONE);
                holder.vessel5.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Passing false for attachToRoot lets the adapter's list attach the row itself while still
        // applying the parent's layout params.
        View rootView = inflater.inflate(R.layout.listfragment_posesje, parent, false);

        ViewHolderPattern holder = new ViewHolderPattern();
        holder.btDetails = (Button) rootView.findViewById(R.id.btDetails);
        holder.city = (TextView) rootView.findViewById(R.id.tvCity);
        holder.street = (TextView) rootView.findViewById(R.id.tvStreet);
        holder.number = (TextView) rootView.findViewById(R.id.tvNumber);
        holder.name = (TextView) rootView.findViewById(R.id.tvName);
        holder.information = (TextView) rootView.findViewById(R.id.tvInformation);
        holder.hour = (TextView) rootView.findViewById(R.id.tvHour);
        holder.note = (TextView) rootView.findViewById(R.id.tvNote);
        holder.nowy = (ImageView) rootView.findViewById(R.id.ivNew);
        holder.sklad = (ImageView) rootView.findViewById(R.id.ivSklad);
        holder.photo = (ImageView) rootView.findViewById(R.id.ivPhoto);
        holder.geocode = (ImageView) rootView.findViewById(R.id.ivGeocode);
        holder.bottomTexts = (RelativeLayout) rootView.findViewById(R.id.rlBottomTexts);
        holder.topTexts = (RelativeLayout) rootView.findViewById(R.id.rlTopTexts);
        holder.wholeFrame = (LinearLayout) rootView.findViewById(R.id.ListaPosesjiLayout);

        // The listener is set once per inflated view and reads the tag at click time, so it always
        // sends the _id of whichever row is currently bound.
        holder.btDetails.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                parentFragment.showMgoDetails_segregacja(view.getTag().toString());
            }
        });


        // Badge rows are built in code inside llRealisation; the preference is read only here, so
        // a view keeps its layout when the list recycles it.
        LinearLayout rlFraction = (LinearLayout) rootView.findViewById(R.id.llRealisation);
        LinearLayout rlFraction1 = new LinearLayout(context);
        rlFraction1.setOrientation(LinearLayout.HORIZONTAL);
        rlFraction1.setGravity(Gravity.TOP);
        LinearLayout.LayoutParams llParams1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are in pixels; the same params object is reused for every extra row.
        llParams1.setMargins(0, 2, 0, 2);
        rlFraction1.setLayoutParams(llParams1);
        rlFraction.addView(rlFraction1);
        // In one-line mode every enabled fraction is added to the single horizontal row.
        if (PreferencesUtils.pref_frakcje_w_linii(context)) {
            if (fractions[1]) {
                holder.count1 = createTextView(1, rlFraction1, context, false);
                holder.vessel1 = createTextView(1, rlFraction1, context, true);
            }
            if (fractions[2]) {
                holder.count2 = createTextView(2, rlFraction1, context, false);
                holder.vessel2 = createTextView(2, rlFraction1, context, true);
            }
            if (fractions[3]) {
                holder.count3 = createTextView(3, rlFraction1, context, false);
                holder.vessel3 = createTextView(3, rlFraction1, context, true);
            }
            if (fractions[4]) {
                holder.count4 = createTextView(4, rlFraction1, context, false);
                holder.vessel4 = createTextView(4, rlFraction1, context, true);
            }
            if (fractions[5]) {
                holder.count5 = createTextView(5, rlFraction1, context, false);
                holder.vessel5 = createTextView(5, rlFraction1, context, true);
            }

        } else {
            // Otherwise count tracks the pairs in the current row, and a new row starts after two.
            // For example, with fractions 1, 2, 3 and 5 enabled, 1 and 2 fill the first row; count
            // reaches 2, so 3 starts a second row; 4 is off, so count stays 1 and 5 joins 3.
            int count = 0;
            if (fractions[1]) {
                count++;
                holder.count1 = createTextView(1, rlFraction1, context, false);
                holder.vessel1 = createTextView(1, rlFraction1, context, true);
            }
            LinearLayout rlFraction2 = rlFraction1;
            if (count == 2) {
                count = 0;
                rlFraction2 = new LinearLayout(context);
                rlFraction2.setOrientation(LinearLayout.HORIZONTAL);
                rlFraction2.setLayoutParams(llParams1);
                rlFraction.addView(rlFraction2);
            }
            if (fractions[2]) {
                count++;
                holder.count2 = createTextView(2, rlFraction2, context, false);
                holder.vessel2 = createTextView(2, rlFraction2, context, true);
            }
            LinearLayout rlFraction3 = rlFraction2;
            if (count == 2) {
                count = 0;
                rlFraction3 = new LinearLayout(context);
                rlFraction3.setOrientation(LinearLayout.HORIZONTAL);
                rlFraction3.setLayoutParams(llParams1);
                rlFraction.addView(rlFraction3);
            }
            if (fractions[3]) {
                count++;
                holder.count3 = createTextView(3, rlFraction3, context, false);
                holder.vessel3 = createTextView(3, rlFraction3, context, true);
            }
            LinearLayout rlFraction4 = rlFraction3;
            if (count == 2) {
                count = 0;
                rlFraction4 = new LinearLayout(context);
                rlFraction4.setOrientation(LinearLayout.HORIZONTAL);
                rlFraction4.setLayoutParams(llParams1);
                rlFraction.addView(rlFraction4);
            }
            if (fractions[4]) {
                count++;
                holder.count4 = createTextView(4, rlFraction4, context, false);
                holder.vessel4 = createTextView(4, rlFraction4, context, true);
            }
            // Count is not reset here because fraction 5 is the last one that can use it.
            if (count == 2) {
                rlFraction4 = new LinearLayout(context);
                rlFraction4.setOrientation(LinearLayout.HORIZONTAL);
                rlFraction4.setLayoutParams(llParams1);
                rlFraction.addView(rlFraction4);
            }
            if (fractions[5]) {
                holder.count5 = createTextView(5, rlFraction4, context, false);
                holder.vessel5 = createTextView(5, rlFraction4, context, true);
            }
        }
        // The holder must be set before returning, because bindView reads it straight from the
        // tag.
        rootView.setTag(holder);
        return rootView;
    }

    /**
     * When second is false it builds the count text (bold, 40 sp, with padding in pixels); when
     * true it builds the capacity badge with a rounded background in the fraction's colour. Either
     * way it adds the view to collection and returns it.
     */
    private TextView createTextView(int index, LinearLayout collection, Context context, boolean second) {
        TextView rootView = new TextView(context);
        if (second) {
            // FrameLayout params are set here, but LinearLayout.addView turns them into
            // LinearLayout params, keeping the width, height and margins but not the gravity.
            rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            rootView.setBackground(getDrawable(fractionColors[index]));
            rootView.setGravity(Gravity.CENTER);
            // The minimum size of 60 is in pixels, while setTextSize uses scaled sp units.
            rootView.setMinHeight(60);
            rootView.setMinWidth(60);
            rootView.setTextSize(24);
            // White text is set only for index 0, so badges built for fractions 1 to 5 keep the
            // default text colour.
            if (index == 0) {
                rootView.setTextColor(Color.WHITE);
            }
        } else {
            rootView.setTextSize(40);
            rootView.setTypeface(null, Typeface.BOLD);
            rootView.setPadding(8, 0, 3, 0);
            rootView.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        collection.addView(rootView);
        return rootView;
    }

    /**
     * Returns a new rectangle with all four corners rounded, each with x and y radii of 30 pixels,
     * filled with the given colour.
     */
    private GradientDrawable getDrawable(int backColor) {

        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.RECTANGLE);
        drawable.setCornerRadii(new float[]{30, 30, 30, 30, 30, 30, 30, 30});
        Log.i("BGG", Integer.toString(backColor));
        // A colour value of 0, which is fully transparent black, is replaced with opaque dark grey
        // so the badge stays visible.
        drawable.setColor(backColor == 0 ? Color.parseColor("#FF444444") : backColor);
        return drawable;
    }

    /**
     * Holds the views found or built in newView; the count and vessel fields exist only for the
     * fractions enabled when the view was inflated.
     */
    private class ViewHolderPattern {
        Button btDetails;
        TextView city;
        TextView street;
        TextView number;
        TextView name;
        TextView information;
        TextView hour;
        TextView note;

        ImageView nowy;
        ImageView sklad;
        ImageView photo;
        ImageView geocode;

        RelativeLayout bottomTexts;
        RelativeLayout topTexts;
        LinearLayout wholeFrame;

        TextView count1;
        TextView count2;
        TextView count3;
        TextView count4;
        TextView count5;

        TextView vessel1;
        TextView vessel2;
        TextView vessel3;
        TextView vessel4;
        TextView vessel5;
    }

    private boolean checkIfOK(Cursor cursor) {
        // Only the exact string "1" counts as ok; any other value, such as "0" or an empty string,
        // does not.
        return cursors.getStringFromCursor(cursor, "czyOk").equals("1");
    }

    private boolean checkIfSent(Cursor cursor) {
        return cursors.getStringFromCursor(cursor, "gps_sent").equals("1");
    }

    private boolean checkIfSklad(Cursor cursor) {
        return !cursors.getStringFromCursor(cursor, "id_kursu2").equals("");
    }

    private boolean checkIfGeocoded(Cursor cursor) {
        if (cursors.getStringFromCursor(cursor, "dl_geogr").equals("")) {
            return false;
        }
        if (cursors.getStringFromCursor(cursor, "dl_geogr").equals("0")) {
            return false;
        }
        return (!cursors.getStringFromCursor(cursor, "dl_geogr").equals("0.0"));
    }

    /**
     * A null kolej2 value is treated as not new, so equals is never called on null.
     */
    private boolean checkIfNewKolejnosc(Cursor cursor) {
        String kolejnosc = cursors.getStringFromCursor(cursor, "kolej2");
        if (kolejnosc != null)
            return kolejnosc.equals("1");
        else
            return false;
    }

    /**
     * The Integer from getIntFromCursor is unboxed for the comparison, so a row with a photos
     * value of 0 shows no photo icon.
     */
    private boolean checkIfPhoto(Cursor cursor) {
        Integer photoCount = cursors.getIntFromCursor(cursor, "photos");
        return photoCount > 0;
    }
}
