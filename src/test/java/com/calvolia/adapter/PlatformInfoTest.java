/*
 * Exercises PlatformInfo and DisplayConfig against Robolectric shadows of telephony, Wi-Fi,
 * activity, storage and media services. Every test first calls start, which sets the build model,
 * creates a DualSim activity, grants phone-state permission and initializes the app and
 * PlatformInfo before setting values on the telephony shadow. Most checks set a shadow's state
 * first and then read it back through the code under test, so the order of setup and reads
 * matters. The listener tests also check that phone-listener registration finishes both from a
 * worker thread and from the main thread.
 */
package com.calvolia.adapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.net.wifi.*;
import android.os.*;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.calvolia.TestApp;
import com.calvolia.display.DisplayConfig;
import com.calvolia.mscapp.MscMain;
import com.dualsim.telephony.SecondaryPhoneManager;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class PlatformInfoTest {
	@Rule
	public TestApp.Storage storage = new TestApp.Storage(false);

	/** A phone whose second SIM is reached through "phone2". */
	public static class DualSim extends Activity {
		/**
		 * Answers "phone2" with a new SecondaryPhoneManager and defers every other service name to
		 * Activity, which gives PlatformInfo a second phone manager to find.
		 */
		public Object getSystemService(String name) {
			return "phone2".equals(name) ? new SecondaryPhoneManager() : super.getSystemService(name);
		}
	}

	private ShadowTelephonyManager start(String model, int phoneType) {
		// Build fields are set before the activity is built and PlatformInfo is initialized, so
		// the model is in place when the device info is read.
		ShadowBuild.setModel(model);
		ShadowBuild.setBrand("Calvolia");
		Activity activity = Robolectric.buildActivity(DualSim.class).setup().get();
		shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		MscMain.getInstance(activity);
		AppContextHelper.setAppContext(activity);
		PlatformInfo.initialize(activity);
		// Reset after initialize, which runs before the telephony values below are set on the
		// shadow.
		PlatformInfo.phoneInfoReady = false;
		// The shadow is fetched from the same activity PlatformInfo was given, so values set here
		// are what PlatformInfo reads later.
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
		phone.setPhoneType(phoneType);
		phone.setDeviceId("351111111111111");
		phone.setSubscriberId("460001234567890");
		phone.setSimOperator("46000");
		return phone;
	}

	@Test
	public void deviceDirectoriesTelephonyWifiMemoryAndCard() {
		ShadowTelephonyManager phone = start("X1", TelephonyManager.PHONE_TYPE_GSM);
		PlatformInfo.initDeviceInfo();
		// The expected string is pipe-joined: platform, SDK level, two fixed version fields, the
		// brand and the model set in start.
		assertEquals("Android|" + Build.VERSION.SDK_INT + "|2.0|1.0|Calvolia|X1", PlatformInfo.buildInfoString());
		assertEquals(6, PlatformInfo.orientationLandscape);
		PlatformInfo.initDirectories();
		// The apps path is expected under the storage rule's root, in the MSC3/apps/ subfolder,
		// ending with a slash.
		assertEquals(storage.getRoot() + "/MSC3/apps/", DisplayConfig.pathSuffix);

		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(4301, 12345);
		// The cell location is set after initDirectories and before the getters, so getCellId and
		// getLac read the current shadow value rather than a cached one.
		phone.setCellLocation(cell);
		assertEquals("12345", DisplayConfig.getCellId());
		assertEquals("4301", DisplayConfig.getLac());
		assertEquals("351111111111111", DisplayConfig.getImei());
		assertEquals("460001234567890", DisplayConfig.getImsi());
		assertEquals("46000", PlatformInfo.getSimOperator());

		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("02:00:00:12:34:56");
		shadowOf(wifi).setRssi(-61);
		shadowOf((WifiManager) PlatformInfo.activity.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		assertEquals("02:00:00:12:34:56", DisplayConfig.getMacAddress());
		// The RSSI comes back as its decimal string, here -61 gives "-61".
		assertEquals("-61", PlatformInfo.getWifiRssi());

		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 512 << 20 bytes is 512 MB, which is why the check below subtracts 512 from the first
		// field.
		memory.availMem = 512L << 20;
		shadowOf((ActivityManager) PlatformInfo.activity.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		String[] stats = PlatformInfo.getMemoryStats();
		// stats[1] must equal stats[0] minus the 512 MB available, for example 2048 and 1536.
		assertEquals(Integer.parseInt(stats[0]) - 512, Integer.parseInt(stats[1]));
		// With 4096-byte blocks, 2^20 blocks give 4096 MB in total and 2^18 available blocks give
		// 1024 MB, so the expected fields are total 4096, used 3072 and available 1024.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);
		assertArrayEquals(new String[]{"4096", "3072", "1024"}, PlatformInfo.getSdcardStats());
		assertEquals(PlatformInfo.activity.getResources().getConfiguration().locale.getCountry(), PlatformInfo.getCountry(PlatformInfo.activity));
	}

	@Test
	public void xt800OffGsmReadsTheSecondSim() {
		// XT800 with a CDMA phone type makes PlatformInfo use the "phone2" SecondaryPhoneManager,
		// so the GSM values start put on the shadow are not what it reads.
		start("XT800", TelephonyManager.PHONE_TYPE_CDMA);
		PlatformInfo.initPhoneInfo();
		// The empty IMEI and null operator show that the values came from the second manager, not
		// from the shadow's "351111111111111" and "46000".
		assertEquals("", PlatformInfo.imei);
		assertNull(PlatformInfo.getSimOperator());
	}

	@Test
	public void phoneListenerIsMadeOnTheMainThreadWhileTheCallerWaits() throws Exception {
		ShadowTelephonyManager phone = start("X1", TelephonyManager.PHONE_TYPE_GSM);
		// Cleared so the assertions prove that this call created the listener.
		PlatformInfo.phoneListener = null;
		Thread worker = new Thread(PlatformInfo::registerPhoneListener);
		worker.start();
		// Spins until the worker blocks waiting for the main thread, so the idle below runs the
		// work it posted; idling earlier could find nothing queued.
		while (worker.isAlive() && worker.getState() != Thread.State.WAITING) {
			Thread.yield();
		}
		// Without draining the main looper the worker would wait forever and join would hang.
		shadowOf(Looper.getMainLooper()).idle();
		worker.join();
		assertNotNull(PlatformInfo.phoneListener);
		// The listener PlatformInfo kept must be the very one registered with the telephony
		// shadow.
		assertEquals(PlatformInfo.phoneListener, phone.getListener());
	}

	@Test
	public void onTheMainThreadThePhoneListenerIsMadeAtOnce() {
		ShadowTelephonyManager phone = start("X1", TelephonyManager.PHONE_TYPE_GSM);
		PlatformInfo.phoneListener = null;
		Thread main = Thread.currentThread();
		// If registerPhoneListener blocks, the watchdog interrupts the main thread after 3 seconds
		// so the test fails instead of hanging.
		Thread watchdog = new Thread(() -> {
			try {
				Thread.sleep(3000);
				main.interrupt();
			} catch (InterruptedException e) {
			}
		});
		watchdog.start();
		PlatformInfo.registerPhoneListener();
		// Stops the watchdog once the call returns, so it never interrupts later code.
		watchdog.interrupt();
		assertNotNull(phone.getListener());
	}

	@Test
	public void aRecordingMayFillTheFreeSpace() {
		start("X1", TelephonyManager.PHONE_TYPE_GSM);
		// Same figures as the card test: 2^18 available blocks of 4096 bytes are exactly 1 GiB
		// free under storageRoot.
		ShadowStatFs.registerStats(new java.io.File(PlatformInfo.storageRoot), 1 << 20, 1 << 18, 1 << 18);
		assertEquals("0", PlatformInfo.recordAudio(null, "start", storage.getRoot() + "/a.3gp", null));
		// The recorder's size cap equals the free space, 2^18 × 4096 = 1 << 30 bytes.
		assertEquals(1L << 30, shadowOf(PlatformInfo.recorder).getMaxFileSize());
		// Stopping releases the recording started above, so the recorder does not outlive the
		// test.
		PlatformInfo.recordAudio(null, "stop", null, null);
	}
}
