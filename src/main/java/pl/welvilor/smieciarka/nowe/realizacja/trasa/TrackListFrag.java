/*
 * Shows the properties of one route list as a grouped, filterable and sortable list, and reports
 * the selected row to the hosting activity. onCreateLoader builds a query from the current filter,
 * sort and search fields, and each menu or search change restarts loader 0. onLoadFinished then
 * rebuilds the letter index buttons, re-selects a row and hands that row's values to the activity
 * through TrackInterface. RFID broadcasts, letter buttons and the move methods change the
 * selection by scanning the adapter's cursor, so they share that cursor's position with the
 * row-reporting code.
 */
package pl.welvilor.smieciarka.nowe.realizacja.trasa;

import android.app.ListFragment;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.UIUtils;
import pl.welvilor.smieciarka.nowe.preferences.PreferencesUtils;
import pl.welvilor.smieciarka.provider.ProviderMD;

/**
 * Each list row is one group of property records, and the adapter's cursor position always marks
 * the row last reported to TrackInterface.
 */
public class TrackListFrag extends ListFragment implements
		SearchView.OnQueryTextListener, SearchView.OnCloseListener,
		LoaderManager.LoaderCallbacks<Cursor> {

	private Cursors cursors = new Cursors();
	
	/**
	 * Plain columns in this grouped query come from one row of each group, while the SUM, count
	 * and group_concat entries cover the whole group. For example, suma_ok counts the rows with
	 * czyOk=1 and suma_wyk counts the rows with any nonzero czyOk. group_of_ids joins every _id in
	 * the group with commas, which moveToGrouped splits apart.
	 */
	static final String[] PROPERTIES_PROJECTION = new String[] { 
		"_id", 
		" group_concat(_id) AS group_of_ids", 
		"nr_komp",
		"id_posesji",
		"miasto",
		"ulica",
		"nr", 
		"nazwa_kth",
		"czyOk",
		"godz_wyk",
		"uwagi",
		"uwagi_dojazd",
		"informacja",
		"gps_sent",
		"id_kursu2",
		"rfid",
		"rfid_time",
		"kolej1",
		"kolej2",
		
		" SUM (ilosc_zabranych) AS ilosc_zabranych",
		" SUM (case when czyOk=1 then 1 else 0 end) AS suma_ok", 
		" SUM (case when czyOk<>0 then 1 else 0 end) AS suma_wyk", 
		
		"typ_pojemnika",
		" count(DISTINCT typ_pojemnika) AS group_of_typpoj",
		"pojemnosc",
		"ilosc_zabr_work1",
		"poj_zabr_work1",
		"ilosc_zabr_work2",
		"poj_zabr_work2",
		"ilosc_zabr_work3",
		"poj_zabr_work3",
		"ilosc_zabr_work4",
		"poj_zabr_work4",
		"ilosc_zabr_work5",
		"poj_zabr_work5",
		"dl_geogr",
		"szer_geogr",
		"ilosc_max",
		"typk2limit",
		"niezam",
		// capacities from the container dictionary and the disorder text, passed as one projection entry
		"(SELECT pojemnosc FROM pojemniki WHERE posesje.typ_pojemnika=pojemniki.typ_pojemnika) AS poj_slow,"
		+"(SELECT pojemnosc FROM pojemniki WHERE posesje.poj_zabr_work1=pojemniki.typ_pojemnika) AS poj_slow_f1 ,"
		+"(SELECT pojemnosc FROM pojemniki WHERE posesje.poj_zabr_work2=pojemniki.typ_pojemnika) AS poj_slow_f2 ,"
		+"(SELECT pojemnosc FROM pojemniki WHERE posesje.poj_zabr_work3=pojemniki.typ_pojemnika) AS poj_slow_f3 ,"
		+"(SELECT pojemnosc FROM pojemniki WHERE posesje.poj_zabr_work4=pojemniki.typ_pojemnika) AS poj_slow_f4 ,"
		+"(SELECT pojemnosc FROM pojemniki WHERE posesje.poj_zabr_work5=pojemniki.typ_pojemnika) AS poj_slow_f5 ,"
		+"(SELECT txt_ba ||' '|| txt_bc ||' '|| txt_bs ||' '|| txt_bt FROM disorders WHERE disorders.id_posesji=posesje._id) AS disorder",
		"(SELECT COUNT(*) FROM baza_zdjec WHERE baza_zdjec.id_posesji =posesje._id ) AS photos"
	};


	 
	 /**
	  * Returning true consumes the submit; searching is driven only by onQueryTextChange.
	  */
	 @Override
		public boolean onQueryTextSubmit(String query) {
			// Don't care about this  
			return true;
		}
	 
	 public static class MySearchView extends SearchView {
			  public MySearchView(Context context) {
			     super(context);
			  }

			  // The normal SearchView doesn't clear its search text when
			  // collapsed, so we will do this for it.
			  @Override
			  public void onActionViewCollapsed() {
			     // The text is cleared without submitting, so the search filter can fall back to
			     // null through the text-change path.
			     setQuery("", false);
			     super.onActionViewCollapsed();
			  }
			}
	 
	 /**
	  * Switches between the progress container and the list container, and does nothing when the
	  * requested state already holds. A hidden list is made INVISIBLE rather than GONE.
	  */
	 public void setListShown(boolean shown, boolean animate){
	        if (mListShown == shown) {
	            return;
	        }
	        mListShown = shown;
	        if (shown) {
	            if (animate) {
	                    mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
	                            getActivity(), android.R.anim.fade_out));
	                    mListContainer.startAnimation(AnimationUtils.loadAnimation(
	                            getActivity(), android.R.anim.fade_in));
	                }
	            mProgressContainer.setVisibility(View.GONE);
	            mListContainer.setVisibility(View.VISIBLE);
	        } else {
	            if (animate) {
	                mProgressContainer.startAnimation(AnimationUtils.loadAnimation(
	                        getActivity(), android.R.anim.fade_in));
	                mListContainer.startAnimation(AnimationUtils.loadAnimation(
	                        getActivity(), android.R.anim.fade_out));
	            }
	            mProgressContainer.setVisibility(View.VISIBLE);
	            mListContainer.setVisibility(View.INVISIBLE);    					 
	        }
	    }
	 /**
	  * Maps each index letter to its button; the keys are the 22 letters used in
	  * hideAllIndexButtons.
	  */
	 Map<String,Button> btMap=new HashMap<String,Button>();
	 /**
	  * Maps a lowercased first letter of a street to the list position where rows with that letter
	  * start; createLettersButtonArray rebuilds it on every load.
	  */
	 Map<String,Integer> indexMap = new HashMap<String,Integer>();
	 @Override
	 public View onCreateView(LayoutInflater inflater, ViewGroup container,
	   Bundle savedInstanceState) {
	  setHasOptionsMenu(true);
	  
	        View root = inflater.inflate(R.layout.listfragment_trasa, container,
	                false);
	        View tv = root.findViewById(R.id.internalEmpty);
	        // ListFragment's internal id for the empty view
	        tv.setId(0x00ff0001);
	        mListContainer = root.findViewById(R.id.listContainer);
	        mProgressContainer = root
	                .findViewById(R.id.progressContainer);	        	       
	        	        
	        // The list container starts visible, so the first setListShown(true, ...) call returns
	        // at once.
	        mListShown = true;	        
	        return root;
	 }
	 
	 /**
	  * The hosting activity must implement TrackInterface, or the cast below throws
	  * ClassCastException.
	  */
	 TrackInterface tInterface;
	 @Override
	 public void onActivityCreated(Bundle savedState) {
	        super.onActivityCreated(savedState);	        
	        tInterface = (TrackInterface)getActivity();
	        	        		
	        Bundle extras=getActivity().getIntent().getExtras();
	        if (extras!=null) {
			    numerListy = extras.getString("numerListy");
			    
			    // When extras are present, "czysegreg" must be present too, or equals is called on
			    // null.
			    showFractions=!extras.getString("czysegreg").equals("0");
			    fractions[0]=extras.getBoolean("fraction0");
			    fractions[1]=extras.getBoolean("fraction1");
			    fractions[2]=extras.getBoolean("fraction2");
			    fractions[3]=extras.getBoolean("fraction3");
			    fractions[4]=extras.getBoolean("fraction4");
			    fractions[5]=extras.getBoolean("fraction5");

			    fractionDefaultCapacities[0]=extras.getString("fractionDefaultCapacity0");
			    fractionDefaultCapacities[1]=extras.getString("fractionDefaultCapacity1");
			    fractionDefaultCapacities[2]=extras.getString("fractionDefaultCapacity2");
			    fractionDefaultCapacities[3]=extras.getString("fractionDefaultCapacity3");
			    fractionDefaultCapacities[4]=extras.getString("fractionDefaultCapacity4");
			    fractionDefaultCapacities[5]=extras.getString("fractionDefaultCapacity5");

			    fractionColors[0]=extras.getInt("fractionColor0");
			    fractionColors[1]=extras.getInt("fractionColor1");
			    fractionColors[2]=extras.getInt("fractionColor2");
			    fractionColors[3]=extras.getInt("fractionColor3");
			    fractionColors[4]=extras.getInt("fractionColor4");
			    fractionColors[5]=extras.getInt("fractionColor5");
			    
			    }
	        // Every fraction flag ends up true at this point, whatever the extras held.
	        Arrays.fill(fractions, true);
	        fractions[0]=true;
	        fractions[1]=true;
	        fractions[2]=true;
	        fractions[3]=true;
	        fractions[4]=true;
	        fractions[5]=true;
	        
	        final Button btA=(Button)getView().findViewById(R.id.btA);
	        btA.setOnClickListener( new View.OnClickListener() {	        			
		    	@Override
		    	public void onClick(View v) {
		    		switchSelection("a");
		    		}        });
	        
	        final Button btB=(Button)getView().findViewById(R.id.btB);
	        btB.setOnClickListener( new View.OnClickListener() {	        			
		    	@Override
		    	public void onClick(View v) {
		    		switchSelection("b");
		    		}        });
	        
	        final Button btC=(Button)getView().findViewById(R.id.btC);
	        btC.setOnClickListener( new View.OnClickListener() {	        			
		    	@Override
		    	public void onClick(View v) {
		    		switchSelection("c");
		    		}        });
	        
	        final Button btD=(Button)getView().findViewById(R.id.btD);
	        btD.setOnClickListener( new View.OnClickListener() {	        			
		    	@Override
		    	public void onClick(View v) {
		    		switchSelection("d");
		    		}        });
	        
	        final Button btE=(Button)getView().findViewById(R.id.btE);
	        btE.setOnClickListener( new View.OnClickListener() {	        			
		    	@Override
		    	public void onClick(View v) {
		    		switchSelection("e");
		    		}        });
	        
	        final Button btF=(Button)getView().findViewById(R.id.btF);
	        btF.setOnClickListener( new View.OnClickListener() {	        			
		    	@Override
		    	public void onClick(View v) {
		    		switchSelection("f");
		    		}        });
	        
	        final Button btG=(Button)getView().findViewById(R.id.btG);
	        btG.setOnClickListener( new View.OnClickListener() {	        			
		    	@Override
		    	public void onClick(View v) {
		    		switchSelection("g");
		    		}        });
	        
	        final Button btH=(Button)getView().findViewById(R.id.btH);
	        btH.setOnClickListener( new View.OnClickListener() {	        			
		    	@Override
		    	public void onClick(View v) {
		    		switchSelection("h");
		    		}        });

	        final Button btI=(Button)getView().findViewById(R.id.btI);
	        btI.setOnClickListener( new View.OnClickListener() {	        			
		    	@Override
		    	public void onClick(View v) {
		    		switchSelection("i");
		    		}        });
	        
	        final Button btJ=(Button)getView().findViewById(R.id.btJ);
	        btJ.setOnClickListener( new View.OnClickListener() {	        			
		    	@Override
		    	public void onClick(View v) {
		    		switchSelection("j");
		    		}        });

	        final Button btK=(Button)getView().findViewById(R.id.btK);
	        btK.setOnClickListener( new View.OnClickListener() {	        			
		    	@Override
		    	public void onClick(View v) {
		    		switchSelection("k");
		    		}        });
	        
	        final Button btL=(Button)getView().findViewById(R.id.btL);
	        btL.setOnClickListener( new View.OnClickListener() {	        			
		    	@Override
		    	public void onClick(View v) {
		    		switchSelection("l");
		    		}        });

	        final Button btM=(Button)getView().findViewById(R.id.btM);
	        btM.setOnClickListener( new View.OnClickListener() {	        			
		    	@Override
		    	public void onClick(View v) {
		    		switchSelection("m");
		    		}        });
	        
	        final Button btN=(Button)getView().findViewById(R.id.btN);
	        btN.setOnClickListener( new View.OnClickListener() {	        			
		    	@Override
		    	public void onClick(View v) {
		    		switchSelection("n");
		    		}        });

	        final Button btO=(Button)getView().findViewById(R.id.btO);
	        btO.setOnClickListener( new View.OnClickListener() {	        			
		    	@Override
		    	public void onClick(View v) {
		    		switchSelection("o");
		    		}        });
	        
	        final Button btP=(Button)getView().findViewById(R.id.btP);
	        btP.setOnClickListener( new View.OnClickListener() {	        			
		    	@Override
		    	public void onClick(View v) {
		    		switchSelection("p");
		    		}        });

	        final Button btR=(Button)getView().findViewById(R.id.btR);
	        btR.setOnClickListener( new View.OnClickListener() {	        			
		    	@Override
		    	public void onClick(View v) {
		    		switchSelection("r");
		    		}        });
	        
	        final Button btS=(Button)getView().findViewById(R.id.btS);
	        btS.setOnClickListener( new View.OnClickListener() {	        			
		    	@Override
		    	public void onClick(View v) {
		    		switchSelection("s");
		    		}        });
	        
	        final Button btT=(Button)getView().findViewById(R.id.btT);
	        btT.setOnClickListener( new View.OnClickListener() {	        			
		    	@Override
		    	public void onClick(View v) {
		    		switchSelection("t");
		    		}        });

	        final Button btU=(Button)getView().findViewById(R.id.btU);
	        btU.setOnClickListener( new View.OnClickListener() {	        			
		    	@Override
		    	public void onClick(View v) {
		    		switchSelection("u");
		    		}        });

	        final Button btW=(Button)getView().findViewById(R.id.btW);
	        btW.setOnClickListener( new View.OnClickListener() {	        			
		    	@Override
		    	public void onClick(View v) {
		    		switchSelection("w");
		    		}        });

	        final Button btZ=(Button)getView().findViewById(R.id.btZ);
	        btZ.setOnClickListener( new View.OnClickListener() {	        			
		    	@Override
		    	public void onClick(View v) {
		    		switchSelection("z");
		    		}        });
	        
	        // The keys must match the strings in hideAllIndexButtons, which looks up each one and
	        // calls a method on the result.
	        btMap.put("a", btA);
	        btMap.put("b", btB);
	        btMap.put("c", btC);
	        btMap.put("d", btD);
	        btMap.put("e", btE);
	        btMap.put("f", btF);
	        btMap.put("g", btG);
	        btMap.put("h", btH);
	        btMap.put("i", btI);
	        btMap.put("j", btJ);
	        btMap.put("k", btK);
	        btMap.put("l", btL);
	        btMap.put("m", btM);
	        btMap.put("n", btN);
	        btMap.put("o", btO);
	        btMap.put("p", btP);
	        btMap.put("r", btR);
	        btMap.put("s", btS);
	        btMap.put("t", btT);
	        btMap.put("u", btU);
	        btMap.put("w", btW);
	        btMap.put("z", btZ);
	        


	        setHasOptionsMenu(true);
	        
	        // Create an empty adapter we will use to display the loaded data.
	         Uri base = ProviderMD.PosesjeTMD.CONTENT_URI;   
	         // The adapter starts with no cursor; the loader supplies one in onLoadFinished.
	         mAdapter = new TrackListAdapter(getActivity(), null, 0, this.fractions, this.fractionDefaultCapacities, this.fractionColors, this);
	        
	        setListAdapter(mAdapter);
	        
	         setListShown(true, false);
	        
	        // Prepare the loader.  Either re-connect with an existing one,
	        // or start a new one.
	        getLoaderManager().initLoader(0, null, this);
	    }
	 
	 @Override
	    public void onResume() {
	        super.onResume();	        
	        // The receiver is registered here and unregistered in onPause, so RFID reads are
	        // handled only while the fragment is resumed.
	        IntentFilter actionsFilter = new IntentFilter();
	        actionsFilter.addAction("pobierzZMySQL-odczytane-nowe-rfid");
	        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(pobierzZMySQLActionReceived, actionsFilter);
		}
	
	 @Override
	    public void onPause() {
	        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(pobierzZMySQLActionReceived);
	        super.onPause();
		}
	
	 private BroadcastReceiver pobierzZMySQLActionReceived = new BroadcastReceiver() {

		    @Override
		    public void onReceive(Context context, Intent intent) {
		        // The fragment acts only while attached to an activity and only when the RFID
		        // reader preference is on. It shows the tag in a toast and then selects the group
		        // that holds it.
		        if(intent.getAction().equals("pobierzZMySQL-odczytane-nowe-rfid")){
		        	if(getActivity()!=null &&
		        			PreferencesUtils.pref_use_rfid_reader(getActivity())){
			        	UIUtils.toast(getActivity(), intent.getStringExtra("noweRfid"));
			        	moveToSpecificPropertyByRfid(intent.getStringExtra("noweRfid"));
		        	}
		        }
		    }
		    
		};
		
		boolean mListShown;
		View mProgressContainer;
	    View mListContainer;
	 
	 @Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {  
			
			inflater.inflate(R.menu.menu_realisation, menu);
			
			// The search item is added in code, so its action view is a MySearchView, and
			// collapsing the item clears the query.
			MenuItem searchItem = menu.add("Szukaj");
			      
			searchItem.setIcon(R.drawable.icon_search);
			
			searchItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
			    mSearchView = new MySearchView(getActivity());
			    mSearchView.setOnQueryTextListener(this);
			    mSearchView.setOnCloseListener(this);
			    mSearchView.setIconifiedByDefault(true);
			    searchItem.setActionView(mSearchView);			  
		}

	 @Override
		public boolean onOptionsItemSelected(MenuItem item) {
			Log.i("CURS", "menu");
			// Sort codes: 1 follows kolej1, 2 and 3 sort by street A–Z and Z–A, and 4 and 5 sort
			// by city and then street. Number codes: 1 is ascending, 2 is descending. Filter
			// codes: 1 shows all rows, 2 done, 3 undone, 4 kolej2=1, 5 rows with photos, 6 rows
			// with information, 7 rows with notes, 8 rows without longitude.
			switch (item.getItemId()) {
			case R.id.switch_top_view:
				tInterface.switchTopView(item);
			break;
			case R.id.map_switch:
				tInterface.switchMapClick(item);
				break;
			case R.id.gallery_switch:
				tInterface.switchGalleryClick(item);
				break;

			case R.id.sort_patern:
				onSortOrderChange(1);
				break;

			case R.id.sort_street_az:				
				onSortOrderChange(2);
				break;
			case R.id.sort_shrink:				
				onSortOrderNumbersGrowChange(2);
				break;
			case R.id.sort_grow:				
				onSortOrderNumbersGrowChange(1);
				break;
			case R.id.sort_street_za:				
				onSortOrderChange(3);
				break;
			case R.id.sort_city_street_az:
				onSortOrderChange(4);
				break;
			case R.id.sort_city_street_za:
				onSortOrderChange(5);
				break;
			case R.id.filter_undone:				
				onFilterChange(3);
				break;
			case R.id.filter_done:				
				onFilterChange(2);
				break;
			case R.id.filter_all:				
				onFilterChange(1);
				break;
			case R.id.filter_added:
				onFilterChange(4);
				break;
				
			case R.id.filter_photos:
				onFilterChange(5);
				break;
				
			case R.id.filter_information:
				onFilterChange(6);
				break;
				
			case R.id.filter_note:
				onFilterChange(7);
				break;
				
			case R.id.filter_geocoded:
				onFilterChange(8);
				break;
			default:
				return super.onOptionsItemSelected(item);
			}

			return true;
		}

		// Currently-selected filter
		int mCurFilter = 0;
		/**
		 * 0 means no sort was chosen, and onCreateLoader then falls back to kolej1 order.
		 */
		int mCurSortOrder = 0;
		/**
		 * 0 means no number order was chosen; onCreateLoader treats it like 1, ascending.
		 */
		int mCurSortOrderNumbersGrow = 0;

		/**
		 * Choosing the filter already in force does nothing. A real change sets
		 * FLAG_startFromBeginning, so the next load selects the first row, and then reloads.
		 */
		private boolean onFilterChange(int newFilter) {
			// Don't do a full reload if the filter didn't actually change
			if (mCurFilter==0 && newFilter==0) {
				return true;

			}
			if (mCurFilter!=0 && mCurFilter == newFilter) {
				return true;

			}
			mCurFilter = newFilter;
			FLAG_startFromBeginning=true;
			getLoaderManager().restartLoader(0, null, this);
			return true;
		}
		
		/**
		 * Unlike a filter change, a sort change keeps the selected index, so after the reload the
		 * same position may show a different group.
		 */
		private boolean onSortOrderChange(int newFilter) {
			// Don't do a full reload if the filter didn't actually change
			if (mCurSortOrder==0 && newFilter==0) {
				return true;

			}
			if (mCurSortOrder!=0 && mCurSortOrder == newFilter) {
				return true;

			}
			mCurSortOrder = newFilter;
			getLoaderManager().restartLoader(0, null, this);
			return true;
		}

		/**
		 * Sets the house-number direction, which affects the order only when a street or city sort
		 * is active. onCreateLoader forces street sorting when needed.
		 */
		private boolean onSortOrderNumbersGrowChange(int newFilter) {
			// Don't do a full reload if the filter didn't actually change
			if (mCurSortOrderNumbersGrow==0 && newFilter==0) {
				return true;

			}
			if (mCurSortOrderNumbersGrow!=0 && mCurSortOrderNumbersGrow == newFilter) {
				return true;

			}
			mCurSortOrderNumbersGrow = newFilter;
			getLoaderManager().restartLoader(0, null, this);

			return true;
		}
		    
		    SearchView mSearchView;

		    /**
		     * null means no search; an empty query is normalised to null so both forms compare
		     * equal.
		     */
		    String mCurSearchFilter=null ;
		    
		    @Override
		    public boolean onQueryTextChange(String newSearchFilter) {
		       // Don't do a full reload if the filter didn't actually change
		       if (TextUtils.isEmpty(newSearchFilter)) {
		    	   newSearchFilter = null;
		       }
		       if (mCurSearchFilter==null && newSearchFilter==null) {
		           return true;
		       }
		       if (mCurSearchFilter!=null && mCurSearchFilter.equals(newSearchFilter)) {
		           return true;
		       }
		       mCurSearchFilter = newSearchFilter;		       
		       getLoaderManager().restartLoader(0, null, this);
		       return true;
		    }

		    
		    @Override
		    public boolean onClose() {
		       // Returning true tells SearchView the listener has handled closing. The query is
		       // cleared here, and submitting the empty value reaches onQueryTextChange.
		       if (!TextUtils.isEmpty(mSearchView.getQuery())) {
		          mSearchView.setQuery(null, true);
		       }
		       return true;
		    }

		    // This is the Adapter being used to display the list's data
		    TrackListAdapter mAdapter;
		    
		    /**
		     * Route list id from the intent extras; it limits the query to that list's properties.
		     */
		    String numerListy = "";
			boolean showComunal=true;
			boolean showFractions=false;
			/**
			 * Set through setNextFLAGtrue; the next onLoadFinished then advances the selection and
			 * clears the flag.
			 */
			boolean FLAG_moveToNext=false;
			/**
			 * Set by onFilterChange; the next onLoadFinished then selects row 0 and clears the
			 * flag.
			 */
			boolean FLAG_startFromBeginning=false;
			private boolean fractions[]= new boolean[6];
			private String fractionDefaultCapacities[]= new String[6];
			public int fractionColors[]=new int[6];
				   
	@Override
	public Loader<Cursor> onCreateLoader(int arg0, Bundle arg1) {
		
		// Both selection fragments start with " AND", so they are appended after the id_listy
		// condition.
		String mSelectionSearch = "";
		String mSelectionFilter="";
		if(mCurSearchFilter != null){                 
            // Spaces in the query become % wildcards, and the pattern is matched against city,
            // street and company name joined together. For example, "Polna 5" becomes '%Polna%5%',
            // which matches any text with "Polna" followed later by "5". sqlEscapeString wraps the
            // pattern in quotes and doubles any quotes inside it.
            mSelectionSearch=" AND miasto || ulica || nazwa_kth LIKE "+DatabaseUtils.sqlEscapeString("%"+mCurSearchFilter.replace(" ", "%")+"%");
		}
		
		// mCurFilter 0 matches no case, so the filter stays empty and every row of the list is
		// shown.
		switch(mCurFilter){
			case 1:
				mSelectionFilter = "";
				break;
			case 2:
				mSelectionFilter = " AND czyOk != 0";
				break;
			case 3:
				mSelectionFilter = " AND czyOk = 0";
				break;
			case 4:
				mSelectionFilter = " AND kolej2 = 1";
				break;
			case 5:
				mSelectionFilter = " AND photos > 0";
				break;
			case 6:
				mSelectionFilter = " AND informacja <> ''";
				break;
			case 7:
				mSelectionFilter = " AND uwagi <> ''";
				break;
			case 8:
				// Treats every empty or zero spelling of longitude as "not geocoded".
				mSelectionFilter = " AND (dl_geogr='0.0' OR dl_geogr='0' OR dl_geogr='')";
				break;
		}	  	
				
				// closes the provider's selection and appends the grouping
				String group = PreferencesUtils.pref_grupuj_liste_tylko_adresami(getActivity())
						? " ) GROUP BY ((nr_komp || miasto || ulica || nr)"
						: " ) GROUP BY ((nr_komp || miasto || ulica || nr || typ_pojemnika)";
							
				String sort_numbers="";

				
				// The kolej1 order does not use sort_numbers, so choosing a number direction with
				// no sort set switches the field itself to street A–Z. The choice therefore
				// persists for later loads.
				if(mCurSortOrderNumbersGrow>0 && mCurSortOrder==0){
					mCurSortOrder=2;
				}				
			
				switch(mCurSortOrderNumbersGrow){		
					case 1:
						// nr+0 turns the house number into a number, and prefixing ten spaces then
						// keeping the last ten characters right-aligns it, so text order matches
						// numeric order. For example, 5 becomes "         5" and 12 becomes "
						// 12", and a space sorts before any digit, so 5 comes first.
						sort_numbers = ",(substr('          ' || (nr+0), -10, 10)) ASC";
						break;
					case 2:
						sort_numbers = ",(substr('          ' || (nr+0), -10, 10)) DESC";
						break;
					default:	
						sort_numbers = ",(substr('          ' || (nr+0), -10, 10)) ASC";
					break;
				};
			
				String sortorder="";
				switch(mCurSortOrder){
					case 1:
						sortorder = "kolej1 ASC";
						break;
					case 2:
						sortorder = "ulica ASC"+sort_numbers ;
						break;
					case 3:
						sortorder = "ulica DESC"+sort_numbers ;
						break;
					case 4:
						// Here only ulica carries ASC or DESC; miasto always sorts ascending, so
						// case 5 reverses only the streets within each city.
						sortorder = "miasto,ulica ASC"+sort_numbers;
						break;
					case 5:
						sortorder = "miasto,ulica DESC"+sort_numbers ;
						break;		
					default:	
						sortorder = "kolej1 ASC";
					break;
				};
				Log.i("orderby", sortorder);
				
					Uri base = ProviderMD.PosesjeTMD.CONTENT_URI;
					// The GROUP BY text is appended to this selection, so the grouping travels
					// through the provider's selection argument and no selection arguments are
					// passed.
					String selection="id_listy='"+ numerListy+"'"+mSelectionSearch + mSelectionFilter ;
					// Starts the query
					return new CursorLoader(
					    getActivity(),
					    base,
					    PROPERTIES_PROJECTION,
					    selection + group,
					    null,
					    sortorder
					);
		}
		
		@Override
		public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
			// Swaps the new cursor in.  (The framework will take care of closing the
			// old cursor once we return.)
	        mAdapter.swapCursor(data);

	        // Rebuilding the index walks the cursor through every row, so the steps below must
	        // reposition it before any row is read.
	        createLettersButtonArray();

		        // The first load, or any load after an empty one, selects row 0 when there are
		        // rows. With no rows the index stays negative.
		        if(mAdapter.getSelectedIndex()<0 && mAdapter.getCount()>0)
		        {
		        	
		        	mAdapter.setSelectedIndex(0);

		        }
		        
		        data.moveToPosition(mAdapter.getSelectedIndex());
	        
	        if(FLAG_startFromBeginning){
    
	        	mAdapter.setSelectedIndex(0);
	        	data.moveToPosition(mAdapter.getSelectedIndex());
	        
		        FLAG_startFromBeginning=false;
	        }
	        
	        if(FLAG_moveToNext){
	        	
	        	// With the undone filter, a row just completed drops out of the results, so the
	        	// same index now points at the next undone row. For other filters the index moves
	        	// forward by one but never past the last row; for example, 4 of 10 becomes 5,
	        	// while 9 of 10 stays at 9.
	        	if(mCurFilter==3){
	        		if(mAdapter.getCount()>0){
				        	mAdapter.setSelectedIndex(mAdapter.getSelectedIndex());
	        		}
	        	}else // not unfinished filter
	        	{
			        	if(mAdapter.getSelectedIndex()< mAdapter.getCount()-1)
			        	{
			        		mAdapter.setSelectedIndex(mAdapter.getSelectedIndex()+1);
			        	}
	        	}
			    data.moveToPosition(mAdapter.getSelectedIndex());

	        	FLAG_moveToNext=false;
	        }

	        // Reports the row under the cursor. A pending id from dodanaPosesja then overrides
	        // that choice by selecting the group that contains it.
	        sentClickedOrSetInfo();
	        String dodana = dodanaPosesja(getActivity());
	        if (!dodana.isEmpty()) moveToGrouped(dodana);
	        
	        // The list should now be shown.
	        if (isResumed()) {
	            setListShown(true,false);
	        } else {
	            setListShown(true,false);
	        }
	}
	
	@Override
	public void onLoaderReset(Loader<Cursor> arg0) {
        // Drops the adapter's cursor so the old one is no longer used once the loader is reset.
        mAdapter.swapCursor(null);
	}
	@Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        mAdapter.setSelectedIndex(position);
		// The cursor is moved as well, because sentClickedOrSetInfo reads whatever row the cursor
		// is on.
		mAdapter.getCursor().moveToPosition(position);
		
        sentClickedOrSetInfo();

    }
	
	public void showMgoDetails(String IDposesji, String nrkomp, String miasto, String ulica, String nr){
		tInterface.showRealisationDetails(IDposesji,nrkomp,miasto,ulica,nr);
		
	}
		/**
		 * Reads the current cursor row and sends its fields to TrackInterface, with the directions
		 * text sent separately for speech. The capacity from the container dictionary falls back
		 * to the row's own capacity when the lookup is empty. Empty coordinates are sent as "0".
		 */
		private void sentClickedOrSetInfo() {
			
			String idposesji=cursors.getStringFromCursor(mAdapter.getCursor(), "_id");
			String nrkomp=cursors.getStringFromCursor(mAdapter.getCursor(), "nr_komp");
			String miasto=cursors.getStringFromCursor(mAdapter.getCursor(), "miasto");
			String ulica=cursors.getStringFromCursor(mAdapter.getCursor(), "ulica");
			String nr=cursors.getStringFromCursor(mAdapter.getCursor(), "nr");
			String iddisorder=cursors.getStringFromCursor(mAdapter.getCursor(), "id_posesji");
			
			String ilosc_zabranych=cursors.getStringFromCursor(mAdapter.getCursor(), "ilosc_zabranych");
			
			String typ_pojemnika=cursors.getStringFromCursor(mAdapter.getCursor(), "typ_pojemnika");
			
			String poj_slow=cursors.getStringFromCursor(mAdapter.getCursor(), "poj_slow");
			String pojemnosc=cursors.getStringFromCursor(mAdapter.getCursor(), "pojemnosc");
			if(poj_slow.isEmpty()){
				if(!pojemnosc.isEmpty()){
					poj_slow=pojemnosc;
				}else
				{				
					pojemnosc="";
				}
			}
					
			
			String ilosc_zabr_work1=cursors.getStringFromCursor(mAdapter.getCursor(), "ilosc_zabr_work1");
			String poj_zabr_work1=cursors.getStringFromCursor(mAdapter.getCursor(), "poj_zabr_work1");
			String poj_slow_f1=cursors.getStringFromCursor(mAdapter.getCursor(), "poj_slow_f1");
			
			String ilosc_zabr_work2=cursors.getStringFromCursor(mAdapter.getCursor(), "ilosc_zabr_work2");
			String poj_zabr_work2=cursors.getStringFromCursor(mAdapter.getCursor(), "poj_zabr_work2");
			String poj_slow_f2=cursors.getStringFromCursor(mAdapter.getCursor(), "poj_slow_f2");
			
			String ilosc_zabr_work3=cursors.getStringFromCursor(mAdapter.getCursor(), "ilosc_zabr_work3");
			String poj_zabr_work3=cursors.getStringFromCursor(mAdapter.getCursor(), "poj_zabr_work3");
			String poj_slow_f3=cursors.getStringFromCursor(mAdapter.getCursor(), "poj_slow_f3");
			
			String ilosc_zabr_work4=cursors.getStringFromCursor(mAdapter.getCursor(), "ilosc_zabr_work4");
			String poj_zabr_work4=cursors.getStringFromCursor(mAdapter.getCursor(), "poj_zabr_work4");
			String poj_slow_f4=cursors.getStringFromCursor(mAdapter.getCursor(), "poj_slow_f4");
			
			String ilosc_zabr_work5=cursors.getStringFromCursor(mAdapter.getCursor(), "ilosc_zabr_work5");
			String poj_zabr_work5=cursors.getStringFromCursor(mAdapter.getCursor(), "poj_zabr_work5");
			String poj_slow_f5=cursors.getStringFromCursor(mAdapter.getCursor(), "poj_slow_f5");
					
			String dl_geogr=cursors.getStringFromCursor(mAdapter.getCursor(), "dl_geogr");
			String szer_geogr=cursors.getStringFromCursor(mAdapter.getCursor(), "szer_geogr");
			String uwagi=cursors.getStringFromCursor(mAdapter.getCursor(), "uwagi");
			String instrukcje=cursors.getStringFromCursor(mAdapter.getCursor(), "uwagi_dojazd");
			cursors.getStringFromCursor(mAdapter.getCursor(), "informacja");
			
			// The number of distinct container types in the group, from the projection's
			// count(DISTINCT typ_pojemnika).
			int group_of_typpoj=cursors.getIntFromCursor(mAdapter.getCursor(), "group_of_typpoj");
			
			if(dl_geogr.isEmpty()) dl_geogr="0";
			if(szer_geogr.isEmpty()) szer_geogr="0";
			
			
			// The driving directions (uwagi_dojazd) are passed on before the row details are
			// reported.
			tInterface.convertTextToSpeach(instrukcje);
			
	        tInterface.listItemWasClicked(idposesji,nrkomp,miasto,ulica,nr,iddisorder,group_of_typpoj,
	        		ilosc_zabranych,typ_pojemnika,poj_slow,
	        		
	        		ilosc_zabr_work1,poj_zabr_work1,poj_slow_f1,
	        		
	        		ilosc_zabr_work2,poj_zabr_work2,poj_slow_f2,
	        		
	        		ilosc_zabr_work3,poj_zabr_work3,poj_slow_f3,
	        		
	        		ilosc_zabr_work4,poj_zabr_work4,poj_slow_f4,
	        		
	        		ilosc_zabr_work5,poj_zabr_work5,poj_slow_f5,
	        		
	        		dl_geogr,szer_geogr,uwagi);
		}

		/**
		 * Makes the next completed load advance the selection, as described in onLoadFinished;
		 * this call does not start a load by itself.
		 */
		public void setNextFLAGtrue(){
			FLAG_moveToNext=true;
		}
			
		/**
		 * Matches only the _id that the grouped row exposes, not the other ids in its group.
		 */
		public void moveToNearProperty(String idPosesji)		{
			moveToProperty(idPosesji);
		}
		public void moveToSpecificProperty(String idPosesji)		{
			moveToProperty(idPosesji);
		}
		
		/** The point an add screen (address, company, container) left in curr_events.id_actual, taken once. */
		static String dodanaPosesja(Context ctx) {
			// Reads the first row of the current-events table and returns "" when the table has
			// none. A non-empty id is returned once, because every row of that table is deleted
			// right after it is read.
			Cursor c = ctx.getContentResolver().query(ProviderMD.CurrentEventsTableMetaData.CONTENT_URI, null, null, null, null);
			String id = c.moveToFirst() ? new Cursors().getStringFromCursor(c, "id_actual") : "";
			c.close();
			if (!id.isEmpty())
				ctx.getContentResolver().delete(ProviderMD.CurrentEventsTableMetaData.CONTENT_URI, null, null);
			return id;
		}

		public void moveToSpecificPropertyByRfid(String rfid)		{
			
			Uri base = ProviderMD.PosesjeTMD.CONTENT_URI;
			
			String[] projection = new String[] {
					"_id", 
				};
			// The tag is bound as a selection argument rather than put into the SQL text.
			String selection = "rfid=?";
			String[] selectionArgs = new String[] { String.valueOf(rfid) };
			String sortOrder = null;
			Cursor dataCursor = getActivity().getContentResolver().query(base, projection, selection, selectionArgs, sortOrder);
			
			dataCursor.moveToFirst();
			String idPosesji=cursors.getStringFromCursor(dataCursor, "_id");
				
			dataCursor.close();
			
			// List rows are groups, so the match is made against each row's group_of_ids rather
			// than its _id.
			moveToGrouped(idPosesji);
		}
		
		private void moveToProperty(String idPosesji){

			int pos=-1;
			// Starting at -1 lets the first moveToNext land on row 0.
			mAdapter.getCursor().moveToPosition(-1);
			while(mAdapter.getCursor().moveToNext()){
				
				if(cursors.getStringFromCursor(mAdapter.getCursor(), "_id").equals(idPosesji)){
					pos = mAdapter.getCursor().getPosition();
					break;
				}
			}
			
			// When no row matches, the selection stays unchanged and nothing is reported.
			if(pos>-1){
				mAdapter.setSelectedIndex(pos);
				getListView().setSelection(pos);
			
				mAdapter.getCursor().moveToPosition(pos);
				
				sentClickedOrSetInfo();		
			}
		}

		/**
		 * Finds the list row whose comma-separated group_of_ids contains the id. For example, the
		 * id "15" matches a row whose ids are "12,15,17".
		 */
		private void moveToGrouped(String idPosesji){

			int pos=-1;
			mAdapter.getCursor().moveToPosition(-1);
			while(mAdapter.getCursor().moveToNext()){
				
				String wholeIDS = cursors.getStringFromCursor(mAdapter.getCursor(), "group_of_ids");
				String splitted[] = wholeIDS.split(",");
				
				for(int i=0;i<splitted.length;i++){
					if(splitted[i].equals(idPosesji)){
						pos = mAdapter.getCursor().getPosition();
						// This break leaves only the split loop, so the scan goes on through the
						// remaining rows and a later matching row replaces pos.
						break;
					}
					
				}
			}
			
			if(pos>-1){
				mAdapter.setSelectedIndex(pos);
				getListView().setSelection(pos);
			
				// The scan left the cursor past the last row, so it is moved back to the match
				// before the row is reported.
				mAdapter.getCursor().moveToPosition(pos);
				
				sentClickedOrSetInfo();		
			}
		}
		
		/**
		 * Shows one button for each first letter of a street in the loaded rows and records where
		 * that letter starts. Because the order may not be by street, a letter that appears again
		 * after a different one overwrites its earlier position.
		 */
		private void createLettersButtonArray(){
			
			String previousLetter="";
			hideAllIndexButtons();
			indexMap.clear();
			mAdapter.getCursor().moveToFirst();
			// moveToFirst followed by moveToPrevious puts the cursor before row 0, so the loop
			// below starts at the first row.
			mAdapter.getCursor().moveToPrevious();
			String tempLetter="";  
				      while(mAdapter.getCursor().moveToNext()) {
				    	String tempName=cursors.getStringFromCursor(mAdapter.getCursor(), "ulica");
				    	if(!tempName.isEmpty()){
				    		// An empty street keeps the previous row's letter, so it does not
				    		// start a new run.
				    		tempLetter = tempName.substring(0,1);
					    	if(!tempLetter.equals(previousLetter)) {	  	    		
					    		indexMap.put( tempLetter.toLowerCase(Locale.US),  mAdapter.getCursor().getPosition());	
					    		
					    		Button btLetter = btMap.get( tempLetter.toLowerCase(Locale.US) );
					    		// Letters with no button, such as q, v or x, are still recorded in
					    		// indexMap but show no button.
					    		if(btLetter!=null)
					    		btLetter.setVisibility(View.VISIBLE);
					    		
							}
				    	}
				    	
				    	previousLetter=tempLetter;
				      }
			       
		}
		private void hideAllIndexButtons(){
			// The same 22 keys that btMap holds.
			String[] letters = {"a","b","c","d","e","f","g","h","i","j","k","l","m","n","o","p","r","s","t","u","w","z"};
			for(int i=0;i<letters.length;i++)
			{
				btMap.get( letters[i] ).setVisibility(View.GONE);
			}
			
		}
		/**
		 * Scrolls the list to the first row recorded for that letter. Only buttons for letters
		 * found in the last load are visible, and only those letters have an entry in indexMap.
		 */
		private void switchSelection(String selection){
			int pos = 0;
			pos=indexMap.get(selection).intValue();
			getListView().setSelection(pos);
		}
	}
