/*
 * Robolectric tests of GPS tracking. GpsBackgroundService turns simulated location fixes into rows
 * of the GPS track table, and GPStrackActivity switches the service on and off and shows the
 * position. Its buttons open the positions and realizations lists, and queued track, realization,
 * photo, RFID and dump rows are posted to the Www stub and then marked as sent. start grants fine
 * location, posts a sticky battery broadcast and sets the car code and serial that end up in every
 * stored fix string. sledzenie reaches the GPS screen the way a user does, and stop destroys every
 * controller and service the test created.
 */
package pl.welvilor.smieciarka;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.locationtech.proj4j.CRSFactory;
import org.locationtech.proj4j.CoordinateTransformFactory;
import org.locationtech.proj4j.ProjCoordinate;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import pl.welvilor.smieciarka.provider.ProviderMD;
import pl.welvilor.smieciarka.services.GpsBackgroundService;
import stubs.servers.TransWS;
import stubs.servers.Www;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class GpsTest {
	private final Application ctx = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = ctx.getContentResolver();
	/**
	 * HTTP stub whose odebrane lists the form fields each script received.
	 */
	private Www www;
	/**
	 * Started only by sledzenie, so it stays null in tests that never open the GPS screen.
	 */
	private TransWS ws;
	private ServiceController<GpsBackgroundService> usluga;
	/**
	 * Every GPS screen that gets built is kept here so stop can destroy each of them.
	 */
	private final List<ActivityController<GPStrackActivity>> ekrany = new ArrayList<>();

	/** As on a device: location granted, a battery state broadcast. */
	@Before
	public void start() throws Exception {
		// Makes starting an activity that is not in the manifest fail, as it would on a device.
		shadowOf(ctx).checkActivities(true);
		www = new Www();
		shadowOf(ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// Level 80 on a scale of 100 gives the "80.0" that ends each fix string in the asserts.
		ctx.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 80).putExtra(BatteryManager.EXTRA_SCALE, 100));
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("car_code", "S1").putString("serial", "ABC-1").commit();
	}

	@After
	public void stop() {
		www.stop();
		if (ws != null)
			ws.stop();
		if (usluga != null)
			usluga.destroy();
		// Destroys every GPS screen that sledzenie built during the test.
		ekrany.forEach(ActivityController::destroy);
	}

	private int ile(Uri uri, String gdzie) {
		Cursor c = cr.query(uri, null, gdzie, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	private void pozycja(double szer, double dlug) {
		// The fix has accuracy 5 and the current time, so it looks like a fresh fix to whatever
		// receives it.
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(szer);
		l.setLongitude(dlug);
		l.setAccuracy(5);
		l.setTime(System.currentTimeMillis());
		shadowOf(ctx.getSystemService(LocationManager.class)).simulateLocation(l);
		// Idling delivers the simulated fix to the registered location listeners.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** As the crew gets there: the old route screen, the property screen and its "GPS" button. */
	private GPStrackActivity sledzenie() throws Exception {
		ws = DaneTestowe.uruchom(ctx);
		DaneTestowe.pobierzTrasy(ctx);
		// Set before the route is opened, so the path through Ekrany.otworzTrase is the old route
		// screen's.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("stare_pobieranie", true).commit();
		Intent i = shadowOf(Ekrany.otworzTrase(DaneTestowe.TRASA_ZMIESZANA)).getNextStartedActivity();
		PosesjeActivity p = Robolectric.buildActivity(PosesjeActivity.class, i).setup().get();
		Ekrany.kliknij(p, "GPS");
		ekrany.add(Robolectric.buildActivity(GPStrackActivity.class, shadowOf(p).getNextStartedActivity()).setup());
		// Returns the screen just built, which is the last controller in ekrany.
		return ekrany.get(ekrany.size() - 1).get();
	}

	/** The screen built from the intent that tapping the button of the GPS screen starts. */
	private static <T extends Activity> T ekran(GPStrackActivity a, String przycisk, Class<T> k) {
		Ekrany.kliknij(a, przycisk);
		// Builds the screen of the given class from the intent the tap started, so the extras are
		// the ones the GPS screen passes on.
		return Robolectric.buildActivity(k, shadowOf(a).getNextStartedActivity()).setup().get();
	}

	@Test
	public void trackSwitchRunsTheServiceWhoseFixesAreListed() throws Exception {
		GPStrackActivity a = sledzenie();
		// Robolectric records service starts without running them, so the recorded intent is used
		// to build the service by hand.
		a.findViewById(R.id.tbSwitch).performClick();
		Intent start = shadowOf(ctx).getNextStartedService();
		assertEquals(GpsBackgroundService.class.getName(), start.getComponent().getClassName());
		usluga = Robolectric.buildService(GpsBackgroundService.class, start).create().startCommand(0, 1);
		pozycja(52.2461, 17.0869);
		// A stored fix starts with "?", then latitude, longitude, serial ABC-1 and car code S1,
		// with the middle fields matched by % and the battery value 80.0 at the end. It stays at
		// sent = 0 until it is uploaded.
		assertEquals(1, ile(ProviderMD.GpsTrackTMD.CONTENT_URI, "sent = 0 AND sendstr LIKE '?52.2461#17.0869#ABC-1#S1#%#80.0'"));

		GpsPositionsActivity p = ekran(a, "Pozycje", GpsPositionsActivity.class);
		ListView lista = p.findViewById(R.id.lvgpspositions);
		// The row view is built straight from the adapter, because the ListView has no laid-out
		// children in this test.
		TextView wiersz = lista.getAdapter().getView(0, null, lista).findViewById(R.id.FirstText);
		assertTrue(wiersz.getText().toString().startsWith("?52.2461#17.0869"));

		// A second tap stops the service and saves gps_status as "false".
		a.findViewById(R.id.tbSwitch).performClick();
		assertEquals(GpsBackgroundService.class.getName(), shadowOf(ctx).getNextStoppedService().getComponent().getClassName());
		assertEquals("false", PreferenceManager.getDefaultSharedPreferences(ctx).getString("gps_status", ""));
		Ekrany.kliknij(a, "Zakończ");
		assertEquals(PosesjeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	/** A fix 62 s after the last stored one is stored; past 2000 rows the oldest 100 make room. */
	@Test
	public void trackKeepsTheNewestFixes() throws Exception {
		// Inserts 2001 rows in one batch, with _id 1 to 2001 and sendstr "?1" to "?2001".
		ArrayList<ContentProviderOperation> wiersze = new ArrayList<>();
		for (int i = 1; i <= 2001; i++)
			wiersze.add(ContentProviderOperation.newInsert(ProviderMD.GpsTrackTMD.CONTENT_URI).withValue("sendstr", "?" + i).build());
		cr.applyBatch("pl.welvilor.smieciarka.provider.DaneProvider", wiersze);
		// The last fix is dated 62 s back through gps_date and gps_time in US format, so the new
		// fix counts as due and is stored.
		Date wczesniej = new Date(System.currentTimeMillis() - 62000);
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putString("gps_date", new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(wczesniej))
				.putString("gps_time", new SimpleDateFormat("HH:mm:ss", Locale.US).format(wczesniej)).commit();
		usluga = Robolectric.buildService(GpsBackgroundService.class).create();
		pozycja(52.2461, 17.0869);
		// 2001 rows plus the new fix make 2002, minus the 100 oldest gives 1902. Rows 1 to 100 are
		// gone and row 2001 is kept.
		assertEquals(1902, ile(ProviderMD.GpsTrackTMD.CONTENT_URI, null));
		assertEquals(0, ile(ProviderMD.GpsTrackTMD.CONTENT_URI, "_id <= 100"));
		assertEquals(1, ile(ProviderMD.GpsTrackTMD.CONTENT_URI, "sendstr = '?2001'"));
	}

	/** A fix near Poznań lies in PUWG 2000 zone 6 (EPSG:2177): the GPS screen shows it as proj4j itself transforms it. */
	@Test
	public void trackScreenShowsThePuwg2000Position() throws Exception {
		usluga = Robolectric.buildService(GpsBackgroundService.class).create();
		// The service takes the fix before the screen opens, so the screen shows a position it
		// received earlier.
		pozycja(52.347, 16.879);
		CRSFactory crs = new CRSFactory();
		// proj4j expects longitude first, so x is 16.879. In the result, y is the northing and x
		// the easting.
		ProjCoordinate xy = new CoordinateTransformFactory().createTransform(crs.createFromName("EPSG:4326"), crs.createFromName("EPSG:2177"))
				.transform(new ProjCoordinate(16.879, 52.347), new ProjCoordinate());
		GPStrackActivity a = sledzenie();
		EditText tekst = a.findViewById(R.id.editTextLocation);
		// The screen text holds the zone header, then szer and dlug lines, each followed by a
		// number without spaces.
		Pattern wzor = Pattern.compile("PUWG-2000\\(epsg:2177\\)\nszer: (\\S+)\ndlug: (\\S+)");
		assertTrue(DaneTestowe.czekaj(() -> wzor.matcher(tekst.getText()).find()));
		Matcher m = wzor.matcher(tekst.getText());
		m.find();
		// The screen's szer matches the transformed y and its dlug matches x, each within 1 metre.
		assertEquals(xy.y, Double.parseDouble(m.group(1)), 1);
		assertEquals(xy.x, Double.parseDouble(m.group(2)), 1);
		// "Dodaj pozycję" stores exactly the strings shown on screen in the last row of the GPS
		// table.
		Ekrany.kliknij(a, "Dodaj pozycję");
		Cursor c = cr.query(ProviderMD.GpsTMD.CONTENT_URI, null, null, null, null);
		c.moveToLast();
		assertEquals(m.group(1), c.getString(c.getColumnIndex("lat_puwg")));
		assertEquals(m.group(2), c.getString(c.getColumnIndex("lon_puwg")));
		c.close();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void realTimeDataGoesToWwwAndIsMarked() throws Exception {
		// Turns on real-time sending, which the service's passes read.
		PreferenceManager.getDefaultSharedPreferences(ctx).edit().putBoolean("send_real_time_data", true).commit();
		ContentValues v = new ContentValues();
		v.put("sendstr", "?52.2461#17.0869#ABC-1#S1#2025-01-15 10:20:00#0.0#5.0#0.0#-1#-1#0#80.0");
		cr.insert(ProviderMD.GpsTrackTMD.CONTENT_URI, v);
		v.clear();
		v.put("id_listy", "1001");
		v.put("id_posesji", "501");
		v.put("ulica", "Polna");
		v.put("nr", "3");
		v.put("miasto", "Kórnik");
		v.put("czyOk", 1);
		v.put("ilosc_zabranych", 2);
		v.put("godz_wyk", "01/15/2025 10:20:30");
		cr.insert(ProviderMD.PosesjeTMD.CONTENT_URI, v);
		// Two dump trips are inserted, weighing 1200 and then 800. The first pass sends only one
		// of them, 800, and the next pass sends 1200.
		for (String waga : new String[] { "1200", "800" }) {
			v.clear();
			v.put("nr_listy", "1001");
			v.put("waga", waga);
			cr.insert(ProviderMD.KursySkladTMD.CONTENT_URI, v);
		}
		// Thumbnails are looked up in the Thumbs folder next to the photo, with a "t_" prefix on
		// the file name.
		File zdjecie = new File(Environment.getExternalStorageDirectory(), "Pictures/Smieciarka/zdj.jpg");
		new File(zdjecie.getParentFile(), "Thumbs").mkdirs();
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", new File(zdjecie.getParentFile(), "Thumbs/t_zdj.jpg"));
		v.clear();
		v.put("id_listy", "1001");
		v.put("ruom_id", "501");
		// the first photo has no thumbnail: it is passed over and the second is sent on the next pass
		v.put("filename", new File(zdjecie.getParentFile(), "bez.jpg").getPath());
		cr.insert(ProviderMD.PhotoBaseTMD.CONTENT_URI, v);
		v.put("filename", zdjecie.getPath());
		cr.insert(ProviderMD.PhotoBaseTMD.CONTENT_URI, v);
		v.clear();
		// An RFID tag linked to property 501, sent as a string starting "1#" plus the tag.
		v.put("rfid", "E2000017");
		v.put("propjoined", "501");
		cr.insert(ProviderMD.RFidTMD.CONTENT_URI, v);

		GpsRealizationsActivity r = ekran(sledzenie(), "Realizacje", GpsRealizationsActivity.class);
		// The realizations screen lists one done property and two dump trips.
		assertEquals(1, ((ListView) r.findViewById(R.id.lvgpspositions)).getAdapter().getCount());
		assertEquals(2, ((ListView) r.findViewById(R.id.lvgpsdump)).getAdapter().getCount());

		// Starting the service runs the first sending pass.
		usluga = Robolectric.buildService(GpsBackgroundService.class).create().startCommand(0, 1);
		// After the first pass, the track table is empty and one realization, one photo, the RFID
		// tag and one dump trip are marked as sent.
		assertTrue(DaneTestowe.czekaj(() -> ile(ProviderMD.GpsTrackTMD.CONTENT_URI, null) == 0 && ile(ProviderMD.PosesjeTMD.CONTENT_URI, "gps_sent = 1") == 1
				&& ile(ProviderMD.PhotoBaseTMD.CONTENT_URI, "wyslano_www = 1") == 1 && ile(ProviderMD.RFidTMD.CONTENT_URI, "sent = 1") == 1
				&& ile(ProviderMD.KursySkladTMD.CONTENT_URI, "sent = 1") == 1));
		assertTrue(www.odebrane("updateGPStableWithDataString.php").get(0).get("gpsString").startsWith("?52.2461#17.0869#ABC-1#S1#"));
		// The realization post carries the number taken, the route number and the address built
		// from city, street and number.
		assertEquals("2 1001 Kórnik, Polna 3", www.odebrane("updateGPSrealizacja.php").get(0).get("ilosc") + " "
				+ www.odebrane("updateGPSrealizacja.php").get(0).get("nrlisty") + " " + www.odebrane("updateGPSrealizacja.php").get(0).get("adres"));
		assertTrue(www.odebrane("updateRFIDtableWithDataString.php").get(0).get("rfidString").startsWith("1#E2000017#"));
		assertEquals("800", www.odebrane("updateRubbishDumpTableWithDataString.php").get(0).get("waga"));

		// Moving the main looper on 30 s triggers the next sending pass.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
		// The second pass sends the remaining dump trip and the photo that has a thumbnail.
		assertTrue(DaneTestowe.czekaj(() -> ile(ProviderMD.KursySkladTMD.CONTENT_URI, "sent = 1") == 2 && ile(ProviderMD.PhotoBaseTMD.CONTENT_URI, "wyslano_www = 1") == 2));
		assertEquals("501", www.odebrane("addImagesToMySQL.php").get(0).get("id_pos"));
		assertEquals("1200", www.odebrane("updateRubbishDumpTableWithDataString.php").get(1).get("waga"));
	}
}
