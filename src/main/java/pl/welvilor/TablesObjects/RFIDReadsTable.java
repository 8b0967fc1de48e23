/*
 * Builds the SQL text for a table of RFID chip reads, holding one row per route date, route number
 * and chip with its first and last write times, a read count and a position. A first read goes
 * through an insert or ignore that sets both times to the same value and the count to 1. A
 * repeated read is dropped by that insert and counted by the update, which adds one to the count
 * and moves the last time. The ignore only takes effect under the unique index from
 * getCreateIndexQuery; without it nothing conflicts and each repeat adds a new row.
 */
package pl.welvilor.TablesObjects;

public class RFIDReadsTable {
	public final static String TABLE_NAME = "readsrfid";

	public final static String routeDate = "date";
	public final static String routeNumber = "routenumber";
	public final static String chipNumber = "chipnumber";
	public final static String chipWriteFirstTimestamp = "chipwritefirsttimestamp";
	public final static String chipWriteLastTimestamp = "chipwritelasttimestamp";
	public final static String readCnt = "readcount";
	public final static String gpsLong = "gpslong";
	public final static String gpsLat = "gpslat";
	public final static String gotBy = "gotby";

	/**
	 * The inserts name no columns, so their values must follow this column order.
	 */
	private final static String createQuery = "CREATE TABLE " + TABLE_NAME
			+ " (" + routeDate + " INTEGER NOT NULL DEFAULT \"\", "
			+ routeNumber + " TEXT NOT NULL DEFAULT \"\", " + chipNumber
			+ " TEXT NOT NULL DEFAULT \"\", " + chipWriteFirstTimestamp
			+ " INTEGER DEFAULT \"\", " + chipWriteLastTimestamp
			+ " INTEGER DEFAULT \"\", " + readCnt + " INTEGER DEFAULT 0, "
			+ gpsLong + " TEXT DEFAULT \"\", " + gpsLat
			+ " TEXT DEFAULT \"\", " + gotBy + " TEXT DEFAULT \"\" )";

	private final static String deleteQuery = "DELETE FROM " + TABLE_NAME;
	public final static String indexName = "unikreads" + RFIDReadsTable.TABLE_NAME;
			public static String getCreateQuery() {
			return createQuery;
			}


			/**
			 * Readcount is the literal 1, so the eight placeholders bind as date, route number,
			 * chip, first time, last time, longitude, latitude, gotby.
			 */
			public static String getInsertQueryToCompile() {
			return " insert or ignore into "
			+ TABLE_NAME
			+ " values(" 
			+ "?" + "," //date
			+ "?" + "," //no_trasy
			+ "?" + "," //chip_num
			+ "?" + "," //write time1
			+ "?" + "," //write time2
			+ "1" + "," //readcount
			+ "?" + "," //long
			+ "?" + "," //lat
			+ "?" //got by
			+ ")";
			}
			/**
			 * The four placeholders bind as the new last time, then the date, route number and
			 * chip that pick the row.
			 */
			public static String getUpdateQueryToCompile() {
			return "update " + TABLE_NAME
			+ " set " + chipWriteLastTimestamp
			+ " = " + "?" + " "
			+ " , "+ readCnt +" = "+readCnt+"+1"
			+ " where "
			+ routeDate + " = "+ "?" + "  and "
			+ routeNumber + " =  "+ "?" + " and "
			+ chipNumber + " = " + "?"
 			+ " ";
			}
						
			public static String getInsertQuery(long routeDate, String routeNo,
			String chipNumber, long date, String gpsLong, String gpsLat,
			String gotBy) {
			// The date argument fills both the first and the last time columns, so a new row
			// starts with the two times equal.
			return " insert or ignore into " + TABLE_NAME + " values(" + ""
			+ routeDate + "," + toSqlLiteral(routeNo) + ","
			+ toSqlLiteral(chipNumber) + "," + date + "," + date + "," + "1"
			+ "," + toSqlLiteral(gpsLong) + "," + toSqlLiteral(gpsLat)
			+ "," + toSqlLiteral(gotBy) + ")";
			}

			private static String toSqlLiteral(Object value) {
			return "'" + String.valueOf(value).replace("'", "''") + "'";
			}
							
							
							
							public static String getUpdateQuery(long routeDate, String routeNo,
							String chipNumber, long date) {
							return "update " + TABLE_NAME
							+ " set " + chipWriteLastTimestamp
							+ " = " + date
							+ " , "+ readCnt +" = "+readCnt+"+1"
							+ " where "
							+ RFIDReadsTable.routeDate + " = " + "" + routeDate + "" + " and "
							+ routeNumber + " = " + toSqlLiteral(routeNo) + " and "
							+ RFIDReadsTable.chipNumber + " = " + toSqlLiteral(chipNumber);
							}

							/**
							 * Formats both millisecond times as local date-time strings and
							 * exposes the chip number as _id and the read count as cnt.
							 */
							public static String getTrasaReadsSummary(TrasaObject trasaObj) {
							return "select "+chipNumber+" as _id"
							+ " , " + readCnt + " as cnt"
							+ " , strftime('%Y-%m-%d %H:%M:%S',datetime(" + chipWriteFirstTimestamp + "/1000, 'unixepoch', 'localtime'))  as chipwritetimestamp"
							+ " , strftime('%Y-%m-%d %H:%M:%S',datetime(" + chipWriteLastTimestamp + "/1000, 'unixepoch', 'localtime'))  as chipwritetimestamplast" + " "
							+ " from " + TABLE_NAME 
							+ " where " + routeDate + " = " + "" + trasaObj.routeDate + ""
							+ " and " + routeNumber + " = " + toSqlLiteral(trasaObj.routeNumber) + ""
							+ "";
							}

							public static String getTrasaReads(TrasaObject trasaObj) {
							return "select * " 
							+ " from " + TABLE_NAME
							+ " where " + routeDate + " = " + "" + trasaObj.routeDate + ""
							+ " and " + routeNumber + " = " + toSqlLiteral(trasaObj.routeNumber) + ""
							+ "";
							}



							/**
							 * Rows are aged by their first write time; a row whose first time
							 * equals the cutoff is kept.
							 */
							public static String getDeleteOlderThenQuery(long olderThenTimestamp){
							return "delete from "+RFIDReadsTable.TABLE_NAME
							+" where "
							+RFIDReadsTable.chipWriteFirstTimestamp+" < "+olderThenTimestamp;
							}
							
							public static String getDeleteQuery(){
								return deleteQuery;
							}



							/**
							 * If exists lets this run when the index is absent, for example before
							 * it is first created.
							 */
							public static String deleteIndex() {
								return "drop index if exists "+indexName;
							}



							/**
							 * Allows one row per date, route number and chip, which turns a
							 * repeated insert or ignore into a no-op.
							 */
							public static String getCreateIndexQuery() {
								return "CREATE UNIQUE INDEX "+indexName+" ON "+TABLE_NAME+"("
										+routeDate
										+","+routeNumber
										+","+chipNumber
										+")";
							}
}
