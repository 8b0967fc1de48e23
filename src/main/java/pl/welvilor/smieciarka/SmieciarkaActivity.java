package pl.welvilor.smieciarka;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;

/**
 * The old main screen: opens the old route list, the old download, the old send and the settings choice.
 */
public class SmieciarkaActivity extends ExtendedActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_smieciarka);
	}

	public void showTrasy(View view) {
		startActivity(new Intent(this, TrasyActivity.class));
	}

	public void showPobierzDane(View view) {
		startActivity(new Intent(this, PobierzDaneActivity.class));
	}

	public void showWyslijDane(View view) {
		startActivity(new Intent(this, WyslijDaneNewActivity.class));
	}

	public void showUstawienia(View view) {
		startActivity(new Intent(this, WyborUstawienActivity.class));
	}
}
