/*
 * Sends network broadcasts to the running activity and checks what the receiver sets:
 * MscMain.networkAvailable, from airplane mode and the active network, and MscMain.apnChanged.
 * send sets the active network before broadcasting and then drains the main looper, so the
 * receiver has run by the time each assertion reads the flags.
 */
package com.calvolia.mscapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.calvolia.TestApp;
import com.calvolia.adapter.versionlevel.APNManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkReceiverTest {
	@Rule
	public TestApp.Storage storage = new TestApp.Storage(true);

	private void send(String action, NetworkInfo active) {
		AndroidAccess activity = storage.app.get();
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(active);
		activity.sendBroadcast(new Intent(action));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Builds a connected mobile network. extraInfo is the only part that differs between calls.
	 */
	private static NetworkInfo network(String extraInfo) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED);
		shadowOf(info).setExtraInfo(extraInfo);
		return info;
	}

	@Test
	public void airplaneModeAndConnectivityBroadcastsSetTheAvailability() {
		// Airplane mode on makes the network unavailable even though a connected network is
		// active. With airplane mode off, availability follows the active network, so a null
		// network gives false.
		Settings.System.putInt(storage.app.get().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 1);
		send("android.intent.action.AIRPLANE_MODE", network("net"));
		assertFalse(MscMain.networkAvailable);

		Settings.System.putInt(storage.app.get().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0);
		send("android.net.conn.CONNECTIVITY_CHANGE", network("net"));
		assertTrue(MscMain.networkAvailable);
		send("android.net.conn.CONNECTIVITY_CHANGE", null);
		assertFalse(MscMain.networkAvailable);
	}

	@Test
	public void anotherApnIsAppliedWhileStartedAndOtherwiseLeftToOnResume() {
		// The appointed APN is msc and the active network reports other. While the activity is
		// started the change is handled at once, so apnChanged stays false. After pause and stop,
		// the same broadcast only sets apnChanged, leaving the change to a later onResume.
		APNManager.controlEnabled = true;
		APNManager.appointedApnName = "msc";
		APNManager.appointedApnId = 7;
		send("android.net.conn.CONNECTIVITY_CHANGE", network("other"));
		assertFalse(MscMain.getInstance(null).apnChanged);

		storage.app.pause().stop();
		send("android.net.conn.CONNECTIVITY_CHANGE", network("other"));
		assertTrue(MscMain.getInstance(null).apnChanged);
	}
}
