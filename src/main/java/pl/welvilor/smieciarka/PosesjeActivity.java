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

@SuppressLint("NewApi")
public class PosesjeActivity extends ExtendedActivity {
    private Cursors cursors = new Cursors();
    private Errors errors = new Errors();
    private Settings settings = new Settings();

    private String TAG = "Posesje";

    private boolean czyPrzeskakiwac = true;

    public List<Pojemniki> pojemnikiAll = new ArrayList<Pojemniki>();

    public String actualClickIDPosesji = "";

    public int actualCickedViewPosition = 0;

    public boolean czyMenuOtwarte = false;

    public String numerListy="";
    public String CzyZatwierdzono="";
    public String CzySegregowane="";
    private String completionDate="";
    public String kodsamWykonujacy = "";
    public String nrrejWykonujacy = "";

    public float Xpos=0;
    public float Ypos=0;
    public float Xpos2=0;
    public float Ypos2=0;
    public float tolerance=20;

    public int progressBarStatus = 0;
    public Handler progressBarHandler = new Handler();
    ProgressDialog progressBar;

    private CharSequence[] opcjePosesji =
            {"Zrób zdjęcie",
                    "Oznacz do zabrania"};

    private PosesjeBaseAdapter adapter_listy;
    private PosesjeWorkiBaseAdapter adapter_listy_worki;

    public SimpleCursorAdapter adres_adapter;
    public SimpleCursorAdapter sca;
    public SimpleCursorAdapter scaDis;
    public SimpleCursorAdapter scaPoj;
    public SimpleCursorAdapter scaPoj1;
    public SimpleCursorAdapter scaPoj2;
    public SimpleCursorAdapter scaPoj3;
    public SimpleCursorAdapter scaPoj4;
    public SimpleCursorAdapter scaPoj5;
    public SimpleCursorAdapter scaStretch;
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

    private int currentLimit=0,useLimit=0;
    private String topSmallsAlpha="#88";

    protected String dataNow = "";

    private Double GPScurrentLat=0.0;
    private Double GPScurrentLong=0.0;
    private String GPScurrentAccuracy="X";

    public Worki worki;

    private PowerManager.WakeLock wl;
    public Context mainView;
    public Posesje aktualnaPosesja;

    protected TextView _field;
    protected ImageView _image;
    protected Button _button;
    protected String _path;
    protected boolean _taken;

    protected int _number;

    protected static final String
            PHOTO_TAKEN 	= "photo_taken";

    public static String OnString = "Wł.";
    public static String OffString = "Wył.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_posesje);

        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "DimScreen");

        errors.setContext(this);
        settings.setContext(this);
        mainView=this;

        //Pobieranie danych z poprzedniego okna
        boolean isPreview=false;
        Bundle extras = getIntent().getExtras();
        if(extras !=null)
        {
            numerListy = extras.getString("numerListy");
            CzyZatwierdzono = extras.getString("zatwierdzono");
            CzySegregowane = extras.getString("czysegreg");
            kodsamWykonujacy = extras.getString("kodsamWykonujacy");
            nrrejWykonujacy = extras.getString("nrrejWykonujacy");

            int podglad = extras.getInt("podglad");

            //Sformatuj date
            String x = extras.getString("completionDate");

            if(x==null)
                completionDate="";
            else if(x.length()>=10)
            {
                // Turns a date that starts "YYYY-MM-DD" into "MM/DD/YYYY"; anything shorter than
                // 10 characters, or null, leaves the date empty.
                completionDate = x.substring(5,7)+"/"+x.substring(8,10)+"/"+x.substring(0,4);
            }
            else
                completionDate="";

            // Only the exact value 1 switches to read-only preview. A missing "podglad" key reads
            // as 0 and opens the editable screen.
            if(podglad==1)
            {
                isPreview=true;
            }
        }

        // The layout is set again here, after the extras are read. Every findViewById below then
        // resolves against this final layout, so view lookups must stay after this choice.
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

        // Runs before the address spinner is filled, so the spinner's initial selection starts
        // from a cleared history.
        wyczyscHistoriePosesji();

        //Dopisz liste miast i ulic do spinnera
        String[] argsAdres= new String[]{numerListy};
        // The list number is passed as a selection argument rather than a WHERE clause. The
        // provider's special2 URI decides how it is applied.
        Cursor adres_cursor = getContentResolver().query(ProviderMD.PosesjeTMD.CONTENT_URI_special2, null, null, argsAdres,null);

        String[] adres_from = new String[]{"miasto","ulica","countok","counter"};
        int[] adres_to = new int[]{R.id.FirstText,R.id.SecondText,R.id.ThirdText,R.id.FourthText};
        adres_adapter = new SimpleCursorAdapter(this, R.layout.spinner_adres, adres_cursor, adres_from, adres_to);
        adres_adapter.setDropDownViewResource(R.layout.posesje_list_view);

        spinner = (Spinner) findViewById(R.id.spinnerMiastoUlica);
        spinner.setAdapter(adres_adapter);

        //Przesuń adres
        spinner.setSelection(getTopSpinnerPosition(getActualPositionId()));

        //Wykonaj po kliknieciu w spinner
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // Reads the row the adapter cursor is on. Any failure, such as a missing column or
                // a closed cursor, is printed and ignored, and the lower table is left unchanged.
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
            // Bag mode: five container spinners, each with its own cursor and adapter over the
            // same filtered, sorted dictionary. Each spinner then keeps its own row position.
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

            // In bag mode the remarks list shows only the text column, in a one-column row layout.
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
            // A long press undoes the completion of the selected property. It clears the status
            // and the execution fields in both provider views, then refreshes the completed count.
            // actualClickIDPosesji and aktualnaPosesja must already point at a property. Otherwise
            // the exception is logged to the error table and the press is still consumed.
            okButton.setOnLongClickListener(new View.OnLongClickListener(){
                public boolean onLongClick(View v){
                    try
                    {
                        ContentValues values = new ContentValues();
                        values.put("czyOk", 0);
                        values.put("id_kursu2", "");
                        values.put("kod_sam", "");
                        values.put("godz_wyk", "");
                        // Both URIs are updated with the same values so that the two views of the
                        // property table stay consistent.
                        getApplicationContext().getContentResolver().update(ProviderMD.PosesjeTMD.CONTENT_URI_special, values, "_id = '"+actualClickIDPosesji+"'", null);
                        getApplicationContext().getContentResolver().update(ProviderMD.PosesjeTMD.CONTENT_URI_special2, values, "_id = '"+actualClickIDPosesji+"'", null);
                        aktualnaPosesja.setPosesjeCzyOk(0);
                        aktualizujIloscZrealizowanych();
                    }
                    catch (Exception e)
                    {
                        errors.addToBase(1, "do", e.toString(), TAG, "buttonTwoWorki2LongClick");
                    }

                    // Returning true consumes the long press, so no normal click fires afterwards.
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
            // With the hint setting on, containers sort by capacity. Otherwise the containers used
            // most on this route come first, then capacity compared as a number, so "120" sorts
            // after "60".
            if(getPodpowiadajPojemnikFromSettings())
                sorto = "pojemnosc";
            else
                sorto = "ilosc_w_trasie DESC, CAST(pojemnosc AS INTEGER)";

            // numerListy goes in as a selection argument even though the selection text has no
            // placeholder. The provider uses it for the per-route count behind ilosc_w_trasie.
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
            scaUwagi = new SimpleCursorAdapter(this, R.layout.spinner_uwagi, cursor, disfrom, disto);
            scaUwagi.setDropDownViewResource(R.layout.listview_row2col);
            spinnerUwagi = (Spinner) findViewById(R.id.spinnerUwagi);
            spinnerUwagi.setAdapter(scaUwagi);

            Button okButton = (Button) findViewById(R.id.buttonOk);
            // The same undo-completion action as the bag-mode button, for the container layout.
            // The two handlers differ only in the button and in the name written to the error log.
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
            // minTime and minDistance of 0 ask for every GPS fix. The listener only stores the
            // latest position, which the timer reads.
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            if(locationManager!=null)
            {
                locationListener = new MyLocationListener();
                // The nearest-property timer starts only when the setting asks for it. Without it,
                // the GPS fields are written but never displayed.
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

    @Override
    protected void onResume() {
        super.onResume();
        // The dim-screen wake lock is held only while the activity is in the foreground. It must
        // stay paired with the release in onPause, or the lock would be over-released or leak.
        wl.acquire();
        //Data do listy
        try
        {
            // Either list adapter may not exist, depending on bag mode. The resulting exceptions
            // are swallowed so that the other adapter still refreshes.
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


    @Override
    protected void onPause() {
        super.onPause();
        wl.release();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.activity_posesje, menu);
        return true;
    }

    /**
     * Only onLocationChanged does work. Provider status changes are ignored, so the last known
     * values stay in place when GPS turns off.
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
                // Accuracy is stored as text because it is only displayed. Until the first fix it
                // keeps the placeholder "X".
                GPScurrentAccuracy = Float.toString(location.getAccuracy());
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    private Handler timerHandler = new Handler();

    // Every 3 seconds shows the nearest property of the list and its distance from the current GPS position
    private Runnable timerRunnable = new Runnable()
    {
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

            // A position of exactly 0,0 means no fix has arrived yet, since both fields start at
            // 0.0. The hint fields then show a searching message instead of querying.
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

                // Assumes the distance query returns at least one row, with the nearest property
                // first.
                cursor.moveToFirst();
                address = cursors.getStringFromCursor(cursor, "miasto");
                address += " " + cursors.getStringFromCursor(cursor, "ulica");
                address += " " + cursors.getStringFromCursor(cursor, "nr");

                // The provider returns the cosine of the central angle; convert it to metres
                double dl = cursors.getDoubleFromCursor(cursor, "distance");
                // The provider returns the cosine of the central angle. acos gives the angle in
                // radians, and the Earth radius of 6371000 m turns it into metres. For example,
                // 0.99999 gives acos of about 0.004472 rad, which is about 28492 m.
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

            // Re-posts itself, so the hint refreshes every 3 seconds for as long as the runnable
            // stays queued.
            timerHandler.postDelayed(this, 3000);
        }
    };
}
