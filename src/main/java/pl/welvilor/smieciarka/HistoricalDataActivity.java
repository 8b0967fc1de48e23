/*
 * Shows the driver's routes in a list and lets them tick routes for sending with a tap. A long
 * press opens a menu offering a detailed view, a general view or deletion of the route. Each tap
 * or select-all keeps two records of the selection in step: the checked column of the routes table
 * and the in-memory tempTracksList. Sending runs on a worker thread, which sends each ticked
 * route's properties through DataExchange, tracks progress in a dialog and reports a summary
 * through the static wyslijHandler. When the device is offline, tryConnectToInternet turns Wi-Fi
 * on and polls connectivity. connectionHandler then presses the send button once the device is
 * back online.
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
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.example.android.listviewdragginganimation.ListViewDraggingAnimation;

import java.util.ArrayList;
import java.util.List;

import pl.welvilor.smieciarka.adapters.SendDataBaseAdapter;
import pl.welvilor.smieciarka.domain.DataExchange;
import pl.welvilor.smieciarka.entities.Parametry;
import pl.welvilor.smieciarka.entities.Trasy2;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;
import pl.welvilor.smieciarka.tables.tableUstawienia;

@SuppressLint("NewApi")
public class HistoricalDataActivity extends ExtendedActivity{

	/**
	 * Both handlers are built in onCreate without an explicit Looper, so they bind to the main
	 * thread. Worker threads use them to reach the UI.
	 */
	public static Handler connectionHandler;
	public static Handler wyslijHandler;
	Button btnStartProgress;
	ProgressDialog progressBar;
	ProgressDialog progressBar2;
	public Cursor actualCursor;
	/**
	 * A value of -1 means no row has been recorded. sendSelected checks for a value above -1 to
	 * choose between the reconnect dialog and the "no routes" toast.
	 */
	int actualClickPosition=-1;
	public Trasy2 actualClickTrasa2;
	public SimpleCursorAdapter sca;
	public ListView lv;
	String TAG="HistoricalData";
	public Errors errors=new Errors();
	private WifiManager wifiManager;
	private Cursor cTrasy;
	public SendDataBaseAdapter send_adapter;
	private Cursors cursors=new Cursors();
	private Settings settings=new Settings();
	public int wszystkichPosesji=0;
	/**
	 * Holds the list numbers of ticked routes, and sendSelected sends from this list. It must stay
	 * in step with the checked column, or taps would add or remove the wrong entries.
	 */
	private List<String> tempTracksList=new ArrayList<String>();
	/**
	 * Gathers one summary line per route across a whole send. sendRoutes resets it before each
	 * send.
	 */
	private String sendMessageString="";
	
	/**
	 * Its initial value of true makes the first selectDeselectAll call clear every tick. The next
	 * call ticks everything.
	 */
	private boolean selectAll=true;
	
	public DataExchange dateExchange;
	public tableUstawienia tU; 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_historical_data);
		// Keeps the screen on, because a send of many routes can run for a long time.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		errors.setContext(this);
		settings.setContext(this);
		// The settings must be loaded before any send, because wyslijDoRUOMWybranaTrase reads the
		// service URL, password and code from tU.
		tU=settings.getAllSettings();
		
		setListViewContent();
		
		// Logs each send result and shows it in a dialog. Pressing OK requeries the adapter's
		// cursor, so the route rows reflect what was sent.
		wyslijHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				
				String komunikat = msg.obj.toString();
				errors.addToBase(0, "send", komunikat, "HistoricalData", "wyslijHandler");
				
				AlertDialog.Builder dialog = new AlertDialog.Builder(HistoricalDataActivity.this);
				dialog.setMessage(komunikat);
				dialog.setCancelable(true);
				dialog.setNeutralButton(android.R.string.ok,new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
						send_adapter.getCursor().requery();
					}
				});
				dialog.create().show();
				return true;
			}
		});
		
		// Only the message "online" is acted on, by clicking buttonWyslij in code to restart the
		// send flow. Every other message returns false.
		connectionHandler = new Handler(new Handler.Callback() {

			@Override
			public boolean handleMessage(Message msg) {
				
				String komunikat = msg.obj.toString();
				
				if (komunikat.equals("online"))
				{
					btnStartProgress=(Button)findViewById(R.id.buttonWyslij);
					btnStartProgress.performClick();
					return true;
				}
				else if (komunikat.equals("offline"))
				{
					return false;
				}
				return false;
			}
		});
		
		
	}
	
	

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.historical_data, menu);
		return true;
	}
	
	private void setListViewContent()
	{
		// Clears every checked flag before the list is queried, so the stored ticks match the
		// tempTracksList that selectDeselectAll empties below.
		updateAllTo(false);
		lv = (ListView)findViewById(R.id.lvAllRoutes);
		
		Uri uri = ProviderMD.TrasyTableMetaData.CONTENT_URI_special;
		String names[]={"wyslano","zatwierdzono"};
		// The two column names go in the selection-args slot with a null selection, and the rows
		// are ordered by data_listy.
		cTrasy = getContentResolver().query(uri, null ,null, names, "data_listy");
		send_adapter=new SendDataBaseAdapter(this,cTrasy);
		lv.setAdapter(send_adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,	long arg3)
			{
				// The list position indexes the adapter's own cursor directly.
				Cursor c = send_adapter.getCursor();
				c.moveToPosition(position);
				final String ordinalNumber=cursors.getStringFromCursor(c,"nr_listy");
						int checked=cursors.getIntFromCursor(c, "checked");
						ContentValues contentValues = new ContentValues();
						// Ticking and unticking alternate between the database and the in-memory
						// list. For example, a row with checked 0 is set to 1 and its nr_listy is
						// added to tempTracksList. A second tap sets it back to 0 and removes the
						// number.
						if (checked<=0)
						{
							contentValues.put("checked", 1);
							switchSelection(true,ordinalNumber);
						}
						else
						{
							contentValues.put("checked", 0);
							switchSelection(false,ordinalNumber);
						}
						getContentResolver().update(ProviderMD.TrasyTableMetaData.CONTENT_URI, contentValues, "nr_listy"+" = '"+ordinalNumber+"'", null);
						// newData refreshes the adapter so the new tick state is drawn.
						send_adapter.newData();//odświeżamy zawartość listy
					}
				});
		
		// Returning true consumes the long press, so the tap toggle does not also fire.
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position,	long arg3)
			{
				Cursor c = send_adapter.getCursor();
				c.moveToPosition(position);
				final String ordinalNumber=cursors.getStringFromCursor(c,"nr_listy");
				// A duration of 0 equals Toast.LENGTH_SHORT.
				Toast.makeText(HistoricalDataActivity.this, "lista:"+ordinalNumber, 0).show();
				zobaczListePosesji(ordinalNumber);
				return true;
			}
		});
		selectDeselectAll();
	}
	
	/**
	 * ArrayList.add allows duplicates and remove drops only the first equal entry. Correctness
	 * therefore depends on taps alternating with the database flag.
	 */
	private void switchSelection(boolean select, String listNumber) 
	{
		if (select)
		{
			tempTracksList.add(listNumber);
		}
		else
		{
			tempTracksList.remove(listNumber);
		}
	}
	
	/**
	 * A null selection updates the checked column on every route row.
	 */
	private void updateAllTo(boolean checked)
	{
		ContentResolver cR = getContentResolver();
		Uri uri = ProviderMD.TrasyTableMetaData.CONTENT_URI;
		
		ContentValues contentValues = new ContentValues();
		
		if (checked)
		{
			contentValues.put("checked", 1);
		}
		else
		{
			contentValues.put("checked", 0);
		}
		
		cR.update(uri, contentValues, null, null);
	}
	
	public void showAllDumps(View v)
	{
		Intent intent = new Intent(HistoricalDataActivity.this, KursyNaSkladowiskoActivity.class);
		startActivity(intent);	
	}
	
	/**
	 * newData redraws the list after the bulk update.
	 */
	public void selectDeselectAllClick(View v)
	{
		selectDeselectAll();
		send_adapter.newData();
	}

	/**
	 * Trace from startup: selectAll is true, so the else branch runs, sets selectAll to false and
	 * unticks every row with the list empty. The next call takes the first branch, adds every
	 * row's nr_listy and ticks every row.
	 */
	private void selectDeselectAll()
	{
		Cursor c=send_adapter.getCursor();
		int counter = c.getCount();
		
		tempTracksList.clear();
		
		if(!selectAll)//na false, że zaznaczamy wszystkie
		{
			for (int i=0; i<counter; i++)
			{
				c.moveToPosition(i);
				String listNumber=cursors.getStringFromCursor(c,"nr_listy");
				tempTracksList.add(listNumber);
			}
			selectAll=true;
			updateAllTo(true);
		}
		else
		{
			selectAll=false;
			updateAllTo(false);
		}
	}
	
	/**
	 * Asks for confirmation twice. A "yes" shows a reminder to plug in power and stay in range,
	 * and only that dialog's OK clears the previous summary and starts sendSelected.
	 */
	public void sendRoutes(View v) 
	{
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
		{
			@Override
			public void onClick(DialogInterface dialog, int which) 
			{
				switch (which)
				{
					case DialogInterface.BUTTON_POSITIVE:
						AlertDialog.Builder dialog2 = new AlertDialog.Builder(HistoricalDataActivity.this);
						dialog2.setMessage("Podłącz urządzenie do zasilania. Upwenij się, że jesteś w zasięgu sieci.");
						dialog2.setCancelable(true);
						dialog2.setNeutralButton(android.R.string.ok,new DialogInterface.OnClickListener() 
						{
							public void onClick(DialogInterface dialog, int which) 
							{
								sendMessageString="";
								sendSelected();
								dialog.cancel();
							}
						});
						dialog2.create().show();
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						//No button clicked
						break;
				}
			}
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Wysyłanie wielu tras może potrwać nawet kilkadziesiąt minut. Na pewno chcesz teraz wysłać zaznaczone trasy ?").setPositiveButton("Tak, wyślij trasy", dialogClickListener)
		.setNegativeButton("Nie teraz", dialogClickListener).show();		
	}
	
	/**
	 * These handlers are created when the activity is constructed on the main thread, so runnables
	 * posted from worker threads update the dialogs on the UI thread.
	 */
	public int progressBarStatus = 0;
	public Handler progressBarHandler = new Handler();
	public int progressBarStatus2 = 0;
	public Handler progressBarHandler2 = new Handler();
	
	/**
	 * Runs on the send thread for one route. Each call builds a new DataExchange with work set to
	 * true, and the Przerwij button clears that flag on the current instance.
	 */
	private void wyslijDoRUOMWybranaTrase(String listNumber)
	{
		Integer[] sentAndAll;
		
		Parametry p=new Parametry();
		
		p.urlTransWS=tU.getUrlTransWS();
		p.psswdTransWS=tU.getHasloTransWS();
		p.kodSam=tU.getKodsamTransWS();
		
		dateExchange=new DataExchange(p,this);
		dateExchange.work=true;

		// Fetches the route's properties by id_listy, ordered by id_posesji.
		Cursor cursor=pobierzCursorWybrany(listNumber);
		
		if(checkCursorNotNull(cursor))
		{
			wszystkichPosesji=cursor.getCount();//wczytaj liczbę posesji
			
			// The progress maximum is set through the handler because this code runs off the UI
			// thread.
			progressBarHandler.post(new Runnable() {
				public void run() {
					progressBar.setMax(wszystkichPosesji);
				}
			});
			
			// Element 0 of the returned array is read as the number of properties sent.
			sentAndAll=dateExchange.setPalmSmiePosesje(true, cursor, progressBar, progressBarStatus, progressBarHandler);//wykonaj pojedyncze wysyłanie posesji
			
			// There are four outcomes. If something was sent, a line such as "Trasa:12 ,wysłano:
			// 5/8" is added, prefixed by an interruption note if work was cleared. If nothing was
			// sent and the send was not stopped, the dialog closes and a failure message goes out
			// at once. If nothing was sent after a stop, only the summary line is added.
			if (sentAndAll[0]>0)
			{
				if(dateExchange.work)
				{
					sendMessageString+="Trasa:"+listNumber+" ,wysłano: "+Integer.toString(sentAndAll[0])+"/"+Integer.toString((wszystkichPosesji))+"\n";
				}
				else
				{
					sendMessageString+="Wysyłanie przerwane.\nTrasa:"+listNumber+" ,wysłano: "+Integer.toString(sentAndAll[0])+"/"+Integer.toString((wszystkichPosesji))+"\n";
				}
				
			}
			else
			{
				if(dateExchange.work)
				{
					progressBarHandler.post(new Runnable() {
						public void run() {
							progressBar.dismiss();
						}
					});
					Message message2 = new Message();
					message2.obj = "Nieudane wysyłanie trasy. Sprawdź połączenie z serwerem.";
					wyslijHandler.sendMessage(message2);
				}
				else
				{
					sendMessageString+="Trasa:"+listNumber+" ,wysłano: "+Integer.toString(sentAndAll[0])+"/"+Integer.toString((wszystkichPosesji))+"\n";
				}
			}
		}
		else
		{
			// A null cursor or one with no rows means no properties match this list number, and
			// the driver is told the data is wrong.
			progressBarHandler.post(new Runnable() {
				public void run() {
					progressBar.dismiss();
				}
			});
			Message message2 = new Message();
			message2.obj = "Błąd danych. Niepoprawny numer listy.";
			wyslijHandler.sendMessage(message2);
		}
	}

	/**
	 * Item 0 opens HistoricalPodglad and item 1 opens ListViewDraggingAnimation. Both receive the
	 * list number under "numerListy". Item 2 deletes the route. Exceptions while building the menu
	 * are logged to the error base at level 1.
	 */
	private void zobaczListePosesji(final String ordinalNumber)
	{
		try
		{			
			CharSequence[] items = {"Podgląd szczegółowy", "Podgląd ogólny", "Usuń trasę"};	        
	         AlertDialog.Builder builder = new AlertDialog.Builder(HistoricalDataActivity.this);
	         builder.setTitle("OPCJE PUNKTU ODBIORU");
	         builder.setItems(items, new DialogInterface.OnClickListener() {
	             public void onClick(DialogInterface dialog, int item) {
					switch (item) {
						case 0:
							Intent i = new Intent(HistoricalDataActivity.this,HistoricalPodglad.class);
							i.putExtra("numerListy", ordinalNumber);
							startActivity(i);
							break;
						case 1:
							Intent i2 = new Intent(HistoricalDataActivity.this,ListViewDraggingAnimation.class);
							i2.putExtra("numerListy", ordinalNumber);
							startActivity(i2);
							break;
						case 2:
							usunTrase(ordinalNumber);
							break;
						default:
							break;
					}
	             }
	         });
	         AlertDialog alert = builder.create();
	         alert.show();
		}
		catch (Exception e)
		{
			errors.addToBase(1, "other", e.toString(), TAG, "zobaczListePosesji");
		}
	}
	
	/**
	 * Returns true only for a non-null cursor with at least one row.
	 */
	private boolean checkCursorNotNull(Cursor cursor)
	{
		boolean work=false;
		if (cursor != null && cursor.getCount()>0)
		{
			work=true;
		}
		return work;
	}
	
	/**
	 * Deletes the route rows by nr_listy and its property rows by id_listy, then toasts both
	 * counts. For example, list 7 might give "USUNIĘTO:7", "1 tras" and "23 posesji", after which
	 * the list is refreshed.
	 */
	public void usunTrase(String actualningListNumber) 
	{
		String message="USUNIĘTO:"+actualningListNumber;
		ContentResolver cR = getContentResolver();
		int usunietoTrasy = cR.delete(ProviderMD.TrasyTableMetaData.CONTENT_URI, "nr_listy" + "=" + actualningListNumber, null);
		int usunietoPosesje = cR.delete(ProviderMD.PosesjeTMD.CONTENT_URI, "id_listy" + "=" + actualningListNumber, null);
		
		message=message+"\n"+Integer.toString(usunietoTrasy)+" tras";
		message=message+"\n"+Integer.toString(usunietoPosesje)+" posesji";

		Toast.makeText(HistoricalDataActivity.this, message, Toast.LENGTH_LONG).show();
		send_adapter.newData();
	}
	
	public Cursor pobierzCursorWybrany(String listNumber)
	{
			Uri uri = ProviderMD.PosesjeTMD.CONTENT_URI;
			Cursor cursor = null;

			// managedQuery lets the activity manage the cursor's lifecycle.
			cursor = managedQuery(uri,null,"id_listy" +" = '"+listNumber+"'",null,"id_posesji");
			
			return cursor;
	}
	
	/**
	 * When online, shows a non-cancelable progress dialog whose Przerwij button clears
	 * dateExchange.work. It then sends the ticked routes one by one on a new thread and stops
	 * after the first route that finds work cleared. Finally it posts the gathered summary to
	 * wyslijHandler and closes the dialog.
	 */
	public void sendSelected()
	{
		
		if (isOnline())
		{
			
			progressBar = new ProgressDialog(HistoricalDataActivity.this);
			progressBar.setMessage("Trwa wysyłanie tras do RUOM");
			progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressBar.setProgress(0);
			progressBar.setMax(100);
			progressBar.setCancelable(false);
			progressBar.setButton(DialogInterface.BUTTON_NEGATIVE, "Przerwij", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dateExchange.work=false;
				}

			});
			progressBar.show();
			
			progressBarStatus = 0;
			final List<String> selectedTracks=new ArrayList<String>(tempTracksList);
			
			new Thread(new Runnable() {
				@Override
				public void run() {
					// Iterates a copy of tempTracksList taken before the thread starts, so later
					// selection changes do not affect a running send.
					for(String lista:selectedTracks)
					{
						wyslijDoRUOMWybranaTrase(lista);
						if(!dateExchange.work)
						{
							break;
						}
					}
					
					// The summary is posted even when it is empty, for example after a failure
					// that added no lines.
					Message message = new Message();
					message.obj = sendMessageString;
					wyslijHandler.sendMessage(message);
					
					progressBar.dismiss();
				}
			  }).start();
		}
		else
		{
			// When offline, the reconnect offer appears only if a row position has been recorded.
			// Otherwise the toast says there are no routes to send.
			if (actualClickPosition>-1)
			{
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which) 
					{
						switch (which)
						{
							case DialogInterface.BUTTON_POSITIVE:
								//Yes button clicked
								tryConnectToInternet();
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								//No button clicked
								break;
						}
					}
				};
				
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Kierowco, nie masz połączenia z Internetem i nie możesz wysłać trasy. Czy chcesz spróbować nawiązać połączenie ?").setPositiveButton("Połącz z siecią", dialogClickListener)
				.setNegativeButton("Nie", dialogClickListener).show();
			}
			else
			{
				Toast.makeText(HistoricalDataActivity.this, "Nie ma tras do wysłania", 0).show();
			}
		}
	}
	
	public void tryConnectToInternet()//sprawdzenie czy jest połączenie z internetem, jeśli nie ma spróba połączyć
	{	
		progressBar2 = new ProgressDialog(HistoricalDataActivity.this);
		progressBar2.setCancelable(false);
		progressBar2.setMessage("Wyszukiwanie sieci i próba podłączenia do Internetu");
		progressBar2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar2.setProgress(0);
		progressBar2.setMax(100);
		progressBar2.show();
		progressBarStatus2 = 0;
		// Wi-Fi is switched on before polling starts, so the polls can observe it connecting.
		turnOnWiFi();
		new Thread(new Runnable() {
			@Override
			public void run() {
				int i=0;
				                                   
				// Polls every 3 seconds until checkConnection reaches 100. While offline, the
				// values run 0, 10, …, 90 and reach 100 on the eleventh poll, about 33 seconds in.
				// A connection ends the loop early.
				while (progressBarStatus2 < 100) {
					progressBarStatus2 = checkConnection(i);
					i++;
				  
					try {
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					                               	// Update the progress bar                
					progressBarHandler2.post(new Runnable() {
						@Override
						public void run() {
							progressBar2.setProgress(progressBarStatus2);
						}
					});
				}
				
				// Connectivity is checked again after the loop, so the final message reflects the
				// state at that moment. The 2-second pause keeps the result visible before
				// connectionHandler is told.
				if (progressBarStatus2 >= 100) 
				{
					try
					{
						String komunikat = "offline";
						if (isOnline())
						{
							progressBarHandler2.post(new Runnable() {
								@Override
								public void run() {
									progressBar2.setMessage("Świetnie! Połączono z Internetem.");
								}
							});
							komunikat = "online";
						}
						else
						{
							progressBarHandler2.post(new Runnable() {
								@Override
								public void run() {
									progressBar2.setMessage("Błąd! Nie udało się nawiązać połączenia.");
								}
							});
							komunikat = "offline";
						}
						
				        Thread.sleep(2000);
				        Message msg = new Message();
				        msg.obj = komunikat;
				        connectionHandler.sendMessage(msg);
				        Thread.sleep(100);
							
					} catch (InterruptedException e) {
						e.printStackTrace();
					}	      	
					progressBar2.dismiss();      				               					
				}
			}
		}).start();
	}
	
	/**
	 * Enables Wi-Fi only when it is off. turnOffWiFi mirrors this by disabling it only when it is
	 * on.
	 */
	public void turnOnWiFi()
	{
		wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);			
		if (!wifiManager.isWifiEnabled())
		{
			wifiManager.setWifiEnabled(true);
		}
	}
	
	public void turnOffWiFi()
	{
		wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);			
		if (wifiManager.isWifiEnabled())
		{
			wifiManager.setWifiEnabled(false);
		}
	}
	
	public boolean isOnline() {
	    ConnectivityManager cm =
	        (ConnectivityManager) getSystemService(
	        Context.CONNECTIVITY_SERVICE);
	    
	    // Online means an active network exists and reports itself both available and connected.
	    return cm.getActiveNetworkInfo() != null && cm.getActiveNetworkInfo().isAvailable()&& cm.getActiveNetworkInfo().isConnected();
	}
	
	/**
	 * Reports 100 when online or once i reaches 10, and otherwise i*10. For example, i = 4 while
	 * offline gives 40, and i = 10 gives 100 whatever the connection state.
	 */
	public int checkConnection(int i)
	{
		int value=100;
		if (i<10)
		{
			if (isOnline())
			{
				value=100;
			}
			else
			{
				value=i*10;
			}
		}
		return value;
	}
	
	/**
	 * A layout click handler that closes this screen.
	 */
	public void finishActivity(View v)
	{
		this.finish();
	}
}
