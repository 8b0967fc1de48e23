package com.google.android.gms.maps.model;

/** Stand-in for Google Play services Maps' BitmapDescriptorFactory (defaultMarker only). */
public final class BitmapDescriptorFactory {
	public static BitmapDescriptor defaultMarker(float hue) {
		return new BitmapDescriptor(hue);
	}
}
