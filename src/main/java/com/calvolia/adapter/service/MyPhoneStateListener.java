package com.calvolia.adapter.service;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.calvolia.adapter.AdapterLog;

/**
 * Listens for cell-location changes, so the telephony service keeps the cell id and area code
 * that PlatformInfo reads up to date. It registers itself when made.
 */
public class MyPhoneStateListener extends PhoneStateListener {
	private final TelephonyManager telephonyManager;

	public MyPhoneStateListener(TelephonyManager telephonyManager) {
		this.telephonyManager = telephonyManager;
		try {
			telephonyManager.listen(this, PhoneStateListener.LISTEN_CELL_LOCATION);
		} catch (Exception e) {
			AdapterLog.log("PlatformInfo", "maybe no ACCESS_FINE_LOCATION permission");
		}
	}
}
