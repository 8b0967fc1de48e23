/*
 * Builds the SQL text for a route table holding one row per planned position, identified by route
 * date, route number and planned chip. Planned positions are loaded in bulk by
 * getPopulateWithtDataQuery or one at a time by getInsertQuery. A later chip read marks the
 * matching row through the RFID update queries, which set ifread to 1 and fill the read time,
 * position and read chip number. Those updates match on date, number and chip, and the unique
 * index on those columns limits each update to one row.
 */
package pl.welvilor.TablesObjects;

import java.util.ArrayList;

public class TrasaTable {
	public final static String TABLE_NAME = "route";

	public final static String indexName = "unikroute";

	public final static String routeDate = "date";
	public final static String routeNumber = "routenumber";
	public final static String nr_pos = "nr_pos";
	public final static String chipNumber = "chip_number_plan";
	public final static String gpsLong = "gpslong";
	public final static String gpsLat = "gpslat";
	public final static String ifRead = "ifread";
	public final static String chipWriteTimestamp = "chipwritetimestamp";
	public final static String chipReadNo = "chipread";


	private final static String createQuery = "CREATE TABLE " + TABLE_NAME
			+ " (" + routeDate + " INTEGER NOT NULL DEFAULT \"\", "
			+ routeNumber + " TEXT NOT NULL DEFAULT \"\", " + nr_pos
			+ " INTEGER NOT NULL DEFAULT \"\", " + chipNumber
			+ " TEXT NOT NULL DEFAULT \"\", " + ifRead
			+ " INTEGER DEFAULT \"\", " + chipWriteTimestamp
			+ " INTEGER DEFAULT \"\", " + gpsLong + " TEXT DEFAULT \"\", "
			+ gpsLat + " TEXT DEFAULT \"\", " + chipReadNo
			+ " TEXT NOT NULL DEFAULT \"\" )";
	
	private final static String deleteQuery = "DELETE FROM " + TABLE_NAME;

	
	
	public static String getCreateQuery() {
		return createQuery;
	}


	
	/**
	 * The nine placeholders bind in the order of the column list written before VALUES.
	 */
	public static String getInsertQueryToCompile(){
		return "insert into "
				+ TABLE_NAME
				+ " ("
				+ routeDate
				+ ","
				+ routeNumber
				+ ","
				+ nr_pos
				+ ","
				+ chipNumber
				+ ","
				+ ifRead
				+ ","
				+ chipWriteTimestamp
				+ ","
				+ gpsLong
				+ ","
				+ gpsLat
				+ ","
				+ chipReadNo
				+ ")  VALUES( "
				+ "?" + ","  //routedate
				+ "?" + ","   //routenumber
				+ "?" + ","    //nr_pos
				+ "?" + ","   //chipNumber
				+ "?" + ",  "  //ifread
				+ "?" + ","   //writetimeestmap
				+ "?" + ","   //gpslong
				+ "?" + ","  //gpslat
				+ "?"    //chipreadno
				+ ")";
		
	}
	
	
	
	
	
	/**
	 * The seven placeholders bind as read chip number, write time, latitude, longitude, then the
	 * date, route number and planned chip that pick the row; latitude comes before longitude here.
	 * A read whose chip has no planned row updates nothing.
	 */
	public static String getRFIDReadToDBQueryToCompile(){
		return "update " + TABLE_NAME + " set " + chipReadNo + "= "
				+ "?" + ", " + ifRead + " = " + 1 + ", "
				+ chipWriteTimestamp + " = " + "?" + ", " + gpsLat + "= "
				+ "?" + ", " + gpsLong + "= " + "?" + " where "
				+ routeDate + "= " + "?" + " and " + routeNumber + "= "
				+ "?" + " and " + chipNumber + "= "
				+ "?";
	}
	
	
	public static String getPopulateWithtDataQuery(
			ArrayList<TrasaPositionObject> posectionsList) {
		// Only four columns are written; the others keep their defaults until a read updates them.
		String queryStr = "insert into " + TABLE_NAME + " (" + routeDate
				+ "," + routeNumber + "," + nr_pos + "," + chipNumber
				+ ")";

		// one insert fed by a union of selects, one select per position, grouped in subqueries of
		// at most 500 selects to stay within SQLite's compound select limit
		for (int j = 0; j < posectionsList.size(); j++) {
			// Three positions give select * from (select a union select b union select c); at
			// index 500 the open subquery is closed and a new one starts. Union, not union all,
			// merges identical positions into one row, and an empty list yields only the insert
			// header.
			if (j == 0) {
				queryStr += " select * from (select ";
			} else if (j % 500 == 0) {
				queryStr += ") union select * from (select ";
			} else {
				queryStr += " union select ";
			}
			queryStr += toSqlLiteral(posectionsList.get(j).routeDate)
					+ "," + toSqlLiteral(posectionsList.get(j).routeNumber)
					+ "," + toSqlLiteral(posectionsList.get(j).nr_pos)
					+ "," + toSqlLiteral(posectionsList.get(j).chipNumber);
		}
		if (!posectionsList.isEmpty()) {
			queryStr += ")";
		}
		return queryStr;
	}

	private static String toSqlLiteral(Object value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}

	/**
	 * Builds the same update as the compiled form, but writes the route date as a quoted literal.
	 */
	public static String getRFIDReadToDBQuery(TrasaPositionObject chipObj) {
		return "update " + TABLE_NAME + " set " + chipReadNo + "="
				+ toSqlLiteral(chipObj.chipReadNo) + ", " + ifRead + " = " + 1 + ", "
				+ chipWriteTimestamp + " = " + chipObj.chipWriteTimestamp + ", " + gpsLat + "="
				+ toSqlLiteral(chipObj.gpsLat) + ", " + gpsLong + "="
				+ toSqlLiteral(chipObj.gpsLong) + " where " + routeDate + "="
				+ toSqlLiteral(chipObj.routeDate) + " and " + routeNumber
				+ "=" + toSqlLiteral(chipObj.routeNumber) + " and "
				+ chipNumber + "=" + toSqlLiteral(chipObj.chipNumber);

		
	}

	public static String getInsertQuery(TrasaPositionObject routePos) {
		String queryStr = "";

		String chipRead = getifReadToQuery(routePos.ifRead);

		queryStr += "insert into " + TABLE_NAME + " (" + routeDate + ","
				+ routeNumber + "," + nr_pos + "," + chipNumber + ","
				+ ifRead + "," + chipWriteTimestamp + "," + gpsLong + ","
				+ gpsLat + "," + chipReadNo + ") ";
		// Route date and write time go in as bare numbers and the other values as quoted literals.
		queryStr += " VALUES( " + routePos.routeDate + ","
				+ toSqlLiteral(routePos.routeNumber) + ","
				+ toSqlLiteral(routePos.nr_pos) + ","
				+ toSqlLiteral(routePos.chipNumber) + "," + chipRead + ", "
				+ " " + routePos.chipWriteTimestamp + ","
				+ toSqlLiteral(routePos.gpsLong) + ","
				+ toSqlLiteral(routePos.gpsLat) + ","
				+ toSqlLiteral(routePos.chipReadNo) + ")";

		return queryStr;

	}

	/**
	 * Returns the position number as _id and the stored write time as is, without turning it into
	 * a date string.
	 */
	public static String getTrasaPosesjeReadsSummary(TrasaObject trasaObj) {
		return "select " + nr_pos + " as _id" + " ," + chipWriteTimestamp
				+ " as " + chipWriteTimestamp + ""
				+ " from " + TABLE_NAME
				+ " where " + routeDate + " = " + "" + trasaObj.routeDate
				+ "" + " and " + routeNumber + " = "
				+ toSqlLiteral(trasaObj.routeNumber) + ""
				;

	}

	public static String getifReadToQuery(boolean ifRead) {
		if (ifRead) {
			return "1";
		} else {
			return "0";

		}
	}

	
	/**
	 * Rows are aged by route date rather than by read time; a route dated exactly at the cutoff is
	 * kept.
	 */
	public static String getDeleteOlderThenQuery(long olderThenTimestamp) {
		return "delete from " + TABLE_NAME + " where " + routeDate + " < "
				+ olderThenTimestamp;
	}

	
	
	/**
	 * Matches on route date and number, so the same route number on other dates keeps its rows.
	 */
	public static String getDeleteForTrasaQuery(TrasaObject trasaObj){
		return "delete from "+TABLE_NAME
				+" where "
				+TrasaTable.routeDate+" = "+trasaObj.routeDate+" and "
				+TrasaTable.routeNumber+" = "+toSqlLiteral(trasaObj.routeNumber);
	}


	public static String deleteIndex() {
		return "drop index if exists "+indexName;
	}

	
	/**
	 * A second planned position with the same chip on the same route date and number breaks this
	 * index, and that insert fails.
	 */
	public static String getCreateIndexQuery() {
		return "CREATE UNIQUE INDEX "+indexName+" ON "+TABLE_NAME+"("
				+routeDate
				+","+routeNumber
				+","+chipNumber
				+")";
	}
	
	
	/**
	 * Removes every row but keeps the table and its index.
	 */
	public static String getDeleteQuery(){
		return deleteQuery;
	}
	
		
}
