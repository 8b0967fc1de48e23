/*
 * Builds the SQL text for a log table that stores timestamped messages tagged with a type and a
 * route date and number, plus a sent flag. Inserts write sent as 0, getNotSentLogsQuery picks rows
 * whose flag is not 1, and both read queries turn the stored millisecond timestamps into local
 * date-time strings.
 */
package pl.welvilor.TablesObjects;

public class LogTable {
	public final static String TABLE_NAME = "log";

	public final static String type = "type";
	public final static String message = "message";
	public final static String writeTimestamp = "writetimestamp";

	public final static String routeDate = "routedate";
	public final static String routeNumber = "routenumber";

	public final static String sent = "sent";

	/**
	 * Both inserts below fill values by position without naming columns, so they depend on the
	 * column order set here.
	 */
	private final static String createQuery = 

			"CREATE TABLE " + TABLE_NAME
					+ " ("
					+ writeTimestamp
					+ " INTEGER DEFAULT \"\", "
					+ message
					+ " TEXT NOT NULL DEFAULT \"\", "
					+ type
					+ " TEXT NOT NULL DEFAULT \"\", "
					+ routeDate
					+ " INTEGER DEFAULT \"\", "
					+ routeNumber+ " TEXT NOT NULL DEFAULT \"\", "
					+ sent+ " INTEGER DEFAULT 0"

					+ " )";

	public static String getCreateQuery() {
		return createQuery;
	}


	
	/**
	 * The five placeholders bind in this order: timestamp, message, type, route date, route
	 * number; sent is written as 0.
	 */
	public static String getInsertQueryCompiled(){
		return "insert into " + TABLE_NAME + " values(" 
				+ "   " + "?" + ", " //writestamp
				+ "?" + ", " //message
				+ "?" + ", " //type
				+ "?" + ", " //routedate
				+ "?"  //routenumber
				+ ", 0" //sent
				+ " )";
	}
	
	
	
	public static String getInsertQuery(long writetimeStamp,
			TrasaObject trasaObj, String message, String type) {
		return "insert into " + TABLE_NAME + " values(" 
				+ writetimeStamp + ","
				+ toSqlLiteral(message) + ","
				+ toSqlLiteral(type) + ","
				+ toSqlLiteral(trasaObj.routeDate) + ","
				+ toSqlLiteral(trasaObj.routeNumber)
				+ "," + "0"
				+ " )";
	}

	/**
	 * Wraps the value in single quotes and doubles each quote inside it, so it's becomes 'it''s';
	 * a null value becomes the text 'null'.
	 */
	private static String toSqlLiteral(Object value) {
		return "'" + String.valueOf(value).replace("'", "''") + "'";
	}
	
	
	
	public static String getDeleteOlderThenQuery(long olderThenTimestamp){
		return "delete from "+LogTable.TABLE_NAME
				+" where "
				+LogTable.writeTimestamp+" < "+olderThenTimestamp;
	}


	public static String getLogsForTrasaQuery(TrasaObject trasaObj) {
		
		// Dividing by 1000 turns milliseconds into seconds for unixepoch, so a stored 1500 becomes
		// second 1 and the fraction is dropped; rowid is exposed as _id.
		return "select rowid  as _id , "
                +"strftime('%Y-%m-%d %H:%M:%S',datetime("+writeTimestamp+"/1000, 'unixepoch', 'localtime'))  as "+writeTimestamp
                +", "+message+", "+type
                +" from "+TABLE_NAME		
		        +" where "+routeDate+" = "+trasaObj.routeDate+" and "+routeNumber+" = "+toSqlLiteral(trasaObj.routeNumber);
	}



	/**
	 * A negative limitNo gives an SQLite LIMIT with no bound, and rows whose sent is NULL fail the
	 * != 1 test.
	 */
	public static String getNotSentLogsQuery(int limitNo) {
		return "select rowid  as _id , "
                +"strftime('%Y-%m-%d %H:%M:%S',datetime("+writeTimestamp+"/1000, 'unixepoch', 'localtime'))  as "+writeTimestamp
                +", "+message+", "+type
                +" from "+TABLE_NAME		
		        +" where "+sent+" != 1 "
				+" LIMIT "+limitNo;

	}


	

}
