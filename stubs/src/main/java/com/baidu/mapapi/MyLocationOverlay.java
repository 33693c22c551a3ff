/*
 * Stand-in for the legacy Baidu map SDK's MyLocationOverlay (outside code that can't be had):
 * shows the device's position on the map. Here, while it is on, it asks Android's
 * LocationManager for GPS fixes and redraws the map view at each one.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

public class MyLocationOverlay extends Overlay {
	private final LocationManager locationManager;
	private final LocationListener listener;

	public MyLocationOverlay(Context context, final MapView mapView) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		listener = new LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				mapView.postInvalidate();
			}
		};
	}

	/** False when the device gives no GPS fixes (no provider or no permission). */
	public boolean enableMyLocation() {
		try {
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0f, listener, Looper.getMainLooper());
			return true;
		} catch (SecurityException e) {
			return false;
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	public void disableMyLocation() {
		locationManager.removeUpdates(listener);
	}
}
