package com.calvolia.adapter.gps;

import android.location.Location;

import com.baidu.mapapi.LocationListener;
import com.calvolia.adapter.AdapterLog;

class GpsLocationListener implements LocationListener {
    final GpsManager gpsManager;

    GpsLocationListener(GpsManager manager) {
        this.gpsManager = manager;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Holding GpsManager.lock keeps this update ordered against the timeout check in execute.
        // The flag is set even for a null location, so a null update still stops the timeout from
        // firing.
        synchronized (GpsManager.lock) {
            this.gpsManager.locationUpdated = true;
            if (GpsManager.instance != null) {
                GpsManager.instance.lastLocation = location;
                GpsManager.instance.notifyCallback();
            }
            if (location != null) {
                AdapterLog.debug(new StringBuilder("BaiduGpsManager onLocationChanged: Latitude:").append(location.getLatitude()).append(" Longitude:").append(location.getLongitude()).toString());
            } else {
                AdapterLog.debug("BaiduGpsManager onLocationChanged: no location Changed !");
            }
        }
    }
}
