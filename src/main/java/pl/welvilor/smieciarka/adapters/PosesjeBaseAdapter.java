/*
 * Shows the property list for a route, binding each cursor row into a row with a number, a
 * container name, counts and three status icons. newView inflates the row and caches its views in
 * a tagged holder. From settings.getControlCompanies() it also sets showIloscMax, which bindView
 * reads, so binding depends on newView having run for at least one row. Every value comes from
 * `data`, the constructor's cursor, through the check helpers. setSelectedIndex or
 * moveToSelectedIndex switches one row to its "_clicked" background, and setListView must be
 * called before moveToSelectedIndex.
 */
package pl.welvilor.smieciarka.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.Errors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.Settings;

public  class PosesjeBaseAdapter extends CursorAdapter{
     LayoutInflater inflater;
	 ListView lvParent;
	    private Cursor data;
	    private Cursors cursors = new Cursors();
	    private int selectedIndex;
	    
	    /**
	     * Given the adapter's context in the constructor, before newView reads the company-control
	     * setting from it.
	     */
	    private Settings settings = new Settings();
	    private Errors errors = new Errors();
	    
	    /**
	     * Shared by all rows: the most recent newView call sets it, and bindView uses it to decide
	     * whether the maximum count is shown.
	     */
	    private boolean showIloscMax = false;

	    
		 public PosesjeBaseAdapter(Context context, Cursor data) {
			 
			super(context, data);
			
			inflater = LayoutInflater.from(context);
			this.data = data;
			selectedIndex = -1;
			settings.setContext(context);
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
			
			// Runs after the redraw and leaves two rows above the chosen one, so idx 7 gives
			// setSelection(5).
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
			 TextView os_nie_seg;
			 TextView pojemnosc;
			 TextView ilosc;
			 TextView ilosc_max;
			 ImageView nowy;
			 ImageView photo;
			 ImageView sklad;
			    
		 }
		
		 
	 	 @Override
		 public void bindView(View view, Context context, Cursor cursor) {
			   ViewHolderPattern holder = (ViewHolderPattern)view.getTag();
			   
			   int position = cursor.getPosition();
			   // Three flags, kolej2, oznacz_do_zabr and czyOk, pick one of eight backgrounds per
			   // selection state. The "oznacz_" drawables follow oznacz_do_zabr, "new_" follows
			   // kolej2, "_ok" follows czyOk, and "_clicked" marks the selected row.
			   if (this.selectedIndex != -1 && position == this.selectedIndex){
				   if ( checkIfNewKolejnosc()) {
					   if (checkIfOznaczDoZabrania()){
						   if (checkIfOK()) {view.setBackgroundResource(R.drawable.oznacz_new_record_ok_clicked);}
						   else {view.setBackgroundResource(R.drawable.oznacz_new_record_clicked);}
					   }else{
					   	  if (checkIfOK()) {view.setBackgroundResource(R.drawable.new_record_ok_clicked);}
					   	  else {view.setBackgroundResource(R.drawable.new_record_clicked);}
					   }

				   }else{	   		
					   if (checkIfOznaczDoZabrania()){
						   if (checkIfOK()) {view.setBackgroundResource(R.drawable.oznacz_record_ok_clicked);}
						   else {view.setBackgroundResource(R.drawable.oznacz_record_clicked);}
					   }else{	   		   
					       if (checkIfOK()) {view.setBackgroundResource(R.drawable.record_ok_clicked);}
					       else {view.setBackgroundResource(R.drawable.record_clicked);}
					   }
				   }
				} else{	   		
				   if ( checkIfNewKolejnosc()) {
					   if (checkIfOznaczDoZabrania()){
						   if (checkIfOK()) {view.setBackgroundResource(R.drawable.oznacz_new_record_ok);}
					   	   else {view.setBackgroundResource(R.drawable.oznacz_new_record);}
					   }else{
						   if (checkIfOK()) {view.setBackgroundResource(R.drawable.new_record_ok);}
			               else {view.setBackgroundResource(R.drawable.new_record);}
					   }
				   }else{	   		
					   if (checkIfOznaczDoZabrania()){
						   if (checkIfOK()) {
							   view.setBackgroundResource(R.drawable.oznacz_record_ok);						  
						   }else {
							   view.setBackgroundResource(R.drawable.oznacz_record);
						   }
					   }else{
						   if (checkIfOK()) {
							  view.setBackgroundResource(R.drawable.record_ok);						  
						   }else {
							  view.setBackgroundResource(R.drawable.record);
						   }
					   }
				   }
			   } 
			   
			   // The number turns red when the four dis_ columns sum above zero, for example
			   // dis_bc 1 and the rest 0, and is black otherwise. Setting the colour on every bind
			   // clears a red left on a recycled view.
			   int nonSegregColor = Color.BLACK;
			   if ( checkIfDisorder() ){
			        nonSegregColor = Color.RED;
			   }
			   holder.numer.setTextColor(nonSegregColor);
				   
			   holder.numer.setText(cursors.getStringFromCursor(data, "nr"));
			   holder.os_nie_seg.setText(cursors.getStringFromCursor(data, "os_nie_seg"));
			   String pojemnoscTxt = cursors.getStringFromCursor(data, "pojemnosc");
			   // The raw pojemnosc code is used only to build the fallback text passed to
			   // errors.defaultStr together with the poj_slow dictionary name; code 120 gives
			   // "brak w słowniku(120)".
			   pojemnoscTxt = errors.defaultStr(cursors.getStringFromCursor(data, "poj_slow"), "brak w słowniku(" + pojemnoscTxt + ")");
			   holder.pojemnosc.setText(pojemnoscTxt);
			   holder.ilosc.setText(cursors.getStringFromCursor(data, "ilosc_zabranych"));
			   // The maximum count shows only when company control is on and niezam is "1".
			   // INVISIBLE keeps the field's space in the row, unlike the GONE set in newView.
			   if ( (showIloscMax) && (checkIfNiezamieszkale()) ){	
				   holder.ilosc_max.setVisibility(View.VISIBLE);
				   holder.ilosc_max.setText(cursors.getStringFromCursor(data, "ilosc_max"));
				}else{
				   holder.ilosc_max.setVisibility(View.INVISIBLE);
			    }		   
			   			   
			   // Order icon: a new order gives a green or red plus depending on czyOk. An OK row
			   // without a new order shows green_ok once gps_sent is "1" and orange_ok before
			   // that. Any other row stays transparent.
			   int idDrawable = android.R.color.transparent;
			   if ( checkIfNewKolejnosc() ){
			       	if ( checkIfOK() ){
					    idDrawable = R.drawable.green_plus;
				    }else{
					    idDrawable = R.drawable.red_plus;
				    }
			   }else{
			       if ( checkIfOK() ){
					    if (checkIfSent()) {
						   idDrawable = R.drawable.green_ok;
					    }else {
						   idDrawable = R.drawable.orange_ok;
					    }
				    }
			   } 
			   holder.nowy.setImageResource(idDrawable);
				   
			   // Reset before each check so a recycled view does not keep the previous row's icon.
			   idDrawable = android.R.color.transparent;
			   if (checkIfSklad() ){
				   idDrawable = R.drawable.small_sklad;
			   }
			   holder.sklad.setImageResource(idDrawable);
				   
			   idDrawable = android.R.color.transparent;
			   if ( checkIfPhoto() ){
				   idDrawable = R.drawable.small_photo ;
			   }
			   holder.photo.setImageResource(idDrawable);
	 	 }
	 
		
		 @Override
		 public long getItemId(int position) {
			 return position;
		 }
	  
		
		 @Override
		 public View newView(Context context, Cursor cursor, ViewGroup parent) {
			 
			   View v = inflater.inflate(R.layout.listview_posesje, parent, false);
					
			   ViewHolderPattern holder = new ViewHolderPattern();
			   holder.numer = (TextView)v.findViewById(R.id.FirstText);
		       holder.os_nie_seg = (TextView)v.findViewById(R.id.OsNieSegText);
			   holder.pojemnosc = (TextView)v.findViewById(R.id.SecondText);
			   holder.ilosc = (TextView)v.findViewById(R.id.ThirdText);
			   holder.ilosc_max = (TextView)v.findViewById(R.id.FourthText);
			   holder.nowy = (ImageView)v.findViewById(R.id.ivNew);
			   holder.sklad = (ImageView)v.findViewById(R.id.ivSklad);
			   holder.photo = (ImageView)v.findViewById(R.id.ivPhoto);
			    
			   // The setting is read on each inflate, and the flag it sets also steers every later
			   // bindView.
			   if (settings.getControlCompanies()) {
			       holder.ilosc_max.setVisibility(View.VISIBLE);
			       showIloscMax = true;
			   }else{
			       holder.ilosc_max.setVisibility(View.GONE);  // ilosc_max staje sie niewidzialny
			       showIloscMax = false;
			   }  
			  
			   v.setTag(holder);
				 
			   return v;
		   
		 }
	 
		 
		 private boolean checkIfOK(){
		     return cursors.getStringFromCursor(data, "czyOk").equals("1");
		 }

		 private boolean checkIfOznaczDoZabrania(){
		     return cursors.getStringFromCursor(data, "oznacz_do_zabr").equals("1");
		 }
		 
		 private boolean checkIfNiezamieszkale(){
			 return cursors.getStringFromCursor(data, "niezam").equals("1");
		 }
		 
		 private boolean checkIfSent(){
		     return cursors.getStringFromCursor(data, "gps_sent").equals("1");
		 }

		 private boolean checkIfSklad(){
		     // Any non-empty id_kursu2 shows the storage icon.
		     return !cursors.getStringFromCursor(data, "id_kursu2").equals("");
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
		     return cursors.getIntFromCursor(data, "photos_cnt") > 0;
		 }
		 
		 private boolean checkIfDisorder() {
			 // Sums four dis_ integer columns; any positive total counts, for example 0+2+0+0.
			 int sum = cursors.getIntFromCursor(data, "dis_ba") + cursors.getIntFromCursor(data, "dis_bc")
					 + cursors.getIntFromCursor(data, "dis_bt")  + cursors.getIntFromCursor(data, "dis_bs");
		     return sum > 0;
		 }
   }
