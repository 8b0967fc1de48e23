/*
 * Shows one list row per cursor record with five numbered slots, each with a colour strip and its
 * wyd, zab and poj values, plus the row totals, a limit and status icons. The caller supplies
 * per-slot flags and colours through setFractionArray and setFractionColorsArray before rows are
 * bound. bindView passes the flags to showFzab, showFwyd and showFpoj, which choose the column
 * each slot reads. The highlighted row is kept as a cursor position in selectedIndex and drawn
 * with a different background. moveToSelectedIndex also scrolls the ListView registered through
 * setListView, so that must be set first, and newView builds a ViewHolderPattern once per row view
 * for bindView to reuse.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;

public class PosesjeWorkiBaseAdapter extends CursorAdapter  {

	private Cursors cursors = new Cursors();

	/**
	 * Cursor position of the highlighted row; -1 means none, which is the constructor's starting
	 * value.
	 */
	private int selectedIndex;
	/**
	 * Per-slot flags read by the column-choosing methods, where a value of 1 selects that slot's
	 * work column. setFractionArray replaces the whole array, so any array passed there needs at
	 * least five entries because bindView reads indices 0 to 4.
	 */
	private int[] fractionsSet = new int[5];
	/**
	 * Colour ints for the five strips, indices 0 to 4, with the same length rule as fractionsSet;
	 * until they are set every entry is 0, which is Color.TRANSPARENT.
	 */
	private int[] fractionsColors = new int[5];
	ListView lvParent;
	
    LayoutInflater inflater;
    /**
     * Same cursor as the one passed to super; getCount, newData and every read in bindView go
     * through this reference.
     */
    private Cursor data;
    
    public PosesjeWorkiBaseAdapter(Context context, Cursor c) {
        super(context, c);
        inflater = LayoutInflater.from(context);
        data = c;
        selectedIndex = -1;
    }

	/**
	 * Re-runs the cursor's query, then asks the list to redraw its rows with the new contents.
	 */
	public void newData() {
		data.requery();
		notifyDataSetChanged();
	}
	
	public void setListView(ListView lvParent){
		this.lvParent = lvParent;
	}
	
    /**
     * Highlights the row at cursor position id and scrolls so that it sits two rows below the top.
     * The scroll is posted to the ListView so it runs after the list has handled the queued data
     * change. For example, id 10 makes row 8 the first visible row.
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
	
	/**
	 * Keeps a reference to the caller's array, not a copy, so later changes to it show up on the
	 * next bind.
	 */
	public void setFractionArray(int[] fractions){
        this.fractionsSet = fractions;
	}
	public void setFractionColorsArray(int[] frColors){
        this.fractionsColors = frColors;
	}
	
    public void setSelectedIndex(int id){
    	selectedIndex = id;
    	notifyDataSetChanged();
    }
    
	@Override
	public int getCount() {
		// Counts rows on the constructor cursor held in data.
		return data.getCount();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so an id follows the position and not the record
		// when a requery reorders rows.
		return position;
	}


    @SuppressLint("NewApi")
	@Override
    public void bindView(View v, Context context, Cursor c) {
		
		// The holder was stored as the tag in newView, so v must be a view built by this adapter's
		// newView.
		ViewHolderPattern holder = (ViewHolderPattern) v.getTag();
		
		// The five zab values are read first because they decide both the strip padding and the
		// zab texts further down.
		String w1 = cursors.getStringFromCursor(data, showFzab(0));
		String w2 = cursors.getStringFromCursor(data, showFzab(1));
		String w3 = cursors.getStringFromCursor(data, showFzab(2));
		String w4 = cursors.getStringFromCursor(data, showFzab(3));
		String w5 = cursors.getStringFromCursor(data, showFzab(4));
		

		holder.color1.setBackgroundColor(fractionsColors[0]);
		holder.color2.setBackgroundColor(fractionsColors[1]);
		holder.color3.setBackgroundColor(fractionsColors[2]);
		holder.color4.setBackgroundColor(fractionsColors[3]);
		holder.color5.setBackgroundColor(fractionsColors[4]);

	    // A strip gets 5 px of left and right padding only when its slot's zab value is non-empty
	    // and not "0". For example, "3" gives padding 5, while "0" or null gives 0.
	    holder.color1.setPadding(isVis(w1)?(int) 5:(int) 0, 0, isVis(w1)?(int) 5:(int) 0, 0);
	    holder.color2.setPadding(isVis(w2)?(int) 5:(int) 0, 0, isVis(w2)?(int) 5:(int) 0, 0);
	    holder.color3.setPadding(isVis(w3)?(int) 5:(int) 0, 0, isVis(w3)?(int) 5:(int) 0, 0);
	    holder.color4.setPadding(isVis(w4)?(int) 5:(int) 0, 0, isVis(w4)?(int) 5:(int) 0, 0);
	    holder.color5.setPadding(isVis(w5)?(int) 5:(int) 0, 0, isVis(w5)?(int) 5:(int) 0, 0);
		
		// Position of the row being bound. It is compared with selectedIndex to choose the
		// highlighted background, and the czyOk flag then picks the ok or the plain variant of
		// that background.
		int localIndex = c.getPosition();
		if(selectedIndex != -1 && localIndex == selectedIndex){
			v.setBackgroundResource(checkIfOK()?R.drawable.record_ok_clicked:R.drawable.record_clicked);
		}else{
			v.setBackgroundResource(checkIfOK()?R.drawable.record_ok:R.drawable.record);
		}
		// The number turns red when the four dis_ counters add up to more than zero.
		if(checkIfDisorder()){
			holder.numer.setTextColor(Color.RED);
		}else{
			holder.numer.setTextColor(Color.BLACK);
		}
		
		holder.numer.setText(cursors.getStringFromCursor(data, "nr"));
		holder.wyd1.setText(cursors.getStringFromCursor(data, showFwyd(0)));
		holder.wyd2.setText(cursors.getStringFromCursor(data, showFwyd(1)));
		holder.wyd3.setText(cursors.getStringFromCursor(data, showFwyd(2)));
		holder.wyd4.setText(cursors.getStringFromCursor(data, showFwyd(3)));
		holder.wyd5.setText(cursors.getStringFromCursor(data, showFwyd(4)));
		// The wyd fields read through showFwyd; the zab fields show the values read through showFzab.
		holder.zab1.setText(w1);
		holder.zab2.setText(w2);
		holder.zab3.setText(w3);
		holder.zab4.setText(w4);
		holder.zab5.setText(w5);
		holder.wydane.setText(cursors.getStringFromCursor(data, "special_sum_wyd")); 
		holder.zabrane.setText(cursors.getStringFromCursor(data, "special_sum_zabr")); 
		
		// Each poj value is padded by setMinSize before it is displayed.
		holder.poj1.setText(setMinSize(cursors.getStringFromCursor(data, showFpoj(0))));
		holder.poj2.setText(setMinSize(cursors.getStringFromCursor(data, showFpoj(1))));
		holder.poj3.setText(setMinSize(cursors.getStringFromCursor(data, showFpoj(2))));
		holder.poj4.setText(setMinSize(cursors.getStringFromCursor(data, showFpoj(3))));
		holder.poj5.setText(setMinSize(cursors.getStringFromCursor(data, showFpoj(4))));
		
		// The limit shows ilosc_max only when niezam is exactly "1"; any other value shows a dash.
		if(cursors.getStringFromCursor(data, "niezam").equals("1")){
			holder.limit.setText(cursors.getStringFromCursor(data, "ilosc_max")); 
		}else{
			holder.limit.setText("-");
		}

		// There are four outcomes: kolej2 "1" with czyOk gives green_plus, and kolej2 "1" without
		// it gives red_plus. Otherwise the icon is green_ok when czyOk is set and a transparent
		// image when it is not.
		holder.nowy.setImageResource(
				checkIfNewKolejnosc()?
						(checkIfOK()?R.drawable.green_plus:R.drawable.red_plus):
								(checkIfOK()?R.drawable.green_ok:android.R.color.transparent));
		
		// The sklad icon shows when id_kursu2 is non-empty and the photo icon when photos_cnt is
		// above zero; otherwise each is transparent.
		holder.sklad.setImageResource(checkIfSklad()?R.drawable.small_sklad:android.R.color.transparent);
		holder.photo.setImageResource(checkIfPhoto()?R.drawable.small_photo:android.R.color.transparent);

    }

    // pads short values with spaces so the column keeps a minimal width
    private String setMinSize(String toValue){
    	// Trailing spaces depend on length: 1 character gets 7 (total 8), 2 get 4 (total 6) and 3
    	// get 2 (total 5). Four or more characters are returned unchanged, and null becomes an
    	// empty string.
    	if(toValue != null){
	    	switch(toValue.length()){
	    	case 1:  
	    		toValue = toValue + "       ";
	    		break;
	    	case 2:  
	    		toValue = toValue + "    ";
	    		break;
	    	case 3:  
	    		toValue = toValue + "  ";
	    		break;
	    	default:
	    		break;
	    	}
    	}else{
    		toValue = "";
    	}
		return toValue;
    }

    @SuppressLint("NewApi")
	private boolean isVis(String toCheck){
    	if(toCheck != null){
    		// An empty value and "0" both count as absent.
    		return (!toCheck.isEmpty() && !toCheck.equals("0"));
    	}else{
    		return false;
    	}
    }
    
    private boolean checkIfOK(){
    	return cursors.getStringFromCursor(data, "czyOk").equals("1");
    }
    
    private boolean checkIfSklad(){
    	return !cursors.getStringFromCursor(data, "id_kursu2").equals("");
    }
    
    @SuppressLint("NewApi")
	private boolean checkIfNewKolejnosc(){
    	String nk = cursors.getStringFromCursor(data, "kolej2");
    	if(nk != null){
    		return nk.equals("1");
    	}else{
    		return false;
    	}
    }
    
    private boolean checkIfPhoto(){
    	return cursors.getIntFromCursor(data, "photos_cnt")>0 ? true : false;
    }

    private boolean checkIfDisorder(){
    	int disorder = 
    			cursors.getIntFromCursor(data, "dis_ba") +
    			cursors.getIntFromCursor(data, "dis_bc") +
    			cursors.getIntFromCursor(data, "dis_bt") +
    			cursors.getIntFromCursor(data, "dis_bs");	
    	return disorder>0 ? true : false;
    }
    
    /**
     * Maps slot 0 to 4 to the column read for that slot's zab value: ilosc_zabr_workN when
     * fractionsSet[which] is 1, otherwise a name made from the slot number alone. which must be a
     * valid index into fractionsSet, because the array is read before the switch.
     */
    private String showFzab(int which){
    	String toReturn = "-1";
    	int positiveFraction = fractionsSet[which];
		switch(which){
	    case 0: 
	    	toReturn = positiveFraction==1 ? "ilosc_zabr_work1" : "1";
	    	break;
	    case 1: 
	    	toReturn = positiveFraction==1 ? "ilosc_zabr_work2" : "2";
	    	break;
	    case 2: 
	    	toReturn = positiveFraction==1 ? "ilosc_zabr_work3" : "3";
	    	break;
	    case 3: 
	    	toReturn = positiveFraction==1 ? "ilosc_zabr_work4" : "4";
	    	break;
	    case 4: 
	    	toReturn = positiveFraction==1 ? "ilosc_zabr_work5" : "5";
	    	break;
	    default:
	    	break;
			}
        return toReturn;
    }
    
    /**
     * Same choice as showFzab, for the wyd columns: ilosc_wyd_workN when the flag is 1, otherwise
     * the slot number followed by w.
     */
    private String showFwyd(int which){
    	String toReturn =  "-w1";
    	int positiveFraction = fractionsSet[which];
		switch(which){
	    	case 0: 
	    		toReturn = positiveFraction==1 ? "ilosc_wyd_work1" : "1w";
	    		break;
	    	case 1: 
	    		toReturn = positiveFraction==1 ? "ilosc_wyd_work2" : "2w";
	    		break;
	    	case 2: 
	    		toReturn = positiveFraction==1 ? "ilosc_wyd_work3" : "3w";
	    		break;
	    	case 3: 
	    		toReturn = positiveFraction==1 ? "ilosc_wyd_work4" : "4w";
	    		break;
	    	case 4: 
	    		toReturn = positiveFraction==1 ? "ilosc_wyd_work5" : "5w";
	    		break;
	    	default:
	    		break;
    	}
        return toReturn;
    }
    
    /**
     * Same pattern for poj: poj_slow_fN when the flag is 1, otherwise the slot number followed by
     * p.
     */
    private String showFpoj(int which){
    	String toReturn =  "-1p";
    	int positiveFraction = fractionsSet[which];
		switch(which){
	    case 0: 
	    	toReturn = positiveFraction==1 ? "poj_slow_f1" : "1p";
	    	break;
	    case 1: 
	    	toReturn = positiveFraction==1 ? "poj_slow_f2" : "2p";
	    	break;
	    case 2: 
	    	toReturn = positiveFraction==1 ? "poj_slow_f3" : "3p";
	    	break;
	    case 3: 
	    	toReturn = positiveFraction==1 ? "poj_slow_f4" : "4p";
	    	break;
	    case 4: 
	    	toReturn = positiveFraction==1 ? "poj_slow_f5" : "5p";
	    	break;
	    default:
	    	break;
			}
        return toReturn;
    }
    
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// Inflated with parent for layout parameters but not attached, because the ListView
		// attaches rows itself.
		View view = inflater.inflate(R.layout.listview_row3col_worki, parent, false);
		
		// Looks up every row widget once and keeps them in the view's tag, so bindView can refill
		// a recycled row without searching the view tree.
		ViewHolderPattern holder = new ViewHolderPattern();
		holder.numer 	= 		(TextView)	view.findViewById(R.id.FirstText);
		holder.color1 	= 		(LinearLayout)	view.findViewById(R.id.color1);
		holder.color2 	= 		(LinearLayout)	view.findViewById(R.id.color2);
		holder.color3 	= 		(LinearLayout)	view.findViewById(R.id.color3);
		holder.color4 	= 		(LinearLayout)	view.findViewById(R.id.color4);
		holder.color5 	= 		(LinearLayout)	view.findViewById(R.id.color5);
		holder.poj1 	= 		(TextView)	view.findViewById(R.id.smallText1b);
		holder.poj2 	= 		(TextView)	view.findViewById(R.id.smallText2b);
		holder.poj3 	= 		(TextView)	view.findViewById(R.id.smallText3b);
		holder.poj4 	= 		(TextView)	view.findViewById(R.id.smallText4b);
		holder.poj5 	= 		(TextView)	view.findViewById(R.id.smallText5b);
		holder.wyd1 	= 		(TextView)	view.findViewById(R.id.smallText1w);
		holder.wyd2 	= 		(TextView)	view.findViewById(R.id.smallText2w);
		holder.wyd3 	= 		(TextView)	view.findViewById(R.id.smallText3w);
		holder.wyd4 	= 		(TextView)	view.findViewById(R.id.smallText4w);
		holder.wyd5 	= 		(TextView)	view.findViewById(R.id.smallText5w);
		holder.zab1 	= 		(TextView)	view.findViewById(R.id.smallText1z);
		holder.zab2 	= 		(TextView)	view.findViewById(R.id.smallText2z);
		holder.zab3 	= 		(TextView)	view.findViewById(R.id.smallText3z);
		holder.zab4 	= 		(TextView)	view.findViewById(R.id.smallText4z);
		holder.zab5 	= 		(TextView)	view.findViewById(R.id.smallText5z);
		holder.wydane 	= 		(TextView)	view.findViewById(R.id.SecondText);
		holder.zabrane	= 		(TextView)	view.findViewById(R.id.ThirdText);
		holder.limit	= 		(TextView)	view.findViewById(R.id.tvLimit);
		holder.nowy		=		(ImageView)	view.findViewById(R.id.ivNew);
		holder.sklad	=		(ImageView)	view.findViewById(R.id.ivSklad);
		holder.photo	=		(ImageView)	view.findViewById(R.id.ivPhoto);
		view.setTag(holder);
		
		return view;
	}

	/**
	 * Holds the row's widgets. Numbered fields map to slots by number minus one; for example, poj3
	 * shows slot 2.
	 */
	private class ViewHolderPattern{

		TextView numer;
		LinearLayout color1;
		LinearLayout color2;
		LinearLayout color3;
		LinearLayout color4;
		LinearLayout color5;
		TextView wydane;
		TextView zabrane;

		TextView poj1;
		TextView poj2;
		TextView poj3;
		TextView poj4;
		TextView poj5;
		TextView wyd1;
		TextView wyd2;
		TextView wyd3;
		TextView wyd4;
		TextView wyd5;
		TextView zab1;
		TextView zab2;
		TextView zab3;
		TextView zab4;
		TextView zab5;
		
		TextView limit;
		ImageView nowy;
		ImageView sklad;
		ImageView photo;
	}
	  
}
