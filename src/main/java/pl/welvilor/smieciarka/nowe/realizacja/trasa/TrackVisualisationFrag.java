/*
 * Draws a row of route segments for the current list: one query returns grouped rows, and each row
 * adds a coloured line or a dump icon to the llContainer layout, between a start circle and,
 * sometimes, an end arrow. Segment and dump views carry tag data that their click listeners read
 * to open a plain dialog through the hosting activity's TrackInterface. Drawing needs the
 * fragment's view to exist, so it first runs from onActivityCreated. Views with endless pulse
 * animations are kept in ImageViewsList so that redrawVisualisation can stop them before it
 * rebuilds the row.
 */
package pl.welvilor.smieciarka.nowe.realizacja.trasa;

import android.app.Fragment;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class TrackVisualisationFrag extends Fragment {
	
	/**
	 * Set by casting the host activity, so that activity must implement TrackInterface or
	 * onActivityCreated throws ClassCastException.
	 */
	TrackInterface tInterface;
	String numerListy;
	private Cursors cursors = new Cursors();
	/**
	 * Holds only the views given a repeating pulse animation, so redrawVisualisation knows which
	 * animations to clear.
	 */
	private List<ImageView> ImageViewsList = new ArrayList<ImageView>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_track_visualisation, container, false);
		

		 return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
	    tInterface = (TrackInterface)getActivity();
	    
	    // list number passed by the starting activity
	 	Bundle extras = getActivity().getIntent().getExtras();
	 	if (extras != null) {
	 		numerListy = extras.getString("numerListy");
	 	}

	    
        //dodaj diagram
        drawVisualisation();
        
	}
	
	/**
	 * Clears every stored animation, empties the container and draws again from a fresh query;
	 * getView() must be non-null, so call it only while the fragment's view exists.
	 */
	public void redrawVisualisation(){
		
		//stop animations
		for(int i=0;i<ImageViewsList.size();i++){
			ImageViewsList.get(i).clearAnimation();
		}
		ImageViewsList.clear();
		
		//removeViews
		LinearLayout im = (LinearLayout) getView().findViewById(R.id.llContainer);
		im.removeAllViews();
		
		//draw
		drawVisualisation();

    }
	
	
	private void drawVisualisation(){
		// Retrieve a cursor to our data
    	String[] elementsArray = {numerListy, numerListy, numerListy, numerListy};
    	// The list number goes in four times as selection arguments with no selection string, so
    	// the provider behind this URI must use all four.
    	Cursor myCursor =  getActivity().getContentResolver().query(ProviderMD.PosesjeTMD.CONTENT_URI_WITH_SKLAD_GROUP, null, null,
    			elementsArray, null);
		
		int trackCount=1;
		// Becomes true only once a blue line is added, and only then is the end arrow drawn.
		boolean firstTrack=false;
	    
	    // Leaves the cursor before the first row so the while loop's moveToNext visits the first
	    // row; an empty result draws only the start circle.
	    myCursor.moveToFirst();
		myCursor.moveToPrevious();

		addStartLayout(); 

       while (myCursor.moveToNext()) {
       	String czySklad = cursors.getStringFromCursor(myCursor, "czy_sklad");
       	String nrKursy = cursors.getStringFromCursor(myCursor, "kurs_id_for_order");
       	String czyOk = cursors.getStringFromCursor(myCursor, "czyOk");
       	String c = cursors.getStringFromCursor(myCursor, "count_all");
       	
         if(czySklad.equals("0"))
         {
        	// Rows whose kurs_id_for_order equals this literal marker are either a finished-course
        	// end (czyOk 1 or -1) or a blue to-do line; any other value draws a green line.
        	if(nrKursy.equals("zzzzzzzzzzzzzzzzzzzz"))
        	{
        		if(czyOk.equals("1")||czyOk.equals("-1"))//koniec kursu
        		{
        			addTrackLayoutAnimated(R.drawable.orange_line);
        			trackCount=addNewDumpLayout(trackCount);
        		}else{
               		 addTrackLayout(R.drawable.blue_line, c, trackCount);
               		 firstTrack=true;
        		}
        	}else{
        		addTrackLayout(R.drawable.green_line, c, trackCount);
        	}
         }
         else
         {
             // The ulica column is read here as the amount shown as weight in the dump dialog.
             String godzwyk = cursors.getStringFromCursor(myCursor, "godz_wyk");
             String iloscwtrasie = cursors.getStringFromCursor(myCursor, "ulica");
         	trackCount=addDumpLayout(godzwyk, iloscwtrasie, trackCount);
         }
       }
       
       if (firstTrack)
    	   addEndLayout();
       
		//clean up
		myCursor.close();
        
	}
	
	/**
	 * Adds the fixed 30x30 start circle; drawVisualisation calls it before any row, so it always
	 * comes first.
	 */
	private void addStartLayout(){
		LinearLayout im = (LinearLayout) getView().findViewById(R.id.llContainer);
		LinearLayout color = new LinearLayout(getActivity());
		color.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		Drawable circle = getResources().getDrawable(R.drawable.green_start_circle);
			color.setBackground(circle);
			color.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams imlp = new LinearLayout.LayoutParams(30, 30);
       		imlp.setMargins(10, 35, 0, 0);
       		color.setLayoutParams(imlp);
		im.addView(color);
    }
	
	private void addEndLayout(){
		LinearLayout im = (LinearLayout) getView().findViewById(R.id.llContainer);
		ImageView color = new ImageView(getActivity());
			color.setImageResource(R.drawable.blue_end_arrow);
			LinearLayout.LayoutParams imlp = new LinearLayout.LayoutParams(15, 30);
       		imlp.setMargins(0, 35, 10, 0);
       		color.setLayoutParams(imlp);
		im.addView(color);
    }
	
	/**
	 * The counter and count text live in view tags rather than the listener, so one listener reads
	 * whichever view was tapped.
	 */
	private void addTrackLayout(int selector, String counttoplan, final int trackCount){
		LinearLayout im = (LinearLayout) getView().findViewById(R.id.llContainer);
		ImageView color = new ImageView(getActivity());
			color.setImageResource(selector);
			color.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			//(width, height, weight)
			LinearLayout.LayoutParams imlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100, 1);
       		color.setLayoutParams(imlp);
		im.addView(color);
		
		// Only blue to-do segments get the suffix, so their dialog reads as a count still to do.
		if (selector == R.drawable.blue_line){
			counttoplan += " do zrobienia";
		}
		
		color.setTag(R.id.ivCountAllTAG, counttoplan);
		color.setTag(R.id.ivPartCounterTAG, trackCount);
		
		color.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String msg = "Posesji:"+v.getTag(R.id.ivCountAllTAG).toString();
				String trackCount = v.getTag(R.id.ivPartCounterTAG).toString();
				
				tInterface.showDialogPlain("ODCINEK "+trackCount,msg);
			
			}
			
		});
    }
	
	/**
	 * Pulsing variant of a segment line with no tags or click listener.
	 */
	private void addTrackLayoutAnimated(int selector){
		LinearLayout im = (LinearLayout) getView().findViewById(R.id.llContainer);
		ImageView color = new ImageView(getActivity());
			color.setImageResource(selector);
			color.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			//(width, height, weight)
			LinearLayout.LayoutParams imlp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 100, 1);
       		color.setLayoutParams(imlp);
		im.addView(color);
		
		// Fades between full and half opacity over 1000 ms, reversing forever until clearAnimation
		// is called.
		final Animation animation = new AlphaAnimation(1, (float) 0.5);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setDuration(1000);
        color.startAnimation(animation);
        
        ImageViewsList.add(color);
		
    }
	
	/**
	 * Returns trackCount + 1, so lines drawn after this dump belong to the next part.
	 */
	private int addDumpLayout(String godz, String iloscwtrasie, final int trackCount){
		LinearLayout im = (LinearLayout) getView().findViewById(R.id.llContainer);
		ImageView color = new ImageView(getActivity());
			color.setImageResource(R.drawable.icon_dump);
			LinearLayout.LayoutParams imlp = new LinearLayout.LayoutParams(70, 70);
       		imlp.setMargins(0, 15, 2, 0);
       		color.setLayoutParams(imlp);
		im.addView(color);
		
		color.setTag(R.id.ivTimeTAG, godz);//godzina
		color.setTag(R.id.ivWeightTAG, iloscwtrasie);//waga
		color.setTag(R.id.ivPartCounterTAG, trackCount);
		
		color.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				String msg = "godzina:"+v.getTag(R.id.ivTimeTAG).toString()+"\n"
				+"waga:"+v.getTag(R.id.ivWeightTAG).toString();
				String trackCount = v.getTag(R.id.ivPartCounterTAG).toString();
				
				tInterface.showDialogPlain("SKŁADOWANIE "+trackCount,msg);
			
			}
			
		});
		
		return trackCount+1;
    }
	
	/**
	 * Pulsing dump icon used after a finished-course row; like addDumpLayout it advances the part
	 * counter, but it has no click listener.
	 */
	private int addNewDumpLayout(int trackCount){
		LinearLayout im = (LinearLayout) getView().findViewById(R.id.llContainer);
		ImageView color = new ImageView(getActivity());
			color.setImageResource(R.drawable.icon_dump_add);
			LinearLayout.LayoutParams imlp = new LinearLayout.LayoutParams(93, 76);
       		imlp.setMargins(0, 12, 2, 0);
       		color.setLayoutParams(imlp);
		im.addView(color);
		
		final Animation animation = new AlphaAnimation(1, (float) 0.5);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        animation.setDuration(1000);
        color.startAnimation(animation);
        
        ImageViewsList.add(color);
        
        return trackCount+1;
    }

}
