package camera;

import android.app.Activity;
import android.os.Bundle;

import pl.welvilor.smieciarka.R;

/**
 * Screen that only inflates activity_camera; it holds no state and adds no behaviour of its own.
 */
public class Camera_A extends Activity {

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_camera);
	}

}
