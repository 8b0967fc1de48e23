/*
 * Static view helpers: size a ListView to fit all its rows, show a short toast, hide frame
 * layouts, and toggle a linear layout's visibility. None of them keeps state. Null entries are
 * skipped, and exceptions while changing visibility are logged rather than thrown.
 */
package pl.welvilor.smieciarka.nowe;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Toast;

public class UIUtils 
{
	public UIUtils()	{	}

	public static boolean setListViewHeightBasedOnItems(ListView listView)
	{

	    ListAdapter listAdapter = listView.getAdapter(); 
	    if (listAdapter != null) {
	        int numberOfItems = listAdapter.getCount();

		// Get total height of all items.
	        int totalItemsHeight = 0;
	        for (int itemPos = 0; itemPos < numberOfItems; itemPos++)
	        {
	            // Every row is created and measured without constraints, so each row reports its
	            // natural height and the cost grows with the adapter size.
	            View item = listAdapter.getView(itemPos, null, listView);
	            					item.measure(0, 0);
	            totalItemsHeight += item.getMeasuredHeight();
	        }

		// Get total height of all item dividers.
	        int totalDividersHeight = listView.getDividerHeight() * (numberOfItems - 1);

		// Set list height.
	        ViewGroup.LayoutParams params = listView.getLayoutParams();
	        // Example: three rows of 50 px with a 2 px divider give 150 + 2×2 = 154 px; an empty
	        // adapter gives minus one divider height.
	        params.height = totalItemsHeight + totalDividersHeight;
	        listView.setLayoutParams(params);
	        listView.requestLayout();

	        return true;

	    } else {
	        return false;
	    }

	}
	public static void toast(Context c, String message)
	{
		// A null context is ignored, so callers from detached screens need no check of their own.
		if(c==null)return;
		Toast.makeText(c, message, Toast.LENGTH_SHORT).show();
	}
	public static void hideFrameLayouts(FrameLayout fl[])
	{
		for(int i=0;i<fl.length;i++)
		{
			if(fl[i]!=null)
			{
				try{fl[i].setVisibility(View.GONE);}
				catch(Exception e){Log.e("hideFrameLayouts",e.getMessage());}
			}
		}
	}
	/** shows a hidden layout, hides a visible one */
	public static void switchVisibilityLL(LinearLayout ll)
	{
		if(ll!=null)
			{
			try
				{
					// GONE and INVISIBLE both become VISIBLE, and only VISIBLE becomes GONE, so
					// toggling twice from INVISIBLE ends at GONE.
					if(ll.getVisibility()==View.GONE)
						ll.setVisibility(View.VISIBLE);
					else if(ll.getVisibility()==View.INVISIBLE)
					ll.setVisibility(View.VISIBLE);
				else
					if(ll.getVisibility()==View.VISIBLE)
						ll.setVisibility(View.GONE);
			}
			catch(Exception e){Log.e("hideFrameLayouts",e.getMessage());}
		}
	}
}
