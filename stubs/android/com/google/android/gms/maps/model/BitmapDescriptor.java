package com.google.android.gms.maps.model;

/** Stand-in for Google Play services Maps' BitmapDescriptor: a default marker of one hue. */
public final class BitmapDescriptor {
	public final float hue;

	BitmapDescriptor(float hue) {
		this.hue = hue;
	}
}
