/*
 * Background task that posts a serial number and a message as a UTF-8 form to a remote script and
 * shows a toast if that fails. The constructor casts the given Activity to TrackInterface, so the
 * activity must implement it. On the UI thread, showWaitMessage is called before the request and
 * removeWaitMessage after it, whatever the outcome.
 */
package pl.welvilor.smieciarka.nowe;

import android.app.Activity;
import android.os.AsyncTask;
import android.widget.Toast;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import pl.welvilor.smieciarka.nowe.realizacja.trasa.TrackInterface;

public class SendMailAsyncTask extends AsyncTask<String, Void, Boolean> 
{ TrackInterface tInterface;
	public SendMailAsyncTask(Activity _activity) 
	{	tInterface = (TrackInterface)_activity;	}
	@Override
	protected void onPreExecute() 
	{	tInterface.showWaitMessage();	}
	@Override
	protected Boolean doInBackground(String... params) 
	{  
        try 
        {	String serial_nr = params[0];
        	String message = params[1];
        	
        	ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
    		nameValuePairs.add(new BasicNameValuePair ("serial",serial_nr));
    		nameValuePairs.add(new BasicNameValuePair ("message",message));
        	
        	HttpParams httpParams = new BasicHttpParams();
    		// Connecting and waiting for data each time out after 5 seconds, and either timeout
    		// ends in false.
    		HttpConnectionParams.setConnectionTimeout(httpParams, 5000);
    		HttpConnectionParams.setSoTimeout(httpParams, 5000);
    		HttpClient httpclient = new DefaultHttpClient(httpParams); 	
    		
    		
    		HttpPost httpppost = new HttpPost("http://api.example/sendCarMail.php");
    		httpppost.setEntity(new UrlEncodedFormEntity(nameValuePairs,"utf-8"));
    		httpclient.execute(httpppost);
    		// Success only means the request did not throw: the response is never read, and the
    		// task waits another five seconds before returning true.
    		Thread.sleep(5000);
          }
          catch (Exception e)
          { return false;	}
        return true;
	}
	@Override
	protected void onPostExecute(Boolean result)
	{	
		tInterface.removeWaitMessage();
		if (!result)
			Toast.makeText((Activity)tInterface, "Nie udało się wysłać wiadomości", Toast.LENGTH_LONG).show();
	}
}
