/*
 * Downloads waste-collection routes and their stops from a web service into staging tables
 * (Trasy2, Posesje2), shows staged routes in the top list and working routes (Trasy, Posesje) in
 * the bottom list, and copies a selected staged route into the working tables on request. A
 * download button creates a DataExchange, which every later service call needs. The download then
 * runs on a worker thread: optional dictionary refresh, route list, and one dodajTraseProgress
 * call per route. Worker code reports progress through Runnables posted to progressBarHandler, and
 * reports results through the static handler, which refreshes both lists. When offline,
 * tryConnectToInternet enables Wi-Fi, polls connectivity, and on success re-clicks the download
 * button through connectionHandler.
 */
package pl.welvilor.smieciarka;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import pl.welvilor.smieciarka.adapters.PobierzDaneBaseAdapter;
import pl.welvilor.smieciarka.adapters.PobierzDaneBottomAdapter;
import pl.welvilor.smieciarka.domain.DataExchange;
import pl.welvilor.smieciarka.entities.DisordersDictionary;
import pl.welvilor.smieciarka.entities.ErrorsT;
import pl.welvilor.smieciarka.entities.Parametry;
import pl.welvilor.smieciarka.entities.Pojemniki;
import pl.welvilor.smieciarka.entities.Posesje2;
import pl.welvilor.smieciarka.entities.Skladowiska;
import pl.welvilor.smieciarka.entities.Trasy2;
import pl.welvilor.smieciarka.entities.WebServiceResultSet;
import pl.welvilor.smieciarka.entities.Worki;
import pl.welvilor.smieciarka.nowe.preferences.PreferencesUtils;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;
import pl.welvilor.smieciarka.tables.tableUstawienia;

/**
 * Several fields here are written by worker threads and read inside Runnables posted to the UI
 * thread. A posted Runnable shows whatever value the field holds when it runs, not when it was
 * posted, so the displayed progress can lag or lead the loop that posted it.
 */
@SuppressLint("NewApi")
public class PobierzDaneActivity extends ExtendedActivity  implements AsyncResponse {
	
	/**
	 * Both adapters are rebuilt on each onResume; the handler callback calls newData on both, so
	 * the handler must not receive a message before the first onResume has created them.
	 */
	private PobierzDaneBottomAdapter adapter_bottom;
	private PobierzDaneBaseAdapter adapter_top;
	public ListView lvNew;
	public ListView lv;
	/**
	 * Assigned in onCreate and used by the route-download and add-route worker threads to send
	 * their final text to the UI thread. Being static, it points to the handler of the most
	 * recently created instance.
	 */
	public static Handler handler;
	/**
	 * Receives "online" or "offline" from the tryConnectToInternet worker; only "online" leads to
	 * any action.
	 */
	public static Handler connectionHandler;
	public Activity thisActivity;
	/**
	 * Stays null until one of the download buttons is clicked, so every service call (routes,
	 * stops, dictionaries, confirmations) requires that click first; an earlier call ends in the
	 * caller's catch block and is logged.
	 */
	private DataExchange dataExchange;
	public tableUstawienia tU;
	public SimpleCursorAdapter sca;
	public SimpleCursorAdapter sca2;
	private WifiManager wifiManager;
	
	/**
	 * Helper objects: sta reads columns by name from a cursor, error writes log rows through
	 * addToBase, and settings reads stored configuration. error and settings receive the context
	 * in onCreate before any other use.
	 */
	private Cursors sta = new Cursors();
	private Errors error = new Errors();
	private Settings settings = new Settings();
	
		/**
		 * Passed as the tag argument of every addToBase call, together with the method name as the
		 * last argument.
		 */
		private String TAG="PobierzDane";
		//pozycja zaznaczonej trasy na liscie gornej
		int actualClickPosition = -1;
		/**
		 * Snapshot of the selected CursorTop row, built by utworzObiektAktualnejTrasy2; it is null
		 * if that call failed, and it is stale until the next item click or successful add.
		 */
		public Trasy2 actualClickTrasa2;
		/**
		 * Route number of the row last clicked or long-clicked in the bottom list; the long-click
		 * delete dialog captures it.
		 */
		public String nrListyDol="";
		/**
		 * Route number of the top-list row last long-clicked; usunTrase deletes by this value.
		 */
		public String nrListy="";
		//kursory wykorzystywane do wyswietlania list
		private Cursor CursorTop;
		private Cursor CursorBottom;
		//kursory potrzebne do dodawania tras do telefonu
		public Cursor c3;
		/**
		 * Stop counters written by pobierzSOAPposesje on the worker thread and read by its posted
		 * Runnables; wszystkichPosesjiProgress is also reused by the container and driver-notes
		 * dictionary loops.
		 */
		public int dodawanaPosesja=0;
		public int wszystkichPosesjiProgress=0;
		/**
		 * Boxed counters are auto-unboxed when the progress Runnables pass them to setMax and
		 * setProgress; they are assigned in the loop before the first Runnable is posted, so they
		 * are not null when read.
		 */
		public Integer dodawaneSkladowisko;
		public Integer wszystkichSkladowiskProgress;
		public Integer dodawaneWorki;
		public Integer wszystkichWorkowProgress;
		/**
		 * Holds the "pokaz" flag of each container type taken before the container dictionary is
		 * wiped. It is appended to and never cleared in this class, so repeated refreshes in one
		 * activity instance add further entries.
		 */
		private List<Pojemniki> lsPoj = new ArrayList<Pojemniki>();
		/**
		 * progressBar is shared by the download flow and the add-route flow; each click replaces
		 * it with a new dialog, so worker Runnables update whichever dialog is current.
		 */
		ProgressDialog progressBar;
		ProgressDialog progressBar2;
		/**
		 * Current item number in the container and driver-notes dictionary loops, read by their
		 * progress Runnables.
		 */
		public int positionAddedNow = 0;
	   //zmienne progressa pobierania i dodawania tras do telefonu
		private int progressBarStatus = 0;
		/**
		 * Created during field initialisation on the UI thread, so every Runnable posted to it
		 * runs on the main thread where the ProgressDialog can be touched.
		 */
		private Handler progressBarHandler = new Handler();
		/**
		 * Zero-based index of the route being processed; progress messages add 1, so route index 0
		 * of 4 shows as "1 z 4".
		 */
		public int aktualnaTrasaProgress = 0;
		public int wszystkichTras = 0;
	
		/**
		 * Progress of the connection attempt on a 0..100 scale; 100 ends the polling loop in
		 * tryConnectToInternet.
		 */
		public int progressBarStatus2 = 0;
		public Handler progressBarHandler2 = new Handler();

	/**
	 * Sets up the window and the two static handlers. Lists and button listeners are wired in
	 * onResume instead, so they are rebuilt each time the screen returns.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to run before setContentView; the platform rejects it once
		// content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_pobierz_dane);
		final Window window = getWindow();
		//ekran nie wylacza sie podczas pobierania
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// The helpers need a context before any addToBase or settings read, including the one in
		// this method's own catch block.
		error.setContext(this);
		settings.setContext(this);
		
		try {
		thisActivity= this;
			
			// Runs on the main thread for every message from the download or add-route workers: it
			// refreshes both adapters and shows message.obj as a long toast. message.obj must be
			// non-null, since toString is called on it.
			final Handler.Callback callback = new Handler.Callback() {
			    @Override
			    public boolean handleMessage(Message message) {
			    	adapter_top.newData();
			    	adapter_bottom.newData();
			    	String s2= message.obj.toString();			    	
			    	Toast.makeText(PobierzDaneActivity.this, s2, Toast.LENGTH_LONG).show();
			    	return true;
			    }
			};
			
			handler = new Handler(callback);
			
			// Turns the result of a connection attempt into an action: "online" restarts the
			// download by clicking the new-download button; "offline" and any other text return
			// false and show nothing.
			final Handler.Callback callbackConnection = new Handler.Callback() {
			    @Override
			    public boolean handleMessage(Message message) {
			    	String s2= message.obj.toString();
			    	
			    	if(s2.equals("online")){
				    	// The button is looked up by id again because the btnStartProgress field
				    	// is reassigned to the add-route button in addListenerOnButtonDodaj;
				    	// performClick then runs the listener from addListenerOnButtonNowe, which
				    	// restarts the download in new mode.
				    	btnStartProgress = (Button) findViewById(R.id.btnStartProgress);
						
							btnStartProgress.performClick();
						
						return true;
			    	}
			    	else if(s2.equals("offline")){
			    		return false;
			    	}
			    	else{
			    		return false;
			    	}
			    }
			};

			connectionHandler = new Handler(callbackConnection);
			
		} catch (Exception e) {
			error.addToBase(1, "other", e.toString(),  TAG, "onCreate");
		}
	}
	
	/**
	 * Each resume reloads settings, rebinds the three buttons and runs fresh queries for both
	 * lists, so changes made elsewhere appear when the screen returns.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		try {
			
			//pobranie wszystkich ustawien z tabeli
			tU=settings.getAllSettings();
			
			addListenerOnButtonNowe();
			addListenerOnButtonStare();
			addListenerOnButtonDodaj();
			//tworzenie adaptera listy gornej
			lvNew = (ListView) findViewById(R.id.listViewNewTrasy);
			TextView emptyTxtNew = (TextView) findViewById(R.id.emptyTxtlvNew);
			lvNew.setEmptyView(emptyTxtNew);
			
			Uri trasy2lokalne = ProviderMD.Trasy2TableMetaData.CONTENT_URI_special;
			// No selection or sort is passed, so the rows and their order are whatever the
			// provider returns for CONTENT_URI_special.
			CursorTop=getContentResolver().query(trasy2lokalne, null, null, null, null);
			adapter_top = new PobierzDaneBaseAdapter(this,CursorTop);
			adapter_top.setListView(lv);
			lvNew.setAdapter(adapter_top);

	    	// onClick laczace liste top z adapterem 
			lvNew.setOnItemClickListener(new AdapterView.OnItemClickListener() {

	            @Override
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            	
	            	// The cursor is moved to the clicked row first, because
	            	// utworzObiektAktualnejTrasy2 reads the row at the cursor's current position.
	            	CursorTop.moveToPosition(position);
	            	actualClickPosition = position;
	            	actualClickTrasa2=utworzObiektAktualnejTrasy2();

	            	adapter_top.setSelectedIndex(position);
	            }
	        });
			
			//on long click dla top
			
			lvNew.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			       @Override
			       public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			       
			    	    adapter_top.setSelectedIndex(position);
			    	    Cursor c1=adapter_top.getCursor();
			    	    c1.moveToPosition(position);
			    	    nrListy= sta.getStringFromCursor(c1, "nr_listy");
			    	    AlertDialog.Builder builder = new AlertDialog.Builder(PobierzDaneActivity.this);
			    	    builder.setTitle("MENU");
			    	    builder.setItems(new CharSequence[]
			    	            {"Usu\ufffd tras\ufffd"}, new DialogInterface.OnClickListener() {
			    	        @Override
			    	        public void onClick(DialogInterface dialog, int which) {
			    	            switch (which) {
			    	                case 0:
			    	                	//pytanie o haslo i usuniecie
			    	                	showPasswordPrompt();
			    	                    break;
			    	            }
			    	        }
			    	    });
			    	    builder.create().show();
			    	    
			    	    return false;
			       }
			 });
			
			lv = (ListView) findViewById(R.id.listViewTrasy);
			TextView emptyTxt = (TextView) findViewById(R.id.emptyTxtlv);
			lv.setEmptyView(emptyTxt);

			Uri trasyLokalne = ProviderMD.TrasyTableMetaData.CONTENT_URI_special;
			// The selection itself is null, so these two arguments take effect only if the
			// provider handling CONTENT_URI_special applies them itself.
			String[] selectionArgs2 = new String[] {"niewyslano", "%"};

			// Rows are requested sorted by data_listy.
			CursorBottom =  getContentResolver().query(trasyLokalne, null, null, selectionArgs2, "data_listy");
			adapter_bottom = new PobierzDaneBottomAdapter(this,CursorBottom);
			adapter_bottom.setListView(lv);
			
			lv.setAdapter(adapter_bottom);
	    	// onClick
			 lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

		            @Override
		            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		            	
		            	CursorBottom.moveToPosition(position);
		            	adapter_bottom.setSelectedIndex(position);
		            	// Only the route number is stored on a plain click; deleting from the
		            	// bottom list needs a long-click.
		            	nrListyDol= sta.getStringFromCursor(CursorBottom, "nr_listy");
		            }
		        });
			
			    lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			       @Override
			       public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
			    	    
			    	    CursorBottom.moveToPosition(position);
		            	adapter_bottom.setSelectedIndex(position);
			    	    nrListyDol= sta.getStringFromCursor(CursorBottom, "nr_listy");
			    	    // The long-click reads the route number, realisation date and stop count
			    	    // from the same row, so the delete below targets exactly that
			    	    // number-and-date pair.
			    	    String dataListyDol= sta.getStringFromCursor(CursorBottom, "data_real");
			    	    int iloscDol= sta.getIntFromCursor(CursorBottom, "counts");
			    	    
			    	    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					        @Override
					        public void onClick(DialogInterface dialog, int which) {
					            switch (which){
					            case DialogInterface.BUTTON_POSITIVE:
					            
					            	// Only a route whose counts value is 0 may be deleted from
					            	// here; any other count leaves the route untouched and shows
					            	// an error toast instead.
					            	if(iloscDol==0){
					                String result = usunTraseZerowa(nrListyDol, dataListyDol);
					      
											okMessage(result);
					                break;
					            	}
									else{
										errorMessage("Nie mo\ufffdna usun\ufffd\ufffd tej trasy");
									}
					            case DialogInterface.BUTTON_NEGATIVE:
					                break;
					            }
					        }
					    };

					    AlertDialog.Builder builder = new AlertDialog.Builder(PobierzDaneActivity.this);
					    builder.setMessage("Na pewno chcesz usun\ufffd\ufffd t\ufffd tras\ufffd ?").setPositiveButton("Usu\ufffd", dialogClickListener)
					        .setNegativeButton("Anuluj", dialogClickListener).show();
					    return true;
			       }});
		} catch (Exception e) {
			error.addToBase(1, "other", e.toString(),  TAG, "onResume");
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_pobierz_dane, menu);
		return true;
	}

	@Override
	public void errorMessage(String komunikat){
		Context context = this;
		CharSequence text = komunikat;
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}
	
	
	public void okMessage(String komunikat){
		Context context = this;
		CharSequence text = komunikat;
		int duration = Toast.LENGTH_SHORT;

		Toast toast = Toast.makeText(context, text, duration);
		toast.show();
	}
	
	/**
	 * Returns a status text for the caller's toast. UsunTraseZTabletu catches its own exceptions,
	 * so the failure text appears only if refreshing the bottom adapter throws.
	 */
	private String usunTraseZerowa(String nrListyDol2, String dataListyDol2) {
			try {
				UsunTraseZTabletu(nrListyDol2, dataListyDol2);
				adapter_bottom.newData();
				return "OK. Trasa usuni\ufffdta.";
			} catch (Exception e) {
				error.addToBase(1, "get", e.toString(),  TAG, "usunTraseZerowa");
				return "B\ufffd\ufffdd! Usuwanie nieudane";
			}
		}
	
	
	
	//tworzenie nowego obiektu aktualnej trasy2 ze wszystkich pol
	public Trasy2 utworzObiektAktualnejTrasy2() {
		try{
			
			Trasy2 tr2 =new Trasy2();
			Cursor c = CursorTop;
			//tworzenie indeksow
			int IdIndex = c.getColumnIndex("_id");
			int DataRealizacjiIndex = c.getColumnIndex("data_real");
			int ZmianaIndex = c.getColumnIndex("zmiana");
			int NumerListyIndex = c.getColumnIndex("nr_listy");
			int RejonIndex = c.getColumnIndex("rejon");
			int DataListyIndex = c.getColumnIndex("data_listy");
			int WyslanaIndex = c.getColumnIndex("wyslana");
			int ZatwierdzIndex = c.getColumnIndex("zatwierdz");
			int CzySegregIndex = c.getColumnIndex("czysegreg");
			int Frakcja1Index = c.getColumnIndex("frakcja1");
			int Frakcja2Index = c.getColumnIndex("frakcja2");
			int Frakcja3Index = c.getColumnIndex("frakcja3");
			int Frakcja4Index = c.getColumnIndex("frakcja4");
			int Frakcja5Index = c.getColumnIndex("frakcja5");
			int IloscIndex = c.getColumnIndex("counts");
			// Values are read as strings except the five fraction columns and counts, which are
			// read as ints; counts becomes getIlosc, which dodajTraseDoTelefonu checks before
			// copying.
			String idLi=c.getString(IdIndex);
			String dataReal=c.getString(DataRealizacjiIndex);
			String zmiana=c.getString(ZmianaIndex);
			String nrListy=c.getString(NumerListyIndex);
			String rejon=c.getString(RejonIndex);
			String dataListy=c.getString(DataListyIndex);
			String wyslanaTrasa=c.getString(WyslanaIndex);
			String zatwierdzone=c.getString(ZatwierdzIndex);
			String czySegregTrasa=c.getString(CzySegregIndex);
			int frakcja1= c.getInt(Frakcja1Index);
			int frakcja2= c.getInt(Frakcja2Index);
			int frakcja3= c.getInt(Frakcja3Index);
			int frakcja4= c.getInt(Frakcja4Index);
			int frakcja5= c.getInt(Frakcja5Index);
			int ilosc= c.getInt(IloscIndex);
			//wypelnienie obiektu wartosciami
			tr2.setIdListy(idLi);
			tr2.setDataRealizacji(dataReal);
			tr2.setZmiana(zmiana);
			tr2.setNumerListy(nrListy);
			tr2.setRejon(rejon);
			tr2.setDataListy(dataListy);
			tr2.setWyslana(wyslanaTrasa);
			tr2.setZatwierdz(zatwierdzone);
			tr2.setCzySegreg(czySegregTrasa);
			tr2.setFrakcja1(frakcja1);
			tr2.setFrakcja2(frakcja2);
			tr2.setFrakcja3(frakcja3);
			tr2.setFrakcja4(frakcja4);
			tr2.setFrakcja5(frakcja5);
			tr2.setIlosc(ilosc);
			
			return (tr2);
		} catch (Exception e) {
			error.addToBase(1, "get", e.toString(), TAG,"utworzObiektAktualnejTrasy2");
			return null;
		}
	}
	
/**
 * Reads the car code and the main car code from settings and shows them together as "car/main" in
 * a long toast.
 */
public void pobierzUstiUruchomSoap(){
	
	try{
	SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
	//zapisanie obecnej daty
	Date d = new Date();
	String date = sdf.format(d);
	
	String carCode= settings.getCarCode();
	String mainCarCode=settings.getMainCarCode();
	
	Toast.makeText(this, carCode + "/" + mainCarCode, Toast.LENGTH_LONG).show();
	
	} catch (Exception e) {
		error.addToBase(1, "get", e.toString(), TAG,"pobierzUstiUruchomSoap");
	}
}	
/**
 * Removes working routes whose data_listy is at most 30 days before today, stops first and routes
 * second, because the stops are found through the route rows that the second delete removes.
 * Afterwards it toasts the number of deleted routes.
 */
private void usunStareTrasy()
	{
		try {
			
			ContentResolver db = getContentResolver();
			Uri uriPosesjeTMD = ProviderMD.PosesjeTMD.CONTENT_URI;
			Uri uriTrasy =ProviderMD.TrasyTableMetaData.CONTENT_URI;
	
			// The cutoff is SQLite's date('now','-30 day'), a 'YYYY-MM-DD' string, so the
			// comparison with data_listy is a text comparison.
			Cursor cu = getContentResolver().query(uriTrasy, null, "data_listy<= date('now','-30 day')", null, "data_listy");
			
		   while (cu.moveToNext()) {
		    	String idListy= sta.getStringFromCursor(cu, "nr_listy");
		    	// Stops are matched on id_listy equal to the route's nr_listy, not on the row id.
		    	db.delete(uriPosesjeTMD, "id_listy=?" , new String[] { idListy });
		    }
		   
		   // delete returns the number of removed route rows, which is what the toast reports.
		   int zz1 = db.delete(uriTrasy, "data_listy<= date('now','-30 day')" , null);
		    
		    Context context = this;
			CharSequence text = "Usun\ufffd\ufffdem:"+Integer.toString(zz1)+" starych tras";
			int duration = Toast.LENGTH_SHORT;

			Toast toast = Toast.makeText(context, text, duration);
			toast.show();
			
			cu.close();
			
		} catch (Exception e) {
			error.addToBase(1, "get", e.toString(), TAG,"UsunWszystkiePosesje2ZBazyLokalnej");
		}
	}
	
	/**
	 * Each of these wipe helpers deletes every row of one table through the given context's
	 * resolver and logs any exception instead of throwing.
	 */
	public void UsunWszystkiePosesje2ZBazyLokalnej(Context context)
	{
		try {
			Uri uriPosesjeTMD = ProviderMD.Posesje2TableMetaData.CONTENT_URI;
			context.getContentResolver().delete(uriPosesjeTMD, null, null);
			
		} catch (Exception e) {
			error.addToBase(1, "get", e.toString(), TAG,"UsunWszystkiePosesje2ZBazyLokalnej");
		}
	}
	
	
	public void UsunWszystkiePosesjeZBazyLokalnej(Context context)
	{
		try {
			Uri uriPosesjeTMD = ProviderMD.PosesjeTMD.CONTENT_URI;
			context.getContentResolver().delete(uriPosesjeTMD, null, null);
			
		} catch (Exception e) {
			error.addToBase(1, "get", e.toString(), TAG,"UsunWszystkiePosesjeZBazyLokalnej");
		}
	}
	
	
	private void UsunWszystkieTrasy2ZBazyLokalnej(Context context)
	{
		try {
			Uri uriTrasyTMD = ProviderMD.Trasy2TableMetaData.CONTENT_URI;
			context.getContentResolver().delete(uriTrasyTMD, null, null);
		} catch (Exception e) {
			error.addToBase(1, "get", e.toString(), TAG,"UsunWszystkieTrasy2ZBazyLokalnej");
		}
	}
	 
	 private void UsunWszystkieTrasyZBazyLokalnej(Context context)
	 {
		
			try {
				Uri uriTrasyTMD = ProviderMD.TrasyTableMetaData.CONTENT_URI;
				context.getContentResolver().delete(uriTrasyTMD, null, null);
			} catch (Exception e) {
				error.addToBase(1, "get", e.toString(), TAG,"UsunWszystkieTrasyZBazyLokalnej");
			}
		
	 }
	 
	 /**
	  * Pure mapping with no database access: every getter of the Posesje2 object goes into the
	  * column of the same meaning, and "modified" is stamped with the current time in MM/dd/yyyy
	  * HH:mm:ss using the US locale. pobierzSOAPposesje uses the result as the values of one batch
	  * insert.
	  */
	 public ContentValues DodajPosesje2DoBazyLokalnej(Posesje2 posesja) {
		 	//ContentValues dodawana w postaci klucz wartosc kolumny, wartosc
			ContentValues newPosesjaValues = new ContentValues();
			//stworzenie instancji do zapisu daty
			SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
			//zapisanie obecnej daty
			Date d = new Date();
			String modified21 = sdf.format(d);
			//wyciagnij z obiektu wartosci dodawane do bazy lokalnej
			String id_posesji = posesja.getPosesjeID();
			String unique_id_listy = posesja.getPosesjeUniqueIdListy();
			String id_listy = posesja.getPosesjeIdListy();
			String kolejnosc = posesja.getPosesjeKolejnosc();
			String ulica = posesja.getPosesjeUlica();
			String miasto = posesja.getPosesjeMiasto();
			String nrPosesji = posesja.getPosesjeNrDomu();
			String iloscPojemnikow = posesja.getPosesjeIloscPojemnikow();
			String typPojemnika = posesja.getPosesjeTypPojemnika();
			String pojemnosc = posesja.getPosesjePojemnosc();
			String informacja = posesja.getPosesjeInformacja();
			String uwagi = posesja.getPosesjeUwagi();
			int ilosc_zabranych = posesja.getPosesjeIloscZabranych();
			String ilosc_zabr_work1= posesja.getPosesjeIloscZabranych1();
			String ilosc_zabr_work2= posesja.getPosesjeIloscZabranych2();
			String ilosc_zabr_work3= posesja.getPosesjeIloscZabranych3();
			String ilosc_zabr_work4= posesja.getPosesjeIloscZabranych4();
			String ilosc_zabr_work5= posesja.getPosesjeIloscZabranych5();
			String poj_zabr_work1= posesja.getPosesjePojemnoscZabranych1();
			String poj_zabr_work2= posesja.getPosesjePojemnoscZabranych2();
			String poj_zabr_work3= posesja.getPosesjePojemnoscZabranych3();
			String poj_zabr_work4= posesja.getPosesjePojemnoscZabranych4();
			String poj_zabr_work5= posesja.getPosesjePojemnoscZabranych5();
			String dl_geogr= posesja.getDlugoscGeogr();
			String szer_geogr= posesja.getSzerGeogr();
			String nr_rekordu= posesja.getPosesjeNrRekordu();
			String kolej1= posesja.getPosesjeKolejnosc1();
			String kolej2= posesja.getPosesjeKolejnosc2();
			String opis_kol= posesja.getPosesjeOpisKolumny();
			String nazwa_kth= posesja.getPosesjeNazwaKontrahenta();
			int czyOk= posesja.getPosesjeCzyOk();
			String id_gminy= posesja.getIdGminy();
			String nrKomp= posesja.getNrKomp();
			String iloscMax=posesja.getIloscMax();
			String niezam=posesja.getNiezamieszkala();
			String typk2Limit=posesja.getTypk2Limit();
			String osNieSeg=posesja.getOsobaNieSegreguje();
			String rfid=posesja.getRfid();
			String nrWewn=posesja.getNrWewn();
			String nrZlec=posesja.getNrZlec();
			//uzupelnienie wiersza do bazy lokalnej
			// 	         kolumna   //wartosc
			newPosesjaValues.put("id_posesji",id_posesji);
			newPosesjaValues.put("unique_id_listy",unique_id_listy);
			newPosesjaValues.put("id_listy",id_listy);
			newPosesjaValues.put("kolejnosc",kolejnosc);
			newPosesjaValues.put("ulica",ulica);
			newPosesjaValues.put("miasto",miasto);
			newPosesjaValues.put("nr", nrPosesji);
			newPosesjaValues.put("ilosc_pojemnikow",iloscPojemnikow);
			newPosesjaValues.put("typ_pojemnika",typPojemnika);
			newPosesjaValues.put("pojemnosc",pojemnosc);
			newPosesjaValues.put("informacja",informacja);
			newPosesjaValues.put("uwagi",uwagi);
			newPosesjaValues.put("ilosc_zabranych",ilosc_zabranych);
			newPosesjaValues.put("ilosc_zabr_work1", ilosc_zabr_work1);
			newPosesjaValues.put("ilosc_zabr_work2", ilosc_zabr_work2);
			newPosesjaValues.put("ilosc_zabr_work3", ilosc_zabr_work3);
			newPosesjaValues.put("ilosc_zabr_work4", ilosc_zabr_work4);
			newPosesjaValues.put("ilosc_zabr_work5", ilosc_zabr_work5);
			newPosesjaValues.put("poj_zabr_work1", poj_zabr_work1);
			newPosesjaValues.put("poj_zabr_work2", poj_zabr_work2);
			newPosesjaValues.put("poj_zabr_work3", poj_zabr_work3);
			newPosesjaValues.put("poj_zabr_work4", poj_zabr_work4);
			newPosesjaValues.put("poj_zabr_work5", poj_zabr_work5);
			newPosesjaValues.put("dl_geogr", dl_geogr);
			newPosesjaValues.put("szer_geogr", szer_geogr);
			newPosesjaValues.put("nr_rekordu", nr_rekordu);
			newPosesjaValues.put("kolej1", kolej1);
			newPosesjaValues.put("kolej2", kolej2);
			newPosesjaValues.put("opis_kol", opis_kol);
			newPosesjaValues.put("nazwa_kth", nazwa_kth);
			newPosesjaValues.put("czyOk", czyOk);
			// The municipality id is stored under the column b_id_gm, which is the name
			// DodajTrasyDoBazyLokalnej reads back.
			newPosesjaValues.put("b_id_gm", id_gminy);
			newPosesjaValues.put("modified",modified21);
			newPosesjaValues.put("nr_komp",nrKomp);
			newPosesjaValues.put("ilosc_max",iloscMax);
			newPosesjaValues.put("niezam",niezam);
			newPosesjaValues.put("typk2limit",typk2Limit);
			newPosesjaValues.put("os_nie_seg",osNieSeg);
			newPosesjaValues.put("rfid",rfid);
			newPosesjaValues.put("nr_wewn",nrWewn);
			newPosesjaValues.put("nr_zlec",nrZlec);
			//zwraca tabele z dodanymi wartosciami do bazy lokalnej
			return newPosesjaValues;
		}
	 
	
	 /**
	  * Runs on the download worker thread. The caller passes the route number as kodSam and the id
	  * of the new staging route row as dataReala. It fetches the stops, queues one Posesje2 insert
	  * per stop and applies them as a single batch. It returns the number of applied operations,
	  * and 0 for an empty list or a failed batch.
	  */
	 public int pobierzSOAPposesje(tableUstawienia ustawienia, String kodSam, String dataReala, int[] f, boolean czySegreg){
		 	   progressBarHandler.post(new Runnable() {
		 			@Override
		 			public void run() {
		 				   progressBar.setMessage("Wyszukiwanie tras");
		 			}
		 		});
					
				List<Posesje2> p= new ArrayList<Posesje2>();
					// Three fetch paths: segregated routes use the bag call, and other routes use
					// either the old or the new stop call depending on the pref_stare_pobieranie
					// preference.
					if(czySegreg){
				Log.i("pobieranko", "worki");
				p = dataExchange.GetSmiePosesjeWorki(kodSam, dataReala, f);
					}
					else{
				Log.i("pobieranko", "komunalka");
				if(PreferencesUtils.pref_stare_pobieranie(this)) {
			       		p = dataExchange.GetSmiePosesje(kodSam, dataReala, f);
			    }
				else{
					p = dataExchange.new_GetSmiePosesje(kodSam, dataReala, f);
				}
		        	}
			//dodawanie nowej posesji do bazy lokalnej
		        Posesje2 posesja = new Posesje2();
		        //lista na ktora wrzucamy wszystkie posesje
			  ArrayList<ContentProviderOperation> operations;
			  operations = new ArrayList<ContentProviderOperation>();
			  if(!p.isEmpty()){
				   
		        for (int i = 0; i < p.size(); i++) {
		        	// Counters are set before each post so the Runnable has values to read; with
		        	// 40 stops the bar ends at 40 of 40, though a given Runnable may show a later
		        	// item than the one that posted it.
		        	dodawanaPosesja = i+1;
			wszystkichPosesjiProgress=p.size();
		        	
		        	progressBarHandler.post(new Runnable() {
		        			@Override
		        			public void run() {
		        			String	TrasaNrZ = Integer.toString(aktualnaTrasaProgress+1);
		        			String	TrasaNrDo = Integer.toString(wszystkichTras);
		        				progressBar.setMessage("Pobieranie trasy " + TrasaNrZ + " z " + TrasaNrDo);
		        				progressBar.setMax(wszystkichPosesjiProgress);
		        				progressBar.setProgress(dodawanaPosesja);
		        			}
		        		});
		        	
		            posesja = p.get(i);
		            
		        	 // Inserts are only queued here; nothing is written until applyBatch, so a
		        	 // failure while building values leaves the staging stop table unchanged.
		        	 operations.add(ContentProviderOperation
		                        .newInsert(ProviderMD.Posesje2TableMetaData.CONTENT_URI)
		                        .withValues(DodajPosesje2DoBazyLokalnej(posesja))
		                        .withYieldAllowed(true)
		                        .build());
		        }
		        
		        ContentResolver resolver = getContentResolver();
		           try {
		        	   	progressBarHandler.post(new Runnable() {
			   	        			@Override
			   	        			public void run() {
			   	        			String	TrasaNrZ = Integer.toString(aktualnaTrasaProgress+1);
			   	        			String	TrasaNrDo = Integer.toString(wszystkichTras);
			   	        				progressBar.setMessage("Przetwarzanie trasy " + TrasaNrZ + " z " + TrasaNrDo);
			   	        			}
			   	        		});
						
		        	   // The batch targets the provider authority named in the string;
		        	   // withYieldAllowed on each operation lets a long batch give up its
		        	   // transaction between operations.
		        	   ContentProviderResult[] s = resolver.applyBatch("pl.welvilor.smieciarka.provider.DaneProvider", operations);
		        	   // On success there is one result per queued insert, so this equals the
		        	   // number of stops written; dodajTraseProgress compares it with the route's
		        	   // expected stop count.
		        	   return s.length;
		        	   
		           } catch (RemoteException e) {
		        	   error.addToBase(1, "get", "RemoteException:" + e.toString(), TAG,"pobierzSOAPposesje");
		        	   return 0;
		           } catch (OperationApplicationException e) {
		        	   error.addToBase(1, "get", "OperationApplicationException:" + e.toString(), TAG,"pobierzSOAPposesje");
		        	   return 0;
		           }
			  }
			  else{
				   return 0; 
			  }
		}
	 
	 
	    /**
	     * Inserts one staging route row built from the Trasy2 getters and returns the new row id
	     * taken from the returned URI, for example ".../7" gives "7". On any failure it logs and
	     * returns "". The returned id is handed to pobierzSOAPposesje for the route's stops.
	     */
	    public String DodajTrasy2DoBazyLokalnej(Trasy2 trasa)
		{
			try {
				
				ContentValues newTrasy2Values = new ContentValues();
				//wyciagniecie wartosci
				String nrListy= trasa.getNumerListy();
				String rejonString= trasa.getRejon();
				String kodSam= trasa.getKodSam();
				String zmiana= trasa.getZmiana();
				String dataListy= trasa.getDataListy();
				String dataRealizacji= trasa.getDataRelizacji();
				String wyslana= trasa.getWyslana();
				String zatwierdz= trasa.getZatwierdz();
				String CzySegreg= trasa.getCzySegreg();
				int frakcja1= trasa.getFrakcja1();
				int frakcja2= trasa.getFrakcja2();
				int frakcja3= trasa.getFrakcja3();
				int frakcja4= trasa.getFrakcja4();
				int frakcja5= trasa.getFrakcja5();
				
				// uzupelnianie wiersza tabeli do zapisu
				// kolumna  // wartosc
				newTrasy2Values.put("nr_listy",nrListy);
				newTrasy2Values.put("rejon",rejonString);	
				newTrasy2Values.put("kod_sam",kodSam);
				newTrasy2Values.put("zmiana",zmiana);
				newTrasy2Values.put("data_listy",dataListy);
				newTrasy2Values.put("data_real",dataRealizacji);		
				newTrasy2Values.put("wyslana",wyslana);
				newTrasy2Values.put("zatwierdz",zatwierdz);
				newTrasy2Values.put("czysegreg",CzySegreg);
				newTrasy2Values.put("frakcja1",frakcja1);
				newTrasy2Values.put("frakcja2",frakcja2);
				newTrasy2Values.put("frakcja3",frakcja3);
				newTrasy2Values.put("frakcja4",frakcja4);
				newTrasy2Values.put("frakcja5",frakcja5);
				
				//wstawienie wiersza do bazy danych i uzyskanie z niej id listy 
				Uri uriTrasy2TMD = ProviderMD.Trasy2TableMetaData.CONTENT_URI;
				Uri trasy2NewUri = getContentResolver().insert(uriTrasy2TMD, newTrasy2Values);

				// ContentUris.parseId reads the last path segment of the returned URI as a number.
				String id_listy = Long.toString(ContentUris.parseId(trasy2NewUri));
				
		//zwracanie id_listy trasy do wpisywania do wszystkich posesji na liscie
				return id_listy;
			} catch (Exception e) {
				
				error.addToBase(1, "get", e.toString(), TAG,"DodajTrasy2DoBazyLokalnej");
				return "";
			}
		}
	 
	 	/**
	 	 * Returns the leading digits of a house number as an int. Every non-digit is first
	 	 * replaced by 'a' and the text is cut at the first one: "12a" gives 12, "12/3" gives 12,
	 	 * "7" gives 7, "a5" gives 0. Empty text, null, or digits too large for int also give 0,
	 	 * and the last two are logged.
	 	 */
	 	private Integer nrDomuToInt(String nrDomu)
		{
	 		int nrDomuOut =0;
			try {
				String temp = nrDomu.trim();
				// Replacing every non-digit with one marker letter lets a single indexOf find the
				// first non-digit position, whatever character it was.
				temp=temp.replaceAll("[\\D]", "a");
				int pozycjaLiteryA = temp.indexOf("a");
				
				//index -1 oznacza ze nie znalazl litery, 0 oznacza ze na poczatku stringa jest litera
				if(pozycjaLiteryA==-1){
					if(!temp.isEmpty()){
						nrDomuOut = Integer.parseInt(temp);
					}
				}
				else if(pozycjaLiteryA==0){
					//litera na poczatku - numer zostaje 0
				}
				else{
					nrDomuOut = Integer.parseInt(temp.substring(0,pozycjaLiteryA));
				}
				
			} catch (Exception e) {
				
				error.addToBase(1, "other", e.toString(), TAG,"nrDomuToInt");
			}
			return nrDomuOut;
		}
	 	
	 	/**
	 	 * Removes the ASCII digits 0-9 and keeps the rest, so "12a" gives "a" and "12/3b" gives
	 	 * "/b". A null argument throws here, and the exception reaches DodajTrasyDoBazyLokalnej's
	 	 * outer catch.
	 	 */
	 	private String nrDomuRest(String nrDomu)
		{
			return ( nrDomu.replaceAll("[0-9]", ""));
		}
	 	
	 
	 	/**
	 	 * Copies one staged route into the working tables. It inserts a Trasy row whose
	 	 * unique_id_listy is the staging id and whose dousuniecia is "false", then reads the
	 	 * route's Posesje2 rows and transforms each one. All stop inserts go to the working table
	 	 * in one batch, and each stop's unique_id_listy is set to the new working route id.
	 	 */
	 	public void DodajTrasyDoBazyLokalnej(Trasy2 trasa)
		{
			try {
				
				ContentValues newTrasyValues = new ContentValues();
				//wyciagniecie wartosci
				String unique_id_l= trasa.getIdListy();
				String nrListy= trasa.getNumerListy();
				String rejonString= trasa.getRejon();
				String kodSam= trasa.getKodSam();
				String zmiana= trasa.getZmiana();
				String dataListy= trasa.getDataListy();
				String dataRealizacji= trasa.getDataRelizacji();
				String wyslana= trasa.getWyslana();
				String zatwierdz= trasa.getZatwierdz();
				String CzySegreg= trasa.getCzySegreg();
				int frakcja1= trasa.getFrakcja1();
				int frakcja2= trasa.getFrakcja2();
				int frakcja3= trasa.getFrakcja3();
				int frakcja4= trasa.getFrakcja4();
				int frakcja5= trasa.getFrakcja5();
				
				// uzupelnianie wiersza tabeli do zapisu
				// kolumna  // wartosc
				newTrasyValues.put("unique_id_listy",unique_id_l);
				newTrasyValues.put("nr_listy",nrListy);
				newTrasyValues.put("rejon",rejonString);	
				newTrasyValues.put("kod_sam",kodSam);
				newTrasyValues.put("zmiana",zmiana);
				newTrasyValues.put("data_listy",dataListy);
				newTrasyValues.put("data_real",dataRealizacji);		
				newTrasyValues.put("wyslana",wyslana);
				newTrasyValues.put("zatwierdz",zatwierdz);
				newTrasyValues.put("dousuniecia","false");
				newTrasyValues.put("czysegreg",CzySegreg);
				newTrasyValues.put("frakcja1",frakcja1);
				newTrasyValues.put("frakcja2",frakcja2);
				newTrasyValues.put("frakcja3",frakcja3);
				newTrasyValues.put("frakcja4",frakcja4);
				newTrasyValues.put("frakcja5",frakcja5);
				//wstawienie wiersza do bazy danych i uzyskanie z niej id listy 
				
				Uri uriTrasyTMD = ProviderMD.TrasyTableMetaData.CONTENT_URI;
				
				// The new working row id is kept because each copied stop stores it as
				// unique_id_listy, the key that UsunPosesjeZTabletu and sprawdzIloscZrealizowanych
				// use later.
				Uri trasyNewUri = getContentResolver().insert(uriTrasyTMD, newTrasyValues);
				String id_listy = Long.toString(ContentUris.parseId(trasyNewUri));
				
				//posesje trasy pobrane wczesniej do tabeli posesji2
				c3 = managedQuery(ProviderMD.Posesje2TableMetaData.CONTENT_URI, null, "id_listy=?" , new String[] { nrListy }, "ulica");
				c3.moveToFirst();
				
				int IDIndex = c3.getColumnIndex("id_posesji");
		        int ListaIDIndex = c3.getColumnIndex("id_listy");
				int positionIndex = c3.getColumnIndex("kolejnosc");
		        int miastoIndex = c3.getColumnIndex("miasto");
		        int ulicaIndex = c3.getColumnIndex("ulica");
		        int nrIndex = c3.getColumnIndex("nr");
		        int iloscPojemnikowIndex = c3.getColumnIndex("ilosc_pojemnikow");
		        int typPojemnikaIndex = c3.getColumnIndex("typ_pojemnika");
		        int pojemnoscIndex = c3.getColumnIndex("pojemnosc");
		        int informacjaIndex = c3.getColumnIndex("informacja");
		        int uwagiIndex = c3.getColumnIndex("uwagi");
		        int iloscZabranychIndex = c3.getColumnIndex("ilosc_zabranych");
		        int ilosc_zabr_work1Index = c3.getColumnIndex("ilosc_zabr_work1");
		        int ilosc_zabr_work2Index = c3.getColumnIndex("ilosc_zabr_work2");
		        int ilosc_zabr_work3Index = c3.getColumnIndex("ilosc_zabr_work3");
		        int ilosc_zabr_work4Index = c3.getColumnIndex("ilosc_zabr_work4");
		        int ilosc_zabr_work5Index = c3.getColumnIndex("ilosc_zabr_work5");
		        int poj_zabr_work1Index = c3.getColumnIndex("poj_zabr_work1");
		        int poj_zabr_work2Index = c3.getColumnIndex("poj_zabr_work2");
		        int poj_zabr_work3Index = c3.getColumnIndex("poj_zabr_work3");
		        int poj_zabr_work4Index = c3.getColumnIndex("poj_zabr_work4");
		        int poj_zabr_work5Index = c3.getColumnIndex("poj_zabr_work5");
		        int dl_geogrIndex = c3.getColumnIndex("dl_geogr");
		        int szer_geogrIndex = c3.getColumnIndex("szer_geogr");
		        int nr_rekoruIndex = c3.getColumnIndex("nr_rekordu");
		        int kolej1_Index = c3.getColumnIndex("kolej1");
		        int kolej2_Index = c3.getColumnIndex("kolej2");
		        int opis_kol_Index = c3.getColumnIndex("opis_kol");
		        int nazwa_kth_Index = c3.getColumnIndex("nazwa_kth");
		        int czyOk_Index = c3.getColumnIndex("czyOk");
		        int b_id_gm_Index = c3.getColumnIndex("b_id_gm");
		        int nr_komp_Index = c3.getColumnIndex("nr_komp");
		        int ilosc_max_Index = c3.getColumnIndex("ilosc_max");
		        int niezam_Index = c3.getColumnIndex("niezam");
		        int k2limit_Index = c3.getColumnIndex("typk2limit");
		        int osobaNieSegregujeIndex = c3.getColumnIndex("os_nie_seg");
		        int rfIndex = c3.getColumnIndex("rfid");
		        int nr_wewnIndex = c3.getColumnIndex("nr_wewn");
		        int nr_zleconkoIndex = c3.getColumnIndex("nr_zlec"); 
		        
		        ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			       
		        // Walks every staging stop once; with no matching stops the loop body never runs,
		        // and an empty batch is applied.
		        c3.moveToFirst();
		        	while (c3.isAfterLast() == false) {
			    	  //uzupelnianie wszystkich pol w tabeli lokalnej posesji
			    	  
			    	  String id_posesji = c3.getString(IDIndex);
			    	  //id_listy trasy aktualnie dodawanej
			    	  String ListaId= c3.getString(ListaIDIndex);
			    	  String kolejnosc= c3.getString(positionIndex);
				      String ulica= c3.getString(ulicaIndex);
				      String miasto= c3.getString(miastoIndex);
				      String nr= c3.getString(nrIndex);
				      String iloscPojemnikow= c3.getString(iloscPojemnikowIndex);
				      String typPojemnika= c3.getString(typPojemnikaIndex);
				      String pojemnosc= c3.getString(pojemnoscIndex);
				      String informacja= c3.getString(informacjaIndex);
				      String uwagi= c3.getString(uwagiIndex);
				      int iloscZabranych= c3.getInt(iloscZabranychIndex);
				      String iloscZabrWork1= c3.getString(ilosc_zabr_work1Index);
				      String iloscZabrWork2= c3.getString(ilosc_zabr_work2Index);
				      String iloscZabrWork3= c3.getString(ilosc_zabr_work3Index);		
				      String iloscZabrWork4= c3.getString(ilosc_zabr_work4Index);
				      String iloscZabrWork5= c3.getString(ilosc_zabr_work5Index);
				      String pojZabrWork1= c3.getString(poj_zabr_work1Index);
				      String pojZabrWork2= c3.getString(poj_zabr_work2Index);
				      String pojZabrWork3= c3.getString(poj_zabr_work3Index);
				      String pojZabrWork4= c3.getString(poj_zabr_work4Index);
				      String pojZabrWork5= c3.getString(poj_zabr_work5Index);
				      String dlGeogr= c3.getString(dl_geogrIndex);
				      String szerGeogr= c3.getString(szer_geogrIndex);
				      String nrRekordu= c3.getString(nr_rekoruIndex);
				      String kolej1= c3.getString(kolej1_Index);
				      String kolej2= c3.getString(kolej2_Index);
				      String opisKol= c3.getString(opis_kol_Index);
				      String nazwaKth= c3.getString(nazwa_kth_Index);
				      int czyOk= c3.getInt(czyOk_Index);
				      String id_gminy= c3.getString(b_id_gm_Index);
				      int nrKomp= c3.getInt(nr_komp_Index);
				      int iloscMax= c3.getInt(ilosc_max_Index);
				      int niezam= c3.getInt(niezam_Index);
				      String typk2Limit= c3.getString(k2limit_Index);
				      String osNieSeg= c3.getString(osobaNieSegregujeIndex);
				      String rfid= c3.getString(rfIndex);
				      String nrWewn= c3.getString(nr_wewnIndex);
				      String nrZlec= c3.getString(nr_zleconkoIndex);
				     
				      ContentValues newPosesjaValues = new ContentValues();

				      newPosesjaValues.put("id_posesji",id_posesji);
				      
				      // The working stop is linked to the new working route id, not to the staging
				      // id, while id_listy keeps the route number.
				      newPosesjaValues.put("unique_id_listy",id_listy);
					   
				      newPosesjaValues.put("id_listy",ListaId);
				      
				      newPosesjaValues.put("kolejnosc",kolejnosc);
				      newPosesjaValues.put("ulica",ulica);
				      newPosesjaValues.put("miasto",miasto);
				      newPosesjaValues.put("nr",nr);
				      newPosesjaValues.put("ilosc_pojemnikow",iloscPojemnikow);
				      newPosesjaValues.put("typ_pojemnika",typPojemnika);
				      newPosesjaValues.put("pojemnosc",pojemnosc);
				      newPosesjaValues.put("informacja",informacja);
				      newPosesjaValues.put("uwagi",uwagi);
				      newPosesjaValues.put("ilosc_zabranych",iloscZabranych);
				      newPosesjaValues.put("ilosc_zabr_work1",iloscZabrWork1);
				      newPosesjaValues.put("ilosc_zabr_work2",iloscZabrWork2);
				      newPosesjaValues.put("ilosc_zabr_work3",iloscZabrWork3);
				      newPosesjaValues.put("ilosc_zabr_work4",iloscZabrWork4);
				      newPosesjaValues.put("ilosc_zabr_work5",iloscZabrWork5);
				      
				      //ilosc wydanych
				      newPosesjaValues.put("ilosc_wyd_work1", "0");
				      newPosesjaValues.put("ilosc_wyd_work2", "0");
				      newPosesjaValues.put("ilosc_wyd_work3", "0");
				      newPosesjaValues.put("ilosc_wyd_work4", "0");
				      newPosesjaValues.put("ilosc_wyd_work5", "0");
				      
				      //rodzaj wydanych workow
				      newPosesjaValues.put("poj_wyd_work1", "");
				      newPosesjaValues.put("poj_wyd_work2", "");
				      newPosesjaValues.put("poj_wyd_work3", "");
				      newPosesjaValues.put("poj_wyd_work4", "");
				      newPosesjaValues.put("poj_wyd_work5", "");
				      
				      //rodzaj zabranych workow
				      newPosesjaValues.put("poj_zabr_work1", pojZabrWork1);
				      newPosesjaValues.put("poj_zabr_work2", pojZabrWork2);
				      newPosesjaValues.put("poj_zabr_work3", pojZabrWork3);
				      newPosesjaValues.put("poj_zabr_work4", pojZabrWork4);
				      newPosesjaValues.put("poj_zabr_work5", pojZabrWork5);
				      
				      //domyslne wspolrzedne gdy brak danych
				      try{
				    	  if(dlGeogr.isEmpty()) dlGeogr = "18.31084800";
					      if(szerGeogr.isEmpty()) szerGeogr = "50.16130900";
				      }
				      catch(Exception e){
				    	  dlGeogr = "18.31084800";
					      szerGeogr = "50.16130900";
				      }
				      
				      newPosesjaValues.put("dl_geogr",dlGeogr );
				      newPosesjaValues.put("szer_geogr", szerGeogr);
				      
				      //dodanie sin i cos radianow do tabeli posesji
				      Double lat_rad;
				      Double lon_rad;
				      try{
				    	  lat_rad= Double.parseDouble(szerGeogr);
				      }
				      catch(Exception e){
				    	  lat_rad = 0.0;
				      }
				      try{
				    	  lon_rad= Double.parseDouble(dlGeogr);
				      }
				      catch(Exception e){
				    	  lon_rad = 0.0;
				      }
				      
				      // Sine and cosine of each coordinate in radians are stored with the stop;
				      // for example 90 degrees becomes π/2, giving a sine of 1 and a cosine close
				      // to 0.
				      try {
						newPosesjaValues.put("sin_lat_rad", Math.sin(deg2rad(lat_rad)));	      
					    newPosesjaValues.put("sin_lon_rad", Math.sin(deg2rad(lon_rad)));
					    newPosesjaValues.put("cos_lat_rad",Math.cos(deg2rad(lat_rad)));
					    newPosesjaValues.put("cos_lon_rad", Math.cos(deg2rad(lon_rad)));
					  } catch (Exception e1) {
						// bez przeliczenia wspolrzednych
					  }
				      
				      newPosesjaValues.put("nr_rekordu",nrRekordu);
				      newPosesjaValues.put("kolej1",kolej1);
				      newPosesjaValues.put("kolej2",kolej2);	
				      newPosesjaValues.put("opis_kol",opisKol);
				      newPosesjaValues.put("nazwa_kth",nazwaKth);
				      newPosesjaValues.put("czyOk", czyOk);
				      // slownik_pos starts at 0 for every copied stop.
				      newPosesjaValues.put("slownik_pos", 0);
				      newPosesjaValues.put("b_id_gm",id_gminy);
				      
				      // The house number is split into numeric and text parts, for example "15b"
				      // gives 15 and "b", which are stored as separate columns.
				      Integer nrDomuInt = nrDomuToInt(nr) ;
					  String nrDomuRest = nrDomuRest(nr);
					  newPosesjaValues.put("special_nrdomu_int", nrDomuInt);   
					  newPosesjaValues.put("special_nrdomu_str", nrDomuRest);      
				      
					  // Working stops get an empty "modified" value, unlike staging stops, which
					  // are stamped at download time.
					  String modifiedPoj ="";
					  newPosesjaValues.put("modified",modifiedPoj);
					  newPosesjaValues.put("nr_komp",nrKomp);
				      newPosesjaValues.put("ilosc_max",iloscMax);
				      newPosesjaValues.put("niezam",niezam);
				      newPosesjaValues.put("typk2limit",typk2Limit);
				      newPosesjaValues.put("os_nie_seg",osNieSeg);
				      newPosesjaValues.put("rfid",rfid);
				      newPosesjaValues.put("nr_wewn",nrWewn);
				      newPosesjaValues.put("nr_zlec",nrZlec);
				    
				      operations.add(ContentProviderOperation
		                        .newInsert(ProviderMD.PosesjeTMD.CONTENT_URI)
		                        .withValues(newPosesjaValues)
		                        .withYieldAllowed(true)
		                        .build());

						// The Runnable reads c3's position and count when it runs, so the bar
						// shows how far the loop has moved by then, not the stop that posted it.
						progressBarHandler.post(new Runnable() {
						@Override
						public void run() {
						
						int ilePobrano = c3.getPosition();
						int ileDoPobrania = c3.getCount();
						progressBar.setMax(ileDoPobrania);
						progressBar.setProgress(ilePobrano);
						}
					});
						c3.moveToNext();
		        	}
		        
			        ContentResolver resolver = getContentResolver();
			        try {
			         // A failed batch is only logged. The working route row inserted above stays
			         // in place even if none of its stops are written.
			         resolver.applyBatch("pl.welvilor.smieciarka.provider.DaneProvider", operations);
			         
			        } catch (RemoteException e) {
			     	   error.addToBase(1, "get", "RemoteException:" + e.toString(), TAG,"DodajTrasyDoBazyLokalnej");
			        } catch (OperationApplicationException e) {
			     	   error.addToBase(1, "get", "OperationApplicationException:" + e.toString(), TAG,"DodajTrasyDoBazyLokalnej");
			        }	   
		        
			} catch (Exception e) {
				
				error.addToBase(1, "get", e.toString(), TAG,"DodajTrasyDoBazyLokalnej");
				
			}
		}
	 
    
		/**
		 * Asks the service for the routes for the given date, car code and days-ahead setting. The
		 * returned list is used only when getSentError equals "1"; otherwise an empty list
		 * results. An empty result is logged with level 0, and an exception returns null, which
		 * the download worker turns into an empty list.
		 */
		public List<Trasy2> pobierzSOAPtrasy(tableUstawienia ustawienia, String dzien){
			
			try {
				
				// Surrounding spaces are trimmed before the date goes to the service; dates built
				// by pobierzTraseMainFunction are already MM/dd/yyyy.
				dzien= dzien.trim();
				
				List<Trasy2> trasy = new ArrayList<Trasy2>();
				
				WebServiceResultSet trasyZBazy= dataExchange.GetSmieTrasy(dzien,ustawienia.getKodsamTransWS(), Integer.toString(ustawienia.getDniNaprzod()));
				if(trasyZBazy.getSentError().equals("1")){
					trasy= (List<Trasy2>) trasyZBazy.getSentObject();
				}
				if (trasy.isEmpty()) {
						error.addToBase(0, "get", "Brak danych, data:"+dzien, TAG,"pobierzSOAPtrasy");
					}
				return trasy;

				} catch (Exception e) {
					error.addToBase(1, "get", e.toString(), TAG,"pobierzSOAPtrasy");
					return null;
				}	
		}
		
		/**
		 * The route id is looked up before the route row is deleted, so its stops can still be
		 * found.
		 */
		private void UsunTraseZTabletu(String nrListy, String dataReal)
		{
			
			//usuwanie z tabeli trasy i posesji z bazy
			try {
				String idListy = getIdListy(nrListy, dataReal);
				// The route row is deleted by route number and realisation date together, so a
				// route with the same number but another date stays.
				getContentResolver().delete(ProviderMD.TrasyTableMetaData.CONTENT_URI, "nr_listy = ? AND data_real = ?", new String[] { nrListy, dataReal });
				
				// Stops are deleted through unique_id_listy, the working route id read before the
				// delete.
				UsunPosesjeZTabletu(idListy);
				
			} catch (Exception e) {
				error.addToBase(1, "get", e.toString(), TAG,"UsunTraseZTabletu");
			}
		}
		
		/**
		 * As in the working-table version, the staging id is read before the route row is
		 * deleted, so its stops can still be found.
		 */
		private void UsunTrase2ZTabletu(String nrListy, String dataReal)
		{
			
			//usuwanie z tabeli trasy2 i posesji2 z bazy
			try {
				String idListy2 = getIdListy2(nrListy, dataReal);
				// Only the staging row with this number and date is removed; its staging stops go
				// next, by the id read before the delete.
				getContentResolver().delete(ProviderMD.Trasy2TableMetaData.CONTENT_URI, "nr_listy = ? AND data_real = ?", new String[] { nrListy, dataReal });
				
				UsunPosesje2ZTabletu(idListy2);
				
			} catch (Exception e) {
				error.addToBase(1, "get", e.toString(), TAG,"UsunTrase2ZTabletu");
			}
		}
		
	 	 /**
	 	  * Working stops are removed by unique_id_listy, the link written when
	 	  * DodajTrasyDoBazyLokalnej copied them.
	 	  */
	 	 private void UsunPosesjeZTabletu(String idlisty)
		{
			try {
				getContentResolver().delete(ProviderMD.PosesjeTMD.CONTENT_URI, "unique_id_listy = ?", new String[] { idlisty });
			} catch (Exception e) {
				error.addToBase(1, "get", e.toString(), TAG,"UsunPosesjeZTabletu");
			}
		}
	 	 
	 	/**
	 	 * Staging stops are removed by unique_id_listy.
	 	 */
	 	private void UsunPosesje2ZTabletu(String idlisty)
		{
			try {
				getContentResolver().delete(ProviderMD.Posesje2TableMetaData.CONTENT_URI, "unique_id_listy = ?", new String[] { idlisty });
			} catch (Exception e) {
				error.addToBase(1, "get", e.toString(), TAG,"UsunPosesje2ZTabletu");
			}
		}
	 	
	 	/**
	 	 * With several matching rows, the last row's _id, which working stops store as
	 	 * unique_id_listy, is returned. With none, "" is returned.
	 	 */
	 	private String getIdListy(String nrListy, String dataReal){
	 		
	 		String id_listy="";
	 		try {
	 			String selekcja = "nr_listy= ? AND data_real= ?";  
	 			// Rows are read in nr_listy order, and each loop pass overwrites id_listy, which
	 			// is why the last matching row wins.
	 			Cursor ca = managedQuery(ProviderMD.TrasyTableMetaData.CONTENT_URI, null, selekcja , new String[] { nrListy, dataReal }, "nr_listy");
	 			ca.moveToFirst();
	 	       
	 	      while (ca.isAfterLast() == false) {
	 	    	  id_listy = ca.getString(ca.getColumnIndex("_id"));
	 	    	  ca.moveToNext();
	 	      }
	 	      return (id_listy);
	 			
	 		} catch (Exception e) {
				error.addToBase(1, "get", e.toString(), TAG,"getIdListy");
				return id_listy;
			}
	 	 }
	 	
	 	/**
	 	 * Same lookup as getIdListy but on the staging route table: it returns the _id of the last
	 	 * matching row, or "" when none matches or an error is logged.
	 	 */
	 	private String getIdListy2(String nrListy, String dataReal){
	 		
	 		String id_listy="";
	 		try {
	 			String selekcja = "nr_listy= ? AND data_real= ?";  
	 			Cursor ca = managedQuery(ProviderMD.Trasy2TableMetaData.CONTENT_URI, null, selekcja , new String[] { nrListy, dataReal }, "nr_listy");
	 			ca.moveToFirst();
	 	       
	 	      while (ca.isAfterLast() == false) {
	 	    	  id_listy = ca.getString(ca.getColumnIndex("_id"));
	 	    	  ca.moveToNext();
	 	      }
	 	      return (id_listy);
	 			
	 		} catch (Exception e) {
				error.addToBase(1, "other", e.toString(), TAG,"getIdListy2");
				return id_listy;
			}
	 	 }
	 	
	 	
	 	/**
	 	 * Sends the route number and a status code to the service and returns its answer; any
	 	 * exception is logged and reported as false. dodajTraseProgress sends "0" after a complete
	 	 * download, "1" after a deletion and "2" when a route marked for deletion already has
	 	 * completed stops.
	 	 */
	 	private boolean SOAPzatwierdzPobranie(String idlisty, String status)
			{
		try {
				
		boolean wnio =false;
	    wnio = dataExchange.SetPalmSmieZatwierdzPobranie(idlisty, status);
	    
	    return wnio;
	    
		} catch (Exception e) {
			error.addToBase(1, "get", e.toString(), TAG,"SOAPzatwierdzPobranie");
			return false;
		}
	}
	 	 
	 	 	/**
	 	 	 * Counts the working stops of one route whose czyOk equals 1; stops with czyOk 1, 0
	 	 	 * and 1 give 2. The route is found through getIdListy, so with duplicate
	 	 	 * number-and-date rows only the last row's stops are counted.
	 	 	 */
	 	 	private int sprawdzIloscZrealizowanych(String nrListy, String dataReal) {
	 	 		int ilosc = 0;
	 	 		try {
	 	 			String idlisty = getIdListy(nrListy,dataReal);
	 	 			String selekcja = "unique_id_listy= ?";  
	 	 			Cursor ca = managedQuery(ProviderMD.PosesjeTMD.CONTENT_URI, null, selekcja , new String[] { idlisty }, "ulica");

	 	 			ca.moveToFirst();
	 	 			while (ca.isAfterLast() == false) {
	 	 				int czyOK = ca.getInt(ca.getColumnIndex("czyOk"));
	 	 				if(czyOK==1) ilosc++; 
	 	 				ca.moveToNext();
	 	 			}
	 	 			return ilosc;
	 	 		} catch (Exception e) {
	 	 			error.addToBase(1, "other", e.toString(), TAG,"sprawdzIloscZrealizowanych");
	 	 		return ilosc;
	 	 			}
	 	 }
			
		/**
		 * True when a working route with this number and date exists. A hit is also logged at
		 * level 0, and a query failure is logged and reported as false.
		 */
		public boolean sprawdzCzyTrasaJuzJest(String nrListy, String dataReal){
			boolean czyJuzJest = false;
			try {
				String selekcja = "nr_listy=? AND data_real=?";  
				Cursor ca = managedQuery(ProviderMD.TrasyTableMetaData.CONTENT_URI, null, selekcja , new String[] { nrListy, dataReal }, "data_listy");
				if(ca.getCount()>0){
					czyJuzJest = true;
					error.addToBase(0, "get", "Trasa " + nrListy + " ju\ufffd jest", TAG,"sprawdzCzyTrasaJuzJest");
				}
	
				return czyJuzJest;
			} catch (Exception e) {
				error.addToBase(1, "get", e.toString(), TAG,"sprawdzCzyTrasaJuzJest");
				return czyJuzJest;
			}
		}
		
		/**
		 * Same check against the staging route table, with the same level-0 log on a hit.
		 */
		public boolean sprawdzCzyTrasa2JuzJest(String nrListy, String dataReal){
			boolean czyJuzJest = false;
			try {
				String selekcja = "nr_listy=? AND data_real=?";  
				Cursor ca = managedQuery(ProviderMD.Trasy2TableMetaData.CONTENT_URI, null, selekcja , new String[] { nrListy, dataReal }, "data_listy");
				if(ca.getCount()>0){
					czyJuzJest = true;
					error.addToBase(0, "get", "Trasa2 " + nrListy + " ju\ufffd jest", TAG,"sprawdzCzyTrasa2JuzJest");
				}
	
				return czyJuzJest;
			} catch (Exception e) {
				error.addToBase(1, "get", e.toString(), TAG,"sprawdzCzyTrasa2JuzJest");
				return czyJuzJest;
			}
		}
		
		
		/**
		 * Runs on the add-route worker thread and returns text for the toast. A selection is
		 * required; a route already present in the working table is refused, and so is one whose
		 * staged stop count is 0. Otherwise the route is copied, its staging copy deleted, and the
		 * selection moved one row up.
		 */
		public String dodajTraseDoTelefonu(){
			try {
				
				if(actualClickPosition>-1){
					
					if(!sprawdzCzyTrasaJuzJest(actualClickTrasa2.getNumerListy(), actualClickTrasa2.getDataRelizacji() )){
						if(actualClickTrasa2.getIlosc()>0){
							DodajTrasyDoBazyLokalnej(actualClickTrasa2);
							UsunTrase2ZTabletu(actualClickTrasa2.getNumerListy(), actualClickTrasa2.getDataRelizacji());
							// Moving up one row keeps a selection after the copied row leaves the
							// list. From position 0 it becomes -1, which makes
							// utworzObiektAktualnejTrasy2 return null and stops the next add at
							// the selection check.
							actualClickPosition--;
							CursorTop.moveToPosition(actualClickPosition);
							actualClickTrasa2=utworzObiektAktualnejTrasy2();	
							return "Pobieranie uko\ufffdczone";
						}
						else{
							error.addToBase(0, "get", "Ta trasa ma 0 posesji." , TAG,"dodajTraseDoTelefonu");
							return "Ta trasa ma 0 posesji. Musia\ufffd wyst\ufffdpi\ufffd problem z pobieraniem. Pobierz tras\ufffd jeszcze raz.";
						}
					}
					else{
						return "Trasa ju\ufffd isntieje";
					}
				}
				else{
					return "Wybierz tras\ufffd";
				}
				
			} catch (Exception e) {
				
				error.addToBase(1, "other", e.toString(), TAG,"dodajTraseDoTelefonu");
			}
			// Reached only after an exception, since every branch above returns.
			return "B\ufffd\ufffdd pobierania";
		}
		
		//slowniki
		
		public void aktualizujSlowniki(){
			try {
				if(tU.getRefreshDicionaryAlways()) {
					aktualizujSlownikSkladowisk();
					aktualizujSlownikWorkow();
					aktualizujSlownikUwag();
					pobierzSlownikPojemnikowZSerwera();
				}
			} catch (Exception e) {
				error.addToBase(1, "get", e.toString(), TAG,"aktualizujSlowniki");
			}
		}
		
		//pojemniki
		
		 public void pobierzSlownikPojemnikowZSerwera() {
				try {
					
					tymczasowaListaPojemnikow();
					UsunWszystkiePojemniki();
					pobierzSOAPSlownikPojemnikowZSerwera(tU);
					
				} catch (Exception e) {
					error.addToBase(1, "other", e.toString(), TAG,"pobierzSlownikPojemnikowZSerwera");
				}
			}
		
		/**
		 * The container table has already been emptied by the caller, so an empty server list
		 * leaves the table empty and there is nothing to restore.
		 */
		private void pobierzSOAPSlownikPojemnikowZSerwera(tableUstawienia ustawienia) {
			try {
							
				List<Pojemniki> up = new ArrayList<Pojemniki>();
			    up= dataExchange.GetSmiePojemniki();
			    Pojemniki uped = new Pojemniki();
				if(!up.isEmpty()){
				
				 	progressBarHandler.post(new Runnable() {
	        			@Override
	        			public void run() {
	        				progressBar.setMessage("Aktualizacja s\ufffdownik\ufffdw: pojemniki");
	        			}
	        		});
					
				  ArrayList<ContentProviderOperation> operations;
				  operations = new ArrayList<ContentProviderOperation>();
			       
			        for (int i = 0; i < up.size(); i++) {
			        	positionAddedNow = i+1;
				wszystkichPosesjiProgress=up.size();
			        	
			        	progressBarHandler.post(new Runnable() {
			        			@Override
			        			public void run() {
			        				progressBar.setMax(wszystkichPosesjiProgress);
			        				progressBar.setProgress(positionAddedNow);
			        			}
			        		});
			        	
			        	uped = up.get(i);
			            
			        	 operations.add(ContentProviderOperation
			                        .newInsert(ProviderMD.PojemnikiTMD.CONTENT_URI)
			                        .withValues(dodajPojemnik(uped))
			                        .withYieldAllowed(true)
			                        .build());
			        }
					
					progressBarHandler.post(new Runnable() {
	        			@Override
	        			public void run() {
	        				progressBar.setMessage("Aktualizacja s\ufffdownik\ufffdw: ...przetwarzanie...");
	        			}
	        		});
					
					ContentResolver resolver = getContentResolver();
			           try {
			        	   resolver.applyBatch("pl.welvilor.smieciarka.provider.DaneProvider", operations);
			           } catch (RemoteException e) {
			        	   e.printStackTrace();
			           } catch (OperationApplicationException e) {
			        	   e.printStackTrace();
			           }
				}
				// Restoring runs even when nothing was inserted; it then finds no rows and changes
				// nothing.
				przywracanieZaznaczeniaPojemnikow();
			} catch (Exception e) {
				error.addToBase(1, "other", e.toString(), TAG,"pobierzSOAPSlownikPojemnikowZSerwera");
			}
		}
		
		/**
		 * New containers start with kolejnosc "0" and pokaz "1"; przywracanieZaznaczeniaPojemnikow
		 * then overwrites pokaz for types that existed before. Any exception returns null.
		 */
		private ContentValues dodajPojemnik(Pojemniki uped) {
			ContentValues uzupelnienieNowymi = new ContentValues();
			try {
			uzupelnienieNowymi.put("pojemnosc", uped.getPojemnosc());
			uzupelnienieNowymi.put("typ_pojemnika", uped.getTypPojemnika());
			uzupelnienieNowymi.put("kolejnosc", "0");
			uzupelnienieNowymi.put("pokaz", "1");
			uzupelnienieNowymi.put("opis", uped.getOpis());
			return uzupelnienieNowymi;
			
		} catch (Exception e) {
			error.addToBase(1, "other", e.toString(), TAG,"dodajPojemnik");
			return null;
		}
		}
	
		private void UsunWszystkiePojemniki()
		{
			try {
			getContentResolver().delete(ProviderMD.PojemnikiTMD.CONTENT_URI, null, null);
			
		} catch (Exception e) {
			error.addToBase(1, "other", e.toString(), TAG,"UsunWszystkiePojemniki");
		}
		}
		
		/**
		 * Saves the type and "pokaz" flag of every current container row into lsPoj, in
		 * typ_pojemnika order.
		 */
		private void tymczasowaListaPojemnikow() {
			try {
				
				Cursor ca = managedQuery(ProviderMD.PojemnikiTMD.CONTENT_URI, null, null, null, "typ_pojemnika");
		        
		        while (ca.moveToNext()) {
		         	Pojemniki poj = new Pojemniki();
		        	poj.setTypPojemnika(sta.getStringFromCursor(ca, "typ_pojemnika"));
		        	poj.setPokaz(sta.getIntFromCursor(ca, "pokaz"));
		        	lsPoj.add(poj);
		         }
			} catch (Exception e) {
				error.addToBase(1, "other", e.toString(), TAG,"tymczasowaListaPojemnikow");
			}
		}
			
		/**
		 * For each new container row, every saved entry with the same type updates that row's
		 * pokaz. With saved {A:0, B:1} and new rows A, B, C, A gets 0, B gets 1 and C keeps the
		 * default 1. When lsPoj holds several entries for one type, the last one written wins.
		 */
		private void przywracanieZaznaczeniaPojemnikow() {
			try {
				
				Cursor cb = managedQuery(ProviderMD.PojemnikiTMD.CONTENT_URI, null, null, null, "typ_pojemnika");
				
				while (cb.moveToNext()) {
					String typPojCur = sta.getStringFromCursor(cb,"typ_pojemnika");
				
					for(int i = 0 ; i <lsPoj.size(); i++){
						
						if(typPojCur.equals(lsPoj.get(i).getTypPojemnika()) ){
							
							updateKolejnoscPoj(sta.getIntFromCursor(cb,"_id"), lsPoj.get(i).getPokaz() );
						}
					}
				}
			} catch (Exception e) {
				error.addToBase(1, "other", e.toString(), TAG,"przywracanieZaznaczeniaPojemnikow");
			}
		}
		
		/**
		 * Despite its name it updates only the "pokaz" column of the row with the given _id. The
		 * selection is built from an int, so it contains only digits.
		 */
		private void updateKolejnoscPoj(int id, int kolejnoscPojPokaz) {
		
			try {
				    Uri baseUriPoj = ProviderMD.PojemnikiTMD.CONTENT_URI;
				    ContentValues pojValues = new ContentValues();
				    pojValues.put("pokaz", kolejnoscPojPokaz); 
		
				    getContentResolver().update(baseUriPoj, pojValues, "_id=" + id, null);
			} catch (Exception e) {
				error.addToBase(1, "other", e.toString(), TAG,"updateKolejnoscPoj");
			}
		}
		
		//skladowiska
		
		private void aktualizujSlownikSkladowisk() {
			
			try {
				
				 	progressBarHandler.post(new Runnable() {
	        			@Override
	        			public void run() {
	        				progressBar.setMessage("Aktualizacja s\ufffdownik\ufffdw: ...wyszukiwanie...");
	        			}
	        		});
				
			List<Skladowiska> skladowiska = new ArrayList<Skladowiska>();
		    skladowiska= dataExchange.GetPalmSmieSkladowiska();
		    Skladowiska skl2 = new Skladowiska();
			if(!skladowiska.isEmpty()){
			
				try {
					UsunWszystkieSkladowiska();
				} catch (Exception e) {
					e.printStackTrace();
				}
				 	progressBarHandler.post(new Runnable() {
	        			@Override
	        			public void run() {
	        				progressBar.setMessage("Aktualizacja s\ufffdownik\ufffdw: sk\ufffdadowiska");
	        			}
	        		});
				
			  ArrayList<ContentProviderOperation> operations;
			  operations = new ArrayList<ContentProviderOperation>();
		       
		        for (int i = 0; i < skladowiska.size(); i++) {
		        	// The item number and total are stored in fields so the posted Runnable can
		        	// read them; see the class comment on timing.
		        	dodawaneSkladowisko = i+1;
			wszystkichSkladowiskProgress=skladowiska.size();
		        	
		        	progressBarHandler.post(new Runnable() {
		        			@Override
		        			public void run() {
		        				progressBar.setMax(wszystkichSkladowiskProgress);
		        				progressBar.setProgress(dodawaneSkladowisko);
		        			}
		        		});
		        	
		        	skl2 = skladowiska.get(i);
		            
		        	 operations.add(ContentProviderOperation
		                        .newInsert(ProviderMD.SkladowiskaTMD.CONTENT_URI)
		                        .withValues(DodajSkladowiskoDoBazyLokalnej(skl2))
		                        .withYieldAllowed(true)
		                        .build());
		        }
		        
		        progressBarHandler.post(new Runnable() {
        			@Override
        			public void run() {
        				progressBar.setMessage("Aktualizacja s\ufffdownik\ufffdw: ...przetwarzanie...");
        			}
        		});
		        
				ContentResolver resolver = getContentResolver();
		           try {
		        	   // Batch failures in the dictionary updates are only printed and not logged
		        	   // through addToBase, so they leave no row in the error table.
		        	   resolver.applyBatch("pl.welvilor.smieciarka.provider.DaneProvider", operations);
		           } catch (RemoteException e) {
		        	   e.printStackTrace();
		           } catch (OperationApplicationException e) {
		        	   e.printStackTrace();
		           }
			}
			} catch (Exception e) {
				error.addToBase(1, "other", e.toString(), TAG,"aktualizujSlownikSkladowisk");
			}
		}
		
		private void UsunWszystkieSkladowiska() {
			try {
				getContentResolver().delete(ProviderMD.SkladowiskaTMD.CONTENT_URI, null, null);
				
			} catch (Exception e) {
				error.addToBase(1, "other", e.toString(), TAG,"UsunWszystkieSkladowiska");
			}
		}
		
		/**
		 * Maps code, short name and full name into column values; on an exception it logs and
		 * returns null.
		 */
		private ContentValues DodajSkladowiskoDoBazyLokalnej(Skladowiska skladowisko) {
			ContentValues uzupelnienieNowymi = new ContentValues();
			try {
			uzupelnienieNowymi.put("kod", skladowisko.getKod());
			uzupelnienieNowymi.put("nazwa_skrot", skladowisko.getNazwaSkrot());
			uzupelnienieNowymi.put("nazwa_pelna", skladowisko.getNazwaPelna());
			
		} catch (Exception e) {
			error.addToBase(1, "other", e.toString(), TAG,"DodajSkladowiskoDoBazyLokalnej");
			return null;
		}
			
			return uzupelnienieNowymi;
		}
		
		//worki
		
		private void aktualizujSlownikWorkow() {
			
			try {
				
				 	progressBarHandler.post(new Runnable() {
	        			@Override
	        			public void run() {
	        				progressBar.setMessage("Aktualizacja s\ufffdownik\ufffdw: ...wyszukiwanie...");
	        			}
	        		});
				
			List<Worki> worki = new ArrayList<Worki>();
			worki= dataExchange.GetSmieWorki();
			
		    Worki worek = new Worki();
			if(!worki.isEmpty()){
			
				try {
					UsunWszystkieWorki();
				} catch (Exception e) {
					e.printStackTrace();
				}
				 	progressBarHandler.post(new Runnable() {
	        			@Override
	        			public void run() {
	        				progressBar.setMessage("Aktualizacja s\ufffdownik\ufffdw: worki");
	        			}
	        		});
				
			  ArrayList<ContentProviderOperation> operations;
			  operations = new ArrayList<ContentProviderOperation>();
		       
		        for (int i = 0; i < worki.size(); i++) {
		        	dodawaneWorki = i+1;
				wszystkichWorkowProgress=worki.size();
		        	
		        	progressBarHandler.post(new Runnable() {
		        			@Override
		        			public void run() {
		        				progressBar.setMax(wszystkichWorkowProgress);
		        				progressBar.setProgress(dodawaneWorki);
		        			}
		        		});
		        	
		        	worek = worki.get(i);
		            
		        	 operations.add(ContentProviderOperation
		                        .newInsert(ProviderMD.FrakcjeTMD.CONTENT_URI)
		                        .withValues(DodajWorekDoBazyLokalnej(worek))
		                        .withYieldAllowed(true)
		                        .build());
		        }
		        
		        progressBarHandler.post(new Runnable() {
        			@Override
        			public void run() {
        				progressBar.setMessage("Aktualizacja s\ufffdownik\ufffdw: ...przetwarzanie...");
        			}
        		});
		        
				ContentResolver resolver = getContentResolver();
		           try {
		        	   resolver.applyBatch("pl.welvilor.smieciarka.provider.DaneProvider", operations);
		           } catch (RemoteException e) {
		        	   e.printStackTrace();
		           } catch (OperationApplicationException e) {
		        	   e.printStackTrace();
		           }
			}
			} catch (Exception e) {
				error.addToBase(1, "other", e.toString(), TAG,"aktualizujSlownikWorkow");
			}
		}
		
		
		private void UsunWszystkieWorki() {
			try {
				getContentResolver().delete(ProviderMD.FrakcjeTMD.CONTENT_URI, null, null);
				
			} catch (Exception e) {
				error.addToBase(1, "other", e.toString(), TAG,"UsunWszystkieWorki");
			}
		}
		
		/**
		 * Maps the bag id, name, colour, waste code and container type into the FrakcjeTMD
		 * columns; on an exception it logs and returns null.
		 */
		private ContentValues DodajWorekDoBazyLokalnej(Worki worek) {
			ContentValues uzupelnienieNowymi = new ContentValues();
			try {
			uzupelnienieNowymi.put("kod_odpadu", worek.getIdOdpadu());
			uzupelnienieNowymi.put("nazwa", worek.getNazwa());
			uzupelnienieNowymi.put("kolor", worek.getKolor());
			uzupelnienieNowymi.put("kododp_new", worek.getKododpadu());
			uzupelnienieNowymi.put("typ_poj", worek.getTyppojemnika());
			
		} catch (Exception e) {
			error.addToBase(1, "other", e.toString(), TAG,"DodajWorekDoBazyLokalnej");
			return null;
		}
			
			return uzupelnienieNowymi;
		}

		
		/**
		 * Converts degrees to radians, for example 180 gives π and 90 gives π/2.
		 */
		private static double deg2rad(double deg){
			return deg * Math.PI / 180.0;
		}
		
		
		private void aktualizujSlownikUwag() {
			try {
				getDriverNotesDictionaryFromServer();
				
			} catch (Exception e) {
				error.addToBase(1, "other", e.toString(), TAG,"aktualizujSlownikUwag");
			}
		}
	
		/**
		 * The notes table is cleared before the download, so a failed or empty fetch leaves it
		 * empty; this differs from the storage-site and bag refreshes.
		 */
		public void getDriverNotesDictionaryFromServer()
		{
			try {
				deleteAllDriverNotes();
				getSOAPDriverNotesDictionary(tU);
				
			} catch (Exception e) {
				error.addToBase(1, "other", e.toString(), TAG,"getDriverNotesDictionaryFromServer");
			}
		}
		
		
		/**
		 * Notes are inserted one by one with a separate insert call each, not as a batch, and
		 * progress is posted per note.
		 */
		private void getSOAPDriverNotesDictionary(tableUstawienia ustawienia){
			try {
				
				List<DisordersDictionary> niezgodnosci = new ArrayList<DisordersDictionary>();
				
			    niezgodnosci= dataExchange.GetPalmSmieNiezgodnosci();
			    
			    DisordersDictionary niez = new DisordersDictionary();
			    if(!niezgodnosci.isEmpty()){

					for(int i =0; i <  niezgodnosci.size(); i++){
						positionAddedNow = i+1;
						wszystkichPosesjiProgress=niezgodnosci.size();
				        	
				        	progressBarHandler.post(new Runnable() {
				        			@Override
				        			public void run() {
				        				progressBar.setMessage("Aktualizacja s\ufffdownik\ufffdw: uwagi");
				        				progressBar.setMax(wszystkichPosesjiProgress);
				        				progressBar.setProgress(positionAddedNow);
				        			}
				        		});
						niez = niezgodnosci.get(i);
						AddDriverNoteToLocalTable(niez);
					}
				}
				
			} catch (Exception e) {
				error.addToBase(1, "other", e.toString(), TAG,"getSOAPDriverNotesDictionary");
			}
		}
		
		/**
		 * Stores one note's type and text as a new row of the disorders dictionary table; failures
		 * are logged per note, so the other notes are still inserted.
		 */
		private void  AddDriverNoteToLocalTable(DisordersDictionary note){
			try {
				ContentValues newTrasyValues = new ContentValues();
				String type = note.getType();
				String text = note.getText();
				newTrasyValues.put("dis_type",type);
				newTrasyValues.put("dis_text",text);
				Uri uriTrasyTMD = ProviderMD.DisordersDictionaryTMD.CONTENT_URI;
				getContentResolver().insert(uriTrasyTMD, newTrasyValues);
			
			} catch (Exception e) {
				error.addToBase(1, "other", e.toString(), TAG,"AddDriverNoteToLocalTable");
			}
		}
		
		
		private void deleteAllDriverNotes(){
			try {
				getContentResolver().delete(ProviderMD.DisordersDictionaryTMD.CONTENT_URI, null, null);
				
			} catch (Exception e) {
				error.addToBase(1, "other", e.toString(), TAG,"deleteAllDriverNotes");
			}
		}
		
		
		/**
		 * This field first refers to the new-download button and is later reassigned to the
		 * add-route button in addListenerOnButtonDodaj; code that needs the download button must
		 * look it up by id.
		 */
		Button btnStartProgress;
		Button btnStartProgressOld;
		// add a click listener to the button
		public void addListenerOnButtonNowe() {
		
		try {
			
			btnStartProgress = (Button) findViewById(R.id.btnStartProgress);
	 
			btnStartProgress.setOnClickListener(new View.OnClickListener() {
	 
				@Override
				public void onClick(View arg0) {
					
					Parametry parametry = new Parametry();
					parametry.urlTransWS=tU.getUrlTransWS();
					parametry.psswdTransWS=tU.getHasloTransWS();
					parametry.kodSam=tU.getKodsamTransWS();
					dataExchange = new DataExchange(parametry, PobierzDaneActivity.this);
					
					if(!settings.getCarCode().equals(settings.getMainCarCode())){
					
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					        @Override
					        public void onClick(DialogInterface dialog, int which){
					            switch (which){
					            case DialogInterface.BUTTON_POSITIVE:
					                pobierzTraseMainFunction(false);
					                break;
					            }
					        }
					    };

					    AlertDialog.Builder builder = new AlertDialog.Builder(PobierzDaneActivity.this);
					    builder.setMessage("UWAGA!! Na pewno chcesz pobra\ufffd trasy dla samochodu " +
					    			settings.getMainCarCode() + ", mimo \ufffde wybra\ufffde\ufffd samoch\ufffdd " + settings.getCarCode() +
					    			"?" + "\n\n*Skontaktuj si\ufffd z dyspozytorem i zapytaj o ustawienia g\ufffd\ufffdwnego kodu samochodu." )
					        .setPositiveButton("Tak. Pobierz trasy dla "+ settings.getMainCarCode(), dialogClickListener)
					        .setNegativeButton("Anuluj", dialogClickListener).show();
					}
					else{
						pobierzTraseMainFunction(false);
					}
					
					// The dialog does not block, so the error logs are sent right after the click,
					// before the user answers and also when they cancel.
					sendLogs();
				}
			});
			
		} catch (Exception e) {
			error.addToBase(1, "other", e.toString(), TAG,"addListenerOnButtonNowe");
		}
	}
		
		// add a click listener to the button
				public void addListenerOnButtonStare() {
					try {
					
					btnStartProgressOld = (Button) findViewById(R.id.btnStartProgressOld);
					btnStartProgressOld.setOnClickListener(new View.OnClickListener() {
				 
						@Override
						public void onClick(View arg0) {
							Parametry parametry = new Parametry();
							parametry.urlTransWS=tU.getUrlTransWS();
							parametry.psswdTransWS=tU.getHasloTransWS();
							parametry.kodSam=tU.getKodsamTransWS();
							dataExchange = new DataExchange(parametry, PobierzDaneActivity.this);
							
							if(!settings.getCarCode().equals(settings.getMainCarCode())){
								DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
							        @Override
							        public void onClick(DialogInterface dialog, int which){
							            switch (which){
							            case DialogInterface.BUTTON_POSITIVE:
							                pobierzTraseMainFunction(true);
							                break;
							            }
							        }
							    };

							    AlertDialog.Builder builder = new AlertDialog.Builder(PobierzDaneActivity.this);
							    builder.setMessage("UWAGA!! Na pewno chcesz pobra\ufffd trasy dla samochodu " +
							    			settings.getMainCarCode() + ", mimo \ufffde wybra\ufffde\ufffd samoch\ufffdd " + settings.getCarCode() +
							    			"?" + "\n\n*Skontaktuj si\ufffd z dyspozytorem i zapytaj o ustawienia g\ufffd\ufffdwnego kodu samochodu." )
							        .setPositiveButton("Tak. Pobierz trasy dla "+ settings.getMainCarCode(), dialogClickListener)
							        .setNegativeButton("Anuluj", dialogClickListener).show();
							}
							else{
								pobierzTraseMainFunction(true);
							}
						    sendLogs();
						}
					});
					
				} catch (Exception e) {
					error.addToBase(1, "other", e.toString(), TAG,"addListenerOnButtonNowe");
				}
	}
		
		//pobieranie tras z progress barem
		private void pobierzTraseMainFunction(boolean starePobieranie) {
				
				//sprawdza czy jest polaczenie
				if(!isOnline()){
					
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				        @Override
				        public void onClick(DialogInterface dialog, int which){
				            switch (which){
				            case DialogInterface.BUTTON_POSITIVE:
				                tryConnectToInternet();
				                break;
				            }
				        }
				    };

				    AlertDialog.Builder builder = new AlertDialog.Builder(this);
				    builder.setMessage("Kierowco, nie masz po\ufffd\ufffdczenia z Internetem i nie mo\ufffdesz pobra\ufffd tras. Czy chcesz spr\ufffdbowa\ufffd nawi\ufffdza\ufffd po\ufffd\ufffdczenie ?")
				        .setPositiveButton("Po\ufffd\ufffdcz z sieci\ufffd", dialogClickListener)
				        .setNegativeButton("Nie", dialogClickListener).show();
				}
					else{
					
					progressBar = new ProgressDialog(this);
					progressBar.setCancelable(false);
					progressBar.setMessage("Trwa pobieranie nowych tras");
					progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressBar.setProgress(0);
					progressBar.setMax(100);
					progressBar.show();
					
					progressBarStatus = 0;
					
					new Thread(new Runnable() {
					  @Override
					  public void run() {
						  
						  aktualizujSlowniki();
						  
						  //pobiera date na podstawie parametru dni naprzod
						  SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy", Locale.US);
						  Date d = new Date();
						  String date = sdf.format(d);
						  
						  // Old mode moves the date back by the days-ahead setting; with a setting
						  // of 2 it queries the date two days before today, in MM/dd/yyyy.
						  if(starePobieranie){
							  
							  Calendar cal = Calendar.getInstance();
							  cal.setTime(d);
							  cal.add(Calendar.DATE, -1*tU.getDniNaprzod());  
							  	
							  date = sdf.format(cal.getTime());  
						  }
						  
						  //lista tras ktore sa na serwerze i nalezy je pobrac
						  List<Trasy2> trasy = pobierzSOAPtrasy(tU, date);
						  // A failed route fetch returns null; an empty list skips the loop, but
						  // the completion message is still sent.
						  if (trasy == null) trasy = new ArrayList<Trasy2>();
						  //aktywna ilosc tras na serwerze
						  int iloscTras= trasy.size();
						  //informacja o ilosci tras ktore nalezy pobrac
						  wszystkichTras=iloscTras;
					      
					      	  // progressBarStatus is both the loop index and the position shown;
					      	  // aktualnaTrasaProgress is copied first so progress messages name
					      	  // the route being processed.
					      	  while (progressBarStatus < iloscTras) {
					      		  //aktualna trasa pozycja na progressbarze
					      		  aktualnaTrasaProgress = progressBarStatus;
					      		  dodajTraseProgress(trasy, progressBarStatus);
					      	 	progressBarStatus = progressBarStatus+ 1;	 
					      		  try {
						      		Thread.sleep(100);
						      	  } catch (InterruptedException e) {
						      		e.printStackTrace();
						      	  }
					      	  }
					      	  //ukonczenie pobierania komunikat
					      	  if (progressBarStatus >= iloscTras) {
					      		try {
					      			  Message msg = new Message();
		        					msg.obj = "Pobieranie uko\ufffdczone";
		        					handler.sendMessage(msg);
		        					
					      		  Thread.sleep(200);
					      		} catch (InterruptedException e) {
					      			e.printStackTrace();
					      		}
					      		progressBar.dismiss();
					    	}				  
					  }  
					}).start();
					}
		}
		
		
		/**
		 * Handles one server route. For a route flagged for deletion, a staged copy is deleted and
		 * confirmed with "1". A working copy with completed stops is confirmed with "2"; without
		 * any it is deleted and confirmed with "1". For other routes, a working copy is only
		 * logged. A staged copy is deleted and downloaded again, and a route stored nowhere is
		 * downloaded as new.
		 */
		public void dodajTraseProgress(List<Trasy2> t, int position)
			{
			try {
				Trasy2 t1 = new Trasy2();
				t1=t.get(position);
				
				Log.i("pobieranieXX", "start");
				Log.i("pobieranieXX", "nr listy:" + t1.getNumerListy());
				
					// A null deletion flag makes equals throw; the outer catch logs it and the
					// route is skipped.
					if(t1.getDoUsuniecia().equals("true")){
						//zatwierdza, zmienia status pobrania i usuwa trase
						
						//1 sprawdza czy trasa2 jest w bazie jesli tak to usuwa trase 2
						if(sprawdzCzyTrasa2JuzJest(t1.getNumerListy(), t1.getDataRelizacji())){
							//usuwa trasa2 i zatwierdza
		    				UsunTrase2ZTabletu(t1.getNumerListy(), t1.getDataRelizacji());
		    				SOAPzatwierdzPobranie(t1.getNumerListy(), "1");
						}
						//2 sprawdza czy trasa jest w bazie jesli jest to sprawdza ile zrealizowanych
						else if(sprawdzCzyTrasaJuzJest(t1.getNumerListy(), t1.getDataRelizacji())){
							int ileZrealizowano = sprawdzIloscZrealizowanych(t1.getNumerListy(), t1.getDataRelizacji());
							//2.1 jesli sa zrealizowane zatwierdza pobranie
							if(ileZrealizowano>0){
								SOAPzatwierdzPobranie(t1.getNumerListy(), "2");
							}
							else{
								//2.2 ani jedna zrealizowana to usuwa i zatwierdza
								UsunTraseZTabletu(t1.getNumerListy(), t1.getDataRelizacji());
								SOAPzatwierdzPobranie(t1.getNumerListy(), "1");
							}
						}
					}
					
					else{
						if(sprawdzCzyTrasaJuzJest(t1.getNumerListy(), t1.getDataRelizacji())){
							error.addToBase(0, "get", "trasa juz jest."+ t1.getNumerListy(), TAG,"dodajTraseProgress");
						}
						//3. jesli w bazie istnieje trasa2 usuwa ja z lokalnej bazy, pobiera od nowa i zatwierdza
						else if(sprawdzCzyTrasa2JuzJest(t1.getNumerListy(), t1.getDataRelizacji())){
		    				UsunTrase2ZTabletu(t1.getNumerListy(), t1.getDataRelizacji());
		    			
		    				// The id of the new staging row becomes the unique_id_listy of the
		    				// stops written by pobierzSOAPposesje.
		    				String idListaZWebComps = DodajTrasy2DoBazyLokalnej(t1);
		    				String nrListyDoPobrania= t1.getNumerListy();
		    	    		int[] f = new int[5];
		    	    		f[0]= t1.getFrakcja1();
		    	    		f[1]=t1.getFrakcja2();
		    	    		f[2]=t1.getFrakcja3();
		    	    		f[3]=t1.getFrakcja4();
		    	    		f[4]=t1.getFrakcja5();
		    	    		String czySegreg1=t1.getCzySegreg();
		    	    		Log.i("pobieranko", "seg:"+czySegreg1);
		    	    		boolean czySegregBoolean = false;
		    	    		// Only the exact value "1" selects the segregated (bag) stop download;
		    	    		// null, empty or any other value uses the regular call.
		    	    		if(czySegreg1!=null && !czySegreg1.isEmpty() && czySegreg1.equals("1") ){
		    	    			czySegregBoolean=true;
		    	    		}
		    	    		
		    	    		//pobieranie posesji do lokalnej bazy danych na telefonie
		    	    		int ilePobrano = pobierzSOAPposesje(tU,nrListyDoPobrania, idListaZWebComps,f,czySegregBoolean);
		    	    		int iloscPosesjiWTrasie = t1.getIlosc();
		    	    		//sprawdzanie czy pobrano juz wszystko 
		    	    		if(ilePobrano >= iloscPosesjiWTrasie){
		    	    			//jezeli ilosc posesji trasy jest wieksza od 0 to zatwierdza
		    	    			if (iloscPosesjiWTrasie>0){
		    	    				//jezeli bledne zatwierdzenie to loguje
		    	    				if (false == SOAPzatwierdzPobranie(nrListyDoPobrania, "0")){
		    	    					error.addToBase(1, "get", "Pobrano, nie zatwierdzono trase nr" + nrListyDoPobrania +"."+ Integer.toString(ilePobrano)+
		    		    							"/"+  Integer.toString(iloscPosesjiWTrasie), TAG,"dodajTraseProgress");
		    	    				}
		    	    			}
		    	    			else{
		    						error.addToBase(1, "get", "Jest 0 tras" , TAG,"dodajTraseProgress");
		    					}
		    	    		}
		    	    		//jezeli pobralo za malo posesji zapisuje blad
		    					else{
		    						error.addToBase(1, "get", "Niepobrano ca\ufffdej trasy nr" + nrListyDoPobrania +"."+ Integer.toString(ilePobrano)+
		    								"/"+  Integer.toString(iloscPosesjiWTrasie), TAG,"dodajTraseProgress");
		    					}		
						}
						else{
						
							//4. dodaje trase jesli wcale nie ma jeszcze w bazie
							String idListaZWebComps = DodajTrasy2DoBazyLokalnej(t1);
							String nrListyDoPobrania= t1.getNumerListy();
				    		int[] f = new int[5];
				    		f[0]= t1.getFrakcja1();
				    		f[1]=t1.getFrakcja2();
				    		f[2]=t1.getFrakcja3();
				    		f[3]=t1.getFrakcja4();
				    		f[4]=t1.getFrakcja5();
				    		String czySegreg1=t1.getCzySegreg();
				    		Log.i("pobieranko", "seg:"+czySegreg1);
				    		boolean czySegregBoolean = false;
				    		if(czySegreg1!=null && !czySegreg1.isEmpty() && czySegreg1.equals("1") ){
				    			czySegregBoolean=true;
				    		}
				    		
				    		//pobieranie posesji do lokalnej bazy danych na telefonie
				    		int ilePobrano = pobierzSOAPposesje(tU,nrListyDoPobrania, idListaZWebComps,f,czySegregBoolean);
				    		int iloscPosesjiWTrasie = t1.getIlosc();
				    		//sprawdzanie czy pobrano juz wszystko 
				    		if(ilePobrano >= iloscPosesjiWTrasie){
				    				//jezeli bledne zatwierdzenie to loguje
					    			if (false == SOAPzatwierdzPobranie(nrListyDoPobrania, "0")){
					    				error.addToBase(1, "get", "Pobrano, nie zatwierdzono trase nr" + nrListyDoPobrania +"."+ Integer.toString(ilePobrano)+
		    									"/"+  Integer.toString(iloscPosesjiWTrasie), TAG,"dodajTraseProgress");
					    			}
				    		}
				    		//jezeli pobralo za malo posesji zapisuje blad
							else{
								error.addToBase(1, "get", "Niepobrano ca\ufffdej trasy nr" + nrListyDoPobrania +"."+ Integer.toString(ilePobrano)+
										"/"+  Integer.toString(iloscPosesjiWTrasie), TAG,"dodajTraseProgress");
							}		
						}	
					}	
								
			} catch (Exception e) {
				error.addToBase(1, "other", e.toString(), TAG,"dodajTraseProgress");
			}
		}
		
		/**
		 * Collects every error row with send=0 in time order, adds the device's ANDROID_ID to
		 * each, and passes the list to sendErrorLogsNoMail. The activity is set as its delegate,
		 * so results come back through the AsyncResponse methods. The cursor is closed before the
		 * task starts.
		 */
		private void sendLogs(){
			
			try{
				sendErrorLogsNoMail wysylka = new sendErrorLogsNoMail();
				wysylka.delegate = this;
				wysylka.setContext(getApplicationContext());
				
				Uri uriErrorsTMD = ProviderMD.ErrorsTMD.CONTENT_URI;
				Cursor cu = getContentResolver().query(uriErrorsTMD, null, "send=0", null, "time");
				String num=android.provider.Settings.Secure.getString(getContentResolver(),    
						android.provider.Settings.Secure.ANDROID_ID); 
				List<ErrorsT> dane = new ArrayList<ErrorsT>();
				while (cu.moveToNext()) {
					
					ErrorsT dan = new ErrorsT();
					
					dan.setDeviceId(num);
					dan.setSerial(sta.getStringFromCursor(cu, "serial"));
					dan.setVersion(sta.getIntFromCursor(cu, "version"));
					dan.setKodSam(sta.getStringFromCursor(cu, "kodsam"));
					dan.setId(sta.getIntFromCursor(cu, "_id"));
					dan.setTime(sta.getStringFromCursor(cu, "time"));
					dan.setWrong(sta.getIntFromCursor(cu, "wrong"));
					dan.setType(sta.getStringFromCursor(cu, "type"));
					dan.setError(sta.getStringFromCursor(cu, "error"));
					dan.setTag(sta.getStringFromCursor(cu, "tag"));
					dan.setFunction(sta.getStringFromCursor(cu, "function"));
					
					dane.add(dan);
				}
				cu.close();
				wysylka.execute(dane);
			} catch (Exception e) {
				error.addToBase(1, "get", e.toString(), TAG,"sendLogsClick");
			}
		}
		 // add a click listener to the button
		 public void addListenerOnButtonDodaj() {
		 
			btnStartProgress = (Button) findViewById(R.id.buttonDodajTrase);
		 
			btnStartProgress.setOnClickListener(new View.OnClickListener() {
		 
				@Override
				public void onClick(View arg0) {
					
					progressBar = new ProgressDialog(arg0.getContext());
					progressBar.setCancelable(false);
					progressBar.setMessage("Trwa dodawanie tras do wykonania");
					progressBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
					progressBar.setProgress(0);
					progressBar.setMax(100);
					progressBar.show();
					
					progressBarStatus = 0;
					new Thread(new Runnable() {
					  @Override
					  public void run() {
						  String komunikat=dodajTraseTasks();
					 		try {
					 			Message msg = new Message();
	        				msg.obj = komunikat;
					 		    handler.sendMessage(msg);
					 		    Thread.sleep(200);
					 		} catch (InterruptedException e) {
					 		e.printStackTrace();
					 		}
					 			
					 		progressBar.dismiss();
					  }
					}).start();	
				}
			});
		 }
		 
		 
		 /**
		  * Wrapper that returns the add result text; the generic failure text is returned only if
		  * dodajTraseDoTelefonu throws, which its own catch already prevents in most cases.
		  */
		 public String dodajTraseTasks() {
			 
			 try {
				 
				 return dodajTraseDoTelefonu();
				 
		} catch (Exception e) {
			error.addToBase(1, "other", e.toString(), TAG, "dodajTraseTasks");
		}
		
		return "B\ufffd\ufffdd dodawania trasy";
		 }
		 
		 
		/**
		 * Enables Wi-Fi, then polls checkConnection every 3 seconds on a worker thread until it
		 * reaches 100. It then shows the result in the dialog for 2 seconds and sends "online" or
		 * "offline" to connectionHandler, which restarts the download on "online".
		 */
		public void tryConnectToInternet(){
			
			progressBar2 = new ProgressDialog(this);
			progressBar2.setCancelable(false);
			progressBar2.setMessage("Wyszukiwanie sieci i pr\ufffdba pod\ufffd\ufffdczenia do Internetu");
			progressBar2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			progressBar2.setProgress(0);
			progressBar2.setMax(100);
			progressBar2.show();
			
			progressBarStatus2 = 0;
			
			turnOnWiFi();
			
				new Thread(new Runnable() {
				  @Override
				  public void run() {
					  int odpytania = 0;
					  
						  while (progressBarStatus2 < 100) {
							  
						    // While offline, polls 0 to 9 give 0, 10, …, 90 and poll 10 gives 100,
						    // so at most 11 polls (about 33 seconds of sleep) run. Coming online
						    // at poll 2 gives 100 and ends the loop after that poll's sleep.
						    progressBarStatus2 = checkConnection(odpytania);
						    
						    odpytania++;
						    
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
						  
						  if (progressBarStatus2 >= 100) {
							   try {
								   String komunikat;
								    // Connectivity is checked again here because the loop also
								    // ends at 100 after its last poll, so 100 alone does not mean
								    // the device is online.
								    if(isOnline()){
								    	final String komunikatRet = "\ufffdwietnie! Po\ufffd\ufffdczono z Internetem.";
								    	progressBarHandler2.post(new Runnable() {
				    						@Override
				    						public void run() {
				    							progressBar2.setMessage(komunikatRet);
				    						}
				    					});
								    	komunikat = "online";
								    }   	
								    else{
								    	final String komunikatRet = "B\ufffd\ufffdd! Nie uda\ufffdo si\ufffd nawi\ufffdza\ufffd po\ufffd\ufffdczenia.";
								    	progressBarHandler2.post(new Runnable() {
				    						@Override
				    						public void run() {
				    							progressBar2.setMessage(komunikatRet);
				    						}
				    					});
								    	komunikat = "offline";
								    }
								    
								    Thread.sleep(2000);
								    
									Message msg2 = new Message();
									msg2.obj = komunikat;
									connectionHandler.sendMessage(msg2);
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
		 * Turns Wi-Fi on only when it is off, and keeps the WifiManager in a field.
		 */
		public void turnOnWiFi() {
		    //turn wifi on
		    wifiManager= (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		    if(!wifiManager.isWifiEnabled()){
		        wifiManager.setWifiEnabled(true);
		     }
		}
		
		/**
		 * Counterpart of turnOnWiFi: turns Wi-Fi off only when it is on.
		 */
		public void turnOffWiFi() {
		    //turn wifi off
		    wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);

		    if(wifiManager.isWifiEnabled()){
		        wifiManager.setWifiEnabled(false);
		     }
		}
		
		
		/**
		 * Online means an active network exists and reports both available and connected;
		 * getActiveNetworkInfo is queried again for each condition.
		 */
		public boolean isOnline() {
	        ConnectivityManager cm =
	            (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
	        return cm.getActiveNetworkInfo() != null && 
	                           cm.getActiveNetworkInfo().isAvailable() && 
	                           cm.getActiveNetworkInfo().isConnected();
	    }
		
		/**
		 * Maps a poll number to a progress value: online before the 10th poll gives 100, offline
		 * gives poll×10 (poll 3 gives 30), and poll 10 or later gives 100 regardless of the
		 * network.
		 */
		public int checkConnection(int odpytania){
			//do 10 odpytan; 100 konczy sprawdzanie polaczenia
			int odpOnline = 100;
			int odpOffline = odpytania*10;
			int iloscOdpytan = 10;
			if (odpytania<iloscOdpytan){
				if(isOnline()){
					return odpOnline;
				}
				else{
					return odpOffline;
				}
			}
			else{
				return 100;
			}
		}
		
		 /**
		  * Deletes the staging route and staging stops whose route number equals the fixed literal
		  * in the selection, through selections built by string concatenation; any exception is
		  * logged.
		  */
		 public void removeWrongClick(View view) {
		 
			 try {
				 
				 ContentResolver db = getContentResolver();
				 Uri uriTrasyTMD = ProviderMD.Trasy2TableMetaData.CONTENT_URI;
				 
				 String selekcja = "nr_listy= '"+ "7011" + "'";
				 
				 db.delete(uriTrasyTMD, selekcja, null);
				 
				 uriTrasyTMD = ProviderMD.Posesje2TableMetaData.CONTENT_URI;
				 selekcja = "id_listy= '"+ "7011" + "'";
				 db.delete(uriTrasyTMD, selekcja, null);
			} catch (Exception e) {
				error.addToBase(1, "other", e.toString(), TAG,"removeWrongClick2");
			}
		}
		 
		
		/**
		 * Asks for the administrator password. A wrong entry shows the prompt again, until it is
		 * cancelled. A correct entry shows a warning where the positive button, labelled "Anuluj",
		 * does nothing and the negative, red, delete-labelled button calls usunTrase.
		 */
		private void showPasswordPrompt(){
			
			final EditText input = new EditText(this);
			new AlertDialog.Builder(this)

			.setCancelable(false)
			.setTitle("Logowanie")
			.setMessage(
					"Has\ufffdo administratora:")
			.setView(input)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int whichButton) {

					String value = input.getText().toString();
					if (value.equals("u")) {
						
						DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
					        @Override
					        public void onClick(DialogInterface dialog, int which) {
					            switch (which){
					            case DialogInterface.BUTTON_POSITIVE:
					                //Anuluj
					                break;

					            case DialogInterface.BUTTON_NEGATIVE:
					                //usuniecie trasy
					            	usunTrase();
					                break;
					            }
					        }
					    };

					    AlertDialog.Builder builder = new AlertDialog.Builder(PobierzDaneActivity.this);
					    builder.setMessage("UWAGA ! Ta trasa mog\ufffda ju\ufffd zosta\ufffd zrealizowana. Na pewno chcesz j\ufffd usun\ufffd\ufffd ?")
					    .setPositiveButton("Anuluj", dialogClickListener)
					        .setNegativeButton("USU\ufffd TRAS\ufffd", dialogClickListener);
					    
					    // The dialog is shown before styling, because AlertDialog.getButton
					    // returns the buttons only after show() has created them; -2 and -1 are
					    // BUTTON_NEGATIVE and BUTTON_POSITIVE.
					    AlertDialog alert = builder.create();
					    alert.show();
					    
					    Button btn1 = alert.getButton(-2);
					    //setting button color
					    btn1.setBackgroundColor(-65536);

					    //setting text size and color
					    btn1.setTextSize(19);
					    btn1.setTextColor(-1);

					    //for positive button
					    Button btn2 = alert.getButton(-1);
					    btn2.setBackgroundColor(-1);
					    btn2.setTextSize(19);
					 
					} else {
						showPasswordPrompt();
					}
				}
			})
			.setNegativeButton("Anuluj", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog,
						int whichButton) {

				}
			}).show();
		}
		 
		
		/**
		 * Deletes every staging route whose number equals nrListy, for any date, and every staging
		 * stop whose id_listy equals it. The toast reports both counts and the top list is
		 * refreshed. nrListy is the value captured by the last top-list long-click.
		 */
		public void usunTrase(){
			 ContentResolver db = getContentResolver();
			 Uri uriTrasyTMD = ProviderMD.Trasy2TableMetaData.CONTENT_URI;
			int zz1 = db.delete(uriTrasyTMD, "nr_listy=?", new String[] { nrListy });
			uriTrasyTMD = ProviderMD.Posesje2TableMetaData.CONTENT_URI;
			int zz2 = db.delete(uriTrasyTMD, "id_listy=?", new String[] { nrListy });
		String komunikat1= "USUNI\ufffdTO:"+nrListy;
		
		String  x=Integer.toString(zz1);
		String  y=Integer.toString(zz2);
		komunikat1 =komunikat1+"\n"+x+" tras";
		komunikat1 =komunikat1 +"\n"+y+" posesji";
		 Toast.makeText(this, komunikat1, Toast.LENGTH_LONG).show();
		 //odswiezenie listy
		 adapter_top.newData();
	}
			/**
			 * Closes the screen; the signature with a View parameter matches a layout onClick
			 * handler.
			 */
			public void zakonczDzialanie(View view) {
				this.finish();
	}
}
