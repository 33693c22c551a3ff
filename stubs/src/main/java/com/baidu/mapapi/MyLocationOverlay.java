/*
 * Stand-in for the legacy Baidu map SDK's MyLocationOverlay (outside code that can't be had):
 * shows the device's position on the map. Here it keeps whether it is on.
 */
package com.baidu.mapapi;

import android.content.Context;

public class MyLocationOverlay extends Overlay {
	private boolean enabled = false;

	public MyLocationOverlay(Context context, MapView mapView) {
	}

	public boolean isMyLocationEnabled() {
		return enabled;
	}

	public boolean enableMyLocation() {
		enabled = true;
		return true;
	}

	public void disableMyLocation() {
		enabled = false;
	}
}
