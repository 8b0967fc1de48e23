/*
 * Lists historical property visits from a cursor, and draws each row with a background and icons.
 * These depend on whether it is the selected row, whether kolej2 is "1" and whether czyOk is "1".
 * newView builds the row and caches its seven child views in a holder tag, and bindView reads that
 * holder back and fills it from the current cursor row. The selected index lives here:
 * setSelectedIndex only redraws, while moveToSelectedIndex also scrolls the list given to
 * setListView, which must be set first.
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
import pl.welvilor.smieciarka.Errors;
import pl.welvilor.smieciarka.R;

public class HistoricalPosesjeBaseAdapter extends CursorAdapter {
	/////////////////adapter//////////////////
	private Cursor data;	
	/**
	 * -1 means no row is selected; bindView compares this against the cursor position of each row
	 * it binds.
	 */
	private int selectedIndex;

	ListView lvParent;
	LayoutInflater inflater;
	private Cursors cursors = new Cursors();
	private Errors errors = new Errors();
	public HistoricalPosesjeBaseAdapter(Context irpach,Cursor data) {
		super(irpach, data);
		inflater = LayoutInflater.from(irpach);
		this.data = data;
		this.selectedIndex = -1;
	}
	
	public void setListView(ListView lvParent) {
		this.lvParent = lvParent;
	}
	public void newData() {
		// requery reloads the cursor rows before the list is told to redraw, so new or changed
		// records appear.
		data.requery();	
		notifyDataSetChanged();
	}
	
	public void setSelectedIndex(int position) {
		this.selectedIndex = position;		
		notifyDataSetChanged();
	}
	public void moveToSelectedIndex(final int position) {
		this.selectedIndex = position;	
		notifyDataSetChanged();
		// Posting delays the scroll until after the pending redraw, so setSelection acts on the
		// refreshed list; lvParent must already be set through setListView.
		lvParent.post(new Runnable() {
			public void run() {
				// Scrolls so the selected row sits two rows below the top: selecting position 7
				// puts row 5 first in view.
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
	// this method is called when refreshing the ListView
	public void bindView(View convertView,Context irpach, Cursor position) {
    	// The holder was attached in newView, so this relies on the row view having been created
    	// by this adapter.
    	ViewHolderPattern holder = (ViewHolderPattern) convertView.getTag();
    	int position2 = position.getPosition();
    	
		// Eight backgrounds come from three tests (selected, new order, OK); for example a
		// selected row with kolej2 "1" and czyOk "0" gets new_record_clicked.
		if (selectedIndex != -1 && position2 == selectedIndex) {
			if (checkIfNewKolejnosc()) {
				convertView.setBackgroundResource(checkIfOK() ? R.drawable.new_record_ok_clicked : R.drawable.new_record_clicked);
			} else {
				convertView.setBackgroundResource(checkIfOK() ? R.drawable.record_ok_clicked : R.drawable.record_clicked);
			}		
		} else {
			if (checkIfNewKolejnosc()) {
				convertView.setBackgroundResource(checkIfOK() ? R.drawable.new_record_ok : R.drawable.new_record);
			} else {
				convertView.setBackgroundResource(checkIfOK() ? R.drawable.record_ok : R.drawable.record);
			}			
		}	
		
		// Street and number are trimmed and joined with one space, so " A " and "12" give "A 12".
		String adres = cursors.getStringFromCursor(data, "ulica").trim() + " " + cursors.getStringFromCursor(data, "nr").trim();
		holder.adres.setText(adres);
		holder.godzina.setText(cursors.getStringFromCursor(data, "godz_wyk"));
		holder.ilosc.setText(cursors.getStringFromCursor(data, "ilosc_zabranych"));
		holder.typ.setText(cursors.getStringFromCursor(data, "typ_pojemnika"));
		// New-order rows show a plus, green when OK and red otherwise; other rows show a green
		// tick only when OK, else a transparent placeholder.
		holder.nowy.setImageResource(checkIfNewKolejnosc() ? (checkIfOK() ? R.drawable.green_plus : R.drawable.red_plus) : (checkIfOK() ? R.drawable.green_ok : android.R.color.transparent));
		holder.sklad.setImageResource(checkIfSklad() ? R.drawable.small_sklad : android.R.color.transparent);
		holder.photo.setImageResource(checkIfPhoto() ? R.drawable.small_photo : android.R.color.transparent);
			
	}

	@Override
	public View newView(Context irpach, Cursor cursor, ViewGroup group) {
		View view = inflater.inflate(R.layout.listview_posesje_history,group, false);
		ViewHolderPattern holder = new ViewHolderPattern();
		holder.adres = (TextView) view.findViewById(R.id.FirstText);
		holder.godzina = (TextView) view.findViewById(R.id.SecondText);
		holder.ilosc = (TextView) view.findViewById(R.id.ThirdText);
		holder.typ = (TextView) view.findViewById(R.id.FourthText);
		holder.nowy = (ImageView) view.findViewById(R.id.ivNew);
		holder.sklad = (ImageView) view.findViewById(R.id.ivSklad);
		holder.photo = (ImageView) view.findViewById(R.id.ivPhoto);
		view.setTag(holder);
		return view;
	}
	/////////////////end adapter//////////////////
	private class ViewHolderPattern {

		TextView adres;
		TextView godzina;
		TextView ilosc;
		TextView typ;
		ImageView nowy;
		ImageView sklad;
		ImageView photo;
	}
	
	private boolean checkIfOK() {
		
		// Only the exact string "1" counts as OK; "0", "" or "01" do not.
		return cursors.getStringFromCursor(data, "czyOk").equals("1");
	}
	
	private boolean checkIfSklad() {

		// Any non-empty id_kursu2 value turns on the sklad icon.
		return !cursors.getStringFromCursor(data, "id_kursu2").equals("");
	}
	
	@SuppressLint("NewApi")
	private boolean checkIfNewKolejnosc() {
		// A missing kolej2 value is treated as not new instead of being compared.
		String kolejnosc2 =cursors.getStringFromCursor(data, "kolej2");
		if(kolejnosc2 != null){
			return kolejnosc2.equals("1");
		} else {
			return false;	
		}
	}
	
	private boolean checkIfPhoto() {

		// Any photo count above zero shows the photo icon; zero shows nothing.
		return cursors.getIntFromCursor(data, "photos_cnt") > 0 ? true : false;
	}
}
