/*
 * Lists photos recorded in a cursor as thumbnails with a caption, in a gallery-style list. The
 * constructor reads the item background from the PicGallery style. bindView then builds each row
 * from the filename, date and wyslano columns, loading a downsampled thumbnail from a Thumbs
 * folder beside the photo and formatting the stored timestamp. newData requeries the cursor and
 * goToLast moves it to its final row, and each then triggers a redraw.
 */
package pl.welvilor.smieciarka.adapters;

import android.content.Context;
import android.content.res.TypedArray;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;

public class ImageAdapter extends CursorAdapter {
	/////////////////adapter//////////////////
	private Cursor data;
	private Cursors cursors = new Cursors();
	LayoutInflater inflater;
	int defaultItemBackground;

	public ImageAdapter(Context irpach,Cursor data) {
		super(irpach, data);
		inflater = LayoutInflater.from(irpach);
		this.data = data;
		 // Reads the first attribute of the PicGallery styleable as a resource id, defaulting to 0
		 // when unset; the id is copied out before recycle releases the TypedArray.
		 TypedArray attr = irpach.obtainStyledAttributes(R.styleable.PicGallery);
		    defaultItemBackground = attr.getResourceId(0, 0);
		    attr.recycle();	

	}

	public void newData() {
		data.requery();	
		notifyDataSetChanged();
	}

	
	public void goToLast() {
		data.moveToLast();	
		notifyDataSetChanged();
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
    	
    	// A fresh holder is built on each bind, and the views are looked up every time.
    	ViewHolderPattern holder =  new ViewHolderPattern();
		holder.image = (ImageView) convertView.findViewById(R.id.ivnew);
		holder.text = (TextView) convertView.findViewById(R.id.tvnew);
		holder.send = (TextView) convertView.findViewById(R.id.tvSend);
		String nazwa =cursors.getStringFromCursor(this.data, "filename");
		// This local named data hides the cursor field, which is why the cursor is reached through
		// this.data on these lines.
		String data=cursors.getStringFromCursor(this.data, "date");
		int wyslana=cursors.getIntFromCursor(this.data, "wyslano");
		
		String datagodz = formatToNiceDate(data);		

		
		   // Without a filename the row's views are not touched; an exception while loading or
		   // filling them is printed and the rest of the row is skipped.
		   if(nazwa!=null)
		      try
			  {
		    	   String opis = datagodz+" nazwa:"+nazwa;
		    	    setImage(nazwa, holder.image);	    	
					// Fixes the thumbnail box at 300 by 200 pixels, with FIT_CENTER keeping the
					// picture's aspect ratio inside it.
					holder.image.setLayoutParams(new LinearLayout.LayoutParams(300, 200));	
					holder.image.setScaleType(ImageView.ScaleType.FIT_CENTER);	
					holder.image.setBackgroundResource(defaultItemBackground);	
					holder.text.setText(opis);
					// A wyslano value of 1 shows "wyslano"; any other value clears the label.
					holder.send.setText((wyslana==1)?"wyslano":"");
					
			}catch (Exception e) {
				e.printStackTrace();
			}	

	}

	@Override
	public View newView(Context irpach, Cursor cursor, ViewGroup group) {
		View view = inflater.inflate(R.layout.listview_gallery,group, false);
		return view;
	}
	/////////////////end adapter//////////////////
	private class ViewHolderPattern {

		ImageView image;
		TextView text;
		TextView send;
	}
	
	private void setImage(String filename, ImageView i) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		
		// down 4 times
		options.inSampleSize = 4;

		// read the thumbnail
		Bitmap bmp = BitmapFactory.decodeFile(getThumbPath(filename), options);
        // decodeFile returns null when the thumbnail cannot be read, and the view is then given
        // that null bitmap.
        i.setImageBitmap(bmp);

				
	}
	
	// thumbnail lives in the "Thumbs" subfolder with a "t_" prefix
	private String getThumbPath(String fullPath) {
		// The last path segment is the file name, so "/photos/a.jpg" becomes
		// "/photos/Thumbs/t_a.jpg"; a bare "a.jpg" becomes "Thumbs/t_a.jpg".
		String s[] = fullPath.split("/");
		String thumbPath = fullPath.substring(0, fullPath.length() - s[s.length -1 ].length()) + "Thumbs/t_" + s[s.length -1 ];
		return thumbPath;
	}
	
	private String formatToNiceDate (String datagodz) {
		String wynik = "";
		if (datagodz != null && !datagodz.isEmpty()) {
			// Expects ddmmyyyy, one separator character, then hhmmss: "12345678_901234" becomes
			// "12.34.5678 90:12:34", while null or empty input gives "".
			String data = datagodz.substring(0, 8);
			String godz = datagodz.substring(9);
			String dataNicely = data.substring(0, 2) + "." + data.substring(2,4) + "." + data.substring(4,8);
			String godzNicely = godz.substring(0, 2) + ":" + godz.substring(2,4) + ":" + godz.substring(4,6);
			wynik = dataNicely + " " + godzNicely;
		}
		return wynik;
	}
}
