/*
 * Binds fraction rows from a cursor into a three-text row layout and tints each row's background
 * from the cursor's integer kolor column. A selected index can be stored, and once a ListView is
 * attached with setListView, moveToSelectedIndex scrolls that list near the row. newData refreshes
 * the rows by requerying the same cursor in place.
 */
package pl.welvilor.smieciarka.nowe.slowniki;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;

public class FrakcjeAdapter extends CursorAdapter
{
	LayoutInflater inflater;
	private Cursor data;
	private Cursors cursors = new Cursors();
	/**
	 * -1 means no selection; only the two selection methods change it.
	 */
	private int selectedIndex;
	ListView lvParent;

	public FrakcjeAdapter(Context context, Cursor cursor)
	{
		super(context, cursor);
		inflater = LayoutInflater.from(context);
		data = cursor;
		selectedIndex = -1;
	}
	/**
	 * Must be called before moveToSelectedIndex, which posts to this list.
	 */
	public void setListView(ListView lvParent)
	{
		this.lvParent = lvParent;
	}
	public void newData()
	{
		// requery reruns the cursor's query in place, so the adapter keeps the same cursor object
		// and only needs a redraw.
		data.requery();
		notifyDataSetChanged();
	}
	public void setSelectedIndex(int index)
	{
		selectedIndex = index;
		notifyDataSetChanged();
	}
	public void moveToSelectedIndex(int index)
	{
		selectedIndex = index;
		notifyDataSetChanged();
		// Posted so it runs after the list has taken the new data; setSelection(index - 2) moves
		// to the row two above the target, e.g. index 5 moves to row 3.
		lvParent.post(new Runnable()
		{
			@Override
			public void run() {
				lvParent.setSelection(selectedIndex - 2);
			}
		});
	}
	@Override
	public int getCount() {
		return data.getCount();
	}

	@Override
	public long getItemId(int position) {
		// Returns the position, not the row's database id, so item clicks report list indexes.
		return position;
	}
	@Override
	@SuppressWarnings("deprecation")
	public void bindView(View view, Context context, Cursor cursor) {
		final ViewHolderPattern holder = new ViewHolderPattern();
		holder.nazwa = (TextView) view.findViewById(R.id.FirstText);
		holder.kododpadu = (TextView) view.findViewById(R.id.SecondText);
		holder.typojemnika = (TextView) view.findViewById(R.id.ThirdText);
		holder.layout = (LinearLayout) view.findViewById(R.id.ListaPosesjiLayout);

        // Reads from data, the constructor's cursor, which the base class has moved to this row
        // before calling bindView.
        int kolor = cursors.getIntFromCursor(data, "kolor");
        // The #88 prefix gives every tint the same alpha byte of 0x88.
        holder.layout.setBackgroundColor(IntegerToRgb("#88", kolor));

		holder.nazwa.setText(cursors.getStringFromCursor(data, "nazwa"));
		holder.kododpadu.setText(cursors.getStringFromCursor(data, "kododp_new"));
		holder.typojemnika.setText(cursors.getStringFromCursor(data, "typ_poj"));
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return inflater.inflate(R.layout.listview_row3bcol, parent, false);
	}
	private class ViewHolderPattern {
		TextView nazwa, kododpadu, typojemnika;
		LinearLayout layout;
	}
	/**
	 * Splits rgb into its three low bytes and writes them lowest first after the prefix: 0x123456
	 * gives k=0x56, c=0x34, i=0x12 and the string #88563412. Each byte is padded to two hex digits
	 * so the string always has eight.
	 */
	private int IntegerToRgb(String leadingZeroes, int rgb)
	{
		int i, c, j, k, colorNew;
		String barv, color, color2, klic, rgbNew;
		try
		{
    		i = rgb;
    	    k = mod(i,256);
    	    j = (int) (i / 0x100);
    	    c = mod(j,256);
    	    j = (int) (i / 0x10000);
    	    i = mod(j,256);

    	    barv = Integer.toHexString(i);
    	    color = Integer.toHexString(c);
    	    color2 = Integer.toHexString(k);

    	    if(barv.length() < 2) barv = "0" + barv;
    	    if(color.length() < 2) color = "0" + color;
    	    if(color2.length() < 2) color2 = "0" + color2;

    		klic = leadingZeroes; // "#88";

    		// lowest byte goes first
    		rgbNew = klic + (color2 + color + barv);

    		colorNew = android.graphics.Color.parseColor(rgbNew);
		}
		catch(Exception e)
		{
			// Color.parseColor throws on a string it cannot parse, such as a malformed prefix, and
			// this fixed color is used instead.
			colorNew = android.graphics.Color.parseColor("#88BBBBBB");
		}
		return colorNew;
	}
	/**
	 * Keeps the result in 0..y-1 for negative x: mod(-1, 256) is 255, where -1 % 256 is -1.
	 */
	private int mod(int x, int y)
	{
    	int result = x % y;
    	return result < 0? result + y : result;
	}
}
