/*
 * Checks that StoreRFIDReadsToDB keeps one summary row per tag in a route. handleNewRead answers
 * true for a tag's first read and false for a repeat, which only raises the count. The database is
 * opened and the statement prepared before any read, and closed at the end.
 */
package pl.welvilor.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import pl.welvilor.TablesObjects.RFIDReadsTable;

@RunWith(RobolectricTestRunner.class)
public class StoreRFIDReadsToDBTest {

	@Test
	public void repeatedReadRaisesReadCount() {
		StoreRFIDReadsToDB store = new StoreRFIDReadsToDB(RuntimeEnvironment.getApplication());
		store.openDataBaseForCompiled();
		store.prepareCompileStatementForNewReads();
		assertTrue(store.handleNewRead("E2801160", "1"));
		assertFalse(store.handleNewRead("E2801160", "1"));
		assertTrue(store.handleNewRead("E2801199", "1"));

		// Ordering by _id puts the first tag read first: E2801160 with count 2, then E2801199 with
		// count 1.
		Cursor c = DatabaseManager.getInstance().getDataBaseAfterOpen()
				.rawQuery(RFIDReadsTable.getTrasaReadsSummary(store.getTrasa()) + " order by _id", null);
		assertEquals(2, c.getCount());
		c.moveToFirst();
		assertEquals("E2801160", c.getString(0));
		assertEquals(2, c.getInt(1));
		c.moveToNext();
		assertEquals(1, c.getInt(1));
		c.close();
		store.closeDataBaseForCompiled();
	}
}
