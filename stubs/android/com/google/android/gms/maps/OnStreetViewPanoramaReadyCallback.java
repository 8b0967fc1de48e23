package com.google.android.gms.maps;

/** Stand-in for Google Play services Maps' OnStreetViewPanoramaReadyCallback. */
public interface OnStreetViewPanoramaReadyCallback {
	void onStreetViewPanoramaReady(StreetViewPanorama panorama);
}
