/*
 * A settings screen that is locked behind a password dialog. onCreate only sets up the Settings
 * helper and asks for the password. showUstawienia builds the form once the password matches.
 * PokazUstawienia fills the form from settings.getAllSettings(), and saveAll writes it back field
 * by field whenever an edit box loses focus, a checkbox changes or the test button is pressed. The
 * test button calls the web service on a worker thread and reports the result through the static
 * handler, which relabels the button. When there is no network, the button offers to enable Wi-Fi
 * and poll; the polling thread then sends "online" or "offline" to connectionHandler, and "online"
 * clicks the test button again.
 */
package pl.welvilor.smieciarka;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.welvilor.smieciarka.domain.DataExchange;
import pl.welvilor.smieciarka.entities.Parametry;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.tables.tableUstawienia;

public class UstawieniaActivity extends ExtendedActivity implements View.OnFocusChangeListener {
	// Progress dialogs
	ProgressDialog progressBar;
	/**
	 * progressBar is the spinner for the web service test and progressBar2 is the horizontal bar
	 * for the network search; each is created fresh on every use.
	 */
	ProgressDialog progressBar2;
	/**
	 * Assigned in showUstawienia; it carries the result label from the test thread back to the UI
	 * thread.
	 */
	public static Handler handler;  
	/**
	 * Assigned in showUstawienia; it carries "online" or "offline" from the network search thread.
	 */
	public static Handler connectionHandler; 
	/**
	 * A settings snapshot taken on the UI thread just before the test thread starts; the thread
	 * reads this, not the screen.
	 */
	public tableUstawienia tUstPublic;
	public Button btnTestuj; // przycisk TestujPolaczenie
	Button         btnStartProgress;
	/**
	 * Written by testujSOAP on the test thread and read by the same thread right after to pick the
	 * result label.
	 */
	private boolean connectionStatus = false;

	/**
	 * Given this activity as its context in onCreate, before any form is shown.
	 */
	private Settings settings = new Settings();

	// Progress Dialog connection internet
	public int progressBarStatus2 = 0;
	/**
	 * Created during construction on the UI thread, so runnables posted to it from the search
	 * thread run on the UI thread.
	 */
	public Handler progressBarHandler2 = new Handler();

	// WiFi Manager
	private WifiManager wifiManager;  

	@SuppressLint("HandlerLeak")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		settings.setContext(this);
		// Nothing else is built here; the layout, handlers and listeners come from showUstawienia
		// once the password is accepted.
		showPasswordPrompt();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_ustawienia, menu);
		return true;
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		// Saves every field, whichever view changed focus and in whichever direction.
		saveAll();
	}	
	
	@SuppressLint("HandlerLeak")
	public void showUstawienia() {
		// The layout is set here, not in onCreate, so every findViewById in this class returns
		// views only after the password is accepted.
		setContentView(R.layout.activity_ustawienia);

		// to prevent phone to turn off the screen 
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //blokowanie wygaszenia ekranu
		
		// kontrolka z WS
		btnTestuj = (Button)findViewById(R.id.btTestConnection); 

		// zdefiniowanie handlera do zmieniania tekstu na przycisku Testuj w przypadku wystąpienia błędu połączenia
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// The message text becomes the button label verbatim.
				btnTestuj.setText(msg.obj.toString());

				// This is an exact string match, so the failure label here must stay identical to
				// the one built in the test thread, or the error dialog never appears.
				if (msg.obj.toString().equals("Testuj połączenie - BŁĄD połączenia")) {

					AlertDialog.Builder builder = new AlertDialog.Builder(UstawieniaActivity.this);
					builder.setMessage("Nie można połączyć się z WebServicem. Upewnij się, że URL serwera i hasło dostępu są poprawne.");
					builder.setCancelable(true);
					builder.setNeutralButton(android.R.string.ok,
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							dialog.cancel();	
						}
					});
					AlertDialog alert11 = builder.create();
					alert11.show();
				} 
			}
		};

		// Button wiring and form filling both happen before the focus and checkbox listeners below
		// are attached, so the values loaded into the form do not trigger saveAll.
		addListenerOnButton(); 

		// pokazuje ustawienia na formatce
		PokazUstawienia(this);
		
		
		// ConnectionHandler
		connectionHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				super.handleMessage(msg);
				String s = msg.obj.toString();

				if (s.equals("online")) {
					btnStartProgress = (Button) findViewById(R.id.btTestConnection); 
					// Network is back, so the test is rerun by simulating a tap on the test
					// button, which also saves the form first.
					btnStartProgress.performClick();   	    		

				} else
					if (s.equals("offline")) {

						AlertDialog.Builder builder = new AlertDialog.Builder(UstawieniaActivity.this);
						builder.setMessage("Nie można połączyć się z Internetem. Upewnij się, czy jesteś w zasięgu " +
								"sieci wi-fi lub czy połączenie 3G jest aktywne.");
						builder.setCancelable(true);
						builder.setNeutralButton(android.R.string.ok,
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();   
							}
						});
						AlertDialog alert11 = builder.create();
						alert11.show();
					}
			}
		};

		// Get a handle to the EditText field
		// view 1
		EditText editTextViewURL = (EditText) findViewById(R.id.etURL);
		EditText editTextViewPass = (EditText) findViewById(R.id.etPassword);
		EditText editTextViewCarCode = (EditText) findViewById(R.id.etCarCode);
		EditText editTextViewDaysForward = (EditText) findViewById(R.id.etDaysForward);
		EditText editTextViewImageStampSize = (EditText) findViewById(R.id.etImageStampSize);
		// view 2
		EditText editTextViewFTPip = (EditText) findViewById(R.id.etFtpIp);
		EditText editTextViewFTPauthorization = (EditText) findViewById(R.id.etFtpAuthentication);
		EditText editTextViewFTPuser = (EditText) findViewById(R.id.etFtpUser);
		EditText editTextViewFTPdir = (EditText) findViewById(R.id.etFtpDirectory);
		CheckBox chckBoxFTPactive = (CheckBox)  findViewById(R.id.cbFtpON);
		CheckBox chckBoxFTPpassiveMode = (CheckBox)  findViewById(R.id.cbFtpPassiveMode);

		// Add a listener view 1
		setListener(editTextViewURL);
		// Each edit box saves the whole form when it loses focus, not just its own value.
		setListener(editTextViewPass);
		setListener(editTextViewCarCode);
		setListener(editTextViewDaysForward);
		setListener(editTextViewImageStampSize);
		// Add a listener view 2
		setListener(editTextViewFTPip);
		setListener(editTextViewFTPauthorization);
		setListener(editTextViewFTPuser);
		setListener(editTextViewFTPdir);
		// The FTP-on box also shows or hides the FTP block; the passive-mode box uses the plain
		// save listener.
		setListenerCBftpON(chckBoxFTPactive);
		setListenerCB(chckBoxFTPpassiveMode);
	}

	private void setListener(EditText editTextView) {
		editTextView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			public void onFocusChange(View v, boolean hasFocus) {
				if(!hasFocus) saveAll();
			}
		});
	}  
	
	private void setListenerCB(CheckBox checkBox) {
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton compoundbutton, boolean hasFocus) {
				if(!hasFocus) saveAll();
			}
		});
	}  
	
	private void setListenerCBftpON(CheckBox checkBox) {
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton compoundbutton, boolean hasFocus) {
				LinearLayout llFTP = (LinearLayout) findViewById(R.id.llFTP);
				// Here hasFocus carries the new checked state: checked shows the FTP block,
				// unchecked hides it, and the form is saved either way.
				if(hasFocus){
					llFTP.setVisibility(View.VISIBLE);
					}else{
					llFTP.setVisibility(View.GONE);
					}
				saveAll();
			}
		});
	}

	/**
	 * The dialog cannot be cancelled and gets a new EditText each time; a wrong entry opens a new
	 * prompt, so the loop ends only on a match, which calls showUstawienia, or on Anuluj, which
	 * finishes the activity.
	 */
	public void showPasswordPrompt() {
		final EditText input = new EditText(this);

		new AlertDialog.Builder(this)
		.setCancelable(false)
		.setTitle("Logowanie")
		.setMessage("Podaj hasło:")
		.setView(input)
		.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				String value = input.getText().toString();

				if (value.equals("qazxcft"))
					showUstawienia();
				else
					showPasswordPrompt();
			}
		}).setNegativeButton("Anuluj", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// anulowano
				UstawieniaActivity.this.finish(); 
			}
		}).show();
	}

	public void zobaczListePosesji(View view) {
		Intent intent = new Intent(UstawieniaActivity.this, PosesjeActivity.class);
		startActivity(intent);	
	}
	
	public void showLogsClick(View view) {
		Intent intent = new Intent(UstawieniaActivity.this, ShowLogs.class);
		startActivity(intent);		
	}
	
	/**
	 * Reads every field from the screen and writes it to settings. Empty or non-numeric text in
	 * the days-ahead or stamp-size field keeps the value already stored for that field.
	 */
	private void saveAll() {
		//strings
		String sTransUrlWS;
		String sTransHasloWS;
		String sAutomach;
		String sFTPip;
		String sFTPauthorization;
		String sFTPuser;
		String sFTPDir;
		//booleans
		Boolean bftpON;
		Boolean bftpPassiveMode;
		//integers
		int iDaysForward;
		int imageStampSize;
		//activities
		EditText txt = (EditText)findViewById(R.id.etURL);
		sTransUrlWS = txt.getText().toString();
		txt = (EditText)findViewById(R.id.etPassword);
		sTransHasloWS = txt.getText().toString();
		txt = (EditText)findViewById(R.id.etCarCode);
		sAutomach = txt.getText().toString();
		txt = (EditText)findViewById(R.id.etDaysForward);
		// Example: "07" parses to 7, while " 7" with a space throws and keeps the stored days.
		try {
			iDaysForward = Integer.parseInt(txt.getText().toString());
		} catch (NumberFormatException e) {
			iDaysForward = settings.getAllSettings().getDniNaprzod();
		}
		txt = (EditText)findViewById(R.id.etImageStampSize);
		try {
			// Stamp size falls back through settings.getImageStampSize, not through getAllSettings
			// like the days field.
			imageStampSize = Integer.parseInt(txt.getText().toString());
		} catch (NumberFormatException e) {
			imageStampSize = settings.getImageStampSize();
		}
		//FTP activities
		CheckBox ckb = (CheckBox)findViewById(R.id.cbFtpON);
		bftpON = ckb.isChecked();
		txt = (EditText)findViewById(R.id.etFtpIp);
		sFTPip = txt.getText().toString();
		txt = (EditText)findViewById(R.id.etFtpAuthentication);
		sFTPauthorization = txt.getText().toString();
		txt = (EditText)findViewById(R.id.etFtpUser);
		sFTPuser = txt.getText().toString();
		txt = (EditText)findViewById(R.id.etFtpDirectory);
		sFTPDir = txt.getText().toString();
		ckb = (CheckBox)findViewById(R.id.cbFtpPassiveMode);
		bftpPassiveMode = ckb.isChecked();
		
		// All reads finish before any setter runs, so a view lookup that fails throws before any
		// value is stored.
		settings.setWebServiceUrl(sTransUrlWS);
		settings.setWebServicePassword(sTransHasloWS);
		settings.setMainCarCode(sAutomach);
		settings.setDaysAhead(iDaysForward);
		settings.setImageStampSize(imageStampSize);
		//FTP settings
		settings.setFtpON(bftpON); 
		settings.setFtpIpString(sFTPip);
		settings.setFtpAuthentication(sFTPauthorization);
		settings.setFtpUser(sFTPuser);
		settings.setFtpDirectory(sFTPDir);
		settings.setFtpPassiveMode(bftpPassiveMode);
	}

	public void ZapiszUstawienia(View view) {
		saveAll();
	}

	public void PokazUstawieniaClick(View view) {
		PokazUstawienia(view.getContext());
	}

	public void PokazUstawienia(Context context) {

		EditText txt;
		tableUstawienia tUst = new tableUstawienia();

		tUst = settings.getAllSettings();

		txt = (EditText)findViewById(R.id.etURL);
		txt.setText(tUst.getUrlTransWS());
		txt = (EditText)findViewById(R.id.etPassword);
		txt.setText(tUst.getHasloTransWS());
		//FTP settings
		CheckBox checkBox = (CheckBox)findViewById(R.id.cbFtpON);
		checkBox.setChecked(tUst.getFtpON());
		LinearLayout llFTP = (LinearLayout) findViewById(R.id.llFTP); //show or hide FTP activities
		// Visibility of the FTP block follows the stored flag, matching what the FTP-on listener
		// does on change.
		if(tUst.getFtpON()){
			llFTP.setVisibility(View.VISIBLE);
		}else {
			llFTP.setVisibility(View.GONE);
		} 
		txt = (EditText)findViewById(R.id.etFtpIp);
		txt.setText(tUst.getFtpIp());
		txt = (EditText)findViewById(R.id.etFtpAuthentication);
		txt.setText(tUst.getFtpAuthorization());
		txt = (EditText)findViewById(R.id.etFtpUser);
		txt.setText(tUst.getFtpUser());
		txt = (EditText)findViewById(R.id.etFtpDirectory);
		txt.setText(tUst.getFtpDirectory());
		checkBox = (CheckBox)findViewById(R.id.cbFtpPassiveMode);
		checkBox.setChecked(tUst.getFtpPassiveMode());


		txt = (EditText)findViewById(R.id.etCarCode);
		txt.setText(tUst.getKodsamTransWS());

		// Stored as an int; only 1 checks the segregated box, and 0 or any other value leaves it
		// unchecked.
		boolean bz = tUst.getPokazWorki() == 1;
		CheckBox chkbz = (CheckBox)findViewById(R.id.cbSegregated);
		chkbz.setChecked(bz);

		txt = (EditText)findViewById(R.id.etDaysForward);
		txt.setText(Integer.toString(tUst.getDniNaprzod()));
		txt = (EditText)findViewById(R.id.etImageStampSize);
		// Stamp size comes straight from settings, not from the tableUstawienia snapshot.
		txt.setText(Integer.toString(settings.getImageStampSize()));
	}



	/**
	 * Runs on the test thread; it builds connection parameters from the snapshot and makes one
	 * trial request for today's date.
	 */
	public void testujSOAP(tableUstawienia tUst) {

		Parametry par = new Parametry();
		par.urlTransWS = tUst.getUrlTransWS(); 
		par.psswdTransWS = tUst.getHasloTransWS();
		par.kodSam = tUst.getKodsamTransWS();

		DataExchange de = new DataExchange(par, this);

		// With Locale.US the pattern yields ASCII digits in year-month-day order whatever the
		// device language is.
		DateFormat df = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String data = df.format(new Date());

		// The boolean result is copied into connectionStatus, which the calling thread reads right
		// after this returns.
		boolean resultTestSieci = de.TestGetSmieTrasy(data, tUst.getKodsamTransWS(), "0");

		if(resultTestSieci == true) {
			connectionStatus = true;
			return;
		} else {
			connectionStatus = false;
			return;
		}
	}

	public void addListenerOnButton() {

		btnStartProgress = (Button) findViewById(R.id.btTestConnection); 
		btnStartProgress.setOnClickListener(new View.OnClickListener() {
			public void onClick(final View v) {

				// Prepare for a progress bar dialog
				saveAll();

				// Saving first makes the snapshot below reflect what is on screen, including a
				// field that still has focus.
				progressBar = new ProgressDialog(v.getContext());
				progressBar.setCancelable(true);
				progressBar.setMessage("Testowanie połączenia z Web Service");
				progressBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progressBar.show();

				tUstPublic = settings.getAllSettings();

				// check connection
				if(isOnline()) { 
					// Online path: the SOAP call runs off the UI thread, the result label goes
					// through handler, and the spinner is dismissed after a 500 ms pause.
					new Thread(new Runnable() {
						public void run() {

							// Test WebSerrvice
							if(isOnline()) {testujSOAP(tUstPublic);}

							try {

								String komunikat;

								if(connectionStatus==true){
									komunikat = "Testuj połączenie - połączenie OK"; 
								}else {
									komunikat = "Testuj połączenie - BŁĄD połączenia"; 
								}

								Message msg = new Message();
								msg.obj = komunikat;
								handler.sendMessage(msg);

								Thread.sleep(500); 
							} catch (InterruptedException e) {
								e.printStackTrace();
							}

							// Close the progress bar dialog
							progressBar.dismiss();
						}
					}).start();
				} else { 

					// Offline path: Nie dismisses the spinner, and Połącz z siecią starts the
					// Wi-Fi search, whose "online" result clicks the test button again.
					DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which){
							case DialogInterface.BUTTON_POSITIVE:
								// Try to connect to Internet
								tryConnectToInternet();
								break;

							case DialogInterface.BUTTON_NEGATIVE:
								progressBar.dismiss();
								break;
							}
						}
					};

					AlertDialog.Builder builder = new AlertDialog.Builder(UstawieniaActivity.this);
					builder.setMessage("Brak połączenia z Internetm. Czy chcesz spróbować nawiązać połączenie ?").setPositiveButton("Połącz z siecią", dialogClickListener)
					.setNegativeButton("Nie", dialogClickListener).show();
				}
			}
		});
	}  

	public void tryConnectToInternet() {	

		// Cannot be cancelled, so the user waits until the search ends.
		progressBar2 = new ProgressDialog(this);
		progressBar2.setCancelable(false);
		progressBar2.setMessage("Wyszukiwanie sieci i pr\u015bba podłączenia do Internetu");
		progressBar2.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressBar2.setProgress(0);
		progressBar2.setMax(100);
		progressBar2.show();
		//reset progress bar status
		progressBarStatus2 = 0;
		// turn on WiFi
		turnOnWiFi();
		// Each pass asks checkConnection for a percentage, sleeps 3 s, then posts the value to the
		// bar. Traced offline, i=0..9 give 0,10,...,90 and i=10 gives 100, so there are at most 11
		// passes, about 33 s, ending early at the first pass that finds a connection.
		new Thread(new Runnable() {                    	

			public void run() {         

				int i = 0;

				while (progressBarStatus2 < 100) {
					// WiFi status and set progress bar status
					progressBarStatus2 = checkConnection(i);

					i++;

					try {
						// sleep 3 seconds
						Thread.sleep(3000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// Update the progress bar
					progressBarHandler2.post(new Runnable() {
						public void run() {
							progressBar2.setProgress(progressBarStatus2);
						}
					});
				}

				// test connection with Internet
				if (progressBarStatus2 >= 100) {

					// The loop exits only at 100 or more, so this block always runs; the final
					// isOnline check picks both the message and the status sent to
					// connectionHandler.
					try {
						String status;
						if(isOnline()) {
							progressBarHandler2.post(new Runnable() { 
								public void run() {
									progressBar2.setMessage("Świetnie! Połączono z Internetem.");
								}
							});
							status = "online";
						} else {
							progressBarHandler2.post(new Runnable() {
								public void run() {
									progressBar2.setMessage("Błąd! Nie udało się nawiązać połączenia.");
								}
							});
							status = "offline";
						}
						// The 2 s pause keeps the result message visible before connectionHandler
						// acts and the bar closes.
						Thread.sleep(2000);	

						Message msg = new Message();
						msg.obj = status;							
						connectionHandler.sendMessage(msg);

						Thread.sleep(100);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					// Close the progress bar dialog
					progressBar2.dismiss();
				}
			}

		}).start();
	}  

	/**
	 * Only switches Wi-Fi on; the polling loop then waits for an active connection to appear.
	 */
	public void turnOnWiFi() {
		wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		if (!wifiManager.isWifiEnabled())
			wifiManager.setWifiEnabled(true);
	}

	public void turnOffWiFi() {
		wifiManager = (WifiManager)getApplicationContext().getSystemService(Context.WIFI_SERVICE);  
		if(wifiManager.isWifiEnabled())
			wifiManager.setWifiEnabled(false);
	}    

	/**
	 * Online means an active network exists (non-null) and reports both available and connected.
	 */
	public boolean isOnline() {
		ConnectivityManager cm =
				(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo() != null && 
				cm.getActiveNetworkInfo().isAvailable() && 
				cm.getActiveNetworkInfo().isConnected();
	}     

	/**
	 * Maps the attempt number to progress: online gives 100 at once, otherwise 10 per attempt, and
	 * from attempt 10 on it gives 100 even offline, which ends the polling loop. Example: i=4
	 * while offline gives 40.
	 */
	public int checkConnection(int i) {

		if (i < 10) {
			if(isOnline()) 
				return 100;
			else 
				return 10*i;
		} 
		return 100;
	} 

	public void zobaczUstawienia(View view) {
		Intent intent = new Intent(UstawieniaActivity.this, PobierzSlownikiActivity.class);
		startActivity(intent);		
	}	
	
	public void showAdvancedSettingsClick(View view) {
		showAdvancedSettings();
	}
	
	private void showAdvancedSettings() {
		Intent intent = new Intent(UstawieniaActivity.this, AdvancedSettingsActivityNew.class);
		startActivity(intent);
	}
	
	public void showVesselsSettingsClick(View view) {
		showVesselsSettings();
	}
	
	private void showVesselsSettings() {
		Intent intent = new Intent(UstawieniaActivity.this, VesselsSettingsActivity.class);
		startActivity(intent);		
	}
	
	public void showKodyOdpadowSettings(View view) {
		Intent intent = new Intent(UstawieniaActivity.this, KodyOdpadowActivity.class);
		startActivity(intent);
	}	
	
	
	
	/**
	 * Closes only this screen.
	 */
	public void zakonczDzialanie(View view) {
		this.finish(); 
	}
	
}
