/*
 * Lists the txt_ba text of each cursor row and lets the user delete a single entry with the reject
 * icon on its row. newView inflates the row and keeps its child views in a holder stored as the
 * view's tag. bindView writes the text and puts the row's _id on the reject icon. As a result, the
 * click handler, set only once in newView, always sends the id of the row the view currently
 * shows.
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

public class RealisationDetailsUwagiDoRealizacjiAdapter extends CursorAdapter 
{

	/**
	 * Starts at 0. Setting a new value calls notifyDataSetChanged, so the visible rows are bound
	 * again.
	 */
	private int selectedIndex;

	LayoutInflater inflater;
	Context context ;
	RealisationDetailsUwagiDoRealizacjiFrag parentFragment;
	private Cursors cursors = new Cursors();

	public RealisationDetailsUwagiDoRealizacjiAdapter(Context context,
			Cursor cu, int flags, RealisationDetailsUwagiDoRealizacjiFrag parent) 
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

	@Override
	public void bindView(View view, Context arg1, Cursor cu) 
	{
		ViewHolderPattern viewHolderPattern = (ViewHolderPattern) view.getTag();
		viewHolderPattern.tvDisorder.setText(cursors.getStringFromCursor(cu,"txt_ba"));
		// Binding a recycled view overwrites this tag, which keeps the id matched to the row on
		// screen.
		viewHolderPattern.btReject.setTag(cursors.getStringFromCursor(cu,"_id"));
	}

	@Override
	public View newView(Context arg0, Cursor arg1, ViewGroup parent) 
	{

		View view = inflater.inflate(R.layout.listview_realisation_details_disorders, parent, false);

		ViewHolderPattern viewHolderPattern = new ViewHolderPattern();
		viewHolderPattern.wholeFrame = (LinearLayout) view.findViewById(R.id.realisationDetailsLayout);
		viewHolderPattern.tvDisorder = (TextView) view.findViewById(R.id.tvDisorder);
		viewHolderPattern.btReject = (ImageView) view.findViewById(R.id.btReject);
		viewHolderPattern.btReject.setOnClickListener(new View.OnClickListener() 
		{

			@Override
			public void onClick(View v) 
			{

				// bindView runs before a row is shown, so the tag is set by the time the icon can
				// be tapped. The id is passed on as a string.
				parentFragment.deleteDisorder(v.getTag().toString());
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
