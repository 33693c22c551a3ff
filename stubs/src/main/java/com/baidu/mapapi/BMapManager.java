/*
 * Stand-in for the legacy Baidu map SDK's BMapManager (outside code that can't be had): the
 * SDK's entry point, which checks the API key and hands out the location manager. Here init
 * keeps the key and listener and reports success; location goes to Android's LocationManager.
 */
package com.baidu.mapapi;

import android.content.Context;

public class BMapManager {
	private final Context context;
	private MKLocationManager locationManager;
	private String key;
	private MKGeneralListener listener;
	private boolean started = false;

	public BMapManager(Context context) {
		this.context = context;
	}

	public boolean init(String key, MKGeneralListener listener) {
		this.key = key;
		this.listener = listener;
		return true;
	}

	public MKLocationManager getLocationManager() {
		if (locationManager == null) {
			locationManager = new MKLocationManager(context);
		}
		return locationManager;
	}

	public boolean start() {
		started = true;
		return true;
	}

	public boolean stop() {
		started = false;
		return true;
	}
}
