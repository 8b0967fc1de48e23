/*
 * Shows the waste fractions from the content provider in a list sorted by nazwa and keeps the
 * screen on while it is open. FrakcjeAdapter is given both the cursor and the ListView itself.
 */
package pl.welvilor.smieciarka;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.nowe.slowniki.FrakcjeAdapter;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class WorkiEdycjaActivity extends ExtendedActivity{
	private ListView lv;
	private Cursor cCursor;
	private FrakcjeAdapter frakcjeAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings_frakcje);
		/////////to prevent phone to turn off the screen
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //blokowanie wygaszenia ekranu ///////			

		lv = (ListView)findViewById(R.id.lvSettingsFrakcje);

		Uri ust_url = ProviderMD.FrakcjeTMD.CONTENT_URI;
		String orderBy =  "nazwa";
		cCursor = getContentResolver().query(ust_url, null, null, null, orderBy);			
		//pozostale parametry:(ust_url, projection, selection, selectionArgs, orderBy);
		frakcjeAdapter = new FrakcjeAdapter(this, cCursor);

		// The adapter receives its list view before it is attached as that view's adapter.
		frakcjeAdapter.setListView(lv);
		lv.setAdapter(frakcjeAdapter); 		
	}

	
	/**
	 * Leaving this screen always opens the dictionaries screen and closes this one, rather than
	 * simply returning to the caller.
	 */
	public void zakonczDzialanie(View view) {
		startActivity(new Intent(WorkiEdycjaActivity.this, PobierzSlownikiActivity.class));
		this.finish(); 	
	}
}
