/*
 * Lists the weighing runs to a landfill from KursySklad, sorted by godzina, and lets the user edit
 * or delete each one. Tapping a row opens a menu: editing passes the row's uniq_id to
 * KursyEdytujWazenie. Deleting asks for confirmation, removes the row by _id and clears id_kursu2
 * on the properties linked to it. The list is rebuilt in onResume, so changes made in the editor
 * show on return. Adding a run is allowed only while sprawdzCzyCosWykonano finds a qualifying
 * property.
 */
package pl.welvilor.smieciarka;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import pl.welvilor.smieciarka.adapters.KursSkladBaseAdapter;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD.KursySkladTMD;
import pl.welvilor.smieciarka.provider.ProviderMD.PosesjeTMD;

public class KursyNaSkladowiskoActivity extends ExtendedActivity {

	/**
	 * Recreated in every onResume. Its cursor is the one that edytujKurs and usunKursNaSkladowisko
	 * move to the tapped position.
	 */
	private KursSkladBaseAdapter adapter_kursy;
	public SimpleCursorAdapter scaStretch;
	private Cursors cursors = new Cursors();

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_kursy_na_skladowisko);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		final ListView listView = (ListView) findViewById(R.id.listViewKursy);
		final TextView emptyTxtlvNew = (TextView) findViewById(R.id.emptyTxtlvNew);
		listView.setEmptyView(emptyTxtlvNew);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(final AdapterView<?> arg0, final View arg1,
					final int posicja, final long id) {

				final AlertDialog.Builder alertbox = new AlertDialog.Builder(
						KursyNaSkladowiskoActivity.this);
				alertbox.setTitle("MENU");
				final CharSequence choiceList[] = { "Edytuj ważenia",
						"Usuń kurs" };
				alertbox.setItems(choiceList,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(final DialogInterface dialog,
									final int clickedButton) {

								// Item 0 edits the run and item 1 asks for confirmation. The
								// tapped posicja is captured by both nested listeners.
								switch (clickedButton) {
								case 0:
									edytujKurs(posicja);
									break;
								case 1:
									final OnClickListener dialogClickListener = new OnClickListener() {
										@Override
										public void onClick(
												final DialogInterface dialog,
												final int which) {
											// Only the positive button deletes; the negative
											// button matches no case and just closes the dialog.
											switch (which) {
											case DialogInterface.BUTTON_POSITIVE:
												usunKursNaSkladowisko(posicja);
												break;
											}
										}
									};
									final AlertDialog.Builder builder = new AlertDialog.Builder(
											KursyNaSkladowiskoActivity.this);
									builder.setMessage("Usunięcie kursu łączy się z odwiązaniem przyłączonych do niego posesji.\nNa pewno chcesz usunąć ten kurs ?")
											.setPositiveButton("Usuń kurs",
													dialogClickListener)
											.setNegativeButton("Anuluj",
													dialogClickListener)
											.show();

									break;

								}
							}
						});
				final AlertDialog alertDialog = alertbox.create();
				alertDialog.show();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Queried fresh on each resume, so rows updated or deleted elsewhere appear without a
		// manual refresh.
		final Uri table = KursySkladTMD.CONTENT_URI;
		final Cursor cursorKursy = getContentResolver().query(table, null,
				null, null, "godzina");
		final ListView lv = (ListView) findViewById(R.id.listViewKursy);
		adapter_kursy = new KursSkladBaseAdapter(this, cursorKursy);
		lv.setAdapter(adapter_kursy);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		final MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.kursy_na_skladowisko, menu);
		return true;
	}

	/**
	 * The extra key idKursu is the one KursyEdytujWazenie reads in onCreate.
	 */
	public void edytujKurs(final int posicja) {
		final Cursor cAdapter = adapter_kursy.getCursor();
		cAdapter.moveToPosition(posicja);
		final Intent intent = new Intent(this, KursyEdytujWazenie.class);
		intent.putExtra("idKursu", cursors.getStringFromCursor(cAdapter, "uniq_id"));
		startActivity(intent);
	}

	/**
	 * Forwards this activity's own intent extras to KursyDodajWazenie. While sprawdzCzyCosWykonano
	 * finds no qualifying property, a toast is shown instead.
	 */
	public void dodajKursClick(final View view) {
		if (sprawdzCzyCosWykonano()) {
			final Intent intent = new Intent(this, KursyDodajWazenie.class);
			intent.putExtras(getIntent());
			startActivity(intent);
		} else {
			Toast.makeText(
					this,
					"Nie można wprowadzić kursu na składowisko jeśli nie została zrealizowana żadna posesja!",
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Both _id and uniq_id are read before deleting, because the row is gone afterwards. The
	 * linked properties are then unlinked, so they meet the empty-id_kursu2 filter again and can
	 * join a new run.
	 */
	private void usunKursNaSkladowisko(final int posicja) {
		final Cursor cAdapter = adapter_kursy.getCursor();
		cAdapter.moveToPosition(posicja);
		final int id = cursors.getIntFromCursor(cAdapter, "_id");
		final String idKursu = cursors
				.getStringFromCursor(cAdapter, "uniq_id");
		usunKurs(id);
		updatePosesjeIdKursu(idKursu);
	}

	private void usunKurs(final int id) {
		final Uri uri = KursySkladTMD.CONTENT_URI;
		final String selection = "_id" + " = " + Integer.toString(id);
		getContentResolver().delete(uri, selection, null);
	}

	/**
	 * Sets id_kursu2 to NULL on each property pointing at the deleted run and returns the number
	 * of rows updated.
	 */
	private int updatePosesjeIdKursu(final String idKursu) {
		final ContentValues values = new ContentValues();
		values.putNull("id_kursu2"); // odwiąż polączenie usuniętego kursu do
										// posesji.
		final String selection = "id_kursu2='" + idKursu + "'";
		return getContentResolver().update(PosesjeTMD.CONTENT_URI, values,
				selection, null);
	}

	/**
	 * Uses the same filter as the address spinner in KursyEdytujWazenie: czyOk above zero and no
	 * id_kursu2. The result is whatever Cursors.checkCursor reports for the cursor after
	 * moveToFirst.
	 */
	private boolean sprawdzCzyCosWykonano() {
		boolean cos = false;
		final Uri table = PosesjeTMD.CONTENT_URI;
		final Cursor cursor = getContentResolver()
				.query(table, null,
						"czyOk > 0 AND (id_kursu2 ='' OR id_kursu2 IS NULL)",
						null, "_id");
		cursor.moveToFirst();
		cos = cursors.checkCursor(cursor);
		cursor.close();
		if (cos) {
			return true;
		} else {
			return false;
		}
	}

	public void zakonczDzialanie(final View view) {
		finish();
	}

}
