/*
 * Uploads error log entries one post each, and marks each entry that the server accepted as sent
 * in the local ErrorsT content provider. No mail request follows. setContext must be called before
 * execute, because updateLog uses that context's content resolver. The number of accepted entries
 * is returned, but onPostExecute does nothing with it.
 */
package pl.welvilor.smieciarka;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

import pl.welvilor.smieciarka.entities.ErrorsT;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class sendErrorLogsNoMail extends AsyncTask<List<ErrorsT>, Void, Integer>{
	public AsyncResponse delegate=null;
	public int wersjaP=0;
	private Context irpach;
	
	public void setContext(Context irpach) {
		this.irpach = irpach;
	}
	   protected Integer doInBackground(List<ErrorsT>... elog) {
		   // Counts only entries that got a 2xx reply and were marked sent.
		   int result=0;
		   try {
			   	// Only the first list passed to execute is used.
			   	List<ErrorsT> lloks=elog[0];
			   	
	    		for (int i = 0; i < lloks.size(); i++) {
	    			ErrorsT wlok = new ErrorsT();
	    			wlok = lloks.get(i);
	    		 	// Create a new HttpClient and Post Header
	    	        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
	    	        // Sends the same fields as the mailing log upload, plus the device id.
	    	        nameValuePairs.add(new BasicNameValuePair("dev_id",wlok.getDeviceId())); 
	    	        nameValuePairs.add(new BasicNameValuePair("serial",wlok.getSerial())); 
	    	        nameValuePairs.add(new BasicNameValuePair("version",Integer.toString(wlok.getVersion()))); 
	    	        nameValuePairs.add(new BasicNameValuePair("kodsam",wlok.getKodsam())); 
	    	        nameValuePairs.add(new BasicNameValuePair("id",Integer.toString(wlok.getId()))); 
	    	        nameValuePairs.add(new BasicNameValuePair("time",wlok.getTime())); 
	    	        nameValuePairs.add(new BasicNameValuePair("wrong",Integer.toString(wlok.getWrong()))); 
	    	        nameValuePairs.add(new BasicNameValuePair("type",wlok.getType())); 
	    	        nameValuePairs.add(new BasicNameValuePair("error",wlok.getError())); 
	    	        nameValuePairs.add(new BasicNameValuePair("tag",wlok.getTag())); 
	    	        nameValuePairs.add(new BasicNameValuePair("function",wlok.getFunction())); 
	    	        
	    	        try
	    		   	{
		    		   	HttpClient httpclient2 = new DefaultHttpClient();
		    			HttpPost httppost2 = new HttpPost("http://server.example/updateSmieciarkaLogs2.php");
		    			httppost2.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		    			HttpResponse response2 = httpclient2.execute(httppost2);
		    			int status2 = response2.getStatusLine().getStatusCode();
		    			// Only a 2xx status counts: the entry is marked sent and counted, while
		    			// any other status leaves its send flag unchanged.
		    			if (status2 >= 200 && status2 < 300) {
		    				updateLog(wlok.getId());
		    				result++;
		    			}
	    		   	}catch (Exception ex) {
	    		   		
	    		   	}	    	        
	    		 }//for

		   		} catch (Exception ex) {

		   	}
		   return result;
		   }
		   protected void onPostExecute(Integer  result) {
		
		   }
		   // marks the log entry as sent
		   protected void updateLog(int id) {
					
					 	// Sets column send to 1 for the row whose _id equals the entry id; id 42
					 	// updates with the selection "_id = 42".
					 	ContentValues values = new ContentValues();
					    values.put("send", 1);
					    irpach.getContentResolver().update(ProviderMD.ErrorsTMD.CONTENT_URI, values, "_id = " + id, null);

			}
		}
