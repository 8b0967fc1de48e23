/*
 * Fills two lists on the GPS positions layout. The first holds property rows that have czyOk = 1
 * and whose gps_sent status is not one of the excluded codes, newest godz_wyk first. The second
 * holds every row of the dump-trip table, newest godzina first. Each query shows its row count in
 * a toast. The cCursor field ends up holding only the second cursor.
 */
package pl.welvilor.smieciarka;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class GpsRealizationsActivity extends ExtendedActivity {

	 public ListView lv;
	 public ListView lv2;
	 public Cursor cCursor;
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gpspositions);
		lv = (ListView) findViewById(R.id.lvgpspositions);
		lv2 = (ListView) findViewById(R.id.lvgpsdump);
		Uri PosesjeURI = ProviderMD.PosesjeTMD.CONTENT_URI;

		String sent="gps_sent";

		// The filter excludes gps_sent values 1, -2, -3, -4, -5 and -6 and also requires czyOk =
		// 1. For example, a row with gps_sent = 0 and czyOk = 1 is listed, while one with gps_sent
		// = -5 is not.
		cCursor=getContentResolver().query(PosesjeURI, null, sent + " != 1 AND "+sent + " != -5 AND "+sent + " != -2 AND "+sent + " != -3 AND "+sent + " != -4 AND "+sent + " != -6 AND "+
			"czyOk"+" = 1", null, "godz_wyk DESC");
		
		Toast.makeText(this, Integer.toString(cCursor.getCount()), Toast.LENGTH_LONG).show();
		
		// These three columns fill FirstText, SecondText and ThirdText in that order.
		String[] from = { sent, "godz_wyk", "czyOk"};
		
		SimpleCursorAdapter adapter = new SimpleCursorAdapter(this,
				R.layout.listview_gps, cCursor, from,
				new int[] { R.id.FirstText, R.id.SecondText, R.id.ThirdText });
		lv.setAdapter(adapter);
		
		// Reassigning cCursor leaves the first cursor referenced only by the first adapter.
		Uri kursyURI = ProviderMD.KursySkladTMD.CONTENT_URI;

		cCursor=getContentResolver().query(kursyURI, null, null, null, "godzina DESC");
		
		Toast.makeText(this, Integer.toString(cCursor.getCount()), Toast.LENGTH_LONG).show();
		
		String[] from2 = { "sent", "godzina", "wyslano"};
		
		SimpleCursorAdapter adapter2 = new SimpleCursorAdapter(this,
				R.layout.listview_gps, cCursor, from2,
				new int[] { R.id.FirstText, R.id.SecondText, R.id.ThirdText });
		lv2.setAdapter(adapter2);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.activity_posesje2, menu);
		return true;
	}

	public void deleteAll(View v)
	{
		
	}
}
