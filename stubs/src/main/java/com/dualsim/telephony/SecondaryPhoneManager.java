/*
 * Stand-in for a vendor dual-SIM API's SecondaryPhoneManager (outside code that can't be had):
 * the second SIM's telephony, got with getSystemService("phone2"). Devices without it return no
 * such service; this stand-in knows no second SIM and answers null.
 */
package com.dualsim.telephony;

import android.telephony.CellLocation;

public class SecondaryPhoneManager {

	public String getDeviceId() {
		return null;
	}

	public String getSubscriberId() {
		return null;
	}

	public CellLocation getCellLocation() {
		return null;
	}

	public String getSimOperator() {
		return null;
	}
}
