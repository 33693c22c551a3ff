/*
 * Stand-in for the legacy Baidu map SDK's BMapManager (outside code that can't be had): the
 * SDK's entry point, which checks the API key and hands out the location manager. Here init,
 * start and stop report success; location goes to Android's LocationManager.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final Context context;
	private MKLocationManager locationManager;

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(String key, MKGeneralListener listener) {
		return true;
	}

	public MKLocationManager getLocationManager() {
		if (locationManager == null) {
			locationManager = new MKLocationManager(context);
		}
		return locationManager;
	}

	public boolean start() {
		return true;
	}

	public boolean stop() {
		return true;
	}
}
