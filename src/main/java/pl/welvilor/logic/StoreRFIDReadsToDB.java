/*
 * Stores RFID tag reads for the current route in SQLite through DatabaseManager, writing route
 * positions, per-tag read rows and a log table. Reads and asynchronous log entries use statements
 * compiled once. openDataBaseForCompiled must run before the prepare methods, and those must run
 * before handleNewRead or asynchronous logging. The route set by setTrasa or loadTrasaToDb
 * supplies the route date and number for the rows written, and setting it resets both newness
 * checks. Reports and cleanup use their own connections or background threads.
 */
package pl.welvilor.logic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;
import android.util.Log;

import java.util.ArrayList;
import java.util.Date;

import pl.welvilor.TablesObjects.LogTable;
import pl.welvilor.TablesObjects.RFIDReadsTable;
import pl.welvilor.TablesObjects.TrasaObject;
import pl.welvilor.TablesObjects.TrasaPositionObject;
import pl.welvilor.TablesObjects.TrasaTable;
import pl.welvilor.helpers.DataBaseHandler;
import pl.welvilor.helpers.DataHolder;

/**
 * \ingroup DatabaseModule
 * 
 * Handle operations on the database for trasa (route), saves trasa to database, it's reads<br>
 *	It's a facade for storing data to database
 */
public class StoreRFIDReadsToDB extends ManageRFIDReadsForTrasa{

	/**
	 * This connection is shared by all compiled statements. It is null until
	 * openDataBaseForCompiled runs and again after closeDataBaseForCompiled, and the logging paths
	 * check for that.
	 */
	private SQLiteDatabase databaseCompiled;
	
	private SQLiteStatement stmtTrasaTableInsert;
	private SQLiteStatement stmtTrasaTableRFIDReadQuery;
	private SQLiteStatement stmtLogTableInsert;
	private SQLiteStatement stmtRFIDReadsTableInsert;
	private SQLiteStatement stmtRFIDReadsTableUpdate;

	private TrasaObject trasa=new TrasaObject(0L, "");
	public static final String TAG = "StoreRFIDReadsToDB";
	
	/**
	 * This check is separate from isTagNewHandler and only gates the route-table step. Consecutive
	 * reads of the same tag skip that step but are still written to the reads table.
	 */
	IsTagNewHandler_Alternately CheckIfInsertToTrasaTable=new IsTagNewHandler_Alternately(0);

	
	public StoreRFIDReadsToDB(Context context){
		// Gives DatabaseManager a DataBaseHandler for this context; every later database call in
		// this class goes through DatabaseManager.
		DatabaseManager.initializeInstance(new DataBaseHandler(context));
	}
		
	public boolean transferDataToServer(TrasaObject tO){
		SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		
		try {
			
			db.beginTransaction();

			RFIDReadsTable.getTrasaReadsSummary(tO);
			TrasaTable.getTrasaPosesjeReadsSummary(tO);
			LogTable.getLogsForTrasaQuery(tO);
			
	    } catch (Exception e) {
	    	if(DataHolder.getInstance().isDebugMode())
	    		Log.i(TAG, "nieudane usuwanie danych z DB");
	    	
		} finally {
			db.endTransaction();
		}
		
		DatabaseManager.getInstance().closeDatabase();
		
		// Returns true whatever happened in the block, because an exception is only logged in
		// debug mode.
		return true;
		
	}
	
	// SET / GET ================================================================================================================================
	/**
	 * Get current route
	 */
	@Override
	synchronized public TrasaObject getTrasa() {
		return trasa;
	}
	
	/**
	 * Set current route  
	 */
	@Override
	synchronized public void setTrasa(TrasaObject trasa) {
		this.trasa = trasa;
		
		// Both histories are cleared so that the first read of any tag on the new route counts as
		// new and reaches the route table.
		CheckIfInsertToTrasaTable.zeroPreviousReadsHistory();
		isTagNewHandler.zeroPreviousReadsHistory();
	}

	// ------------------------------------------------------------------------------
	/**
	 * Save new read of an RFID tag to database table RFIDReads
	 * @param tid
	 * @param liczbaOdczytow
	 * @return true if RFID chip reads for the first from last poll
	 */
	@Override
	synchronized public boolean handleNewRead(String tid,String liczbaOdczytow) {		
		
		long timeMillis=(new Date()).getTime();	
		TrasaPositionObject tPObject = new TrasaPositionObject(this.getTrasa(), timeMillis, "", "", tid, tid);
		
		// Newness is decided before and apart from the database writes, and it is returned
		// whatever those writes do.
		boolean czyNowy=isTagNewHandler.checkTIDIsNew(tid);
		Log.i("ASDASD",tid+"(handlenewRead " +"ISNEW="+czyNowy);

		
		if (CheckIfInsertToTrasaTable.checkTIDIsNew(tid)){
			
			String queryTempArgs[]=new String[]{
					
						tPObject.chipReadNo,
						Long.toString(tPObject.chipWriteTimestamp),
						tPObject.gpsLat,
						tPObject.gpsLong,
						Long.toString(tPObject.routeDate),
						tPObject.routeNumber,
						tPObject.chipNumber
						};

					
				stmtTrasaTableRFIDReadQuery.clearBindings();
				stmtTrasaTableRFIDReadQuery.bindAllArgsAsStrings(queryTempArgs);
				// Runs the compiled route update for this tag. SQLite's changes() then reports how
				// many rows the last insert, update or delete on this connection changed.
				stmtTrasaTableRFIDReadQuery.executeUpdateDelete();
				 				 
				 String[] argsDla = new String[0]; 
				 Cursor cursor = databaseCompiled.rawQuery("select changes() as affected_row_count;", argsDla); 
				
				 cursor.moveToFirst();
				 int affectedRows = cursor.getInt(0);
				 cursor.close();

				// nadajnika nie ma na trasie - dopisanie nowej pozycji
				if (affectedRows<=0){
					
					TrasaPositionObject finalnieOdczytanyNadajnik=new TrasaPositionObject(tPObject); 
					finalnieOdczytanyNadajnik.chipNumber="";
					finalnieOdczytanyNadajnik.ifRead=true;
					finalnieOdczytanyNadajnik.nr_pos="";

					
					queryTempArgs=new String[]{
							
							Long.toString(tPObject.routeDate),
							tPObject.routeNumber,
							tPObject.nr_pos,
							tPObject.chipNumber,
							TrasaTable.getifReadToQuery(tPObject.ifRead),
							Long.toString(tPObject.chipWriteTimestamp),
							tPObject.gpsLong,
							tPObject.gpsLat,
							tPObject.chipReadNo
					};
					 
				 stmtTrasaTableInsert.clearBindings();
				 stmtTrasaTableInsert.bindAllArgsAsStrings(queryTempArgs);
				 stmtTrasaTableInsert.executeInsert();

				}
				
			}
	
				// Every read, new or not, reaches the reads table. An insert is tried first, and
				// if changes() reports no row, the row with the same route date, route number and
				// chip gets the new timestamp instead.
				String queryTempArgs[]=new String[]{
						Long.toString(tPObject.routeDate),
						tPObject.routeNumber,
						tPObject.chipNumber,
						Long.toString(tPObject.chipWriteTimestamp),
						Long.toString(tPObject.chipWriteTimestamp),
						tPObject.gpsLong,
						tPObject.gpsLat,
						liczbaOdczytow
				};
				 
				stmtRFIDReadsTableInsert.clearBindings();
				stmtRFIDReadsTableInsert.bindAllArgsAsStrings(queryTempArgs);
				stmtRFIDReadsTableInsert.executeInsert();
				   
				 String[] argsDla = new String[0]; 
				 Cursor cursor = databaseCompiled.rawQuery("select changes() as affected_row_count;", argsDla); 
				 							
				 cursor.moveToFirst(); 
				 int affectedRows = cursor.getInt(0);
				 cursor.close();
							
				 // wstawienie nie powiodło się - aktualizacja istniejącego odczytu
				 if (affectedRows <= 0){ 
						queryTempArgs=new String[]{
								Long.toString(tPObject.chipWriteTimestamp),
								Long.toString(tPObject.routeDate),
								tPObject.routeNumber,
								tPObject.chipNumber
								};
 
			
					 stmtRFIDReadsTableUpdate.clearBindings();
					 stmtRFIDReadsTableUpdate.bindAllArgsAsStrings(queryTempArgs);
					 stmtRFIDReadsTableUpdate.executeUpdateDelete();
				}

		return czyNowy;
	}

	
	@Override
	public int loadTrasaToDb(ArrayList<TrasaPositionObject> nadajnikiNaPosesjach, TrasaObject trasa, boolean czyWyczyścic )

{
			// When czyWyczyścic is true, the delete query built for this route runs before the new
			// positions are inserted. setTrasa then makes the route current and clears the
			// histories. The method always returns 0.
			SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
		
			if (czyWyczyścic) 
				db.execSQL(TrasaTable.getDeleteForTrasaQuery(trasa));		
			db.execSQL(TrasaTable.getPopulateWithtDataQuery(nadajnikiNaPosesjach));			
			DatabaseManager.getInstance().closeDatabase();
			setTrasa(trasa);
			
			return 0;
}	
	
	@Override
	public  Cursor getReadsOnPosesje(TrasaObject trasa){
		
		// Opens nothing itself, so the caller pairs it with openDatabase and closeDatabase. The
		// returned cursor is left open for the caller to close.
		Cursor trasaPosesjeCursor = DatabaseManager.getInstance().getDataBaseAfterOpen().rawQuery(TrasaTable.getTrasaPosesjeReadsSummary(trasa), new String[0]);
		return trasaPosesjeCursor;
        
	}
	
	@Override
	public void openDatabase(){
		DatabaseManager.getInstance().openDatabase();
	}
	
	@Override
	public void closeDatabase(){
		DatabaseManager.getInstance().closeDatabase();
	}
	
	@Override
	public void openDataBaseForCompiled(){
		databaseCompiled=DatabaseManager.getInstance().openDatabase();
	}

	@Override
	synchronized public void closeDataBaseForCompiled(){
		DatabaseManager.getInstance().closeDatabase();
		// Set to null so that the logging paths which check for null stop using the closed
		// connection.
		databaseCompiled=null;		
	}
	
	/**
	 * Prepare compiled queries.
	 */
	@Override
	public void prepareCompileStatementForNewReads(){

		// Each statement is compiled against databaseCompiled, so openDataBaseForCompiled must run
		// first. Calling this again replaces the earlier statements.
		String querySQL;
		querySQL=RFIDReadsTable.getInsertQueryToCompile();
		stmtRFIDReadsTableInsert= databaseCompiled.compileStatement(querySQL); 

		querySQL=RFIDReadsTable.getUpdateQueryToCompile();
		stmtRFIDReadsTableUpdate= databaseCompiled.compileStatement(querySQL); 

		querySQL=TrasaTable.getInsertQueryToCompile();
		stmtTrasaTableInsert= databaseCompiled.compileStatement(querySQL); 

		querySQL=TrasaTable.getRFIDReadToDBQueryToCompile();
		stmtTrasaTableRFIDReadQuery= databaseCompiled.compileStatement(querySQL); 
		
	}

	@Override
	public void prepareCompiledStatementForLogTable(){
		stmtLogTableInsert= databaseCompiled.compileStatement(LogTable.getInsertQueryCompiled()); 
	}

	@Override
	public void insertToLogTableIfEnabled(String logMessage, String logType,boolean asynch ) {	

		// Logs only when log events are enabled. The asynchronous path runs only while the
		// compiled connection is open and inserts on a new thread. The synchronous path opens its
		// own connection, wraps the one insert in a transaction and swallows failures.
		if (DataHolder.getInstance().isLogEvents()){

			if (asynch){
				if (databaseCompiled!=null)	
					new InsertToLogTableIfEnabledThread(logMessage, logType).start();
			}else{
			 	SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
				try {
					String queryString=LogTable.getInsertQuery(new Date().getTime(), this.getTrasa(), logMessage, logType);
					db.beginTransaction();
					db.execSQL(queryString);
					db.setTransactionSuccessful();
				} catch (Exception e){
					if(DataHolder.getInstance().isDebugMode())
						Log.i(TAG, "insertToLogTableIfEnabled bez compiled nieudane");
				}finally{
					db.endTransaction();
				}
			 	DatabaseManager.getInstance().closeDatabase();

	     }
		}
	}

	
	synchronized private void insertToLogTableAction(String logMessage, String logType ) {
		// Checked again here because closeDataBaseForCompiled can run between starting the thread
		// and this method getting the lock.
		if (databaseCompiled==null)
			return;
		
		String[] bindArgs=new String[5];
		bindArgs[0]= Long.toString((new Date()).getTime());
		bindArgs[1]= logMessage;
		bindArgs[2]= logType;
		bindArgs[3]= Long.toString(this.getTrasa().routeDate);
		bindArgs[4]= this.getTrasa().routeNumber;
		
			 stmtLogTableInsert.clearBindings();
			 stmtLogTableInsert.bindAllArgsAsStrings(bindArgs);
			 stmtLogTableInsert.executeInsert();
	}
	
	private class InsertToLogTableIfEnabledThread extends Thread{
		
		String logMessage;
		String logType;
		
		public InsertToLogTableIfEnabledThread( String logMessage, String logType ){
			this.logMessage=logMessage;
			this.logType =logType;
		}
		
		@Override
		public void run() {
			insertToLogTableAction(logMessage, logType);		
		}
	}

	@Override
	synchronized public void deleteFromDbOlderThen(Date d) {
		// Returns at once, and the deletion runs on its own thread.
		new DeleteFromDbOlderThenThread(d).start();
	}
	
	private class DeleteFromDbOlderThenThread extends Thread{
		
		public long readTimeStamp;

		DeleteFromDbOlderThenThread(Date d){
			readTimeStamp=d.getTime();
		}
		
	    @Override
	    public void run() {
	    	SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
	    	
			boolean niepowodzenie=false;
			
	        try {
				// All three deletes share one transaction, so if any of them throws, none are
				// committed.
				db.beginTransaction();
				db.execSQL(RFIDReadsTable.getDeleteOlderThenQuery(readTimeStamp));
				db.execSQL(TrasaTable.getDeleteOlderThenQuery(readTimeStamp));
				db.execSQL(LogTable.getDeleteOlderThenQuery(readTimeStamp));
				db.setTransactionSuccessful();
			} catch (Exception e) {
		    	if(DataHolder.getInstance().isDebugMode())
		    		Log.i(TAG, "nieudane usuwanie danych z DB");
		    	
				niepowodzenie=true;
			} finally {
				db.endTransaction();
			}
			
			DatabaseManager.getInstance().closeDatabase();

			// A failure is written through the synchronous log path, which opens its own
			// connection and does not depend on the compiled one.
			if (niepowodzenie) {
				DataHolder.getInstance().getReadsHandler().insertToLogTableIfEnabled(
						"nieudane usuwanie danych z DB", "E", false);

	        }
        	
	    }
	
	}

	@Override
	/**
	 * Retrieve sum of reads on each chip at specified trasa
	 */
	public Cursor getReadsSummary(TrasaObject trasa) {
		// Like getReadsOnPosesje, this opens nothing and leaves the cursor for the caller to
		// close.
		Cursor readsCursor = DatabaseManager.getInstance().getDataBaseAfterOpen().rawQuery(RFIDReadsTable.getTrasaReadsSummary(trasa), new String[0]);
		return readsCursor;
	 }
	
	
	public Cursor getAllReadsOnTrasa(){
		return null;
	}

	
	/**
	 * Get logs of reading for this route
	 * @param trasa
	 */
	@Override
	public Cursor getLogsSummary(TrasaObject trasa) {
		Cursor readsCursor = DatabaseManager.getInstance().getDataBaseAfterOpen().rawQuery(LogTable.getLogsForTrasaQuery(trasa), new String[0]);
		
		return readsCursor;
	 }

	@Override
	
	/**
	 * Get logs that were not send to server 
	 */
	public Cursor getNotSentLogs(int limit) {
		Cursor readsCursor = DatabaseManager.getInstance().getDataBaseAfterOpen().rawQuery(LogTable.getNotSentLogsQuery( limit), new String[0]);

		return readsCursor;
	}


	@Override
	
	public boolean upadateLogSentInList(String idsList, String newValue) {
		// For "3, 7" the ids are trimmed to "3" and "7", the query ends "IN (?,?)" and the bound
		// arguments are newValue, "3", "7". An empty list still yields one placeholder, bound to
		// "".
		String[] ids = idsList.split(",");
		Object[] bindArgs = new Object[ids.length + 1];
		bindArgs[0] = newValue;
		StringBuilder placeholders = new StringBuilder();
		for (int i = 0; i < ids.length; i++) {
			if (i > 0)
				placeholders.append(",");
			placeholders.append("?");
			bindArgs[i + 1] = ids[i].trim();
		}
		String query =" update log set sent= ? where rowid IN (" +placeholders.toString()+")";
		// Returns true without checking how many rows were changed.
		DatabaseManager.getInstance().getDataBaseAfterOpen().execSQL(query, bindArgs);
		return true;
	}
	
}
