/*
 * Runs the property screen for one list, numerListy. A top spinner lists the list's streets, and a
 * bottom list shows the properties of the chosen street. Buttons record either one container count
 * (single-count mode) or counts across five fractions (worki mode), as chosen by
 * czyPokazywacWorki. Selecting a row loads it into aktualnaPosesja and fills the buttons, spinners
 * and remarks from it; each OK handler first copies the row into the history table, then writes
 * the realization through both PosesjeTMD special URIs and may step to the next property. The
 * selected property's _id is kept in the current-events table so list rebuilds can select it
 * again, and undo restores the newest history copy. A GPS listener with a 3-second timer shows the
 * nearest property, and camera results are stamped, thumbnailed and recorded using values parked
 * in shared preferences.
 */
package pl.welvilor.smieciarka;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.List;

import pl.welvilor.smieciarka.adapters.PosesjeBaseAdapter;
import pl.welvilor.smieciarka.adapters.PosesjeWorkiBaseAdapter;
import pl.welvilor.smieciarka.entities.Pojemniki;
import pl.welvilor.smieciarka.entities.Posesje;
import pl.welvilor.smieciarka.entities.Worki;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;
import android.widget.LinearLayout;
import android.text.Html;
import android.content.Intent;
import android.widget.Toast;
import android.content.ContentResolver;
import android.view.MotionEvent;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import pl.welvilor.smieciarka.tables.tableUstawienia;
import android.graphics.Color;
import android.widget.EditText;
import pl.welvilor.smieciarka.nowe.realizacja.dodaj_firme.DodajFirme;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.ThumbnailUtils;
import android.os.Environment;
import android.provider.MediaStore;
import com.example.android.listviewdragginganimation.ListViewDraggingAnimation;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import pl.welvilor.smieciarka.nowe.realizacja.dodaj_adres.DodajAdres;
import pl.welvilor.smieciarkafoto.FotoGallery;

/**
 * The activity keeps all of its state in fields. Listeners, the GPS timer and the save methods all
 * read and write actualClickIDPosesji, actualCickedViewPosition, aktualnaPosesja and the adapters,
 * so whenever the selection changes these must be updated together and in the order the selection
 * handlers use.
 */
@SuppressLint("NewApi")
public class PosesjeActivity extends ExtendedActivity {
    /**
     * Column-reading helper: getStringFromCursor, getIntFromCursor and getDoubleFromCursor take a
     * column name and read the cursor's current row, so callers must position the cursor first.
     */
    private Cursors cursors = new Cursors();
    /**
     * Receives exceptions through addToBase, with this screen's TAG and the name of the failing
     * method as the last two arguments.
     */
    private Errors errors = new Errors();
    /**
     * Source of every app setting read here, including worki mode, jump-next, container hint,
     * company control, the nearest-property timer, stamp size, bring-out-in-same and car code.
     */
    private Settings settings = new Settings();

    private String TAG = "Posesje";

    /**
     * Replaced in onCreate by the jump-next setting. When it is true, each OK press finishes by
     * calling podswietlListeNext, which moves the selection to the following property.
     */
    private boolean czyPrzeskakiwac = true;

    /**
     * Filled by pokazujWorki in worki mode with every container row, numbered by position; it
     * becomes null if that read fails.
     */
    public List<Pojemniki> pojemnikiAll = new ArrayList<Pojemniki>();

    /**
     * Local _id of the selected property, held as text. It stays empty until a row is selected or
     * loaded, and the OK and Niewyst handlers show a toast instead of saving while it is empty.
     */
    public String actualClickIDPosesji = "";

    /**
     * Row index of the selected property inside the bottom list's cursor. getPropertyId,
     * getRUOMPropertyId and dodajNowyPojemnik move that shared cursor to this index before reading
     * it.
     */
    public int actualCickedViewPosition = 0;

    /**
     * Tracks whether the extra top menu is expanded; pokazUkryjMenu flips it together with the
     * menu height.
     */
    public boolean czyMenuOtwarte = false;

    /**
     * Intent extras from the caller. numerListy selects the list in nearly every query.
     * CzySegregowane is written into the worki setting at start. CzyZatwierdzono only chooses the
     * save-route icon. The two Wykonujacy values take priority over the stored car code and
     * licence number.
     */
    public String numerListy="";
    public String CzyZatwierdzono="";
    public String CzySegregowane="";
    /**
     * The intent date, reformatted to MM/dd/yyyy in onCreate so it compares directly with today's
     * date in the same pattern when godz_wyk is chosen. Empty means the current time is used.
     */
    private String completionDate="";
    public String kodsamWykonujacy = "";
    public String nrrejWykonujacy = "";

    /**
     * Touch-down and touch-up coordinates shared by all count-button touch listeners. Because they
     * are shared, only one touch gesture at a time is tracked across all the count buttons.
     */
    public float Xpos=0;
    public float Ypos=0;
    public float Xpos2=0;
    public float Ypos2=0;
    /**
     * Pixel slack: a release less than tolerance/2 below the start counts as a tap or upward
     * swipe, and a release more than tolerance below counts as a downward swipe.
     */
    public float tolerance=20;

    public int progressBarStatus = 0;
    public Handler progressBarHandler = new Handler();
    ProgressDialog progressBar;

    /**
     * Items of the long-click dialog. Each long click replaces them with two or three entries, and
     * the choice index is mapped by position in that dialog.
     */
    private CharSequence[] opcjePosesji =
            {"Zrób zdjęcie",
                    "Oznacz do zabrania"};

    /**
     * Only the adapter for the active mode is ever created, so in the other mode this field stays
     * null and code touching it throws inside its try block.
     */
    private PosesjeBaseAdapter adapter_listy;
    private PosesjeWorkiBaseAdapter adapter_listy_worki;

    /**
     * Adapter of the top spinner. Its cursor row supplies the street and city used by
     * addNumberToProperty, zatwierdzCalaUlice and the undo path.
     */
    public SimpleCursorAdapter adres_adapter;
    public SimpleCursorAdapter sca;
    public SimpleCursorAdapter scaDis;
    /**
     * scaPoj serves single-count mode, and scaPoj1 to scaPoj5 serve the five worki fractions. Each
     * has its own cursor, and the OK handlers read typ_pojemnika from whatever row that cursor was
     * last moved to.
     */
    public SimpleCursorAdapter scaPoj;
    public SimpleCursorAdapter scaPoj1;
    public SimpleCursorAdapter scaPoj2;
    public SimpleCursorAdapter scaPoj3;
    public SimpleCursorAdapter scaPoj4;
    public SimpleCursorAdapter scaPoj5;
    public SimpleCursorAdapter scaStretch;
    /**
     * Remarks dictionary adapter for the active mode. updateDisorders reads dis_type and dis_text
     * from its cursor's current row.
     */
    public SimpleCursorAdapter scaUwagi;

    public Button okButton;
    public Button okButtonWorki;

    public Spinner spinner;
    public Spinner spinnerPoj;
    public Spinner spinnerPoj1;
    public Spinner spinnerPoj2;
    public Spinner spinnerPoj3;
    public Spinner spinnerPoj4;
    public Spinner spinnerPoj5;
    public Spinner spinnerDis;
    public Spinner spinnerUwagi;
    public ListView lv;
    public ListView lvUwagi;

    private LocationManager locationManager = null;
    private LocationListener locationListener = null;

    /**
     * Parsed from ilosc_max and niezam of the selected property by ustawWartosciPrzyciskow. Both
     * are reset to 0 when either value is missing or not a number.
     */
    private int currentLimit=0,useLimit=0;
    /**
     * Alpha prefix placed before the six hex digits built by IntegerToRgb for the fraction colours
     * handed to the worki list adapter. The button backgrounds use "#ff" instead.
     */
    private String topSmallsAlpha="#88";

    /**
     * Timestamp embedded in the photo file name. It is also stored in preferences so onPhotoTaken
     * can read it after the camera returns.
     */
    protected String dataNow = "";

    /**
     * Last fix received by MyLocationListener. The timer treats the starting pair (0.0, 0.0) as
     * "no fix yet", and the accuracy text stays "X" until the first fix arrives.
     */
    private Double GPScurrentLat=0.0;
    private Double GPScurrentLong=0.0;
    private String GPScurrentAccuracy="X";

    public Worki worki;

    /**
     * Screen-dim wake lock. It is created in onCreate, acquired in onResume and released in
     * onPause, so the screen is held on only while this activity is in the foreground.
     */
    private PowerManager.WakeLock wl;
    /**
     * Set to this activity in onCreate.
     */
    public Context mainView;
    /**
     * The property loaded for the current selection. Buttons, spinners and the save methods read
     * it, and the save methods update it in place after writing the database so no reload is
     * needed.
     */
    public Posesje aktualnaPosesja;

    protected TextView _field;
    protected ImageView _image;
    protected Button _button;
    /**
     * Full path of the photo being taken; onPhotoTaken reloads it from preferences instead of
     * trusting the field.
     */
    protected String _path;
    /**
     * True only while onPhotoTaken runs. onSaveInstanceState saves it, and onRestoreInstanceState
     * runs onPhotoTaken again when it was set.
     */
    protected boolean _taken;

    protected int _number;

    /**
     * Same text as the key written literally in onSaveInstanceState and onRestoreInstanceState.
     */
    protected static final String
            PHOTO_TAKEN 	= "photo_taken";

    public static String OnString = "Wł.";
    public static String OffString = "Wył.";

    /**
     * Builds the screen in a fixed order: read the extras, choose the layout, write the worki
     * setting from the extras, then set up the buttons, spinners and lists that branch on that
     * setting, and finally start GPS updates. Moving the ustawPokazywanieWorkow call later would
     * build controls for the wrong mode.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_posesje);

        // The lock is only created here; onResume, which always follows onCreate, acquires it.
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "DimScreen");

        errors.setContext(this);
        settings.setContext(this);
        mainView=this;

        //Pobieranie danych z poprzedniego okna
        boolean isPreview=false;
        // Missing extras leave numerListy and the other strings at their empty defaults, so the
        // queries then match no list.
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            numerListy = extras.getString("numerListy");
            CzyZatwierdzono = extras.getString("zatwierdzono");
            CzySegregowane = extras.getString("czysegreg");
            kodsamWykonujacy = extras.getString("kodsamWykonujacy");
            nrrejWykonujacy = extras.getString("nrrejWykonujacy");

            // getInt returns 0 when the key is absent, so only an explicit value of 1 selects the
            // read-only layout.
            int podglad = extras.getInt("podglad");

            //Sformatuj date
            String x = extras.getString("completionDate");

            // A null date and one shorter than 10 characters both leave completionDate empty,
            // which later means "use the current time".
            if(x==null)
                completionDate="";
            else if(x.length()>=10)
            {
                // Takes characters 5–6, 8–9 and 0–3, so a value beginning yyyy-MM-dd becomes
                // MM/dd/yyyy, the same pattern AktualizujIloscZabranych uses for today's date.
                completionDate = x.substring(5,7)+"/"+x.substring(8,10)+"/"+x.substring(0,4);
            }
            else
                completionDate="";

            if(podglad==1)
            {
                isPreview=true;
            }
        }

        // The layout is set a second time so the preview flag can choose the disabled variant.
        // Every findViewById below refers to the layout set here.
        if(isPreview)
            setContentView(R.layout.activity_posesje_disabled);
        else
            setContentView(R.layout.activity_posesje);

        //Ustaw dolna tabele
        definiujDolnaTabele();
        //Pobierz zachowanie z ustawien
        czyPrzeskakiwac = getJumpNextFromSettings();
        //Ustaw pokazywanie worków
        ustawPokazywanieWorkow(CzySegregowane);
        //Pokaz worki jesli są
        pokazujWorki();
        //Ustaw widocznosc frakcji
        enableFractionButtons();

        // History is emptied every time this screen opens, so undo can only reach realizations
        // recorded since then.
        wyczyscHistoriePosesji();

        //Dopisz liste miast i ulic do spinnera
        String[] argsAdres= new String[]{numerListy};
        // The list number is passed as selection args with no selection string. The provider's
        // handling of CONTENT_URI_special2 decides which street rows and count columns come back.
        Cursor adres_cursor = getContentResolver().query(ProviderMD.PosesjeTMD.CONTENT_URI_special2, null, null, argsAdres,null);

        String[] adres_from = new String[]{"miasto","ulica","countok","counter"};
        int[] adres_to = new int[]{R.id.FirstText,R.id.SecondText,R.id.ThirdText,R.id.FourthText};
        // Each street row fills four text views with city, street, countok and counter; the
        // dropdown uses a separate row layout.
        adres_adapter = new SimpleCursorAdapter(this, R.layout.spinner_adres, adres_cursor, adres_from, adres_to);
        adres_adapter.setDropDownViewResource(R.layout.posesje_list_view);

        spinner = (Spinner) findViewById(R.id.spinnerMiastoUlica);
        // After the adapter is attached, the selection is moved to the street of the property
        // saved in the current-events table, so the first list build lands on it.
        spinner.setAdapter(adres_adapter);

        //Przesuń adres
        spinner.setSelection(getTopSpinnerPosition(getActualPositionId()));

        //Wykonaj po kliknieciu w spinner
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            // Each street selection rebuilds the bottom list. City and street are read from the
            // adapter cursor's current row rather than from position, and a failure only prints a
            // stack trace.
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                Cursor cursor = adres_adapter.getCursor();
                int columnMIndex = cursor.getColumnIndex("miasto");
                int columnUIndex = cursor.getColumnIndex("ulica");

                try{
                    String miasto = cursor.getString(columnMIndex);
                    String ulica = cursor.getString(columnUIndex);
                    ustawDolnaTabelewzgledemGornej(ulica,miasto);
                }catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        //Jesli pokazujemy worki
        if(czyPokazywacWorki())
        {
            // Worki mode: five fraction spinners, each backed by its own query over containers
            // flagged pokaz = '1' and sorted by type. Separate cursors mean positioning one
            // fraction's cursor never moves another's.
            Uri CONTENT_URI_DICT = ProviderMD.PojemnikiTMD.CONTENT_URI;
            Cursor cursor = getContentResolver().query(CONTENT_URI_DICT, null, "pokaz = '1'", null,"typ_pojemnika");
            String[] from = new String[]{"pojemnosc","typ_pojemnika","opis"};
            int[] to = new int[]{R.id.FirstText,R.id.SecondText,R.id.ThirdText};
            scaPoj1 = new SimpleCursorAdapter(this, R.layout.spinner_frakcje, cursor, from, to);
            scaPoj1.setDropDownViewResource(R.layout.listview_3col_pojemniki);
            spinnerPoj1 = (Spinner) findViewById(R.id.spinnerPoj1);
            spinnerPoj1.setAdapter(scaPoj1);

            cursor = getContentResolver().query(CONTENT_URI_DICT, null, "pokaz = '1'", null,"typ_pojemnika");
            from = new String[]{"pojemnosc","typ_pojemnika","opis"};
            to = new int[]{R.id.FirstText,R.id.SecondText,R.id.ThirdText};
            scaPoj2 = new SimpleCursorAdapter(this, R.layout.spinner_frakcje, cursor, from, to);
            scaPoj2.setDropDownViewResource(R.layout.listview_3col_pojemniki);
            spinnerPoj2 = (Spinner) findViewById(R.id.spinnerPoj2);
            spinnerPoj2.setAdapter(scaPoj2);

            cursor = getContentResolver().query(CONTENT_URI_DICT, null, "pokaz = '1'", null,"typ_pojemnika");
            from = new String[]{"pojemnosc","typ_pojemnika","opis"};
            to = new int[]{R.id.FirstText,R.id.SecondText,R.id.ThirdText};
            scaPoj3 = new SimpleCursorAdapter(this, R.layout.spinner_frakcje, cursor, from, to);
            scaPoj3.setDropDownViewResource(R.layout.listview_3col_pojemniki);
            spinnerPoj3 = (Spinner) findViewById(R.id.spinnerPoj3);
            spinnerPoj3.setAdapter(scaPoj3);

            cursor = getContentResolver().query(CONTENT_URI_DICT, null, "pokaz = '1'", null,"typ_pojemnika");
            from = new String[]{"pojemnosc","typ_pojemnika","opis"};
            to = new int[]{R.id.FirstText,R.id.SecondText,R.id.ThirdText};
            scaPoj4 = new SimpleCursorAdapter(this, R.layout.spinner_frakcje, cursor, from, to);
            scaPoj4.setDropDownViewResource(R.layout.listview_3col_pojemniki);
            spinnerPoj4 = (Spinner) findViewById(R.id.spinnerPoj4);
            spinnerPoj4.setAdapter(scaPoj4);

            cursor = getContentResolver().query(CONTENT_URI_DICT, null, "pokaz = '1'", null,"typ_pojemnika");
            from = new String[]{"pojemnosc","typ_pojemnika","opis"};
            to = new int[]{R.id.FirstText,R.id.SecondText,R.id.ThirdText};
            scaPoj5 = new SimpleCursorAdapter(this, R.layout.spinner_frakcje, cursor, from, to);
            scaPoj5.setDropDownViewResource(R.layout.listview_3col_pojemniki);
            spinnerPoj5 = (Spinner) findViewById(R.id.spinnerPoj5);
            spinnerPoj5.setAdapter(scaPoj5);

            // The worki remarks spinner maps only dis_text, but updateDisorders still reads
            // dis_type from the same cursor rows.
            Uri CONTENT_URI_UWAGI_SHORT = ProviderMD.DisordersDictionaryTMD.CONTENT_URI;
            cursor = getContentResolver().query(CONTENT_URI_UWAGI_SHORT, null, null, null,"dis_text");
            from = new String[]{"dis_text"};
            to = new int[]{R.id.FirstText};
            scaUwagi = new SimpleCursorAdapter(this, R.layout.spinner_uwagi, cursor, from, to);
            scaUwagi.setDropDownViewResource(R.layout.listview_row1col);
            spinnerUwagi = (Spinner) findViewById(R.id.spinnerUwagiW);
            spinnerUwagi.setAdapter(scaUwagi);

            //Działania związane z workami
            Button okButton = (Button) findViewById(R.id.buttonTwoWorki2);
            // Long press resets the selected property without touching history. czyOk goes back to
            // 0 and id_kursu2, kod_sam and godz_wyk are cleared, so the next OK is treated as a
            // first realization by checkIfFixedOrNew.
            okButton.setOnLongClickListener(new View.OnLongClickListener(){
                public boolean onLongClick(View v){
                    try
                    {
                        ContentValues values = new ContentValues();
                        values.put("czyOk", 0);
                        values.put("id_kursu2", "");
                        values.put("kod_sam", "");
                        values.put("godz_wyk", "");
                        // Both URIs receive the same update; the realization saves and undo in
                        // this screen always write them as a pair.
                        getApplicationContext().getContentResolver().update(ProviderMD.PosesjeTMD.CONTENT_URI_special, values, "_id = '"+actualClickIDPosesji+"'", null);
                        getApplicationContext().getContentResolver().update(ProviderMD.PosesjeTMD.CONTENT_URI_special2, values, "_id = '"+actualClickIDPosesji+"'", null);
                        // Keeps the in-memory property consistent with the database before the
                        // done counter is recounted.
                        aktualnaPosesja.setPosesjeCzyOk(0);
                        aktualizujIloscZrealizowanych();
                    }
                    catch (Exception e)
                    {
                        errors.addToBase(1, "do", e.toString(), TAG, "buttonTwoWorki2LongClick");
                    }

                    return true;
                }
            });
        }
        else //Jesli nie pokazujemy worków
        {
            //Pobierz pojemniki
            Uri CONTENT_URI_DICT = ProviderMD.PojemnikiTMD.CONTENT_URI;

            String[] pojfrom;
            int[] pojto;
            String[] selectionArgs = new String[]{numerListy};

            //Czy sortować inaczej
            String sorto = "";
            // With the container-hint setting on, containers sort by the pojemnosc text. Otherwise
            // they sort by ilosc_w_trasie descending, then by pojemnosc as an integer, so 120
            // comes before 1100 instead of after it as in text order.
            if(getPodpowiadajPojemnikFromSettings())
                sorto = "pojemnosc";
            else
                sorto = "ilosc_w_trasie DESC, CAST(pojemnosc AS INTEGER)";

            // The list number is passed as selection args although the fixed selection has no
            // placeholder; the provider's query for this URI decides how it is used.
            Cursor cursor = getContentResolver().query(CONTENT_URI_DICT, null, "pokaz = '1'", selectionArgs,sorto);
            pojfrom = new String[]{"pojemnosc","typ_pojemnika","opis"};
            pojto = new int[]{R.id.FirstText,R.id.SecondText,R.id.ThirdText};
            scaPoj = new SimpleCursorAdapter(this, R.layout.listrow_1col_pojemniki, cursor, pojfrom, pojto);
            scaPoj.setDropDownViewResource(R.layout.listview_3col_pojemniki);
            spinnerPoj = (Spinner) findViewById(R.id.spinnerPojemnosc);
            spinnerPoj.setAdapter(scaPoj);

            Uri CONTENT_URI_DICT_u = ProviderMD.DisordersDictionaryTMD.CONTENT_URI;
            cursor = getContentResolver().query(CONTENT_URI_DICT_u, null, null, null,"dis_text");
            String[] disfrom = new String[]{"dis_text","dis_type"};
            int[] disto = new int[]{R.id.FirstText,R.id.SecondText};
            // In single-count mode the remarks spinner shows both dis_text and dis_type.
            scaUwagi = new SimpleCursorAdapter(this, R.layout.spinner_uwagi, cursor, disfrom, disto);
            scaUwagi.setDropDownViewResource(R.layout.listview_row2col);
            spinnerUwagi = (Spinner) findViewById(R.id.spinnerUwagi);
            spinnerUwagi.setAdapter(scaUwagi);

            Button okButton = (Button) findViewById(R.id.buttonOk);
            // Same reset as the worki long press, attached to the single-count OK button.
            okButton.setOnLongClickListener(new View.OnLongClickListener(){
                public boolean onLongClick(View v){
                    try
                    {
                        ContentValues values = new ContentValues();
                        values.put("czyOk", 0);
                        values.put("id_kursu2", "");
                        values.put("kod_sam", "");
                        values.put("godz_wyk", "");
                        getApplicationContext().getContentResolver().update(ProviderMD.PosesjeTMD.CONTENT_URI_special, values, "_id = '"+actualClickIDPosesji+"'", null);
                        getApplicationContext().getContentResolver().update(ProviderMD.PosesjeTMD.CONTENT_URI_special2, values, "_id = '"+actualClickIDPosesji+"'", null);
                        aktualnaPosesja.setPosesjeCzyOk(0);
                        aktualizujIloscZrealizowanych();
                    }
                    catch (Exception e)
                    {
                        errors.addToBase(1, "do", e.toString(), TAG, "buttonOkLongClick");
                    }

                    return true;
                }
            });
        }

        //Ustaw GPSa
        try
        {
            // GPS setup errors are swallowed, so the screen still works without location. When
            // setup fails, the nearest-property panel is never started.
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if(locationManager!=null)
            {
                locationListener = new MyLocationListener();
                // A minimum time and distance of 0 deliver every fix the GPS provider produces.
                locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                //Jesli ustawienia tego wymagaja uruchomic timer GPS
                if(settings.getShowNearestProperty())
                    StartGPSTimer();
            }
        }
        catch(Exception e)
        {
        }
    }

    /**
     * Re-acquires the wake lock, restarts GPS updates and the timer stopped in onPause, and then
     * refreshes whichever list adapter exists so changes made in other screens become visible.
     */
    @Override
    protected void onResume() {
        super.onResume();
        wl.acquire();
        if(locationManager!=null && locationListener!=null)
        {
            try
            {
                locationManager.requestLocationUpdates( LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                // Pending runs are removed first so only one timer chain exists, even if a run is
                // still queued.
                timerHandler.removeCallbacks(timerRunnable);
                if(settings.getShowNearestProperty())
                    StartGPSTimer();
            }
            catch(Exception e)
            {
            }
        }
        //Data do listy
        try
        {
            // In each mode one of the two adapters is null. Separate try blocks keep a failure on
            // one from skipping the refresh of the other.
            adapter_listy.newData();
        }
        catch(Exception e)
        {
        }
        try
        {
            adapter_listy_worki.newData();
        }
        catch(Exception e)
        {
        }
    }


    /**
     * Mirrors onResume: releases the wake lock, stops the timer chain and unsubscribes from GPS
     * while the screen is hidden.
     */
    @Override
    protected void onPause() {
        super.onPause();
        wl.release();
        timerHandler.removeCallbacks(timerRunnable);
        if(locationManager!=null && locationListener!=null)
            locationManager.removeUpdates(locationListener);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_posesje, menu);
        return true;
    }

    /**
     * Only onLocationChanged does any work; it stores the fix in the three fields the timer reads.
     */
    private class MyLocationListener implements LocationListener
    {
        @Override
        public void onProviderDisabled(String provider)
        {
        }
        @Override
        public void onProviderEnabled(String provider)
        {
        }
        @Override
        public void onStatusChanged(String provider, int status,
                                    Bundle extras)
        {
        }
        @Override
        public void onLocationChanged(Location location)
        {
            try
            {
                //Obsłuż lokalizację
                GPScurrentLat=location.getLatitude();
                GPScurrentLong=location.getLongitude();
                // Accuracy is kept as text because it is only displayed, wrapped in parentheses
                // with an "m" suffix.
                GPScurrentAccuracy = Float.toString(location.getAccuracy());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created while the activity is constructed, so the timer's posts run on the thread that owns
     * the views.
     */
    private Handler timerHandler = new Handler();

    // Every 3 seconds shows the nearest property of the list and its distance from the current GPS position
    private Runnable timerRunnable = new Runnable()
    {
        // With no fix yet, shows a searching message. Otherwise it asks the provider for the
        // nearest property using precomputed trig values for the current position, converts the
        // answer to metres and displays it. Either way it schedules itself again.
        @Override
        public void run()
        {
            Uri DIST_URI = ProviderMD.PosesjeTMD.CONTENT_URI_DISTANCES;
            String[] selArgs;
            String address, distance, accuracy;
            Cursor cursor;
            double coslat, coslong, sinlat, sinlong;

            Double latitude = GPScurrentLat;
            Double longitude = GPScurrentLong;

            // An exact zero for both coordinates is the initial field value and serves as the "no
            // fix" marker.
            if(latitude==0.0 && longitude==0.0)
            {
                TextView tv = (TextView) findViewById(R.id.tvGPShintAddress);
                TextView tvD = (TextView) findViewById(R.id.tvGPShintDistance);
                TextView tvA = (TextView) findViewById(R.id.tvGPShintAccuracy);
                tv.setText("Szukanie aktualnej pozycji GPS...");
                tvD.setText("");
                tvA.setText("");
            }
            else
            {
                coslat=Math.cos(deg2rad(latitude));
                sinlat=Math.sin(deg2rad(latitude));
                coslong=Math.cos(deg2rad(longitude));
                sinlong=Math.sin(deg2rad(longitude));

                // The sines and cosines are computed once here and handed to the provider in a
                // fixed order: cos long, cos lat, sin lat, sin long, then the list number. The
                // provider's query relies on this order.
                selArgs= new String[]{String.valueOf(coslong),String.valueOf(coslat),String.valueOf(sinlat),String.valueOf(sinlong),numerListy};
                cursor = getContentResolver().query(DIST_URI, null, null, selArgs, null);

                // Only the first row is read, so the provider's ordering decides which property
                // counts as nearest.
                cursor.moveToFirst();
                address = cursors.getStringFromCursor(cursor, "miasto");
                address += " " + cursors.getStringFromCursor(cursor, "ulica");
                address += " " + cursors.getStringFromCursor(cursor, "nr");

                // The provider returns the cosine of the central angle; convert it to metres
                double dl = cursors.getDoubleFromCursor(cursor, "distance");
                // Multiplying the angle in radians by the Earth's mean radius in metres gives the
                // arc length. Example: a cosine of 1.0 gives 0.0 m, and 0.99999 gives about
                // 0.00447 rad, roughly 28492 m.
                dl = Math.acos(dl);
                dl *= 6371000;
                // String.format uses the default locale, so the decimal separator may be a comma.
                distance = String.format("%.1f", dl);

                cursor.close();
                TextView tv = (TextView) findViewById(R.id.tvGPShintAddress);
                TextView tvD = (TextView) findViewById(R.id.tvGPShintDistance);
                TextView tvA = (TextView) findViewById(R.id.tvGPShintAccuracy);
                tv.setText(address);
                tvD.setText(distance+"m");
                tvA.setText("("+GPScurrentAccuracy+"m)");
            }

            // The run is rescheduled on both branches, so the chain keeps going every 3000 ms
            // until onPause or onResume removes it.
            timerHandler.postDelayed(this, 3000);
        }
    };



	/**
	 * Installs the click and long-click listeners on the bottom list. Both load the tapped row
	 * into the shared selection state in the same order: adapter highlight, _id, Posesje object,
	 * buttons, remarks, name, then the saved current position.
	 */
	private void definiujDolnaTabele() {
		lv = (ListView) findViewById(R.id.listViewPosesje);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String idPos = "";
				int idList = 0;
				// The adapter is chosen by mode because only one exists. _id is read as text for
				// queries and as an int for saveActualPosition.
				if(czyPokazywacWorki()) {
					adapter_listy_worki.setSelectedIndex(position);
					Cursor cur = adapter_listy_worki.getCursor();
					cur.moveToPosition(position);
					int id_listy = cur.getColumnIndex("_id");
					idPos = cur.getString(id_listy);
					idList = cur.getInt(id_listy);
				} else {
					adapter_listy.setSelectedIndex(position);
					Cursor cur = adapter_listy.getCursor();
					cur.moveToPosition(position);
					int id_listy = cur.getColumnIndex("_id");
					idPos = cur.getString(id_listy);
					idList = cur.getInt(id_listy);
				}
				Posesje posesja = utworzObiektPosesji(idPos);
				actualClickIDPosesji = idPos;
				aktualnaPosesja = posesja;
				actualCickedViewPosition = position;
				// ustawWartosciPrzyciskow, setUwagiDoPosesji and pokazNazweDoPosesji read
				// aktualnaPosesja and actualClickIDPosesji, so those fields must be assigned
				// before these calls.
				ustawWartosciPrzyciskow();
				setUwagiDoPosesji();
				pokazNazweDoPosesji(actualClickIDPosesji);
				// Persisting the id lets later list rebuilds, stepping and undo select this row
				// again.
				saveActualPosition(idList);
			}
		});
		// Repeats the click's selection steps, then opens a menu to take a photo, toggle the
		// pickup mark or, for some rows, delete the property.
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				String idPos = "";
				int idList = 0;
				if(czyPokazywacWorki()) {
					adapter_listy_worki.setSelectedIndex(position);
					Cursor cur = adapter_listy_worki.getCursor();
					cur.moveToPosition(position);
					int id_listy = cur.getColumnIndex("_id");
					idPos = cur.getString(id_listy);
					idList = cur.getInt(id_listy);
				} else {
					adapter_listy.setSelectedIndex(position);
					Cursor cur = adapter_listy.getCursor();
					cur.moveToPosition(position);
					int id_listy = cur.getColumnIndex("_id");
					idPos = cur.getString(id_listy);
					idList = cur.getInt(id_listy);
				}
				Posesje posesja = utworzObiektPosesji(idPos);
				actualClickIDPosesji = idPos;
				aktualnaPosesja = posesja;
				actualCickedViewPosition = position;
				ustawWartosciPrzyciskow();
				setUwagiDoPosesji();
				pokazNazweDoPosesji(actualClickIDPosesji);
				saveActualPosition(idList);
				// Only rows whose kolej2 equals "1" get the third, delete entry, so which == 2 can
				// only occur for them.
				if (aktualnaPosesja.getPosesjeKolejnosc2().equals("1")) {
					opcjePosesji = new CharSequence[] { 
							"Zr"+'\u00f3'+"b zdj"+'\u0119'+"cie", "Oznacz do zabrania", "Usu"+'\u0144'+" punkt odbioru" };
				} else {
					opcjePosesji = new CharSequence[] { 
							"Zr"+'\u00f3'+"b zdj"+'\u0119'+"cie", "Oznacz do zabrania" };
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(PosesjeActivity.this);
				builder.setTitle("OPCJE PUNKTU ODBIORU");
				builder.setItems(opcjePosesji, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// Stores the current display rotation (0 to 3) in preferences, where
							// SetProperRotation reads it, before the camera app takes over.
							int currentRotation = getWindowManager().getDefaultDisplay().getRotation();
							setCurrentRotation(currentRotation);
							// The property's id_posesji value becomes the last part of the photo
							// file name.
							startCameraActivity(aktualnaPosesja.getPosesjeRuomID());
							break;
						case 1:
							// Marks by the id_posesji column, not by the local _id.
							oznaczDoZabrania(aktualnaPosesja.getPosesjeRuomID(), numerListy);
							break;
						case 2:
							deleteAddedProperty(actualClickIDPosesji);
							break;
						}
					}});
				builder.create().show();
				// Returning true consumes the long press, so the ordinary click listener does not
				// also fire.
				return true;
			}
		});

	}

	/**
	 * Toggles oznacz_do_zabr for the property with the given id_posesji. The new value is written
	 * to every row with the same city, street and number on all lists that share this list's
	 * data_listy. Example: if lists 5 and 7 share the date, the update targets id_listy IN (5,7).
	 */
	private void oznaczDoZabrania(String posesjaId, String nrListy) {
		Uri adres_zapisany = ProviderMD.PosesjeTMD.CONTENT_URI;
		String strWidok = "id_posesji = " + posesjaId;
		Cursor cur = getContentResolver().query(adres_zapisany, null, strWidok, null, null);
		cur.moveToFirst();
		int czy_oznacz = cursors.getIntFromCursor(cur, "oznacz_do_zabr");
		String miasto = cursors.getStringFromCursor(cur, "miasto");
		String ulica = cursors.getStringFromCursor(cur, "ulica");
		String nr = cursors.getStringFromCursor(cur, "nr");
		cur.close();
		int nowa_wartosc_zabr = 0;
		// The new value is the opposite of the first matching row's value: 1 becomes 0, and
		// anything else becomes 1.
		if (czy_oznacz == 1) {
			nowa_wartosc_zabr = 0;
		} else {
			nowa_wartosc_zabr = 1;
		}
		Uri adres_zapisany_trasy = ProviderMD.TrasyTableMetaData.CONTENT_URI;
		String str_nrListy = "nr_listy=" + nrListy;
		Cursor curTrasa = getContentResolver().query(adres_zapisany_trasy, null, str_nrListy, null, null);
		curTrasa.moveToFirst();
		String data_listy = cursors.getStringFromCursor(curTrasa, "data_listy");
		String nrListyLista = "";
		curTrasa.close();
		String data_listy_query = "'" + data_listy + "'";
		String str_dataListy = "data_listy=" + data_listy_query;
		Cursor curListaDat = getContentResolver().query(adres_zapisany_trasy, null, str_dataListy, null, null);
		// Builds the list numbers with a trailing comma each, e.g. "5,7,"; the final comma is cut
		// off below when the parentheses are added.
		while (curListaDat.moveToNext()) {
			nrListyLista = nrListyLista + cursors.getStringFromCursor(curListaDat, "nr_listy")+",";
		}
		
		// When no route shares the date, nothing is updated and the list is not refreshed.
		if(nrListyLista != null && !nrListyLista.isEmpty()) {
			nrListyLista = "(" + nrListyLista.substring(0, nrListyLista.length()-1) + ")";
			curListaDat.close();
			ContentValues args = new ContentValues();
			args.put("oznacz_do_zabr", nowa_wartosc_zabr);
			// City, street and number are placed into the selection inside single quotes.
			getContentResolver().update(ProviderMD.PosesjeTMD.CONTENT_URI, 
					args, 
				"miasto" +" = '"+ miasto +"' AND "+
				"ulica" +" = '"+ ulica +"' AND "+
				"nr" +" = '"+ nr +"' AND "+
				"id_listy" + " IN "+ nrListyLista, null);
			// The active adapter reloads so the changed marker shows in the list.
			if(czyPokazywacWorki()) {
				adapter_listy_worki.newData();
			} else {
				adapter_listy.newData();
			}
		}
		
	}

	/**
	 * Rebuilds the bottom list for one street. It queries the street's properties sorted by nr,
	 * creates a fresh adapter for the active mode, and selects the saved current property if it
	 * lies on this street, otherwise the first row. It then refreshes the counter, buttons,
	 * headers, remarks and name, stores city, street and number in preferences, and always returns
	 * 100.
	 */
	private int ustawDolnaTabelewzgledemGornej(String ulica, String miasto) {
		try {

			int bottomSpinnerPosition = 0;
			// Computed with the same query as the list built below, so the index matches the new
			// adapter's rows.
			bottomSpinnerPosition = getBottomSpinnerPosition(miasto, ulica, getActualPositionId());
			Uri adres_zapisany = ProviderMD.PosesjeTMD.CONTENT_URI_special;
			String[] args = { numerListy, ulica, miasto, "%" };
			Cursor cur = getContentResolver().query(adres_zapisany, null, null, args, "nr");
			if(czyPokazywacWorki()) {
				adapter_listy_worki = new PosesjeWorkiBaseAdapter(this, cur);
				adapter_listy_worki.setListView(lv);
				// The worki adapter also needs the visible fractions and their colours to draw its
				// rows.
				adapter_listy_worki.setFractionArray(checkFractionToShow());
				adapter_listy_worki.setFractionColorsArray(fillColorsArray());
				lv.setAdapter(adapter_listy_worki);
				adapter_listy_worki.moveToSelectedIndex(bottomSpinnerPosition);
			} else {
				adapter_listy = new PosesjeBaseAdapter(this, cur);
				adapter_listy.setListView(lv);
				lv.setAdapter(adapter_listy);
				adapter_listy.moveToSelectedIndex(bottomSpinnerPosition);
			}

			// Position 0 means either that the saved id is the first row or that it is not on this
			// street. Both cases select the first row.
			if (bottomSpinnerPosition > 0) {
				actualCickedViewPosition = bottomSpinnerPosition;
				// Uses the saved id itself, which is the id found at that position.
				actualClickIDPosesji = Integer.toString(getActualPositionId());
				aktualnaPosesja = utworzObiektPosesji(actualClickIDPosesji);
			} else {
				if(czyPokazywacWorki()) {
					Cursor cur2 = adapter_listy_worki.getCursor();
					cur2.moveToFirst();
					actualClickIDPosesji = cursors.getStringFromCursor(cur2, "_id");
				} else {
					Cursor cur2 = adapter_listy.getCursor();
					cur2.moveToFirst();
					actualClickIDPosesji = cursors.getStringFromCursor(cur2, "_id");
				}
				aktualnaPosesja = utworzObiektPosesji(actualClickIDPosesji);
			}

			
			// These calls depend on aktualnaPosesja and actualClickIDPosesji, which both branches
			// above have just set.
			aktualizujIloscZrealizowanych();
			ustawWartosciPrzyciskow();
			ustawNaglowkiTabeliPosesji();
			setUwagiDoPosesji();
			pokazNazweDoPosesji(actualClickIDPosesji);
			// The last city, street and house number go to the default preferences under lv_city,
			// lv_street and lv_home_nr.
			setStringPrf("lv_city", miasto);
			setStringPrf("lv_street", ulica);
			setStringPrf("lv_home_nr", aktualnaPosesja.getPosesjeNrDomu());

		} catch (Exception e) {
			errors.addToBase(1, "do", e.toString(), TAG, "ustawDolnaTabelewzgledemGornej");
		}
		return 100;
	}

	/**
	 * commit writes synchronously, so the value is stored when this method returns.
	 */
	private void setStringPrf(String pref, String val) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(pref, val);
		editor.commit();
	}

	/**
	 * Button handler for the photo; unlike the long-click path, it does not store the display
	 * rotation first.
	 */
	public void takePhotoClick(View v) {
		startCameraActivity(aktualnaPosesja.getPosesjeRuomID());
	}


	/**
	 * Deletes the row by local _id and reloads the active adapter so the row disappears.
	 */
	private void deleteAddedProperty(String posesjaId) {
		Uri adres_posesje = ProviderMD.PosesjeTMD.CONTENT_URI;
		String string = "_id" + "="+ posesjaId;
		getContentResolver().delete(adres_posesje, string, null);
		if(czyPokazywacWorki()) {
			adapter_listy_worki.newData();
		} else {
			adapter_listy.newData();
		}
	}

	/**
	 * Deletes every row of the history table.
	 */
	private void wyczyscHistoriePosesji() {
		Uri adres_zapisany = ProviderMD.PosesjeHistoriaTMD.CONTENT_URI;
		getContentResolver().delete(adres_zapisany, null, null);
	}

	/**
	 * Shows or collapses each fraction's button and spinner according to checkFractionToShow.
	 * Visible views share the width by weight 1, and hidden ones get width 0. Fractions 1 to 4
	 * each have a divider view 3 px wide when shown; fraction 5 has none.
	 */
	private void enableFractionButtons() {
		try {
			int[] fractArray = checkFractionToShow();
			Button poj1 = (Button) findViewById(R.id.buttonOneWorki);
			Button poj2 = (Button) findViewById(R.id.buttonTwoWorki);
			Button poj3 = (Button) findViewById(R.id.buttonThreeWorki);
			Button poj4 = (Button) findViewById(R.id.buttonFourWorki);
			Button poj5 = (Button) findViewById(R.id.buttonFiveWorki);
			Spinner spin1 = (Spinner) findViewById(R.id.spinnerPoj1);
			Spinner spin2 = (Spinner) findViewById(R.id.spinnerPoj2);
			Spinner spin3 = (Spinner) findViewById(R.id.spinnerPoj3);
			Spinner spin4 = (Spinner) findViewById(R.id.spinnerPoj4);
			Spinner spin5 = (Spinner) findViewById(R.id.spinnerPoj5);
			TextView big1 = (TextView) findViewById(R.id.BigLine1);
			TextView big2 = (TextView) findViewById(R.id.tvGetLimits);
			TextView big3 = (TextView) findViewById(R.id.BigLine3);
			TextView big4 = (TextView) findViewById(R.id.BigLine4);
			LinearLayout.LayoutParams layoutActiveParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			layoutActiveParams.weight = 1.0f;
			LinearLayout.LayoutParams layoutNotActiveParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
			LinearLayout.LayoutParams txtViewLayoutParams = new LinearLayout.LayoutParams(3, LinearLayout.LayoutParams.MATCH_PARENT);
			// A failed route query leaves fractArray all zero, which collapses all five fractions.
			if (fractArray[0] == 1) {
				poj1.setLayoutParams(layoutActiveParams);
				spin1.setLayoutParams(layoutActiveParams);
				big1.setLayoutParams(txtViewLayoutParams);
			} else {
				poj1.setLayoutParams(layoutNotActiveParams);
				spin1.setLayoutParams(layoutNotActiveParams);
				big1.setLayoutParams(layoutNotActiveParams);
			}
			if (fractArray[1] == 1) {
				poj2.setLayoutParams(layoutActiveParams);
				spin2.setLayoutParams(layoutActiveParams);
				big2.setLayoutParams(txtViewLayoutParams);
			} else {
				poj2.setLayoutParams(layoutNotActiveParams);
				spin2.setLayoutParams(layoutNotActiveParams);
				big2.setLayoutParams(layoutNotActiveParams);
			}
			if (fractArray[2] == 1) {
				poj3.setLayoutParams(layoutActiveParams);
				spin3.setLayoutParams(layoutActiveParams);
				big3.setLayoutParams(txtViewLayoutParams);
			} else {
				poj3.setLayoutParams(layoutNotActiveParams);
				spin3.setLayoutParams(layoutNotActiveParams);
				big3.setLayoutParams(layoutNotActiveParams);
			}
			if (fractArray[3] == 1) {
				poj4.setLayoutParams(layoutActiveParams);
				spin4.setLayoutParams(layoutActiveParams);
				big4.setLayoutParams(txtViewLayoutParams);
			} else {
				poj4.setLayoutParams(layoutNotActiveParams);
				spin4.setLayoutParams(layoutNotActiveParams);
				big4.setLayoutParams(layoutNotActiveParams);
			}
			if (fractArray[4] == 1) {
				poj5.setLayoutParams(layoutActiveParams);
				spin5.setLayoutParams(layoutActiveParams);
			} else {
				poj5.setLayoutParams(layoutNotActiveParams);
				spin5.setLayoutParams(layoutNotActiveParams);
			}
		} catch (Exception e) {
			errors.addToBase(1, "do", e.toString(), TAG, "enableFractionButtons");
		}
	}

	/**
	 * Builds the five fraction colours from the FrakcjeTMD rows with kod_odpadu "1" to "5", each
	 * with the topSmallsAlpha prefix. A failed lookup leaves 0 for that entry.
	 */
	private int[] fillColorsArray() {
		int[] tab = new int[5];
		try {
			tab[0] = pobierzKolorWorka(topSmallsAlpha, "1");
			tab[1] = pobierzKolorWorka(topSmallsAlpha, "2");
			tab[2] = pobierzKolorWorka(topSmallsAlpha, "3");
			tab[3] = pobierzKolorWorka(topSmallsAlpha, "4");
			tab[4] = pobierzKolorWorka(topSmallsAlpha, "5");
			Log.i("color", Integer.toString(tab[0]));
			Log.i("color", Integer.toString(tab[1]));
			Log.i("color", Integer.toString(tab[2]));
			Log.i("color", Integer.toString(tab[3]));
			Log.i("color", Integer.toString(tab[4]));
		} catch(Exception e) {
			errors.addToBase(1, "do", e.toString(), TAG, "fillColorsArray");
		}
		return tab;
	}


	/**
	 * Reads the flags frakcja1 to frakcja5 from this list's route row (the first by _id); a flag
	 * of 1 shows that fraction. With no route row the array stays all zero.
	 */
	private int[] checkFractionToShow() {
		String ID = "_id";
		int[] tab = new int[5];
		try {
			Uri adres_zapisany = ProviderMD.TrasyTableMetaData.CONTENT_URI;
			// The list number is compared as a quoted string here, unlike in oznaczDoZabrania.
			String nr_listy = "nr_listy" + "='" + numerListy + "'";
			Cursor cur = getContentResolver().query(adres_zapisany, null, nr_listy, null, ID);
			if (checkCursor(cur)) {
				cur.moveToFirst();
				tab[0] = cursors.getIntFromCursor(cur, "frakcja1");
				tab[1] = cursors.getIntFromCursor(cur, "frakcja2");
				tab[2] = cursors.getIntFromCursor(cur, "frakcja3");
				tab[3] = cursors.getIntFromCursor(cur, "frakcja4");
				tab[4] = cursors.getIntFromCursor(cur, "frakcja5");
				// no fraction configured for the list: show all of them
				if (tab[0] + tab[1] + tab[2] + tab[3] + tab[4] == 0) {
					tab[0] = 1;
					tab[1] = 1;
					tab[2] = 1;
					tab[3] = 1;
					tab[4] = 1;
				}
			}
			cur.close();
		} catch (Exception e) {
			errors.addToBase(1, "do", e.toString(), TAG, "checkFractionToShow");
		}
		return tab;
	}

	/**
	 * Keeps a single current-position value. It updates every existing row of the table, or
	 * inserts the first row when the table is empty. getActualPositionId reads the value back.
	 */
	private void saveActualPosition(int idList) {
		try {
			Uri adres_zapisany = ProviderMD.CurrentEventsTableMetaData.CONTENT_URI;
			Cursor cur = getContentResolver().query(adres_zapisany, null, null, null, "id_actual");
			// checkCursor is false for a null or empty cursor, which chooses the insert branch.
			if (checkCursor(cur)) {
				ContentValues values = new ContentValues();
				values.put("id_actual", idList);
				getContentResolver().update(adres_zapisany, values, null, null);
			} else {
				ContentValues values = new ContentValues();
				values.put("id_actual", idList);
				getContentResolver().insert(adres_zapisany, values);
			}
			cur.close();
		} catch (Exception e) {
			errors.addToBase(1, "do", e.toString(), TAG, "saveActualPosition");
		}
	}

	/**
	 * Reads id_actual from the first row sorted by id_actual. An exception leaves 0, and the
	 * position searches then fall back to index 0.
	 */
	private int getActualPositionId() {
		int id = 0;
		try {
			Uri adres_zapisany = ProviderMD.CurrentEventsTableMetaData.CONTENT_URI;
			Cursor cur = getContentResolver().query(adres_zapisany, null, null, null, "id_actual");
			cur.moveToFirst();
			id = cursors.getIntFromCursor(cur, "id_actual");
			cur.close();
		} catch (Exception e) {
			errors.addToBase(1, "do", e.toString(), TAG, "getActualPositionId");
		}
		return id;
	}

	/**
	 * Finds the top-spinner index for a property. It looks up the property's city and street,
	 * lists this list's distinct street/city pairs ordered by kolej1, miasto, ulica, and returns
	 * the index of the matching pair, or 0 when there is none. The index is only right if the top
	 * spinner's cursor lists the pairs in the same order.
	 */
	private int getTopSpinnerPosition(int posesjaId) {
		int position = 0;
		try {
			Uri adres_zapisany = ProviderMD.PosesjeTMD.CONTENT_URI;
			String strWidok = "_id= " + posesjaId;
			Cursor cur = getContentResolver().query(adres_zapisany, null, strWidok, null, "_id");
			cur.moveToFirst();
			String miasto = cursors.getStringFromCursor(cur, "miasto");
			String ulica = cursors.getStringFromCursor(cur, "ulica");
			cur.close();
			// the selection closes the parenthesis added around it to append a GROUP BY clause
			String stringQuery = "id_listy" + "= '" + numerListy + "') GROUP BY " + "(" + "ulica" + ")," + "(" + "miasto";
			Cursor cusMiasto = getContentResolver().query(adres_zapisany, null, stringQuery, null, "kolej1" + "," + "miasto" + ","+ "ulica");
			while (cusMiasto.moveToNext()) {
				String mTempMiasto = cursors.getStringFromCursor(cusMiasto, "miasto");
				String mTempUlica = cursors.getStringFromCursor(cusMiasto, "ulica");
				// Exact, case-sensitive match on both names; the first match ends the search.
				if ((mTempMiasto.equals(miasto)) && (mTempUlica.equals(ulica))) {
					position = cusMiasto.getPosition();
					break;
				}
			}
			cusMiasto.close();
		} catch (Exception e) {
			errors.addToBase(1, "do", e.toString(), TAG, "getTopSpinnerPosition");
		}
		return position;
	}

	/**
	 * Returns the index of actualPositionId within the street's property list, or 0 when it is
	 * absent. It uses the same URI, arguments and nr ordering as ustawDolnaTabelewzgledemGornej,
	 * so the index matches the list adapter.
	 */
	private int getBottomSpinnerPosition(String miasto, String ulica, int actualPositionId) {
		int position = 0;
		try {
			Uri adres_zapisany = ProviderMD.PosesjeTMD.CONTENT_URI_special;
			String[] args = { numerListy, ulica, miasto, "%" };
			Cursor cur = getContentResolver().query(adres_zapisany, null, null,args, "nr");
			while (cur.moveToNext()) {
				int mPosesjaId = cursors.getIntFromCursor(cur, "_id");
				if (actualPositionId == mPosesjaId) {
					position = cur.getPosition();
					break;
				}
			}
			cur.close();
		} catch (Exception e) {
			errors.addToBase(1, "do", e.toString(), TAG, "getBottomSpinnerPosition");
		}
		return position;
	}

	/**
	 * Header texts follow the mode so they match the columns the active adapter draws.
	 */
	private void ustawNaglowkiTabeliPosesji() {
		try {
			TextView firstHead = (TextView) findViewById(R.id.FirstHeader);
			TextView secondHead = (TextView) findViewById(R.id.SecondHeader);
			TextView thirdHead = (TextView) findViewById(R.id.ThirdHeader);
			if(czyPokazywacWorki()) {
				firstHead.setText("Nr domu");
				secondHead.setText("Zrealizowano");
				thirdHead.setText("Wyd./Zab.");
			} else {
				firstHead.setText("Nr domu");
				secondHead.setText("Pojemno"+'\u015b'+'\u0107');
				thirdHead.setText("Zabrano");
			}
		} catch (Exception e) {
			errors.addToBase(1, "do", e.toString(), TAG, "ustawNaglowkiTabeliPosesji");
		}
	
	}

	
	
	/**
	 * Fills the count controls from aktualnaPosesja. Worki mode shows the five taken counts and
	 * points each fraction spinner at its stored type. Single-count mode shows the taken count,
	 * capped at ilosc_max for niezam rows under company control, and points the container spinner
	 * at the stored type. The issued/taken toggle is reset to its taken state every time.
	 */
	private void ustawWartosciPrzyciskow(){
		try{
			// Both limits fall back to 0 if either field is missing or not a number.
			currentLimit = Integer.parseInt(aktualnaPosesja.getIloscMax());
			useLimit = Integer.parseInt(aktualnaPosesja.getNiezamieszkala());
		} catch(Exception e){
			currentLimit = 0;
			useLimit = 0;
		}
			try{ 
				if (czyPokazywacWorki() == true){
					String iloscWorkow1 = aktualnaPosesja.getPosesjeIloscZabranych1();
					String iloscWorkow2 = aktualnaPosesja.getPosesjeIloscZabranych2();
					String iloscWorkow3 = aktualnaPosesja.getPosesjeIloscZabranych3();
					String iloscWorkow4 = aktualnaPosesja.getPosesjeIloscZabranych4();
					String iloscWorkow5 = aktualnaPosesja.getPosesjeIloscZabranych5();
	
					// Empty stored counts are displayed as "0" so incrementTextWorki and the OK
					// handler can parse the button texts.
					if (iloscWorkow1.isEmpty()){
						 iloscWorkow1 ="0";
					}
					if (iloscWorkow2.isEmpty()){
						iloscWorkow2 ="0";
					}
					if (iloscWorkow3.isEmpty()){
						iloscWorkow3 ="0";
					}
					if (iloscWorkow4.isEmpty()){
						iloscWorkow4 ="0";
					}
					if (iloscWorkow5.isEmpty()){
						iloscWorkow5 ="0";
					}
					((Button) findViewById(R.id.buttonOneWorki)).setText(iloscWorkow1);
					((Button) findViewById(R.id.buttonTwoWorki)).setText(iloscWorkow2);
					((Button) findViewById(R.id.buttonThreeWorki)).setText(iloscWorkow3);
					((Button) findViewById(R.id.buttonFourWorki)).setText(iloscWorkow4);
					((Button) findViewById(R.id.buttonFiveWorki)).setText(iloscWorkow5);
					ustawSpinnerPojemnosci1();
					ustawSpinnerPojemnosci2();
					ustawSpinnerPojemnosci3();
					ustawSpinnerPojemnosci4();
					ustawSpinnerPojemnosci5();
					
				}else {
					
					Button b = (Button) findViewById(R.id.buttonCount);
					// Under company control, for a niezam row: with ilosc_max "2", 3 taken shows
					// "2" and 1 taken shows "1". The container spinner is made non-clickable for
					// such rows.
					if (aktualnaPosesja.getNiezamieszkala().equals("1") && (settings.getControlCompanies() == true)){
						if (Integer.parseInt(aktualnaPosesja.getIloscMax()) <= aktualnaPosesja.getPosesjeIloscZabranych()){
							b.setText(aktualnaPosesja.getIloscMax().isEmpty() ? "0" : aktualnaPosesja.getIloscMax());
						}
						else{
							b.setText(Integer.toString(aktualnaPosesja.getPosesjeIloscZabranych()).isEmpty() ? "0" : Integer.toString(aktualnaPosesja.getPosesjeIloscZabranych()));
						}
						spinnerPoj.setEnabled(false); 
						spinnerPoj.setClickable(false);
					}
					else{
						b.setText(Integer.toString(aktualnaPosesja.getPosesjeIloscZabranych()).isEmpty() ? "0" : Integer.toString(aktualnaPosesja.getPosesjeIloscZabranych()));
						spinnerPoj.setEnabled(true);
						spinnerPoj.setClickable(true);
					}

					ustawSpinnerPojemnosci();
				}

				//rzekomo dla wydanych/zabranych
				Button b  = (Button) findViewById(R.id.buttonThreeWorki2);
				b.setText(Html.fromHtml("Zabrane<br/><small> <font color='#ffffff'>Wydane</font> </small>"));
				b.setTag("zabrane");
		   }catch ( Exception ee){
			   errors.addToBase(1, "do", ee.toString(), TAG, "ustawWartosciPrzyciskow");
		   }
	}
	/**
	 * Selects in spinnerPoj the container whose typ_pojemnika equals typk2limit for niezam rows,
	 * or the property's own type otherwise. It leaves the adapter cursor on that row so
	 * buttonOkClick reads the same type.
	 */
	private void ustawSpinnerPojemnosci(){
	
		try{
			if (aktualnaPosesja.getNiezamieszkala().equals("1")){
				String potValue = aktualnaPosesja.getTypk2Limit().trim();
				spinnerPoj.setEnabled(true);
				Cursor mCursor = scaPoj.getCursor();
				
				mCursor.moveToFirst();
				int position = 1;
				boolean found = false;
				
				// Example with types A, B and C: looking for C compares B (position 1, no match,
				// becomes 2), then C, giving 2. Row 0 is never compared, but a miss falls back to
				// 0, which is that row's index.
				while (mCursor.moveToNext()) {
					String s = cursors.getStringFromCursor(mCursor, "typ_pojemnika").trim();
					if (s.equals( potValue)) { found = true; break; }
					position++;
				}
				// no matching type: fall back to the first entry
				if (!found) position = 0;
				mCursor.moveToPosition(position);
				// The false argument skips the selection animation.
				spinnerPoj.setSelection(position, false);
			}
			else{
				String potValue = aktualnaPosesja.getPosesjeTypPojemnika().trim();
				spinnerPoj.setEnabled(true);
				
				Cursor mCursor = scaPoj.getCursor();
				mCursor.moveToFirst();
				int position = 1;
				boolean found = false;
				while (mCursor.moveToNext()) {
					String s = cursors.getStringFromCursor(mCursor, "typ_pojemnika").trim();
					if (s.equals( potValue)) { found = true; break; }
					position++;
				}
				if (!found) position = 0;
				mCursor.moveToPosition(position);
				spinnerPoj.setSelection(position, false);
			}
	   }catch(Exception ee){
		   errors.addToBase(1, "do", ee.toString(), TAG, "ustawSpinnerPojemnosci");
	   }
	}
	
/////spinnery odpowiadajace za worki	
private void ustawSpinnerPojemnosci1(){
	
	// Fraction 1 variant of the same search over scaPoj1. Niezam rows match typk2limit and lock
	// the spinner; other rows match the stored poj_zabr_work1 type and keep it editable.
	try{
		if (aktualnaPosesja.getNiezamieszkala().equals("1")){
			String potValue = aktualnaPosesja.getTypk2Limit().trim();
			spinnerPoj1.setEnabled(false);
			Cursor mCursor = scaPoj1.getCursor();
			
			mCursor.moveToFirst();
			int position = 1;
			boolean found = false;
			
			while (mCursor.moveToNext()) {
				String s = cursors.getStringFromCursor(mCursor, "typ_pojemnika").trim();
				if (s.equals( potValue)) { found = true; break; }
				position++;
			}
			if (!found) position = 0;
			mCursor.moveToPosition(position);
			spinnerPoj1.setSelection(position, false);
		}
		else{
			String potValue = aktualnaPosesja.getPosesjePojZabranych1().trim();
			spinnerPoj1.setEnabled(true);
			
			Cursor mCursor = scaPoj1.getCursor();
			mCursor.moveToFirst();
			int position = 1;
			boolean found = false;
			while (mCursor.moveToNext()) {
				String s = cursors.getStringFromCursor(mCursor, "typ_pojemnika").trim();
				if (s.equals( potValue)) { found = true; break; }
				position++;
			}
			if (!found) position = 0;
			mCursor.moveToPosition(position);
			spinnerPoj1.setSelection(position, false);
		}
   }catch(Exception ee){
	   errors.addToBase(1, "do", ee.toString(), TAG, "ustawSpinnerPojemnosci1");
   }
}
	
/**
 * Fraction 2 variant over scaPoj2 and poj_zabr_work2. It also logs the searched type under tag
 * "osns" through errors.defaultStr.
 */
private void ustawSpinnerPojemnosci2(){
	
	try{
		if (aktualnaPosesja.getNiezamieszkala().equals("1")){
			String potValue = aktualnaPosesja.getTypk2Limit().trim();
			spinnerPoj2.setEnabled(false);
			Log.e("osns","ptp4:"+errors.defaultStr(potValue, "er"));
			Cursor mCursor = scaPoj2.getCursor();
			
			mCursor.moveToFirst();
			int position = 1;
			boolean found = false;
			
			while (mCursor.moveToNext()) {
				String s = cursors.getStringFromCursor(mCursor, "typ_pojemnika").trim();
				if (s.equals( potValue)) { found = true; break; }
				position++;
			}
			if (!found) position = 0;
			mCursor.moveToPosition(position);
			spinnerPoj2.setSelection(position, false);
		}
		else{
			String potValue = aktualnaPosesja.getPosesjePojZabranych2().trim();
			spinnerPoj2.setEnabled(true);
			Log.e("osns","ptp4:"+errors.defaultStr(potValue, "er"));
			
			Cursor mCursor = scaPoj2.getCursor();
			mCursor.moveToFirst();
			int position = 1;
			boolean found = false;
			while (mCursor.moveToNext()) {
				String s = cursors.getStringFromCursor(mCursor, "typ_pojemnika").trim();
				if (s.equals( potValue)) { found = true; break; }
				position++;
			}
			if (!found) position = 0;
			mCursor.moveToPosition(position);
			spinnerPoj2.setSelection(position, false);
		}
   }catch(Exception ee){
	   errors.addToBase(1, "do", ee.toString(), TAG, "ustawSpinnerPojemnosci2");
   }
}
/**
 * Fraction 3 variant over scaPoj3 and poj_zabr_work3, with the same lock rule for niezam rows.
 */
private void ustawSpinnerPojemnosci3(){
	
	try{
		if (aktualnaPosesja.getNiezamieszkala().equals("1")){
			String potValue = aktualnaPosesja.getTypk2Limit().trim();
			spinnerPoj3.setEnabled(false);
			Cursor mCursor = scaPoj3.getCursor();
			
			mCursor.moveToFirst();
			int position = 1;
			boolean found = false;
			
			while (mCursor.moveToNext()) {
				String s = cursors.getStringFromCursor(mCursor, "typ_pojemnika").trim();
				if (s.equals( potValue)) { found = true; break; }
				position++;
			}
			if (!found) position = 0;
			mCursor.moveToPosition(position);
			spinnerPoj3.setSelection(position, false);
		}
		else{
			String potValue = aktualnaPosesja.getPosesjePojZabranych3().trim();
			spinnerPoj3.setEnabled(true);
			
			Cursor mCursor = scaPoj3.getCursor();
			mCursor.moveToFirst();
			int position = 1;
			boolean found = false;
			while (mCursor.moveToNext()) {
				String s = cursors.getStringFromCursor(mCursor, "typ_pojemnika").trim();
				if (s.equals( potValue)) { found = true; break; }
				position++;
			}
			if (!found) position = 0;
			mCursor.moveToPosition(position);
			spinnerPoj3.setSelection(position, false);
		}
   }catch(Exception ee){
	   errors.addToBase(1, "do", ee.toString(), TAG, "ustawSpinnerPojemnosci3");
   }
}
/**
 * Fraction 4 variant over scaPoj4 and poj_zabr_work4, with the same lock rule for niezam rows.
 */
private void ustawSpinnerPojemnosci4(){
	
	try{
		if (aktualnaPosesja.getNiezamieszkala().equals("1")){
			String potValue = aktualnaPosesja.getTypk2Limit().trim();
			spinnerPoj4.setEnabled(false);
			Cursor mCursor = scaPoj4.getCursor();
			
			mCursor.moveToFirst();
			int position = 1;
			boolean found = false;
			
			while (mCursor.moveToNext()) {
				String s = cursors.getStringFromCursor(mCursor, "typ_pojemnika").trim();
				if (s.equals( potValue)) { found = true; break; }
				position++;
			}
			if (!found) position = 0;
			mCursor.moveToPosition(position);
			spinnerPoj4.setSelection(position, false);
		}
		else{
			String potValue = aktualnaPosesja.getPosesjePojZabranych4().trim();
			spinnerPoj4.setEnabled(true);
			
			Cursor mCursor = scaPoj4.getCursor();
			mCursor.moveToFirst();
			int position = 1;
			boolean found = false;
			while (mCursor.moveToNext()) {
				String s = cursors.getStringFromCursor(mCursor, "typ_pojemnika").trim();
				if (s.equals( potValue)) { found = true; break; }
				position++;
			}
			if (!found) position = 0;
			mCursor.moveToPosition(position);
			spinnerPoj4.setSelection(position, false);
		}
   }catch(Exception ee){
	   errors.addToBase(1, "do", ee.toString(), TAG, "ustawSpinnerPojemnosci4");
   }
}
/**
 * Fraction 5 variant over scaPoj5 and poj_zabr_work5, with the same lock rule for niezam rows.
 */
private void ustawSpinnerPojemnosci5(){
	
	try{
		if (aktualnaPosesja.getNiezamieszkala().equals("1")){
			String potValue = aktualnaPosesja.getTypk2Limit().trim();
			spinnerPoj5.setEnabled(false);
			Cursor mCursor = scaPoj5.getCursor();
			
			mCursor.moveToFirst();
			int position = 1;
			boolean found = false;
			
			while (mCursor.moveToNext()) {
				String s = cursors.getStringFromCursor(mCursor, "typ_pojemnika").trim();
				if (s.equals( potValue)) { found = true; break; }
				position++;
			}
			if (!found) position = 0;
			mCursor.moveToPosition(position);
			spinnerPoj5.setSelection(position, false);
		}
		else{
			String potValue = aktualnaPosesja.getPosesjePojZabranych5().trim();
			spinnerPoj5.setEnabled(true);
			
			Cursor mCursor = scaPoj5.getCursor();
			mCursor.moveToFirst();
			int position = 1;
			boolean found = false;
			while (mCursor.moveToNext()) {
				String s = cursors.getStringFromCursor(mCursor, "typ_pojemnika").trim();
				if (s.equals( potValue)) { found = true; break; }
				position++;
			}
			if (!found) position = 0;
			mCursor.moveToPosition(position);
			spinnerPoj5.setSelection(position, false);
		}
   }catch(Exception ee){
	   errors.addToBase(1, "do", ee.toString(), TAG, "ustawSpinnerPojemnosci5");
   }
}
	
	/**
	 * Flips the toggle between its two tags. From "wydane" it shows the taken counts and sets
	 * "zabrane"; from "zabrane" it shows the issued counts and sets "wydane". The label shrinks
	 * the inactive side. A tag with any other value changes nothing.
	 */
	public void wydaneZabraneClick(View view){
		try{
			Button b  = (Button) findViewById(R.id.buttonThreeWorki2);
			if (b.getTag().toString().equals("wydane")){
				ustawWartosciPrzyciskowWydaneZabrane(true);
				b.setText(Html.fromHtml("Zabrane<br/><small> <font color='#ffffff'>Wydane</font> </small>"));
				b.setTag("zabrane");
			}else if (b.getTag().toString().equals("zabrane")) {
				ustawWartosciPrzyciskowWydaneZabrane(false);
				b.setText(Html.fromHtml("<small> <font color='#ffffff'>Zabrane</font> </small><br/>Wydane"));
				b.setTag("wydane");
			} 

		}catch(Exception ee){
	 	  errors.addToBase(1, "do", ee.toString(), TAG, "wydaneZabraneClick");
	    }
		
	}
	
	/**
	 * Only changes the five button texts, showing empty stored values as "0". The database row is
	 * untouched until an OK press.
	 */
	private void ustawWartosciPrzyciskowWydaneZabrane(boolean b1){ // "true" - zabrane, "false" - wydane
		try{
			if (b1 == true){
				String iloscWorkow1 = aktualnaPosesja.getPosesjeIloscZabranych1();
				String iloscWorkow2 = aktualnaPosesja.getPosesjeIloscZabranych2();
				String iloscWorkow3 = aktualnaPosesja.getPosesjeIloscZabranych3();
				String iloscWorkow4 = aktualnaPosesja.getPosesjeIloscZabranych4();
				String iloscWorkow5 = aktualnaPosesja.getPosesjeIloscZabranych5();

				if (iloscWorkow1.isEmpty()){
					 iloscWorkow1 ="0";
				}
				if (iloscWorkow2.isEmpty()){
					iloscWorkow2 ="0";
				}
				if (iloscWorkow3.isEmpty()){
					iloscWorkow3 ="0";
				}
				if (iloscWorkow4.isEmpty()){
					iloscWorkow4 ="0";
				}
				if (iloscWorkow5.isEmpty()){
					iloscWorkow5 ="0";
				}
				((Button) findViewById(R.id.buttonOneWorki)).setText(iloscWorkow1);
				((Button) findViewById(R.id.buttonTwoWorki)).setText(iloscWorkow2);
				((Button) findViewById(R.id.buttonThreeWorki)).setText(iloscWorkow3);
				((Button) findViewById(R.id.buttonFourWorki)).setText(iloscWorkow4);
				((Button) findViewById(R.id.buttonFiveWorki)).setText(iloscWorkow5);
			}else{
				String iloscWydanych1 = aktualnaPosesja.getPosesjeIloscWydanych1();
				String iloscWydanych2 = aktualnaPosesja.getPosesjeIloscWydanych2();
				String iloscWydanych3 = aktualnaPosesja.getPosesjeIloscWydanych3();
				String iloscWydanych4 = aktualnaPosesja.getPosesjeIloscWydanych4();
				String iloscWydanych5 = aktualnaPosesja.getPosesjeIloscWydanych5();

				if (iloscWydanych1.isEmpty()){
					 iloscWydanych1 ="0";
				}
				if (iloscWydanych2.isEmpty()){
					iloscWydanych2 ="0";
				}
				if (iloscWydanych3.isEmpty()){
					iloscWydanych3 ="0";
				}
				if (iloscWydanych4.isEmpty()){
					iloscWydanych4 ="0";
				}
				if (iloscWydanych5.isEmpty()){
					iloscWydanych5 ="0";
				}
				((Button) findViewById(R.id.buttonOneWorki)).setText(iloscWydanych1);
				((Button) findViewById(R.id.buttonTwoWorki)).setText(iloscWydanych2);
				((Button) findViewById(R.id.buttonThreeWorki)).setText(iloscWydanych3);
				((Button) findViewById(R.id.buttonFourWorki)).setText(iloscWydanych4);
				((Button) findViewById(R.id.buttonFiveWorki)).setText(iloscWydanych5);
			}
		}catch(Exception ee){
			errors.addToBase(1, "do", ee.toString(), TAG, "ustawWartosciPrzyciskowWydaneZabrane");
	 	    }
	}
	
	/**
	 * Moves the top spinner one street forward unless it is already on the last one; the selection
	 * listener then rebuilds the bottom list. Always returns 100.
	 */
	public int podswietlNextMainCode() {

		try {

			int max = spinner.getAdapter().getCount() - 1;
			if (spinner.getSelectedItemPosition() < max) {
				spinner.setSelection(spinner.getSelectedItemPosition() + 1);
			}

		} catch (Exception ex) {
			 
		}

		return 100;

	}
	/**
	 * Steps to the property after the current one across the whole list, ordered by kolej1,
	 * miasto, ulica, then the numeric and text parts of the house number, so it crosses street
	 * boundaries. Nothing changes when the current property is the last one or is not in the list.
	 */
	private void podswietlListeNext(){
			try{
				Uri uri = ProviderMD.PosesjeTMD.CONTENT_URI;
				String where = "id_listy= '"+numerListy+"'";
				String sortOrder ="kolej1,miasto,ulica,special_nrdomu_int,special_nrdomu_str";
			    Cursor mCursor = getContentResolver().query(uri, null, where, null, sortOrder);
			 	mCursor.moveToFirst();
	    		 // Linear search for the current _id. Without a match the cursor ends after the
	    		 // last row, and the guard below skips the step.
	    		 while(!mCursor.isAfterLast()){
	    			 String posClicked = cursors.getStringFromCursor(mCursor, "_id");
		    			 if(posClicked.equals(actualClickIDPosesji)){
	    				 break;
	    			 }
	    			 mCursor.moveToNext();
	    		 } 
	    		 if(!mCursor.isLast() && !mCursor.isAfterLast())
	    		 {
	    		 	mCursor.moveToNext();
			
	    		 	actualClickIDPosesji = cursors.getStringFromCursor(mCursor, "_id");
	    		 	aktualnaPosesja = utworzObiektPosesji(actualClickIDPosesji);
	    		 	String miasto = cursors.getStringFromCursor(mCursor, "miasto");
				 	String street = cursors.getStringFromCursor(mCursor, "ulica");
					// Both positions are computed for the new property before any view changes.
					int miastoPosition = getTopSpinnerPosition(Integer.parseInt(actualClickIDPosesji));
					int streetPosition = getBottomSpinnerPosition(miasto, street, Integer.parseInt(actualClickIDPosesji));
				
					// If the street changes, the spinner listener rebuilds the bottom list from
					// the id that saveActualPosition stores at the end of this method.
					spinner.setSelection(miastoPosition);
				
					if (czyPokazywacWorki() == true){
						adapter_listy_worki.moveToSelectedIndex(streetPosition);
					}else{
						adapter_listy.moveToSelectedIndex(streetPosition);
					}
					actualCickedViewPosition = streetPosition;
	    		 	ustawWartosciPrzyciskow();
		 		 	setUwagiDoPosesji();	 		 
		 		 	pokazNazweDoPosesji(actualClickIDPosesji); 
		 		 	saveActualPosition(Integer.parseInt(actualClickIDPosesji));
	    		 }
	    		 mCursor.close();
	    		 

			}catch(Exception ee){
				errors.addToBase(1, "do", ee.toString(), TAG, "podswietlListeNext");
		 	   }
	}
	/**
	 * Mirror of podswietlListeNext going backwards, over the same ordering. If the current id is
	 * not found, the cursor sits after the last row, isFirst is false, and the step back lands on
	 * the last property of the list.
	 */
	private void podswietlListePrevious(){
		try{
			Uri uri = ProviderMD.PosesjeTMD.CONTENT_URI;
			String where = "id_listy= '"+numerListy+"'";
			String sortOrder ="kolej1,miasto,ulica,special_nrdomu_int,special_nrdomu_str";

		    Cursor mCursor = getContentResolver().query(uri, null, where, null, sortOrder);
		    mCursor.moveToFirst();
	    		 while(!mCursor.isAfterLast()){
	    			 String posClicked = cursors.getStringFromCursor(mCursor, "_id");
		    			 if(posClicked.equals(actualClickIDPosesji)){
	    				 break;
	    			 }
	    			 mCursor.moveToNext();
	    		 } 
	    		 if(!mCursor.isFirst())
	    		 {
	    		 	mCursor.moveToPrevious();

	    		 	actualClickIDPosesji = cursors.getStringFromCursor(mCursor, "_id");
	    		 	aktualnaPosesja = utworzObiektPosesji(actualClickIDPosesji);

	    		 	//aktualizacja spinnerow
	    		 	String miasto = cursors.getStringFromCursor(mCursor, "miasto");
				 	String street = cursors.getStringFromCursor(mCursor, "ulica");
					int miastoPosition = getTopSpinnerPosition(Integer.parseInt(actualClickIDPosesji));
					int streetPosition = getBottomSpinnerPosition(miasto, street, Integer.parseInt(actualClickIDPosesji));
				
					spinner.setSelection(miastoPosition);
				
					if (czyPokazywacWorki() == true){
						adapter_listy_worki.moveToSelectedIndex(streetPosition);
					}else{
						adapter_listy.moveToSelectedIndex(streetPosition);
					}
					actualCickedViewPosition = streetPosition;
	    		 	ustawWartosciPrzyciskow();
		 		 	setUwagiDoPosesji();	 		 
		 		 	pokazNazweDoPosesji(actualClickIDPosesji); 
		 		 	saveActualPosition(Integer.parseInt(actualClickIDPosesji));
	    		 }
		 		 mCursor.close();

		}catch(Exception ee){
			errors.addToBase(1, "do", ee.toString(), TAG, "podswietlListeNext");
	 	   }

	}
	/**
	 * Counts this list's rows with czyOk equal to 1 and shows them against the total. Example:
	 * list 7 with 3 of 10 done shows "7, wykonano: 3/10".
	 */
	private void aktualizujIloscZrealizowanych(){
	
		 try{
	     	Uri uri = ProviderMD.PosesjeTMD.CONTENT_URI;
	     	String where = "id_listy= '" +numerListy+"'";
	     	Cursor mCursor = getContentResolver().query(uri, null, where, null, "ulica");
	     	mCursor.moveToFirst();
	     	int zrealizowane=0;

	     	while(!mCursor.isAfterLast()) {
	     		if(mCursor.getInt(mCursor.getColumnIndex("czyOk")) == 1){
	     			zrealizowane++;
	     		}
	    		 mCursor.moveToNext();
	     	}
	     	
	     	int wykonano =zrealizowane;
	     	int ilosc =mCursor.getCount();
	     	mCursor.close();
	     	TextView textviewWykonane =(TextView) findViewById(R.id.textViewWykonanych);
	     	textviewWykonane.setText(numerListy +", wykonano: "+Integer.toString(wykonano)+"/"+Integer.toString(ilosc));
			 }catch(Exception ee){
				 errors.addToBase(1, "do", ee.toString(), TAG, "aktualizujIloscZrealizowanych");
		 	   }
	
	}
	 /**
	  * Reads dis_type from the row the remarks adapter's cursor is on. updateDisorders calls it
	  * twice and relies on the cursor not moving in between.
	  */
	 private int getDisorderType(){
     	Cursor cursor = scaUwagi.getCursor();
     	    return cursors.getIntFromCursor(cursor, "dis_type");
        }
        
        private String getDisorderText(){
            Cursor cursor = scaUwagi.getCursor();
            return cursors.getStringFromCursor(cursor, "dis_text");
        }
        
        /**
         * Maps remark types 1 to 4 onto a flag column and a text column; any other type counts as
         * blank. An existing record is blanked or rewritten. A missing record is created only for
         * a real type, and blank with no record does nothing.
         */
        private void  updateDisorders(){
        	boolean blank = false;
        		try{
        			String type_uwagi_as = "", updateCol = "";
        			
        			switch (getDisorderType()){
        			case 1:
        			    type_uwagi_as = "bad_access";
        			    updateCol = "txt_ba";
        				break;
        			case 2:
        			    type_uwagi_as = "bad_count";
        			    updateCol = "txt_bc";
        				break;
        			case 3:
        			    type_uwagi_as = "bad_type";
        			    updateCol = "txt_bt";
        				break;
        			case 4:
        			    type_uwagi_as = "bad_seg";
        			    updateCol = "txt_bs";
        				break;
        			default:
        			    blank = true;
        				break;
        			}
        			
        			if(checkIfDisorderExist(actualClickIDPosesji)){
        				if(blank == true){
        					blankDisorder(actualClickIDPosesji);
        				}else{
        				
        					updateDisorder(actualClickIDPosesji, type_uwagi_as, getDisorderType(), updateCol, getDisorderText());
        				}
        				
        			}else{
        				if(blank == false){
        				
        					addDisorder(actualClickIDPosesji, type_uwagi_as, getDisorderType(), updateCol, getDisorderText());	
        				}
        			}
        		}catch (Exception ee){
        			errors.addToBase(1, "do", ee.toString(), TAG, "updateDisorders");
        		}
        }

	/**
	 * Resets all four flags to 0 and all four texts to empty for the property, so after
	 * updateDisorder at most one remark type is set.
	 */
	private void blankDisorder(String id_posesji) {
		try{
			Uri myUri = ProviderMD.DisorderTMD.CONTENT_URI;
			ContentValues cv = new ContentValues();
			cv.put("bad_access", 0);
			cv.put("bad_count", 0);
			cv.put("bad_type", 0);
			cv.put("bad_seg", 0);
			cv.put("txt_ba", "");
			cv.put("txt_bc", "");
			cv.put("txt_bt", "");
			cv.put("txt_bs", "");
			getContentResolver().update(myUri, cv, "id_posesji = " + id_posesji, null);							
		}catch(Exception e){
			errors.addToBase(1, "do", e.toString(), TAG, "updateDisorder");
		}		
	}
	
	/**
	 * Despite the parameter names, acc is the flag column, count is the type number stored in it,
	 * type is the text column and seg is the remark text. Example: type 2 writes bad_count = 2 and
	 * txt_bc = the text, after the other columns are blanked.
	 */
	private void updateDisorder(String id_posesji, String acc, int count, String type, String seg) {
		try{
			blankDisorder(id_posesji);
			Uri myUri = ProviderMD.DisorderTMD.CONTENT_URI;
			ContentValues cv = new ContentValues();
			cv.put(acc, count);
			cv.put(type, seg);
			cv.put("nr_listy", this.numerListy);
			getContentResolver().update(myUri, cv, "id_posesji = " + id_posesji, null);							
		}catch(Exception e){
			errors.addToBase(1, "do", e.toString(), TAG, "updateDisorder");
		}		
	}

	/**
	 * Inserts a fully blank record, then fills it through updateDisorder so both paths write the
	 * same columns. A non-numeric id throws before the insert.
	 */
	private void addDisorder(String id_posesji, String acc, int count, String type, String seg) {
		ContentValues cv = new ContentValues();
		Uri myUri = ProviderMD.DisorderTMD.CONTENT_URI;
		try{		
			int id_posesji_int = Integer.parseInt(id_posesji);	
			cv.put("nr_listy", this.numerListy);
			cv.put("id_posesji", id_posesji_int); 
			cv.put("bad_access", 0); 
			cv.put("bad_count", 0);
			cv.put("bad_type", 0);
			cv.put("bad_seg", 0);
			cv.put("txt_ba", "");
			cv.put("txt_bc", "");
			cv.put("txt_bt", "");
			cv.put("txt_bs", "");
			getContentResolver().insert(myUri, cv);
			updateDisorder(id_posesji, acc, count, type, seg);
		}catch(Exception e){
			errors.addToBase(1, "do", e.toString(), TAG, "addDisorder");
		}
	}
	
	/**
	 * True when at least one record exists for the property; a failed query counts as none.
	 */
	private boolean checkIfDisorderExist(String id_posesji){
		int count = 0;
		try{
			Uri myUri = ProviderMD.DisorderTMD.CONTENT_URI;
			Cursor c = getContentResolver().query(myUri, 
						null,
						"id_posesji = " + id_posesji, 
						null, 
						"_id");
			count = c.getCount();
			c.close();
		}catch(Exception e){
			errors.addToBase(1, "do", e.toString(), TAG, "checkIfDisorderExist");
		}
		if(count>0){
			return true;
		} else {
			return false;
		}		
	}
	
	/**
	 * Shows the property's informacja text and collapses the view to zero height when it is empty.
	 * It then selects the remark spinner entry whose dis_text equals the stored remark. Because
	 * updateDisorder leaves at most one text column filled, joining all four columns yields that
	 * one text or an empty string.
	 */
	private void setUwagiDoPosesji(){
		TextView tvUwagi = (TextView) findViewById(R.id.tvUwagi);
		tvUwagi.setText(aktualnaPosesja.getPosesjeInformacja());
		if(aktualnaPosesja.getPosesjeInformacja()==null || aktualnaPosesja.getPosesjeInformacja().isEmpty())
		{
			tvUwagi.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0));
		}else{
			tvUwagi.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		
		Uri myUri = ProviderMD.DisorderTMD.CONTENT_URI;
		Cursor c = getContentResolver().query(myUri, 
											  null,
											  "id_posesji = " + actualClickIDPosesji, 
									          null, 
									          "_id");
				
		c.moveToFirst();
		String bad_count = cursors.getStringFromCursor(c, "txt_ba");
		String bad_type = cursors.getStringFromCursor(c, "txt_bc");
		String bad_seg = cursors.getStringFromCursor(c, "txt_bt");
		String txt_bs = cursors.getStringFromCursor(c, "txt_bs");
		c.close();	
		
		// The index lines up with the spinner because both this dictionary query and the spinner's
		// cursor sort by dis_text.
		if(czyPokazywacWorki()) { 	((Spinner)findViewById(R.id.spinnerUwagiW)).setSelection(getSpinnerPosition(bad_count + bad_type + bad_seg +txt_bs));
		} else { 					((Spinner)findViewById(R.id.spinnerUwagi)).setSelection(getSpinnerPosition(bad_count + bad_type + bad_seg + txt_bs));
		}		
	}

	/**
	 * Returns the index of the last dictionary entry whose trimmed dis_text equals the trimmed
	 * argument, or 0 when nothing matches. A result of 0 cannot be told apart from a match on the
	 * first entry.
	 */
	private int getSpinnerPosition(String str) {
		int result = 0;
		try{
			Uri myUri = ProviderMD.DisordersDictionaryTMD.CONTENT_URI;
			Cursor c = getContentResolver().query(
					myUri, 
					null, 
					null, 
					null, 
					"dis_text");					
			
			c.moveToFirst();
			int i = 0;
			while(c.isAfterLast()==false)
			{
				String tmp = cursors.getStringFromCursor(c, "dis_text");
				if(tmp.trim().equals(str.trim())) {
					result = i;
				}
				i++;
				c.moveToNext();
			}
			c.close();
		}catch(Exception e){
			errors.addToBase(1, "do", e.toString(), TAG, "getSpinnerPosition");
		}
		return result;
	}

	/**
	 * Shows nazwa_kth of the property with the given local _id; the id is quoted in the selection.
	 */
	private void pokazNazweDoPosesji(String _id){
		try{
			TextView tvNazwa = (TextView) findViewById(R.id.tvNazwa);
			Uri myUri = ProviderMD.PosesjeTMD.CONTENT_URI;
			Cursor c = getContentResolver().query(myUri, 
											  null,
											  "_id= '" + _id + "'", 
											  null, 
											  "_id");
			c.moveToFirst();
			String nazwa_kth = cursors.getStringFromCursor(c, "nazwa_kth");
			c.close();
			tvNazwa.setText(nazwa_kth);
		}catch(Exception e){
			errors.addToBase(1, "do", e.toString(), TAG, "pokazNazweDoPosesji");
		}
	}
	
	/**
	 * Records a single-count realization. The history copy is taken before
	 * AktualizujIloscZabranych overwrites the row, so undo can restore the earlier state. Then
	 * come the done counter, remarks, the optional jump and a "pl.welvilor.realization" broadcast.
	 */
	public void buttonOkClick(View v){
		try{
			if(actualClickIDPosesji == ""){
				Toast.makeText(PosesjeActivity.this, "Wybierz posesje.", Toast.LENGTH_SHORT).show();
			} else {
				// A non-numeric count text throws here, and nothing is saved.
				int ilosc = Integer.parseInt(((Button)findViewById(R.id.buttonCount)).getText().toString());

				// Reads the type from the container adapter cursor, which ustawSpinnerPojemnosci
				// positions on the selected row.
				Cursor cpoj = scaPoj.getCursor();		
				String typ_pojemnika = cursors.getStringFromCursor(cpoj, "typ_pojemnika");
				
				AktualizujHistoriePosesji();
				AktualizujIloscZabranych(aktualnaPosesja,actualClickIDPosesji,ilosc,typ_pojemnika);
				aktualizujIloscZrealizowanych();	
				
				// Remarks are saved after the counts but before podswietlListeNext changes
				// actualClickIDPosesji, so they attach to the property just saved.
				updateDisorders();
				if(czyPrzeskakiwac){ 
					podswietlListeNext();
				}
				
				Intent i = new Intent();
				i.setAction("pl.welvilor.realization");
				sendBroadcast(i);
				
            }
		}catch(Exception e){
			errors.addToBase(1, "do", e.toString(), TAG, "buttonTwoClick");
		}
	}

	/**
	 * Only prepares the form: it zeroes the counts and selects the remark entry found by
	 * findNiewystawionoSelection. Nothing is stored until an OK button is pressed.
	 */
	public void btNiewystClick(View v){
		try{
			if(actualClickIDPosesji == ""){
				Toast.makeText(PosesjeActivity.this, "Wybierz posesje.", Toast.LENGTH_SHORT).show();
			} else {

				if(czyPokazywacWorki()) {
					Button b1;
					Button b2;
					Button b3;
					Button b4;
					Button b5;
					
					b1 = (Button)findViewById(R.id.buttonOneWorki);
					b2 = (Button)findViewById(R.id.buttonTwoWorki);
					b3 = (Button)findViewById(R.id.buttonThreeWorki);
					b4 = (Button)findViewById(R.id.buttonFourWorki);
					b5 = (Button)findViewById(R.id.buttonFiveWorki);
					
					b1.setText("0");
					b2.setText("0");
					b3.setText("0");
					b4.setText("0");
					b5.setText("0");
					
					Spinner spinner = (Spinner)findViewById(R.id.spinnerUwagiW);
					spinner.setSelection(findNiewystawionoSelection());
				} else { 
					((Button)findViewById(R.id.buttonCount)).setText("0"); 
					
					Spinner spinner = (Spinner)findViewById(R.id.spinnerUwagi);
					spinner.setSelection(findNiewystawionoSelection());
				}		 				
				
            }
		}catch(Exception e){
			errors.addToBase(1, "do", e.toString(), TAG, "buttonTwoClick");
		}
	}
	
	/**
	 * Asks for confirmation first; only the positive button runs the undo.
	 */
	public void undoLastRealizationClick(View V){
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE)
				{
					undoLastRealization();
				}		        
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Anulować ostatnią realizację?")
			   .setPositiveButton("Tak", dialogClickListener)
		       .setNegativeButton("Nie", dialogClickListener);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	// Restores the property row from the newest history entry and removes that entry
	private void undoLastRealization(){
		// Pops the newest history copy. Each step depends on the one before: read the copy, write
		// it back to both URIs, reload the selection, delete the copy, then move both lists to the
		// restored row.
		try{
			Uri myUri = ProviderMD.PosesjeHistoriaTMD.CONTENT_URI;
			// "_id DESC LIMIT 1" in the sort order returns only the newest copy. With an empty
			// history, the reads fail and the exception is logged.
			Cursor c = getContentResolver().query(myUri, 
					null,
					null,
					null,
					"_id DESC LIMIT 1");
			
			c.moveToFirst();
			
			int lastHistoryId = cursors.getIntFromCursor(c, "_id");
			// _idpos holds the local _id of the copied property, which selects the row to restore
			// and the row to reselect.
			String lastPosId = cursors.getStringFromCursor(c, "_idpos");
			
			String	id_posesji = cursors.getStringFromCursor(c, "id_posesji");
	    	int		unique_id_listy = cursors.getIntFromCursor(c, "unique_id_listy");
	    	String 	id_listy = cursors.getStringFromCursor(c, "id_listy");
	    	String 	kod_sam = cursors.getStringFromCursor(c, "kod_sam");
	    	String 	nr_rej = cursors.getStringFromCursor(c, "nr_rej"); 
	    	String 	kolejnosc = cursors.getStringFromCursor(c, "kolejnosc"); 
	    	String 	ulica = cursors.getStringFromCursor(c, "ulica"); 
	    	String 	miasto = cursors.getStringFromCursor(c, "miasto"); 
	    	String 	nr = cursors.getStringFromCursor(c, "nr"); 
	    	String 	ilosc_pojemnikow = cursors.getStringFromCursor(c, "ilosc_pojemnikow");
	    	String	typ_pojemnika = cursors.getStringFromCursor(c, "typ_pojemnika");
	    	int		pojemnosc = cursors.getIntFromCursor(c, "pojemnosc");
	    	String 	informacja = cursors.getStringFromCursor(c, "informacja");
	    	String 	uwagi = cursors.getStringFromCursor(c, "uwagi");
	    	int		ilosc_zabranych = cursors.getIntFromCursor(c, "ilosc_zabranych");	 
	    	String 	ilosc_zabr_work1 = cursors.getStringFromCursor(c, "ilosc_zabr_work1");
	    	String 	ilosc_zabr_work2 = cursors.getStringFromCursor(c, "ilosc_zabr_work2");
	    	String 	ilosc_zabr_work3 = cursors.getStringFromCursor(c, "ilosc_zabr_work3");
	    	String 	ilosc_zabr_work4 = cursors.getStringFromCursor(c, "ilosc_zabr_work4");
	    	String 	ilosc_zabr_work5 = cursors.getStringFromCursor(c, "ilosc_zabr_work5");
	    	String 	ilosc_wyd_work1 = cursors.getStringFromCursor(c, "ilosc_wyd_work1");
	    	String 	ilosc_wyd_work2 = cursors.getStringFromCursor(c, "ilosc_wyd_work2");
	    	String 	ilosc_wyd_work3 = cursors.getStringFromCursor(c, "ilosc_wyd_work3");
	    	String 	ilosc_wyd_work4 = cursors.getStringFromCursor(c, "ilosc_wyd_work4");
	    	String 	ilosc_wyd_work5 = cursors.getStringFromCursor(c, "ilosc_wyd_work5");
	    	String 	poj_wyd_work1	 = cursors.getStringFromCursor(c, "poj_wyd_work1");
	    	String 	poj_wyd_work2	 = cursors.getStringFromCursor(c, "poj_wyd_work2");
	    	String 	poj_wyd_work3	 = cursors.getStringFromCursor(c, "poj_wyd_work3");
	    	String 	poj_wyd_work4	 = cursors.getStringFromCursor(c, "poj_wyd_work4");
	    	String 	poj_wyd_work5	 = cursors.getStringFromCursor(c, "poj_wyd_work5");
	    	String 	poj_zabr_work1	 = cursors.getStringFromCursor(c, "poj_zabr_work1");
	    	String 	poj_zabr_work2	 = cursors.getStringFromCursor(c, "poj_zabr_work2");
	    	String 	poj_zabr_work3	 = cursors.getStringFromCursor(c, "poj_zabr_work3");
	    	String 	poj_zabr_work4	 = cursors.getStringFromCursor(c, "poj_zabr_work4");
	    	String 	poj_zabr_work5	 = cursors.getStringFromCursor(c, "poj_zabr_work5");
	    	String 	dl_geogr = cursors.getStringFromCursor(c, "dl_geogr"); 
	    	String 	szer_geogr = cursors.getStringFromCursor(c, "szer_geogr"); 
	    	int		gps_sent = cursors.getIntFromCursor(c, "gps_sent"); 
	    	String 	nr_rekordu = cursors.getStringFromCursor(c, "nr_rekordu"); 
	    	String 	kolej1 = cursors.getStringFromCursor(c, "kolej1"); 
	    	String 	kolej2 = cursors.getStringFromCursor(c, "kolej2"); 
	    	String 	opis_kol = cursors.getStringFromCursor(c, "opis_kol"); 
	    	String 	nazwa_kth = cursors.getStringFromCursor(c, "nazwa_kth"); 
	    	int		czyOk = cursors.getIntFromCursor(c, "czyOk"); 
	    	String 	id_kursu = cursors.getStringFromCursor(c, "id_kursu"); 
	    	int		slownik_pos = cursors.getIntFromCursor(c, "slownik_pos");
	    	int		slownik_uli = cursors.getIntFromCursor(c, "slownik_uli");
	    	int		photos_cnt = cursors.getIntFromCursor(c, "photos_cnt");
	    	String 	b_id_gm = cursors.getStringFromCursor(c, "b_id_gm");
	    	int		special_nrdomu_int  = cursors.getIntFromCursor(c, "special_nrdomu_int");
	    	String 	special_nrdomu_str = cursors.getStringFromCursor(c, "special_nrdomu_str");	    			    					
	    	int		created = cursors.getIntFromCursor(c, "created");
	    	int		modified = cursors.getIntFromCursor(c, "modified");
	    	String 	godz_wyk = cursors.getStringFromCursor(c, "godz_wyk");
	    	String 	info_kurs = cursors.getStringFromCursor(c, "info_kurs");
	    	int		wyslano = cursors.getIntFromCursor(c, "wyslano");

			c.close();
			
			ContentValues cv = new ContentValues();
	    	cv.put("id_posesji", 					id_posesji); 
			cv.put("unique_id_listy", 				unique_id_listy);
			cv.put("id_listy", 						id_listy);
			cv.put("kod_sam", 						kod_sam);
			cv.put("nr_rej", 						nr_rej);
			cv.put("kolejnosc",						kolejnosc);
			cv.put("ulica",							ulica);
			cv.put("miasto",						miasto);
			cv.put("nr",							nr);
			cv.put("ilosc_pojemnikow", 				ilosc_pojemnikow);
			cv.put("typ_pojemnika", 				typ_pojemnika);
			cv.put("pojemnosc", 					pojemnosc);
			cv.put("informacja", 					informacja);
			cv.put("uwagi", 						uwagi);
			cv.put("ilosc_zabranych", 				ilosc_zabranych);
			cv.put("ilosc_zabr_work1", 				ilosc_zabr_work1);
			cv.put("ilosc_zabr_work2", 				ilosc_zabr_work2);
			cv.put("ilosc_zabr_work3", 				ilosc_zabr_work3);
			cv.put("ilosc_zabr_work4", 				ilosc_zabr_work4);
			cv.put("ilosc_zabr_work5", 				ilosc_zabr_work5);			
			cv.put("ilosc_wyd_work1", 				ilosc_wyd_work1);
			cv.put("ilosc_wyd_work2", 				ilosc_wyd_work2);
			cv.put("ilosc_wyd_work3", 				ilosc_wyd_work3);
			cv.put("ilosc_wyd_work4", 				ilosc_wyd_work4);
			cv.put("ilosc_wyd_work5", 				ilosc_wyd_work5);
			cv.put("poj_wyd_work1",    				poj_wyd_work1);
			cv.put("poj_wyd_work2",					poj_wyd_work2);
			cv.put("poj_wyd_work3",    				poj_wyd_work3);
			cv.put("poj_wyd_work4",    				poj_wyd_work4);
			cv.put("poj_wyd_work5",    				poj_wyd_work5);
			cv.put("poj_zabr_work1",    			poj_zabr_work1);
			cv.put("poj_zabr_work2",				poj_zabr_work2);
			cv.put("poj_zabr_work3",    			poj_zabr_work3);
			cv.put("poj_zabr_work4",    			poj_zabr_work4);
			cv.put("poj_zabr_work5",    			poj_zabr_work5);
			cv.put("dl_geogr",						dl_geogr);
			cv.put("szer_geogr",					szer_geogr);
			cv.put("gps_sent", 						gps_sent);

			cv.put("nr_rekordu", 					nr_rekordu);
			cv.put("kolej1", 						kolej1);
			cv.put("kolej2",	 					kolej2);
			cv.put("opis_kol", 						opis_kol);
			cv.put("nazwa_kth", 					nazwa_kth);
			cv.put("czyOk", 						czyOk);
			// The copy's id_kursu came from the property's id_kursu2 and is written back into it.
			cv.put("id_kursu2", 					id_kursu);
			cv.put("slownik_pos", 					slownik_pos);
			cv.put("slownik_uli", 					slownik_uli);
			cv.put("photos_cnt", 					photos_cnt);
			cv.put("b_id_gm", 						b_id_gm);
			cv.put("special_nrdomu_int", 			special_nrdomu_int);
			cv.put("special_nrdomu_str", 			special_nrdomu_str);
			cv.put("created",						created);
			cv.put("modified",						modified);
			cv.put("godz_wyk", 						godz_wyk);
			cv.put("info_kurs",						info_kurs);
			cv.put("wyslano", 						wyslano);
			// Restores through both special URIs, as the saves do.
			getContentResolver().update(ProviderMD.PosesjeTMD.CONTENT_URI_special, cv, "_id = '" + lastPosId + "'", null);
			getContentResolver().update(ProviderMD.PosesjeTMD.CONTENT_URI_special2, cv, "_id = '" + lastPosId + "'", null);
			
			aktualnaPosesja = utworzObiektPosesji(lastPosId);
			this.actualClickIDPosesji = lastPosId;
			
			// The copy is deleted only after the restore, so repeated undo walks back one
			// realization at a time.
			getContentResolver().delete(myUri, "_id = " + lastHistoryId, null);
			
			spinner.setSelection(getTopSpinnerPosition(Integer.parseInt(lastPosId)));
			
			// Street and city for the position search are read from the top spinner's cursor row.
			Cursor c1adres = adres_adapter.getCursor();
			String adresUlica = cursors.getStringFromCursor(c1adres, "ulica");
			String adresMiasto = cursors.getStringFromCursor(c1adres, "miasto");
			
			if(czyPokazywacWorki()) {
				adapter_listy_worki.newData();
				adapter_listy_worki.moveToSelectedIndex(getBottomSpinnerPosition(adresMiasto,adresUlica,Integer.parseInt(lastPosId)));
			} else { 
				adapter_listy.newData();
				adapter_listy.moveToSelectedIndex(getBottomSpinnerPosition(adresMiasto,adresUlica,Integer.parseInt(lastPosId)));
			}	
			
			ustawWartosciPrzyciskow();
			setUwagiDoPosesji();
			pokazNazweDoPosesji(this.actualClickIDPosesji);
			this.saveActualPosition(Integer.parseInt(this.actualClickIDPosesji));
			
		}catch(Exception e){
			errors.addToBase(1, "do", e.toString(), TAG, "AktualizujIloscZabranych");
		}		
	}
	
	/**
	 * Opens PosesjeHistoriaPodglad and leaves this screen on the back stack.
	 */
	public void showHistory(View parent){
		startActivity(new Intent(this, PosesjeHistoriaPodglad.class));
	}
	
	/**
	 * Tries six spellings in turn and stops at the first nonzero index. If none matches, 0 selects
	 * the first remark entry.
	 */
	private int findNiewystawionoSelection() {
		int t = 0; 
		t = getSpinnerPosition("Niewystawiono");
		if(t==0) { t = getSpinnerPosition("Niewystawione");
		}
		if(t==0) { 
			t = getSpinnerPosition("Niewystawiony");
		}
		if(t==0) { t = getSpinnerPosition("niewystawiono");
		}
		if(t==0) { 
			t = getSpinnerPosition("niewystawiony");
		}
		if(t==0) { t = getSpinnerPosition("niewystawione");
		}
		
		return t;
	}

	/**
	 * Single-count mode: a touch listener on buttonCount compares where the finger went down with
	 * where it came up.
	 */
	private void setButtonCount() {
		try {
			Button btnplus0 = (Button) findViewById(R.id.buttonCount);

			btnplus0.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
                        Xpos = event.getX();
                        Ypos = event.getY();

                    }
                    else if(event.getAction()==MotionEvent.ACTION_UP) {
                        // Example with tolerance 20 and touch-down at (100,100): a release at
                        // (105,104) or (110,80) increments; a release at (100,125) decrements
                        // because 125 - 20 > 100; a release at (100,115) does neither.
                        Xpos2 = event.getX();
                        Ypos2 = event.getY();

                        final Button btnplus0 = (Button) findViewById(R.id.buttonCount);

                        // A tap or upward swipe increments, a downward swipe decrements
                        if ((Ypos2 > Ypos && Ypos2 < Ypos + tolerance/2) || Ypos2 <= Ypos) {
                            if (Xpos2 < Xpos + tolerance && Xpos2 > Xpos - tolerance) {
                                incrementText(btnplus0);
                            }

                        }if (Ypos2 - tolerance > Ypos) {
                            decrementText(btnplus0);
                        }
                    }
					// Returning false leaves the event unconsumed, so the button's own click
					// handling still runs.
					return false;
				}
			});



		} catch (Exception e) {
			errors.addToBase(1, "do", e.toString(), TAG, "setButtonUpDown4");
		}

	}



    /**
     * Manual stepping buttons; they move the selection regardless of the jump-next setting.
     */
    public void GoToNextProperty(View v){
        podswietlListeNext();
    }

    public void GoToPreviousProperty(View v){
        podswietlListePrevious();
    }

	/**
	 * Writes a single-count realization: count, container type, GPS position from preferences,
	 * licence number, czyOk = 1 and the modification time. godz_wyk and kod_sam are written only
	 * when the row has no godz_wyk yet, so the first realization time survives later edits.
	 */
	public void AktualizujIloscZabranych(Posesje posesjeItem,
			String idNo, int iloscZebrana, String typPojemnika) {
		// AKTUALIZACJA ILOSCI ZEBRANYCH POJEMNIKOW I POLOZENIA

		try {

			SimpleDateFormat dateform = new SimpleDateFormat(
					"MM/dd/yyyy HH:mm:ss", Locale.US);

            SimpleDateFormat dateformOnlyDate = new SimpleDateFormat(
                    "MM/dd/yyyy", Locale.US);

			Date dt = new Date();
			String aktualnytime = dateform.format(dt);

            String onlyData = dateformOnlyDate.format(dt);

			// The position comes from the gps_lat and gps_lon preferences, not from this screen's
			// listener. lat is written to dl_geogr and lon to szer_geogr.
			String lon = Double.toString(getGPSlonPrf());
			String lat = Double.toString(getGPSlatPrf());

            String aktualnytimeFinal = "";

            // Example: if completionDate is empty or equals today in MM/dd/yyyy, godz_wyk gets the
            // full current timestamp; if it holds a different day, godz_wyk gets just that date
            // with no time.
            if(onlyData.equals(completionDate) || completionDate.length() <= 0){
                aktualnytimeFinal = aktualnytime;
            }else{
                aktualnytimeFinal = completionDate;
            }

			ContentValues values = new ContentValues();

			values.put("ilosc_zabranych", iloscZebrana);
			values.put("typ_pojemnika", typPojemnika);
			values.put("dl_geogr", lat);
			values.put("szer_geogr", lon);

			values.put("nr_rej", getCarLicenseNr());
			
			values.put("czyOk", 1);
			values.put("modified", aktualnytime);

            // checkIfFixedOrNew is true when the row's godz_wyk is empty or null.
            if(checkIfFixedOrNew(idNo)) {
                values.put("godz_wyk", aktualnytimeFinal);
				values.put("kod_sam", kodsamWykonujacy);
			}

			ContentResolver cr = getContentResolver();
			cr.update(ProviderMD.PosesjeTMD.CONTENT_URI_special, values, "_id = '"
					+ idNo + "'", null);
			cr.update(ProviderMD.PosesjeTMD.CONTENT_URI_special2, values, "_id = '"
					+ idNo + "'", null);

			// Updates the in-memory property so later button refreshes show the saved values
			// without a reload.
			aktualnaPosesja
					.setPosesjeCzyOk(1);
			aktualnaPosesja
					.setPosesjeIloscZabranych(iloscZebrana);
			aktualnaPosesja
					.setPosesjeTypPojemnika(typPojemnika);

		} catch (Exception e) {
			errors.addToBase(1, "do", e.toString(), TAG,
					"AktualizujIloscZabranych");
		}

	}

	/**
	 * Copies the current property row into the history table before the row is changed. _idpos
	 * keeps the local _id, and id_kursu is taken from id_kursu2. undoLastRealization reverses
	 * exactly this mapping.
	 */
	private void AktualizujHistoriePosesji() {
		try {
			// A non-numeric selection throws here, and no copy is written.
			int idPosesji = Integer.parseInt(actualClickIDPosesji);

			Uri insertUri = ProviderMD.PosesjeHistoriaTMD.CONTENT_URI;

			ContentValues values1 = new ContentValues();

			String selection = "_id = '" + Integer.toString(idPosesji) + "'";

			Cursor ccursor = getContentResolver().query(ProviderMD.PosesjeTMD.CONTENT_URI,
					null, selection, null, "_id");

			ccursor.moveToFirst();

			String _idpos = cursors.getStringFromCursor(ccursor, "id_posesji");

			int unique_id_listy = cursors.getIntFromCursor(ccursor,
					"unique_id_listy");
			String id_listy = cursors.getStringFromCursor(ccursor, "id_listy");

			String kod_sam = cursors.getStringFromCursor(ccursor, "kod_sam");
			String nr_rej = cursors.getStringFromCursor(ccursor, "nr_rej");
			String kolejnosc = cursors.getStringFromCursor(ccursor, "kolejnosc");

			String ulica = cursors.getStringFromCursor(ccursor, "ulica");
			String miasto = cursors.getStringFromCursor(ccursor, "miasto");
			String nr = cursors.getStringFromCursor(ccursor, "nr");

			String ilosc_pojemnikow = cursors.getStringFromCursor(ccursor,
					"ilosc_pojemnikow");
			String typ_pojemnika = cursors.getStringFromCursor(ccursor,
					"typ_pojemnika");
			// pojemnosc, created and modified are read and stored as integers, the rest mostly as
			// text.
			int pojemnosc = cursors.getIntFromCursor(ccursor, "pojemnosc");
			String informacja = cursors.getStringFromCursor(ccursor,
					"informacja");
			String uwagi = cursors.getStringFromCursor(ccursor, "uwagi");
			int ilosc_zabranych = cursors.getIntFromCursor(ccursor,
					"ilosc_zabranych");

			String ilosc_zabr_work1 = cursors.getStringFromCursor(ccursor,
					"ilosc_zabr_work1");
			String ilosc_zabr_work2 = cursors.getStringFromCursor(ccursor,
					"ilosc_zabr_work2");
			String ilosc_zabr_work3 = cursors.getStringFromCursor(ccursor,
					"ilosc_zabr_work3");
			String ilosc_zabr_work4 = cursors.getStringFromCursor(ccursor,
					"ilosc_zabr_work4");
			String ilosc_zabr_work5 = cursors.getStringFromCursor(ccursor,
					"ilosc_zabr_work5");

			String ilosc_wyd_work1 = cursors.getStringFromCursor(ccursor,
					"ilosc_wyd_work1");
			String ilosc_wyd_work2 = cursors.getStringFromCursor(ccursor,
					"ilosc_wyd_work2");
			String ilosc_wyd_work3 = cursors.getStringFromCursor(ccursor,
					"ilosc_wyd_work3");
			String ilosc_wyd_work4 = cursors.getStringFromCursor(ccursor,
					"ilosc_wyd_work4");
			String ilosc_wyd_work5 = cursors.getStringFromCursor(ccursor,
					"ilosc_wyd_work5");

			String poj_wyd_work1 = cursors.getStringFromCursor(ccursor,
					"poj_wyd_work1");
			String poj_wyd_work2 = cursors.getStringFromCursor(ccursor,
					"poj_wyd_work2");
			String poj_wyd_work3 = cursors.getStringFromCursor(ccursor,
					"poj_wyd_work3");
			String poj_wyd_work4 = cursors.getStringFromCursor(ccursor,
					"poj_wyd_work4");
			String poj_wyd_work5 = cursors.getStringFromCursor(ccursor,
					"poj_wyd_work5");

			String poj_zabr_work1 = cursors.getStringFromCursor(ccursor,
					"poj_zabr_work1");
			String poj_zabr_work2 = cursors.getStringFromCursor(ccursor,
					"poj_zabr_work2");
			String poj_zabr_work3 = cursors.getStringFromCursor(ccursor,
					"poj_zabr_work3");
			String poj_zabr_work4 = cursors.getStringFromCursor(ccursor,
					"poj_zabr_work4");
			String poj_zabr_work5 = cursors.getStringFromCursor(ccursor,
					"poj_zabr_work5");

			String dl_geogr = cursors.getStringFromCursor(ccursor, "dl_geogr");
			String szer_geogr = cursors.getStringFromCursor(ccursor,
					"szer_geogr");

			int gps_sent = cursors.getIntFromCursor(ccursor, "gps_sent");
			String nr_rekordu = cursors
					.getStringFromCursor(ccursor, "nr_rekordu");
			String kolej1 = cursors.getStringFromCursor(ccursor, "kolej1");
			String kolej2 = cursors.getStringFromCursor(ccursor, "kolej2");
			String opis_kol = cursors.getStringFromCursor(ccursor, "opis_kol");
			String nazwa_kth = cursors.getStringFromCursor(ccursor, "nazwa_kth");
			int czyOk = cursors.getIntFromCursor(ccursor, "czyOk");
			String id_kursu = cursors.getStringFromCursor(ccursor, "id_kursu2");

			int slownik_pos = cursors.getIntFromCursor(ccursor, "slownik_pos");
			int slownik_uli = cursors.getIntFromCursor(ccursor, "slownik_uli");
			int photos_cnt = cursors.getIntFromCursor(ccursor, "photos_cnt");

			String b_id_gm = cursors.getStringFromCursor(ccursor, "b_id_gm");

			int special_nrdomu_int = cursors.getIntFromCursor(ccursor,
					"special_nrdomu_int");
			String special_nrdomu_str = cursors.getStringFromCursor(ccursor,
					"special_nrdomu_str");

			int created = cursors.getIntFromCursor(ccursor, "created");
			int modified = cursors.getIntFromCursor(ccursor, "modified");
			String godz_wyk = cursors.getStringFromCursor(ccursor, "godz_wyk");
			String info_kurs = cursors.getStringFromCursor(ccursor, "info_kurs");

			int wyslano = cursors.getIntFromCursor(ccursor,
					"wyslano");

			// Logs the copied values under tag "saveactivi".
			Log.i("saveactivi", "idpos :" + _idpos);
			Log.i("saveactivi", "idlisty :" + id_listy);
			Log.i("saveactivi", "kodsam :" + kod_sam);
			Log.i("saveactivi", "nrrej :" + nr_rej);
			Log.i("saveactivi", "kolejnosc :" + kolejnosc);
			Log.i("saveactivi", "ulica :" + ulica);
			Log.i("saveactivi", "miasto :" + miasto);
			Log.i("saveactivi", "nrdomu :" + nr);
			Log.i("saveactivi", "iloscpoj :" + ilosc_pojemnikow);
			Log.i("saveactivi", "uwagi :" + uwagi);
			Log.i("saveactivi", "ilzabwor1 :" + ilosc_zabr_work1);
			Log.i("saveactivi", "ilzabwor2 :" + ilosc_zabr_work2);
			Log.i("saveactivi", "ilzabwor3 :" + ilosc_zabr_work3);
			Log.i("saveactivi", "ilzabwor4 :" + ilosc_zabr_work4);
			Log.i("saveactivi", "ilzabwor5 :" + ilosc_zabr_work5);
			Log.i("saveactivi", "typzabwor1 :" + poj_zabr_work1);
			Log.i("saveactivi", "typzabwor2 :" + poj_zabr_work2);
			Log.i("saveactivi", "typzabwor3 :" + poj_zabr_work3);
			Log.i("saveactivi", "typzabwor4 :" + poj_zabr_work4);
			Log.i("saveactivi", "typzabwor5 :" + poj_zabr_work5);
			Log.i("saveactivi", "czyok :" + Integer.toString(czyOk));

			ccursor.close();

			values1.put("_idpos", idPosesji);
			values1.put("id_posesji", _idpos);
			values1.put("unique_id_listy", unique_id_listy);
			values1.put("id_listy", id_listy);

			values1.put("kod_sam", kod_sam);
			values1.put("nr_rej", nr_rej);
			values1.put("kolejnosc", kolejnosc);

			values1.put("ulica", ulica);
			values1.put("miasto", miasto);
			values1.put("nr", nr);

			values1.put("ilosc_pojemnikow", ilosc_pojemnikow);
			values1.put("typ_pojemnika", typ_pojemnika);
			values1.put("pojemnosc", pojemnosc);
			values1.put("informacja", informacja);
			values1.put("uwagi", uwagi);

			values1.put("ilosc_zabranych", ilosc_zabranych);
			values1.put("ilosc_zabr_work1", ilosc_zabr_work1);
			values1.put("ilosc_zabr_work2", ilosc_zabr_work2);
			values1.put("ilosc_zabr_work3", ilosc_zabr_work3);
			values1.put("ilosc_zabr_work4", ilosc_zabr_work4);
			values1.put("ilosc_zabr_work5", ilosc_zabr_work5);

			values1.put("ilosc_wyd_work1", ilosc_wyd_work1);
			values1.put("ilosc_wyd_work2", ilosc_wyd_work2);
			values1.put("ilosc_wyd_work3", ilosc_wyd_work3);
			values1.put("ilosc_wyd_work4", ilosc_wyd_work4);
			values1.put("ilosc_wyd_work5", ilosc_wyd_work5);

			values1.put("poj_wyd_work1", poj_wyd_work1);
			values1.put("poj_wyd_work2", poj_wyd_work2);
			values1.put("poj_wyd_work3", poj_wyd_work3);
			values1.put("poj_wyd_work4", poj_wyd_work4);
			values1.put("poj_wyd_work5", poj_wyd_work5);

			values1.put("poj_zabr_work1", poj_zabr_work1);
			values1.put("poj_zabr_work2", poj_zabr_work2);
			values1.put("poj_zabr_work3", poj_zabr_work3);
			values1.put("poj_zabr_work4", poj_zabr_work4);
			values1.put("poj_zabr_work5", poj_zabr_work5);

			values1.put("dl_geogr", dl_geogr);
			values1.put("szer_geogr", szer_geogr);
			values1.put("gps_sent", gps_sent);
			values1.put("nr_rekordu", nr_rekordu);
			values1.put("kolej1", kolej1);
			values1.put("kolej2", kolej2);
			values1.put("opis_kol", opis_kol);
			values1.put("nazwa_kth", nazwa_kth);
			values1.put("czyOk", czyOk);
			values1.put("id_kursu", id_kursu);
			values1.put("slownik_pos", slownik_pos);
			values1.put("slownik_uli", slownik_uli);
			values1.put("photos_cnt", photos_cnt);

			values1.put("b_id_gm", b_id_gm);

			values1.put("special_nrdomu_int", special_nrdomu_int);
			values1.put("special_nrdomu_str", special_nrdomu_str);

			values1.put("created", created);
			values1.put("modified", modified);
			values1.put("godz_wyk", godz_wyk);
			values1.put("info_kurs", info_kurs);
			values1.put("wyslano", wyslano);

			Uri uri = getContentResolver().insert(insertUri, values1);

			uri.getLastPathSegment();

		} catch (Exception e) {
			errors.addToBase(1, "do", e.toString(), TAG,
					"AktualizujHistoriePosesji");
		}

	}

	/**
	 * Variant of AktualizujIloscZabranych without a container type. kod_sam is always written from
	 * getCarCode, and only godz_wyk depends on checkIfFixedOrNew.
	 */
	private void AktualizujIloscNiewystawionych(Posesje posesjeItem,
										String idNo, int iloscZebrana) {
		// AKTUALIZACJA ILOSCI ZEBRANYCH POJEMNIKOW I POLOZENIA

		try {

			SimpleDateFormat dateform = new SimpleDateFormat(
					"MM/dd/yyyy HH:mm:ss", Locale.US);

			SimpleDateFormat dateformOnlyDate = new SimpleDateFormat(
					"MM/dd/yyyy", Locale.US);

			Date dt = new Date();
			String aktualnytime = dateform.format(dt);
			String onlyData = dateformOnlyDate.format(dt);

			String lon = Double.toString(getGPSlonPrf());
			String lat = Double.toString(getGPSlatPrf());

			String aktualnytimeFinal = "";

			if(onlyData.equals(completionDate) || completionDate.length() <= 0){
				aktualnytimeFinal = aktualnytime;
			}else{
				aktualnytimeFinal = completionDate;
			}

			ContentValues values = new ContentValues();

			values.put("ilosc_zabranych", iloscZebrana);
			values.put("dl_geogr", lat);
			values.put("szer_geogr", lon);
			values.put("kod_sam", getCarCode());
			values.put("nr_rej", getCarLicenseNr());

			values.put("czyOk", 1);
			values.put("modified", aktualnytime);

            if(checkIfFixedOrNew(idNo)){
                values.put("godz_wyk", aktualnytimeFinal);
            }

			ContentResolver cr = getContentResolver();
			cr.update(ProviderMD.PosesjeTMD.CONTENT_URI_special, values, "_id = '"
					+ idNo + "'", null);
			cr.update(ProviderMD.PosesjeTMD.CONTENT_URI_special2, values, "_id = '"
					+ idNo + "'", null);

			aktualnaPosesja
					.setPosesjeCzyOk(1);
			aktualnaPosesja
					.setPosesjeIloscZabranych(iloscZebrana);

		} catch (Exception e) {
			errors.addToBase(1, "do", e.toString(), TAG,
					"AktualizujIloscZabranych");
		}

	}

    /**
     * Returns true when the row's godz_wyk is empty. A null value makes isEmpty throw, and the
     * catch also turns that into true. A stored time returns false.
     */
    private boolean checkIfFixedOrNew(String idNo){

		boolean isFixed = true;

        String selection = "_id = '" + idNo + "'";
        Cursor cursor = getContentResolver().query(ProviderMD.PosesjeTMD.CONTENT_URI, null, selection, null, null);

        cursor.moveToFirst();

        String newest_date = cursors.getStringFromCursor(cursor, "godz_wyk");

        cursor.close();

		try {
			if(!newest_date.isEmpty()){
				isFixed = false;
			}
		}catch (Exception e){
			isFixed = true;
		}

        return isFixed;
    }

	/**
	 * Worki-mode OK. Reads the five counts from the buttons, turns "0" into an empty string and
	 * reads a container type only for nonzero fractions. It then copies history, saves, updates
	 * the counter and remarks, optionally jumps and broadcasts. Example: counts 2,0,0,1,0 are
	 * stored as "2","","","1","" with types only for fractions 1 and 4.
	 */
	public void buttonTwoClickWorki2(View view) {

		try {

			if (actualClickIDPosesji == "") {
				Toast.makeText(PosesjeActivity.this, "wybierz posesje",
						Toast.LENGTH_SHORT).show();

			} else {

				String iloscP1 = ((Button) findViewById(R.id.buttonOneWorki))
						.getText().toString();
				String iloscP2 = ((Button) findViewById(R.id.buttonTwoWorki))
						.getText().toString();
				String iloscP3 = ((Button) findViewById(R.id.buttonThreeWorki))
						.getText().toString();
				String iloscP4 = ((Button) findViewById(R.id.buttonFourWorki))
						.getText().toString();
				String iloscP5 = ((Button) findViewById(R.id.buttonFiveWorki))
						.getText().toString();

				String typP1 = "";
				String typP2 = "";
				String typP3 = "";
				String typP4 = "";
				String typP5 = "";

				// The type comes from that fraction's adapter cursor, which the matching
				// ustawSpinnerPojemnosci method positioned.
				if (iloscP1.equals("0")) {
					iloscP1 = "";
				} else {
					Cursor cursor = scaPoj1.getCursor();
					typP1 = cursors.getStringFromCursor(cursor, "typ_pojemnika");

				}

				if (iloscP2.equals("0")) {
					iloscP2 = "";
				} else {
					Cursor cursor = scaPoj2.getCursor();
					typP2 = cursors.getStringFromCursor(cursor, "typ_pojemnika");
				}

				if (iloscP3.equals("0")) {
					iloscP3 = "";
				} else {
					Cursor cursor = scaPoj3.getCursor();
					typP3 = cursors.getStringFromCursor(cursor, "typ_pojemnika");
				}

				if (iloscP4.equals("0")) {
					iloscP4 = "";
				} else {
					Cursor cursor = scaPoj4.getCursor();
					typP4 = cursors.getStringFromCursor(cursor, "typ_pojemnika");
				}

				if (iloscP5.equals("0")) {
					iloscP5 = "";
				} else {
					Cursor cursor = scaPoj5.getCursor();
					typP5 = cursors.getStringFromCursor(cursor, "typ_pojemnika");
				}

				AktualizujHistoriePosesji();

				AktualizujIloscZabranychWorki(actualClickIDPosesji, iloscP1,
						iloscP2, iloscP3, iloscP4, iloscP5, typP1, typP2, typP3,
						typP4, typP5);

				aktualizujIloscZrealizowanych();
				updateDisorders();
				if(czyPrzeskakiwac){
					podswietlListeNext();
				}


                // Broadcast that a realization was recorded
                Intent intentforservice = new Intent();
                intentforservice.setAction("pl.welvilor.realization");
                sendBroadcast(intentforservice);
			}

		} catch (Exception e) {
			errors.addToBase(1, "do", e.toString(), TAG,
					"buttonTwoClickWorki2");

		}

	}


    //***************************************************
    // Aktualizuje pola iloscZabranych dla rekordu posesji
    //***************************************************
    public void AktualizujIloscZabranychWorki(String posesjaid, String ilosc1, String ilosc2, String ilosc3, String ilosc4, String ilosc5, String pojwyd1, String pojwyd2, String pojwyd3, String pojwyd4, String pojwyd5) {
        // Writes one worki realization through both special URIs. The toggle tag decides the
        // columns: "wydane" writes only the issued counts; otherwise the taken counts and types
        // are written, and the issued counts too when bring-out-in-same is on. Null types become
        // empty strings.
        try {
            String poj1 = StringNotNull(pojwyd1);
            String poj2 = StringNotNull(pojwyd2);
            String poj3 = StringNotNull(pojwyd3);
            String poj4 = StringNotNull(pojwyd4);
            String poj5 = StringNotNull(pojwyd5);

            tableUstawienia allSettings = settings.getAllSettings();

            SimpleDateFormat dateformatter = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
            SimpleDateFormat dateformatter1 = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
            Date today = new Date();
            String date = dateformatter.format(today);
            String dateDay = dateformatter1.format(today);
            // The local completionDate shadows the field; this.completionDate is the date from the
            // intent.
            String completionDate = "";
            // zapamietana data wykonania z innego dnia ma pierwszenstwo przed biezaca
            if (dateDay.equals(this.completionDate) || this.completionDate.length() <= 0) {
                completionDate = date;
            } else {
                completionDate = this.completionDate;
            }

            ContentValues map = new ContentValues();
            map.put("nr_rej", getCarLicenseNr());


            // The tag is set by ustawWartosciPrzyciskow and wydaneZabraneClick.
            String tag = ((Button) findViewById(R.id.buttonThreeWorki2)).getTag().toString();
            if (tag.equals("wydane")) {
                map.put("ilosc_wyd_work1", ilosc1);
                map.put("ilosc_wyd_work2", ilosc2);
                map.put("ilosc_wyd_work3", ilosc3);
                map.put("ilosc_wyd_work4", ilosc4);
                map.put("ilosc_wyd_work5", ilosc5);
                map.put("czyOk", 1);

                map.put("modified", date);

                // As in the single-count save, the first realization time and kod_sam are kept
                // once set.
                if (checkIfFixedOrNew(posesjaid)) {
                    map.put("godz_wyk", completionDate);
                    map.put("kod_sam", kodsamWykonujacy);
                }
            } else {
                //**********************************************************************************************************************************************
                //worki
                //**********************************************************************************************************************************************
                map.put("ilosc_zabr_work1", ilosc1);
                map.put("ilosc_zabr_work2", ilosc2);
                map.put("ilosc_zabr_work3", ilosc3);
                map.put("ilosc_zabr_work4", ilosc4);
                map.put("ilosc_zabr_work5", ilosc5);

                map.put("poj_zabr_work1", poj1);
                map.put("poj_zabr_work2", poj2);
                map.put("poj_zabr_work3", poj3);
                map.put("poj_zabr_work4", poj4);
                map.put("poj_zabr_work5", poj5);

                if (allSettings.getBringOutInSame()) {
                    map.put("ilosc_wyd_work1", ilosc1);
                    map.put("ilosc_wyd_work2", ilosc2);
                    map.put("ilosc_wyd_work3", ilosc3);
                    map.put("ilosc_wyd_work4", ilosc4);
                    map.put("ilosc_wyd_work5", ilosc5);
                }
                map.put("czyOk", 1);

                map.put("modified", date);

                if (checkIfFixedOrNew(posesjaid)) {
                    map.put("godz_wyk", completionDate);
                    map.put("kod_sam", kodsamWykonujacy);
                }
            }

            ContentResolver cr = getContentResolver();
            cr.update(ProviderMD.PosesjeTMD.CONTENT_URI_special, map, "_id = '" + posesjaid + "'", null);
            cr.update(ProviderMD.PosesjeTMD.CONTENT_URI_special2, map, "_id = '" + posesjaid + "'", null);
            // The in-memory object gets the same five values as both taken and issued counts,
            // whichever columns were written.
            aktualnaPosesja.setPosesjeCzyOk(1);
            aktualnaPosesja.setPosesjeIloscZabranych1(ilosc1);
            aktualnaPosesja.setPosesjeIloscZabranych2(ilosc2);
            aktualnaPosesja.setPosesjeIloscZabranych3(ilosc3);
            aktualnaPosesja.setPosesjeIloscZabranych4(ilosc4);
            aktualnaPosesja.setPosesjeIloscZabranych5(ilosc5);

            aktualnaPosesja.setPosesjeIloscWydanych1(ilosc1);
            aktualnaPosesja.setPosesjeIloscWydanych2(ilosc2);
            aktualnaPosesja.setPosesjeIloscWydanych3(ilosc3);
            aktualnaPosesja.setPosesjeIloscWydanych4(ilosc4);
            aktualnaPosesja.setPosesjeIloscWydanych5(ilosc5);

            aktualnaPosesja.setPosesjePojZabranych1(poj1);
            aktualnaPosesja.setPosesjePojZabranych2(poj2);
            aktualnaPosesja.setPosesjePojZabranych3(poj3);
            aktualnaPosesja.setPosesjePojZabranych4(poj4);
            aktualnaPosesja.setPosesjePojZabranych5(poj5);

        } catch (Exception e) {
            e.printStackTrace();
            errors.addToBase(1, "do", e.toString(), TAG, "AktualizujIloscZabranychWorki");
        }
    }

    //***************************************************
    // utworz obiekt posesji
    //***************************************************
    public Posesje utworzObiektPosesji(String idPosesji) {
        // Loads the row with the given local _id into a new Posesje. With no matching row it
        // returns an empty Posesje; an exception makes it return null.
        try {
            final Uri POSESJE_URI = ProviderMD.PosesjeTMD.CONTENT_URI;
            String order = "_id";
            // The id is placed into the selection unquoted, so it must be numeric text.
            String select = "_id = " + idPosesji;

            Cursor cursor = getContentResolver().query(POSESJE_URI, null, select, null, order);

            Posesje pos = new Posesje();

            if (cursors.checkCursor(cursor)) {
                cursor.moveToFirst();

                int idCol = cursor.getColumnIndex("_id");
                int idPosesjiCol = cursor.getColumnIndex("id_posesji");
                int idListyCol = cursor.getColumnIndex("id_listy");
                int kolejnoscCol = cursor.getColumnIndex("kolejnosc");
                int miastoCol = cursor.getColumnIndex("miasto");
                int ulicaCol = cursor.getColumnIndex("ulica");
                int nrCol = cursor.getColumnIndex("nr");
                int iloscPojemnikowCol = cursor.getColumnIndex("ilosc_pojemnikow");
                int typPojemnikaCol = cursor.getColumnIndex("typ_pojemnika");
                int pojemnoscCol = cursor.getColumnIndex("pojemnosc");
                int informacjaCol = cursor.getColumnIndex("informacja");
                int uwagiCol = cursor.getColumnIndex("uwagi");
                int iloscZabranychCol = cursor.getColumnIndex("ilosc_zabranych");
                int ilosczabranychWork1 = cursor.getColumnIndex("ilosc_zabr_work1");
                int ilosczabranychWork2 = cursor.getColumnIndex("ilosc_zabr_work2");
                int ilosczabranychWork3 = cursor.getColumnIndex("ilosc_zabr_work3");
                int ilosczabranychWork4 = cursor.getColumnIndex("ilosc_zabr_work4");
                int ilosczabranychWork5 = cursor.getColumnIndex("ilosc_zabr_work5");
                int iloscwydanychWork1 = cursor.getColumnIndex("ilosc_wyd_work1");
                int iloscwydanychWork2 = cursor.getColumnIndex("ilosc_wyd_work2");
                int iloscwydanychWork3 = cursor.getColumnIndex("ilosc_wyd_work3");
                int iloscwydanychWork4 = cursor.getColumnIndex("ilosc_wyd_work4");
                int iloscwydanychWork5 = cursor.getColumnIndex("ilosc_wyd_work5");
                int pojemnoscWydanychWork1 = cursor.getColumnIndex("poj_wyd_work1");
                int pojemnoscWydanychWork2 = cursor.getColumnIndex("poj_wyd_work2");
                int pojemnoscWydanychWork3 = cursor.getColumnIndex("poj_wyd_work3");
                int pojemnoscWydanychWork4 = cursor.getColumnIndex("poj_wyd_work4");
                int pojemnoscWydanychWork5 = cursor.getColumnIndex("poj_wyd_work5");
                int pojemnoscZabranychWork1 = cursor.getColumnIndex("poj_zabr_work1");
                int pojemnoscZabranychWork2 = cursor.getColumnIndex("poj_zabr_work2");
                int pojemnoscZabranychWork3 = cursor.getColumnIndex("poj_zabr_work3");
                int pojemnoscZabranychWork4 = cursor.getColumnIndex("poj_zabr_work4");
                int pojemnoscZabranychWork5 = cursor.getColumnIndex("poj_zabr_work5");
                int dlGeogrCol = cursor.getColumnIndex("dl_geogr");
                int szerGeogrCol = cursor.getColumnIndex("szer_geogr");
                int nrRekorduCol = cursor.getColumnIndex("nr_rekordu");
                int kolejnosc1Col = cursor.getColumnIndex("kolej1");
                int kolejnosc2Col = cursor.getColumnIndex("kolej2");
                int opiskolCol = cursor.getColumnIndex("opis_kol");
                int nazwaKontrahentaCol = cursor.getColumnIndex("nazwa_kth");
                int czyOkCol = cursor.getColumnIndex("czyOk");
                int nr_kompCol = cursor.getColumnIndex("nr_komp");
                int iloscMaxCol = cursor.getColumnIndex("ilosc_max");
                int niezamieszkalaCol = cursor.getColumnIndex("niezam");
                int typk2LimitCol = cursor.getColumnIndex("typk2limit");

                String posesjaID = cursor.getString(idCol);
                String posesjaIDRuom = cursor.getString(idPosesjiCol);
                String posesjaIDListy = cursor.getString(idListyCol);
                String posesjaKolejnosc = cursor.getString(kolejnoscCol);
                String posesjaMiasto = cursor.getString(miastoCol);
                String posesjaUlica = cursor.getString(ulicaCol);
                String posesjaNrDomu = cursor.getString(nrCol);
                String posesjaIloscPoj = cursor.getString(iloscPojemnikowCol);
                String posesjaTypPoj = cursor.getString(typPojemnikaCol);
                String posesjaPojemnosc = cursor.getString(pojemnoscCol);
                String posesjaInfo = cursor.getString(informacjaCol);
                String posesjaUwagi = cursor.getString(uwagiCol);
                int iloscZabranych = cursor.getInt(iloscZabranychCol);

                String ilosczabrWork1 = cursor.getString(ilosczabranychWork1);
                String ilosczabrWork2 = cursor.getString(ilosczabranychWork2);
                String ilosczabrWork3 = cursor.getString(ilosczabranychWork3);
                String ilosczabrWork4 = cursor.getString(ilosczabranychWork4);
                String ilosczabrWork5 = cursor.getString(ilosczabranychWork5);
                String ilosciwydWork1 = cursor.getString(iloscwydanychWork1);
                String ilosciwydWork2 = cursor.getString(iloscwydanychWork2);
                String ilosciwydWork3 = cursor.getString(iloscwydanychWork3);
                String ilosciwydWork4 = cursor.getString(iloscwydanychWork4);
                String ilosciwydWork5 = cursor.getString(iloscwydanychWork5);
                String pojwydWork1 = cursor.getString(pojemnoscWydanychWork1);
                String pojwydWork2 = cursor.getString(pojemnoscWydanychWork2);
                String pojwydWork3 = cursor.getString(pojemnoscWydanychWork3);
                String pojwydWork4 = cursor.getString(pojemnoscWydanychWork4);
                String pojwydWork5 = cursor.getString(pojemnoscWydanychWork5);
                String pojzabrWork1 = cursor.getString(pojemnoscZabranychWork1);
                String pojzabrWork2 = cursor.getString(pojemnoscZabranychWork2);
                String pojzabrWork3 = cursor.getString(pojemnoscZabranychWork3);
                String pojzabrWork4 = cursor.getString(pojemnoscZabranychWork4);
                String pojzabrWork5 = cursor.getString(pojemnoscZabranychWork5);

                String dlgeogr = cursor.getString(dlGeogrCol);
                String szergeogr = cursor.getString(szerGeogrCol);
                String nrRekordu = cursor.getString(nrRekorduCol);
                String kolej1 = cursor.getString(kolejnosc1Col);
                String kolej2 = cursor.getString(kolejnosc2Col);
                String opiskol = cursor.getString(opiskolCol);
                String nazwaKontrah = cursor.getString(nazwaKontrahentaCol);
                int czyok = cursor.getInt(czyOkCol);
                String nr_komp = cursor.getString(nr_kompCol);
                String iloscMax = cursor.getString(iloscMaxCol);
                String niezamieszkala = cursor.getString(niezamieszkalaCol);
                String typk2limit = cursor.getString(typk2LimitCol);

                pos.setPosesjeID(posesjaID);
                pos.setPosesjeRuomID(posesjaIDRuom);
                pos.setPosesjeIdListy(posesjaIDListy);
                pos.setPosesjeKolejnosc(posesjaKolejnosc);
                pos.setPosesjeMiasto(posesjaMiasto);
                pos.setPosesjeUlica(posesjaUlica);
                pos.setPosesjeNrDomu(posesjaNrDomu);
                pos.setPosesjeIloscPojemnikow(posesjaIloscPoj);
                pos.setPosesjeTypPojemnika(posesjaTypPoj);
                pos.setPosesjePojemnosc(posesjaPojemnosc);
                pos.setPosesjeInformacja(posesjaInfo);
                pos.setPosesjeUwagi(posesjaUwagi);
                pos.setPosesjeIloscZabranych(iloscZabranych);

                //workowe
                pos.setPosesjeIloscZabranych1(ilosczabrWork1);
                pos.setPosesjeIloscZabranych2(ilosczabrWork2);
                pos.setPosesjeIloscZabranych3(ilosczabrWork3);
                pos.setPosesjeIloscZabranych4(ilosczabrWork4);
                pos.setPosesjeIloscZabranych5(ilosczabrWork5);

                pos.setPosesjeIloscWydanych1(ilosciwydWork1);
                pos.setPosesjeIloscWydanych2(ilosciwydWork2);
                pos.setPosesjeIloscWydanych3(ilosciwydWork3);
                pos.setPosesjeIloscWydanych4(ilosciwydWork4);
                pos.setPosesjeIloscWydanych5(ilosciwydWork5);

                pos.setPosesjePojWydanych1(pojwydWork1);
                pos.setPosesjePojWydanych2(pojwydWork2);
                pos.setPosesjePojWydanych3(pojwydWork3);
                pos.setPosesjePojWydanych4(pojwydWork4);
                pos.setPosesjePojWydanych5(pojwydWork5);

                pos.setPosesjePojZabranych1(pojzabrWork1);
                pos.setPosesjePojZabranych2(pojzabrWork2);
                pos.setPosesjePojZabranych3(pojzabrWork3);
                pos.setPosesjePojZabranych4(pojzabrWork4);
                pos.setPosesjePojZabranych5(pojzabrWork5);


                pos.setDlugoscGeogr(dlgeogr);
                pos.setSzerGeogr(szergeogr);
                pos.setPosesjeNrRekordu(nrRekordu);
                pos.setPosesjeKolejnosc1(kolej1);
                pos.setPosesjeKolejnosc2(kolej2);
                pos.setPosesjeCzyOk(czyok);
                pos.setPosesjeOpisKolumny(opiskol);
                pos.setPosesjeNazwaKontrahenta(nazwaKontrah);
                pos.setNrKomp(nr_komp);
                pos.setIloscMax(iloscMax);
                pos.setNiezamieszkala(niezamieszkala);
                pos.setTypk2Limit(typk2limit);
            }

            cursor.close();

            return pos;

        } catch (Exception e) {
            errors.addToBase(1, "do", e.toString(), TAG, "utworzObiektPosesji");
        }
        return null;
    }

    ////////////////////////////////
    /// to poke i usunac menu z gory
    ////////////////////////////////
    public void pokazUkryjMenu(View v) {
        // Toggles the extra menu between 100 px and 0 px high. On opening it also refreshes the
        // save-route icon from CzyZatwierdzono.
        try {
            LinearLayout ll1 = (LinearLayout) findViewById(R.id.dodatkoweMenu);

            if (czyMenuOtwarte == false) {
                // The same "zatwierdzono" value that confirmTrack stores in the route's zatwierdz
                // column.
                if (CzyZatwierdzono.equals("zatwierdzono")) {
                    setSaveRouteButton(1);
                }
                // przycisk zapisania trasy w bazie importu danych
                else {
                    setSaveRouteButton(0);
                }

                ll1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100));
                czyMenuOtwarte = true;
            } else {
                ll1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
                czyMenuOtwarte = false;
            }
        } catch (Exception e) {
            errors.addToBase(1, "do", e.toString(), TAG, "pokazUkryjMenu");
        }
    }

    /**
     * True only for a non-null cursor with at least one row.
     */
    private boolean checkCursor(Cursor cursor) {

        if (cursor != null && cursor.getCount() > 0)
            return true;
        else
            return false;
    }

    //***************************************************
    // zatwierdza trase
    //***************************************************
    public void zatwierdzDoWyslania(View view) {
        // When getRubbishDumpObligatory is true, confirmation goes through the route summary
        // screen instead of happening here.
        try {

            if (settings.getRubbishDumpObligatory()) {


                otworzPodsumowanieTrasy();

            } else {


                confirmTrack();
            }


        } catch (Exception e) {
            errors.addToBase(1, "do", e.toString(), TAG, "zatwierdzDoWyslania");
        }
    }

    /**
     * Sets zatwierdz = "zatwierdzono" on every route row with this nr_listy, reports by toast
     * whether any row changed, and closes the screen either way.
     */
    public void confirmTrack() {
        try {
            ContentValues map2 = new ContentValues();


            map2.put("zatwierdz", "zatwierdzono");
            ContentResolver cr2 = getContentResolver();
            int update = cr2.update(ProviderMD.TrasyTableMetaData.CONTENT_URI, map2, "nr_listy = '" + numerListy + "'", null);
            if (update > 0) {
                Toast.makeText(this, "OK. Trasa zatwierdzona.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "BL\u0104D! Trasa NIEzatwierdzona.", Toast.LENGTH_SHORT).show();
            }
            finish();
        } catch (Exception e) {
        }
    }

    ////////////////////////////////////////////////
    // zmienia ikone na przycisku u gory ekranu
    ////////////////////////////////////////////////
    private void setSaveRouteButton(int is_confirmed) {
        // Draws the confirmed icon for 1 and the to-send icon for 0 above the button text; other
        // values leave the button unchanged.
        try {
            Button saveRouteToSend = (Button) findViewById(R.id.btSaveRouteToSend);
            Drawable dPlay_ok;
            Drawable dPlay_tosend;

            Resources res = getResources();
            dPlay_ok = res.getDrawable(R.drawable.save_ok_smalls);
            dPlay_tosend = res.getDrawable(R.drawable.save_tosend_small);

            switch (is_confirmed) {
                case 0: {
                    saveRouteToSend.setCompoundDrawablesWithIntrinsicBounds(null, dPlay_tosend, null, null);
                    break;
                }
                case 1: {
                    saveRouteToSend.setCompoundDrawablesWithIntrinsicBounds(null, dPlay_ok, null, null);
                    break;
                }
            }


        } catch (Exception e) {
            errors.addToBase(1, "do", e.toString(), TAG, "setSaveRouteButton");
        }
    }

    //***************************************************
// sprawdza czy ustawienia aplikacji wskazuja na
// pokazywanie okna workow
//***************************************************
    private boolean czyPokazywacWorki() {
        // Reads the setting on every call. onCreate writes it first through
        // ustawPokazywanieWorkow, so the layout and adapters built there match what later calls
        // return. A failed read counts as single-count mode.
        try {

            int pokazywanie = settings.getAllSettings().getPokazWorki();
            if (pokazywanie == 1) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            errors.addToBase(1, "do", e.toString(), TAG, "czyPokazywacWorki");
        }
        return false;
    }

    //***************************************************
// wprowadza zmiane w plikach ustawien aplikacji,
// wedlug ktorej nastepuje pokazywanie okien workow
//***************************************************
    private void ustawPokazywanieWorkow(String nowe) {
        // Writes the intent's CzySegregowane as the worki setting when it is numeric. Empty or
        // null leaves the stored setting unchanged, and non-numeric text is logged.
        try {
            if (nowe != null && nowe.isEmpty() == false) {
                int noweInt = Integer.parseInt(nowe);

                settings.setShowSegregation(noweInt);


            }
        } catch (Exception e) {
            errors.addToBase(1, "do", e.toString(), TAG, "ustawPokazywanieWorkow");
        }
    }

    //***************************************************
// jezeli ustawienia tego nakazuja, to zamienia
// widok z przyciskami ilosciowymi na widok workow,
// w przeciwnym razie ustawia przyciski ilosciowe
//***************************************************
    private void pokazujWorki() {
        // In worki mode, shows the two worki menus (wrap content and 120 px high), hides the
        // single-count menu at zero height, and sets colours and swipe handling on the five
        // fraction buttons. Otherwise only the single-count swipe handler is attached.
        try {
            if (czyPokazywacWorki()) {
                pojemnikiAll = utworzTabelePojemnikowTest();

                LinearLayout ll = (LinearLayout) findViewById(R.id.podstawoweMenuWorki);
                LinearLayout ll2 = (LinearLayout) findViewById(R.id.podstawoweMenuWorki2);
                LinearLayout ll1 = (LinearLayout) findViewById(R.id.podstawoweMenu);

                ll.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 120);
                ll.setLayoutParams(lp);

                ll2.setVisibility(View.VISIBLE);
                ll2.setLayoutParams(lp2);

                ll1.setVisibility(View.INVISIBLE);
                ll1.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));


                setButtonUpDown1();
                setButtonUpDown2();
                setButtonUpDown3();
                setButtonUpDown4();
                setButtonUpDown5();
            } else {
                setButtonCount();
            }
        } catch (Exception e) {
            errors.addToBase(1, "do", e.toString(), TAG, "pokazujWorki");
        }
    }

    /**
     * utworz liste pojemnikow oznaczonych do pokazania. kazdy element zawiera typ pojemnika
     * oraz jego kolejnosc.
     */
    public List<Pojemniki> utworzTabelePojemnikow() {
        // Lists containers with pokaz = '1' sorted by kolejnosc, copying type and order; returns
        // null on error.
        try {
            final Uri POJEMNIKI_URI = ProviderMD.PojemnikiTMD.CONTENT_URI;

            String order = "kolejnosc";
            String where = "pokaz = '1'";
            Cursor cursor = getContentResolver().query(POJEMNIKI_URI, null, where, null, order);

            List<Pojemniki> listaPojemnikow = new ArrayList<Pojemniki>();

            if (cursor.getCount() > 0) {
                cursor.moveToFirst();

                int typPojemnikaCol = cursor.getColumnIndex("typ_pojemnika");
                int kolejnoscCol = cursor.getColumnIndex("kolejnosc");

                cursor.moveToFirst();
                while (cursor.isAfterLast() == false) {
                    Pojemniki pojemniki = new Pojemniki();
                    String typPojemnika = cursor.getString(typPojemnikaCol);
                    String kolejnosc = cursor.getString(kolejnoscCol);

                    pojemniki.setTypPojemnika(typPojemnika);
                    pojemniki.setKolejnosc(kolejnosc);

                    listaPojemnikow.add(pojemniki);
                    cursor.moveToNext();
                }
            }
            cursor.close();

            return listaPojemnikow;
        } catch (Exception e) {
            errors.addToBase(1, "do", e.toString(), TAG, "utworzTabelePojemnikow");
        }
        return null;
    }

    /**
     * utworz liste wszystkich pojemnikow. kazdy element zawiera typ pojemnika, jego pojemnosc,
     * flage pokazywania oraz kolejnosc wedlug pozycji na liscie.
     */
    public List<Pojemniki> utworzTabelePojemnikowTest() {
        // Lists all containers sorted by type, with kolejnosc set to the row index as text ("0",
        // "1", "2" and so on); returns null on error.
        try {
            List<Pojemniki> listaPojemnikow = new ArrayList<Pojemniki>();

            final Uri POJEMNIKI_URI = ProviderMD.PojemnikiTMD.CONTENT_URI;

            String order = "typ_pojemnika";
            String where = null;

            Cursor cursor = getContentResolver().query(POJEMNIKI_URI, null, where, null, order);
            int i = 0;
            while (cursor.moveToNext()) {
                Pojemniki pojemnik = new Pojemniki();


                pojemnik.setTypPojemnika(cursors.getStringFromCursor(cursor, "typ_pojemnika"));
                pojemnik.setPojemnosc(cursors.getStringFromCursor(cursor, "pojemnosc"));
                pojemnik.setPokaz(cursors.getIntFromCursor(cursor, "pokaz"));
                pojemnik.setKolejnosc(Integer.toString(i));

                listaPojemnikow.add(pojemnik);
                i++;
            }
            cursor.close();


            return listaPojemnikow;


        } catch (Exception e) {
            errors.addToBase(1, "do", e.toString(), TAG, "utworzTabelePojemnikowTest");
        }
        return null;
    }

    //***************************************************
// dodaje 1 do tekstu w buttonie, nie przekraczajac limitu
//***************************************************
    private void incrementText(Button aktualnyButton) {
        // Adds 1 unless the count already reaches the cap, which is 10000 normally or ilosc_max
        // for niezam rows under company control. Example: cap 2 with text "2" stays "2". A cap
        // that fails to parse leaves the text unchanged.
        String newNumber = aktualnyButton.getText().toString();
        int number = Integer.parseInt(newNumber);
        try {
            int max = 10000;

            if (aktualnaPosesja.getIloscMax() != null) {
                // limit dla posesji niezamieszkalych, gdy wlaczona jest kontrola firm
                if (settings.getControlCompanies()) {
                    if (aktualnaPosesja.getNiezamieszkala().equals("1")) {
                        max = Integer.parseInt(aktualnaPosesja.getIloscMax());
                    }
                }
            }

            if (number < max) {
                number++;
                newNumber = Integer.toString(number);
                aktualnyButton.setText(newNumber);
            }
        } catch (Exception exr) {
            aktualnyButton.setText(newNumber);
        }
    }

	/**
	 * The cap applies to the total over all five fractions, not to the tapped button. Example: cap
	 * 3 with counts 2,1,0,0,0 sums to 3, so nothing is added and a limit toast appears; with
	 * 2,0,0,0,0 the tapped button goes up by 1. Button texts that do not parse count as 0 in the
	 * sum.
	 */
	private void incrementTextWorki(Button btn)
	{
		int lWork1g = 0;
		try
		{
			lWork1g = Integer.parseInt(((Button) findViewById(R.id.buttonOneWorki)).getText().toString());
		} catch (Exception e)
		{
		}
		int lWork2g = 0;
		try
		{
			lWork2g = Integer.parseInt(((Button) findViewById(R.id.buttonTwoWorki)).getText().toString());
		} catch (Exception e)
		{
		}
		int lWork3g = 0;
		try
		{
			lWork3g = Integer.parseInt(((Button) findViewById(R.id.buttonThreeWorki)).getText().toString());
		} catch (Exception e)
		{
		}
		int lWork4g = 0;
		try
		{
			lWork4g = Integer.parseInt(((Button) findViewById(R.id.buttonFourWorki)).getText().toString());
		} catch (Exception e)
		{
		}
		int lWork5g = 0;
		try
		{
			lWork5g = Integer.parseInt(((Button) findViewById(R.id.buttonFiveWorki)).getText().toString());
		} catch (Exception e)
		{
		}

		int maxilosc = lWork1g + lWork2g + lWork3g + lWork4g + lWork5g;

		int wartosc = Integer.parseInt(btn.getText().toString());

		try
		{
			// 10000 applies unless company control is on and the row's niezam is "1".
			int maxiloscA = 10000;

			if(aktualnaPosesja.getIloscMax() != null)
			{
				if(settings.getControlCompanies() && aktualnaPosesja.getNiezamieszkala().equals("1"))
					maxiloscA = Integer.parseInt(aktualnaPosesja.getIloscMax());
			}

			if (maxilosc < maxiloscA)
			{
				wartosc++;
				btn.setText(Integer.toString(wartosc));
			}
			else
			{
				Toast.makeText(this, "Limit " + aktualnaPosesja.getIloscMax() +" został wykorzystany!" , Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e)
		{
			Toast.makeText(this, e.getMessage() , Toast.LENGTH_SHORT).show();
			btn.setText(Integer.toString(wartosc));
		}
	}

	/**
	 * Subtracts 1 but never goes below 0; non-numeric text is logged and left as it is.
	 */
	private void decrementText(Button btn)
	{
		try
		{
			int wartosc = Integer.parseInt(btn.getText().toString());

			if (wartosc > 0)
			{
				wartosc--;
			}
			btn.setText(Integer.toString(wartosc));

		} catch (Exception e)
		{
			errors.addToBase(1, "do", e.toString(), TAG, "decrementText");
		}
	}

	/**
	 * Remainder that is never negative for a positive b. Example: mod(-3, 256) = 253, while -3 %
	 * 256 is -3.
	 */
	private int mod(int a, int b)
	{

		int c = a % b;
		return (c < 0) ? c + b : c;
	}

	/**
	 * Splits an integer into three bytes, lowest first, and writes them as two-digit hex after the
	 * kanal prefix in that order. Example: "258" gives R=2, G=1, B=0 and, with "#ff", "#ff020100".
	 * Non-numeric input, or a prefix that parseColor rejects, yields the fixed fallback colour.
	 */
	private int IntegerToRgb(String kanal, String pomR)
	{
		int color = 0;
		try
		{
			int redWrite = Integer.parseInt(pomR);
						// Integer division by 256 drops the byte already taken, so each step
						// exposes the next one.
						int R = mod(redWrite, 256);
			int G = mod(redWrite / 256, 256);
			int B = mod(redWrite / 256 / 256, 256);

			String RRR = Integer.toHexString(R);
			String GGG = Integer.toHexString(G);
			String BBB = Integer.toHexString(B);

			if (RRR.length() < 2)
				RRR = "0" + RRR;
			if (GGG.length() < 2)
				GGG = "0" + GGG;
			if (BBB.length() < 2)
				BBB = "0" + BBB;
			color = Color.parseColor(kanal + RRR + GGG + BBB);
		} catch (Exception e)
		{
			color = Color.parseColor("#88BBBBBB");
			return color;
		}
		return color;
	}

	/********************************************************************************************************
	 * Funkcja pobiera liczbę i zwraca kolor
	 *
	 */
	private int pobierzKolorWorka(String pomTest, String pomKolor)
	{
		// Looks up the kolor value of the FrakcjeTMD row whose kod_odpadu equals pomKolor and
		// converts it with IntegerToRgb, using pomTest as the alpha prefix. A failure outside
		// IntegerToRgb returns 0.
		int kolorWorka = 0;
		try
		{
			Uri uri = ProviderMD.FrakcjeTMD.CONTENT_URI;
			String sWhere = "kod_odpadu= '" + pomKolor + "'";
			String sSortOrder = null;
			Cursor c = null;
			c = getContentResolver().query(uri, null, sWhere, null, sSortOrder);
			c.moveToFirst();

			String pomR = cursors.getStringFromCursor(c, "kolor");
			kolorWorka = IntegerToRgb(pomTest, pomR);
			c.close();

		} catch (Exception e)
		{
			errors.addToBase(1, "do", e.toString(), TAG, "pobierzKolorWorka");
		}
		return kolorWorka;
	}

	// Przesunięcie palcem w górę (lub dotknięcie) zwiększa liczbę worków, w dół zmniejsza
	private void setButtonUpDown1()
	{
		// Gives fraction 1's button and spinner an opaque colour from kod_odpadu "1" and attaches
		// the swipe rule, with taps going through incrementTextWorki so the shared cap applies.
		try
		{
			Button up1 = (Button) findViewById(R.id.buttonOneWorki);
			up1.setBackgroundColor(pobierzKolorWorka("#ff", "1"));
			Spinner dp1 = (Spinner) findViewById(R.id.spinnerPoj1);
			dp1.setBackgroundColor(pobierzKolorWorka("#ff", "1"));

			up1.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						Xpos = event.getX();
						Ypos = event.getY();

					} else if (event.getAction() == MotionEvent.ACTION_UP)
					{
						Xpos2 = event.getX();
						Ypos2 = event.getY();
						Button btn = (Button) findViewById(R.id.buttonOneWorki);

						// Equivalent to releasing less than tolerance/2 below the start and within
						// tolerance sideways; with tolerance 20, that is under 10 px down and
						// within 20 px either side.
						if ((Ypos2 <= Ypos || Ypos2 < Ypos + (tolerance / 2)) && Xpos2 < Xpos + tolerance
								&& Xpos2 > Xpos - tolerance)
							incrementTextWorki(btn);

						// A drop of more than tolerance decrements regardless of sideways
						// movement.
						if (Ypos2 - tolerance > Ypos)
							decrementText(btn);
					}
					// Returning false leaves the event to the button's normal handling.
					return false;
				};
			});

		} catch (Exception e)
		{
			errors.addToBase(1, "do", e.toString(), TAG, "setButtonUpDown1");
		}
	}

	/**
	 * Same as setButtonUpDown1 for fraction 2, coloured from kod_odpadu "2".
	 */
	private void setButtonUpDown2()
	{
		try
		{
			Button up1 = (Button) findViewById(R.id.buttonTwoWorki);
			up1.setBackgroundColor(pobierzKolorWorka("#ff", "2"));
			Spinner dp1 = (Spinner) findViewById(R.id.spinnerPoj2);
			dp1.setBackgroundColor(pobierzKolorWorka("#ff", "2"));

			up1.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						Xpos = event.getX();
						Ypos = event.getY();

					} else if (event.getAction() == MotionEvent.ACTION_UP)
					{
						Xpos2 = event.getX();
						Ypos2 = event.getY();
						Button btn = (Button) findViewById(R.id.buttonTwoWorki);

						if ((Ypos2 <= Ypos || Ypos2 < Ypos + (tolerance / 2)) && Xpos2 < Xpos + tolerance
								&& Xpos2 > Xpos - tolerance)
							incrementTextWorki(btn);

						if (Ypos2 - tolerance > Ypos)
							decrementText(btn);
					}
					return false;
				};
			});

		} catch (Exception e)
		{
			errors.addToBase(1, "do", e.toString(), TAG, "setButtonUpDown2");
		}
	}

	/**
	 * Same as setButtonUpDown1 for fraction 3, coloured from kod_odpadu "3".
	 */
	private void setButtonUpDown3()
	{
		try
		{
			Button up1 = (Button) findViewById(R.id.buttonThreeWorki);
			up1.setBackgroundColor(pobierzKolorWorka("#ff", "3"));
			Spinner dp1 = (Spinner) findViewById(R.id.spinnerPoj3);
			dp1.setBackgroundColor(pobierzKolorWorka("#ff", "3"));

			up1.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						Xpos = event.getX();
						Ypos = event.getY();

					} else if (event.getAction() == MotionEvent.ACTION_UP)
					{
						Xpos2 = event.getX();
						Ypos2 = event.getY();
						Button btn = (Button) findViewById(R.id.buttonThreeWorki);

						if ((Ypos2 <= Ypos || Ypos2 < Ypos + (tolerance / 2)) && Xpos2 < Xpos + tolerance
								&& Xpos2 > Xpos - tolerance)
							incrementTextWorki(btn);

						if (Ypos2 - tolerance > Ypos)
							decrementText(btn);
					}
					return false;
				};
			});

		} catch (Exception e)
		{
			errors.addToBase(1, "do", e.toString(), TAG, "setButtonUpDown3");
		}
	}

	/**
	 * Same as setButtonUpDown1 for fraction 4, coloured from kod_odpadu "4".
	 */
	private void setButtonUpDown4()
	{
		try
		{
			Button up1 = (Button) findViewById(R.id.buttonFourWorki);
			up1.setBackgroundColor(pobierzKolorWorka("#ff", "4"));
			Spinner dp1 = (Spinner) findViewById(R.id.spinnerPoj4);
			dp1.setBackgroundColor(pobierzKolorWorka("#ff", "4"));

			up1.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						Xpos = event.getX();
						Ypos = event.getY();

					} else if (event.getAction() == MotionEvent.ACTION_UP)
					{
						Xpos2 = event.getX();
						Ypos2 = event.getY();
						Button btn = (Button) findViewById(R.id.buttonFourWorki);

						if ((Ypos2 <= Ypos || Ypos2 < Ypos + (tolerance / 2)) && Xpos2 < Xpos + tolerance
								&& Xpos2 > Xpos - tolerance)
							incrementTextWorki(btn);

						if (Ypos2 - tolerance > Ypos)
							decrementText(btn);
					}
					return false;
				};
			});

		} catch (Exception e)
		{
			errors.addToBase(1, "do", e.toString(), TAG, "setButtonUpDown4");
		}
	}

	/**
	 * Same as setButtonUpDown1 for fraction 5, coloured from kod_odpadu "5".
	 */
	private void setButtonUpDown5()
	{
		try
		{
			Button up1 = (Button) findViewById(R.id.buttonFiveWorki);
			up1.setBackgroundColor(pobierzKolorWorka("#ff", "5"));
			Spinner dp1 = (Spinner) findViewById(R.id.spinnerPoj5);
			dp1.setBackgroundColor(pobierzKolorWorka("#ff", "5"));

			up1.setOnTouchListener(new View.OnTouchListener()
			{
				public boolean onTouch(View v, MotionEvent event)
				{
					if (event.getAction() == MotionEvent.ACTION_DOWN)
					{
						Xpos = event.getX();
						Ypos = event.getY();

					} else if (event.getAction() == MotionEvent.ACTION_UP)
					{
						Xpos2 = event.getX();
						Ypos2 = event.getY();
						Button btn = (Button) findViewById(R.id.buttonFiveWorki);

						if ((Ypos2 <= Ypos || Ypos2 < Ypos + (tolerance / 2)) && Xpos2 < Xpos + tolerance
								&& Xpos2 > Xpos - tolerance)
							incrementTextWorki(btn);

						if (Ypos2 - tolerance > Ypos)
							decrementText(btn);
					}
					return false;
				};
			});

		} catch (Exception e)
		{
			errors.addToBase(1, "do", e.toString(), TAG, "ustawDolnaTabelewzgledemGornej");
		}
	}

	/**
	 * True when this list has at least one row with czyOk above 0 and no id_kursu2 yet; only then
	 * does the click handler open dodajKursNaSkladowisko.
	 */
	private boolean sprawdzCzyWykonanoKursy()
	{
		boolean czycoStoi = false;
		Uri uri = ProviderMD.PosesjeTMD.CONTENT_URI;
		// The list number is placed unquoted into this selection.
		String sWhere = "czyOk > 0 AND (id_kursu2 ='' OR id_kursu2 IS NULL)  AND id_listy=" + numerListy;
		String sSortOrder = "_id";
		Cursor c = null;
		c = getContentResolver().query(uri, null, sWhere, null, sSortOrder);
		c.moveToFirst();
		czycoStoi = cursors.checkCursor(c);
		c.close();
		if (czycoStoi == true)
			return true;
		else
			return false;
	}

	public void dodajKursNaSkladowiskoClick(View view)
	{
		try
		{
			if (sprawdzCzyWykonanoKursy() == true)
			{
				dodajKursNaSkladowisko();
			}
			else
			{
				Toast.makeText(this, "Nie można dodać kursu! Wszystkie posesje mają już kurs na składowisko.", Toast.LENGTH_LONG)
				.show();
			}
		} catch (Exception e)
		{
			errors.addToBase(1, "do", e.toString(), TAG, "dodajKursNaSkladowiskoClick");
		}
	}

	private void dodajKursNaSkladowisko()
	{
		// Opens KursyDodajWazenie with the list number, date and car code; this screen stays on
		// the back stack.
		Intent hIntent2 = new Intent(this, KursyDodajWazenie.class);
		hIntent2.putExtra("nrlisty", numerListy);
		hIntent2.putExtra("completionDate", completionDate);
		hIntent2.putExtra("kodsamWykonujacy", kodsamWykonujacy);
		startActivity(hIntent2);
	}

	private void sprawdzKursNaSkladowisko()
	{
		// Opens SprawdzKursyNaSkladowisko with the list number and date, then finishes this
		// screen.
		Intent hIntent2 = new Intent(this, SprawdzKursyNaSkladowisko.class);
		hIntent2.putExtra("numerListy", numerListy);
		hIntent2.putExtra("completionDate", completionDate);
		startActivity(hIntent2);
		this.finish();
	}

	public void showStreetNumberPrompt()
	{
		try
		{
			// The dialog cannot be dismissed by back or outside taps. Dodaj passes the typed text,
			// possibly empty, to addNumberToProperty.
			final EditText input = new EditText(this);
			new AlertDialog.Builder(this).setCancelable(false).setTitle("Dodawanie nowego numeru punktu odbioru")
					.setMessage("Wpisz numer:").setView(input)
					.setPositiveButton("Dodaj", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							String value = input.getText().toString();
							addNumberToProperty(value);
						}
					}).setNegativeButton("Anuluj", new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
						}
					}).show();
		} catch (Exception e)
		{
			errors.addToBase(1, "do", e.toString(), TAG, "showStreetNumberPrompt");
		}
	}

	/**
	 * Adds a property with the typed number to the street shown in the top spinner, then reloads
	 * the list and selects the new row, whose _id dodajPosesjeDoGlownej has just saved as the
	 * current position.
	 */
	private void addNumberToProperty(String value)
	{
		try
		{
			Cursor c = adres_adapter.getCursor();
			String ulica_nazwa = cursors.getStringFromCursor(c, "ulica");
			String miasto_nazwa = cursors.getStringFromCursor(c, "miasto");
			dodajPosesjeDoGlownej(ulica_nazwa, miasto_nazwa, value);

			if (czyPokazywacWorki())
			{
				adapter_listy_worki.newData();
				adapter_listy_worki.moveToSelectedIndex(getBottomSpinnerPosition(miasto_nazwa, ulica_nazwa, getActualPositionId()));
			}
			else
			{
				adapter_listy.newData();
				adapter_listy.moveToSelectedIndex(getBottomSpinnerPosition(miasto_nazwa, ulica_nazwa, getActualPositionId()));
			}
		} catch (Exception e)
		{
			errors.addToBase(1, "do", e.toString(), TAG, "addNumberToProperty");

		}
	}

	/**
	 * Returns the leading digits of a house number: every non-digit becomes "a", and the digits
	 * before the first "a" are parsed. Examples: "12", "12a" and "12/3" give 12; "a5" and "" give
	 * 0. A number too large for an int is logged and also gives 0.
	 */
	@SuppressLint("NewApi")
	private Integer nrDomuToInt(String nrDomu)
	{
		Integer nr;
		try
		{
			nrDomu = nrDomu.trim().replaceAll("[\\D]", "a");
			int i = nrDomu.indexOf("a");
			if (i == -1)
			{
				if (nrDomu.isEmpty() == false)
					nr = Integer.parseInt(nrDomu);
				else
					nr = 0;
			} else if (i != 0)
				nr = Integer.parseInt(nrDomu.substring(0, i));
			else
				{
				nr = 0;
				}
		} catch (Exception e)
		{
			errors.addToBase(1, "do", e.toString(), TAG, "ustawDolnaTabelewzgledemGornej");
			nr = 0;
		}
		return nr;
	}

	/**
	 * Keeps only the non-digit characters, e.g. "12a" gives "a" and "12/3" gives "/". Together
	 * with nrDomuToInt it fills the two house-number sort columns used by the stepping methods.
	 */
	private String nrDomuRest(String nrDomu)
	{
		nrDomu = nrDomu.replaceAll("[0-9]", "");
		return nrDomu;
	}

	/**
	 * Inserts a new property row for this list with empty descriptive fields, czyOk "0",
	 * slownik_pos 2 and the split house number for sorting. It then saves the new _id as the
	 * current position.
	 */
	private void dodajPosesjeDoGlownej(String ulica_nazwa, String miasto_nazwa, String pos_numer)
	{
		try
		{
			ContentValues values = new ContentValues();
			values.put("id_posesji", "");
			values.put("unique_id_listy", "");
			values.put("id_listy", numerListy);
			values.put("kolejnosc", "");
			values.put("ulica", ulica_nazwa);
			values.put("miasto", miasto_nazwa);
			values.put("nr", pos_numer);
			values.put("ilosc_pojemnikow", "");
			values.put("typ_pojemnika", "");
			values.put("pojemnosc", "0");
			values.put("informacja", "");
			values.put("uwagi", "");
			values.put("ilosc_zabranych", "");
			values.put("ilosc_zabr_work1", "");
			values.put("ilosc_zabr_work2", "");
			values.put("ilosc_zabr_work3", "");
			values.put("ilosc_zabr_work4", "");
			values.put("ilosc_zabr_work5", "");
			values.put("ilosc_wyd_work1", "");
			values.put("ilosc_wyd_work2", "");
			values.put("ilosc_wyd_work3", "");
			values.put("ilosc_wyd_work4", "");
			values.put("ilosc_wyd_work5", "");
			values.put("poj_wyd_work1", "");
			values.put("poj_wyd_work2", "");
			values.put("poj_wyd_work3", "");
			values.put("poj_wyd_work4", "");
			values.put("poj_wyd_work5", "");
			values.put("poj_zabr_work1", "");
			values.put("poj_zabr_work2", "");
			values.put("poj_zabr_work3", "");
			values.put("poj_zabr_work4", "");
			values.put("poj_zabr_work5", "");
			values.put("dl_geogr", "");
			values.put("szer_geogr", "");
			values.put("nr_rekordu", "");
			values.put("kolej1", "");
			values.put("kolej2", "");
			values.put("opis_kol", "");
			values.put("nazwa_kth", "");
			values.put("czyOk", "0");
			values.put("slownik_pos", 2);
			values.put("slownik_uli", 0);
			values.put("special_nrdomu_int", nrDomuToInt(pos_numer));
			values.put("special_nrdomu_str", nrDomuRest(pos_numer));
			Uri uri = getContentResolver().insert(ProviderMD.PosesjeTMD.CONTENT_URI, values);
			// The last path segment of the returned URI is taken as the new _id; a non-numeric
			// segment is logged, and no current position is saved.
			int idpos = Integer.parseInt(uri.getLastPathSegment());
			saveActualPosition(idpos);
			Toast.makeText(this, "Dodano posesję.", Toast.LENGTH_SHORT).show();
		} catch (Exception e)
		{
			errors.addToBase(1, "do", e.toString(), TAG, "dodajPosesjeDoGlownej");
		}
	}

	public void dodajNowyPojemnikClick(View view)
	{
		dodajNowyPojemnik();
	}

    public void addFirmaClick(View view)
    {
        dodajFirme();
    }

    /**
     * Opens DodajFirme with the selected property's two ids and all the list context extras, then
     * finishes this screen.
     */
    private void dodajFirme()
	{
		try
		{
			Integer propId = getPropertyId();

			Intent hIntent2 = new Intent(this, DodajFirme.class);

			hIntent2.putExtra("propertyNumber", propId);
			hIntent2.putExtra("RUOMpropId", getRUOMPropertyId());
			hIntent2.putExtra("numerListy", numerListy);
			hIntent2.putExtra("CzyZatwierdzono", CzyZatwierdzono);
			hIntent2.putExtra("CzySegregowane", CzySegregowane);
			hIntent2.putExtra("kodsamWykonujacy", kodsamWykonujacy);
			hIntent2.putExtra("nrrejWykonujacy", nrrejWykonujacy);
			hIntent2.putExtra("completionDate", completionDate);

			startActivity(hIntent2);
			this.finish();
		} catch (Exception e)
		{
			errors.addToBase(1, "do", e.toString(), TAG, "dodajFirme");
		}
	}

	public void dodajNowaPosesjeClick(View view){
		dodajNumerLubUlice();
	}
	/**
	 * Opens DodajAdres with the same ids and context extras as dodajFirme, then finishes this
	 * screen.
	 */
	private void dodajNumerLubUlice(){
		try {
			Integer propId = getPropertyId();
			Intent i = new Intent(this, DodajAdres.class);
			i.putExtra("propertyNumber", propId);
			i.putExtra("RUOMpropId", getRUOMPropertyId());
			i.putExtra("numerListy", numerListy);
			i.putExtra("CzyZatwierdzono", CzyZatwierdzono);
			i.putExtra("CzySegregowane", CzySegregowane);
			i.putExtra("kodsamWykonujacy", kodsamWykonujacy);
			i.putExtra("nrrejWykonujacy", nrrejWykonujacy);
			i.putExtra("completionDate", completionDate);
	    	startActivity(i);
	        finish();
		} catch (Exception e) {
			errors.addToBase(1, "do",e.toString() ,TAG,"dodajNumerLubUlice");
		}
	}
	/**
	 * Reads the selected row's address, list ids, _id, kolej1, niezam and nr_komp from the list
	 * cursor and passes them to AddNewContainerActivity. This screen stays open and reloads its
	 * list in onResume.
	 */
	private void dodajNowyPojemnik(){
		try {
			Intent i = new Intent(this, AddNewContainerActivity.class);
			Cursor cursor = getCursorPosesji(actualCickedViewPosition);
			/*
			 * Dane o pozycji z list
			 */
			String miejsc = cursors.getStringFromCursor(cursor, "miasto");
			String ulica = cursors.getStringFromCursor(cursor, "ulica");
			String nrPos = cursors.getStringFromCursor(cursor, "nr");
			String listNr = cursors.getStringFromCursor(cursor, "id_listy");
			String listUID = cursors.getStringFromCursor(cursor, "unique_id_listy");
			int idPos = cursors.getIntFromCursor(cursor, "_id");
			String kolej1 = cursors.getStringFromCursor(cursor, "kolej1");
			String niezam = cursors.getStringFromCursor(cursor, "niezam");
			String nrkomp = cursors.getStringFromCursor(cursor, "nr_komp");
			
			i.putExtra("miasto", miejsc);
			i.putExtra("ulica", ulica);
			i.putExtra("nr", nrPos);
			i.putExtra("typ", CzySegregowane);
			i.putExtra("idListy", listNr);
			i.putExtra("uIdListy", listUID);
			i.putExtra("idpos", idPos);
			i.putExtra("kolej1", kolej1);
			i.putExtra("niezam", niezam);
			i.putExtra("nrkomp", nrkomp);
			i.putExtra("completionDate", completionDate);
			i.putExtra("CzySegregowane", CzySegregowane);
			// Call the next activity
	    	startActivity(i);
		} catch (Exception e) {
			errors.addToBase(1, "do",e.toString() ,TAG,"dodajNowyPojemnik");
		}
	}
	private void dodajNowaPosesjeZListy() {
		try {
			// Positive opens DodajNowaPosesjeActivity and negative opens
			// DodajNowaPosesjeUliceActivity, both given only the list number.
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which){
					case DialogInterface.BUTTON_POSITIVE:
						Intent i = new Intent(PosesjeActivity.this, DodajNowaPosesjeActivity.class);
						i.putExtra("numerListy", numerListy);
						startActivity(i);
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						Intent j = new Intent(PosesjeActivity.this, DodajNowaPosesjeUliceActivity.class);
						j.putExtra("numerListy", numerListy);
						startActivity(j);
						break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(PosesjeActivity.this);
			builder.setMessage("Z jakiego s\u0142ownika chcesz doda\u0107 posesj\u0119?").setPositiveButton("S\u0142ownik posesji", dialogClickListener)
			.setNegativeButton("S\u0142ownik ulic", dialogClickListener).show();
		} catch (Exception e) {
			errors.addToBase(1, "do",e.toString() ,TAG,"dodajNowaPosesjeZListy");
		}
	}
	/**
	 * Shows how many rows zatwierdzCalaUlice changed.
	 */
	public void zatwierdzCalaUliceClick(View view){
		try {
			Toast.makeText(this, "Zatwierdzono: "+Integer.toString(zatwierdzCalaUlice())+" posesji", Toast.LENGTH_SHORT).show();
		} catch (Exception e){
			errors.addToBase(1, "do",e.toString() ,TAG,"zatwierdzCalaUliceClick");
		}
	}
	/**
	 * Sets czyOk = 1 and the modification time on every row of the street shown in the top
	 * spinner, using placeholders, and returns how many rows changed. It writes through
	 * CONTENT_URI only and records no history, so undo does not reach these rows.
	 */
	private int zatwierdzCalaUlice(){
		String modDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).format(new Date());
		Cursor cursor = adres_adapter.getCursor();
		String ulica = cursors.getStringFromCursor(cursor, "ulica");
		String miasto = cursors.getStringFromCursor(cursor, "miasto");
		ContentValues cv = new ContentValues();
		cv.put("czyOk", 1);
		cv.put("modified", modDate);
		return getContentResolver().
				update(ProviderMD.PosesjeTMD.CONTENT_URI, cv, "miasto = ? AND ulica = ? AND id_listy = ?",
						new String[]{String.valueOf(miasto), String.valueOf(ulica), String.valueOf(numerListy)});
	}

	/**
	 * Opens GPStrackActivity for the selected property, passing id_posesji as text, then finishes
	 * this screen.
	 */
	public void addDriverNoteClick(View view){
		Integer propertyId = getPropertyId();
		Integer propertyNumber = getRUOMPropertyId();
		Intent i = new Intent(this, GPStrackActivity.class);
		i.putExtra("propertyId", propertyId);
		i.putExtra("propertyNumber", Integer.toString(propertyNumber));
		i.putExtra("numerListy", numerListy);
		i.putExtra("CzyZatwierdzono", CzyZatwierdzono);
		i.putExtra("CzySegregowane", CzySegregowane);
    	startActivity(i);
        finish();
	}
	/**
	 * Local _id at actualCickedViewPosition in the active list cursor; 0 on failure.
	 */
	private Integer getPropertyId(){
		Integer propertyId=0;
		try{
			Cursor actual = getCursorPosesji(actualCickedViewPosition);
			propertyId = cursors.getIntFromCursor(actual, "_id");
		} catch (Exception e){
			errors.addToBase(1, "do",e.toString() ,TAG,"getPropertyId");
		}
		return propertyId;
	}
	/**
	 * id_posesji at actualCickedViewPosition in the active list cursor; 0 on failure.
	 */
	private int getRUOMPropertyId(){
		int propertyNumber=0;
		try{
			Cursor actual = getCursorPosesji(actualCickedViewPosition);
			propertyNumber = cursors.getIntFromCursor(actual, "id_posesji");
		} catch (Exception e){
			errors.addToBase(1, "do",e.toString() ,TAG,"ustawDolnaTabelewzgledemGornej");
		}
		return propertyNumber;
	}
	/**
	 * Returns the active adapter's own cursor moved to position, so every caller leaves the shared
	 * cursor moved; returns null on failure.
	 */
	private Cursor getCursorPosesji(int position){
		try {
			Cursor ret;
			if (czyPokazywacWorki()) {
				ret = adapter_listy_worki.getCursor();
			}
			else {
				ret = adapter_listy.getCursor();
			}
			ret.moveToPosition(position);
			return ret;
		} catch (Exception e) {
			errors.addToBase(1, "do",e.toString() ,TAG,"getCursorPosesji");
			return null;
		}
	}

	/**
	 * Opens KursyNaSkladowiskoActivity without finishing this screen.
	 */
	public void zobaczSkladowania(View v){
		Intent i= new Intent(this, KursyNaSkladowiskoActivity.class);
		i.putExtra("nrlisty", numerListy);
		i.putExtra("completionDate", completionDate);
		i.putExtra("kodsamWykonujacy", kodsamWykonujacy);
		startActivity(i);
	}
	public void podsumowanieTrasy(View v){
		otworzPodsumowanieTrasy();
	}
	/**
	 * Opens ListViewDraggingAnimation with all the list context and finishes this screen.
	 */
	private void otworzPodsumowanieTrasy(){
		Intent i = new Intent(this,ListViewDraggingAnimation.class);
		i.putExtra("numerListy", numerListy);
		i.putExtra("completionDate", completionDate);
		i.putExtra("CzyZatwierdzono", CzyZatwierdzono);
		i.putExtra("CzySegregowane", CzySegregowane);
		i.putExtra("kodsamWykonujacy", kodsamWykonujacy);
		i.putExtra("nrrejWykonujacy", nrrejWykonujacy);
		startActivity(i);
        finish();
	}
	/**
	 * Opens FotoGallery for the selected property with the list context, then finishes this
	 * screen.
	 */
	public void addPhotoClick(View view){
		Integer propertyId = getPropertyId();
		Intent i = new Intent(this, FotoGallery.class);
		i.putExtra("propertyNumber", propertyId);
		i.putExtra("RUOMpropId", getRUOMPropertyId());
		i.putExtra("numerListy", numerListy);
		i.putExtra("CzyZatwierdzono", CzyZatwierdzono);
		i.putExtra("CzySegregowane", CzySegregowane);
		i.putExtra("kodsamWykonujacy", kodsamWykonujacy);
		i.putExtra("nrrejWykonujacy", nrrejWykonujacy);
    	startActivity(i);
        finish();
	}
	/**
	 * Builds the photo path as external storage, Pictures/Smieciarka/, then timestamp, car code,
	 * list, _id and addon joined by underscores, with .jpg. It stores the path, timestamp and both
	 * ids in preferences so onPhotoTaken can read them even if this activity is recreated while
	 * the camera app runs, then starts capture with request code 0.
	 */
	protected void startCameraActivity(String addon) {
		_path = Environment.getExternalStorageDirectory().getPath()+ "/Pictures/Smieciarka/";
		dataNow = getDataTime();
		File dir = new File(_path);

		if(dir.isDirectory()){
			Log.d("Tworzenie katalogu", "katalog istnieje");
		}
		// mkdirs also returns false when the directory already exists, so the message covers both
		// cases.
		if(!dir.mkdirs())
			Log.d("Tworzenie katalogu", "B\u0142\u0105d tworzenia katalogu lub katalog istnieje");

		_path += dataNow+"_"+settings.getCarCode()+"_"+numerListy+"_"+getPropertyId()+"_"+addon+".jpg";
		Uri outputFileUri = Uri.fromFile( new File( _path ) );
		setPathPrf(_path);
		setDatePrf(dataNow);
		setRUOMidPrf(getRUOMPropertyId());
		setPosIdPrf(getPropertyId());

		Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
		intent.putExtra( MediaStore.EXTRA_OUTPUT, outputFileUri );
		startActivityForResult( intent, 0 );
	}
	/**
	 * Timestamp in ddMMyyyy_HHmmss form, with no slashes or colons, so it can go into a file name.
	 */
	private String getDataTime(){
		SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.US);
		Date date = new Date();
		return dateFormat.format(date);
	}
	/**
	 * -1 is Activity.RESULT_OK. Cancelled or failed captures are ignored, whatever the request
	 * code.
	 */
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {

		switch( resultCode ) {
		case -1:
			onPhotoTaken();
			break;
		}
	}
	/**
	 * Maps the stored rotation 0 to 3, the Surface rotation values, onto a fixed orientation;
	 * other values change nothing.
	 */
	protected void SetProperRotation(){

		switch(getCurrentRotation()){
		case 0:this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);break;
		case 1:this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);break;
		case 2:this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);break;
		case 3:this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);break;
		}
	}
	/**
	 * Handles a captured photo: stamps address and time into the file, records it in the photo
	 * table with wyslano 0, and writes a thumbnail. All inputs come from the preferences set by
	 * startCameraActivity.
	 */
	protected void onPhotoTaken() {
		_taken = true;
		_path = getPathPrf();
		dataNow = getDatePrf();
		addTimeStampToImage(_path);
		insertFilename(getPosIdPrf(), getRUOMidPrf(), numerListy, _path, dataNow);
		createThumbnail(_path);
		_taken = false;
	}
	/**
	 * One photo-table row per capture, holding the local _id, the id_posesji value, list, file
	 * path and timestamp.
	 */
	private void insertFilename(int posId, int ruomId, String idListy, String fileName, String date){
		ContentValues cv = new ContentValues();
		cv.put("id_posesji", posId);
		cv.put("ruom_id", ruomId);
		cv.put("id_listy", idListy);
		cv.put("filename", fileName);
		cv.put("date", date);
		cv.put("wyslano", 0);
		getContentResolver().insert(ProviderMD.PhotoBaseTMD.CONTENT_URI, cv);
	}

	/**
	 * Saves only the photo flag in the instance state.
	 */
	@Override
	protected void onSaveInstanceState( Bundle outState ) {
		outState.putBoolean( "photo_taken", _taken );
	}
	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState ) {
		if( savedInstanceState.getBoolean( "photo_taken" ) ) {
			onPhotoTaken();
		}
	}
	/**
	 * Redraws the photo onto an ARGB_8888 bitmap, writes the property's address and the current
	 * time in red near the bottom-left, then overwrites the file as JPEG at quality 100.
	 */
	private void addTimeStampToImage(String path){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		String currentDate = dateFormat.format(date);
		int posId = getPosIdPrf();
		Uri uri = ProviderMD.PosesjeTMD.CONTENT_URI;
		String where = "_id= "+posId;
		Cursor c =getContentResolver().query(uri, null, where, null, null);

		c.moveToFirst();
		String miasto = cursors.getStringFromCursor(c, "miasto");
		String ulica = cursors.getStringFromCursor(c, "ulica");
		String nr = cursors.getStringFromCursor(c, "nr");
		String adres = miasto+" "+ulica+" "+nr;
		c.close();
		String strDate = currentDate;
		Bitmap mutableBitmap, bitmap;
		Canvas canvas;
		Paint paint;
		int baseSize = 720;
		bitmap = BitmapFactory.decodeFile( path );
		mutableBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		int textSize = settings.getImageStampSize();

		// Text size scales with the shorter side of the picture relative to 720 px
		int maxPicSize = (int)bitmap.getHeight()<(int)bitmap.getWidth()?(int)bitmap.getHeight():(int)bitmap.getWidth();
		// Text size scales with the shorter side relative to 720 px. Example: a 1440x1080 photo
		// has a shorter side of 1080, so propor is 1.5 and a stamp size of 20 becomes 30.
		float propor = maxPicSize/(float)baseSize;
		int size = Math.round(textSize*propor);
		canvas = new Canvas( mutableBitmap );
		paint = new Paint();
		paint.setTextSize(size);
		paint.setColor(android.graphics.Color.RED);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawBitmap( bitmap, 0, 0 , null);
		// The baseline is placed at the picture height minus the measured width of "yY", plus 5.
		float height = paint.measureText("yY");
		canvas.drawText(adres+" "+strDate, 20, (int)bitmap.getHeight()-height+5, paint);
		try {
			mutableBitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(new File(path)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Writes a 300x200 centre-cropped copy into a Thumbs folder beside the photo, named t_ plus
	 * the file name, then broadcasts "pl.welvilor.image".
	 */
	private void createThumbnail(String path){
		Bitmap bm;
		bm = BitmapFactory.decodeFile(path);
		bm = ThumbnailUtils.extractThumbnail(bm, 300, 200);
		File thumbFolder = new File(getThumbPath(path)[0]+"Thumbs/");
		if(thumbFolder.isDirectory()){
			Log.d("Tworzenie katalogu", "katalog istnieje");
		}
		if(!thumbFolder.mkdirs())
			Log.d("Tworzenie katalogu", "B\u0142\u0105d tworzenia katalogu lub katalog istnieje");
		String finalName = getThumbPath(path)[2];

		FileOutputStream out;
		try {
			out = new FileOutputStream(finalName);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			Intent intent = new Intent();
			intent.setAction("pl.welvilor.image");
			sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Splits a path into folder, name and thumbnail path. Example: "/a/b/p.jpg" gives "/a/b/",
	 * "p.jpg" and "/a/b/Thumbs/t_p.jpg".
	 */
	private String[] getThumbPath(String path){
		String thumbPath;
		String[] tab = path.split("/");
		String name = tab[tab.length-1];
		String basePath = path.substring(0, path.length()-name.length());

		thumbPath = basePath+"Thumbs/t_"+name;

		String[] ret = new String[3];
		ret[0] = basePath;
		ret[1] = name;
		ret[2] = thumbPath;
		return ret;
	}
	/**
	 * A settings failure is logged and counts as false.
	 */
	private boolean getJumpNextFromSettings(){
		try {
			return settings.getAllSettings().getJumpNext();
		} catch (Exception e) {
			errors.addToBase(1, "do",e.toString() ,TAG,"getJumpNextFromSettings");
			return false;
		}
	}
	/**
	 * A settings failure is logged and counts as false, which selects the ilosc_w_trasie sort in
	 * onCreate.
	 */
	private boolean getPodpowiadajPojemnikFromSettings(){
		try {
			return settings.getAllSettings().getPodpowiadajPojemnik();
		} catch (Exception e) {
			errors.addToBase(1, "do",e.toString() ,TAG,"getPodpowiadajPojemnikFromSettings");
			return false;
		}
	}

	private String getSerialPrf(){
		return PreferenceManager.getDefaultSharedPreferences(this).getString("serial", "");
	}
	private String getPathPrf(){
		return PreferenceManager.getDefaultSharedPreferences(this).getString("image_path", "");
	}
	private String getDatePrf(){
		return PreferenceManager.getDefaultSharedPreferences(this).getString("data_now", "");
	}
	private int getRUOMidPrf(){
		return PreferenceManager.getDefaultSharedPreferences(this).getInt("ruom_id", 0);
	}
	private int getPosIdPrf(){
		return PreferenceManager.getDefaultSharedPreferences(this).getInt("pos_id", 0);
	}
	private int getCurrentRotation(){
		return PreferenceManager.getDefaultSharedPreferences(this).getInt("rotation", 0);
	}
	/**
	 * Parses the stored text; a value that does not parse yields 0.0.
	 */
	private Double getGPSlatPrf(){
		Double ret = 0.0;
		String tmp ="0.0";
		tmp = PreferenceManager.getDefaultSharedPreferences(this).getString("gps_lat", "0.0");
		try {
			ret= Double.parseDouble( tmp );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return ret;
	}
	private String getGPSlatPUWGPrf(){
		return PreferenceManager.getDefaultSharedPreferences(this).getString("gps_lat_puwg", "0.0");
	}
	private String getGPSlonPUWGPrf(){
		return PreferenceManager.getDefaultSharedPreferences(this).getString("gps_lon_puwg", "0.0");
	}
	private Double getGPSlonPrf(){
		Double ret=0.0;
		String tmp="0.0";
		tmp = PreferenceManager.getDefaultSharedPreferences(this).getString("gps_lon", "0.0");
		try {
			ret= Double.parseDouble( tmp );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Prefers the intent's kodsamWykonujacy; when that is empty, falls back to the car_code
	 * preference, or "XXX" if it is not set.
	 */
	private String getCarCode(){
		String ret = "XXX";
		if ( kodsamWykonujacy.length() == 0 ) {
			ret = PreferenceManager.getDefaultSharedPreferences(this).getString("car_code", "XXX");
		} else {
			ret = kodsamWykonujacy;
		}
		return ret;
	}
	/**
	 * Prefers the intent's nrrejWykonujacy; when that is empty, falls back to the license_number
	 * preference, or "----" if it is not set.
	 */
	private String getCarLicenseNr(){
		String ret = "----";
		if ( nrrejWykonujacy.length() == 0 ) {
			ret = PreferenceManager.getDefaultSharedPreferences(this).getString("license_number", "----");
		} else {
			ret = nrrejWykonujacy;
		}
		return ret;
	}
	/**
	 * Each of these setters commits at once; the values carry photo details from
	 * startCameraActivity to onPhotoTaken.
	 */
	private void setPathPrf(String path){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString("image_path", path);
		edit.commit();
	}
	private void setDatePrf(String date){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString("data_now", date);
		edit.commit();
	}
	private void setRUOMidPrf(int id){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt("ruom_id", id);
		edit.commit();
	}
	private void setPosIdPrf(int id){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt("pos_id", id);
		edit.commit();
	}

	private void setCurrentRotation(int number){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt("rotation", number);
		edit.commit();
	}
	/**
	 * Shows the nearest-property panel and runs the timer at once. onResume removes any pending
	 * run before calling this, so only one chain is active.
	 */
	public void StartGPSTimer(){
		LinearLayout li = (LinearLayout)findViewById(R.id.lvShowNearestProperty);
		li.setVisibility(View.VISIBLE);
		timerHandler.postDelayed(timerRunnable, 0);
	}
	public void zakonczDzialanie(View v){
		finish();
	}
	/**
	 * Turns null into an empty string so the worki type columns never receive null.
	 */
	private String StringNotNull(String str){
		if (str==null){
			return "";
		} else {
			return str;
		}
	}
	/**
	 * Example: 180 degrees gives π, and 90 gives π/2.
	 */
	public static double deg2rad(double deg) {
		return deg * Math.PI / 180.0;
	}
}
