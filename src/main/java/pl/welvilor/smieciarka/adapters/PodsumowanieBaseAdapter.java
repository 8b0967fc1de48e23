/*
 * Shows a route summary list, one row per cursor row, where each row's background, three status
 * icons and an extra info strip depend on flag columns of the current row. newView inflates the
 * row and caches its child views in a holder stored as the view tag. bindView fetches that holder
 * and reads every value through `data`, the cursor given to the constructor, via the check
 * helpers. selectedIndex, set by setSelectedIndex or moveToSelectedIndex, marks one row with the
 * "_clicked" backgrounds. setListView must be called before moveToSelectedIndex, which posts a
 * scroll on that list.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;

public  class PodsumowanieBaseAdapter extends CursorAdapter{
     LayoutInflater inflater;
	 ListView lvParent;
	    private Cursor data;
	    private Cursors cursors = new Cursors();
	    /**
	     * -1 means no row is marked; any other value is compared with the bound row's cursor
	     * position.
	     */
	    private int selectedIndex;

	    
	    public PodsumowanieBaseAdapter(Context context, Cursor data) {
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
			
			// Runs after the pending redraw. setSelection(selectedIndex-2) leaves two rows above
			// the chosen one, so idx 6 scrolls to row 4.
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
			 TextView pojemnosc;
			 TextView ilosc;
			 ImageView nowy;
			 ImageView photo;
			 ImageView sklad;
			 LinearLayout llInfo;
			 LinearLayout llMain;
			    
		}
		
		
	 	@Override
	 	public void bindView(View view, Context context, Cursor cursor) {
			   ViewHolderPattern holder = (ViewHolderPattern)view.getTag();
			   int position = cursor.getPosition();
			   
			   // Selected rows use the "_clicked" backgrounds, chosen only by kolej2 and czyOk, so
			   // the storage checks below never affect a selected row.
			   if (this.selectedIndex!=-1 && position==this.selectedIndex){
				   if ( checkIfNewKolejnosc()) {
			   	  		// już jest jakaś kolejność nadana
			   	  		if (checkIfOK()) {view.setBackgroundResource(R.drawable.new_record_ok_clicked);}
			   			else {view.setBackgroundResource(R.drawable.new_record_clicked);}			   			
			   	   }else{	   		
			   		    if (checkIfOK()) {view.setBackgroundResource(R.drawable.record_ok_clicked);}
			   			else {view.setBackgroundResource(R.drawable.record_clicked);}
			   	   }
			   }else{	   		
				   if ( checkIfNewKolejnosc()) {
				   	  		// już jest jakaś kolejność nadana
				   	  		if (checkIfOK()) {view.setBackgroundResource(R.drawable.new_record_ok);}
				   			else {view.setBackgroundResource(R.drawable.new_record);}			   			
				   }else{	   		
					   // For an OK row without a new order, a non-empty id_kursu2 gives record_ok
					   // and an empty one gives record_ok_nodump.
					   if (checkIfOK()) {
						   if(checkIfSklad()){
							   view.setBackgroundResource(R.drawable.record_ok);
						   }else{
							   view.setBackgroundResource(R.drawable.record_ok_nodump);
						   }
					   }
					   else {
						   // For a row that is not OK, a non-zero integer in ulica gives
						   // record_ok_fordump, and zero gives the plain record background.
						   if ( checkIfSkladowanie() ){
							   view.setBackgroundResource(R.drawable.record_ok_fordump);
						   }else{
							   view.setBackgroundResource(R.drawable.record);
						   }
					   }
				   }
			   } 
					   
				   
			   holder.numer.setText(cursors.getStringFromCursor(data, "kod_sam"));

			   // nr id kursu na składowisko
			   holder.ilosc.setText(cursors.getStringFromCursor(data, "id_kursu2"));

			   // dane odpadu
			   holder.pojemnosc.setText(cursors.getStringFromCursor(data, "ulica"));
				    
				
				// Order icon: a new order shows a plus, green when OK and red otherwise. An OK row
				// without a new order shows green_ok once gps_sent is "1" and orange_ok before
				// that. A row with neither flag keeps this transparent value.
				int idDrawable = android.R.color.transparent;
			    if (checkIfNewKolejnosc()){
			    	if (checkIfOK()){
			    		idDrawable = R.drawable.green_plus;
				    }else{
				    	idDrawable = R.drawable.red_plus;
				    }
			    }else{
			    	if (checkIfOK()){
			    		if (checkIfSent()) {
			    			idDrawable = R.drawable.green_ok;
			    		}else {
			    			idDrawable = R.drawable.orange_ok;
			    		}
				    }
			    } 
			    holder.nowy.setImageResource(idDrawable);
				    
				    
				// Each icon is reset to transparent before its check, because a recycled row view
				// keeps the image from its previous row.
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
				
				
				// The heights are written into the views' existing LayoutParams objects, in
				// pixels. A row whose _id equals id_dodaj_sklad gets a 40-pixel info strip and a
				// 112-pixel main area; every other row gets a zero-height strip and 72 pixels.
				ViewGroup.LayoutParams params0 = holder.llInfo.getLayoutParams();
				ViewGroup.LayoutParams params1 = holder.llMain.getLayoutParams();
				
				if (checkIfDodacSkladowanie()) {
					params0.height = 40;
					params1.height = 112;
				}else{
					params0.height = 0;
					params1.height = 72;
				} 
			   
	    }
	 
		
		@Override
		public long getItemId(int position) {
			return position;
		}
	  
		
		@Override
		public View newView(Context context, Cursor cursor, ViewGroup parent) {
			View v = inflater.inflate(R.layout.listview_podsumowanie_trasy, parent, false);
					
		    ViewHolderPattern holder = new ViewHolderPattern();
		    holder.numer = (TextView)v.findViewById(R.id.FirstTextPT);
		    holder.pojemnosc = (TextView)v.findViewById(R.id.SecondTextPT);
		    holder.ilosc = (TextView)v.findViewById(R.id.ThirdTextPT);
		    holder.nowy = (ImageView)v.findViewById(R.id.ivNewPT);
		    holder.sklad = (ImageView)v.findViewById(R.id.ivSkladPT);
		    holder.photo = (ImageView)v.findViewById(R.id.ivPhotoPT);
		    holder.llInfo = (LinearLayout)v.findViewById(R.id.llInfoPT);
		    holder.llMain = (LinearLayout)v.findViewById(R.id.ListaPosesjiLayoutPT);

		    v.setTag(holder);
				 
		    return v;	
		}
	 
		
		/**
		 * A null czyOk counts as not OK.
		 */
		private boolean checkIfOK(){
			String czyOK = cursors.getStringFromCursor(data, "czyOk");
			if (czyOK != null){
				return czyOK.equals("1");
			}else{
				return false;
			}
		}

		private boolean checkIfSent(){
			String gpsSent = cursors.getStringFromCursor(data, "gps_sent");
			return gpsSent.equals("1");
		}

		
		/**
		 * True for any non-empty id_kursu2, which is the same value shown in the ilosc field.
		 */
		private boolean checkIfSklad(){
			String dot = cursors.getStringFromCursor(data, "id_kursu2");
			return !dot.equals("");
		}
		
		private boolean checkIfSkladowanie(){
			// Reads the ulica column as an integer; any non-zero value counts.
			int odpad = cursors.getIntFromCursor(data, "ulica");
			return odpad != 0;
		}
		
		private boolean checkIfDodacSkladowanie(){
			// True for each row whose own _id matches its id_dodaj_sklad, for example _id 12 with
			// id_dodaj_sklad 12.
			int id_dodaj_dot  = cursors.getIntFromCursor(data, "id_dodaj_sklad");
			int _id = cursors.getIntFromCursor(data, "_id");
			return (_id==id_dodaj_dot);
		}
		
		@SuppressLint("NewApi")
		private boolean checkIfNewKolejnosc(){
			// A null kolej2 counts as no new order.
			String kolejnoscType = cursors.getStringFromCursor(data, "kolej2");
			if (kolejnoscType != null){
				return kolejnoscType.equals("1");
			}else{
				return false;
			}	
		}
		
	 
		private boolean checkIfPhoto(){
			// Only a photos_cnt above zero shows the photo icon, so a count of 0 hides it.
			int phCnt = cursors.getIntFromCursor(data, "photos_cnt");
			return phCnt > 0;
		}
		
	 
    }
