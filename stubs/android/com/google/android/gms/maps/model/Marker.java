package com.google.android.gms.maps.model;

/** Stand-in for Google Play services Maps' Marker: keeps its position, title and icon. */
public final class Marker {
	public LatLng position;
	public final String title;
	public final BitmapDescriptor icon;

	public Marker(MarkerOptions options) {
		position = options.position;
		title = options.title;
		icon = options.icon;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}
}
