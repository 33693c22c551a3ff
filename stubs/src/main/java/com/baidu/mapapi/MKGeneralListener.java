/*
 * Stand-in for the legacy Baidu map SDK's MKGeneralListener (outside code that can't be had):
 * told the result of the SDK's network and API-key checks (0 = no error).
 */
package com.baidu.mapapi;

public interface MKGeneralListener {
	void onGetNetworkState(int error);

	void onGetPermissionState(int error);
}
