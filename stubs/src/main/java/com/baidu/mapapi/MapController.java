/*
 * Stand-in for the legacy Baidu map SDK's MapController (outside code that can't be had): moves
 * the map. Here a move only redraws the map view.
 */
package com.baidu.mapapi;

public class MapController {
	private final MapView mapView;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		// The SDK's animateTo pans with animation; here it only redraws.
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		mapView.invalidate();
	}
}
