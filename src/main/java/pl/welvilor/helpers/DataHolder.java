/*
 * Process-wide singleton holding shared settings: a debug flag read by the service handlers at
 * construction, an event-logging flag and the RFID reads handler.
 */
package pl.welvilor.helpers;

import pl.welvilor.logic.ManageRFIDReadsForTrasa;
import pl.welvilor.logic.StoreRFIDReadsToDB;

public class DataHolder {
	private static DataHolder instance;
	private boolean debugMode=true;
	/**
	 * Only the debug flag accessors are synchronized; logEvents and readsHandler are read and
	 * written without locking.
	 */
	public synchronized boolean isDebugMode() {
		return debugMode;
	}
	public synchronized void setDebugMode(boolean value) {
		this.debugMode = value;
	}

	private ManageRFIDReadsForTrasa readsHandler;
	
  protected DataHolder() {}
 
  private boolean logEvents=true;
  
  public boolean isLogEvents() {
	return logEvents;
  }
  public void setLogEvents(boolean logEvents) {
	this.logEvents = logEvents;
  }
  public ManageRFIDReadsForTrasa getReadsHandler() {
		return readsHandler;
	}
	/**
	 * Takes a StoreRFIDReadsToDB but stores it in a ManageRFIDReadsForTrasa field, so the getter
	 * returns the wider type.
	 */
	public void setReadsHandler(StoreRFIDReadsToDB readsMainHandler) {
		this.readsHandler = readsMainHandler;
	}
  
  
	/**
	 * Created lazily on the first call; because the constructor is protected, other code reaches
	 * the instance here.
	 */
	public static DataHolder getInstance() {
		if(instance == null) {
			instance = new DataHolder();
		}
		return instance;
	}

}
