package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Stand-in for Google Play services Maps' CameraUpdateFactory (the two factories the app calls). */
public final class CameraUpdateFactory {
	public static CameraUpdate newLatLng(LatLng latLng) {
		// -1 stands for the unchanged zoom that Maps keeps on newLatLng.
		return new CameraUpdate(latLng, -1);
	}

	public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
		return new CameraUpdate(latLng, zoom);
	}
}
