package pl.welvilor.smieciarka;

import android.annotation.SuppressLint;
import android.database.Cursor;
import android.net.Uri;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import pl.welvilor.smieciarka.adapters.PosesjeBaseAdapter;
import pl.welvilor.smieciarka.adapters.PosesjeWorkiBaseAdapter;
import pl.welvilor.smieciarka.entities.Posesje;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

/**
 * An activity that walks the properties of one list in a fixed order and shows each one's counts,
 * container types and remarks on buttons and spinners.
 */
@SuppressLint("NewApi")
public class PosesjeActivity extends ExtendedActivity{
	
	private Cursors cursors = new Cursors();
	private Errors errors = new Errors();
	private Settings settings = new Settings();
	private String TAG = "Posesje";
	
	public Spinner spinner, spinnerPoj, spinnerPoj1, spinnerPoj2, spinnerPoj3, spinnerPoj4, spinnerPoj5;
	public SimpleCursorAdapter scaPoj, scaPoj1, scaPoj2, scaPoj3, scaPoj4, scaPoj5, scaUwagi;
	
    public String actualClickIDPosesji="";
    public int actualCickedViewPosition = 0;
	public Posesje aktualnaPosesja;
	public String numerListy ="";
	
	private int currentLimit = 0;
	private int useLimit = 0;
	private PosesjeBaseAdapter adapter_listy;
	private PosesjeWorkiBaseAdapter adapter_listy_worki;

	
	
	/**
	 * Refreshes every count button and spinner for aktualnaPosesja. It must be called after
	 * aktualnaPosesja changes.
	 */
	private void ustawWartosciPrzyciskow(){
		try{
			// If either value is not a number, or the property is missing, both limits are reset
			// together to 0.
			currentLimit = Integer.parseInt(aktualnaPosesja.getIloscMax());
			useLimit = Integer.parseInt(aktualnaPosesja.getNiezamieszkala());
		} catch(Exception e){
			currentLimit = 0;
			useLimit = 0;
		}
			try{ 
				// Bag mode fills five count buttons and five spinners. Otherwise one count button
				// and the main spinner are filled.
				if (czyPokazywacWorki() == true){
					String iloscWorkow1 = aktualnaPosesja.getPosesjeIloscZabranych1();
					String iloscWorkow2 = aktualnaPosesja.getPosesjeIloscZabranych2();
					String iloscWorkow3 = aktualnaPosesja.getPosesjeIloscZabranych3();
					String iloscWorkow4 = aktualnaPosesja.getPosesjeIloscZabranych4();
					String iloscWorkow5 = aktualnaPosesja.getPosesjeIloscZabranych5();
	
					// Empty counts are shown as "0" so that no button is left blank.
					if (iloscWorkow1.isEmpty()){
						 iloscWorkow1 ="0";
					}
					if (iloscWorkow2.isEmpty()){
						iloscWorkow2 ="0";
					}
					if (iloscWorkow3.isEmpty()){
						iloscWorkow3 ="0";
					}
					if (iloscWorkow4.isEmpty()){
						iloscWorkow4 ="0";
					}
					if (iloscWorkow5.isEmpty()){
						iloscWorkow5 ="0";
					}
					((Button) findViewById(R.id.buttonOneWorki)).setText(iloscWorkow1);
					((Button) findViewById(R.id.buttonTwoWorki)).setText(iloscWorkow2);
					((Button) findViewById(R.id.buttonThreeWorki)).setText(iloscWorkow3);
					((Button) findViewById(R.id.buttonFourWorki)).setText(iloscWorkow4);
					((Button) findViewById(R.id.buttonFiveWorki)).setText(iloscWorkow5);
					ustawSpinnerPojemnosci1();
					ustawSpinnerPojemnosci2();
					ustawSpinnerPojemnosci3();
					ustawSpinnerPojemnosci4();
					ustawSpinnerPojemnosci5();
					
				}else {
					
					Button b = (Button) findViewById(R.id.buttonCount);
					// Counts for flagged properties are capped at getIloscMax() when control
					// companies are on. For example, with a maximum of 3 and 5 taken, the button
					// shows 3. If getIloscMax() is not a number, parseInt throws and the rest of
					// this step is skipped.
					if (aktualnaPosesja.getNiezamieszkala().equals("1") && (settings.getControlCompanies() == true)){
						if (Integer.parseInt(aktualnaPosesja.getIloscMax()) <= aktualnaPosesja.getPosesjeIloscZabranych()){
							b.setText(aktualnaPosesja.getIloscMax().isEmpty() ? "0" : aktualnaPosesja.getIloscMax());
						}
						else{
							b.setText(Integer.toString(aktualnaPosesja.getPosesjeIloscZabranych()).isEmpty() ? "0" : Integer.toString(aktualnaPosesja.getPosesjeIloscZabranych()));
						}
						// The limit type decides the container here, so the user cannot change the
						// spinner.
						spinnerPoj.setEnabled(false); 
						spinnerPoj.setClickable(false);
					}
					else{
						b.setText(Integer.toString(aktualnaPosesja.getPosesjeIloscZabranych()).isEmpty() ? "0" : Integer.toString(aktualnaPosesja.getPosesjeIloscZabranych()));
						spinnerPoj.setEnabled(true);
						spinnerPoj.setClickable(true);
					}

					ustawSpinnerPojemnosci();
				}

				//rzekomo dla wydanych/zabranych
				Button b  = (Button) findViewById(R.id.buttonThreeWorki2);
				b.setText(Html.fromHtml("Zabrane<br/><small> <font color='#ffffff'>Wydane</font> </small>"));
				// The tag records which set of counts the bag buttons are showing, and
				// wydaneZabraneClick reads it.
				b.setTag("zabrane");
		   }catch ( Exception ee){
			   errors.addToBase(1, "do", ee.toString(), TAG, "ustawWartosciPrzyciskow");
		   }
	}
	private void ustawSpinnerPojemnosci(){
	
		try{
			// Properties with getNiezamieszkala() equal to "1" are matched on getTypk2Limit(). All
			// others are matched on their own container type.
			if (aktualnaPosesja.getNiezamieszkala().equals("1")){
				String potValue = aktualnaPosesja.getTypk2Limit().trim();
				spinnerPoj.setEnabled(true);
				Cursor mCursor = scaPoj.getCursor();
				
				mCursor.moveToFirst();
				int position = 1;
				boolean found = false;
				
				// moveToFirst followed by moveToNext means row 0 is never compared, and position
				// starts at 1 to match the first row checked. For rows [A, B, C] and potValue "C",
				// the loop stops with position 2.
				while (mCursor.moveToNext()) {
					String s = cursors.getStringFromCursor(mCursor, "typ_pojemnika").trim();
					if (s.equals( potValue)) { found = true; break; }
					position++;
				}
				// no matching type: fall back to the first entry
				if (!found) position = 0;
				// The shared cursor is left on the selected row, so any later reads from scaPoj's
				// cursor see this row.
				mCursor.moveToPosition(position);
				// Passing false selects the row without animating it.
				spinnerPoj.setSelection(position, false);
			}
			else{
				String potValue = aktualnaPosesja.getPosesjeTypPojemnika().trim();
				spinnerPoj.setEnabled(true);
				
				Cursor mCursor = scaPoj.getCursor();
				mCursor.moveToFirst();
				int position = 1;
				boolean found = false;
				while (mCursor.moveToNext()) {
					String s = cursors.getStringFromCursor(mCursor, "typ_pojemnika").trim();
					if (s.equals( potValue)) { found = true; break; }
					position++;
				}
				if (!found) position = 0;
				mCursor.moveToPosition(position);
				spinnerPoj.setSelection(position, false);
			}
	   }catch(Exception ee){
		   errors.addToBase(1, "do", ee.toString(), TAG, "ustawSpinnerPojemnosci");
	   }
	}
	
/////spinnery odpowiadajace za worki	
private void ustawSpinnerPojemnosci1(){
	
	try{
		if (aktualnaPosesja.getNiezamieszkala().equals("1")){
			String potValue = aktualnaPosesja.getTypk2Limit().trim();
			// In bag mode, properties flagged "1" lock every bag spinner to the limit type. The
			// main spinner in ustawSpinnerPojemnosci stays enabled.
			spinnerPoj1.setEnabled(false);
			Cursor mCursor = scaPoj1.getCursor();
			
			mCursor.moveToFirst();
			// The search here works the same way as in ustawSpinnerPojemnosci: row 0 is never
			// compared and is the fallback, and the first compared row is position 1.
			int position = 1;
			boolean found = false;
			
			while (mCursor.moveToNext()) {
				String s = cursors.getStringFromCursor(mCursor, "typ_pojemnika").trim();
				if (s.equals( potValue)) { found = true; break; }
				position++;
			}
			if (!found) position = 0;
			mCursor.moveToPosition(position);
			spinnerPoj1.setSelection(position, false);
		}
		else{
			// Each bag slot 1 to 5 matches its own taken-container type against its own spinner
			// and adapter.
			String potValue = aktualnaPosesja.getPosesjePojZabranych1().trim();
			spinnerPoj1.setEnabled(true);
			
			Cursor mCursor = scaPoj1.getCursor();
			mCursor.moveToFirst();
			int position = 1;
			boolean found = false;
			while (mCursor.moveToNext()) {
				String s = cursors.getStringFromCursor(mCursor, "typ_pojemnika").trim();
				if (s.equals( potValue)) { found = true; break; }
				position++;
			}
			if (!found) position = 0;
			mCursor.moveToPosition(position);
			spinnerPoj1.setSelection(position, false);
		}
   }catch(Exception ee){
	   errors.addToBase(1, "do", ee.toString(), TAG, "ustawSpinnerPojemnosci1");
   }
}
	
private void ustawSpinnerPojemnosci2(){
	
	try{
		if (aktualnaPosesja.getNiezamieszkala().equals("1")){
			String potValue = aktualnaPosesja.getTypk2Limit().trim();
			spinnerPoj2.setEnabled(false);
			Log.e("osns","ptp4:"+errors.defaultStr(potValue, "er"));
			Cursor mCursor = scaPoj2.getCursor();
			
			mCursor.moveToFirst();
			int position = 1;
			boolean found = false;
			
			while (mCursor.moveToNext()) {
				String s = cursors.getStringFromCursor(mCursor, "typ_pojemnika").trim();
				if (s.equals( potValue)) { found = true; break; }
				position++;
			}
			if (!found) position = 0;
			mCursor.moveToPosition(position);
			spinnerPoj2.setSelection(position, false);
		}
		else{
			String potValue = aktualnaPosesja.getPosesjePojZabranych2().trim();
			spinnerPoj2.setEnabled(true);
			Log.e("osns","ptp4:"+errors.defaultStr(potValue, "er"));
			
			Cursor mCursor = scaPoj2.getCursor();
			mCursor.moveToFirst();
			int position = 1;
			boolean found = false;
			while (mCursor.moveToNext()) {
				String s = cursors.getStringFromCursor(mCursor, "typ_pojemnika").trim();
				if (s.equals( potValue)) { found = true; break; }
				position++;
			}
			if (!found) position = 0;
			mCursor.moveToPosition(position);
			spinnerPoj2.setSelection(position, false);
		}
   }catch(Exception ee){
	   errors.addToBase(1, "do", ee.toString(), TAG, "ustawSpinnerPojemnosci2");
   }
}
private void ustawSpinnerPojemnosci3(){
	
	try{
		if (aktualnaPosesja.getNiezamieszkala().equals("1")){
			String potValue = aktualnaPosesja.getTypk2Limit().trim();
			spinnerPoj3.setEnabled(false);
			Cursor mCursor = scaPoj3.getCursor();
			
			mCursor.moveToFirst();
			int position = 1;
			boolean found = false;
			
			while (mCursor.moveToNext()) {
				String s = cursors.getStringFromCursor(mCursor, "typ_pojemnika").trim();
				if (s.equals( potValue)) { found = true; break; }
				position++;
			}
			if (!found) position = 0;
			mCursor.moveToPosition(position);
			spinnerPoj3.setSelection(position, false);
		}
		else{
			String potValue = aktualnaPosesja.getPosesjePojZabranych3().trim();
			spinnerPoj3.setEnabled(true);
			
			Cursor mCursor = scaPoj3.getCursor();
			mCursor.moveToFirst();
			int position = 1;
			boolean found = false;
			while (mCursor.moveToNext()) {
				String s = cursors.getStringFromCursor(mCursor, "typ_pojemnika").trim();
				if (s.equals( potValue)) { found = true; break; }
				position++;
			}
			if (!found) position = 0;
			mCursor.moveToPosition(position);
			spinnerPoj3.setSelection(position, false);
		}
   }catch(Exception ee){
	   errors.addToBase(1, "do", ee.toString(), TAG, "ustawSpinnerPojemnosci3");
   }
}
private void ustawSpinnerPojemnosci4(){
	
	try{
		if (aktualnaPosesja.getNiezamieszkala().equals("1")){
			String potValue = aktualnaPosesja.getTypk2Limit().trim();
			spinnerPoj4.setEnabled(false);
			Cursor mCursor = scaPoj4.getCursor();
			
			mCursor.moveToFirst();
			int position = 1;
			boolean found = false;
			
			while (mCursor.moveToNext()) {
				String s = cursors.getStringFromCursor(mCursor, "typ_pojemnika").trim();
				if (s.equals( potValue)) { found = true; break; }
				position++;
			}
			if (!found) position = 0;
			mCursor.moveToPosition(position);
			spinnerPoj4.setSelection(position, false);
		}
		else{
			String potValue = aktualnaPosesja.getPosesjePojZabranych4().trim();
			spinnerPoj4.setEnabled(true);
			
			Cursor mCursor = scaPoj4.getCursor();
			mCursor.moveToFirst();
			int position = 1;
			boolean found = false;
			while (mCursor.moveToNext()) {
				String s = cursors.getStringFromCursor(mCursor, "typ_pojemnika").trim();
				if (s.equals( potValue)) { found = true; break; }
				position++;
			}
			if (!found) position = 0;
			mCursor.moveToPosition(position);
			spinnerPoj4.setSelection(position, false);
		}
   }catch(Exception ee){
	   errors.addToBase(1, "do", ee.toString(), TAG, "ustawSpinnerPojemnosci4");
   }
}
private void ustawSpinnerPojemnosci5(){
	
	try{
		if (aktualnaPosesja.getNiezamieszkala().equals("1")){
			String potValue = aktualnaPosesja.getTypk2Limit().trim();
			spinnerPoj5.setEnabled(false);
			Cursor mCursor = scaPoj5.getCursor();
			
			mCursor.moveToFirst();
			int position = 1;
			boolean found = false;
			
			while (mCursor.moveToNext()) {
				String s = cursors.getStringFromCursor(mCursor, "typ_pojemnika").trim();
				if (s.equals( potValue)) { found = true; break; }
				position++;
			}
			if (!found) position = 0;
			mCursor.moveToPosition(position);
			spinnerPoj5.setSelection(position, false);
		}
		else{
			String potValue = aktualnaPosesja.getPosesjePojZabranych5().trim();
			spinnerPoj5.setEnabled(true);
			
			Cursor mCursor = scaPoj5.getCursor();
			mCursor.moveToFirst();
			int position = 1;
			boolean found = false;
			while (mCursor.moveToNext()) {
				String s = cursors.getStringFromCursor(mCursor, "typ_pojemnika").trim();
				if (s.equals( potValue)) { found = true; break; }
				position++;
			}
			if (!found) position = 0;
			mCursor.moveToPosition(position);
			spinnerPoj5.setSelection(position, false);
		}
   }catch(Exception ee){
	   errors.addToBase(1, "do", ee.toString(), TAG, "ustawSpinnerPojemnosci5");
   }
}
	
	public void wydaneZabraneClick(View view){
		try{
			Button b  = (Button) findViewById(R.id.buttonThreeWorki2);
			// Each click flips between the taken and issued counts. The larger text in the label
			// names the set now shown. A tag that is neither value changes nothing.
			if (b.getTag().toString().equals("wydane")){
				ustawWartosciPrzyciskowWydaneZabrane(true);
				b.setText(Html.fromHtml("Zabrane<br/><small> <font color='#ffffff'>Wydane</font> </small>"));
				b.setTag("zabrane");
			}else if (b.getTag().toString().equals("zabrane")) {
				ustawWartosciPrzyciskowWydaneZabrane(false);
				b.setText(Html.fromHtml("<small> <font color='#ffffff'>Zabrane</font> </small><br/>Wydane"));
				b.setTag("wydane");
			} 

		}catch(Exception ee){
	 	  errors.addToBase(1, "do", ee.toString(), TAG, "wydaneZabraneClick");
	    }
		
	}
	
	/**
	 * true shows the taken counts and false shows the issued counts. Empty values are shown as
	 * "0".
	 */
	private void ustawWartosciPrzyciskowWydaneZabrane(boolean b1){ // "true" - zabrane, "false" - wydane
		try{
			if (b1 == true){
				String iloscWorkow1 = aktualnaPosesja.getPosesjeIloscZabranych1();
				String iloscWorkow2 = aktualnaPosesja.getPosesjeIloscZabranych2();
				String iloscWorkow3 = aktualnaPosesja.getPosesjeIloscZabranych3();
				String iloscWorkow4 = aktualnaPosesja.getPosesjeIloscZabranych4();
				String iloscWorkow5 = aktualnaPosesja.getPosesjeIloscZabranych5();

				if (iloscWorkow1.isEmpty()){
					 iloscWorkow1 ="0";
				}
				if (iloscWorkow2.isEmpty()){
					iloscWorkow2 ="0";
				}
				if (iloscWorkow3.isEmpty()){
					iloscWorkow3 ="0";
				}
				if (iloscWorkow4.isEmpty()){
					iloscWorkow4 ="0";
				}
				if (iloscWorkow5.isEmpty()){
					iloscWorkow5 ="0";
				}
				((Button) findViewById(R.id.buttonOneWorki)).setText(iloscWorkow1);
				((Button) findViewById(R.id.buttonTwoWorki)).setText(iloscWorkow2);
				((Button) findViewById(R.id.buttonThreeWorki)).setText(iloscWorkow3);
				((Button) findViewById(R.id.buttonFourWorki)).setText(iloscWorkow4);
				((Button) findViewById(R.id.buttonFiveWorki)).setText(iloscWorkow5);
			}else{
				String iloscWydanych1 = aktualnaPosesja.getPosesjeIloscWydanych1();
				String iloscWydanych2 = aktualnaPosesja.getPosesjeIloscWydanych2();
				String iloscWydanych3 = aktualnaPosesja.getPosesjeIloscWydanych3();
				String iloscWydanych4 = aktualnaPosesja.getPosesjeIloscWydanych4();
				String iloscWydanych5 = aktualnaPosesja.getPosesjeIloscWydanych5();

				if (iloscWydanych1.isEmpty()){
					 iloscWydanych1 ="0";
				}
				if (iloscWydanych2.isEmpty()){
					iloscWydanych2 ="0";
				}
				if (iloscWydanych3.isEmpty()){
					iloscWydanych3 ="0";
				}
				if (iloscWydanych4.isEmpty()){
					iloscWydanych4 ="0";
				}
				if (iloscWydanych5.isEmpty()){
					iloscWydanych5 ="0";
				}
				((Button) findViewById(R.id.buttonOneWorki)).setText(iloscWydanych1);
				((Button) findViewById(R.id.buttonTwoWorki)).setText(iloscWydanych2);
				((Button) findViewById(R.id.buttonThreeWorki)).setText(iloscWydanych3);
				((Button) findViewById(R.id.buttonFourWorki)).setText(iloscWydanych4);
				((Button) findViewById(R.id.buttonFiveWorki)).setText(iloscWydanych5);
			}
		}catch(Exception ee){
			errors.addToBase(1, "do", ee.toString(), TAG, "ustawWartosciPrzyciskowWydaneZabrane");
	 	    }
	}
	
	public int podswietlNextMainCode() {

		try {

			// The selection moves forward by one and stops at the last entry. Errors are ignored,
			// and the method always returns 100.
			int max = spinner.getAdapter().getCount() - 1;
			if (spinner.getSelectedItemPosition() < max) {
				spinner.setSelection(spinner.getSelectedItemPosition() + 1);
			}

		} catch (Exception ex) {
			 
		}

		return 100;

	}
	private void podswietlListeNext(){
			try{
				Uri uri = ProviderMD.PosesjeTMD.CONTENT_URI;
				// numerListy is placed into the selection text as it is, inside single quotes.
				String where = "id_listy= '"+numerListy+"'";
				// This sort order sets the walking order. podswietlListeNext and
				// podswietlListePrevious must use the same order, or next and previous will
				// disagree.
				String sortOrder ="kolej1,miasto,ulica,special_nrdomu_int,special_nrdomu_str";
			    Cursor mCursor = getContentResolver().query(uri, null, where, null, sortOrder);
			 	mCursor.moveToFirst();
	    		 // This finds the row of actualClickIDPosesji. If there is no match, the cursor
	    		 // ends after the last row.
	    		 while(!mCursor.isAfterLast()){
	    			 String posClicked = cursors.getStringFromCursor(mCursor, "_id");
		    			 if(posClicked.equals(actualClickIDPosesji)){
	    				 break;
	    			 }
	    			 mCursor.moveToNext();
	    		 } 
	    		 // Nothing happens on the last row or when the current id is not in the list.
	    		 if(!mCursor.isLast() && !mCursor.isAfterLast())
	    		 {
	    		 	mCursor.moveToNext();
			
	    		 	// The _id is parsed with parseInt below. A non-numeric id throws and is
	    		 	// logged, and the fields set before that point keep their new values.
	    		 	actualClickIDPosesji = cursors.getStringFromCursor(mCursor, "_id");
	    		 	aktualnaPosesja = utworzObiektPosesji(actualClickIDPosesji);
	    		 	String miasto = cursors.getStringFromCursor(mCursor, "miasto");
				 	String street = cursors.getStringFromCursor(mCursor, "ulica");
					int miastoPosition = getTopSpinnerPosition(Integer.parseInt(actualClickIDPosesji));
					int streetPosition = getBottomSpinnerPosition(miasto, street, Integer.parseInt(actualClickIDPosesji));
				
					// Both spinner positions are looked up before either is applied. The town
					// spinner changes first and the street list second.
					spinner.setSelection(miastoPosition);
				
					if (czyPokazywacWorki() == true){
						adapter_listy_worki.moveToSelectedIndex(streetPosition);
					}else{
						adapter_listy.moveToSelectedIndex(streetPosition);
					}
					actualCickedViewPosition = streetPosition;
	    		 	// The buttons, remarks and name are refreshed only after aktualnaPosesja is
	    		 	// replaced. The position is saved last.
	    		 	ustawWartosciPrzyciskow();
		 		 	setUwagiDoPosesji();	 		 
		 		 	pokazNazweDoPosesji(actualClickIDPosesji); 
		 		 	saveActualPosition(Integer.parseInt(actualClickIDPosesji));
	    		 }
	    		 mCursor.close();
	    		 

			}catch(Exception ee){
				errors.addToBase(1, "do", ee.toString(), TAG, "podswietlListeNext");
		 	   }
	}
	private void podswietlListePrevious(){
		try{
			Uri uri = ProviderMD.PosesjeTMD.CONTENT_URI;
			String where = "id_listy= '"+numerListy+"'";
			String sortOrder ="kolej1,miasto,ulica,special_nrdomu_int,special_nrdomu_str";

		    Cursor mCursor = getContentResolver().query(uri, null, where, null, sortOrder);
		    mCursor.moveToFirst();
	    		 while(!mCursor.isAfterLast()){
	    			 String posClicked = cursors.getStringFromCursor(mCursor, "_id");
		    			 if(posClicked.equals(actualClickIDPosesji)){
	    				 break;
	    			 }
	    			 mCursor.moveToNext();
	    		 } 
	    		 // Nothing happens when the current property is already the first in the list.
	    		 if(!mCursor.isFirst())
	    		 {
	    		 	mCursor.moveToPrevious();

	    		 	actualClickIDPosesji = cursors.getStringFromCursor(mCursor, "_id");
	    		 	aktualnaPosesja = utworzObiektPosesji(actualClickIDPosesji);

	    		 	//aktualizacja spinnerow
	    		 	String miasto = cursors.getStringFromCursor(mCursor, "miasto");
				 	String street = cursors.getStringFromCursor(mCursor, "ulica");
					int miastoPosition = getTopSpinnerPosition(Integer.parseInt(actualClickIDPosesji));
					int streetPosition = getBottomSpinnerPosition(miasto, street, Integer.parseInt(actualClickIDPosesji));
				
					spinner.setSelection(miastoPosition);
				
					if (czyPokazywacWorki() == true){
						adapter_listy_worki.moveToSelectedIndex(streetPosition);
					}else{
						adapter_listy.moveToSelectedIndex(streetPosition);
					}
					actualCickedViewPosition = streetPosition;
	    		 	ustawWartosciPrzyciskow();
		 		 	setUwagiDoPosesji();	 		 
		 		 	pokazNazweDoPosesji(actualClickIDPosesji); 
		 		 	saveActualPosition(Integer.parseInt(actualClickIDPosesji));
	    		 }
		 		 mCursor.close();

		}catch(Exception ee){
			// Failures here are logged under the method name podswietlListeNext.
			errors.addToBase(1, "do", ee.toString(), TAG, "podswietlListeNext");
	 	   }

	}
	/**
	 * Counts rows whose czyOk is 1. For example, 3 done out of 10 shows "L1, wykonano: 3/10", and
	 * an empty list shows 0/0.
	 */
	private void aktualizujIloscZrealizowanych(){
	
		 try{
	     	Uri uri = ProviderMD.PosesjeTMD.CONTENT_URI;
	     	String where = "id_listy= '" +numerListy+"'";
	     	Cursor mCursor = getContentResolver().query(uri, null, where, null, "ulica");
	     	mCursor.moveToFirst();
	     	int zrealizowane=0;

	     	while(!mCursor.isAfterLast()) {
	     		if(mCursor.getInt(mCursor.getColumnIndex("czyOk")) == 1){
	     			zrealizowane++;
	     		}
	    		 mCursor.moveToNext();
	     	}
	     	
	     	int wykonano =zrealizowane;
	     	// getCount covers every row of the list, not only the finished ones.
	     	int ilosc =mCursor.getCount();
	     	mCursor.close();
	     	TextView textviewWykonane =(TextView) findViewById(R.id.textViewWykonanych);
	     	textviewWykonane.setText(numerListy +", wykonano: "+Integer.toString(wykonano)+"/"+Integer.toString(ilosc));
			 }catch(Exception ee){
				 errors.addToBase(1, "do", ee.toString(), TAG, "aktualizujIloscZrealizowanych");
		 	   }
	
	}
	 /**
	  * Reads from the current row of the remarks adapter's cursor, so the row the user has
	  * selected decides the type.
	  */
	 private int getDisorderType(){
     	Cursor cursor = scaUwagi.getCursor();
     	    return cursors.getIntFromCursor(cursor, "dis_type");
        }
        
        private String getDisorderText(){
            Cursor cursor = scaUwagi.getCursor();
            return cursors.getStringFromCursor(cursor, "dis_text");
        }
        
        /**
         * Types 1 to 4 map to a remark name and a text column. Any other type means "no remark".
         */
        private void  updateDisorders(){
        	boolean blank = false;
        		try{
        			String type_uwagi_as = "", updateCol = "";
        			
        			switch (getDisorderType()){
        			case 1:
        			    type_uwagi_as = "bad_access";
        			    updateCol = "txt_ba";
        				break;
        			case 2:
        			    type_uwagi_as = "bad_count";
        			    updateCol = "txt_bc";
        				break;
        			case 3:
        			    type_uwagi_as = "bad_type";
        			    updateCol = "txt_bt";
        				break;
        			case 4:
        			    type_uwagi_as = "bad_seg";
        			    updateCol = "txt_bs";
        				break;
        			default:
        			    blank = true;
        				break;
        			}
        			
        			// If a remark exists, a blank type clears it and any other type overwrites it.
        			// If none exists, a new one is added only for types 1 to 4. A blank type with
        			// no existing remark does nothing.
        			if(checkIfDisorderExist(actualClickIDPosesji)){
        				if(blank == true){
        					blankDisorder(actualClickIDPosesji);
        				}else{
        				
        					updateDisorder(actualClickIDPosesji, type_uwagi_as, getDisorderType(), updateCol, getDisorderText());
        				}
        				
        			}else{
        				if(blank == false){
        				
        					addDisorder(actualClickIDPosesji, type_uwagi_as, getDisorderType(), updateCol, getDisorderText());	
        				}
        			}
        		}catch (Exception ee){
        			errors.addToBase(1, "do", ee.toString(), TAG, "updateDisorders");
        		}
        }
}
