/*
 * Drives a screen that lists routes still to be sent, lets the driver tick them, and uploads the
 * collected data in two stages. Ticks are kept both in the routes table's checked column and in
 * tempTracksList, and the click handlers change the two together. sendRoutes starts a worker
 * thread that pushes each ticked route through DataExchange in batches of ten unsent properties
 * and then sends the dump courses. Along the way it appends a summary to sendMessageString and
 * drives a shared ProgressDialog through progressBarHandler. When the thread ends it posts to
 * wyslijTrasyHandler; OK in that dialog launches four parallel AsyncTasks that POST GPS points,
 * realizations, dump records and photo thumbnails over HTTP, and the last task to finish hands the
 * summary to wyslijHandler. When offline, a dialog offers tryConnectToInternet, which enables
 * Wi-Fi, polls for about half a minute and, once online, lets connectionHandler click the send
 * button again.
 */
package pl.welvilor.smieciarka;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings.Secure;
import android.util.Base64;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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

import pl.welvilor.smieciarka.adapters.SendDataBaseAdapter;
import pl.welvilor.smieciarka.domain.DataExchange;
import pl.welvilor.smieciarka.entities.ErrorsT;
import pl.welvilor.smieciarka.entities.Parametry;
import pl.welvilor.smieciarka.entities.Trasy2;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;
import pl.welvilor.smieciarka.tables.tableUstawienia;
import pl.welvilor.smieciarkafoto.SendPhotosToServerActivity;

/**
 * Activity behind the send-data screen. It is passed as the delegate of the log sender in
 * sendLogs, and it reports results through the three static handlers set up in onCreate.
 */
@SuppressLint("NewApi")
public class WyslijDaneNewActivity extends ExtendedActivity implements AsyncResponse {
	/**
	 * Receives a context in onCreate; wyslijHandler uses it to write every message it shows into
	 * the local log table.
	 */
	public Errors errors = new Errors();
	/**
	 * Helper that reads a named column from a cursor row as a string or an int; every table read
	 * in this class goes through it.
	 */
	private Cursors cursors = new Cursors();
	/**
	 * Gets its context in onCreate before getAllSettings is read from it; the inner tasks keep
	 * their own instances for the car codes.
	 */
	private Settings settings = new Settings();
	/**
	 * Loaded once in onCreate; sendSelected and sendDumps copy its URL, password and code into a
	 * fresh Parametry each time a send starts.
	 */
	public tableUstawienia tU;
	// trasy
	public SendDataBaseAdapter send_adapter;
	/**
	 * List of routes whose adapter cursor is also read back by the click handler and by
	 * selectDeselectAll.
	 */
	public ListView lv;
	/**
	 * Holds the batch cursor currently being sent; wyslijDoRUOMWybranaKawalekTrasy closes it
	 * before returning.
	 */
	public Cursor actualCursor;
	public Trasy2 actualClickTrasa2;

	// datasets
	private Cursor cTrasy;

	// progress bars
	public ProgressDialog progressBar;
	/**
	 * Dialog shown only while tryConnectToInternet waits for a network.
	 */
	ProgressDialog progressBar2;
	/**
	 * Static, so each onCreate replaces them. Worker threads post messages to them so that dialogs
	 * are built on the main thread: wyslijHandler shows and logs a plain message,
	 * connectionHandler reacts to the result of a connection attempt, and wyslijTrasyHandler shows
	 * the end-of-send dialog.
	 */
	public static Handler wyslijHandler, connectionHandler, wyslijTrasyHandler;

	/**
	 * Assigned only when connectionHandler looks up the send button to click it.
	 */
	public Button btnStartProgress;

	// listView routes
	int actualClickPosition = -1;

	// list for all routes to send
	private List<String> tempTracksList = new ArrayList<String>();

	// string to accumulate user's information
	private String sendMessageString = "";

	// select all routes
	private boolean selectAll = false;

	// progressBar status1 - send Routes, status2 - connect to the internet
	public int progressBarStatus = 0, progressBarStatus2 = 0;
	/**
	 * Both handlers are built while the activity is constructed on the main thread, so Runnables
	 * posted to them from worker threads run on the UI thread. The first serves progressBar and
	 * the second serves progressBar2.
	 */
	public Handler progressBarHandler = new Handler();
	public Handler progressBarHandler2 = new Handler();
	/**
	 * Static total that the worker thread writes and later reads inside posted Runnables and
	 * messages. It holds the unsent property count of the current route, or the count of unsent
	 * courses while courses are being sent.
	 */
	public static int wszystkichPosesji;

	// dataExchange instance
	private DataExchange dataExchange;

	// wifi manager
	private WifiManager wifiManager;

	/**
	 * Order matters here: the window feature is requested before setContentView, and settings gets
	 * its context before getAllSettings is called. setListViewContent also needs the layout before
	 * it can look up its views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_senddata);
		// Keeps the screen on so that long sends are not interrupted by the display turning off.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// init classes
		errors.setContext(WyslijDaneNewActivity.this);
		settings.setContext(WyslijDaneNewActivity.this);
		// Settings read once; later changes to them are not seen until the activity is created
		// again.
		tU = settings.getAllSettings();
		// set up routes listview
		setListViewContent();

		// handlers
		wyslijHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// msg.obj must be non-null; every sender in this class puts a String there.
				String aResponse = msg.obj.toString();
				// write info to log
				errors.addToBase(0, "send", aResponse, "WyslijDaneNew",
						"wyslijHandler");
				if (WyslijDaneNewActivity.this != null) {
					// show message
					errorMessage(aResponse);
				}
				return true;
			}
		});

		// Receives "online" or "offline" from the polling thread in tryConnectToInternet; any
		// other text falls through to false.
		connectionHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				String resp = msg.obj.toString();
				// Only "online" triggers a new send; "offline" leaves the screen as it is and
				// returns false like an unknown value.
				if (resp.equals("online")) {
					// we have connection with the internet
					// we can start sending routes
					// simulate pressing button wyslijRuom
					btnStartProgress = (Button) findViewById(R.id.buttonWyslij);
					// Simulates a press of the send button, so the send starts again through
					// whatever handler that button has in the layout.
					btnStartProgress.performClick();
					return true;
				} else if (resp.equals("offline")) {
					// no connection - nothing to do
				}
				return false;
			}

		});

		// Chains the two stages: the dialog built by sendingMessage runs SendToWWW when the driver
		// presses OK, so the web upload starts only after route sending has ended and been
		// acknowledged.
		wyslijTrasyHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				String resp = msg.obj.toString();
				// info that user wants to see about progress of sending routes
				sendingMessage(resp);
				return true;
			}
		});
	}

	/**
	 * Shows information about sending data; confirming it starts sending data to the www server.
	 * 
	 * @param message
	 */
	public void sendingMessage(String message) {
		// show message that data exchange has finished
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the positive button is handled; closing the dialog any other way skips the
				// web upload.
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					// OK button clicked - send data to www
					SendToWWW();
					break;
				}
			}
		};
		// Built and shown on the calling thread, which is why worker threads reach this method
		// only through wyslijTrasyHandler.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setPositiveButton("OK", dialogClickListener).show();
	}

	@Override
	public void errorMessage(String message) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setPositiveButton("OK", dialogClickListener).show();
	}

	// update routes from listView that everything is send
	private int aktualizujIloscWyslanych(String nrListy) {
		// Marks every routes row with this nr_listy as "wyslano" in the wyslana column and returns
		// the number of rows changed. sendSelected calls it only after the whole route reported
		// success.
		ContentValues values;
		values = new ContentValues();
		values.put("wyslana", "wyslano");
		Uri trasy_uri = ProviderMD.TrasyTableMetaData.CONTENT_URI;
		int refrashed = getContentResolver().update(trasy_uri, values,
				"nr_listy = ?", new String[] { nrListy });
		return refrashed;
	}

	// mark all dump courses as sent
	private int aktualizujIloscWyslanychkursy() {
		// Sets wyslano to 1 on every course row that is not 1 at the moment of the update, not
		// just on the rows in the cursor that was sent. It returns the number of rows changed.
		ContentValues values;
		values = new ContentValues();
		values.put("wyslano", 1);
		Uri kursySklad_uri = ProviderMD.KursySkladTMD.CONTENT_URI;
		int refrashed = getContentResolver().update(kursySklad_uri, values,
				"wyslano != 1", null);
		return refrashed;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.historical_data, menu);
		// The menu resource inflated here is shared with another screen by name.
		return true;
	}

	/**
	 * Sets content for first ListView called lv - It contains all routes in the
	 * database.
	 */
	private void setListViewContent() {
		// mark all routes as checked
		updateAllTo(true);

		// all other list view
		lv = (ListView) findViewById(R.id.lvAllRoutes);
		// empty text view
		TextView emptyv = (TextView) findViewById(R.id.emptyTxtlvW);
		// When the cursor is empty, the list shows this text view instead.
		lv.setEmptyView(emptyv);

		// get not send or confirmed routes - those cases are the same
		Uri trasy_uri_c = ProviderMD.TrasyTableMetaData.CONTENT_URI_special;
		// The selection string is null, so how these two status values filter the rows is decided
		// by the provider behind CONTENT_URI_special. The rows come back ordered by data_listy.
		String[] c_selectArgs_arg = { "niewyslano", "zatwierdzono" };
		cTrasy = getContentResolver().query(trasy_uri_c, null, null,
				c_selectArgs_arg, "data_listy");

		// create adapter and set it to listview
		send_adapter = new SendDataBaseAdapter(this, cTrasy);
		// The adapter owns cTrasy from here on; the click handler and selectDeselectAll read rows
		// back through send_adapter.getCursor().
		lv.setAdapter(send_adapter);

		// Toggles one route. It reads nr_listy and checked from the adapter's current cursor at
		// the clicked position, flips the checked column for every row of that list, keeps
		// tempTracksList in step, and asks the adapter to reload so the tick is redrawn.
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int checked;
				String nrListy;
				Cursor c = send_adapter.getCursor();
				c.moveToPosition(position);
				nrListy = cursors.getStringFromCursor(c, "nr_listy");
				checked = cursors.getIntFromCursor(c, "checked");
				ContentValues values;
				values = new ContentValues();
				// if not checked
				if (checked <= 0) {
					values.put("checked", 1);
					switchSelection(true, nrListy);
				} else {
					// if checked
					values.put("checked", 0);
					switchSelection(false, nrListy);
				}
				Uri trasy_uri = ProviderMD.TrasyTableMetaData.CONTENT_URI;
				// The update goes by nr_listy, so every row sharing that list number changes
				// together.
				getContentResolver().update(trasy_uri, values,
						"nr_listy = ?", new String[] { nrListy });
				// Reloads the adapter data so the list shows the new checked value.
				send_adapter.newData();
			}
		});
		// set checked all routes
		selectDeselectAll();
	}

	/**
	 * Adds or removes one list number. add does not check for duplicates and remove drops only the
	 * first match, so the list stays correct only while every toggle also flips the checked column
	 * as the click handler does.
	 */
	private void switchSelection(boolean what, String nrListy) {
		if (what) {
			tempTracksList.add(nrListy);
		} else {
			tempTracksList.remove(nrListy);
		}
	}

	/**
	 * Has no selection, so it sets checked on every row of the routes table, including rows the
	 * list does not show.
	 */
	private void updateAllTo(boolean what) {
		ContentResolver cr = this.getContentResolver();
		Uri trasy_uri = ProviderMD.TrasyTableMetaData.CONTENT_URI;
		ContentValues values = new ContentValues();
		if (what) {
			values.put("checked", 1);
		} else {
			values.put("checked", 0);
		}
		cr.update(trasy_uri, values, null, null);
	}

	/**
	 * Turn on or turn off all buttons
	 * 
	 * @param v
	 */
	public void selectDeselectAllClick(View v) {
		// Each press flips between select-all and deselect-all; the choice depends on the
		// selectAll field, not on the current ticks.
		selectDeselectAll();
		// refresh views
		send_adapter.newData();
	}

	/**
	 * Turn on or turn off all routes. It allows user to send or delete multiple
	 * routes at once.
	 */
	private void selectDeselectAll() {
		// Rebuilds tempTracksList from scratch. Selecting walks every row of the adapter cursor
		// and adds its nr_listy; deselecting leaves the list empty. Both paths then write the
		// matching checked value to every row through updateAllTo.
		int pos;
		String nrListy2 = "";
		Cursor c = send_adapter.getCursor();
		int size = c.getCount();

		// Cleared first so that neither branch keeps numbers from earlier clicks.
		tempTracksList.clear();
		// select all
		if (!selectAll) {
			// Every visible row is added, whatever its current checked value.
			for (pos = 0; pos < size; pos++) {
				c.moveToPosition(pos);
				nrListy2 = cursors.getStringFromCursor(c, "nr_listy");
				// add to list of routes to send
				tempTracksList.add(nrListy2);
			}
			// setListViewContent calls this once at start-up with selectAll false, so all routes
			// start ticked and the first button press deselects them.
			selectAll = true;
			updateAllTo(true);
		} else {
			// deselect all
			selectAll = false;
			// tempTracksList was already cleared above, so deselecting needs no loop.
			updateAllTo(false);
		}
	}

	/**
	 * Button send. Allows user to send data gathered to server.
	 * 
	 * @param v
	 */
	public void sendRoutes(View v) {

		// Starts a new summary; the worker thread and the course sender append to it, and the four
		// web tasks show it when they finish.
		sendMessageString = "";

		// Both branches call sendSelected, so an empty list still sends the dump courses; the else
		// branch only adds a toast.
		if (tempTracksList.size() > 0) {
			// send routes from tempTracksList
			sendSelected();
		} else {
			sendSelected();
			Toast.makeText(this, "Brak tras do wys?ania", Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Metoda wysylania kursow na skladowisko do RUOM-u
	 * 
	 * @param v
	 */
	public void sendDumps(View v) {
		// create parameters object
		Parametry parameters = new Parametry();
		// set parameters
		parameters.urlTransWS = tU.getUrlTransWS();
		parameters.psswdTransWS = tU.getHasloTransWS();
		// A fresh DataExchange with work set to true has to exist before sendSelectedKursy,
		// because that method uses the dataExchange field and does not create one.
		parameters.kodSam = tU.getKodsamTransWS();
		// create classes
		dataExchange = new DataExchange(parameters, WyslijDaneNewActivity.this);
		// enable sending
		dataExchange.work = true;
		// send truck records
		sendSelectedKursy();
	}

	/**
	 * Shows number of selected routes
	 * 
	 * @param v
	 */
	public void lista(View v) {
		// Shows how many list numbers are currently queued in tempTracksList.
		Toast.makeText(this, Integer.toString(tempTracksList.size()),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Sends one route to RUOM in parts of 10 properties.
	 * 
	 * @return true if every part was sent
	 */
	private boolean wyslijDoRUOMWybranaTrase2(String nrListy, DataExchange dataEx) {
		// Counts the route's properties still marked as unsent and keeps that total both locally
		// and in the static field used by progress updates.
		float count = pobierzCursorWybrany(nrListy, "").getCount();
		int allCount = (int) count;
		wszystkichPosesji = allCount;
		// The dialog can only be changed on the UI thread, so setting the maximum is posted from
		// this worker thread.
		progressBarHandler.post(new Runnable() {
			@Override
			public void run() {
				progressBar.setMax(wszystkichPosesji);
			}
		});
		// Starts true and turns false if any batch fails; the loop still goes on with the next
		// batch.
		boolean success = true;
		// every pass queries the next not sent properties, so the part is always taken from the beginning
		for (float part = 0.0F; part < count / 10.0F && dataEx.work; part += 1.0F) {
			// The number of passes is fixed from the first count: 23 unsent rows give 23/10 = 2.3,
			// so passes 0, 1 and 2 run. Each pass asks again for the first ten rows still matching
			// wyslano <>1, so which rows it gets depends on what earlier passes changed. The loop
			// stops early once dataEx.work turns false.
			int limit = 10;
			// The progress position after each batch is (pass + 1) * 10, giving 10, 20 and 30 for
			// the three passes in the example.
			if (!wyslijDoRUOMWybranaKawalekTrasy(((int) part + 1) * limit, nrListy,
					pobierzCursorWybrany(nrListy, " LIMIT " + Integer.toString(limit)), dataEx)) {
				success = false;
			}
		}
		// count properties which are still not sent
		Cursor remaining = pobierzCursorWybrany(nrListy, "");
		// Counts unsent rows again to get the number sent: 23 at the start and 3 left gives 20,
		// reported as 20/23.
		int sent = allCount - remaining.getCount();
		remaining.close();
		// One summary line per route; these lines reach the driver through the web tasks' final
		// message.
		sendMessageString = sendMessageString + "Trasa:" + nrListy + ", wys?ano:" + Integer.toString(sent) + "/"
				+ Integer.toString(allCount) + "\n";
		Log.i("wysylanie", "message:" + sendMessageString);
		return success;
	}

	/**
	 * Sends one part of the route to RUOM.
	 */
	private boolean wyslijDoRUOMWybranaKawalekTrasy(int progressPosition, String nrListy, Cursor actualCursor,
			DataExchange dataEx) {
		// Kept in the field and closed before returning, so callers must not use the cursor after
		// this call.
		this.actualCursor = actualCursor;
		boolean success = true;
		// If the cursor does not pass checkCursor, no data is sent. The dialog is closed and a
		// data error message is posted through wyslijHandler, but work stays true, so later routes
		// are still tried.
		if (cursors.checkCursor(this.actualCursor)) {
			// The first element of the result is read as the number of rows sent and the second as
			// a failure flag; the progress dialog is advanced from inside this call.
			Integer[] result = dataEx.setPalmSmiePosesje2(true, this.actualCursor, progressBar, progressPosition,
					progressBarHandler);
			if (result[0] > 0) {
				// A positive second element marks the batch as failed even though some rows were
				// sent.
				if (result[1] > 0) {
					success = false;
				}
				// work false here means the driver pressed the cancel button while the batch was
				// running. The note records how many rows of this route were sent.
				if (!dataEx.work) {
					// sending cancelled by user
					sendMessageString = sendMessageString + "Wysy?anie przerwane.\nTrasa:" + nrListy + " ,wys?ano: "
							+ Integer.toString(result[0]) + "/" + Integer.toString(wszystkichPosesji) + "\n";
					success = false;
				}
			} else {
				// Only the first batch that sends nothing while work is still true does this. It
				// closes the dialog, clears work so that every later batch and route loop ends at
				// once and the courses are skipped, and replaces the summary instead of appending
				// to it.
				if (dataEx.work) {
					progressBarHandler.post(new Runnable() {
						@Override
						public void run() {
							progressBar.dismiss();
						}
					});
					dataEx.work = false;
					sendMessageString = "Nieudane wysy?anie trasy. Sprawd?\ufffd po??czenie z serwerem.\n";
				}
				// A batch that sent nothing counts as failed in every case.
				success = false;
			}
		} else {
			progressBarHandler.post(new Runnable() {
				@Override
				public void run() {
					progressBar.dismiss();
				}
			});
			// A new Message is created here and sent to wyslijHandler, which shows its text on the
			// main thread.
			Message message = new Message();
			message.obj = "B??d danych. Niepoprawny numer listy.";
			wyslijHandler.sendMessage(message);
		}
		// Closed on every path.
		this.actualCursor.close();
		return success;
	}

	/**
	 * Gets not sent properties of the route.
	 */
	public Cursor pobierzCursorWybrany(String nrListy, String limit) {
		// limit is concatenated onto the sort order, so " LIMIT 10" becomes "id_posesji LIMIT 10";
		// passing "" returns every unsent row of the route.
		Uri posesje_uri = ProviderMD.PosesjeTMD.CONTENT_URI;
		// Rows with wyslano equal to 1 are left out, so re-running the query after a batch returns
		// only what is still pending.
		String where = "id_listy = ? AND wyslano <>1";
		return getContentResolver().query(posesje_uri, null, where, new String[] { nrListy }, "id_posesji" + limit);
	}

	/**
	 * Gets all properties of the route.
	 */
	public Cursor pobierzCursorWybrany2(String nrListy) {
		// Returns every property of the route ordered by id_posesji, whatever its wyslano value.
		Uri posesje_uri = ProviderMD.PosesjeTMD.CONTENT_URI;
		String where = "id_listy = ?";
		return getContentResolver().query(posesje_uri, null, where, new String[] { nrListy }, "id_posesji");
	}

	/**
	 * Sending data starts here. It creates objects needed to sending routes and
	 * shows progess bars.
	 */
	private void sendSelected() {
		// Checks the network before anything else; without it no DataExchange or progress dialog
		// is created and the driver is offered a connection attempt instead.
		if (isOnline()) {
			// new valid DataExchange creation
			Parametry parameters = new Parametry();
			// set parameters
			parameters.urlTransWS = tU.getUrlTransWS();
			parameters.psswdTransWS = tU.getHasloTransWS();
			// Connection parameters come from tU, which was read when the activity was created.
			parameters.kodSam = tU.getKodsamTransWS();
			// create classes
			dataExchange = new DataExchange(parameters,
					WyslijDaneNewActivity.this);
			// enable sending
			dataExchange.work = true;

			// create progressBar and make it visible
			progressBar = new ProgressDialog(this);
			// The maximum of 100 is only a placeholder until wyslijDoRUOMWybranaTrase2 sets it to
			// the route's property count.
			progressBar.setMessage("Sprawdzanie po??czenia");
			progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressBar.setProgress(0);
			progressBar.setMax(100);
			// Back and outside taps are ignored, so the negative button is the only way to stop a
			// send.
			progressBar.setCancelable(false);
			// Cancelling clears dataExchange.work, which the batch loop and the course step check
			// between calls; a batch already running is allowed to finish.
			progressBar.setButton(DialogInterface.BUTTON_NEGATIVE,
					"Przerwij", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dataExchange.work = false;
							sendMessageString = "Wysy?anie przerwane\n";
						}
					});
			// Shown before the worker thread starts so that the thread's posted updates always
			// have a dialog to change.
			progressBar.show();

			// progress bar 1 status
			progressBarStatus = 0;

			// Network and database work runs on this thread. The UI is reached only through
			// progressBarHandler posts and the final handler message.
			new Thread(new Runnable() {
				public void run() {
					// sendMessage gathers only the error text for the closing dialog; the
					// per-route summary goes into the sendMessageString field.
					String sendMessage = "", nrListy = "";
					boolean error = false;

					// send routes to RUOM servers
					for (String value : tempTracksList) {
						// Routes are sent one after another in tempTracksList order.
						nrListy = value;
						// send one route to RUOM server
						if (wyslijDoRUOMWybranaTrase2(nrListy, dataExchange)) {
							// route is send - update data in listView
							aktualizujIloscWyslanych(nrListy);
						} else {
							// error occured
							error = true;
							// The failed list number is named in the closing message.
							sendMessage += " B??d wysy?ania listy numer " + nrListy + ". ";
						}
					}
					// The list is cleared only if every route succeeded; after any failure all
					// numbers stay queued, including routes that were already sent.
					if (!error) {
						//if all routes has been send, clean the tempTrackList
						tempTracksList.clear();
					}

					// send full truck information if sending was not cancelled
					if (dataExchange.work) {
						// send full records about truck
						if (wyslijDoRUOMkursySklad(tU.getKodsamTransWS(),
								dataExchange)) {
							// if it was send then update it
							aktualizujIloscWyslanychkursy();
						} else {
							// Course failures are reported only when sending was not cancelled,
							// because the course step is skipped once work is false.
							sendMessage += " B??d wysy?ania kurs\ufffdw na sk?adowisko. ";
						}
					}

					// cancel progress bar
					progressBar.dismiss();
					// send message to handler to inform user about progress of
					// sending each track
					Message message1 = new Message();
					// Sent even after a cancel or errors, so the driver always gets the closing
					// dialog and, through its OK button, the web upload.
					message1.obj = "Wysy?anie zako?czone. " + sendMessage;
					// wyslijTrasyHandler shows this text on the main thread using sendingMessage.
					wyslijTrasyHandler.sendMessage(message1);
				}
			}).start();

		} else {
			// show dialog -- start to connect to WiFi
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				// The same listener serves both buttons; the switch ignores the negative one.
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// Yes button clicked
						tryConnectToInternet();
						break;
					}
				}
			};

			// Only the positive button leads on, to tryConnectToInternet.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"Kierowco, nie masz po??czenia z Internetem "
							+ "i nie mo?esz wys?a? trasy. Czy chcesz "
							+ "spr\ufffdbowa? nawi?za? po??czenie ?")
					.setPositiveButton("Po\ufffd\ufffdcz z sieci\ufffd", dialogClickListener)
					.setNegativeButton("Nie", dialogClickListener).show();
		}
	}

	/**
	 * Method responsible for sending selected truck data to RUOM server.
	 */
	private void sendSelectedKursy() {
		// Uses the dataExchange field as it is; sendDumps sets up a fresh one before calling this.
		if (isOnline()) {
			// create progressBar and make it visible
			progressBar = new ProgressDialog(this);
			// Not cancelable and has no cancel button, so this send always runs to the end.
			progressBar.setCancelable(false);
			progressBar.setMessage("Trwa wysy\u0142anie kurs\ufffdw na sk?adowisko do RUOM");
			progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressBar.setProgress(0);
			progressBar.setMax(100);
			// The maximum of 100 is a placeholder until wyslijDoRUOMkursySklad sets it to the
			// number of courses.
			progressBar.show();
			// Sends the courses, marks them sent if that worked, then sends the error log whatever
			// the result, and finally closes the dialog.
			new Thread(new Runnable() {
				public void run() {
					// send full records about truck
					if (wyslijDoRUOMkursySklad(tU.getKodsamTransWS(),
							dataExchange)) {
						// if it was send then update it
						aktualizujIloscWyslanychkursy();
					}
					// send the log file
					sendLogs();
					// cancel progress bar
					progressBar.dismiss();
				}
			}).start();

		} else {
			// show dialog -- start to connect to WiFi
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				// Same offer as in sendSelected: the positive button tries to connect and the
				// negative one does nothing.
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case DialogInterface.BUTTON_POSITIVE:
						// Yes button clicked
						tryConnectToInternet();
						break;
					}
				}
			};

			// Built on the calling thread, which is the UI thread because the button handler calls
			// this method.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					"Kierowco, nie masz po?czenia z Internetem "
							+ "i nie mo?esz wys?a? trasy. Czy chcesz "
							+ "spr\ufffdbowa? nawi?za? po??czenie ?")
					.setPositiveButton("Po??cz z sieci?", dialogClickListener)
					.setNegativeButton("Nie", dialogClickListener).show();
		}
	}

	/**
	 * Wysylanie kursow na sklad watek
	 */
	private boolean wyslijDoRUOMkursySklad(String kodSam, DataExchange dataEx) {
		// Returns false only when there were courses and none of them went through. When there is
		// nothing to send it returns true, so the caller's update then marks whatever is unsent at
		// that moment.
		boolean error = false;
		/* pobieranie kursow do wyslania */
		Uri kursySklad_uri = ProviderMD.KursySkladTMD.CONTENT_URI;

		// managedQuery ties this cursor's lifetime to the activity, so it is not closed here. Rows
		// are sent in godzina order.
		Cursor cKursySklad = managedQuery(kursySklad_uri, null,
				"wyslano != 1", null, "godzina");
		// A cursor that fails checkCursor is treated as having no courses, not as an error.
		if (cursors.checkCursor(cKursySklad)) {
			// Reuses the static total so that the posted Runnable and the summary line can read
			// the course count.
			wszystkichPosesji = cKursySklad.getCount();
			// start progress bar sending information about kursy on Sklad
			progressBarHandler.post(new Runnable() {
				@Override
				public void run() {
					// Text and maximum are changed on the UI thread because this method runs on a
					// worker thread.
					progressBar
							.setMessage("Trwa wysy?anie wykonanych kurs\ufffdw na sk?adowisko");
					progressBar.setMax(wszystkichPosesji);
				}
			});

			// get positive result or negative
			Integer status = dataEx.SetPalmSmieKursyNaSkladowisko(true, cKursySklad,
					kodSam, "1", progressBar, progressBarStatus,
					progressBarHandler)[0];
			// Any positive status counts as success and is shown as status/total; for example 5 of
			// 7 gives "5/7". The caller then marks every unsent course as sent.
			if (status > 0) {
				// success --- sending kursy on skladowisko
				sendMessageString += ("\n\nKursy na sk?adowisko: "
						+ Integer.toString(status) + "/"
						+ Integer.toString(wszystkichPosesji));
			} else {
				// no record was sent
				progressBarHandler.post(new Runnable() {
					// The dialog is closed here because nothing was sent; the caller's thread
					// closes it again at its end.
					@Override
					public void run() {
						progressBar.dismiss();
					}
				});
				sendMessageString += ("\n\nNieudane wysy?anie kurs\ufffdw. Sprawd\ufffd po??czenie z serwerem.");
				// This is the only path that makes the method return false.
				error = true;
			}
		} else {
			// no ruom positives to send
			progressBarHandler.post(new Runnable() {
				@Override
				public void run() {
					progressBar.dismiss();
				}
			});
			// No courses is not an error; only the text is added to the summary.
			sendMessageString += ("Brak kurs\ufffdw na sk?adowisko.");
		}
		return !error;
	}
	
	/**
	 * Wysylanie logfile aplikacji do strony www - wersja z AsyncTask
	 */
	public void sendLogs() {
		// Sends every row of the errors table that has send=0, oldest first. Each row becomes an
		// ErrorsT tagged with this device's ANDROID_ID, and the whole list goes to a
		// sendErrorLogsNoMail task with this activity as its delegate. This method does not change
		// the send flag.
		sendErrorLogsNoMail s = new sendErrorLogsNoMail();
		s.delegate = this;
		// The application context is passed so the task does not hold this activity through its
		// context.
		s.setContext(getApplicationContext());	
		Cursor cursor;	
		Uri uri = ProviderMD.ErrorsTMD.CONTENT_URI;
		cursor = getContentResolver().query(uri, null, "send=0", null, "time");	
		// The same device id is stamped on every item, separate from the serial column stored in
		// each row.
		String serial = Secure.getString(getContentResolver(), Secure.ANDROID_ID);	

		List<ErrorsT> items = new ArrayList<ErrorsT>();	
		
		// A fresh cursor starts before the first row, so moveToNext visits every row starting from
		// the first.
		while (cursor.moveToNext()) {
			ErrorsT item = new ErrorsT();
			item.setDeviceId(serial);
			item.setSerial(cursors.getStringFromCursor(cursor, "serial"));
			item.setVersion(cursors.getIntFromCursor(cursor, "version"));
			item.setKodSam(cursors.getStringFromCursor(cursor, "kodsam"));
			item.setId(cursors.getIntFromCursor(cursor, "_id"));
			item.setTime(cursors.getStringFromCursor(cursor, "time"));
			item.setWrong(cursors.getIntFromCursor(cursor, "wrong"));
			item.setType(cursors.getStringFromCursor(cursor, "type"));
			item.setError(cursors.getStringFromCursor(cursor, "error"));
			item.setTag(cursors.getStringFromCursor(cursor, "tag"));
			item.setFunction(cursors.getStringFromCursor(cursor, "function"));
			items.add(item);
		}
		cursor.close();	
		// The task runs with the list built here; whatever it does with the rows after sending
		// happens inside the task.
		s.execute(items);	
	}
	
	/**
	 * Start sendding image files activity
	 * @param v
	 */
	public void sendFilesClick(View v) {
		// Opens the separate photo-upload screen; this screen stays on the back stack.
		Intent myIntent = new Intent(WyslijDaneNewActivity.this, SendPhotosToServerActivity.class);
		WyslijDaneNewActivity.this.startActivity(myIntent);
	}

    /**
     * Shows a wait dialog, turns Wi-Fi on, and starts a thread that checks the connection every 3
     * seconds. After 100% it reports "online" or "offline" to connectionHandler, and "online"
     * restarts sending.
     */
    public void tryConnectToInternet() {
		// Not cancelable, so the driver waits for the polling to end.
		progressBar2 = new ProgressDialog(this);
		progressBar2.setCancelable(false);
		progressBar2
				.setMessage("Wyszukiwanie sieci i pr\ufffdba pod??czenia do Internetu");
		progressBar2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar2.setProgress(0);
		progressBar2.setMax(100);
		progressBar2.show();
		// reset progress bar 2
		progressBarStatus2 = 0;

		// turn on wifi
		turnOnWiFi();

		// The counter i lives in the Runnable and goes up once per check, giving checkConnection
		// its step number.
		new Thread(new Runnable() {
			// count of checks for FN checkConnection(i);
			int i = 0;

			public void run() {
				// while progress bar is less than 100 status print, wait 3
				// seconds and then check connection
				while (progressBarStatus2 < 100) {
					// checkConnection returns 100 as soon as the device is online or after ten
					// steps; otherwise it returns i*10. That ends the loop after at most eleven
					// checks, about 33 seconds of sleeping.
					progressBarStatus2 = checkConnection(i++);
					try {
						// The sleep runs even after the last check, so success is shown no sooner
						// than 3 seconds after it was detected.
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Update the progress bar
					progressBarHandler2.post(new Runnable() {
						public void run() {
							// Runs on the UI thread and shows the value set by the latest check.
							progressBar2.setProgress(progressBarStatus2);
						}
					});
				}

				// progress bar is at 100%
				// check if we got the connection
				if (progressBarStatus2 >= 100) {
					try {
						// Stays "offline" unless isOnline succeeds on this final check.
						String resp = "";
						// check connection again
						if (isOnline()) {
							// show connected to the internet message
							progressBarHandler2.post(new Runnable() {
								public void run() {
									progressBar2
											.setMessage("?wietnie! Po??czono z Internetem.");
								}
							});
							// The check is repeated here because the loop may have ended on the
							// time limit rather than on being online.
							resp = "online";
						} else {
							// show unable to connect message
							progressBarHandler2.post(new Runnable() {
								public void run() {
									progressBar2
											.setMessage("B??d! Nie uda?o si? nawi?za? po??czenia.");
								}
							});
							resp = "offline";
						}
						// sleep thread for 2 seconds
						Thread.sleep(2000);
						// send response to connection handler (send if
						// connected else nothing happens)
						Message message1 = new Message();
						message1.obj = resp;
						// connectionHandler clicks the send button only for "online".
						connectionHandler.sendMessage(message1);
						// The 2-second pause above lets the driver read the result message before
						// the dialog is closed.
						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// Closed from the polling thread once the result has been posted.
					progressBar2.dismiss();
				}
			}
		}).start();
	}

	/**
	 * Turn wifi connection
	 */
    public void turnOnWiFi() {
        // turn on wifi
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // check if enabled
        if (!wifiManager.isWifiEnabled()) {
            // Only asks the system to turn Wi-Fi on; the connection may come up later, which is
            // what the polling thread waits for.
            wifiManager.setWifiEnabled(true);
        }
    }

    /**
     * Turns Wi-Fi off, and only if it is currently on.
     */
    public void turnOffWiFi() {
        wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(false);
        }
    }
    
    /**
     * Check if user is online
     * @return true or false
     */
    public boolean isOnline() {
        // Online means an active network exists, is available and is connected; with no active
        // network the null check stops the other calls.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        return (cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable() && cm.getActiveNetworkInfo().isConnected());
    }
    
    /**
     * Method counting the time used for waiting for connection to the internet
     * 
     * @param i
     *            number of the check
     * @return progressbar in %
     */
	public int checkConnection(int i) {
		// max connection time is 30 seconds
		if (i < 10) {
			// Worked values: step 0 offline gives 0, step 4 offline gives 40, any step below 10
			// while online gives 100, and step 10 or later gives 100 whatever the network state.
			if (isOnline()) {
				// we are online so progress bar is at 100%
				i = 100;
			} else {
				// we are not online yet so progress bar is set for next loop
				i = i * 10;
			}
			return i;
		} else {
			// we have waited 30 seconds, so we return progress bar in 100%
			i = 100;
			return i;
		}
	}
	
    /**
     * Method that calls classes for sending data from phone to www server.
     */
	private void SendToWWW() {
		// Shows the progress area; the last of the four tasks to finish hides it again.
		LinearLayout ll = (LinearLayout) findViewById(R.id.LabelProgress);
		// Hidden again only when processesFinished reaches 4.
		ll.setVisibility(View.VISIBLE);
		
		// initiate progress bars
		ProgressBar pbGPS = (ProgressBar) findViewById(R.id.pbGPS);
		ProgressBar pbDump = (ProgressBar) findViewById(R.id.pbDump);
		ProgressBar pbImageThumb = (ProgressBar) findViewById(R.id.pbImageThumb);

		// assign colors to progress bars
		pbGPS.getProgressDrawable().setColorFilter(0xFF00FF00, PorterDuff.Mode.MULTIPLY);
		// The three bars are tinted with ARGB colours in MULTIPLY mode; the realization bar is
		// left untinted.
		pbDump.getProgressDrawable().setColorFilter(0xFF0000FF, PorterDuff.Mode.MULTIPLY);
		pbImageThumb.getProgressDrawable().setColorFilter(0xFFFFFF00, PorterDuff.Mode.MULTIPLY);
		
		// Reset before the four tasks start; each task's onPostExecute adds one, and the one that
		// brings it to 4 shows the summary.
		processesFinished = 0;
		// run processes that send all async data
		SendGPSDataToWWW sendGPS = new SendGPSDataToWWW();
		// THREAD_POOL_EXECUTOR lets the four tasks run at the same time instead of one after
		// another.
		sendGPS.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		// Sends property realizations; it updates pbRealized, which SendToWWW does not tint.
		SendRealizationDataToWWW sendPropertyRealization = new SendRealizationDataToWWW();
		sendPropertyRealization.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		// Sends dump course records and updates pbDump.
		SendDumpDataToWWW sendDumpData = new SendDumpDataToWWW();
		sendDumpData.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		
		// Sends thumbnails and updates pbImageThumb.
		SendImageThumbnailsToWWW sendImageThumbs= new SendImageThumbnailsToWWW();
		sendImageThumbs.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Gets the serial saved in preferences.
	 */
	private String getSerialPrf() {
		SharedPreferences sharedPreferences;
		sharedPreferences = PreferenceManager
				.getDefaultSharedPreferences(WyslijDaneNewActivity.this);
		// Returns "" when no serial has been saved; the dump and realization tasks send that value
		// as it is.
		return sharedPreferences.getString("serial", "");
	}
	
	/**
	 * Method that finishes this activity
	 * 
	 * @param view
	 */
	public void finishActivity(View view) {
		// finish this send data activity
		this.finish();
	}
	
	// number of finished sending processes
	private int processesFinished = 0;
	
	/**
	 * GPS data Send to www -- Async class
	 */
	public class SendGPSDataToWWW extends AsyncTask<String, Integer, String> {		
		/**
		 * Each task keeps its own Errors and Settings, given a context when the background work
		 * starts.
		 */
		private Errors errors = new Errors();
		private Settings settings = new Settings();
		private ProgressBar pbGPS;
		/**
		 * Counts only the rows the server accepted, so the bar can stop short of its maximum.
		 */
		private int progressPercentGPS = 0;
		
		@Override
		protected String doInBackground(String... params) {
			errors.setContext(WyslijDaneNewActivity.this);
			settings.setContext(WyslijDaneNewActivity.this);
			// The view is looked up here; the progress callbacks use it later on the UI thread.
			pbGPS = (ProgressBar) findViewById(R.id.pbGPS);
			prepareAndSendGPSdata();
			return "";
		}
		
		/**
		 * Sends every GPS row whose sent column is not 1, newest first, one request per row. Rows
		 * are either deleted on success or given a status code, and any code other than 1 is
		 * picked up again on the next run.
		 */
		private void prepareAndSendGPSdata() {
			Cursor c;
			Uri gps_uri = ProviderMD.GpsTrackTMD.CONTENT_URI;
			c = getContentResolver().query(gps_uri, null, "sent != 1", null,
					"time DESC");
				String data = "";
				String id;
				// With no rows, the bar is left as it is and only the cursor is closed.
				if (c.getCount() > 0) {
					pbGPS.setProgress(0);
					// The maximum is the number of pending rows, so full progress means every row
					// was accepted.
					pbGPS.setMax(c.getCount());
					while (c.moveToNext()) {
						// sendstr holds the ready-made payload; it is posted unchanged as one form
						// field.
						data = cursors.getStringFromCursor(c, "sendstr");
						id = cursors.getStringFromCursor(c, "_id");
						sendOneGPSData(data, id);
					}
					c.close();
				} else {
					c.close();
				}
		}
		
		/**
		 * Stores the result code in the sent column. Because the query only skips 1, rows with any
		 * other code are sent again next time.
		 */
		protected void updateLogGPS(String id, int status) {
			ContentValues cv;
			cv = new ContentValues();
			cv.put("sent", status);
			// The id is built into the where clause as text, so it must be the numeric _id read
			// from the cursor.
			getContentResolver().update(ProviderMD.GpsTrackTMD.CONTENT_URI, cv, "_id = " + id, null);
		}
		
		protected void deleteLogGPS(String id) {
			// Accepted GPS rows are deleted rather than marked, which keeps the table from
			// growing.
			getContentResolver().delete(ProviderMD.GpsTrackTMD.CONTENT_URI, "_id = " + id, null);
		}

		@Override
		protected void onProgressUpdate(Integer... value) {
			// Runs on the UI thread and shows the count of accepted rows.
			pbGPS.setProgress(progressPercentGPS);
		}
		
		// send this to webpage
		protected void sendOneGPSData(String data, String id) {
			// Result codes: the server's reply parsed as an integer, with 1 meaning accepted; -2
			// when the reply is not an integer; -3 when building or running the request throws; -4
			// for anything thrown outside that. For example, a reply of "1\n" trims to 1 and the
			// row is deleted.
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("gpsString", data)); 
				try {
		    		//Http Connection Params
		            HttpParams httpParameters = new BasicHttpParams();
		            // set timeout connection
		            HttpConnectionParams.setConnectionTimeout(httpParameters, 4000);
		            HttpConnectionParams.setSoTimeout(httpParameters, 4000);
		            // A new client per row, so no connection is reused between rows.
		            HttpClient httpClient = new DefaultHttpClient(httpParameters);

					HttpPost post = new HttpPost(
							"http://data-server.example/updateGPStableWithDataString.php");
					// No charset is given here, while the dump and realization tasks pass utf-8.
					post.setEntity((new UrlEncodedFormEntity(nameValuePairs)));
					HttpResponse response = httpClient.execute(post);

					String re = EntityUtils.toString(response.getEntity());
					int returned = -2;
					try {
						// The reply is trimmed before parsing, so surrounding whitespace does not
						// turn a 1 into -2.
						returned = Integer.parseInt(re.trim());
					} catch (Exception e) {
					}
					if (returned == 1) {
						deleteLogGPS(id);
						// Only accepted rows move the progress bar.
						progressPercentGPS++;
					} else {
						// The parsed code, or -2, is stored so the row is retried later.
						updateLogGPS(id, returned);
					}
				} catch (Exception e) {
					updateLogGPS(id, -3);
				}
			} catch (Exception e) {
				updateLogGPS(id, -4);
			}
			// Called once per row whatever the outcome; onProgressUpdate then shows the current
			// accepted count.
			publishProgress();
		}
		
		@Override
		protected void onPostExecute(String result) {
			// onPostExecute runs on the UI thread, so the four increments never overlap.
			processesFinished++;
			// Only the task that brings the counter to 4 hides the progress area and posts the
			// summary.
			if (processesFinished >= 4) {
				LinearLayout ll = (LinearLayout) findViewById(R.id.LabelProgress);
				ll.setVisibility(View.GONE);
				Message message1 = new Message();
				message1.obj = sendMessageString;
				// wyslijHandler logs and shows the accumulated sendMessageString.
				wyslijHandler.sendMessage(message1);
			}
		}
	}
	/**
	 * Thumbnail image send to www -- Async class
	 */
	public class SendImageThumbnailsToWWW extends AsyncTask<String, Integer, String> {		
		/**
		 * Same layout as the GPS task, but it works on the photo table's wyslano_www flag.
		 */
		private Errors errors = new Errors();
		private Settings settings = new Settings();
		private ProgressBar pbImageThumb;
		/**
		 * Goes up only on an HTTP 200 reply.
		 */
		private int progressPercentImageThumb = 0;
		
		@Override
		protected String doInBackground(String... params) {
			errors.setContext(WyslijDaneNewActivity.this);
			settings.setContext(WyslijDaneNewActivity.this);
			pbImageThumb = (ProgressBar) findViewById(R.id.pbImageThumb);
			// A FileNotFoundException from the send ends this task's work; it is printed, and
			// onPostExecute still counts the task as finished.
			try {
				prepareAndSendImages();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
			return "";
		}
		
		/**
		 * For each photo row with wyslano_www = 0, in _id order, it loads the thumbnail next to
		 * the file, re-encodes it as JPEG and Base64, and posts it. Rows whose thumbnail cannot be
		 * decoded are marked 1 so they are skipped next time.
		 */
		private void prepareAndSendImages() throws FileNotFoundException {
			Cursor c;
			Uri photo_uri = ProviderMD.PhotoBaseTMD.CONTENT_URI;
			c = getContentResolver().query(photo_uri, null, "wyslano_www = 0", null, "_id");
				String filename= "", id = "", ruom_id = "", id_listy = "", date = "";
				if (c.getCount() > 0) {
					pbImageThumb.setProgress(0);
					pbImageThumb.setMax(c.getCount());
					// moveToFirst followed by moveToPrevious leaves the cursor before the first
					// row, so the while loop starts at row 0.
					c.moveToFirst();
					c.moveToPrevious();
					while (c.moveToNext()) {
			    		// get data from photo table
			    		filename = cursors.getStringFromCursor(c, "filename");
			    		id = cursors.getStringFromCursor(c, "_id");
			    		ruom_id = cursors.getStringFromCursor(c, "ruom_id");
			    		id_listy = cursors.getStringFromCursor(c, "id_listy");
			    		date = cursors.getStringFromCursor(c, "date");
			    		String[] strings = getThumbPath(filename);
						// Element 2 is the thumbnail path; the folder and the file name in
						// elements 0 and 1 are not used here.
						String thumbPath = strings[2];
						// decodeFile returns null when the file is missing or cannot be decoded.
						Bitmap bitmap = BitmapFactory.decodeFile(thumbPath);
						if (bitmap != null) {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							// Re-encoded as JPEG at quality 70 whatever the thumbnail's original
							// format.
							bitmap.compress(Bitmap.CompressFormat.JPEG, 70, baos);
							byte[] byteArrayImage = baos.toByteArray();
							// NO_WRAP keeps the Base64 text on a single line inside the form
							// field.
							String encodedImage = Base64.encodeToString(byteArrayImage, Base64.NO_WRAP);
							sendOneImageThumbnail(id, encodedImage, thumbPath, filename, ruom_id, id_listy, date);
						} else {
							// thumbnail does not exist - mark it as sent so it is not tried again
							ContentValues cv;
							// A row without a usable thumbnail gets the same mark as a sent one
							// and is never tried again.
							cv = new ContentValues();
							cv.put("wyslano_www", 1);
							getContentResolver().update(ProviderMD.PhotoBaseTMD.CONTENT_URI, cv, "_id = " + id, null);
						}
					}
					c.close();
				} else {
					c.close();
				}
		}
		
		/**
		 * Puts the thumbnail in a Thumbs folder beside the file, with a t_ prefix. For
		 * "/x/y/a.jpg" the last piece after the slashes is "a.jpg", the folder is "/x/y/" and the
		 * result is "/x/y/Thumbs/t_a.jpg". A name with no slash gives folder "" and
		 * "Thumbs/t_a.jpg".
		 */
		private String[] getThumbPath(String fullFileName) {
			String[] strings = new String[3];
			// get filename from full path
			String[] split = fullFileName.split("/");
			String filename = split[split.length-1];
			String path = fullFileName.substring(0, fullFileName.length()-filename.length());		
			String thumbPath = path+"Thumbs/t_"+filename;
			strings[0] = path; strings[1] = filename; strings[2] = thumbPath;
			return strings;
		}
		/**
		 * Posts the image and its row data with 10-second timeouts. Success is judged only by HTTP
		 * 200, not by the body. Any exception is swallowed and leaves wyslano_www at 0, so the row
		 * is tried again on the next run.
		 */
		protected void sendOneImageThumbnail(String id, String encodedImage, String thumbPath, String filePath, String ruom_id, String id_listby, String date) {
			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("_id", id));
				nameValuePairs.add(new BasicNameValuePair("img", encodedImage));
				nameValuePairs.add(new BasicNameValuePair("thumbpath", thumbPath));
				nameValuePairs.add(new BasicNameValuePair("path", filePath));
				nameValuePairs.add(new BasicNameValuePair("id_pos", ruom_id));
				nameValuePairs.add(new BasicNameValuePair("nr_listy", id_listby));
				nameValuePairs.add(new BasicNameValuePair("godzina", date));

		    		//Http Connection Params     		
		            HttpParams httpParameters = new BasicHttpParams();

		            // set timeout connection
		            HttpConnectionParams.setConnectionTimeout(httpParameters, 10000);
		            // Timeouts here are longer than the 4 seconds used by the other tasks.
		            HttpConnectionParams.setSoTimeout(httpParameters, 10000);

		            HttpClient httpClient = new DefaultHttpClient(httpParameters);
		            HttpPost post = new HttpPost(
						"http://data-server.example/addImagesToMySQL.php");
					post.setEntity((new UrlEncodedFormEntity(nameValuePairs)));

					HttpResponse response = httpClient.execute(post);
					// The reply body is not read; any 200 reply marks the photo as sent.
					if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
						Log.e("photos", "i have SEND a photo: "+id);
						updateLog(id);
						progressPercentImageThumb++;
					}
			} catch (Exception e) { }
			// Reached after both success and a swallowed exception, so the bar refreshes once per
			// photo.
			publishProgress();
		}
		
		/**
		 * Sets wyslano_www to 1, which removes the row from the next run's query.
		 */
		protected void updateLog(String id) {
			ContentValues cv;
			cv = new ContentValues();
			cv.put("wyslano_www", 1);
			getContentResolver().update(ProviderMD.PhotoBaseTMD.CONTENT_URI, cv, "_id = " + id, null);
		}
		
		@Override
		protected void onProgressUpdate(Integer... value) {
			// Shows the number of photos accepted so far.
			pbImageThumb.setProgress(progressPercentImageThumb);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Counts this task toward the four; see the GPS task for the shared finish rule.
			processesFinished++;
			if (processesFinished >= 4) {
				LinearLayout ll = (LinearLayout) findViewById(R.id.LabelProgress);
				ll.setVisibility(View.GONE);
				Message message1 = new Message();
				message1.obj = sendMessageString;
				wyslijHandler.sendMessage(message1);
			}
		}
	}
	/**
	 * Dump Data Send to www -- Async class
	 */
	public class SendDumpDataToWWW extends AsyncTask<String, Integer, String> {		
		/**
		 * Sends course rows from the same table the DataExchange path uses, but tracks them with a
		 * separate sent column.
		 */
		private Errors errors = new Errors();
		private Settings settings = new Settings();
		private ProgressBar pbDump;
		/**
		 * Unlike the GPS and photo counters, this one goes up for every row whatever the outcome.
		 */
		private int progressPercentDump = 0;
		
		@Override
		protected String doInBackground(String... params) {
			errors.setContext(WyslijDaneNewActivity.this);
			settings.setContext(WyslijDaneNewActivity.this);
			pbDump = (ProgressBar) findViewById(R.id.pbDump);
			prepareAndSendDumpdata();
			return "";
		}
		
		/**
		 * Picks courses whose sent column is not 1, newest _id first, and sends one request per
		 * row after collecting its columns and looking up the last property.
		 */
		private void prepareAndSendDumpdata() {
			Cursor c;

			Uri kursySklad_uri = ProviderMD.KursySkladTMD.CONTENT_URI;
			c = getContentResolver().query(kursySklad_uri, null, "sent != 1", null,
					"_id DESC");
			if (c.getCount() > 0) {
				// Logs how many rows are pending before the loop starts.
				Log.i("SEND", Integer.toString(c.getCount()));
				pbDump.setProgress(0);
				pbDump.setMax(c.getCount());
				while (c.moveToNext()) {
			    	String id = cursors.getStringFromCursor(c, "_id");
					// Read from preferences once per row; the value is the same for the whole run.
					String serial = getSerialPrf();
					String godzina = cursors.getStringFromCursor(c, "godzina");
					String kododpadu = cursors.getStringFromCursor(c, "kod_odpadu");
					String kododpadu1 = cursors.getStringFromCursor(c, "kod_odpadu1");
					String kododpadu2 = cursors.getStringFromCursor(c, "kod_odpadu2");
					String kododpadu3 = cursors.getStringFromCursor(c, "kod_odpadu3");
					String kododpadu4 = cursors.getStringFromCursor(c, "kod_odpadu4");
					String kododpadu5 = cursors.getStringFromCursor(c, "kod_odpadu5");
					String waga = cursors.getStringFromCursor(c, "waga");
					String waga1 = cursors.getStringFromCursor(c, "waga1");
					String waga2 = cursors.getStringFromCursor(c, "waga2");
					String waga3 = cursors.getStringFromCursor(c, "waga3");
					String waga4 = cursors.getStringFromCursor(c, "waga4");
					String waga5 = cursors.getStringFromCursor(c, "waga5");
					String nr_listy = cursors.getStringFromCursor(c, "nr_listy");
					String local_id = cursors.getStringFromCursor(c, "uniq_id");
					// uniq_id is used as the course key when looking up the latest linked
					// property.
					String lastIdPos = getLastIdPos(local_id);
					String car_code = settings.getCarCode();
					// Both car codes come from this task's own Settings instance.
					String car_code_add = settings.getMainCarCode();
					sendOneDumpData(id, serial, godzina, kododpadu, kododpadu1, 
							kododpadu2, kododpadu3, kododpadu4, kododpadu5, 
							waga, waga1, waga2, waga3, waga4, waga5, lastIdPos,
							car_code, car_code_add, nr_listy);
				}
				c.close();
			} else {
				c.close();
			}
		}
		
		/**
		 * Result codes follow the GPS task: the parsed reply, -2 when the reply is not an integer,
		 * -3 when the request throws, -4 otherwise. Every code is stored, and only 1 takes the row
		 * out of the next run.
		 */
		protected void sendOneDumpData(String id, String serial, String godzina, String kododpadu, 
				String kododpadu1, String kododpadu2, String kododpadu3, String kododpadu4, String kododpadu5,
				String waga, String waga1, String waga2, String waga3, String waga4, String waga5, String lastIdPos,
				String car_code, String mainCarCode, String nr_listy) {
			try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("_id", id));
					nameValuePairs.add(new BasicNameValuePair("serial", serial));
					nameValuePairs.add(new BasicNameValuePair("godzina", godzina));
					nameValuePairs.add(new BasicNameValuePair("kododpadu", kododpadu));
					nameValuePairs.add(new BasicNameValuePair("kododpadu1", kododpadu1));
					nameValuePairs.add(new BasicNameValuePair("kododpadu2", kododpadu2));
					nameValuePairs.add(new BasicNameValuePair("kododpadu3", kododpadu3));
					nameValuePairs.add(new BasicNameValuePair("kododpadu4", kododpadu4));
					nameValuePairs.add(new BasicNameValuePair("kododpadu5", kododpadu5));
					nameValuePairs.add(new BasicNameValuePair("waga", waga));
					nameValuePairs.add(new BasicNameValuePair("waga1", waga1));
					nameValuePairs.add(new BasicNameValuePair("waga2", waga2));
					nameValuePairs.add(new BasicNameValuePair("waga3", waga3));
					nameValuePairs.add(new BasicNameValuePair("waga4", waga4));
					nameValuePairs.add(new BasicNameValuePair("waga5", waga5));
					nameValuePairs.add(new BasicNameValuePair("last_id_pos", lastIdPos));
					nameValuePairs.add(new BasicNameValuePair("car_code", car_code));
					nameValuePairs.add(new BasicNameValuePair("main_car_code", mainCarCode));
					nameValuePairs.add(new BasicNameValuePair("nr_listy", nr_listy));

					try {
			    		//Http Connection Params
			            HttpParams httpParameters = new BasicHttpParams();

			            // set timeout connection
			            HttpConnectionParams.setConnectionTimeout(httpParameters, 4000);
			            HttpConnectionParams.setSoTimeout(httpParameters, 4000);

			            HttpClient httpClient = new DefaultHttpClient(httpParameters);

						HttpPost post = new HttpPost(
								"http://data-server.example/updateRubbishDumpTableWithDataString.php");
						// Encoded as utf-8, so non-ASCII text in the fields reaches the server
						// unchanged.
						post.setEntity((new UrlEncodedFormEntity(nameValuePairs, "utf-8")));

						HttpResponse response = httpClient.execute(post);
						String re = EntityUtils.toString(response.getEntity());
						
						int returned = -2;
						// The reply is trimmed and parsed, and the value stays -2 if parsing
						// fails.
						try { returned = Integer.parseInt(re.trim()); } catch (Exception e) { }
						// Both branches store the returned code; 1 marks the row sent and any
						// other value leaves it to be retried.
						if (returned == 1) {
							updateLogDump(id, returned);
						} else {
							updateLogDump(id, returned);
						}
					} catch (Exception e) {
						updateLogDump(id, -3);
					}
			} catch (Exception e) { updateLogDump(id, -4); }
			// Goes up after every row, so the bar shows rows processed, not rows accepted.
			progressPercentDump++;
			publishProgress();
		}
		
		/**
		 * The id is built into the where clause as text, as in the GPS task.
		 */
		protected void updateLogDump(String id, int status) {
			ContentValues cv;
			cv = new ContentValues();
			cv.put("sent", status);
			getContentResolver().update(ProviderMD.KursySkladTMD.CONTENT_URI, cv, "_id = " + id, null);
		}
		
		/**
		 * Get last id_pos from table posesje for proper kurs from table kursy_sklad - Dump table
		 * @param kurs_id
		 * @return last id_pos for clicked kurs
		 */
		private String getLastIdPos(String kurs_id) {
			// Returns "0" when no property has this id_kursu2.
			String where;
			String id_pos = "0";
			where = "id_kursu2 = ?";
			Cursor c;
			Uri posesje_uri = ProviderMD.PosesjeTMD.CONTENT_URI;
			// Ordering by _id DESC with LIMIT 1 keeps only the newest matching property.
			c = getContentResolver().query(posesje_uri, null, where, new String[] { kurs_id }, "_id DESC LIMIT 1");
			if (c.getCount() > 0) {
				c.moveToFirst();
				id_pos = cursors.getStringFromCursor(c, "id_posesji");
			}
			c.close();
			return id_pos;
		}
		
		@Override
		protected void onProgressUpdate(Integer... value) {
			// Runs on the UI thread after each publishProgress.
			pbDump.setProgress(progressPercentDump);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// Counts this task toward the four; the one that reaches 4 posts the summary.
			processesFinished++;
			if (processesFinished >= 4) {
				LinearLayout ll = (LinearLayout) findViewById(R.id.LabelProgress);
				ll.setVisibility(View.GONE);
				Message message1 = new Message();
				message1.obj = sendMessageString;
				wyslijHandler.sendMessage(message1);
			}
		}
	}
	/**
	 * Realization send to www -- Async class
	 */
	public class SendRealizationDataToWWW extends AsyncTask<String, Integer, String> {		
		/**
		 * Sends finished property visits, at most 30 per run, together with list-wide totals and
		 * container capacities.
		 */
		private Errors errors = new Errors();
		private Settings settings = new Settings();
		private ProgressBar pbRealized;
		private int progressPercentRealization = 0;
		/**
		 * Set for each row in SendOneRealizationToWWW before the four count helpers run, because
		 * all of them filter on it.
		 */
		private String numerListy = "";
		
		@Override
		protected String doInBackground(String... params) {
			errors.setContext(WyslijDaneNewActivity.this);
			settings.setContext(WyslijDaneNewActivity.this);
			// pbRealized is looked up here; SendToWWW neither tints it nor uses it otherwise.
			pbRealized = (ProgressBar) findViewById(R.id.pbRealized);
			prepareAndSendGPSRealizationData();
			return "";
		}
		
		/**
		 * Picks rows marked czyOk = 1 whose gps_sent is none of 1, -2, -3, -4, -5 or -6, newest 30
		 * by godz_wyk. Every code this task writes is on that list, so a row is attempted once; a
		 * row that failed is not picked up again by this query.
		 */
		private void prepareAndSendGPSRealizationData() {
    		Cursor c;
    		// get data to send
    		Uri posesje_uri = ProviderMD.PosesjeTMD.CONTENT_URI;
    		c = getContentResolver().query(posesje_uri, null, "gps_sent != 1 AND gps_sent != -5 AND "
    				+ "gps_sent != -2 AND gps_sent != -3 AND gps_sent != -4 AND gps_sent != -6"
    				+ " AND czyOk = 1", null, "godz_wyk DESC LIMIT 30");
    		// With no rows, nothing is sent and only a log line is written.
    		if ( c.getCount()>0 ) {
				pbRealized.setProgress(0);
				pbRealized.setMax(c.getCount());
    			Log.e("SEND", Integer.toString(c.getCount()));
    			while (c.moveToNext()) {
    				Log.i("SEND", "c-next"+Integer.toString(c.getPosition()));
    				
    				// get data from posesje table
					String d = cursors.getStringFromCursor(c, "godz_wyk");
                    // convert date to new format
                    if (d.length()>10) {
                        // Moves the four-character part to the front: "AA-BB-CCCC rest" with more
                        // than 10 characters becomes "CCCC-AA-BB rest". Exactly 10 characters
                        // become "CCCC-AA-BB", and an empty value becomes "s".
                        d = d.substring(6, 10)+"-"+d.substring(0, 2)+"-"+d.substring(3, 5)+" "+d.substring(11);
                    } else { 
                        if (d.length()>0) {
                            d = d.substring(6, 10)+"-"+d.substring(0, 2)+"-"+d.substring(3, 5);    
                        } else {
                            d = "s";
                        }
                        
                    }
    				String godzina = d;
    				// The row's _id is passed on as posesja_id for the status update and to
    				// getDisorderText.
    				String Serial = cursors.getStringFromCursor(c, "_id");
    				String lat = cursors.getStringFromCursor(c, "dl_geogr");
    				String lng = cursors.getStringFromCursor(c, "szer_geogr");
    				String longi = lng;
    				String miasto = cursors.getStringFromCursor(c, "miasto");
    				String ulica = cursors.getStringFromCursor(c, "ulica");
    				String nr = cursors.getStringFromCursor(c, "nr");
    				// The address is "ulica nr", with "miasto, " in front when miasto is not
    				// blank.
    				String add = ulica+" "+nr;
    				if (miasto.trim().length()>0) {
    					add = miasto+", "+add;
    				}
    				
    				String ile = cursors.getStringFromCursor(c, "ilosc_zabranych");
    				String typ_poj = cursors.getStringFromCursor(c, "typ_pojemnika");
    				// Turns the container type into its capacity, or "0" when no matching type is
    				// found.
    				String pojemnosc = getPojemnoscFromTypPojemnika(typ_poj);
    				String z1 = cursors.getStringFromCursor(c, "ilosc_zabr_work1");
    				String z2 = cursors.getStringFromCursor(c, "ilosc_zabr_work2");
    				String z3 = cursors.getStringFromCursor(c, "ilosc_zabr_work3");
    				String z4 = cursors.getStringFromCursor(c, "ilosc_zabr_work4");
    				String z5 = cursors.getStringFromCursor(c, "ilosc_zabr_work5");
    				// Empty counts are sent as "0".
    				if (z1.length()==0) { z1="0"; }
    				if (z2.length()==0) { z2="0"; }
    				if (z3.length()==0) { z3="0"; }
    				if (z4.length()==0) { z4="0"; }
    				if (z5.length()==0) { z5="0"; }
    				String t1 = cursors.getStringFromCursor(c, "poj_zabr_work1");
    				String t2 = cursors.getStringFromCursor(c, "poj_zabr_work2");
    				String t3 = cursors.getStringFromCursor(c, "poj_zabr_work3");
    				String t4 = cursors.getStringFromCursor(c, "poj_zabr_work4");
    				String t5 = cursors.getStringFromCursor(c, "poj_zabr_work5");
    				// The five work capacities are looked up the same way as the main one.
    				String a1 = getPojemnoscFromTypPojemnika(t1);
    				String a2 = getPojemnoscFromTypPojemnika(t2);
    				String a3 = getPojemnoscFromTypPojemnika(t3);
    				String a4 = getPojemnoscFromTypPojemnika(t4);
    				String a5 = getPojemnoscFromTypPojemnika(t5);
 
    				// change all / to | (in case there are such data in those fields
    				miasto = miasto.replace("/", "|");
    				ulica = ulica.replace("/", "|");
    				nr = nr.replace("/", "|");
    				add = add.replace("/", "|");
    				
    				String ilosc = ile;
    				String adres = add;
    				// get disorder info
    				String disorder = getDisorderText(Serial);
    				String nrListy = cursors.getStringFromCursor(c, "id_listy");
    				
    				String kursy_id = cursors.getStringFromCursor(c, "id_posesji");
    				
    				String photos_cnt = cursors.getStringFromCursor(c, "photos_cnt");
    				String car_code = settings.getCarCode();
    				String car_code_add = settings.getMainCarCode();
                    // get serial
                    String serial = getSerialPrf();
    				Log.e("SEND", "complete-send html request");
    				// Sends one request per row; the method records the row's gps_sent status
    				// itself.
    				SendOneRealizationToWWW(serial, lat, longi, godzina, ilosc, pojemnosc, adres, nrListy, kursy_id, 
    						Serial, disorder, z1, z2, z3, z4, z5, a1, a2, a3, a4, a5, photos_cnt, car_code, car_code_add,
    						miasto, ulica, nr);
    			}
    			c.close();
    		} else {
    			Log.e("SEND", "5");
    			c.close();
    		}
		}

		/**
		 * A reply of 1 stores 1 and moves the bar, -5 stores -5, and any other integer stores -6.
		 * A reply that is not an integer first stores -2 in the parse catch, then falls to the
		 * else branch and ends as -6. Anything thrown stores -4 and skips publishProgress.
		 */
		protected void SendOneRealizationToWWW(String serial, String lat, String longi, String godzina, String ilosc, String pojemnosc, String adres, 
				String nrListy, String kursy_id, String posesja_id, String disorder, String z1, String z2, String z3,
				String z4, String z5, String t1, String t2, String t3, String t4, String t5, String photos_cnt,
				String car_code, String car_code_add, String miasto, String ulica, String nr) {
			
			//Http Connection Params
            HttpParams httpParameters = new BasicHttpParams();

            // set timeout connection
            HttpConnectionParams.setConnectionTimeout(httpParameters, 4000);
            // Connect and read timeouts are 4 seconds, the same as the GPS and dump tasks.
            HttpConnectionParams.setSoTimeout(httpParameters, 4000);

            // Built outside the try; only the request code below is covered by the catch.
            HttpClient httpClient = new DefaultHttpClient(httpParameters);

			try {
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("serial", serial));
				nameValuePairs.add(new BasicNameValuePair("lat", lat));
				nameValuePairs.add(new BasicNameValuePair("long", longi));
				nameValuePairs.add(new BasicNameValuePair("godzina", godzina));
				nameValuePairs.add(new BasicNameValuePair("ilosc", ilosc));
				nameValuePairs.add(new BasicNameValuePair("typ", pojemnosc));
				nameValuePairs.add(new BasicNameValuePair("adres", adres));
				nameValuePairs.add(new BasicNameValuePair("nrlisty", nrListy));
				// Must be set before the four count fields below are built, since each helper
				// queries by numerListy.
				numerListy = nrListy;
				nameValuePairs.add(new BasicNameValuePair("id_pos", kursy_id));
				nameValuePairs.add(new BasicNameValuePair("disorder", disorder));
				nameValuePairs.add(new BasicNameValuePair("z1", z1));
				nameValuePairs.add(new BasicNameValuePair("z2", z2));
				nameValuePairs.add(new BasicNameValuePair("z3", z3));
				nameValuePairs.add(new BasicNameValuePair("z4", z4));
				nameValuePairs.add(new BasicNameValuePair("z5", z5));
				nameValuePairs.add(new BasicNameValuePair("t1", t1));
				nameValuePairs.add(new BasicNameValuePair("t2", t2));
				nameValuePairs.add(new BasicNameValuePair("t3", t3));
				nameValuePairs.add(new BasicNameValuePair("t4", t4));
				nameValuePairs.add(new BasicNameValuePair("t5", t5));
				// The totals are computed for this row's list at the moment the request is built.
				nameValuePairs.add(new BasicNameValuePair("allprops", getAllPosCount()));
				nameValuePairs.add(new BasicNameValuePair("doneprops", getDonePosCount()));
				nameValuePairs.add(new BasicNameValuePair("allcount", getAllPojCount()));
				nameValuePairs.add(new BasicNameValuePair("donecount", getDonePojCount()));
				nameValuePairs.add(new BasicNameValuePair("photoscount", photos_cnt));
				nameValuePairs.add(new BasicNameValuePair("car_code", car_code));
				nameValuePairs.add(new BasicNameValuePair("main_car_code", car_code_add));
              		nameValuePairs.add(new BasicNameValuePair("miasto", miasto));
                    nameValuePairs.add(new BasicNameValuePair("ulica", ulica));
                    nameValuePairs.add(new BasicNameValuePair("numer", nr));

					HttpPost post = new HttpPost(
							"http://data-server.example/updateGPSrealizacja.php");
					// Sent as utf-8, like the dump records.
					post.setEntity((new UrlEncodedFormEntity(nameValuePairs, "utf-8")));

					HttpResponse response = httpClient.execute(post);
					String re = EntityUtils.toString(response.getEntity());
					int returned = -2;
					// The -2 written here is replaced by -6 in the else branch below.
					try { returned = Integer.parseInt(re.trim()); } catch (Exception e) { updateLogRealized(posesja_id, -2); }
					// save sending status
					if (returned == 1) {
						// Only an accepted row moves the realization bar.
						updateLogRealized(posesja_id, returned);
						progressPercentRealization++;
					} else if (returned == -5) {			
						// -5 is kept separately from the other replies, but the query skips it
						// just the same.
						updateLogRealized(posesja_id, -5);
					} else {
						// Any other integer reply is stored as -6.
						updateLogRealized(posesja_id, -6);
					}
					// Reached whenever the request finished; an exception skips it.
					publishProgress();
			} catch (Exception e) {
				// even if did not send than write it to update log
				updateLogRealized(posesja_id, -4);
			}
		}
		
		/**
		 * Writes the code to the row's gps_sent column; the id is built into the where clause as
		 * text.
		 */
		protected void updateLogRealized(String id, int status) {
			ContentValues cv;
			cv = new ContentValues();
			cv.put("gps_sent", status);
			getContentResolver().update(ProviderMD.PosesjeTMD.CONTENT_URI, cv, "_id = " + id, null);
		}
		
		/**
		 * Joins the four disorder texts of the first matching row, in the order ba, bc, bt, bs.
		 */
		private String getDisorderText(String id_posesji) {
			String where;
			String returnedTxt = "";
			where = "id_posesji =" + id_posesji;
			Cursor c;
			Uri disorder_uri = ProviderMD.DisorderTMD.CONTENT_URI;
			// The id is built into the where clause as text and rows come back ordered by
			// id_posesji.
			c = getContentResolver().query(disorder_uri, null, where, null,
					"id_posesji");
			c.moveToFirst();

			String ba = cursors.getStringFromCursor(c, "txt_ba");
			String bc = cursors.getStringFromCursor(c, "txt_bc");
			String bt = cursors.getStringFromCursor(c, "txt_bt");
			String bs = cursors.getStringFromCursor(c, "txt_bs");
			// The texts are joined with no separator.
			returnedTxt = ba+bc+bt+bs;
			c.close();
			
			return returnedTxt;
		}
		
		/**
		 * Looks up the capacity for a container type, defaulting to "0"; LIMIT 1 after ordering by
		 * pojemnosc keeps the lowest one when several rows match.
		 */
		private String getPojemnoscFromTypPojemnika(String typpoj) {
			String where;
			String pojemnosc = "0";
			where = "typ_pojemnika = ?";
			Cursor c;
			Uri pojemnik_uri = ProviderMD.PojemnikiTMD.CONTENT_URI;
			// The type is passed as a bound argument, so its value needs no escaping.
			c = getContentResolver().query(pojemnik_uri, null, where, new String[] { typpoj },
					"pojemnosc LIMIT 1");
    		if (c.getCount() > 0) {
    			c.moveToFirst();
				pojemnosc = cursors.getStringFromCursor(c, "pojemnosc");
    		}
    		c.close();
    		return pojemnosc;
		}
		
		/**
		 * Counts every property of the current list, whatever its state.
		 */
		private String getAllPosCount() {
			Cursor c;
			String where, atemp = "";
			
			where = "id_listy = ?";
			
			// The aggregate is aliased cnt so the cursor helper can read it by name.
			String[] returnedProjection = { "count(*) as cnt" };
			Uri posesje_uri = ProviderMD.PosesjeTMD.CONTENT_URI;
			c = getContentResolver().query(posesje_uri, returnedProjection,
					where, new String[] { numerListy }, "_id");
			c.moveToFirst();
			atemp = cursors.getStringFromCursor(c,"cnt");
			c.close();
			return atemp;
		}
		
		/**
		 * Counts the properties of the current list that have czyOk=1.
		 */
		private String getDonePosCount() {
			Cursor c;
			String where, atemp = "";
			
			where = "id_listy= ?" + " AND " + "czyOk=1";
			
			String[] returnedProjection = { "count(*) as cnt" };
			Uri posesje_uri = ProviderMD.PosesjeTMD.CONTENT_URI;
			c = getContentResolver().query(posesje_uri, returnedProjection, where, new String[] { numerListy }, "ulica");
			c.moveToFirst();
			atemp = cursors.getStringFromCursor(c,"cnt");
			c.close();
			return atemp;
		}
		
		/**
		 * Adds up ilosc_zabranych over the current list's rows that have czyOk=1.
		 */
		private String getDonePojCount() {
			Cursor c;
			String where, atemp = "";
			
			where = "id_listy= ?" + " AND " + "czyOk=1";	
			
			String[] returnedProjection = { "sum(ilosc_zabranych) as suma" };
			Uri posesje_uri = ProviderMD.PosesjeTMD.CONTENT_URI;
			c = getContentResolver().query(posesje_uri, returnedProjection, where, new String[] { numerListy }, "ulica");
			c.moveToFirst();
			atemp = cursors.getStringFromCursor(c,"suma");
			c.close();
			return atemp;
		}
		
		/**
		 * Adds up ilosc_zabranych over every row of the current list.
		 */
		private String getAllPojCount() {
			Cursor c;
			String where, atemp = "";
			
			where = "id_listy= ?";	
			
			String[] returnedProjection = { "sum(ilosc_zabranych) as suma"};
			Uri posesje_uri = ProviderMD.PosesjeTMD.CONTENT_URI;
			c = getContentResolver().query(posesje_uri, returnedProjection, where, new String[] { numerListy }, "ulica");
			c.moveToFirst();
			atemp = cursors.getStringFromCursor(c,"suma");
			c.close();
			return atemp;
		}
		
		@Override
		protected void onProgressUpdate(Integer... value) {
			// Shows the number of accepted realizations.
			pbRealized.setProgress(progressPercentRealization);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// The fourth task to finish hides the progress area and posts sendMessageString to
			// wyslijHandler.
			processesFinished++;
			if (processesFinished >= 4) {
				LinearLayout ll = (LinearLayout) findViewById(R.id.LabelProgress);
				ll.setVisibility(View.GONE);
				Message message1 = new Message();
				message1.obj = sendMessageString;
				wyslijHandler.sendMessage(message1);
			}
		}
	}
	
}
