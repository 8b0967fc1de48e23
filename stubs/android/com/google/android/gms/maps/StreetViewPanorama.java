package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Stand-in for Google Play services Maps' StreetViewPanorama: keeps the position it was set to. */
public final class StreetViewPanorama {
	public LatLng position;

	/**
	 * Only stores the point, where Maps loads the nearest panorama there.
	 */
	public void setPosition(LatLng position) {
		this.position = position;
	}
}
