/*
 * Records one trip to a disposal site for the route list given in the activity intent's
 * "numerListy" extra. onActivityCreated reads the route row to choose which weight sections are
 * shown: mixed waste, or the five segregated fractions. It then fills the percentage labels, the
 * site and waste-code spinners, and the fraction names. The save button runs saveDumps, which
 * checks the weights and inserts a disposal-trip row. It then stamps the list's finished
 * properties with the new trip id. Success is reported to the activity through TrackInterface and
 * to the parent fragment through DumpsInterface, so both hosts must implement them.
 */
package pl.welvilor.smieciarka.nowe.realizacja.skladowanie;

import android.app.Activity;
import android.app.Fragment;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.preferences.PreferencesUtils;
import pl.welvilor.smieciarka.nowe.realizacja.trasa.TrackInterface;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class DumpAddFrag extends Fragment {
    public SimpleCursorAdapter scaSpinnerGmina;
    public SimpleCursorAdapter scaSpinnerOstatnia;

    public SimpleCursorAdapter scaSpinnerKodSklad;        //kod skladowiska
    public SimpleCursorAdapter scaSpinnerKodSmiec;        //kod smiecia na skladowisku
    TrackInterface tInterface;
    private DumpsInterface dInterface;
    private boolean isOpenSeg = false;
    private boolean isOpenZmi = true;
    /**
     * Set to true by sprawdzFrakcje when a segregated route has no quantity on any fraction, and
     * saveDumps then requires no fraction weight; no code path sets it back to false.
     */
    private boolean noPropertiesDone = false;
    private Cursors cursors = new Cursors();
    private String nrlisty = "";
    /**
     * Stored as "godzina" with the new trip: either the current time in "MM/dd/yyyy HH:mm:ss" form
     * or the saved completion date, as decided in onActivityCreated.
     */
    private String dataKursu = "";

    /**
     * Car code that limits which properties updatePosesjeIdKursu stamps; it stays empty when the
     * intent carries no extras.
     */
    private String kodsamWykonujacy = "";
    private String completionDate = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_dump, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Both casts throw ClassCastException unless the host activity implements TrackInterface
        // and the parent fragment implements DumpsInterface.
        tInterface = (TrackInterface) getActivity();
        dInterface = (DumpsInterface) getParentFragment();
        // Extras come from the activity's intent, so this fragment and its siblings read the same
        // route list.
        Bundle extras = getActivity().getIntent().getExtras();

        if (extras != null) {
            nrlisty = extras.getString("numerListy");
            kodsamWykonujacy = PreferencesUtils.pref_main_car_code(getActivity());
            completionDate = extras.getString("completionDate");
        }

        Button btSaveDump = (Button) getView().findViewById(R.id.btSaveDump);
        btSaveDump.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveDumps();
            }
        });
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        SimpleDateFormat df2 = new SimpleDateFormat("MM/dd/yyyy", Locale.US);

        Date date = new Date();
        dataKursu = df.format(date); //USA DATE FORMAT
        String actualDateOnly = df2.format(date);

        //czas wykonania kursu nie byl zapisany
        if (completionDate == null || completionDate.isEmpty())
            completionDate = dataKursu;

        //zapisany czas wykonania z innego dnia niz dzisiejszy - uzyj go jako czasu kursu
        if (!actualDateOnly.equals(completionDate) && completionDate.length() > 0) {
            // After the fallback above, dataKursu keeps the current time only when completionDate
            // equals today's date in "MM/dd/yyyy" form exactly; any other non-empty value, such as
            // a full timestamp, becomes the trip time. When the fallback applied, completionDate
            // already equals dataKursu, so this assignment changes nothing.
            dataKursu = completionDate;
        }

        // The visibility flags and the percentages both come from the first route row for nrlisty;
        // percentages are written even to fraction rows that get hidden.
        boolean[] toVisible = sprawdzFrakcje(nrlisty);
        pokazUkryjPola(toVisible);
        pokazProcenty();

        //SKLADOWISKA
        Uri uri = ProviderMD.SkladowiskaTMD.CONTENT_URI;
        // The cursor is handed to the adapter and not closed here, because saveDumps later moves
        // it to the selected position to read "kod".
        Cursor cr = getActivity().getContentResolver().query(uri, null, null, null, "kod");
        String[] from = {"kod", "nazwa_pelna"};
        int[] to = {R.id.FirstText, R.id.SecondText};
        scaSpinnerKodSklad = new SimpleCursorAdapter(getActivity(), R.layout.listview_row2col_small, cr, from, to);
        scaSpinnerKodSklad.setDropDownViewResource(R.layout.listview_row2col_stretch);
        ((Spinner) getView().findViewById(R.id.spinnerSklad)).setAdapter(scaSpinnerKodSklad);
        // The waste spinner is looked up through the activity, as saveDumps does too; ustawFrakcje
        // fills the labels that getFrakcja later reads back as fraction codes.
        ustawSpinnerOdpady();

        //FRAKCJE
        ustawFrakcje();
    }

    /**
     * Returns six flags: index 0 for the mixed section, 1 to 5 for the fractions, taken from the
     * first route row ordered by data_listy. A route with czysegreg equal to 1 hides mixed and
     * shows the fractions whose il_fra quantity is above zero, so quantities 2, 0, 5, 0, 0 give
     * false, true, false, true, false, false. Any other czysegreg shows only mixed. saveDumps
     * calls it again to learn which weights are required.
     */
    private boolean[] sprawdzFrakcje(String nrlisty) {
        boolean[] s = new boolean[6];
        Uri uri = ProviderMD.TrasyTableMetaData.CONTENT_URI;
        String query = "nr_listy" + "=?";
        Cursor c = getActivity().getContentResolver().query(uri,
                null,
                query,
                new String[]{nrlisty},
                "data_listy");

        c.moveToFirst();
        int czyseg = cursors.getIntFromCursor(c, "czysegreg");
        if (czyseg == 1) {
            s[0] = false; //zmieszane
            s[1] = cursors.getIntFromCursor(c, "il_fra1") > 0;
            s[2] = cursors.getIntFromCursor(c, "il_fra2") > 0;
            s[3] = cursors.getIntFromCursor(c, "il_fra3") > 0;
            s[4] = cursors.getIntFromCursor(c, "il_fra4") > 0;
            s[5] = cursors.getIntFromCursor(c, "il_fra5") > 0;

            //brak ilosci na frakcjach - pokaz wszystkie frakcje
            if (!s[1] && !s[2] && !s[3] && !s[4] && !s[5]) {
                // With every fraction quantity at zero, all five are shown and noPropertiesDone
                // records that no fraction weight can be demanded.
                s[1] = true;
                s[2] = true;
                s[3] = true;
                s[4] = true;
                s[5] = true;
                noPropertiesDone = true;
            }
        } else {
            s[0] = true; //zmieszane
            s[1] = false;
            s[2] = false;
            s[3] = false;
            s[4] = false;
            s[5] = false;
        }
        c.close();
        return s;
    }

    /**
     * Reads il_zmiesz and il_fra1 to il_fra5 from the same first route row as sprawdzFrakcje; the
     * int values widen to float so pokazProcenty divides without truncation.
     */
    private float[] iloscNaFrakcji(String nrlisty) {
        float[] s = new float[6];
        Uri uri = ProviderMD.TrasyTableMetaData.CONTENT_URI;
        String query = "nr_listy" + "=?";
        Cursor c = getActivity().getContentResolver().query(uri,
                null,
                query,
                new String[]{nrlisty},
                "data_listy");

        c.moveToFirst();
        s[0] = cursors.getIntFromCursor(c, "il_zmiesz");
        s[1] = cursors.getIntFromCursor(c, "il_fra1");
        s[2] = cursors.getIntFromCursor(c, "il_fra2");
        s[3] = cursors.getIntFromCursor(c, "il_fra3");
        s[4] = cursors.getIntFromCursor(c, "il_fra4");
        s[5] = cursors.getIntFromCursor(c, "il_fra5");
        c.close();
        return s;
    }

    /**
     * Only hides sections; a true flag leaves a section at the visibility the layout gives it.
     */
    private void pokazUkryjPola(boolean[] toVisible) {
        LinearLayout llZmieszane = ((LinearLayout) getView().findViewById(R.id.llZmieszane));
        LinearLayout llFra1 = ((LinearLayout) getView().findViewById(R.id.llFra1));
        LinearLayout llFra2 = ((LinearLayout) getView().findViewById(R.id.llFra2));
        LinearLayout llFra3 = ((LinearLayout) getView().findViewById(R.id.llFra3));
        LinearLayout llFra4 = ((LinearLayout) getView().findViewById(R.id.llFra4));
        LinearLayout llFra5 = ((LinearLayout) getView().findViewById(R.id.llFra5));

        if (!toVisible[0]) llZmieszane.setVisibility(View.GONE);
        if (!toVisible[1]) llFra1.setVisibility(View.GONE);
        if (!toVisible[2]) llFra2.setVisibility(View.GONE);
        if (!toVisible[3]) llFra3.setVisibility(View.GONE);
        if (!toVisible[4]) llFra4.setVisibility(View.GONE);
        if (!toVisible[5]) llFra5.setVisibility(View.GONE);
    }

    private void pokazProcenty() {
        TextView textView_percent1 = (TextView) getView().findViewById(R.id.tvPercent1);
        TextView textView_percent2 = (TextView) getView().findViewById(R.id.tvPercent2);
        TextView textView_percent3 = (TextView) getView().findViewById(R.id.tvPercent3);
        TextView textView_percent4 = (TextView) getView().findViewById(R.id.tvPercent4);
        TextView textView_percent5 = (TextView) getView().findViewById(R.id.tvPercent5);

        float[] przedZnarowaniem = iloscNaFrakcji(nrlisty);
        // Each label shows that fraction's share of the sum of fractions 1 to 5, with mixed waste
        // left out. Quantities 3, 1, 0, 0, 0 give all = 4 and the labels "75.0%", "25.0%", "0.0%",
        // "0.0%", "0.0%".
        float all = przedZnarowaniem[1] + przedZnarowaniem[2] + przedZnarowaniem[3] + przedZnarowaniem[4] + przedZnarowaniem[5];

        textView_percent1.setText(Float.toString(przedZnarowaniem[1] / all * 100.0f) + "%");
        textView_percent2.setText(Float.toString(przedZnarowaniem[2] / all * 100.0f) + "%");
        textView_percent3.setText(Float.toString(przedZnarowaniem[3] / all * 100.0f) + "%");
        textView_percent4.setText(Float.toString(przedZnarowaniem[4] / all * 100.0f) + "%");
        textView_percent5.setText(Float.toString(przedZnarowaniem[5] / all * 100.0f) + "%");
    }

    /**
     * Lists waste codes with pokaz = 1, highest code first; as with the site spinner, the adapter
     * keeps the cursor so that saveDumps can read the selected row.
     */
    private void ustawSpinnerOdpady() {
        String where;
        where = "pokaz= 1";
        Uri uri = ProviderMD.OdpadyTMD.CONTENT_URI;
        Cursor cr = getActivity().getContentResolver().query(uri,
                null,
                where,
                null,
                "kod_odpadu DESC");

        String[] from = {"kod_odpadu", "nazwa_pelna"};
        int[] to = {R.id.FirstText, R.id.SecondText};
        scaSpinnerKodSmiec = new SimpleCursorAdapter(getActivity(), R.layout.listview_row2col_small, cr, from, to);
        scaSpinnerKodSmiec.setDropDownViewResource(R.layout.listview_row2col_stretch);
        ((Spinner) getActivity().findViewById(R.id.spinnerOdpady)).setAdapter(scaSpinnerKodSmiec);
    }

    /**
     * Names the five fraction rows with the "nazwa" column of the first five fraction rows in _id
     * order. Any exception is printed, and all labels keep their layout text, since no setText
     * runs before all five names are read.
     */
    private void ustawFrakcje() {
        TextView TextViewFrakcja1 = (TextView) getView().findViewById(R.id.TextViewFrakcja1);
        TextView TextViewFrakcja2 = (TextView) getView().findViewById(R.id.TextViewFrakcja2);
        TextView TextViewFrakcja3 = (TextView) getView().findViewById(R.id.TextViewFrakcja3);
        TextView TextViewFrakcja4 = (TextView) getView().findViewById(R.id.TextViewFrakcja4);
        TextView TextViewFrakcja5 = (TextView) getView().findViewById(R.id.TextViewFrakcja5);

        try {
            Uri uri = ProviderMD.FrakcjeTMD.CONTENT_URI;
            Cursor cr = getActivity().getContentResolver().query(uri, null, null, null, "_id");
            cr.moveToFirst();
            String frakcja1 = cursors.getStringFromCursor(cr, "nazwa");
            cr.moveToNext();
            String frakcja2 = cursors.getStringFromCursor(cr, "nazwa");
            cr.moveToNext();
            String frakcja3 = cursors.getStringFromCursor(cr, "nazwa");
            cr.moveToNext();
            String frakcja4 = cursors.getStringFromCursor(cr, "nazwa");
            cr.moveToNext();
            String frakcja5 = cursors.getStringFromCursor(cr, "nazwa");

            TextViewFrakcja1.setText(frakcja1);
            TextViewFrakcja2.setText(frakcja2);
            TextViewFrakcja3.setText(frakcja3);
            TextViewFrakcja4.setText(frakcja4);
            TextViewFrakcja5.setText(frakcja5);
            cr.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Toggles the segregated section; isOpenSeg starts false, so the first call shows it.
     */
    public void rozwinSegregowaneClick(View view) {
        LinearLayout llSegregacja = ((LinearLayout) getView().findViewById(R.id.llSegregacja));
        if (!isOpenSeg) {
            llSegregacja.setVisibility(View.VISIBLE);
            isOpenSeg = true;
        } else {
            llSegregacja.setVisibility(View.GONE);
            isOpenSeg = false;
        }
    }

    /**
     * Toggles the mixed section; isOpenZmi starts true, so the first call hides it.
     */
    public void rozwinZmieszaneClick(View view) {
        LinearLayout llZmieszane = ((LinearLayout) getView().findViewById(R.id.llZmieszane));
        if (!isOpenZmi) {
            llZmieszane.setVisibility(View.VISIBLE);
            isOpenZmi = true;
        } else {
            llZmieszane.setVisibility(View.GONE);
            isOpenZmi = false;
        }
    }

    private String getKodSam() {
        // Reads the preference key "car_code", or "XXX" when it is unset; the value serves as the
        // trip id prefix and as the kod_sam column.
        return PreferenceManager.getDefaultSharedPreferences(getActivity()).getString("car_code", "XXX");
    }

    private String getGmina() {
        String gmina = "";
        // The selection ends with a GROUP BY on b_id_gm, and the sort orders the groups by row
        // count, descending. The first row therefore holds the municipality shared by the most
        // finished, not yet stamped properties of this list.
        String selection = "czyOk> 0 AND (id_kursu2 = '' OR id_kursu2 IS NULL) AND id_listy = ?)  GROUP BY (b_id_gm";
        Uri uri = ProviderMD.PosesjeTMD.CONTENT_URI;
        Cursor cr = getActivity().getContentResolver().query(uri,
                null,
                selection,
                new String[]{nrlisty},
                " count(b_id_gm) DESC");
        cr.moveToFirst();
        gmina = cursors.getStringFromCursor(cr, "b_id_gm");
        return gmina;
    }

    /**
     * Every spinner value is read from the adapter's cursor moved to the spinner's selected
     * position.
     */
    public void saveDumps() {
        Cursor cur = scaSpinnerKodSklad.getCursor();
        cur.moveToPosition(((Spinner) getView().findViewById(R.id.spinnerSklad)).getSelectedItemPosition());
        String kod_skladowiska = cursors.getStringFromCursor(cur, "kod");

        cur = scaSpinnerKodSmiec.getCursor();
        cur.moveToPosition(((Spinner) getActivity().findViewById(R.id.spinnerOdpady)).getSelectedItemPosition());
        String kod_odpadu = cursors.getStringFromCursor(cur, "kod_odpadu");

        EditText editTextWaga = ((EditText) getView().findViewById(R.id.etWaga));
        EditText editTextWaga1 = ((EditText) getView().findViewById(R.id.etWaga1));
        EditText editTextWaga2 = ((EditText) getView().findViewById(R.id.etWaga2));
        EditText editTextWaga3 = ((EditText) getView().findViewById(R.id.etWaga3));
        EditText editTextWaga4 = ((EditText) getView().findViewById(R.id.etWaga4));
        EditText editTextWaga5 = ((EditText) getView().findViewById(R.id.etWaga5));
        // Each weight stays "" when its EditText is absent from the layout.
        String waga = "";
        String waga1 = "";
        String waga2 = "";
        String waga3 = "";
        String waga4 = "";
        String waga5 = "";
        if (editTextWaga != null)
            waga = editTextWaga.getText().toString();
        if (editTextWaga1 != null)
            waga1 = editTextWaga1.getText().toString();
        if (editTextWaga2 != null)
            waga2 = editTextWaga2.getText().toString();
        if (editTextWaga3 != null)
            waga3 = editTextWaga3.getText().toString();
        if (editTextWaga4 != null)
            waga4 = editTextWaga4.getText().toString();
        if (editTextWaga5 != null)
            waga5 = editTextWaga5.getText().toString();


        // The concatenation is empty only when all six fields are empty, so one filled field is
        // enough to pass this first check.
        String sWaga = waga + waga1 + waga2 + waga3 + waga4 + waga5;
        if (sWaga.isEmpty()) {
            Toast.makeText(getActivity(), "Wprowadź wagi.", Toast.LENGTH_SHORT).show();
        } else {
            boolean isAllFilled = true;
            // With "force_all_weighting" on, every fraction that sprawdzFrakcje shows needs a
            // weight, and the mixed weight is never required here. With fractions 1 and 3 shown
            // and waga3 empty, isAllFilled ends false.
            if (getForceAllWeighting()) {
                boolean[] toCompare = sprawdzFrakcje(nrlisty);
                if (!noPropertiesDone) {
                    isAllFilled = !(toCompare[1] && waga1.isEmpty());
                    if ((toCompare[2] && waga2.isEmpty())) isAllFilled = false;
                    if ((toCompare[3] && waga3.isEmpty())) isAllFilled = false;
                    if ((toCompare[4] && waga4.isEmpty())) isAllFilled = false;
                    if ((toCompare[5] && waga5.isEmpty())) isAllFilled = false;
                }
            }

            if (isAllFilled) {
                Long now = System.currentTimeMillis();
                // The trip id is the car code followed by the current epoch milliseconds, so "XXX"
                // and 12345 give "XXX12345". updatePosesjeIdKursu writes the same string into the
                // properties.
                String zapisCode = getKodSam() + now.toString();
                ContentValues values = new ContentValues();
                values.put("uniq_id", zapisCode);
                values.put("nr_listy", nrlisty);
                values.put("kod_skladowiska", kod_skladowiska);
                values.put("godzina", dataKursu);
                values.put("kod_sam", getKodSam());
                values.put("kod_odpadu", kod_odpadu);
                values.put("waga", waga);
                String wsp = "";
                values.put("licznik", wsp);
                // getGmina has to run before updatePosesjeIdKursu, because stamped properties no
                // longer match its selection.
                values.put("b_id_gm", getGmina());

                // The fraction code columns take the label texts set by ustawFrakcje, even for
                // fractions whose weight is empty.
                values.put("kod_odpadu1", getFrakcja(1));
                values.put("waga1", waga1);
                values.put("kod_odpadu2", getFrakcja(2));
                values.put("waga2", waga2);
                values.put("kod_odpadu3", getFrakcja(3));
                values.put("waga3", waga3);
                values.put("kod_odpadu4", getFrakcja(4));
                values.put("waga4", waga4);
                values.put("kod_odpadu5", getFrakcja(5));
                values.put("waga5", waga5);
                values.put("wyslano", 0);


                Uri uri = ProviderMD.KursySkladTMD.CONTENT_URI;
                Uri newUri = getActivity().getContentResolver().insert(uri, values);
                // The new row id is the last segment of the returned URI, and a value above zero
                // counts as success.
                String lastPathSegment = newUri.getLastPathSegment();
                Integer idInserted = Integer.valueOf(Integer.parseInt(lastPathSegment));

                if (idInserted > 0) {
                    // Stamping removes these properties from DumpsCheckFrag's done-without-dump
                    // count, which decides whether another trip may be added.
                    updatePosesjeIdKursu(zapisCode);
                    Toast.makeText(getActivity(), "Dodano kurs na składowisko", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent();
                    intent.setAction("pl.welvilor.dump");
                    getActivity().sendBroadcast(intent);
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
                    // Hides the soft keyboard from the focused view; with no focused view, a null
                    // token is passed.
                    imm.hideSoftInputFromWindow((getActivity().getCurrentFocus() == null) ? null : getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    tInterface.dumpWasAdded();


                    // The parent replaces this form with a fresh DumpsCheckFrag, so this call
                    // comes last.
                    dInterface.dumpWasAddedF();
                } else {
                    Toast.makeText(getActivity(), "Błąd! Nie dodano kursu.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(getActivity(), "Wprowadź wagi dla wszystkich frakcji.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Numbers 1 to 5 select a fraction label; any other number gives "".
     */
    private String getFrakcja(int nr) {
        String frakcja = "";

        switch (nr) {
            case 1:
                frakcja = ((TextView) getView().findViewById(R.id.TextViewFrakcja1)).getText().toString();
                break;
            case 2:
                frakcja = ((TextView) getView().findViewById(R.id.TextViewFrakcja2)).getText().toString();
                break;
            case 3:
                frakcja = ((TextView) getView().findViewById(R.id.TextViewFrakcja3)).getText().toString();
                break;
            case 4:
                frakcja = ((TextView) getView().findViewById(R.id.TextViewFrakcja4)).getText().toString();
                break;
            case 5:
                frakcja = ((TextView) getView().findViewById(R.id.TextViewFrakcja5)).getText().toString();
                break;
            default:
                break;
        }

        return frakcja;
    }

    private int updatePosesjeIdKursu(String id_kursu) {
        // Returns how many rows received id_kursu, which saveDumps ignores; the car filter uses
        // kodsamWykonujacy, not getKodSam.
        String where = "czyOk!= 0 AND (id_kursu2 ='' OR id_kursu2 IS NULL) AND id_listy = ? AND kod_sam= ?"; //posesje nie oznaczone jeszcze kursem, dla danej listy i danego samochodu

        ContentValues values = new ContentValues();
        values.put("id_kursu2", id_kursu);

        Uri uri = ProviderMD.PosesjeTMD.CONTENT_URI;
        int changed = getActivity().getContentResolver().update(uri, values, where, new String[]{nrlisty, kodsamWykonujacy});
        return changed;
    }

    private boolean getForceAllWeighting() {
        // Defaults to true when the preference is unset, so the all-fractions check applies unless
        // it is switched off.
        return PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean("force_all_weighting", true);
    }
}
