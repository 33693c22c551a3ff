/*
 * Stand-in for the legacy Baidu map SDK's RouteOverlay (outside code that can't be had): draws a
 * route on the map. Here it keeps the route it is given.
 */
package com.baidu.mapapi;

import android.app.Activity;

public class RouteOverlay extends Overlay {
	private MKRoute route;

	public RouteOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKRoute route) {
		this.route = route;
	}
}
