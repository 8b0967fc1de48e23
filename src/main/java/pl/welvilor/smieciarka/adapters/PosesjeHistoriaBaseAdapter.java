/*
 * Lists a property's history, one row per cursor row. Each row shows an id, a container type, a
 * collected count and an execution time, with a background and three icons set from status
 * columns. newView inflates the history row layout and caches its views in a tagged holder that
 * bindView reuses. Every value is read from `data`, the cursor given to the constructor.
 * setSelectedIndex and moveToSelectedIndex pick the row drawn with a "_clicked" background, and
 * moveToSelectedIndex needs setListView to be called first.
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

public class PosesjeHistoriaBaseAdapter extends CursorAdapter{
     LayoutInflater inflater;
	 ListView lvParent;
	    private Cursor data;
	    private Cursors cursors = new Cursors();
	    /**
	     * -1 means no row is marked; any other value is compared with the bound row's cursor
	     * position.
	     */
	    private int selectedIndex;


		 public PosesjeHistoriaBaseAdapter(Context context, Cursor data) {
			 
	    	 super(context, data);
	    	 
			 inflater = LayoutInflater.from(context);
			 this.data = data;
			 selectedIndex = -1;
		 } 
	 
		 
		 public void setListView(ListView lv){
			 lvParent=lv;
		 }
		 
		 public void newData(){
			 data.requery();
			 notifyDataSetChanged();
		 }
		 
		 public void setSelectedIndex(int idx){
			selectedIndex = idx;
			notifyDataSetChanged();
		 }
		   
		 public void moveToSelectedIndex(int idx){
			selectedIndex = idx;
			notifyDataSetChanged();
			
			// Posted so it runs after the redraw; it leaves two rows above the chosen one, so idx
			// 4 gives setSelection(2).
			lvParent.post(new Runnable(){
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
	  
		 
		 static private class ViewHolderPattern{
			 
			 TextView numer;
			 TextView ulica;
			 TextView ilosc;
			 TextView pojemnosc;
			 ImageView nowy;
			 ImageView photo;
			 ImageView sklad;
			    
		 }
		 		 
		 
	 	 @Override
		 public void bindView(View view, Context context, Cursor cursor) {
			   ViewHolderPattern holder = (ViewHolderPattern)view.getTag();
			   
			   int position = cursor.getPosition();
			   // kolej2 chooses the "new_" backgrounds and czyOk the "_ok" ones, and the selected
			   // row uses the "_clicked" versions.
			   if (this.selectedIndex != -1 && position == this.selectedIndex){
				   if ( checkIfNewKolejnosc()) {
				   	  		// już jest jakaś kolejność nadana
				   	  		if (checkIfOK()) {view.setBackgroundResource(R.drawable.new_record_ok_clicked);}
				   			else {view.setBackgroundResource(R.drawable.new_record_clicked);}			   			
				   }else{	   		
					   if (checkIfOK()) {view.setBackgroundResource(R.drawable.record_ok_clicked);}
					   else {view.setBackgroundResource(R.drawable.record_clicked);}
				   }
			   } else{	   		
				   if ( checkIfNewKolejnosc()) {
				   	  		// już jest jakaś kolejność nadana
				   	  		if (checkIfOK()) {view.setBackgroundResource(R.drawable.new_record_ok);}
				   			else {view.setBackgroundResource(R.drawable.new_record);}			   			
				   }else{	   		
					   if (checkIfOK()) {view.setBackgroundResource(R.drawable.record_ok);}
					   else {view.setBackgroundResource(R.drawable.record);}
				   }
			   } 
				   
				    
			   // The text views are filled in order: FirstText gets _idpos, SecondText
			   // typ_pojemnika, ThirdText ilosc_zabranych and FourthText godz_wyk.
			   holder.numer.setText(cursors.getStringFromCursor(data, "_idpos"));
			   holder.ulica.setText(cursors.getStringFromCursor(data, "typ_pojemnika"));
			   holder.ilosc.setText(cursors.getStringFromCursor(data, "ilosc_zabranych"));
			   holder.pojemnosc.setText(cursors.getStringFromCursor(data, "godz_wyk"));
				    
			   // Starts at 0, but every branch below assigns it. A new order gives a green or red
			   // plus, an OK row gives green_ok without any gps_sent check, and any other row
			   // gives a transparent image.
			   int idDrawable = 0;
			   if (checkIfNewKolejnosc()){
			       	if (checkIfOK()){
			       		idDrawable = R.drawable.green_plus;
					}else{
						idDrawable = R.drawable.red_plus;
				    }
			    }else{
				    if (checkIfOK()){
				    	idDrawable = R.drawable.green_ok;
				    }else {
				    	idDrawable =  android.R.color.transparent;
				    }
				} 
			    holder.nowy.setImageResource(idDrawable);
				    
				    
				// Reset before each check so a recycled view drops the previous row's icon.
				idDrawable = android.R.color.transparent;
				if (checkIfSklad()){
					idDrawable = R.drawable.small_sklad; 
				}
				holder.sklad.setImageResource(idDrawable);
				    
					
				idDrawable = android.R.color.transparent;
				if (checkIfPhoto()){
					idDrawable = R.drawable.small_photo; 
				}
				holder.photo.setImageResource(idDrawable);
				
	 	 }
	 
		 
 
		 @Override
		 public long getItemId(int position) {
			 return position;
		 }
	  
		 
		 @Override
		 public View newView(Context context, Cursor cursor, ViewGroup parent) {
			 
			   View v = inflater.inflate(R.layout.listview_posesje_history, parent, false);
					
			   ViewHolderPattern holder = new ViewHolderPattern();
			  	 
			   holder.numer = (TextView)v.findViewById(R.id.FirstText);
			   holder.ulica = (TextView)v.findViewById(R.id.SecondText);
			   holder.ilosc = (TextView)v.findViewById(R.id.ThirdText);
			   holder.pojemnosc = (TextView)v.findViewById(R.id.FourthText);
			   holder.nowy = (ImageView)v.findViewById(R.id.ivNew);
			   holder.sklad = (ImageView)v.findViewById(R.id.ivSklad);
			   holder.photo = (ImageView)v.findViewById(R.id.ivPhoto);
			   
			   v.setTag(holder);
				 
			   return v;
		   
		 }
	 
		
		 
		 private boolean checkIfOK(){
		     return cursors.getStringFromCursor(data, "czyOk").equals("1");
		 }
		 
		 private boolean checkIfSklad(){
			 // The storage icon depends only on id_kursu being non-null, so an empty string still
			 // shows it.
			 String temp = cursors.getStringFromCursor(data, "id_kursu");
			 if (temp != null){
				 return true;
			 }else{
				 return false;
			 }
		 }
		 
		 @SuppressLint("NewApi")
		 private boolean checkIfNewKolejnosc(){
			 boolean res = false;
			 
			 // A null kolej2 leaves the result false.
			 String kolejnoscType = cursors.getStringFromCursor(data, "kolej2");
			 if (kolejnoscType != null){
				 res = kolejnoscType.equals("1");
			 }
			 
			 return res;
		 }
	 
		 private boolean checkIfPhoto(){
		     // Only a positive photos_cnt shows the photo icon.
		     return cursors.getIntFromCursor(data, "photos_cnt") > 0;
		 }
		 
    }
