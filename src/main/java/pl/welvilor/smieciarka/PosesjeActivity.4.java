package pl.welvilor.smieciarka;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import pl.welvilor.smieciarka.adapters.PosesjeBaseAdapter;
import pl.welvilor.smieciarka.adapters.PosesjeWorkiBaseAdapter;
import pl.welvilor.smieciarka.entities.Posesje;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

@SuppressLint("NewApi")
public class PosesjeActivity extends ExtendedActivity{

	private Cursors cursors = new Cursors();
	private Errors errors = new Errors();
	private String TAG = "Posesje";
	private PosesjeBaseAdapter adapter_listy;
	private PosesjeWorkiBaseAdapter adapter_listy_worki;
	private boolean czyPrzeskakiwac = true;
	public String actualClickIDPosesji = "";
	public String numerListy = "";	
	public Posesje aktualnaPosesja;
	public Spinner spinner;
	public SimpleCursorAdapter adres_adapter;
	public SimpleCursorAdapter scaPoj;

	/**
	 * Resets every flag and text column of this property's disorder rows to 0 or "". The id is
	 * concatenated unquoted into the where clause, so it must be a numeric string.
	 */
	private void blankDisorder(String id_posesji) {
		try{
			Uri myUri = ProviderMD.DisorderTMD.CONTENT_URI;
			ContentValues cv = new ContentValues();
			cv.put("bad_access", 0);
			cv.put("bad_count", 0);
			cv.put("bad_type", 0);
			cv.put("bad_seg", 0);
			cv.put("txt_ba", "");
			cv.put("txt_bc", "");
			cv.put("txt_bt", "");
			cv.put("txt_bs", "");
			getContentResolver().update(myUri, cv, "id_posesji = " + id_posesji, null);							
		}catch(Exception e){
			errors.addToBase(1, "do", e.toString(), TAG, "updateDisorder");
		}		
	}
	
	/**
	 * Clears the row first so only the one chosen flag and text pair remains set. acc and type are
	 * column names, for example "bad_access" with "txt_ba". The list number is stamped on the row
	 * as well.
	 */
	private void updateDisorder(String id_posesji, String acc, int count, String type, String seg) {
		try{
			blankDisorder(id_posesji);
			Uri myUri = ProviderMD.DisorderTMD.CONTENT_URI;
			ContentValues cv = new ContentValues();
			cv.put(acc, count);
			cv.put(type, seg);
			cv.put("nr_listy", this.numerListy);
			getContentResolver().update(myUri, cv, "id_posesji = " + id_posesji, null);							
		}catch(Exception e){
			errors.addToBase(1, "do", e.toString(), TAG, "updateDisorder");
		}		
	}

	/**
	 * Inserts a blank row and then applies the chosen pair through updateDisorder. That makes the
	 * clear happen twice on a fresh row. A non-numeric id fails at parseInt before anything is
	 * inserted.
	 */
	private void addDisorder(String id_posesji, String acc, int count, String type, String seg) {
		ContentValues cv = new ContentValues();
		Uri myUri = ProviderMD.DisorderTMD.CONTENT_URI;
		try{		
			int id_posesji_int = Integer.parseInt(id_posesji);	
			cv.put("nr_listy", this.numerListy);
			cv.put("id_posesji", id_posesji_int); 
			cv.put("bad_access", 0); 
			cv.put("bad_count", 0);
			cv.put("bad_type", 0);
			cv.put("bad_seg", 0);
			cv.put("txt_ba", "");
			cv.put("txt_bc", "");
			cv.put("txt_bt", "");
			cv.put("txt_bs", "");
			getContentResolver().insert(myUri, cv);
			updateDisorder(id_posesji, acc, count, type, seg);
		}catch(Exception e){
			errors.addToBase(1, "do", e.toString(), TAG, "addDisorder");
		}
	}
	
	/**
	 * Counts matching rows only. If the query throws, count stays 0, so an error reads as "no
	 * disorder" and a later call may add a duplicate row.
	 */
	private boolean checkIfDisorderExist(String id_posesji){
		int count = 0;
		try{
			Uri myUri = ProviderMD.DisorderTMD.CONTENT_URI;
			Cursor c = getContentResolver().query(myUri, 
						null,
						"id_posesji = " + id_posesji, 
						null, 
						"_id");
			count = c.getCount();
			c.close();
		}catch(Exception e){
			errors.addToBase(1, "do", e.toString(), TAG, "checkIfDisorderExist");
		}
		if(count>0){
			return true;
		} else {
			return false;
		}		
	}
	
	private void setUwagiDoPosesji(){
		TextView tvUwagi = (TextView) findViewById(R.id.tvUwagi);
		tvUwagi.setText(aktualnaPosesja.getPosesjeInformacja());
		if(aktualnaPosesja.getPosesjeInformacja()==null || aktualnaPosesja.getPosesjeInformacja().isEmpty())
		{
			tvUwagi.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, 0));
		}else{
			tvUwagi.setLayoutParams(new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}
		
		Uri myUri = ProviderMD.DisorderTMD.CONTENT_URI;
		Cursor c = getContentResolver().query(myUri, 
											  null,
											  "id_posesji = " + actualClickIDPosesji, 
									          null, 
									          "_id");
				
		// With no disorder row for this property, the cursor sits after the last row and the reads
		// below depend on how cursors handles that. This method has no catch of its own.
		c.moveToFirst();
		// The local names are shifted against the columns: bad_count holds txt_ba, bad_type holds
		// txt_bc, and so on. Only the concatenation of all four texts is used, so the mapping does
		// not change the result.
		String bad_count = cursors.getStringFromCursor(c, "txt_ba");
		String bad_type = cursors.getStringFromCursor(c, "txt_bc");
		String bad_seg = cursors.getStringFromCursor(c, "txt_bt");
		String txt_bs = cursors.getStringFromCursor(c, "txt_bs");
		c.close();	
		
		// The joined disorder text is matched against the dictionary entries. The bag spinner or
		// the container spinner is chosen the same way the rest of the screen picks its mode.
		if(czyPokazywacWorki()) { 	((Spinner)findViewById(R.id.spinnerUwagiW)).setSelection(getSpinnerPosition(bad_count + bad_type + bad_seg +txt_bs));
		} else { 					((Spinner)findViewById(R.id.spinnerUwagi)).setSelection(getSpinnerPosition(bad_count + bad_type + bad_seg + txt_bs));
		}		
	}

	/**
	 * Returns the position of str among dictionary entries sorted by dis_text, comparing trimmed
	 * text. If several entries match, the last one wins. With no match or an error it returns 0,
	 * which is indistinguishable from a match on the first entry.
	 */
	private int getSpinnerPosition(String str) {
		int result = 0;
		try{
			Uri myUri = ProviderMD.DisordersDictionaryTMD.CONTENT_URI;
			Cursor c = getContentResolver().query(
					myUri, 
					null, 
					null, 
					null, 
					"dis_text");					
			
			c.moveToFirst();
			int i = 0;
			while(c.isAfterLast()==false)
			{
				String tmp = cursors.getStringFromCursor(c, "dis_text");
				// A null dis_text would throw here and end the scan. The error is logged and
				// whatever result was found so far is returned.
				if(tmp.trim().equals(str.trim())) {
					result = i;
				}
				i++;
				c.moveToNext();
			}
			c.close();
		}catch(Exception e){
			errors.addToBase(1, "do", e.toString(), TAG, "getSpinnerPosition");
		}
		return result;
	}

	/**
	 * Shows nazwa_kth for the property whose _id matches. The id is quoted here, unlike the
	 * disorder queries.
	 */
	private void pokazNazweDoPosesji(String _id){
		try{
			TextView tvNazwa = (TextView) findViewById(R.id.tvNazwa);
			Uri myUri = ProviderMD.PosesjeTMD.CONTENT_URI;
			Cursor c = getContentResolver().query(myUri, 
											  null,
											  "_id= '" + _id + "'", 
											  null, 
											  "_id");
			c.moveToFirst();
			String nazwa_kth = cursors.getStringFromCursor(c, "nazwa_kth");
			c.close();
			tvNazwa.setText(nazwa_kth);
		}catch(Exception e){
			errors.addToBase(1, "do", e.toString(), TAG, "pokazNazweDoPosesji");
		}
	}
	
	public void buttonOkClick(View v){
		try{
			// This is a reference comparison with "". It only catches the initial literal, or
			// another string that is the same interned object.
			if(actualClickIDPosesji == ""){
				Toast.makeText(PosesjeActivity.this, "Wybierz posesje.", Toast.LENGTH_SHORT).show();
			} else {
				// The count is taken from the button caption. A caption that is not an integer
				// throws, and nothing below runs.
				int ilosc = Integer.parseInt(((Button)findViewById(R.id.buttonCount)).getText().toString());

				Cursor cpoj = scaPoj.getCursor();		
				String typ_pojemnika = cursors.getStringFromCursor(cpoj, "typ_pojemnika");
				
				// Order matters: history is recorded first, then the collected count, then the
				// completed total, and then the disorders. That way undoLastRealization can
				// restore the state saved before this update.
				AktualizujHistoriePosesji();
				AktualizujIloscZabranych(aktualnaPosesja,actualClickIDPosesji,ilosc,typ_pojemnika);
				aktualizujIloscZrealizowanych();	
				
				updateDisorders();
				// Advancing to the next list position happens only when czyPrzeskakiwac is set. It
				// starts out true.
				if(czyPrzeskakiwac){ 
					podswietlListeNext();
				}
				
				Intent i = new Intent();
				i.setAction("pl.welvilor.realization");
				sendBroadcast(i);
				
            }
		}catch(Exception e){
			// Logged under the name buttonTwoClick, as is the handler below.
			errors.addToBase(1, "do", e.toString(), TAG, "buttonTwoClick");
		}
	}

	/**
	 * Marks the current property as not put out. In bag mode all five bag counters are zeroed,
	 * otherwise the single container counter is. The remark spinner is then set to the matching
	 * dictionary entry.
	 */
	public void btNiewystClick(View v){
		try{
			if(actualClickIDPosesji == ""){
				Toast.makeText(PosesjeActivity.this, "Wybierz posesje.", Toast.LENGTH_SHORT).show();
			} else {

				if(czyPokazywacWorki()) {
					Button b1;
					Button b2;
					Button b3;
					Button b4;
					Button b5;
					
					b1 = (Button)findViewById(R.id.buttonOneWorki);
					b2 = (Button)findViewById(R.id.buttonTwoWorki);
					b3 = (Button)findViewById(R.id.buttonThreeWorki);
					b4 = (Button)findViewById(R.id.buttonFourWorki);
					b5 = (Button)findViewById(R.id.buttonFiveWorki);
					
					b1.setText("0");
					b2.setText("0");
					b3.setText("0");
					b4.setText("0");
					b5.setText("0");
					
					Spinner spinner = (Spinner)findViewById(R.id.spinnerUwagiW);
					spinner.setSelection(findNiewystawionoSelection());
				} else { 
					((Button)findViewById(R.id.buttonCount)).setText("0"); 
					
					Spinner spinner = (Spinner)findViewById(R.id.spinnerUwagi);
					spinner.setSelection(findNiewystawionoSelection());
				}		 				
				
            }
		}catch(Exception e){
			errors.addToBase(1, "do", e.toString(), TAG, "buttonTwoClick");
		}
	}
	
	/**
	 * Asks for confirmation, and undoLastRealization runs only on the positive button.
	 */
	public void undoLastRealizationClick(View V){
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE)
				{
					undoLastRealization();
				}		        
			}
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("Anulować ostatnią realizację?")
			   .setPositiveButton("Tak", dialogClickListener)
		       .setNegativeButton("Nie", dialogClickListener);
		AlertDialog alert = builder.create();
		alert.show();
	}
	
	// Restores the property row from the newest history entry and removes that entry
	private void undoLastRealization(){
		try{
			Uri myUri = ProviderMD.PosesjeHistoriaTMD.CONTENT_URI;
			Cursor c = getContentResolver().query(myUri, 
					null,
					null,
					null,
					"_id DESC LIMIT 1");
			
			c.moveToFirst();
			
			int lastHistoryId = cursors.getIntFromCursor(c, "_id");
			String lastPosId = cursors.getStringFromCursor(c, "_idpos");
			
			String	id_posesji = cursors.getStringFromCursor(c, "id_posesji");
	    	int		unique_id_listy = cursors.getIntFromCursor(c, "unique_id_listy");
	    	String 	id_listy = cursors.getStringFromCursor(c, "id_listy");
	    	String 	kod_sam = cursors.getStringFromCursor(c, "kod_sam");
	    	String 	nr_rej = cursors.getStringFromCursor(c, "nr_rej"); 
	    	String 	kolejnosc = cursors.getStringFromCursor(c, "kolejnosc"); 
	    	String 	ulica = cursors.getStringFromCursor(c, "ulica"); 
	    	String 	miasto = cursors.getStringFromCursor(c, "miasto"); 
	    	String 	nr = cursors.getStringFromCursor(c, "nr"); 
	    	String 	ilosc_pojemnikow = cursors.getStringFromCursor(c, "ilosc_pojemnikow");
	    	String	typ_pojemnika = cursors.getStringFromCursor(c, "typ_pojemnika");
	    	int		pojemnosc = cursors.getIntFromCursor(c, "pojemnosc");
	    	String 	informacja = cursors.getStringFromCursor(c, "informacja");
	    	String 	uwagi = cursors.getStringFromCursor(c, "uwagi");
	    	int		ilosc_zabranych = cursors.getIntFromCursor(c, "ilosc_zabranych");	 
	    	String 	ilosc_zabr_work1 = cursors.getStringFromCursor(c, "ilosc_zabr_work1");
	    	String 	ilosc_zabr_work2 = cursors.getStringFromCursor(c, "ilosc_zabr_work2");
	    	String 	ilosc_zabr_work3 = cursors.getStringFromCursor(c, "ilosc_zabr_work3");
	    	String 	ilosc_zabr_work4 = cursors.getStringFromCursor(c, "ilosc_zabr_work4");
	    	String 	ilosc_zabr_work5 = cursors.getStringFromCursor(c, "ilosc_zabr_work5");
	    	String 	ilosc_wyd_work1 = cursors.getStringFromCursor(c, "ilosc_wyd_work1");
	    	String 	ilosc_wyd_work2 = cursors.getStringFromCursor(c, "ilosc_wyd_work2");
	    	String 	ilosc_wyd_work3 = cursors.getStringFromCursor(c, "ilosc_wyd_work3");
	    	String 	ilosc_wyd_work4 = cursors.getStringFromCursor(c, "ilosc_wyd_work4");
	    	String 	ilosc_wyd_work5 = cursors.getStringFromCursor(c, "ilosc_wyd_work5");
	    	String 	poj_wyd_work1	 = cursors.getStringFromCursor(c, "poj_wyd_work1");
	    	String 	poj_wyd_work2	 = cursors.getStringFromCursor(c, "poj_wyd_work2");
	    	String 	poj_wyd_work3	 = cursors.getStringFromCursor(c, "poj_wyd_work3");
	    	String 	poj_wyd_work4	 = cursors.getStringFromCursor(c, "poj_wyd_work4");
	    	String 	poj_wyd_work5	 = cursors.getStringFromCursor(c, "poj_wyd_work5");
	    	String 	poj_zabr_work1	 = cursors.getStringFromCursor(c, "poj_zabr_work1");
	    	String 	poj_zabr_work2	 = cursors.getStringFromCursor(c, "poj_zabr_work2");
	    	String 	poj_zabr_work3	 = cursors.getStringFromCursor(c, "poj_zabr_work3");
	    	String 	poj_zabr_work4	 = cursors.getStringFromCursor(c, "poj_zabr_work4");
	    	String 	poj_zabr_work5	 = cursors.getStringFromCursor(c, "poj_zabr_work5");
	    	String 	dl_geogr = cursors.getStringFromCursor(c, "dl_geogr"); 
	    	String 	szer_geogr = cursors.getStringFromCursor(c, "szer_geogr"); 
	    	int		gps_sent = cursors.getIntFromCursor(c, "gps_sent"); 
	    	String 	nr_rekordu = cursors.getStringFromCursor(c, "nr_rekordu"); 
	    	String 	kolej1 = cursors.getStringFromCursor(c, "kolej1"); 
	    	String 	kolej2 = cursors.getStringFromCursor(c, "kolej2"); 
	    	String 	opis_kol = cursors.getStringFromCursor(c, "opis_kol"); 
	    	String 	nazwa_kth = cursors.getStringFromCursor(c, "nazwa_kth"); 
	    	int		czyOk = cursors.getIntFromCursor(c, "czyOk"); 
	    	String 	id_kursu = cursors.getStringFromCursor(c, "id_kursu"); 
	    	int		slownik_pos = cursors.getIntFromCursor(c, "slownik_pos");
	    	int		slownik_uli = cursors.getIntFromCursor(c, "slownik_uli");
	    	int		photos_cnt = cursors.getIntFromCursor(c, "photos_cnt");
	    	String 	b_id_gm = cursors.getStringFromCursor(c, "b_id_gm");
	    	int		special_nrdomu_int  = cursors.getIntFromCursor(c, "special_nrdomu_int");
	    	String 	special_nrdomu_str = cursors.getStringFromCursor(c, "special_nrdomu_str");	    			    					
	    	int		created = cursors.getIntFromCursor(c, "created");
	    	int		modified = cursors.getIntFromCursor(c, "modified");
	    	String 	godz_wyk = cursors.getStringFromCursor(c, "godz_wyk");
	    	String 	info_kurs = cursors.getStringFromCursor(c, "info_kurs");
	    	int		wyslano = cursors.getIntFromCursor(c, "wyslano");

			c.close();
			
			ContentValues cv = new ContentValues();
	    	cv.put("id_posesji", 					id_posesji); 
			cv.put("unique_id_listy", 				unique_id_listy);
			cv.put("id_listy", 						id_listy);
			cv.put("kod_sam", 						kod_sam);
			cv.put("nr_rej", 						nr_rej);
			cv.put("kolejnosc",						kolejnosc);
			cv.put("ulica",							ulica);
			cv.put("miasto",						miasto);
			cv.put("nr",							nr);
			cv.put("ilosc_pojemnikow", 				ilosc_pojemnikow);
			cv.put("typ_pojemnika", 				typ_pojemnika);
			cv.put("pojemnosc", 					pojemnosc);
			cv.put("informacja", 					informacja);
			cv.put("uwagi", 						uwagi);
			cv.put("ilosc_zabranych", 				ilosc_zabranych);
			cv.put("ilosc_zabr_work1", 				ilosc_zabr_work1);
			cv.put("ilosc_zabr_work2", 				ilosc_zabr_work2);
			cv.put("ilosc_zabr_work3", 				ilosc_zabr_work3);
			cv.put("ilosc_zabr_work4", 				ilosc_zabr_work4);
			cv.put("ilosc_zabr_work5", 				ilosc_zabr_work5);			
			cv.put("ilosc_wyd_work1", 				ilosc_wyd_work1);
			cv.put("ilosc_wyd_work2", 				ilosc_wyd_work2);
			cv.put("ilosc_wyd_work3", 				ilosc_wyd_work3);
			cv.put("ilosc_wyd_work4", 				ilosc_wyd_work4);
			cv.put("ilosc_wyd_work5", 				ilosc_wyd_work5);
			cv.put("poj_wyd_work1",    				poj_wyd_work1);
			cv.put("poj_wyd_work2",					poj_wyd_work2);
			cv.put("poj_wyd_work3",    				poj_wyd_work3);
			cv.put("poj_wyd_work4",    				poj_wyd_work4);
			cv.put("poj_wyd_work5",    				poj_wyd_work5);
			cv.put("poj_zabr_work1",    			poj_zabr_work1);
			cv.put("poj_zabr_work2",				poj_zabr_work2);
			cv.put("poj_zabr_work3",    			poj_zabr_work3);
			cv.put("poj_zabr_work4",    			poj_zabr_work4);
			cv.put("poj_zabr_work5",    			poj_zabr_work5);
			cv.put("dl_geogr",						dl_geogr);
			cv.put("szer_geogr",					szer_geogr);
			cv.put("gps_sent", 						gps_sent);

			cv.put("nr_rekordu", 					nr_rekordu);
			cv.put("kolej1", 						kolej1);
			cv.put("kolej2",	 					kolej2);
			cv.put("opis_kol", 						opis_kol);
			cv.put("nazwa_kth", 					nazwa_kth);
			cv.put("czyOk", 						czyOk);
			cv.put("id_kursu2", 					id_kursu);
			cv.put("slownik_pos", 					slownik_pos);
			cv.put("slownik_uli", 					slownik_uli);
			cv.put("photos_cnt", 					photos_cnt);
			cv.put("b_id_gm", 						b_id_gm);
			cv.put("special_nrdomu_int", 			special_nrdomu_int);
			cv.put("special_nrdomu_str", 			special_nrdomu_str);
			cv.put("created",						created);
			cv.put("modified",						modified);
			cv.put("godz_wyk", 						godz_wyk);
			cv.put("info_kurs",						info_kurs);
			cv.put("wyslano", 						wyslano);
			// Writes the same restored values through both special property URIs, matching rows by
			// the history entry's _idpos. The history column id_kursu is written back under the
			// name id_kursu2.
			getContentResolver().update(ProviderMD.PosesjeTMD.CONTENT_URI_special, cv, "_id = '" + lastPosId + "'", null);
			getContentResolver().update(ProviderMD.PosesjeTMD.CONTENT_URI_special2, cv, "_id = '" + lastPosId + "'", null);
			
			aktualnaPosesja = utworzObiektPosesji(lastPosId);
			this.actualClickIDPosesji = lastPosId;
			
			// The history row is deleted only after both property updates return. An exception
			// before this line leaves the entry in place, so the undo can be run again.
			getContentResolver().delete(myUri, "_id = " + lastHistoryId, null);
			
			// Selection is restored in this order: the top spinner first, then the list adapter
			// reloads via newData, then it moves to the index derived from the address read off
			// adres_adapter's current cursor.
			spinner.setSelection(getTopSpinnerPosition(Integer.parseInt(lastPosId)));
			
			Cursor c1adres = adres_adapter.getCursor();
			String adresUlica = cursors.getStringFromCursor(c1adres, "ulica");
			String adresMiasto = cursors.getStringFromCursor(c1adres, "miasto");
			
			if(czyPokazywacWorki()) {
				adapter_listy_worki.newData();
				adapter_listy_worki.moveToSelectedIndex(getBottomSpinnerPosition(adresMiasto,adresUlica,Integer.parseInt(lastPosId)));
			} else { 
				adapter_listy.newData();
				adapter_listy.moveToSelectedIndex(getBottomSpinnerPosition(adresMiasto,adresUlica,Integer.parseInt(lastPosId)));
			}	
			
			ustawWartosciPrzyciskow();
			setUwagiDoPosesji();
			pokazNazweDoPosesji(this.actualClickIDPosesji);
			// Parsing actualClickIDPosesji throws NumberFormatException if the restored _idpos is
			// not numeric. In that case the catch below logs it under the name
			// AktualizujIloscZabranych.
			this.saveActualPosition(Integer.parseInt(this.actualClickIDPosesji));
			
		}catch(Exception e){
			errors.addToBase(1, "do", e.toString(), TAG, "AktualizujIloscZabranych");
		}		
	}
	
	public void showHistory(View parent){
		startActivity(new Intent(this, PosesjeHistoriaPodglad.class));
	}
	
	/**
	 * Tries six spellings and capitalisations in turn, stopping at the first non-zero position.
	 * Because a miss returns 0, an entry sitting at position 0 can never be picked, and 0 is
	 * returned when nothing matches.
	 */
	private int findNiewystawionoSelection() {
		int t = 0; 
		t = getSpinnerPosition("Niewystawiono");
		if(t==0) { t = getSpinnerPosition("Niewystawione");
		}
		if(t==0) { 
			t = getSpinnerPosition("Niewystawiony");
		}
		if(t==0) { t = getSpinnerPosition("niewystawiono");
		}
		if(t==0) { 
			t = getSpinnerPosition("niewystawiony");
		}
		if(t==0) { t = getSpinnerPosition("niewystawione");
		}
		
		return t;
	}	
}
