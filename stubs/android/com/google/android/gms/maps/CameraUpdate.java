package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

/** Stand-in for Google Play services Maps' CameraUpdate: the target and zoom of a camera move. */
public final class CameraUpdate {
	/**
	 * Readable here. The Maps CameraUpdate exposes no fields.
	 */
	public final LatLng target;
	public final float zoom;

	CameraUpdate(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
	}
}
