package pl.welvilor.smieciarka;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.location.Location;
import android.location.LocationListener;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import com.example.android.listviewdragginganimation.ListViewDraggingAnimation;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.welvilor.smieciarka.adapters.PosesjeBaseAdapter;
import pl.welvilor.smieciarka.adapters.PosesjeWorkiBaseAdapter;
import pl.welvilor.smieciarka.nowe.realizacja.dodaj_adres.DodajAdres;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;
import pl.welvilor.smieciarkafoto.FotoGallery;

@SuppressLint("NewApi")
public class PosesjeActivity extends ExtendedActivity {
	protected String _path;
	protected boolean _taken;

	// Klasy wykorzystywane w projekcie
	private Cursors cursors = new Cursors();
	private Errors errors = new Errors();
	private Settings settings = new Settings();
	
	public SimpleCursorAdapter adres_adapter;
	public int actualCickedViewPosition = 0;
	private PosesjeBaseAdapter adapter_listy;
	private PosesjeWorkiBaseAdapter adapter_listy_worki;
	
	protected String dataNow = "";

	private String TAG ="Posesje";
	public String numerListy = "";
	public String CzyZatwierdzono = "";
	public String CzySegregowane = "";
	private String completionDate = "";
	public String kodsamWykonujacy = "";
	public String nrrejWykonujacy = "";
	
	private Double GPScurrentLat = 0.0;
	private Double GPScurrentLong = 0.0;
	private String GPScurrentAccuracy = "X";
	private Handler timerHandler = new Handler();

	public void dodajNowaPosesjeClick(View view){
		dodajNumerLubUlice();
	}
	/**
	 * Starts the address screen with the selected property and the list state, then finishes this
	 * activity so it is rebuilt when the user returns.
	 */
	private void dodajNumerLubUlice(){
		try {
			Integer propId = getPropertyId();
			Intent i = new Intent(this, DodajAdres.class);
			i.putExtra("propertyNumber", propId);
			i.putExtra("RUOMpropId", getRUOMPropertyId());
			i.putExtra("numerListy", numerListy);
			i.putExtra("CzyZatwierdzono", CzyZatwierdzono);
			i.putExtra("CzySegregowane", CzySegregowane);
			i.putExtra("kodsamWykonujacy", kodsamWykonujacy);
			i.putExtra("nrrejWykonujacy", nrrejWykonujacy);
			i.putExtra("completionDate", completionDate);
	    	startActivity(i);
	        finish();
		} catch (Exception e) {
			errors.addToBase(1, "do",e.toString() ,TAG,"dodajNumerLubUlice");
		}
	}
	private void dodajNowyPojemnik(){
		try {
			Intent i = new Intent(this, AddNewContainerActivity.class);
			Cursor cursor = getCursorPosesji(actualCickedViewPosition);
			/*
			 * Dane o pozycji z list
			 */
			String miejsc = cursors.getStringFromCursor(cursor, "miasto");
			String ulica = cursors.getStringFromCursor(cursor, "ulica");
			String nrPos = cursors.getStringFromCursor(cursor, "nr");
			String listNr = cursors.getStringFromCursor(cursor, "id_listy");
			String listUID = cursors.getStringFromCursor(cursor, "unique_id_listy");
			int idPos = cursors.getIntFromCursor(cursor, "_id");
			String kolej1 = cursors.getStringFromCursor(cursor, "kolej1");
			String niezam = cursors.getStringFromCursor(cursor, "niezam");
			String nrkomp = cursors.getStringFromCursor(cursor, "nr_komp");
			
			i.putExtra("miasto", miejsc);
			i.putExtra("ulica", ulica);
			i.putExtra("nr", nrPos);
			i.putExtra("typ", CzySegregowane);
			i.putExtra("idListy", listNr);
			i.putExtra("uIdListy", listUID);
			i.putExtra("idpos", idPos);
			i.putExtra("kolej1", kolej1);
			i.putExtra("niezam", niezam);
			i.putExtra("nrkomp", nrkomp);
			i.putExtra("completionDate", completionDate);
			i.putExtra("CzySegregowane", CzySegregowane);
			// Call the next activity
	    	startActivity(i);
		} catch (Exception e) {
			errors.addToBase(1, "do",e.toString() ,TAG,"dodajNowyPojemnik");
		}
	}
	private void dodajNowaPosesjeZListy() {
		try {
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// The positive button opens the property dictionary and the negative button
					// opens the street dictionary. Other buttons do nothing.
					switch (which){
					case DialogInterface.BUTTON_POSITIVE:
						Intent i = new Intent(PosesjeActivity.this, DodajNowaPosesjeActivity.class);
						i.putExtra("numerListy", numerListy);
						startActivity(i);
						break;

					case DialogInterface.BUTTON_NEGATIVE:
						Intent j = new Intent(PosesjeActivity.this, DodajNowaPosesjeUliceActivity.class);
						j.putExtra("numerListy", numerListy);
						startActivity(j);
						break;
					}
				}
			};

			AlertDialog.Builder builder = new AlertDialog.Builder(PosesjeActivity.this);
			builder.setMessage("Z jakiego s\u0142ownika chcesz doda\u0107 posesj\u0119?").setPositiveButton("S\u0142ownik posesji", dialogClickListener)
			.setNegativeButton("S\u0142ownik ulic", dialogClickListener).show();
		} catch (Exception e) {
			errors.addToBase(1, "do",e.toString() ,TAG,"dodajNowaPosesjeZListy");
		}
	}
	public void zatwierdzCalaUliceClick(View view){
		try {
			Toast.makeText(this, "Zatwierdzono: "+Integer.toString(zatwierdzCalaUlice())+" posesji", Toast.LENGTH_SHORT).show();
		} catch (Exception e){
			errors.addToBase(1, "do",e.toString() ,TAG,"zatwierdzCalaUliceClick");
		}
	}
	/**
	 * City and street come from the current row of the address adapter's cursor. Every property
	 * with that city and street on this list is marked czyOk = 1, and the number of updated rows
	 * is returned.
	 */
	private int zatwierdzCalaUlice(){
		// Locale.US keeps the digits ASCII whatever the device locale is.
		String modDate = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).format(new Date());
		Cursor cursor = adres_adapter.getCursor();
		String ulica = cursors.getStringFromCursor(cursor, "ulica");
		String miasto = cursors.getStringFromCursor(cursor, "miasto");
		ContentValues cv = new ContentValues();
		cv.put("czyOk", 1);
		cv.put("modified", modDate);
		return getContentResolver().
				update(ProviderMD.PosesjeTMD.CONTENT_URI, cv, "miasto = ? AND ulica = ? AND id_listy = ?",
						new String[]{String.valueOf(miasto), String.valueOf(ulica), String.valueOf(numerListy)});
	}

	public void addDriverNoteClick(View view){
		Integer propertyId = getPropertyId();
		Integer propertyNumber = getRUOMPropertyId();
		Intent i = new Intent(this, GPStrackActivity.class);
		i.putExtra("propertyId", propertyId);
		i.putExtra("propertyNumber", Integer.toString(propertyNumber));
		i.putExtra("numerListy", numerListy);
		i.putExtra("CzyZatwierdzono", CzyZatwierdzono);
		i.putExtra("CzySegregowane", CzySegregowane);
    	startActivity(i);
        finish();
	}
	/**
	 * Returns 0 when no cursor or row is available, so callers pass 0 on in that case.
	 */
	private Integer getPropertyId(){
		Integer propertyId=0;
		try{
			Cursor actual = getCursorPosesji(actualCickedViewPosition);
			propertyId = cursors.getIntFromCursor(actual, "_id");
		} catch (Exception e){
			errors.addToBase(1, "do",e.toString() ,TAG,"getPropertyId");
		}
		return propertyId;
	}
	private int getRUOMPropertyId(){
		int propertyNumber=0;
		try{
			Cursor actual = getCursorPosesji(actualCickedViewPosition);
			propertyNumber = cursors.getIntFromCursor(actual, "id_posesji");
		} catch (Exception e){
			errors.addToBase(1, "do",e.toString() ,TAG,"ustawDolnaTabelewzgledemGornej");
		}
		return propertyNumber;
	}
	/**
	 * Chooses the bag list or the normal list depending on czyPokazywacWorki and moves that shared
	 * cursor to the position. The adapter's own cursor is moved, not a copy. Returns null on any
	 * failure.
	 */
	private Cursor getCursorPosesji(int position){
		try {
			Cursor ret;
			if (czyPokazywacWorki()) {
				ret = adapter_listy_worki.getCursor();
			}
			else {
				ret = adapter_listy.getCursor();
			}
			ret.moveToPosition(position);
			return ret;
		} catch (Exception e) {
			errors.addToBase(1, "do",e.toString() ,TAG,"getCursorPosesji");
			return null;
		}
	}

	public void zobaczSkladowania(View v){
		Intent i= new Intent(this, KursyNaSkladowiskoActivity.class);
		startActivity(i);
	}
	public void podsumowanieTrasy(View v){
		otworzPodsumowanieTrasy();
	}
	private void otworzPodsumowanieTrasy(){
		Intent i = new Intent(this,ListViewDraggingAnimation.class);
		i.putExtra("numerListy", numerListy);
		i.putExtra("completionDate", completionDate);
		i.putExtra("CzyZatwierdzono", CzyZatwierdzono);
		i.putExtra("CzySegregowane", CzySegregowane);
		i.putExtra("kodsamWykonujacy", kodsamWykonujacy);
		i.putExtra("nrrejWykonujacy", nrrejWykonujacy);
		startActivity(i);
        finish();
	}
	public void addPhotoClick(View view){
		Integer propertyId = getPropertyId();
		Intent i = new Intent(this, FotoGallery.class);
		i.putExtra("propertyNumber", propertyId);
		i.putExtra("RUOMpropId", getRUOMPropertyId());
		i.putExtra("numerListy", numerListy);
		i.putExtra("CzyZatwierdzono", CzyZatwierdzono);
		i.putExtra("CzySegregowane", CzySegregowane);
		i.putExtra("kodsamWykonujacy", kodsamWykonujacy);
		i.putExtra("nrrejWykonujacy", nrrejWykonujacy);
    	startActivity(i);
        finish();
	}
	/**
	 * Builds the photo path and saves it, the date and both property ids to preferences before
	 * launching the camera. The activity may be recreated while the camera is open, and
	 * onPhotoTaken reads these values back from preferences, not from fields.
	 */
	protected void startCameraActivity(String addon) {
		_path = Environment.getExternalStorageDirectory().getPath()+ "/Pictures/Smieciarka/";
		dataNow = getDataTime();
		File dir = new File(_path);

		if(dir.isDirectory()){
			Log.d("Tworzenie katalogu", "katalog istnieje");
		}
		// mkdirs returns false when the directory already exists as well as when creation fails,
		// so this only logs and continues either way.
		if(!dir.mkdirs())
			Log.d("Tworzenie katalogu", "B\u0142\u0105d tworzenia katalogu lub katalog istnieje");

		// File name pattern is date_carCode_list_propertyId_addon.jpg, for example
		// "05032021_143000_ABC_17_42_front.jpg" for car code ABC, list 17, property 42 and addon
		// "front".
		_path += dataNow+"_"+settings.getCarCode()+"_"+numerListy+"_"+getPropertyId()+"_"+addon+".jpg";
		Uri outputFileUri = Uri.fromFile( new File( _path ) );
		setPathPrf(_path);
		setDatePrf(dataNow);
		setRUOMidPrf(getRUOMPropertyId());
		setPosIdPrf(getPropertyId());

		Intent intent = new Intent( MediaStore.ACTION_IMAGE_CAPTURE );
		intent.putExtra( MediaStore.EXTRA_OUTPUT, outputFileUri );
		startActivityForResult( intent, 0 );
	}
	private String getDataTime(){
		SimpleDateFormat dateFormat = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.US);
		Date date = new Date();
		return dateFormat.format(date);
	}
	@Override
	protected void onActivityResult( int requestCode, int resultCode, Intent data ) {

		// -1 is Activity.RESULT_OK. The request code is not checked, and a cancelled capture
		// leaves the file untouched and nothing inserted.
		switch( resultCode ) {
		case -1:
			onPhotoTaken();
			break;
		}
	}
	protected void SetProperRotation(){

		// Stored values 0 to 3 map to the four orientations. Any other value leaves the requested
		// orientation unchanged.
		switch(getCurrentRotation()){
		case 0:this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);break;
		case 1:this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);break;
		case 2:this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);break;
		case 3:this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);break;
		}
	}
	/**
	 * Order matters: the stamp is drawn onto the full image first, then the row is inserted, then
	 * the thumbnail is cut from the already stamped file.
	 */
	protected void onPhotoTaken() {
		_taken = true;
		_path = getPathPrf();
		dataNow = getDatePrf();
		addTimeStampToImage(_path);
		insertFilename(getPosIdPrf(), getRUOMidPrf(), numerListy, _path, dataNow);
		createThumbnail(_path);
	}
	private void insertFilename(int posId, int ruomId, String idListy, String fileName, String date){
		ContentValues cv = new ContentValues();
		cv.put("id_posesji", posId);
		cv.put("ruom_id", ruomId);
		cv.put("id_listy", idListy);
		cv.put("filename", fileName);
		cv.put("date", date);
		// New photos are stored with wyslano = 0, meaning not yet sent.
		cv.put("wyslano", 0);
		getContentResolver().insert(ProviderMD.PhotoBaseTMD.CONTENT_URI, cv);
	}

	@Override
	protected void onSaveInstanceState( Bundle outState ) {
		outState.putBoolean( "photo_taken", _taken );
	}
	@Override
	protected void onRestoreInstanceState( Bundle savedInstanceState ) {
		// When the activity is restored with the flag set, the photo processing runs again from
		// the values kept in preferences.
		if( savedInstanceState.getBoolean( "photo_taken" ) ) {
			onPhotoTaken();
		}
	}
	/**
	 * Looks up the address of the property whose id was saved in preferences and draws it with the
	 * current time onto the picture. The original file is overwritten as JPEG at quality 100.
	 */
	private void addTimeStampToImage(String path){
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Date date = new Date();
		String currentDate = dateFormat.format(date);
		int posId = getPosIdPrf();
		Uri uri = ProviderMD.PosesjeTMD.CONTENT_URI;
		String where = "_id= "+posId;
		Cursor c =getContentResolver().query(uri, null, where, null, null);

		c.moveToFirst();
		String miasto = cursors.getStringFromCursor(c, "miasto");
		String ulica = cursors.getStringFromCursor(c, "ulica");
		String nr = cursors.getStringFromCursor(c, "nr");
		String adres = miasto+" "+ulica+" "+nr;
		c.close();
		String strDate = currentDate;
		Bitmap mutableBitmap, bitmap;
		Canvas canvas;
		Paint paint;
		int baseSize = 720;
		bitmap = BitmapFactory.decodeFile( path );
		mutableBitmap = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		int textSize = settings.getImageStampSize();

		// Text size scales with the shorter side of the picture relative to 720 px
		int maxPicSize = (int)bitmap.getHeight()<(int)bitmap.getWidth()?(int)bitmap.getHeight():(int)bitmap.getWidth();
		// Example: a 1080x1920 photo has a shorter side of 1080, so propor = 1.5 and a stamp size
		// of 20 becomes 30 px.
		float propor = maxPicSize/(float)baseSize;
		int size = Math.round(textSize*propor);
		canvas = new Canvas( mutableBitmap );
		paint = new Paint();
		paint.setTextSize(size);
		paint.setColor(android.graphics.Color.RED);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawBitmap( bitmap, 0, 0 , null);
		// measureText returns the width of "yY", not its height; that width is used as the offset
		// from the bottom edge for the text baseline.
		float height = paint.measureText("yY");
		canvas.drawText(adres+" "+strDate, 20, (int)bitmap.getHeight()-height+5, paint);
		try {
			// The stamped copy replaces the file at the same path that the camera wrote to.
			mutableBitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(new File(path)));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	private void createThumbnail(String path){
		Bitmap bm;
		bm = BitmapFactory.decodeFile(path);
		// extractThumbnail scales and centre-crops to exactly 300x200, whatever the source aspect
		// ratio.
		bm = ThumbnailUtils.extractThumbnail(bm, 300, 200);
		File thumbFolder = new File(getThumbPath(path)[0]+"Thumbs/");
		if(thumbFolder.isDirectory()){
			Log.d("Tworzenie katalogu", "katalog istnieje");
		}
		if(!thumbFolder.mkdirs())
			Log.d("Tworzenie katalogu", "B\u0142\u0105d tworzenia katalogu lub katalog istnieje");
		String finalName = getThumbPath(path)[2];

		FileOutputStream out;
		try {
			out = new FileOutputStream(finalName);
			bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
			out.close();
			Intent intent = new Intent();
			// The broadcast is sent only after the thumbnail has been written and closed, so
			// receivers can read the file.
			intent.setAction("pl.welvilor.image");
			sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}

	/**
	 * Splits a path into folder, name and thumbnail path. Example: "/a/b/x.jpg" gives ["/a/b/",
	 * "x.jpg", "/a/b/Thumbs/t_x.jpg"].
	 */
	private String[] getThumbPath(String path){
		String thumbPath;
		String[] tab = path.split("/");
		String name = tab[tab.length-1];
		String basePath = path.substring(0, path.length()-name.length());

		thumbPath = basePath+"Thumbs/t_"+name;

		String[] ret = new String[3];
		ret[0] = basePath;
		ret[1] = name;
		ret[2] = thumbPath;
		return ret;
	}
	private boolean getJumpNextFromSettings(){
		try {
			return settings.getAllSettings().getJumpNext();
		} catch (Exception e) {
			errors.addToBase(1, "do",e.toString() ,TAG,"getJumpNextFromSettings");
			return false;
		}
	}
	private boolean getPodpowiadajPojemnikFromSettings(){
		try {
			return settings.getAllSettings().getPodpowiadajPojemnik();
		} catch (Exception e) {
			errors.addToBase(1, "do",e.toString() ,TAG,"getPodpowiadajPojemnikFromSettings");
			return false;
		}
	}

	private String getSerialPrf(){
		return PreferenceManager.getDefaultSharedPreferences(this).getString("serial", "");
	}
	private String getPathPrf(){
		return PreferenceManager.getDefaultSharedPreferences(this).getString("image_path", "");
	}
	private String getDatePrf(){
		return PreferenceManager.getDefaultSharedPreferences(this).getString("data_now", "");
	}
	private int getRUOMidPrf(){
		return PreferenceManager.getDefaultSharedPreferences(this).getInt("ruom_id", 0);
	}
	private int getPosIdPrf(){
		return PreferenceManager.getDefaultSharedPreferences(this).getInt("pos_id", 0);
	}
	private int getCurrentRotation(){
		return PreferenceManager.getDefaultSharedPreferences(this).getInt("rotation", 0);
	}
	/**
	 * A stored value that does not parse falls back to 0.0.
	 */
	private Double getGPSlatPrf(){
		Double ret = 0.0;
		String tmp ="0.0";
		tmp = PreferenceManager.getDefaultSharedPreferences(this).getString("gps_lat", "0.0");
		try {
			ret= Double.parseDouble( tmp );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return ret;
	}
	private String getGPSlatPUWGPrf(){
		return PreferenceManager.getDefaultSharedPreferences(this).getString("gps_lat_puwg", "0.0");
	}
	private String getGPSlonPUWGPrf(){
		return PreferenceManager.getDefaultSharedPreferences(this).getString("gps_lon_puwg", "0.0");
	}
	private Double getGPSlonPrf(){
		Double ret=0.0;
		String tmp="0.0";
		tmp = PreferenceManager.getDefaultSharedPreferences(this).getString("gps_lon", "0.0");
		try {
			ret= Double.parseDouble( tmp );
		} catch ( Exception e ) {
			e.printStackTrace();
		}
		return ret;
	}
	/**
	 * Prefers the car code passed with the list. Only when it is empty does it read preferences,
	 * defaulting to "XXX".
	 */
	private String getCarCode(){
		String ret = "XXX";
		if ( kodsamWykonujacy.length() == 0 ) {
			ret = PreferenceManager.getDefaultSharedPreferences(this).getString("car_code", "XXX");
		} else {
			ret = kodsamWykonujacy;
		}
		return ret;
	}
	/**
	 * Same fallback rule as getCarCode, with "----" as the default.
	 */
	private String getCarLicenseNr(){
		String ret = "----";
		if ( nrrejWykonujacy.length() == 0 ) {
			ret = PreferenceManager.getDefaultSharedPreferences(this).getString("license_number", "----");
		} else {
			ret = nrrejWykonujacy;
		}
		return ret;
	}
	/**
	 * commit writes synchronously, so the value is on disk before the camera intent starts.
	 */
	private void setPathPrf(String path){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString("image_path", path);
		edit.commit();
	}
	private void setDatePrf(String date){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = pref.edit();
		edit.putString("data_now", date);
		edit.commit();
	}
	private void setRUOMidPrf(int id){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt("ruom_id", id);
		edit.commit();
	}
	private void setPosIdPrf(int id){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt("pos_id", id);
		edit.commit();
	}

	private void setCurrentRotation(int number){
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor edit = pref.edit();
		edit.putInt("rotation", number);
		edit.commit();
	}
	public void StartGPSTimer(){
		LinearLayout li = (LinearLayout)findViewById(R.id.lvShowNearestProperty);
		li.setVisibility(View.VISIBLE);
		// Delay 0 runs the first tick on the next pass of the main looper.
		timerHandler.postDelayed(timerRunnable, 0);
	}
	public void zakonczDzialanie(View v){
		finish();
	}
	private class MyLocationListener implements LocationListener{
		@Override
		public void onLocationChanged(Location location) {
			try {
				GPScurrentLat = location.getLatitude();
				GPScurrentLong =location.getLongitude();
				GPScurrentAccuracy = Float.toString(location.getAccuracy());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		@Override
		public void onStatusChanged(String s, int i, Bundle b) { }
		@Override
		public void onProviderDisabled(String s) { }
		@Override
		public void onProviderEnabled(String s) { }
	}
	/**
	 * Maps null to an empty string and returns any other value unchanged.
	 */
	private String StringNotNull(String str){
		if (str==null){
			return "";
		} else {
			return str;
		}
	}
	/**
	 * Example: 180 degrees gives pi radians.
	 */
	public static double deg2rad(double deg) {
		return deg * Math.PI / 180.0;
	}

}
