/*
 * Wraps one system WifiConfiguration and reads its fields again on every call, so the values
 * follow later changes to that object. The security label comes from the allowed key managements
 * and the WEP key slots.
 */
package com.calvolia.adapter.data;

import android.net.wifi.WifiConfiguration;

/**
 * One stored Wi-Fi network, read from the system's WifiConfiguration.
 */
public class WifiConfig {
	private final WifiConfiguration config;

	public WifiConfig(WifiConfiguration config) {
		this.config = config;
	}

	public String getBssid() {
		return config.BSSID;
	}

	/** The network name without the quotes the system keeps around it. */
	public String getSsid() {
		String ssid = config.SSID;
		// The length check stops a lone quote character from being cut to nothing (substring(1, 0)
		// would throw); "\"home\"" becomes home.
		if (ssid != null && ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
			ssid = ssid.substring(1, ssid.length() - 1);
		}
		return ssid;
	}

	public int getPriority() {
		return config.priority;
	}

	/** "WPA", "EAP", "WEP" or "NONE". */
	public String getSecurity() {
		// The checks run in order, so PSK wins when both PSK and EAP bits are set, and WEP counts
		// only when the first key slot is filled.
		if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_PSK)) {
			return "WPA";
		}
		if (config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.WPA_EAP)
				|| config.allowedKeyManagement.get(WifiConfiguration.KeyMgmt.IEEE8021X)) {
			return "EAP";
		}
		if (config.wepKeys != null && config.wepKeys[0] != null) {
			return "WEP";
		}
		return "NONE";
	}

	public int getNetworkId() {
		return config.networkId;
	}

	public boolean hasPassword() {
		// Every label other than NONE counts as having a password, EAP included.
		return !"NONE".equals(getSecurity());
	}
}
