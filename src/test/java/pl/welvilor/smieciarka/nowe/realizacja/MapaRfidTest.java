/*
 * Robolectric tests of the Realisation screen's map, nearby-property list, geocoding services and
 * RFID reads, run against the TransWS stub and routes loaded before each test. trasa opens the
 * mixed route and waits for its three rows. kliknij taps a row and returns its id, which pole then
 * uses to read the same property from the content provider. geokoduj builds the requested services
 * directly and gives the Geocoder field of each instance a one-address answer. The last test
 * resets the DatabaseManager singleton and registers a reader store in DataHolder, then
 * unregisters it.
 */
package pl.welvilor.smieciarka.nowe.realizacja;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.ListFragment;
import android.app.Service;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Locale;

import pl.welvilor.ShowRFIDReadsActivity;
import pl.welvilor.helpers.DataHolder;
import pl.welvilor.logic.DatabaseManager;
import pl.welvilor.logic.StoreRFIDReadsToDB;
import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.DaneTestowe;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.RFiDFrag;
import pl.welvilor.smieciarka.nowe.realizacja.trasa.TrackNearPropertyFrag;
import pl.welvilor.smieciarka.provider.ProviderMD.PosesjeTMD;
import pl.welvilor.smieciarka.provider.ProviderMD.RFidTMD;
import pl.welvilor.smieciarka.services.get.GeocodeAllService;
import pl.welvilor.smieciarka.services.get.GeocodeOneService;
import stubs.servers.TransWS;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
public class MapaRfidTest {
	private final Application ctx = RuntimeEnvironment.getApplication();
	private final ContentResolver cr = ctx.getContentResolver();
	private final Cursors cursors = new Cursors();
	private TransWS ws;

	@Before
	public void start() throws Exception {
		ws = DaneTestowe.uruchom(ctx);
		DaneTestowe.pobierzTrasy(ctx);
	}

	@After
	public void stop() {
		ws.stop();
	}

	/**
	 * Joins latitude and longitude with a space using Double's toString, so a position compares as
	 * text such as "52.2478 17.0899".
	 */
	private static String pozycja(LatLng p) {
		return p.latitude + " " + p.longitude;
	}

	private String kolejnosc(TrackNearPropertyFrag blisko) {
		Cursor c = ((CursorAdapter) blisko.getListAdapter()).getCursor();
		StringBuilder w = new StringBuilder();
		// Rewinds to before the first row so a cursor already walked is read in full. Each row
		// adds street, number and ", ", so three rows give "Leśna 12, Polna 5a, Polna 3, " with a
		// trailing separator.
		for (c.moveToPosition(-1); c.moveToNext();)
			w.append(cursors.getStringFromCursor(c, "ulica")).append(' ').append(cursors.getStringFromCursor(c, "nr")).append(", ");
		return w.toString();
	}

	private Realisation trasa() {
		// Properties load asynchronously; waiting for three rows ensures the list is filled before
		// a test taps it.
		Realisation a = Robolectric.buildActivity(Realisation.class, SkladowanieTest.trasa(ctx, DaneTestowe.TRASA_ZMIESZANA)).setup().get();
		ListView lista = (ListView) a.findViewById(android.R.id.list);
		assertTrue(DaneTestowe.czekaj(() -> lista.getCount() == 3));
		return a;
	}

	private long kliknij(Realisation a, int pozycja) {
		ListView lista = ((ListFragment) a.getFragmentManager().findFragmentByTag("track_fragment")).getListView();
		// The row view is passed with the click, so the handler receives a real view, not null.
		lista.performItemClick(lista.getChildAt(pozycja), pozycja, lista.getItemIdAtPosition(pozycja));
		shadowOf(Looper.getMainLooper()).idle();
		// The returned row id is the property's _id, used in provider where clauses.
		return lista.getItemIdAtPosition(pozycja);
	}

	private String pole(Uri tabela, String kolumna, String gdzie) {
		// Reads kolumna from the first matching row and closes the cursor before returning.
		Cursor c = cr.query(tabela, null, gdzie, null, null);
		c.moveToFirst();
		String w = cursors.getStringFromCursor(c, kolumna);
		c.close();
		return w;
	}

	/** Runs the service that the screen asked for, with the Geocoder answering the given position. */
	private <S extends Service> void geokoduj(Class<S> usluga, Intent zlecenie, double lat, double lon) {
		ServiceController<S> s = Robolectric.buildService(usluga, zlecenie).create();
		Address adres = new Address(Locale.getDefault());
		adres.setLatitude(lat);
		adres.setLongitude(lon);
		// The service's Geocoder is read by reflection under the field name geocoder, and its
		// shadow is given a single address with the requested coordinates.
		shadowOf((Geocoder) ReflectionHelpers.getField(s.get(), "geocoder")).setFromLocation(List.of(adres));
		// Delivers the intent the screen asked to start, with flags 0 and start id 1.
		s.startCommand(0, 1);
	}

	@Test
	public void nearestPropertyComesFirstAndItsTapShowsItOnTheMap() {
		// Location permission lets the nearby fragment receive the simulated fix.
		shadowOf(ctx).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Realisation a = trasa();
		TrackNearPropertyFrag blisko = new TrackNearPropertyFrag();
		a.getFragmentManager().beginTransaction().add(blisko, "close_property_fragment").commit();
		shadowOf(Looper.getMainLooper()).idle();
		// The GoogleMap held in the map fragment's map field exposes markers and camera, which the
		// assertions read directly.
		GoogleMap mapa = ReflectionHelpers.getField(a.getFragmentManager().findFragmentByTag("map_fragment"), "map");

		Location tu = new Location(LocationManager.GPS_PROVIDER);
		tu.setLatitude(52.2478);
		tu.setLongitude(17.0899);
		shadowOf((LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(tu);
		// At 52.2478, 17.0899 the nearby list orders Leśna 12 first, then Polna 5a, then Polna 3.
		assertTrue(DaneTestowe.czekaj(() -> kolejnosc(blisko).equals("Leśna 12, Polna 5a, Polna 3, ")));
		// Marker 1 shows the current position; marker 0 is set by the tap below.
		assertEquals("52.2478 17.0899", pozycja(mapa.markers.get(1).position));

		ListView lista = blisko.getListView();
		lista.performItemClick(null, 0, lista.getItemIdAtPosition(0));
		shadowOf(Looper.getMainLooper()).idle();
		// Tapping the nearest row moves marker 0 and the camera to that property's stored
		// position.
		assertEquals("52.248 17.0902", pozycja(mapa.markers.get(0).position));
		assertEquals("52.248 17.0902", pozycja(mapa.camera.target));
	}

	@Test
	public void geocodingOneAndAllWritesTheFoundPositions() {
		ContentValues bezPozycji = new ContentValues();
		// Zeroing both coordinates for list 1001 leaves the geocoding services rows to fill.
		bezPozycji.put("dl_geogr", "0");
		bezPozycji.put("szer_geogr", "0");
		cr.update(PosesjeTMD.CONTENT_URI, bezPozycji, "id_listy='1001'", null);
		Realisation a = trasa();
		String gdzie = "_id=" + kliknij(a, 0);
		assertTrue(shadowOf(a).clickMenuItem(R.id.geocode_one));
		// The menu item only starts GeocodeOneService; geokoduj runs it with the intent the
		// activity sent.
		geokoduj(GeocodeOneService.class, shadowOf(a).getNextStartedService(), 52.1, 17.1);
		// The latitude lands in dl_geogr and the longitude in szer_geogr. sin_lat_rad must equal
		// sin(52.1°), about 0.789, within 1e-6.
		assertTrue(DaneTestowe.czekaj(() -> pole(PosesjeTMD.CONTENT_URI, "dl_geogr", gdzie).equals("52.1")));
		assertEquals("17.1", pole(PosesjeTMD.CONTENT_URI, "szer_geogr", gdzie));
		assertEquals(Math.sin(Math.toRadians(52.1)), Double.parseDouble(pole(PosesjeTMD.CONTENT_URI, "sin_lat_rad", gdzie)), 1e-6);

		assertTrue(shadowOf(a).clickMenuItem(R.id.geocode_all));
		geokoduj(GeocodeAllService.class, shadowOf(a).getNextStartedService(), 52.2, 17.2);
		assertTrue(DaneTestowe.czekaj(() -> "Geokodowanie zakończone".equals(ShadowToast.getTextOfLatestToast())));
		// The other two rows of list 1001 get 52.2 and 17.2, while the row already filled keeps
		// 52.1. So the all-properties pass leaves a row with a position untouched.
		Cursor c = cr.query(PosesjeTMD.CONTENT_URI, null, "id_listy='1001' AND dl_geogr='52.2' AND szer_geogr='17.2'", null, null);
		assertEquals(2, c.getCount());
		c.close();
		assertEquals("52.1", pole(PosesjeTMD.CONTENT_URI, "dl_geogr", gdzie));
	}

	@Test
	public void readJoinedToTheTappedPropertyIsStoredOnIt() {
		ContentValues odczyt = new ContentValues();
		odczyt.put("rfid", "E2801160");
		// One read is inserted before the screen opens, so the RFID fragment lists exactly one
		// row.
		cr.insert(RFidTMD.CONTENT_URI, odczyt);
		Realisation a = trasa();
		RFiDFrag rfid = new RFiDFrag();
		a.getFragmentManager().beginTransaction().add(R.id.very_top_frame, rfid, "rfid_fragment").commit();
		shadowOf(Looper.getMainLooper()).idle();
		ListView odczyty = rfid.getListView();
		assertTrue(DaneTestowe.czekaj(() -> odczyty.getChildCount() == 1));

		// Selecting row 1 makes it the property that the save button joins the read to.
		long id = kliknij(a, 1);
		// Saving writes the read's tag into the property's rfid column and the property's _id into
		// the read's propjoined. The row's joined marker then shows 1.
		odczyty.getChildAt(0).findViewById(R.id.btSave).performClick();
		assertEquals("E2801160", pole(PosesjeTMD.CONTENT_URI, "rfid", "_id=" + id));
		assertEquals(Long.toString(id), pole(RFidTMD.CONTENT_URI, "propjoined", null));
		assertTrue(DaneTestowe.czekaj(() -> ((TextView) odczyty.getChildAt(0).findViewById(R.id.tvJoined)).getText().toString().equals("1")));
	}

	@Test
	public void readsScreenListsTheReadersSummaryAndTheReadsTable() {
		// the reader's database manager would keep an earlier test's database
		ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
		StoreRFIDReadsToDB czytnik = new StoreRFIDReadsToDB(ctx);
		// Registers the reader store in DataHolder before the reads screen is built; the last line
		// unregisters it.
		DataHolder.getInstance().setReadsHandler(czytnik);
		czytnik.openDataBaseForCompiled();
		czytnik.prepareCompileStatementForNewReads();
		// The same tag handled twice; the summary below reports it with count 2.
		czytnik.handleNewRead("E2801160", "1");
		czytnik.handleNewRead("E2801160", "1");
		ContentValues odczyt = new ContentValues();
		odczyt.put("rfid", "E2801160");
		cr.insert(RFidTMD.CONTENT_URI, odczyt);
		ShowRFIDReadsActivity s = Robolectric.buildActivity(ShowRFIDReadsActivity.class).setup().get();
		ListView podsumowanie = (ListView) s.findViewById(R.id.listView), tabela = (ListView) s.findViewById(R.id.listView2);
		// The summary has two rows, with row 1 holding the tag and its count. The reads table
		// shows only the single row inserted through the provider.
		assertEquals(2, podsumowanie.getCount());
		Cursor c = (Cursor) podsumowanie.getItemAtPosition(1);
		assertEquals("E2801160 2", c.getString(0) + " " + c.getInt(1));
		assertEquals(1, tabela.getCount());
		// Closing the database and clearing the handler keep this reader out of later tests.
		czytnik.closeDataBaseForCompiled();
		DataHolder.getInstance().setReadsHandler(null);
	}
}
