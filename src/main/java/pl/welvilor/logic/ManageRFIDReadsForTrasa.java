/*
 * Base for route read storage. It declares the database operations an implementation must provide
 * and owns the handler that decides whether a tag read is new. The handler starts as the
 * alternating check and can be swapped with setIsTagNewHandler. Implementations call that handler
 * from handleNewRead.
 */
package pl.welvilor.logic;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.Date;

import pl.welvilor.TablesObjects.TrasaObject;
import pl.welvilor.TablesObjects.TrasaPositionObject;

/**
 * \ingroup DatabaseModule
 * 
 * Interface for handling reads on ROUTE - store and retrieve info from DB.
 * Database handler should implement this.
 */
public abstract class ManageRFIDReadsForTrasa {

	protected String tid;
	
	public abstract TrasaObject getTrasa();
	public abstract void setTrasa(TrasaObject t);
	
	/**
	 * 
	 * @param handlerType 		type of used IsTagNewHandler object
	 * @param timeout			used only in case of time handlers
	 */
	public void setIsTagNewHandler(int handlerType, int timeout){
		// 0 selects the alternating check, where timeout is ignored, and 1 selects the time-limit
		// check with timeout in milliseconds. Any other value leaves the current handler in place.
		switch (handlerType){
		case 0 : 
				isTagNewHandler=new IsTagNewHandler_Alternately (timeout);
				break;
		case 1 : 
				isTagNewHandler=new IsTagNewHandler_TimeLimit (timeout);
				break;		
		}
	}
	
	public IsTagNewHandler getIsTagNewHandler() {
		return isTagNewHandler;
	}
	
	/**
	 * The default handler reports a read as new only when its TID differs, ignoring case, from the
	 * previous read.
	 */
	protected IsTagNewHandler isTagNewHandler=new IsTagNewHandler_Alternately(0);
	

	/**
	 * Stores one read of tID and returns whether the current handler considers it new.
	 */
	public abstract boolean handleNewRead(String tID, String readNo);
	
	// IO ==============================================================================
	public abstract int loadTrasaToDb(ArrayList<TrasaPositionObject> dane, TrasaObject trasaObject, boolean czyWyczyścic );
	public abstract void openDatabase();
	public abstract void closeDatabase();
	public abstract void openDataBaseForCompiled();
	public abstract void closeDataBaseForCompiled();
	public abstract void prepareCompileStatementForNewReads();
	public abstract void prepareCompiledStatementForLogTable();
	public abstract void insertToLogTableIfEnabled(String wiadomosc, String rodzaj, boolean asynchronically);
	public abstract void deleteFromDbOlderThen(Date d);
	public abstract Cursor getReadsOnPosesje(TrasaObject tO);
	public abstract Cursor getReadsSummary(TrasaObject tO);
	public abstract Cursor getLogsSummary(TrasaObject tO);
	public abstract Cursor getNotSentLogs(int sent);
	public abstract boolean upadateLogSentInList(String list , String sent);
	
	
}
