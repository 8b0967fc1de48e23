package pl.welvilor.smieciarka;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import pl.welvilor.smieciarka.adapters.PosesjeBaseAdapter;
import pl.welvilor.smieciarka.adapters.PosesjeWorkiBaseAdapter;
import pl.welvilor.smieciarka.entities.Posesje;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

@SuppressLint("NewApi")
public class PosesjeActivity extends ExtendedActivity {
	
	private Cursors cursors = new Cursors();
	private Errors errors = new Errors();

	private String TAG = "Posesje";
	public Posesje aktualnaPosesja;
	public Spinner spinner;
	public ListView lv;
	public String actualClickIDPosesji = "";
	public int actualCickedViewPosition = 0;
	public String numerListy = "";

	private CharSequence[] opcjePosesji = { "Zr"+'\u00f3'+"b zdj"+'\u0119'+"cie", "Oznacz do zabrania" };
	private PosesjeBaseAdapter adapter_listy;
	private PosesjeWorkiBaseAdapter adapter_listy_worki;
	private String topSmallsAlpha = "#88";


	private void definiujDolnaTabele() {
		lv = (ListView) findViewById(R.id.listViewPosesje);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				String idPos = "";
				int idList = 0;
				// The bag-mode adapter and the plain adapter are alternatives. czyPokazywacWorki()
				// must return the same answer as when the adapter was built, or the other adapter
				// field may be null.
				if(czyPokazywacWorki()) {
					adapter_listy_worki.setSelectedIndex(position);
					Cursor cur = adapter_listy_worki.getCursor();
					cur.moveToPosition(position);
					int id_listy = cur.getColumnIndex("_id");
					idPos = cur.getString(id_listy);
					// The same _id column is read both as text, for the property lookup, and as an
					// int, for the saved position.
					idList = cur.getInt(id_listy);
				} else {
					adapter_listy.setSelectedIndex(position);
					Cursor cur = adapter_listy.getCursor();
					cur.moveToPosition(position);
					int id_listy = cur.getColumnIndex("_id");
					idPos = cur.getString(id_listy);
					idList = cur.getInt(id_listy);
				}
				Posesje posesja = utworzObiektPosesji(idPos);
				actualClickIDPosesji = idPos;
				aktualnaPosesja = posesja;
				actualCickedViewPosition = position;
				ustawWartosciPrzyciskow();
				setUwagiDoPosesji();
				pokazNazweDoPosesji(actualClickIDPosesji);
				// Saving the id lets ustawDolnaTabelewzgledemGornej restore this selection later.
				saveActualPosition(idList);
			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				String idPos = "";
				int idList = 0;
				if(czyPokazywacWorki()) {
					adapter_listy_worki.setSelectedIndex(position);
					Cursor cur = adapter_listy_worki.getCursor();
					cur.moveToPosition(position);
					int id_listy = cur.getColumnIndex("_id");
					idPos = cur.getString(id_listy);
					idList = cur.getInt(id_listy);
				} else {
					adapter_listy.setSelectedIndex(position);
					Cursor cur = adapter_listy.getCursor();
					cur.moveToPosition(position);
					int id_listy = cur.getColumnIndex("_id");
					idPos = cur.getString(id_listy);
					idList = cur.getInt(id_listy);
				}
				Posesje posesja = utworzObiektPosesji(idPos);
				actualClickIDPosesji = idPos;
				aktualnaPosesja = posesja;
				actualCickedViewPosition = position;
				ustawWartosciPrzyciskow();
				setUwagiDoPosesji();
				pokazNazweDoPosesji(actualClickIDPosesji);
				saveActualPosition(idList);
				// The delete option is offered only for points whose getPosesjeKolejnosc2() is
				// "1". The which index in the dialog handler depends on this item order.
				if (aktualnaPosesja.getPosesjeKolejnosc2().equals("1")) {
					opcjePosesji = new CharSequence[] { 
							"Zr"+'\u00f3'+"b zdj"+'\u0119'+"cie", "Oznacz do zabrania", "Usu"+'\u0144'+" punkt odbioru" };
				} else {
					opcjePosesji = new CharSequence[] { 
							"Zr"+'\u00f3'+"b zdj"+'\u0119'+"cie", "Oznacz do zabrania" };
				}
				AlertDialog.Builder builder = new AlertDialog.Builder(PosesjeActivity.this);
				builder.setTitle("OPCJE PUNKTU ODBIORU");
				builder.setItems(opcjePosesji, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							// The rotation is stored before the camera starts so the activity can
							// restore it afterwards.
							int currentRotation = getWindowManager().getDefaultDisplay().getRotation();
							setCurrentRotation(currentRotation);
							startCameraActivity(aktualnaPosesja.getPosesjeRuomID());
							break;
						case 1:
							oznaczDoZabrania(aktualnaPosesja.getPosesjeRuomID(), numerListy);
							break;
						case 2:
							deleteAddedProperty(actualClickIDPosesji);
							break;
						}
					}});
				builder.create().show();
				return true;
			}
		});

	}

	private void oznaczDoZabrania(String posesjaId, String nrListy) {
		Uri adres_zapisany = ProviderMD.PosesjeTMD.CONTENT_URI;
		String strWidok = "id_posesji = " + posesjaId;
		Cursor cur = getContentResolver().query(adres_zapisany, null, strWidok, null, null);
		cur.moveToFirst();
		int czy_oznacz = cursors.getIntFromCursor(cur, "oznacz_do_zabr");
		String miasto = cursors.getStringFromCursor(cur, "miasto");
		String ulica = cursors.getStringFromCursor(cur, "ulica");
		String nr = cursors.getStringFromCursor(cur, "nr");
		cur.close();
		// The flag toggles: 1 becomes 0, and any other stored value becomes 1.
		int nowa_wartosc_zabr = 0;
		if (czy_oznacz == 1) {
			nowa_wartosc_zabr = 0;
		} else {
			nowa_wartosc_zabr = 1;
		}
		Uri adres_zapisany_trasy = ProviderMD.TrasyTableMetaData.CONTENT_URI;
		String str_nrListy = "nr_listy=" + nrListy;
		Cursor curTrasa = getContentResolver().query(adres_zapisany_trasy, null, str_nrListy, null, null);
		curTrasa.moveToFirst();
		String data_listy = cursors.getStringFromCursor(curTrasa, "data_listy");
		String nrListyLista = "";
		curTrasa.close();
		// The list date is quoted because it is compared as text. The same date can belong to
		// several lists, and all of them are collected below.
		String data_listy_query = "'" + data_listy + "'";
		String str_dataListy = "data_listy=" + data_listy_query;
		Cursor curListaDat = getContentResolver().query(adres_zapisany_trasy, null, str_dataListy, null, null);
		while (curListaDat.moveToNext()) {
			nrListyLista = nrListyLista + cursors.getStringFromCursor(curListaDat, "nr_listy")+",";
		}
		
		if(nrListyLista != null && !nrListyLista.isEmpty()) {
			// This drops the trailing comma and wraps the numbers for SQL IN, e.g. "3,7," becomes
			// "(3,7)". With no matching lists the string stays empty and nothing is updated.
			nrListyLista = "(" + nrListyLista.substring(0, nrListyLista.length()-1) + ")";
			curListaDat.close();
			ContentValues args = new ContentValues();
			args.put("oznacz_do_zabr", nowa_wartosc_zabr);
			// The flag is toggled on every row with the same city, street and number across all
			// lists of that date, not only on the clicked row. The new value is the inverse of the
			// row found by id_posesji.
			getContentResolver().update(ProviderMD.PosesjeTMD.CONTENT_URI, 
					args, 
				"miasto" +" = '"+ miasto +"' AND "+
				"ulica" +" = '"+ ulica +"' AND "+
				"nr" +" = '"+ nr +"' AND "+
				"id_listy" + " IN "+ nrListyLista, null);
			if(czyPokazywacWorki()) {
				adapter_listy_worki.newData();
			} else {
				adapter_listy.newData();
			}
		}
		
	}

	/**
	 * This rebuilds the bottom list for one street and city of the current list and restores the
	 * saved selection. The "%" argument matches any house number. The return value is always 100,
	 * even when an exception is caught.
	 */
	private int ustawDolnaTabelewzgledemGornej(String ulica, String miasto) {
		try {

			int bottomSpinnerPosition = 0;
			// The saved position must be looked up before the adapter is replaced, because it
			// comes from a separate query with the same arguments and the same "nr" ordering as
			// the adapter's cursor.
			bottomSpinnerPosition = getBottomSpinnerPosition(miasto, ulica, getActualPositionId());
			Uri adres_zapisany = ProviderMD.PosesjeTMD.CONTENT_URI_special;
			String[] args = { numerListy, ulica, miasto, "%" };
			Cursor cur = getContentResolver().query(adres_zapisany, null, null, args, "nr");
			if(czyPokazywacWorki()) {
				adapter_listy_worki = new PosesjeWorkiBaseAdapter(this, cur);
				adapter_listy_worki.setListView(lv);
				adapter_listy_worki.setFractionArray(checkFractionToShow());
				adapter_listy_worki.setFractionColorsArray(fillColorsArray());
				lv.setAdapter(adapter_listy_worki);
				adapter_listy_worki.moveToSelectedIndex(bottomSpinnerPosition);
			} else {
				adapter_listy = new PosesjeBaseAdapter(this, cur);
				adapter_listy.setListView(lv);
				lv.setAdapter(adapter_listy);
				adapter_listy.moveToSelectedIndex(bottomSpinnerPosition);
			}

			// Position 0 also means the saved id was not found, so in that case the first row of
			// the new cursor becomes the current property instead of the saved id.
			if (bottomSpinnerPosition > 0) {
				actualCickedViewPosition = bottomSpinnerPosition;
				actualClickIDPosesji = Integer.toString(getActualPositionId());
				aktualnaPosesja = utworzObiektPosesji(actualClickIDPosesji);
			} else {
				if(czyPokazywacWorki()) {
					Cursor cur2 = adapter_listy_worki.getCursor();
					cur2.moveToFirst();
					actualClickIDPosesji = cursors.getStringFromCursor(cur2, "_id");
				} else {
					Cursor cur2 = adapter_listy.getCursor();
					cur2.moveToFirst();
					actualClickIDPosesji = cursors.getStringFromCursor(cur2, "_id");
				}
				aktualnaPosesja = utworzObiektPosesji(actualClickIDPosesji);
			}

			
			aktualizujIloscZrealizowanych();
			ustawWartosciPrzyciskow();
			ustawNaglowkiTabeliPosesji();
			setUwagiDoPosesji();
			pokazNazweDoPosesji(actualClickIDPosesji);
			// The city, street and house number are stored only after aktualnaPosesja is set,
			// because the house number is read from it.
			setStringPrf("lv_city", miasto);
			setStringPrf("lv_street", ulica);
			setStringPrf("lv_home_nr", aktualnaPosesja.getPosesjeNrDomu());

		} catch (Exception e) {
			errors.addToBase(1, "do", e.toString(), TAG, "ustawDolnaTabelewzgledemGornej");
		}
		return 100;
	}

	private void setStringPrf(String pref, String val) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(pref, val);
		editor.commit();
	}

	public void takePhotoClick(View v) {
		startCameraActivity(aktualnaPosesja.getPosesjeRuomID());
	}


	private void deleteAddedProperty(String posesjaId) {
		Uri adres_posesje = ProviderMD.PosesjeTMD.CONTENT_URI;
		// The id is joined straight into the selection, so it must be numeric text taken from the
		// _id column.
		String string = "_id" + "="+ posesjaId;
		getContentResolver().delete(adres_posesje, string, null);
		if(czyPokazywacWorki()) {
			adapter_listy_worki.newData();
		} else {
			adapter_listy.newData();
		}
	}

	private void wyczyscHistoriePosesji() {
		Uri adres_zapisany = ProviderMD.PosesjeHistoriaTMD.CONTENT_URI;
		getContentResolver().delete(adres_zapisany, null, null);
	}

	private void enableFractionButtons() {
		try {
			int[] fractArray = checkFractionToShow();
			Button poj1 = (Button) findViewById(R.id.buttonOneWorki);
			Button poj2 = (Button) findViewById(R.id.buttonTwoWorki);
			Button poj3 = (Button) findViewById(R.id.buttonThreeWorki);
			Button poj4 = (Button) findViewById(R.id.buttonFourWorki);
			Button poj5 = (Button) findViewById(R.id.buttonFiveWorki);
			Spinner spin1 = (Spinner) findViewById(R.id.spinnerPoj1);
			Spinner spin2 = (Spinner) findViewById(R.id.spinnerPoj2);
			Spinner spin3 = (Spinner) findViewById(R.id.spinnerPoj3);
			Spinner spin4 = (Spinner) findViewById(R.id.spinnerPoj4);
			Spinner spin5 = (Spinner) findViewById(R.id.spinnerPoj5);
			TextView big1 = (TextView) findViewById(R.id.BigLine1);
			TextView big2 = (TextView) findViewById(R.id.tvGetLimits);
			TextView big3 = (TextView) findViewById(R.id.BigLine3);
			TextView big4 = (TextView) findViewById(R.id.BigLine4);
			LinearLayout.LayoutParams layoutActiveParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
			layoutActiveParams.weight = 1.0f;
			LinearLayout.LayoutParams layoutNotActiveParams = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
			// Active fractions get a 3-pixel-wide separator. Inactive ones collapse to zero width.
			// The fifth fraction has no separator.
			LinearLayout.LayoutParams txtViewLayoutParams = new LinearLayout.LayoutParams(3, LinearLayout.LayoutParams.MATCH_PARENT);
			if (fractArray[0] == 1) {
				poj1.setLayoutParams(layoutActiveParams);
				spin1.setLayoutParams(layoutActiveParams);
				big1.setLayoutParams(txtViewLayoutParams);
			} else {
				poj1.setLayoutParams(layoutNotActiveParams);
				spin1.setLayoutParams(layoutNotActiveParams);
				big1.setLayoutParams(layoutNotActiveParams);
			}
			if (fractArray[1] == 1) {
				poj2.setLayoutParams(layoutActiveParams);
				spin2.setLayoutParams(layoutActiveParams);
				big2.setLayoutParams(txtViewLayoutParams);
			} else {
				poj2.setLayoutParams(layoutNotActiveParams);
				spin2.setLayoutParams(layoutNotActiveParams);
				big2.setLayoutParams(layoutNotActiveParams);
			}
			if (fractArray[2] == 1) {
				poj3.setLayoutParams(layoutActiveParams);
				spin3.setLayoutParams(layoutActiveParams);
				big3.setLayoutParams(txtViewLayoutParams);
			} else {
				poj3.setLayoutParams(layoutNotActiveParams);
				spin3.setLayoutParams(layoutNotActiveParams);
				big3.setLayoutParams(layoutNotActiveParams);
			}
			if (fractArray[3] == 1) {
				poj4.setLayoutParams(layoutActiveParams);
				spin4.setLayoutParams(layoutActiveParams);
				big4.setLayoutParams(txtViewLayoutParams);
			} else {
				poj4.setLayoutParams(layoutNotActiveParams);
				spin4.setLayoutParams(layoutNotActiveParams);
				big4.setLayoutParams(layoutNotActiveParams);
			}
			if (fractArray[4] == 1) {
				poj5.setLayoutParams(layoutActiveParams);
				spin5.setLayoutParams(layoutActiveParams);
			} else {
				poj5.setLayoutParams(layoutNotActiveParams);
				spin5.setLayoutParams(layoutNotActiveParams);
			}
		} catch (Exception e) {
			errors.addToBase(1, "do", e.toString(), TAG, "enableFractionButtons");
		}
	}

	private int[] fillColorsArray() {
		int[] tab = new int[5];
		try {
			// The "#88" prefix makes the bag colours partly transparent. Indices 0–4 correspond to
			// fractions "1"–"5".
			tab[0] = pobierzKolorWorka(topSmallsAlpha, "1");
			tab[1] = pobierzKolorWorka(topSmallsAlpha, "2");
			tab[2] = pobierzKolorWorka(topSmallsAlpha, "3");
			tab[3] = pobierzKolorWorka(topSmallsAlpha, "4");
			tab[4] = pobierzKolorWorka(topSmallsAlpha, "5");
			Log.i("color", Integer.toString(tab[0]));
			Log.i("color", Integer.toString(tab[1]));
			Log.i("color", Integer.toString(tab[2]));
			Log.i("color", Integer.toString(tab[3]));
			Log.i("color", Integer.toString(tab[4]));
		} catch(Exception e) {
			errors.addToBase(1, "do", e.toString(), TAG, "fillColorsArray");
		}
		return tab;
	}


	private int[] checkFractionToShow() {
		String ID = "_id";
		int[] tab = new int[5];
		try {
			Uri adres_zapisany = ProviderMD.TrasyTableMetaData.CONTENT_URI;
			String nr_listy = "nr_listy" + "='" + numerListy + "'";
			Cursor cur = getContentResolver().query(adres_zapisany, null, nr_listy, null, ID);
			if (checkCursor(cur)) {
				cur.moveToFirst();
				tab[0] = cursors.getIntFromCursor(cur, "frakcja1");
				tab[1] = cursors.getIntFromCursor(cur, "frakcja2");
				tab[2] = cursors.getIntFromCursor(cur, "frakcja3");
				tab[3] = cursors.getIntFromCursor(cur, "frakcja4");
				tab[4] = cursors.getIntFromCursor(cur, "frakcja5");
				// no fraction configured for the list: show all of them
				if (tab[0] + tab[1] + tab[2] + tab[3] + tab[4] == 0) {
					tab[0] = 1;
					tab[1] = 1;
					tab[2] = 1;
					tab[3] = 1;
					tab[4] = 1;
				}
			}
			cur.close();
		} catch (Exception e) {
			errors.addToBase(1, "do", e.toString(), TAG, "checkFractionToShow");
		}
		return tab;
	}

	private void saveActualPosition(int idList) {
		try {
			Uri adres_zapisany = ProviderMD.CurrentEventsTableMetaData.CONTENT_URI;
			Cursor cur = getContentResolver().query(adres_zapisany, null, null, null, "id_actual");
			// The events table holds one id_actual value. It is updated when a row exists and
			// inserted only when the table is empty. The update has no selection, so it changes
			// every row.
			if (checkCursor(cur)) {
				ContentValues values = new ContentValues();
				values.put("id_actual", idList);
				getContentResolver().update(adres_zapisany, values, null, null);
			} else {
				ContentValues values = new ContentValues();
				values.put("id_actual", idList);
				getContentResolver().insert(adres_zapisany, values);
			}
			cur.close();
		} catch (Exception e) {
			errors.addToBase(1, "do", e.toString(), TAG, "saveActualPosition");
		}
	}

	private int getActualPositionId() {
		int id = 0;
		try {
			Uri adres_zapisany = ProviderMD.CurrentEventsTableMetaData.CONTENT_URI;
			Cursor cur = getContentResolver().query(adres_zapisany, null, null, null, "id_actual");
			cur.moveToFirst();
			// With no stored row, the value read from the empty cursor leads to position 0 and the
			// first row being chosen. A failed lookup also returns 0 through the catch.
			id = cursors.getIntFromCursor(cur, "id_actual");
			cur.close();
		} catch (Exception e) {
			errors.addToBase(1, "do", e.toString(), TAG, "getActualPositionId");
		}
		return id;
	}

	private int getTopSpinnerPosition(int posesjaId) {
		int position = 0;
		try {
			Uri adres_zapisany = ProviderMD.PosesjeTMD.CONTENT_URI;
			String strWidok = "_id= " + posesjaId;
			Cursor cur = getContentResolver().query(adres_zapisany, null, strWidok, null, "_id");
			cur.moveToFirst();
			String miasto = cursors.getStringFromCursor(cur, "miasto");
			String ulica = cursors.getStringFromCursor(cur, "ulica");
			cur.close();
			// the selection closes the parenthesis added around it to append a GROUP BY clause
			String stringQuery = "id_listy" + "= '" + numerListy + "') GROUP BY " + "(" + "ulica" + ")," + "(" + "miasto";
			Cursor cusMiasto = getContentResolver().query(adres_zapisany, null, stringQuery, null, "kolej1" + "," + "miasto" + ","+ "ulica");
			while (cusMiasto.moveToNext()) {
				String mTempMiasto = cursors.getStringFromCursor(cusMiasto, "miasto");
				String mTempUlica = cursors.getStringFromCursor(cusMiasto, "ulica");
				if ((mTempMiasto.equals(miasto)) && (mTempUlica.equals(ulica))) {
					// The position counts rows of the grouped, sorted cursor, so it matches the
					// top spinner only if the spinner is filled from the same query and ordering.
					// No match leaves 0, the first street.
					position = cusMiasto.getPosition();
					break;
				}
			}
			cusMiasto.close();
		} catch (Exception e) {
			errors.addToBase(1, "do", e.toString(), TAG, "getTopSpinnerPosition");
		}
		return position;
	}

	private int getBottomSpinnerPosition(String miasto, String ulica, int actualPositionId) {
		int position = 0;
		try {
			Uri adres_zapisany = ProviderMD.PosesjeTMD.CONTENT_URI_special;
			String[] args = { numerListy, ulica, miasto, "%" };
			Cursor cur = getContentResolver().query(adres_zapisany, null, null,args, "nr");
			while (cur.moveToNext()) {
				int mPosesjaId = cursors.getIntFromCursor(cur, "_id");
				// The bottom cursor must match the adapter's query and "nr" ordering, so the
				// returned index selects the same row in the list.
				if (actualPositionId == mPosesjaId) {
					position = cur.getPosition();
					break;
				}
			}
			cur.close();
		} catch (Exception e) {
			errors.addToBase(1, "do", e.toString(), TAG, "getBottomSpinnerPosition");
		}
		return position;
	}

	private void ustawNaglowkiTabeliPosesji() {
		try {
			TextView firstHead = (TextView) findViewById(R.id.FirstHeader);
			TextView secondHead = (TextView) findViewById(R.id.SecondHeader);
			TextView thirdHead = (TextView) findViewById(R.id.ThirdHeader);
			if(czyPokazywacWorki()) {
				firstHead.setText("Nr domu");
				secondHead.setText("Zrealizowano");
				thirdHead.setText("Wyd./Zab.");
			} else {
				firstHead.setText("Nr domu");
				secondHead.setText("Pojemno"+'\u015b'+'\u0107');
				thirdHead.setText("Zabrano");
			}
		} catch (Exception e) {
			errors.addToBase(1, "do", e.toString(), TAG, "ustawNaglowkiTabeliPosesji");
		}
	
	}

}
