/*
 * Shows a counter screen for segregated waste, one coloured button per enabled fraction, and hands
 * the counts to the host activity. In onActivityCreated it reads six fraction flags, default
 * container types and capacities, and colours from the launching intent's extras, then builds
 * buttons for fractions 1–5. A tap or upward swipe on a fraction button raises its count and a
 * downward swipe lowers it. Each type button opens a dialog that lists containers from the content
 * provider. The chosen container's type and capacity are stored in per-fraction fields that the
 * host can also set through the public setters. OK reads the counts from the button labels and
 * passes them with the chosen types to TrackInterface; the view must exist before any setter that
 * writes to a button runs.
 */
package pl.welvilor.smieciarka.nowe.realizacja.trasa;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.UIUtils;
import pl.welvilor.smieciarka.nowe.preferences.PreferencesUtils;
import pl.welvilor.smieciarka.nowe.realizacja.FrakcjeUtils;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class TrackButtonsFrag_Segregacja extends Fragment {
	
	/**
	 * Helper that reads a named column from the container-list cursor in the picker's row-click
	 * handler.
	 */
	private Cursors cursors = new Cursors();
	/**
	 * Holds the picker dialog that is open now; each call to pokazWyborPojemnika replaces it, and
	 * the row and cancel handlers dismiss whatever it holds.
	 */
	private AlertDialog adAddDictionary;
	/**
	 * Refresh button inside the picker dialog; it is assigned when the dialog is built and set to
	 * null when the dialog is cancelled.
	 */
	Button btOdswiezGlobal = null;
	
	/**
	 * Set from the "czysegreg" extra: "0" gives false and any other value gives true.
	 */
	boolean showFractions = false; 
	/**
	 * Preference value read at start-up and passed along with every save from the OK button.
	 */
	String kodsamWykonujacy = "";
	
	/**
	 * Enable flags for fractions 0–5, filled from extras; only indexes 1–5 decide which buttons
	 * are shown.
	 */
	private boolean[] fractions = {false,false,false,false,false,false};
	

	public String[] fractionDefaultTypes = new String[6];				//domyslny typ pojemnika frakcji 0-5
	public String[] fractionDefaultCapacities = new String[6];			//domyslna pojemnosc pojemnika frakcji 0-5
	/**
	 * Colour ints used as the background of each fraction's count and type buttons; the text
	 * colour is then picked for contrast.
	 */
	public int[] fractionColors = new int[6];

	/**
	 * The ACTION_DOWN point goes into Xpos/Ypos and the ACTION_UP point into Xpos2/Ypos2. All
	 * fraction buttons share these fields, so a release is compared with the last press on any
	 * button; tolerance is in the same pixel units as the event coordinates.
	 */
	private float Xpos, Ypos, Xpos2, Ypos2, tolerance = 20;
	
	/**
	 * Identifier used by the geocode menu item, saveHistory and the save call; both setNrListy and
	 * setPropId write it.
	 */
	public String propId = "";
	public String nrKomp = "";
	public String ruomId = "";
	/**
	 * Count strings kept in step with the button labels by increment, decrement and setBtFraction;
	 * the OK handler reads the labels themselves, not these fields.
	 */
	public String pickedFraction0 = "0";
	public String pickedFraction1 = "0";
	public String pickedFraction2 = "0";
	public String pickedFraction3 = "0";
	public String pickedFraction4 = "0";
	public String pickedFraction5 = "0";
	
	/**
	 * Container type per fraction, "?" until the picker or setBtType sets it; OK sends the types
	 * of fractions 1–5.
	 */
	public String typeFraction0 = "?";
	public String typeFraction1 = "?";
	public String typeFraction2 = "?";
	public String typeFraction3 = "?";
	public String typeFraction4 = "?";
	public String typeFraction5 = "?";

	/**
	 * Capacity per fraction; for fractions 1–5 it is also the label shown on the type button.
	 */
	public String capacityFraction0 = "?";
	public String capacityFraction1 = "?";
	public String capacityFraction2 = "?";
	public String capacityFraction3 = "?";
	public String capacityFraction4 = "?";
	public String capacityFraction5 = "?";
	
	public String note = "";
	
	/**
	 * Host activity, assigned in onActivityCreated; every menu action and the OK button call
	 * through it.
	 */
	TrackInterface tInterface;

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.fragment_track_buttons_segregacja, container, false);
    }
	
    @Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		// Menu items show up only because onActivityCreated calls setHasOptionsMenu(true).
		inflater.inflate(R.menu.menu_realisation_buttons, menu);
	}
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Each known item is handed to the host; unknown ids fall through to the default handling.
        switch (item.getItemId()) {
            case R.id.undo:
                tInterface.undoLastRealisation();
                return true;
            case R.id.geocode_one:
				tInterface.geocodeProperty(propId);
				return true;
			case R.id.geocode_all:
				tInterface.geocodeAll();
				return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
    	super.onActivityCreated(savedInstanceState);
    	
    	
    	// The cast throws ClassCastException unless the hosting activity implements
    	// TrackInterface.
    	tInterface = (TrackInterface) getActivity();
    	
    	setHasOptionsMenu(true);
    	
		Bundle extras = getActivity().getIntent().getExtras();
		
		if(extras != null)
		{
			// When extras exist, "czysegreg" is expected to be present, because equals is called
			// on the returned string.
			showFractions = extras.getString("czysegreg").equals("0") ? false : true;
			kodsamWykonujacy = PreferencesUtils.pref_main_car_code(getActivity());
			
			// getBoolean returns false for a missing key, so fractions not given in extras stay
			// hidden.
			fractions[0] = extras.getBoolean("fraction0");
			fractions[1] = extras.getBoolean("fraction1");
			fractions[2] = extras.getBoolean("fraction2");
			fractions[3] = extras.getBoolean("fraction3");
			fractions[4] = extras.getBoolean("fraction4");
			fractions[5] = extras.getBoolean("fraction5");
			
			// getString returns null for a missing key, so absent defaults are stored as null.
			fractionDefaultTypes[0] = extras.getString("fractionDefaultType0");
			fractionDefaultTypes[1] = extras.getString("fractionDefaultType1");
			fractionDefaultTypes[2] = extras.getString("fractionDefaultType2");
			fractionDefaultTypes[3] = extras.getString("fractionDefaultType3");
			fractionDefaultTypes[4] = extras.getString("fractionDefaultType4");
			fractionDefaultTypes[5] = extras.getString("fractionDefaultType5");
			
			fractionDefaultCapacities[0] = extras.getString("fractionDefaultCapacity0");
			fractionDefaultCapacities[1] = extras.getString("fractionDefaultCapacity1");
			fractionDefaultCapacities[2] = extras.getString("fractionDefaultCapacity2");
			fractionDefaultCapacities[3] = extras.getString("fractionDefaultCapacity3");
			fractionDefaultCapacities[4] = extras.getString("fractionDefaultCapacity4");
			fractionDefaultCapacities[5] = extras.getString("fractionDefaultCapacity5");
			
			// getInt returns 0 for a missing key, which gives a transparent background colour.
			fractionColors[0] = extras.getInt("fractionColor0");
			fractionColors[1] = extras.getInt("fractionColor1");
			fractionColors[2] = extras.getInt("fractionColor2");
			fractionColors[3] = extras.getInt("fractionColor3");
			fractionColors[4] = extras.getInt("fractionColor4");
			fractionColors[5] = extras.getInt("fractionColor5");
		}
    	
    	// Runs even without extras; then every flag is false and the row for fractions 1–5 is
    	// hidden.
    	showFractionsButtons();
    }
    
    // tap or upward swipe increments the count, downward swipe decrements it
    private void InDecrementButton(View v,MotionEvent event, final int fraction)
    {
		// Only the press point is recorded here; nothing changes until the finger is lifted.
		if(event.getAction() == MotionEvent.ACTION_DOWN)
		{
			Xpos = event.getX();
			Ypos = event.getY();
		}else if(event.getAction() == MotionEvent.ACTION_UP)
		{
			Xpos2 = event.getX();
			Ypos2 = event.getY();
			
			
			// A downward move of at least tolerance/2 (10 px) skips the increment. Otherwise the
			// count goes up if horizontal drift stays under 20 px. Example: press at y=100,
			// release at y=105 with the same x: 105 < 110, so it increments. Release at y=60 (an
			// upward swipe) also increments, but an upward swipe that drifts 30 px sideways does
			// nothing.
			if(Ypos2 > Ypos && Ypos2 >= (Ypos + (tolerance/2)))
			{
				
			}else if((Xpos2 < (Xpos+tolerance) && Xpos2 > (Xpos-tolerance)))
			{
				incrementText((Button) v,fraction);
			}
			// Checked separately from the branch above: only a downward move of more than 20 px
			// decrements. Press at y=100, release at y=125 decrements; release at y=115 falls in
			// the 10–20 px gap and changes nothing.
			if((Ypos2-tolerance) > Ypos)
			{
				decrementText((Button) v,fraction);
			}
		}
    }
    
    private void showFractionsButtons()
    {
    	// Fraction 0 is never tested, so it never gets a button. When 1–5 are all off, the row is
    	// hidden and the OK listener is never attached.
    	if (!fractions[1]&&!fractions[2]&&!fractions[3]&&!fractions[4]&&!fractions[5])
    	{
    		Log.i("segreg","nie ma frakcji");
    		((LinearLayout) getActivity().findViewById(R.id.llFracions1to5)).setVisibility(View.GONE);
    	}
    	else
    	{
			// getView is non-null here because onActivityCreated runs after onCreateView has
			// returned the layout.
			final Button btFraction1 = (Button)getView().findViewById(R.id.btFraction1);
			final Button btFraction2 = (Button)getView().findViewById(R.id.btFraction2);
			final Button btFraction3 = (Button)getView().findViewById(R.id.btFraction3);
			final Button btFraction4 = (Button)getView().findViewById(R.id.btFraction4);
			final Button btFraction5 = (Button)getView().findViewById(R.id.btFraction5);
			
			final Button btType1 = (Button)getView().findViewById(R.id.btType1);
			final Button btType2 = (Button)getView().findViewById(R.id.btType2);
			final Button btType3 = (Button)getView().findViewById(R.id.btType3);
			final Button btType4 = (Button)getView().findViewById(R.id.btType4);
			final Button btType5 = (Button)getView().findViewById(R.id.btType5);
			
			final TextView smallLine1 = (TextView)getView().findViewById(R.id.smallLine1);
			final TextView smallLine2 = (TextView)getView().findViewById(R.id.smallLine2);
			final TextView smallLine3 = (TextView)getView().findViewById(R.id.smallLine3);
			final TextView smallLine4 = (TextView)getView().findViewById(R.id.smallLine4);
			final TextView smallLine5 = (TextView)getView().findViewById(R.id.smallLine5);
			
			// Each of the five blocks below does the same thing for its index: show the buttons,
			// colour them, set readable text and attach listeners. A disabled fraction's buttons
			// and separator line are set to GONE.
			if(fractions[1])
			{
				btFraction1.setVisibility(View.VISIBLE);
				btType1.setVisibility(View.VISIBLE);
				btFraction1.setBackgroundColor(fractionColors[1]);
				
				// White text goes on colours the helper judges dark and black text on the rest, so
				// the count stays readable.
				if (FrakcjeUtils.isColorDark(fractionColors[1]))
				{
					btFraction1.setTextColor(Color.WHITE);
					btType1.setTextColor(Color.WHITE);
				}
				else
				{
					btFraction1.setTextColor(Color.BLACK);
					btType1.setTextColor(Color.BLACK);
				}
				btType1.setBackgroundColor(fractionColors[1]);
				smallLine1.setVisibility(View.VISIBLE);
				
				// Returning false lets the button go on with its normal touch handling;
				// InDecrementButton only watches the gesture.
				btFraction1.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						InDecrementButton(v, event, 1);
						return false;
					}
				});
				
				// The index passed here tells the picker which fraction's type and capacity to
				// overwrite.
				btType1.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						pokazWyborPojemnika(1);
					}
				});
			}
			else
			{
				btFraction1.setVisibility(View.GONE);
				btType1.setVisibility(View.GONE);
				smallLine1.setVisibility(View.GONE);
			}
			
			if(fractions[2])
			{
				btFraction2.setVisibility(View.VISIBLE);
				btType2.setVisibility(View.VISIBLE);
				btFraction2.setBackgroundColor(fractionColors[2]);
				btType2.setBackgroundColor(fractionColors[2]);
				
				if (FrakcjeUtils.isColorDark(fractionColors[2]))
				{
					btFraction2.setTextColor(Color.WHITE);
					btType2.setTextColor(Color.WHITE);
				}
				else
				{
					btFraction2.setTextColor(Color.BLACK);
					btType2.setTextColor(Color.BLACK);
				}
				smallLine2.setVisibility(View.VISIBLE);
				
				
				
				btFraction2.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						InDecrementButton(v, event, 2);
						return false;
					}
				});
				
				btType2.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						pokazWyborPojemnika(2);
					}
				});
			}
			else
			{
				btFraction2.setVisibility(View.GONE);
				btType2.setVisibility(View.GONE);
				smallLine2.setVisibility(View.GONE);
			}
			
			if(fractions[3])
			{
				btFraction3.setVisibility(View.VISIBLE);
				btType3.setVisibility(View.VISIBLE);
				btFraction3.setBackgroundColor(fractionColors[3]);
				btType3.setBackgroundColor(fractionColors[3]);
				
				if (FrakcjeUtils.isColorDark(fractionColors[3]))
				{
					btFraction3.setTextColor(Color.WHITE);
					btType3.setTextColor(Color.WHITE);
				}
				else
				{
					btFraction3.setTextColor(Color.BLACK);
					btType3.setTextColor(Color.BLACK);
				}
				smallLine3.setVisibility(View.VISIBLE);
				
				
				
				btFraction3.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						InDecrementButton(v, event, 3);
						return false;
					}
				});
				
				btType3.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						pokazWyborPojemnika(3);
					}
				});
			}
			else
			{
				btFraction3.setVisibility(View.GONE);
				btType3.setVisibility(View.GONE);
				smallLine3.setVisibility(View.GONE);
			}
			
			if(fractions[4])
			{
				btFraction4.setVisibility(View.VISIBLE);
				btType4.setVisibility(View.VISIBLE);
				btFraction4.setBackgroundColor(fractionColors[4]);
				btType4.setBackgroundColor(fractionColors[4]);
				if (FrakcjeUtils.isColorDark(fractionColors[4]))
				{
					btFraction4.setTextColor(Color.WHITE);
					btType4.setTextColor(Color.WHITE);
				}
				else
				{
					btFraction4.setTextColor(Color.BLACK);
					btType4.setTextColor(Color.BLACK);
				}
				smallLine4.setVisibility(View.VISIBLE);
				
				btFraction4.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						InDecrementButton(v, event, 4);
						return false;
					}
				});
				
				btType4.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						pokazWyborPojemnika(4);
					}
				});
			}
			else
			{
				btFraction4.setVisibility(View.GONE);
				btType4.setVisibility(View.GONE);
				smallLine4.setVisibility(View.GONE);
			}
			
			if(fractions[5])
			{
				btFraction5.setVisibility(View.VISIBLE);
				btType5.setVisibility(View.VISIBLE);
				btFraction5.setBackgroundColor(fractionColors[5]);
				btType5.setBackgroundColor(fractionColors[5]);
				
				if (FrakcjeUtils.isColorDark(fractionColors[5]))
				{
					btFraction5.setTextColor(Color.WHITE);
					btType5.setTextColor(Color.WHITE);
				}
				else
				{
					btFraction5.setTextColor(Color.BLACK);
					btType5.setTextColor(Color.BLACK);
				}
				smallLine5.setVisibility(View.VISIBLE);
				
				btFraction5.setOnTouchListener(new View.OnTouchListener()
				{
					@Override
					public boolean onTouch(View v, MotionEvent event)
					{
						InDecrementButton(v, event, 5);
						return false;
					}
				});
				
				btType5.setOnClickListener(new View.OnClickListener()
				{
					
					@Override
					public void onClick(View v)
					{
						pokazWyborPojemnika(5);
					}
				});
			}
			else
			{
				btFraction5.setVisibility(View.GONE);
				btType5.setVisibility(View.GONE);
				smallLine5.setVisibility(View.GONE);
			}
			
			
			// Only attached when at least one of fractions 1–5 is enabled.
			final Button buttonOk = (Button)getView().findViewById(R.id.buttonOk_segregacja);
			
			buttonOk.setOnClickListener(new View.OnClickListener()
			{
	
				@Override
				public void onClick(View arg0)
				{
					// The host is told to advance and to record history before the counts are
					// gathered and saved.
					tInterface.setNextFLAG();
					tInterface.saveHistory(propId);
					
					// Month/day/year with 24-hour time; Locale.US keeps the digits and format the
					// same whatever the device locale is.
					SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
					String data = sdf.format(new Date());
					
					// Counts are read from the visible labels, and "0" is used only if the button
					// is missing from the layout. A GONE button still gives its current label.
					String fr1 = ((Button)getView().findViewById(R.id.btFraction1)) == null ? "0" : ((Button)getView().findViewById(R.id.btFraction1)).getText().toString();
					String fr2 = ((Button)getView().findViewById(R.id.btFraction2)) == null ? "0" : ((Button)getView().findViewById(R.id.btFraction2)).getText().toString();
					String fr3 = ((Button)getView().findViewById(R.id.btFraction3)) == null ? "0" : ((Button)getView().findViewById(R.id.btFraction3)).getText().toString();
					String fr4 = ((Button)getView().findViewById(R.id.btFraction4)) == null ? "0" : ((Button)getView().findViewById(R.id.btFraction4)).getText().toString();
					String fr5 = ((Button)getView().findViewById(R.id.btFraction5)) == null ? "0" : ((Button)getView().findViewById(R.id.btFraction5)).getText().toString();
					
					// Sends type and count for fractions 1–5, the timestamp and the preference
					// code; capacities and fraction 0 are not part of the call.
					tInterface.listItemOK_save_segregacja(propId, typeFraction1, fr1, typeFraction2, fr2, typeFraction3, fr3, typeFraction4, fr4, typeFraction5, fr5, data,kodsamWykonujacy);
				}
			});
    	}
    }
    
    private void incrementText(Button bt, int fraction)
    {
    	try
    	{
    		// A label that is not a number throws NumberFormatException, which the empty catch
    		// swallows, leaving both the label and the field unchanged.
    		int tmpText = Integer.parseInt(bt.getText().toString()) + 1;
    		
    		bt.setText(Integer.toString(tmpText));
    		
    		// An index outside 1–5 updates only the label.
    		switch (fraction) {
			case 1:
				pickedFraction1 = Integer.toString(tmpText);
				break;
			case 2:
				pickedFraction2 = Integer.toString(tmpText);
				break;
			case 3:
				pickedFraction3 = Integer.toString(tmpText);
				break;
			case 4:
				pickedFraction4 = Integer.toString(tmpText);
				break;
			case 5:
				pickedFraction5 = Integer.toString(tmpText);
				break;

			default:
				break;
			}
    		
    		
    	}catch(Exception e)
    	{
    		
    	}
    }
    
    private void decrementText(Button bt, int fraction)
    {
    	try
    	{
    		int tmpText = Integer.parseInt(bt.getText().toString());
    		// The count never goes below zero: "3" becomes "2", and "0" stays "0".
    		tmpText = tmpText > 0 ? tmpText-1 : tmpText;
    		
    		bt.setText(Integer.toString(tmpText));
    		
    		switch (fraction) {
			case 1:
				pickedFraction1 = Integer.toString(tmpText);
				break;
			case 2:
				pickedFraction2 = Integer.toString(tmpText);
				break;
			case 3:
				pickedFraction3 = Integer.toString(tmpText);
				break;
			case 4:
				pickedFraction4 = Integer.toString(tmpText);
				break;
			case 5:
				pickedFraction5 = Integer.toString(tmpText);
				break;

			default:
				break;
			}
    	}catch(Exception e)
    	{
    		
    	}
    }
    
    public void pokazWyborPojemnika(final int frakcja)
	{
    	Uri uri = ProviderMD.PojemnikiTMD.CONTENT_URI;
		// Lists only rows with pokaz=1, sorted by capacity; the cursor goes straight to the
		// adapter, which owns it from then on.
		final Cursor c = getActivity().getContentResolver().query(uri, null, "pokaz=1",null, "pojemnosc");
		// Type, description and capacity fill the three text views of each row, in that order.
		String from[]={"typ_pojemnika","opis","pojemnosc"};
		int to[]={R.id.FirstText,R.id.SecondText,R.id.ThirdText};
		final SimpleCursorAdapter pojemnikiCursorAdapter =
	            new SimpleCursorAdapter(getActivity(), R.layout.listview_row3col, c, from, to);
		View vDialog_add_dictionary = getActivity().getLayoutInflater().inflate(R.layout.dialog_pick_from_list, null);
		TextView tvTitle = (TextView) vDialog_add_dictionary.findViewById(R.id.tvTitle);
		TextView tvMessage = (TextView) vDialog_add_dictionary.findViewById(R.id.tvMessage);
		ListView lvAdapter = (ListView) vDialog_add_dictionary.findViewById(R.id.lvAdapter);
		btOdswiezGlobal = (Button) vDialog_add_dictionary.findViewById(R.id.btOdswiez);
		btOdswiezGlobal.setOnClickListener(new View.OnClickListener()
		{
			
			@Override
			public void onClick(View vv)
			{
				// Only requests a download in the background; the list already showing keeps its
				// current cursor.
				pobierzSlownikPojemnikow();
				UIUtils.toast(getActivity(), "Pobieranie w tle rozpoczęte");
			}
		});
		lvAdapter.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// The adapter's cursor is moved to the tapped row, and its capacity and type are
				// applied to the fraction captured when the dialog opened.
				Cursor cc = pojemnikiCursorAdapter.getCursor();
				cc.moveToPosition(position);
				String pojemnosc_pojemnika = cursors.getStringFromCursor(cc, "pojemnosc");
				String typ_pojemnika = cursors.getStringFromCursor(cc, "typ_pojemnika");
				setBtType(typ_pojemnika, pojemnosc_pojemnika, frakcja);
				adAddDictionary.dismiss();
			}
			
		});
		
		tvTitle.setText("Pojemniki");
		tvMessage.setText("Wykaz wszystkich pojemników");
		lvAdapter.setAdapter(pojemnikiCursorAdapter);
		// setCancelable(false) means the dialog closes only through the cancel button or by
		// picking a row; cancel sits in the positive-button slot.
		adAddDictionary = new AlertDialog.Builder(getActivity())
			.setView(vDialog_add_dictionary)
			.setCancelable(false)
			.setPositiveButton(android.R.string.cancel,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton)
						{
							btOdswiezGlobal=null;
							adAddDictionary.dismiss();
							
						}
					}).show();
	}
    
    private void pobierzSlownikPojemnikow()
	{
		// Delivered inside the app process through LocalBroadcastManager to any receiver
		// registered for this action string.
		Intent in = new Intent("pobierzZRUOM-pobierz-slownik-pojemnikow");
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(in);
	}
    
    /**
     * Writes propId, exactly as setPropId does.
     */
    public void setNrListy(String value)
	{
    	propId = value;
	}
    public void setPropId(String value)
	{
    	propId = value;
	}
    
    public void setNrKomp(String value)
	{
    	nrKomp = value;
	}
    public void setRuomId(String value)
	{
    	ruomId = value;
	}
    /**
     * Sets both the label and the stored count with no check that the value is numeric; the
     * fragment's view must already exist. An index outside 1–5 is only logged.
     */
    public void setBtFraction(String value, int fraction)
    {
    	Log.i("settype", "("+Integer.toString(fraction)+")data:"+value);
    	switch (fraction) {
		case 1:
			((Button)getView().findViewById(R.id.btFraction1)).setText(value);
			pickedFraction1 = value;
			break;
		case 2:
			((Button)getView().findViewById(R.id.btFraction2)).setText(value);
			pickedFraction2 = value;
			break;
		case 3:
			((Button)getView().findViewById(R.id.btFraction3)).setText(value);
			pickedFraction3 = value;
			break;
		case 4:
			((Button)getView().findViewById(R.id.btFraction4)).setText(value);
			pickedFraction4 = value;
			break;
		case 5:
			((Button)getView().findViewById(R.id.btFraction5)).setText(value);
			pickedFraction5 = value;
			break;

		default:
			break;
		}
    }
    
    /**
     * Case 0 stores only the fields, since fraction 0 has no type button. For 1–5 the button shows
     * the capacity, while the type is kept for the save call.
     */
    public void setBtType(String ivt, String ivc, int fraction)
    {
    	Log.i("settype", "("+Integer.toString(fraction)+")ivt:"+ivt+",ivc:"+ivc);
    	switch (fraction) {
		case 0:
			typeFraction0 = ivt;
			capacityFraction0 = ivc;
			break;
		case 1:
			((Button)getView().findViewById(R.id.btType1)).setText(ivc);
			typeFraction1 = ivt;
			capacityFraction1 = ivc;
			break;
		case 2:
			((Button)getView().findViewById(R.id.btType2)).setText(ivc);
			typeFraction2 = ivt;
			capacityFraction2 = ivc;
			break;
		case 3:
			((Button)getView().findViewById(R.id.btType3)).setText(ivc);
			typeFraction3 = ivt;
			capacityFraction3 = ivc;
			break;
		case 4:
			((Button)getView().findViewById(R.id.btType4)).setText(ivc);
			typeFraction4 = ivt;
			capacityFraction4 = ivc;
			break;
		case 5:
			((Button)getView().findViewById(R.id.btType5)).setText(ivc);
			typeFraction5 = ivt;
			capacityFraction5 = ivc;
			break;

		default:
			break;
		}
    }
}
