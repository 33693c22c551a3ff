/*
 * Feeds fixes from the network provider into a GpsManager and asks for them on the main looper, so
 * the callbacks run on the main thread. Each constructor call stores the new instance in current
 * and starts it, so clear stops only the newest instance.
 */
package com.calvolia.adapter.gps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.calvolia.adapter.AdapterLog;

/**
 * GpsManager's fallback when the map SDK's location is not used: fixes from the system's network
 * provider go to the manager as they arrive. It starts when it is made; the last one made is the
 * one clear stops.
 */
public class LocationFallback implements LocationListener {
	private static LocationFallback current = null;

	private final Context context;
	private final GpsManager manager;
	/**
	 * Keeps start from registering the listener twice and stop from removing a listener that is
	 * not registered.
	 */
	private boolean running = false;

	public LocationFallback(Context context, GpsManager manager) {
		this.context = context;
		this.manager = manager;
		current = this;
		start();
	}

	public void start() {
		if (running) {
			return;
		}
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			// The interval is intervalSeconds in milliseconds with a one-second floor: 0 gives
			// 1000 ms and 5 gives 5000 ms. A minimum distance of zero sends fixes however little
			// the device moves.
			lm.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000L * Math.max(GpsManager.intervalSeconds, 1), 0f, this, Looper.getMainLooper());
			// Set only when the request succeeded, so a start that failed can be tried again.
			running = true;
		} catch (Exception e) {
			AdapterLog.log("BaiduGpsManager", "maybe no ACCESS_COARSE_LOCATION permission");
		}
	}

	public void stop() {
		if (!running) {
			return;
		}
		try {
			LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			lm.removeUpdates(this);
		} catch (Exception e) {
			AdapterLog.logError(e);
		}
		running = false;
	}

	/** Stops the fallback last made. */
	public static void clear() {
		if (current != null) {
			current.stop();
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Uses GpsManager.lock when it is set, so that other holders of that lock see the three
		// manager writes together.
		Object lock = GpsManager.lock != null ? GpsManager.lock : this;
		synchronized (lock) {
			manager.locationUpdated = true;
			manager.lastLocation = location;
			manager.notifyCallback();
		}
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
}
