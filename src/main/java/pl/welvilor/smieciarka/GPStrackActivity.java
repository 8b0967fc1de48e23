package pl.welvilor.smieciarka;

import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import pl.welvilor.ShowRFIDReadsActivity;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;
import pl.welvilor.smieciarka.services.GpsBackgroundService;

public class GPStrackActivity extends ExtendedActivity {
	
    private Cursors cursors = new Cursors();
    private EditText editLocation = null;
    private ProgressBar pb = null;
    public Handler positionHandler;
    private volatile int threadRunning = 0;
    
    private String idpos = "";
    private String nrpos = "";
    private String lat = "";
    private String lon = "";
    private String latpuwg = "";
    private String lonpuwg = "";
    private String text = "";
    private String time = "";
    
    private static final String TAG = "GpsBackgroundService_main";
    private String CzySegregowane;
    private String CzyZatwierdzono;
    private String numerListy;
    public int posId = 0;
    private int ile = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gpstrack);   
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Bundle extras = getIntent().getExtras();
		if (extras!=null) {
		posId = extras.getInt("propertyId");
		idpos = Integer.toString(posId);
		nrpos = extras.getString("propertyNumber");
		numerListy = extras.getString("numerListy");
		CzyZatwierdzono = extras.getString("CzyZatwierdzono");
		CzySegregowane = extras.getString("CzySegregowane");
		}
		ustawAdresDlaID(posId);
		loadPosition();
		pb = (ProgressBar) findViewById(R.id.progressBar1);
        pb.setVisibility(View.INVISIBLE);
		editLocation = (EditText) findViewById(R.id.editTextLocation);
		positionHandler = new Handler() {   
			public void handleMessage(Message msg) {   
			    super.handleMessage(msg);   
			    String result = msg.obj.toString();         
			    editLocation.setText(result);   
			}   
		}; 
		
		new Thread(new Runnable() 
		{
		    public void run() 
		    {	                  
			    while(threadRunning == 0) 
			    	{
				        lat = Double.toString(getGPSlatPrf());
				        lon = Double.toString(getGPSlonPrf());				        
				        time = getGPSdatePrf() + " " + getGPStimePrf();
				        latpuwg = getGPSlatPUWGPrf();
				        lonpuwg = getGPSlonPUWGPrf();
				        text = getGPSaddressPrf();	
				    	String infoGPS = "godzina:" + getGPStimePrf() +
				                         "\ndata:"    + getGPSdatePrf() + 
				                         "\n\nszer:" + Double.toString(getGPSlatPrf()) + 
				                         "\ndlug:"  + Double.toString(getGPSlonPrf()) +
				                         "\n\nPUWG-2000(" + getGPSpuwgNamePrf() + ")" +
				                         "\nszer: " + getGPSlatPUWGPrf() + 
				                         "\ndlug: " + getGPSlonPUWGPrf() +
				                         "\n\nadres:"   + getGPSaddressPrf() + 
				                         "\npr\ufffddko\ufffd\ufffd:" + getGPSspeedPrf() + 
				                         "\ndok\ufffdadko\ufffd\ufffd:"   + getGPSaccuracyPrf() + 
				                         "\nkierunek:"   + getGPSbearingPrf();
					    Message msg = new Message();   
					    msg.obj = infoGPS;  		 
					    positionHandler.sendMessage(msg);  
					    
					    try {
							Thread.sleep(1000);							
						} catch (InterruptedException e) {
							e.printStackTrace();
						}					    
					}
	    			}			    
		}).start();

        setToggleBtStart();
	}

	@Override
	protected void onDestroy() {
		threadRunning = 1;
		super.onDestroy();
	}

	private void ustawAdresDlaID(int id) {
		Uri allPositions = ProviderMD.PosesjeTMD.CONTENT_URI;
		Cursor positionCursor = getContentResolver().query(allPositions, null, "_id = " + id, null, "_id");
		positionCursor.moveToFirst();
		
		String gliwice =  cursors.getStringFromCursor(positionCursor, "miasto");
		String street =  cursors.getStringFromCursor(positionCursor, "ulica");
		String home_nr =  cursors.getStringFromCursor(positionCursor, "nr");
	
		positionCursor.close();
		
		String adres = gliwice+" ul."+street + " " + home_nr;
		
		TextView tvAdres = (TextView)findViewById(R.id.tvAddress);
		tvAdres.setText(adres);		
		
	}

	public void addPositionClick(View view) {
	    addPosition();
	}
	
	private void addPosition() {		
        ContentValues values = new ContentValues();        
		values.put("idpos", idpos);
		values.put("nrpos", nrpos);
		values.put("lat", lat);
		values.put("lon", lon);
		values.put("lat_puwg", latpuwg);
		values.put("lon_puwg", lonpuwg);
		values.put("text", text);
		values.put("time", time);	   
    	
        Uri rUri= getContentResolver().insert(ProviderMD.GpsTMD.CONTENT_URI, values);
     	String rStr= rUri.getLastPathSegment(); 
		
		Toast.makeText(this,"Dodano "+rStr+" rekord", Toast.LENGTH_SHORT).show();
		loadPosition();		
	}
	
	 private void loadPosition() {
		 	Uri loadUri = ProviderMD.GpsTMD.CONTENT_URI;	    	
			Cursor LoadCursor = getContentResolver().query(loadUri, null, "nrpos= '" + nrpos + "'", null, "time DESC");
			LoadCursor.moveToFirst();
			
			String lat =  cursors.getStringFromCursor(LoadCursor, "lat");
			String lon =  cursors.getStringFromCursor(LoadCursor, "lon");
			
			LoadCursor.close();  	
	    	

			 TextView tvLat = (TextView)findViewById(R.id.tvLat);
			 TextView tvLon = (TextView)findViewById(R.id.tvLon);			

			 tvLat.setText(lat);
			 tvLon.setText(lon);						 		 
 
 		}	  
	
	 private void setToggleBtStart(){  	         
        	
    	String state = getGPSPrf();
    	
        ToggleButton tbStart = (ToggleButton) findViewById(R.id.tbSwitch);    

        if (state.equals("true")) { 
			tbStart.setChecked(true); 
			pb.setVisibility(View.VISIBLE);
		} else if (state.equals("false")) {  
			tbStart.setChecked(false);
			pb.setVisibility(View.INVISIBLE);
		}
	} 	 
	 
	 public void switchGPS(View view) {		
        boolean on = ((ToggleButton) findViewById(R.id.tbSwitch)).isChecked(); 
        if (on) {
        	runService();
        } else {
        	stopService();
        	editLocation.setText("GPS wy\ufffd\ufffdczony");
        	pb.setVisibility(View.INVISIBLE);
        }
	    }     
	
	 private void runService() {
	      Intent startIntent = new Intent(this, GpsBackgroundService.class);
	      startIntent.putExtra("counter", ile++);
	      startService(startIntent);
	      setGPSPrf("true");
	 }
	
	 private void stopService() {
	      Intent stopIntent = new Intent(this, GpsBackgroundService.class);
	      stopService(stopIntent);
	      setGPSPrf("false");
	 }
	
	 public void showPositions(View view) {
		 Intent positionsIntent = new Intent(this,GpsPositionsActivity.class);
		 startActivity(positionsIntent);	    	    	
	 }
	 
	 public void showRealizations(View view) {
		 Intent realizationsIntent = new Intent(this,GpsRealizationsActivity.class);
		 startActivity(realizationsIntent);	    	    	
	 }	 
	 
	 public void showRFIDreads(View view) {
		 Intent rfidReadsIntent = new Intent(this,ShowRFIDReadsActivity.class);
		 startActivity(rfidReadsIntent);	    	    	
	 }
	 
     private String getGPSPrf() {
         SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
         return sp.getString("gps_status", "false");
     }		
     
     private Double getGPSlatPrf() {
    	Double defLatDouble = 0.0;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String defLat = sp.getString("gps_lat", "0.0");
        try {
        	defLatDouble = Double.parseDouble(defLat);
        } catch (Exception e) {
			e.printStackTrace();
			defLatDouble = 0.0;
        }
        return defLatDouble;
    }        
        
     private String getGPSlatPUWGPrf() {    	 
         SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
         return sp.getString("gps_lat_puwg", "0.0");
     }      
    
     private String getGPSlonPUWGPrf() {    	 
         SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
         return sp.getString("gps_lon_puwg", "0.0");
     }     
    
     private Double getGPSlonPrf() {
    	Double defLonDouble = 0.0;
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        String defLon = sp.getString("gps_lon", "0.0");
        try {
        	defLonDouble = Double.parseDouble(defLon);
        } catch (Exception e) {
			e.printStackTrace();
			defLonDouble = 0.0;
        }
        return defLonDouble;
    }         
    
     private String getGPSpuwgNamePrf() {    	 
         SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
         return sp.getString("gps_puwg_name", "epsg:2176");
     }     
     
     private String getGPSaddressPrf() {    	 
         SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
         String adres = sp.getString("gps_address", "brak adresu");
         if (adres.trim().length() == 0) { 
        	 adres =  "Nie mo\ufffdna znale\ufffd\ufffd adresu dla tego punktu";
         }
         return adres;
     }   
     
     private String getGPStimePrf() {    	 
         SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
         return sp.getString("gps_time", "00:00:00");
     }   
     
     private String getGPSdatePrf() {    	 
         SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
         return sp.getString("gps_date", "00\0\u00000");
     }     
     
     private String getGPSspeedPrf() {  
         SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
         return sp.getString("gps_speed", "0.0e");
     }     
     
     private String getGPSaccuracyPrf() {    	
         SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
         return sp.getString("gps_accuracy", "0.0e");
     }       
    
     private String getGPSbearingPrf() {    	 
         SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
         return sp.getString("gps_bearing", "0.0e");
     }     
     
	 private void setGPSPrf(String str) {
	        SharedPreferences.Editor spe = PreferenceManager.getDefaultSharedPreferences(this).edit();
	        spe.putString("gps_status", str);
	        spe.commit();		 
	 }  
	 
	 public void backToList() {
		  Intent posesjeActivityIntent = new Intent(this, PosesjeActivity.class);
		  posesjeActivityIntent.putExtra("numerListy",numerListy);
		  posesjeActivityIntent.putExtra("zatwierdzono",CzyZatwierdzono);
		  posesjeActivityIntent.putExtra("czysegreg",CzySegregowane);
		  startActivity(posesjeActivityIntent);	 
		  finish();
	  }	 
	 
	 public void finishActivity(View view) {
		  threadRunning = 1;
		  backToList();  		  		    		  		        
	 }     
}
