/*
 * Receives the map SDK's status callbacks and logs every nonzero code under the BaiduGpsManager
 * tag; a code of zero counts as success and logs nothing.
 */
package com.calvolia.adapter.gps;

import com.baidu.mapapi.MKGeneralListener;
import com.calvolia.adapter.AdapterLog;

/**
 * Hears the map SDK's network and key checks for GpsManager; failures are logged.
 */
class GpsMapListener implements MKGeneralListener {
	private final GpsManager manager;

	GpsMapListener(GpsManager manager) {
		this.manager = manager;
	}

	@Override
	public void onGetNetworkState(int error) {
		if (error != 0) {
			AdapterLog.log("BaiduGpsManager", "network error " + error);
		}
	}

	@Override
	public void onGetPermissionState(int error) {
		if (error != 0) {
			AdapterLog.log("BaiduGpsManager", "map key refused, error " + error);
		}
	}
}
