package com.google.android.gms.maps;

/** Stand-in for Google Play services Maps' OnMapReadyCallback (the maps renderer is not rebuilt). */
public interface OnMapReadyCallback {
	void onMapReady(GoogleMap googleMap);
}
