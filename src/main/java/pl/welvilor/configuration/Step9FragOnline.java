/*
 * Step 9 of the configuration shows three toggles, stored through the Settings helper: send GPS at
 * start, send real-time data and check for updates. Each toggle is enabled only when the hardware
 * it needs can be used: GPS for the first, an available mobile network for the other two.
 * loadSettings copies the stored values onto the toggles, and any toggle change calls
 * saveSettings. A receiver for the "pl.welvilor.peripherals" broadcast reloads the toggles when
 * the peripherals screen refreshes its device status. It is registered in onActivityCreated and
 * unregistered in onDestroyView.
 */
package pl.welvilor.configuration;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import pl.welvilor.smieciarka.R;
import pl.welvilor.smieciarka.Settings;

public class Step9FragOnline extends Fragment {

	private Settings settings = new Settings();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return inflater.inflate(R.layout.fragment_online, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		settings.setContext(this.getActivity());

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("pl.welvilor.peripherals");
		// This registration is paired with unregisterReceiver in onDestroyView: each creation of
		// the view registers once and each destruction removes it.
		getActivity().registerReceiver(broadcast, intentFilter);

		((ConfigurationActivity) getActivity()).currentFragment = 9;
		((ConfigurationActivity) getActivity()).setHeaderAndInfo(
				"Krok 9 - Urządzenia do komunikacji", "");

		// Runs before the listeners are attached, so setting the initial checked states does not
		// trigger saveSettings.
		loadSettings();
		
		((ToggleButton)getActivity().findViewById(R.id.tbGpsAtStart)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Any toggle saves the enabled ones; a disabled, forced-off toggle keeps its
				// stored setting.
				saveSettings();
			}
		});
		((ToggleButton)getActivity().findViewById(R.id.tbSendRealTimeData)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				saveSettings();
			}
		});		
		((ToggleButton)getActivity().findViewById(R.id.tbCheckForUpdates)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				saveSettings();
			}
		});	
		
	}
	
	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(broadcast);
		super.onDestroyView();
	}

	/**
	 * Reloads the toggle state when device status is broadcast again. An intent with no action
	 * makes equals throw; that exception, like any from loadSettings, is caught and dropped.
	 */
	private BroadcastReceiver broadcast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			
			String intentAction = intent.getAction();
			try {
				if (intentAction.equals("pl.welvilor.peripherals")) {
					// przeładuj ustawienia
					loadSettings();
				}
			} catch (Exception ex) {}
		}
	};

	/**
	 * Maps false to the tbOff string and true to tbOn.
	 */
	private String OnOrOff(boolean value) {
		String off = getString(R.string.tbOff);
		String on = getString(R.string.tbOn);
		String tbText = (value==false)?off:on;
		return tbText;
	}

	/**
	 * When a device check fails, the toggle is disabled and forced off, and the stored value read
	 * above is not shown. Once the listeners are attached, any setChecked here that changes state
	 * fires saveSettings.
	 */
	private void loadSettings() {		
		// pobierz obecne ustawienia
		boolean setSendAtGpsStart = settings.getGpsAtStart();
		boolean setSendRealTimeData = settings.getSendRealTimeData();
		boolean setCheckForUpdates = settings.getCheckForUpdates();
		// ustaw tooglebutton'y
		// gps
		ToggleButton tbGpsAtStart = ((ToggleButton)getActivity().findViewById(R.id.tbGpsAtStart));
		if (GPSok()) {
			tbGpsAtStart.setEnabled(true);
			tbGpsAtStart.setText(OnOrOff(setSendAtGpsStart));
			tbGpsAtStart.setChecked(setSendAtGpsStart);
		} else {
			tbGpsAtStart.setEnabled(false);
			tbGpsAtStart.setText(OnOrOff(false));
			tbGpsAtStart.setChecked(false);
		}
		// realtime & updates
		ToggleButton tbSendRealTimeData = ((ToggleButton)getActivity().findViewById(R.id.tbSendRealTimeData));
		ToggleButton tbCheckForUpdates = ((ToggleButton)getActivity().findViewById(R.id.tbCheckForUpdates));
		if (MobileOk()) {
			tbSendRealTimeData.setEnabled(true);
			tbSendRealTimeData.setText(OnOrOff(setSendRealTimeData));
			tbSendRealTimeData.setChecked(setSendRealTimeData);
			tbCheckForUpdates.setEnabled(true);
			tbCheckForUpdates.setText(OnOrOff(setCheckForUpdates));
			tbCheckForUpdates.setChecked(setCheckForUpdates);
		} else {
			tbSendRealTimeData.setEnabled(false);
			tbSendRealTimeData.setText(OnOrOff(false));
			tbSendRealTimeData.setChecked(false);
			tbCheckForUpdates.setEnabled(false);
			tbCheckForUpdates.setText(OnOrOff(false));
			tbCheckForUpdates.setChecked(false);
		}
	}	

	/**
	 * Every enabled toggle is read and written, so one change rewrites all enabled settings with
	 * the states currently shown.
	 */
	private void saveSettings() {
		
		ToggleButton tbGpsAtStart = ((ToggleButton)getActivity().findViewById(R.id.tbGpsAtStart));
		boolean sendGpsAtStart = tbGpsAtStart.isChecked();
		if (tbGpsAtStart.isEnabled()) settings.setGpsAtStart(sendGpsAtStart);
		
		ToggleButton tbSendRealTimeData = ((ToggleButton)getActivity().findViewById(R.id.tbSendRealTimeData));
		boolean realTime = tbSendRealTimeData.isChecked();
		if (tbSendRealTimeData.isEnabled()) settings.setSendRealTimeData(realTime);
		
		ToggleButton tbCheckForUpdates = ((ToggleButton)getActivity().findViewById(R.id.tbCheckForUpdates));
		boolean updates = tbCheckForUpdates.isChecked();
		if (tbCheckForUpdates.isEnabled()) settings.setCheckForUpdates(updates);
	}	

	/**
	 * True only when the device reports the GPS feature and the GPS location provider is switched
	 * on.
	 */
	private boolean GPSok() {
		PackageManager pm = getActivity().getPackageManager();
		boolean hasGps = pm.hasSystemFeature(PackageManager.FEATURE_LOCATION_GPS);
		if (hasGps) {
			LocationManager lm = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
			boolean isGpsEnabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
			if (isGpsEnabled) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * True as soon as any network whose type name is "MOBILE", in any letter case, is available.
	 * It need not be connected, unlike the check on the peripherals screen, which tells available
	 * apart from connected.
	 */
	private boolean MobileOk() {
		ConnectivityManager cm = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);		
		for (NetworkInfo ni : cm.getAllNetworkInfo()) {
			if (ni.getTypeName().equalsIgnoreCase("MOBILE"))
				if (ni.isAvailable())
					return true;
		}
		return false;
	}
}
