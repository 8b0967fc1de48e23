/*
 * Shows the rows of the errors table in a list, highest _id first, and offers buttons for
 * maintenance and test data. The buttons clear the log, ask ACRA for a report, or move properties
 * from three list ids to another list id. Another button seeds or removes test routes, properties
 * and bag fractions through the content resolver. Test rows are marked with list number or list id
 * "0", and removal selects on that mark. Seeding always removes first. getLogIdPrf and setLogId
 * read and write a "log_id" string in the default shared preferences.
 */
package pl.welvilor.smieciarka;

import android.app.AlertDialog;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.OperationApplicationException;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import java.util.ArrayList;

import org.acra.ACRA;

import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class ShowLogs extends ExtendedActivity implements AsyncResponse {
	private String TAG = "showLogs";
	private Cursors cursors = new Cursors();
	private Errors errors = new Errors();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_logs);	
		errors.setContext(this);
		
		Uri logsUri = ProviderMD.ErrorsTMD.CONTENT_URI;
		// A null projection returns every column, and CursorAdapter needs the "_id" column among
		// them. Sorting on "_id DESC" puts the highest id at the top of the list.
		Cursor logsCursor = getContentResolver().query(logsUri, null, null, null, "_id DESC");
		String[] columns = new String[] {
			"time", "error", "tag", "function"
		};
		// Columns map to views by position: time goes to FirstText, error to SecondText, tag to
		// ThirdText and function to FourthText.
		SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(this, R.layout.listview_row4collog, logsCursor, columns,
				new int[] { R.id.FirstText,  R.id.SecondText, R.id.ThirdText, R.id.FourthText });
		ListView lv = (ListView) findViewById(R.id.lvLogs);
		lv.setAdapter(mAdapter);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.show_logs, menu);
		return true;
	}

	@Override
	public void errorMessage(String message) {
		Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
	}

	public void trasaGliwiceClick(View view) {
		ContentValues values = new ContentValues();
		values.put("id_listy", 99999);
		ContentResolver cr = getContentResolver();
		// A single update rewrites id_listy to 99999 on each property whose id_listy is 99998,
		// 99997 or 99996. Rows with any other id_listy are left alone.
		cr.update(ProviderMD.PosesjeTMD.CONTENT_URI, values, "id_listy = 99998 OR id_listy = 99997 OR id_listy = 99996", null);
	}

	public void sendLogsClick(View view) {
		// Passes null, so ACRA's reporter builds the report with no exception attached.
		ACRA.getErrorReporter().handleException(null);

	}
	
	public void finishActivity(View view) { // zamknięcie activity
		finish();
	}

	public void deleteLogsClick(View view) {
		Uri logsUri = ProviderMD.ErrorsTMD.CONTENT_URI;
		// A null selection deletes every log row, and the toast shows how many rows the provider
		// removed.
		int log_count = getContentResolver().delete(logsUri , null, null);
		Toast.makeText(this, Integer.toString(log_count), Toast.LENGTH_SHORT).show();
	}

	public void uzupelnijTestoweClick(View view){
		// po kliknięciu w przycisk pytanie czy uzupełnić czy usunąć dane testowe
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        // which is the button pressed. Positive removes the test data and then adds it
		        // again, so seeding twice leaves one set rather than two. Negative only removes
		        // it.
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
					usunDaneTestowe();
					uzupelnijTabeleDanymiTestowymi();
		            break;

		        case DialogInterface.BUTTON_NEGATIVE:
		            usunDaneTestowe();
		            break;
		        }
		    }
		};

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("DANE TESTOWE:").setPositiveButton("Dodaj dane testowe", dialogClickListener)
		    .setNegativeButton("Usuń dane testowe", dialogClickListener).show();
	}

	/**
	 * Clears test rows from both route tables and both property tables, then deletes the whole
	 * fraction dictionary.
	 */
	private void usunDaneTestowe() {
		usunTrasy2Test();
		usunPosesje2Test();
		usunTrasyTest();
		usunPosesjeTest();
		usunWorkiTest();
	}

	private void uzupelnijTabeleDanymiTestowymi() {
		// With 10, 10, 10 this inserts 1000 property rows, then one route and five fractions.
		uzupelnijPosesje2(10, 10, 10);
		uzupelnijTrasy2();
		uzupelnijSlownikWorkow();
	}
	
	private void uzupelnijTrasy2() {
		DodajTrasy2DoBazyLokalnej("1");

	}
	
	private void uzupelnijSlownikWorkow() {
		// The colour goes into the provider as the decimal text given here, unchanged.
		DodajWorkiTest("Z", "Zmieszane", "394758");
		DodajWorkiTest("TW", "Tworzywo sztuczne", "65535");
		DodajWorkiTest("sz", "Szkło", "57088");
		DodajWorkiTest("B", "Bio", "74578");
		DodajWorkiTest("M", "Makulatura", "12615680");
	
	}
	
	/**
	 * The id argument is not put into the values. nr_listy "0" is the mark that usunTrasy2Test
	 * deletes by. The new row id is read from the returned URI, so a null URI from insert would
	 * raise NullPointerException.
	 */
	private String DodajTrasy2DoBazyLokalnej(String id) { 
		ContentValues values = new ContentValues();
		values.put("nr_listy", "0"); // nr listy
		values.put("rejon", "rejon test");
		values.put("kod_sam", "test");
		values.put("zmiana", "1");
		values.put("data_listy", "12-06-2013");
		values.put("data_real", "12-06-2013");
		values.put("wyslana", "niewyslano");
		values.put("zatwierdz", "niezatwierdzono");
		values.put("czysegreg","2");
		ContentResolver cr = getContentResolver();
		Uri retUri = cr.insert(ProviderMD.Trasy2TableMetaData.CONTENT_URI, values);
		return retUri.getLastPathSegment();
	}
	
	/**
	 * Builds one insert for every (m, n, p) combination, so there are city*street*no rows. The
	 * counter i runs from 0, and for m=2, n=1, p=3 it is (2-1)*100 + 0*10 + 2 = 102. A bound below
	 * 1 yields an empty batch.
	 */
	private void uzupelnijPosesje2(int city, int street, int no) { // wyjściowo zakres od 1 do n
		ArrayList<ContentProviderOperation> cpo = new ArrayList<ContentProviderOperation>();
		int i = 0;
		for (int m=1; m<=city; m++) {
			for (int n=1; n<=street; n++) {
				for (int p=1; p<=no; p++) {
					String city_text = Integer.toString(m);
					String street_text = Integer.toString(n);
					String no_text = Integer.toString(p);
					String id_text = Integer.toString(i);
					// withYieldAllowed lets the provider yield its transaction between operations
					// during this large batch.
					cpo.add(ContentProviderOperation.newInsert(ProviderMD.Posesje2TableMetaData.CONTENT_URI)
							.withValues(DodajTestowePosesje2test(city_text, street_text, no_text, id_text))
							.withYieldAllowed(true)
							.build());
					i += 1;
				}	
			}
		}
		ContentResolver cr = getContentResolver();
		try {
			// The authority string must match the provider's. On either exception the stack trace
			// is only printed and the method returns normally.
			cr.applyBatch("pl.welvilor.smieciarka.provider.DaneProvider", cpo);
		} catch (RemoteException  e) {e.printStackTrace();
		} catch (OperationApplicationException e) {e.printStackTrace(); }
	}
	
	/**
	 * num fills several fields. For example, num "5" gives id_posesji, kolejnosc and nr_rekordu of
	 * "5" and pojemnosc of "5.00". id_listy "0" is what usunPosesje2Test deletes by.
	 */
	private ContentValues DodajTestowePosesje2test(String city, String street, String no, String num) {
		ContentValues values = new ContentValues();
		values.put("id_posesji", num);
		values.put("unique_id_listy", num);
		values.put("id_listy", "0");
		values.put("kolejnosc", num);
		values.put("ulica", "ulica test "+street);
		values.put("miasto", "miasto test "+city);
		values.put("nr", "nr test "+no);
		values.put("ilosc_pojemnikow", num);
		values.put("typ_pojemnika", "typ nr." + num);
		values.put("pojemnosc", num+".00");
		values.put("informacja", "informacja test "+num);
		values.put("uwagi", "uwagi nr." + num);
		values.put("ilosc_zabranych", "0");
		values.put("ilosc_zabr_work1", "1");
		values.put("ilosc_zabr_work2", "2");
		values.put("ilosc_zabr_work3", "0");
		values.put("ilosc_zabr_work4", "0");
		values.put("ilosc_zabr_work5", "0");
		values.put("dl_geogr", "");
		values.put("szer_geogr", "");
		values.put("nr_rekordu", num);
		values.put("kolej1", "");
		values.put("kolej2", "");
		values.put("opis_kol", "");
		values.put("nazwa_kth", "kontrahent test " + num);
		values.put("czyOk", "0");
		return values;
	}
	
	private void DodajWorkiTest(String kod, String nazwa, String kolor) { 
		ContentValues values = new ContentValues();
		values.put("kod_odpadu", kod);
		values.put("nazwa", nazwa);
		values.put("kolor", kolor);
		ContentResolver cr = getContentResolver();
		cr.insert(ProviderMD.FrakcjeTMD.CONTENT_URI, values);
	}
	
	private void usunTrasy2Test() { // usunięcie tras testowych 
		ContentResolver cr = getContentResolver();
		// The selection matches the nr_listy "0" written by DodajTrasy2DoBazyLokalnej.
		cr.delete(ProviderMD.Trasy2TableMetaData.CONTENT_URI, "nr_listy = '0'", null);
	}
	
	private void usunTrasyTest() { // usunięcie tras testowych 
		ContentResolver cr = getContentResolver();
		cr.delete(ProviderMD.TrasyTableMetaData.CONTENT_URI, "nr_listy = '0'", null);
	}
	
	private void usunPosesje2Test() { // usunięcie posesji testowych 
		ContentResolver cr = getContentResolver();
		cr.delete(ProviderMD.Posesje2TableMetaData.CONTENT_URI, "id_listy = '0'", null);
	}
	
	private void usunPosesjeTest() { // usunięcie posesji testowych 
		ContentResolver cr = getContentResolver();
		cr.delete(ProviderMD.PosesjeTMD.CONTENT_URI, "id_listy = '0'", null);
	}
	
	private void usunWorkiTest() { // usunięcie wszystkich frakcji worków 
		ContentResolver cr = getContentResolver();
		// A null selection removes every fraction, including ones not added by
		// uzupelnijSlownikWorkow.
		cr.delete(ProviderMD.FrakcjeTMD.CONTENT_URI, null, null);
	}

	private int getLogIdPrf() {
		// zwraca id logu z preferencji
		SharedPreferences preferences = PreferenceManager. getDefaultSharedPreferences(this);
	    // Missing key gives "0". Stored text that is not an integer makes parseInt throw
	    // NumberFormatException.
	    String logIdSP = preferences.getString("log_id", "0"); // odczyt log_id z preferencji - stringa
	    int logId =  Integer. parseInt (logIdSP);
	    return logId;
	}
	
	private void setLogId(int id){
		// zapisuje id logu w preferencjach
		String logIdText = Integer.toString(id);
		SharedPreferences preferences = PreferenceManager. getDefaultSharedPreferences(this); // zapis log_id do preferencji
		SharedPreferences.Editor edytor = preferences.edit();
		edytor.putString("log_id", logIdText);
		// commit writes synchronously and returns a success flag, which is ignored here.
		edytor.commit();		
	}
	
}
