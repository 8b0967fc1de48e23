/*
 * Holds the bottom controls of a route screen where one property's container pickups are recorded
 * and passed to the hosting activity through TrackInterface. The activity supplies fraction
 * settings as intent extras, and setters supply the property and the planned counts and types.
 * Main fraction 0 has a counter button with plus and minus buttons, and OK or Cancel hands the
 * result to listItemOK_save. Fractions 1 to 5 appear only when enabled; a tap or downward swipe
 * changes each one's count, and its type button opens a container list. The pickedFractionN,
 * typeFractionN and capacityFractionN fields hold the state shared by the setters, the gestures
 * and the save handlers.
 */
package pl.welvilor.smieciarka.nowe.realizacja.trasa;

import android.app.AlertDialog;
import android.app.Fragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.preferences.PreferencesUtils;

public class TrackButtonsFrag extends Fragment  {
	
	/**
	 * Helper that reads a named column from the current row of the vessels cursor in
	 * showVesselsList.
	 */
	private Cursors cursors = new Cursors(); 
	
	/**
	 * Set to the hosting activity in onActivityCreated, so the activity must implement
	 * TrackInterface or the cast throws.
	 */
	TrackInterface tInterface;
	SimpleCursorAdapter notesCursorAdapter;
	SimpleCursorAdapter vesselsCursorAdapter;
	
	/**
	 * True when the "czysegreg" extra differs from "0"; it stays false when the intent has no
	 * extras.
	 */
	boolean showFractions = false;
	/**
	 * Car code from preferences, sent with every saved realisation as the performing vehicle.
	 */
	String kodsamWykonujacy = ""; 
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v;
		v = inflater.inflate(R.layout.fragment_track_buttons, container, false);
		
		return v;
	}
	
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.menu_realisation_buttons, menu);
	    Log.d("INf","menu inflated");
	}
	
	
	/**
	 * Each handled item forwards to the activity and returns true to mark the event consumed;
	 * other ids go to the framework default.
	 */
	@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			Log.i("CURS","menu");
			switch (item.getItemId()) {
			case R.id.geocode_one:
				// Geocodes only the property whose id was last set through setPropId or
				// setNrListy.
				tInterface.geocodeProperty(propId);	
				return true;
			case R.id.geocode_all:
				tInterface.geocodeAll();	
				return true;
			case R.id.undo:
				tInterface.undoLastRealisation();
				return true;

			default:
				return super.onOptionsItemSelected(item);
			}
		}
	
	
	
	
	/**
	 * Runs after onCreateView, so getView() already returns the inflated layout. Fraction settings
	 * are copied from the extras before showFractionsButtons, which reads them.
	 */
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		tInterface = (TrackInterface) getActivity();
		setHasOptionsMenu(true);

		Bundle b = getActivity().getIntent().getExtras();
		if (b != null) {
			showFractions = !b.getString("czysegreg").equals("0");
			kodsamWykonujacy = PreferencesUtils.pref_main_car_code(getActivity());
			
			// Slots 0 to 5 of each array line up with the six fraction buttons; keys end in the
			// slot digit, such as "fraction3" and "fractionColor3".
			fractions[0] = b.getBoolean("fraction0");
			fractions[1] = b.getBoolean("fraction1");
			fractions[2] = b.getBoolean("fraction2");
			fractions[3] = b.getBoolean("fraction3");
			fractions[4] = b.getBoolean("fraction4");
			fractions[5] = b.getBoolean("fraction5");

			fractionDefaultTypes[0] = b.getString("fractionDefaultType0");
			fractionDefaultTypes[1] = b.getString("fractionDefaultType1");
			fractionDefaultTypes[2] = b.getString("fractionDefaultType2");
			fractionDefaultTypes[3] = b.getString("fractionDefaultType3");
			fractionDefaultTypes[4] = b.getString("fractionDefaultType4");
			fractionDefaultTypes[5] = b.getString("fractionDefaultType5");

			fractionDefaultCapacities[0] = b.getString("fractionDefaultCapacity0");
			fractionDefaultCapacities[1] = b.getString("fractionDefaultCapacity1");
			fractionDefaultCapacities[2] = b.getString("fractionDefaultCapacity2");
			fractionDefaultCapacities[3] = b.getString("fractionDefaultCapacity3");
			fractionDefaultCapacities[4] = b.getString("fractionDefaultCapacity4");
			fractionDefaultCapacities[5] = b.getString("fractionDefaultCapacity5");

			// A missing colour key yields 0 from getInt, which is a fully transparent background.
			fractionColors[0] = b.getInt("fractionColor0");
			fractionColors[1] = b.getInt("fractionColor1");
			fractionColors[2] = b.getInt("fractionColor2");
			fractionColors[3] = b.getInt("fractionColor3");
			fractionColors[4] = b.getInt("fractionColor4");
			fractionColors[5] = b.getInt("fractionColor5");
		}

		showFractionsButtons();
		

        ((Button) getView().findViewById(R.id.buttonOk)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is told to advance, to record history for this property, and then
                // to save the counts, in that order.
                tInterface.setNextFLAG();
                tInterface.saveHistory(propId);
                // Locale.US keeps the month/day/year, 24-hour stamp in ASCII digits whatever the
                // device locale.
                String czasRealizacjiUsl = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).format(new Date());

                // Counts the button text shows are sent, not pickedFraction0, so taps on the plus
                // and minus buttons take effect here.
                Button bt=(Button)getView().findViewById(R.id.btFraction0);
                String ppa = "0";
                if (bt != null)
                    ppa = bt.getText().toString();

                int ilRealizPup = Integer.parseInt(bt.getText().toString());

                int iloscPupNadmiarowa = 0;
                boolean dodatkowyPupFlag = false;
                // pickedFraction0 is the planned count from setBtFraction; anything above it is
                // reported as excess. Example: planned "2", button "5" gives excess 3 and the flag
                // true; button "2" gives 0 and false.
                if (ilRealizPup > Integer.parseInt(pickedFraction0)) {
                    iloscPupNadmiarowa = ilRealizPup - Integer.parseInt(pickedFraction0);
                    dodatkowyPupFlag = true;
                }

                tInterface.listItemOK_save(nrKomp, miasto, ulica, numer, typeFraction0, ppa, czasRealizacjiUsl, kodsamWykonujacy, dodatkowyPupFlag, iloscPupNadmiarowa);
            }
        });

        ((Button)getView().findViewById(R.id.btDodaj)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Plus changes only the button text and leaves pickedFraction0 as the planned
                // baseline used by OK.
                Button bt=(Button)getView().findViewById(R.id.btFraction0);
                int ilosc = Integer.parseInt(bt.getText().toString());

                // With this preference on, the counter cannot rise past the planned count here.
                // Example: planned 2, a tap at 1 shows 2, and a tap at 2 opens the dialog pointing
                // to the details screen.
                if (PreferencesUtils.pref_dodatkowe_pojemniki_tylko_przez_szczegoly(getActivity())) {
                    if (ilosc==Integer.parseInt(pickedFraction0))
                        tInterface.showDialogPlain("Dodatkowe pojemniki","Otwórz szczegły i wprowadź dodatkowe pojemniki.");
                    else {
                        ilosc++;
                        bt.setText(Integer.toString(ilosc));
                    }
                } else {
                    ilosc++;
                    bt.setText(Integer.toString(ilosc));
                }
            }
        });

        ((Button)getView().findViewById(R.id.btOdejmij)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Button bt = (Button) getView().findViewById(R.id.btFraction0);
                int ilosc = Integer.parseInt(bt.getText().toString());

                // Stops at zero, so the count never goes negative.
                if (ilosc>0) {
                    ilosc--;
                    bt.setText(Integer.toString(ilosc));
                }
            }
        });

        ((Button) getActivity().findViewById(R.id.buttonCancel)).setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View v) {
                tInterface.setNextFLAG();
                tInterface.saveHistory(propId);
                String czasRealizacjiUsl = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US).format(new Date());
                // Same sequence as OK, but the count is fixed at "0" with no excess.
                tInterface.listItemOK_save(nrKomp, miasto, ulica, numer, typeFraction0, "0", czasRealizacjiUsl, kodsamWykonujacy, false, 0);
            }
        });
	}
	
	
	/**
	 * Called from the touch listeners of fractions 1 to 5 only; index 0 is never passed here. DOWN
	 * stores the start point and UP compares the end point to it. Example with tolerance 20: down
	 * at y=100 and up at y=105 with x within 20 increments; up at y=125 decrements; up at y=115
	 * does nothing, since 115 is not below 110 and 95 is not above 100.
	 */
	private void incOrDecButton(View view, MotionEvent event, int id){
		
		int akcja=event.getAction();
		
	    if (akcja==MotionEvent.ACTION_DOWN) {
	        Xpos = event.getX();
	        Ypos = event.getY();
	    } 
	    else
	    if (akcja==MotionEvent.ACTION_UP) {
	    	Xpos2 = event.getX();
	        Ypos2 = event.getY();
	       
	        // "klik" (bez wyraznego ruchu w dol) - zwiekszenie
	        if(Ypos2<=Ypos || Ypos2<(Ypos+tolerance/2) )
	        	if(Xpos2<(Xpos+tolerance) && Xpos2>(Xpos-tolerance))
	        		incrementText ((Button)view, id);
	        	
	        // przesuniecie w dol - zmniejszenie
	        if(Ypos2-tolerance>Ypos)
	        	decrementText ((Button)view, id);
	        
	    }
	    
	}
	
	
	
	/**
	 * Shared across all five fraction buttons, so a gesture begun on one button and ended on
	 * another mixes both points.
	 */
	private float Xpos;
    private float Ypos;
    private float Xpos2;
    private float Ypos2;
    /**
     * Movement allowance in the pixel units of MotionEvent coordinates; half of it bounds a
     * downward drift that still counts as a tap.
     */
    private float tolerance=20;
    
	
	
	/**
	 * Fraction 0 is not checked here; its controls stay as the layout defines them. When fractions
	 * 1 to 5 are all off, their whole row is hidden and no listeners are attached.
	 */
	private void showFractionsButtons(){
		
		if (!fractions[1] && !fractions[2] && !fractions[3] && !fractions[4] && !fractions[5]) {
			((LinearLayout)getView().findViewById(R.id.llFracions1to5)).setVisibility(View.GONE);
		} else {
			final Button bF1= (Button) getView().findViewById(R.id.btFraction1);
			final Button bF2 = (Button) getView().findViewById(R.id.btFraction2);
			final Button bF3 = (Button) getView().findViewById(R.id.btFraction3);
			final Button bF4 = (Button) getView().findViewById(R.id.btFraction4);
			final Button bF5 = (Button) getView().findViewById(R.id.btFraction5);

			final Button bT1 = (Button) getView().findViewById(R.id.btType1);
			final Button bT2 = (Button) getView().findViewById(R.id.btType2);
			final Button bT3 = (Button) getView().findViewById(R.id.btType3);
			final Button bT4 = (Button) getView().findViewById(R.id.btType4);
			final Button bT5 = (Button) getView().findViewById(R.id.btType5);

			final TextView sl1 = (TextView) getView().findViewById(R.id.smallLine1);
			final TextView sl2 = (TextView) getView().findViewById(R.id.smallLine2);
			final TextView sl3 = (TextView) getView().findViewById(R.id.smallLine3);
			final TextView sl4 = (TextView) getView().findViewById(R.id.smallLine4);
			final TextView sl5 = (TextView) getView().findViewById(R.id.smallLine5);

			if (fractions[1]) {
				bF1.setVisibility(View.VISIBLE);
				bT1.setVisibility(View.VISIBLE);
				bF1.setBackgroundColor(fractionColors[1]);
				bT1.setBackgroundColor(fractionColors[1]);
				sl1.setVisibility(View.VISIBLE);

				// The listener returns false so the touch still reaches the button's own handling
				// after the count changes.
				bF1.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						incOrDecButton(v, event, 1);
						return false;
					}
				});

				bT1.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						showVesselsList(1);
					}
				});
			} else {
				bF1.setVisibility(View.GONE);
				bT1.setVisibility(View.GONE);
				sl1.setVisibility(View.GONE);
			}

			if (fractions[2]) {
				bF2.setVisibility(View.VISIBLE);
				bT2.setVisibility(View.VISIBLE);
				bF2.setBackgroundColor(fractionColors[2]);
				bT2.setBackgroundColor(fractionColors[2]);
				sl2.setVisibility(View.VISIBLE);

				bF2.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						incOrDecButton(v, event, 2);
						return false;
					}
				});

				bT2.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						showVesselsList(2);
					}
				});
			} else {
				bF2.setVisibility(View.GONE);
				bT2.setVisibility(View.GONE);
				sl2.setVisibility(View.GONE);
			}

			if (fractions[3]) {
				bF3.setVisibility(View.VISIBLE);
				bT3.setVisibility(View.VISIBLE);
				bF3.setBackgroundColor(fractionColors[3]);
				bT3.setBackgroundColor(fractionColors[3]);
				sl3.setVisibility(View.VISIBLE);

				bF3.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						incOrDecButton(v, event, 3);
						return false;
					}
				});

				bT3.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						showVesselsList(3);
					}
				});
			} else {
				bF3.setVisibility(View.GONE);
				bT3.setVisibility(View.GONE);
				sl3.setVisibility(View.GONE);
			}

			if (fractions[4]) {
				bF4.setVisibility(View.VISIBLE);
				bT4.setVisibility(View.VISIBLE);
				bF4.setBackgroundColor(fractionColors[4]);
				bT4.setBackgroundColor(fractionColors[4]);
				sl4.setVisibility(View.VISIBLE);

				bF4.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						incOrDecButton(v, event, 4);
						return false;
					}
				});

				bT4.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						showVesselsList(4);
					}
				});
			} else {
				bF4.setVisibility(View.GONE);
				bT4.setVisibility(View.GONE);
				sl4.setVisibility(View.GONE);
			}

			if (fractions[5]) {
				bF5.setVisibility(View.VISIBLE);
				bT5.setVisibility(View.VISIBLE);
				bF5.setBackgroundColor(fractionColors[5]);
				bT5.setBackgroundColor(fractionColors[5]);
				sl5.setVisibility(View.VISIBLE);

				bF5.setOnTouchListener(new View.OnTouchListener() {
					public boolean onTouch(View v, MotionEvent event) {
						incOrDecButton(v, event, 5);
						return false;
					}
				});

				bT5.setOnClickListener(new Button.OnClickListener() {
					@Override
					public void onClick(View v) {
						showVesselsList(5);
					}
				});
			} else {
				bF5.setVisibility(View.GONE);
				bT5.setVisibility(View.GONE);
				sl5.setVisibility(View.GONE);
			}

		}
		
	}
	
	
	/**
	 * Keeps the button text and matching pickedFraction field equal. Text that is not a number
	 * throws inside the try, and both stay unchanged; ids outside 0 to 5 change only the text.
	 */
	private void incrementText (Button b, int id){
		try{
		int n = Integer.parseInt(b.getText().toString());
		n++;
		b.setText(Integer.toString(n));
		
		switch(id){
		case 0:  pickedFraction0 = Integer.toString(n);
		break;
		case 1:  pickedFraction1 = Integer.toString(n);
		break;
		case 2:  pickedFraction2 = Integer.toString(n);	
		break;
		case 3:  pickedFraction3 = Integer.toString(n);
		break;
		case 4:  pickedFraction4 = Integer.toString(n);
		break;
		case 5:  pickedFraction5 = Integer.toString(n);
		break;
		}
			
		}catch(Exception e){
		}   
	}
	
	/**
	 * Floors at zero but still rewrites the text and field, so a zero count stays "0".
	 */
	private void decrementText(Button b, int id){
		try{
		int n = Integer.parseInt(b.getText().toString());
		if(n>0)n--;
		b.setText(Integer.toString(n));
		
		switch(id){
		case 0:  pickedFraction0 = Integer.toString(n);
		break;
		case 1:  pickedFraction1 = Integer.toString(n);
		break;
		case 2:  pickedFraction2 = Integer.toString(n);	
		break;
		case 3:  pickedFraction3 = Integer.toString(n);
		break;
		case 4:  pickedFraction4 = Integer.toString(n);
		break;
		case 5:  pickedFraction5 = Integer.toString(n);
		break;
		}
			
		}catch(Exception e){
		}
	}


	/**
	 * With more than one container type, the simple buttons are hidden and a message sends the
	 * user to the details screen; with one or none they show again. Does nothing if either view is
	 * missing from the layout.
	 */
	public void setIloscTypowPojemnikow(int ile) {
		LinearLayout podstawoweMenu = (LinearLayout)getView().findViewById(R.id.podstawoweMenu);
		TextView infoCzestotliwoscMix = (TextView)getView().findViewById(R.id.tvInfo);
		if (podstawoweMenu != null && infoCzestotliwoscMix != null) {
			if (ile > 1) {
				podstawoweMenu.setVisibility(View.GONE);
				infoCzestotliwoscMix.setVisibility(View.VISIBLE);
				infoCzestotliwoscMix.setText("Na tej posesji znajdują się różne typy pojemników. Otwórz szczegły i wprowadź realizację.");
			} else {
				podstawoweMenu.setVisibility(View.VISIBLE);
				infoCzestotliwoscMix.setVisibility(View.GONE);
			}
		}
	}


	/**
	 * Indexed 0 to 5 like the fraction buttons and filled only from intent extras in
	 * onActivityCreated; only fractions and fractionColors are read in this class.
	 */
	private boolean[] fractions = new boolean[6];
	public String[] fractionDefaultTypes = new String[6]; 
	public String[] fractionDefaultCapacities = new String[6];
	public int[] fractionColors = new int[6]; 
	
	/**
	 * The list rows come from vesselsCursorAdapter, which must hold a cursor before any type
	 * button is tapped. The chosen row's type and capacity go to setBtType for fraction frac.
	 */
	private void showVesselsList(final int frac){
		
		AlertDialog.Builder adBuilder = new AlertDialog.Builder(getActivity());

		adBuilder.setIcon(R.drawable.ic_launcher);
		adBuilder.setTitle("Wybierz typ pojemnika");

		adBuilder.setNegativeButton("anuluj", new android.content.DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		adBuilder.setAdapter(vesselsCursorAdapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int n) {

				// The cursor is moved to the clicked index n before the values are read.
				vesselsCursorAdapter.getCursor().moveToPosition(n);
				// Capacity comes from the "pojemnosc" column and type from "typ_pojemnika", passed
				// to setBtType in the order type, capacity.
				String capacityIn = cursors
						.getStringFromCursor(vesselsCursorAdapter.getCursor(),
								"pojemnosc");
				String typeIn = cursors
						.getStringFromCursor(vesselsCursorAdapter.getCursor(),
								"typ_pojemnika");

				setBtType(typeIn, capacityIn, frac);
			}

			});
		adBuilder.show();
	}
	

	/**
	 * Property data filled by the setters below and sent with each save; they stay empty strings
	 * until set.
	 */
	public String propId = "";
	public String nrKomp = "";
	public String miasto = "";
	public String ulica = "";
	public String numer = "";
	public String ruomId = "";
	
	/**
	 * Per-fraction counts kept as decimal strings, because OK parses pickedFraction0 with
	 * Integer.parseInt.
	 */
	public String pickedFraction0 = "0";
	public String pickedFraction1 = "0";
	public String pickedFraction2 = "0";
	public String pickedFraction3 = "0";
	public String pickedFraction4 = "0";
	public String pickedFraction5 = "0";
	
	/**
	 * Container type and capacity per fraction, defaulting to "?" until a selection or setBtType
	 * fills them; OK sends only typeFraction0.
	 */
	public String typeFraction0 = "?";
	public String typeFraction1 = "?";
	public String typeFraction2 = "?";
	public String typeFraction3 = "?";
	public String typeFraction4 = "?";
	public String typeFraction5 = "?";
	
	public String  capacityFraction0 = "?";
	public String  capacityFraction1 = "?";
	public String  capacityFraction2 = "?";
	public String  capacityFraction3 = "?";
	public String  capacityFraction4 = "?";
	public String  capacityFraction5 = "?";
    
	public String note = "";
	
    /**
     * Writes propId just as setPropId does, so both setters replace the same property id.
     */
    public void setNrListy(String nrL){
    	propId = nrL;
	}
	
	public void setPropId(String nrL){ 
		propId = nrL;
	}
	
	public void setNrKomp(String nrK){
		nrKomp = nrK;
	}

	public void setMiasto(String m){
		miasto = m;
	}
	
	public void setUlica(String u){
		ulica = u;
	}
	
	public void setNumer(String n){
		numer = n; 
	}
	
	public void setRuomId(String r){
		ruomId = r;
	}
	
	
	/**
	 * Sets the button text and the planned count in one step so they start equal; ids outside 0 to
	 * 5 only log. For fraction 0 this value becomes the baseline OK and the plus button compare
	 * against.
	 */
	public void setBtFraction(String dola, int id){
		Log.i("settype","(" + Integer.toString(id) + ")" +"data:"+ dola);
		
		switch(id){
		case 0: ((Button)getView().findViewById(R.id.btFraction0)).setText(dola);
				pickedFraction0 = dola;
		break;
		case 1: ((Button)getView().findViewById(R.id.btFraction1)).setText(dola);
				pickedFraction1 = dola;
		break;
		case 2: ((Button)getView().findViewById(R.id.btFraction2)).setText(dola);
				pickedFraction2 = dola;
		break;
		case 3: ((Button)getView().findViewById(R.id.btFraction3)).setText(dola);
				pickedFraction3 = dola;
   		break;
		case 4: ((Button)getView().findViewById(R.id.btFraction4)).setText(dola);
				pickedFraction4 = dola;
   		break;
		case 5: ((Button)getView().findViewById(R.id.btFraction5)).setText(dola);
				pickedFraction5 = dola;
   		break;
		}
		
	}
	
	
	
	/**
	 * Fraction 0 only stores type and capacity, since no type button is updated for it; for 1 to 5
	 * the type button shows the capacity. Ids outside 0 to 5 are ignored.
	 */
	public void setBtType(String typ, String data, int id){
		switch(id){
		case 0: 
				typeFraction0 = typ;
				capacityFraction0 = data;
		break;
		case 1: ((Button)getView().findViewById(R.id.btType1)).setText(data);
				typeFraction1 = typ;
				capacityFraction1 = data;
		break;
		case 2: ((Button)getView().findViewById(R.id.btType2)).setText(data);
				typeFraction2 = typ;
				capacityFraction2 = data;
		break;
		case 3: ((Button)getView().findViewById(R.id.btType3)).setText(data);
				typeFraction3 = typ;
				capacityFraction3 = data;
   		break;
		case 4: ((Button)getView().findViewById(R.id.btType4)).setText(data);
				typeFraction4 = typ;
				capacityFraction4 = data;
   		break;
		case 5: ((Button)getView().findViewById(R.id.btType5)).setText(data);
				typeFraction5 = typ;
				capacityFraction5 = data;
   		break;
		}
	}
	
}
