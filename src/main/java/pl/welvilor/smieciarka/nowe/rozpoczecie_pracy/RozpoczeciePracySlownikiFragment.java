/*
 * Shows dictionary downloading on the start-of-work screen. It places seven dictionary child
 * fragments into their containers, lets the user request all seven downloads again through local
 * broadcasts, and folds per-dictionary status reports into one summary. The Slowniki_intefrace
 * setters each store an int and recompute the summary. The summary updates the text, tick and
 * progress bar and reports readiness to the hosting activity through RozpoczeciePracy_intefrace.
 * The activity must implement that interface, and every view is looked up in the activity's view
 * tree, so setup waits for onActivityCreated.
 */
package pl.welvilor.smieciarka.nowe.rozpoczecie_pracy;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.UIUtils;
import pl.welvilor.smieciarka.nowe.slowniki.SlownikiCarFragment;
import pl.welvilor.smieciarka.nowe.slowniki.SlownikiFrakcjeFragment;
import pl.welvilor.smieciarka.nowe.slowniki.SlownikiKierowcyFragment;
import pl.welvilor.smieciarka.nowe.slowniki.SlownikiKodyOdpadowFragment;
import pl.welvilor.smieciarka.nowe.slowniki.SlownikiPojemnikiFragment;
import pl.welvilor.smieciarka.nowe.slowniki.SlownikiSkladowiskaFragment;
import pl.welvilor.smieciarka.nowe.slowniki.SlownikiUwagFragment;
import pl.welvilor.smieciarka.nowe.slowniki.Slowniki_intefrace;

public class RozpoczeciePracySlownikiFragment extends Fragment implements Slowniki_intefrace {


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view itself.
        return inflater.inflate(R.layout.fragment_rozpoczecie_pracy_slowniki, container, false);
    }

    /**
     * Null until onActivityCreated; the cast there throws ClassCastException if the host activity
     * does not implement the interface.
     */
    RozpoczeciePracy_intefrace rpInterface;

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        rpInterface = (RozpoczeciePracy_intefrace) getActivity();
        // Each show method commits its own transaction that replaces whatever sits in its
        // container, so running setup again swaps in fresh instances rather than stacking them.
        showKierowcyFragment();
        showCarsFragment();
        showPojemnikiFragment();
        showSkladowiskaFragment();
        showKodyOdpadowFragment();
        showUwagiFragment();
        showFrakcjeFragment();

        // The buttons are found through the activity, which works because by onActivityCreated
        // this fragment's view is part of the activity's hierarchy.
        Button btPobierzWszystkieSlowniki = (Button) getActivity().findViewById(R.id.btPobierzWszystkieSlowniki);
        btPobierzWszystkieSlowniki.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This only sends requests; the summary changes when the status reports arrive.
                pobierzWszystkieSlowniki();
            }
        });


        Button btSlownikiRozwin = (Button) getActivity().findViewById(R.id.btSlownikiRozwin);
        btSlownikiRozwin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LinearLayout llWszystkieSlowniki = (LinearLayout) getActivity().findViewById(R.id.llWszystkieSlowniki);
                UIUtils.switchVisibilityLL(llWszystkieSlowniki);
            }
        });

        // Runs last so the dictionary list starts collapsed; the expand button above flips it
        // through UIUtils.switchVisibilityLL.
        hideAll();
    }

    /**
     * Sends the same seven requests the activity sends at start, without touching the activity's
     * rozpoczecieUruchomione flag.
     */
    private void pobierzWszystkieSlowniki() {
        Intent intentKierowcow = new Intent("pobierzZRUOM-pobierz-slownik-kierowcow");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intentKierowcow);

        Intent intentSamochodow = new Intent("pobierzZRUOM-pobierz-slownik-samochodow");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intentSamochodow);

        Intent intentPojemnikow = new Intent("pobierzZRUOM-pobierz-slownik-pojemnikow");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intentPojemnikow);

        Intent intentSkladowisk = new Intent("pobierzZRUOM-pobierz-slownik-skladowisk");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intentSkladowisk);

        Intent intentKodowOdpadow = new Intent("pobierzZRUOM-pobierz-slownik-kodowodpadow");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intentKodowOdpadow);

        Intent intentUwag = new Intent("pobierzZRUOM-pobierz-slownik-uwag");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intentUwag);

        Intent intentFrakcji = new Intent("pobierzZRUOM-pobierz-slownik-frakcji");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intentFrakcji);
    }

    private void showKierowcyFragment() {
        SlownikiKierowcyFragment kierowcyFragment = new SlownikiKierowcyFragment();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // slide_in_left animates the new child in, and slide_out_right animates a replaced one
        // out.
        ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
        // commit() is asynchronous, so the child appears after this method returns.
        ft.replace(R.id.slownikiKierowcyFragment, kierowcyFragment).commit();
    }

    private void showCarsFragment() {
        SlownikiCarFragment carsFragment = new SlownikiCarFragment();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
        ft.replace(R.id.slownikiCarFragment, carsFragment).commit();
    }

    private void showPojemnikiFragment() {
        SlownikiPojemnikiFragment pojemnikiFragment = new SlownikiPojemnikiFragment();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
        ft.replace(R.id.slownikiPojemnikiFragment, pojemnikiFragment).commit();
    }

    private void showSkladowiskaFragment() {
        SlownikiSkladowiskaFragment skladowiskaFragment = new SlownikiSkladowiskaFragment();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
        ft.replace(R.id.slownikiSkladowiskaFragment, skladowiskaFragment).commit();
    }

    private void showKodyOdpadowFragment() {
        SlownikiKodyOdpadowFragment kodyOdpadowFragment = new SlownikiKodyOdpadowFragment();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
        ft.replace(R.id.slownikiKodyOdpadowFragment, kodyOdpadowFragment).commit();
    }

    private void showUwagiFragment() {
        SlownikiUwagFragment uwagiFragment = new SlownikiUwagFragment();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
        ft.replace(R.id.slownikiUwagFragment, uwagiFragment).commit();
    }

    private void showFrakcjeFragment() {
        SlownikiFrakcjeFragment frakcjeFragment = new SlownikiFrakcjeFragment();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
        ft.replace(R.id.slownikiFrakcjeFragment, frakcjeFragment).commit();
    }

    /**
     * Each status setter stores its value and recomputes the summary at once, so the summary
     * always follows the latest report.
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

    /**
     * Posesji, firm and ulic reports are accepted but not stored, so they never affect the
     * summary.
     */
    @Override
    public void setSlownikPosesjiStatus(int status) {

    }

    @Override
    public void setSlownikFirmStatus(int status) {

    }

    @Override
    public void setSlownikUlicStatus(int status) {

    }

    /**
     * Status per dictionary, with zero meaning idle. All start at 0, but the summary is drawn only
     * after the first report, so the activity's slownikiStatus stays false until then.
     */
    private int slownikCarsStatus = 0;
    private int slownikFrakcjiStatus = 0;
    private int slownikKierowcowStatus = 0;
    private int slownikKodowOdpadowStatus = 0;
    private int slownikPojemnikowStatus = 0;
    private int slownikSkladowiskStatus = 0;
    private int slownikUwagStatus = 0;


    /**
     * Example: cars 1 and the other six at 0 give a sum of 1, shown as downloading; when cars
     * reports 0 again the sum is 0 and the dictionaries count as downloaded.
     */
    private void showAktywneWatki() {
        int stan = slownikCarsStatus + slownikFrakcjiStatus + slownikKierowcowStatus + slownikKodowOdpadowStatus +
                slownikPojemnikowStatus + slownikSkladowiskStatus + slownikUwagStatus;
        if (stan == 0) {
            ustawStatusPobierania(false);
        } else {
            ustawStatusPobierania(true);
        }
    }

    /**
     * true shows the progress bar and tells the activity the dictionaries are not ready; false
     * shows the tick and reports them ready, which may enable the start button.
     */
    private void ustawStatusPobierania(boolean status) {
        TextView tvSlownikiText = (TextView) getActivity().findViewById(R.id.tvSlownikiText);
        ImageView ivSlownikiPobieranieOk = (ImageView) getActivity().findViewById(R.id.ivSlownikiPobieranieOk);
        ProgressBar pbSlownikiPobieranie = (ProgressBar) getActivity().findViewById(R.id.pbSlownikiPobieranie);
        if (status) {
            tvSlownikiText.setText("Pobieranie słowników...");
            ivSlownikiPobieranieOk.setVisibility(View.GONE);
            pbSlownikiPobieranie.setVisibility(View.VISIBLE);
            rpInterface.setSlownikiOKStatus(false);
        } else {
            tvSlownikiText.setText("Słowniki pobrane");
            ivSlownikiPobieranieOk.setVisibility(View.VISIBLE);
            pbSlownikiPobieranie.setVisibility(View.GONE);
            rpInterface.setSlownikiOKStatus(true);
        }
    }

    /**
     * Collapses only the list of dictionary fragments; the summary views are left as they are.
     */
    private void hideAll() {
        LinearLayout llWszystkieSlowniki = (LinearLayout) getActivity().findViewById(R.id.llWszystkieSlowniki);
        llWszystkieSlowniki.setVisibility(View.GONE);

    }
}
