/*
 * Shows step 6 of the wizard, a read-only list of fractions from the provider sorted by nazwa and
 * displayed through FrakcjeAdapter. It registers itself as step 6 with ConfigurationActivity. It
 * has no selection logic and does not change the next-step button.
 */
package pl.welvilor.configuration;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.nowe.slowniki.FrakcjeAdapter;
import pl.welvilor.smieciarka.provider.ProviderMD;

public class Step6FragFractions extends Fragment {

	private Cursor cCursor;
	private ListView lv;
	private FrakcjeAdapter frakcjeAdapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_settings_frakcje, container, false);			

		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		((ConfigurationActivity) getActivity()).currentFragment = 6;
		((ConfigurationActivity) getActivity()).setHeaderAndInfo("Krok 6 - Frakcje segregowane",
				"Zobacz czy zgadzają się kolory poszczególnych frakcji.\nSprawdź domyślny kod odpadu dla każdej frakcji i domyślny typ pojemnika");

		lv = (ListView) getActivity().findViewById(R.id.lvSettingsFrakcje);
		Uri uri = ProviderMD.FrakcjeTMD.CONTENT_URI;
		// The cursor is stored in a field and is not closed here, so it stays available to the
		// adapter for as long as the list shows it.
		cCursor = getActivity().getContentResolver().query(uri, null, null, null, "nazwa");

		frakcjeAdapter = new FrakcjeAdapter(getActivity(), cCursor);
		// The adapter receives the ListView before it is set on the list, so the adapter already
		// holds that reference when the list first asks it for rows.
		frakcjeAdapter.setListView(lv);
		lv.setAdapter(frakcjeAdapter);

	}
}
