/*
 * Stand-in for the legacy Baidu map SDK's TransitOverlay (outside code that can't be had): draws a
 * public-transport plan on the map. Here it keeps the plan it is given.
 */
package com.baidu.mapapi;

import android.app.Activity;

public class TransitOverlay extends Overlay {
	private MKTransitRoutePlan plan;

	public TransitOverlay(Activity activity, MapView mapView) {
	}

	public void setData(MKTransitRoutePlan plan) {
		this.plan = plan;
	}
}
