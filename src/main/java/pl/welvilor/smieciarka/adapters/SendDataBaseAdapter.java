/*
 * Lists one row per cursor record with data_listy, miastos, rejon and nr_listy, a countSent/counts
 * pair and a checkbox. Every column read in bindView goes through the constructor cursor, also
 * used by getCount and newData. selectedIndex is stored by the setters but not read by bindView.
 * moveToSelectedIndex scrolls the ListView given to setListView. The count text turns red when
 * countSent parses to a number above zero.
 */
package pl.welvilor.smieciarka.adapters;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.TextView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.Errors;
import pl.welvilor.smieciarka.R;

public class SendDataBaseAdapter extends CursorAdapter  {

	private Errors errors = new Errors();
	private Cursors cursors = new Cursors();
	private Cursor data;
	private int selectedIndex;
	ListView lvParent;
	
    LayoutInflater inflater;
    
    public SendDataBaseAdapter(Context context, Cursor c) {
        super(context, c);
        inflater = LayoutInflater.from(context);
        data = c;
        selectedIndex = -1;
    }

	public void setListView(ListView lvParent){
		this.lvParent = lvParent;
	}
	
    public void newData() {
		data.requery();
		notifyDataSetChanged();
	}

    public void setSelectedIndex(int id){
    	selectedIndex = id;
    	notifyDataSetChanged();
    }
    
    /**
     * Posts the scroll so it runs after the data change is handled. Passing selectedIndex - 2 puts
     * the chosen row two rows below the top, and lvParent must already be set through setListView.
     */
    public void moveToSelectedIndex(int id){
    	selectedIndex = id;
    	notifyDataSetChanged();
    	
		lvParent.post(new Runnable() {
			@Override 
			public void run() {
				lvParent.setSelection(selectedIndex-2);
			}
		});
    }	
	    
	@Override
	public int getCount() {
		return data.getCount();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public void bindView(View v, Context context, Cursor c) {
		
		ViewHolderPattern holder = (ViewHolderPattern) v.getTag();
		
		// The raw strings are kept for the label, so the text shows them as read even when parsing
		// fails.
		String scount = cursors.getStringFromCursor(data, "countSent");
    	final String counts = cursors.getStringFromCursor(data, "counts");
		int countSent;
    	// Any parse failure, including null or non-numeric text, counts as 0 and leaves the text
    	// black.
    	try{
			countSent = Integer.parseInt(scount);
		}catch(Exception ex){
			holder.ilosc.setTextColor(Color.BLACK);
			countSent = 0;
		}
		if(countSent>0){
			holder.ilosc.setTextColor(Color.RED);
		}else{
			holder.ilosc.setTextColor(Color.BLACK);
		}
			    	
	    // For example, countSent "3" and counts "10" show "3/10" in red, while "0" and "10" show
	    // "0/10" in black.
	    String fscount = scount + "/" + counts;
		
		holder.data.setText		(cursors.getStringFromCursor(data, "data_listy"));
		holder.miasto.setText	(cursors.getStringFromCursor(data, "miastos"));
		holder.rejon.setText	(cursors.getStringFromCursor(data, "rejon"));
		holder.nrlisty.setText  (cursors.getStringFromCursor(data, "nr_listy"));
		holder.ilosc.setText  	(fscount);
		// The checkbox is set from the cursor on every bind, so a recycled row does not keep
		// another row's tick.
		holder.tak.setChecked	(toBool(cursors.getStringFromCursor(data, "checked")));
	}
	
	/**
	 * null and "0" mean unchecked; any other text, such as "1", means checked.
	 */
	private boolean toBool(String val){
		return (val != null && !val.equals("0"));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.listview_5checkbox, parent, false);
		
		// Each widget is looked up once per inflated row and kept in the tag for bindView to
		// reuse.
		ViewHolderPattern holder = new ViewHolderPattern();
		holder.data 	= 	(TextView) 	view.findViewById(R.id.FirstText);
		holder.miasto 	= 	(TextView) 	view.findViewById(R.id.SecondText);
		holder.rejon 	= 	(TextView) 	view.findViewById(R.id.ThirdText);
		holder.nrlisty 	= 	(TextView) 	view.findViewById(R.id.FourthText);
		holder.ilosc 	= 	(TextView) 	view.findViewById(R.id.FifthText);
		holder.tak 		= 	(CheckBox)	view.findViewById(R.id.checkBox);
		view.setTag(holder);
		
		return view;
	}

	private class ViewHolderPattern{

		TextView data;
		TextView miasto;
		TextView rejon;
		TextView nrlisty;
		TextView ilosc;
		CheckBox tak;
	}
	

}
