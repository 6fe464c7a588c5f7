/*
 * Stand-in for the map library's GoogleMap (the served map renderer is built on androidx fragments,
 * which this support-v4 app can't host): the markers of a stand-in MapView.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.MarkerOptions;

public final class GoogleMap {

	private final MapView mapView;

	GoogleMap(MapView mapView) {
		this.mapView = mapView;
	}

	public void addMarker(MarkerOptions options) {
		mapView.addMarker(options);
	}
}
