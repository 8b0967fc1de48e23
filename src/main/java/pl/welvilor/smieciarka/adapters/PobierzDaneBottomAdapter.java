/*
 * Shows downloaded lists, one row per cursor row, in a five-text row layout with a status icon.
 * The constructor keeps the cursor in `data`, and bindView reads every value from that field, so
 * it relies on `data` being the cursor CursorAdapter has moved to the row being bound. newData
 * requeries and redraws the list. moveToSelectedIndex also scrolls the ListView handed in through
 * setListView, so that call must come first. isEnabled reports each row as disabled, so rows
 * cannot be clicked or selected.
 */
package pl.welvilor.smieciarka.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;

public  class PobierzDaneBottomAdapter extends CursorAdapter{
     LayoutInflater inflater;
	 ListView lvParent;
	    private Cursor data;
	    private Cursors cursors = new Cursors();
	    /**
	     * -1 means no row is chosen; in this adapter the value only drives the scroll in
	     * moveToSelectedIndex.
	     */
	    private int selectedIndex;

	    
		 public PobierzDaneBottomAdapter(Context context, Cursor data) {
			 
			super(context, data);
			
			inflater = LayoutInflater.from(context);
			this.data = data;
			selectedIndex = -1;
			
		 } 
		 
		 public void setListView(ListView lv){
			 lvParent=lv;
		 }
		 
		 public void setSelectedIndex(int idx){
			selectedIndex = idx;
			notifyDataSetChanged();
		 }
		 
		 public void newData(){
			 data.requery();
			 notifyDataSetChanged();
		 }
		   
		 public void moveToSelectedIndex(int idx){
			selectedIndex = idx;
			notifyDataSetChanged();
			
			// Posted so the scroll runs after the list has handled the change notice. It leaves
			// two rows above the chosen one: idx 5 calls setSelection(3), and idx 0 to 2 leaves
			// the scroll position as it is.
			lvParent.post(new Runnable(){
			     @Override 
			     public void run() {
			    	 if (selectedIndex > 2){
			    		 lvParent.setSelection(selectedIndex-2);
			    	 }
			     }		
			});
		}
	 
		 @Override
		 public int getCount() {
	        return data.getCount();
		 }
	  
		 static private class ViewHolderPattern{
			 
			 TextView data_wyk;
			 TextView miasto;
			 TextView rejon;
			 TextView ilosc;
			 TextView numer;
			 ImageView frakcja;
		    
		 }
		
		 
	 	 @Override
	     @SuppressLint("NewApi")
		 public void bindView(View view, Context context, Cursor cursor) {
			 // An exception from any lookup below is caught and dropped, so the row keeps whatever
			 // was set before the failure.
			 try{
			     // A new holder and fresh findViewById lookups are made on every bind, because
			     // newView sets no tag to reuse.
			     ViewHolderPattern holder = new ViewHolderPattern();
			     holder.data_wyk = (TextView)view.findViewById(R.id.FirstText);
			     holder.miasto = (TextView)view.findViewById(R.id.SecondText);
			     holder.ilosc = (TextView)view.findViewById(R.id.ThirdText);
			     holder.rejon = (TextView)view.findViewById(R.id.FourthText);
			     holder.numer = (TextView)view.findViewById(R.id.FifthText);
			     holder.frakcja = (ImageView)view.findViewById(R.id.ivType);
			     
			     holder.data_wyk.setText(cursors.getStringFromCursor(data, "data_listy"));
			     holder.ilosc.setText( cursors.getStringFromCursor(data, "counts") );
			     holder.numer.setText(   cursors.getStringFromCursor(data, "nr_listy") );
			     holder.rejon.setText(    cursors.getStringFromCursor(data, "rejon") );
			     String miastoTxt = cursors.getStringFromCursor(data, "miastos");
			     // An empty city value shows as a dashed placeholder instead of a blank field.
			     holder.miasto.setText(miastoTxt.isEmpty() ? "------" : miastoTxt);
			     
			    // Two flags pick one of four icons: czysegreg equal to "1" chooses the green set,
			    // otherwise the red set, and zatwierdz equal to "zatwierdzono" chooses the "_ok"
			    // variant.
			    int frakcja = R.drawable.nieseg_red;
			    if ( checkIfSegregowane() ){
			    	if (checkIfZatwierdzone()){
			    		frakcja = R.drawable.seg_green_ok;
			    	}else{
			    		frakcja = R.drawable.seg_green;
			    	}
			    }else{ // jesli nie jest segregowane
			    	if (checkIfZatwierdzone()){
			    		frakcja = R.drawable.nieseg_red_ok;
			    	}else{
			    		frakcja = R.drawable.nieseg_red;
			    	}
			    } 
			    holder.frakcja.setImageResource(frakcja);
			
			    
	            
			 }catch (Exception e){ 

			 }
		 }
 

		 
		 @Override
		 public long getItemId(int position) {
			 // Ids are row positions, not database keys.
			 return position;
		 }
	  
		 
		 @Override
		 public View newView(Context context, Cursor cursor, ViewGroup parent) {		 
			 return inflater.inflate(R.layout.listview_row5col, parent, false);
		 }
	 
		 
		 private boolean checkIfSegregowane() {
			 return cursors.getStringFromCursor(data, "czysegreg").equals("1");
		 }
		 
		 private boolean checkIfZatwierdzone() {
			 boolean res = false;
			 
			 String statusList = cursors.getStringFromCursor(data, "zatwierdz");
			 if (statusList.equals("zatwierdzono")){
				 res = true;
			 }
			 
			 return res;
		 }
	 
		 @Override
		 public boolean isEnabled(int position) {
			 return false;
		 }

		
	 	 
    }
