/*
 * Runs one track, meaning the posesje rows whose id_listy equals numerListy, on a drawer screen
 * whose frames hold map, street view, gallery, list and button fragments. onCreate reads the list
 * number and per-fraction defaults from the intent, checks the container dictionary against the
 * track, starts GPS updates and shows drawer position 0. The fragments call back through
 * TrackInterface: a clicked row becomes the last-clicked property and is pushed to the buttons,
 * map marker, street view and gallery, while saves write czyOk, kod_sam and godz_wyk through the
 * content provider. saveHistory copies a row to a history table and undoLastRealisation writes the
 * newest copy back. Photos go through the inner Camera helper, which stamps, registers and
 * thumbnails each picture after the camera activity returns OK.
 */
package pl.welvilor.smieciarka.nowe.realizacja;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.example.android.listviewdragginganimation.ListViewDraggingAnimation;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.StreetViewPanoramaFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pl.welvilor.ShowRFIDReadsActivity;
import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.Settings;
import pl.welvilor.smieciarka.nowe.DrawerItemCustomAdapter;
import pl.welvilor.smieciarka.nowe.GlosowoUtils;
import pl.welvilor.smieciarka.nowe.ObjectDrawerItem;
import pl.welvilor.smieciarka.nowe.RFiDFrag;
import pl.welvilor.smieciarka.nowe.SendMailAsyncTask;
import pl.welvilor.smieciarka.nowe.UIUtils;
import pl.welvilor.smieciarka.nowe.preferences.PreferencesUtils;
import pl.welvilor.smieciarka.nowe.realizacja.dodaj_adres.DodajAdres;
import pl.welvilor.smieciarka.nowe.realizacja.dodaj_firme.DodajFirme;
import pl.welvilor.smieciarka.nowe.realizacja.skladowanie.DumpsFrag;
import pl.welvilor.smieciarka.nowe.realizacja.szczegoly.RealisationDetails;
import pl.welvilor.smieciarka.nowe.realizacja.szczegoly.RealisationDetailsListFrag;
import pl.welvilor.smieciarka.nowe.realizacja.trasa.TrackButtonsFrag;
import pl.welvilor.smieciarka.nowe.realizacja.trasa.TrackButtonsFrag_Segregacja;
import pl.welvilor.smieciarka.nowe.realizacja.trasa.TrackGalleryFrag;
import pl.welvilor.smieciarka.nowe.realizacja.trasa.TrackInterface;
import pl.welvilor.smieciarka.nowe.realizacja.trasa.TrackListFrag;
import pl.welvilor.smieciarka.nowe.realizacja.trasa.TrackListFrag_Segregacja;
import pl.welvilor.smieciarka.nowe.realizacja.trasa.TrackNearPropertyFrag;
import pl.welvilor.smieciarka.nowe.realizacja.trasa.TrackVisualisationFrag;
import pl.welvilor.smieciarka.nowe.realizacja.trasa.TrackWykNiewykFrag;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD.PhotoBaseTMD;
import pl.welvilor.smieciarka.provider.ProviderMD.PojemnikiTMD;
import pl.welvilor.smieciarka.provider.ProviderMD.PosesjeHistoriaTMD;
import pl.welvilor.smieciarka.provider.ProviderMD.PosesjeTMD;
import pl.welvilor.smieciarka.provider.ProviderMD.TrasyTableMetaData;
import pl.welvilor.smieciarka.services.get.GeocodeAllService;
import pl.welvilor.smieciarka.services.get.GeocodeOneService;
import pl.welvilor.smieciarkafoto.OnePhotoActivity;

public class Realisation extends ExtendedActivity
		implements TrackInterface, OnMapReadyCallback,
		OnStreetViewPanoramaReadyCallback {

    /**
     * Shared helper whose getStringFromCursor and getIntFromCursor read cursor columns by name
     * everywhere in this class, including inside the Camera helper.
     */
    private Cursors cursors = new Cursors();
    /**
     * Gets this activity as its context at the start of onCreate, before zatwierdzDoWyslania can
     * read getRubbishDumpObligatory from it.
     */
    private Settings settings = new Settings();

	/**
	 * Titles indexed by drawer position. selectItem and onBackPressed use them as the action-bar
	 * title, so the array needs an entry for every position that reaches a fragment transaction.
	 */
	private String[] mNavigationDrawerItemTitles;
	private DrawerLayout mDrawerLayout;
	private ListView mDrawerList;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * mDrawerTitle is the activity title captured in onCreate and shown while the drawer is open.
	 * mTitle is the last title passed to setTitle and is shown again when the drawer closes.
	 */
	private CharSequence mDrawerTitle;
	private CharSequence mTitle;

    private LocationManager locationManager;
    private LocationListener locationListener;
    /**
     * propertyMarker marks the last clicked property and positionMarker the latest GPS fix; both
     * are created lazily on the current map and moved afterwards.
     */
    private Marker propertyMarker;
    private Marker positionMarker;

    /**
     * Wraps the dictionary cursor shown in the default-vessel dialog; the row click handler moves
     * this adapter's cursor to the clicked position to read the picked entry.
     */
    private SimpleCursorAdapter vesselsCursorAdapter;

    /**
     * Fragment tags. Every findFragmentByTag lookup in this class depends on selectItem,
     * showGallery and the other adders using these exact strings, so renaming one breaks the
     * matching lookups.
     */
    private String TAG_track_wyk_niewyk = "track_wyk_niewyk_fragment";
    private String TAG_rfid = "rfid_fragment";
    private String TAG_streetview = "streetview_fragment";
    private String TAG_map = "map_fragment";
    private String TAG_gallery = "gallery_fragment";
    private String TAG_track = "track_fragment";
    private String TAG_track_segregacja = "track_fragment_segregacja";
    private String TAG_close_property = "close_property_fragment";
    private String TAG_track_buttons = "track_buttons_fragment";
    private String TAG_track_segregacja_buttons = "track_buttons_fragment_segregacja";
    private String TAG_dumps = "dumps_fragment";
    private String TAG_visualisation = "track_visualisation_fragment";

	/**
	 * Set by listItemWasClicked. dodajFirme and dodajNumerLubUlice parse them as integers, so they
	 * must hold numeric text when not empty; galleryFragmentWasCreated reuses the property id.
	 */
	private String lastClickedPropertyId;
	private String lastClickedRuomId;

    /**
     * Set by onMapReady and onStreetViewPanoramaReady; both stay null until the first asynchronous
     * ready callback, so every use checks for null first.
     */
    private GoogleMap Gmap;
    private StreetViewPanorama Gstreetview;
    /**
     * Last position shown on the map or panorama; kept in a field so a map or panorama created
     * later opens where the previous one was.
     */
    private LatLng lastClickedLatLng;

    /**
     * Record whether map, street view and gallery are shown. switchMap and switchGallery decide on
     * them, and the matching show and hide helpers set them.
     */
    private boolean showMap = true;
    private boolean showStreetView = true;
    private boolean showGallery = false;
    /**
     * topViewState mirrors the realisation_top_view preference: 1 map and street view, 2 gallery,
     * 3 top area hidden. topViewMapState cycles inside the map mode: 1 both shown, 2 map only, 3
     * street view only.
     */
    private int topViewState = 1;
    private int topViewMapState = 1;

    /**
     * Track context from the launching intent. numerListy selects rows by id_listy, and
     * CzySegregowane equal to "1" switches the screen to the segregation fragments. Each starts as
     * an empty string so checks work when no extras arrive.
     */
    public String numerListy = "";
    public String CzyZatwierdzono = "";
    public String CzySegregowane = "";
    private String completionDate = "";
    public String kodsamWykonujacy = "";
    public String nrrejWykonujacy = "";

    /**
     * Per-fraction data indexed 0 to 5 and filled from the extras fraction0 to fraction5;
     * listItemWasClicked uses the default type and capacity wherever a clicked row has none.
     */
    public boolean[] fractions = new boolean[6];
    public String[] fractionDefaultTypes = new String[6];
    public String[] fractionDefaultCapacities = new String[6];
    public String[] fractionDefaultCodes = new String[6];

	/**
	 * Request code passed to requestPermissions and matched in onRequestPermissionsResult to start
	 * GPS updates once granted.
	 */
	final int MY_PERMISSIONS_REQUEST_LOCATION = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_drawer);
        settings.setContext(this);
		// extras //
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Extras are read before checkTrack runs because it returns at once while numerListy
			// is empty. The car code and registration number come from preferences, not from the
			// intent.
			numerListy = extras.getString("numerListy");
			CzyZatwierdzono = extras.getString("zatwierdzono");
			CzySegregowane = extras.getString("czysegreg");
            kodsamWykonujacy = PreferencesUtils.pref_main_car_code(this);
            nrrejWykonujacy = PreferencesUtils.pref_main_nr_rej(this);
            completionDate = extras.getString("completionDate");
            fractions[0] = extras.getBoolean("fraction0");
            fractions[1] = extras.getBoolean("fraction1");
            fractions[2] = extras.getBoolean("fraction2");
            fractions[3] = extras.getBoolean("fraction3");
            fractions[4] = extras.getBoolean("fraction4");
            fractions[5] = extras.getBoolean("fraction5");
            fractionDefaultTypes[0] = extras.getString("fractionDefaultType0");
            fractionDefaultTypes[1] = extras.getString("fractionDefaultType1");
            fractionDefaultTypes[2] = extras.getString("fractionDefaultType2");
            fractionDefaultTypes[3] = extras.getString("fractionDefaultType3");
            fractionDefaultTypes[4] = extras.getString("fractionDefaultType4");
            fractionDefaultTypes[5] = extras.getString("fractionDefaultType5");
            fractionDefaultCapacities[0] = extras.getString("fractionDefaultCapacity0");
            fractionDefaultCapacities[1] = extras.getString("fractionDefaultCapacity1");
            fractionDefaultCapacities[2] = extras.getString("fractionDefaultCapacity2");
            fractionDefaultCapacities[3] = extras.getString("fractionDefaultCapacity3");
            fractionDefaultCapacities[4] = extras.getString("fractionDefaultCapacity4");
            fractionDefaultCapacities[5] = extras.getString("fractionDefaultCapacity5");
		}

        // Dictionary checks run only for tracks that are not segregated; they may open a blocking
        // dialog on top of the screen built below.
        if (!CzySegregowane.equals("1"))
            checkTrack();

        try{
            locationManager = (LocationManager) this
                    .getSystemService(Context.LOCATION_SERVICE);
            if (locationManager != null) {
                // Without the fine-location grant, updates start later in
                // onRequestPermissionsResult. With it, the GPS provider reports every fix, since
                // the minimum time and minimum distance are both 0.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                            MY_PERMISSIONS_REQUEST_LOCATION);
                } else {
                    locationListener = new MyLocationListener();
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                }
            }
        }catch(Exception e){
            // Any failure while setting up location is only logged, so the screen still opens,
            // just without position updates.
            Log.i("drawerSync", "brak gpsla");
        }

		// /////////// DRAWER ////////////
		mTitle = mDrawerTitle = getTitle();
		mNavigationDrawerItemTitles = getResources().getStringArray(
				R.array.navigation_drawer_items_array);
		mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		mDrawerList = (ListView) findViewById(R.id.left_drawer);

		// set up the drawer's list view with items and click listener
        ObjectDrawerItem[] drawerItemMenu = new ObjectDrawerItem[6];
        // Drawer entries in the order the switch in selectItem expects: 0 track, 1 dumps, 2 add
        // company, 3 add address, 4 confirm, 5 close. Moving an entry means changing those cases
        // and setVisibilityForPosition as well.
        drawerItemMenu[0] = new ObjectDrawerItem(R.drawable.icon_track,"Trasa");
        drawerItemMenu[1] = new ObjectDrawerItem(R.drawable.icon_dump,"Składowanie");
        drawerItemMenu[2] = new ObjectDrawerItem(R.drawable.icon_add2, "Dodaj firmę");
        drawerItemMenu[3] = new ObjectDrawerItem(R.drawable.icon_add, "Dodaj adres");
        drawerItemMenu[4] = new ObjectDrawerItem(R.drawable.icon_ok, "Zatwierdź");
        drawerItemMenu[5] = new ObjectDrawerItem(R.drawable.icon_close, "Zamknij");
        DrawerItemCustomAdapter adapterDrawer = new DrawerItemCustomAdapter(this, R.layout.listview_item_row2, drawerItemMenu);
        mDrawerList.setAdapter(adapterDrawer);

        mDrawerList.setOnItemClickListener(new DrawerItemClickListener());

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

		// enable ActionBar app icon to behave as action to toggle nav drawer
		mDrawerToggle = new ActionBarDrawerToggle(this, /* host Activity */
		mDrawerLayout, /* DrawerLayout object */
		R.drawable.ic_drawer_icon, R.string.drawer_open, /* "open drawer" description */
		R.string.drawer_close /* "close drawer" description */
		) {
			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				getActionBar().setTitle(mTitle);
			}

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				getActionBar().setTitle(mDrawerTitle);
			}
		};

		// The toggle swaps the action-bar title between mTitle and mDrawerTitle as the drawer
		// closes and opens, and consumes home-icon taps in onOptionsItemSelected.
		mDrawerLayout.setDrawerListener(mDrawerToggle);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// Only a fresh start builds position 0; after a recreation the fragment manager restores
		// the previous fragments and back stack itself.
		if (savedInstanceState == null) {
			selectItem(0);
		}
	}

    @SuppressLint("MissingPermission")
    @Override
    public void onRequestPermissionsResult (int requestCode,
                                            String permissions[],
                                            int[] grantResults) {
        switch(requestCode) {
            case MY_PERMISSIONS_REQUEST_LOCATION: {
                // An empty grantResults array means the request was interrupted, so it counts as a
                // denial and only a toast warns that the vehicle will not appear on the map.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    locationListener = new MyLocationListener();
                    locationManager.requestLocationUpdates(
                            LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                } else {
                    UIUtils.toast(this, "Bez dostępu do GPS nie będzie widać pojazdu na mapie!");
                }
                break;
            }
        }
    }

	/**
	 * Opens DodajFirme with the last clicked map property and RUOM ids, each 0 when nothing has
	 * been clicked yet, plus the track context. A non-numeric id makes Integer.parseInt throw
	 * here.
	 */
	private void dodajFirme() {
        // property //
        Integer propertyNumber = 0;
        if (!(lastClickedPropertyId == null) && !lastClickedPropertyId.isEmpty()) {
            propertyNumber = Integer.parseInt(lastClickedPropertyId);
        }
        // ruom //
        Integer RUOMpropId = 0;
        if (!(lastClickedRuomId == null) && !lastClickedRuomId.isEmpty()) {
            RUOMpropId = Integer.parseInt(lastClickedRuomId);
        }

		Intent myIntent = new Intent(this, DodajFirme.class);
		myIntent.putExtra("propertyNumber", propertyNumber);
		myIntent.putExtra("RUOMpropId", RUOMpropId);
        myIntent.putExtra("numerListy", numerListy);
        myIntent.putExtra("CzyZatwierdzono", CzyZatwierdzono);
        myIntent.putExtra("CzySegregowane", CzySegregowane);
        myIntent.putExtra("kodsamWykonujacy", kodsamWykonujacy);
        myIntent.putExtra("nrrejWykonujacy", nrrejWykonujacy);
        myIntent.putExtra("completionDate", completionDate);
        startActivity(myIntent);
	}

	/**
	 * Same hand-off as dodajFirme but to DodajAdres with the same extras, so both screens receive
	 * identical track context.
	 */
	private void dodajNumerLubUlice() {
		// property //
		Integer propertyNumber = 0;
		// - Z MAPY - //
		if (!(lastClickedPropertyId == null) && !lastClickedPropertyId.isEmpty()) {
			propertyNumber = Integer
					.parseInt(lastClickedPropertyId);
			
		}

		// - Z RUOM - //
		Integer RUOMpropId = 0;
		if (!(lastClickedRuomId == null) && !lastClickedRuomId.isEmpty()) {
			RUOMpropId = Integer.parseInt(lastClickedRuomId);
		}

		Intent myIntent = new Intent(this, DodajAdres.class);
		myIntent.putExtra("propertyNumber", propertyNumber);
		myIntent.putExtra("RUOMpropId", RUOMpropId);
        myIntent.putExtra("numerListy", numerListy);
        myIntent.putExtra("CzyZatwierdzono", CzyZatwierdzono);
        myIntent.putExtra("CzySegregowane", CzySegregowane);
        myIntent.putExtra("kodsamWykonujacy", kodsamWykonujacy);
        myIntent.putExtra("nrrejWykonujacy", nrrejWykonujacy);
        myIntent.putExtra("completionDate", completionDate);
		startActivity(myIntent);
	}

    /**
     * Runs three checks in order and shows at most one dialog. An empty dictionary is reported
     * first; otherwise track rows with an empty container type ask for a default type; only when
     * there are none are types missing from the dictionary listed. Each dialog's only button
     * finishes the activity.
     */
    private void checkTrack(){
        if (numerListy.isEmpty())
            return;

		// check if exists vessels dictionary //
        if (checkVesselsDictionary()){
            boolean emptyVesselsOnTrack = checkEmptyVesselsOnTrack();
            if (emptyVesselsOnTrack){
                showDialogSetDefaultVesselType("NIEZNANE POJEMNIKI",
                        "Na trasie znajdują się pojemniki, które nie mają określonego typu ani pojemności.\n\nWybierz dla nich domyślny rodzaj pojemnika");
            }else{
                List<String[]> listOfNotConnectedVesselsTypes  = getListOfNotConnectedVesselsTypes();
                if (listOfNotConnectedVesselsTypes.size() > 0){
                    String vesselsNotConnected = "";
                    // Builds a numbered list; for example, missing types A and B give "1. A" and
                    // "2. B" on separate lines appended to the message.
                    for (int i = 0; i < listOfNotConnectedVesselsTypes.size(); i++) {
                        vesselsNotConnected = vesselsNotConnected + Integer.toString(i+1) + ". " + listOfNotConnectedVesselsTypes.get(i)[0] + "\n";
                    }
                    showDialogAddDictionary("BRAK SŁOWNIKA",
                            "Na trasie znajdują się pojemniki, których nie masz w Słowniku Pojemników.\n" +
                                    "Co chcesz zrobić z tymi pojemnikami?\n\n" + vesselsNotConnected);
                }
            }
        }else{
            showDialogAddDictionary("BRAK W SŁOWNIKU",
                    "Słownik pojemników jest pusty.\n" +
                            "Nie będzie można dodawać nowych pojemników ani zmienić typu podpowiadanego pojemnika.\n" +
                            "Spróbuj naprawić ten błąd pobierając słownik pojemników.\n" +
                            "Do pobrania słowników musisz posiadać połączenie z Internetem.");
        }
    }

    /**
     * Returns one entry per distinct non-empty container type on the track whose poj_slow reads as
     * empty. The correlated subquery takes pojemnosc from pojemniki for the same type, so a type
     * with no dictionary row gets no capacity.
     */
    private List<String[]> getListOfNotConnectedVesselsTypes(){
        List<String[]> listOfNotConnectedVesselsTypes = new ArrayList<String[]>();

        Uri uri = PosesjeTMD.CONTENT_URI;
        String[] projection = new String[] { "typ_pojemnika", "(SELECT pojemnosc FROM pojemniki WHERE posesje.typ_pojemnika=pojemniki.typ_pojemnika) AS poj_slow" };
        // the selection closes the provider's WHERE bracket to append a GROUP BY clause
        String where = "id_listy = ? AND typ_pojemnika!='')GROUP BY (typ_pojemnika";
        String order = "poj_slow";

        Cursor mCursor = getContentResolver().query(uri, projection, where, new String[]{ numerListy }, order);
        while (mCursor.moveToNext()){

            if (cursors.getStringFromCursor(mCursor, "poj_slow").isEmpty()){
                // Each array holds the type and its empty capacity; checkTrack only uses index 0,
                // the type.
                listOfNotConnectedVesselsTypes.add(new String[]{cursors.getStringFromCursor(mCursor, "typ_pojemnika"), cursors.getStringFromCursor(mCursor, "poj_slow")});
            }
        }
        return listOfNotConnectedVesselsTypes;
    }

    /**
     * Same grouped query as the one above, but for rows whose type is empty. The GROUP BY folds
     * them into one group, so the count is 0 or 1 and only tells whether any exist.
     */
    private boolean checkEmptyVesselsOnTrack(){
        Uri uri = PosesjeTMD.CONTENT_URI;
        String[] projection = new String[] { "typ_pojemnika", "(SELECT pojemnosc FROM pojemniki WHERE posesje.typ_pojemnika=pojemniki.typ_pojemnika) AS poj_slow" };
        String where = "id_listy = ? AND typ_pojemnika='')GROUP BY (typ_pojemnika";
        String order = "poj_slow";

        Cursor mCursor = getContentResolver().query(uri, projection, where, new String[]{ numerListy }, order);
        int CountOfEmptyVesselsOnTrack = mCursor.getCount();
        mCursor.close();
        return CountOfEmptyVesselsOnTrack > 0;

    }

    /**
     * True when the pojemniki dictionary has at least one row; all rows and columns are fetched
     * only to be counted.
     */
    private boolean checkVesselsDictionary(){
        Uri uri = PojemnikiTMD.CONTENT_URI;
        Cursor mCursor = getContentResolver().query(uri, null, null, null, null);
        int vesselsDictionaryCount = mCursor.getCount();
        mCursor.close();
        return vesselsDictionaryCount > 0;
    }

    @Override
	public void onResume() {
		super.onResume();
		// Registered here and unregistered in onPause, so geocoding and RFID broadcasts sent while
		// the activity is paused are never received.
		LocalBroadcastManager.getInstance(this).registerReceiver(mMessageReceiver,
		new IntentFilter("geocode-all"));

		LocalBroadcastManager.getInstance(this).registerReceiver(specificPropertyWasUpdated,
            new IntentFilter("property-updated-with-rfid"));
	}

    /**
     * Reacts to geocode-all broadcasts by their message extra: Start, Koniec and Już działa each
     * show a toast, and any other text is ignored.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String result = intent.getStringExtra("message");

            if( result.equals("Start")){
				// The help flag is reset before showDialogWithCheckbox reads it, so this help
				// dialog appears at every Start even if its box was ticked before.
				final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Realisation.this);
                SharedPreferences.Editor editor3 = prefs.edit();
                editor3.putBoolean("helper_geocode1", false);
                editor3.commit();

                showDialogWithCheckbox("helper_geocode1",
                        "Geokodowanie rozpoczęte.\n" +
                            "Proces działa w tle i będzie trwać nawet po przejściu do innego ekranu lub wyłączeniu aplikacji.\n"+
                            "Jeśli chcesz zobaczyć postęp geokodowania rozwiń pasek powiadomień i zobacz powiadomienie oznaczone ikonę kuli ziemskiej."
                );

                Toast.makeText(Realisation.this, "Geokodowanie rozpoczęte", Toast.LENGTH_SHORT).show();
            }else{
                if( result.equals("Koniec")){
                    Toast.makeText(Realisation.this, "Geokodowanie zakończone", Toast.LENGTH_SHORT).show();
                }else{
                    if( result.equals("Już działa")) {
                        Toast.makeText(Realisation.this, "Geokodowanie w toku", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    };

    /**
     * Scrolls whichever track list fragment exists, plain or segregation, to the property named in
     * the propertyID extra; an empty id does nothing.
     */
    private BroadcastReceiver specificPropertyWasUpdated = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String resultPropId = intent.getStringExtra("propertyID");
            if (!resultPropId.equals("")){
                FragmentManager fm = Realisation.this.getFragmentManager();
                TrackListFrag trackListFrag = (TrackListFrag) fm.findFragmentByTag(TAG_track);
                if (trackListFrag != null){
                    trackListFrag.moveToNearProperty( resultPropId );
                }
                TrackListFrag_Segregacja trackListFrag_segregacja = (TrackListFrag_Segregacja) fm.findFragmentByTag(TAG_track_segregacja);
                if (trackListFrag_segregacja != null){
                    trackListFrag_segregacja.moveToNearProperty( resultPropId );
                }
            }
        }
    };

    /**
     * Shows a help message once per preference key. It is skipped while the boolean preference
     * named helperIdFinal is true, and ticking the box before OK sets that preference true.
     * Leaving the box clear keeps the message showing next time.
     */
    @Override
    public void showDialogWithCheckbox(final String helperIdFinal, String message){
        final Boolean helperId = getPreferences( helperIdFinal );
        if( ! helperId ){
			LayoutInflater inflater = this.getLayoutInflater();
			final View customView = inflater.inflate(R.layout.dialog_helper, null);

            TextView tvMessage = (TextView) customView.findViewById(R.id.tvMessage);
			CheckBox help_keep = (CheckBox) customView.findViewById(R.id.help_keep);

            tvMessage.setText(message);
            help_keep.setChecked(false);
			AlertDialog.Builder adb = new AlertDialog.Builder(Realisation.this)
			.setView(customView)
			.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						CheckBox cb = (CheckBox) customView.findViewById(R.id.help_keep);
						if (cb.isChecked()) {
							final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(Realisation.this);
							SharedPreferences.Editor editor = prefs.edit();
							editor.putBoolean(helperIdFinal, true);
							editor.commit();
						}
					}
				}
				);
			adb.show();
		}
    }

    /**
     * Title and message only, with no buttons; the builder's default cancelable setting lets back
     * or an outside touch close it.
     */
    @Override
    public void showDialogPlain(String title, String message){
        LayoutInflater inflater = this.getLayoutInflater();
        final View customView = inflater.inflate(R.layout.dialog_plain, null);

        TextView tvTitle = (TextView) customView.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) customView.findViewById(R.id.tvMessage);

        tvTitle.setText(title);
        tvMessage.setText(message);

        AlertDialog.Builder adb = new AlertDialog.Builder(Realisation.this)
                .setView(customView)
                ;
        adb.show();
    }

    /**
     * Holds whichever blocking dialog checkTrack opened last. repairAndSendClick, showWaitMessage,
     * removeWaitMessage and the default-type picker all reach that dialog through this field.
     */
    private AlertDialog adAddDictionary;
    private void showDialogAddDictionary(String title, String message){
        LayoutInflater inflater = this.getLayoutInflater();
        final View customView = inflater.inflate(R.layout.dialog_repair_and_send, null);

        TextView tvTitle = (TextView) customView.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) customView.findViewById(R.id.tvMessage);

        tvTitle.setText(title);
        tvMessage.setText(message);

        // Not cancelable, so the only ways out are the cancel button, which finishes the activity,
        // or removeWaitMessage dismissing it.
        adAddDictionary = new AlertDialog.Builder(Realisation.this)
                .setView(customView)
                .setCancelable(false)
                .setPositiveButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();

                            }
                        }
                )
                .show();
    }

    /**
     * Lists dictionary entries with pokaz equal to '1', ordered by capacity. Picking one writes
     * its type and capacity to every row of this track whose type is empty and closes the dialog;
     * cancel finishes the activity instead.
     */
    private void showDialogSetDefaultVesselType(String title, String message){

		// get vessels with capacity filled
		Uri uri = PojemnikiTMD.CONTENT_URI;
		String[] projection = null;

		String selection = "pokaz = '1'";
		String[] selectionArgs = null;
		String order = "pojemnosc";

		Cursor mCursor = getContentResolver().query(uri, projection, selection, selectionArgs, order);

		String[] fields = {"pojemnosc", "typ_pojemnika", "opis"};
		int[] views = { R.id.FirstText, R.id.SecondText, R.id.ThirdText };

		vesselsCursorAdapter = new SimpleCursorAdapter(this, R.layout.listview_row2col, mCursor, fields, views);

        LayoutInflater inflater = this.getLayoutInflater();
        final View customView = inflater.inflate(R.layout.dialog_pick_from_list_with_button, null);

        TextView tvTitle = (TextView) customView.findViewById(R.id.tvTitle);
        TextView tvMessage = (TextView) customView.findViewById(R.id.tvMessage);
        ListView lvAdapter = (ListView) customView.findViewById(R.id.lvAdapter);

        lvAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // The position maps straight onto the adapter's cursor because the list shows that
                // cursor unfiltered and in the same order.
                vesselsCursorAdapter.getCursor().moveToPosition(position);
                String pojemnosc = cursors.getStringFromCursor(vesselsCursorAdapter.getCursor(), "pojemnosc");
                String typ_pojemnika = cursors.getStringFromCursor(vesselsCursorAdapter.getCursor(), "typ_pojemnika");

                ContentValues tracks = new ContentValues();
                tracks.put("typ_pojemnika", typ_pojemnika);
                tracks.put("pojemnosc", pojemnosc);

                ContentResolver cr = getContentResolver();
                // Uses the same selection as checkEmptyVesselsOnTrack, so once this update runs,
                // the next check finds no empty types on this track.
                cr.update(PosesjeTMD.CONTENT_URI, tracks, "id_listy = ? AND typ_pojemnika=''", new String[]{ numerListy });

                // The field already points at the dialog built below, because the builder assigns
                // it before any row click can happen.
                adAddDictionary.dismiss();
            }
        });

        tvTitle.setText(title);
        tvMessage.setText(message);
        lvAdapter.setAdapter(vesselsCursorAdapter);

        adAddDictionary = new AlertDialog.Builder(Realisation.this)
                .setView(customView)
                .setCancelable(false)
                .setPositiveButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                finish();

                            }
                        }
                )
                .show();
    }

    /**
     * Mails the text currently shown in the blocking dialog, together with the device serial,
     * through SendMailAsyncTask; it does nothing when no such dialog was created.
     */
    public void repairAndSendClick(View view){
        if (adAddDictionary != null) {
            TextView tvDialogMessage = (TextView) adAddDictionary.findViewById(R.id.tvMessage);
            String dialogMessage = tvDialogMessage.getText().toString();
            sendCarMail(dialogMessage);
        }
    }

    /**
     * Runs in the background; the first argument is the serial preference, which is an empty
     * string when unset.
     */
    public void sendCarMail(String tresc){
        new SendMailAsyncTask(Realisation.this).execute(getSerialPrf(), tresc);
    }

    /**
     * Disables the repair button and shows a wait text; removeWaitMessage restores the label and
     * the button and dismisses the dialog. Both do nothing when no blocking dialog exists.
     */
    @Override
    public void showWaitMessage(){
        if (adAddDictionary != null){
            Button btRepairAndSend = (Button) adAddDictionary.findViewById(R.id.btRepairAndSend);
            btRepairAndSend.setText("Proszę czekać. Trwa próba naprawienia...");
            btRepairAndSend.setClickable(false);
        }
    }

    @Override
    public void removeWaitMessage(){
        if (adAddDictionary != null){
            Button btRepairAndSend = (Button) adAddDictionary.findViewById(R.id.btRepairAndSend);
            btRepairAndSend.setText("Napraw");
            btRepairAndSend.setClickable(true);

            adAddDictionary.dismiss();
        }
    }

    /**
     * Serial number stored in default preferences under the key serial; an empty string when
     * absent.
     */
    private String getSerialPrf(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        return prefs.getString("serial", "");
    }

    /**
     * Reads a boolean from default preferences, false when the key is missing.
     */
    private Boolean getPreferences(String what2get){
        Boolean res = Boolean.valueOf(false);

        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);

        res = settings.getBoolean(what2get, false);
        return res;
    }

    /**
     * Top-area mode shared by selectItem, setVisibilityForPosition and switchTopView; it is 1 when
     * never set, so a first run opens the map view.
     */
    private int getTopViewPrf(){
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
        return settings.getInt("realisation_top_view", 1);
    }

    private void setTopViewPrf(int which){
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("realisation_top_view", which);

        editor.commit();
    }

	/**
	 * Called once the panorama is ready; it jumps to the last clicked location when there is one,
	 * otherwise the panorama keeps its default position.
	 */
	@Override
	public void onStreetViewPanoramaReady(StreetViewPanorama sv) {

        Gstreetview = sv;
        if (lastClickedLatLng != null){
            Gstreetview.setPosition(lastClickedLatLng);
        }

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Pass the event to ActionBarDrawerToggle, if it returns
		// true, then it has handled the app icon touch event
		if (mDrawerToggle.onOptionsItemSelected(item)) {
			// The drawer toggle consumes the home-icon tap; any other item goes to the base class.
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/* The click listener for ListView in the navigation drawer */
	private class DrawerItemClickListener implements ListView.OnItemClickListener {
		@Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Every drawer tap goes through selectItem, so tapping the current entry again
			// rebuilds its fragments and pushes another back-stack entry.
			selectItem(position);
			mDrawerLayout.closeDrawers();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		
		Log.i("drawerSync", "onPostCreate");
		if (mDrawerToggle != null) {
			// Sync the toggle state after onRestoreInstanceState has occurred.
			mDrawerToggle.syncState();
		}
	}

	/**
	 * Builds the fragments for a drawer position and swaps them into the six frames in one
	 * transaction. Positions 2 to 5 only start an activity, confirm or finish, and leave fragments
	 * untouched. The transaction goes on the back stack under the position number, which
	 * onBackPressed parses to restore the title and frame visibility.
	 */
	private void selectItem(int position) {

        String tagVeryTop = "";
        String tagGallery = "";
        String tagStreetView = "";
        String tagMap = "";
        String tagMiddle = "";
        String tagBottom = "";
        // Kept only by a position outside 0 to 5; positions 0 and 1 overwrite it with their own
        // number.
        String backStackName = "backStack";

        Fragment veryTopFragment = null;
        Fragment galleryFragment = null;
        Fragment mapFragment = null;
        Fragment streetViewFragment = null;
        Fragment bottomFragment = null;
        Fragment middleFragment = null;

        Boolean performTransaction = true;
		switch (position) {
		case 0: // TRASA
            // The saved top-view mode picks the top fragments: 1 creates a map and a panorama
            // whose ready callbacks return to this activity, 2 a gallery, 3 none. topViewState is
            // synced to that mode at the same time.
            switch (getTopViewPrf()){
                case 1: // mapy
                    MapFragment newMapFragment = MapFragment.newInstance();
                    newMapFragment.getMapAsync(this);

                    StreetViewPanoramaFragment streetViewPanoramaFragment = StreetViewPanoramaFragment.newInstance();
                    streetViewPanoramaFragment.getStreetViewPanoramaAsync(this);

                    mapFragment = newMapFragment;
                    streetViewFragment = streetViewPanoramaFragment;

                    topViewState = 1;
                    break;
                case 2: // galeria
                    TrackGalleryFrag trackGalleryFrag = new TrackGalleryFrag();

                    galleryFragment = trackGalleryFrag;

                    topViewState = 2;
                    break;
                case 3: // ukryte
                    topViewState = 3;
                    break;
            }

            Log.i("segseg", "CzySegregowane:" + CzySegregowane);
            // Segregation tracks get the _Segregacja list and buttons under their own tags, so
            // lookups by TAG_track or TAG_track_buttons find nothing in that mode.
            if (CzySegregowane.equals("1")){
                TrackWykNiewykFrag trackWykNiewykFrag = new TrackWykNiewykFrag();
                TrackListFrag_Segregacja trackListFrag = new TrackListFrag_Segregacja();
                TrackButtonsFrag_Segregacja trackButtonsFrag = new TrackButtonsFrag_Segregacja();

                veryTopFragment = trackWykNiewykFrag;
                middleFragment = trackListFrag;
                bottomFragment = trackButtonsFrag;

                tagVeryTop = TAG_track_wyk_niewyk;
                tagMiddle = TAG_track_segregacja;
                tagBottom = TAG_track_segregacja_buttons;
            }else{
                TrackWykNiewykFrag trackWykNiewykFrag = new TrackWykNiewykFrag();
                TrackListFrag trackListFrag = new TrackListFrag();
                TrackButtonsFrag trackButtonsFrag = new TrackButtonsFrag();

                veryTopFragment = trackWykNiewykFrag;
                middleFragment = trackListFrag;
                bottomFragment = trackButtonsFrag;

                tagVeryTop = TAG_track_wyk_niewyk;
                tagMiddle = TAG_track;
                tagBottom = TAG_track_buttons;
            }

            tagMap = TAG_map;
            tagStreetView = TAG_streetview;
            tagGallery = TAG_gallery;

            backStackName = "0";
			break;
		case 1: // SKLADOWANIE
            // Dumps view: visualisation on top and the dumps list in the middle; the map, street
            // view, gallery and buttons frames are emptied by the steps below.
            TrackVisualisationFrag trackVisualisationFrag = new TrackVisualisationFrag();
            DumpsFrag dumpsFrag = new DumpsFrag();

            veryTopFragment = trackVisualisationFrag;
            middleFragment = dumpsFrag;

            tagVeryTop = TAG_visualisation;
            tagMiddle = TAG_dumps;

            backStackName = "1";
			break;
		case 2: // DODAJ FIRME
			dodajFirme();
            performTransaction = false;
			break;
		case 3: // DODAJ ADRES LUB NUMER
			dodajNumerLubUlice();
            performTransaction = false;
			break;
		case 4: // ZATWIERDZ
			zatwierdzDoWyslania();
            performTransaction = false;
			break;
		case 5: // ZAMKNIJ
			finish();
            performTransaction = false;
			break;
		default:
			break;
		}

        // Each frame is replaced when a fragment was built for it; otherwise its visible fragment
        // is removed, so switching views clears frames the new view does not use.
        if (performTransaction){
            FragmentManager fragmentManager = getFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager
                    .beginTransaction();

            // GORNY PASEK //
            if (veryTopFragment != null) {
                fragmentTransaction.replace(R.id.very_top_frame, veryTopFragment, tagVeryTop);
            } else {
                Fragment previusFragment = fragmentManager
                        .findFragmentById(R.id.very_top_frame);

                if (previusFragment != null && previusFragment.isVisible()) {
                    fragmentTransaction.remove(previusFragment);
                }
            }

            // GALERIA //
            if (galleryFragment != null) {
                // Gallery and street view share top_frame_right. At most one of them is built for
                // any mode, so the other step only clears that frame.
                fragmentTransaction.replace(R.id.top_frame_right, galleryFragment, tagGallery);
            } else {
                Fragment previusFragment = fragmentManager
                        .findFragmentById(R.id.top_frame_right);

                if (previusFragment != null && previusFragment.isVisible()) {
                    fragmentTransaction.remove(previusFragment);
                }
            }

            // MAP //
            if (mapFragment != null) {
                fragmentTransaction.replace(R.id.top_frame_left, mapFragment, tagMap);
            } else {
                Fragment previusFragment = fragmentManager
                        .findFragmentById(R.id.top_frame_left);
                if (previusFragment != null && previusFragment.isVisible()) {
                    fragmentTransaction.remove(previusFragment);
                }
            }

            // STREET VIEW //
            if (streetViewFragment != null) {
                fragmentTransaction.replace(R.id.top_frame_right, streetViewFragment, tagStreetView);
            } else {
                Fragment previusFragment = fragmentManager
                        .findFragmentById(R.id.top_frame_right);

                if (previusFragment != null && previusFragment.isVisible()) {
                    fragmentTransaction.remove(previusFragment);
                }
            }

            // DOLNA LISTA //
            if (bottomFragment != null) {
                fragmentTransaction.replace(R.id.bottom_frame, bottomFragment, tagBottom);
                Log.i("segreg", "add fragment d:" + tagBottom);
            } else {
                Fragment previusFragment = fragmentManager
                        .findFragmentById(R.id.bottom_frame);

                if (previusFragment != null && previusFragment.isVisible()) {
                    fragmentTransaction.remove(previusFragment);
                }
            }

            // SREDNIA LISTA //
            if (middleFragment != null) {
                fragmentTransaction.replace(R.id.middle_frame, middleFragment, tagMiddle);
            } else {
                Fragment previusFragment = fragmentManager
                        .findFragmentById(R.id.middle_frame);

                if (previusFragment != null && previusFragment.isVisible()) {
                    fragmentTransaction.remove(previusFragment);
                }
            }


            // The entry's name is the drawer position as text, which onBackPressed reads back.
            fragmentTransaction.addToBackStack(backStackName);

            fragmentTransaction.commit();


            // Frame visibility changes right after commit, which is asynchronous, so frames are
            // shown or hidden before the new fragments are attached.
            setVisibilityForPosition(position);

            // update selected item and title
            mDrawerList.setItemChecked(position, true);
            mDrawerList.setSelection(position);
            setTitle(mNavigationDrawerItemTitles[position]);

            // Wires the map and street-view switch button if a view with that id is in the
            // hierarchy at this moment; otherwise no listener is set.
            initZmienWidokMapy();
        }
	}

	private void initZmienWidokMapy(){
        ImageView btZmienWidokMapy = (ImageView) findViewById(R.id.btZmienWidokMapy);
        if (btZmienWidokMapy != null)
            btZmienWidokMapy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cycles three states per tap. From 1 the street view is hidden, leaving the
                    // map; from 2 the map is hidden and a new street view shown; from 3 both are
                    // shown again. selectItem never resets topViewMapState, so the cycle resumes
                    // where it stopped.
                    switch (topViewMapState){
                        case 1: //  -> mapa
                            hideStreetView();
                            topViewMapState = 2;
                            break;
                        case 2: // -> streetview
                            hideMap();
                            showStreetView();
                            topViewMapState = 3;
                            break;
                        case 3: // -> do wyjściowego
                            showStreetView();
                            showMap();
                            topViewMapState = 1;
                            break;
                        default:
                            break;
                    }
                }
            });
    }

    /**
     * When a dump entry is obligatory the track goes to the summary screen first; otherwise it is
     * marked confirmed at once.
     */
    public void zatwierdzDoWyslania(){
        if (settings.getRubbishDumpObligatory())
            otworzPodsumowanieTrasy();
        else
            confirmTrack();

    }

    /**
     * Marks the trasy row for this list as zatwierdzono. The toast reports success when at least
     * one row changed, so an unknown list number shows the error toast.
     */
    public void confirmTrack() {
        // update in database value 'zatwierdz'
        ContentValues valuesTrack = new ContentValues();
        valuesTrack.put("zatwierdz", "zatwierdzono");
        ContentResolver cr = getContentResolver();
        int rowsUpdated = cr.update(TrasyTableMetaData.CONTENT_URI, valuesTrack,
                "nr_listy = ?", new String[]{ numerListy });

        if (rowsUpdated > 0)
            Toast.makeText(this, "OK. Trasa zatwierdzona.", Toast.LENGTH_SHORT).show();
        else
            Toast.makeText(this, "BLĄD! Trasa NIEzatwierdzona.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Hands the same track context to the summary screen; confirming from there is up to that
     * screen.
     */
    private void otworzPodsumowanieTrasy(){
        Intent myIntent = new Intent(this, ListViewDraggingAnimation.class);
        myIntent.putExtra("numerListy", numerListy);
        myIntent.putExtra("completionDate", completionDate);
        myIntent.putExtra("CzyZatwierdzono", CzyZatwierdzono);
        myIntent.putExtra("CzySegregowane", CzySegregowane);
        myIntent.putExtra("kodsamWykonujacy", kodsamWykonujacy);
        myIntent.putExtra("nrrejWykonujacy", nrrejWykonujacy);
        startActivity(myIntent);
    }

	/**
	 * Back is handled in layers. A nested back stack inside a visible dumps fragment is popped
	 * first. With two or more entries, the entry beneath the top gives the drawer position to
	 * restore before the pop. With exactly one entry the activity finishes, and with none nothing
	 * happens.
	 */
	@RequiresApi(api = 17)
	@Override
	public void onBackPressed() {
        // dumpsFrag //
        FragmentManager fm = getFragmentManager();
        Fragment dumpsFrag = fm.findFragmentByTag(TAG_dumps);
        if (dumpsFrag != null && dumpsFrag.isVisible()) {

            FragmentManager cfm = dumpsFrag.getChildFragmentManager();
            if (cfm.getBackStackEntryCount() > 0) {
                cfm.popBackStack();
                return;
            }
        }


		FragmentManager fragmentManager = getFragmentManager();

        int counter = fragmentManager.getBackStackEntryCount();

		if (counter > 1){
			// entry below the current one
			counter -= 2;
			String fragmentName;
			// Example: entries "0" and "1" give a counter of 2, then index 0 and name "0", so the
			// track title and frames return while the base class pops "1".
			FragmentManager.BackStackEntry entry = fragmentManager.getBackStackEntryAt(counter);

			fragmentName = entry.getName();

			try{
				// Names must be drawer positions; for any other name the exception is caught
				// before super.onBackPressed runs, and the press has no effect.
				int positionId = Integer.parseInt(fragmentName);
				// simulate clicking item
				mDrawerList.setItemChecked(positionId, true);
				mDrawerList.setSelection(positionId);
				setTitle(mNavigationDrawerItemTitles[positionId]);

				setVisibilityForPosition(positionId);
				super.onBackPressed();
			} catch (Exception ex){}

		}else{
			// A single entry is the first view built in onCreate, so back closes the activity
			// instead of popping that entry.
			if (counter > 0)
				finish();
		}
	}

	/**
	 * Every frame starts visible. Position 0 sets the top frames from the saved mode, positions 1
	 * and 2 hide the top and bottom frames, and other positions leave everything visible. The very
	 * top and middle frames are visible in every case.
	 */
	private void setVisibilityForPosition(int position){
		int topVeryFrame = View.VISIBLE;
		int topFrameHolder = View.VISIBLE;
		int topFrameLeft = View.VISIBLE;
		int topFrameRight = View.VISIBLE;
		int middleFrame = View.VISIBLE;
		int bottomFrame = View.VISIBLE;

		// visibility //
		switch (position) {
		case 0: // TRASA
            switch (getTopViewPrf()){
                case 1: // mapa
                    topFrameHolder = View.VISIBLE;
                    topFrameLeft = View.VISIBLE;
                    topFrameRight = View.VISIBLE;
                    break;
                case 2: // galeria
                    topFrameHolder = View.VISIBLE;
                    topFrameLeft = View.GONE;
                    topFrameRight = View.VISIBLE;
                    break;
                case 3: // ukryte
                    topFrameHolder = View.GONE;
                    topFrameLeft = View.GONE;
                    topFrameRight = View.GONE;
                    break;
            }

			break;

        case 1: // SKLADOWANIE
        case 2: // DODAJ FIRME
            topFrameHolder = View.GONE;
            topFrameLeft = View.GONE;
            topFrameRight = View.GONE;
            bottomFrame = View.GONE;
            break;
		}

		FrameLayout veryTopFrameVISIBLE = (FrameLayout) findViewById(R.id.very_top_frame);
		veryTopFrameVISIBLE.setVisibility(topVeryFrame);

        FrameLayout topFrameHolderVISIBLE = (FrameLayout) findViewById(R.id.top_frame_holder);
		topFrameHolderVISIBLE.setVisibility(topFrameHolder);

		FrameLayout topFrameLeftVISIBLE = (FrameLayout) findViewById(R.id.top_frame_left);
		topFrameLeftVISIBLE.setVisibility(topFrameLeft);		

		FrameLayout topFrameRightVISIBLE = (FrameLayout) findViewById(R.id.top_frame_right);
		topFrameRightVISIBLE.setVisibility(topFrameRight);
	
        FrameLayout middleFrameVISIBLE = (FrameLayout) findViewById(R.id.middle_frame);
		middleFrameVISIBLE.setVisibility(middleFrame);

        FrameLayout bottomFrameVISIBLE = (FrameLayout) findViewById(R.id.bottom_frame);
		bottomFrameVISIBLE.setVisibility(bottomFrame);
	}

	@Override
	public void setTitle(CharSequence title) {
		// Kept in mTitle so the drawer toggle can restore it when the drawer closes.
		mTitle = title;
		getActionBar().setTitle(mTitle);
	}

	@Override
	public void onMapReady(GoogleMap gmap) {
		Log.i("MAPG", "onMapReady");
		
		Gmap = gmap;
		if (lastClickedLatLng == null){
            lastClickedLatLng = new LatLng(50.2900713, 18.6673431);
		}
		propertyMarker = Gmap.addMarker(new MarkerOptions().position(lastClickedLatLng));
		// Zoom 16 is set only here; later clicks in listItemWasClicked pan the camera without
		// changing zoom.
		Gmap.moveCamera(CameraUpdateFactory.newLatLngZoom(lastClickedLatLng,16));
	
	}

    /**
     * Fans out one list click: it remembers the property and RUOM ids, fills whichever buttons
     * fragment is visible, passes the id to a visible RFID fragment, moves the map and street
     * view, and loads the gallery. Parameters suffixed 00 to 05 are per-fraction values in index
     * order.
     */
    @Override
    public void listItemWasClicked(
            String propId, String kodKomp, String miasto, String ulica, String nrdomu, String ruomId,
            int iloscTypowPojemnikow, String btFraction00, String btType00, String btTypeCapacity00, String btFraction01, String btType01, String btTypeCapacity01,
            String btFraction02, String btType02, String btTypeCapacity02, String btFraction03, String btType03,
            String btTypeCapacity03, String btFraction04, String btType04, String btTypeCapacity04, String btFraction05, String btType05, String btTypeCapacity05,
            String dlgeogr, String szergeogr, String photoCnt) {


        lastClickedPropertyId = propId;
        lastClickedRuomId = ruomId;

        FragmentManager fm = Realisation.this.getFragmentManager();
        TrackButtonsFrag trackButtonsFrag = (TrackButtonsFrag) fm.findFragmentByTag(TAG_track_buttons);

        if (trackButtonsFrag != null && trackButtonsFrag.isVisible()){
            // An empty type or capacity falls back to the track default for that fraction index;
            // for example, an empty btType02 takes fractionDefaultTypes[2].
            if (btType00.isEmpty()) btType00 = fractionDefaultTypes[0];
            if (btType01.isEmpty()) btType01 = fractionDefaultTypes[1];
            if (btType02.isEmpty()) btType02 = fractionDefaultTypes[2];
            if (btType03.isEmpty()) btType03 = fractionDefaultTypes[3];
            if (btType04.isEmpty()) btType04 = fractionDefaultTypes[4];
            if (btType05.isEmpty()) btType05 = fractionDefaultTypes[5];
            if (btTypeCapacity00.isEmpty()) btTypeCapacity00 = fractionDefaultCapacities[0];
            if (btTypeCapacity01.isEmpty()) btTypeCapacity01 = fractionDefaultCapacities[1];
            if (btTypeCapacity02.isEmpty()) btTypeCapacity02 = fractionDefaultCapacities[2];
            if (btTypeCapacity03.isEmpty()) btTypeCapacity03 = fractionDefaultCapacities[3];
            if (btTypeCapacity04.isEmpty()) btTypeCapacity04 = fractionDefaultCapacities[4];
            if (btTypeCapacity05.isEmpty()) btTypeCapacity05 = fractionDefaultCapacities[5];

            trackButtonsFrag.setIloscTypowPojemnikow(iloscTypowPojemnikow);

            trackButtonsFrag.setPropId(propId);
            trackButtonsFrag.setNrKomp(kodKomp);
            trackButtonsFrag.setMiasto(miasto);
            trackButtonsFrag.setUlica(ulica);
            trackButtonsFrag.setNumer(nrdomu);
            trackButtonsFrag.setRuomId(ruomId);

            trackButtonsFrag.setBtFraction(btFraction00, 0);
            trackButtonsFrag.setBtType(btType00, btTypeCapacity00, 0);

            trackButtonsFrag.setBtFraction(btFraction01, 1);
            trackButtonsFrag.setBtType(btType01, btTypeCapacity01, 1);

            trackButtonsFrag.setBtFraction(btFraction02, 2);
            trackButtonsFrag.setBtType(btType02, btTypeCapacity02, 2);

            trackButtonsFrag.setBtFraction(btFraction03, 3);
            trackButtonsFrag.setBtType(btType03, btTypeCapacity03, 3);

            trackButtonsFrag.setBtFraction(btFraction04, 4);
            trackButtonsFrag.setBtType(btType04, btTypeCapacity04, 4);

            trackButtonsFrag.setBtFraction(btFraction05, 5);
            trackButtonsFrag.setBtType(btType05, btTypeCapacity05, 5);
        }

        // The segregation buttons get only the ids and kodKomp plus the six fraction values;
        // address fields and the container-type count are not passed to them.
        TrackButtonsFrag_Segregacja trackButtonsFrag_Segregacja = (TrackButtonsFrag_Segregacja) fm.findFragmentByTag(TAG_track_segregacja_buttons);

        if (trackButtonsFrag_Segregacja != null && trackButtonsFrag_Segregacja.isVisible()){
            if (btType00.isEmpty()) btType00 = fractionDefaultTypes[0];
            if (btType01.isEmpty()) btType01 = fractionDefaultTypes[1];
            if (btType02.isEmpty()) btType02 = fractionDefaultTypes[2];
            if (btType03.isEmpty()) btType03 = fractionDefaultTypes[3];
            if (btType04.isEmpty()) btType04 = fractionDefaultTypes[4];
            if (btType05.isEmpty()) btType05 = fractionDefaultTypes[5];
            if (btTypeCapacity00.isEmpty()) btTypeCapacity00 = fractionDefaultCapacities[0];
            if (btTypeCapacity01.isEmpty()) btTypeCapacity01 = fractionDefaultCapacities[1];
            if (btTypeCapacity02.isEmpty()) btTypeCapacity02 = fractionDefaultCapacities[2];
            if (btTypeCapacity03.isEmpty()) btTypeCapacity03 = fractionDefaultCapacities[3];
            if (btTypeCapacity04.isEmpty()) btTypeCapacity04 = fractionDefaultCapacities[4];
            if (btTypeCapacity05.isEmpty()) btTypeCapacity05 = fractionDefaultCapacities[5];

            trackButtonsFrag_Segregacja.setPropId(propId);
            trackButtonsFrag_Segregacja.setNrKomp(kodKomp);
            trackButtonsFrag_Segregacja.setRuomId(ruomId);

            trackButtonsFrag_Segregacja.setBtFraction(btFraction00, 0);
            trackButtonsFrag_Segregacja.setBtType(btType00, btTypeCapacity00, 0);

            trackButtonsFrag_Segregacja.setBtFraction(btFraction01, 1);
            trackButtonsFrag_Segregacja.setBtType(btType01, btTypeCapacity01, 1);

            trackButtonsFrag_Segregacja.setBtFraction(btFraction02, 2);
            trackButtonsFrag_Segregacja.setBtType(btType02, btTypeCapacity02, 2);

            trackButtonsFrag_Segregacja.setBtFraction(btFraction03, 3);
            trackButtonsFrag_Segregacja.setBtType(btType03, btTypeCapacity03, 3);

            trackButtonsFrag_Segregacja.setBtFraction(btFraction04, 4);
            trackButtonsFrag_Segregacja.setBtType(btType04, btTypeCapacity04, 4);

            trackButtonsFrag_Segregacja.setBtFraction(btFraction05, 5);
            trackButtonsFrag_Segregacja.setBtType(btType05, btTypeCapacity05, 5);
        }

        // RFiD //
        RFiDFrag RFiDFrag = (RFiDFrag) fm.findFragmentByTag(TAG_rfid);

        if (RFiDFrag != null && RFiDFrag.isVisible())
            RFiDFrag.setPropId(propId);


        // The coordinate texts must parse as numbers. Both equal to 0 means the property has no
        // location: a caption covers the frame, and the marker and camera stay where they were.
        if (Gmap != null) {
            if( Double.parseDouble(dlgeogr) == 0 &&
                Double.parseDouble(szergeogr) == 0){
                    FrameLayout top_frame_left = (FrameLayout) findViewById(R.id.top_frame_left);
                    setTextOverMap(top_frame_left, "Nie mam lokalizacji tej posesji");
            }else{
                FrameLayout top_frame_left = (FrameLayout) findViewById(R.id.top_frame_left);
                removeTextView(top_frame_left);

                // dlgeogr is passed as the LatLng latitude and szergeogr as the longitude; street
                // view below builds its position in the same order.
                lastClickedLatLng = new LatLng(Double.parseDouble(dlgeogr), Double.parseDouble(szergeogr));

                if (propertyMarker != null) {
                    propertyMarker.setPosition(lastClickedLatLng);
                } else {
                    propertyMarker = Gmap.addMarker(new MarkerOptions().position(lastClickedLatLng).title(
                            propId));
                }

                // animateCamera keeps the current zoom, so a zoom set by the user survives moving
                // between properties.
                Gmap.animateCamera(CameraUpdateFactory.newLatLng(lastClickedLatLng));
            }
		}
		if (Gstreetview != null) {
            // Same zero test for the panorama; lastClickedLatLng is written again so a panorama
            // created later opens at this property.
            if( Double.parseDouble(dlgeogr) == 0 &&
                Double.parseDouble(szergeogr) == 0){
                    FrameLayout top_frame_right = (FrameLayout) findViewById(R.id.top_frame_right);
                    setTextOverMap(top_frame_right, "Nie mam podglądu dla tej posesji");
            }else{
                FrameLayout top_frame_right = (FrameLayout) findViewById(R.id.top_frame_right);
                removeTextView(top_frame_right);
                lastClickedLatLng = new LatLng(Double.parseDouble(dlgeogr), Double.parseDouble(szergeogr));
                Gstreetview.setPosition(lastClickedLatLng);
            }

		}

        // galeria //
        TrackGalleryFrag trackGalleryFrag = (TrackGalleryFrag) fm.findFragmentByTag(TAG_gallery);

        // Only a visible gallery is refreshed here; a gallery added later loads its photos through
        // galleryFragmentWasCreated.
        if (trackGalleryFrag != null && trackGalleryFrag.isVisible()){
            trackGalleryFrag.showPhotosOfProperty(propId);
        }
    }



    /**
     * Shows a caption over a top frame, reusing the TextView with id tvTextOverMapId when one is
     * already there, so repeated clicks never stack captions. A null frame does nothing.
     */
    private void setTextOverMap(FrameLayout useSpecifiedId, String message){
        if (useSpecifiedId != null){

            TextView tvTextOverMap = ( TextView ) useSpecifiedId.findViewById(R.id.tvTextOverMapId);

            if (tvTextOverMap != null){

                tvTextOverMap.setText(message);
            }else{

                tvTextOverMap = new TextView(this);
                tvTextOverMap.setId(R.id.tvTextOverMapId);

                tvTextOverMap.setText(message);
                tvTextOverMap.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                tvTextOverMap.setGravity( Gravity.CENTER );
                tvTextOverMap.setPadding(0, 3, 0, 3);
                tvTextOverMap.setBackgroundColor(getResources().getColor(R.color.fourth_bg_color));
                tvTextOverMap.setTextColor(getResources().getColor(R.color.secondary_font_color));

                useSpecifiedId.addView(tvTextOverMap);
            }
        }
    }

    /**
     * Removes that caption if present; unlike setTextOverMap, this needs a non-null frame.
     */
    private void removeTextView(FrameLayout useSpecifiedId){
        TextView tvTextOverMap = ( TextView ) useSpecifiedId.findViewById(R.id.tvTextOverMapId);
        if (tvTextOverMap != null){
            useSpecifiedId.removeView(tvTextOverMap);
        }
    }

    /**
     * Marks a property's containers as done with three updates on the rows matched by list, code
     * and address, plus container type unless the list is grouped by address only. All matched
     * rows go to czyOk 0, then the first N, N being typ_zdarzenia as an integer, become 1 with
     * time and kod_sam, then every other matched row becomes -1 with the same time. Example: five
     * rows and "3" give three 1s and two -1s.
     */
    @Override
    public void listItemOK_save(
            String kodKomp, String miasto, String ulica, String nrdomu, String typ_pojemnika,
            String typ_zdarzenia,
            String uwagi, String kod_sam, boolean isRFiDRead, int RFiDRead
    ) {

        ContentValues values = new ContentValues();
        ContentResolver cr = Realisation.this.getContentResolver();

        // An RFID read first adds the read container to the base for this address, with its
        // capacity looked up from the dictionary.
        if (isRFiDRead)
            RealisationDetailsListFrag.dodajPojemnikDoBazy(Realisation.this, typ_pojemnika, getPojemnoscForTypPojemnika(typ_pojemnika), RFiDRead, numerListy, kodKomp, miasto, ulica, nrdomu);


        // The US locale keeps digits and the MM/dd/yyyy HH:mm:ss layout identical on every device.
        String currentDateandTime = String.valueOf(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).format(new Date()));

        Uri updateUri = PosesjeTMD.CONTENT_URI;

        // Resetting to 0 first stops earlier 1s from surviving, so the last update can mark every
        // row outside this save's N as -1.
        values.put("czyOk", Integer.valueOf(0));
        String updatePredicate;
        String[] updateArgs;
        if (PreferencesUtils.pref_grupuj_liste_tylko_adresami(this)){
            updatePredicate = "id_listy=?" +
                    " AND nr_komp=?" +
                    " AND miasto=?" +
                    " AND ulica=?" +
                    " AND nr=?";
            updateArgs = new String[]{ numerListy, kodKomp, miasto, ulica, nrdomu };
        }else{
            updatePredicate = "id_listy=?" +
                    " AND nr_komp=?" +
                    " AND miasto=?" +
                    " AND ulica=?" +
                    " AND nr=?" +
                    " AND typ_pojemnika=?";
            updateArgs = new String[]{ numerListy, kodKomp, miasto, ulica, nrdomu, typ_pojemnika };
        }
        Log.i("danie;", "typ:" + typ_pojemnika);

        cr.update( updateUri, values,  updatePredicate, updateArgs);

        values.clear();

		values.put("godz_wyk", currentDateandTime);
        values.put("czyOk", Integer.valueOf(1));
        values.put("kod_sam", kod_sam);

		// The LIMIT inside the subquery takes N rows in whatever order the database returns them,
		// since no ORDER BY is given. typ_zdarzenia must be integer text after trimming, or
		// parseInt throws after the reset to 0 has already been written.
		cr.update(updateUri,
				values,
				"_id IN (SELECT _id FROM posesje WHERE " + updatePredicate +
                        " LIMIT " + Integer.parseInt(typ_zdarzenia.trim())  + ")", updateArgs);

        values.clear();

        values.put("godz_wyk", currentDateandTime);
        values.put("czyOk", Integer.valueOf(-1));
        values.put("kod_sam", kod_sam);

        cr.update(updateUri,
                values,
                updatePredicate +
                        " AND czyOk <> 1",
                updateArgs);

    }

    /**
     * Writes one row by _id: for each fraction k from 1 to 5, wholeK goes to ilosc_zabr_workK and
     * emptK to poj_zabr_workK, together with czyOk 1, the current time and kod_sam.
     */
    @Override
    public void listItemOK_save_segregacja(
            String idProp, String empt01, String whole01, String empt02, String whole02, String empt03, String whole03,
            String empt04, String whole04,String empt05, String whole05,String typ_zdarzenia,
            String kod_sam
    ) {

        ContentValues values = new ContentValues();
        ContentResolver cr = Realisation.this.getContentResolver();

        String currentDateandTime = String.valueOf(new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).format(new Date()));

        Uri updateUri = PosesjeTMD.CONTENT_URI;

        values.put("ilosc_zabr_work1", whole01);
        values.put("poj_zabr_work1", empt01);

        values.put("ilosc_zabr_work2", whole02);
        values.put("poj_zabr_work2", empt02);

        values.put("ilosc_zabr_work3", whole03);
        values.put("poj_zabr_work3", empt03);

        values.put("ilosc_zabr_work4", whole04);
        values.put("poj_zabr_work4", empt04);

        values.put("ilosc_zabr_work5", whole05);
        values.put("poj_zabr_work5", empt05);

        values.put("godz_wyk", currentDateandTime);
        values.put("czyOk", Integer.valueOf(1));
        values.put("kod_sam", kod_sam);

        cr.update(updateUri,
                values,
                "_id = ?", new String[]{ idProp });
    }

    /**
     * Capacity from the first dictionary row of that type; what comes back for an unknown type
     * depends on the Cursors helper reading a cursor that has no row.
     */
    private String getPojemnoscForTypPojemnika(String typ_pojemnika){
        Uri uri = PojemnikiTMD.CONTENT_URI;
        String[] projection = new String[] { "pojemnosc" };
        String where = "typ_pojemnika = ?";
        Cursor mCursor = getContentResolver().query(uri, projection, where, new String[]{ typ_pojemnika }, null);

        mCursor.moveToFirst();
        String result = cursors.getStringFromCursor(mCursor, "pojemnosc");
        mCursor.close();
        return result;
    }

    @Override
    public void showRealisationDetails(
            String kodKomp, String typ_pojemnika, String miasto, String ulica, String nrdomu
    ) {
        Log.i("detailss", "numerListy:" + numerListy);
        Log.i("detailss", "nrkomp:" + kodKomp);
        Log.i("detailss", "miasto:" + miasto);
        Log.i("detailss", "ulica:" + ulica);
        Log.i("detailss", "numer:" + nrdomu);

        // Details are filtered by list, address and container type, the same keys listItemOK_save
        // uses for its rows.
        Intent myIntent = new Intent(this, RealisationDetails.class);
        myIntent.putExtra("numerListy", numerListy);
        myIntent.putExtra("nrkomp", kodKomp);
        myIntent.putExtra("miasto", miasto);
        myIntent.putExtra("ulica", ulica);
        myIntent.putExtra("numer", nrdomu);
        myIntent.putExtra("typPojemnika", typ_pojemnika);
        startActivity(myIntent);
    }

    @Override
    public void showRealisationDetails_segregacja(
            String idProp
    ) {

        // Segregation details open by row _id, with the segregacja extra set to true, instead of
        // by address.
        Intent myIntent = new Intent(this, RealisationDetails.class);
        myIntent.putExtra("segregacja", true);
        myIntent.putExtra("numerListy", numerListy);
        myIntent.putExtra("_id", idProp);
        startActivity(myIntent);
    }

    @Override
    public void setNextFLAG(){
        // Forwards to whichever track list fragment occupies middle_frame; any other fragment
        // there is ignored.
        Fragment frag = getFragmentManager().findFragmentById(R.id.middle_frame);
        if (frag instanceof TrackListFrag){
            ((TrackListFrag)frag).setNextFLAGtrue();
        }else{
            if (frag instanceof TrackListFrag_Segregacja){
                ((TrackListFrag_Segregacja)frag).setNextFLAGtrue();
            }
        }
    }

    @Override
    public void switchTopView(MenuItem item){
        FrameLayout top_frame_holderVISIBLE = (FrameLayout) findViewById(R.id.top_frame_holder);
        switch (topViewState){
            case 1: // z mapy do galerii
                top_frame_holderVISIBLE.setVisibility(View.VISIBLE);
                hideMap();
                showGallery();
                item.setIcon(R.drawable.ic_action_picture);

                setTopViewPrf(2);
                topViewState = 2;
                break;
            case 2: // z galerii do ukrytego
                hideMap();
                hideGallery();
                top_frame_holderVISIBLE.setVisibility(View.GONE);
                item.setIcon(R.drawable.ic_action_view_as_list);

                setTopViewPrf(3);
                topViewState = 3;
                break;
            case 3: // z ukrytego do mapy
                top_frame_holderVISIBLE.setVisibility(View.VISIBLE);
                hideGallery();
                showMap();
                showStreetView();
                item.setIcon(R.drawable.ic_action_map);

                setTopViewPrf(1);
                topViewState = 1;
                break;
        }
    }

    @Override
    public void switchMapClick(MenuItem item) {
        switchMap(item);
    }

    /**
     * Toggles on the showMap flag and sets the menu title to the opposite action.
     */
    private void switchMap( MenuItem item ){
        if (showMap){
            hideMap();
            item.setTitle( getString(R.string.show_map) );

        }else{
            showMap();
            item.setTitle( getString( R.string.hide_map) );
        }
    }

    /**
     * Removes the fragment tagged TAG_map when one is found, and hides the frame in every case;
     * clearing the flag makes the next switchMap show a map.
     */
    private void hideMap(){
        FrameLayout top_frame_left = (FrameLayout) findViewById(R.id.top_frame_left);
        FragmentManager fm = getFragmentManager();
        Fragment mFragment = fm.findFragmentByTag(TAG_map);
        if (mFragment != null){
            fm.beginTransaction().remove(mFragment).commit();
        }

        top_frame_left.setVisibility(View.GONE);
        showMap = false;

    }

    /**
     * Adds a fresh MapFragment each time, so onMapReady runs again and adds a new property marker;
     * replace is called here without a tag.
     */
    private void showMap(){
        FrameLayout top_frame_left = (FrameLayout) findViewById(R.id.top_frame_left);
        FragmentManager fm = getFragmentManager();
        top_frame_left.setVisibility(View.VISIBLE);

        MapFragment mapFragment = MapFragment.newInstance();

        fm.beginTransaction()
        .replace(R.id.top_frame_left, mapFragment)
        .commit();

        mapFragment.getMapAsync(this);

        showMap = true;
    }

    /**
     * Like showMap, this adds a new panorama fragment each time; onStreetViewPanoramaReady then
     * moves it to lastClickedLatLng.
     */
    private void showStreetView(){
        FrameLayout top_frame_right = (FrameLayout) findViewById(R.id.top_frame_right);
        FragmentManager fm = getFragmentManager();
        top_frame_right.setVisibility(View.VISIBLE);

        StreetViewPanoramaFragment streetViewPanoramaFragment = StreetViewPanoramaFragment.newInstance();

        fm.beginTransaction()
        .replace(R.id.top_frame_right, streetViewPanoramaFragment)
        .commit();

        streetViewPanoramaFragment.getStreetViewPanoramaAsync(this);

        showStreetView = true;
    }

    private void hideStreetView(){
        FrameLayout top_frame_right = (FrameLayout) findViewById(R.id.top_frame_right);
        FragmentManager fm = getFragmentManager();
        Fragment svFragment = fm.findFragmentByTag(TAG_streetview);
        if (svFragment != null){
            fm.beginTransaction().remove(svFragment).commit();
        }

        top_frame_right.setVisibility(View.GONE);
        showStreetView = false;

    }

    @Override
    public void switchGalleryClick(MenuItem item) {
        switchGallery(item);
    }

    private void switchGallery( MenuItem item ){
        if (showGallery){
            hideGallery();
            item.setTitle( getString(R.string.show_gallery) );

        }else{
            showGallery();
            item.setTitle( getString( R.string.hide_gallery) );
        }
    }

    /**
     * Removes the gallery fragment by tag and hides top_frame_right, the frame street view also
     * uses.
     */
    private void hideGallery(){
        FrameLayout top_frame_right = (FrameLayout) findViewById(R.id.top_frame_right);

        FragmentManager fm = getFragmentManager();
        Fragment fragment = fm.findFragmentByTag(TAG_gallery);
        if (fragment != null){
            fm.beginTransaction()
            .remove(fragment)
            .commit();
        }

        top_frame_right.setVisibility(View.GONE);
        showGallery = false;

    }

    /**
     * Added under TAG_gallery so hideGallery, galleryFragmentWasCreated and listItemWasClicked can
     * find it; its photos load once the fragment reports itself created.
     */
    private void showGallery(){
        FrameLayout top_frame_right = (FrameLayout) findViewById(R.id.top_frame_right);
        FragmentManager fm = getFragmentManager();
        top_frame_right.setVisibility(View.VISIBLE);

        TrackGalleryFrag mFragment = new TrackGalleryFrag();

        fm.beginTransaction()
        .replace(R.id.top_frame_right, mFragment, TAG_gallery)
        .commit();

        showGallery = true;
    }

    @Override
    public void galleryFragmentWasCreated(){
        TrackGalleryFrag trackGalleryFrag = (TrackGalleryFrag) getFragmentManager().findFragmentByTag(TAG_gallery);
        if (lastClickedPropertyId != null && trackGalleryFrag != null){
            trackGalleryFrag.showPhotosOfProperty(lastClickedPropertyId);
        }
    }

    @Override
    public void geocodeAll(){
        Intent intent = new Intent(this, GeocodeAllService.class);
        intent.putExtra("trackId", numerListy);
        try{
            startService(intent);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void geocodeProperty(String propId){
        Intent intent = new Intent(this, GeocodeOneService.class);
        intent.putExtra("propId", propId);
        try{
            startService(intent);
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    @Override
    public void nearPropertyWasClicked(String propId){
        FragmentManager fm = getFragmentManager();
        TrackListFrag trackListFrag = (TrackListFrag) fm.findFragmentByTag(TAG_track);
        if (trackListFrag != null)
            trackListFrag.moveToNearProperty( propId );

        TrackListFrag_Segregacja trackListFrag_segregacja = (TrackListFrag_Segregacja) fm.findFragmentByTag(TAG_track_segregacja);
        if (trackListFrag_segregacja != null)
            trackListFrag_segregacja.moveToNearProperty( propId );
    }

    @Override
    public void saveHistory(String deletedId){
        try{
            int deletedIdInt = Integer.parseInt(deletedId);
            Uri uri = PosesjeTMD.CONTENT_URI;
            String where = "_id = '" + Integer.toString(deletedIdInt) + "'";
            Cursor mCursor = getContentResolver().query(uri, null, where, null, "_id");

            mCursor.moveToFirst();

            String id_posesji = cursors.getStringFromCursor(mCursor, "id_posesji");
            int unique_id_listy = cursors.getIntFromCursor(mCursor, "unique_id_listy");
            String id_listy = cursors.getStringFromCursor(mCursor, "id_listy");
            String kod_sam = cursors.getStringFromCursor(mCursor, "kod_sam");
            String nr_rej = cursors.getStringFromCursor(mCursor, "nr_rej");
            String kolejnosc = cursors.getStringFromCursor(mCursor, "kolejnosc");
            String ulica = cursors.getStringFromCursor(mCursor, "ulica");
            String miasto = cursors.getStringFromCursor(mCursor, "miasto");
            String nr = cursors.getStringFromCursor(mCursor, "nr");
            String ilosc_pojemnikow = cursors.getStringFromCursor(mCursor, "ilosc_pojemnikow");
            String typ_pojemnika = cursors.getStringFromCursor(mCursor, "typ_pojemnika");
            int pojemnosc = cursors.getIntFromCursor(mCursor, "pojemnosc");
            String informacja = cursors.getStringFromCursor(mCursor, "informacja");
            String uwagi = cursors.getStringFromCursor(mCursor, "uwagi");
            int ilosc_zabranych = cursors.getIntFromCursor(mCursor, "ilosc_zabranych");
            String ilosc_zabr_work1 = cursors.getStringFromCursor(mCursor, "ilosc_zabr_work1");
            String ilosc_zabr_work2 = cursors.getStringFromCursor(mCursor, "ilosc_zabr_work2");
            String ilosc_zabr_work3 = cursors.getStringFromCursor(mCursor, "ilosc_zabr_work3");
            String ilosc_zabr_work4 = cursors.getStringFromCursor(mCursor, "ilosc_zabr_work4");
            String ilosc_zabr_work5 = cursors.getStringFromCursor(mCursor, "ilosc_zabr_work5");
            String ilosc_wyd_work1 = cursors.getStringFromCursor(mCursor, "ilosc_wyd_work1");
            String ilosc_wyd_work2 = cursors.getStringFromCursor(mCursor, "ilosc_wyd_work2");
            String ilosc_wyd_work3 = cursors.getStringFromCursor(mCursor, "ilosc_wyd_work3");
            String ilosc_wyd_work4 = cursors.getStringFromCursor(mCursor, "ilosc_wyd_work4");
            String ilosc_wyd_work5 = cursors.getStringFromCursor(mCursor, "ilosc_wyd_work5");
            String poj_wyd_work1 = cursors.getStringFromCursor(mCursor, "poj_wyd_work1");
            String poj_wyd_work2 = cursors.getStringFromCursor(mCursor, "poj_wyd_work2");
            String poj_wyd_work3 = cursors.getStringFromCursor(mCursor, "poj_wyd_work3");
            String poj_wyd_work4 = cursors.getStringFromCursor(mCursor, "poj_wyd_work4");
            String poj_wyd_work5 = cursors.getStringFromCursor(mCursor, "poj_wyd_work5");
            String poj_zabr_work1 = cursors.getStringFromCursor(mCursor, "poj_zabr_work1");
            String poj_zabr_work2 = cursors.getStringFromCursor(mCursor, "poj_zabr_work2");
            String poj_zabr_work3 = cursors.getStringFromCursor(mCursor, "poj_zabr_work3");
            String poj_zabr_work4 = cursors.getStringFromCursor(mCursor, "poj_zabr_work4");
            String poj_zabr_work5 = cursors.getStringFromCursor(mCursor, "poj_zabr_work5");
            String dl_geogr = cursors.getStringFromCursor(mCursor, "dl_geogr");
            String sze_geogr = cursors.getStringFromCursor(mCursor, "szer_geogr");
            int gps_sent = cursors.getIntFromCursor(mCursor, "gps_sent");
            String nr_rekordu = cursors.getStringFromCursor(mCursor, "nr_rekordu");
            String kolej1 = cursors.getStringFromCursor(mCursor, "kolej1");
            String kolej2 = cursors.getStringFromCursor(mCursor, "kolej2");
            String opis_kol = cursors.getStringFromCursor(mCursor, "opis_kol");
            String nazwa_kth = cursors.getStringFromCursor(mCursor, "nazwa_kth");
            int czyOk = cursors.getIntFromCursor(mCursor, "czyOk");
            // The source column id_kursu2 is stored as id_kursu in history; undo maps it back the
            // other way.
            String id_kursu = cursors.getStringFromCursor(mCursor, "id_kursu2");
            int creationSlownik_pos = cursors.getIntFromCursor(mCursor, "slownik_pos");
            int slownik_uli = cursors.getIntFromCursor(mCursor, "slownik_uli");
            int photosBase_cnt = cursors.getIntFromCursor(mCursor, "photos_cnt");
            String geocoded = cursors.getStringFromCursor(mCursor, "b_id_gm");
            int special_nrdomu_int = cursors.getIntFromCursor(mCursor, "special_nrdomu_int");
            String special_nrdomu_str = cursors.getStringFromCursor(mCursor, "special_nrdomu_str");
            int created = cursors.getIntFromCursor(mCursor, "created");
            int modified = cursors.getIntFromCursor(mCursor, "modified");
            String godzWyk = cursors.getStringFromCursor(mCursor, "godz_wyk");
            String info_kurs = cursors.getStringFromCursor(mCursor, "info_kurs");
            int wyslano = cursors.getIntFromCursor(mCursor, "wyslano");
            mCursor.close();

            ContentValues values = new ContentValues();
			values.put("_idpos", deletedIdInt);
			values.put("id_posesji", id_posesji);
            values.put("unique_id_listy", unique_id_listy);
            values.put("id_listy", id_listy);
            values.put("kod_sam", kod_sam);
            values.put("nr_rej", nr_rej);
            values.put("kolejnosc", kolejnosc);
            values.put("ulica", ulica);
            values.put("miasto", miasto);
            values.put("nr", nr);
            values.put("ilosc_pojemnikow", ilosc_pojemnikow);
            values.put("typ_pojemnika", typ_pojemnika);
            values.put("pojemnosc", pojemnosc);
            values.put("informacja", informacja);
            values.put("uwagi", uwagi);

            values.put("ilosc_zabranych", ilosc_zabranych);
            values.put("ilosc_zabr_work1", ilosc_zabr_work1);
            values.put("ilosc_zabr_work2", ilosc_zabr_work2);
            values.put("ilosc_zabr_work3", ilosc_zabr_work3);
            values.put("ilosc_zabr_work4", ilosc_zabr_work4);
            values.put("ilosc_zabr_work5", ilosc_zabr_work5);

            values.put("ilosc_wyd_work1", ilosc_wyd_work1);
            values.put("ilosc_wyd_work2", ilosc_wyd_work2);
            values.put("ilosc_wyd_work3", ilosc_wyd_work3);
            values.put("ilosc_wyd_work4", ilosc_wyd_work4);
            values.put("ilosc_wyd_work5", ilosc_wyd_work5);

            values.put("poj_wyd_work1", poj_wyd_work1);
            values.put("poj_wyd_work2", poj_wyd_work2);
            values.put("poj_wyd_work3", poj_wyd_work3);
            values.put("poj_wyd_work4", poj_wyd_work4);
            values.put("poj_wyd_work5", poj_wyd_work5);

            values.put("poj_zabr_work1", poj_zabr_work1);
            values.put("poj_zabr_work2", poj_zabr_work2);
            values.put("poj_zabr_work3", poj_zabr_work3);
            values.put("poj_zabr_work4", poj_zabr_work4);
            values.put("poj_zabr_work5", poj_zabr_work5);

            values.put("dl_geogr", dl_geogr);
            values.put("szer_geogr", sze_geogr);
            values.put("gps_sent", gps_sent);

            values.put("nr_rekordu", nr_rekordu);
            values.put("kolej1", kolej1);
            values.put("kolej2", kolej2);
            values.put("opis_kol", opis_kol);
            values.put("nazwa_kth", nazwa_kth);

            values.put("czyOk", czyOk);
            values.put("id_kursu", id_kursu);
            values.put("slownik_pos", creationSlownik_pos);
            values.put("slownik_uli", slownik_uli);
            values.put("photos_cnt", photosBase_cnt);
            values.put("b_id_gm", geocoded);
            values.put("special_nrdomu_int", special_nrdomu_int);
            values.put("special_nrdomu_str", special_nrdomu_str);
            values.put("created", created);
            values.put("modified", modified);
            values.put("godz_wyk", godzWyk);
            values.put("info_kurs", info_kurs);
            values.put("wyslano", wyslano);

            getContentResolver().insert(PosesjeHistoriaTMD.CONTENT_URI, values).getLastPathSegment();
        }catch (Exception ex){
            Log.e("error", ex.getMessage());
        }
    }

    @Override
    public void undoLastRealisation(){
        try{
            Log.e("error", "undo");
            Uri uri = PosesjeHistoriaTMD.CONTENT_URI;
            String where = null;
            // The LIMIT is appended through the sort-order argument so only the newest row is
            // fetched.
            Cursor mCursor = getContentResolver().query(uri, null, where, null, "_id DESC LIMIT 1");

            mCursor.moveToFirst();

            int id = cursors.getIntFromCursor(mCursor, "_id");
            String id_posesji = cursors.getStringFromCursor(mCursor, "id_posesji");

            String id_pos = cursors.getStringFromCursor(mCursor, "_idpos");
            int unique_id_listy = cursors.getIntFromCursor(mCursor, "unique_id_listy");
            String id_listy = cursors.getStringFromCursor(mCursor, "id_listy");
            String kod_sam = cursors.getStringFromCursor(mCursor, "kod_sam");
            String nr_rej = cursors.getStringFromCursor(mCursor, "nr_rej");
            String kolejnosc = cursors.getStringFromCursor(mCursor, "kolejnosc");
            String ulica = cursors.getStringFromCursor(mCursor, "ulica");
            String miasto = cursors.getStringFromCursor(mCursor, "miasto");
            String nr = cursors.getStringFromCursor(mCursor, "nr");
            String ilosc_pojemnikow = cursors.getStringFromCursor(mCursor, "ilosc_pojemnikow");
            String typ_pojemnika = cursors.getStringFromCursor(mCursor, "typ_pojemnika");
            int pojemnosc = cursors.getIntFromCursor(mCursor, "pojemnosc");
            String informacja = cursors.getStringFromCursor(mCursor, "informacja");
            String uwagi = cursors.getStringFromCursor(mCursor, "uwagi");

            int ilosc_zabranych = cursors.getIntFromCursor(mCursor, "ilosc_zabranych");
            String ilosc_zabr_work1 = cursors.getStringFromCursor(mCursor, "ilosc_zabr_work1");
            String ilosc_zabr_work2 = cursors.getStringFromCursor(mCursor, "ilosc_zabr_work2");
            String ilosc_zabr_work3 = cursors.getStringFromCursor(mCursor, "ilosc_zabr_work3");
            String ilosc_zabr_work4 = cursors.getStringFromCursor(mCursor, "ilosc_zabr_work4");
            String ilosc_zabr_work5 = cursors.getStringFromCursor(mCursor, "ilosc_zabr_work5");

            String ilosc_wyd_work1 = cursors.getStringFromCursor(mCursor, "ilosc_wyd_work1");
            String ilosc_wyd_work2 = cursors.getStringFromCursor(mCursor, "ilosc_wyd_work2");
            String ilosc_wyd_work3 = cursors.getStringFromCursor(mCursor, "ilosc_wyd_work3");
            String ilosc_wyd_work4 = cursors.getStringFromCursor(mCursor, "ilosc_wyd_work4");
            String ilosc_wyd_work5 = cursors.getStringFromCursor(mCursor, "ilosc_wyd_work5");

            String poj_wyd_work1 = cursors.getStringFromCursor(mCursor, "poj_wyd_work1");
            String poj_wyd_work2 = cursors.getStringFromCursor(mCursor, "poj_wyd_work2");
            String poj_wyd_work3 = cursors.getStringFromCursor(mCursor, "poj_wyd_work3");
            String poj_wyd_work4 = cursors.getStringFromCursor(mCursor, "poj_wyd_work4");
            String poj_wyd_work5 = cursors.getStringFromCursor(mCursor, "poj_wyd_work5");

            String poj_zabr_work1 = cursors.getStringFromCursor(mCursor, "poj_zabr_work1");
            String poj_zabr_work2 = cursors.getStringFromCursor(mCursor, "poj_zabr_work2");
            String poj_zabr_work3 = cursors.getStringFromCursor(mCursor, "poj_zabr_work3");
            String poj_zabr_work4 = cursors.getStringFromCursor(mCursor, "poj_zabr_work4");
            String poj_zabr_work5 = cursors.getStringFromCursor(mCursor, "poj_zabr_work5");

            String dl_geogr = cursors.getStringFromCursor(mCursor, "dl_geogr");
            String sze_geogr = cursors.getStringFromCursor(mCursor, "szer_geogr");
            int gps_sent = cursors.getIntFromCursor(mCursor, "gps_sent");
            String nr_rekordu = cursors.getStringFromCursor(mCursor, "nr_rekordu");
            String kolej1 = cursors.getStringFromCursor(mCursor, "kolej1");
            String kolej2 = cursors.getStringFromCursor(mCursor, "kolej2");
            String opis_kol = cursors.getStringFromCursor(mCursor, "opis_kol");
            String nazwa_kth = cursors.getStringFromCursor(mCursor, "nazwa_kth");

            int czyOk = cursors.getIntFromCursor(mCursor, "czyOk");
            String id_kursu = cursors.getStringFromCursor(mCursor, "id_kursu");
            int creationSlownik_pos = cursors.getIntFromCursor(mCursor, "slownik_pos");
            int slownik_uli = cursors.getIntFromCursor(mCursor, "slownik_uli");
            int photosBase_cnt = cursors.getIntFromCursor(mCursor, "photos_cnt");
            String geocoded = cursors.getStringFromCursor(mCursor, "b_id_gm");
            int special_nrdomu_int = cursors.getIntFromCursor(mCursor, "special_nrdomu_int");
            String special_nrdomu_str = cursors.getStringFromCursor(mCursor, "special_nrdomu_str");

            int created = cursors.getIntFromCursor(mCursor, "created");
            int modified = cursors.getIntFromCursor(mCursor, "modified");
            String godzWyk = cursors.getStringFromCursor(mCursor, "godz_wyk");
            String info_kurs = cursors.getStringFromCursor(mCursor, "info_kurs");
            int wyslano = cursors.getIntFromCursor(mCursor, "wyslano");

            mCursor.close();

            // update db //
            ContentValues values = new ContentValues();
            values.put("id_posesji", id_posesji);

            values.put("unique_id_listy", unique_id_listy);
            values.put("id_listy", id_listy);
            values.put("kod_sam", kod_sam);
            values.put("nr_rej", nr_rej);
            values.put("kolejnosc", kolejnosc);
            values.put("ulica", ulica);
            values.put("miasto", miasto);
            values.put("nr", nr);
            values.put("ilosc_pojemnikow", ilosc_pojemnikow);
            values.put("typ_pojemnika", typ_pojemnika);
            values.put("pojemnosc", pojemnosc);
            values.put("informacja", informacja);
            values.put("uwagi", uwagi);

            values.put("ilosc_zabranych", ilosc_zabranych);
            values.put("ilosc_zabr_work1", ilosc_zabr_work1);
            values.put("ilosc_zabr_work2", ilosc_zabr_work2);
            values.put("ilosc_zabr_work3", ilosc_zabr_work3);
            values.put("ilosc_zabr_work4", ilosc_zabr_work4);
            values.put("ilosc_zabr_work5", ilosc_zabr_work5);

            values.put("ilosc_wyd_work1", ilosc_wyd_work1);
            values.put("ilosc_wyd_work2", ilosc_wyd_work2);
            values.put("ilosc_wyd_work3", ilosc_wyd_work3);
            values.put("ilosc_wyd_work4", ilosc_wyd_work4);
            values.put("ilosc_wyd_work5", ilosc_wyd_work5);

            values.put("poj_wyd_work1", poj_wyd_work1);
            values.put("poj_wyd_work2", poj_wyd_work2);
            values.put("poj_wyd_work3", poj_wyd_work3);
            values.put("poj_wyd_work4", poj_wyd_work4);
            values.put("poj_wyd_work5", poj_wyd_work5);

            values.put("poj_zabr_work1", poj_zabr_work1);
            values.put("poj_zabr_work2", poj_zabr_work2);
            values.put("poj_zabr_work3", poj_zabr_work3);
            values.put("poj_zabr_work4", poj_zabr_work4);
            values.put("poj_zabr_work5", poj_zabr_work5);

            values.put("dl_geogr", dl_geogr);
            values.put("szer_geogr", sze_geogr);
            values.put("gps_sent", gps_sent);

            values.put("nr_rekordu", nr_rekordu);
            values.put("kolej1", kolej1);
            values.put("kolej2", kolej2);
            values.put("opis_kol", opis_kol);
            values.put("nazwa_kth", nazwa_kth);

            values.put("czyOk", czyOk);
            values.put("id_kursu2", id_kursu);
            values.put("slownik_pos", creationSlownik_pos);
            values.put("slownik_uli", slownik_uli);
            values.put("photos_cnt", photosBase_cnt);
            values.put("b_id_gm", geocoded);
            values.put("special_nrdomu_int", special_nrdomu_int);
            values.put("special_nrdomu_str", special_nrdomu_str);

            values.put("created", created);
            values.put("modified", modified);

            values.put("godz_wyk", godzWyk);
            values.put("info_kurs", info_kurs);
            values.put("wyslano", wyslano);

            ContentResolver cr = getContentResolver();
            int rowsUpdated = cr.update(PosesjeTMD.CONTENT_URI, values,
                    "_id = ?", new String[]{ id_pos });
            // The copy is deleted even when the update changed no rows; only an exception before
            // this line keeps it.
            int rowsDeleted = cr.delete(uri, "_id = " + id, null);
            Log.e("error", "undo done:" + Integer.toString(rowsUpdated) + "," + Integer.toString(rowsDeleted));
        }catch (Exception ex){
            Log.e("error", ex.getMessage());
        }
    }

	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registrations in onResume, so the receivers never stay attached to a
		// paused activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mMessageReceiver);

        LocalBroadcastManager.getInstance(this).unregisterReceiver(specificPropertyWasUpdated);
	}

	@Override
	public void onDestroy() {
        // Stops the GPS updates registered in onCreate or in the permission callback, then asks
        // the whole-list geocoding service to stop.
        if (locationManager != null && locationListener != null) {
            locationManager.removeUpdates(locationListener);
        }

        try{
            Intent intent = new Intent(this, GeocodeAllService.class);
            stopService(intent);
        }catch(Exception ex){ex.printStackTrace();}
		super.onDestroy();
	}

	private class MyLocationListener implements LocationListener {
		@Override
        public void onLocationChanged(Location location) {
			Log.i("GPS", "new location");
            try {
                // The vehicle marker is created on the first fix with hue 210 to tell it from the
                // property marker, then moved. Fixes also go to a near-property fragment tagged
                // TAG_close_property when one exists; any error is only printed.
                if (Gmap != null) {
                    LatLng myLocation = new LatLng(location.getLatitude(),
                            location.getLongitude());

                    if (positionMarker != null) {
                        positionMarker.setPosition(myLocation);
                    } else {
                        positionMarker = Gmap.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.defaultMarker(210)).position(
                                myLocation));
                    }
                }

                FragmentManager fm = Realisation.this.getFragmentManager();
                TrackNearPropertyFrag trackNearPropertyFrag = (TrackNearPropertyFrag) fm.findFragmentByTag(TAG_close_property);
                if (trackNearPropertyFrag != null)
                    trackNearPropertyFrag.newPositionFound(location.getLatitude(), location.getLongitude());
            }catch (Exception ex){
                ex.printStackTrace();
            }
		}

		@Override
        public void onProviderDisabled(String provider) {
			
		}

		@Override
        public void onProviderEnabled(String provider) {
			
		}

		@Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}
	}

    /**
     * Created on the first takePhoto and reused afterwards; onActivityResult relies on it still
     * holding the file path chosen by that call.
     */
    private Camera mCamera;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any OK result counts as a photo; startCameraActivity is the only startActivityForResult
        // call in this class, so the request code is not checked.
        switch(resultCode){
            case Activity.RESULT_OK:
                mCamera.onPhotoTaken();
                break;
            case Activity.RESULT_CANCELED:
                break;
        }
    }

    @Override
    public void takePhoto(String propId, String ruomId){
        if( mCamera == null ){
            mCamera = new Camera(propId, ruomId, kodsamWykonujacy, numerListy);
        }else{
            mCamera.resetProperties(propId, ruomId, kodsamWykonujacy, numerListy);
        }
        mCamera.startCameraActivity();
    }

    @Override
    public void dumpWasAdded(){
        FragmentManager fm = Realisation.this.getFragmentManager();

        TrackVisualisationFrag trackVisualisationFrag = (TrackVisualisationFrag) fm.findFragmentByTag(TAG_visualisation);
        if (trackVisualisationFrag != null && trackVisualisationFrag.isVisible()){
            trackVisualisationFrag.redrawVisualisation();
        }
    }

    /**
     * Handles one pending photo at a time: startCameraActivity picks the file path and launches
     * the capture intent, and onPhotoTaken processes that same path when the result arrives.
     */
    private class Camera {

        protected String mTrackNumber;
        protected String mPropId;
        protected String mRuomId;
        protected String mCarCode;
        protected String mPhotoTime = "";
        protected String mDirPath;
        protected String mFilePath;

        public Camera(String propId, String ruomId, String carCode, String trackNumber){
            mCarCode = carCode;
            mTrackNumber = trackNumber;
            mRuomId = ruomId;
            mPropId = propId;
            // Photos go under Pictures/Smieciarka on external storage; resetProperties sets the
            // same folder.
            mDirPath = Environment.getExternalStorageDirectory().getPath() + "/Pictures/Smieciarka/";
        }

        public void resetProperties(String propId, String ruomId, String carCode, String trackNumber){
            mCarCode = carCode;
            mTrackNumber = trackNumber;
            mRuomId = ruomId;
            mPropId = propId;
            mDirPath = Environment.getExternalStorageDirectory().getPath() + "/Pictures/Smieciarka/";
        }

        protected void startCameraActivity(){

            // The time is taken once and reused in the file name and the photo row's date column,
            // so both match.
            mPhotoTime = getDataTime();
            File newdir = new File(mDirPath);
            newdir.isDirectory();
            // mkdirs returns false when the folder already exists; the result is not needed
            // because the path is used either way.
            newdir.mkdirs();
            // Name layout: time as ddMMyyyy_HHmmss, car code, list number, property id and RUOM id
            // joined by underscores, then .jpg.
            mFilePath = mDirPath + mPhotoTime + "_" + mCarCode + "_" + mTrackNumber + "_" + mPropId + "_" + mRuomId + ".jpg";

            Uri outputFileUri = Uri.fromFile(new File(mFilePath));
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera app write the full image to that file instead of
            // returning a small bitmap.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

            startActivityForResult(cameraIntent, 0);
        }

        private String getDataTime() {
            SimpleDateFormat dateFormat = new SimpleDateFormat(
                    "ddMMyyyy_HHmmss", Locale.US);
            Date date = new Date();
            return dateFormat.format(date);
        }

        protected void SetProperRotation(){

        }

        /**
         * Order matters: stamping rewrites the file first so the thumbnail contains the stamp, the
         * photo row is inserted next, and observers of the posesje URI are notified last.
         */
        protected void onPhotoTaken(){
            addTimeStampToImage(mFilePath);
            insertFilename(mPropId, mRuomId, mTrackNumber, mFilePath, mPhotoTime);

            createThumbnail(mFilePath);
            notifyDataProvider();
        }

        protected void notifyDataProvider(){
            ContentResolver cr = (Realisation.this).getApplicationContext().getContentResolver();
            Uri uri = PosesjeTMD.CONTENT_URI;
            cr.notifyChange(uri, null);
        }

        /**
         * The photo row is saved with wyslano 0 and the capture time in ddMMyyyy_HHmmss form as
         * its date.
         */
        private void insertFilename(String id_posesji, String ruom_id, String trackNumber, String filename, String date){

            ContentValues values = new ContentValues();

            values.put("id_posesji", id_posesji);
            values.put("ruom_id", ruom_id);
            values.put("id_listy", trackNumber);
            values.put("filename", filename);
            values.put("date", date);
            values.put("wyslano", Integer.valueOf(0));
            (Realisation.this).getApplicationContext().getContentResolver().insert(PhotoBaseTMD.CONTENT_URI, values);
        }

        /**
         * Burns the property address and the current time into the picture: reads the address by
         * mPropId, rotates by EXIF orientation, draws on an ARGB copy in red and overwrites the
         * file as JPEG at quality 100.
         */
        private void addTimeStampToImage( String filePath ) {
            String pattern = "yyyy-MM-dd HH:mm:ss";
            SimpleDateFormat sdf = new SimpleDateFormat(pattern);
            // This is the moment of stamping, not mPhotoTime from the file name.
            String timestamp = sdf.format(new Date());

            // propId
            ContentResolver CR = (Realisation.this).getApplicationContext().getContentResolver();
            Uri uri = PosesjeTMD.CONTENT_URI;
            String selectionClause = "_id= ?";
            Cursor mCursor = CR.query(uri, null, selectionClause, new String[]{ mPropId }, null);

            mCursor.moveToFirst();

            String miasto = cursors.getStringFromCursor(mCursor, "miasto");
            String ulica = cursors.getStringFromCursor(mCursor, "ulica");
            String nrdomu = cursors.getStringFromCursor(mCursor, "nr");
            mCursor.close();

            String address = miasto + " " + ulica + " " + nrdomu;

            Bitmap bmp = BitmapFactory.decodeFile(filePath);
            String orientString = "error";
            try {
                ExifInterface exif = new ExifInterface(filePath);
                orientString = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
            } catch (IOException e) {
                e.printStackTrace();
            }

            final Matrix matrix = new Matrix();

            // EXIF orientation values 6, 8 and 3 mean the image must turn 90, 270 and 180 degrees
            // to be upright; any other value, including a missing tag or the error default, leaves
            // it as is.
            if( "6".equals(orientString) ){
                matrix.postRotate(90);
            }else if( "8".equals(orientString) ){
                matrix.postRotate(270);
            }else if( "3".equals(orientString) ){
                matrix.postRotate(180);
            }

            // Rotation can swap width and height, so the canvas below is sized from the rotated
            // bitmap.
            bmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);

            Bitmap dest = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);

            // The text size scales with the shorter side; for example, a 1080 x 1920 image gives
            // 30 * 1080 / 720 = 45 px.
            int width = bmp.getWidth();
            if (bmp.getHeight() < width){
                width = bmp.getHeight();
            }
            int measuredWidth = width;
            // 30 px per 720 px of the shorter side
            int textSize = Math.round( (float) 30 * ( (float) measuredWidth / 720) );

            Canvas cs = new Canvas(dest);
            Paint tPaint = new Paint();
            tPaint.setTextSize(textSize);
            tPaint.setColor(Color.RED);
            tPaint.setStyle(Paint.Style.FILL);
            cs.drawBitmap(bmp, 0f, 0f, null);

            // The width of "yY" serves as the line step: the address sits about one step above the
            // bottom edge, shifted 5 px down, and the timestamp one step above it, both 20 px from
            // the left.
            float height = tPaint.measureText("yY");
            cs.drawText(address, 20f, bmp.getHeight() - height + 5f, tPaint);
            cs.drawText(timestamp, 20f, bmp.getHeight() - (2 * height), tPaint);
            try {
                // Writing over filePath replaces the camera's file, so later reads such as
                // createThumbnail get the stamped and rotated image.
                dest.compress(Bitmap.CompressFormat.JPEG, 100,
                        new FileOutputStream(new File(filePath)));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        /**
         * Writes a 300 x 300 centre-cropped JPEG into a Thumbs folder beside the photo, then sends
         * the pl.welvilor.image broadcast; failures are only printed.
         */
        private void createThumbnail(String filePath){
            String[] parts = getThumbPath(filePath);      // parts[0] -> thumbsPath; parts[1] -> filename, parts[2] -> thumbsFile

            Bitmap originalImage = BitmapFactory.decodeFile(filePath);
            Bitmap thumbImage = ThumbnailUtils.extractThumbnail(originalImage, 300, 300);

            File thumbsPath = new File(parts[0] + "Thumbs/");      // thumbs path
            thumbsPath.isDirectory();
            thumbsPath.mkdirs();
            String thumbsFile = parts[2];

            FileOutputStream out = null;

            try {
                out = new FileOutputStream(thumbsFile);
                thumbImage.compress(Bitmap.CompressFormat.JPEG, 100, out);
                out.close();

                // send intent to update bitmap
                Intent br = new Intent();
                br.setAction("pl.welvilor.image");
                sendBroadcast(br);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Splits a path at its last slash; for example, "/a/Smieciarka/p.jpg" gives
         * "/a/Smieciarka/", "p.jpg" and "/a/Smieciarka/Thumbs/t_p.jpg".
         */
        private String[] getThumbPath(String filename){
            String[] result = new String[3];

            String[] parts = filename.split("/");
            int length = parts.length;
            String photoName = parts[length-1];
            String path = filename.substring(0, filename.length()-photoName.length());
            String thumbsFile = path + "Thumbs/t_" + photoName;

            result[0] = path;
            result[1] = photoName;
            result[2] = thumbsFile;
            return result;
        }
    }

    @Override
    public void showRFIDReads(){
        Intent intent = new Intent(this, ShowRFIDReadsActivity.class);
        startActivity(intent);
    }

    @Override
    public void convertTextToSpeach(String text){
        GlosowoUtils.powiedzTekst(this, text);
    }

    @Override
    public void thumbnailWasClicked(String path) {
        Intent i = new Intent(Realisation.this, OnePhotoActivity.class);
        i.putExtra("filePath", path);
        startActivity(i);
    }
}
