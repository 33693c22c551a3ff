/*
 * Seeds the Wi-Fi manager shadow with two stored networks and one scan result, then reads them
 * through the wifi script object. The first test checks each field a script sees, with quoted
 * SSIDs read unquoted, and matches the stored networks against the ones in range. The second
 * checks that refresh fires onsync and that deleteFrom trims both the script list and the
 * manager's stored networks.
 */
package com.calvolia.adapter.bridge;

import static com.calvolia.TestApp.run;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;

import com.calvolia.TestApp;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

/** The script object wifi: the device's stored Wi-Fi networks, from the Wi-Fi manager's shadow. */
@RunWith(RobolectricTestRunner.class)
public class DbBridgeTest {
	@Rule
	public TestApp.Storage storage = new TestApp.Storage(true);
	private WifiManager wifi;
	/**
	 * Kept because the test's expected string needs the id that addNetwork assigned to the second
	 * network.
	 */
	private int cafeId;

	@Before
	public void start() {
		wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
		WifiConfiguration home = new WifiConfiguration();
		// Stored SSIDs are quoted, as the platform stores them; the script is expected to report
		// them without quotes.
		home.SSID = "\"home\"";
		home.BSSID = "00:11:22:33:44:55";
		home.priority = 3;
		// WPA_PSK is expected to show as security "WPA" with hasPassword true, and NONE as "NONE"
		// with false.
		home.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
		wifi.addNetwork(home);
		WifiConfiguration cafe = new WifiConfiguration();
		cafe.SSID = "\"cafe\"";
		cafe.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
		cafeId = wifi.addNetwork(cafe);
		ScanResult seen = new ScanResult();
		// Only "cafe" is in range, and it is unquoted here, so matching must compare against the
		// quoted stored SSID.
		seen.SSID = "cafe";
		shadowOf(wifi).setScanResults(Collections.singletonList(seen));
	}

	@Test
	public void aScriptListsTheStoredNetworksAndTheOnesInRange() {
		// Expected: 2 stored networks, the home entry's fields, the cafe entry with its assigned
		// id, 1 match named cafe, an open state of 3, the supplicant state taken from the manager,
		// and a fixed configuration path.
		assertEquals("2,2,home,00:11:22:33:44:55,3,WPA,true,cafe,NONE,false," + cafeId + ",1,cafe,3," + wifi.getConnectionInfo().getSupplicantState()
				+ ",/data/misc/wifi/wpa_supplicant.conf", run("wifi.close(); var a = wifi.configs, m = wifi.getMatched();"
				+ "[wifi.size, a.length, a[0].ssid, a[0].bssid, a[0].priority, a[0].security, a[0].hasPassword,"
				+ " a[1].ssid, a[1].security, a[1].hasPassword, a[1].networkid, m.length, m[0].ssid,"
				+ " wifi.getOpenState(), wifi.status, wifi.getPath()].join()"));
	}

	@Test
	public void refreshCallsTheSyncCallbackAndDeleteFromRemovesTheRest() {
		// refresh calls onsync once; deleteFrom(1) keeps only the first entry, so size becomes 1.
		assertEquals("1,1", run("var n = 0; wifi.onsync = function () { n++; }; wifi.refresh(); wifi.deleteFrom(1); [n, wifi.size].join()"));
		// The deletion also reaches the manager's stored networks, not just the script's copy.
		assertEquals(1, wifi.getConfiguredNetworks().size());
	}
}
