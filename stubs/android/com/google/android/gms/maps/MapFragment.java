package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;

/** Stand-in for Google Play services Maps' MapFragment: an empty framework Fragment that hands back a GoogleMap. */
public class MapFragment extends Fragment {
	/**
	 * The fragment makes no view, unlike the Maps one, which shows the map.
	 */
	private final GoogleMap map = new GoogleMap();

	public static MapFragment newInstance() {
		return new MapFragment();
	}

	public void getMapAsync(final OnMapReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onMapReady(map);
			}
		});
	}
}
