/*
 * Maintains a dictionary of short disorder texts in a content provider, each tagged with a
 * dis_type of "1" to "4", and shows one type at a time in a list. Four button handlers switch the
 * shown type: each rebinds the list through setListToType, stores the choice in currentSelection
 * and highlights the matching button. Text from the input field is inserted under
 * currentSelection, and a long press asks for confirmation and then deletes that row by its _id. A
 * seeding handler wipes the table and inserts fixed sample entries for all four types.
 */
package pl.welvilor.smieciarka;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class DisordersDictionaryActivity extends ExtendedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this line
		// must stay above it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.disordersdictionary);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Uri CONTENT_URI = ProviderMD.DisordersDictionaryTMD.CONTENT_URI;
		// This first type-1 cursor only gives the adapter something to bind; setListToType below
		// builds a new adapter and closes this cursor as the old one.
		Cursor cur = getContentResolver().query(CONTENT_URI, null, "dis_type = '1'", null, null);
		
		String FROM_SIMPLE[] = {"dis_text"};
		int TO_SIMPLE[] = {R.id.FirstText};
		sca = new SimpleCursorAdapter(this, R.layout.listview_row1coluwagi, cur, FROM_SIMPLE, TO_SIMPLE);
		lv = (ListView) findViewById(R.id.lvDisorders);
		lv.setAdapter(sca);
		setListToType("1");
		
		currentSelection = 1;
		switchButton(1);
	}
	
	/**
	 * Resets all four buttons to no background and black text, then marks only the chosen one; 3
	 * highlights btType and 4 highlights btSeg. Any other value leaves every button plain.
	 */
	private void switchButton(int selection){
		Button btAccess		= (Button) findViewById(R.id.btAccess);
		Button btCount 		= (Button) findViewById(R.id.btCount);
		Button btSeg 		= (Button) findViewById(R.id.btSeg);
		Button btType		= (Button) findViewById(R.id.btType);
		
		btAccess.setBackgroundDrawable(null);
		btCount.setBackgroundDrawable(null);
		btSeg.setBackgroundDrawable(null);
		btType.setBackgroundDrawable(null);
		
		btAccess.setTextColor(Color.BLACK);
		btCount.setTextColor(Color.BLACK);
		btSeg.setTextColor(Color.BLACK);
		btType.setTextColor(Color.BLACK);
		
		
		switch(selection){
		case 1:
			btAccess.setBackgroundResource(R.drawable.settingbt);
			btAccess.setTextColor(Color.WHITE);
			break;
		case 2:
			btCount.setBackgroundResource(R.drawable.settingbt);
			btCount.setTextColor(Color.WHITE);
			break;
		case 3:
			btType.setBackgroundResource(R.drawable.settingbt);
			btType.setTextColor(Color.WHITE);
			break;
		case 4:
			btSeg.setBackgroundResource(R.drawable.settingbt);
			btSeg.setTextColor(Color.WHITE);
			break;
		}
	}
	
	/**
	 * Click handlers bound from the layout; in each, the type string and the selection number must
	 * agree, because addNew turns currentSelection back into the same type string.
	 */
	public void setListToType1(View v){
		setListToType("1");
		currentSelection = 1;
		switchButton(1);
	}
	
	public void setListToType2(View v){
		setListToType("2");
		currentSelection = 2;
		switchButton(2);
	}
	
	public void setListToType3(View v){
		setListToType("3");
		currentSelection = 3;
		switchButton(3);
	}
	
	public void setListToType4(View v){
		setListToType("4");
		currentSelection = 4;
		switchButton(4);
	}
	
	/**
	 * Each call builds a new cursor and adapter and rebinds the list. The previous cursor is closed
	 * once the new adapter is bound.
	 */
	private void setListToType(String type){
		
		Uri CONTENT_URI = ProviderMD.DisordersDictionaryTMD.CONTENT_URI;
		String where = "dis_type = ?";
		String[] whereArgs = {String.valueOf(type)};
		Cursor cur = getContentResolver().query(CONTENT_URI, null, where, whereArgs, null);
		// The old cursor is captured before sca is reassigned. It is closed only after the list
		// holds the new adapter, so the list is not left bound to a closed cursor.
		Cursor oldCur = (sca != null) ? sca.getCursor() : null;
		
		String FROM_SIMPLE[] = {"dis_text"};
		int TO_SIMPLE[] = {R.id.FirstText};
		sca = new SimpleCursorAdapter(this, R.layout.listview_row1coluwagi, cur, FROM_SIMPLE, TO_SIMPLE);
		lv = (ListView) findViewById(R.id.lvDisorders);
		lv.setAdapter(sca);
		if (oldCur != null && oldCur != cur && !oldCur.isClosed()) {
			oldCur.close();
		}
		
		// The listener is set again on every type switch. Its inner code reads the sca field at
		// click time, so it acts on the adapter of the type now shown.
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() { 
				    @Override 
				    public void onClick(DialogInterface dialog, int which) { 
				        switch (which) { 
				        case DialogInterface.BUTTON_POSITIVE: 
				        	// point the cursor at the long-clicked row
				        	sca.getCursor().moveToPosition(position);
				        	// deleteClickedDisorder takes no arguments and reads whatever row the
				        	// adapter's cursor is on, so the move above must come first.
				        	deleteClickedDisorder();
				            break; 
				        case DialogInterface.BUTTON_NEGATIVE: 
				            //No button clicked 
				            break; 
				        } 
				    } 
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(DisordersDictionaryActivity.this); 
				builder.setMessage("Na pewno chcesz usunąć ten rekord ?").setPositiveButton("Usuń", dialogClickListener)
				    .setNegativeButton("Nie", dialogClickListener).show();	
				// Returning true consumes the long press, so no ordinary item click follows it.
				return true;
			}
		});
		
	}
	
	private Cursors cursors = new Cursors();
	
	private void deleteClickedDisorder(){
		// Reads _id from the row the cursor was moved to. The integer goes straight into the
		// selection, so only rows with that _id are deleted.
		int number = cursors.getIntFromCursor(sca.getCursor(), "_id");
		getContentResolver().delete(ProviderMD.DisordersDictionaryTMD.CONTENT_URI, "_id=" + number, null);
	}
	
	public void addNewClick(View v){
		TextView et = (TextView) findViewById(R.id.etText);
		addNew(et.getText().toString());
		// Reruns the shown cursor's query in place. The new row appears because it was added under
		// the same type as the list, since both follow currentSelection.
		sca.getCursor().requery();
	}
	
	/**
	 * Maps currentSelection 1 to 4 onto the type strings "1" to "4"; any other value falls back to
	 * "1".
	 */
	private void addNew(String value){
		switch(currentSelection){
		case 1:
			addOne("1", value);
			break;
		case 2:
			addOne("2", value);
			break;
		case 3:
			addOne("3", value);
			break;
		case 4:
			addOne("4", value);
			break;
		default:
			addOne("1", value);
			break;		
		}
	}
	
	private int currentSelection = 1;
	private SimpleCursorAdapter sca;
	private ListView lv;

	public void createTestData(View v){
		
		// Every row of every type is removed first, so repeated taps leave only the fourteen
		// seeded entries rather than duplicates.
		deleteAll();
		
		addOne("1", "Blokada z powodu remontu drogi");
		addOne("1", "Stromy podjazd");
		addOne("1", "Wjazd od strony 1 Maja");
		addOne("1", "Wjazd zasypany");
		addOne("2", "Własny nieoznaczony pojemnik");
		addOne("2", "Dołożone worki bio");
		addOne("3", "Pojemnik nieoznaczony");
		addOne("3", "Pojemnik zielony");
		addOne("3", "Pojemnik żółty");
		addOne("3", "Pojemnik dziurawy");
		addOne("4", "Gruz przysypany śmieciami");
		addOne("4", "Odpady zmieszane w makulaturze");
		addOne("4", "Odpady niebezpieczne");
		addOne("4", "Przepełniony, zasypany kubeł");
		
	}
	
	/**
	 * Inserts one row holding only dis_type and dis_text. The list is not refreshed here;
	 * addNewClick requeries afterwards.
	 */
	private void addOne(String type, String text){
		ContentValues values = new ContentValues();
		values.put("dis_type", type);
		values.put("dis_text", text);

		Uri CONTENT_URI = ProviderMD.DisordersDictionaryTMD.CONTENT_URI;
		getContentResolver().insert(CONTENT_URI, values);
	}
	
	private void deleteAll(){
		getContentResolver().delete(ProviderMD.DisordersDictionaryTMD.CONTENT_URI, null, null);
	}
	
}
