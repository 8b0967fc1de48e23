/*
 * Checks whether every property on one route list has been serviced and tied to a landfill trip,
 * and lets the driver fill the gaps or approve the route. onResume queries the PosesjeTMD provider
 * for four counts: distinct trips, done properties without a trip, all properties and done
 * properties. It stores the counts in fields and picks one of four layouts, whose fill-in method
 * reads those fields. Button handlers write to the provider and then restart the activity with the
 * same intent, so onResume recounts from fresh data. Approval writes to the route table and closes
 * the screen.
 */
package pl.welvilor.smieciarka;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import pl.welvilor.smieciarka.adapters.KursSkladBaseAdapter;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class SprawdzKursyNaSkladowisko extends ExtendedActivity {

	/**
	 * Adapter for the property list in the summary and one-trip layouts; each of those fill-in
	 * methods replaces it.
	 */
	public SimpleCursorAdapter scaPos;
	/**
	 * Helper used for every by-name column read in this class.
	 */
	private Cursors cursors = new Cursors();

	// string
	private static final String NULL = null;
	/**
	 * Route list number from the "numerListy" extra; it is concatenated unquoted into every
	 * id_listy filter, so it must be numeric text.
	 */
	private String nrlisty = "";
	/**
	 * Completion time passed on to the weighing screen; it is filled with the current time when
	 * the extra is empty.
	 */
	private String completionDate = "";

	// integer
	private int ilBezSklad = 0;
	/**
	 * Set in onResume and read by the layout fill-in methods: properties done (czyOk > 0) and all
	 * properties on the list.
	 */
	private int ilWykonanych = 0;
	private int ilWszystkich = 0;

	// strin
	private String idKursu = "";
	private KursSkladBaseAdapter adapter_kursy;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the window feature request is rejected.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_sprawdz_kursy);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			nrlisty = extras.getString("numerListy");
			completionDate = extras.getString("completionDate");
			// When empty, it falls back to the current moment, formatted as month/day/year and
			// 24-hour time.
			if (completionDate.isEmpty()) {
				SimpleDateFormat dateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss");
				Date date = new Date();
				completionDate = dateFormat.format(date);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		Cursor c_wo_kursNa_skladowisko = null;
		Cursor c_kursy = null;
		Cursor c_all = null;
		Cursor c_wykonane = null;
		// Tutaj powinno byc sprawdzanie, czy trzeba zatwierdzać trasę:
		// porownuje ilosc posesji wykonano z iloscia posesji ktore maja
		// wywiezione smieci na sklad. Moze sie okazac ze pare posesji zostalo
		// wykonanych ale nie wywiezionione na skladowisko.

		// liczba kursow na skladowisko przypisanych do posesji z tej listy
		String where = "("
				+ "id_kursu2 !=''" + " AND "
				+ "id_kursu2 !=''"
				+ ") AND id_listy=" + nrlisty + ") GROUP BY ("
				+ "id_kursu2";
		// The ") GROUP BY (" inside the selection folds rows into one per distinct id_kursu2, so
		// getCount gives the number of distinct non-empty trips rather than properties.
		c_kursy = getContentResolver().query(ProviderMD.PosesjeTMD.CONTENT_URI, null, where, null,
				"modified");
		int ile_przypisanych_kursow = c_kursy.getCount();

		// chcę ostatni kurs i dopisac do niego
		c_kursy.moveToLast();
		// Rows are ordered by modified, and the last row's trip id is stored in idKursu, the trip
		// that dopiszKurs later appends to.
		idKursu = cursors.getStringFromCursor(c_kursy, "id_kursu2");

		// liczba posesji bez kursu
		String where_wo_kursuNa_skladowisko = "czyOk> 0 AND "
				+ "id_kursu2 IS NULL AND id_listy="
				+ nrlisty;
		// Counts only NULL trip ids; properties that brakKursu marked with '' are not counted
		// here.
		c_wo_kursNa_skladowisko = getContentResolver().query(ProviderMD.PosesjeTMD.CONTENT_URI,
				null, where_wo_kursuNa_skladowisko, null, null);
		ilBezSklad = c_wo_kursNa_skladowisko.getCount();

		// Jezeli przypisales co najmniej jeden kurs, a któregos nie
		// przypisałeś, czyli id_kursu2='', to przywroc puste na NULL,
		// aby te posesje liczyly sie jako bez kursu.
		if (ile_przypisanych_kursow >= 1 && ilBezSklad > 0) {
			przywrocPusteNaNull();
			// odswież kursor, aby ponownie policzyć posesje bez kursu
			c_wo_kursNa_skladowisko.requery();
			ilBezSklad = c_wo_kursNa_skladowisko.getCount();
		}

		c_kursy.close();
		// liczba wszystkich posesji
		c_all = getContentResolver().query(ProviderMD.PosesjeTMD.CONTENT_URI, null,
				"id_listy=" + nrlisty, null, null);
		ilWszystkich = c_all.getCount();
		c_all.close();

		// liczba wykonanych posesji
		c_wykonane = getContentResolver().query(ProviderMD.PosesjeTMD.CONTENT_URI, null,
				"czyOk> 0 AND id_listy=" + nrlisty, null, null);
		ilWykonanych = c_wykonane.getCount();
		c_wykonane.close();

		// Example: 10 properties, 8 done, 2 of those with no trip, 1 trip, so ilBezSklad is 2 and
		// the one-trip layout is chosen. With ilBezSklad 0 and 10 of 10 done, the approval layout
		// is chosen instead.
		if (ile_przypisanych_kursow == 0)
		// ilosc przypisanych kursow
		{
			if (ilBezSklad == 0) {
				// jezeli wszystkie posesje zostały wykonane to ustaw layout
				// do zatwierdzenia, w przeciwnym razie layout do wyjasniania
				if (ilWszystkich - ilWykonanych == 0) {
					setContentView(R.layout.zatwierdz_trase);
					ustawPolaDoZatwierdzenia();
				} else {
					setContentView(R.layout.sprawdz_trase_realizacja);
					ustawPolaDlaPodsumowania();
				}
			} else {// ile smieci 0 oraz ilbezsklad > 0
				// No trips exist yet, but some done properties lack one, so they are listed for
				// assignment.
				setContentView(R.layout.sprawdz_kursy0);
				ustawPolaDlaKursyZero();
			}
		} else if (ile_przypisanych_kursow >= 1) {
			if (ilBezSklad == 0) {
				// jezeli wszystkie posesje zostały wykonane to ustaw layout
				// do zatwierdzenia, w przeciwnym razie layout do wyjasniania
				if (ilWszystkich - ilWykonanych == 0) {
					setContentView(R.layout.zatwierdz_trase);
					ustawPolaDoZatwierdzenia();
				} else {
					setContentView(R.layout.sprawdz_trase_realizacja);
					ustawPolaDlaPodsumowania();
				}
			} else {// ile smieci >=1 oraz ile bez sklad >=1
				setContentView(R.layout.sprawdz_kursy1);
				ustawPolaDlaKursyJeden();

			}
		} else
		// ile smieci < 0
		{
			Toast.makeText(this, "więcej składowań", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.kursy_na_skladowisko, menu);
		return true;
	}

	/**
	 * Builds an HTML summary of done counts and of each trip's weight, container count and time,
	 * then shows it in tvInfo.
	 */
	private void ustawPolaDoZatwierdzenia()
	// moze byc wiecej niz 1 kursNaSkladowisko
	{
		Toast.makeText(this, "ustawPolaDoZatwierdzenia", Toast.LENGTH_SHORT).show();
		TextView nfo = (TextView) findViewById(R.id.tvInfo);

		String where_wo_kursuNa_skladowisko = "czyOk> 0"
				+ " AND (" + "id_kursu2 !=''" + ") AND id_listy="
				+ nrlisty;
		// In SQL a comparison with NULL is never true, so only done properties with a non-empty
		// trip id are counted.
		Cursor c4 = getContentResolver().query(ProviderMD.PosesjeTMD.CONTENT_URI, null,
				where_wo_kursuNa_skladowisko, null, null);
		String suma_poj_mieszkancow_sposrod_wykonanych2 = Integer.toString(c4.getCount());
		String ilWykonanych_s = Integer.toString(ilWykonanych);
		String ilWszystkich_s = Integer.toString(ilWszystkich);

		String komunikat = "<b>ŚWIETNIE !</b>"
				+ "<br/> Trasa może zostać zatwierdzona."
				+ "<br/><br/>Wykonałeś <b>"
				+ ilWykonanych_s
				+ "</b>/"
				+ ilWszystkich_s
				+ " posesji."
				+ "<br/>"
				+ "<b>"
				+ suma_poj_mieszkancow_sposrod_wykonanych2
				+ "</b>"
				+ "/"
				+ ilWykonanych_s
				+ " ma wywóz na składowisko."
				+ "<br/><br/>"
				+ "<b>Skladowania:</b><br/><br/>";

		// Uses the same grouping as onResume, so there is one row per distinct trip, each appended
		// to the message.
		String where = "("
				+ "id_kursu2 IS NOT NULL AND "
				+ "id_kursu2 !=''"
				+ ") AND id_listy=" + nrlisty + ") GROUP BY ("
				+ "id_kursu2";
		Cursor c = getContentResolver().query(ProviderMD.PosesjeTMD.CONTENT_URI, null, where, null,
				"modified");

		while (c.moveToNext()) {
			String indks = cursors.getStringFromCursor(c, "id_kursu2");
			// Each pobierzDaneKursu call runs its own query, so every trip is looked up three
			// times.
			komunikat = komunikat + "Id:" + indks + "<br/>"
					+ "Łączna waga: " + pobierzDaneKursu(indks)[0] + " kg<br/>"
					+ "Ilość pojemników: " + pobierzDaneKursu(indks)[1] + "<br/>"
					+ "Godzina: " + pobierzDaneKursu(indks)[2] + "<br/><br/>";
		}
		c.close();

		nfo.setText(Html.fromHtml(komunikat));
	}

	/**
	 * Finds the trip by quoted uniq_id in KursySkladTMD, reads the first row ordered by godzina
	 * and returns it as weight, container count and time.
	 */
	private String[] pobierzDaneKursu(String indksKursu) {
		String kursNaSkladKlsy[] = new String[3];

		String where = "uniq_id" + "=" + "'" + indksKursu + "'";
		Cursor c = getContentResolver().query(ProviderMD.KursySkladTMD.CONTENT_URI, null, where,
				null, "godzina");
		c.moveToFirst();
		kursNaSkladKlsy[0] = cursors.getStringFromCursor(c, "waga_all");
		kursNaSkladKlsy[1] = cursors.getStringFromCursor(c, "il_poj");
		kursNaSkladKlsy[2] = cursors.getStringFromCursor(c, "godzina");
		return kursNaSkladKlsy;
	}

	/**
	 * Shown when no done property lacks a trip but some properties are not done; the assigned
	 * count is ilWykonanych minus ilBezSklad.
	 */
	private void ustawPolaDlaPodsumowania() 
	// / wiecej niz jeden kurs i 1 nie przypisany
	{
		Toast.makeText(this, "ustawPolaDlaPodsumowania", Toast.LENGTH_SHORT).show();
		TextView nfo = (TextView) findViewById(R.id.tvInfo);
		TextView wrong = (TextView) findViewById(R.id.tvWrong);

		String ilBezSklad_s = Integer.toString(ilBezSklad);
		String ilWykonanych_ile_przypisane_s = Integer.toString(ilWykonanych - ilBezSklad);

		String ilWykonanych_s = Integer.toString(ilWykonanych);
		String ilWszystkich_s = Integer.toString(ilWszystkich);
		String ilWszystkiechMinus_ilWykonanych_s = Integer.toString(ilWszystkich - ilWykonanych);

		String linia_do_nfo = "";
		linia_do_nfo = "Wykonałeś "
				+ ilWykonanych_s
				+ "/"
				+ ilWszystkich_s
				+ " posesji.\n"
				+ ilWykonanych_ile_przypisane_s
				+ "/"
				+ ilWykonanych_s
				+ " ma wywóz na składowisko.\n";

		// jezeli wykonano wszystkie posesje to nie wpisuj ile posesji pozostalo
		// nie wykonanych:
		String linia_do_wrong = "";
		// Example: 10 properties with 7 done gives "3 pozostało niewykonanych"; when all are done
		// the line is empty.
		linia_do_wrong = linia_do_wrong + ((ilWszystkich - ilWykonanych) > 0 ? ilWszystkiechMinus_ilWykonanych_s
				+ " pozostało niewykonanych.\n"
				: "");

		linia_do_wrong = linia_do_wrong + ((ilBezSklad > 0) ? ilBezSklad_s
				+ " bez kursu na składowisko.\n" : "");

		nfo.setText(linia_do_nfo);
		wrong.setText(linia_do_wrong);

		// lista posesji niewykonanych
		String where = "czyOk" + "<=" + " 0" + " AND id_listy=" + nrlisty;

		// Lists the properties not done (czyOk <= 0) as city, street and number; the cursor stays
		// open as the adapter's data.
		Cursor c = getContentResolver().query(ProviderMD.PosesjeTMD.CONTENT_URI, null, where, null,
				null);
		ListView lv = (ListView) findViewById(R.id.listViewKursy);
		lv.setEmptyView((TextView) findViewById(R.id.emptyTxtlvNew));
		String[] from3Col = new String[] { "miasto", "ulica",
				"nr" };
		int[] to3Col = new int[] { R.id.FirstText, R.id.SecondText, R.id.ThirdText };
		scaPos = new SimpleCursorAdapter(this, R.layout.listview_row3slim, c, from3Col, to3Col);
		lv.setAdapter(scaPos);



	}

	/**
	 * Switches to the approval layout without changing any data.
	 */
	public void niewykonaneClick(View v) {
		setContentView(R.layout.zatwierdz_trase);
		ustawPolaDoZatwierdzenia();
	}

	/**
	 * Restarting with the same intent makes onResume recount after the update.
	 */
	public void niewystawiliClick(View v) {
		niewystawiliPojemnikow();

		finish();
		startActivity(getIntent());
	}

	/**
	 * Marks every property with czyOk exactly 0 as done, with zero collected and the note
	 * "niewystawione". Rows with a negative czyOk, which the not-done list does include, are left
	 * unchanged.
	 */
	private void niewystawiliPojemnikow() {
		Uri uriTo = ProviderMD.PosesjeTMD.CONTENT_URI;
		ContentResolver resolverTo = getContentResolver();
		ContentValues cvTo = new ContentValues();
		cvTo.put("ilosc_zabranych", 0);

		cvTo.put("ilosc_zabr_work1", 0);
		cvTo.put("ilosc_zabr_work2", 0);
		cvTo.put("ilosc_zabr_work3", 0);
		cvTo.put("ilosc_zabr_work4", 0);
		cvTo.put("ilosc_zabr_work5", 0);

		cvTo.put("czyOk", 1);
		cvTo.put("informacja", "niewystawione");
		resolverTo.update(uriTo, cvTo, "czyOk"
				+ "= 0 AND id_listy=" + nrlisty, null);
	}

	/**
	 * Matches the route by quoted nr_listy in the route table. The toast reports success only if a
	 * row changed, and the screen closes either way.
	 */
	public void zatwierdz(View v) {
		ContentValues values = new ContentValues();
		values.put("zatwierdz", "zatwierdzono");

		int numberOfRowsAffected = getContentResolver().update(
				ProviderMD.TrasyTableMetaData.CONTENT_URI, values,
				"nr_listy" + " = '" + nrlisty + "'", null);

		if (numberOfRowsAffected > 0) {
			Toast.makeText(this, "OK. Trasa zatwierdzona.", Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(this, "BLĄD! Trasa NIEzatwierdzona.", Toast.LENGTH_SHORT).show();
		}

		finish();
	}

	/**
	 * Layout for the case with no trips: shows counts and lists done properties without a trip.
	 */
	private void ustawPolaDlaKursyZero() {
		Toast.makeText(this, "ustawPolaDlaKursyZero", Toast.LENGTH_SHORT).show();
		TextView nfo = (TextView) findViewById(R.id.tvInfo);
		String ilWykonanych_s = Integer.toString(ilWykonanych);
		String ilWszystkich_s = Integer.toString(ilWszystkich);
		String ilBezSklad_s = Integer.toString(ilBezSklad);

		String linia_do_nfo = "WykonaŁeŚ " + ilWykonanych_s + "/" + ilWszystkich_s + " posesji.\n";

		linia_do_nfo = linia_do_nfo + ilBezSklad_s + " nie ma przypisanego skŁadowania.";

		nfo.setText(linia_do_nfo);

		// Matches both '' and NULL, so properties marked by brakKursu are listed too.
		String where_ile_smieci_gt_0_AND_nie_przypisane_na_sklad = "czyOk"
				+ "> 0 AND (" + "id_kursu2 ='' OR "
				+ "id_kursu2 IS NULL" + ") AND id_listy="
				+ nrlisty;
		Cursor c_nie_przypisanop_do_kursu0 = getContentResolver().query(
				ProviderMD.PosesjeTMD.CONTENT_URI, null,
				where_ile_smieci_gt_0_AND_nie_przypisane_na_sklad, null, null);

		ListView lv = (ListView) findViewById(R.id.listViewKursy);
		lv.setEmptyView((TextView) findViewById(R.id.emptyTxtlvNew));
		String[] from3Col = new String[] { "miasto", "ulica",
				"nr" };
		int[] to3Col = new int[] { R.id.FirstText, R.id.SecondText, R.id.ThirdText };
		SimpleCursorAdapter sca = new SimpleCursorAdapter(this, R.layout.listview_row3slim,
				c_nie_przypisanop_do_kursu0, from3Col, to3Col);
		lv.setAdapter(sca);
	}

	/**
	 * Turns '' back to NULL for done properties on this list so they count as having no trip
	 * again.
	 */
	private void przywrocPusteNaNull() {
		Uri uri_null = ProviderMD.PosesjeTMD.CONTENT_URI;
		ContentResolver crP = getContentResolver();
		ContentValues cvP = new ContentValues();

		cvP.putNull("id_kursu2");
		crP.update(uri_null, cvP, "czyOk> 0"
				+ " AND " + "id_kursu2" + "=''" + " AND id_listy="
				+ nrlisty, null);
	}

	/**
	 * Same text as the summary layout, but the list shows done properties without a trip instead
	 * of undone ones.
	 */
	private void ustawPolaDlaKursyJeden() {
		Toast.makeText(this, "ustawPolaDlaKursyJeden", Toast.LENGTH_SHORT).show();
		TextView nfo = (TextView) findViewById(R.id.tvInfo);
		TextView wrong = (TextView) findViewById(R.id.tvWrong);

		String ilBezSklad_s = Integer.toString(ilBezSklad);
		String ilWykonanych_ile_przypisane_s = Integer.toString(ilWykonanych - ilBezSklad);

		String ilWykonanych_s = Integer.toString(ilWykonanych);
		String ilWszystkich_s = Integer.toString(ilWszystkich);
		String ilWszystkiechMinus_ilWykonanych_s = Integer.toString(ilWszystkich - ilWykonanych);

		String linia_do_nfo = "";
		linia_do_nfo = "Wykonałeś " + ilWykonanych_s + "/" + ilWszystkich_s + " posesji.\n"
				+ ilWykonanych_ile_przypisane_s + "/" + ilWykonanych_s
				+ " ma wywóz na składowisko.\n";

		// jezeli wykonano wszystkie posesje to nie wpisuj ile posesji pozostalo
		// nie wykonanych:
		String linia_do_wrong = "";
		linia_do_wrong = linia_do_wrong + ((ilWszystkich - ilWykonanych) > 0 ? ilWszystkiechMinus_ilWykonanych_s
				+ " pozostało niewykonanych.\n"
				: "");

		linia_do_wrong = linia_do_wrong + ((ilBezSklad > 0) ? ilBezSklad_s
				+ " bez kursu na składowisko.\n" : "");

		nfo.setText(linia_do_nfo);
		wrong.setText(linia_do_wrong);

		// lista posesji z ustawionym smieciami > 0 oraz bez ustawionego
		// składowania
		String where_ile_smieci_gt_0_AND_nie_przypisane_na_sklad = "czyOk"
				+ "> 0 AND (" + "id_kursu2 ='' OR "
				+ "id_kursu2 IS NULL" + ") AND id_listy="
				+ nrlisty;
		Cursor c_nie_przypisanopdodokursu1 = getContentResolver().query(
				ProviderMD.PosesjeTMD.CONTENT_URI, null,
				where_ile_smieci_gt_0_AND_nie_przypisane_na_sklad, null, null);

		ListView lv = (ListView) findViewById(R.id.listViewKursy);
		lv.setEmptyView((TextView) findViewById(R.id.emptyTxtlvNew));
		String[] from3Col = new String[] { "miasto", "ulica",
				"nr" };
		int[] to3Col = new int[] { R.id.FirstText, R.id.SecondText, R.id.ThirdText };
		scaPos = new SimpleCursorAdapter(this, R.layout.listview_row3slim,
				c_nie_przypisanopdodokursu1, from3Col, to3Col);
		lv.setAdapter(scaPos);
	}





	/**
	 * Uses idKursu as set by the latest onResume, which is the last trip in modified order.
	 */
	public void dopiszKursClick(View v) {
		dopiszKurs(idKursu);
	}

	private void dopiszKurs(String kursDoKtorego_chcemyDopisac) {
		Toast.makeText(this, "Dopisywanie do kursu:" + kursDoKtorego_chcemyDopisac,
				Toast.LENGTH_SHORT).show();
		Uri uriTo = ProviderMD.PosesjeTMD.CONTENT_URI;
		ContentResolver resolverTo = getContentResolver();
		ContentValues cvTo = new ContentValues();
		cvTo.put("id_kursu2", kursDoKtorego_chcemyDopisac);
		cvTo.put("info_kurs", "dopisane");
		// Only NULL rows are updated, so rows set to '' by brakKursu keep that value.
		int ileZaktualizowalem = resolverTo
				.update(uriTo, cvTo,
						"czyOk"
								+ "> 0"
								+ " AND "
								+ "id_kursu2"
								+ " IS NULL"
								+ " AND id_listy=" + nrlisty, null);
		Toast.makeText(this, "Zaktualizowano posesji:" + Integer.toString(ileZaktualizowalem),
				Toast.LENGTH_SHORT).show();
		finish();
		startActivity(getIntent());
	}

	public void brakKursuClick(View v) {
		brakKursu();
	}

	private void brakKursu() {
		Uri uriTo = ProviderMD.PosesjeTMD.CONTENT_URI;
		ContentResolver resolverTo = getContentResolver();
		ContentValues cvTo = new ContentValues();
		// The empty string takes these rows out of the IS NULL count. With no trips, the next
		// onResume then sees ilBezSklad as 0 and can offer approval.
		cvTo.put("id_kursu2", "");
		cvTo.put("info_kurs", "brakkursu");
		int ileZaktualizowalem = resolverTo
				.update(uriTo, cvTo,
						"czyOk"
								+ "> 0"
								+ " AND " + "id_kursu2" + " IS NULL"
								+ " AND id_listy=" + nrlisty, null);
		finish();
		startActivity(getIntent());
		Toast.makeText(this, "Zaktualizowano posesji:" + Integer.toString(ileZaktualizowalem),
				Toast.LENGTH_SHORT).show();
	}

	/**
	 * Opens the weighing screen with the list number under the "nrlisty" key. onResume recounts
	 * when this screen returns.
	 */
	public void dodajKursClick(View v) {
		Intent i = new Intent(this, KursyDodajWazenie.class);
		i.putExtra("nrlisty", nrlisty);
		i.putExtra("completionDate", completionDate); // przekazanie
		startActivity(i);

	}

	/**
	 * Closes without writing anything.
	 */
	public void zakonczDzialanie(View v) {
		finish();
	}

}
