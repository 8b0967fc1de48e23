/*
 * SQLiteOpenHelper for the app's database file at schema version 17. onCreate and onUpgrade run
 * the same steps: drop and recreate the route, readsrfid and log tables from their table classes'
 * create queries. Then they drop and recreate the indexes for readsrfid and route. An upgrade
 * discards all stored rows instead of migrating them.
 */
package pl.welvilor.helpers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import pl.welvilor.TablesObjects.LogTable;
import pl.welvilor.TablesObjects.RFIDReadsTable;
import pl.welvilor.TablesObjects.TrasaTable;

public class DataBaseHandler extends SQLiteOpenHelper {
	
	private static final String DATABASE_NAME = "smieciarkawithrfidservice.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on an existing file the next time
	 * it is opened.
	 */
	private static final int DATABASE_VERSION = 17;
	String Tag="DataBaseHandler";
	public DataBaseHandler(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF EXISTS lets the drop succeed on a new file where the table is absent.
		db.execSQL("DROP TABLE IF EXISTS route");
		Log.i("onUpgrade tables", "DROP TABLE:route OK");
		db.execSQL(TrasaTable.getCreateQuery());
		Log.i(Tag, "CREATE TABLE"+"route"+"OK");

		
		db.execSQL("DROP TABLE IF EXISTS readsrfid");
		Log.i("onUpgrade tables", "DROP TABLE:readsrfid OK");
		db.execSQL(RFIDReadsTable.getCreateQuery());
		Log.i(Tag, "CREATE TABLE"+"readsrfid"+"OK");
	

		db.execSQL("DROP TABLE IF EXISTS log");
		Log.i("onUpgrade tables", "DROP TABLE:log OK");
		db.execSQL(LogTable.getCreateQuery());
		Log.i(Tag, "CREATE TABLE"+"log"+"OK");

		// Indexes are built after all tables exist, since each index needs its table.
		Log.i(Tag, "CREATE INDEX FOR:readsrfid");
		db.execSQL((RFIDReadsTable.deleteIndex()));
		db.execSQL(RFIDReadsTable.getCreateIndexQuery());
		Log.i(Tag, "CREATE INDEX FOR:route");
		db.execSQL((TrasaTable.deleteIndex()));
		db.execSQL(TrasaTable.getCreateIndexQuery());

		
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		


		// Any oldVersion below 17 triggers a full rebuild; an upgrade from 16 to 17, for example,
		// drops and recreates all three tables. If DATABASE_VERSION is raised without changing
		// this value, upgrading from 17 changes nothing.
		int latestDatabaseStructure=17;
			
		if (oldVersion<latestDatabaseStructure){
			db.execSQL("DROP TABLE IF EXISTS route");
			Log.i("onUpgrade tables", "DROP TABLE:route OK");
			db.execSQL(TrasaTable.getCreateQuery());
			Log.i(Tag, "CREATE TABLE"+"route"+"OK");
			
			db.execSQL("DROP TABLE IF EXISTS readsrfid");
			Log.i("onUpgrade tables", "DROP TABLE:readsrfid OK");
			db.execSQL(RFIDReadsTable.getCreateQuery());
			Log.i(Tag, "CREATE TABLE"+"readsrfid"+"OK");
		

			db.execSQL("DROP TABLE IF EXISTS log");
			Log.i("onUpgrade tables", "DROP TABLE:log OK");
			db.execSQL(LogTable.getCreateQuery());
			Log.i(Tag, "CREATE TABLE"+"log"+"OK");

			Log.i(Tag, "CREATE INDEX FOR:readsrfid");
			db.execSQL((RFIDReadsTable.deleteIndex()));
			db.execSQL(RFIDReadsTable.getCreateIndexQuery());
			Log.i(Tag, "CREATE INDEX FOR:route");
			db.execSQL((TrasaTable.deleteIndex()));
			db.execSQL(TrasaTable.getCreateIndexQuery());

		}
	}

}
