/*
 * Stand-in for the map library's LatLng (the served map renderer is built on androidx fragments,
 * which this support-v4 app can't host): a position in degrees.
 */
package com.google.android.gms.maps.model;

public final class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
