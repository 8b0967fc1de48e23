/*
 * Checks the computed columns and special URIs of the data provider through the ContentResolver,
 * with no server. posesja adds properties on list 7 in Gniezno, with extra columns given as name
 * and value pairs. The tests read the joined property view, per-street counts, ordering by
 * distance, route summaries, and a raw query run through the customQuery sort order.
 */
package pl.welvilor.smieciarka.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.provider.ProviderMD.PosesjeTMD;

@RunWith(RobolectricTestRunner.class)
public class DaneProviderTest {

	private final ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
	private final Cursors k = new Cursors();

	/**
	 * Extra columns come as alternating names and values, each value stored as its string form, so
	 * kolumny must have even length. Returns the new row's _id parsed from the inserted URI.
	 */
	private long posesja(String ulica, String nr, Object... kolumny) {
		ContentValues v = new ContentValues();
		v.put("id_listy", "7");
		v.put("miasto", "Gniezno");
		v.put("ulica", ulica);
		v.put("nr", nr);
		for (int i = 0; i < kolumny.length; i += 2)
			v.put((String) kolumny[i], String.valueOf(kolumny[i + 1]));
		return ContentUris.parseId(cr.insert(PosesjeTMD.CONTENT_URI, v));
	}

	/**
	 * Moves to the first row and hands the cursor back so a query can be read in one expression;
	 * the caller closes it.
	 */
	private Cursor pierwszy(Cursor c) {
		c.moveToFirst();
		return c;
	}

	@Test
	public void propertyRowsWithDisordersContainersPhotosAndStreetCounts() {
		ContentValues v = new ContentValues();
		v.put("typ_pojemnika", "120L");
		v.put("pojemnosc", "120");
		cr.insert(ProviderMD.PojemnikiTMD.CONTENT_URI, v);
		// Property a on Polna 1 is done, with 2 and 3 collected in fractions 1 and 2 and 1 handed
		// out in fraction 1. It later gets one disorder and one photo.
		long a = posesja("Polna", "1", "typ_pojemnika", "120L", "czyOk", 1, "ilosc_zabr_work1", 2, "ilosc_zabr_work2", 3, "ilosc_wyd_work1", 1);
		posesja("Polna", "2");
		posesja("Leśna", "5", "czyOk", -1);
		v = new ContentValues();
		v.put("id_posesji", a);
		v.put("bad_seg", 1);
		cr.insert(ProviderMD.DisorderTMD.CONTENT_URI, v);
		v = new ContentValues();
		v.put("id_posesji", a);
		v.put("filename", "a.jpg");
		cr.insert(ProviderMD.PhotoBaseTMD.CONTENT_URI, v);

		// The arguments are list, street, city and a pattern of %, with rows ordered by nr. Leśna
		// drops out, leaving Polna 1 and 2.
		Cursor c = pierwszy(cr.query(PosesjeTMD.CONTENT_URI_special, null, null, new String[] { "7", "Polna", "Gniezno", "%" }, "nr"));
		assertEquals(2, c.getCount());
		// Capacity comes from the dictionary row of the same type, and the type is returned
		// quoted. special_sum_zabr adds the collected counts: 2 + 3 = 5.
		assertEquals("120", k.getStringFromCursor(c, "poj_slow"));
		assertEquals("'120L'", k.getStringFromCursor(c, "special_pojemnosc"));
		assertEquals(5, (int) k.getIntFromCursor(c, "special_sum_zabr"));
		assertEquals(1, (int) k.getIntFromCursor(c, "special_sum_wyd"));
		// The one disorder row sets exactly one of dis_bs and dis_ba.
		assertEquals(1, k.getIntFromCursor(c, "dis_bs") + k.getIntFromCursor(c, "dis_ba"));
		assertEquals(1, (int) k.getIntFromCursor(c, "photos_cnt"));
		c.moveToNext();
		// A bare property reads an empty id_kursu2 and zero for both the sent and GPS-sent flags.
		assertEquals("", c.getString(c.getColumnIndex("id_kursu2")));
		assertEquals(0, c.getInt(c.getColumnIndex("wyslano")) + c.getInt(c.getColumnIndex("gps_sent")));
		c.close();

		ContentValues cofnij = new ContentValues();
		cofnij.put("czyOk", 0);
		// Undoes property a through CONTENT_URI_special with a raw _id condition.
		cr.update(PosesjeTMD.CONTENT_URI_special, cofnij, "_id = '" + a + "'", null);
		// Per-street counts for list 7 come with Leśna first. Its one property, with czyOk -1,
		// counts as 1 in countok, while Polna after the undo has 0 of its 2.
		c = pierwszy(cr.query(PosesjeTMD.CONTENT_URI_special2, null, null, new String[] { "7" }, null));
		assertEquals("Leśna", k.getStringFromCursor(c, "ulica"));
		assertEquals(1, (int) k.getIntFromCursor(c, "countok"));
		c.moveToNext();
		assertEquals("Polna", k.getStringFromCursor(c, "ulica"));
		assertEquals(0, (int) k.getIntFromCursor(c, "countok"));
		assertEquals(2, (int) k.getIntFromCursor(c, "counter"));
		c.close();
	}

	@Test
	public void nearestPropertyFirst() throws Exception {
		// Points are stored as sines and cosines of their radian coordinates. The third point uses
		// the reference's latitude and longitude in swapped places.
		double[][] punkty = { { 50.06, 19.94 }, { 52.54, 17.60 }, { 17.59, 52.53 } };
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (int i = 0; i < punkty.length; i++) {
			double lat = Math.toRadians(punkty[i][0]), lon = Math.toRadians(punkty[i][1]);
			ops.add(ContentProviderOperation.newInsert(PosesjeTMD.CONTENT_URI).withValue("id_listy", "7").withValue("nr", "" + i)
					.withValue("sin_lat_rad", Math.sin(lat)).withValue("cos_lat_rad", Math.cos(lat))
					.withValue("sin_lon_rad", Math.sin(lon)).withValue("cos_lon_rad", Math.cos(lon)).withYieldAllowed(true).build());
		}
		cr.applyBatch(ProviderMD.AUTHORITY, ops);

		double lat = Math.toRadians(52.53), lon = Math.toRadians(17.59);
		// The query takes the reference's cos lon, cos lat, sin lat, sin lon and the list number,
		// in that order.
		String[] args = { "" + Math.cos(lon), "" + Math.cos(lat), "" + Math.sin(lat), "" + Math.sin(lon), "7" };
		Cursor c = pierwszy(cr.query(PosesjeTMD.CONTENT_URI_DISTANCES, null, null, args, null));
		assertEquals("1", k.getStringFromCursor(c, "nr"));
		// distance holds the cosine of the central angle, so acos times the Earth radius gives
		// metres. 0.01° of latitude is about 1112 m and 0.01° of longitude at 52.5° about 677 m,
		// which gives roughly 1300 m to house 1.
		assertEquals(1300, Math.acos(k.getDoubleFromCursor(c, "distance")) * 6371000, 100);
		c.moveToNext();
		// Second comes house 0 at 50.06, 19.94, ahead of the swapped point.
		assertEquals("0", k.getStringFromCursor(c, "nr"));
		c.close();
	}

	@Test
	public void routeCountsComputedColumnsAndCustomQuery() {
		ContentValues v = new ContentValues();
		v.put("nr_listy", "7");
		v.put("wyslana", "niewyslano");
		v.put("zatwierdz", "");
		cr.insert(ProviderMD.TrasyTableMetaData.CONTENT_URI, v);
		v.put("nr_listy", "8");
		v.put("wyslana", "wyslano");
		// Route 7 is unsent and route 8 sent; both carry an empty zatwierdz.
		cr.insert(ProviderMD.TrasyTableMetaData.CONTENT_URI, v);
		posesja("Polna", "1", "czyOk", 1, "kod_sam", "S01", "wyslano", 1, "ilosc_zabr_work2", 4);
		posesja("Polna", "2", "czyOk", 1, "kod_sam", "S02", "ilosc_zabr_work2", 2);
		posesja("Polna", "3");
		v = new ContentValues();
		v.put("id_listy", "7");
		v.put("miasto", "Witkowo");
		// A fourth property on list 7, in Witkowo, with no street or number.
		cr.insert(PosesjeTMD.CONTENT_URI, v);

		// The arguments are the sent state and a pattern of %; only route 7 matches niewyslano.
		Cursor c = pierwszy(cr.query(ProviderMD.TrasyTableMetaData.CONTENT_URI_special, null, null, new String[] { "niewyslano", "%" }, "data_listy"));
		assertEquals(1, c.getCount());
		// counts covers all four properties of list 7, and countSent the one with wyslano 1.
		// miastos lists only Gniezno, although the Witkowo row belongs to the list. samochody
		// joins the two vehicle codes as S01,S02.
		assertEquals(4, (int) k.getIntFromCursor(c, "counts"));
		assertEquals(1, (int) k.getIntFromCursor(c, "countSent"));
		assertEquals("Gniezno", k.getStringFromCursor(c, "miastos"));
		assertEquals("S01,S02", k.getStringFromCursor(c, "samochody"));
		assertEquals(0, (int) k.getIntFromCursor(c, "checked"));
		c.close();
		c = pierwszy(cr.query(ProviderMD.TrasyTableMetaData.CONTENT_URI, null, "nr_listy=?", new String[] { "7" }, "data_listy"));
		// il_fra2 sums ilosc_zabr_work2 over the route's properties: 4 + 2 = 6.
		assertEquals(6, (int) k.getIntFromCursor(c, "il_fra2"));
		c.close();

		String sql = "SELECT COUNT(*) AS ile FROM posesje WHERE id_listy IN (7) AND wyslano !=1";
		// With customQuery as the sort order, the selection runs as a whole SQL statement. 3 of
		// the 4 properties have wyslano other than 1.
		c = pierwszy(cr.query(PosesjeTMD.CONTENT_URI, null, sql, null, "customQuery"));
		assertEquals(3, (int) k.getIntFromCursor(c, "ile"));
		c.close();
	}
}
