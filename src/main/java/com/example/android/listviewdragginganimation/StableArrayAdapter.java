/*
 * Fills each row of a draggable list of property rows and split rows (PrzesuwanaPosesja). It
 * formats the date, address and per-fraction counts, tints the fraction icons with the colours
 * passed in, picks a background drawable from the row's state, and shows warning panels whose
 * buttons carry tags with a value and course id. Split rows, those with getCzySklad() equal to 1,
 * take their own branch at each check, and only they keep a size for the delete and edit buttons.
 * getView reads the rows above through getItem, so a row's warnings depend on the current order of
 * the items above it. Stable ids come from the mIdMap built in the constructor.
 */
package com.example.android.listviewdragginganimation;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.entities.PrzesuwanaPosesja;

/**
 * Stable IDs come from each item's index in the initial list. Items added later have no entry in
 * mIdMap.
 */
public class StableArrayAdapter extends ArrayAdapter<PrzesuwanaPosesja> {

      /**
       * Returned by getItemId for positions outside the map.
       */
      final int INVALID_ID = -1;
      /**
       * Keys rely on PrzesuwanaPosesja's equals and hashCode; items equal to each other share one
       * entry holding the later index, which also leaves the map smaller than the list.
       */
      HashMap<PrzesuwanaPosesja, Integer> mIdMap = new HashMap<PrzesuwanaPosesja, Integer>();
      /**
       * Five slots, one per fraction, where index f goes with getIlZabW(f+1); the constructor
       * replaces both arrays with the caller's.
       */
      int[] fractionsColors=new int[5];
      String[] fractionsNames=new String[5];

      public StableArrayAdapter(Context context, int textViewResourceId,
          List<PrzesuwanaPosesja> objects , int[] fractionsColors , String[] fractionsNames) {

          super(context, textViewResourceId, objects);
          // Index i becomes item i's id, so an item's id stays fixed while dragging moves it.
          for (int i = 0; i < objects.size(); ++i) {
              mIdMap.put(objects.get(i), i);
          }
          this.fractionsColors=fractionsColors;
          this.fractionsNames=fractionsNames;
      }
  	@Override
      public long getItemId(int position) {
          // Bounds use the map size, not getCount, so positions at or past the number of map
          // entries get INVALID_ID.
          if (position < 0 || position >= mIdMap.size()) {
              return INVALID_ID;
          }
          PrzesuwanaPosesja item = getItem(position);
         return mIdMap.get(item);
      }
  	@Override
      public boolean hasStableIds() {
          // Tells the list that an id keeps naming the same item across data changes.
          return true;
      }
  	@Override 
  	public View getView(final int position , View convertView , ViewGroup parent ) {
  		
  		// A recycled row still holds its previous item's state, so the checks below set visibility
  		// and text in both of their cases.
  		View view = convertView;
  		if (view == null) {
  		LayoutInflater vi = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  		view = vi.inflate(R.layout.listview_przesuwanie, null);
  		}
  		PrzesuwanaPosesja p = getItem(position);
  		// Without an item, the view is returned unfilled.
  		if (p != null) {
  			TextView tt = (TextView) view.findViewById(R.id.FirstTextPrzes);
  			TextView tt_car = (TextView) view.findViewById(R.id.tvCarCode);
  			TextView tt2 = (TextView) view.findViewById(R.id.SecondTextPrzes);
  			TextView tt3 = (TextView) view.findViewById(R.id.ThirdTextPrzes);
  			
  			final TextView tvZab = (TextView) view.findViewById(R.id.tvZab);
  			final TextView tvZab1 = (TextView) view.findViewById(R.id.tvZab1);
  			final TextView tvZab2 = (TextView) view.findViewById(R.id.tvZab2);
  			final TextView tvZab3 = (TextView) view.findViewById(R.id.tvZab3);
  			final TextView tvZab4 = (TextView) view.findViewById(R.id.tvZab4);
  			final TextView tvZab5 = (TextView) view.findViewById(R.id.tvZab5);
  			
  			final ImageView ivZab = (ImageView) view.findViewById(R.id.ivZab);
  			final ImageView ivZab1 = (ImageView) view.findViewById(R.id.ivZab1);
  			final ImageView ivZab2 = (ImageView) view.findViewById(R.id.ivZab2);
  			final ImageView ivZab3 = (ImageView) view.findViewById(R.id.ivZab3);
  			final ImageView ivZab4 = (ImageView) view.findViewById(R.id.ivZab4);
  			final ImageView ivZab5 = (ImageView) view.findViewById(R.id.ivZab5);
  			
  			Button btDeleteDump = (Button) view.findViewById(R.id.btDeleteDump);
  			Button btEditDump = (Button) view.findViewById(R.id.btEditDump);
  			LinearLayout llPrzesuwanie = (LinearLayout) view.findViewById(R.id.llPrzesuwanie);
  			LinearLayout ll1 = (LinearLayout) view.findViewById(R.id.llKomunikat);
  			LinearLayout ll2 = (LinearLayout) view.findViewById(R.id.llKomunikat2);
  			LinearLayout ll3 = (LinearLayout) view.findViewById(R.id.llKomunikat3);
  			TextView tvKomunikat1=(TextView)view.findViewById(R.id.tvKomunikat1);
  			TextView tvKomunikat3=(TextView)view.findViewById(R.id.tvKomunikat3);
  			
  			Button btChangeDateAbove = (Button) view.findViewById(R.id.btChangeDateAbove);
  			Button btChangeDateBelow = (Button) view.findViewById(R.id.btChangeDateBelow);
  			Button btChangeCarAbove = (Button) view.findViewById(R.id.btChangeCarAbove);
  			Button btChangeCarBelow = (Button) view.findViewById(R.id.btChangeCarBelow);
  			
  			if (tt != null) {
  				// A trimmed value of "9999" shows as empty. A value of 10 or more characters swaps
  				// the first two two-character fields and keeps the rest, e.g. "12-31-2020 08:15"
  				// becomes "31.12.2020 08:15". Shorter values show unchanged.
  				String pom=p.getGodzWyk(); if (pom.trim().equals("9999"))pom="";else{if (pom.length()>= 10) pom=pom.substring(3,5)+"."+pom.substring(0,2)+"."+pom.substring(6, 10) + pom.substring(10);}
  				String a=pom;
  				tt.setText(a);
  			}
  			if (tt_car !=null)
  			{
  				String a=p.getKodSam();
  				tt_car.setText(a);
  			}

  			if (tt2 != null) {
  				
  				String a;
  				// sprawdziæ czy typ to (skladowanie) wtedy cos inaczej
  				if (checkIfSkladowanie(p) )
  				{
  					tt2.setTypeface(null, Typeface.BOLD);
  					// Split row: getUlica() run through addKg with -1 (giving " <value>kg"), then
  					// each non-empty, non-"0" fraction as " name:NNkg".
  					a=addKg(p.getUlica(),-1)+addKg(p.getIlZabW1(),0)+addKg(p.getIlZabW2(),1)+addKg(p.getIlZabW3(),2)+addKg(p.getIlZabW4(),3)+addKg(p.getIlZabW5(),4);
  				}
  				else
  				{
  					tt2.setTypeface(null, Typeface.NORMAL);
  					// Ordinary row: the city cut to five characters by trimItWithMark, then the
  					// street and house number.
  					a=(trimItWithMark(p.getMiasto(),5,".")+" "+p.getUlica()+" "+p.getNrDomu());

  				}
  				tt2.setText(a);
  			}
  			if (tt3 != null) {
  				String a ="";
  				// sprawdziæ czy typ to (skladowanie) wtedy cos inaczej
  				if (checkIfSkladowanie(p))
  				{
  					String il_zab_w=p.getIlZabW1()+p.getIlZabW2()+p.getIlZabW3()+p.getIlZabW4()+p.getIlZabW5();
  					// Both branches give the city, so a split row always shows getMiasto here.
  					if (il_zab_w.trim().length()>0){a=p.getMiasto();}else{a=p.getMiasto();}
  						
  					
  				}
  				else
  				{
  					a="";
  				}
  			
  				tt3.setText(a);
  			}
  			if (tvZab!=null)
  			{
  				String a;
  				// ikona zabrudzonego pojemnika
  				if (checkIfSkladowanie(p))
  				{
  					tvZab.setTypeface(null, Typeface.NORMAL);
  					a="";
  					ivZab.setVisibility(View.GONE);
  				}
  				else
  				{
  					a=p.getIlZabr();
  					// The count shows only when it is non-empty and not "0", with the icon's
  					// drawable multiplied by black; otherwise the icon is hidden and the text
  					// cleared.
  					if (a.length()>0 && !(a.equals("0")))
  					{
  						ivZab.setVisibility(View.VISIBLE);
  						ivZab.getDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
  						
  					}else{ivZab.setVisibility(View.GONE);a="";}
  				}
  				tvZab.setText(a);
  			}
  			if (tvZab1!=null)
  			{
  				String a;
  				if (checkIfSkladowanie(p))
  				{
  					a="";
  					ivZab1.setVisibility(View.GONE);
  				}
  				else
  				{
  					a=p.getIlZabW1().trim();
  					if (a.length()>0 && !(a.equals("0")))
  					{
  						ivZab1.setVisibility(View.VISIBLE);
  						// Fraction 1 uses fractionsColors[0]; tvZab2 to tvZab5 repeat this with
  						// indexes 1 to 4.
  						ivZab1.getDrawable().setColorFilter(fractionsColors[0], PorterDuff.Mode.MULTIPLY);
  					}else{ivZab1.setVisibility(View.GONE);a="";}
  				}
  				tvZab1.setText(a);
  			}
  			if (tvZab2!=null)
  			{
  				String a;
  				if (checkIfSkladowanie(p))
  				{
  					a="";
					ivZab2.setVisibility(View.GONE);
  				}
  				else
  				{
  					a=p.getIlZabW2().trim();
  					if (a.length()>0 && !(a.equals("0")))
  					{
  						ivZab2.setVisibility(View.VISIBLE);
  						ivZab2.getDrawable().setColorFilter(fractionsColors[1], PorterDuff.Mode.MULTIPLY);

  					}else{ivZab2.setVisibility(View.GONE);a="";}
  				}
  				tvZab2.setText(a);
  			}
  			if (tvZab3!=null)
  			{
  				String a;
  				if (checkIfSkladowanie(p))
  				{
  					a="";
  					ivZab3.setVisibility(View.GONE);
  				}
  				else
  				{
  					a=p.getIlZabW3().trim();
  					if (a.length()>0 && !(a.equals("0")))
  					{
  						ivZab3.setVisibility(View.VISIBLE);
  						ivZab3.getDrawable().setColorFilter(fractionsColors[2], PorterDuff.Mode.MULTIPLY);

  					}else{ivZab3.setVisibility(View.GONE);a="";}
  				}
  				tvZab3.setText(a);
  			}
  			if (tvZab4!=null)
  			{
  				String a;
  				if (checkIfSkladowanie(p))
  				{
  					a="";
					ivZab4.setVisibility(View.GONE);
  				}
  				else
  				{
  					a=p.getIlZabW4().trim();
  					if (a.length()>0 && !(a.equals("0")))
  					{
  						ivZab4.setVisibility(View.VISIBLE);
  						ivZab4.getDrawable().setColorFilter(fractionsColors[3], PorterDuff.Mode.MULTIPLY);

  					}else{ivZab4.setVisibility(View.GONE);a="";}
  				}
  				tvZab4.setText(a);
  			}
  			if (tvZab5!=null)
  			{
  				String a;
  				if (checkIfSkladowanie(p))
  				{
  					a="";
					ivZab5.setVisibility(View.GONE);
  				}
  				else
  				{
  					a=p.getIlZabW5().trim();
  					if (a.length()>0 && !(a.equals("0")))
  					{
  						ivZab5.setVisibility(View.VISIBLE);
  						ivZab5.getDrawable().setColorFilter(fractionsColors[4], PorterDuff.Mode.MULTIPLY);

  					}else{ivZab5.setVisibility(View.GONE);a="";}
  				}
  				tvZab5.setText(a);
  			}

  			
  			// wsyœwietlanie komunikatu K2
  			// sprawdzic czyDwaDni
  			boolean comparation=(p.getCzyDwaDni().equals("dwa dni"));
  			// The two-day panel shows when getCzyDwaDni is "dwa dni" and the row is either
  			// confirmed (getCzyOk 1) or a split row.
  			if (comparation && ( p.getCzyOk()==1 || checkIfSkladowanie(p)))
  			{
  				// ustaw widialnosci poszczeg guzikow
  				ll1.setVisibility(View.VISIBLE);
  				
  				if (checkIfSkladowanie(p))
  				{
  					ll1.setBackgroundResource(R.drawable.gradient_blue_to_red);
  					tvKomunikat1.setText("Ten kurs zosta\u0142 wykonany w inny dzie\u0144 ni\u017c posesje przed nim!");
  					// The split-row tag is "sklad" + course id + "#" + course id, while ordinary
  					// rows use date + "#" + course id, so a leading "sklad" marks the split case.
  					btChangeDateBelow.setTag("sklad"+p.getKursID()+"#"+p.getKursID());
  					btChangeDateBelow.setText("Zmie\u0144 dat\u0119 sk\u0142adowania");
  					btChangeDateAbove.setVisibility(View.GONE);
					
				}
  				else
  				{
  					ll1.setBackgroundResource(R.drawable.gradient_green_to_red);
  					btChangeDateBelow.setText("Zmie\u0144 dat\u0119 posesji poni\u017cej");
  					String comment = "Wygl\u0105da na to, \u017ce wykona\u0142e\u015b tras\u0119 w 2 dni. Je\u015bli nie, to trzeba zmieni\u0107 dat\u0119 niekt\u00f3rych posesji.";
  					tvKomunikat1.setText(comment);

  					// The first row has no row above, so the above-button is hidden.
  					if (position>0)
  					{
  						// The above-button targets the previous row, but is hidden when that row
  						// is a split row.
  						PrzesuwanaPosesja poAbove =getItem(position - 1);
  	  					if (checkIfSkladowanie(poAbove))
  	  					{
  	  	  					btChangeDateAbove.setVisibility(View.GONE);

  	  					}else
  	  					{
  	  						btChangeDateAbove.setVisibility(View.VISIBLE);
  	  						btChangeDateAbove.setTag(poAbove.getGodzWyk()+"#"+poAbove.getKursID());
  	  					}
  					}
  					else
  					{
  						btChangeDateAbove.setVisibility(View.GONE);
  					}
  					// The below-button always targets this row, using its date and course id.
  					btChangeDateBelow.setTag(p.getGodzWyk()+"#"+p.getKursID());

  					
  				}
  			} else
  			{
  				ll1.setVisibility(View.GONE);
  			}
  			
  			
  			// 2 komunikat
  			ll2.setVisibility(View.GONE);
  			if (checkIfSkladowanie(p))
  			{
  				// totals of the rows above this one, whatever order the rows are drawn in;
  				// parseInt throws on any non-numeric count
  				int[] fractionsWeights=new int[5];
  				for (int i=0; i<position; i++)
  				{
  					PrzesuwanaPosesja w=getItem(i);
  					String[] wagi={ w.getIlZabW1(), w.getIlZabW2(), w.getIlZabW3(), w.getIlZabW4(), w.getIlZabW5() };
  					// Split rows above add nothing, because the loop condition stops before
  					// reading their values. The sums run over every ordinary row from the top,
  					// including rows before earlier split rows.
  					for (int f=0; f<5 && !checkIfSkladowanie(w); f++)
  						if (wagi[f].trim().length()>0) fractionsWeights[f]+=Integer.parseInt(wagi[f].trim());
  				}
  				// jesli wagi wiêksze od 0 a nazwa s³abiutka to pokazaæ ostrze¿en
  				if (fractionsWeights[0]>0 && addKg(p.getIlZabW1(),0).length()==0){ll2.setVisibility(View.VISIBLE);}
  				// Each check shows ll2 when the rows above carry weight in a fraction that this
  				// split row leaves empty or "0". E.g. rows above with W2 "30" and "20" give
  				// fractionsWeights[1]=50, and W2 "0" here makes addKg return "", so the warning
  				// shows.
  				if (fractionsWeights[1]>0 && addKg(p.getIlZabW2(),1).length()==0){ll2.setVisibility(View.VISIBLE);}
  				if (fractionsWeights[2]>0 && addKg(p.getIlZabW3(),2).length()==0){ll2.setVisibility(View.VISIBLE);}
  				if (fractionsWeights[3]>0 && addKg(p.getIlZabW4(),3).length()==0){ll2.setVisibility(View.VISIBLE);}
  				if (fractionsWeights[4]>0 && addKg(p.getIlZabW5(),4).length()==0){ll2.setVisibility(View.VISIBLE);}
  			}
  			
  			
  			// 3 komunikat
  			// sprawdziæ czyDwaSamochody
  			comparation=(p.getCzyDwaSamochody().equals("dwa samochody"));
  			// The two-car panel follows the two-day panel, keyed on "dwa samochody" and putting
  			// the car code (getKodSam) in the tags instead of the date.
  			if (comparation && ( p.getCzyOk()==1 || checkIfSkladowanie(p)))
  			{
  				// ustaw widialnosci poszczeg guzikow
  				ll3.setVisibility(View.VISIBLE);
  				
  				if (checkIfSkladowanie(p))
  				{
  					ll3.setBackgroundResource(R.drawable.gradient_blue_to_red);
  					tvKomunikat3.setText("Ten kurs zosta\u0142 wykonany innym samochodem ni\u017c posesje przed nim!");
  					btChangeCarBelow.setTag("sklad"+p.getKodSam()+"#"+p.getKursID());
  					btChangeCarBelow.setText("Zmie\u0144 samoch\u00f3d");
  					btChangeCarAbove.setVisibility(View.GONE);
					
				}
  				else
  				{
  					ll3.setBackgroundResource(R.drawable.gradient_green_to_red);
  					String comment = "Poni\u017csze posesje zosta\u0142y wokonane innym samochodem. Zmie\u0144 samoch\u00f3d je\u015bli to by\u0142 b\u0142\u0105d.";
  					tvKomunikat3.setText(comment);

  					if (position>0)
  					{
  						PrzesuwanaPosesja poAbove =getItem(position - 1);
  	  					if (checkIfSkladowanie(poAbove))
  	  					{
  	  						btChangeCarAbove.setVisibility(View.GONE);

  	  					}else
  	  					{
  	  						btChangeCarAbove.setVisibility(View.VISIBLE);
  	  						// Tag for the row above: its car code + "#" + its course id.
  	  						btChangeCarAbove.setTag(poAbove.getKodSam()+"#"+poAbove.getKursID());
  	  					}
  					}
  					else
  					{
  						btChangeCarAbove.setVisibility(View.GONE);
  					}
  					btChangeCarBelow.setTag(p.getKodSam()+"#"+p.getKursID());

  					
  				}
  			} else
  			{
  				ll3.setVisibility(View.GONE);
  			}
  			
  			
  			
  			// kolorowanie t³a
  			int Resource_ID;
  			// Split rows get the OK drawable only when getIlPos() is above 0. Other rows with a
  			// course id get record_ok or record_error, and rows without one get record_ok_nodump
  			// or plain record, in each case chosen by getCzyOk being above 0.
  			if (checkIfSkladowanie(p)) // czy to spadowanie?
  			{
  				// ustaw koleje t³o
  				if (checkIfSaPosesje(p.getIlPos())) // czy s¹ posesje?
  				{
  					Resource_ID=R.drawable.record_ok_fordump;
  				}
  				else
  				{
  					Resource_ID=R.drawable.record_error;

  				}
  			}else
  			{
  				// ustaw koleje t³o
  				if (checkIfSklad(p.getKursID())) // czy to jest sk³adowa³ka?
  				{
  					if (checkIfOK(p.getCzyOk()))
  					{
  						Resource_ID=R.drawable.record_ok;
  					}
  					else
  					{
  						Resource_ID=R.drawable.record_error;
  					}
  				}
  				else
  				{
  					if (checkIfOK(p.getCzyOk()))
  					{
  						Resource_ID=R.drawable.record_ok_nodump;
  					}
  					else
  					{
  						Resource_ID=R.drawable.record;
  					}
  				}
  			}
  			llPrzesuwanie.setBackgroundResource(Resource_ID);
  			// These are the buttons' own params objects, changed in place below.
  			ViewGroup.LayoutParams buttonParam1 = btDeleteDump.getLayoutParams();
  			ViewGroup.LayoutParams buttonParam2 = btEditDump.getLayoutParams();
  			LinearLayout.LayoutParams buttonParam3;

  			if (checkIfSkladowanie(p) )
  			{
 					buttonParam1.height = LayoutParams.WRAP_CONTENT;
					buttonParam1.width =  LayoutParams.WRAP_CONTENT;
					buttonParam2.height = LayoutParams.WRAP_CONTENT;
					buttonParam2.width =  LayoutParams.WRAP_CONTENT;
					// Split rows get delete and edit buttons at natural size, tagged with the
					// course id, and a full-width row 80 pixels high.
					buttonParam3 =new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, 80);
					btDeleteDump.setTag(p.getKursID());
					btEditDump.setTag(p.getKursID());
				}
				else
				{
 					// Ordinary rows collapse both buttons to 0 by 0 and let the row wrap its
 					// content.
 					buttonParam1.height = 0;
					buttonParam1.width = 0;
					buttonParam2.height = 0;
					buttonParam2.width =  0;
					buttonParam3 =new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

				}
  			llPrzesuwanie.setLayoutParams(buttonParam3);

  		}
  		return view;
  	}

  	/**
  	 * Returns "" for null, empty or "0" input. Otherwise it gives " " +
  	 * fractionsNames[Rodzaj_wagi] + ":" + waga + "kg", e.g. "12" at an index named X gives "
  	 * X:12kg". A negative Rodzaj_wagi drops the name, giving " 12kg".
  	 */
  	private String addKg ( String waga , int Rodzaj_wagi)
  	{
  		String retval="";
  		if (waga!=null && waga.isEmpty()==false && waga.equals("0")==false)
  		{
  			if (Rodzaj_wagi>=0)
  			{
  				 retval=" "+fractionsNames[Rodzaj_wagi]+":"+waga+"kg";
  			}
  			else
  			{
  				 retval=" "+waga+"kg";
  			}
  		}
  		return retval;
  	}
  	
  	/**
  	 * Null or empty input gives "". Non-empty input shorter than number throws
  	 * StringIndexOutOfBoundsException.
  	 */
  	private String trimIt ( String miasto , int number)
  	{
  		String retval="";
  		
  		if (miasto!=null && miasto.isEmpty()==false)
  		{
  			retval=miasto.substring(0,number);
  		}
  		return retval;
  	}
  	
  	
  	/**
  	 * Strings of up to number characters are kept as they are. Longer ones become their first
  	 * number-1 characters plus mark, e.g. "Abcdefgh" with 5 and "." gives "Abcd.". Any exception,
  	 * such as a number of 0 with non-empty input, returns "".
  	 */
  	private String trimItWithMark ( String miasto , int number , String mark)
  	{
  		String retval="";
  		try{
  		if (miasto!=null && miasto.isEmpty()==false)
  		{
  			if (miasto.length()<=number)
  			{
  				retval=miasto;
  			}
  			else
  			{
  				retval=miasto.substring(0,number-1)+mark;
  			}
  		}
  		}catch(Exception ee){return "";}
  		return retval;
  	}
  	
  	/**
  	 * getCzySklad() equal to 1 marks a split row; an exception, e.g. from a null item, counts as
  	 * false.
  	 */
  	private boolean checkIfSkladowanie(PrzesuwanaPosesja przesuwanaPosesja) {
		int pom = 0;
		try {pom=przesuwanaPosesja.getCzySklad();}
		catch(Exception e){return false;}
		if (pom==1){return true;}else{return false;}
	}
  		/**
  		 * A non-empty getKursID counts as having a course; a null id throws NullPointerException.
  		 */
  		private boolean checkIfSklad(String ssklad_ID)
    	{ if (ssklad_ID.length()>0){return true;}else{return false;}}
    /**
     * Any positive getCzyOk counts as confirmed, while the panel checks above test for exactly 1.
     */
    private boolean checkIfOK(int ok)
    	{ if (ok>0){return true;}else{return false;}}
    /**
     * Called with getIlPos(); any positive count means the split row has properties.
     */
    private boolean checkIfSaPosesje(int skladID)
    	{ if (skladID>0){return true;}else{return false;}}

}
