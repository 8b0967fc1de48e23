/*
 * Shows the routes that are still waiting to be sent as a list, and opens, deletes or dates the
 * one the user picks. The list's cursor comes from a content provider and is rebuilt on every
 * resume. The chosen row is turned into a Trasy object held in trasaSelected, and its position is
 * stored in a single-row provider table so the same row is selected again on the next resume.
 * Opening a route first checks which car codes have already recorded stops on it and may ask which
 * car to continue with. It then branches on approval state and date and starts the stops,
 * date-choice or realisation screen, passing per-fraction flags, container types, capacities and
 * colours as six-slot intent extras. Every open, delete and date handler reads trasaSelected, so
 * they rely on onResume having selected a row first.
 */
package pl.welvilor.smieciarka;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import pl.welvilor.smieciarka.adapters.PobierzDane2BaseAdapter;
import pl.welvilor.smieciarka.entities.Trasy;
import pl.welvilor.smieciarka.nowe.preferences.PreferencesUtils;
import pl.welvilor.smieciarka.nowe.realizacja.Realisation;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

/**
 * Uses the layout's list view for routes plus click handlers that a layout can bind by name; each
 * of those handlers takes a single View argument and is public.
 */
public class TrasyActivity extends ExtendedActivity{

	public ListView lv;
	private Cursors cursors = new Cursors();
	private Errors errors = new Errors();

	/**
	 * Adapter over the route cursor; it is rebuilt in each onResume and holds both the selected
	 * index and the cursor that every click handler reads from.
	 */
	private PobierzDane2BaseAdapter adapter_bottom;
	/**
	 * Route number of the row that was last long-pressed; the delete confirmation reads it later,
	 * so deleting acts on that row even if trasaSelected points at another one.
	 */
	public String nrListy = "";

	/**
	 * opcjePosesji, ListaSamochodow and ListaRejestracjiSam are parallel arrays rebuilt by
	 * checkCarCode: slot 0 is the current car and the following slots are cars already recorded on
	 * the route, so the item index picked in the chooser dialog addresses all three at once.
	 */
	private CharSequence[] opcjePosesji;
	private String ListaSamochodow[];
	private String ListaRejestracjiSam[];
	
	private Settings settings = new Settings();
	
	
	/**
	 * Route currently selected in the list, built from the cursor row; it stays null until
	 * onResume or a click selects something, and the open and date handlers dereference it.
	 */
	private Trasy trasaSelected;
	protected String TAG = "TrasyActivity";


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);	
		
		// Window features must be requested before setContentView, otherwise Android throws, so
		// this order has to stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_trasy);
		
		// Keeps the display awake for as long as the list is in front.
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Settings needs its context before getCarCode is called on the next lines.
		settings.setContext(this);

		TextView txtLabel = (TextView) findViewById(R.id.LabelFirst);
		// The car code is read once here, so a change to the car code while the activity is alive
		// only shows up after it is recreated.
		txtLabel.setText("Trasy do wykonania (aktualny samochód: " + settings.getCarCode() + ")");
	}

	@Override
	protected void onResume() {

		super.onResume();

		// The view lookup, listeners and adapter are all set up in onResume rather than onCreate,
		// so the list is requeried every time the user returns from a screen started here.
		lv = (ListView) findViewById(R.id.listViewTrasy);
		

		TextView mojText = (TextView) findViewById(R.id.emptyTxtlvNew);
		lv.setEmptyView(mojText);

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {				
					
				try {
					
					// Marks the row in the adapter, moves the shared cursor to the tapped row,
					// rebuilds trasaSelected from it and stores the position. Any failure is only
					// shown as a toast, which leaves the earlier selection in place.
					adapter_bottom.setSelectedIndex(position);
					
					Log.d("DS", "1");
					Cursor cSel_bottom = adapter_bottom.getCursor();
					Log.d("DS", "2");
					cSel_bottom.moveToPosition(position);
					Log.d("DS", "3");		
					
					trasaSelected = utworzObiektAktualnejTrasy(cSel_bottom);
					Log.d("DS", "4");
					// Persisting the index lets the next onResume put the same row back in focus.
					saveActualPosition(position);
					Log.d("DS", "5");
				} catch (Exception e) {
					Toast.makeText(TrasyActivity.this, "Error-listClick:" + e.getMessage(),Toast.LENGTH_SHORT).show();
				}
			}
		});

		// A long press selects the row, records its nr_listy in nrListy and offers a one-item menu
		// whose only entry leads to the password prompt and then to deletion.
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,int position, long id) {

				adapter_bottom.setSelectedIndex(position);
				Cursor cSel_bottom = adapter_bottom.getCursor();
				cSel_bottom.moveToPosition(position);
				// This value is the one usunTrase deletes, so it has to be captured here before
				// the dialog opens.
				nrListy = cursors.getStringFromCursor(cSel_bottom, "nr_listy");
			
				AlertDialog.Builder alert = new AlertDialog.Builder(
						TrasyActivity.this);
				alert.setTitle("MENU");
				
			
					CharSequence[] pdfFile_array2 = { "Usuń trasę" };
					alert.setItems(pdfFile_array2,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int item) {
									if (item == 0) {
										showPasswordPrompt();
									}
								}
							});
				AlertDialog alert2 = alert.create();
				alert2.show();

			
				return false;
			}
		});
		

		// Two selection arguments are passed with a null selection, so the special URI's provider
		// decides where they are bound. The rows are sorted by data_listy.
		String[] selections = new String[2];
		selections[0] = "niewyslano";
		selections[1] = "%";

		Uri uriUser = ProviderMD.TrasyTableMetaData.CONTENT_URI_special;
		Cursor cSel_bottom = getContentResolver().query(uriUser, null, null,selections, "data_listy");
			
		// A fresh adapter replaces the previous one on each resume, so a position stored earlier
		// may point past the end of the new cursor.
		adapter_bottom = new PobierzDane2BaseAdapter(this, cSel_bottom);
		adapter_bottom.setListView(lv);
		lv.setAdapter(adapter_bottom);
	
		
		// Restoring a selection only happens when there are rows; with an empty list the empty
		// view shows and trasaSelected keeps its old value or stays null.
		if(cSel_bottom.getCount() > 0) {
			
			try {
				 
		
				// If the saved index is outside the cursor, moveToPosition returns false and
				// reading columns throws, which sends control to the fallback below. For example,
				// a stored index of 4 with 3 rows falls back to row 0.
				cSel_bottom.moveToPosition(getActualPositionId());
				
				trasaSelected = utworzObiektAktualnejTrasy(cSel_bottom);
				
				adapter_bottom.moveToSelectedIndex(getActualPositionId());
			
			} catch (Exception ex) {
				// Fallback selects the first row whenever the saved position cannot be used.
				cSel_bottom.moveToPosition(0);
				
				trasaSelected = utworzObiektAktualnejTrasy(cSel_bottom);
				adapter_bottom.moveToSelectedIndex(0);	
			}	
			
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_trasy, menu);
		return true;
	}
	
	/**
	 * Asks for an administrator password before deletion. A wrong entry reopens the same prompt,
	 * so the user loops until the text matches or Cancel is pressed. A correct entry shows a final
	 * confirmation.
	 */
	private void showPasswordPrompt() {
		final EditText input = new EditText(this);
		new AlertDialog.Builder(this)
				.setCancelable(false)
				.setTitle("Logowanie")
				.setMessage("Hasło administratora:")
				.setView(input)
				.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Compares the typed text to a fixed literal; the comparison is exact and
						// case-sensitive.
						if (input.getText().toString().equals("u")) {
							// password is ok: go on
							DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
							    public void onClick(DialogInterface dialog, int which) {
							        switch (which){
							        case DialogInterface.BUTTON_NEGATIVE:
							            //delete button clicked
							        	usunTrase();
							            break;
							        }
							    }
							};

							AlertDialog.Builder builder = new AlertDialog.Builder(TrasyActivity.this);
							// Buttons are deliberately crossed: the positive button is "Anuluj"
							// and does nothing, while the negative button deletes. The listener
							// above only acts on BUTTON_NEGATIVE.
							builder.setMessage("UWAGA ! Ta trasa mogła już zostać zrealizowana. Na pewno chcesz ją usunąć ?").setPositiveButton("Anuluj", dialogClickListener)
							    .setNegativeButton("USUŃ TRASĘ", dialogClickListener);
							AlertDialog dialog2 = builder.create();
							dialog2.show();					
							
							//set button colors
							Button nbutton = dialog2.getButton(DialogInterface.BUTTON_NEGATIVE);
							// getButton returns the dialog's buttons only once the dialog has been
							// shown, which is why the styling comes after show().
							nbutton.setBackgroundColor(Color.RED);
							nbutton.setTextSize(19);
							nbutton.setTextColor(Color.WHITE);
							Button pbutton = dialog2.getButton(DialogInterface.BUTTON_POSITIVE);
							pbutton.setBackgroundColor(Color.WHITE);
							pbutton.setTextSize(19);
							
	
						} else {
							// password is not ok: ask again
							showPasswordPrompt();
						}
					}
				})
				.setNegativeButton("Anuluj", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Canceled.
					}
				}).show();
	}
	
	/**
	 * Deletes the long-pressed route, nrListy, from the routes table and all of its stops from the
	 * stops table, then shows how many rows of each were removed. It then requeries the adapter
	 * and selects the first remaining row.
	 */
	public void usunTrase(){
	
		ContentResolver cr = getContentResolver();
		// nrListy is placed into the where text without quotes, so it has to be a value SQL reads
		// as a literal on its own, such as a plain number.
		int deletedRoutes = cr.delete(ProviderMD.TrasyTableMetaData.CONTENT_URI, "nr_listy=" + nrListy, null);
		int deletedStops = cr.delete(ProviderMD.PosesjeTMD.CONTENT_URI, "id_listy=" + nrListy, null);
		
		String text =("USUNIĘTO:"+ nrListy);
		text = text + "\n" + Integer.toString(deletedRoutes) + " tras";
		text = text + "\n" + Integer.toString(deletedStops) + " posesji";
		
		Toast toast = Toast.makeText(this, text, Toast.LENGTH_LONG); 
		toast.show();  
		
		// newData reloads the adapter, and the cursor is fetched again afterwards because the old
		// reference no longer reflects the deletion.
		adapter_bottom.newData();
		Cursor cAfterDelete = adapter_bottom.getCursor();
		// When no rows remain, trasaSelected still holds the deleted route; openRouteClick guards
		// against opening in that case by checking the row count.
		if (cAfterDelete.getCount() > 0) {
			cAfterDelete.moveToPosition(0);
			trasaSelected = utworzObiektAktualnejTrasy(cAfterDelete);
			adapter_bottom.moveToSelectedIndex(0);
		}

	}

	/**
	 * Entry point of the older download mode. An approved route first asks whether to edit it,
	 * which unapproves it, or only view it. Otherwise fraction data is gathered and the route goes
	 * straight to PosesjeActivity when its realisation date is today, or to PickDate2 for any
	 * other date. Any exception is shown as a toast.
	 */
	public void zobaczListePosesji(String numerListy,
			String czyZatwierdzony_txt, String czy_segreg, String selected_CarCode, String selected_CarLicensePlate) {

		try {
		
			// Approval is read from trasaSelected, not from the numerListy argument; the callers
			// pass the same route in both.
			if (czyZatwierdzona()) {
				
				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				    public void onClick(DialogInterface dialog, int which) {
				        switch (which){
				        case DialogInterface.BUTTON_POSITIVE:
				            //Yes button clicked
				        	edytujZatwierdzona(selected_CarCode, selected_CarLicensePlate);
				            break;

				        case DialogInterface.BUTTON_NEGATIVE:
				            //No button clicked
				        	tylkoPodglad();
				            break;
				        }
				    }
				};

				AlertDialog.Builder builder = new AlertDialog.Builder(TrasyActivity.this);
				// The positive button edits, which calls edytujZatwierdzona; the negative button
				// opens the read-only preview through tylkoPodglad.
				builder.setMessage("Ta trasa jest już zatwierdzona. Chcesz ją edytować? Edycja spowoduje, że trasę będzie trzeba zatwierdzić ponownie.")
					.setPositiveButton("Tak, edytuj trasę.", dialogClickListener)
				    .setNegativeButton("Nie, chcę tylko podgląd.", dialogClickListener).show();
				
				
				
			} else {

				
				// All three arrays have six slots: slot 0 is the default fraction and slots 1 to 5
				// are the database fractions. The extras below are named with the slot number as a
				// suffix.
				boolean[] fractions = getFractions(numerListy);
				String[] fractionsDefaultType = getDefaultTypes();
				int[] fractionsColor = getColors();
				
				// A route dated today opens immediately; any other date goes through PickDate2
				// with the stored date passed as routesDate, so the user can decide which date to
				// record.
				if(czyDataDzisiaj(numerListy)) {
				
					Intent i = new Intent(TrasyActivity.this,
							PosesjeActivity.class);
					i.putExtra("numerListy", numerListy);
					i.putExtra("zatwierdzono", czyZatwierdzony_txt);
					i.putExtra("czysegreg", czy_segreg);
					i.putExtra("kodsamWykonujacy", selected_CarCode);
					i.putExtra("nrrejWykonujacy", selected_CarLicensePlate);
					
					i.putExtra("fraction0", fractions[0]);
					i.putExtra("fraction1", fractions[1]);
					i.putExtra("fraction2", fractions[2]);
					i.putExtra("fraction3", fractions[3]);
					i.putExtra("fraction4", fractions[4]);
					i.putExtra("fraction5", fractions[5]);
					
					i.putExtra("fractionDefaultType0", fractionsDefaultType[0]);
					i.putExtra("fractionDefaultType1", fractionsDefaultType[1]);
					i.putExtra("fractionDefaultType2", fractionsDefaultType[2]);
					i.putExtra("fractionDefaultType3", fractionsDefaultType[3]);
					i.putExtra("fractionDefaultType4", fractionsDefaultType[4]);
					i.putExtra("fractionDefaultType5", fractionsDefaultType[5]);

					i.putExtra("fractionDefaultCapacity0", getDefaultCapacity(fractionsDefaultType[0]));
					i.putExtra("fractionDefaultCapacity1", getDefaultCapacity(fractionsDefaultType[1]));
					i.putExtra("fractionDefaultCapacity2", getDefaultCapacity(fractionsDefaultType[2]));
					i.putExtra("fractionDefaultCapacity3", getDefaultCapacity(fractionsDefaultType[3]));
					i.putExtra("fractionDefaultCapacity4", getDefaultCapacity(fractionsDefaultType[4]));
					i.putExtra("fractionDefaultCapacity5", getDefaultCapacity(fractionsDefaultType[5]));
					
					i.putExtra("fractionColor0", fractionsColor[0]);
					i.putExtra("fractionColor1", fractionsColor[1]);
					i.putExtra("fractionColor2", fractionsColor[2]);
					i.putExtra("fractionColor3", fractionsColor[3]);
					i.putExtra("fractionColor4", fractionsColor[4]);
					i.putExtra("fractionColor5", fractionsColor[5]);
					startActivity(i);
				
				} else {
					
					// Stored realisation date of the selected route, in the same yyyy-MM-dd text
					// form that czyDataDzisiaj compares against.
					String completionDate =  trasaSelected.getDataRelizacji();
					
					Intent i = new Intent(TrasyActivity.this,
							PickDate2.class);
					i.putExtra("numerListy", numerListy);
					i.putExtra("zatwierdzono", czyZatwierdzony_txt);
					i.putExtra("czysegreg", czy_segreg);
					i.putExtra("routesDate", completionDate);
					i.putExtra("kodsamWykonujacy", selected_CarCode);
					i.putExtra("nrrejWykonujacy", selected_CarLicensePlate);
					
					i.putExtra("fraction0", fractions[0]);
					i.putExtra("fraction1", fractions[1]);
					i.putExtra("fraction2", fractions[2]);
					i.putExtra("fraction3", fractions[3]);
					i.putExtra("fraction4", fractions[4]);
					i.putExtra("fraction5", fractions[5]);
					
					i.putExtra("fractionDefaultType0", fractionsDefaultType[0]);
					i.putExtra("fractionDefaultType1", fractionsDefaultType[1]);
					i.putExtra("fractionDefaultType2", fractionsDefaultType[2]);
					i.putExtra("fractionDefaultType3", fractionsDefaultType[3]);
					i.putExtra("fractionDefaultType4", fractionsDefaultType[4]);
					i.putExtra("fractionDefaultType5", fractionsDefaultType[5]);
					
					i.putExtra("fractionDefaultCapacity0", getDefaultCapacity(fractionsDefaultType[0]));
					i.putExtra("fractionDefaultCapacity1", getDefaultCapacity(fractionsDefaultType[1]));
					i.putExtra("fractionDefaultCapacity2", getDefaultCapacity(fractionsDefaultType[2]));
					i.putExtra("fractionDefaultCapacity3", getDefaultCapacity(fractionsDefaultType[3]));
					i.putExtra("fractionDefaultCapacity4", getDefaultCapacity(fractionsDefaultType[4]));
					i.putExtra("fractionDefaultCapacity5", getDefaultCapacity(fractionsDefaultType[5]));
					
					i.putExtra("fractionColor0", fractionsColor[0]);
					i.putExtra("fractionColor1", fractionsColor[1]);
					i.putExtra("fractionColor2", fractionsColor[2]);
					i.putExtra("fractionColor3", fractionsColor[3]);
					i.putExtra("fractionColor4", fractionsColor[4]);
					i.putExtra("fractionColor5", fractionsColor[5]);
					
					startActivity(i);
				}
			}
		} catch (Exception e) {
			Toast.makeText(TrasyActivity.this, "ERROR:" + e.getMessage(),Toast.LENGTH_LONG).show();
		}

	}
	
	/**
	 * Builds the six container-type slots. Slot 0 is a fixed default type, and the typ_poj value
	 * of each fractions row fills slots 1, 2 and onward in cursor order. Slots with no matching
	 * row stay null.
	 */
	private String[] getDefaultTypes(){
		
		String[] fractionsDefaultType = new String[6];
		// Fixed type for the default fraction; it is also looked up in getDefaultCapacity like
		// every other slot.
		fractionsDefaultType[0] = "0000-YYY63";
		
		int index = 1; //index 0 holds the default entry
		
		Uri uri = ProviderMD.FrakcjeTMD.CONTENT_URI;
		
		String[] projection = {"typ_poj"};
		
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		
		if(cursor.getCount() > 0){
			
			// index starts at 1 and advances once per row, so with three fraction rows, slots 1 to
			// 3 are filled and slots 4 and 5 remain null.
			while(cursor.moveToNext()){
				

				fractionsDefaultType[index] = cursors.getStringFromCursor(cursor, "typ_poj");
				index = index + 1;
			}
			
		}
		
		
		cursor.close();
		
		return fractionsDefaultType;
		
	}
	
	/**
	 * Builds six ARGB colours in the same slot order as getDefaultTypes: slot 0 is fixed, and
	 * slots 1 onward come from the kolor column of each fractions row. Any slot left unfilled
	 * keeps the int default 0, which is fully transparent.
	 */
	private int[] getColors(){
		
		
		int[] colors = new int[6];
		// Default fraction colour, converted through the same integer-to-RGB decoding as the
		// database values.
		colors[0] = IntegerToRgb("#ff", "8421504");
		
		int index = 1; //index 0 holds the default entry
		
		Uri uri = ProviderMD.FrakcjeTMD.CONTENT_URI;
		
		String[] projection = {"kolor"};
		
		Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
		
		if(cursor.getCount() > 0){
			
			while(cursor.moveToNext()){
				
				// kolor is stored as a decimal integer string; IntegerToRgb turns it into a colour
				// with full alpha, "#ff".
				colors[index] = IntegerToRgb("#ff", cursors.getStringFromCursor(cursor, "kolor"));
				index = index + 1;
			}
			
		}
		
		
		cursor.close();
		
		return colors;
		
	}
	
	/**
	 * Returns the pojemnosc value of the first container row whose typ_pojemnika equals type, or
	 * "?" when no row matches. A null type is concatenated as the text null and so matches only a
	 * row literally named that way.
	 */
	private String getDefaultCapacity(String type){
		
		Log.i("frac", "typ:" + type);
		
		String capacity = "?";
		
		Uri uri = ProviderMD.PojemnikiTMD.CONTENT_URI;
		
		// The type is wrapped in single quotes inside the where text, so a type that itself
		// contains a single quote would break the SQL.
		String selection = "typ_pojemnika = '" + type + "'";
		
		String[] projection = {"pojemnosc"};
		
		Cursor cursor = getContentResolver().query(uri, projection, selection, null, null);
		
		if(cursor.getCount() > 0){
			
			// Only the first matching row is read, so if a type appears more than once, cursor
			// order decides which capacity wins.
			cursor.moveToFirst();	
			capacity = cursors.getStringFromCursor(cursor, "pojemnosc");
			
			Log.i("frac", "pojemnosc:" + capacity);
		}
		
		cursor.close();
		
		return capacity;
		
	}
	

	
	/**
	 * Alternative way to derive the fraction flags: it sums each collected-count column over every
	 * stop of the list and marks a slot true when its sum is above zero, so index 0 here depends
	 * on data, unlike in getFractions.
	 */
	private boolean[] getFractions_SumaPojemnikowWiekszaOdZera(String nrListy){
		
		
		boolean[] fractions = new boolean[6];
		Arrays.fill(fractions, Boolean.FALSE);
		
		Uri uri = ProviderMD.PosesjeTMD.CONTENT_URI;
		
		String selection = "id_listy = "
						+ nrListy;
		
		
		
		// Six aggregate columns are aliased sum0 to sum5, so the reads below can find them by
		// name. The aggregate query returns a single row, which moveToFirst selects.
		String[] projection = {"SUM(ilosc_zabranych) as sum0",
				"SUM(ilosc_zabr_work1) as sum1",
				"SUM(ilosc_zabr_work2) as sum2",
				"SUM(ilosc_zabr_work3) as sum3",
				"SUM(ilosc_zabr_work4) as sum4",
				"SUM(ilosc_zabr_work5) as sum5"};
		
		Cursor cursor = getContentResolver().query(uri, projection, selection, null, null);
		
		cursor.moveToFirst();
		
		
		int f0 = cursors.getIntFromCursor(cursor, "sum0");
		int f1 = cursors.getIntFromCursor(cursor, "sum1");
		int f2 = cursors.getIntFromCursor(cursor, "sum2");
		int f3 = cursors.getIntFromCursor(cursor, "sum3");
		int f4 = cursors.getIntFromCursor(cursor, "sum4");
		int f5 = cursors.getIntFromCursor(cursor, "sum5");
		
		Log.i("frac", "f0:" +  Integer.toString(f0));
		Log.i("frac", "f1:" +  Integer.toString(f1));
		Log.i("frac", "f2:" +  Integer.toString(f2));
		Log.i("frac", "f3:" +  Integer.toString(f3));
		Log.i("frac", "f4:" +  Integer.toString(f4));
		Log.i("frac", "f5:" +  Integer.toString(f5));
		
		// Only a strictly positive sum enables a slot; zero or negative totals leave the false set
		// by Arrays.fill.
		if(f0 > 0){
			fractions[0] = true;
		}
		
		if(f1 > 0){
			fractions[1] = true;
		}
		
		if(f2 > 0){
			fractions[2] = true;
		}
		
		if(f3 > 0){
			fractions[3] = true;
		}
		
		if(f4 > 0){
			fractions[4] = true;
		}
		
		if(f5 > 0){
			fractions[5] = true;
		}
		
		
		

		return fractions;
		
	}
	
	/**
	 * Reads the frakcja1 to frakcja5 columns of the route row whose nr_listy matches and turns
	 * them into six flags. Slot 0 is always enabled, and slots 1 to 5 are enabled when their
	 * column is above zero. For example, column values 1, 0, 2, 0, 0 give true, true, false, true,
	 * false, false.
	 */
	private boolean[] getFractions(String nrListy){
		
		
		boolean[] fractions = new boolean[6];
		Arrays.fill(fractions, Boolean.FALSE);
		
		
		Uri uri = ProviderMD.TrasyTableMetaData.CONTENT_URI;
		
		String selection = "nr_listy = "
						+ nrListy;
		
		
		
		// There is no frakcja0 column in the projection; the default fraction needs no column
		// because slot 0 is forced on below.
		String[] projection = {"frakcja1 as f1",
				"frakcja2 as f2",
				"frakcja3 as f3",
				"frakcja4 as f4",
				"frakcja5 as f5"};
		
		Cursor cursor = getContentResolver().query(uri, projection, selection, null, null);
		
		cursor.moveToFirst();
		
		int f1 = cursors.getIntFromCursor(cursor, "f1");
		int f2 = cursors.getIntFromCursor(cursor, "f2");
		int f3 = cursors.getIntFromCursor(cursor, "f3");
		int f4 = cursors.getIntFromCursor(cursor, "f4");
		int f5 = cursors.getIntFromCursor(cursor, "f5");
		
		
		cursor.close();
	
		// The default fraction is enabled unconditionally, whatever the route's columns hold.
		fractions[0] = true;
		
		if(f1 > 0){
			fractions[1] = true;
		}
		
		if(f2 > 0){
			fractions[2] = true;
		}
		
		if(f3 > 0){
			fractions[3] = true;
		}
		
		if(f4 > 0){
			fractions[4] = true;
		}
		
		if(f5 > 0){
			fractions[5] = true;
		}
		
		return fractions;
		
	}
	

	/**
	 * Entry point of the newer download mode. It skips the approval and date checks and always
	 * starts Realisation, passing the same route, car and six-slot fraction extras as
	 * zobaczListePosesji.
	 */
	public void zobaczListePosesji2(String numerListy,
			String czyZatwierdzony_txt, String czy_segreg,
			String selected_CarCode, String selected_CarLicensePlate) {
		
		boolean[] fractions = getFractions(numerListy);
		String[] fractionsDefaultType = getDefaultTypes();
		int[] fractionsColor = getColors();

		Intent i = new Intent(TrasyActivity.this, Realisation.class);
		i.putExtra("numerListy", numerListy);
		i.putExtra("zatwierdzono", czyZatwierdzony_txt);
		i.putExtra("czysegreg", czy_segreg);
		i.putExtra("kodsamWykonujacy", selected_CarCode);
		i.putExtra("nrrejWykonujacy", selected_CarLicensePlate);
		
		i.putExtra("fraction0", fractions[0]);
		i.putExtra("fraction1", fractions[1]);
		i.putExtra("fraction2", fractions[2]);
		i.putExtra("fraction3", fractions[3]);
		i.putExtra("fraction4", fractions[4]);
		i.putExtra("fraction5", fractions[5]);
		
		i.putExtra("fractionDefaultType0", fractionsDefaultType[0]);
		i.putExtra("fractionDefaultType1", fractionsDefaultType[1]);
		i.putExtra("fractionDefaultType2", fractionsDefaultType[2]);
		i.putExtra("fractionDefaultType3", fractionsDefaultType[3]);
		i.putExtra("fractionDefaultType4", fractionsDefaultType[4]);
		i.putExtra("fractionDefaultType5", fractionsDefaultType[5]);

		i.putExtra("fractionDefaultCapacity0", getDefaultCapacity(fractionsDefaultType[0]));
		i.putExtra("fractionDefaultCapacity1", getDefaultCapacity(fractionsDefaultType[1]));
		i.putExtra("fractionDefaultCapacity2", getDefaultCapacity(fractionsDefaultType[2]));
		i.putExtra("fractionDefaultCapacity3", getDefaultCapacity(fractionsDefaultType[3]));
		i.putExtra("fractionDefaultCapacity4", getDefaultCapacity(fractionsDefaultType[4]));
		i.putExtra("fractionDefaultCapacity5", getDefaultCapacity(fractionsDefaultType[5]));
		
		i.putExtra("fractionColor0", fractionsColor[0]);
		i.putExtra("fractionColor1", fractionsColor[1]);
		i.putExtra("fractionColor2", fractionsColor[2]);
		i.putExtra("fractionColor3", fractionsColor[3]);
		i.putExtra("fractionColor4", fractionsColor[4]);
		i.putExtra("fractionColor5", fractionsColor[5]);
		startActivity(i);

	}

	/**
	 * Reopens an approved route for editing. It marks the route unapproved, turns empty-string
	 * id_kursu2 values into NULL for the route's stops with czyOk above zero, and then opens the
	 * stops screen with the chosen car.
	 */
	private void edytujZatwierdzona(String kodSam, String nrRej) { // Edycja trasy zatwierdzonej

		// Zmiana z zatwierdzono na niezatwierdzono
		
		ContentValues cv = new ContentValues();
		cv.put("zatwierdz", "niezatwierdzono");
		ContentResolver cr = getContentResolver();
		// The update runs before the stops screen starts, so once this dialog choice is made the
		// route has to be approved again.
		cr.update(ProviderMD.TrasyTableMetaData.CONTENT_URI, cv,
				"nr_listy="+ trasaSelected.getNumerListy(), null);

		// Wyczyszczenie pustych wartosci id_kursu2 dla posesji z czyOk > 0
		cv = new ContentValues();
		cv.putNull("id_kursu2");
		// Only stops with both czyOk > 0 and an empty-string id_kursu2 are touched; stops whose
		// id_kursu2 is already NULL or holds a value are left as they are.
		cr.update(ProviderMD.PosesjeTMD.CONTENT_URI, cv, "czyOk> 0 AND id_kursu2=''" + " AND id_listy="+ trasaSelected.getNumerListy(), null);
		
		// Otworz liste posesji
		Intent i2 = new Intent(TrasyActivity.this, PosesjeActivity.class);
		i2.putExtra("numerListy", trasaSelected.getNumerListy());
		i2.putExtra("zatwierdzono", trasaSelected.getZatwierdz());
		i2.putExtra("czysegreg", trasaSelected.getCzySegreg());
		i2.putExtra("kodsamWykonujacy", kodSam);
		i2.putExtra("nrrejWykonujacy", nrRej);
		startActivity(i2);
	}
	
	/**
	 * Opens the stops screen for viewing only. It passes no car extras, so the preview is not tied
	 * to any vehicle.
	 */
	private void tylkoPodglad() { // podgladanie trasy zatwierdzonej

		// wejscie do listy trasy z argumentem "podglad"
		Intent i3 = new Intent(TrasyActivity.this, PosesjeActivity.class);
		i3.putExtra("numerListy", trasaSelected.getNumerListy());
		i3.putExtra("zatwierdzono", trasaSelected.getZatwierdz());
		i3.putExtra("czysegreg", trasaSelected.getCzySegreg());
		// The podglad extra set to 1 is how PosesjeActivity is told to open in preview mode.
		i3.putExtra("podglad", 1);
		startActivity(i3);
	}
	

	
	/**
	 * True only when the stored zatwierdz text is exactly "zatwierdzono"; any other text,
	 * including "niezatwierdzono", counts as not approved.
	 */
	private boolean czyZatwierdzona() {
		String zatwierdz = trasaSelected.getZatwierdz();
		if (zatwierdz.equals("zatwierdzono")) {
			return true;
		}

		return false;
	}
	
	/**
	 * Compares today's date, formatted as yyyy-MM-dd in the device's time zone, with the selected
	 * route's realisation date; the two must match as exact strings.
	 */
	private boolean czyDataDzisiaj(String nrListy) { // czy trasa jest zaplanowana na dzis
		boolean result=false;
		
		 Date actualData = new Date();
		 // Locale.US keeps the digits in ASCII so that the string comparison against stored dates
		 // works whatever the device language is.
		 SimpleDateFormat dt = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		 String actualData_text = dt.format(actualData);
		
		String dataRealizacji = trasaSelected.getDataRelizacji();
		if (actualData_text.equals(dataRealizacji)) {
			result = true;
		}

		return result;
	}	
	
	
	/* 
	Zwraca prawdę, jeśli na liście wystąpił samochód o aktualnym kodzie
	albo lista nie ma jeszcze żadnego samochodu
	*/
	private boolean isACarOnTrack(String nrListy){
		// Returns true when the route has no stop with a non-empty car code, or when the current
		// car's code is among those recorded; it returns false only when other cars, and not this
		// one, have recorded stops.
		String actualCarCode = getCarCode();
		boolean isActualCarOnTrack = true;
		Uri uriUser;
		Cursor c_other_cars;

		uriUser = ProviderMD.PosesjeTMD.CONTENT_URI_GROUPBY;
		// The selection ends with a closing parenthesis followed by a GROUP BY clause, so how it
		// is wrapped by the GROUPBY URI's provider matters. The grouping gives one row per
		// distinct non-empty kod_sam for the list.
		String selection_car = "id_listy ='"+ nrListy + "' AND kod_sam!='') GROUP BY (kod_sam";								
		c_other_cars = getContentResolver().query(uriUser, null, selection_car, null, null);
		// Starting at true and only flipping to false when rows exist makes a route with no
		// recorded cars count as matching.
		if(c_other_cars.getCount() != 0){
			isActualCarOnTrack = false;
			while (c_other_cars.moveToNext()){
				String posesja_samochod_kod = cursors.getStringFromCursor(c_other_cars, "kod_sam");
				if (posesja_samochod_kod.equals(actualCarCode)){
					isActualCarOnTrack = true;
					break;
				}
			}	
		} 
		c_other_cars.close();
		return isActualCarOnTrack;
	}
	
	/**
	 * Car code stored in default shared preferences, or "XXX" when none has been saved.
	 */
	private String getCarCode(){
		SharedPreferences securitySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		// The key car_code is shared with whatever screen saves the car setting; renaming it here
		// would silently fall back to the default value.
		String foundCarCode =  securitySharedPreferences.getString("car_code", "XXX");
		return foundCarCode;
	}
	
	/**
	 * Licence plate from default shared preferences, or "----" when none has been saved.
	 */
	private String getCarLicenseNr(){
		SharedPreferences securitySharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
		String foundNrRej = securitySharedPreferences.getString("license_number", "----");
		return foundNrRej;
	}
	
	/**
	 * Decides which car a route opens with. If the current car already worked on the route, or no
	 * car did, the route opens right away with it. Otherwise the user sees which cars did and can
	 * continue with the current car or one of those.
	 */
	private void checkCarCode(String nrListy){
		
		
		boolean isActualCarOnTrack = isACarOnTrack(nrListy);
		
		if(isActualCarOnTrack){
			// The pref_stare_pobieranie preference picks the older flow, with its approval and
			// date checks, over the newer Realisation flow; the same switch is repeated in the car
			// chooser below.
			if(PreferencesUtils.pref_stare_pobieranie(this)){
				zobaczListePosesji(trasaSelected.getNumerListy(),
						trasaSelected.getZatwierdz(), trasaSelected.getCzySegreg(), getCarCode(), getCarLicenseNr());
			} else {
				zobaczListePosesji2(trasaSelected.getNumerListy(),
						trasaSelected.getZatwierdz(), trasaSelected.getCzySegreg(), getCarCode(), getCarLicenseNr());
			}

		} else {
			
			Uri uriUser;
			Cursor c_other_cars;

			uriUser = ProviderMD.PosesjeTMD.CONTENT_URI_GROUPBY;
			String selection_car = "id_listy ='"+ nrListy + "' AND kod_sam!='') GROUP BY (kod_sam";								
			c_other_cars = getContentResolver().query(uriUser, null, selection_car, null, null);

			//Customized dialog
			final int count = c_other_cars.getCount();
			// Arrays are sized count+1, so slot 0 holds the current car and there is one slot for
			// each distinct recorded car. For example, two recorded cars give three entries.
			this.opcjePosesji = new CharSequence[count+1];
			ListaSamochodow = new String[count+1];
			ListaRejestracjiSam = new String[count+1];
			
			// Slot 0 always offers the current car from preferences, labelled as a new car.
			String selectedOption = getCarCode() + "(" + getCarLicenseNr() + ") - nowy samochód";
			this.opcjePosesji[0] = selectedOption;
			ListaSamochodow[0] = getCarCode();
			ListaRejestracjiSam[0] = getCarLicenseNr();

			int lastLicznik = 1;
			while (c_other_cars.moveToNext()){
				String kodsam = cursors.getStringFromCursor(c_other_cars, "kod_sam");
				String nrrej = cursors.getStringFromCursor(c_other_cars, "nr_rej");
	
				// Empty codes are already excluded by the query; this check keeps a blank code
				// from producing an entry, and it advances lastLicznik only for entries actually
				// added.
				if(kodsam.length()>0){
					selectedOption = kodsam + "(" + nrrej + ") - ten samochód wykonywał trasę";
					
					this.opcjePosesji[lastLicznik] = selectedOption;
					ListaSamochodow[lastLicznik] = kodsam;
					ListaRejestracjiSam[lastLicznik] = nrrej;
					lastLicznik++;
				}
			}

			c_other_cars.close();
		

			// The first dialog only informs; pressing Dalej opens the car chooser, and Anuluj
			// closes without opening the route.
			final DialogInterface.OnClickListener dlgAnswers_carcode = new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
						case DialogInterface.BUTTON_NEGATIVE: // Chce anulowac							
							break;
						case DialogInterface.BUTTON_POSITIVE:
							
							// Wybieram który samochód zgłosić
							AlertDialog.Builder builder_carcode = new AlertDialog.Builder(TrasyActivity.this);
							builder_carcode.setTitle("Wybierz jakim samochodem chcesz kontynuować tę trasę:");

							// Each handled index copies the name and plate from the matching slots
							// of the parallel arrays and confirms them in a toast. name and plate
							// start empty, so an index not covered by a case passes empty strings
							// on.
							builder_carcode.setItems(opcjePosesji, new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int item) {

									String name="";
									String plate="";
				
									switch (item) {
										case 0:
											name = ListaSamochodow[0];
											plate = ListaRejestracjiSam[0];
											Toast.makeText(TrasyActivity.this,ListaSamochodow[0] + "(" + ListaRejestracjiSam[0]+")", Toast.LENGTH_SHORT).show();
											break;
										case 1:
											name = ListaSamochodow[1];
											plate = ListaRejestracjiSam[1];
											Toast.makeText(TrasyActivity.this, ListaSamochodow[1] + "(" + ListaRejestracjiSam[1]+ ")", Toast.LENGTH_SHORT).show();
											break;
										case 2:
											name = ListaSamochodow[2];
											plate = ListaRejestracjiSam[2];
											Toast.makeText(TrasyActivity.this,ListaSamochodow[2] + "(" + ListaRejestracjiSam[2]+")", Toast.LENGTH_SHORT).show();
											break;
										case 3:
											name = ListaSamochodow[3];
											plate = ListaRejestracjiSam[3];
											Toast.makeText(TrasyActivity.this,ListaSamochodow[3] + "(" + ListaRejestracjiSam[3]+")", Toast.LENGTH_SHORT).show();
											break;
										case 4:
											name = ListaSamochodow[4];
											plate = ListaRejestracjiSam[4];
											Toast.makeText(TrasyActivity.this,ListaSamochodow[4] + "(" + ListaRejestracjiSam[4]+")", Toast.LENGTH_SHORT).show();
											break;
										case 5:
											name = ListaSamochodow[5];
											plate = ListaRejestracjiSam[5];
											Toast.makeText(TrasyActivity.this,ListaSamochodow[5] + "(" + ListaRejestracjiSam[5]+")", Toast.LENGTH_SHORT).show();
											break;
									}


									
									// The chosen car, not the one in preferences, goes into the
									// kodsamWykonujacy and nrrejWykonujacy extras of the next
									// screen.
									if(PreferencesUtils.pref_stare_pobieranie(TrasyActivity.this)){
										// stare pobieranie
										zobaczListePosesji(trasaSelected.getNumerListy(),
												trasaSelected.getZatwierdz(), trasaSelected.getCzySegreg(), name, plate);
									} else {
										// nowe pobieranie
										zobaczListePosesji2(trasaSelected.getNumerListy(),
												trasaSelected.getZatwierdz(), trasaSelected.getCzySegreg(), name, plate);
									}
									
									
									
	
								}
							});
							
							AlertDialog alert = builder_carcode.create();
							alert.show();
							break;
					}
				}
			};

		
			AlertDialog.Builder builder_carcode = new AlertDialog.Builder(this);
			builder_carcode.setTitle("OTWIERASZ TRASĘ WYKONANĄ INNYM SAMOCHODEM");
			
			String opcje_posesji = "";
			// The message lists only the recorded cars, slots 1 to count, and joins them with " i
			// "; for example, two cars give "A(x) - … i B(y) - …".
			for(int k=0;k<count;k++){
				opcje_posesji = opcje_posesji + opcjePosesji[k+1];
				if(k<count-1)
					opcje_posesji = opcje_posesji + " i ";
			}
			
			builder_carcode.setMessage("Trasa ma już realizację samochodem " + opcje_posesji)
					.setPositiveButton("Dalej", dlgAnswers_carcode)
					.setNegativeButton("Anuluj", dlgAnswers_carcode);
			AlertDialog alert_carcode = builder_carcode.create();
			alert_carcode.show();
			
		}// end of else
	
	}
	
	/**
	 * Replaces this activity's layout with the date picker layout instead of starting a new
	 * screen, and presets the picker to the route's stored date. The list views looked up earlier
	 * are no longer on screen afterwards.
	 */
	public void ChangeDateClick(View View){
		setContentView(R.layout.pick_date);
		
		DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker);
		
		String completionDate = trasaSelected.getDataRelizacji();
		
		// Expects the yyyy-MM-dd form: characters 0 to 3 are the year, 5 and 6 the month, 8 and 9
		// the day. A shorter string throws StringIndexOutOfBoundsException, and non-digits throw
		// NumberFormatException.
		int year = Integer.parseInt(completionDate.substring(0,4));
		int month = Integer.parseInt(completionDate.substring(5,7));
		int day = Integer.parseInt(completionDate.substring(8,10));
		// DatePicker months are zero-based, so the parsed month 3 is passed as 2.
		datePicker.updateDate(year, month - 1, day);
		
		String strYear = completionDate.substring(0,4);
		String strMonth = completionDate.substring(5,7);
		String strDay = completionDate.substring(8,10);
		
		// Rebuilds the same date in day-month-year order for the label, keeping the zero padding
		// from the stored text.
		String polishDate = strDay + "-" + strMonth + "-" + strYear;
		
		TextView tvPickDate = (TextView) findViewById(R.id.tvPickDate);
		tvPickDate.setText("Ta trasa powinna mieć wprowadzoną realizację w dniu:" + polishDate);
		
	}
	
	/**
	 * Opens the stops screen with the date picked in the picker and the car from preferences, then
	 * closes this activity. The stops screen receives the date as a completionDate extra.
	 */
	public void ChangedDateClick(View view){
		DatePicker datePicker = (DatePicker) findViewById(R.id.datePicker);
		Intent i2 = new Intent(TrasyActivity.this, PosesjeActivity.class);
		i2.putExtra("numerListy", trasaSelected.getNumerListy());
		i2.putExtra("zatwierdzono", trasaSelected.getZatwierdz());
		i2.putExtra("czysegreg", trasaSelected.getCzySegreg());
		i2.putExtra("kodsamWykonujacy", getCarCode());
		i2.putExtra("nrrejWykonujacy", getCarLicenseNr());
		// getMonth is zero-based, so 1 is added back; the %02d padding gives the yyyy-MM-dd form
		// used everywhere else in this activity.
		i2.putExtra("completionDate", String.format(Locale.US, "%04d-%02d-%02d", datePicker.getYear(), datePicker.getMonth() + 1, datePicker.getDayOfMonth()));
		startActivity(i2);
		// finish removes this activity, so backing out of the stops screen does not return to the
		// date picker layout.
		finish();
	}

	/**
	 * Opens the stops screen with the route's stored realisation date kept unchanged as
	 * completionDate. No car extras are passed here, unlike ChangedDateClick.
	 */
	public void OldDateClick(View View){
		Intent i2 = new Intent(TrasyActivity.this, PosesjeActivity.class);
		i2.putExtra("numerListy", trasaSelected.getNumerListy());
		i2.putExtra("zatwierdzono", trasaSelected.getZatwierdz());
		i2.putExtra("czysegreg", trasaSelected.getCzySegreg());
		
		String selectedDate = trasaSelected.getDataRelizacji();
		i2.putExtra("completionDate", selectedDate);
		startActivity(i2);
		finish();
	}
	
	/**
	 * Opens the stops screen with today's date, formatted like the stored dates, as
	 * completionDate. Like OldDateClick, it passes no car extras.
	 */
	public void TodayDateClick(View View){
		
		SimpleDateFormat SDF = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String todayDate = SDF.format(new Date());
		
		Intent i2 = new Intent(TrasyActivity.this, PosesjeActivity.class);
		i2.putExtra("numerListy", trasaSelected.getNumerListy());
		i2.putExtra("zatwierdzono", trasaSelected.getZatwierdz());
		i2.putExtra("czysegreg", trasaSelected.getCzySegreg());
		i2.putExtra("completionDate", todayDate);
		startActivity(i2);
		finish();
	}
	
	
	@SuppressLint("NewApi")
	public void openRouteClick(View view) { // Otwarcie trasy
			
			// The row-count check stops checkCarCode from reading trasaSelected when the list is
			// empty, for example right after the last route was deleted.
			if(adapter_bottom.getCursor().getCount()>0)	
				checkCarCode(trasaSelected.getNumerListy());
			else
				Toast.makeText(this, "Nie ma tras do otwarcia",	Toast.LENGTH_SHORT).show();
	}

	/**
	 * Copies seven columns from the cursor's current row into a new Trasy. The caller must already
	 * have moved the cursor to a valid row; reading from an invalid position throws, and onResume
	 * relies on that exception to fall back to row 0.
	 */
	public Trasy utworzObiektAktualnejTrasy(Cursor cursor_actualRoot) {
		Trasy trasa = new Trasy();
		// AKTUALNA TRASA
			
		int iData_real = cursor_actualRoot.getColumnIndex("data_real");
		int iZmiana = cursor_actualRoot.getColumnIndex("zmiana");
		int iNr_listy = cursor_actualRoot.getColumnIndex("nr_listy");
		int iRejon = cursor_actualRoot.getColumnIndex("rejon");
		int iData_listy = cursor_actualRoot.getColumnIndex("data_listy");
		int iZatwierdz = cursor_actualRoot.getColumnIndex("zatwierdz");
		int iczyseg = cursor_actualRoot.getColumnIndex("czysegreg");
		// Every value is read as a string whatever its stored type, so dates and the approval flag
		// reach Trasy as text.
		String data_real = cursor_actualRoot.getString(iData_real);
		String zmiana = cursor_actualRoot.getString(iZmiana);
		String nr_listy = cursor_actualRoot.getString(iNr_listy);
		String rejon = cursor_actualRoot.getString(iRejon);
		String data_listy = cursor_actualRoot.getString(iData_listy);
		String zatwierdz = cursor_actualRoot.getString(iZatwierdz);
		String czysegreg = cursor_actualRoot.getString(iczyseg);

		trasa.setDataRealizacji(data_real);
		trasa.setZmiana(zmiana);
		trasa.setNumerListy(nr_listy);
		trasa.setRejon(rejon);
		trasa.setDataListy(data_listy);
		trasa.setZatwierdz(zatwierdz);
		trasa.setCzySegreg(czysegreg);
		
		return trasa;
	}


	// Zamkniecie ekranu
	public void zakonczDzialanie(View view) {
		finish();
	}    
	
	//function for normalizing modulo calculations.
	//when number is < 0 then usual modulo is negative. it should be always positive.
	private int mod(int x, int y) {
		int result = x % y;
		// Java's % keeps the sign of x, so mod(-1, 256) first gives -1 and then 255 after adding
		// y; with this the decoded colour channels stay within 0 to 255.
		if (result < 0) {
			result += y;
		}
		return result;
	}
	

	//parse the integer coded color to the integer color format
	private int IntegerToRgb(String alpha, String color) {
		int new_color = 0;
		String hex_red = "";
		String hex_blue = "";
		String hex_green = "";
		int value_of_color = 0;

		int red = 0;
		int green = 0;
		int blue = 0;
		try {
			// The integer packs red in its lowest byte, then green, then blue. For example, 255
			// gives red ff, green 00, blue 00, so "#ffff0000", while 16711680 gives "#ff0000ff".
			value_of_color = Integer.parseInt(color);
			red = mod(value_of_color, 256);
			green = mod(value_of_color / 256, 256);
			blue = mod(value_of_color / 256 / 256, 256);

			hex_red = Integer.toHexString(red);
			if (hex_red.length() < 2)
				hex_red = "0" + hex_red;
			hex_green = Integer.toHexString(green);
			if (hex_green.length() < 2)
				hex_green = "0" + hex_green;
			hex_blue = Integer.toHexString(blue);
			if (hex_blue.length() < 2)
				hex_blue = "0" + hex_blue;

			// Each channel is padded to two hex digits, so the string is always alpha plus six
			// digits, which Color.parseColor accepts as #AARRGGBB.
			new_color = Color.parseColor(alpha + hex_red + hex_green
					+ hex_blue);
		} catch (Exception e) {
			// Text that is not a number, or any parse failure, falls back to a fixed
			// semi-transparent grey instead of throwing.
			new_color = Color.parseColor("#88BBBBBB");
		}

		return new_color;
	}
	
	
	
	
	/**
	 * Stores the selected list position in the current-events table. If any row exists, every row
	 * there is updated, because the update has no selection; otherwise one row is inserted.
	 * Failures are printed and passed to errors.addToBase without reaching the user.
	 */
	private void saveActualPosition(int id) {

		try {
			Uri usersUri_actual = ProviderMD.CurrentEventsTableMetaData.CONTENT_URI;
	
			Cursor c = getContentResolver().query(usersUri_actual, null, null, null, "id_actual");
	
	
			// checkCursor returns false for both a null and an empty cursor, so both cases take
			// the insert branch.
			if (checkCursor(c)) {
				// mamy juz zapis - wiec update
				ContentValues values = new ContentValues();
	
				values.put("id_trasy_actual",id);
	
				getContentResolver().update(usersUri_actual, values, null, null);
	
			} else {
				// jeszcze nie ma zapisu -  insert
				
				ContentValues values = new ContentValues();
				values.put("id_trasy_actual",id);
				getContentResolver().insert(usersUri_actual, values);
			}
	
			c.close();
		
		} catch (Exception e) {
			e.printStackTrace();
			errors.addToBase(1, "do", e
					.toString(), TAG, "saveActualPosition");
		}	
	}
	
	/**
	 * Reads the stored list position from the first current-events row. If the query or the read
	 * throws, the error is recorded and 0 is returned, so the first row becomes the default
	 * selection.
	 */
	private int getActualPositionId() {
	int my_id = 0;
	
	try {
		
		Uri usersUri_actual = ProviderMD.CurrentEventsTableMetaData.CONTENT_URI;

		Cursor c = getContentResolver().query(usersUri_actual, null, null,
				null, "id_actual");

		// The ordering by id_actual makes the first row deterministic when the table holds more
		// than one row.
		c.moveToFirst();
		// get id of actual position

		my_id = cursors.getIntFromCursor(c,
				"id_trasy_actual");

		c.close();

	} catch (Exception e) {
		errors.addToBase(1, "do", e
				.toString(), TAG, "getActualPositionId");
	}

	return my_id;
	}
	
	/**
	 * True only for a non-null cursor that contains at least one row.
	 */
	private boolean checkCursor(Cursor c) {
		boolean correctC = false;

		if (c != null) {
			if (c.getCount() > 0) {
				correctC = true;
			} else {
				correctC = false;
			}
		} else {
			correctC = false;
		}

		return correctC;

	}


}
