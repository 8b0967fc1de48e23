/*
 * Shows the uwagi_dojazd text of each cursor row as a list item and passes a tap on the row's
 * reject icon to the owning fragment. newView inflates the row layout once and keeps its child
 * views in a holder stored as the view's tag. bindView reuses that holder to fill in the text for
 * whichever row a recycled view now shows. The selected index is kept so the fragment can put the
 * cursor back on it after a reload.
 */
package pl.welvilor.smieciarka.nowe.realizacja.szczegoly;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;

public class RealisationDetailsUwagiDoDojazduAdapter extends CursorAdapter 
{

	/**
	 * Starts at 0. setSelectedIndex also calls notifyDataSetChanged, so the visible rows are bound
	 * again.
	 */
	private int selectedIndex;

	LayoutInflater inflater;
	Context context ;
	RealisationDetailsUwagiDoDojazduFrag parentFragment;
	private Cursors cursors = new Cursors();
	
	public RealisationDetailsUwagiDoDojazduAdapter(Context context,
			Cursor cu, int flags, RealisationDetailsUwagiDoDojazduFrag parent) 
	{
		super(context, cu, flags);
		this.inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = context;
		this.parentFragment = parent;

	}
	public void setSelectedIndex(int index) 
	{
		this.selectedIndex = index;
		
		notifyDataSetChanged();
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * The view must have come from newView, because the holder is read from its tag with no null
	 * check.
	 */
	@Override
	public void bindView(View view, Context arg1, Cursor cu) 
	{
		ViewHolderPattern viewHolderPattern = (ViewHolderPattern) view.getTag();
		viewHolderPattern.tvDisorder.setText(cursors.getStringFromCursor(cu, "uwagi_dojazd"));
	}

	@Override
	public View newView(Context arg0, Cursor arg1, ViewGroup parent) 
	{

		View view = inflater.inflate(R.layout.listview_realisation_details_disorders, parent, false);

		ViewHolderPattern viewHolderPattern = new ViewHolderPattern();
		viewHolderPattern.wholeFrame = (LinearLayout) view.findViewById(R.id.realisationDetailsLayout);
		viewHolderPattern.tvDisorder = (TextView) view.findViewById(R.id.tvDisorder);
		viewHolderPattern.btReject = (ImageView) view.findViewById(R.id.btReject);
		// The handler takes no row data. deleteDisorder clears the remark for every property in
		// the fragment's current scope, not only for the tapped row.
		viewHolderPattern.btReject.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{

				parentFragment.deleteDisorder();
			}

		});

		view.setTag(viewHolderPattern);

		return view;
	}
	
	private class ViewHolderPattern 
	{
		LinearLayout wholeFrame;
		TextView tvDisorder;
		ImageView btReject;
	}

}
