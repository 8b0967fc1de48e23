package pl.welvilor.smieciarka.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Every member is static and the constructor is private, so this class only groups names. The int
 * and String constants are compile-time constants, so Java copies their values into each class
 * that reads them; a changed value reaches those classes only when they are recompiled.
 */
public class ProviderMD {

	/**
	 * Schema version number for the database file named below. Nothing in this class reads it, and
	 * as an int constant it is inlined wherever it is used.
	 */
	public static final int DATABASE_VERSION = 130;
	public static final String DATABASE_NAME = "ustawienia.db";
	/**
	 * Shared with UstawieniaTableMetaData.TABLE_NAME, so that table's name is set in one place. It
	 * is the database file name ustawienia.db without the .db extension.
	 */
	public static final String DANE_TABLE_NAME = "ustawienia";
	public static final String AUTHORITY = "pl.welvilor.smieciarka.provider.DaneProvider";

	private ProviderMD() {
	}

	/**
	 * Holds the names for the trasy table. BaseColumns adds _ID with the value _id and _COUNT with
	 * the value _count, so the row key column is _id even though this class does not declare it.
	 */
	public static final class TrasyTableMetaData implements BaseColumns 
	{
		private TrasyTableMetaData() {
		}
		public static final String TABLE_NAME = "trasy";
		public static final String TRASY_REJON = "rejon";
		public static final String TRASY_DATA_LISTY = "data_listy";
		public static final String TRASY_SEGREGOWANE = "czysegreg";
		public static final String TRASY_NR_LISTY = "nr_listy";
		public static final String TRASY_FRAKCJA1 = "frakcja1";
		public static final String TRASY_FRAKCJA2 = "frakcja2";
		public static final String TRASY_FRAKCJA3 = "frakcja3";
		public static final String TRASY_FRAKCJA4 = "frakcja4";
		public static final String TRASY_FRAKCJA5 = "frakcja5";
		public static final String TRASY_DATA_REAL = "data_real";
		public static final String TRASY_ZATWIERDZ = "zatwierdz";
		public static final String TRASY_WYSLANA = "wyslana";
		public static final String TRASY_ZMIANA = "zmiana";
		public static final String TRASY_KODSAM = "kod_sam";
		/**
		 * The columns dousuniecia and unique_id_listy, and info_dumps through checked below,
		 * appear only in this holder. Trasy2TableMetaData declares none of them, so copying a
		 * trasy row into trasy2 by column name has to leave them out.
		 */
		public static final String TRASY_DOUSUNIECIA = "dousuniecia";
		/**
		 * The string unique_id_listy is also PosesjeTMD.POSESJE_UniqueIDLISTY and the same
		 * constant in posesje2 and posesje_historia. In a join, an unqualified use is ambiguous to
		 * SQLite, so write it as trasy.unique_id_listy.
		 */
		public static final String TRASY_ID_LISTY = "unique_id_listy";
		
		public static final String INFO_DUMPS = "info_dumps";
		public static final String INFO_DATES = "info_dates";
		public static final String INFO_CARS = "info_cars";
		public static final String SAVE_BOX = "save_box";
		public static final String MODIFIED_DATE	= "modified";
		public static final String CHECKED	= "checked";
		public static final String CREATED_DATE		= "created";
		/**
		 * Compile-time concatenation gives modified DESC, which puts the most recently modified
		 * row first. It is a bare ORDER BY clause without the keywords, which is the form a
		 * ContentResolver query takes as sortOrder.
		 */
		public static final String DEFAULT_SORT_ORDER = MODIFIED_DATE + " DESC";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		/**
		 * The _special suffix is joined to the table name with no slash, so the path is the one
		 * segment trasy_special, not a child of trasy. A provider matching paths has to list it as
		 * a separate path.
		 */
		public static final Uri CONTENT_URI_special = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "_special");
		/**
		 * The dir type marks a result of many rows and the item type below marks a single row,
		 * following the vnd.android.cursor convention. Both end in the table name; worked:
		 * vnd.android.cursor.dir/vnd.smieciarka.trasy.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smieciarka." + TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smieciarka." + TABLE_NAME;
	}

	/**
	 * Declares only some of the trasy columns, under the same constant names and the same strings.
	 * Code written against TrasyTableMetaData for those shared columns therefore compiles and
	 * names the same columns when switched to this holder. The trasy-only columns noted above are
	 * not declared here.
	 */
	public static final class Trasy2TableMetaData implements BaseColumns 
	{
		private Trasy2TableMetaData() {}
		public static final String TABLE_NAME = "trasy2";
		public static final String TRASY_REJON = "rejon";
		public static final String TRASY_DATA_LISTY = "data_listy";
		public static final String TRASY_SEGREGOWANE = "czysegreg";
		public static final String TRASY_NR_LISTY = "nr_listy";
		public static final String TRASY_FRAKCJA1 = "frakcja1";
		public static final String TRASY_FRAKCJA2 = "frakcja2";
		public static final String TRASY_FRAKCJA3 = "frakcja3";
		public static final String TRASY_FRAKCJA4 = "frakcja4";
		public static final String TRASY_FRAKCJA5 = "frakcja5";
		public static final String TRASY_DATA_REAL = "data_real";
		public static final String TRASY_ZATWIERDZ = "zatwierdz";
		public static final String TRASY_WYSLANA = "wyslana";
		public static final String TRASY_ZMIANA = "zmiana";
		public static final String TRASY_KODSAM = "kod_sam";
		public static final String MODIFIED_DATE = "modified";
		public static final String CREATED_DATE = "created";
		public static final String DEFAULT_SORT_ORDER = MODIFIED_DATE + " DESC";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		public static final Uri CONTENT_URI_special = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "_special");
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smieciarka." + TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smieciarka." + TABLE_NAME;
	}

	/**
	 * Holds the posesje column names and nine Uri constants. Each Uri is either a different path
	 * segment under the authority or the plain path with a query part.
	 */
	public static final class PosesjeTMD implements BaseColumns 
	{
		private PosesjeTMD() {
		}
		
		public static final String TABLE_NAME = "posesje";
		/**
		 * Both id_listy and, further down, unique_id_listy are declared. The constant names differ
		 * only in the Unique part, so picking one constant for the other names a different column.
		 */
		public static final String POSESJE_IDLISTY = "id_listy";
		public static final String POSESJE_KODSAM = "kod_sam";
		public static final String POSESJE_IDPOS = "id_posesji";
		public static final String POSESJE_MIASTO = "miasto";
		public static final String POSESJE_ULICA = "ulica";
		public static final String POSESJE_NAZWAKTH = "nazwa_kth";
		public static final String POSESJE_NRDOMU = "nr";
		public static final String POSESJE_INFORMACJA = "informacja";
		public static final String POSESJE_CZYOK = "czyOk";
		public static final String POSESJE_KOLEJNOSC = "kolejnosc";
		public static final String POSESJE_DL_GEOGR = "dl_geogr";
		public static final String POSESJE_SZER_GEOGR = "szer_geogr";
		public static final String POSESJE_ILOSCPOJEMNIKOW = "ilosc_pojemnikow";
		public static final String POSESJE_TYPPOJEMNIKA = "typ_pojemnika";
		public static final String POSESJE_NRREKORDU = "nr_rekordu";
		public static final String POSESJE_POJEMNOSC = "pojemnosc";
		public static final String POSESJE_KOLEJ1 = "kolej1";
		public static final String POSESJE_OPISKOL = "opis_kol";
		/**
		 * Each suffix from 1 to 5 gives four columns: a poj_wyd and ilosc_wyd pair and a poj_zabr
		 * and ilosc_zabr pair. There is no suffix 0 or 6, so code that builds these names from a
		 * loop index must keep it in the range 1 to 5. Worked: index 3 gives poj_wyd_work3,
		 * ilosc_wyd_work3, poj_zabr_work3 and ilosc_zabr_work3.
		 */
		public static final String POSESJE_TYPWYDWORK1 = "poj_wyd_work1";
		public static final String POSESJE_ILOSCWYDWORK1 = "ilosc_wyd_work1";
		public static final String POSESJE_TYPZABRWORK1 = "poj_zabr_work1";
		public static final String POSESJE_ILOSCZABRWORK1 = "ilosc_zabr_work1";
		public static final String POSESJE_TYPWYDWORK2 = "poj_wyd_work2";
		public static final String POSESJE_ILOSCWYDWORK2 = "ilosc_wyd_work2";
		public static final String POSESJE_TYPZABRWORK2 = "poj_zabr_work2";
		public static final String POSESJE_ILOSCZABRWORK2 = "ilosc_zabr_work2";
		public static final String POSESJE_TYPWYDWORK3 = "poj_wyd_work3";
		public static final String POSESJE_ILOSCWYDWORK3 = "ilosc_wyd_work3";
		public static final String POSESJE_TYPZABRWORK3 = "poj_zabr_work3";
		public static final String POSESJE_ILOSCZABRWORK3 = "ilosc_zabr_work3";
		public static final String POSESJE_TYPWYDWORK4 = "poj_wyd_work4";
		public static final String POSESJE_ILOSCWYDWORK4 = "ilosc_wyd_work4";
		public static final String POSESJE_TYPZABRWORK4 = "poj_zabr_work4";
		public static final String POSESJE_ILOSCZABRWORK4 = "ilosc_zabr_work4";
		public static final String POSESJE_TYPWYDWORK5 = "poj_wyd_work5";
		public static final String POSESJE_ILOSCWYDWORK5 = "ilosc_wyd_work5";
		public static final String POSESJE_TYPZABRWORK5 = "poj_zabr_work5";
		public static final String POSESJE_ILOSCZABRWORK5 = "ilosc_zabr_work5";
		/**
		 * ilosc_zabranych has no numeric suffix and sits beside the five numbered ilosc_zabr
		 * columns as a separate column. The same string is declared in posesje2 and
		 * posesje_historia.
		 */
		public static final String POSESJE_ILOSCZABR = "ilosc_zabranych";
		public static final String POSESJE_UniqueIDLISTY = "unique_id_listy";
		public static final String POSESJE_KOLEJ2 = "kolej2";
		/**
		 * The string rfid is also RFidTMD.TABLE_NAME and RFidTMD.RFID. A query joining posesje to
		 * the rfid table must therefore write posesje.rfid or rfid.rfid.
		 */
		public static final String RFID = "rfid";
		/**
		 * The value here is id_kursu2, while PosesjeHistoriaTMD.POSESJE_IDKURSU under the same
		 * constant name is id_kursu. Copying this value between posesje and posesje_historia means
		 * reading one column name and writing the other.
		 */
		public static final String POSESJE_IDKURSU = "id_kursu2";
		/**
		 * b_id_gm is the same column string in posesje2, posesje_historia and, as IDGMINY, in
		 * kursysklad.
		 */
		public static final String POSESJE_IDGMINY = "b_id_gm";
		public static final String TYPK2LIMIT = "typk2limit";
		public static final String POSESJE_UWAGI_DOJAZD = "uwagi_dojazd";
		public static final String POSESJE_UWAGI = "uwagi";
		public static final String NIEZAMIESZKALA = "niezam";
		public static final String ILOSC_MAX = "ilosc_max";
		public static final String OSOBA_NIE_SEGREGUJE = "os_nie_seg";
		public static final String POSESJE_ZESLOWNIKAPOSESJI = "slownik_pos";
		public static final String POSESJE_ZESLOWNIKAULIC = "slownik_uli";
		public static final String INFO_KURS = "info_kurs";
		public static final String PHOTOS_CNT = "photos_cnt";
		public static final String POSESJE_GPS_SENT = "gps_sent";
		public static final String SPECIAL_NRDOMU_INT = "special_nrdomu_int";
		public static final String SPECIAL_NRDOMU_STR	= "special_nrdomu_str";
		public static final String OZNACZ_DO_ZABRANIA = "oznacz_do_zabr";
		public static final String GODZ_WYK = "godz_wyk";
		public static final String NR_WEWN = "nr_wewn";
		public static final String NR_ZLEC = "nr_zlec";
		/**
		 * nr_komp is also SlownikFirmTMD.SLOW_POS_NRKOMP and Posesje2TableMetaData.NRKOMP, the
		 * same string in all three tables.
		 */
		public static final String NRKOMP = "nr_komp";
		public static final String POSESJE_NRREJ = "nr_rej";
		public static final String sin_lat_rad = "sin_lat_rad";
		public static final String cos_lat_rad = "cos_lat_rad";
		public static final String sin_lon_rad = "sin_lon_rad";
		public static final String cos_lon_rad = "cos_lon_rad";
		public static final String SPECIAL_POJEMNOSC = "special_pojemnosc";
		public static final String SPECIAL_SUM_ZABR = "special_sum_zabr";
		public static final String SPECIAL_SUM_WYD = "special_sum_wyd";
		public static final String MODIFIED_DATE	= "modified";
		/**
		 * wyslano is also declared in posesje_historia, kursysklad and baza_zdjec, so in joins it
		 * has to be qualified with the table name.
		 */
		public static final String WYSLANO = "wyslano";
		public static final String RFID_TIME = "rfid_time";
		public static final String CREATED_DATE		= "created";
		/**
		 * Same clause as in trasy, modified DESC, so the newest modification comes first by
		 * default.
		 */
		public static final String DEFAULT_SORT_ORDER = MODIFIED_DATE + " DESC";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		/**
		 * posesje_special is a prefix of posesje_special2, just as posesje_skladowiska is a prefix
		 * of posesje_skladowiska_group two lines down. Matching whole path segments tells each
		 * pair apart; matching by prefix would not.
		 */
		public static final Uri CONTENT_URI_special = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "_special");
		public static final Uri CONTENT_URI_special2 = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "_special2");
		public static final Uri CONTENT_URI_WITH_SKLAD = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "_skladowiska");
		public static final Uri CONTENT_URI_WITH_SKLAD_GROUP = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "_skladowiska_group");
		/**
		 * The ?groupBy=ulica part is the query, not the path, so getPath() returns /posesje, the
		 * same as CONTENT_URI. Matching on the path alone treats both URIs alike. Only
		 * getQueryParameter("groupBy") separates them: it returns ulica, which equals
		 * POSESJE_ULICA.
		 */
		public static final Uri CONTENT_URI_GROUPBY = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "?groupBy=ulica");
		public static final Uri CONTENT_URI_FOR_CHECK = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "_forcheck");
		/**
		 * Unlike the URIs around it, this path does not start with the table name. It is the
		 * segment najblizsze_punkty directly under the authority.
		 */
		public static final Uri CONTENT_URI_DISTANCES = Uri.parse("content://" + AUTHORITY + "/" + "najblizsze_punkty");
		/**
		 * Another single segment, posesje_wyslij_do_ruom. It shares the posesje prefix but is its
		 * own path, with no slash after posesje.
		 */
		public static final Uri CONTENT_URI_WYSYLANIE_DANYCH_DO_RUOM = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "_wyslij_do_ruom");
		
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smieciarka." + TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smieciarka." + TABLE_NAME;
	}
	/**
	 * Column names for posesje2. Among the columns PosesjeTMD has, this holder declares no
	 * kod_sam, id_kursu2, sin_/cos_ or special_ columns, and it offers only the plain URI and the
	 * groupBy URI.
	 */
	public static final class Posesje2TableMetaData implements BaseColumns 
	{
		private Posesje2TableMetaData() {}
		public static final String TABLE_NAME = "posesje2";
		public static final String POSESJE_MIASTO = "miasto";
		public static final String POSESJE_ULICA = "ulica";
		public static final String POSESJE_NRDOMU = "nr";
		public static final String POSESJE_IDPOS = "id_posesji";
		public static final String POSESJE_NAZWAKTH = "nazwa_kth";
		public static final String POSESJE_INFORMACJA = "informacja";
		public static final String POSESJE_CZYOK = "czyOk";
		public static final String POSESJE_KOLEJNOSC = "kolejnosc";
		public static final String POSESJE_DL_GEOGR = "dl_geogr";
		public static final String POSESJE_SZER_GEOGR = "szer_geogr";
		public static final String POSESJE_ILOSCPOJEMNIKOW = "ilosc_pojemnikow";		
		public static final String POSESJE_TYPPOJEMNIKA = "typ_pojemnika";
		public static final String POSESJE_NRREKORDU = "nr_rekordu";
		public static final String POSESJE_IDLISTY = "id_listy";
		public static final String POSESJE_POJEMNOSC = "pojemnosc";
		public static final String POSESJE_KOLEJ1 = "kolej1";
		public static final String POSESJE_OPISKOL = "opis_kol";
		public static final String POSESJE_TYPWYDWORK1 = "poj_wyd_work1";
		public static final String POSESJE_ILOSCWYDWORK1 = "ilosc_wyd_work1";
		public static final String POSESJE_TYPZABRWORK1 = "poj_zabr_work1";
		public static final String POSESJE_ILOSCZABRWORK1 = "ilosc_zabr_work1";
		public static final String POSESJE_TYPWYDWORK2 = "poj_wyd_work2";
		public static final String POSESJE_ILOSCWYDWORK2 = "ilosc_wyd_work2";
		public static final String POSESJE_TYPZABRWORK2 = "poj_zabr_work2";
		public static final String POSESJE_ILOSCZABRWORK2 = "ilosc_zabr_work2";
		public static final String POSESJE_TYPWYDWORK3 = "poj_wyd_work3";
		public static final String POSESJE_ILOSCWYDWORK3 = "ilosc_wyd_work3";
		public static final String POSESJE_TYPZABRWORK3 = "poj_zabr_work3";
		public static final String POSESJE_ILOSCZABRWORK3 = "ilosc_zabr_work3";
		public static final String POSESJE_TYPWYDWORK4 = "poj_wyd_work4";
		public static final String POSESJE_ILOSCWYDWORK4 = "ilosc_wyd_work4";
		public static final String POSESJE_TYPZABRWORK4 = "poj_zabr_work4";
		public static final String POSESJE_ILOSCZABRWORK4 = "ilosc_zabr_work4";
		public static final String POSESJE_TYPWYDWORK5 = "poj_wyd_work5";
		public static final String POSESJE_ILOSCWYDWORK5 = "ilosc_wyd_work5";
		public static final String POSESJE_TYPZABRWORK5 = "poj_zabr_work5";
		public static final String POSESJE_ILOSCZABRWORK5 = "ilosc_zabr_work5";
		public static final String POSESJE_ILOSCZABR = "ilosc_zabranych";
		public static final String POSESJE_UniqueIDLISTY = "unique_id_listy";
		public static final String POSESJE_KOLEJ2 = "kolej2";
		public static final String RFID = "rfid";
		public static final String POSESJE_IDGMINY = "b_id_gm";
		public static final String NIEZAMIESZKALA = "niezam";
		public static final String TYPK2LIMIT = "typk2limit";
		public static final String POSESJE_UWAGI = "uwagi";
		public static final String ILOSC_MAX = "ilosc_max";
		public static final String OSOBA_NIE_SEGREGUJE = "os_nie_seg";
		public static final String MODIFIED_DATE = "modified";
		public static final String NR_WEWN = "nr_wewn";
		public static final String NR_ZLEC = "nr_zlec";
		public static final String NRKOMP = "nr_komp";
		public static final String CREATED_DATE		= "created";
		public static final String DEFAULT_SORT_ORDER = MODIFIED_DATE + " DESC";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		/**
		 * Path /posesje2 with the query groupBy=ulica. Its value again equals this holder's
		 * POSESJE_ULICA, so only the query parameter separates it from CONTENT_URI.
		 */
		public static final Uri CONTENT_URI_GROUPBY = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME + "?groupBy=ulica");
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smieciarka." + TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smieciarka." + TABLE_NAME;
	}

	/**
	 * Mostly repeats the posesje column strings and adds _idpos. Its course column is spelled
	 * id_kursu, and it has a single CONTENT_URI with no special variants.
	 */
	public static final class PosesjeHistoriaTMD implements BaseColumns 
	{
		public static final String TABLE_NAME = "posesje_historia";
		public static final String POSESJE_KODSAM = "kod_sam";
		public static final String POSESJE_IDPOS = "id_posesji";
		public static final String POSESJE_MIASTO = "miasto";
		public static final String POSESJE_ULICA = "ulica";
		public static final String POSESJE_NAZWAKTH = "nazwa_kth";
		public static final String POSESJE_NRDOMU = "nr";
		public static final String POSESJE_INFORMACJA = "informacja";
		public static final String POSESJE_CZYOK = "czyOk";
		public static final String POSESJE_KOLEJNOSC = "kolejnosc";
		public static final String POSESJE_DL_GEOGR = "dl_geogr";
		public static final String POSESJE_SZER_GEOGR = "szer_geogr";
		public static final String POSESJE_ILOSCPOJEMNIKOW = "ilosc_pojemnikow";
		public static final String POSESJE_TYPPOJEMNIKA = "typ_pojemnika";
		public static final String POSESJE_NRREKORDU = "nr_rekordu";
		public static final String POSESJE_POJEMNOSC = "pojemnosc";
		public static final String POSESJE_KOLEJ1 = "kolej1";
		public static final String POSESJE_OPISKOL = "opis_kol";
		public static final String POSESJE_TYPWYDWORK1 = "poj_wyd_work1";
		public static final String POSESJE_ILOSCWYDWORK1 = "ilosc_wyd_work1";
		public static final String POSESJE_TYPZABRWORK1 = "poj_zabr_work1";
		public static final String POSESJE_ILOSCZABRWORK1 = "ilosc_zabr_work1";
		public static final String POSESJE_TYPWYDWORK2 = "poj_wyd_work2";
		public static final String POSESJE_ILOSCWYDWORK2 = "ilosc_wyd_work2";
		public static final String POSESJE_TYPZABRWORK2 = "poj_zabr_work2";
		public static final String POSESJE_ILOSCZABRWORK2 = "ilosc_zabr_work2";
		public static final String POSESJE_TYPWYDWORK3 = "poj_wyd_work3";
		public static final String POSESJE_ILOSCWYDWORK3 = "ilosc_wyd_work3";
		public static final String POSESJE_TYPZABRWORK3 = "poj_zabr_work3";
		public static final String POSESJE_ILOSCZABRWORK3 = "ilosc_zabr_work3";
		public static final String POSESJE_TYPWYDWORK4 = "poj_wyd_work4";
		public static final String POSESJE_ILOSCWYDWORK4 = "ilosc_wyd_work4";
		public static final String POSESJE_TYPZABRWORK4 = "poj_zabr_work4";
		public static final String POSESJE_ILOSCZABRWORK4 = "ilosc_zabr_work4";
		public static final String POSESJE_TYPWYDWORK5 = "poj_wyd_work5";
		public static final String POSESJE_ILOSCWYDWORK5 = "ilosc_wyd_work5";
		public static final String POSESJE_TYPZABRWORK5 = "poj_zabr_work5";
		public static final String POSESJE_ILOSCZABRWORK5 = "ilosc_zabr_work5";
		public static final String POSESJE_ILOSCZABR = "ilosc_zabranych";
		public static final String POSESJE_UniqueIDLISTY = "unique_id_listy";
		public static final String POSESJE_KOLEJ2 = "kolej2";
		public static final String POSESJE_IDLISTY = "id_listy";
		/**
		 * id_kursu here versus id_kursu2 in PosesjeTMD: same constant name, different column
		 * string.
		 */
		public static final String POSESJE_IDKURSU = "id_kursu";
		public static final String POSESJE_IDGMINY = "b_id_gm";
		public static final String POSESJE_NRREJ = "nr_rej";
		public static final String POSESJE_UWAGI = "uwagi";
		public static final String MODIFIED_DATE = "modified";
		public static final String CREATED_DATE		= "created";
		public static final String WYSLANO = "wyslano";
		/**
		 * _idpos, id_posesji above and BaseColumns._ID (_id) are three different strings, so each
		 * names its own column.
		 */
		public static final String _IDPOS = "_idpos";
		public static final String POSESJE_ZESLOWNIKAPOSESJI = "slownik_pos";
		public static final String POSESJE_ZESLOWNIKAULIC = "slownik_uli";
		public static final String INFO_KURS = "info_kurs";
		public static final String PHOTOS_CNT = "photos_cnt";
		public static final String POSESJE_GPS_SENT = "gps_sent";
		public static final String SPECIAL_NRDOMU_INT = "special_nrdomu_int";
		public static final String SPECIAL_NRDOMU_STR	= "special_nrdomu_str";
		public static final String GODZ_WYK = "godz_wyk";
		public static final String SPECIAL_POJEMNOSC = "special_pojemnosc";
		public static final String SPECIAL_SUM_ZABR = "special_sum_zabr";
		public static final String SPECIAL_SUM_WYD = "special_sum_wyd";
		public static final String DEFAULT_SORT_ORDER = MODIFIED_DATE + " DESC";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		/**
		 * Where the private constructor sits has no effect. Static fields still initialize in
		 * textual order, and this class never calls the constructor.
		 */
		private PosesjeHistoriaTMD() {}
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smieciarka." + TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smieciarka." + TABLE_NAME;
	}
	
	/**
	 * OdpadyTMD sorts by kod_odpadu. With no direction given, SQL sorts ascending, so the lowest
	 * code comes first.
	 */
	public static final class OdpadyTMD implements BaseColumns 
	{
		public static final String TABLE_NAME = "odpady";
		public static final String ODPADY_NAZWA_PELNA = "nazwa_pelna";
		public static final String ODPADY_KODODPADU = "kod_odpadu";
		public static final String ODPADY_NAZWA_SKROT = "nazwa_skrot";
		public static final String ODPADY_POKAZ = "pokaz";
		public static final String MODIFIED_DATE = "modified";
		/**
		 * kod_odpadu is the same string as FrakcjeTMD.WORKI_IDODPADU and KursySkladTMD.KODODPADU.
		 */
		public static final String DEFAULT_SORT_ORDER = ODPADY_KODODPADU;
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		private OdpadyTMD() {}
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smieciarka." + TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smieciarka." + TABLE_NAME;
	}
	
	/**
	 * Sorted by kod ascending, since the sort clause has no direction.
	 */
	public static final class SkladowiskaTMD implements BaseColumns 
	{
		public static final String TABLE_NAME = "skladowiska";
		public static final String SKLADOWISKA_NAZWA_PELNA = "nazwa_pelna";
		public static final String SKLADOWISKA_KOD = "kod";
		public static final String SKLADOWISKA_NAZWA_SKROT = "nazwa_skrot";
		public static final String MODIFIED_DATE = "modified";
		public static final String DEFAULT_SORT_ORDER = SKLADOWISKA_KOD;
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		private SkladowiskaTMD() {}
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smieciarka." + TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smieciarka." + TABLE_NAME;
	}
	
	/**
	 * The table name is worki, so the URI ends in /worki and the MIME types end in .worki.
	 */
	public static final class FrakcjeTMD implements BaseColumns 
	{
		public static final String TABLE_NAME = "worki";
		/**
		 * The constant named WORKI_IDODPADU holds kod_odpadu, and WORKI_KODODPADU on the next line
		 * holds kododp_new; go by the strings when picking one. The default sort below uses
		 * kod_odpadu, ascending.
		 */
		public static final String WORKI_IDODPADU = "kod_odpadu";
		public static final String WORKI_KODODPADU = "kododp_new";
		public static final String WORKI_NAZWA = "nazwa";
		public static final String WORKI_KOLOR = "kolor";
		public static final String WORKI_TYPPOJEMNIKA = "typ_poj";
		public static final String MODIFIED_DATE	= "modified";
		public static final String DEFAULT_SORT_ORDER = WORKI_IDODPADU;
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		private FrakcjeTMD() {}
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smieciarka." + TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smieciarka." + TABLE_NAME;
	}

	public static final class PojemnikiTMD implements BaseColumns 
	{
		public static final String TABLE_NAME = "pojemniki";
		public static final String POJEMNIKI_KOLEJNOSC = "kolejnosc";
		public static final String POJEMNIKI_TYP = "typ_pojemnika";
		public static final String POJEMNIKI_POJEMNOSC = "pojemnosc";
		public static final String POJEMNIKI_POKAZ = "pokaz";
		public static final String MODIFIED_DATE	= "modified";
		/**
		 * Uses the qualified name of its own constant, so the value is simply kolejnosc, and rows
		 * sort by it in ascending order.
		 */
		public static final String DEFAULT_SORT_ORDER = PojemnikiTMD.POJEMNIKI_KOLEJNOSC;
		public static final String OPIS = "opis";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		
		private PojemnikiTMD() {}
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smieciarka." + TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smieciarka." + TABLE_NAME;
	}
	
	/**
	 * kursysklad sorts by godzina ascending. Its only extra URI is the bare segment special.
	 */
	public static final class KursySkladTMD implements BaseColumns 
	{
		public static final String TABLE_NAME = "kursysklad";
		public static final String KODSAM = "kod_sam";
		public static final String NR_LISTY = "nr_listy";
		public static final String SKLADOWISKO = "kod_skladowiska";
		/**
		 * kod_odpadu and, further down, waga each have one unsuffixed column plus suffixes 1 to 5.
		 * Worked: suffix 2 gives kod_odpadu2 and waga2.
		 */
		public static final String KODODPADU = "kod_odpadu";
		public static final String KODODPADU1 = "kod_odpadu1";
		public static final String KODODPADU2 = "kod_odpadu2";
		public static final String KODODPADU3 = "kod_odpadu3";
		public static final String KODODPADU4 = "kod_odpadu4";
		public static final String KODODPADU5 = "kod_odpadu5";
		public static final String WAGA1 = "waga1";
		public static final String WAGA2 = "waga2";
		public static final String WAGA3 = "waga3";
		public static final String WAGA4 = "waga4";
		public static final String WAGA5 = "waga5";
		public static final String WAGA = "waga";
		public static final String LICZNIK = "licznik";
		public static final String GODZINA = "godzina";
		public static final String IDGMINY = "b_id_gm";
		/**
		 * uniq_id is not the same string as unique_id_listy in trasy and posesje.
		 */
		public static final String UNIQUE_ID = "uniq_id";
		/**
		 * sent and wyslano are two separate columns in this table.
		 */
		public static final String SENT = "sent";
		public static final String WYSLANO = "wyslano";
		public static final String DEFAULT_SORT_ORDER = GODZINA;
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		public static final Uri CONTENT_URI_special = Uri.parse("content://" + AUTHORITY + "/special");
		private KursySkladTMD() {}
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smieciarka." + TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smieciarka." + TABLE_NAME;
	}
	
	/**
	 * Here and in CarsTMD the modified column constant is called MODIFIED, while other holders
	 * call it MODIFIED_DATE; the string is modified in each case.
	 */
	public static final class KierowcyTMD implements BaseColumns 
	{
		private KierowcyTMD() {}
		public static final String TABLE_NAME = "kierowcy";
		public static final String KIEROWCA = "kierowca";
		public static final String NAZWA = "nazwa";
		public static final String NR_KIEROW = "nr_kierow";
		public static final String MODIFIED = "modified";
		public static final String ADDEDTOBASE = "added";
		/**
		 * SQLite matches column names without regard to case, so _ID here sorts by
		 * BaseColumns._ID, the _id column, lowest first.
		 */
		public static final String DEFAULT_SORT_ORDER = "_ID ASC";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smieciarka." + TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smieciarka." + TABLE_NAME;
	}
	/**
	 * kierowca is the same string as KierowcyTMD.KIEROWCA, and kod_sam matches trasy, posesje and
	 * kursysklad. A join with those tables needs qualified names.
	 */
	public static final class CarsTMD implements BaseColumns 
	{
		private CarsTMD() {}
		public static final String TABLE_NAME = "cars";
		public static final String NRREJ = "nr_rej";
		public static final String KIEROWCA = "kierowca";
		public static final String MODIFIED = "modified";
		public static final String ADDEDTOBASE = "added";
		public static final String KODSAM = "kod_sam";
		public static final String LADOWACZ1 = "ladow1";
		public static final String LADOWACZ2 = "ladow2";
		public static final String LADOWACZ3 = "ladow3";
		public static final String DEFAULT_SORT_ORDER = "_ID ASC";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smieciarka." + TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smieciarka." + TABLE_NAME;
	}
	public static final class ErrorsTMD implements BaseColumns 
	{
		private ErrorsTMD() {}
		public static final String TABLE_NAME = "errors";
		public static final String TYPE = "type";
		public static final String SERIAL = "serial";
		public static final String FUNCTION = "function";
		public static final String ERROR = "error";
		/**
		 * In this table the value is kodsam, with no underscore, unlike kod_sam in trasy, posesje,
		 * kursysklad and cars. Using another holder's KODSAM against errors would name a column
		 * this holder does not declare.
		 */
		public static final String KODSAM = "kodsam";
		public static final String TIME = "time";
		public static final String VERSION = "version";
		/**
		 * This table names its flag column send, while kursysklad, gps_track and rfid use sent.
		 */
		public static final String SEND = "send";
		public static final String TAG = "tag";
		public static final String WRONG = "wrong";
		public static final String DEFAULT_SORT_ORDER = "_ID ASC";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smieciarka." + TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smieciarka." + TABLE_NAME;
	}
	public static final class GpsTMD implements BaseColumns 
	{
		private GpsTMD() {}
		public static final String TABLE_NAME = "gps";
		/**
		 * The value here is idpos, while DisorderTMD.IDPOS under the same constant name is
		 * id_posesji.
		 */
		public static final String IDPOS = "idpos";
		public static final String NRPOS = "nrpos";
		public static final String TIME = "time";
		public static final String LAT = "lat";
		public static final String LON = "lon";
		/**
		 * lat_puwg and lon_puwg are columns separate from lat and lon.
		 */
		public static final String LATPUWG = "lat_puwg";
		public static final String LONPUWG = "lon_puwg";
		public static final String TEXT = "text";
		public static final String DEFAULT_SORT_ORDER = "_ID ASC";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smieciarka." + TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smieciarka." + TABLE_NAME;
	}

	public static final class GpsTrackTMD implements BaseColumns 
	{
		private GpsTrackTMD() {}
		public static final String TABLE_NAME = "gps_track";
		/**
		 * sendstr and sent are separate columns. The time, lat and lon strings repeat those in
		 * GpsTMD, so a join between gps and gps_track must qualify them.
		 */
		public static final String SENDSTRING = "sendstr";
		public static final String TIME = "time";
		public static final String LAT = "lat";
		public static final String LON = "lon";
		public static final String SENT = "sent";
		public static final String DEFAULT_SORT_ORDER = "_ID ASC";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smieciarka." + TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smieciarka." + TABLE_NAME;
	}

	public static final class DisordersDictionaryTMD implements BaseColumns 
	{
		private DisordersDictionaryTMD() {}
		public static final String TABLE_NAME = "disordersdic";
		public static final String DISORDERTYPE = "dis_type";
		/**
		 * The constant is named ORDER but its column is dis_order. Unlike the bare keyword ORDER,
		 * that name needs no quoting in SQL.
		 */
		public static final String ORDER = "dis_order";
		public static final String DISORDERTEXT = "dis_text";
		public static final String MODIFIED_DATE	= "modified";
		public static final String DEFAULT_SORT_ORDER = "_ID ASC";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smieciarka." + TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smieciarka." + TABLE_NAME;
	}
	public static final class DisorderTMD implements BaseColumns 
	{
		private DisorderTMD() {}
		public static final String TABLE_NAME = "disorders";
		/**
		 * id_posesji here matches PosesjeTMD.POSESJE_IDPOS, so disorders and posesje share that
		 * column string.
		 */
		public static final String IDPOS = "id_posesji";
		public static final String NRLISTY = "nr_listy";
		public static final String BADCOUNT = "bad_count";
		public static final String BADTYPE = "bad_type";
		public static final String BADSEGREGATION = "bad_seg";
		public static final String BADACCESS = "bad_access";
		public static final String TXT_BT = "txt_bt";
		public static final String TXT_BS = "txt_bs";
		public static final String TXT_BC = "txt_bc";
		public static final String TXT_BA = "txt_ba";
		public static final String DEFAULT_SORT_ORDER = "_ID ASC";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smieciarka." + TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smieciarka." + TABLE_NAME;
	}
	
	/**
	 * Two id columns beside the _id that BaseColumns adds. Rows sort by _id ascending by default.
	 */
	public static final class CurrentEventsTableMetaData implements BaseColumns 
	{
		private CurrentEventsTableMetaData() {
		}
		public static final String TABLE_NAME = "curr_events";
		public static final String CE_ACTUAL_ID = "id_actual";
		public static final String CE_TRASY_ACTUAL_ID = "id_trasy_actual";
		public static final String DEFAULT_SORT_ORDER = "_ID ASC";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smieciarka." + TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smieciarka." + TABLE_NAME;
	}
	
	
	public static final class DriverNotesDictionaryTableMetaData implements BaseColumns 
	{
		private DriverNotesDictionaryTableMetaData() {
		}
		public static final String TABLE_NAME = "driver_notes_dic";
		/**
		 * note_id is a column of its own, separate from the _id row key. Rows sort by text_short
		 * ascending by default.
		 */
		public static final String DIC_DRIVER_NOTE_ID = "note_id";
		public static final String DIC_DRIVER_NOTE_TEXTSHORT = "text_short";
		public static final String DIC_DRIVER_NOTE_TEXTLONG = "text_long";
		public static final String DEFAULT_SORT_ORDER = DIC_DRIVER_NOTE_TEXTSHORT;
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smieciarka." + TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smieciarka." + TABLE_NAME;
	}
	
	public static final class SlownikPosesjiTMD implements BaseColumns 
	{
		private SlownikPosesjiTMD() {}
		public static final String TABLE_NAME = "slownik_posesji";
		public static final String SLOW_POS_IDPOS = "id_posesji";
		public static final String SLOW_POS_MIASTO = "miasto";
		public static final String SLOW_POS_ULICA = "ulica";
		public static final String SLOW_POS_NAZWA_SKR = "nazwa_skr";
		/**
		 * This table's column is nrdomu, while the posesje tables use nr.
		 */
		public static final String SLOW_POS_NRDOMU = "nrdomu";
		public static final String MODIFIED_DATE	= "modified";
		public static final String DEFAULT_SORT_ORDER = SLOW_POS_MIASTO;
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smieciarka." + TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smieciarka." + TABLE_NAME;
	}
	
	public static final class SlownikUlicTMD implements BaseColumns 
	{
		private SlownikUlicTMD() {}
		public static final String TABLE_NAME = "slownik_ulic";
		public static final String SLOW_ULIC_MIASTO = "miasto";
		public static final String SLOW_ULIC_ULICA = "ulica";
		public static final String SLOW_ULIC_UIDGMINY = "uid_gminy";
		public static final String SLOW_ULIC_GMINA = "gmina";
		public static final String SLOW_ULIC_IDULICY = "id_ulicy";
		public static final String MODIFIED_DATE	= "modified";
		/**
		 * Sorted by miasto ascending.
		 */
		public static final String DEFAULT_SORT_ORDER = SLOW_ULIC_MIASTO;
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smieciarka." + TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smieciarka." + TABLE_NAME;
	}

	/**
	 * Repeats the SLOW_POS_ constant names and strings of SlownikPosesjiTMD and adds nr_komp. Code
	 * written for those slownik_posesji columns names the same columns when switched to this
	 * holder.
	 */
	public static final class SlownikFirmTMD implements BaseColumns 
	{
		private SlownikFirmTMD() {}
		public static final String TABLE_NAME = "slownik_firm";
		public static final String SLOW_POS_IDPOS = "id_posesji";
		public static final String SLOW_POS_MIASTO = "miasto";
		public static final String SLOW_POS_ULICA = "ulica";
		public static final String SLOW_POS_NAZWA_SKR = "nazwa_skr";
		public static final String SLOW_POS_NRDOMU = "nrdomu";
		public static final String SLOW_POS_NRKOMP = "nr_komp";
		public static final String MODIFIED_DATE	= "modified";
		public static final String DEFAULT_SORT_ORDER = SLOW_POS_MIASTO;
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smieciarka." + TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smieciarka." + TABLE_NAME;
	}

	/**
	 * baza_zdjec rows sort by the column string id by default.
	 */
	public static final class PhotoBaseTMD implements BaseColumns
	{
		private PhotoBaseTMD() {}
		public static final String TABLE_NAME = "baza_zdjec";
		public static final String PHOTO_IDLIST = "id_listy";
		public static final String PHOTO_IDPOS = "id_posesji";
		public static final String PHOTO_FILENAME = "filename";
		public static final String PHOTO_DATE = "date";
		public static final String WYSLANO		= "wyslano";
		public static final String WYSLANO_WWW		= "wyslano_www";
		public static final String RUOM_IDPOS		= "ruom_id";
		public static final String DEFAULT_SORT_ORDER = "id";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		/**
		 * These MIME types use the vendor part vnd.smieciarkaphoto. rather than vnd.smieciarka.;
		 * worked: vnd.android.cursor.dir/vnd.smieciarkaphoto.baza_zdjec.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smieciarkaphoto." + TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smieciarkaphoto." + TABLE_NAME;
	}

	public static final class RFidTMD implements BaseColumns 
	{
		private RFidTMD() {}
		/**
		 * The table and its RFID column share the string rfid, as does PosesjeTMD.RFID, so a query
		 * such as rfid.rfid keeps the column unambiguous.
		 */
		public static final String TABLE_NAME = "rfid";
		public static final String RFID = "rfid";
		public static final String FIX_TIME = "fix_time";
		public static final String PROP_JOINED = "propjoined";
		public static final String JOIN_TIME = "join_time";
		public static final String JOINED = "joined";
		public static final String SENT = "sent";
		public static final String DEFAULT_SORT_ORDER = "_ID ASC";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smieciarka." + TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smieciarka." + TABLE_NAME;
	}
	public static final class UstawieniaTableMetaData implements BaseColumns 
	{
		public static final String TABLE_NAME = DANE_TABLE_NAME;
		public static final String USTAWIENIA_COMPORT = "com_port";
		public static final String USTAWIENIA_GPS = "gps";
		public static final String USTAWIENIA_KODSAM = "kod_samochodu";
		public static final String USTAWIENIA_URL = "url";
		public static final String USTAWIENIA_HASLO = "haslo";
		public static final String USTAWIENIA_DNINAPRZOD = "dni_naprzod";
		public static final String USTAWIENIA_JUMPNEXT = "przeskocz";
		public static final String USTAWIENIA_AKTUALIZUJ_SLOWNIKI = "czy_aktu_slow";
		public static final String USTAWIENIA_POKAZWORKI = "pokaz_worki";
		public static final String USTAWIENIA_PODPOWIADAJ_POJEMNIK = "podpow_poj";
		public static final String USTAWIENIA_SPRAWDZ_KURS_SKLAD = "spr_kurs_sklad";
		public static final String USTAWIENIA_WYDAJ_ZABIERZ = "wydaj_zabierz";
		public static final String FTP_AUTHORIZATION = "ftp_author";
		public static final String FTP_IP = "ftp_ip";
		public static final String FTP_DIRECTORY = "ftp_directory";
		public static final String FTP_USER = "ftp_user";
		public static final String MODIFIED_DATE = "modified";
		public static final String CREATED_DATE	= "created";
		/**
		 * modified DESC, the same default order as trasy and posesje.
		 */
		public static final String DEFAULT_SORT_ORDER = MODIFIED_DATE + " DESC";
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/" + TABLE_NAME);
		private UstawieniaTableMetaData() {
		}
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.smieciarka." + TABLE_NAME;
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.smieciarka." + TABLE_NAME;
	}

}
