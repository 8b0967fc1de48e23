/*
 * Shows step 3 of the configuration wizard, which embeds ten dictionary child fragments and one
 * button that sends download requests. When the activity is ready, onActivityCreated registers the
 * step with ConfigurationActivity, places each child fragment in its container and wires the
 * button to pobierzWszystkieSlowniki, which sends nine local broadcasts. The Slowniki_intefrace
 * setters store a status for each dictionary and then call showAktywneWatki. That method sums all
 * ten statuses and passes the result to ustawStatusPobierania, which switches the same button
 * between a busy, disabled state and a ready state.
 */
package pl.welvilor.configuration;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.slowniki.SlownikiCarFragment;
import pl.welvilor.smieciarka.nowe.slowniki.SlownikiFirmyFragment;
import pl.welvilor.smieciarka.nowe.slowniki.SlownikiFrakcjeFragment;
import pl.welvilor.smieciarka.nowe.slowniki.SlownikiKierowcyFragment;
import pl.welvilor.smieciarka.nowe.slowniki.SlownikiKodyOdpadowFragment;
import pl.welvilor.smieciarka.nowe.slowniki.SlownikiPojemnikiFragment;
import pl.welvilor.smieciarka.nowe.slowniki.SlownikiPosesjeFragment;
import pl.welvilor.smieciarka.nowe.slowniki.SlownikiSkladowiskaFragment;
import pl.welvilor.smieciarka.nowe.slowniki.SlownikiUlicFragment;
import pl.welvilor.smieciarka.nowe.slowniki.SlownikiUwagFragment;
import pl.welvilor.smieciarka.nowe.slowniki.Slowniki_intefrace;

public class Step3FragDictionaries extends Fragment implements Slowniki_intefrace{

	/**
	 * Title put on the action bar, but only when the activity has one.
	 */
	static final String TITLE = "Słowniki";

	/**
	 * Each of the ten status fields starts at 0 and holds the last value given to its setter. Only
	 * their sum is ever read, so the download button is enabled again only when all of them add up
	 * to exactly 0.
	 */
	private int slownikCarsStatus = 0;
	private int slownikFrakcjiStatus = 0;
	private int slownikKierowcowStatus = 0;
	private int slownikKodowOdpadowStatus = 0;
	private int slownikPojemnikowStatus = 0;
	private int slownikSkladowiskStatus = 0;
	private int slownikUwagStatus = 0;
	private int slownikPosesjiStatus = 0;
	private int slownikUlicStatus = 0;
	private int slownikFirmStatus = 0;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated with attachToRoot false because the fragment manager attaches the
		// returned view to the container itself.
		View rootView = inflater.inflate(R.layout.fragment_main_slowniki, container, false);			

		return rootView;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		// super must run first. The casts below assume the host is ConfigurationActivity; any
		// other activity would throw ClassCastException.
		super.onActivityCreated(savedInstanceState);
		
		((ConfigurationActivity) getActivity()).currentFragment = 3;
		((ConfigurationActivity) getActivity()).setHeaderAndInfo("Krok 3 - Pobieranie słowników",
				"Pobierz wszystkie słowniki.");
		
		// getActionBar can return null, for example when the theme has no action bar, so the title
		// is set only if a bar exists.
		ActionBar actionBar = getActivity().getActionBar();
		if (actionBar != null) {
			actionBar.setTitle(TITLE);
		}
		
		//wstaw fragmenty slownikowe
		showKierowcyFragment();
		// Each show call commits its own transaction. The container ids they use must exist in
		// fragment_main_slowniki, or the transaction fails when it runs.
		showCarsFragment();
		showPojemnikiFragment();
		showSkladowiskaFragment();
		showKodyOdpadowFragment();
		showUwagiFragment();
		showFrakcjeFragment();
		showPosesjeFragment();
		showUliceFragment();
		showFirmyFragment();
		
		// The button is found through the activity rather than rootView. This works because by
		// onActivityCreated the fragment's view is already attached to the activity's hierarchy.
		Button btPobierzWszystkieSlowniki = (Button) getActivity().findViewById(R.id.btPobierzWszystkieSlowniki);
		btPobierzWszystkieSlowniki.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				pobierzWszystkieSlowniki();
			}
		});
	}
	
	/**
	 * Sends nine local broadcasts in a fixed order, each identified only by its action string, so
	 * a receiver must register for that exact string. The method does not wait for any reply; the
	 * button changes only when the status setters are called.
	 */
	private void pobierzWszystkieSlowniki(){
		// One Intent variable is reused; each sendBroadcast receives a new Intent object.
		Intent intent = null;

		intent = new Intent("pobierzZRUOM-pobierz-slownik-kierowcow");
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);

		intent = new Intent("pobierzZRUOM-pobierz-slownik-samochodow");
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);

		intent = new Intent("pobierzZRUOM-pobierz-slownik-pojemnikow");
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);

		intent = new Intent("pobierzZRUOM-pobierz-slownik-skladowisk");
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);

		intent = new Intent("pobierzZRUOM-pobierz-slownik-kodowodpadow");
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);

		intent = new Intent("pobierzZRUOM-pobierz-slownik-uwag");
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);
		
		intent = new Intent("pobierzZRUOM-pobierz-slownik-frakcji");
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);

		intent = new Intent("pobierzZRUOM-pobierz-slownik-posesji");
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);

		intent = new Intent("pobierzZRUOM-pobierz-slownik-firm");
		LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intent);	
	}

	/**
	 * Every show method follows the same pattern: it creates a new child instance and replaces
	 * whatever is in its container through getChildFragmentManager, so the child lives and dies
	 * with this fragment. The slide animations apply to the swap. No back stack entry is added,
	 * and commit is asynchronous, so the child appears only after the transaction executes.
	 * Calling a method again replaces the earlier instance instead of stacking a second one.
	 */
	private void showKierowcyFragment() {
		Fragment fragment;
		fragment = new SlownikiKierowcyFragment();
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
		fragmentTransaction.replace(R.id.slownikiKierowcyFragment, fragment).commit();
	}

	private void showCarsFragment() {
		Fragment fragment;
		fragment = new SlownikiCarFragment();
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
		fragmentTransaction.replace(R.id.slownikiCarFragment, fragment).commit();
	}
	
	private void showPojemnikiFragment() {
		Fragment fragment;
		fragment = new SlownikiPojemnikiFragment();
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
		fragmentTransaction.replace(R.id.slownikiPojemnikiFragment, fragment).commit();
	}
	
	private void showSkladowiskaFragment() {
		Fragment fragment;
		fragment = new SlownikiSkladowiskaFragment();
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
		fragmentTransaction.replace(R.id.slownikiSkladowiskaFragment, fragment).commit();
	}
	
	private void showKodyOdpadowFragment() {
		Fragment fragment;
		fragment = new SlownikiKodyOdpadowFragment();
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
		fragmentTransaction.replace(R.id.slownikiKodyOdpadowFragment, fragment).commit();
	}
	
	private void showUwagiFragment() {
		Fragment fragment;
		fragment = new SlownikiUwagFragment();
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
		fragmentTransaction.replace(R.id.slownikiUwagFragment, fragment).commit();
	}
	
	private void showFrakcjeFragment() {
		Fragment fragment;
		fragment = new SlownikiFrakcjeFragment();
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
		fragmentTransaction.replace(R.id.slownikiFrakcjeFragment, fragment).commit();
	}
	
	private void showPosesjeFragment() {
		Fragment fragment;
		fragment = new SlownikiPosesjeFragment();
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
		fragmentTransaction.replace(R.id.slownikiPosesjeFragment, fragment).commit();
	}
	
	private void showUliceFragment() {
		Fragment fragment;
		fragment = new SlownikiUlicFragment();
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
		fragmentTransaction.replace(R.id.slownikiUliceFragment, fragment).commit();
	}
	
	private void showFirmyFragment() {
		Fragment fragment;
		fragment = new SlownikiFirmyFragment();
		FragmentManager fragmentManager = getChildFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
		fragmentTransaction.replace(R.id.slownikiFirmyFragment, fragment).commit();
	}

	/**
	 * Each setter stores its value and then immediately recomputes the button state, so the button
	 * reflects the latest change from any of the ten dictionaries.
	 */
	@Override
	public void setSlownikCarsStatus(int status) {
		this.slownikCarsStatus = status;
		showAktywneWatki();
	}

	@Override
	public void setSlownikFrakcjiStatus(int status) {
		this.slownikFrakcjiStatus = status;
		showAktywneWatki();
	}

	@Override
	public void setSlownikKierowcowStatus(int status) {
		this.slownikKierowcowStatus = status;
		showAktywneWatki();
	}

	@Override
	public void setSlownikKodowOdpadowStatus(int status) {
		this.slownikKodowOdpadowStatus = status;
		showAktywneWatki();
	}

	@Override
	public void setSlownikPojemnikowStatus(int status) {
		this.slownikPojemnikowStatus = status;
		showAktywneWatki();
	}

	@Override
	public void setSlownikSkladowiskStatus(int status) {
		this.slownikSkladowiskStatus = status;
		showAktywneWatki();
	}

	@Override
	public void setSlownikUwagStatus(int status) {
		this.slownikUwagStatus = status;
		showAktywneWatki();
	}

	@Override
	public void setSlownikPosesjiStatus(int status) {
		this.slownikPosesjiStatus = status;
		showAktywneWatki();
	}

	@Override
	public void setSlownikUlicStatus(int status) {
		this.slownikUlicStatus = status;
		showAktywneWatki();
	}

	@Override
	public void setSlownikFirmStatus(int status) {
		this.slownikFirmStatus = status;
		showAktywneWatki();
	}
	
	/**
	 * Recomputes the button state from the sum of all ten statuses. For example, cars=1,
	 * kierowcy=1 and the rest 0 gives 2, so the button shows the busy state. When both later
	 * become 0 the sum is 0 and the button is enabled again. Any non-zero sum, including a
	 * negative one, counts as busy.
	 */
	private void showAktywneWatki(){
		
		int sumaWatkow = 
				slownikCarsStatus +
				slownikFrakcjiStatus +
				slownikKierowcowStatus +
				slownikKodowOdpadowStatus +
				slownikPojemnikowStatus +
				slownikSkladowiskStatus +
				slownikUwagStatus +
				slownikPosesjiStatus + 
				slownikUlicStatus + 
				slownikFirmStatus;
		
		if(sumaWatkow == 0){
			ustawStatusPobierania(false);
		}else{
			ustawStatusPobierania(true);
		}
	}
	
	/**
	 * true shows the busy label and disables the button; false restores the ready label and
	 * enables it. The button is looked up through getActivity() on every call, so this must run
	 * while the fragment is attached.
	 */
	public void ustawStatusPobierania(boolean status){
		Button btPobierzWszystkieSlowniki = (Button) getActivity().findViewById(R.id.btPobierzWszystkieSlowniki);
		if(status){
			btPobierzWszystkieSlowniki.setText("Pobieranie słowników...");
			btPobierzWszystkieSlowniki.setEnabled(false);
		}else{
			btPobierzWszystkieSlowniki.setText("Pobierz wszystkie słowniki");
			btPobierzWszystkieSlowniki.setEnabled(true);
		}
		
	}
	
}
