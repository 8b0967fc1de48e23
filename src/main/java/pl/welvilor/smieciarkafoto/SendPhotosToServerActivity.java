/*
 * Uploads photos that a content provider records as not yet sent, one file at a time, over FTP or
 * through a web service depending on a setting, and shows per-file and overall progress. onCreate
 * either targets a single photo id passed in the intent or counts every unsent row, then
 * startSendingPhotos picks the newest unsent row and launches a SendPhotosToFtpAT task for it. The
 * task uploads the file off the UI thread and marks the row sent with updateLog; its onPostExecute
 * then calls startSendingPhotos again, so the loop advances only because sent rows drop out of the
 * query. Counters, byte totals, timing and error text are activity fields that the task writes and
 * the UI reads. When nothing is left, or after the single photo, a summary of time, megabytes and
 * average speed is shown with the OK button.
 */
package pl.welvilor.smieciarkafoto;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.text.DecimalFormat;
import java.util.Date;

import org.apache.commons.net.ftp.FTPClient;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.Errors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.Settings;
import pl.welvilor.smieciarka.domain.DataExchange;
import pl.welvilor.smieciarka.entities.Parametry;
import pl.welvilor.smieciarka.provider.ProviderMD;
import pl.welvilor.smieciarka.tables.tableUstawienia;

public class SendPhotosToServerActivity extends Activity {
	/**
	 * Upload route, either "FTP" or "WEBSERVICE"; onCreate chooses it from settings and the task
	 * reads it to pick sendToFtp or sendToWebService.
	 */
	private String TYPE = "FTP";
	/**
	 * True when the intent asked for one photo only; onPostExecute then shows the summary instead
	 * of starting the next upload.
	 */
	private Boolean ONE = false;
	private Settings settings = new Settings();
	private Cursors cursors = new Cursors();
	private Errors errors = new Errors();
	/**
	 * Value written into the wyslano column once a file is uploaded; every query filters on
	 * wyslano != this value to find pending photos.
	 */
	private int sentStatus = 1;
	/**
	 * Total photos for this run (1 in single mode); it is the denominator in tvPhotoCounts and the
	 * max of progressBarAll.
	 */
	private int photosCounter = 0;
	/**
	 * Number of files whose upload finished and whose row was marked sent; the task increments it
	 * on its background thread.
	 */
	private int currentPhotoCounter = 0;
	
	private ProgressBar progressBar;
	private ProgressBar progressBarAll;
	private TextView tvPhoto;
	private TextView tvPhotoErrors;
	private TextView tvPhotoCounts;
	private tableUstawienia tU;
	/**
	 * Accumulated error text, written by the task and pushed to tvPhotoErrors; openFTPconnection
	 * clears it at the start of each FTP file.
	 */
	private String FTPerrorStr = "";
	private long timeStart = (long) 0;
	private long timeEnd = (long) 0;
	/**
	 * Running byte total across all files in the run, feeding the megabyte and speed summary.
	 */
	private double bytesSent = (double) 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_photos_to_server);
		errors.setContext(this);
		settings.setContext(this);
		tU = settings.getAllSettings();
		progressBar = (ProgressBar)findViewById(R.id.progressBarPhoto);
		progressBarAll = (ProgressBar)findViewById(R.id.progressBarAll);
		tvPhoto = (TextView)this.findViewById(R.id.tvPhoto);
		tvPhotoErrors = (TextView)this.findViewById(R.id.tvPhotoErrors);
		tvPhotoCounts = (TextView)this.findViewById(R.id.tvPhotoCounts);
		
		progressBarAll.getProgressDrawable().setColorFilter(Color.GREEN,  android.graphics.PorterDuff.Mode.MULTIPLY);
		progressBar.getProgressDrawable().setColorFilter(Color.YELLOW,  android.graphics.PorterDuff.Mode.MULTIPLY);
		//wysłamy dla ftp na podany adres
		if(settings.getFtpON() == true) TYPE = "FTP";
		else{
			//wyślemy dla webservice
			TYPE = "WEBSERVICE";
		}
		String photoID = "";
		//pobieramy przekazane parametry jeżeli jest jedno zdjecie to nie jest puste -> tworze intent
		Bundle extras = getIntent().getExtras();
		// Without extras ONE stays false and every pending photo is sent.
		if(extras != null){
			this.ONE = extras.getBoolean("ONE");
			photoID = extras.getString("PhotoID");
		}
		//ustawiamy czas startu wysyłania
		this.timeStart = this.getCurrentTime();
		//jeżeli tylko do wysłania jednego a to jest opcja to wyślemy tylko to
		if(this.ONE){
			// Single mode fixes the total at 1 without querying, so the counter moves from 0/1 to
			// 1/1.
			this.photosCounter = 1;
			sendONEPhoto(photoID);
		}else{
			//najpierw ustawiamy liczbe zdjec do wysłania
			this.setAllPhotosCounter();
			//wysylamy kolejno
			startSendingPhotos();
		}
	}
	
	private long getCurrentTime(){
		Date cDate = new Date();
		long curentTimeMillis = cDate.getTime();
		return curentTimeMillis;
	}
	/**
	 * Returns whole seconds, truncated by integer division, as a string that callers parse back
	 * into a double for the speed division. Example: 2500 ms gives "2", and 400 ms gives 0, raised
	 * to "1" so the average never divides by zero.
	 */
	private String getTimeDifference(long start, long end){
		long difference = (end-start)/1000;
		long wynik = difference;
		//jeżeli różnica czasu jest mniejsza niż sekunda (tzn. że wysyłanie trwało ułamki sekund to przyjmijmy jako te krótki czas jako 1 sek
		if(wynik < 1) wynik = 1;
		return Long.toString(wynik);
	}
	/**
	 * Counts pending rows once to size the overall bar; the upload loop re-queries on its own for
	 * each file. With no pending rows it shows a toast and calls finish().
	 */
	private void setAllPhotosCounter(){
		Uri uri = ProviderMD.PhotoBaseTMD.CONTENT_URI;
		String where = "wyslano != " + sentStatus;
		Cursor c = getContentResolver().query(uri,null,where,null, "_id DESC");
		this.photosCounter = c.getCount();
		c.close();
		if (this.photosCounter > 0) {
			this.tvPhotoCounts.setText(Integer.toString(this.currentPhotoCounter) + "/" + Integer.toString(this.photosCounter));
			this.progressBarAll.setProgress(0);
			this.progressBarAll.setMax(this.photosCounter);
		}else{
			Toast.makeText(this, "Brak zdęć do wysłania", Toast.LENGTH_SHORT).show();
			this.finish();
		}
	}
	/**
	 * Takes the pending row with the highest _id, because the query sorts by _id DESC, and uploads
	 * its filename column, which the task treats as a full path on the device. Each finished task
	 * calls this again, so the same row would be chosen every time unless updateLog changed its
	 * wyslano value.
	 */
	private void startSendingPhotos(){
		//w tym miejscu wysyłamy zdjecia
		this.tvPhotoErrors.setText(this.FTPerrorStr);
		Uri uri = ProviderMD.PhotoBaseTMD.CONTENT_URI;
		String where = "wyslano != " + sentStatus;
		Cursor c = getContentResolver().query(uri,null,where,null, "_id DESC");
		if (c.getCount() > 0) {
			c.moveToFirst();
			//nazwa pliku do wysłania
			String fileName = cursors.getStringFromCursor(c, "filename");
			// Only the filename string is carried into the task, so the cursor is closed before
			// the upload starts.
			c.close();
			this.tvPhoto.setText(fileName);
			this.progressBar.setProgress(0);
			//wysyłamy
			SendPhotosToFtpAT sendPhotosToFtpAT = new SendPhotosToFtpAT();
	    	sendPhotosToFtpAT.execute(new String[] { fileName });
		}else{
			c.close();
			//ustawienie czas końca
			this.timeEnd = this.getCurrentTime();
			//obliczenie czasu wysyłania
			String timeDiff = getTimeDifference(this.timeStart, this.timeEnd);
			DecimalFormat df = new DecimalFormat("#0.000");
			// Example: a bytesSent of 3145728 gives 3.000 MB, and with a timeDiff of "2" the
			// average is 1.500 MB/s.
			String bytesSentStr = df.format((this.bytesSent / 1024 / 1024));
			//wyliczenie średniej
			String averageTime = df.format((this.bytesSent / 1024 / 1024) / Double.parseDouble(timeDiff));
			//komunikat o czasie
			String info = "Wysyłanie zakończone." + "\n\n" +
					"Czas wysyłania " + Integer.toString(this.currentPhotoCounter) + " zdjęć:" +  timeDiff + "s" + "\n" +
					"Wysłano łącznie " + bytesSentStr + " MB" + "\n" +
					"średnia prędkość: " + averageTime + " MB/s" ;
			
			this.tvPhoto.setText(info);
			this.tvPhotoCounts.setText(Integer.toString(this.currentPhotoCounter) + "/" + Integer.toString(this.photosCounter));
			this.progressBarAll.setProgress(this.currentPhotoCounter);
			Button btOK = (Button)findViewById(R.id.btOK);
			btOK.setVisibility(View.VISIBLE);
			this.progressBar.setVisibility(View.GONE);
		}
	}
	/**
	 * Same flow as startSendingPhotos, but limited to the one _id passed as a selection argument;
	 * if that row is missing or already sent, the activity closes without uploading.
	 */
	private void sendONEPhoto(String photoID){
		//w tym miejscu wysyłamy zdjecia
		this.tvPhotoErrors.setText(this.FTPerrorStr);
		Uri uri = ProviderMD.PhotoBaseTMD.CONTENT_URI;
		String where = "wyslano != " + sentStatus + " AND _id = ?";
		Cursor c = getContentResolver().query(uri,null,where,new String[] { String.valueOf(photoID) }, "_id DESC");
		if (c.getCount() > 0) {
			c.moveToFirst();
			//nazwa pliku do wysłania
			String fileName = cursors.getStringFromCursor(c, "filename");
			c.close();
			this.tvPhoto.setText(fileName);
			this.progressBar.setProgress(0);
			//wysyłamy
			SendPhotosToFtpAT sendPhotosToFtpAT = new SendPhotosToFtpAT();
	    	sendPhotosToFtpAT.execute(new String[] { fileName });
		}else{
			c.close();
			finish();
		}
	}
	
	/**
	 * Each instance uploads one file and is created anew per file, so fileSize and totalBytesRead
	 * start at zero for every file; stopSending tells onPostExecute not to continue the chain.
	 */
	public class SendPhotosToFtpAT extends AsyncTask<String, Integer, String> {
		
		private FTPClient ftpClient;
		private int		fileSize = 0;
		private int		totalBytesRead = 0;
		private int		progressPercent = 0;
		private boolean stopSending = false;
		private Errors errors = new Errors();
		/**
		 * This Settings gets its context in doInBackground and supplies the passive-mode flag in
		 * openFTPconnection.
		 */
		private Settings settings = new Settings();
		
		@Override
		//params[] - nazwa pliku do zlacza
		protected String doInBackground(String... params) {
			// Any exception escaping the upload is swallowed and the empty string is returned, so
			// the outcome reaches onPostExecute only through stopSending and the shared fields.
			try{
				errors.setContext(SendPhotosToServerActivity.this);
				settings.setContext(SendPhotosToServerActivity.this);
				// sendToFtp's return value is not checked here; sendToFtp sets stopSending itself
				// on failure.
				if(TYPE.equals("FTP")){
					if(openFTPconnection()){
						sendToFtp(params[0]);
						closeFTPconnection();
					}else{
						//serwer ftp niedostępny
						stopSending = true;
					}
				}else{
					if(!sendToWebService(params[0])){
						stopSending = true;
					}
				}
			}catch(Exception e){
				//błąd pomijamy
			}
			return "";
		}
		/**
		 * Remote name is the text after the last '/', e.g. "/sdcard/DCIM/a.jpg" gives "a.jpg"; a
		 * path without '/' comes back whole.
		 */
		private String getImageName(String fullPath){
			String result = "";
			String split[] = fullPath.split("/");
			result = split[split.length-1];
			return result;
		}
		
		private String getIpFromIpaddress(String ipAddress){
			try{
				if(ipAddress.indexOf(":") >= 0){
					String split[] = ipAddress.split(":");
					return split[0];
				}
				else return ipAddress;
			}catch(Exception e){
				return ipAddress;
			}
		}
		private int getPortFromIpaddress(String ipAddress){
			int defaultPort = 21;
			try{
				if(ipAddress.indexOf(":") >= 0){
					String split[] = ipAddress.split(":");
					defaultPort = Integer.parseInt(split[1]);
				}
			}catch(Exception e){
				return defaultPort;
			}
			return defaultPort;
		}
		/**
		 * Opens a new FTPClient with 5000 ms timeouts and accepts the connection only if each step
		 * gets its expected reply: 220 after connect, 230 after login, 250 after changing to the
		 * configured directory. The first failing step appends its reply code to FTPerrorStr and
		 * the method returns false.
		 */
		private boolean openFTPconnection(){
			boolean result = false;
			ftpClient = new FTPClient();
			FTPerrorStr = "";
			try{
				int reply;
				ftpClient.setDefaultTimeout(5000);
				ftpClient.setDataTimeout(5000);
				ftpClient.setConnectTimeout(5000);
				String ipAdr = getIpFromIpaddress(tU.getFtpIp());
				int port = getPortFromIpaddress(tU.getFtpIp());
				// Connect to the server
				ftpClient.connect(InetAddress.getByName(ipAdr), port);
				// After connection attempt, you should check the reply code to verify
				// success.
				reply = ftpClient.getReplyCode();
				//Joined to the connection
				if(reply == 220){
					// Login to server
					ftpClient.login(tU.getFtpAuthorization(), tU.getFtpUser());
					reply = ftpClient.getReplyCode();
					if(reply == 230){
						ftpClient.changeWorkingDirectory(tU.getFtpDirectory());
						reply = ftpClient.getReplyCode();
						if(reply == 250){
							//ustawienie parametrów połączenia
							if(this.settings.getFtpPassiveMode()) ftpClient.enterLocalPassiveMode();
							result = true;
						}else FTPerrorStr += "\nDirectory: Error (" + Integer.toString(reply)+ ")";
					}else FTPerrorStr += "\nLogin: Error (" + Integer.toString(reply)+ ")";
				}else FTPerrorStr += "\nConnection: Error (" + Integer.toString(reply)+ ")";
			}catch(Exception e){
				FTPerrorStr += "\nFTP Error: (" + e.getMessage() + ")";
			}
			return result;
		}

		//wysłanie podanego pliku
		//fullPath - cała ścieżka do pliku na urządzeniu
		private boolean sendToFtp(String fullPath){
			// True only when the whole file was written, the server confirmed the transfer and
			// updateLog changed at least one row.
			boolean result = false;
			try{
				// Check if client is successfully connected
				if (ftpClient.isConnected()) {
					// Binary mode keeps the image bytes unchanged; ASCII mode could rewrite
					// line-ending bytes.
					ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
					// 64K should be enough
				    byte[] buffer = new byte[65536];
				
					File file = new File (fullPath);
					if(file.exists()){
						InputStream input = new FileInputStream(file);
						OutputStream output = ftpClient.storeFileStream(this.getImageName(fullPath));
						// fileSize bounds the read loop and is the denominator for the per-file
						// percentage in onProgressUpdate.
						this.fileSize = (int)file.length();
						try {
							//lecimy do końca pliku
							while (totalBytesRead < fileSize) {
								// read may return fewer bytes than the buffer holds; only positive
								// counts are written and added to the totals.
								int sizeRead = input.read(buffer, 0, buffer.length);
								if (sizeRead > 0) {
									output.write(buffer, 0, sizeRead);
									totalBytesRead += sizeRead;
									//dodajemy sobie wysłane bajty
									bytesSent += (double)sizeRead;
									// publish the progress....
									publishProgress(totalBytesRead);
								}
							}
							//jakis problem bo nie przetwrzylismy calego pliku
							if(totalBytesRead < fileSize){
								FTPerrorStr += "\nNie wysłano całego pliku:" + fullPath;
							}
							else{
								// The data stream must be closed before completePendingCommand,
								// which reads the server's final reply for the transfer.
								output.close();
								//aktualizacja log-a
								int count = ftpClient.completePendingCommand() ? this.updateLog(fullPath) : 0;
								// Only a transfer the server confirmed and a matched row in the
								// provider count as sent; otherwise sending stops so the loop does
								// not keep re-reading an unsent file.
								if(count > 0) {
									currentPhotoCounter++;
									publishProgress(totalBytesRead);
									result = true;
								}
								else{
									stopSending = true;
								}
							}
						} finally {
							input.close();
							output.close();
						}
					}
					else{
						// A missing file stops the chain, since the next query would return the
						// same unsent row.
						stopSending = true;
						FTPerrorStr += "\nNie znaleziono pliku:" + fullPath;
					}
				}
				else{
					stopSending = true;
					FTPerrorStr += "\nPołączenie zerwane";
				}
			}catch(Exception e){
				stopSending = true;
				FTPerrorStr += "\nSending Error:" + e.getMessage(); 
			}
			return result;
		}
		/**
		 * Logs out, then disconnects; an IOException here stops the chain and saves the
		 * accumulated error text through errors.addToBase.
		 */
		private void closeFTPconnection(){
			try{
				ftpClient.logout();
				ftpClient.disconnect();
			}catch(IOException ioe){
				stopSending = true;
				FTPerrorStr += "\nIOException:" + ioe.getStackTrace().toString();
				errors.addToBase(0, "send", FTPerrorStr, "Photo", "sendToFtp");
			}
		}
		
		/**
		 * Uploads the file as a series of Base64 blocks through DataExchange.UploadImage, each
		 * call carrying the byte offset where its block starts; e.g. the second 64 KB block is
		 * sent with offset 65536. A failed block breaks the loop and leaves totalBytesRead short,
		 * so the row is not marked, and any false return makes doInBackground set stopSending.
		 */
		private boolean sendToWebService(String fullPath){
			boolean result = false;
			Parametry parametry = new Parametry();
			parametry.urlTransWS = tU.getUrlTransWS();
			parametry.psswdTransWS = tU.getHasloTransWS();
			parametry.kodSam = tU.getKodsamTransWS();
			DataExchange dataExchange = new DataExchange(parametry,SendPhotosToServerActivity.this);
			String nazwaObrazka = getImageName(fullPath);
			//64K should be enough
			byte[] bufor = new byte[65536];
			//totalBytesRead - pamięta wysłane bajty
			
			try{
				//open image file
				File file = new File (fullPath);
				this.fileSize = (int)file.length();
				long sizeOfFile = file.length();
				
				this.totalBytesRead = 0;
				InputStream input = null;
				try{
					input = new BufferedInputStream(new FileInputStream(file));
					//lecimy do końca pliku
					while (this.totalBytesRead < sizeOfFile) {
						int size = input.read(bufor, 0, bufor.length);//cnt aż się nie wczyta a zwraca co zostało pobrane
						//UplodaImage
						if (size > 0) {
							// NO_WRAP keeps each encoded block on one line, with no inserted line
							// breaks.
							String uplodBlockImage = Base64.encodeToString(bufor, 0, size,Base64.NO_WRAP);
							// totalBytesRead still holds this block's start offset here, because
							// it is advanced only after a successful call.
							boolean resultUploadImage = dataExchange.UploadImage(uplodBlockImage, nazwaObrazka, this.totalBytesRead);
							if(resultUploadImage){
								//zwiększamy licznik wysłan (przeczytanych bajtów) o odczytaną liczbę z pliku
								this.totalBytesRead += size;
								//dodajemy sobie wysłane bajty
								bytesSent += (double)size;
								publishProgress(totalBytesRead);
							}else{
								FTPerrorStr += "WebService:Błąd podczas wykonywania UploadImage";
								break;
							}
						}
					}
					// A short count gets here only after a failed block; result then stays false.
					if(totalBytesRead >= sizeOfFile){
					    //aktualizacja log-a
						if(this.updateLog(fullPath) > 0) {
							currentPhotoCounter++;
							publishProgress(totalBytesRead);
							result = true;
						}
					}
				}
				finally{
					if(input != null) input.close();
				}
			}catch (FileNotFoundException fnfe) {
				FTPerrorStr += "\nFileNotFoundException:" + fnfe.getMessage();
			} catch (IOException ioe) {
				FTPerrorStr += "\nIOException10:" + ioe.getMessage(); 
			}catch(Exception e){
				FTPerrorStr += "\nException:" + e.getMessage(); 
			}
			return result;
		}
		
		/**
		 * Marks every row whose filename column equals the given path as sent and returns how many
		 * rows changed; callers treat zero as failure, because that row would otherwise be picked
		 * again.
		 */
		protected int updateLog(String filename){
			int result = 0;
			ContentValues CV = new ContentValues();
			CV.put("wyslano", sentStatus);
			Uri uri = ProviderMD.PhotoBaseTMD.CONTENT_URI;
			String where = "filename = ?";
			result = getContentResolver().update(uri, CV, where, new String[] { filename });
			return result;
		}
		
		//aktuializuj progres
		@Override
		protected void onProgressUpdate(Integer... progress) {
			//ustawienie progressu w procentach całego wysyłania
			this.progressPercent = (int) (((double)progress[0] / (double)this.fileSize) * 100);
			// Percent is this file's cumulative bytes over fileSize, e.g. 32768 of 131072 gives
			// 25; the overall bar instead shows the number of finished photos.
			progressBar.setProgress(this.progressPercent);
			progressBarAll.setProgress(currentPhotoCounter);
			tvPhotoErrors.setText(FTPerrorStr);
			tvPhotoCounts.setText(Integer.toString(currentPhotoCounter) + "/" + Integer.toString(photosCounter));
		}
		//po zakończeniu od razu wysyłamy następne
		@Override
		protected void onPostExecute(String result) {
			//wysyłamy następne jeżeli nie jest to pojedyncze zdjęcie
			if(!ONE){
				// In multi-photo mode the next file starts only if nothing set stopSending;
				// otherwise the screen keeps the error text, with no summary and no OK button.
				if(!stopSending) startSendingPhotos();
			}
			//jeżeli koniec
			else{	
				//ustawienie czas końca
				timeEnd = getCurrentTime();
				//obliczenie czasu wysyłania
				String timeDiff = getTimeDifference(timeStart, timeEnd);
				// Single-photo summary, computed the same way as the end branch of
				// startSendingPhotos.
				DecimalFormat df = new DecimalFormat("#0.000");
				String bytesSentStr = df.format((bytesSent / 1024 / 1024));
				//wyliczenie średniej
				String averageTime = df.format((bytesSent / 1024 / 1024) / Double.parseDouble(timeDiff));
				//komunikat o czasie
				String info = "Wysyłanie zakończone." + "\n\n" +
						"Czas wysyłania " + Integer.toString(currentPhotoCounter) + " zdjęć:" +  timeDiff + "s" + "\n" +
						"Wysłano łącznie " + bytesSentStr + " MB" + "\n" +
						"średnia prędkość: " + averageTime + " MB/s" ;
				
				tvPhoto.setText(info);
				tvPhotoCounts.setText(Integer.toString(currentPhotoCounter) + "/" + Integer.toString(photosCounter));
				progressBarAll.setProgress(currentPhotoCounter);
				Button btOK = (Button)findViewById(R.id.btOK);
				btOK.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			}
			// Runs in every mode, so the final error text is shown even when the chain stops.
			tvPhotoErrors.setText(FTPerrorStr);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.send_pfotos_to_ft, menu);
		return true;
	}
	/**
	 * Has the single-View signature that a layout onClick handler needs; it ends the activity.
	 */
	public void closeActivity(View view){
		finish();
	}
}
