/*
 * Shows a help screen that keeps the display on while open. It first sets the general information
 * layout, then replaces it with a specific help layout when the launching intent asks for one. The
 * options menu is inflated from a shared menu resource, and zakonczDzialanie takes a View so it
 * can serve as a click handler that closes the screen.
 */
package pl.welvilor.smieciarka.help;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;

import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;

public class PodsumowanieHelpActivity extends ExtendedActivity{

    private int helpID = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_informacje);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            helpID = extras.getInt("helpID");
        }

        // Only helpID 1 swaps the layout; any other value, including the default 0 when the intent
        // has no extras, keeps the information layout.
        if(helpID==1){
            setContentView(R.layout.help_1);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_posesje2, menu);
        return true;
    }

    public void zakonczDzialanie(View v){
        finish();
    }
}
