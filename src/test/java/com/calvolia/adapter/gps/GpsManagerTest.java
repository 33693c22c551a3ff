/*
 * Drives GpsManager through $m.PositionInfo from script and uses the location manager shadow to
 * feed fixes and turn providers on or off. Because the package is instrumented, the fallback timer
 * runs on the looper's clock, so idleFor can step past the interval. start blocks until the main
 * looper handles it, so tests call it from a separate script thread while draining the looper, and
 * hangs guards calls made on the main thread. The checks cover fixes read until stop, the network
 * fallback after a silent interval, and a disabled provider.
 */
package com.calvolia.adapter.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.calvolia.TestApp;
import com.calvolia.bridge.MscBridge;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.List;

/** GpsManager reads the time with System.currentTimeMillis: instrumented, it follows the looper's clock. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.calvolia.adapter.gps")
public class GpsManagerTest {
	@Rule
	public TestApp.Storage storage = new TestApp.Storage(true);
	private ShadowLocationManager location;

	@Before
	public void start() throws Exception {
		// Both location permissions are granted before initGPS runs, so start can request updates.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
				Manifest.permission.ACCESS_COARSE_LOCATION);
		location = shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
		// Defines heard, which collects what each start callback reports, and initializes GPS
		// before each test.
		TestApp.run("var heard = []; $m.PositionInfo.initGPS();");
	}

	/** Runs "start" on a script thread, as it blocks until the main looper has handled it. */
	private void startFromScript() throws InterruptedException {
		Thread script = new Thread(() -> MscBridge.executeScript(
				"$m.PositionInfo.start(function(s) { heard.push(String(s)); });", TestApp.window()));
		script.start();
		// Keeps draining the main looper until the script thread ends; without this the blocked
		// start would never return.
		while (script.isAlive()) {
			shadowOf(Looper.getMainLooper()).idle();
			// Waits 10 ms per pass so the thread can advance between drains.
			script.join(10);
		}
	}

	private void feed(String provider, double latitude, double longitude) {
		Location fix = new Location(provider);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		fix.setAltitude(52);
		location.simulateLocation(fix);
		// Idling delivers the simulated fix to the registered listeners before the test reads it.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void scriptReadsTheFixUntilStopped() throws Exception {
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		startFromScript();
		feed(LocationManager.GPS_PROVIDER, 39.9, 116.4);
		// heard holds "0" and "null" from the two callbacks, then come latitude, longitude,
		// altitude 52.0 and an empty speed, and online is true.
		assertEquals("0,null|39.9,116.4,52.0,|true",
				TestApp.run("heard + '|' + [$m.PositionInfo.latitude(), $m.PositionInfo.longitude(), "
						+ "$m.PositionInfo.altitudes(), $m.PositionInfo.speed()] + '|' + $m.PositionInfo.online()"));
		TestApp.run("$m.PositionInfo.stop()");
		// A fix fed after stop must not change the stored latitude.
		feed(LocationManager.GPS_PROVIDER, 31.2, 121.5);
		assertEquals("39.9", TestApp.run("$m.PositionInfo.latitude()"));
	}

	@Test
	public void noFixWithinTheIntervalStartsTheSystemFallback() throws Exception {
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		startFromScript();
		// One second short of the interval, the fallback must not be registered yet.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(GpsManager.intervalSeconds - 1));
		assertFalse(hasFallback());
		// Two more seconds cross the interval, so LocationFallback must now listen on the network
		// provider.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(hasFallback());
	}

	private boolean hasFallback() {
		// Only a LocationFallback listener counts, not any other listener on the network provider.
		for (LocationListener listener : location.getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER)) {
			if (listener instanceof LocationFallback) {
				return true;
			}
		}
		return false;
	}

	/** Runs js on this, the main, thread; whether it had to be woken from a wait that did not end. */
	private boolean hangs(String js) {
		Thread main = Thread.currentThread();
		boolean[] woken = { false };
		// Interrupts the main thread after 3 seconds and records that it did, so a blocking call
		// fails the test instead of hanging.
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(3000);
				woken[0] = true;
				main.interrupt();
			} catch (InterruptedException e) {
			}
		});
		watchdog.start();
		TestApp.run(js);
		// Stops the watchdog as soon as the script returns, so a quick return keeps woken false.
		watchdog.interrupt();
		return woken[0];
	}

	@Test
	public void startReturnsOnTheMainThreadAndWithoutAFunction() {
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Started on the main thread, start must neither block nor skip its callback: heard has
		// "0" right after.
		assertFalse(hangs("$m.PositionInfo.start(function(s) { heard.push(String(s)); })"));
		assertEquals("0", TestApp.run("heard.join()"));
		// Without a callback function, start must also return.
		assertFalse(hangs("$m.PositionInfo.start()"));
	}

	@Test
	public void providerOffFlipsTheGpsSwitchAndReportsFailure() throws Exception {
		location.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		startFromScript();
		// With the provider off, the callback gets -1 and online stays false.
		assertEquals("-1|false", TestApp.run("heard + '|' + $m.PositionInfo.online()"));
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		// The last broadcast sent is expected to carry the data string "custom:3".
		assertEquals("custom:3", sent.get(sent.size() - 1).getDataString());
	}
}
