package com.google.android.gms.maps;

import java.util.ArrayList;
import java.util.List;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/** Stand-in for Google Play services Maps' GoogleMap: draws nothing, keeps its markers and the last camera move. */
public final class GoogleMap {
	public final List<Marker> markers = new ArrayList<Marker>();
	public CameraUpdate camera;

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	public void moveCamera(CameraUpdate update) {
		camera = update;
	}

	/**
	 * Takes effect at once, where Maps animates the move over time.
	 */
	public void animateCamera(CameraUpdate update) {
		camera = update;
	}
}
