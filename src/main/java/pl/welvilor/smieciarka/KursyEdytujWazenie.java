/*
 * Edits one stored weighing row of KursySklad, chosen by the uniq_id passed in the idKursu extra.
 * onCreate builds the landfill, waste and address spinners from content-provider queries. The
 * ustaw* helpers then query that same row again to preset the date, time, waste code, fraction
 * labels, weights and landfill. On save, zapiszZmianyClick reads the spinners' selected rows, the
 * six weight fields and the pickers, writes them back to the row by uniq_id and closes the screen.
 * The time is stored as MM/dd/yyyy HH:mm:ss text, which ustawDate parses on the next visit.
 */
package pl.welvilor.smieciarka;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SimpleCursorAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD.FrakcjeTMD;
import pl.welvilor.smieciarka.provider.ProviderMD.KursySkladTMD;
import pl.welvilor.smieciarka.provider.ProviderMD.OdpadyTMD;
import pl.welvilor.smieciarka.provider.ProviderMD.PosesjeTMD;
import pl.welvilor.smieciarka.provider.ProviderMD.SkladowiskaTMD;

@SuppressLint("SimpleDateFormat")
public class KursyEdytujWazenie extends ExtendedActivity {

	/**
	 * The landfill and waste adapters do more than feed their spinners. Their cursors are searched
	 * to find the stored codes and read again on save, so spinner positions and cursor rows must
	 * stay in step.
	 */
	public SimpleCursorAdapter scaSpinnerKodSklad;
	public SimpleCursorAdapter scaSpinnerKodSmiec;
	/**
	 * Lists properties with czyOk above zero and no id_kursu2, newest modified first;
	 * zapiszZmianyClick does not read its selection.
	 */
	public SimpleCursorAdapter scaSpinnerOstatnia;
	/**
	 * The uniq_id of the edited row, taken from the idKursu extra. It stays null when the intent
	 * has no extras, and each query and the update quote it straight into their selection.
	 */
	private String idKursu;
	/**
	 * Track whether the segregated and mixed panels are visible. The toggle handlers flip these on
	 * each click instead of reading the view's state.
	 */
	private boolean isOpenSeg = false;
	private boolean isOpenZmi = true;
	private Cursors cursors = new Cursors();
	private Errors errors = new Errors();
	private String TAG = "KursyDodajWazenie";

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.kursy_edytuj_wazenie);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		errors.setContext(this);
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			idKursu = extras.getString("idKursu");
		}

		final TimePicker timePicker = (TimePicker) findViewById(R.id.timePickerEW);
		timePicker.setIs24HourView(true);
		// Blocking descendant focus keeps the pickers' inner fields from taking focus, so values
		// change only through the picker controls.
		timePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		final DatePicker datePicker = (DatePicker) findViewById(R.id.datePickerEW);
		datePicker.setDescendantFocusability(TimePicker.FOCUS_BLOCK_DESCENDANTS);
		final Uri table = SkladowiskaTMD.CONTENT_URI;
		// Landfills are sorted by kod. The cursor stays open as the adapter's data, and
		// ustawSkladowisko searches it by row position.
		final Cursor cursor = getContentResolver().query(table, null, null,
				null, "kod");
		final String[] columns = new String[] { "kod", "nazwa_pelna" };
		final int[] to = new int[] { R.id.FirstText, R.id.SecondText };
		scaSpinnerKodSklad = new SimpleCursorAdapter(this,
				R.layout.listview_row2col_small, cursor, columns, to);
		scaSpinnerKodSklad
				.setDropDownViewResource(R.layout.listview_row2col_stretch);
		final Spinner spinnerKodSklad = (Spinner) findViewById(R.id.spinnerSklad);
		spinnerKodSklad.setAdapter(scaSpinnerKodSklad);
		final Uri table2 = PosesjeTMD.CONTENT_URI;

		final Cursor cursor2 = getContentResolver()
				.query(table2, null,
						"czyOk> 0 AND (id_kursu2 ='' OR id_kursu2 IS NULL)",
						null, "modified DESC");
		final String[] columns2 = new String[] { "ulica", "nr", "modified" };
		final int[] to2 = new int[] { R.id.FirstText, R.id.SecondText,
				R.id.ThirdText };
		scaSpinnerOstatnia = new SimpleCursorAdapter(this,
				R.layout.listview_row3col_small, cursor2, columns2, to2);
		scaSpinnerOstatnia
				.setDropDownViewResource(R.layout.listview_row3bcol);
		final Spinner spinnerPosesje = (Spinner) findViewById(R.id.spinnerAdres);
		spinnerPosesje.setAdapter(scaSpinnerOstatnia);

		// Order matters here. ustawSpinnerOdpady creates the waste adapter before ustawOdpad
		// searches it, ustawSkladowisko needs the landfill adapter built above, and ustawFrakcje
		// fills the labels that getFrakcja reads on save.
		ustawDate();
		ustawSpinnerOdpady();
		ustawFrakcje();
		ustawWage();
		ustawSkladowisko();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.nowy_kurs_na_skladowisko, menu);
		return true;
	}

	/**
	 * Presets the pickers from the stored godzina text. Text shorter than 10 characters gives an
	 * error toast, and exactly 19 characters also sets the time. Any exception, such as a
	 * non-numeric part, is shown as a toast instead of ending the activity.
	 */
	private void ustawDate() {
		try {
			final Uri uri = KursySkladTMD.CONTENT_URI;
			final String selection = "uniq_id = '" + idKursu + "'";
			final Cursor cursor = getContentResolver().query(uri, null,
					selection, null, "_id");
			cursor.moveToFirst();

			final String modified = cursors.getStringFromCursor(cursor,
					"godzina");
			if (modified.length() >= 10) {
				// The first two characters are the month and positions 3–4 are the day, so d holds
				// the month and m the day. For text beginning 03/15, d is 3 and m is 15, and
				// updateDate gets the zero-based month 2 and day 15.
				int m = Integer.parseInt(modified.substring(3, 5));
				int d = Integer.parseInt(modified.substring(0, 2));
				int y = Integer.parseInt(modified.substring(6, 10));

				final DatePicker datePicker = (DatePicker) findViewById(R.id.datePickerEW);
				datePicker.updateDate(y, d - 1, m);

				// Only the full 19-character form has the hour at 11–12 and the minute at 14–15;
				// the seconds are ignored.
				if (modified.length() == 19) {
					int g = Integer.parseInt(modified.substring(11, 13));
					int min = Integer.parseInt(modified.substring(14, 16));

					final TimePicker timePicker = (TimePicker) findViewById(R.id.timePickerEW);
					timePicker.setCurrentHour(g);
					timePicker.setCurrentMinute(min);
				}
			} else {
				Toast.makeText(KursyEdytujWazenie.this,
						"Błąd-Krótka data:" + modified, Toast.LENGTH_LONG)
						.show();
			}
		} catch (Exception e) {
			Toast.makeText(KursyEdytujWazenie.this, "ERROR:" + e.getMessage(),
					Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Copies the mixed weight waga and the five fraction weights waga1..waga5 into their fields,
	 * then hides one panel. A non-empty waga hides the segregated panel; otherwise the mixed panel
	 * is hidden, so the screen opens on the kind of weighing that was recorded.
	 */
	private void ustawWage() {
		final Uri uri = KursySkladTMD.CONTENT_URI;
		final String selection = "uniq_id = '" + idKursu + "'";
		final Cursor cursor = getContentResolver().query(uri, null, selection,
				null, "_id");
		cursor.moveToFirst();

		final String receivedOdpadWaga = cursors.getStringFromCursor(cursor,
				"waga");
		final String receivedOdpadWaga1 = cursors.getStringFromCursor(cursor,
				"waga1");
		final String receivedOdpadWaga2 = cursors.getStringFromCursor(cursor,
				"waga2");
		final String receivedOdpadWaga3 = cursors.getStringFromCursor(cursor,
				"waga3");
		final String receivedOdpadWaga4 = cursors.getStringFromCursor(cursor,
				"waga4");
		final String receivedOdpadWaga5 = cursors.getStringFromCursor(cursor,
				"waga5");
		cursor.close();
		((EditText) findViewById(R.id.etWaga)).setText(receivedOdpadWaga);
		final EditText etWaga1 = (EditText) findViewById(R.id.etWaga1);
		final EditText etWaga2 = (EditText) findViewById(R.id.etWaga2);
		final EditText etWaga3 = (EditText) findViewById(R.id.etWaga3);
		final EditText etWaga4 = (EditText) findViewById(R.id.etWaga4);
		final EditText etWaga5 = (EditText) findViewById(R.id.etWaga5);
		etWaga1.setText(receivedOdpadWaga1);
		etWaga2.setText(receivedOdpadWaga2);
		etWaga3.setText(receivedOdpadWaga3);
		etWaga4.setText(receivedOdpadWaga4);
		etWaga5.setText(receivedOdpadWaga5);

		if (receivedOdpadWaga.length() > 0) {
			final LinearLayout llSeg = (LinearLayout) findViewById(R.id.llSegregacja);
			llSeg.setVisibility(View.GONE);
		} else {
			final LinearLayout llZmi = (LinearLayout) findViewById(R.id.llZmieszane);
			llZmi.setVisibility(View.GONE);
		}
	}

	/**
	 * Only waste types with pokaz = 1 are offered, sorted by kod_odpadu descending. ustawOdpad is
	 * called from here because it needs this adapter's cursor.
	 */
	private void ustawSpinnerOdpady() {
		final Uri table = OdpadyTMD.CONTENT_URI;
		final Cursor cursor = getContentResolver().query(table, null,
				"pokaz= 1", null, "kod_odpadu DESC");
		final String[] columns = new String[] { "kod_odpadu", "nazwa_pelna" };
		final int[] to = new int[] { R.id.FirstText, R.id.SecondText };
		scaSpinnerKodSmiec = new SimpleCursorAdapter(this,
				R.layout.listview_row2col_small, cursor, columns, to);
		scaSpinnerKodSmiec
				.setDropDownViewResource(R.layout.listview_row2col_stretch);
		final Spinner spinnerKodSmiec = (Spinner) findViewById(R.id.spinnerOdpady);
		spinnerKodSmiec.setAdapter(scaSpinnerKodSmiec);
		ustawOdpad();
	}

	/**
	 * Selects the spinner row whose trimmed kod_odpadu equals the stored code. For rows A, B, C
	 * with C stored, moveToNext reaches B at pos 1, which does not match, so pos becomes 2. C then
	 * matches, and pos 2 is selected. Running past the last row resets pos to 0.
	 */
	private void ustawOdpad() {
		final Uri uri = KursySkladTMD.CONTENT_URI;
		final String selection = "uniq_id = '" + idKursu + "'";
		final Cursor cursor = getContentResolver().query(uri, null, selection,
				null, "_id");
		cursor.moveToFirst();
		final String kod_odpadu = cursors.getStringFromCursor(cursor,
				"kod_odpadu");
		cursor.close();

		final Cursor cR = scaSpinnerKodSmiec.getCursor();
		cR.moveToFirst();
		// the first row is not compared: no match selects it anyway
		int pos = 1;
		while (true) {
			if (!cR.moveToNext()) {
				pos = 0;
				break;
			}
			final String kodSpinner = cursors.getStringFromCursor(cR,
					"kod_odpadu");
			if (kodSpinner.trim().equals(kod_odpadu)) {
				break;
			}
			pos++;
		}
		// Leaves the adapter's shared cursor on the chosen row. Passing false to setSelection
		// applies the position without animating.
		cR.moveToPosition(pos);
		((Spinner) this.findViewById(R.id.spinnerOdpady)).setSelection(pos,
				false);
	}

	/**
	 * Uses the same position search as ustawOdpad, matching the landfill spinner's kod against the
	 * row's kod_skladowiska. The stored code is also shown in a short toast.
	 */
	private void ustawSkladowisko() {
		final Uri uri = KursySkladTMD.CONTENT_URI;
		final String selection = "uniq_id = '" + idKursu + "'";
		final Cursor cursor = getContentResolver().query(uri, null, selection,
				null, "_id");
		cursor.moveToFirst();
		final String kod_skladowiska = cursors.getStringFromCursor(cursor,
				"kod_skladowiska");
		Toast.makeText(this, "sakld:" + kod_skladowiska, Toast.LENGTH_SHORT)
				.show();
		cursor.close();

		final Cursor cR = scaSpinnerKodSklad.getCursor();
		cR.moveToFirst();
		// the first row is not compared: no match selects it anyway
		int pos = 1;
		while (true) {
			if (!cR.moveToNext()) {
				pos = 0;
				break;
			}
			final String kodSpinner = cursors.getStringFromCursor(cR, "kod");
			if (kodSpinner.trim().equals(kod_skladowiska)) {
				break;
			}
			pos++;
		}
		cR.moveToPosition(pos);
		((Spinner) this.findViewById(R.id.spinnerSklad)).setSelection(pos,
				false);
	}

	/**
	 * Labels the five fraction rows with the nazwa of the first five fraction rows in _id order.
	 * The labels' text is what getFrakcja later saves as kod_odpadu1..5. Any exception is only
	 * printed, and the labels keep their previous text because setText runs after all the reads.
	 */
	private void ustawFrakcje() {
		final TextView tvFrakcja1 = (TextView) findViewById(R.id.TextViewFrakcja1);
		final TextView tvFrakcja2 = (TextView) findViewById(R.id.TextViewFrakcja2);
		final TextView tvFrakcja3 = (TextView) findViewById(R.id.TextViewFrakcja3);
		final TextView tvFrakcja4 = (TextView) findViewById(R.id.TextViewFrakcja4);
		final TextView tvFrakcja5 = (TextView) findViewById(R.id.TextViewFrakcja5);
		try {
			// FRAKCJE
			final Uri uri = FrakcjeTMD.CONTENT_URI;
			final Cursor cursor = getContentResolver().query(uri, null, null,
					null, "_id");

			cursor.moveToFirst();
			final String frakcjaNazwa1 = cursors.getStringFromCursor(cursor,
					"nazwa");
			cursor.moveToNext();
			final String frakcjaNazwa2 = cursors.getStringFromCursor(cursor,
					"nazwa");
			cursor.moveToNext();
			final String frakcjaNazwa3 = cursors.getStringFromCursor(cursor,
					"nazwa");
			cursor.moveToNext();
			final String frakcjaNazwa4 = cursors.getStringFromCursor(cursor,
					"nazwa");
			cursor.moveToNext();
			final String frakcjaNazwa5 = cursors.getStringFromCursor(cursor,
					"nazwa");
			tvFrakcja1.setText(frakcjaNazwa1);
			tvFrakcja2.setText(frakcjaNazwa2);
			tvFrakcja3.setText(frakcjaNazwa3);
			tvFrakcja4.setText(frakcjaNazwa4);
			tvFrakcja5.setText(frakcjaNazwa5);
			cursor.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Shows or hides the segregated weights panel on each click, keeping isOpenSeg in step.
	 */
	public void rozwinSegregowaneClick(final View v) {
		final LinearLayout llSeg = (LinearLayout) findViewById(R.id.llSegregacja);

		if (!isOpenSeg) {
			llSeg.setVisibility(View.VISIBLE);
			isOpenSeg = true;
		} else {
			llSeg.setVisibility(View.GONE);
			isOpenSeg = false;
		}
	}

	/**
	 * Shows or hides the mixed weight panel on each click, keeping isOpenZmi in step.
	 */
	public void rozwinZmieszaneClick(final View v) {
		final LinearLayout llZmi = (LinearLayout) findViewById(R.id.llZmieszane);
		if (!isOpenZmi) {
			llZmi.setVisibility(View.VISIBLE);
			isOpenZmi = true;
		} else {
			llZmi.setVisibility(View.GONE);
			isOpenZmi = false;
		}
	}

	/**
	 * The codes saved are read from the spinner cursors, each moved to its spinner's selected
	 * row.
	 */
	public void zapiszZmianyClick(final View view) {
		final Cursor cRsklad = scaSpinnerKodSklad.getCursor();
		cRsklad.moveToPosition(((Spinner) findViewById(R.id.spinnerSklad))
				.getSelectedItemPosition());
		final String kod = cursors.getStringFromCursor(cRsklad, "kod");

		final Cursor cRodpady = scaSpinnerKodSmiec.getCursor();
		cRodpady.moveToPosition(((Spinner) findViewById(R.id.spinnerOdpady))
				.getSelectedItemPosition());
		final String kodOdpadu = cursors
				.getStringFromCursor(cRodpady, "kod_odpadu");

		final EditText idZmieszaneWaga = (EditText) findViewById(R.id.etWaga);
		final EditText idSegregacja1 = (EditText) findViewById(R.id.etWaga1);
		final EditText idSegregacja2 = (EditText) findViewById(R.id.etWaga2);
		final EditText idSegregacja3 = (EditText) findViewById(R.id.etWaga3);
		final EditText idSegregacja4 = (EditText) findViewById(R.id.etWaga4);
		final EditText idSegregacja5 = (EditText) findViewById(R.id.etWaga5);

		final String waga = idZmieszaneWaga.getText().toString();
		final String sMine1 = idSegregacja1.getText().toString();
		final String sMine2 = idSegregacja2.getText().toString();
		final String sMine3 = idSegregacja3.getText().toString();
		final String sMine4 = idSegregacja4.getText().toString();
		final String sMine5 = idSegregacja5.getText().toString();

		final DatePicker datePicker = (DatePicker) findViewById(R.id.datePickerEW);
		final TimePicker timePicker = (TimePicker) findViewById(R.id.timePickerEW);
		String godz = "";
		String minut = "";
		// Each date and time part is zero-padded to two digits, and getMonth is zero-based, hence
		// the +1. Month index 0, day 5 and 7:03 give 01/05/<year> 07:03:00, the 19-character form
		// that ustawDate reads back in full.
		String day = Integer.toString(datePicker.getDayOfMonth());
		if (day.length() == 1)
			day = "0" + day;
		String month = Integer.toString(datePicker.getMonth() + 1);
		if (month.length() == 1)
			month = "0" + month;
		final String year = Integer.toString(datePicker.getYear());
		godz = Integer.toString(timePicker.getCurrentHour());
		if (godz.length() == 1)
			godz = "0" + godz;
		minut = Integer.toString(timePicker.getCurrentMinute());
		if (minut.length() == 1)
			minut = "0" + minut;
		final String godzina = month + "/" + day + "/" + year + " " + godz
				+ ":" + minut + ":00";

		// Saving is refused only when all six weight strings are empty. A single non-empty field
		// passes, even one in the hidden panel, and on refusal the activity stays open.
		if ((waga + sMine1 + sMine2 + sMine3 + sMine4 + sMine5).isEmpty())
			Toast.makeText(this, "Wprowadź wagę.", Toast.LENGTH_SHORT).show();
		else {
			// Writes the landfill, time, waste code and all six weights back to the row, clears
			// licznik and resets wyslano to 0. The five fraction codes come from the label text
			// via getFrakcja.
			final ContentValues initialValues = new ContentValues();
			initialValues.put("kod_skladowiska", kod);
			initialValues.put("godzina", godzina);
			initialValues.put("kod_odpadu", kodOdpadu);
			initialValues.put("waga", waga);
			initialValues.put("licznik", "");
			initialValues.put("kod_odpadu1", getFrakcja(1));
			initialValues.put("waga1", sMine1);
			initialValues.put("kod_odpadu2", getFrakcja(2));
			initialValues.put("waga2", sMine2);
			initialValues.put("kod_odpadu3", getFrakcja(3));
			initialValues.put("waga3", sMine3);
			initialValues.put("kod_odpadu4", getFrakcja(4));
			initialValues.put("waga4", sMine4);
			initialValues.put("kod_odpadu5", getFrakcja(5));
			initialValues.put("waga5", sMine5);
			initialValues.put("wyslano", 0);
			final Uri uri1 = KursySkladTMD.CONTENT_URI;
			final int updateTableKursySklad = getContentResolver().update(uri1,
					initialValues, "uniq_id = '" + idKursu + "'", null);
			// finish runs whether or not a row was updated, so a failed update is reported only by
			// the toast.
			if (updateTableKursySklad > 0) {
				Toast.makeText(this, "Zapisano ważenie.", Toast.LENGTH_SHORT)
						.show();
			} else
				Toast.makeText(this, "Błąd. Nie zapisano ważenia.",
						Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	/**
	 * Returns the text of fraction label 1–5; any other number gives an empty string.
	 */
	private String getFrakcja(final int nrFrakcji) {
		String wynik = "";
		switch (nrFrakcji) {
		case 1:
			wynik = ((TextView) findViewById(R.id.TextViewFrakcja1)).getText()
					.toString();
			break;
		case 2:
			wynik = ((TextView) findViewById(R.id.TextViewFrakcja2)).getText()
					.toString();
			break;
		case 3:
			wynik = ((TextView) findViewById(R.id.TextViewFrakcja3)).getText()
					.toString();
			break;
		case 4:
			wynik = ((TextView) findViewById(R.id.TextViewFrakcja4)).getText()
					.toString();
			break;
		case 5:
			wynik = ((TextView) findViewById(R.id.TextViewFrakcja5)).getText()
					.toString();
			break;

		}
		return wynik;
	}

	/**
	 * Closes the screen without saving anything.
	 */
	public void zakonczDzialanie(final View view) {
		finish();
	}

}
