/*
 * Shows the fragment_create layout and nothing else; it is inflated without attaching, since the
 * framework adds the returned view to the container.
 */
package pl.welvilor.smieciarka.nowe;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import pl.welvilor.smieciarka.R;

/**
 * Fragment that only inflates the fragment_create layout.
 */

public class EmptyFragment extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_create, container, false);
    }

}
