/*
 * Shows whether GPS and mobile internet can be used, as a checkbox plus explanatory text for each.
 * A refresh button lets the user check again. Both views are filled by refreshState, which runs
 * once on activity creation and again on each button press.
 */
package pl.welvilor.configuration;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.Settings;

public class Step9FragPeripherals extends Fragment {

	private Settings settings = new Settings();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_peripherals, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		settings.setContext(this.getActivity());

		((ConfigurationActivity) getActivity()).currentFragment = 9;
		((ConfigurationActivity) getActivity()).setHeaderAndInfo(
				"Krok 9 - Urządzenia do komunikacji", "");

		refreshState();
		
		((Button)getActivity().findViewById(R.id.btRefresh)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				refreshState();				
			}
		});
		
	}

	/**
	 * Updates the status views and then broadcasts "pl.welvilor.peripherals" so
	 * Step9FragOnline reloads its toggles.
	 */
	public void refreshState() {
		
		TextView tvErrorGps = (TextView) getActivity().findViewById(R.id.tvErrorGps);
		TextView tvErrorMob = (TextView) getActivity().findViewById(R.id.tvErrorMobile);
		
		// The checkboxes serve only as status indicators: here their checked state and label are
		// set and never read.
		CheckBox cbGps = (CheckBox) getActivity().findViewById(R.id.cbGps);
		CheckBox cbMob = (CheckBox) getActivity().findViewById(R.id.cbMobile);

		// GPS
		PackageManager pm = getActivity().getPackageManager();
		// There are three GPS states: no hardware ("BRAK"), hardware present but the GPS provider
		// off ("WYŁĄCZONY"), or provider on ("OK"). Only the last one checks the box.
		boolean hasGps = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
		if (hasGps) {
			LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			boolean isGpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (isGpsEnabled) {
				cbGps.setChecked(true);
				cbGps.setText("OK");
				tvErrorGps.setText("Tablet ma dostęp do urządzenia GPS i może je wykorzystać do rejestrowania przejazdu śmieciarki.");
			} else {
				cbGps.setChecked(false);
				cbGps.setText("WYŁĄCZONY");
				tvErrorGps.setText("Urządzenie GPS jest dostępne ale nie jest włączone. Jeśli chcesz rejestrować trasę przejazdu śmieciarki włącz odbiornik GPS i zezwól na udostępnianie pozycji GPS aplikacjom.");
			}
		} else {
			cbGps.setChecked(false);
			cbGps.setText("BRAK");
			tvErrorGps.setText("Tablet nie posiada odbiornika GPS. Nie będzie możliwa rejestracja trasy przejazdu śmieciarki.");
		}

		// MOBILE
		int connState = haveNetworkConnection();
		if (connState <= 0) {
			cbMob.setChecked(false);
			cbMob.setText("BRAK");
			tvErrorMob.setText("Brak karty SIM z dostępem do Internetu(*albo włączony Tryb Samolotowy).\nśledzenie realizacji on-line na mapie oraz komunikacja z serwerem w trasie będą niemożliwe.");
		} else if (connState == 1) {
			cbMob.setChecked(false);
			cbMob.setText("WYŁĄCZONY");
			tvErrorMob.setText("Tablet może mieć dostęp do mobilnego Internetu ale jest on w tej chwili wyłączony(*albo włączone jest Wi-Fi).\nWłącz aby wysyłać trasy on-line i śledzić je na mapie, a także komunikować się z bazą w czasie rzeczywistym.");
		} else if (connState == 2) {
			cbMob.setChecked(true);
			cbMob.setText("OK");
			tvErrorMob.setText("Tablet ma dostęp do mobilnego Internetu.\nMożna wysyłać trasy on-line i śledzić je na mapie, a także komunikować się z bazą w czasie rzeczywistym.");
		}
		
		// Sent after both views are set. The action carries no extras, so receivers read the
		// device state themselves.
		Intent intent = new Intent();
		intent.setAction("pl.welvilor.peripherals");
		getActivity().sendBroadcast(intent);

	}

	/**
	 * Scans every network entry whose type name is "MOBILE" in any case, without stopping early,
	 * so the last available one decides: 2 if it is connected, 1 if not. Unavailable entries leave
	 * the value unchanged, and no match at all leaves 0. Example: a connected entry followed by an
	 * available but unconnected one gives 1.
	 */
	private int haveNetworkConnection() {
		int retVal = 0;
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);		
		for (NetworkInfo ni : cm.getAllNetworkInfo()) {
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isAvailable()) {
					if (ni.isConnected()) {
						retVal = 2;
					} else {
						retVal = 1;
					}
				}
		}
		return retVal;
	}
}
