/*
 * Shows one property's address and a list of photos, newest date first, selected by the RUOM id
 * passed in the intent, and lets the user add photos with the camera. The camera may outlive this
 * activity, so the target path and timestamp are kept in default shared preferences and read back
 * in onPhotoTaken. That method inserts a provider row, writes a 300x200 thumbnail under Thumbs and
 * calls the adapter's newData. Tapping a row opens the file in OnePhotoActivity, and buttons lead
 * to sending photos or back to the property list.
 */
package pl.welvilor.smieciarkafoto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.PosesjeActivity;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.Settings;
import pl.welvilor.smieciarka.adapters.ImageAdapter;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class FotoGallery extends ExtendedActivity {

	/**
	 * Bundle key for the _taken flag. On restore, a true value makes onPhotoTaken run again.
	 */
	protected static final String PHOTO_TAKEN = "photo_taken";

	protected ImageView _image;
	protected TextView _field;
	protected int _number;
	protected String _path;
	protected boolean _taken;
	protected Button _button;

	/**
	 * Settings needs setContext before getCarCode is used, and onCreate does that before any
	 * camera start.
	 */
	private Settings settings = new Settings();
	private Cursors cursors = new Cursors();

	/**
	 * Selects the address row, and also goes into new file names and the id_posesji column.
	 */
	public int posId = 0;
	public String kodsamWykonujacy = "";
	public String nrrejWykonujacy = "";

	protected String dataNow = "";

	private String CzySegregowane;
	private String CzyZatwierdzono;
	private String numerListy;

	/**
	 * Value of the RUOMpropId extra. It filters the list by ruom_id, ends each new file name, and
	 * is written to every inserted row.
	 */
	private int RUOMpropId;

	private ImageAdapter adapter_image;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.foto_gallery);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		settings.setContext(this);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			posId = extras.getInt("propertyNumber");
			RUOMpropId = extras.getInt("RUOMpropId");

			numerListy = extras.getString("numerListy");
			CzyZatwierdzono = extras.getString("CzyZatwierdzono");
			CzySegregowane = extras.getString("CzySegregowane");

			kodsamWykonujacy = extras.getString("kodsamWykonujacy");
			nrrejWykonujacy = extras.getString("nrrejWykonujacy");
		}

		// Both lookups run once per creation. A missing extras bundle leaves both ids at 0.
		ustawAdresDlaID(posId);
		ustawZdjeciaDlaIDList(RUOMpropId);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.dodaj_nowa_posesje, menu);
		return true;
	}

	private void ustawAdresDlaID(int posID) {

		String city;
		String street;
		String nr;

		String address;

		Uri uri_posesje = ProviderMD.PosesjeTMD.CONTENT_URI;
		String where = "_id = " + posID;

		Cursor resolver_posesje = getContentResolver().query(uri_posesje, null, where,
				null, "_id");

		// Only the first row of the result is read.
		resolver_posesje.moveToFirst();

		city = cursors.getStringFromCursor(resolver_posesje, "miasto");
		street = cursors.getStringFromCursor(resolver_posesje, "ulica");
		nr = cursors.getStringFromCursor(resolver_posesje, "nr");

		// The cursor is closed as soon as the three fields are read, because nothing else uses it.
		resolver_posesje.close();

		// Produces text such as "City ul.Street 7".
		address = city + " ul." + street + " " + nr;

		TextView tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvAddress.setText(address);
	}

	@SuppressLint("NewApi")
	private void ustawZdjeciaDlaIDList(int RUOMpropID) {
		Uri uri_zdjecia = ProviderMD.PhotoBaseTMD.CONTENT_URI;
		String where = "ruom_id = " + RUOMpropID;

		// This cursor is not closed here because the adapter is built on it for as long as the
		// list is shown.
		Cursor resolver_zdjecia = getContentResolver().query(uri_zdjecia, null, where,
				null, "date DESC");

		adapter_image = new ImageAdapter(this, resolver_zdjecia);

		ListView lista = (ListView) findViewById(R.id.lvGallery);
		lista.setAdapter(adapter_image);
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> listView, View view, int position, long id) {
				// The click position indexes the same cursor the adapter was built on, so moving
				// it there selects the tapped row's filename.
				Cursor selectedCursor = adapter_image.getCursor();
				selectedCursor.moveToPosition(position);
				String pathToFile = cursors.getStringFromCursor(selectedCursor, "filename");
				openBigImage(pathToFile);
			}
		});

	}

	private void openBigImage(String pathToFile) {
		Intent i1 = new Intent(this, OnePhotoActivity.class);
		i1.putExtra("filePath", pathToFile);
		startActivity(i1);
	}

	public void addPhotoClick(View v) {

		startCameraActivity();
	}

	protected void startCameraActivity() {

		// Files go to Pictures/Smieciarka on external storage, created when absent. The name joins
		// the timestamp, car code, list number, property id and RUOM id with underscores, e.g.
		// <timestamp>_K1_5_12_34.jpg.
		_path = Environment.getExternalStorageDirectory().getPath()
				+ "/Pictures/Smieciarka/";
		dataNow = getDataTime();

		File path = new File(_path);
		if (!path.isDirectory()) {
			path.mkdirs();
		}
		String kodsam = settings.getCarCode();

		_path += dataNow + "_" + kodsam + "_" + numerListy + "_" + Integer.toString(posId)
				+ "_" + RUOMpropId + ".jpg";

		final File file = new File(_path);
		final Uri outputFileUri = Uri.fromFile(file);

		// path and date survive an activity restart while the camera is open
		setPathPrf(_path);
		setDatePrf(dataNow);

		// EXTRA_OUTPUT makes the camera write the full image to the prepared file.
		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

		startActivityForResult(intent, 0);
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {

		// Only RESULT_OK records the photo. The request code and result intent are not read,
		// because the file location is already stored.
		switch (resultCode) {
			case Activity.RESULT_OK:
				onPhotoTaken();
				break;
			case Activity.RESULT_CANCELED:

				break;
			default:
				break;
		}
	}

	protected void onPhotoTaken() {
		_taken = true;

		// Path and date come from preferences rather than fields, because the fields are empty if
		// the activity was recreated while the camera ran.
		_path = getPathPrf();
		dataNow = getDatePrf();
		String idListy = "0";

		// The row is inserted before the thumbnail is written, so a thumbnail failure still leaves
		// the photo recorded.
		insertFilename(posId, idListy, _path, dataNow);
		createThumbnail(_path);
		adapter_image.newData();
		// Clearing the flag keeps a later save and restore from recording the same photo twice.
		_taken = false;

	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		outState.putBoolean(PHOTO_TAKEN, _taken);
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		// A restore with the flag set records a photo that was not yet recorded.
		if (savedInstanceState.getBoolean(PHOTO_TAKEN)) {
			// onCreate has already built adapter_image by the time this runs, so onPhotoTaken can
			// use it.
			onPhotoTaken();
		}
	}

	private void createThumbnail(String pathToFile) {

		Bitmap ThumbImage = null;
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The first pass reads only the image size, without allocating pixels.
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(pathToFile, opts);
		int sample = 1;
		// Doubles the sample size while one more halving still leaves at least 300x200. E.g.
		// 4000x3000 goes 1, 2, 4, 8 and stops because 4000/16 is 250, so the decode is about
		// 500x375.
		while (opts.outWidth / (sample * 2) >= 300 && opts.outHeight / (sample * 2) >= 200) {
			sample *= 2;
		}
		opts.inJustDecodeBounds = false;
		opts.inSampleSize = sample;
		Bitmap BitImage = BitmapFactory.decodeFile(pathToFile, opts);

		// extractThumbnail scales and centre-crops to exactly 300x200.
		ThumbImage = ThumbnailUtils.extractThumbnail(BitImage, 300, 200);

		String[] pathTo = getThumbPath(pathToFile);

		// A Thumbs directory is created next to the photo when absent.
		File path = new File(pathTo[0] + "Thumbs/");
		if (!path.isDirectory()) {
			path.mkdirs();
		}

		try {
			// Saved as JPEG at quality 100 to the directory's Thumbs/t_<name> file. Any failure,
			// including a null bitmap, is only printed.
			FileOutputStream fos = new FileOutputStream(pathTo[2]);

			ThumbImage.compress(Bitmap.CompressFormat.JPEG, 100, fos);

			fos.close();
		} catch (Exception e) {

			e.printStackTrace();
		}
	}

	private String[] getThumbPath(String pathToFile) {
		// 0 - katalog
		// 1 - nazwa pliku
		// 2 - pełna ścieżka do pliku miniaturki

		String[] filePath = new String[3];

		// Splits on '/', takes the last piece as the file name, and keeps everything before it,
		// trailing slash included, as the directory. E.g. /x/Smieciarka/a.jpg gives
		// /x/Smieciarka/, a.jpg and /x/Smieciarka/Thumbs/t_a.jpg.
		String[] fileDir = pathToFile.split("/");
		String fileName = fileDir[fileDir.length - 1];

		int toSub = pathToFile.length() - fileName.length();
		String fileDirectory = pathToFile.substring(0, toSub);

		String pathToThumbFile = fileDirectory + "Thumbs/t_" + fileName;

		filePath[0] = fileDirectory;
		filePath[1] = fileName;
		filePath[2] = pathToThumbFile;

		return filePath;
	}

	private String getDataTime() {
		// Locale.US keeps the digits ASCII on every device, which matters because the result
		// becomes part of a file name.
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_HHmmss", Locale.US);
		String currentDateandTime = sdf.format(new Date());
		return currentDateandTime;
	}

	// dodanie zdjecia
	private void insertFilename(int idPosesji, String idListy, String filename,
			String data) {

		ContentValues values = new ContentValues();
		values.put("id_posesji", idPosesji);
		// ruom_id comes from the field, not from a parameter, and wyslano starts at 0 for every
		// new row.
		values.put("ruom_id", RUOMpropId);
		values.put("id_listy", idListy);
		values.put("filename", filename);
		values.put("date", data);
		values.put("wyslano", 0);

		getContentResolver().insert(ProviderMD.PhotoBaseTMD.CONTENT_URI, values);

	}

	private String getPathPrf() {

		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(FotoGallery.this);
		// Both getters return "" when nothing has been stored yet.
		String result = sharedPref.getString("image_path", "");

		return result;

	}

	private String getDatePrf() {

		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(FotoGallery.this);
		String result = sharedPref.getString("data_now", "");

		return result;

	}

	private void setPathPrf(String path) {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(FotoGallery.this);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("image_path", path);
		// commit writes synchronously, so the value is saved before the camera is launched.
		editor.commit();

	}

	private void setDatePrf(String date) {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(FotoGallery.this);
		SharedPreferences.Editor editor = sharedPref.edit();
		editor.putString("data_now", date);
		editor.commit();

	}

	public void sendFilesClick(View v) {
		// SendPhotosToServerActivity is started without extras.
		Intent intent1 = new Intent(this, SendPhotosToServerActivity.class);
		startActivity(intent1);

	}

	public void backToList(View v) {
		// finish only marks the activity to close, so the intent below is still built and started.
		// The list number and flags go back under zatwierdzono and czysegreg, along with
		// kodsamWykonujacy and nrrejWykonujacy.
		finish();
		Intent intent1 = new Intent(this, PosesjeActivity.class);
		intent1.putExtra("numerListy", numerListy);
		intent1.putExtra("zatwierdzono", CzyZatwierdzono);
		intent1.putExtra("czysegreg", CzySegregowane);
		intent1.putExtra("kodsamWykonujacy", kodsamWykonujacy);
		intent1.putExtra("nrrejWykonujacy", nrrejWykonujacy);
		startActivity(intent1);

	}

	public void zakonczDzialanie(View v) {
		finish();
	}
}
