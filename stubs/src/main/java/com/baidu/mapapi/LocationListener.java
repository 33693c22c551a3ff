/*
 * Stand-in for the legacy Baidu map SDK's LocationListener (outside code that can't be had):
 * told each new position.
 */
package com.baidu.mapapi;

import android.location.Location;

public interface LocationListener {
	void onLocationChanged(Location location);
}
