/*
 * Displays one photo, whose path arrives in the filePath extra, and lets the user delete it. The
 * image is decoded at a quarter of its size and turned according to its EXIF orientation. Deletion
 * removes the file and every photo table row with that filename, then closes the screen if the
 * file was removed.
 */
package pl.welvilor.smieciarkafoto;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class OnePhotoActivity extends ExtendedActivity {

	/**
	 * Stays "" when no extras arrive. In that case decoding fails, the exception is only printed,
	 * and nothing is shown.
	 */
	private String imgFile = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_one_photo);
		
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			imgFile = extras.getString("filePath");
		}
		
		showImage();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.one_photo, menu);
		return true;
	}

	private void showImage(){
	
	try{
		Bitmap rotatedBitmap = null;
		
		BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 4;
        
     // sprawdzenie orientacji 
        int rotation = 0; 
        int orientation = ExifInterface.ORIENTATION_NORMAL;

        try {
          ExifInterface exif = new ExifInterface(imgFile);
          orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        }
        catch (IOException e) {
          e.printStackTrace();
        }
        // EXIF values 90, 180 and 270 map to the same rotation in degrees. Every other value,
        // including a missing tag, leaves 0.
        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
          rotation = 90;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
          rotation = 180;
        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
          rotation = 270;
        }

        Bitmap icon = BitmapFactory.decodeFile(imgFile, options);
        Matrix matrix = new Matrix();
        matrix.postRotate(rotation);
        
        // A file that cannot be decoded gives a null bitmap. The resulting exception is caught
        // below, which leaves the view empty.
        rotatedBitmap = Bitmap.createBitmap(icon, 0, 0, icon.getWidth(), icon.getHeight(), matrix,
            true);
        
       ImageView imageOne = (ImageView) this.findViewById(R.id.imageOne);		
       imageOne.setImageBitmap(rotatedBitmap);imageOne.setTag(imgFile);
	}
	catch (Exception e) {
		e.printStackTrace();
	}
	
	
	}

	public void deleteImageClick (View view) {
		
		if (deleteImage()) {
			Toast.makeText(this, "Skasowano", Toast.LENGTH_SHORT).show();
			finish();	
		}
		else {
			Toast.makeText(this, "Błąd kasowania", Toast.LENGTH_SHORT).show();
			
		}	
	}
	
	private boolean deleteImage() {
		
		boolean result;
		File imgObj = new File (imgFile);
		// The database rows are removed even when the file delete fails, but the result reports
		// only the file delete.
		result = imgObj.delete();
		deleteImageFromBase();
		return result;
	}

	private int deleteImageFromBase() {
		String where = "filename = ?";
		
		ContentResolver deleter = this.getContentResolver();
		
		// The path is passed as a selection argument, so only rows whose filename equals it
		// exactly are removed.
		int rows = deleter.delete(ProviderMD.PhotoBaseTMD.CONTENT_URI, where, new String[] { imgFile });
		return rows;
		
	}
	

	
	public void sendPicture() {
		startActivity(new Intent(this, SendPhotosToServerActivity.class));
	}
	
	
	public void finishActivity(View v) {
		
		finish();
	
	}
}
