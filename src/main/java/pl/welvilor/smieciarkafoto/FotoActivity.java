/*
 * Manages four photo slots for one property. On create and on every resume it clears the slots,
 * queries the photo provider for rows whose id_posesji matches the property number from the
 * intent, and fills up to four slots from their file paths. Tapping a slot launches the camera to
 * a new file when the slot is empty, and otherwise opens the stored photo in OnePhotoActivity. The
 * _is1.._is4 flags and each slot view's tag, which holds its file path, are the state shared by
 * loading, tapping and viewing. A successful camera result shows the new file in the tapped slot
 * and inserts a provider row for it.
 */
package pl.welvilor.smieciarkafoto;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import pl.welvilor.smieciarka.PosesjeActivity;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.entities.PhotoFileName;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

@SuppressLint("SimpleDateFormat")
public class FotoActivity extends ExtendedActivity {


	/**
	 * Bundle keys under which the pending capture (taken flag, path, slot number and timestamp) is
	 * saved and restored when the activity is recreated.
	 */
	protected static final String PHOTO_TAKEN="photo_taken";
	protected static final String PHOTO_PATH="photo_path";
	protected static final String PHOTO_NUMBER="photo_number";
	protected static final String PHOTO_DATE="photo_date";

	protected ImageView _image;
	protected TextView _field;
	/**
	 * Slot 1 to 4 that the latest camera request was made for; onPhotoTaken uses it to pick the
	 * view.
	 */
	protected int _number;
	/**
	 * Full path of the file the camera is asked to write. It is set just before the camera is
	 * launched and read back when the result arrives.
	 */
	protected String _path;
	protected boolean _taken;
	protected Button _button;
	
	/**
	 * True when the matching slot shows a stored photo, so a tap opens the photo instead of the
	 * camera. setBasicImages clears these flags and setLoaded sets them.
	 */
	protected boolean _is1=false;
	protected boolean _is2=false;
	protected boolean _is3=false;
	protected boolean _is4=false;
	
    /**
     * Property number from the intent extras. It keys both the provider query and new file names,
     * and stays 0 without extras.
     */
    protected int idProperty=0;
	protected String dataNow = "";
	public String numerListy ="";
	public String CzyZatwierdzono ="";
	public String CzySegregowane ="";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_foto);
		Window window = getWindow();
		window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
		 // Missing keys give 0 for the int and null for the strings, and finishActivity passes
		 // those strings on unchanged.
		 idProperty = extras.getInt("propertyNumber");
		 numerListy = extras.getString("numerListy");
	     CzyZatwierdzono = extras.getString("CzyZatwierdzono");
	     CzySegregowane = extras.getString("CzySegregowane");
		}

		
		_image = (ImageView) this.findViewById(R.id.image1);
     
        // onResume calls loadPictures too, so on first start the slots are filled twice. Each call
        // first resets all four slots, so repeating it duplicates nothing.
        loadPictures();
	
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		getMenuInflater().inflate(R.menu.foto, menu);
		return true;
	}

	
	 @Override
	  protected void onResume() {
	      super.onResume();
	      // When returning from the camera this runs after onActivityResult, so the slots are
	      // rebuilt from the stored rows in query order, including the row just inserted.
	      loadPictures();
	     
	  }
	
	public void Image1Click(View v){
		
		// The slot is recorded first because startCameraActivity and later onPhotoTaken rely on
		// _number being the tapped slot.
		_number=1;
		if(!checkIfNoPicture(_number)) startCameraActivity();
		else showPhotoClick(_number);
		
	}
	public void Image2Click(View v){
		_number=2;
		if(!checkIfNoPicture(_number)) startCameraActivity();
		else showPhotoClick(_number);
	}
	public void Image3Click(View v){
		_number=3;
		if(!checkIfNoPicture(_number)) startCameraActivity();
		else showPhotoClick(_number);
	}
	public void Image4Click(View v){
		_number=4;
		if(!checkIfNoPicture(_number)) startCameraActivity();
		else showPhotoClick(_number);
	}
	
	/**
	 * Returns true when the given slot already holds a photo, so the click handlers open the
	 * camera only on false. Numbers outside 1 to 4 give false.
	 */
	private boolean checkIfNoPicture(int number) {
		switch(number){
		
		case 1: if(_is1) return (true);
		break;
		case 2: if(_is2) return (true);
		break;
		case 3: if(_is3) return (true);
		break;
		case 4: if(_is4) return (true);
		break;
	    }
	    return (false);	
		
	}
	
	protected void startCameraActivity() {
		// Photos go to Pictures/Smieciarka on external storage, and the directory is created when
		// absent. The name is the property number plus a ddMMyyyy_HHmmss timestamp, e.g. property
		// 12 gives 12_<timestamp>.jpg.
		_path =Environment.getExternalStorageDirectory().getPath()+"/Pictures/Smieciarka/";
		 dataNow = getDataTime();
		 File path = new File(_path);
		 if (!path.isDirectory()) {
		      path.mkdirs();
		    }
		_path += idProperty+"_"+dataNow+".jpg";

		final File file = new File(_path);
		// EXTRA_OUTPUT tells the camera app to write the full-size image to this file instead of
		// returning a small bitmap in the result intent.
		final Uri outputFileUri = Uri.fromFile(file);

		final Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

		// _path, dataNow and _number are also kept in the saved instance state, so onPhotoTaken
		// still has them if this activity is recreated before the result arrives.
		startActivityForResult(intent, 0);		
		
	}
	
	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Only RESULT_OK records the photo. The request code and the returned intent are not read,
		// because the image is already at _path.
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
		// Shows the file in slot _number, marks that slot as filled, and stores a provider row
		// with id_listy "0" and the same timestamp used in the file name.
		_taken = true;
        setImage (_path,_number);
        setLoaded (_number);
        insertFilename(idProperty, "0", _path,dataNow);
	}
	
	
	private void setBasicImages() {
		// Resets every slot to the add_photo placeholder and clears all four flags, so only slots
		// refilled afterwards count as holding a photo.
		ImageView image1 = (ImageView) this.findViewById(R.id.image1);
		ImageView image2 = (ImageView) this.findViewById(R.id.image2);
		ImageView image3 = (ImageView) this.findViewById(R.id.image3);
		ImageView image4 = (ImageView) this.findViewById(R.id.image4);
		
        image1.setImageResource(R.drawable.add_photo);
        image2.setImageResource(R.drawable.add_photo);
        image3.setImageResource(R.drawable.add_photo);
        image4.setImageResource(R.drawable.add_photo);
        _is1=false;
	    _is2=false;
	    _is3=false;
	    _is4=false;
		
	}

	private void setImage(String path, int nr){
		BitmapFactory.Options options = new BitmapFactory.Options();
        // Decodes at a quarter of each dimension to save memory, e.g. a 4000x3000 file gives a
        // 1000x750 bitmap.
        options.inSampleSize = 4;
        
        // sprawdzenie orientacji 
        int rotation = 90; 
        int orientation = ExifInterface.ORIENTATION_NORMAL;
        try {
          ExifInterface exif = new ExifInterface(path);
          orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        catch (IOException e) {
          e.printStackTrace();
        }

        Bitmap icon = BitmapFactory.decodeFile(path,options);
        Matrix matrix = new Matrix();
        // Every decoded bitmap is turned 90 degrees before display.
        matrix.postRotate(rotation);
        // If decoding fails, icon is null and is left unrotated.
        if (icon != null) icon = Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(), matrix,
            true);
        
        ImageView image;
        switch(nr){
	        // The view's tag keeps the file path so showPhotoClick can later open the same file. A
	        // number outside 1 to 4 changes no view.
	        case 1: image = (ImageView) this.findViewById(R.id.image1); image.setImageBitmap(icon);image.setTag(path);
	        break; 
	        case 2: image = (ImageView) this.findViewById(R.id.image2); image.setImageBitmap(icon);image.setTag(path);
	        break; 
	        case 3: image = (ImageView) this.findViewById(R.id.image3); image.setImageBitmap(icon);image.setTag(path);
	        break; 
	        case 4: image = (ImageView) this.findViewById(R.id.image4); image.setImageBitmap(icon);image.setTag(path);
	        break; 
        }
	}
	
	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		// The taken flag is saved together with _path, _number and dataNow.
		outState.putBoolean(PHOTO_TAKEN, _taken);
		outState.putString(PHOTO_PATH, _path);
		outState.putInt(PHOTO_NUMBER, _number);
		outState.putString(PHOTO_DATE, dataNow);
	}
	
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		// The saved fields are restored; stored photos are shown again by loadPictures.
		_path = savedInstanceState.getString(PHOTO_PATH);
		_number = savedInstanceState.getInt(PHOTO_NUMBER);
		dataNow = savedInstanceState.getString(PHOTO_DATE);
		if(savedInstanceState.getBoolean(PHOTO_TAKEN)) {
			_taken = true;
		}
	}
	
	private String getDataTime(){
		// Timestamp of day, month, year, an underscore, then hours, minutes and seconds, formatted
		// with the device's default locale.
		SimpleDateFormat sdf = new SimpleDateFormat("ddMMyyyy_HHmmss");
		String currentDateandTime = sdf.format(new Date());
		return currentDateandTime;
	}

	private void loadPictures() {
		// Clearing first matters: without it, a slot whose row was deleted would keep its old
		// image and its filled flag.
		setBasicImages();
		List<PhotoFileName> pictures = new ArrayList<PhotoFileName>();
		pictures=getFilenamesList(idProperty);
		// Rows beyond the fourth are skipped. The remaining rows fill slots 1 to 4 in the order
		// the cursor returns them.
		for(int i=0; i< pictures.size();i++){
			if(i<4){
				String path=pictures.get(i).getFileName();
				setImage (path,i+1);
		        setLoaded (i+1);
			}
		}
		
	}

	private void setLoaded(int i) {
		switch(i){
		case 1: _is1=true;break;
		case 2: _is2=true;break;
		case 3: _is3=true;break;
		case 4: _is4=true;break;
		}		
	}
	//********************************** baza zdjec ustawienia API ***********************************
	  // metoda sprawdzająca wskaźnik
		 private boolean checkCursor(Cursor cursor){
			 // A null cursor, or one with no rows, counts as having no data.
			 return cursor != null && cursor.getCount() > 0;
		 }
		 // getString
		 private String getStringFromCursor(Cursor cursor, String column){
			
			// Reads the column at the cursor's current position, or gives "" when the cursor is
			// null or has no rows.
			String data = checkCursor(cursor) ? cursor.getString(cursor.getColumnIndex(column)): "";
		    return data;
		 }
		// wypelnienie listy wybranych zdjęc
		 private List<PhotoFileName> getFilenamesList(int idProperty) {
			 List<PhotoFileName> photosList = new ArrayList<PhotoFileName>();
			 String where = "id_posesji="+idProperty;  // id posesji
		     String orderBy = "id_posesji";					 
		 	 // managedQuery ties the cursor to the activity's lifecycle, so it is not closed here.
		 	 // The loop starts before the first row, so moveToNext visits each row once.
		 	 Cursor cursorPhotos = managedQuery(ProviderMD.PhotoBaseTMD.CONTENT_URI, null, where, null, orderBy);
				
		 	 while(cursorPhotos.moveToNext()){
		 		PhotoFileName photos = new PhotoFileName();		 		
				String item1 = getStringFromCursor(cursorPhotos, "filename");				
				photos.setFileName(item1);			
				photosList.add(photos);
		 	 }	
			  return photosList;
		 }

		
		
		//dodanie zdjecia
		 private void insertFilename(int idPosesji, String idListy, String filename, String data) {
			 
			 ContentValues values = new ContentValues();
		     // Column names must match the photo table behind PhotoBaseTMD. The date is the same
		     // timestamp that appears in the file name.
		     values.put("id_posesji", idPosesji);
			 values.put("id_listy", idListy);
			 values.put("filename",filename);
			 values.put("date", data);
			 getContentResolver().insert(ProviderMD.PhotoBaseTMD.CONTENT_URI, values);	
		 }
		 
		 public void showPhotoClick(int i){
			 String path = "";
		        ImageView image;
		        switch(i){
		        	// Reads back the path that setImage stored as the slot's tag. An out-of-range
		        	// number leaves the path as "".
		        	case 1: image = (ImageView) this.findViewById(R.id.image1); path=(String)image.getTag();
		        	break; 
			        case 2: image = (ImageView) this.findViewById(R.id.image2); path=(String)image.getTag();
			        break; 
			        case 3: image = (ImageView) this.findViewById(R.id.image3); path=(String)image.getTag();
			        break; 
			        case 4: image = (ImageView) this.findViewById(R.id.image4); path=(String)image.getTag();
			        break; 
		        }
		        
			 // OnePhotoActivity reads the path from the filePath extra.
			 Intent i1 = new Intent(this, OnePhotoActivity.class);
			 i1.putExtra("filePath", path);
			 startActivity(i1);	
		 }
		 public void finishActivity(View view){
					
				// Returns to the property list with the list number and flags this screen
				// received, under the keys zatwierdzono and czysegreg. It then finishes so this
				// screen leaves the back stack.
				Intent intent1 = new Intent(this, PosesjeActivity.class);
				intent1.putExtra("numerListy", numerListy);
				intent1.putExtra("zatwierdzono", CzyZatwierdzono);
				intent1.putExtra("czysegreg", CzySegregowane);
				startActivity(intent1);
				finish();
				
			} 
}
