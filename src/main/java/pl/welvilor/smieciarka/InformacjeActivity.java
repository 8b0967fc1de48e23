/*
 * Shows a fixed information layout and keeps the screen on while it is open; the layout's button
 * calls zakonczDzialanie to close it.
 */
package pl.welvilor.smieciarka;

import android.database.Cursor;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;

import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;

public class InformacjeActivity extends ExtendedActivity {

	public Cursor cCursor;
	public ListView lv;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_informacje);

		// The flag applies only to this activity's window.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.activity_posesje2, menu);
		return true;
	}

	public void zakonczDzialanie(View v) {
		finish();
	}
}
