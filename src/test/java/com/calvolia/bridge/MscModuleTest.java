/*
 * Robolectric tests for the script-facing $m module. Each runs script text in the sample app's
 * window through TestApp.run and checks what the module did on the shadowed Android system. They
 * cover installing app packages fetched over HTTP or from a local file, then running and removing
 * them. They also cover reading device identity, network, memory and storage figures, converting
 * images, capturing the screen, and handing shortcuts, APN settings and mail to the system.
 * Language choice and the listing of user apps are tested too, and tests that change static
 * settings put them back in finally blocks or in stop().
 */
package com.calvolia.bridge;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.database.Cursor;
import android.net.*;
import android.net.wifi.*;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;

import com.calvolia.TestApp;
import com.calvolia.adapter.AppContextHelperTest;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.mail.MailAttachment;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.config.AppConstants;
import com.calvolia.core.AppInfo;
import com.calvolia.display.DisplayConfig;
import com.calvolia.display.LanguageStore;
import com.sun.net.httpserver.HttpServer;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.*;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.*;

@RunWith(RobolectricTestRunner.class)
public class MscModuleTest {
	@Rule
	public TestApp.Storage storage = new TestApp.Storage(true);

	@After
	public void stop() {
		AppConstants.language = AppConstants.activeLanguage = "en";
		LanguageStore.okText = "OK";
	}

	/** An app package: config.xml and a page, zipped. */
	private static byte[] pack() throws IOException {
		// The install reads appname, appver and vendor from config.xml, and index.xml's page id
		// "main" becomes the first window when the app runs.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry("config.xml"));
			zip.write("<app appname=\"Other\" appver=\"2.1\" vendor=\"Calvolia\"/>".getBytes());
			zip.putNextEntry(new ZipEntry("index.xml"));
			zip.write("<page id=\"main\"><body><text>Other</text></body></page>".getBytes());
		}
		return bytes.toByteArray();
	}

	private static Object run(String js) {
		// Wrapping in String() makes results comparable as text, so joined arrays, numbers and
		// null all come back as strings.
		return TestApp.run("String(" + js + ")");
	}

	@Test
	public void aFetchedPackageIsInstalledListedRunAndDeleted() throws Exception {
		final byte[] body = pack();
		// Port 0 lets the system pick a free port, which is read back from getAddress to build the
		// URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/apps/other", exchange -> {
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		CountDownLatch done = new CountDownLatch(1);
		// The latch is bound into the window so the script's callback can count it down when the
		// fetch and install are done.
		TestApp.window().put("done", done);
		try {
			TestApp.run("$m.shell('http://127.0.0.1:" + server.getAddress().getPort() + "/apps/other', function() { done.countDown(); })");
			assertTrue(done.await(10, TimeUnit.SECONDS));
		} finally {
			server.stop(0);
		}
		// Version 2.1 comes from the package's config.xml, while $m.version is the host's own 2.9;
		// listApp lists the new app before the sample.
		assertEquals("true|2.1|2.9|Calvolia|other,demo",
				run("[$m.isInstall('other'), $m.getVersion('other'), $m.version, $m.getAppProperty('other', 'vendor'), $m.listApp()].join('|')"));
		// Running switches the static app id and opens the page whose id is "main".
		TestApp.run("$m.run('other')");
		assertEquals("other", AppInfo.appId);
		assertEquals("main", TestApp.window().windowId);
		// del returns 0 on success, after which the app no longer counts as installed.
		assertEquals("0|false", run("[$m.del('other'), $m.isInstall('other')].join('|')"));
	}

	@Test
	public void aLocalPackageIsInstalledByShellAndUninstallTakesItsData() throws Exception {
		File local = storage.newFile("other.mscp");
		Files.write(local.toPath(), pack());
		File data = new File(DisplayConfig.cacheRoot + "other/jsdata");
		data.mkdirs();
		// For a file URL, shell installs before returning: it gives the app id, and the callback
		// has already set called when the expression ends.
		assertEquals("other|true", run("$m.shell('file://" + local + "', function() { called = true; }) + '|' + called"));
		// uninstall runs its callback before returning, so after is already false, and it removes
		// the app's folder under cacheRoot, jsdata included.
		assertEquals("0|false", run("[$m.uninstall('other', function() { after = $m.isInstall('other'); }), after].join('|')"));
		assertFalse(data.getParentFile().exists());
		// unknown apps, and a packaged one that has no folder to delete
		assertEquals("-1|-1|-1|false|null", run("[$m.del('nope'), $m.uninstall('demo'), $m.del(''), $m.isInstall('nope'), String($m.getVersion('nope'))].join('|')"));
		// Running an unknown app leaves the current app id unchanged.
		TestApp.run("$m.run('nope')");
		assertEquals("demo", AppInfo.appId);
	}

	@Test
	@Config(qualifiers = "w360dp-h640dp")
	public void deviceIdentityAndStatsComeFromTheDevice() throws Exception {
		// The phone state permission is granted before the script reads the IMEI, IMSI and cell
		// values.
		shadowOf(storage.app.get().getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) storage.app.get().getSystemService(Context.TELEPHONY_SERVICE));
		phone.setDeviceId("351111111111111");
		phone.setSubscriberId("460001234567890");
		GsmCellLocation cell = new GsmCellLocation();
		cell.setLacAndCid(4301, 12345);
		phone.setCellLocation(cell);
		PlatformInfo.phoneInfoReady = false;
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("02:00:00:12:34:56");
		shadowOf(wifi).setRssi(-61);
		shadowOf((WifiManager) storage.app.get().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
		// getActivityNetwork reports the network's type name, which is set here by reflection.
		ReflectionHelpers.setField(network, "mTypeName", "WIFI");
		shadowOf((ConnectivityManager) storage.app.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(network);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 512 MB are available, and getMemoryInfo's second figure is its first minus 512, so both
		// are in MB.
		memory.availMem = 512L << 20;
		shadowOf((ActivityManager) storage.app.get().getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
		// With the shadow's 4096-byte blocks, 2^20 blocks make 4096 MB and 2^18 available blocks
		// make 1024 MB, so getCardInfo gives total, used and available as 4096,3072,1024.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 18, 1 << 18);

		// Cell id and LAC come from the GSM cell location, and getScreenSize joins width and
		// height with '*', matching the 360 by 640 configuration.
		assertEquals("12345|4301|460001234567890|351111111111111|02:00:00:12:34:56|-61|WIFI|360*640|4096,3072,1024",
				run("[$m.getCellid(), $m.getLac(), $m.getIMSI(), $m.getIMEI(), $m.getWiFiMAC(), $m.getWifiRssi(), "
						+ "$m.getActivityNetwork(), $m.getScreenSize(), $m.getCardInfo()].join('|')"));
		// The model string is checked against PlatformInfo.buildInfoString() rather than against a
		// literal.
		assertEquals(PlatformInfo.buildInfoString() + "|US|en", run("[$m.phonemodel, $m.getCarrierID(), $m.getSysLanguage()].join('|')"));
		String[] used = run("$m.getMemoryInfo()").toString().split(",");
		assertEquals(Integer.parseInt(used[0]) - 512, Integer.parseInt(used[1]));
		// With no active network the script gets null, which String() turns into "null".
		shadowOf((ConnectivityManager) storage.app.get().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals("null", run("$m.getActivityNetwork()"));
		// getBsss registers the phone listener on the main thread while the script waits
		Thread script = new Thread(() -> MscBridge.executeScript("$m.getBsss()", TestApp.window()));
		script.start();
		// The loop spins until the script thread blocks, then idles the main looper so the
		// listener registration it waits for can run; without this, join would not return.
		while (script.isAlive() && script.getState() != Thread.State.WAITING) {
			Thread.yield();
		}
		shadowOf(android.os.Looper.getMainLooper()).idle();
		script.join();
		// Once the listener is in place, the changed location is what the next getBsss returns.
		cell.setLacAndCid(4302, 12346);
		phone.setCellLocation(cell);
		assertEquals(cell.toString(), run("$m.getBsss()"));
	}

	@Test
	public void aJpgBecomesAScaledPngAndTheScreenIsCaptured() throws Exception {
		// The input is a 40 by 20 JPEG, and the width and height are passed to the script as
		// strings.
		javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(40, 20, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", storage.newFile("pic.jpg"));
		// The result keeps the name with a png extension and is written beside the source at the
		// requested 20 by 10.
		assertEquals("pic.png", run("$m.convertJPGtoPNG('pic.jpg', '20', '10')"));
		java.awt.image.BufferedImage png = javax.imageio.ImageIO.read(new File(storage.getRoot(), "pic.png"));
		assertEquals("20x10", png.getWidth() + "x" + png.getHeight());
		// numbers that are no integers stop the script before anything is written
		assertNull(TestApp.run("$m.convertJPGtoPNG('pic.jpg', 'wide', '10'); 'converted'"));

		// The screenshot folder is a static setting, pointed at test storage here and restored in
		// finally.
		String shots = DisplayConfig.screenshotDir;
		DisplayConfig.screenshotDir = storage.getRoot() + "/shots/";
		try {
			assertEquals(true, TestApp.run("$m.captureScreen()"));
			assertTrue(new File(storage.getRoot(), "shots").list()[0].endsWith(".png"));
		} finally {
			DisplayConfig.screenshotDir = shots;
		}
	}

	@Test
	public void shortcutApnAndMailAreHandedToTheSystem() throws Exception {
		// The shortcut goes out as a launcher install broadcast whose launch intent carries the
		// app id as BootAppid and the page URL as url.
		TestApp.run("$m.addShortcutToHome('index.xml?tab=2', null, 'onShortcut', 'Demo')");
		Intent shortcut = shadowOf(storage.app.get().getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		assertEquals("Demo", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		assertEquals("demo index.xml?tab=2", launch.getStringExtra("BootAppid") + " " + launch.getStringExtra("url"));

		// The test's Carriers provider is registered under the telephony authority so that
		// setDefaultAPN has a table to write the preferred APN into.
		Robolectric.setupContentProvider(AppContextHelperTest.Carriers.class, "telephony");
		int sdk = PlatformInfo.sdkVersion;
		// The SDK level is pinned to 10 for setDefaultAPN and restored afterwards.
		PlatformInfo.sdkVersion = 10;
		try {
			assertEquals("1", run("$m.setDefaultAPN('wap', '127.0.0.1', '80', '')"));
			Cursor preferred = storage.app.get().getContentResolver().query(Uri.parse("content://telephony/carriers/preferapn"), null, null, null, null);
			// The preferred APN row must hold the id that APNManager recorded as appointed.
			assertTrue(preferred.moveToFirst() && preferred.getInt(0) == APNManager.appointedApnId);
		} finally {
			PlatformInfo.sdkVersion = sdk;
		}

		ShadowActivity started = shadowOf(storage.app.get());
		TestApp.run("$m.sendMail('a@example.com', 'b@example.com', 'Hi', 'Body')");
		Intent mail = started.getNextStartedActivity();
		// The recipient goes into a mailto URI with its @ percent-encoded, and the subject goes
		// into EXTRA_SUBJECT.
		assertEquals("mailto:a%40example.com Hi", mail.getDataString() + " " + mail.getStringExtra(Intent.EXTRA_SUBJECT));
		TestApp.window().put("report", new MailAttachment(storage.getRoot() + "/report.pdf", "application/pdf"));
		// When the first argument is a MailAttachment, its file is attached as EXTRA_STREAM by
		// file URI.
		TestApp.run("$m.sendMail(report, 'a@example.com')");
		assertEquals(Uri.fromFile(new File(storage.getRoot(), "report.pdf")), started.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_STREAM));
		// With an argument, the mail app is opened through a selector in the app-email category;
		// without one, a bare mailto: intent is used.
		TestApp.run("$m.openSysMail('main')");
		assertTrue(started.getNextStartedActivity().getSelector().hasCategory(Intent.CATEGORY_APP_EMAIL));
		TestApp.run("$m.openSysMail()");
		assertEquals("mailto:", started.getNextStartedActivity().getDataString());
	}

	@Test
	public void theAppsLanguagesAreListedChosenAndLoaded() {
		// The app offers en and zh and starts in en.
		assertEquals("en,zh|en", run("$m.listLanguage() + '|' + $m.getLanguage()"));
		// A language the app does not list is refused, and the choice stays as it was.
		assertEquals("false|en", run("$m.setLanguage('fr') + '|' + $m.getLanguage()"));
		// Without the second argument only the chosen language changes, and the loaded texts and
		// activeLanguage stay English.
		assertEquals("true|zh|OK", run("$m.setLanguage('zh') + '|' + $m.getLanguage()") + "|" + LanguageStore.okText);
		assertEquals("en", AppConstants.activeLanguage);
		// With true, the zh texts are loaded as well, which changes okText and activeLanguage.
		assertEquals("true|确定", run("$m.setLanguage('zh', true)") + "|" + LanguageStore.okText);
		assertEquals("zh", AppConstants.activeLanguage);
	}

	@Test
	public void listThirdAppNameListsTheUserApps() {
		ShadowPackageManager packages = shadowOf(storage.app.get().getPackageManager());
		for (String name : new String[] { "com.example.notes", "com.android.phone" }) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = name;
			// Packages under com.android are flagged as system apps, and only the other package
			// may be listed.
			info.applicationInfo.flags = name.startsWith("com.android") ? ApplicationInfo.FLAG_SYSTEM : 0;
			packages.installPackage(info);
		}
		String names = run("$m.listThirdAppName()").toString();
		assertTrue(names.contains("com.example.notes") && !names.contains("com.android.phone"));
	}
}
