/*
 * Posts the device's id, serial, version and kodsam as a form to the car-information update script
 * on a background thread, and never reads the reply. Callers pass these four strings to execute in
 * that order.
 */
package pl.welvilor.smieciarka;

import android.os.AsyncTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

public class sendCarInformation extends AsyncTask<String, Void, Integer>{
	public AsyncResponse delegate=null;
	public int wersjaP=0;
	   protected Integer doInBackground(String... po) {
		   // The result is 1 whether or not the post succeeds, since any exception is swallowed
		   // and the response is not checked.
		   int result=1;
		   try {
			// Create a new HttpClient and Post Header
		       List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		        // po must hold at least four strings; with fewer, an exception is thrown inside
		        // the try and no request is sent.
		        nameValuePairs.add(new BasicNameValuePair("dev_id",po[0])); 
		        nameValuePairs.add(new BasicNameValuePair("serial",po[1])); 
		        nameValuePairs.add(new BasicNameValuePair("version",po[2])); 
		        nameValuePairs.add(new BasicNameValuePair("kodsam",po[3])); 
		       
		        HttpClient httpclient2 = new DefaultHttpClient();
				HttpPost httppost2 = new HttpPost("http://server.example/updateCarInformations.php");
				httppost2.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				httpclient2.execute(httppost2);

		   } catch (Exception ex) {
		    
		   }
		   return result;
		   }
		   /**
		    * Nothing is done with the result on the UI thread.
		    */
		   protected void onPostExecute(Integer result) {
		
		   }
		}
