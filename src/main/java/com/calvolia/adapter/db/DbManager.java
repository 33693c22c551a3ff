/*
 * Reads and edits the device's saved Wi-Fi networks through the system WifiManager, which is
 * looked up from AppContextHelper.appContext on every call; without a context the methods return
 * empty or unknown results. load caches the saved list in configs on first use. refresh and close
 * drop that cache, and deleteFrom edits both the system and the cache. getMatchedConfigs joins the
 * cache with the latest scan results by SSID. Failures of WifiManager calls are logged, not
 * thrown.
 */
package com.calvolia.adapter.db;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.calvolia.adapter.AdapterLog;
import com.calvolia.adapter.AppContextHelper;
import com.calvolia.adapter.data.WifiConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's store of Wi-Fi networks (the supplicant's configuration), read through
 * WifiManager. The list is read on first use and again on refresh.
 */
public class DbManager {

	private static final String CONFIG_PATH = "/data/misc/wifi/wpa_supplicant.conf";
	private static DbManager instance;

	/**
	 * Cache of the saved networks; null means not read yet. After load it is never null, and it is
	 * an empty list when reading failed.
	 */
	private List<WifiConfiguration> configs = null;

	public static synchronized DbManager getInstance() {
		if (instance == null) {
			instance = new DbManager();
		}
		return instance;
	}

	private WifiManager wifi() {
		Context context = AppContextHelper.appContext;
		return context == null ? null : (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	private List<WifiConfiguration> load() {
		// After a failure the cache stays an empty list, so later calls do not try again until
		// refresh or close clears it.
		if (configs == null) {
			configs = new ArrayList<WifiConfiguration>();
			WifiManager wifi = wifi();
			try {
				List<WifiConfiguration> list = wifi == null ? null : wifi.getConfiguredNetworks();
				if (list != null) {
					configs.addAll(list);
				}
			} catch (Exception e) {
				AdapterLog.logError(e);
			}
		}
		return configs;
	}

	public int getSize() {
		return load().size();
	}

	/** The state of the current connection (for example "COMPLETED"), or "" without Wi-Fi. */
	public String getStatus() {
		WifiManager wifi = wifi();
		if (wifi == null || wifi.getConnectionInfo() == null) {
			return "";
		}
		return String.valueOf(wifi.getConnectionInfo().getSupplicantState());
	}

	/** All stored networks. */
	public List<WifiConfig> getConfigs() {
		List<WifiConfig> result = new ArrayList<WifiConfig>();
		for (WifiConfiguration config : load()) {
			result.add(new WifiConfig(config));
		}
		return result;
	}

	/** The stored networks that the last scan found in range. */
	public List<WifiConfig> getMatchedConfigs() {
		List<WifiConfig> result = new ArrayList<WifiConfig>();
		WifiManager wifi = wifi();
		List<ScanResult> scan = null;
		try {
			scan = wifi == null ? null : wifi.getScanResults();
		} catch (Exception e) {
			AdapterLog.logError(e);
		}
		if (scan == null) {
			return result;
		}
		for (WifiConfig config : getConfigs()) {
			for (ScanResult found : scan) {
				// Compares each saved network's unquoted SSID with the scan SSIDs. A saved network
				// is added at most once, however many access points share its name.
				if (found.SSID != null && found.SSID.equals(config.getSsid())) {
					result.add(config);
					break;
				}
			}
		}
		return result;
	}

	/** Reads the stored networks again and starts a new scan. */
	public void refresh() {
		// The cache is dropped before the scan so that load reads the list again.
		configs = null;
		WifiManager wifi = wifi();
		try {
			if (wifi != null) {
				wifi.startScan();
			}
		} catch (Exception e) {
			AdapterLog.logError(e);
		}
		load();
	}

	public void close() {
		configs = null;
	}

	/** Removes the stored networks from position index to the end of the list. */
	public void deleteFrom(int index) {
		WifiManager wifi = wifi();
		List<WifiConfiguration> list = load();
		// Walks from the end so removals by position do not shift entries still to visit; with
		// size 5 and index 2 it removes positions 4, 3 and 2. A negative index removes all.
		for (int i = list.size() - 1; i >= index && i >= 0; i--) {
			try {
				if (wifi != null) {
					wifi.removeNetwork(list.get(i).networkId);
				}
			} catch (Exception e) {
				AdapterLog.logError(e);
			}
			// The cached entry goes even when the system removal failed or there is no
			// WifiManager.
			list.remove(i);
		}
		try {
			if (wifi != null) {
				// Saved once, after all removals, even when nothing was removed.
				wifi.saveConfiguration();
			}
		} catch (Exception e) {
			AdapterLog.logError(e);
		}
	}

	/** WifiManager's state: 0 disabling, 1 disabled, 2 enabling, 3 enabled, 4 unknown. */
	public int getOpenState() {
		WifiManager wifi = wifi();
		// Without a context it reports WIFI_STATE_UNKNOWN.
		return wifi == null ? WifiManager.WIFI_STATE_UNKNOWN : wifi.getWifiState();
	}

	public String getPath() {
		return CONFIG_PATH;
	}
}
