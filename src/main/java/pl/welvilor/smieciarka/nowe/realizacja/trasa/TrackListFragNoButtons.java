package pl.welvilor.smieciarka.nowe.realizacja.trasa;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Loader;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.Toast;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.provider.ProviderMD;

/**
 * List fragment showing the properties of one list, filtered by menu choice and street search, and
 * sorted by menu choice; all three changes restart loader 0.
 */
public class TrackListFragNoButtons extends ListFragment
implements SearchView.OnQueryTextListener, SearchView.OnCloseListener,
LoaderManager.LoaderCallbacks<Cursor> {
	// This is the Adapter being used to display the list's data.
	TrackListAdapter mAdapter;
	private Cursors cursors = new Cursors();

	/**
	 * Stays empty when the starting intent has no extras; set to null if the extras lack
	 * "numerListy", and the selection in onCreateLoader then compares id_listy with the text
	 * "null".
	 */
	String numerListy = "";

	// If non-null, this is the current filter the user has provided.
	String mCurSearchFilter;
	// Menuitem
	SearchView mSearchView;
	/**
	 * 0 means no filter chosen yet; menu choices set 1 to 6, and onCreateLoader adds no condition
	 * for 0 or 1.
	 */
	int mCurFilter = 0;
	/**
	 * 0 means no sort chosen yet and sorts like 1, by kolej1; onCreateLoader turns 0 into 2 once a
	 * number sort is chosen.
	 */
	int mCurSortOrder = 0;
	/**
	 * 0 means house numbers are not sorted, 1 ascending, 2 descending; it only applies to the
	 * street sorts 2 to 5.
	 */
	int mCurSortOrderNumbersGrow = 0;

	static final String[] CONTACTS_SUMMARY_PROJECTION = new String[] {
		"_id", "display_name",
		"contact_status", "contact_presence",
		"photo_id", "lookup"
	};

	// The SearchView for doing filtering.
	public static class MySearchView extends SearchView {
		public MySearchView(Context context) {
			super(context);
		}

		// The normal SearchView doesn't clear its search text when
		// collapsed, so we will do this for it.
		@Override
		public void onActionViewCollapsed() {
			// The query is cleared before collapsing, so reopening the search starts empty and
			// onQueryTextChange drops the street filter.
			setQuery("", false);
			super.onActionViewCollapsed();
		}

	}

	/**
	 * Track whether the list is *not* currently showing (false) or is showing
	 * (true) - for view hiding animation
	 */
	boolean mListShown;

	/**
	 * Container for a progress indicator for slow loads
	 */
	View mProgressContainer;

	/**
	 * Container for the list UI
	 */
	View mListContainer;

	/**
	 * Control whether the list or the progress indicator is shown
	 * 
	 * @param show
	 *            true to show the list UI, false to show the progress
	 *            indicator instead
	 * @param animate
	 *            false if you don't want your UI to animate to the visible
	 *            state
	 */
	public void setListShown(boolean show, boolean animate) {
		// Repeating the current state does nothing, so no animation replays when the state does
		// not change.
		if (mListShown == show) {
			return;
		}
		mListShown = show;
		if (show) {
			if (animate) {
				mProgressContainer.startAnimation(AnimationUtils
						.loadAnimation(getActivity(), android.R.anim.fade_out));
				mListContainer.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_in));
			}
			mProgressContainer.setVisibility(View.GONE);
			mListContainer.setVisibility(View.VISIBLE);
		} else {
			if (animate) {
				mProgressContainer.startAnimation(AnimationUtils
						.loadAnimation(getActivity(), android.R.anim.fade_in));
				mListContainer
				.startAnimation(AnimationUtils.loadAnimation(
						getActivity(), android.R.anim.fade_out));
			}

			mProgressContainer.setVisibility(View.VISIBLE);
			// INVISIBLE rather than GONE keeps the list container's space in the layout while the
			// progress indicator shows.
			mListContainer.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Control whether the list or the progress indicator is shown, with
	 * animation. To prevent animation, use
	 * {@link #setListShownNoAnimation(boolean)}
	 * 
	 * @param show
	 *            true to show the list UI, false to show the progress
	 *            indicator instead
	 */
	public void setListShown(boolean show) {
		setListShown(show, true);
	}

	/**
	 * Like {@link #setListShown(boolean)}, but without animation
	 */
	public void setListShownNoAnimation(boolean show) {
		setListShown(show, false);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.listfragment_trasa, container,
				false);
		View listTemplate = view.findViewById(R.id.listContainer);
		mListContainer = listTemplate;

		listTemplate = view.findViewById(R.id.progressContainer);
		mProgressContainer = listTemplate;

		// Matches the inflated layout, so the setListShown(false) in onActivityCreated really
		// switches to the progress indicator.
		mListShown = true;

		return view;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// list number passed by the starting activity
		Bundle extras = getActivity().getIntent().getExtras();
		if (extras != null) {
			numerListy = extras.getString("numerListy");
		}

		// We have a menu item to show in action bar.
		setHasOptionsMenu(true);

		// Create the adapter with an initial cursor; it is replaced
		// in onLoadFinished().
		Cursor myNewCur = getActivity().getContentResolver().query(
				ProviderMD.PosesjeTMD.CONTENT_URI, null, null, null, "nr");

		// This first cursor holds every row ordered by nr, for every list; the loader result
		// replaces it in onLoadFinished.
		mAdapter = new TrackListAdapter(getActivity(), myNewCur, 0, null, null, null, null);
		setListAdapter(mAdapter);

		// Start out with a progress indicator.
		setListShown(false);

		// Prepare the loader. Either re-connect with an existing one,
		// or start a new one.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		// Place an action bar item for searching.
		inflater.inflate(R.menu.menu_realisation, menu);
		// The search item is added in code next to the inflated filter and sort items, so it keeps
		// this fragment's own SearchView.
		MenuItem item = menu.add("Search");
		item.setIcon(android.R.drawable.ic_menu_search);
		item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
				| MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
		mSearchView = new MySearchView(getActivity());
		mSearchView.setOnQueryTextListener(this);
		mSearchView.setOnCloseListener(this);
		mSearchView.setIconifiedByDefault(true);
		item.setActionView(mSearchView);
	}

	public boolean onOptionsItemSelected(final MenuItem item) {
		Log.i("CURS","menu");
		switch (item.getItemId()) {
		// The menu maps to filter codes that are not in menu order: all 1, done 2, undone 3, added
		// 4, photos 5, information 6.
		case R.id.filter_all:
			onFilterChange(1);
			return true;
		case R.id.filter_undone:
			onFilterChange(3);
			return true;
		case R.id.filter_done:
			onFilterChange(2);
			return true;
		case R.id.filter_photos:
			onFilterChange(5);
			return true;
		case R.id.filter_added:
			onFilterChange(4);
			return true;
		case R.id.filter_information:
			onFilterChange(6);
			return true;
		case R.id.sort_patern:
			onSortOrderChange(1);
			return true;
		case R.id.sort_grow:
			onSortOrderNumbersGrowChange(1);
			return true;
		case R.id.sort_shrink:
			onSortOrderNumbersGrowChange(2);
			return true;
		case R.id.sort_street_az:
			onSortOrderChange(2);
			return true;
		case R.id.sort_street_za:
			onSortOrderChange(3);
			return true;
		case R.id.sort_city_street_za:
			onSortOrderChange(5);
			return true;
		case R.id.sort_city_street_az:
			onSortOrderChange(4);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private boolean onFilterChange(int newFilter) {
		// Called when the filter Menu is changing
		if (mCurFilter == 0 && newFilter == 0) {
			return true;
		} else if (mCurFilter != 0) {
			if (mCurFilter == newFilter) {
				return true;
			}
		}
		mCurFilter = newFilter;
		getLoaderManager().restartLoader(0, null, this);
		return true;
	}

	private boolean onSortOrderChange(int order) {
		// Called when the sortOrder Menu is changing
		Log.i("CURS", Integer.toString(order));
		if (mCurSortOrder == 0 && order == 0) {
			return true;
		} else if (mCurSortOrder != 0) {
			if (mCurSortOrder == order) {
				return true;
			}
		}
		mCurSortOrder = order;
		getLoaderManager().restartLoader(0, null, this);
		return true;
	}
	
	private boolean onSortOrderNumbersGrowChange(int order) {
		if (mCurSortOrderNumbersGrow == 0 && order == 0) {
			return true;
		} else if (mCurSortOrderNumbersGrow != 0) {
			if (mCurSortOrderNumbersGrow == order) {
				return true;
			}
		}
		mCurSortOrderNumbersGrow = order;
		getLoaderManager().restartLoader(0, null, this);
		return true;
	}

	public boolean onQueryTextChange(final String newText) {
		// Called when the action bar search text has changed. Update
		// the search filter, and restart the loader to do a new query
		// with this filter.
		String newFilter = !TextUtils.isEmpty(newText) ? newText : null;
		// Don't do anything if the filter hasn't actually changed.
		// Prevents restarting the loader when restoring state.
		if (mCurSearchFilter == null && newFilter == null) {
			return true;
		}
		if (mCurSearchFilter != null && mCurSearchFilter.equals(newFilter)) {
			return true;
		}
		mCurSearchFilter = newFilter;
		getLoaderManager().restartLoader(0, null, this);
		return true;
	}

	public boolean onQueryTextSubmit(final String query) {
		// Don't care about this.
		return true;
	}

	public boolean onClose() { // Clear filter on close
		if (!TextUtils.isEmpty(mSearchView.getQuery())) {
			// Setting the query to null with submit true sends an empty text to onQueryTextChange,
			// which clears the filter.
			mSearchView.setQuery(null, true);
		}
		return true;
	}

	@Override
	public void onListItemClick(final ListView l, final View v, final int position,
			final long id) {
		// zaznaczanie itema listy
		mAdapter.setSelectedIndex(position);
		// The adapter's cursor is moved to the clicked row before reading "nr" from it.
		mAdapter.getCursor().moveToPosition(position);
		String nr = cursors.getStringFromCursor(mAdapter.getCursor(), "nr");
		Toast.makeText(getActivity(), "nr:" + nr, Toast.LENGTH_LONG).show();
		Log.i("FragmentComplexList", "Item clicked: " + id);
	}

	public Loader<Cursor> onCreateLoader(final int id, final Bundle args) {
		// This is called when a new Loader needs to be created. This
		// fragment only has one Loader, so we don't care about the ID.

		String selAll = "";
		String selFilter = "";

		if (mCurSearchFilter != null) {
			// quotes doubled so the text stays inside the SQL literal
			selAll = " AND ulica LIKE '" + mCurSearchFilter.replace("'", "''")
					+ "%'";
		}

		switch (mCurFilter) {
		case 1:
			selFilter = "";
			break;
		case 2:
			selFilter = " AND czyOk = 1";
			break;
		case 3:
			selFilter = " AND czyOk != 1";
			break;
		case 4:
			selFilter = " AND kolej2 = 1";
			break;
		case 5:
			selFilter = " AND photos_cnt >0";
			break;
		case 6:
			// Filters 4 and 6 both test kolej2 against 1, one as a number and one as text.
			selFilter = " AND kolej2 = '1'";
			break;
		default:
			break;
		}
		
		String mNumGrowOrder = "";
		// A number sort alone sorts by street ascending first; this writes the field itself, so
		// the street sort stays chosen afterwards.
		if(mCurSortOrderNumbersGrow > 0 && mCurSortOrder ==0){
			mCurSortOrder=2;
		}
		switch (mCurSortOrderNumbersGrow) {
		case 1:
			// nr+0 takes the number's numeric value, and the ten-space padding right-aligns it so
			// text order follows number order; for example, 7 and 12 become "         7" and "
			// 12", and 7 sorts first.
			mNumGrowOrder=",(substr('          ' || (nr+0), -10, 10)) ASC";
			break;
		case 2:
			mNumGrowOrder=",(substr('          ' || (nr+0), -10, 10)) DESC";
			break;
		default:
			break;
		}

		String sortOrder = "";
		switch (mCurSortOrder) {
		case 1:
			sortOrder = "kolej1 ASC";
			break;
		case 2:
			sortOrder = "ulica ASC"+mNumGrowOrder;
			break;
		case 3:
			sortOrder = "ulica DESC"+mNumGrowOrder;
			break;
		case 4:
			sortOrder = "miasto,ulica ASC"+mNumGrowOrder;
			break;
		case 5:
			sortOrder = "miasto,ulica DESC"+mNumGrowOrder;
			break;
		default:
			sortOrder = "kolej1 ASC";
		}

		Log.i("CURS", "order:" + sortOrder);

		Uri baseUri = ProviderMD.PosesjeTMD.CONTENT_URI;

		// Single quotes are doubled to keep the list number inside the SQL string literal.
		String sel = "id_listy='" + String.valueOf(numerListy).replace("'", "''")
				+ "'" + selAll + selFilter;

		// Shows the whole selection string on screen every time a load starts.
		Toast.makeText(getActivity(), sel, Toast.LENGTH_LONG).show();
		// Now create and return a CursorLoader that will take care of
		// creating a Cursor for the data being displayed.
		return new CursorLoader(getActivity(), baseUri, null, sel, null,
				sortOrder);
	}

	public void onLoadFinished(final Loader<Cursor> loader, final Cursor data) {
		// Swap the new cursor in. (The framework will take care of
		// closing the old cursor once we return.)

		Log.e("CURSOR", "il" + Integer.toString(data.getCount()));

		mAdapter.swapCursor(data);

		Log.e("CURSOR", "SWAPED");

		// The list should now be shown.
		if (isResumed()) {
			// Fades in only while resumed; otherwise the list is shown at once without animation.
			setListShown(true);
		} else {
			setListShownNoAnimation(true);
		}
	}

	public void onLoaderReset(final Loader<Cursor> loader) {
		// This is called when the last Cursor provided to onLoadFinished()
		// above is about to be closed. We need to make sure we are no
		// longer using it.
		mAdapter.swapCursor(null);
	}

}
