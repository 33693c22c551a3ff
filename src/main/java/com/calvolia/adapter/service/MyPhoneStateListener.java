/*
 * The constructor chosen decides what is listened for. The one-argument form registers for
 * cell-location changes and only logs a failure; the context form registers for call state and
 * lets a failure propagate. The callbacks write the cell into PlatformInfo.extraInfo, or forward
 * ringing and idle to the static methods of PhoneStateService.
 */
package com.calvolia.adapter.service;

import android.content.Context;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.calvolia.adapter.AdapterLog;
import com.calvolia.adapter.PlatformInfo;

/**
 * Listens for cell-location changes, so the telephony service keeps the cell id and area code
 * that PlatformInfo reads up to date. It registers itself when made. Made for PhoneStateService
 * (with its context) it listens for calls instead: a ringing number is looked up and shown, and
 * the overlay goes when the call ends.
 */
public class MyPhoneStateListener extends PhoneStateListener {
	private final TelephonyManager telephonyManager;
	/**
	 * Null for the cell-location listener; only the call-state path reads it.
	 */
	private Context context;

	public MyPhoneStateListener(TelephonyManager telephonyManager) {
		this.telephonyManager = telephonyManager;
		try {
			// Without permission, registering can fail; the listener then exists but gets no
			// updates.
			telephonyManager.listen(this, PhoneStateListener.LISTEN_CELL_LOCATION);
		} catch (Exception e) {
			AdapterLog.log("PlatformInfo", "maybe no ACCESS_FINE_LOCATION permission");
		}
	}

	public MyPhoneStateListener(Context context, TelephonyManager telephonyManager) {
		this.telephonyManager = telephonyManager;
		this.context = context;
		telephonyManager.listen(this, PhoneStateListener.LISTEN_CALL_STATE);
	}

	/** The cell the phone moved to is the extra info scripts read (getBsss). */
	@Override
	public void onCellLocationChanged(CellLocation location) {
		// String.valueOf gives "null" for a null location, so extraInfo is never set to null here.
		PlatformInfo.extraInfo = String.valueOf(location);
	}

	@Override
	public void onCallStateChanged(int state, String number) {
		// OFFHOOK is ignored, so the overlay stays while the call is answered and goes only at
		// IDLE.
		if (state == TelephonyManager.CALL_STATE_RINGING) {
			PhoneStateService.listenPhoneNumber(context, number);
		} else if (state == TelephonyManager.CALL_STATE_IDLE) {
			PhoneStateService.removeView();
		}
	}
}
