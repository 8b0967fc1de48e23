/*
 * Serves every read and write of the app's SQLite data through one authority, with the first path
 * segment choosing a table, a default column set or a prepared statement. Writes resolve the path
 * to a real table, stamp modified where that table has the column, and notify that table's URI.
 * Reads register each cursor either on its table's URI or on the root, so that computed columns
 * drawn from posesje refresh. applyBatch runs operations through the same insert, update and
 * delete inside one transaction. The nested Baza helper builds the schema from TABELE.
 */
package pl.welvilor.smieciarka.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * The app's ContentProvider for ProviderMD.AUTHORITY: one table per ProviderMD contract in ustawienia.db,
 * the joined and computed URIs of PosesjeTMD and Trasy*, and raw SQL when the sort order is "customQuery".
 */
public class DaneProvider extends ContentProvider {

	/**
	 * Root of every URI this provider notifies. A cursor watching the root also hears changes
	 * under each table URI, because notification URIs cover their descendants.
	 */
	private static final Uri KORZEN = Uri.parse("content://" + ProviderMD.AUTHORITY);
	/**
	 * Column suffix that fills in the local time of insertion as yyyy-MM-dd HH:mm:ss text. update
	 * writes the same format when it stamps modified.
	 */
	private static final String TERAZ = " TEXT DEFAULT (datetime('now','localtime'))";
	/**
	 * Columns shared by posesje, posesje2 and posesje_historia, each of which appends its own
	 * columns after these. A name used here must not be repeated in an appended list, because
	 * CREATE TABLE fails on a duplicate column.
	 */
	private static final String POSESJE_WSPOLNE = "id_listy TEXT, id_posesji TEXT, miasto TEXT, ulica TEXT, nazwa_kth TEXT, nr TEXT, informacja TEXT, "
			+ "czyOk INTEGER DEFAULT 0, kolejnosc INTEGER, dl_geogr TEXT, szer_geogr TEXT, ilosc_pojemnikow INTEGER, typ_pojemnika TEXT, nr_rekordu TEXT, "
			+ "pojemnosc TEXT, kolej1 INTEGER, opis_kol TEXT, "
			+ "poj_wyd_work1 TEXT, ilosc_wyd_work1 INTEGER DEFAULT 0, poj_zabr_work1 TEXT, ilosc_zabr_work1 INTEGER DEFAULT 0, "
			+ "poj_wyd_work2 TEXT, ilosc_wyd_work2 INTEGER DEFAULT 0, poj_zabr_work2 TEXT, ilosc_zabr_work2 INTEGER DEFAULT 0, "
			+ "poj_wyd_work3 TEXT, ilosc_wyd_work3 INTEGER DEFAULT 0, poj_zabr_work3 TEXT, ilosc_zabr_work3 INTEGER DEFAULT 0, "
			+ "poj_wyd_work4 TEXT, ilosc_wyd_work4 INTEGER DEFAULT 0, poj_zabr_work4 TEXT, ilosc_zabr_work4 INTEGER DEFAULT 0, "
			+ "poj_wyd_work5 TEXT, ilosc_wyd_work5 INTEGER DEFAULT 0, poj_zabr_work5 TEXT, ilosc_zabr_work5 INTEGER DEFAULT 0, "
			+ "ilosc_zabranych INTEGER DEFAULT 0, unique_id_listy TEXT, kolej2 INTEGER, b_id_gm TEXT, uwagi TEXT, modified" + TERAZ + ", created" + TERAZ;
	/**
	 * Columns shared by trasy and trasy2.
	 */
	private static final String TRASY_WSPOLNE = "rejon TEXT, data_listy TEXT, czysegreg INTEGER, nr_listy TEXT, frakcja1 INTEGER, frakcja2 INTEGER, frakcja3 INTEGER, "
			+ "frakcja4 INTEGER, frakcja5 INTEGER, data_real TEXT, zatwierdz TEXT, wyslana TEXT, zmiana TEXT, kod_sam TEXT, modified" + TERAZ + ", created" + TERAZ;

	/** Table name to its columns after _id. */
	private static final Map<String, String> TABELE = new LinkedHashMap<String, String>();
	/** Columns a plain query gets when the caller passes no projection. */
	private static final Map<String, String[]> KOLUMNY = new HashMap<String, String[]>();
	/** Joined and computed URIs: the SQL (selection args bind its placeholders) and its order when the caller gives none. */
	private static final Map<String, String[]> SPECJALNE = new HashMap<String, String[]>();
	static {
		// Insertion order into this LinkedHashMap is the order in which onCreate creates the
		// tables and onUpgrade drops them. The triggers on baza_zdjec are made only after the
		// whole loop has run.
		TABELE.put("trasy", TRASY_WSPOLNE + ", dousuniecia TEXT, unique_id_listy TEXT, info_dumps TEXT, info_dates TEXT, info_cars TEXT, save_box TEXT, checked INTEGER DEFAULT 0");
		TABELE.put("trasy2", TRASY_WSPOLNE);
		TABELE.put("posesje", POSESJE_WSPOLNE + ", kod_sam TEXT DEFAULT '', rfid TEXT, id_kursu2 TEXT DEFAULT '', typk2limit TEXT, uwagi_dojazd TEXT, niezam TEXT, "
				+ "ilosc_max TEXT, os_nie_seg TEXT, slownik_pos TEXT, slownik_uli TEXT, info_kurs TEXT, photos_cnt INTEGER DEFAULT 0, gps_sent INTEGER DEFAULT 0, "
				+ "special_nrdomu_int INTEGER, special_nrdomu_str TEXT, oznacz_do_zabr TEXT, godz_wyk TEXT DEFAULT '', nr_wewn TEXT, nr_zlec TEXT, nr_komp TEXT, "
				+ "nr_rej TEXT, sin_lat_rad REAL, cos_lat_rad REAL, sin_lon_rad REAL, cos_lon_rad REAL, wyslano INTEGER DEFAULT 0, rfid_time TEXT");
		TABELE.put("posesje2", POSESJE_WSPOLNE + ", rfid TEXT, niezam TEXT, typk2limit TEXT, ilosc_max TEXT, os_nie_seg TEXT, nr_wewn TEXT, nr_zlec TEXT, nr_komp TEXT");
		// Has stored columns with the same names as the computed columns of posesje_special
		// (special_pojemnosc, special_sum_zabr, special_sum_wyd), plus _idpos beside its own _id.
		TABELE.put("posesje_historia", POSESJE_WSPOLNE + ", kod_sam TEXT, id_kursu TEXT, nr_rej TEXT, wyslano INTEGER, _idpos INTEGER, "
				+ "slownik_pos TEXT, slownik_uli TEXT, info_kurs TEXT, photos_cnt INTEGER, gps_sent INTEGER, special_nrdomu_int INTEGER, "
				+ "special_nrdomu_str TEXT, godz_wyk TEXT, special_pojemnosc TEXT, special_sum_zabr INTEGER, special_sum_wyd INTEGER");
		TABELE.put("odpady", "nazwa_pelna TEXT, kod_odpadu TEXT, nazwa_skrot TEXT, pokaz INTEGER, modified" + TERAZ);
		TABELE.put("skladowiska", "nazwa_pelna TEXT, kod TEXT, nazwa_skrot TEXT, modified" + TERAZ);
		TABELE.put("worki", "kod_odpadu TEXT, kododp_new TEXT, nazwa TEXT, kolor INTEGER, typ_poj TEXT, modified" + TERAZ);
		TABELE.put("pojemniki", "kolejnosc INTEGER, typ_pojemnika TEXT, pojemnosc TEXT, pokaz INTEGER, modified" + TERAZ + ", opis TEXT");
		TABELE.put("kursysklad", "kod_sam TEXT, nr_listy TEXT, kod_skladowiska TEXT, kod_odpadu TEXT, kod_odpadu1 TEXT, kod_odpadu2 TEXT, kod_odpadu3 TEXT, "
				+ "kod_odpadu4 TEXT, kod_odpadu5 TEXT, waga1 TEXT, waga2 TEXT, waga3 TEXT, waga4 TEXT, waga5 TEXT, waga TEXT, licznik TEXT, godzina TEXT, "
				+ "b_id_gm TEXT, uniq_id TEXT, sent INTEGER DEFAULT 0, wyslano INTEGER DEFAULT 0");
		TABELE.put("kierowcy", "kierowca TEXT, nazwa TEXT, nr_kierow TEXT, modified" + TERAZ + ", added TEXT");
		TABELE.put("cars", "nr_rej TEXT, kierowca TEXT, modified" + TERAZ + ", added TEXT, kod_sam TEXT, ladow1 TEXT, ladow2 TEXT, ladow3 TEXT");
		TABELE.put("errors", "type TEXT, serial TEXT, function TEXT, error TEXT, kodsam TEXT, time TEXT, version INTEGER, send INTEGER DEFAULT 0, tag TEXT, wrong INTEGER");
		TABELE.put("gps", "idpos TEXT, nrpos TEXT, time TEXT, lat TEXT, lon TEXT, lat_puwg TEXT, lon_puwg TEXT, text TEXT");
		TABELE.put("gps_track", "sendstr TEXT, time TEXT, lat TEXT, lon TEXT, sent INTEGER DEFAULT 0");
		TABELE.put("disordersdic", "dis_type TEXT, dis_order INTEGER, dis_text TEXT, modified" + TERAZ);
		TABELE.put("disorders", "id_posesji INTEGER, nr_listy TEXT, bad_count INTEGER, bad_type INTEGER, bad_seg INTEGER, bad_access INTEGER, "
				+ "txt_bt TEXT, txt_bs TEXT, txt_bc TEXT, txt_ba TEXT");
		TABELE.put("curr_events", "id_actual TEXT, id_trasy_actual TEXT");
		TABELE.put("driver_notes_dic", "note_id TEXT, text_short TEXT, text_long TEXT");
		TABELE.put("slownik_posesji", "id_posesji TEXT, miasto TEXT, ulica TEXT, nazwa_skr TEXT, nrdomu TEXT, modified" + TERAZ);
		TABELE.put("slownik_ulic", "miasto TEXT, ulica TEXT, uid_gminy TEXT, gmina TEXT, id_ulicy TEXT, modified" + TERAZ);
		TABELE.put("slownik_firm", "id_posesji TEXT, miasto TEXT, ulica TEXT, nazwa_skr TEXT, nrdomu TEXT, nr_komp TEXT, modified" + TERAZ);
		TABELE.put("baza_zdjec", "id_listy TEXT, id_posesji INTEGER, filename TEXT, date TEXT, wyslano INTEGER DEFAULT 0, wyslano_www INTEGER DEFAULT 0, ruom_id TEXT");
		TABELE.put("rfid", "rfid TEXT, fix_time" + TERAZ + ", propjoined TEXT, join_time TEXT, joined TEXT, sent INTEGER DEFAULT 0");
		TABELE.put("ustawienia", "com_port TEXT, gps TEXT, kod_samochodu TEXT, url TEXT, haslo TEXT, dni_naprzod INTEGER, przeskocz TEXT, czy_aktu_slow TEXT, "
				+ "pokaz_worki TEXT, podpow_poj TEXT, spr_kurs_sklad TEXT, wydaj_zabierz TEXT, ftp_author TEXT, ftp_ip TEXT, ftp_directory TEXT, ftp_user TEXT, "
				+ "modified" + TERAZ + ", created" + TERAZ);

		// posesje reads also get date_wyk, the first ten characters of godz_wyk, which is the date
		// part of a yyyy-MM-dd HH:mm:ss time. An empty godz_wyk gives an empty date_wyk.
		KOLUMNY.put("posesje", new String[] { "*", "substr(godz_wyk,1,10) AS date_wyk" });
		// Keyed by path, not by table. posesje_forcheck resolves to posesje through tabela and,
		// without a projection, returns one row with the count of rows that match the selection.
		KOLUMNY.put("posesje_forcheck", new String[] { "COUNT(*) AS pos_count" });
		// Shared tail of the trasy subqueries. They add up only the route's done properties (czyOk
		// above 0) that are not yet assigned to a dump course (id_kursu2 null or empty). A SUM
		// over no rows gives null.
		String doKursu = " FROM posesje WHERE id_listy=trasy.nr_listy AND czyOk>0 AND IFNULL(id_kursu2,'')='') AS ";
		KOLUMNY.put("trasy", new String[] { "*", "(SELECT SUM(ilosc_zabranych)" + doKursu + "il_zmiesz",
				"(SELECT SUM(ilosc_zabr_work1)" + doKursu + "il_fra1", "(SELECT SUM(ilosc_zabr_work2)" + doKursu + "il_fra2",
				"(SELECT SUM(ilosc_zabr_work3)" + doKursu + "il_fra3", "(SELECT SUM(ilosc_zabr_work4)" + doKursu + "il_fra4",
				"(SELECT SUM(ilosc_zabr_work5)" + doKursu + "il_fra5" });
		// The weights are TEXT, and SQLite's + turns them into numbers: waga '1.5', waga1 '2' and
		// the rest '0' give waga_all 3.5. il_poj adds all collected containers of the properties
		// whose id_kursu2 equals this course's uniq_id.
		KOLUMNY.put("kursysklad", new String[] { "*", "waga+waga1+waga2+waga3+waga4+waga5 AS waga_all",
				"(SELECT SUM(ilosc_zabranych+ilosc_zabr_work1+ilosc_zabr_work2+ilosc_zabr_work3+ilosc_zabr_work4+ilosc_zabr_work5) FROM posesje WHERE id_kursu2=kursysklad.uniq_id) AS il_poj" });

		// Takes four placeholders in order: id_listy, ulica, miasto, and a LIKE pattern for nr.
		// quote() returns the trimmed type as an SQL literal, so " 120L " becomes '120L' with its
		// single quotes. Each disorders subquery gives a value from a disorders row of that
		// property, or null when there is none.
		SPECJALNE.put("posesje_special", new String[] { "SELECT posesje.*, quote(trim(typ_pojemnika)) AS special_pojemnosc, "
				+ "ilosc_wyd_work1+ilosc_wyd_work2+ilosc_wyd_work3+ilosc_wyd_work4+ilosc_wyd_work5 AS special_sum_wyd, "
				+ "ilosc_zabr_work1+ilosc_zabr_work2+ilosc_zabr_work3+ilosc_zabr_work4+ilosc_zabr_work5 AS special_sum_zabr, "
				+ "(SELECT pojemnosc FROM pojemniki WHERE pojemniki.typ_pojemnika=posesje.typ_pojemnika) AS poj_slow, "
				+ "(SELECT bad_access FROM disorders WHERE disorders.id_posesji=posesje._id) AS dis_ba, "
				+ "(SELECT bad_count FROM disorders WHERE disorders.id_posesji=posesje._id) AS dis_bc, "
				+ "(SELECT bad_seg FROM disorders WHERE disorders.id_posesji=posesje._id) AS dis_bs, "
				+ "(SELECT bad_type FROM disorders WHERE disorders.id_posesji=posesje._id) AS dis_bt "
				+ "FROM posesje WHERE id_listy=? AND ulica=? AND miasto=? AND nr LIKE ?", "" });
		// czyOk<>0 is 0 or 1 per row, so its SUM counts the done properties. A street with five
		// rows, three of them nonzero, gives countok 3 and counter 5.
		SPECJALNE.put("posesje_special2", new String[] { "SELECT _id, miasto, ulica, SUM(czyOk<>0) AS countok, COUNT(*) AS counter "
				+ "FROM posesje WHERE id_listy=? GROUP BY ulica, miasto", " ORDER BY kolej1, miasto, ulica" });
		// Numbered placeholders take selectionArgs by index, so ?1 is the first element and ?5 is
		// the list. Set ?1 to ?4 to the cosine of longitude, cosine of latitude, sine of latitude
		// and sine of longitude of a reference point. Then distance is the cosine of the angle
		// between that point and each property. It is 1 at the same point and falls as they move
		// apart, so the descending order puts the nearest first.
		SPECJALNE.put("najblizsze_punkty", new String[] { "SELECT posesje.*, sin_lat_rad*?3 + cos_lat_rad*?2*(cos_lon_rad*?1 + sin_lon_rad*?4) AS distance "
				+ "FROM posesje WHERE id_listy=?5", " ORDER BY distance DESC" });
		// Merges a list's properties with its kursysklad dump rows under shared column names. Its
		// three placeholders are, in order: the list for the id_dodaj_sklad subquery, the list for
		// the properties, and nr_listy for the dumps. Properties without a course get the key
		// 'zzzzzzzzzzzzzzzzzzzz' and sort after the courses. A dump's key is its uniq_id, and
		// czy_sklad 1 puts it after that course's properties. A missing godz_wyk becomes '9999' so
		// it comes last.
		SPECJALNE.put("posesje_skladowiska", new String[] { "SELECT _id, kod_sam, id_kursu2, miasto, ulica, nr, czyOk, gps_sent, kolej2, photos_cnt, "
				+ "IFNULL(NULLIF(godz_wyk,''),'9999') AS godz_wyk, ilosc_zabranych, typ_pojemnika, pojemnosc, "
				+ "ilosc_zabr_work1, ilosc_zabr_work2, ilosc_zabr_work3, ilosc_zabr_work4, ilosc_zabr_work5, 0 AS czy_sklad, "
				+ "(SELECT _id FROM posesje WHERE id_listy=? AND czyOk>0 AND IFNULL(id_kursu2,'')='' ORDER BY godz_wyk DESC LIMIT 1) AS id_dodaj_sklad, "
				+ "IFNULL(NULLIF(id_kursu2,''),'zzzzzzzzzzzzzzzzzzzz') AS kurs_id_for_order FROM posesje WHERE id_listy=? "
				+ "UNION ALL SELECT _id, kod_sam, uniq_id, kod_skladowiska, waga, '', 0, sent, '', 0, godzina, '', kod_odpadu, '', "
				+ "waga1, waga2, waga3, waga4, waga5, 1, 0, uniq_id FROM kursysklad WHERE nr_listy=?", " ORDER BY kurs_id_for_order, czy_sklad, godz_wyk" });
		// Returns one row per course, two rows for the unassigned properties, and one row per
		// dump. The unassigned rows are the done ones (czyOk 1 or -1) followed by the rest, as
		// ordered by czyOk DESC. Its four placeholders are the list three times, then the dumps'
		// nr_listy. A dump row carries its waga in ulica and its godzina in godz_wyk.
		SPECJALNE.put("posesje_skladowiska_group", new String[] { "SELECT MIN(_id) AS _id, 0 AS czy_sklad, id_kursu2 AS kurs_id_for_order, 1 AS czyOk, "
				+ "COUNT(*) AS count_all, '' AS godz_wyk, '' AS ulica FROM posesje WHERE id_listy=? AND id_kursu2<>'' GROUP BY id_kursu2 "
				+ "UNION ALL SELECT MIN(_id), 0, 'zzzzzzzzzzzzzzzzzzzz', 1, COUNT(*), '', '' FROM posesje "
				+ "WHERE id_listy=? AND IFNULL(id_kursu2,'')='' AND czyOk IN (1,-1) GROUP BY id_listy "
				+ "UNION ALL SELECT MIN(_id), 0, 'zzzzzzzzzzzzzzzzzzzz', 0, COUNT(*), '', '' FROM posesje "
				+ "WHERE id_listy=? AND IFNULL(id_kursu2,'')='' AND czyOk NOT IN (1,-1) GROUP BY id_listy "
				+ "UNION ALL SELECT _id, 1, uniq_id, 0, 0, godzina, waga FROM kursysklad WHERE nr_listy=?", " ORDER BY kurs_id_for_order, czy_sklad, czyOk DESC" });
		// Takes two placeholders: wyslana, then a LIKE pattern for zatwierdz. miastos is the city
		// with the most properties on the route. samochody is the distinct non-empty car codes
		// joined with commas.
		SPECJALNE.put("trasy_special", new String[] { "SELECT trasy.*, (SELECT COUNT(*) FROM posesje WHERE id_listy=trasy.nr_listy) AS counts, "
				+ "(SELECT miasto FROM posesje WHERE id_listy=trasy.nr_listy GROUP BY miasto ORDER BY COUNT(*) DESC LIMIT 1) AS miastos, "
				+ "(SELECT COUNT(*) FROM posesje WHERE id_listy=trasy.nr_listy AND wyslano=1) AS countSent, "
				+ "(SELECT group_concat(DISTINCT kod_sam) FROM posesje WHERE id_listy=trasy.nr_listy AND kod_sam<>'') AS samochody "
				+ "FROM trasy WHERE wyslana=? AND zatwierdz LIKE ?", "" });
		// Takes no placeholders. A caller's sort order is appended directly after FROM trasy2.
		SPECJALNE.put("trasy2_special", new String[] { "SELECT trasy2.*, (SELECT COUNT(*) FROM posesje2 WHERE id_listy=trasy2.nr_listy) AS counts, "
				+ "(SELECT miasto FROM posesje2 WHERE id_listy=trasy2.nr_listy GROUP BY miasto ORDER BY COUNT(*) DESC LIMIT 1) AS miastos FROM trasy2", "" });
	}

	private Baza baza;

	@Override
	public boolean onCreate() {
		// Only builds the helper. The database file is opened, and created or upgraded if needed,
		// on the first getReadableDatabase or getWritableDatabase call.
		baza = new Baza(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// The first path segment selects the behaviour. A URI with no path segment throws here.
		String sciezka = uri.getPathSegments().get(0);
		SQLiteDatabase db = baza.getReadableDatabase();
		Cursor c;
		Uri obserwowany = KORZEN;
		// Checked first. When sortOrder is "customQuery", the selection is the whole SQL
		// statement, selectionArgs bind it, and the cursor watches the root.
		if ("customQuery".equals(sortOrder)) {
			c = db.rawQuery(selection, selectionArgs);
		} else if (SPECJALNE.containsKey(sciezka)) {
			String[] sql = SPECJALNE.get(sciezka);
			// A caller's sort order replaces the default one, and an empty default leaves the
			// statement unordered. projection is ignored on this branch.
			c = db.rawQuery(sql[0] + (sortOrder != null ? " ORDER BY " + sortOrder : sql[1]), selectionArgs);
		} else {
			SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
			// An unknown path throws IllegalArgumentException from tabela.
			qb.setTables(tabela(sciezka));
			// With neither a projection nor a KOLUMNY entry, kolumny stays null and every column
			// is returned.
			String[] kolumny = projection != null ? projection : KOLUMNY.get(sciezka);
			// a container query whose argument has no placeholder in the selection counts that route's containers per type (the old route screen sorts by it)
			if ("pojemniki".equals(sciezka) && projection == null && selectionArgs != null && (selection == null || selection.indexOf('?') < 0))
				kolumny = new String[] { "*", "(SELECT COUNT(*) FROM posesje WHERE id_listy=? AND posesje.typ_pojemnika=pojemniki.typ_pojemnika) AS ilosc_w_trasie" };
			c = qb.query(db, kolumny, selection, selectionArgs, null, null, sortOrder);
			// default columns of trasy, kursysklad and the counted pojemniki read posesje, so those cursors watch every table
			if (kolumny == projection || "posesje".equals(qb.getTables()))
				obserwowany = Uri.withAppendedPath(KORZEN, qb.getTables());
		}
		// The test is an identity compare. It matches when the caller gave a projection, and also
		// when there was no projection on a table without default columns, since both are then
		// null. In those cases the cursor watches only its table's URI.
		c.setNotificationUri(getContext().getContentResolver(), obserwowany);
		return c;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		String tabela = tabela(uri.getPathSegments().get(0));
		// SQLiteDatabase.insert returns -1 on failure, so the returned URI then ends in -1.
		long id = baza.getWritableDatabase().insert(tabela, null, values);
		zmieniono(tabela);
		// The URI names the resolved table, so an insert on a posesje_ path answers with a posesje
		// URI.
		return ContentUris.withAppendedId(Uri.withAppendedPath(KORZEN, tabela), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		String tabela = tabela(uri.getPathSegments().get(0));
		// A table whose definition mentions modified gets it set to now, in the TERAZ format,
		// unless the caller already set it. kursysklad, errors and the other tables without that
		// column are written as given. The values are copied first, so the caller's ContentValues
		// stay unchanged.
		if (TABELE.get(tabela).contains("modified") && !values.containsKey("modified")) {
			values = new ContentValues(values);
			values.put("modified", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		}
		int ile = baza.getWritableDatabase().update(tabela, values, selection, selectionArgs);
		zmieniono(tabela);
		return ile;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		String tabela = tabela(uri.getPathSegments().get(0));
		// A null selection deletes every row of the table.
		int ile = baza.getWritableDatabase().delete(tabela, selection, selectionArgs);
		zmieniono(tabela);
		return ile;
	}

	@Override
	public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
		SQLiteDatabase db = baza.getWritableDatabase();
		ContentProviderResult[] wyniki = new ContentProviderResult[operations.size()];
		// All operations share one transaction. An exception from any of them skips
		// setTransactionSuccessful, so endTransaction rolls back the uncommitted work and the
		// exception reaches the caller.
		db.beginTransaction();
		try {
			for (int i = 0; i < operations.size(); i++) {
				// At operations that allow yielding, yieldIfContendedSafely may commit the work so
				// far and begin a new transaction to let waiting threads in. A later failure then
				// rolls back only what came after that point.
				if (operations.get(i).isYieldAllowed())
					db.yieldIfContendedSafely();
				// Each operation receives the results so far, so it can refer back to an earlier
				// insert's id by index. It runs through this provider's own insert, update or
				// delete.
				wyniki[i] = operations.get(i).apply(this, wyniki, i);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
		return wyniki;
	}

	@Override
	public String getType(Uri uri) {
		// No MIME type is reported for any URI.
		return null;
	}

	/** posesje_special, posesje_special2 and posesje_forcheck read and write posesje. */
	private static String tabela(String sciezka) {
		// The exact table name is checked first, so posesje_historia stays its own table instead
		// of mapping to posesje.
		if (TABELE.containsKey(sciezka))
			return sciezka;
		// Every path beginning with posesje_ that is not itself a table writes to posesje.
		// najblizsze_punkty and the trasy specials fail here for insert, update and delete.
		if (sciezka.startsWith("posesje_"))
			return "posesje";
		throw new IllegalArgumentException("Nieznany URI: " + sciezka);
	}

	private void zmieniono(String tabela) {
		// Observers of the table URI hear the change, and so do observers of the root, such as
		// cursors with computed columns.
		getContext().getContentResolver().notifyChange(Uri.withAppendedPath(KORZEN, tabela), null);
	}

	/** Opens ustawienia.db; an upgrade drops and recreates every table. */
	static class Baza extends SQLiteOpenHelper {

		Baza(Context context) {
			// ProviderMD.DATABASE_VERSION decides when onUpgrade runs.
			super(context, ProviderMD.DATABASE_NAME, null, ProviderMD.DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Each table gets an AUTOINCREMENT _id ahead of its listed columns.
			for (Map.Entry<String, String> t : TABELE.entrySet())
				db.execSQL("CREATE TABLE " + t.getKey() + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, " + t.getValue() + ")");
			// The two triggers keep posesje.photos_cnt in step with baza_zdjec. Adding a photo
			// with id_posesji 12 raises photos_cnt of posesje row 12 by one, and deleting that
			// photo lowers it again.
			db.execSQL("CREATE TRIGGER zdjecie_dodane AFTER INSERT ON baza_zdjec BEGIN "
					+ "UPDATE posesje SET photos_cnt=photos_cnt+1 WHERE _id=NEW.id_posesji; END");
			db.execSQL("CREATE TRIGGER zdjecie_usuniete AFTER DELETE ON baza_zdjec BEGIN "
					+ "UPDATE posesje SET photos_cnt=photos_cnt-1 WHERE _id=OLD.id_posesji; END");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Dropping the tables also drops the triggers on baza_zdjec, so onCreate can create
			// them again. Every stored row is lost on an upgrade.
			for (String t : TABELE.keySet())
				db.execSQL("DROP TABLE IF EXISTS " + t);
			onCreate(db);
		}
	}
}
