/*
 * Holds the disposal-trip screens as child fragments in llMainFragmentContainer. It starts with
 * DumpsCheckFrag, and addDump puts DumpAddFrag on the back stack in its place. DumpAddFrag calls
 * dumpWasAddedF after a save, which clears that stack and shows a new DumpsCheckFrag so the counts
 * are recomputed. Both children reach it through getParentFragment cast to DumpsInterface.
 */
package pl.welvilor.smieciarka.nowe.realizacja.skladowanie;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.preferences.PreferencesUtils;
import pl.welvilor.smieciarka.nowe.realizacja.trasa.TrackInterface;

public class DumpsFrag extends Fragment implements DumpsInterface {
    TrackInterface tInterface;
    private String nrlisty = "";
    private String dataKursu = "";
    private String kodsamWykonujacy = "";
    private String completionDate = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dumps, container, false);
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        tInterface = (TrackInterface) getActivity();
        Bundle extras = getActivity().getIntent().getExtras();

        if (extras != null) {
            nrlisty = extras.getString("numerListy");
            kodsamWykonujacy = PreferencesUtils.pref_main_car_code(getActivity());
            completionDate = extras.getString("completionDate");
        }
        // On recreation the child fragment manager restores its children, so the first child is
        // added only on a fresh start.
        if (savedInstanceState == null) {
            showAvailableView();
        }
    }

    private void showAvailableView() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment newFragment = new DumpsCheckFrag();
        transaction.replace(R.id.llMainFragmentContainer, newFragment);
        transaction.commit();
    }

    @Override
    public void addDump() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        Fragment newFragment = new DumpAddFrag();
        transaction.replace(R.id.llMainFragmentContainer, newFragment);
        // The back stack entry named "dump" lets Back return from the form to the check screen.
        transaction.addToBackStack("dump").commit();
    }

    @Override
    public void dumpWasAddedF() {
        // Popping inclusively from the first entry clears the whole stack, and
        // executePendingTransactions finishes the pop before the new replace is built.
        if (getChildFragmentManager().getBackStackEntryCount() > 0) {

            FragmentManager.BackStackEntry first = getChildFragmentManager().getBackStackEntryAt(0);
            getChildFragmentManager().popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
            getChildFragmentManager().executePendingTransactions();
        }
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();

        Fragment newFragment = new DumpsCheckFrag();
        transaction.replace(R.id.llMainFragmentContainer, newFragment);
        transaction.commit();
    }
}
