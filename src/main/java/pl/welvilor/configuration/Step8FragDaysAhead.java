/*
 * Step 8 of the configuration shows a number picker for how many days ahead routes are downloaded,
 * from 1 to 30, backed by the Settings helper. Each value the user scrolls to is saved at once.
 */
package pl.welvilor.configuration;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.Settings;

public class Step8FragDaysAhead extends Fragment {

	private Settings settings = new Settings();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		return inflater.inflate(R.layout.fragment_pick_days_ahead, container, false);
	}
	
	@Override
	public void onActivityCreated (Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		settings.setContext(this.getActivity());		
		
		((ConfigurationActivity)getActivity()).currentFragment = 8;
		((ConfigurationActivity)getActivity())
			.setHeaderAndInfo("Krok 8 - Dni naprzód" , "Na ile dni w przód mają być pobierane trasy?\n");

		NumberPicker npDaysAhead = (NumberPicker)getActivity().findViewById(R.id.npDaysAhead);
		npDaysAhead.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
			public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
				saveNewDaysAhead(newVal);
			}
		});

		final NumberPicker npFinal = npDaysAhead;
		// Range, labels and starting value are set in a Runnable queued on the picker, so they run
		// after this method returns. The labels array has one entry per value, "1" at index 0 up
		// to "30" at index 29, which matches min 1 and max 30.
		npFinal.post(new Runnable() {
			public void run() {
				int range = 30;
			    String[] displayedValues = new String[range];
			    for(int i=0; i<displayedValues.length; i++) {
			        displayedValues[i] = Integer.toString(i+1);
			    }
			    npFinal.setMinValue(1);
			    npFinal.setMaxValue(30);
			    npFinal.setWrapSelectorWheel(false);
			    npFinal.setDisplayedValues(displayedValues);
			    npFinal.setValue(settings.getDaysAhead());
			}
		});
	}
	
	private void saveNewDaysAhead(Integer newVal) {
		settings.setDaysAhead(newVal);
	}
}
