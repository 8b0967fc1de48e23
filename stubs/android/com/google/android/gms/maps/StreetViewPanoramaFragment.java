package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Handler;
import android.os.Looper;

/** Stand-in for Google Play services Maps' StreetViewPanoramaFragment: an empty framework Fragment that hands back a StreetViewPanorama. */
public class StreetViewPanoramaFragment extends Fragment {
	/**
	 * The fragment makes no view, unlike the Maps one, which shows the panorama.
	 */
	private final StreetViewPanorama panorama = new StreetViewPanorama();

	public static StreetViewPanoramaFragment newInstance() {
		return new StreetViewPanoramaFragment();
	}

	public void getStreetViewPanoramaAsync(final OnStreetViewPanoramaReadyCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onStreetViewPanoramaReady(panorama);
			}
		});
	}
}
