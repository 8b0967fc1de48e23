/*
 * Shows RFID reads in two lists and can upload them all to a server. The upper list is a summary
 * for the trasa returned by the reads handler, shown under a header. The lower list shows every
 * row from the RFID content provider with its rfid, fix_time and sent values. A button sends all
 * rows in one background HTTP POST and then writes the server's status code into the sent column
 * of every row that was included. onDestroy closes both cursors and the database that the reads
 * handler opened.
 */
package pl.welvilor;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import pl.welvilor.TablesObjects.TrasaObject;
import pl.welvilor.helpers.DataHolder;
import pl.welvilor.logic.ManageRFIDReadsForTrasa;
import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.Errors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.Settings;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class ShowRFIDReadsActivity extends ExtendedActivity implements AdapterView.OnItemLongClickListener {

    /**
     * Used by the background task to read each column of the provider cursor as a string.
     */
    private Cursors cursors = new Cursors();
    private Context ctx;
    /**
     * Summary list with a header view, so its adapter is wrapped by the ListView.
     */
    private ListView lv;
    /**
     * Raw provider rows, with no header, so its adapter is used directly.
     */
    private ListView lv2;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	
	super.onCreate(savedInstanceState);
	
	setContentView(R.layout.rfid_reads);
	
	// Kept so the background task can make toasts and reach the content resolver.
	ctx = getApplicationContext();
	
	lv = (ListView) findViewById(R.id.listView);
	lv2 = (ListView) findViewById(R.id.listView2);
	
	showRFIDReadsCustomAdapter();
	showRFIDlist();
    }
    
	/**
	 * Creates a new task on each call, because one AsyncTask instance can execute only once.
	 */
	public void sendAllReads(View view) {
		
		new SendAllRFIDDataToWWW().execute();
	    
	}
    
	private void showRFIDReadsCustomAdapter() {
	
	// get data from database
	
    	// get database handler
    	ManageRFIDReadsForTrasa mrdft;
    	mrdft = DataHolder.getInstance().getReadsHandler();    	
    	// The database stays open until onDestroy closes it through the same handler.
    	mrdft.openDatabase();
    	
    	// get data from handler
    	
    	TrasaObject trasaID = mrdft.getTrasa();    	
    	
    	Cursor rfidMD = mrdft.getReadsSummary(trasaID);
	
    	// Flags 0 means this adapter neither requeries nor registers a content observer by itself.
    	CustomCursorAdapter webadapter = new CustomCursorAdapter(this, rfidMD, 0);
		

	View vv = getLayoutInflater().inflate(R.layout.tag_read_header, null);
	
	// Adding the header makes the ListView wrap the adapter, which is why getListViewAdapter
	// unwraps it.
	lv.addHeaderView(vv);
	
	lv.setAdapter(webadapter);
	lv.setOnItemLongClickListener(this);
	
    }
    
    private void showRFIDlist () {
	
	Uri contentURI;
	contentURI = ProviderMD.RFidTMD.CONTENT_URI;
	
	Cursor rfidMD = getContentResolver().query(contentURI, null, null, null, null);
	
	String[] from = { "rfid", "fix_time", "sent" };
	int[] to = { R.id.textView1, R.id.textView2, R.id.textView3 };
	// With this flag the adapter reacts to content changes on the cursor, so new reads can show up
	// without a manual requery.
	SimpleCursorAdapter adapter = new SimpleCursorAdapter(this, R.layout.tag_read, rfidMD, from, to, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
	lv2.setAdapter(adapter);
	
    }
    
    public void addTestRead (View v) {
	Uri uri;
	uri = ProviderMD.RFidTMD.CONTENT_URI;	
	ContentValues values = new ContentValues();
	
	// Only rfid is set, so the other columns take whatever defaults the provider or table gives
	// them.
	values.put("rfid", "1100EE00E28011002000545D38B7088C");
        getContentResolver().insert(uri, values);
    }

    @Override
    protected void onDestroy() {
	
	// The summary cursor in lv and the cursor for lv2 are both closed here.
	CursorAdapter ca = getListViewAdapter();
	
	if (ca != null) {
	    Cursor csr = ca.getCursor();
    
	    if (csr != null) {
		csr.close();
	    }
	}
	
	CursorAdapter ca2 = (CursorAdapter) lv2.getAdapter();
	
	if (ca2 != null && ca2.getCursor() != null) {
	    ca2.getCursor().close();
	}
	
	// Pairs with openDatabase in showRFIDReadsCustomAdapter.
	DataHolder.getInstance().getReadsHandler().closeDatabase();
	
	super.onDestroy();
    }

    public void onClick(View v) {
	if (v.getId() == R.id.button1) {
	    finish();
	}
    }

    @Override
    protected void onStop() {
	super.onStop();
    }

    @Override
    public void onBackPressed() {

	Intent i = new Intent();
	// The caller receives RESULT_OK with this boolean extra set to true.
	i.putExtra("COKOLWIEK", true);
	setResult(RESULT_OK, i);

	super.onBackPressed();

    }
    
    private CursorAdapter getListViewAdapter() {
	// Returns the CursorAdapter inside the header wrapper when there is one, and otherwise the
	// adapter itself.
	return (lv.getAdapter() instanceof WrapperListAdapter) ? (CursorAdapter)((WrapperListAdapter)lv.getAdapter()).getWrappedAdapter() : (CursorAdapter)lv.getAdapter();
    }
    
    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
	    long id) {
	
	getListViewAdapter();
		
	// Rows built from tag_read hold textView1. When it is not found, the clicked view itself is
	// used as the TextView.
	TextView rfid = (TextView) view.findViewById(R.id.textView1);
	
	if (rfid == null) {
	    
	    rfid = (TextView) view ;
	    Toast.makeText(this, rfid.getText().toString(), Toast.LENGTH_SHORT).show();
	    
	} else {
	
	    Toast.makeText(this, rfid.getText().toString(), Toast.LENGTH_SHORT).show();
	}
	
	// Returning false reports the long click as not consumed.
	return false;
    }
    
    

    // ASYNC TASK    
    public class SendAllRFIDDataToWWW extends AsyncTask<String, Integer, String> {
	 		
	/**
	 * Both receive the context in doInBackground before any work starts.
	 */
	private Settings settings = new Settings();				
	private Errors errors = new Errors();
	
	@Override
	protected void onPreExecute() {
		// Runs on the UI thread before the background work begins.
		Toast.makeText(ctx        , "wysyłanie rozpoczęte", Toast.LENGTH_SHORT).show();
	
	}
	
	@Override
	protected String doInBackground(String... args) {
	    
	    
		// errors logger
		errors.setContext(ctx);
		settings.setContext(ctx);
		
		Log.i("rfidsend", "prepareAndSendRfiddata");

		// All querying and sending runs here, off the UI thread. The returned empty string is not
		// used by onPostExecute.
		prepareAndSendAllRfiddata();

		return "";
	
	}
	
	// prepare and send all RFID data from database
	//
	private void prepareAndSendAllRfiddata() {

		Log.i("rfidsend", "start");

		try {
			
			Uri contentURI;
			contentURI = ProviderMD.RFidTMD.CONTENT_URI;
			
			// Get all reads

			Cursor rfidMD = ctx.getContentResolver().query(contentURI, null, null, null, "fix_time DESC");
			
			// Building only when at least one row exists keeps the trailing-character trims below
			// on non-empty strings.
			if (rfidMD.getCount() > 0) {

				Log.i("rfid", "sa do wyslania");
				String readsStr = "";
				String allIDs = "";
				
				// create message from all reads
				while (rfidMD.moveToNext()) {
				
				    String termID = cursors.getStringFromCursor(rfidMD, "_id");
				    String rfidStr = cursors.getStringFromCursor(rfidMD, "rfid");
				    String fixDateTme = cursors.getStringFromCursor(rfidMD, "fix_time");
				    String sent = cursors.getStringFromCursor(rfidMD, "propjoined");
				    String joinDateTime = cursors.getStringFromCursor(rfidMD, "join_time");
				    String sentStatus = cursors.getStringFromCursor(rfidMD, "joined");
				    
				    // Fields are separated by '|' and rows end with '@'. The fourth field comes
				    // from the propjoined column. For example, row 5 yields
				    // "5|rfid|fix|prop|join|joined@".
				    readsStr += termID + "|" + rfidStr + "|" + fixDateTme + "|" + sent + "|" + joinDateTime + "|" + sentStatus + "@";
				    
				    allIDs += termID + ",";
				}
				
				// remove trailing "@" and ","
				readsStr = readsStr.substring(0, readsStr.length() - 1);
				// For example, "7,5," becomes "7,5", which updateLog puts into an SQL IN list.
				allIDs = allIDs.substring(0, allIDs.length() - 1);

				rfidMD.close();

				Log.i("rfid", readsStr);
				Log.i("rfid", allIDs);
				
				// send
				sendOneRfidData(readsStr, allIDs);
				
			} else {

				Log.i("rfid", "nie ma do wyslania");
				rfidMD.close();
			}

		} catch (Exception e) {

			// Any exception is only logged, and the rows keep their current sent values.
			Log.i("rfid", "blad:" + e.getMessage());

		}

	}
	
	// send all RFID reads
	protected void sendOneRfidData(String rfidData, String termID) {

		// Stays -2 when the server reply cannot be parsed as an integer.
		int retVal = -2;

		try {
			
		    
			// send data to server with whole sequence of T-RFID

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("rfidString", rfidData));

			Log.d("rfidsend", rfidData);        
		
			try {

			    // use HTTP post to send T-RFID data
			    
				HttpParams myParams = new BasicHttpParams();
				// Connecting and waiting for data each time out after 4 seconds.
				HttpConnectionParams.setConnectionTimeout(myParams, 4000);
				HttpConnectionParams.setSoTimeout(myParams, 4000);

				HttpClient httpClient = new DefaultHttpClient(myParams);

				HttpPost httpPost = new HttpPost("http://upload.example/updateRFIDtableWithDataString.php");

				// The whole message goes as a single form field named rfidString.
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				HttpResponse response = httpClient.execute(httpPost);

				String postResponse = EntityUtils.toString(response.getEntity());
			
				Log.e("rfidsends", "return:" + postResponse);

				// convert return value to local status 
				try {
					
				    // trim removes whitespace such as a trailing newline before parsing.
				    retVal = Integer.parseInt(postResponse.trim());
				    
				} catch (Exception e1) {
				}

				
				// A reply of "12" stores 1 for every row. A reply of "0" stores 0, and a reply of
				// "abc" stores -2.
				if (retVal > 0) {
				    // set status as sent
				    updateLog(termID, 1);

				} else {
				    // set status as not sent
				    updateLog(termID, retVal);

				}

			} catch (Exception e) {
				// -3 marks a failure during the HTTP exchange itself.
				updateLog(termID, -3);
			}

		} catch (Exception e) {
            		// -4 marks a failure while building the request parameters.
            		updateLog(termID, -4);
        	}

	}

	// update log table
	protected void updateLog(String ID, int aStatus) {

		// 1 status oznacza ze rekord zostal wyslany. status
		// inny niz jeden przechowuje numery bledow (zero lub ujemne)

		try {

			Log.i("rfidsend", "wyslano, update log");

			ContentValues values = new ContentValues();
			values.put("sent", aStatus);

			// ID is a comma-separated list, so one update marks every row that was sent.
			ctx.getContentResolver().update(ProviderMD.RFidTMD.CONTENT_URI, values, "_id IN (" + ID + ")", null);

		} catch (Exception e) {
		}

	}
	
	// clear logs
	protected void deleteLog(String ID) { //TODO do testu

		try {

			// Deletes one row selected by its _id.
			ctx.getContentResolver().delete(ProviderMD.RFidTMD.CONTENT_URI, "_id = " + ID, null);

		} catch (Exception e) {

		}

	}



	@Override
	protected void onPostExecute(String result) {
	
		// Runs on the UI thread after doInBackground returns, whatever the outcome of the send.
		Toast.makeText(ctx        , "wysyłanie zakończone", Toast.LENGTH_SHORT).show();
	}
	

    }

}
