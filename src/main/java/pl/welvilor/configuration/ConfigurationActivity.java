package pl.welvilor.configuration;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.screenshot.ExtendedActivity;

/**
 * Tablet set-up wizard: steps 2..9 one after another in one container (step 9 shows the peripherals and the
 * online settings together); each step sets currentFragment and the header. Next after step 9 closes the
 * wizard, back to the start of work.
 */
public class ConfigurationActivity extends ExtendedActivity
{
	public int currentFragment = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_configuration);
		findViewById(R.id.btNextFragment).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				if (currentFragment == 9)
					finish();
				else
					showStep(currentFragment + 1);
			}
		});
		findViewById(R.id.btPreviousFragment).setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				showStep(currentFragment - 1);
			}
		});
		if (savedInstanceState == null)
			showStep(2);
	}

	public void setHeaderAndInfo(String header, String info)
	{
		((TextView) findViewById(R.id.tvHeader)).setText(header);
		((TextView) findViewById(R.id.tvInfo)).setText(info);
	}

	private void showStep(int step)
	{
		Fragment krok;
		switch (step) {
			case 2: krok = new Step2FragWebService(); break;
			case 3: krok = new Step3FragDictionaries(); break;
			case 4: krok = new Step4FragVessels(); break;
			case 5: krok = new Step5FragCodes(); break;
			case 6: krok = new Step6FragFractions(); break;
			case 7: krok = new Step7FragCarCode(); break;
			case 8: krok = new Step8FragDaysAhead(); break;
			default: krok = new Step9FragPeripherals();
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.flStepContainer, krok);
		if (step == 9)
			ft.add(R.id.flStepContainer, new Step9FragOnline());
		ft.commit();
		// The steps that need a choice (2, 4, 5) disable Next again until it is made.
		Button btNext = (Button) findViewById(R.id.btNextFragment);
		btNext.setEnabled(true);
		btNext.setText(step == 9 ? "Zakończ" : "Dalej");
		findViewById(R.id.btPreviousFragment).setEnabled(step > 2);
	}
}
