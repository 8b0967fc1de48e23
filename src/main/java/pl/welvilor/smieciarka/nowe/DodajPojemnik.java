/*
 * Lets the user add container records to the posesje table for one address on a route list, with
 * the address and list data taken from the launching intent's extras. onCreate reads the list date
 * to get the year and month, then branches on niezam. When niezam is "1", an AsyncTask fetches
 * per-type limits for nrkomp, the month, the year and the S/Z flag; only a non-empty result shows
 * the container panel, with a type spinner that copies the matching limit into the count field.
 * Otherwise the panel is shown at once with the type spinner and, when typ is "1", a fraction
 * spinner. On confirm, the selected type is read from the type adapter's cursor and the count from
 * etCount; the new rows are inserted, the last new row id is stored as id_actual in current
 * events, and the activity finishes.
 */
package pl.welvilor.smieciarka.nowe;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.Settings;
import pl.welvilor.smieciarka.domain.DataExchange;
import pl.welvilor.smieciarka.entities.LimitDlaPoj;
import pl.welvilor.smieciarka.entities.Parametry;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

/**
 * Activity for adding new container. Displays a dialog, which allows to choose
 * container type, fraction (if applicable) and number of containers to be added.
 */

@SuppressLint("NewApi")
public class DodajPojemnik extends ExtendedActivity {

    private String miasto;
    private String ulica;
    private String nr;
    /**
     * idListy selects the route row in getDataListy and is written to id_listy; completionDate,
     * when non-empty and not today's date, replaces the timestamp stored in godz_wyk.
     */
    private String idListy,completionDate;
    /**
     * kolej1 comes from the extras, while kolej2 is set to "1" in onCreate; both are copied
     * unchanged into each inserted row.
     */
    private String kolej1;
    private String kolej2;
    private SimpleCursorAdapter scaCntType;
    private SimpleCursorAdapter scaFractType;
    private String typ;
    private String CzySegregowane;
    /**
     * Set to "S" when CzySegregowane is non-empty and to "Z" otherwise; it is only sent as the
     * fourth parameter of the limit request.
     */
    private String zmieszaneCzySelektywne;
    /**
     * Read with getInt, so it is 0 when the extra is missing; it is stored as id_posesji on every
     * new row.
     */
    private int idpos;
    private String uIdListy;
    private String rok;
    private String miesiac;
    private String niezam,nrkomp;
    private Cursors cursors = new Cursors();
    /**
     * Holds the fetched limits only after a non-empty result arrives; the type spinner listener
     * reads it to fill etCount for the selected type.
     */
    private List<LimitDlaPoj> lsLimitDlaPojGlobal=null;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_new_container);
        // Keeps the screen on and the soft keyboard hidden while this dialog is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // When there are no extras, every field below keeps its default: null for the strings and
        // 0 for idpos.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.miasto = extras.getString("miasto");
            this.ulica = extras.getString("ulica");
            this.nr = extras.getString("nr");
            this.typ = extras.getString("typ");
            this.idListy = extras.getString("idListy");
            this.uIdListy = extras.getString("uIdListy");
            this.idpos = extras.getInt("idpos");
            this.kolej1 = extras.getString("kolej1");
            // kolej2 is not read from the extras; every record added here gets "1".
            this.kolej2 = "1";
            this.completionDate = extras.getString("completionDate");
            this.nrkomp = extras.getString("nrkomp");
            this.niezam = extras.getString("niezam");
            this.CzySegregowane = extras.getString("CzySegregowane");
        }

        Log.i("czek","add idpos:"+this.idpos);

        // Both null and "" give "Z", so only a non-empty CzySegregowane extra marks the request as
        // selective.
        if((CzySegregowane!=null) && (!CzySegregowane.isEmpty())){
            zmieszaneCzySelektywne="S";
        }
        else{
            zmieszaneCzySelektywne="Z";
        }

        String dataListy=this.getDataListy(idListy);

        // The date text is cut by position: characters 0 to 3 give the year, and characters 5 and
        // 6 give the month, parsed to an int so that "07" becomes "7".
        rok=dataListy.substring(0,4);
        miesiac=String.valueOf(Integer.parseInt(dataListy.substring(5,7)));

        // update text in layout - address of position
        updateAddress(this.miasto, this.ulica, this.nr);

        // Non-residential path: the panel stays hidden until the limit task finishes, and its
        // spinners are built in onPostExecute instead of here.
        if(niezam.equals("1")){
            DataLongOperationAsynchTask LongDataProcessingTask = new DataLongOperationAsynchTask();
            LongDataProcessingTask.execute(new String[] { nrkomp,miesiac,rok,zmieszaneCzySelektywne });
        }
        else{
            // Residential path: there are no limits, so the loading text and progress bar are
            // removed and the panel and both spinners are shown straight away.
            TextView tvGetLimits= (TextView) findViewById(R.id.tvGetLimits);
            ProgressBar pbGetLimits = (ProgressBar) findViewById(R.id.pbGetLimits);
            LinearLayout llPojemniki = (LinearLayout) findViewById(R.id.llPojemniki);
            tvGetLimits.setVisibility(View.GONE);
            pbGetLimits.setVisibility(View.GONE);
            llPojemniki.setVisibility(View.VISIBLE);
            this.setContainerTypeSpinner();
            this.setFractionTypeSpinner();
        }

    }


    /***
     * Description....: Get data listy from db for choosen nr
     */
    private String getDataListy(String A_Nr_Listy) {
        Uri lUri = ProviderMD.TrasyTableMetaData.CONTENT_URI;
        // The list number is concatenated into the selection unquoted, so the column is compared
        // as a bare literal.
        String lSqlFilter = "nr_listy=" + A_Nr_Listy;
        Cursor lCursor = getContentResolver().query(lUri, null, lSqlFilter,
                null, null);
        // Only the first matching row is used; getStringFromCursor returns "" when the query found
        // no rows.
        lCursor.moveToFirst();
        String lDataListy = this.cursors.getStringFromCursor(lCursor,
                "data_listy");
        lCursor.close();
        return lDataListy;
    }

    /**
     * Builds the type spinner for the limit path and hides the fraction layout with GONE, so it
     * also takes no space.
     */
    private void setContainerTypeSpinnerForNiezamieszkale(List<LimitDlaPoj> lsLimitDlaPoj){


        LinearLayout layoutSegregowane = (LinearLayout) findViewById(R.id.layoutSegregowane);
        layoutSegregowane.setVisibility(View.GONE);


        Uri lUriPoj = ProviderMD.PojemnikiTMD.CONTENT_URI;
        // Only container rows with pokaz equal to '1' are listed, ordered by typ_pojemnika.
        final Cursor lCursorPoj = getContentResolver().query(lUriPoj, null, "pokaz = '1'", null, "typ_pojemnika");
        // create simple cursor adapter
        String[] from = new String[] { "pojemnosc", "typ_pojemnika", "opis" };
        int[] to = new int[] { R.id.FirstText, R.id.SecondText, R.id.ThirdText };
        // The closed spinner uses the one-column row layout, which shows pojemnosc in FirstText,
        // while the dropdown uses the three-column layout to show capacity, type and description.
        this.scaCntType =
                new SimpleCursorAdapter(this,R.layout.listview_row1col, lCursorPoj, from, to);
        scaCntType.setDropDownViewResource(R.layout.listview_row3col);
        Spinner spCntType = (Spinner) findViewById(R.id.spinnerCntType);
        spCntType.setAdapter(this.scaCntType);

        spCntType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Moving the adapter cursor to the chosen row also sets the row that
                // addNewContainerNiezam later reads typ_pojemnika from.
                scaCntType.getCursor().moveToPosition(i);
                String typ = getStringFromCursor(scaCntType.getCursor(), "typ_pojemnika").trim();

                // Copies the ilosc of the first limit whose type equals the trimmed selected type
                // into the disabled count field. If no limit matches, the field keeps its previous
                // text.
                if(lsLimitDlaPojGlobal!=null && lsLimitDlaPojGlobal.size()>0){
                    for(int c=0;c<lsLimitDlaPojGlobal.size();c++){
                        if(lsLimitDlaPojGlobal.get(c).getTyp().equals(typ)){
                            ((EditText) findViewById(R.id.etCount)).setText(lsLimitDlaPojGlobal.get(c).getIlosc());
                            break;
                        }
                    }
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    /**
     * Same container query and column mapping as the limit path, but with no selection listener
     * and no change to the fraction layout.
     */
    private void setContainerTypeSpinner(){
        Uri lUriPoj = ProviderMD.PojemnikiTMD.CONTENT_URI;
        Cursor lCursorPoj = getContentResolver().query(lUriPoj, null, "pokaz = '1'", null, "typ_pojemnika");
        // create simple cursor adapter
        String[] from = new String[] { "pojemnosc", "typ_pojemnika", "opis" };
        int[] to = new int[] { R.id.FirstText, R.id.SecondText, R.id.ThirdText };
        this.scaCntType =
                new SimpleCursorAdapter(this,R.layout.listview_row1col, lCursorPoj, from, to);
        scaCntType.setDropDownViewResource(R.layout.listview_row3col);
        Spinner spCntType = (Spinner) findViewById(R.id.spinnerCntType);
        spCntType.setAdapter(this.scaCntType);
    }


    /***
     * Description....: Checks for existing containers by selecting distinct cnt types
     */
    private List<String> getExistingTypes() {
        List<String> typ = new ArrayList<String>();

        // The selection string is null and only selection arguments are given, in the order
        // idListy, ulica, miasto, nr, so how they filter rests with the provider behind
        // CONTENT_URI_special.
        Uri lUri = ProviderMD.PosesjeTMD.CONTENT_URI_special;
        String[] lWhereVals = new String[]{this.idListy, this.ulica, this.miasto, this.nr};

        Cursor lCursor = getContentResolver().query(lUri, null, null, lWhereVals, "_id");

        while (lCursor.moveToNext()) {
            String lTyp = this.getStringFromCursor(lCursor, "special_pojemnosc");
            // The contains check drops repeats while keeping the first-seen order, which follows
            // _id.
            if (!typ.contains(lTyp)) {
                typ.add(lTyp);
            }
        }

        lCursor.close();

        return typ;
    }


    /**
     * Same query as getExistingTypes, but it collects distinct typ_pojemnika values instead of
     * special_pojemnosc.
     */
    private List<String> getExistingTypesNiezamieszkale() {
        List<String> typ = new ArrayList<String>();

        Uri lUri = ProviderMD.PosesjeTMD.CONTENT_URI_special;
        String[] lWhereVals = new String[]{this.idListy, this.ulica, this.miasto, this.nr};

        Cursor lCursor = getContentResolver().query(lUri, null, null, lWhereVals, "_id");

        while (lCursor.moveToNext()) {
            String lTyp = this.getStringFromCursor(lCursor, "typ_pojemnika");
            if (!typ.contains(lTyp)) {
                typ.add(lTyp);
            }
        }

        lCursor.close();

        return typ;
    }


    /***
     * Description....: Gets count of all type records.
     */
    private int getAllTypesCount() {
        Uri lUri = ProviderMD.PojemnikiTMD.CONTENT_URI;
        // This forms valid SQL only when the selection is wrapped in parentheses, giving WHERE (
        // 1=1) GROUP BY (typ_pojemnika).
        String lSqlWhere = " 1=1) GROUP BY (typ_pojemnika";// appends a GROUP BY clause through the selection
        Cursor lCursor = getContentResolver().query(lUri, null, lSqlWhere, null, "typ_pojemnika");

        // Because of the grouping, the row count equals the number of distinct typ_pojemnika
        // values across all containers.
        int lAllTypesCount = lCursor.getCount();
        lCursor.close();
        return lAllTypesCount;
    }


    /***
     * Description....: Displays fraction spinner or hides the spinner layout and its text
     */
    private void setFractionTypeSpinner() {
        // Only typ "1" gets a fraction list, sorted by nazwa; any other value, including null,
        // hides the layout with INVISIBLE, so it still takes its space.
        if (typ != null && typ.equals("1")) {
            Uri lUri = ProviderMD.FrakcjeTMD.CONTENT_URI;
            Cursor lCursor = getContentResolver().query(lUri, null, null, null, "nazwa");

            // create simple cursor adapter
            String[] from = new String[]{"nazwa"};
            int[] to = new int[]{R.id.FirstText};
            scaFractType = new SimpleCursorAdapter(this, R.layout.listview_row1col, lCursor, from, to);
            scaFractType.setDropDownViewResource(R.layout.listview_row1col);
            Spinner spFractType = (Spinner) findViewById(R.id.spinnerFractType);
            spFractType.setAdapter(scaFractType);
        } else {
            LinearLayout layout = (LinearLayout) findViewById(R.id.layoutSegregowane);
            layout.setVisibility(View.INVISIBLE);
        }
    }

    /***
     * Description....: Update address text on the layout
     */
    private void updateAddress(String pMiasto, String pUlica, String pNr) {
        TextView tvMiasto = (TextView) findViewById(R.id.tvMiasto);
        TextView tvUlica = (TextView) findViewById(R.id.tvUlica);
        TextView tvNumer = (TextView) findViewById(R.id.tvNumer);

        tvMiasto.setText(pMiasto);
        tvUlica.setText(pUlica);
        tvNumer.setText(pNr);
    }


    /***
     * Description....: Add new container record
     */
    public void addNewContainerClick(View view) {
        EditText etCount = (EditText) findViewById(R.id.etCount);
        String lCntCount = etCount.getText().toString();


        // Blocks an empty count and a count that trims to "0" with a toast. In the limit path,
        // etCount is disabled, so its value there comes from the selected limit.
        if (!lCntCount.isEmpty() && !lCntCount.trim().equals("0")) {
            // The same niezam flag that chose the spinner setup in onCreate now chooses how the
            // records are written.
            if(niezam.equals("1")){
                addNewContainerNiezam(this.miasto, this.ulica, this.nr, this.idListy, this.uIdListy, this.idpos, this.kolej1, this.kolej2,this.completionDate);
            }
            else{
                addNewContainer(this.miasto, this.ulica, this.nr, this.idListy, this.uIdListy, this.idpos, this.kolej1, this.kolej2,this.completionDate);
            }

        } else {
            Toast.makeText(this, "Podaj ilość pojemników.", Toast.LENGTH_SHORT).show();
        }
    }


    @SuppressLint("NewApi")
    private Integer nrDomuToInt(String pNr) {
        // Trimming first stops leading spaces from turning into 'a' at index 0, which would give
        // 0; for example, " 12" becomes "12".
        pNr = pNr.trim();

        // replace all characters that are not digits with 'a'
        String lNr = pNr.replaceAll("[\\D]", "a");

        int lCharIdx = lNr.indexOf("a");
        int lWynik = 0;

        if (lCharIdx == -1) {
            if (!lNr.isEmpty()) {
                lWynik = Integer.parseInt(lNr);
            }
        } else if (lCharIdx != 0) {
            lWynik = Integer.parseInt(lNr.substring(0, lCharIdx));
        }

        return lWynik;
    }


    private String nrDomuRest(String pNr) {
        // Keeps everything except the digits, for example "12a" gives "a" and "7/3" gives "/"; the
        // text is not trimmed, so spaces stay.
        String lNr = pNr.replaceAll("[0-9]", "");
        return lNr;
    }


    private void addNewContainer(String A_Miasto, String A_Ulica, String A_Nr, String A_IdListy, String A_UIdListy, int A_IdPos, String A_Kolej1, String A_Kolej2,String A_completionDate) {
        ContentValues CV = new ContentValues();

        // godz_wyk defaults to now as MM/dd/yyyy HH:mm:ss. A non-empty completionDate that differs
        // from today's MM/dd/yyyy is stored as given instead.
        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        SimpleDateFormat df1 = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        Date dzis = new Date();
        String data_wyk = df.format(dzis);
        String data_wyk1 = df1.format(dzis);
        if (!data_wyk1.equals(A_completionDate) && (A_completionDate.length() > 0)) {
            data_wyk = A_completionDate;
        }

        Log.i("czek","add new idpos:"+A_IdPos);

        // Reads typ_pojemnika from whatever row the type adapter's cursor points at; it is "" when
        // the cursor has no rows.
        String lCntType = this.getStringFromCursor(scaCntType.getCursor(), "typ_pojemnika");
        lCntType = lCntType.trim();
        String lCntCount = ((EditText) findViewById(R.id.etCount)).getText().toString();

        // The count text has already passed the empty and "0" check in addNewContainerClick;
        // parseInt still throws on any text that is not an int.
        int lCount = Integer.parseInt(lCntCount);

        CV.put("id_posesji", A_IdPos);
        CV.put("unique_id_listy", A_UIdListy);
        CV.put("id_listy", A_IdListy);
        CV.put("kolejnosc", "");
        CV.put("ulica", A_Ulica);
        CV.put("miasto", A_Miasto);
        CV.put("nr", A_Nr);
        CV.put("ilosc_pojemnikow", "");
        CV.put("typ_pojemnika", lCntType);
        CV.put("pojemnosc", "");
        CV.put("informacja", "");
        CV.put("uwagi", "");
        // Residential rows start with ilosc_zabranych 1 and the work counters at "0", and
        // ilosc_max is 0 because no limit applies.
        CV.put("ilosc_zabranych", 1);
        CV.put("ilosc_zabr_work1", "0");
        CV.put("ilosc_zabr_work2", "0");
        CV.put("ilosc_zabr_work3", "0");
        CV.put("ilosc_zabr_work4", "0");
        CV.put("ilosc_zabr_work5", "0");
        CV.put("ilosc_wyd_work1", "0");
        CV.put("ilosc_wyd_work2", "0");
        CV.put("ilosc_wyd_work3", "0");
        CV.put("ilosc_wyd_work4", "0");
        CV.put("ilosc_wyd_work5", "0");
        CV.put("poj_wyd_work1", "");
        CV.put("poj_wyd_work2", "");
        CV.put("poj_wyd_work3", "");
        CV.put("poj_wyd_work4", "");
        CV.put("poj_wyd_work5", "");
        CV.put("poj_zabr_work1", "");
        CV.put("poj_zabr_work2", "");
        CV.put("poj_zabr_work3", "");
        CV.put("poj_zabr_work4", "");
        CV.put("poj_zabr_work5", "");
        CV.put("dl_geogr", "");
        CV.put("szer_geogr", "");
        CV.put("nr_rekordu", "");
        CV.put("kolej1", A_Kolej1);
        CV.put("kolej2", A_Kolej2);
        CV.put("opis_kol", "");
        CV.put("nazwa_kth", "");
        CV.put("czyOk", 0);
        CV.put("slownik_pos", 3);
        // The house number is stored split in two, the leading integer and the non-digit rest, for
        // example "12a" becomes 12 and "a".
        CV.put("special_nrdomu_int", nrDomuToInt(A_Nr));
        CV.put("special_nrdomu_str", nrDomuRest(A_Nr));
        CV.put("godz_wyk", data_wyk);
        CV.put("kod_sam", this.getKodSam());
        CV.put("nr_rej", this.getCarLicenseNr());
        CV.put("niezam", niezam);
        CV.put("nr_komp", nrkomp);
        CV.put("ilosc_max", 0);


        ContentResolver cr = getContentResolver();
        Uri lNewRecordUri;
        Uri lPosesja = ProviderMD.PosesjeTMD.CONTENT_URI;

        // Inserts lCount identical rows and stores each new id in turn. For a count of 3, three
        // rows are added and id_actual ends up holding the third id.
        for (int lIt = 0; lIt < lCount; lIt++) {
            lNewRecordUri = cr.insert(lPosesja, CV);
            // The new row id is taken from the last path segment of the URI that insert returns.
            int lNewIdPosition = Integer.parseInt(lNewRecordUri.getLastPathSegment());
            this.saveActualPosition(lNewIdPosition);
        }

        Toast.makeText(this, "Dodano pojemnik.", Toast.LENGTH_SHORT).show();
        finish();

    }


    /**
     * Unlike addNewContainer, this inserts a single row whose ilosc_max holds the requested count
     * and whose typk2limit repeats the selected type.
     */
    private void addNewContainerNiezam(String A_Miasto, String A_Ulica, String A_Nr, String A_IdListy, String A_UIdListy, int A_IdPos, String A_Kolej1, String A_Kolej2,String A_completionDate) {
        ContentValues CV = new ContentValues();

        SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        SimpleDateFormat df1 = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
        Date dzis = new Date();
        String data_wyk = df.format(dzis);
        String data_wyk1 = df1.format(dzis);
        if (!data_wyk1.equals(A_completionDate) && (A_completionDate.length() > 0)) {
            data_wyk = A_completionDate;
        }

        String lCntType = this.getStringFromCursor(scaCntType.getCursor(), "typ_pojemnika");
        lCntType = lCntType.trim();

        Log.i("limit2","typ:"+lCntType);

        String lCntCount = ((EditText) findViewById(R.id.etCount)).getText().toString();

        int lCount = Integer.parseInt(lCntCount);

        CV.put("id_posesji", A_IdPos);
        CV.put("unique_id_listy", A_UIdListy);
        CV.put("id_listy", A_IdListy);
        CV.put("kolejnosc", "");
        CV.put("ulica", A_Ulica);
        CV.put("miasto", A_Miasto);
        CV.put("nr", A_Nr);
        CV.put("ilosc_pojemnikow", "");
        CV.put("typ_pojemnika", lCntType);
        CV.put("pojemnosc", "");
        CV.put("informacja", "");
        CV.put("uwagi", "");
        // Limit-path rows start with ilosc_zabranych 0 and empty work counters, where the
        // residential path uses 1 and "0".
        CV.put("ilosc_zabranych", 0);
        CV.put("ilosc_zabr_work1", "");
        CV.put("ilosc_zabr_work2", "");
        CV.put("ilosc_zabr_work3", "");
        CV.put("ilosc_zabr_work4", "");
        CV.put("ilosc_zabr_work5", "");
        CV.put("ilosc_wyd_work1", "");
        CV.put("ilosc_wyd_work2", "");
        CV.put("ilosc_wyd_work3", "");
        CV.put("ilosc_wyd_work4", "");
        CV.put("ilosc_wyd_work5", "");
        CV.put("poj_wyd_work1", "");
        CV.put("poj_wyd_work2", "");
        CV.put("poj_wyd_work3", "");
        CV.put("poj_wyd_work4", "");
        CV.put("poj_wyd_work5", "");
        CV.put("poj_zabr_work1", "");
        CV.put("poj_zabr_work2", "");
        CV.put("poj_zabr_work3", "");
        CV.put("poj_zabr_work4", "");
        CV.put("poj_zabr_work5", "");
        CV.put("dl_geogr", "");
        CV.put("szer_geogr", "");
        CV.put("nr_rekordu", "");
        CV.put("kolej1", A_Kolej1);
        CV.put("kolej2", A_Kolej2);
        CV.put("opis_kol", "");
        CV.put("nazwa_kth", "");
        CV.put("czyOk", 0);
        CV.put("slownik_pos", 3);
        CV.put("special_nrdomu_int", nrDomuToInt(A_Nr));
        CV.put("special_nrdomu_str", nrDomuRest(A_Nr));
        CV.put("godz_wyk", data_wyk);
        CV.put("kod_sam", this.getKodSam());
        CV.put("nr_rej", this.getCarLicenseNr());
        CV.put("niezam", niezam);
        CV.put("nr_komp", nrkomp);
        CV.put("ilosc_max", lCount);
        CV.put("typk2limit", lCntType);


        ContentResolver cr = getContentResolver();
        Uri lNewRecordUri;
        Uri lPosesja = ProviderMD.PosesjeTMD.CONTENT_URI;

        // Only one insert here, regardless of the count, so id_actual points at this row.
        lNewRecordUri = cr.insert(lPosesja, CV);
        int lNewIdPosition = Integer.parseInt(lNewRecordUri.getLastPathSegment());
        this.saveActualPosition(lNewIdPosition);

        Toast.makeText(this, "Dodano pojemnik.", Toast.LENGTH_SHORT).show();
        finish();

    }

    /**
     * Description....: Updates the current_events table
     *
     * @param ID_wywazka id of the newly inserted record
     */
    private void saveActualPosition(int ID_wywazka) {
        Uri lUri = ProviderMD.CurrentEventsTableMetaData.CONTENT_URI;
        Cursor lCursor = getContentResolver().query(lUri,
                null, null, null, "id_actual");

        // If current events already has any row, the update has no selection, so every row gets
        // the new id_actual. An empty table gets its first row inserted instead.
        if (checkCursor(lCursor)) {
            ContentValues lCv = new ContentValues();
            lCv.put("id_actual", ID_wywazka);
            getContentResolver()
                    .update(lUri,
                            lCv,
                            null,
                            null);
        } else {
            ContentValues lCv = new ContentValues();
            lCv.put("id_actual", ID_wywazka);
            getContentResolver().insert(lUri, lCv);
        }
        lCursor.close();
    }

    private String getStringFromCursor(Cursor A_Cursor, String A_Kolumna) {
        String lString;
        // The caller must have positioned the cursor. A null or empty cursor gives "" instead of a
        // read.
        if (this.checkCursor(A_Cursor)) {
            lString = A_Cursor.getString(A_Cursor.getColumnIndex(A_Kolumna));
        } else {
            lString = "";
        }
        return lString;
    }

    private boolean checkCursor(Cursor A_Cursor) {
        // True only for a non-null cursor with at least one row.
        if (A_Cursor != null && A_Cursor.getCount() > 0) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.add_new_container, menu);
        return true;
    }


    private String getKodSam() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        // Falls back to "XXX" when no car code is saved, and getCarLicenseNr falls back to "----"
        // when no licence number is saved; both values go into every new row.
        String lCarCode = preferences.getString("car_code", "XXX");
        return lCarCode;
    }


    private String getCarLicenseNr() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        String lCarNr = preferences.getString("license_number", "----");
        return lCarNr;
    }


    /**
     * Handles the finish button click event.
     *
     * @param view Clicked view (not used).
     */
    public void finishActivity(View view) {
        // Closes the dialog without inserting anything.
        finish();
    }

    //BEGIN ASYNC TASK***************************************************************************************************
    private class DataLongOperationAsynchTask extends AsyncTask<String, Void, List<LimitDlaPoj>> {

        /**
         * Runs on the UI thread before the request, making the progress bar visible while
         * tvGetLimits is still shown.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ProgressBar pbGetLimits = (ProgressBar) findViewById(R.id.pbGetLimits);
            pbGetLimits.setVisibility(View.VISIBLE);
            Log.d("dajLimit", "pre execute");
        }

        @Override
        protected List<LimitDlaPoj> doInBackground(String... params) {

            try {
                Log.d("dajLimit", "start");

                // The parameter order must match the execute call in onCreate: nrkomp, month,
                // year, then the S/Z flag.
                String nrkomp = params[0];
                String miesiac = params[1];
                String rok = params[2];
                String zmieszaneCzySelektywne = params[3];

                List<LimitDlaPoj> lsLimitDlaPojList = new ArrayList<LimitDlaPoj>();

                // Web service address, password and main car code are read from Settings with this
                // activity as context before the DataExchange is built.
                Parametry lParametry = new Parametry();
                Settings lSettings = new Settings();
                lSettings.setContext(DodajPojemnik.this);
                lParametry.urlTransWS = lSettings.getWebServiceUrl();
                lParametry.psswdTransWS = lSettings.getWebServicePassword();
                lParametry.kodSam = lSettings.getMainCarCode();


                DataExchange pobierzLimityDlaKtr = new DataExchange(lParametry, DodajPojemnik.this);

                lsLimitDlaPojList = pobierzLimityDlaKtr.DajLimityDlaNrKompZaMiesiacDll(nrkomp, miesiac, rok, zmieszaneCzySelektywne);

                return lsLimitDlaPojList;
            } catch (Exception ex) {
                Log.d("dajLimit", "error:" + ex.getMessage());
            }
            return null;
        }

        @Override
        protected void onPostExecute(List<LimitDlaPoj> result) {
            try {
                Log.d("dajLimit", "post");
                TextView tvGetLimits = (TextView) findViewById(R.id.tvGetLimits);
                ProgressBar pbGetLimits = (ProgressBar) findViewById(R.id.pbGetLimits);
                LinearLayout llPojemniki = (LinearLayout) findViewById(R.id.llPojemniki);

                // Only a non-empty list opens the panel, disables manual count entry, stores the
                // limits for the spinner listener and builds the type spinner.
                if(result!=null && result.size()>0) {
                    tvGetLimits.setVisibility(View.GONE);
                    pbGetLimits.setVisibility(View.GONE);
                    llPojemniki.setVisibility(View.VISIBLE);
                    TextView smallText1b= (TextView) findViewById(R.id.smallText1b);
                    smallText1b.setText("Do odebrania jeszcze w tym miesiącu");

                    EditText etCount = (EditText) findViewById(R.id.etCount);
                    etCount.setEnabled(false);

                    lsLimitDlaPojGlobal=result;


                    setContainerTypeSpinnerForNiezamieszkale(result);

                }
                else{
                    // The panel stays hidden; a null result and an empty list each get their own
                    // message in tvGetLimits.
                    pbGetLimits.setVisibility(View.GONE);
                    tvGetLimits.setText(result == null ? "Nie udało się pobrać limitów." : "Ten kontrahent wykorzystać już wszystkie wywozy w tym miesiącu.");
                }

                for(int c=0;result!=null && c<result.size();c++){
                    Log.i("dajLimit", "typ:"+result.get(c).getTyp());
                    Log.i("dajLimit","ilosc:"+result.get(c).getIlosc());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                Log.d("dajLimit", ex.getMessage());
            }
        }
    }
    //END ASYNC TASK***************************************************************************************************

}
