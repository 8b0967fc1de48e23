/*
 * Hosts one child card per dictionary, offers a single button that asks for every dictionary to be
 * downloaded, and tracks which children are still busy. onActivityCreated places each child in its
 * own container through the child fragment manager and wires the button. Children report their
 * download state through the status setters. Each setter stores its value and recalculates the
 * total, and the shared button is disabled with a busy label while any stored status is nonzero.
 * The button is found through the activity, so its text and enabled state change only after the
 * fragment's view is attached.
 */
package pl.welvilor.smieciarka.nowe.slowniki;

import android.app.ActionBar;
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

import pl.welvilor.smieciarka.R;

public class SlownikiFragment extends Fragment implements Slowniki_intefrace{

    /**
     * Shown in the framework action bar once the activity is created.
     */
    static final String TITLE = "Słowniki";

    /**
     * Each status field holds the last value reported by one child card; SlownikiFrakcjeFragment
     * sends 1 while downloading and 0 otherwise. Only whether all of them add up to zero matters,
     * in showAktywneWatki.
     */
    private int  slownikCarsStatus=0;
    private int  slownikFrakcjiStatus=0;
    private int  slownikKierowcowStatus=0;
    private int  slownikKodowOdpadowStatus=0;
    private int  slownikPojemnikowStatus=0;
    private int  slownikSkladowiskStatus=0;
    private int  slownikUwagStatus=0;
    private int  slownikPosesjiStatus=0;
    private int  slownikUlicStatus=0;
    private int  slownikFirmStatus=0;






    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_main_slowniki, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // set the title
        ActionBar actionBar =  getActivity().getActionBar();
        if (actionBar != null)
            actionBar.setTitle(TITLE);

        // Each show call replaces whatever is in its container with a new instance, so running
        // this again after recreation swaps the cards instead of stacking duplicates. Each child
        // registers for its own status broadcasts and reports back through the setters below.
        showKierowcyFragment();
        showCarsFragment();
        showPojemnikiFragment();
        showSkladowiskaFragment();
        showKodyOdpadowFragment();
        showUwagiFragment();
        showFrakcjeFragment();
        showPosesjeFragment();
        showFirmyFragment();

        // Looked up through the activity because by onActivityCreated this fragment's layout is
        // part of the activity's view hierarchy.
        Button btPobierzWszystkie = (Button) getActivity().findViewById(R.id.btPobierzWszystkieSlowniki);
        btPobierzWszystkie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pobierzWszystkieSlowniki();
            }
        });
    }

    /**
     * Sends one local broadcast per dictionary action; the download service started by the
     * children listens for these. The button is not changed here: it turns busy only when children
     * relay status broadcasts back through the setters. A local broadcast with no receiver
     * registered for its action is simply dropped.
     */
    private void pobierzWszystkieSlowniki(){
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
        Intent intentPosesji = new Intent("pobierzZRUOM-pobierz-slownik-posesji");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intentPosesji);
        Intent intentFirm = new Intent("pobierzZRUOM-pobierz-slownik-firm");
        LocalBroadcastManager.getInstance(getActivity().getApplicationContext()).sendBroadcast(intentFirm);
    }

    /**
     * setCustomAnimations must come before replace, because animations apply only to operations
     * added after the call. Every show method follows the same pattern with its own card class and
     * container id.
     */
    private void showKierowcyFragment() {
        SlownikiKierowcyFragment slownikiKierowcyFragment = new SlownikiKierowcyFragment();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.slide_in_left,R.animator.slide_out_right);
        ft.replace(R.id.slownikiKierowcyFragment, slownikiKierowcyFragment).commit();
    }

    private void showCarsFragment() {
        SlownikiCarFragment slownikiKierowcyFragment = new SlownikiCarFragment();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.slide_in_left,R.animator.slide_out_right);
        ft.replace(R.id.slownikiCarFragment, slownikiKierowcyFragment).commit();
    }

    private void showPojemnikiFragment() {
        SlownikiPojemnikiFragment slownikiPojemnikiFragment = new SlownikiPojemnikiFragment();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.slide_in_left,R.animator.slide_out_right);
        ft.replace(R.id.slownikiPojemnikiFragment, slownikiPojemnikiFragment).commit();
    }

    private void showSkladowiskaFragment() {
        SlownikiSkladowiskaFragment slownikiSkladowiskaFragment = new SlownikiSkladowiskaFragment();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.slide_in_left,R.animator.slide_out_right);
        ft.replace(R.id.slownikiSkladowiskaFragment, slownikiSkladowiskaFragment).commit();
    }

    private void showKodyOdpadowFragment() {
        SlownikiKodyOdpadowFragment slownikiKodyOdpadowFragment = new SlownikiKodyOdpadowFragment();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.slide_in_left,R.animator.slide_out_right);
        ft.replace(R.id.slownikiKodyOdpadowFragment, slownikiKodyOdpadowFragment).commit();
    }

    private void showUwagiFragment() {
        SlownikiUwagFragment slownikiUwagiFragment = new SlownikiUwagFragment();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.slide_in_left,R.animator.slide_out_right);
        ft.replace(R.id.slownikiUwagFragment, slownikiUwagiFragment).commit();
    }

    private void showFrakcjeFragment() {
        SlownikiFrakcjeFragment slownikiFrakcjeFragment = new SlownikiFrakcjeFragment();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.slide_in_left,R.animator.slide_out_right);
        ft.replace(R.id.slownikiFrakcjeFragment, slownikiFrakcjeFragment).commit();
    }

    private void showPosesjeFragment() {
        SlownikiPosesjeFragment slownikiPosesjeFragment = new SlownikiPosesjeFragment();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.slide_in_left,R.animator.slide_out_right);
        ft.replace(R.id.slownikiPosesjeFragment, slownikiPosesjeFragment).commit();
    }

    private void showUliceFragment() {
        SlownikiUlicFragment slownikiUlicFragment = new SlownikiUlicFragment();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.slide_in_left,R.animator.slide_out_right);
        ft.replace(R.id.slownikiUliceFragment, slownikiUlicFragment).commit();
    }

    private void showFirmyFragment() {
        SlownikiFirmyFragment slownikiFirmyFragment = new SlownikiFirmyFragment();
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.slide_in_left,R.animator.slide_out_right);
        ft.replace(R.id.slownikiFirmyFragment, slownikiFirmyFragment).commit();
    }



    /**
     * Each setter overrides the interface method the children call. It stores the value and
     * immediately recomputes the button state, so the button always reflects the latest report
     * from every card.
     */
    @Override
    public void setSlownikCarsStatus(int slownikCarsStatus) {
        this.slownikCarsStatus = slownikCarsStatus;
        showAktywneWatki();
    }

    @Override
    public void setSlownikFrakcjiStatus(int slownikFrakcjiStatus) {
        this.slownikFrakcjiStatus = slownikFrakcjiStatus;
        showAktywneWatki();
    }

    @Override
    public void setSlownikKierowcowStatus(int slownikKierowcowStatus) {
        this.slownikKierowcowStatus = slownikKierowcowStatus;
        showAktywneWatki();
    }

    @Override
    public void setSlownikKodowOdpadowStatus(int slownikKodowOdpadowStatus) {
        this.slownikKodowOdpadowStatus = slownikKodowOdpadowStatus;
        showAktywneWatki();
    }

    @Override
    public void setSlownikPojemnikowStatus(int slownikPojemnikowStatus) {
        this.slownikPojemnikowStatus = slownikPojemnikowStatus;
        showAktywneWatki();
    }

    @Override
    public void setSlownikSkladowiskStatus(int slownikSkladowiskStatus) {
        this.slownikSkladowiskStatus = slownikSkladowiskStatus;
        showAktywneWatki();
    }

    @Override
    public void setSlownikUwagStatus(int slownikUwagStatus) {
        this.slownikUwagStatus = slownikUwagStatus;
        showAktywneWatki();
    }

    @Override
    public void setSlownikPosesjiStatus(int slownikPosesjiStatus) {
        this.slownikPosesjiStatus = slownikPosesjiStatus;
        showAktywneWatki();
    }

    @Override
    public void setSlownikUlicStatus(int slownikUlicStatus) {
        this.slownikUlicStatus = slownikUlicStatus;
        showAktywneWatki();
    }

    @Override
    public void setSlownikFirmStatus(int slownikFirmStatus) {
        this.slownikFirmStatus = slownikFirmStatus;
        showAktywneWatki();

    }

    /**
     * Adds all ten statuses and passes busy when the total is nonzero. Example: cars = 1 and all
     * others 0 gives 1, so the button is disabled. When cars later reports 0, the total is 0 and
     * the button is enabled again.
     */
    private void showAktywneWatki(){
        int suma=  slownikCarsStatus
                +slownikFrakcjiStatus
                +slownikKierowcowStatus
                +slownikKodowOdpadowStatus
                +slownikPojemnikowStatus
                +slownikSkladowiskStatus
                +slownikUwagStatus
                +slownikPosesjiStatus
                +slownikUlicStatus
                +slownikFirmStatus
                ;
        if (suma == 0){
            ustawStatusPobierania(false);
        }else{
            ustawStatusPobierania(true);
        }

    }

    /**
     * Public, so it can also be called directly. It sets both label and enabled state together, so
     * the button never reads as busy while it is still clickable.
     */
    public void ustawStatusPobierania(boolean pobieranie){
        Button btPobierzWszystkie = (Button) getActivity().findViewById(R.id.btPobierzWszystkieSlowniki);

        if (pobieranie){
            btPobierzWszystkie.setText("Pobieranie słowników...");
            btPobierzWszystkie.setEnabled(false);
        }else{
            btPobierzWszystkie.setText("Pobierz wszystkie słowniki");
            btPobierzWszystkie.setEnabled(true);
        }

    }
}
