/*
 * Stand-in for the legacy Baidu map SDK's MKLocationManager (outside code that can't be had):
 * the SDK's location service. Here it hands on to Android's LocationManager, asking the GPS and
 * network providers for fixes and passing them to the SDK-style listeners.
 */
package com.baidu.mapapi;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class MKLocationManager {
	private final Context context;
	private final Map<LocationListener, android.location.LocationListener> listeners = new HashMap<LocationListener, android.location.LocationListener>();

	MKLocationManager(Context context) {
		this.context = context;
	}

	private LocationManager system() {
		return (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	/** Fixes from every available provider go to the listener on the main looper. */
	public void requestLocationUpdates(final LocationListener listener) {
		if (listener == null || listeners.containsKey(listener)) {
			return;
		}
		android.location.LocationListener forward = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		listeners.put(listener, forward);
		LocationManager lm = system();
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER }) {
			try {
				if (lm.getProvider(provider) != null) {
					lm.requestLocationUpdates(provider, 1000L, 0f, forward, Looper.getMainLooper());
				}
			} catch (SecurityException e) {
				// no location permission
			} catch (IllegalArgumentException e) {
				// provider not on this device
			}
		}
	}

	public void removeUpdates(LocationListener listener) {
		android.location.LocationListener forward = listeners.remove(listener);
		if (forward != null) {
			try {
				system().removeUpdates(forward);
			} catch (SecurityException e) {
				// no location permission
			}
		}
	}
}
