/*
 * Decides whether a tag read counts as new by remembering when each tag ID was last read. A read
 * is new if the tag was never seen or if more than the time limit has passed since its previous
 * read; clearing the map makes every tag new again.
 */
package pl.welvilor.logic;

import android.util.Log;

import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import pl.welvilor.helpers.DataHolder;

//sprawdzałka czy ten sam nadajnik jest odczytem wcześniejszym ustalony czas
class IsTagNewHandler_TimeLimit extends IsTagNewHandler {

	int maxNoOfElements=5000;//maksymalna liczba zapamiętanych nadajników
	
	Long timeLimit=30000l;//w milisekundach
	
	@SuppressWarnings("serial")
	LinkedHashMap<String, Long> hm =new LinkedHashMap<String, Long>(){
	@Override
	protected boolean removeEldestEntry(Map.Entry<String, Long> eldest) {
	return this.size() > maxNoOfElements;
	}};
	
	public IsTagNewHandler_TimeLimit(int milis){
		super(milis);
		this.timeLimit=(long)milis;
		
		if (DataHolder.getInstance().isDebugMode())
				Log.d(this.getClass().getName().toString(),  "timeLimit:"+this.timeLimit);
	}
	
	@Override
	synchronized public boolean checkTIDIsNew(String tID){
		
		Long value=hm.get(tID);
		
		Long timeTeraz=(new Date() ).getTime();
		hm.put(tID, timeTeraz);

		if (value==null){ //nie było
			return true;
		}	
		else{
			// Each read refreshes the stored time, so with a 30000 ms limit reads at 0, 20000 and
			// 45000 ms give true, false, false.
			return ((Long)(timeTeraz-value) > (this.timeLimit));
		}
	}
	
	@Override
	synchronized public boolean zeroPreviousReadsHistory(){
		hm.clear();
		return true;
		
	}
	
}
