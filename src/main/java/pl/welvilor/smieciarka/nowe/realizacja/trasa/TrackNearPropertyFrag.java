package pl.welvilor.smieciarka.nowe.realizacja.trasa;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.adapters.NearPropertyAdapter;
import pl.welvilor.smieciarka.provider.ProviderMD;

/**
 * List of the current list's properties ordered by distance from the last GPS fix; loader 0
 * restarts on every new position.
 */
public class TrackNearPropertyFrag extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
  // This is the Adapter being used to display the list's data.
 NearPropertyAdapter mAdapter;
 private Cursors cursors = new Cursors();
 
 TrackInterface tInterface;
 String numerListy = "";
 /**
  * Until newPositionFound is called the distances are measured from latitude 0, longitude 0.
  */
 private Double GPScurrentLat = 0.0;
 private Double GPScurrentLong = 0.0;
  
 /**
  * Track whether the list is *not* currently showing (false)
  * or is showing (true) - for view hiding animation
  */
 boolean mListShown;
 
 /**
  * Container for a progress indicator for slow loads
  */
 View mProgressContainer;
 
 /**
  * Container for the list UI
  */
 View mListContainer;
  
 /**
  * Control whether the list or the progress indicator is shown
  * @param show true to show the list UI, false to show the progress indicator instead
  * @param animate false if you don't want your UI to animate to the visible state
  */
 public void setListShown(boolean show, boolean animate) {
     if (mListShown == show) {
         return;
     }
     mListShown = show;
     if (show) {
         if(animate)
         {
             mProgressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
             mListContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
         }
         mProgressContainer.setVisibility(View.GONE);
         mListContainer.setVisibility(View.VISIBLE);
     } else {
         if(animate)
         {
             mProgressContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_in));
             mListContainer.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
         }
 
         mProgressContainer.setVisibility(View.VISIBLE);
         mListContainer.setVisibility(View.INVISIBLE);
     }
 }
 
 /**
  * Control whether the list or the progress indicator is shown,
  * with animation. To prevent animation, use
  * {@link #setListShownNoAnimation(boolean)}
  * 
  * @param show true to show the list UI, false to show the progress indicator instead
  */
 public void setListShown(boolean show) {
     setListShown(show, true);
 }
 
 /**
  * Like {@link #setListShown(boolean)}, but without animation
  */
 public void setListShownNoAnimation(boolean show) {
     setListShown(show, false);
 }
 
 @Override
 public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	  View view = inflater.inflate(R.layout.listfragment_clean, container, false);
	  // id that ListFragment uses internally for its empty view
	  view.findViewById(R.id.internalEmpty).setId(16711681); 
	  
	  View listTemplate = view.findViewById(R.id.listContainer);
	  mListContainer = listTemplate;
	  
	  listTemplate = view.findViewById(R.id.progressContainer);
	  mProgressContainer = listTemplate;
	  
	  mListShown = true;

	  return view;
 }

 @Override
 public void onActivityCreated(Bundle savedInstanceState) {
     super.onActivityCreated(savedInstanceState);
     
     // Throws ClassCastException if the host activity does not implement TrackInterface.
     tInterface = (TrackInterface)getActivity();

 	// list number passed by the starting activity
 	Bundle extras = getActivity().getIntent().getExtras();
 	if (extras != null) {
 		numerListy = extras.getString("numerListy");
 	}
 	
 	Log.i("GPS","start fragment:"+numerListy);
 	
 	// Retrieve a cursor to our data
 	String[] sortOrderArray = {"0", "0", "0", "0", "0"};
     Cursor myNewCur = getActivity().getContentResolver().query(
    		 ProviderMD.PosesjeTMD.CONTENT_URI_DISTANCES, null, null, sortOrderArray, "distance");
 
     mAdapter = new NearPropertyAdapter(getActivity(),
     		myNewCur, 0);
     		 
     setListAdapter(mAdapter);
 
     // Start out with a progress indicator.
     setListShown(false);
 
     // Prepare the loader.  Either re-connect with an existing one,
     // or start a new one.
     getLoaderManager().initLoader(0, null, this);
 }

 public Loader<Cursor> onCreateLoader(int id, Bundle args) {
	 Log.i("GPS","loader created");
	 Uri baseUri;
	 baseUri = ProviderMD.PosesjeTMD.CONTENT_URI_DISTANCES;
	 
	 Double myLat = GPScurrentLat;
	 Double myLon = GPScurrentLong;
	  
	 double myLonCos = Math.cos(deg2rad(myLon));
	 double myLonSin = Math.sin(deg2rad(myLon));
	 double myLatFiCos = Math.cos(deg2rad(myLat));
	 double myLatFiSin = Math.sin(deg2rad(myLat));
	 
	 // the distances URI takes the position's trig values and the list number as selection args
	 String[] sortOrderArray = {Double.toString(myLonCos), Double.toString(myLatFiCos), Double.toString(myLatFiSin), Double.toString(myLonSin), 
			 numerListy};
	 
     CursorLoader myCurLoader = new CursorLoader(getActivity(), baseUri, 
              null, null, sortOrderArray, null);
     return myCurLoader;
 }
 
 public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
     mAdapter.swapCursor(data);
     
     // The list should now be shown.
     if (isResumed()) {
         setListShown(true);
     } else {
         setListShownNoAnimation(true);
     }
   
 }

 public void onLoaderReset(Loader<Cursor> loader) {
     mAdapter.swapCursor(null);
 }
 
 public void newPositionFound(double curPosLat, double curPosLon) {
	Log.i("GPS","new position found");
	GPScurrentLat = curPosLat;
	GPScurrentLong = curPosLon;
 	// Each fix restarts the query, so the list is reordered from the new position.
 	getLoaderManager().restartLoader(0, null, this);
 }
  
 @Override
 public void onListItemClick(ListView l, View v, int position, long id) {	 
	 //zaznaczanie itema listy
	 mAdapter.setSelectedIndex(position);
     mAdapter.getCursor().moveToPosition(position);
     nearPropertyClick();
 }

private void nearPropertyClick() {
	 String mID = cursors.getStringFromCursor(mAdapter.getCursor(), "_id");
	 
	 tInterface.nearPropertyWasClicked(mID);
}

/**
 * For example, 180 degrees gives pi radians.
 */
public static double deg2rad(double deg) {
	 double rad = deg * Math.PI / 180;
	 return rad;
	}

}
