/*
 * Shows route downloading on the start-of-work screen. It puts a RozpoczeciePracyList_fragment
 * into its container, lets the user expand or collapse the route list, and displays the status the
 * activity pushes through ustawStatusPobierania. Each status goes back to the activity inverted
 * through setTrasyStatus, so a running route download keeps the start button off.
 */
package pl.welvilor.smieciarka.nowe.rozpoczecie_pracy;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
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

public class RozpoczeciePracyTrasyFragment extends Fragment {

    RozpoczeciePracy_intefrace rpInterface;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_rozpoczecie_pracy_trasy, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // ustawStatusPobierania calls through this field, so it relies on onActivityCreated having
        // run first.
        rpInterface = (RozpoczeciePracy_intefrace) getActivity();
        showPobieranieTrasFragment();

        Button btRozwin = (Button) getActivity().findViewById(R.id.btTrasyRozwin);
        btRozwin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LinearLayout llWszystkieTrasy = (LinearLayout) getActivity().findViewById(R.id.llWszystkieTrasy);
                UIUtils.switchVisibilityLL(llWszystkieTrasy);
            }
        });

        hideAll();
    }

    private void showPobieranieTrasFragment() {
        RozpoczeciePracyList_fragment rpList_fragment = new RozpoczeciePracyList_fragment();
        // Uses getFragmentManager, the manager this fragment belongs to, rather than a child
        // manager, so the list fragment is added alongside this one.
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.setCustomAnimations(R.animator.slide_in_left, R.animator.slide_out_right);
        ft.replace(R.id.pobieranieTrasFragment, rpList_fragment).commit();
    }

    private void hideAll() {
        LinearLayout llWszystkieTrasy = (LinearLayout) getActivity().findViewById(R.id.llWszystkieTrasy);
        llWszystkieTrasy.setVisibility(View.GONE);
    }


    /**
     * Example: true reports setTrasyStatus(false) and shows the progress bar; false reports true
     * and shows the tick. The activity is told before the views change.
     */
    public void ustawStatusPobierania(boolean pobieranieTras) {
        TextView tvTrasyText = (TextView) getActivity().findViewById(R.id.tvTrasyText);
        ImageView ivTrasyPobieranieOk = (ImageView) getActivity().findViewById(R.id.ivTrasyPobieranieOk);
        ProgressBar pbTrasyPobieranie = (ProgressBar) getActivity().findViewById(R.id.pbTrasyPobieranie);
        if (pobieranieTras) {
            rpInterface.setTrasyStatus(false);
            tvTrasyText.setText("Pobieranie tras na dzisiaj...");
            ivTrasyPobieranieOk.setVisibility(View.GONE);
            pbTrasyPobieranie.setVisibility(View.VISIBLE);
        } else {
            rpInterface.setTrasyStatus(true);
            tvTrasyText.setText("Trasy pobrane");
            ivTrasyPobieranieOk.setVisibility(View.VISIBLE);
            pbTrasyPobieranie.setVisibility(View.GONE);
        }
    }

}
