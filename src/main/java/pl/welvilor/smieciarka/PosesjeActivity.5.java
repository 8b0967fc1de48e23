package pl.welvilor.smieciarka;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import pl.welvilor.smieciarka.entities.Posesje;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

@SuppressLint("NewApi")
public class PosesjeActivity extends ExtendedActivity {

	public SimpleCursorAdapter scaPoj1;
	public SimpleCursorAdapter scaPoj2;
	public SimpleCursorAdapter scaPoj3;
	public SimpleCursorAdapter scaPoj4;
	public SimpleCursorAdapter scaPoj5;

	private Cursors cursors = new Cursors();
	private Errors errors = new Errors();

	private String TAG = "Posesje";

	public Posesje aktualnaPosesja;

	private boolean czyPrzeskakiwac = true;

	public String actualClickIDPosesji = "";

	private String completionDate = "";
	
	public String kodsamWykonujacy = "";

	private void setButtonCount() {
		try {
			Button btnplus0 = (Button) findViewById(R.id.buttonCount);

			// Swipe direction is judged from where the finger went down and where it lifted, so
			// both positions are kept in fields between the two events.
			btnplus0.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent event) {
					if(event.getAction()==MotionEvent.ACTION_DOWN){
                        Xpos = event.getX();
                        Ypos = event.getY();

                    }
                    else if(event.getAction()==MotionEvent.ACTION_UP) {
                        Xpos2 = event.getX();
                        Ypos2 = event.getY();

                        final Button btnplus0 = (Button) findViewById(R.id.buttonCount);

                        // A tap or upward swipe increments, a downward swipe decrements
                        if ((Ypos2 > Ypos && Ypos2 < Ypos + tolerance/2) || Ypos2 <= Ypos) {
                            if (Xpos2 < Xpos + tolerance && Xpos2 > Xpos - tolerance) {
                                incrementText(btnplus0);
                            }

                        }if (Ypos2 - tolerance > Ypos) {
                            decrementText(btnplus0);
                        }
                    }
					// Returning false leaves the event unconsumed, so the button's own click
					// handling still runs.
					return false;
				}
			});



		} catch (Exception e) {
			errors.addToBase(1, "do", e.toString(), TAG, "setButtonUpDown4");
		}

	}

    public float Xpos = 0;
    public float Ypos = 0;
    public float Xpos2 = 0;
    public float Ypos2 = 0;
    /**
     * Pixel slack for telling a tap from a swipe; half of it is the downward drift still counted
     * as a tap.
     */
    public float tolerance = 20;



    public void GoToNextProperty(View v){
        podswietlListeNext();
    }

    public void GoToPreviousProperty(View v){
        podswietlListePrevious();
    }

	/**
	 * Stores the collected count and container type for one posesja, with the device's GPS,
	 * vehicle number and modification time, and sets czyOk to 1.
	 */
	public void AktualizujIloscZabranych(Posesje posesjeItem,
			String idNo, int iloscZebrana, String typPojemnika) {
		// AKTUALIZACJA ILOSCI ZEBRANYCH POJEMNIKOW I POLOZENIA

		try {

			SimpleDateFormat dateform = new SimpleDateFormat(
					"MM/dd/yyyy HH:mm:ss", Locale.US);

            SimpleDateFormat dateformOnlyDate = new SimpleDateFormat(
                    "MM/dd/yyyy", Locale.US);

			Date dt = new Date();
			String aktualnytime = dateform.format(dt);

            String onlyData = dateformOnlyDate.format(dt);

			String lon = Double.toString(getGPSlonPrf());
			String lat = Double.toString(getGPSlatPrf());

            String aktualnytimeFinal = "";

            // The current time is used when no completion date is set or it matches today's date
            // in the same MM/dd/yyyy form; otherwise the stored completionDate string is written
            // unchanged as godz_wyk.
            if(onlyData.equals(completionDate) || completionDate.length() <= 0){
                aktualnytimeFinal = aktualnytime;
            }else{
                aktualnytimeFinal = completionDate;
            }

			ContentValues values = new ContentValues();

			values.put("ilosc_zabranych", iloscZebrana);
			values.put("typ_pojemnika", typPojemnika);
			values.put("dl_geogr", lat);
			values.put("szer_geogr", lon);

			values.put("nr_rej", getCarLicenseNr());
			
			values.put("czyOk", 1);
			values.put("modified", aktualnytime);

            // godz_wyk and kod_sam are set only while the row has no completion time yet, so a
            // later edit keeps the first recorded time and vehicle code.
            if(checkIfFixedOrNew(idNo)) {
                values.put("godz_wyk", aktualnytimeFinal);
				values.put("kod_sam", kodsamWykonujacy);
			}

			ContentResolver cr = getContentResolver();
			// The same values go through both provider URIs with the same _id selection; each
			// update call is independent, so an exception in the second leaves the first applied.
			cr.update(ProviderMD.PosesjeTMD.CONTENT_URI_special, values, "_id = '"
					+ idNo + "'", null);
			cr.update(ProviderMD.PosesjeTMD.CONTENT_URI_special2, values, "_id = '"
					+ idNo + "'", null);

			// The in-memory posesja is changed only after both updates returned without an
			// exception.
			aktualnaPosesja
					.setPosesjeCzyOk(1);
			aktualnaPosesja
					.setPosesjeIloscZabranych(iloscZebrana);
			aktualnaPosesja
					.setPosesjeTypPojemnika(typPojemnika);

		} catch (Exception e) {
			errors.addToBase(1, "do", e.toString(), TAG,
					"AktualizujIloscZabranych");
		}

	}

	private void AktualizujHistoriePosesji() {
		try {
			// A non-numeric or empty actualClickIDPosesji throws NumberFormatException here, which
			// the catch below logs, and no history row is written.
			int idPosesji = Integer.parseInt(actualClickIDPosesji);

			Uri insertUri = ProviderMD.PosesjeHistoriaTMD.CONTENT_URI;

			ContentValues values1 = new ContentValues();

			String selection = "_id = '" + Integer.toString(idPosesji) + "'";

			Cursor ccursor = getContentResolver().query(ProviderMD.PosesjeTMD.CONTENT_URI,
					null, selection, null, "_id");

			// Only the first matching row is copied; the selection is on _id, so at most one row
			// is expected.
			ccursor.moveToFirst();

			String _idpos = cursors.getStringFromCursor(ccursor, "id_posesji");

			int unique_id_listy = cursors.getIntFromCursor(ccursor,
					"unique_id_listy");
			String id_listy = cursors.getStringFromCursor(ccursor, "id_listy");

			String kod_sam = cursors.getStringFromCursor(ccursor, "kod_sam");
			String nr_rej = cursors.getStringFromCursor(ccursor, "nr_rej");
			String kolejnosc = cursors.getStringFromCursor(ccursor, "kolejnosc");

			String ulica = cursors.getStringFromCursor(ccursor, "ulica");
			String miasto = cursors.getStringFromCursor(ccursor, "miasto");
			String nr = cursors.getStringFromCursor(ccursor, "nr");

			String ilosc_pojemnikow = cursors.getStringFromCursor(ccursor,
					"ilosc_pojemnikow");
			String typ_pojemnika = cursors.getStringFromCursor(ccursor,
					"typ_pojemnika");
			int pojemnosc = cursors.getIntFromCursor(ccursor, "pojemnosc");
			String informacja = cursors.getStringFromCursor(ccursor,
					"informacja");
			String uwagi = cursors.getStringFromCursor(ccursor, "uwagi");
			int ilosc_zabranych = cursors.getIntFromCursor(ccursor,
					"ilosc_zabranych");

			String ilosc_zabr_work1 = cursors.getStringFromCursor(ccursor,
					"ilosc_zabr_work1");
			String ilosc_zabr_work2 = cursors.getStringFromCursor(ccursor,
					"ilosc_zabr_work2");
			String ilosc_zabr_work3 = cursors.getStringFromCursor(ccursor,
					"ilosc_zabr_work3");
			String ilosc_zabr_work4 = cursors.getStringFromCursor(ccursor,
					"ilosc_zabr_work4");
			String ilosc_zabr_work5 = cursors.getStringFromCursor(ccursor,
					"ilosc_zabr_work5");

			String ilosc_wyd_work1 = cursors.getStringFromCursor(ccursor,
					"ilosc_wyd_work1");
			String ilosc_wyd_work2 = cursors.getStringFromCursor(ccursor,
					"ilosc_wyd_work2");
			String ilosc_wyd_work3 = cursors.getStringFromCursor(ccursor,
					"ilosc_wyd_work3");
			String ilosc_wyd_work4 = cursors.getStringFromCursor(ccursor,
					"ilosc_wyd_work4");
			String ilosc_wyd_work5 = cursors.getStringFromCursor(ccursor,
					"ilosc_wyd_work5");

			String poj_wyd_work1 = cursors.getStringFromCursor(ccursor,
					"poj_wyd_work1");
			String poj_wyd_work2 = cursors.getStringFromCursor(ccursor,
					"poj_wyd_work2");
			String poj_wyd_work3 = cursors.getStringFromCursor(ccursor,
					"poj_wyd_work3");
			String poj_wyd_work4 = cursors.getStringFromCursor(ccursor,
					"poj_wyd_work4");
			String poj_wyd_work5 = cursors.getStringFromCursor(ccursor,
					"poj_wyd_work5");

			String poj_zabr_work1 = cursors.getStringFromCursor(ccursor,
					"poj_zabr_work1");
			String poj_zabr_work2 = cursors.getStringFromCursor(ccursor,
					"poj_zabr_work2");
			String poj_zabr_work3 = cursors.getStringFromCursor(ccursor,
					"poj_zabr_work3");
			String poj_zabr_work4 = cursors.getStringFromCursor(ccursor,
					"poj_zabr_work4");
			String poj_zabr_work5 = cursors.getStringFromCursor(ccursor,
					"poj_zabr_work5");

			String dl_geogr = cursors.getStringFromCursor(ccursor, "dl_geogr");
			String szer_geogr = cursors.getStringFromCursor(ccursor,
					"szer_geogr");

			int gps_sent = cursors.getIntFromCursor(ccursor, "gps_sent");
			String nr_rekordu = cursors
					.getStringFromCursor(ccursor, "nr_rekordu");
			String kolej1 = cursors.getStringFromCursor(ccursor, "kolej1");
			String kolej2 = cursors.getStringFromCursor(ccursor, "kolej2");
			String opis_kol = cursors.getStringFromCursor(ccursor, "opis_kol");
			String nazwa_kth = cursors.getStringFromCursor(ccursor, "nazwa_kth");
			int czyOk = cursors.getIntFromCursor(ccursor, "czyOk");
			// The source column is id_kursu2 but it is written to the history column id_kursu
			// below.
			String id_kursu = cursors.getStringFromCursor(ccursor, "id_kursu2");

			int slownik_pos = cursors.getIntFromCursor(ccursor, "slownik_pos");
			int slownik_uli = cursors.getIntFromCursor(ccursor, "slownik_uli");
			int photos_cnt = cursors.getIntFromCursor(ccursor, "photos_cnt");

			String b_id_gm = cursors.getStringFromCursor(ccursor, "b_id_gm");

			int special_nrdomu_int = cursors.getIntFromCursor(ccursor,
					"special_nrdomu_int");
			String special_nrdomu_str = cursors.getStringFromCursor(ccursor,
					"special_nrdomu_str");

			int created = cursors.getIntFromCursor(ccursor, "created");
			int modified = cursors.getIntFromCursor(ccursor, "modified");
			String godz_wyk = cursors.getStringFromCursor(ccursor, "godz_wyk");
			String info_kurs = cursors.getStringFromCursor(ccursor, "info_kurs");

			int wyslano = cursors.getIntFromCursor(ccursor,
					"wyslano");

			Log.i("saveactivi", "idpos :" + _idpos);
			Log.i("saveactivi", "idlisty :" + id_listy);
			Log.i("saveactivi", "kodsam :" + kod_sam);
			Log.i("saveactivi", "nrrej :" + nr_rej);
			Log.i("saveactivi", "kolejnosc :" + kolejnosc);
			Log.i("saveactivi", "ulica :" + ulica);
			Log.i("saveactivi", "miasto :" + miasto);
			Log.i("saveactivi", "nrdomu :" + nr);
			Log.i("saveactivi", "iloscpoj :" + ilosc_pojemnikow);
			Log.i("saveactivi", "uwagi :" + uwagi);
			Log.i("saveactivi", "ilzabwor1 :" + ilosc_zabr_work1);
			Log.i("saveactivi", "ilzabwor2 :" + ilosc_zabr_work2);
			Log.i("saveactivi", "ilzabwor3 :" + ilosc_zabr_work3);
			Log.i("saveactivi", "ilzabwor4 :" + ilosc_zabr_work4);
			Log.i("saveactivi", "ilzabwor5 :" + ilosc_zabr_work5);
			Log.i("saveactivi", "typzabwor1 :" + poj_zabr_work1);
			Log.i("saveactivi", "typzabwor2 :" + poj_zabr_work2);
			Log.i("saveactivi", "typzabwor3 :" + poj_zabr_work3);
			Log.i("saveactivi", "typzabwor4 :" + poj_zabr_work4);
			Log.i("saveactivi", "typzabwor5 :" + poj_zabr_work5);
			Log.i("saveactivi", "czyok :" + Integer.toString(czyOk));

			// The cursor is closed only after every column has been read, because the getters
			// above need it open.
			ccursor.close();

			values1.put("_idpos", idPosesji);
			values1.put("id_posesji", _idpos);
			values1.put("unique_id_listy", unique_id_listy);
			values1.put("id_listy", id_listy);

			values1.put("kod_sam", kod_sam);
			values1.put("nr_rej", nr_rej);
			values1.put("kolejnosc", kolejnosc);

			values1.put("ulica", ulica);
			values1.put("miasto", miasto);
			values1.put("nr", nr);

			values1.put("ilosc_pojemnikow", ilosc_pojemnikow);
			values1.put("typ_pojemnika", typ_pojemnika);
			values1.put("pojemnosc", pojemnosc);
			values1.put("informacja", informacja);
			values1.put("uwagi", uwagi);

			values1.put("ilosc_zabranych", ilosc_zabranych);
			values1.put("ilosc_zabr_work1", ilosc_zabr_work1);
			values1.put("ilosc_zabr_work2", ilosc_zabr_work2);
			values1.put("ilosc_zabr_work3", ilosc_zabr_work3);
			values1.put("ilosc_zabr_work4", ilosc_zabr_work4);
			values1.put("ilosc_zabr_work5", ilosc_zabr_work5);

			values1.put("ilosc_wyd_work1", ilosc_wyd_work1);
			values1.put("ilosc_wyd_work2", ilosc_wyd_work2);
			values1.put("ilosc_wyd_work3", ilosc_wyd_work3);
			values1.put("ilosc_wyd_work4", ilosc_wyd_work4);
			values1.put("ilosc_wyd_work5", ilosc_wyd_work5);

			values1.put("poj_wyd_work1", poj_wyd_work1);
			values1.put("poj_wyd_work2", poj_wyd_work2);
			values1.put("poj_wyd_work3", poj_wyd_work3);
			values1.put("poj_wyd_work4", poj_wyd_work4);
			values1.put("poj_wyd_work5", poj_wyd_work5);

			values1.put("poj_zabr_work1", poj_zabr_work1);
			values1.put("poj_zabr_work2", poj_zabr_work2);
			values1.put("poj_zabr_work3", poj_zabr_work3);
			values1.put("poj_zabr_work4", poj_zabr_work4);
			values1.put("poj_zabr_work5", poj_zabr_work5);

			values1.put("dl_geogr", dl_geogr);
			values1.put("szer_geogr", szer_geogr);
			values1.put("gps_sent", gps_sent);
			values1.put("nr_rekordu", nr_rekordu);
			values1.put("kolej1", kolej1);
			values1.put("kolej2", kolej2);
			values1.put("opis_kol", opis_kol);
			values1.put("nazwa_kth", nazwa_kth);
			values1.put("czyOk", czyOk);
			values1.put("id_kursu", id_kursu);
			values1.put("slownik_pos", slownik_pos);
			values1.put("slownik_uli", slownik_uli);
			values1.put("photos_cnt", photos_cnt);

			values1.put("b_id_gm", b_id_gm);

			values1.put("special_nrdomu_int", special_nrdomu_int);
			values1.put("special_nrdomu_str", special_nrdomu_str);

			values1.put("created", created);
			values1.put("modified", modified);
			values1.put("godz_wyk", godz_wyk);
			values1.put("info_kurs", info_kurs);
			values1.put("wyslano", wyslano);

			Uri uri = getContentResolver().insert(insertUri, values1);

			uri.getLastPathSegment();

		} catch (Exception e) {
			errors.addToBase(1, "do", e.toString(), TAG,
					"AktualizujHistoriePosesji");
		}

	}

	/**
	 * Same as AktualizujIloscZabranych but leaves typ_pojemnika unchanged.
	 */
	private void AktualizujIloscNiewystawionych(Posesje posesjeItem,
										String idNo, int iloscZebrana) {
		// AKTUALIZACJA ILOSCI ZEBRANYCH POJEMNIKOW I POLOZENIA

		try {

			SimpleDateFormat dateform = new SimpleDateFormat(
					"MM/dd/yyyy HH:mm:ss", Locale.US);

			SimpleDateFormat dateformOnlyDate = new SimpleDateFormat(
					"MM/dd/yyyy", Locale.US);

			Date dt = new Date();
			String aktualnytime = dateform.format(dt);
			String onlyData = dateformOnlyDate.format(dt);

			String lon = Double.toString(getGPSlonPrf());
			String lat = Double.toString(getGPSlatPrf());

			String aktualnytimeFinal = "";

			// Same rule as in AktualizujIloscZabranych: today or unset uses the current time,
			// otherwise the stored completionDate.
			if(onlyData.equals(completionDate) || completionDate.length() <= 0){
				aktualnytimeFinal = aktualnytime;
			}else{
				aktualnytimeFinal = completionDate;
			}

			ContentValues values = new ContentValues();

			values.put("ilosc_zabranych", iloscZebrana);
			values.put("dl_geogr", lat);
			values.put("szer_geogr", lon);
			// Unlike AktualizujIloscZabranych, kod_sam here comes from getCarCode() and is written
			// every time, not only on the first completion.
			values.put("kod_sam", getCarCode());
			values.put("nr_rej", getCarLicenseNr());

			values.put("czyOk", 1);
			values.put("modified", aktualnytime);

            // Only godz_wyk is limited to the first completion; the other columns are overwritten
            // on every call.
            if(checkIfFixedOrNew(idNo)){
                values.put("godz_wyk", aktualnytimeFinal);
            }

			ContentResolver cr = getContentResolver();
			cr.update(ProviderMD.PosesjeTMD.CONTENT_URI_special, values, "_id = '"
					+ idNo + "'", null);
			cr.update(ProviderMD.PosesjeTMD.CONTENT_URI_special2, values, "_id = '"
					+ idNo + "'", null);

			aktualnaPosesja
					.setPosesjeCzyOk(1);
			aktualnaPosesja
					.setPosesjeIloscZabranych(iloscZebrana);

		} catch (Exception e) {
			errors.addToBase(1, "do", e.toString(), TAG,
					"AktualizujIloscZabranych");
		}

	}

    /**
     * Returns true when the row's godz_wyk is empty, and also when reading it throws, such as when
     * the value is null. A non-empty godz_wyk returns false.
     */
    private boolean checkIfFixedOrNew(String idNo){

		boolean isFixed = true;

        String selection = "_id = '" + idNo + "'";
        Cursor cursor = getContentResolver().query(ProviderMD.PosesjeTMD.CONTENT_URI, null, selection, null, null);

        // When no row matches, moveToFirst leaves the cursor without a position, and the read
        // below depends on how getStringFromCursor handles that.
        cursor.moveToFirst();

        String newest_date = cursors.getStringFromCursor(cursor, "godz_wyk");

        cursor.close();

		try {
			if(!newest_date.isEmpty()){
				isFixed = false;
			}
		}catch (Exception e){
			isFixed = true;
		}

        return isFixed;
    }

	/**
	 * Reads the five slot buttons' counts, saves history and then the new counts, and refreshes
	 * totals and disorders. Nothing is saved until a posesja has been chosen.
	 */
	public void buttonTwoClickWorki2(View view) {

		try {

			if (actualClickIDPosesji == "") {
				Toast.makeText(PosesjeActivity.this, "wybierz posesje",
						Toast.LENGTH_SHORT).show();

			} else {

				String iloscP1 = ((Button) findViewById(R.id.buttonOneWorki))
						.getText().toString();
				String iloscP2 = ((Button) findViewById(R.id.buttonTwoWorki))
						.getText().toString();
				String iloscP3 = ((Button) findViewById(R.id.buttonThreeWorki))
						.getText().toString();
				String iloscP4 = ((Button) findViewById(R.id.buttonFourWorki))
						.getText().toString();
				String iloscP5 = ((Button) findViewById(R.id.buttonFiveWorki))
						.getText().toString();

				String typP1 = "";
				String typP2 = "";
				String typP3 = "";
				String typP4 = "";
				String typP5 = "";

				// A count of "0" is stored as an empty string and its type is left empty, so no
				// container type is recorded for unused slots.
				if (iloscP1.equals("0")) {
					iloscP1 = "";
				} else {
					// The type is read from wherever the adapter's cursor is positioned now, which
					// is the selection shown for that slot.
					Cursor cursor = scaPoj1.getCursor();
					typP1 = cursors.getStringFromCursor(cursor, "typ_pojemnika");

				}

				if (iloscP2.equals("0")) {
					iloscP2 = "";
				} else {
					Cursor cursor = scaPoj2.getCursor();
					typP2 = cursors.getStringFromCursor(cursor, "typ_pojemnika");
				}

				if (iloscP3.equals("0")) {
					iloscP3 = "";
				} else {
					Cursor cursor = scaPoj3.getCursor();
					typP3 = cursors.getStringFromCursor(cursor, "typ_pojemnika");
				}

				if (iloscP4.equals("0")) {
					iloscP4 = "";
				} else {
					Cursor cursor = scaPoj4.getCursor();
					typP4 = cursors.getStringFromCursor(cursor, "typ_pojemnika");
				}

				if (iloscP5.equals("0")) {
					iloscP5 = "";
				} else {
					Cursor cursor = scaPoj5.getCursor();
					typP5 = cursors.getStringFromCursor(cursor, "typ_pojemnika");
				}

				// History must be written before the counts are changed; see
				// AktualizujHistoriePosesji.
				AktualizujHistoriePosesji();

				AktualizujIloscZabranychWorki(actualClickIDPosesji, iloscP1,
						iloscP2, iloscP3, iloscP4, iloscP5, typP1, typP2, typP3,
						typP4, typP5);

				aktualizujIloscZrealizowanych();
				updateDisorders();
				// When czyPrzeskakiwac is set, the list moves to the next posesja after saving, so
				// the operator goes straight to the next stop.
				if(czyPrzeskakiwac){
					podswietlListeNext();
				}


                // Broadcast that a realization was recorded
                Intent intentforservice = new Intent();
                intentforservice.setAction("pl.welvilor.realization");
                sendBroadcast(intentforservice);
			}

		} catch (Exception e) {
			errors.addToBase(1, "do", e.toString(), TAG,
					"buttonTwoClickWorki2");

		}

	}

}
