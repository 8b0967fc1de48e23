/*
 * Binds each cursor row to a list item that shows rfid, fix_time and joined, with two buttons that
 * hand the row's _id, rfid and fix_time to the owning RFiDFrag. bindView stores those three values
 * as keyed tags on each button every time a row is bound. The click listeners installed once in
 * newView read those tags at click time, so a recycled row reports the record it currently shows.
 * selectedIndex is only stored and returned; nothing here draws with it.
 */
package pl.welvilor.smieciarka.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CursorAdapter;
import android.widget.TextView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.RFiDFrag;

public class RFIDAdapter extends CursorAdapter  {

	private Cursors cursors = new Cursors();

	/**
	 * Starts at 0, not -1, because the constructor does not set it.
	 */
	private int selectedIndex;
	LayoutInflater inflater;
	Context context;
    RFiDFrag parentFragment;
    
	/**
	 * flags go to CursorAdapter unchanged, and parent receives the callbacks from both buttons.
	 */
	public RFIDAdapter(Context context, Cursor c, int flags, RFiDFrag parent) {
		super(context, c, flags);
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.parentFragment = parent;
	}
	
    public void setSelectedIndex(int id){
    	selectedIndex = id;
    	notifyDataSetChanged();
    }
    public int getSelectedIndex(){
    	return selectedIndex;
    }
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		ViewHolderPattern holder = (ViewHolderPattern) view.getTag();
		holder.rfid.setText(cursors.getStringFromCursor(cursor, "rfid"));
		holder.fix_time.setText(cursors.getStringFromCursor(cursor, "fix_time"));
		holder.joined.setText(cursors.getStringFromCursor(cursor, "joined"));
		// Tags are rewritten on every bind, replacing any values left by the record this recycled
		// view showed before.
		holder.bt_add.setTag(R.id.btAddIdTAG,
								 cursors.getStringFromCursor(cursor, "_id"));
		holder.bt_add.setTag(R.id.btAddRfidTAG,
				 				 cursors.getStringFromCursor(cursor, "rfid"));
		holder.bt_add.setTag(R.id.btAddRfidFixTAG,
								 cursors.getStringFromCursor(cursor, "fix_time"));

		holder.bt_save.setTag(R.id.btSaveIdTAG,
				 				cursors.getStringFromCursor(cursor, "_id"));
		holder.bt_save.setTag(R.id.btSaveRfidTAG,
				 				cursors.getStringFromCursor(cursor, "rfid"));
		holder.bt_save.setTag(R.id.btSaveRfidFixTAG,
				 				cursors.getStringFromCursor(cursor, "fix_time"));

	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View view = inflater.inflate(R.layout.listview_rfid, parent, false);
		
		ViewHolderPattern holder = new ViewHolderPattern();
		holder.rfid 	= 	(TextView) 	view.findViewById(R.id.tvRfid);
		holder.fix_time = 	(TextView) 	view.findViewById(R.id.tvFixTime);
		holder.joined 	= 	(TextView) 	view.findViewById(R.id.tvJoined);
		holder.bt_add 	= 	(Button) 	view.findViewById(R.id.btAdd);
		holder.bt_save 	= 	(Button) 	view.findViewById(R.id.btSave);
		
		// Listeners are attached once per inflated view and take values only from the clicked
		// button's tags, which bindView fills before the row is shown.
		holder.bt_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parentFragment.addRFIDtoProperty(v.getTag(R.id.btAddIdTAG).toString(),
													v.getTag(R.id.btAddRfidTAG).toString(),
													v.getTag(R.id.btAddRfidFixTAG).toString());
			}
		});
		holder.bt_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				parentFragment.saveRFIDtoProperty(v.getTag(R.id.btSaveIdTAG).toString(),
						v.getTag(R.id.btSaveRfidTAG).toString(),
						v.getTag(R.id.btSaveRfidFixTAG).toString());
			}
		});
		
		// The holder kept as the tag lets bindView reach the widgets without looking them up
		// again.
		view.setTag(holder);
		
		return view;
	}

	private class ViewHolderPattern{
		TextView rfid	;
		TextView fix_time;
		TextView joined;
		Button bt_add	;
		Button bt_save	;
	}
	

}
