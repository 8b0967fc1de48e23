/*
 * Shows the summary screen for one collection list, checks it for consistency, lets the user
 * correct it, and confirms it. onCreate reads the list number and related values from the intent
 * extras. It then loads fraction colours, fraction names and car codes once, before refreshAdapter
 * first runs, because every adapter built later receives those arrays. refreshAdapter reads the
 * list's properties joined with their dump trips, builds one PrzesuwanaPosesja per row, and
 * records consistency errors in the shared errorsList. It then rebuilds the DynamicListView and
 * the summary. The click handlers write date, car or trip changes through the content provider and
 * call refreshAdapter again, and confirmRealization uses errorsList to decide whether confirmTrack
 * may run.
 */
package com.example.android.listviewdragginganimation;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import pl.welvilor.smieciarka.Cursors;
import pl.welvilor.smieciarka.KursyDodajWazenie;
import pl.welvilor.smieciarka.KursyEdytujWazenie;
import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.entities.PodsumowanieError;
import pl.welvilor.smieciarka.entities.PrzesuwanaPosesja;
import pl.welvilor.smieciarka.nowe.preferences.PreferencesUtils;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class ListViewDraggingAnimation extends ExtendedActivity {

	/**
	 * Helper used for every column read in this activity; values are always fetched by column
	 * name, never by index.
	 */
	private Cursors cursors = new Cursors();
	public String CzyZatwierdzono = "",
				  CzySegregowane = "";
	/**
	 * numerListy is the selection argument for nearly every route, property and dump-trip query
	 * and update below; it is set only from the intent extras in onCreate.
	 */
	String numerListy,
		   completionDate;
	
	/**
	 * The executing car code is forwarded unchanged to KursyDodajWazenie when a dump trip is
	 * added.
	 */
	private String kodsamWykonujacy="",
				   nrrejWykonujacy="";


	/**
	 * Filled once by setCarsArray in onCreate and offered as the choices of the change-car dialog;
	 * setCarsArray appends, so calling it again would list every car twice.
	 */
	private ArrayList<String> carsCodes = new ArrayList<String>();
	
	/**
	 * Replaced by a new adapter on every refreshAdapter call, so it never holds rows from an
	 * earlier reload.
	 */
	private StableArrayAdapter STadapter;

	/**
	 * Slot i holds the colour of the fraction whose kod_odpadu is i+1; a slot stays 0 (fully
	 * transparent) when that lookup fails.
	 */
	int fractionsColors[] = new int[5];
	/**
	 * Slots are filled from the first five fraction rows in _id order, which need not match the
	 * kod_odpadu order used for the colours.
	 */
	String fractionsNames[] = new String[5];

	// Przewijanie listy - zapamiętanie pozycji scrollowania
	public int positionIndex = 0, positionTop = 0;

	// Errory
	private ArrayList<PodsumowanieError> errorsList = new ArrayList<PodsumowanieError>();
	/**
	 * Position in errorsList of the error last navigated to; -1 means none yet. A refresh does not
	 * reset it, so gotoPreviousError clamps it.
	 */
	private int indexError = -1;

	/**
	 * Alpha prefix put in front of the six hex colour digits, so Color.parseColor receives an
	 * opaque #AARRGGBB value.
	 */
	private String topSmallsAlpha = "#ff";

	public boolean 	wasErrorsBefore = false;

	/**
	 * Order matters: the route row supplies the header text and title, and the fraction arrays
	 * must exist before refreshAdapter hands them to the adapter and list view.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_podsumowanie);

		// Pobieranie danych z intenta
		Bundle extras = getIntent().getExtras();
		// Without extras every field keeps its default and numerListy stays null for the queries
		// below.
		if (extras != null) {
			numerListy = extras.getString("numerListy");
			completionDate = extras.getString("completionDate");
			CzyZatwierdzono = extras.getString("CzyZatwierdzono");
			CzySegregowane = extras.getString("CzySegregowane");
			kodsamWykonujacy = extras.getString("kodsamWykonujacy");
			nrrejWykonujacy = extras.getString("nrrejWykonujacy");
		}

		// Pobieranie danych o liście
		ContentResolver cr = getContentResolver();
		Uri allTracks = ProviderMD.TrasyTableMetaData.CONTENT_URI;
		String mSelection = "nr_listy=?";
		String[] mSelectionArgs = { numerListy };
		String sortOrder = null;
		// Looks up the route row by list number; when several rows match, only the first is used
		// for region and due date.
		Cursor query = cr.query(allTracks, null, mSelection, mSelectionArgs,
				sortOrder);
		query.moveToFirst();
		String region = cursors.getStringFromCursor(
				query, "rejon");
		String datarealizacji = cursors.getStringFromCursor(
				query, "data_real");
		query.close();

		// Tekst detali nad listą
		TextView tvListaSzczegoly = (TextView) findViewById(R.id.tvListDetails);
		// Appends to whatever label text the layout already holds rather than replacing it.
		tvListaSzczegoly.setText(tvListaSzczegoly.getText() + numerListy
				+ " , do wykonania na dzień: " + datarealizacji);

		// Kolory i nazwy frakcji
		fractionsColors = fillColorsArray();
		fractionsNames = fillNamesArray();

		// Listy kodów samochodów
		setCarsArray();

		// Adapter
		refreshAdapter();

		// Ustawienia
		if (getActionBar() != null) {
			getActionBar().setDisplayHomeAsUpEnabled(true);
			getActionBar().setHomeButtonEnabled(true);
			getActionBar().setTitle("PODSUMOWANIE TRASY - Rejon:" + region);
		}

	}

	@Override
	public boolean onNavigateUp() {
		// To finish the activity
		finish();
		// finish() is called first so that going up always closes this screen, whatever the
		// default navigation does.
		return super.onNavigateUp();
	}

	@Override
	protected void onResume() {
		// Rebuilds the list whenever the screen returns, which is how edits made in
		// KursyDodajWazenie or KursyEdytujWazenie become visible; on first start the list is
		// loaded both here and in onCreate.
		super.onResume();
		
		refreshAdapter();
		
	}

	/**
	 * Reads every row of the cars table in provider order and appends its kod_sam to carsCodes.
	 */
	private void setCarsArray() {
		ContentResolver cr = getContentResolver();
		Uri allCars = ProviderMD.CarsTMD.CONTENT_URI;
		Cursor carsCur = cr.query(allCars, null, null, null, null);
		while (carsCur.moveToNext()) {
			String carCode = cursors.getStringFromCursor(carsCur,
					"kod_sam");
			carsCodes.add(carCode);
		}
		carsCur.close();
	}

	/**
	 * Looks up fraction codes "1" to "5" one by one; pobierzKolorWorka already returns 0 on its
	 * own failures, so a missing fraction yields a transparent slot rather than an exception.
	 */
	private int[] fillColorsArray() {
		int fractions[] = new int[5];
		try {
			fractions[0] = pobierzKolorWorka(topSmallsAlpha, "1");
			fractions[1] = pobierzKolorWorka(topSmallsAlpha, "2");
			fractions[2] = pobierzKolorWorka(topSmallsAlpha, "3");
			fractions[3] = pobierzKolorWorka(topSmallsAlpha, "4");
			fractions[4] = pobierzKolorWorka(topSmallsAlpha, "5");
		} catch (Exception e) {
		}
		return fractions;
	}

	/**
	 * Turns a colour stored as a decimal integer whose lowest byte is red into a colour int. For
	 * example, 255 gives red ff, green 00 and blue 00, so "#ffff0000" (opaque red); 65280 gives
	 * pure green. Input that cannot be parsed, such as null or text, returns 0.
	 */
	private int IntegerToRgb(String topSmallsAlpha, String stringColor) {

		try {
			int integerColor = Integer.parseInt(stringColor);

			// INNA TECHNIKA TŁUMACZENIA KOLORÓW!!!
			// Najmłodszy bajt to czerwony, najstarszy niebieski
			int REDColor = mod(integerColor, 256);
			int GREENColor = mod(integerColor / 256, 256);
			int BLUEColor = mod(integerColor / 256 / 256, 256);

			String textReds = Integer.toHexString(REDColor);
			String textGreens = Integer.toHexString(GREENColor);
			String textBlues = Integer.toHexString(BLUEColor);

			// Each channel is padded to two hex digits, e.g. 10 becomes "a" and then "0a"; without
			// padding the string would be too short for parseColor.
			if (textReds.length() < 2)
				textReds = "0" + textReds;
			if (textGreens.length() < 2)
				textGreens = "0" + textGreens;
			if (textBlues.length() < 2)
				textBlues = "0" + textBlues;

			// Builds alpha, red, green and blue in that order, which is the #AARRGGBB layout
			// Color.parseColor expects.
			return Color.parseColor(topSmallsAlpha + textReds + textGreens
					+ textBlues);

		} catch (Exception e) {
		}
		return 0;
	}

	/**
	 * The one argument is the alpha prefix and Value is the kod_odpadu to look up. The method
	 * reads kolor from the first matching fraction row and converts it with IntegerToRgb; a
	 * missing row or any other exception gives 0.
	 */
	private int pobierzKolorWorka(String one, String Value) {

		try {
			// Wczytanie danych o frakcji
			ContentResolver cr = getContentResolver();
			Uri alltopSmalls = ProviderMD.FrakcjeTMD.CONTENT_URI;
			String mSelection = "kod_odpadu= ?";
			String[] mSelectionArgs = { Value };
			String sortOrder = null;
			Cursor topSmall = cr.query(alltopSmalls, null, mSelection,
					mSelectionArgs, sortOrder);
			// Pobranie koloru
			topSmall.moveToFirst();
			String fractionColor = cursors.getStringFromCursor(topSmall,
					"kolor");

			topSmall.close();
			// Użycie koloru

			int newColor = IntegerToRgb(one, fractionColor);
			return newColor;

		} catch (Exception e) {
		}
		return 0;

	}

	/**
	 * Java's % keeps the sign of the dividend, so -3 % 256 is -3; adding y maps it to 253, always
	 * within 0..y-1 for positive y.
	 */
	private int mod(int x, int y) {
		int result = x % y;
		return result < 0 ? result + y : result;
	}

	/**
	 * Expects the fraction table to hold at least five rows; it reads exactly the first five in
	 * _id order into slots 0 to 4 without checking the moveToNext results.
	 */
	private String[] fillNamesArray() {
		String fractions[] = new String[5];

		// Wczytanie danych o frakcjach
		// Objekt ContentResolver
		ContentResolver cr = getContentResolver();
		// Wczytaj wszystkie dane o frakcjach
		Uri alltopSmalls = ProviderMD.FrakcjeTMD.CONTENT_URI;
		String[] mSelectionArgs = null;
		String mSelection = null;
		String sortOrder = "_id";
		// Wczytanie nazw
		Cursor topSmall = cr.query(alltopSmalls, null, mSelection,
				mSelectionArgs, sortOrder);

		topSmall.moveToFirst();
		fractions[0] = cursors.getStringFromCursor(topSmall,
				"nazwa");
		topSmall.moveToNext();
		fractions[1] = cursors.getStringFromCursor(topSmall,
				"nazwa");
		topSmall.moveToNext();
		fractions[2] = cursors.getStringFromCursor(topSmall,
				"nazwa");
		topSmall.moveToNext();
		fractions[3] = cursors.getStringFromCursor(topSmall,
				"nazwa");
		topSmall.moveToNext();
		fractions[4] = cursors.getStringFromCursor(topSmall,
				"nazwa");
		topSmall.close();
		return fractions;
	}

	/**
	 * Rebuilds everything shown on screen from the provider. As it walks the rows in cursor order,
	 * it compares each row with the one before through carried variables. czyBlad is the previous
	 * day, poprzedniKodSam the previous car, iloscKursowRzad the previous czy_sklad, and
	 * iloscPosesjiRzad the property rows since the last dump trip. Each error stores the
	 * zero-based row index. Afterwards the field errorsList is swapped, a new adapter is built,
	 * the scroll is restored and the summary is redrawn.
	 */
	public void refreshAdapter() {

		// Pobieranie danych z tabeli i tworzenie adaptera
		ContentResolver cr = getContentResolver();
		
		// Szukamy błędów
		String czyBlad = "", 
			   dzien = "",
			   kodSam = "",
			   poprzedniKodSam = "";
		// Local list that shadows the field; the checks fill it, and it replaces the field only
		// after the cursor is fully read.
		ArrayList<PodsumowanieError> errorsList = new ArrayList<PodsumowanieError>();
		// Dla każdej posesji z listy
		int indexer = -1,
			iloscPosesji = 0,
			iloscPosesjiRzad = 0,
			iloscKursowRzad = 0,
			typWorka=0;

		// Połączone zapytanie dla posesji i kursów, numer listy podawany jako argumenty
		Uri allGoodPlaces = ProviderMD.PosesjeTMD.CONTENT_URI_WITH_SKLAD;
		String poSelection = null;
		// The joined URI takes the list number once per placeholder in its internal query, so three
		// copies are passed here.
		String[] poSelectionArgs = { numerListy, numerListy, numerListy };
		String poOrderBy = null;

		// No sort order is given, so the row order produced by the joined URI is the order the
		// neighbour checks compare.
		Cursor liczniki = cr.query(allGoodPlaces, null,
				  poSelection,
				  poSelectionArgs, poOrderBy);

		ArrayList<PrzesuwanaPosesja> cheesesList = new ArrayList<PrzesuwanaPosesja>();

		// Czytanie przez posesje
		while (liczniki.moveToNext()) {
			// Zero-based index of the row about to be added to cheesesList; stored as the id of
			// any error found on this row.
			indexer++;
			PrzesuwanaPosesja cheesePrzesuwanaPosesja = new PrzesuwanaPosesja();
			
			// Czy kurs na składowisko
			cheesePrzesuwanaPosesja.setCzySklad(cursors.getIntFromCursor(liczniki, "czy_sklad"));
						
			// ID
			cheesePrzesuwanaPosesja.setPosesjeID(cursors.getStringFromCursor(liczniki, "_id"));
			
			// Kurs ID
			cheesePrzesuwanaPosesja.setKursID(cursors.getStringFromCursor(liczniki, "id_kursu2"));
			
			// godzina wykonania
			cheesePrzesuwanaPosesja.setGodzWyk(cursors.getStringFromCursor(liczniki, "godz_wyk"));
			
			// miasto, ulica, nr
			cheesePrzesuwanaPosesja.setMiasto(cursors.getStringFromCursor(liczniki, "miasto"));
			cheesePrzesuwanaPosesja.setUlica(cursors.getStringFromCursor(liczniki, "ulica"));
			cheesePrzesuwanaPosesja.setNrDomu(cursors.getStringFromCursor(liczniki, "nr"));
						
			// Ilosc zabranych
			cheesePrzesuwanaPosesja.setIlZabr(cursors.getStringFromCursor(liczniki, "ilosc_zabranych"));
			
			// Typ zabranego pojemnika
			cheesePrzesuwanaPosesja.setTyPojZab(cursors.getStringFromCursor(liczniki, "typ_pojemnika"));
			
			// pojemnosc zabranego pojemnika
			cheesePrzesuwanaPosesja.setPojemZab(cursors.getStringFromCursor(liczniki, "pojemnosc"));
			
			// ilosc zabranych w poszczegolnych workach 
			cheesePrzesuwanaPosesja.setIlZabW1(cursors.getStringFromCursor(liczniki, "ilosc_zabr_work1"));
			cheesePrzesuwanaPosesja.setIlZabW2(cursors.getStringFromCursor(liczniki, "ilosc_zabr_work2"));
			cheesePrzesuwanaPosesja.setIlZabW3(cursors.getStringFromCursor(liczniki, "ilosc_zabr_work3"));
			cheesePrzesuwanaPosesja.setIlZabW4(cursors.getStringFromCursor(liczniki, "ilosc_zabr_work4"));
			cheesePrzesuwanaPosesja.setIlZabW5(cursors.getStringFromCursor(liczniki, "ilosc_zabr_work5"));

			// Kod samochodu
			cheesePrzesuwanaPosesja.setKodSam(cursors.getStringFromCursor(liczniki, "kod_sam"));
			
			// Czy wykonane
			cheesePrzesuwanaPosesja.setCzyOk(cursors.getIntFromCursor(liczniki, "czyOk"));
			
			// Numer posesji
			cheesePrzesuwanaPosesja.setIlPos(cursors.getIntFromCursor(liczniki, "nr"));
			
			// Szukanie błędów ------------------------------------------------

			// Błąd 2 dni w realizacji *********************************************************************************
			// Przycinanie
			if (cheesePrzesuwanaPosesja.getGodzWyk().length() > 9)
				dzien = cheesePrzesuwanaPosesja.getGodzWyk().substring(0, 10);
			else
				dzien = cheesePrzesuwanaPosesja.getGodzWyk();

			// Type 1 fires on the first row of each new day, not on every row of that day. The day
			// is the first ten characters of godz_wyk (the MM/dd/yyyy part). Days A, A, B, B flag
			// only the third row. The first row is skipped through iloscPosesji, and a "9999" day
			// is never flagged, though it still becomes the previous day for the next row.
			if (!dzien.equals("9999") && !dzien.equals(czyBlad) && iloscPosesji > 0) {
				cheesePrzesuwanaPosesja.setCzyDwaDni("dwa dni");
				PodsumowanieError postojBlad = new PodsumowanieError();
				postojBlad.setId(indexer);
				postojBlad.setType(1);
				postojBlad.setMessage("Niezgodne daty\n");
				errorsList.add(postojBlad);
			} else
				cheesePrzesuwanaPosesja.setCzyDwaDni("jeden dzień");

			// Błąd 2 samochody w realizacji *********************************************************************************
			kodSam = cheesePrzesuwanaPosesja.getKodSam();
			// Type 2 fires when the car differs from the previous row's car. An empty code is
			// never flagged but still becomes the previous value, so cars X, "", X flag the third
			// row.
			if (!kodSam.equals("") && !kodSam.equals(poprzedniKodSam) && iloscPosesji > 0) {
				cheesePrzesuwanaPosesja.setCzyDwaSamochody("dwa samochody");
				PodsumowanieError postojBlad = new PodsumowanieError();
				postojBlad.setId(indexer);
				postojBlad.setType(2);
				postojBlad.setMessage("Kilka samochodów\n");
				errorsList.add(postojBlad);
			} else
				cheesePrzesuwanaPosesja.setCzyDwaSamochody("jeden samochod");

			// Błąd brakujący kurs
			if (cheesePrzesuwanaPosesja.getKursID().equals("")
					&& cheesePrzesuwanaPosesja.getCzyOk() == 1) {
				// Type 3: a row marked done (czyOk 1) that has no dump-trip id; the summary
				// reports it as a property without a dump trip.
				PodsumowanieError postojBlad = new PodsumowanieError();
				postojBlad.setId(indexer);
				postojBlad.setType(3);
				postojBlad.setMessage("Brak kursu\n");
				errorsList.add(postojBlad);
			} else if ( // Bład jak nie może być kurs
					!cheesePrzesuwanaPosesja.getKursID().equals("")
							&& cheesePrzesuwanaPosesja.getCzyOk() == 0
							&& cheesePrzesuwanaPosesja.getCzySklad() == 0) {
				// Type 6: a property row (czy_sklad 0) that has a trip id but is not marked done.
				PodsumowanieError postojBlad = new PodsumowanieError();
				postojBlad.setId(indexer);
				postojBlad.setType(6);
				postojBlad.setMessage("Posesje z kursem ale bez realizacji\n");
				errorsList.add(postojBlad);
			}

			// Błąd 2 kursy pod rzad *********************************************************************************
			typWorka = cheesePrzesuwanaPosesja.getCzySklad();
			// iloscKursowRzad holds the previous row's czy_sklad (0 before the first row), so type
			// 4 fires on the second of two adjacent dump-trip rows.
			if (typWorka == 1 && typWorka == iloscKursowRzad) {
				if (iloscPosesji > 0) {
					PodsumowanieError postojBlad = new PodsumowanieError();
					postojBlad.setId(indexer);
					postojBlad.setType(4);
					postojBlad.setMessage("Kursy pod rząd\n");
					errorsList.add(postojBlad);
				}
			}

			// Bład pusty kurs *********************************************************************************
			if (cheesePrzesuwanaPosesja.getCzySklad() == 0) {
				// Counts property rows since the last dump trip; a dump-trip row then checks and
				// resets this count.
				iloscPosesjiRzad++;
			} else {
				// Type 5 marks a dump trip with no property before it since the list start or the
				// previous dump trip. For trip, prop, trip, trip, the first row gets type 5, and
				// the last gets both type 5 and type 4.
				if (iloscPosesjiRzad == 0) {
					// Tworzenie i dodawanie posesji do listy błędów
					PodsumowanieError postojBlad = new PodsumowanieError();
					postojBlad.setId(indexer);
					postojBlad.setType(5);
					postojBlad.setMessage("Kurs bez przypisanych posesji\n");
					errorsList.add(postojBlad);
				}
				iloscPosesjiRzad = 0;
			}

			// Dodanie pozycji do listy ------------------------------------
			cheesesList.add(cheesePrzesuwanaPosesja);

			// Counts every row, dump trips included; the checks use it only to tell the first row
			// apart.
			iloscPosesji++;

			// Zapamiętanie samochodu i dnia poprzedniej pozycji
			poprzedniKodSam = kodSam;
			czyBlad = dzien;

			// Zapamiętanie typu poprzedniej pozycji
			iloscKursowRzad = typWorka;

		}
		liczniki.close();

		// ZAKTUALIZOWANIE LISTY DLA PRZEWIJANIA DO ERRORA
		this.errorsList.clear();
		this.errorsList = errorsList;

		// A new adapter each time, given the same colour and name arrays that onCreate filled.
		STadapter = new StableArrayAdapter(this, R.layout.text_view, cheesesList, fractionsColors, fractionsNames);
		DynamicListView listView = (DynamicListView) findViewById(R.id.listview);
		
		// The list view gets its own reference to cheesesList, which showListInOrder later reads
		// as mCheeseList.
		listView.setFractionColorsAndNames(fractionsColors, fractionsNames);
		listView.setNumerListy(numerListy);
		listView.setCheeseList(cheesesList);
		listView.setAdapter(STadapter);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		// The saved scroll position is restored only on API 21 and later; on older versions the
		// rebuilt list starts at the top.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			listView.setSelectionFromTop(positionIndex, positionTop);

		// Must follow the field swap above, because showSummary reads this.errorsList.
		showSummary();

	}

	/**
	 * Builds the summary text: the total first, then a line per non-zero error type in the order
	 * 6, 5, 4, 3, 1, 2, each with a Polish plural word. The button turns green with no errors, and
	 * red when any type 3 or 6 error exists or type 1 or type 2 occurs more than once. Otherwise
	 * it is yellow; for example, one type 1 error and one type 4 error give yellow. These are the
	 * same tests confirmRealization uses.
	 */
	private void showSummary() {
		Button bConfirm = (Button) findViewById(R.id.btConfirm);
		TextView tvSummary = (TextView) findViewById(R.id.tvSummary);
		String SummaryText = "";

		if (errorsList.size() > 0) {
			SummaryText = "Ilość błędów:" + Integer.toString(errorsList.size());

			int iloscBledow;
			
			iloscBledow = getErrorCount(6);
			if (iloscBledow > 0) SummaryText = SummaryText + "\nPosesje z kursem ale bez realizacji:" + Integer.toString(iloscBledow) + " " + getPolishBledy(iloscBledow);
			
			iloscBledow = getErrorCount(5);
			if (iloscBledow > 0) SummaryText = SummaryText + "\nKurs bez przypisanych posesji:" + Integer.toString(iloscBledow) + " " + getPolishBledy(iloscBledow);
			
			iloscBledow = getErrorCount(4);
			if (iloscBledow > 0) SummaryText = SummaryText + "\nKursy pod rząd:" + Integer.toString(iloscBledow) + " " + getPolishBledy(iloscBledow);
			
			iloscBledow = getErrorCount(3);
			if (iloscBledow > 0) SummaryText = SummaryText + "\nPosesje bez kursu na składowisko:" + Integer.toString(iloscBledow) + " " + getPolishBledy(iloscBledow);
			
			iloscBledow = getErrorCount(1);
			if (iloscBledow > 0) SummaryText = SummaryText + "\nNiezgodne daty:" + Integer.toString(iloscBledow) + " " + getPolishBledy(iloscBledow);
			
			iloscBledow = getErrorCount(2);
			if (iloscBledow > 0) SummaryText = SummaryText + "\nKilka samochodów:" + Integer.toString(iloscBledow) + " " + getPolishBledy(iloscBledow);
			
			if (checkIfNoCriticalErrors()) {
				if (!checkIfMoreErrors())
					bConfirm.setBackgroundResource(R.drawable.plain_yellow);
				else
					bConfirm.setBackgroundResource(R.drawable.plain_red);
			}
			else
				bConfirm.setBackgroundResource(R.drawable.plain_red);
			
		} else {
			SummaryText = "Świetnie! Trasa wykonana bezbłędnie ;)";
			bConfirm.setBackgroundResource(R.drawable.plain_green);
		}
		tvSummary.setText(SummaryText);

	}

	/**
	 * Steps to the next entry of errorsList and calls setSelection with its stored row index minus
	 * one; once the last error is reached, further calls do nothing.
	 */
	public void gotoNextError(View v) {
		DynamicListView listView = (DynamicListView) findViewById(R.id.listview);
		// gotoNextError

		if (indexError < errorsList.size() - 1) {
			listView.setSelection(errorsList.get(indexError + 1).getId() - 1);
			indexError++;
		}

	}

	/**
	 * First clamps indexError to the list size, since a refresh may have shortened errorsList,
	 * then steps back. With 3 errors and indexError 5, it clamps to 3, selects error 2 and leaves
	 * indexError at 2; at 0 or -1 nothing happens.
	 */
	public void gotoPreviousError(View v) {
		DynamicListView listView = (DynamicListView) findViewById(R.id.listview);
		// gotoPreviousError
		if (indexError > errorsList.size())
			indexError = errorsList.size();
		if (indexError > 0) {
			listView.setSelection(errorsList.get(indexError - 1).getId() - 1);
			indexError--;
		}
	}

	// Usunięcie kursu na składowisko
	public void usunKursNaSkladowiskoClick(View v) {
		// The button tag carries the dump trip's uniq_id. The trip is deleted first, then the
		// properties pointing at it are detached, then the list is rebuilt so both changes are
		// checked together.
		final String idKursu = v.getTag().toString();
		usunKurs(idKursu);
		updatePosesjeIdKursu(idKursu);
		refreshAdapter();
	}

	/**
	 * Deletes every dump-trip row whose uniq_id equals the given id.
	 */
	private void usunKurs(String idKursu) {
		ContentResolver cr = getContentResolver();
		Uri u = ProviderMD.KursySkladTMD.CONTENT_URI;
		String mSelection = "uniq_id = ?";
		cr.delete(u, mSelection, new String[] { idKursu });
	}

	/**
	 * Sets id_kursu2 to NULL on every property that referenced the trip; the returned row count is
	 * ignored by the caller.
	 */
	private int updatePosesjeIdKursu(String idKursu) {
		int itemsUpdated = 0;
		ContentResolver cr = getContentResolver();
		Uri allPlaces = ProviderMD.PosesjeTMD.CONTENT_URI;
		ContentValues values = new ContentValues();

		values.putNull("id_kursu2");
		String mSelection = "id_kursu2=?";
		itemsUpdated = cr.update(allPlaces, values, mSelection, new String[] { idKursu });

		return itemsUpdated;
	}

	// Edycja kursu na składowisko

	public void edytujKursNaSkladowiskoClick(View v) {

		// Opens the weighing editor for the dump trip named in the tag; changes appear when
		// onResume refreshes the list.
		final String idKursu = v.getTag().toString();

		Intent KursyEdytujWazenieIntent = new Intent(this,
				KursyEdytujWazenie.class);
		KursyEdytujWazenieIntent.putExtra("idKursu", idKursu);
		startActivity(KursyEdytujWazenieIntent);
	}

	// Dodanie kursu na składowisko
	public void dodajKursNaSkladowiskoClick(View v) {
		// The list number is sent under the key "nrlisty", while this activity itself reads
		// "numerListy".
		Intent KursyDodajWazenieIntent = new Intent(this,
				KursyDodajWazenie.class);
		KursyDodajWazenieIntent.putExtra("nrlisty", numerListy);
		KursyDodajWazenieIntent.putExtra("completionDate", completionDate);
		KursyDodajWazenieIntent.putExtra("kodsamWykonujacy", kodsamWykonujacy);
		startActivity(KursyDodajWazenieIntent);
	}

	/**
	 * The tag has the form prefix#tripId. For a dump-trip row the prefix is "sklad" plus the
	 * uniq_id, and the picker starts at that trip's godzina. For a property row the prefix is the
	 * row's date text. Both sources are read as MM/dd/yyyy: characters 0-2 give the month, 3-5 the
	 * day and 6-10 the year. The month is lowered by one because DatePickerDialog months are
	 * zero-based.
	 */
	public void zmienDateRealizacjiClick(View v) {
		// Pierwsze dane

		Calendar cal = Calendar.getInstance();
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);

		final String btTag = v.getTag().toString();
		// A limit of -1 keeps trailing empty parts, so "x#" still splits into "x" and "" and index
		// 1 exists.
		final String tylkoTag = btTag.split("#", -1)[0];
		
		if (checkIfSkladowanie(tylkoTag)){
			
			// Drops the five-character "sklad" prefix to leave the trip's uniq_id.
			final String uniqCode = tylkoTag.substring(5, tylkoTag.length());
			ContentResolver cr = getContentResolver();

			Uri u = ProviderMD.KursySkladTMD.CONTENT_URI;
			String mSelection = "uniq_id=?";
			String[] mSelectionArgs = { uniqCode };
			String sortOrder = null;

			Cursor query = cr.query(u, null, mSelection, mSelectionArgs, sortOrder);
			query.moveToFirst();
			String kursDate = cursors.getStringFromCursor(query, "godzina");
			query.close();
			
			day = Integer.parseInt(kursDate.substring(3,5));
			month = Integer.parseInt(kursDate.substring(0,2)) - 1;
			year = Integer.parseInt(kursDate.substring(6,10));
			
		}
		else{
			
			day = Integer.parseInt(btTag.substring(3,5));
			month = Integer.parseInt(btTag.substring(0,2)) - 1;
			year = Integer.parseInt(btTag.substring(6,10));
			
		}

		
		// Logika zmiany czasu
		DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

			// when dialog box is closed, below method will be called.
			public void onDateSet(DatePicker view, int selectedYear,
					int selectedMonth, int selectedDay) {
				String year = Integer.toString(selectedYear);
				// selectedMonth is zero-based, so 2 becomes "03"; day 7 becomes "07". The result
				// carries only MM/dd/yyyy, with no time part.
				String month = Integer.toString(selectedMonth + 1);
				if (month.length() == 1)
					month = "0" + month;
				String day = Integer.toString(selectedDay);
				if (day.length() == 1)
					day = "0" + day;
				String dateMessage = month + "/" + day + "/" + year;
				changeDate(btTag,dateMessage);
			}
		};

		// Komponent dla pokazania listy
		DatePickerDialog dpDialog = new DatePickerDialog(this,
				datePickerListener, year, month, day);

		dpDialog.show();

	}
	
	/**
	 * Writes the picked date back. A dump trip gets its godzina updated by uniq_id. For
	 * properties, every row of this list and trip whose godz_wyk starts with the old date is
	 * updated, so a whole day of one trip moves at once. The list is then rebuilt and checked
	 * again.
	 */
	private void changeDate(String btTag, String date) {
		Toast.makeText(this, btTag, Toast.LENGTH_SHORT).show();
		
		// Operacje na bazie danych, nie próbuj tego czytać!
		String tylkoTag = btTag.split("#", -1)[0];
		// Index 1 exists only when the tag contains '#'; an empty trip id arrives as "".
		final String tylkoIdKursu = btTag.split("#", -1)[1];
		if (checkIfSkladowanie(tylkoTag)){
			
			final String uniqCode = tylkoTag.substring(5, tylkoTag.length());
			ContentResolver cr = getContentResolver();
			String mSelection;
			int ile_rekordów = 0;
			Uri allDumps = ProviderMD.KursySkladTMD.CONTENT_URI;
			mSelection = "uniq_id=?";

			ContentValues values = new ContentValues();
			values.put("godzina", date);
			ile_rekordów = cr.update(allDumps, values, mSelection,
					new String[] { uniqCode });
			if (ile_rekordów > 0) Toast.makeText(
					this,
					"Zmiana godziny kursu:"
							+ uniqCode,
					Toast.LENGTH_SHORT).show();
			else Toast.makeText(this, "Błąd. Nie zapisano godziny kursu.", Toast.LENGTH_SHORT).show();
			
		}
		else {
			// Trimmed to ten characters so it compares against substr(godz_wyk,1,10) in the
			// selection below.
			if (tylkoTag.length() > 10)
				tylkoTag = tylkoTag.substring(0, 10);
				
			// Pobranie danych z tabeli i tworzenie adaptera
			ContentResolver cr = getContentResolver();
			String mSelection;
			int ile_rekordów = 0;
			Uri allPlaces = ProviderMD.PosesjeTMD.CONTENT_URI;
			mSelection = "substr(godz_wyk,1,10) =? ";
			mSelection += "AND id_kursu2=? AND id_listy =?";

			ContentValues values = new ContentValues();
			values.put("godz_wyk", date);
			ile_rekordów = cr.update(allPlaces, values, mSelection,
					new String[] { tylkoTag, tylkoIdKursu, numerListy });
			if (ile_rekordów > 0) Toast.makeText(
					this,
					"Zmiana godziny:"
							+ tylkoTag,
					Toast.LENGTH_SHORT).show();
			else Toast.makeText(this, "Błąd. Nie zapisano godziny." + tylkoTag, Toast.LENGTH_SHORT).show();

				
		}
		refreshAdapter();

	}

	/**
	 * The tag has the form prefix#tripId; for a dump-trip row the text after "sklad" is taken as
	 * the current car. Picking a car opens a second confirmation dialog. Its OK changes the dump
	 * trip's car when the tag starts with "sklad", otherwise the cars of the matching properties.
	 */
	public void zmienSamochodRealizacjiClick(View v) {
		final String btTag = v.getTag().toString();	
		final String tylkoTag = btTag.split("#", -1)[0];
		final String car;
		if (checkIfSkladowanie(tylkoTag))
			car = tylkoTag.substring(5);
		else
			car = tylkoTag;
			
		final String idKursu = btTag.split("#", -1)[1];
		Toast.makeText(this, "car:" + car, Toast.LENGTH_SHORT).show();
		Toast.makeText(this, "idk:" + idKursu, Toast.LENGTH_SHORT).show();

		// Logika zmiany samochodu
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setIcon(R.drawable.ic_launcher);
		builder.setTitle("Wybierz samochód");

		final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				ListViewDraggingAnimation.this,
				android.R.layout.select_dialog_singlechoice);
		// The choices are the car codes read once in onCreate, in provider order.
		for (int i = 0; i < carsCodes.size(); i++)
			arrayAdapter.add(carsCodes.get(i));

		builder.setNegativeButton("Anuluj",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		// Pobierz samochód
		builder.setAdapter(arrayAdapter,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, final int which) {
						final String strName = arrayAdapter.getItem(which);
						AlertDialog.Builder builderInner = new AlertDialog.Builder(
								ListViewDraggingAnimation.this);
						builderInner.setMessage("Zamieniasz samochód " + car
								+ " na samochód " + strName);
						builderInner.setTitle("ZMIANA SAMOCHODU");
						builderInner.setPositiveButton("Ok",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										if (checkIfSkladowanie(btTag))
											changeCarDump(idKursu,strName);
										else
											changeCar(car,idKursu,strName);
									}
								});
						builderInner.setNegativeButton("Anuluj",
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								});
						builderInner.show();

					}
				});
		builder.show();
	}
	
	/**
	 * Replaces the old car code with car2 on the list's properties. With a trip id, only that
	 * trip's properties change; with an empty id, every property of the list that used the old car
	 * is reassigned.
	 */
	private void changeCar(String car,String idKursu, String car2){
		
		// Operacje w bazie danych
		ContentResolver cr = getContentResolver();
		String mmSelection, mSelection;
		int ile_rekordów = 0;

		Uri allPlaces = ProviderMD.PosesjeTMD.CONTENT_URI;
		mmSelection = "kod_sam=? AND id_kursu2 =? AND id_listy =?";
		mSelection = (idKursu.isEmpty() ? "kod_sam=? AND id_listy =?" : mmSelection);
		String[] mSelectionArgs = (idKursu.isEmpty()
				? new String[] { car, numerListy }
				: new String[] { car, idKursu, numerListy });

		ContentValues values = new ContentValues();
		values.put("kod_sam", car2);

		ile_rekordów = cr.update(allPlaces, values,
				mSelection, mSelectionArgs);
		if (ile_rekordów > 0)Toast.makeText(
				this,
				"Zmiana godziny:" + car,
				Toast.LENGTH_SHORT).show();
		else Toast.makeText(this, "Błąd. Nie zapisano godziny."+car, Toast.LENGTH_SHORT).show();

		refreshAdapter();
		
	}
	
	/**
	 * idkursu is used as the dump trip's uniq_id; only the kod_sam of that trip row changes before
	 * the list is rebuilt.
	 */
	private void changeCarDump(String idkursu,String car){
		
		final String uniqCode = idkursu;
		ContentResolver cr = getContentResolver();
		String mSelection;
		int ile_rekordów = 0;
		Uri allDumps = ProviderMD.KursySkladTMD.CONTENT_URI;
		mSelection = "uniq_id=?";

		ContentValues values = new ContentValues();
		values.put("kod_sam", car);
		ile_rekordów = cr.update(allDumps, values, mSelection,
				new String[] { uniqCode });
		if (ile_rekordów > 0) Toast.makeText(
				this,
				"Zmiana samochodu:"
						+ car,
				Toast.LENGTH_SHORT).show();
		else Toast.makeText(this, "Błąd. Nie zmieniono samochodu."+car, Toast.LENGTH_SHORT).show();

		refreshAdapter();
		
	}

	
	/**
	 * First shows a toast listing the list view's current rows as propertyId-tripId, one per line.
	 * It then reloads the rows with only id, trip, time and street, using the listview_przesuwanie
	 * row layout. No checks run and errorsList is left as it was; the next refreshAdapter restores
	 * the normal view.
	 */
	public void showListInOrder(View v) {

		DynamicListView listView = (DynamicListView) findViewById(R.id.listview);
		String showList = "";
		for (int i = 0; i < listView.mCheeseList.size(); i++)
			showList += listView.mCheeseList.get(i).getPosesjeID() + "-"
					+ listView.mCheeseList.get(i).getKursID() + "\n";
		Toast.makeText(this, showList, Toast.LENGTH_LONG).show();

		// Pobieranie danych z tabeli i tworzenie adaptera
		ArrayList<PrzesuwanaPosesja> cheesesList = new ArrayList<PrzesuwanaPosesja>();
		
		// Połączone zapytanie dla posesji i kursów, numer listy podawany jako argumenty
		Uri allGoodPlaces = ProviderMD.PosesjeTMD.CONTENT_URI_WITH_SKLAD;

		String poSelection = null;
		String[] poSelectionArgs = { numerListy, numerListy, numerListy };
		String poOrderBy = null;

		Cursor query = getContentResolver().query(allGoodPlaces, null,
				  poSelection,
				  poSelectionArgs, poOrderBy);

		while (query.moveToNext()) {
			PrzesuwanaPosesja cheesezPrzesuwanaPosesji = new PrzesuwanaPosesja();
			// Parę danych
			cheesezPrzesuwanaPosesji.setPosesjeID(cursors.getStringFromCursor(
					query, "_id"));
			cheesezPrzesuwanaPosesji.setKursID(cursors.getStringFromCursor(
					query, "id_kursu2"));
			cheesezPrzesuwanaPosesji.setGodzWyk(cursors.getStringFromCursor(
					query, "godz_wyk"));
			cheesezPrzesuwanaPosesji.setUlica(cursors.getStringFromCursor(
					query, "ulica"));
			cheesesList.add(cheesezPrzesuwanaPosesji);

		}
		query.close();
		listView.setCheeseList(cheesesList);
		listView.setAdapter(new StableArrayAdapter(this,
				R.layout.listview_przesuwanie, cheesesList, fractionsColors,
				fractionsNames));
	}
	
	/**
	 * True only when the tag's first five characters are "sklad"; shorter or null tags throw
	 * inside the try and give false.
	 */
	private boolean checkIfSkladowanie(String btTag){
		
		try{
			String sklad =  btTag.substring(0, 5); 
			if (sklad.equals("sklad")) return true;
		} 
		catch (Exception e){
		}
		return false;
	}

	/**
	 * Decides how confirmation proceeds. Any type 3 or 6 error, or more than one type 1 or type 2
	 * error, shows the blocking dialog, whose only way forward is the administrator password. With
	 * no errors the route is confirmed at once. Otherwise the date and car dialogs below may both
	 * open. When only type 4 or type 5 errors exist, neither dialog opens and nothing happens.
	 */
	public void confirmRealization(View v) {
		// Czy są błędy
		if (checkIfNoCriticalErrors()){ // sprawdź czy nie ma blokujących błędów
			if (checkIfMoreErrors()){ // sprawdź czy messagebox
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(
						"Nie można zatwierdzić trasy, która ma zbyt dużo błędów!\nPopraw błędy i spróbuj zatwierdzić trasę ponownie.")
				       .setTitle("ZA DUŻO BŁĘDÓW! NIE MOŻNA ZATWIERDZIĆ TEJ TRASY!");
				        
				
				// OK
				builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();					
					}
				});
				// Zatwierdzenie jako administrator
				builder.setNegativeButton("Zatwierdź jako Administrator",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();	
								showPasswordPrompt();
						}
				});

				builder.show();
			}
			else{ 	// nie messagebox
					if (checkIfNoErrors()){ // czy są jakiekolwiek błędy?
						confirmTrack();
					}
					else{ // czy są błędy?
						// Błąd. Dwa dni realizacji
						
							if (getErrorCount(1)>0){
							// A single date change must be acknowledged; the acknowledgement is
							// recorded in info_dates, and confirmation follows here only when no
							// car error also needs a reason.
							AlertDialog.Builder builder = new AlertDialog.Builder(this);
							builder.setMessage("Potwierdzam wykonanie trasy w 2 dni.\nInformacje o niewykonaniu trasy według planu zostaną przesłane do dyspozytora.");
							builder.setTitle("WYMAGANE POTWIERDZENIE!:");
			
							// Ok
							builder.setPositiveButton("Potwierdzam",
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											updateTrackInfo("info_dates","Potwierdzone kilka dni");
											if (getErrorCount(2)<=0) confirmTrack(); // confirm
										}
									});
	
							// Anuluj
							builder.setNegativeButton("Anuluj",
									new DialogInterface.OnClickListener() {			
										@Override
										public void onClick(DialogInterface dialog, int which) {
											dialog.dismiss();
										}
									});
			
							builder.show();
							}
				
						// Błąd. Dwa samochody
						if (getErrorCount(2)>0){
							
							// A single car change needs a reason; the chosen reason text is stored
							// in info_cars, and confirmTrack runs after the second OK.
							AlertDialog.Builder builder = new AlertDialog.Builder(this);

							builder.setIcon(R.drawable.ic_launcher);
							builder.setTitle("Podaj powód wykonania trasy dwoma samochodami:");

							final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
									ListViewDraggingAnimation.this,
									android.R.layout.select_dialog_singlechoice);
							arrayAdapter.add("Samochód główny ulegę awarii");
							arrayAdapter.add("Część trasy była wykonana przez inny samochód, który nie ma tabletu");
							arrayAdapter.add("Pomyliło mi się ale nie wiem jak to zmienić");

							// Anuluj
							builder.setNegativeButton("Anuluj",
											new DialogInterface.OnClickListener() {
												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});

							// Wybór
							builder.setAdapter(arrayAdapter,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												final int which) {
											final String strName = arrayAdapter.getItem(which);
											AlertDialog.Builder builderInner = new AlertDialog.Builder(
													ListViewDraggingAnimation.this);
											builderInner.setMessage(
													strName);
											builderInner.setTitle(
													"Wykonałeś trasę dwoma samochodami ponieważ:");

											// Tak tak
											builderInner
													.setPositiveButton(
															"Ok",
															new DialogInterface.OnClickListener() {
																@Override
																public void onClick(
																		DialogInterface dialog,
																		int which) {
																	updateTrackInfo("info_cars",strName);
																		confirmTrack();
																}
															});

											// Nie nie
											builderInner.setNegativeButton(
													"Anuluj",
													new DialogInterface.OnClickListener() {
														@Override
														public void onClick(
																DialogInterface dialog2,
																int which2) {
															dialog2.dismiss();
														}
													});
											builderInner.show();
										}
									});
							builder.show();

						}
					}
				}
		}
		else{
			
				// Critical errors present: the same blocking dialog as above, with the
				// administrator route as the only way to confirm.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage(
						"Nie można zatwierdzić trasy, która ma zbyt dużo błędów!\nPopraw błędy i spróbuj zatwierdzić trasę ponownie.")
				       .setTitle("ZA DUŻO BŁĘDÓW! NIE MOŻNA ZATWIERDZIĆ TEJ TRASY!");
				        
				
				// OK
				builder.setPositiveButton("OK",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();					
					}
				});
				// Zatwierdzenie jako administrator
				builder.setNegativeButton("Zatwierdź jako Administrator",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();	
								showPasswordPrompt();
						}
				});

				builder.show();
			
		}
	}

	/**
	 * Marks the route row as confirmed through the zatwierdz column. When a row was updated and
	 * the send-after-confirm preference is on, it also broadcasts a send request. The activity
	 * finishes whether or not the update matched a row; if an exception is thrown, it stays open
	 * and nothing is shown.
	 */
	public void confirmTrack() {

		try {
			try {
				Uri allTracks = ProviderMD.TrasyTableMetaData.CONTENT_URI;
				String mSelection = "nr_listy = ?";
				String[] mSelectionArgs = { numerListy };
				ContentResolver cr = getContentResolver();
				ContentValues values = new ContentValues();
				values.put("zatwierdz", "zatwierdzono");

				int updateCount = cr.update(allTracks, values, mSelection,
						mSelectionArgs);

				if (updateCount > 0) {
					Toast.makeText(this, "OK. Trasa zatwierdzona.",
							Toast.LENGTH_SHORT).show();

					if (PreferencesUtils.pref_wyslij_po_zatwierdzeniu(ListViewDraggingAnimation.this)) {

						wyslijWybranaTrase(numerListy);
						Toast.makeText(this, "Wysyłanie rozpoczęte.",Toast.LENGTH_SHORT).show();	
					
					}

				} else
					Toast.makeText(this, "BLĄD! Trasa NIEzatwierdzona.",
							Toast.LENGTH_SHORT).show();
				
				finish();
			} catch (Exception e) {
			}

		} catch (Exception e) {
		}
	}
	
	private void wyslijWybranaTrase(String nrListy) {
		// Local broadcast, so only receivers registered with LocalBroadcastManager in this process
		// receive the list number.
		Intent intent = new Intent("wysylanieDoRUOM-wyslij-trase");
		// Podaj więcej danych
        intent.putExtra("nrListy", nrListy);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
	}

	/**
	 * The dialog cannot be dismissed by back or outside taps. Text matching pass records
	 * info_dumps and confirms the route, a mismatch reopens the same prompt, and Cancel closes the
	 * whole activity.
	 */
	public void showPasswordPrompt() {

		final EditText input = new EditText(this);

		new AlertDialog.Builder(this)
				.setCancelable(false)
				.setTitle("Logowanie")
				.setMessage("Podaj hasło:")
				.setView(input)
				.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// HASŁO
						String pass = "ADMIN_PASSWORD";

						if (input.getText().toString().equals(pass)) {
							updateTrackInfo("info_dumps","Zatwierdzone przez administratora");
							 confirmTrack();
						}
						else showPasswordPrompt();
					}
				})
				.setNegativeButton("Anuluj",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,	int which) {
								finish();
							}
						})
								.show();
	}
	
	/**
	 * infoType names the route column to write; the value goes to the route row of the current
	 * list.
	 */
	private void updateTrackInfo(String infoType, String infoByWhat){
		
		ContentResolver cr = getContentResolver();
		ContentValues values = new ContentValues ();
		values.put(infoType, infoByWhat);
		String mSelection = "nr_listy=?";

		cr.update(ProviderMD.TrasyTableMetaData.CONTENT_URI,values, mSelection, new String[] { numerListy });
	}
	
	/**
	 * True when type 1 or type 2 errors occur more than once, e.g. two date changes; one of each
	 * stays false.
	 */
	private boolean checkIfMoreErrors(){
		return (getErrorCount(1) > 1 || getErrorCount(2) > 1);
	}
	
	private boolean checkIfNoErrors(){
		return  (errorsList.size()==0);
	}
	
	/**
	 * Types 3 and 6 are the ones that block normal confirmation.
	 */
	private boolean checkIfNoCriticalErrors(){
		return  (getErrorCount(3) + getErrorCount(6)) == 0;
	}
	
	/**
	 * Linear count over the current errorsList; returns 0 for a type that never occurs.
	 */
	private int getErrorCount(int errorType){
		int counter = 0;
		ArrayList<PodsumowanieError> listaBledow = this.errorsList;
		int i;
		for (i=0;i<listaBledow.size();i++){
			if (listaBledow.get(i).getType() == errorType) counter++;
		}
		
		return counter;
	}

	/**
	 * Marks every property of the list that is not yet done as done with zero containers taken. In
	 * kolej1 order, each row copies time, car, registration and trip from the latest done property
	 * on the same city and street. When there is none, it copies from the latest done property of
	 * the whole list. All rows get the same modified timestamp, and the list is rebuilt at the
	 * end.
	 */
	public void setNotExposedContainers(View v){
		
		String mSelection;
		String lastGoodTime = "", lastGoodCar = "", lastGoodRejestration = "", idKursu = "";
	
		ContentValues values;
		values = new ContentValues ();
		
		ContentResolver cr = getContentResolver();
		
		// Date
		Date date = new Date();
		// Locale.US keeps the digits and separators independent of the device locale; the
		// MM/dd/yyyy prefix is what refreshAdapter and changeDate compare.
		SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss",Locale.US);
		String modDate = sdf.format(date);
		
		Uri allGoodPlaces = ProviderMD.PosesjeTMD.CONTENT_URI;
		mSelection = "id_listy=? AND czyOk=0";
		String[] mSelectionArgs = { numerListy };
		String sortOrder = "kolej1"; 
		
		Cursor zlePosesje = cr.query(allGoodPlaces, null, mSelection, mSelectionArgs, sortOrder);
		
		int id = 0;
		String miasto="", ulica="";
		
		// Dla każdej posesji sprawdź sąsiednie
		while (zlePosesje.moveToNext()) {
			id = cursors.getIntFromCursor(zlePosesje, "_id");
			miasto = cursors.getStringFromCursor(zlePosesje, "miasto");
			ulica = cursors.getStringFromCursor(zlePosesje, "ulica");
			
			// When both city and street are empty, no lookup runs, and the row receives the values
			// kept from the previous row (empty strings for the first row).
			if (!miasto.equals("") || !ulica.equals("")){
				// Select dla obecnej posesji

				mSelection = "id_listy=? AND czyOk=1 AND miasto=? AND ulica=?";
				// The LIMIT rides on the sort clause so only the single row with the greatest
				// godz_wyk text is returned.
				sortOrder = "godz_wyk DESC LIMIT 1"; 
				mSelectionArgs = new String[] { numerListy, miasto, ulica };
				Cursor posesja = cr.query(allGoodPlaces, null, mSelection, mSelectionArgs, sortOrder);

				// Falls back to the whole list when no done property shares this city and street;
				// the first cursor is closed before being replaced.
				if (posesja.getCount()<=0){
					posesja.close();
					// Select dla wszystkich posesji listy
					mSelection = "id_listy=? AND czyOk=1"; 
					sortOrder = "godz_wyk DESC LIMIT 1"; 
					mSelectionArgs = new String[] { numerListy };
					posesja = cr.query(allGoodPlaces, null, mSelection, mSelectionArgs, sortOrder);
				}
				
				// pobierz pierwszy element
				posesja.moveToFirst();	
				
				// Pobierz czas i samochód, zapamietaj
				lastGoodTime = cursors.getStringFromCursor(posesja, "godz_wyk");
				lastGoodCar = cursors.getStringFromCursor(posesja, "kod_sam");
				lastGoodRejestration = cursors.getStringFromCursor(posesja, "nr_rej");
				idKursu = cursors.getStringFromCursor(posesja, "id_kursu2");
				
				// Zamknij posesję
				posesja.close();
				
			}

			// UPDATE POSESJI
			values.clear();
			values.put("godz_wyk", lastGoodTime);
			values.put("kod_sam", lastGoodCar);
			values.put("nr_rej", lastGoodRejestration);
			values.put("modified", modDate);
			// Setting czyOk to 1 takes the row out of the czyOk=0 set, so running this again
			// leaves it alone.
			values.put("czyOk", 1);
			values.put("id_kursu2", idKursu);
			
			// DODANIE PUSTYCH POJEMNIKÓW
			
			values.put("ilosc_zabranych", 0);
			values.put("ilosc_zabr_work1", 0);
			values.put("ilosc_zabr_work2", 0);
			values.put("ilosc_zabr_work3", 0);
			values.put("ilosc_zabr_work4", 0);
			values.put("ilosc_zabr_work5", 0);

			cr.update(allGoodPlaces, values,
					  "_id = ?", new String[] { String.valueOf(id) });
		}
		
		// Zamknij posesje
		zlePosesje.close();

		refreshAdapter();
		
	}
	
	/**
	 * Polish plural for the error count: 1 gives the singular, 2 to 4 give "błędy", and any other
	 * value, including 0 and 5 or more, gives "błędów".
	 */
	private String getPolishBledy(int liczba){
		
		if      (liczba == 1)                     return "błąd";
		else if (liczba == 2 || liczba == 3 || liczba == 4) return "błędy";
		else                                      return "błędów";
	}

}
