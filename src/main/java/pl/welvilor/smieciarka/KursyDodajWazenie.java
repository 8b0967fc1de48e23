/*
 * Records a landfill trip with its weights for one collection list, then links the list's finished
 * properties to that trip. onCreate reads the list number and date from the intent and uses
 * sprawdzFrakcje to decide whether the list is mixed or segregated. It shows only the matching
 * weight rows, percentages and fraction names, then fills four spinners: landfill, last finished
 * address, visible waste codes and municipality. zapiszZmianyClick validates the weights, inserts
 * the trip row, stamps its uniq_id into the matching properties, broadcasts the dump action and
 * closes.
 */
package pl.welvilor.smieciarka;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Locale;

import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

@SuppressLint("SimpleDateFormat")
public class KursyDodajWazenie extends ExtendedActivity {

    public SimpleCursorAdapter scaSpinnerOstatnia;
    public SimpleCursorAdapter scaSpinnerKodSklad;
    /**
     * Whether the segregated section counts as shown; it starts false, so the first tap on its
     * button shows the section.
     */
    private boolean isOpenSeg = false;
    /**
     * Starts true, so the first tap on the mixed-waste button hides that row.
     */
    private boolean isOpenZmi = true;
    /**
     * Set in sprawdzFrakcje when a segregated list has no fraction counts. Nothing resets it, and
     * once set it makes zapiszZmianyClick skip the per-fraction weight check.
     */
    private boolean noPropertiesDone = false;
    public SimpleCursorAdapter scaSpinnerKodSmiec;
    public SimpleCursorAdapter scaSpinnerGmina;
    private Cursors cursors = new Cursors();
    private Errors errors = new Errors();

    /**
     * List number from the intent; every query here filters by it and the trip row stores it.
     */
    private String nrlisty = "";
    /**
     * Trip time written to godzina: either the current MM/dd/yyyy HH:mm:ss time or the completion
     * date passed in.
     */
    private String dataKursu = "";
    /**
     * Car code whose properties are linked to the trip. It falls back to the preferences car code
     * when the extra is absent or null, and stays empty when the intent has no extras.
     */
    private String kodsamWykonujacy = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.kursy_dodaj_wazenie);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            nrlisty = b.getString("nrlisty");
            String completionDate = b.getString("completionDate");
            // Bundle.getString with a default returns that default when the key is missing or maps
            // to null.
            kodsamWykonujacy = b.getString("kodsamWykonujacy", getKodSam());

            SimpleDateFormat sdf = new SimpleDateFormat(
                    "MM/dd/yyyy HH:mm:ss", Locale.US);
            SimpleDateFormat sdfDayOnly = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            java.util.Date date_ = new java.util.Date();
            dataKursu = sdf.format(date_);
            String dataDzisiaj = sdfDayOnly.format(date_);
            // A missing or empty completion date becomes the full current timestamp. That never
            // equals today's day-only string, so the next test copies dataKursu onto itself and it
            // is unchanged.
            if (completionDate == null || completionDate.isEmpty()) {
                completionDate = dataKursu;
            }
            // A completion date equal to today's MM/dd/yyyy keeps the full current timestamp; any
            // other non-empty value replaces dataKursu as given.
            if (!dataDzisiaj.equals(completionDate) && completionDate.length() > 0) {
                dataKursu = completionDate;
            }


        }

        errors.setContext(this);
        // The flags decide which weight rows and which expand button show; pokazProcenty then
        // reads the same list row again for the counts.
        boolean[] czyWybraneFrakcje = sprawdzFrakcje(nrlisty);
        pokazUkryjPola(czyWybraneFrakcje);
        pokazProcenty();

        Uri skladowiska_uri = ProviderMD.SkladowiskaTMD.CONTENT_URI;
        Cursor cSklad = this.getContentResolver().query(skladowiska_uri, null,
                null, null, "kod");

        String[] from = {"kod",
                "nazwa_pelna"};
        int[] to = {R.id.FirstText, R.id.SecondText};

        scaSpinnerKodSklad = new SimpleCursorAdapter(this,
                R.layout.listview_row2col_small, cSklad, from, to);
        scaSpinnerKodSklad
                .setDropDownViewResource(R.layout.listview_row2col_stretch);
        Spinner spinnerSklad = ((Spinner) findViewById(R.id.spinnerSklad));
        spinnerSklad.setAdapter(scaSpinnerKodSklad);

        Uri wykonanet_uri = ProviderMD.PosesjeTMD.CONTENT_URI;
        // Offers only finished properties of this list not yet linked to a trip, most recently
        // modified first, so the spinner's default entry is the last one done.
        String selection = "czyOk!= 0 AND (id_kursu2 ='' OR id_kursu2 IS NULL) AND "
                + "id_listy" + " = ?";
        Cursor cOstatnia = this.getContentResolver().query(wykonanet_uri, null, selection,
                new String[]{nrlisty}, "modified" + " DESC");
        String[] fromOstatnia = {"ulica",
                "nr", "godz_wyk"};
        int[] toOstatnia = {R.id.FirstText, R.id.SecondText, R.id.ThirdText};

        scaSpinnerOstatnia = new SimpleCursorAdapter(this,
                R.layout.listview_row3col_small, cOstatnia, fromOstatnia, toOstatnia);
        scaSpinnerOstatnia.setDropDownViewResource(R.layout.listview_row3bcol);
        Spinner spinnerOstatnia = ((Spinner) findViewById(R.id.spinnerAdres));
        spinnerOstatnia.setAdapter(scaSpinnerOstatnia);

        // ustawFrakcje sets the fraction labels whose text getFrakcja later stores as the fraction
        // waste codes, so they are in place before any save.
        ustawSpinnerOdpady();
        ustawFrakcje();
        ustawGmine();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.nowy_kurs_na_skladowisko, menu);
        return true;
    }

    @SuppressWarnings("UnusedAssignment")
    private boolean[] sprawdzFrakcje(String nrListy) {
        boolean[] czyWybraneFrakcje = new boolean[6];

        Uri trasypojemniki_uri = ProviderMD.TrasyTableMetaData.CONTENT_URI;
        String selection = "nr_listy" + "=?";
        Cursor cListy = this.getContentResolver().query(trasypojemniki_uri, null, selection,
                new String[]{nrListy}, "data_listy");

        cListy.moveToFirst();

        if (cursors.getIntFromCursor(cListy, "czysegreg") == 1) {
            czyWybraneFrakcje[0] = false;
            czyWybraneFrakcje[1] = cursors.getIntFromCursor(cListy,
                    "il_fra1") > 0;

            czyWybraneFrakcje[2] = cursors.getIntFromCursor(cListy,
                    "il_fra2") > 0;
            czyWybraneFrakcje[3] = cursors.getIntFromCursor(cListy,
                    "il_fra3") > 0;
            czyWybraneFrakcje[4] = cursors.getIntFromCursor(cListy,
                    "il_fra4") > 0;
            czyWybraneFrakcje[5] = cursors.getIntFromCursor(cListy,
                    "il_fra5") > 0;

            // A segregated list with no fraction counts at all gets every fraction row shown
            // instead, and noPropertiesDone records that case.
            if(!czyWybraneFrakcje[1] && !czyWybraneFrakcje[2] && !czyWybraneFrakcje[3] && !czyWybraneFrakcje[4] && !czyWybraneFrakcje[5]) {
                czyWybraneFrakcje[1] = true;
                czyWybraneFrakcje[2] = true;
                czyWybraneFrakcje[3] = true;
                czyWybraneFrakcje[4] = true;
                czyWybraneFrakcje[5] = true;
                noPropertiesDone = true;
            }
        } else {
            czyWybraneFrakcje[0] = true;
            czyWybraneFrakcje[1] = false;
            czyWybraneFrakcje[2] = false;
            czyWybraneFrakcje[3] = false;
            czyWybraneFrakcje[4] = false;
            czyWybraneFrakcje[5] = false;

        }

        cListy.close();
        return czyWybraneFrakcje;
    }

    @SuppressWarnings("UnusedAssignment")
    private float[] iloscNaFrakcji(String nrListy) {
        float[] ilosci = new float[6];

        Uri trasypojemniki_uri = ProviderMD.TrasyTableMetaData.CONTENT_URI;
        String selection = "nr_listy" + "=?";
        Cursor cListy = this.getContentResolver().query(trasypojemniki_uri, null, selection,
                new String[]{nrListy}, "data_listy");

        cListy.moveToFirst();

        ilosci[0] = cursors.getIntFromCursor(cListy,
                "il_zmiesz");
        ilosci[1] = cursors.getIntFromCursor(cListy,
                "il_fra1");
        ilosci[2] = cursors.getIntFromCursor(cListy,
                "il_fra2");
        ilosci[3] = cursors.getIntFromCursor(cListy,
                "il_fra3");
        ilosci[4] = cursors.getIntFromCursor(cListy,
                "il_fra4");
        ilosci[5] = cursors.getIntFromCursor(cListy,
                "il_fra5");

        cListy.close();
        return ilosci;
    }

    /**
     * Hides each weight row whose flag is false; rows with a true flag keep the visibility the
     * layout gives them.
     */
    private void pokazUkryjPola(boolean[] czyWybraneFrakcje) {
        LinearLayout llZmieszane = (LinearLayout) findViewById(R.id.llZmieszane);
        LinearLayout llFra1 = (LinearLayout) findViewById(R.id.llFra1);
        LinearLayout llFra2 = (LinearLayout) findViewById(R.id.llFra2);
        LinearLayout llFra3 = (LinearLayout) findViewById(R.id.llFra3);
        LinearLayout llFra4 = (LinearLayout) findViewById(R.id.llFra4);
        LinearLayout llFra5 = (LinearLayout) findViewById(R.id.llFra5);

        Button btRozwinZmieszane = (Button) findViewById(R.id.btRozwinZmieszane);
        Button btRozwinSegregowane = (Button) findViewById(R.id.btRozwinSegregowane);

        if (!czyWybraneFrakcje[0]) {
            llZmieszane.setVisibility(View.GONE);
        }

        if (!czyWybraneFrakcje[1]) {
            llFra1.setVisibility(View.GONE);
        }
        if (!czyWybraneFrakcje[2]) {
            llFra2.setVisibility(View.GONE);
        }
        if (!czyWybraneFrakcje[3]) {
            llFra3.setVisibility(View.GONE);
        }
        if (!czyWybraneFrakcje[4]) {
            llFra4.setVisibility(View.GONE);
        }
        if (!czyWybraneFrakcje[5]) {
            llFra5.setVisibility(View.GONE);
        }

        // A mixed list hides the segregated expand button, and any other list hides the mixed one.
        if (!czyWybraneFrakcje[0]) {
            btRozwinZmieszane.setVisibility(View.GONE);
        } else {
            btRozwinSegregowane.setVisibility(View.GONE);
        }

    }

    private void pokazProcenty() {

        TextView tvPercent1 = (TextView) findViewById(R.id.tvPercent1);
        TextView tvPercent2= (TextView) findViewById(R.id.tvPercent2);
        TextView tvPercent3 = (TextView) findViewById(R.id.tvPercent3);
        TextView tvPercent4 = (TextView) findViewById(R.id.tvPercent4);
        TextView tvPercent5 = (TextView) findViewById(R.id.tvPercent5);

        float[] ilosci = iloscNaFrakcji(nrlisty);
        // The percentages are shares of the five fraction counts only; il_zmiesz in index 0 is
        // left out. Example: counts 1, 1, 2, 0, 0 sum to 4, so the labels read 25.0%, 25.0%,
        // 50.0%, 0.0%, 0.0%. When all five are 0, the float division gives NaN and each label
        // reads NaN%.
        float iloscnaseg = ilosci[1] + ilosci[2] + ilosci[3] + ilosci[4] + ilosci[5];

        tvPercent1.setText((Float.toString(ilosci[1] / iloscnaseg * 100) + "%"));
        tvPercent2.setText((Float.toString(ilosci[2] / iloscnaseg * 100) + "%"));
        tvPercent3.setText((Float.toString(ilosci[3] / iloscnaseg * 100) + "%"));
        tvPercent4.setText((Float.toString(ilosci[4] / iloscnaseg * 100) + "%"));
        tvPercent5.setText((Float.toString(ilosci[5] / iloscnaseg * 100) + "%"));

    }

    /**
     * Fills the municipality spinner with each distinct b_id_gm among finished, unlinked
     * properties of this list. They are ordered by how many properties each has, so the default
     * selection is the most frequent municipality.
     */
    private void ustawGmine() {

        Uri wykonanet_uri = ProviderMD.PosesjeTMD.CONTENT_URI;
        // the closing parenthesis in the selection ends the provider's WHERE, so GROUP BY is appended
        String groupby = "(" + "b_id_gm";
        String selection = "czyOk" + "> 0 AND "
                + "(id_kursu2 ='' OR id_kursu2 IS NULL)" + " AND "
                + "id_listy" + " =?) "
                + " GROUP BY " + groupby;
        Cursor cOstatnia = this.getContentResolver().query(wykonanet_uri, null, selection,
                new String[]{this.nrlisty}, " count(" + "b_id_gm" + ") DESC");

        String[] fromOstatnia = {"b_id_gm"};
        int[] toOstatnia = {R.id.FirstText};
        scaSpinnerGmina = new SimpleCursorAdapter(this,
                R.layout.listrow_1col_pojemniki, cOstatnia, fromOstatnia,
                toOstatnia);
        scaSpinnerGmina
                .setDropDownViewResource(R.layout.listrow_1col_pojemniki);
        Spinner spinnerOstatnia = ((Spinner) findViewById(R.id.spinnerGmina));
        spinnerOstatnia.setAdapter(scaSpinnerGmina);
    }

    /**
     * Offers only waste codes whose pokaz is 1, the flag toggled on the waste-code screen, in
     * descending code order.
     */
    private void ustawSpinnerOdpady() {
        Uri odpady_uri = ProviderMD.OdpadyTMD.CONTENT_URI;
        Cursor cOdpady = this.getContentResolver().query(odpady_uri, null,
                "pokaz" + "= 1", null, "kod_odpadu" + " DESC");

        String[] fromOdpady = {"kod_odpadu",
                "nazwa_pelna"
        };

        int[] toOdpady = {R.id.FirstText, R.id.SecondText};

        scaSpinnerKodSmiec = new SimpleCursorAdapter(this,
                R.layout.listview_row2col_small, cOdpady, fromOdpady, toOdpady);
        scaSpinnerKodSmiec
                .setDropDownViewResource(R.layout.listview_row2col_stretch);
        Spinner spinnerOdpady = ((Spinner) findViewById(R.id.spinnerOdpady));
        spinnerOdpady.setAdapter(scaSpinnerKodSmiec);
    }

    /**
     * Uses the first five rows of the fractions table, ordered by _id, as the names of fractions 1
     * to 5 in that order. All five are read before any label is set, so an exception during the
     * reads is printed and leaves every label as the layout had it.
     */
    private void ustawFrakcje() {
        TextView tvFrakcja1 = (TextView) findViewById(R.id.TextViewFrakcja1);
        TextView tvFrakcja2 = (TextView) findViewById(R.id.TextViewFrakcja2);
        TextView tvFrakcja3 = (TextView) findViewById(R.id.TextViewFrakcja3);
        TextView tvFrakcja4 = (TextView) findViewById(R.id.TextViewFrakcja4);
        TextView tvFrakcja5 = (TextView) findViewById(R.id.TextViewFrakcja5);

        try {
            Uri nazwy_frakcji = ProviderMD.FrakcjeTMD.CONTENT_URI;
            Cursor cNazwyFrakcji = this.getContentResolver().query(nazwy_frakcji, null,
                    null, null, "_id");

            cNazwyFrakcji.moveToFirst();
            String nazwa1 = cursors.getStringFromCursor(cNazwyFrakcji,
                    "nazwa");

            cNazwyFrakcji.moveToNext();
            String nazwa2 = cursors.getStringFromCursor(cNazwyFrakcji,
                    "nazwa");

            cNazwyFrakcji.moveToNext();
            String nazwa3 = cursors.getStringFromCursor(cNazwyFrakcji,
                    "nazwa");

            cNazwyFrakcji.moveToNext();
            String nazwa4 = cursors.getStringFromCursor(cNazwyFrakcji,
                    "nazwa");

            cNazwyFrakcji.moveToNext();
            String nazwa5 = cursors.getStringFromCursor(cNazwyFrakcji,
                    "nazwa");

            tvFrakcja1.setText(nazwa1);
            tvFrakcja2.setText(nazwa2);
            tvFrakcja3.setText(nazwa3);
            tvFrakcja4.setText(nazwa4);
            tvFrakcja5.setText(nazwa5);

            cNazwyFrakcji.close();
        } catch (Exception e) {
            e.printStackTrace();

        }

    }

    /**
     * Toggles the segregated section; isOpenSeg holds its state because the view's visibility is
     * never read back.
     */
    public void rozwinSegregowaneClick(View v) {
        LinearLayout llSegregacja = (LinearLayout) findViewById(R.id.llSegregacja);
        if (!isOpenSeg) {
            llSegregacja.setVisibility(View.VISIBLE);
            isOpenSeg = true;
        } else {
            llSegregacja.setVisibility(View.GONE);
            isOpenSeg = false;
        }
    }

    /**
     * Same toggle for the mixed-waste row, tracked by isOpenZmi.
     */
    public void rozwinZmieszaneClick(View v) {
        LinearLayout llSegregacja = (LinearLayout) findViewById(R.id.llZmieszane);
        if (!isOpenZmi) {
            llSegregacja.setVisibility(View.VISIBLE);
            isOpenZmi = true;
        } else {
            llSegregacja.setVisibility(View.GONE);
            isOpenZmi = false;
        }
    }

    /**
     * Car code from the default shared preferences, or XXX when none is stored; it fills kod_sam
     * and starts uniq_id.
     */
    private String getKodSam() {
        return PreferenceManager.getDefaultSharedPreferences(this).getString("car_code", "XXX");
    }

    /**
     * Validates the weights, then saves the trip and links the properties; nothing is written when
     * validation fails.
     */
    public void zapiszZmianyClick(View v) {
        // Each value is read from the spinner's selected item, the adapter's cursor moved to the
        // selected row.
        Cursor c = (Cursor) ((Spinner) findViewById(R.id.spinnerSklad)).getSelectedItem();
        String kodSklad = cursors.getStringFromCursor(c, "kod");

        c = (Cursor) ((Spinner) findViewById(R.id.spinnerAdres)).getSelectedItem();
        String godzWyk = cursors.getStringFromCursor(c, "godz_wyk");

        c = (Cursor) ((Spinner) findViewById(R.id.spinnerOdpady)).getSelectedItem();
        String kodSmiec = cursors.getStringFromCursor(c, "kod_odpadu");

        c = (Cursor) ((Spinner) findViewById(R.id.spinnerGmina)).getSelectedItem();
        String kodGminy = cursors.getStringFromCursor(c, "b_id_gm");

        EditText etWaga = (EditText) findViewById(R.id.etWaga);
        EditText etWaga1 = (EditText) findViewById(R.id.etWaga1);
        EditText etWaga2 = (EditText) findViewById(R.id.etWaga2);
        EditText etWaga3 = (EditText) findViewById(R.id.etWaga3);
        EditText etWaga4 = (EditText) findViewById(R.id.etWaga4);
        EditText etWaga5 = (EditText) findViewById(R.id.etWaga5);


        String waga = etWaga.getText().toString();
        String waga1 = etWaga1.getText().toString();
        String waga2 = etWaga2.getText().toString();
        String waga3 = etWaga3.getText().toString();
        String waga4 = etWaga4.getText().toString();
        String waga5 = etWaga5.getText().toString();

        boolean ok = true;
        // The concatenation is empty only when all six fields are empty; one filled field, such as
        // waga1 "12", passes this test.
        String test = waga + waga1 + waga2 + waga3 + waga4 + waga5;
        if (test.isEmpty()) {
            Toast.makeText(this, "Wprowadź wagi.", Toast.LENGTH_SHORT).show();
            ok = false;
        } else {
            // With force_all_weighting on, which is the default, each fraction shown for a
            // segregated list needs its own weight. Mixed lists have fractions 1 to 5 off, so only
            // the test above applies to them.
            if (getForceAllWeighting()) {
                ok = true;
                // Calling sprawdzFrakcje again re-reads the list row and may set noPropertiesDone;
                // once it is set, no fraction weight is required.
                boolean[] frakcje = sprawdzFrakcje(nrlisty);
                if (!noPropertiesDone) {
                    if (frakcje[1] && waga1.isEmpty()) {
                        ok = false;
                    }

                    if (frakcje[2] && waga2.isEmpty()) {
                        ok = false;
                    }

                    if (frakcje[3] && waga3.isEmpty()) {
                        ok = false;
                    }

                    if (frakcje[4] && waga4.isEmpty()) {
                        ok = false;
                    }

                    if (frakcje[5] && waga5.isEmpty()) {
                        ok = false;
                    }
                }
            }

            if (ok) {

                Long t = System.currentTimeMillis();
                // Example: car code XXX saved at millisecond value t gives uniq_id "XXX" followed
                // by the digits of t. The same value becomes id_kursu2 on the linked properties.
                String uniqId = getKodSam() + t.toString();

                ContentValues cv = new ContentValues();
                cv.put("uniq_id", uniqId);
                cv.put("nr_listy", nrlisty);
                cv.put("kod_skladowiska", kodSklad);
                cv.put("godzina", dataKursu);
                cv.put("kod_sam", getKodSam());
                cv.put("kod_odpadu", kodSmiec);
                cv.put("waga", waga);
                cv.put("licznik", "");
                cv.put("b_id_gm", kodGminy);
                // The fraction waste codes are the label texts that ustawFrakcje set.
                cv.put("kod_odpadu1", getFrakcja(1));
                cv.put("waga1", waga1);
                cv.put("kod_odpadu2", getFrakcja(2));
                cv.put("waga2", waga2);
                cv.put("kod_odpadu3", getFrakcja(3));
                cv.put("waga3", waga3);
                cv.put("kod_odpadu4", getFrakcja(4));
                cv.put("waga4", waga4);
                cv.put("kod_odpadu5", getFrakcja(5));
                cv.put("waga5", waga5);
                cv.put("wyslano", 0);

                // The URI returned by the insert ends in the new row id; parsing it and checking
                // that it is above 0 decides success before any property is linked.
                int idKursuNaSkladowisko = Integer.valueOf(getContentResolver().insert(
                        ProviderMD.KursySkladTMD.CONTENT_URI, cv).getLastPathSegment());
                if (idKursuNaSkladowisko > 0) {
                    // Properties are linked only after the trip row exists, and by its uniq_id
                    // rather than the numeric row id.
                    updatePosesjeIdKursu(uniqId, godzWyk);
                    Toast.makeText(this, "Dodano kurs na składowisko", Toast.LENGTH_SHORT).show();

                    Intent intentShowDumpp = new Intent();
                    // Sent before finish so that any receiver registered for this action learns
                    // that a trip was added.
                    intentShowDumpp.setAction("pl.welvilor.dump");
                    sendBroadcast(intentShowDumpp);

                    finish();
                } else {
                    Toast.makeText(this, "Błąd! Nie dodano kursu.", Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, "Wprowadź wagi dla wszystkich frakcji.", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns the label text of fraction 1 to 5; any other number gives an empty string.
     */
    private String getFrakcja(int numer) {
        String result = "";
        switch (numer) {
            case 1:
                result = ((TextView) findViewById(R.id.TextViewFrakcja1)).getText().toString();
                break;
            case 2:
                result = ((TextView) findViewById(R.id.TextViewFrakcja2)).getText().toString();
                break;
            case 3:
                result = ((TextView) findViewById(R.id.TextViewFrakcja3)).getText().toString();
                break;
            case 4:
                result = ((TextView) findViewById(R.id.TextViewFrakcja4)).getText().toString();
                break;
            case 5:
                result = ((TextView) findViewById(R.id.TextViewFrakcja5)).getText().toString();
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Links every completed, unlinked property on this list for the performing car to this trip.
     * The filter uses kodsamWykonujacy from the intent (the tablet's car when the screen is not
     * told), while the trip row stores kod_sam from preferences.
     */
    private int updatePosesjeIdKursu(String idKursu, String godzina) {
        ContentValues cv = new ContentValues();

        cv.put("id_kursu2", idKursu);

        String whereClause = "czyOk" + "> 0 AND "
                + "(id_kursu2 ='' OR id_kursu2 IS NULL) AND "
                + "id_listy" + " =?"
                + " AND kod_sam=?";

        return getContentResolver().update(ProviderMD.PosesjeTMD.CONTENT_URI, cv, whereClause,
                new String[]{this.nrlisty, kodsamWykonujacy});
    }

    /**
     * Reads force_all_weighting, which is true when the preference was never stored.
     */
    private boolean getForceAllWeighting() {
        return PreferenceManager.getDefaultSharedPreferences(this)
                .getBoolean("force_all_weighting", true);
    }

    /**
     * Closes the screen without saving anything.
     */
    public void zakonczDzialanie(View v) {
        finish();
    }

}
