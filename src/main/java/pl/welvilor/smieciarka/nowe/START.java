/*
 * Activity that shows the start layout and has helpers to capture the whole window as a bitmap and
 * show it in a dialog with a title and a message. The ScaleListener inner class multiplies pinch
 * zoom factors together. When a gesture ends with the total below one half, it takes a screenshot
 * and shows it, then resets the factor to 1. onTouchEvent consumes every touch event without
 * passing it on.
 */
package pl.welvilor.smieciarka.nowe;

import android.app.AlertDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;

public class START extends ExtendedActivity
{
	private ScaleGestureDetector mScaleDetector;
    private float mScaleFactor = 1.f;
    private static final String DEBUG_TAG = "motion";   
    
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);
	}

	public Bitmap screenShot(View view) {
	    // The bitmap takes the view's current size, so the view must already be laid out; a zero
	    // width or height makes createBitmap throw.
	    Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bitmap);
	    view.draw(canvas);
	    return bitmap;
	}
	  @SuppressWarnings("deprecation")
	public void showDialogPlain(String title, String message, Bitmap screen)
	  {
		  
	    LayoutInflater inflater = this.getLayoutInflater();
        // The dialog layout is inflated without a parent, because AlertDialog attaches it through
        // setView.
        View  dialogview = inflater.inflate(R.layout.dialog_with_image, null);

  	   TextView mTitle = (TextView) dialogview.findViewById(R.id.tvTitle);
  	   TextView mMessage = (TextView) dialogview.findViewById(R.id.tvMessage);
  	   ImageView mScreenShot = (ImageView) dialogview.findViewById(R.id.ivScreenshot);
        mTitle.setText(title);
        mMessage.setText(message);
        mScreenShot.setImageBitmap(screen);
        new AlertDialog.Builder(this)
                .setView(dialogview).show();
                
}
	
	@Override 	
	public boolean onTouchEvent(MotionEvent event) 
	{
	     return true;
	}
	
	private class ScaleListener 
	    extends ScaleGestureDetector.SimpleOnScaleGestureListener 
	{
	    @Override
	    public boolean onScale(ScaleGestureDetector detector) 
	    {
	        // Factors multiply across one gesture: pinching by 0.8 and then by 0.5 gives 0.4,
	        // which is below the 0.5 threshold checked when the gesture ends.
	        mScaleFactor *= detector.getScaleFactor();
	        return true;
	    }
	    @Override
	    public void onScaleEnd (ScaleGestureDetector detector)	
	    {
	    	if(mScaleFactor<0.5)
	    	{
	    		Log.i(DEBUG_TAG,"take screenshot");
	    		Bitmap bitmap = screenShot(getWindow().getDecorView().getRootView());
	    		showDialogPlain("title", "wyslij blad", bitmap);
	    	}
	    	mScaleFactor=1.f;
	    }
	    
	}
	
	
}
