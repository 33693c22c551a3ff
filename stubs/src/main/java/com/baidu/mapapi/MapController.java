/*
 * Stand-in for the legacy Baidu map SDK's MapController (outside code that can't be had): moves
 * the map. Here it keeps the centre it is given.
 */
package com.baidu.mapapi;

public class MapController {
	private final MapView mapView;
	GeoPoint center;

	MapController(MapView mapView) {
		this.mapView = mapView;
	}

	public void animateTo(GeoPoint point) {
		setCenter(point);
	}

	public void setCenter(GeoPoint point) {
		this.center = point;
		mapView.invalidate();
	}
}
