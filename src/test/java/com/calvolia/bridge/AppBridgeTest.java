/*
 * Exercises the script object application against the sample app copied from the assets folder,
 * calling its members through TestApp.run and checking windows, files, preferences and started
 * intents. install runs before each test and lays out the app folder, a data folder holding a
 * font, and the version entry in the msc3 preferences. Most tests then boot the app and read
 * several results back at once as one joined string. Intents are taken from the application
 * context's shadow, which hands back the most recently started one first. Two tests run a local
 * HTTP server on a free port and pass its address in through the config.
 */
package com.calvolia.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;

import com.calvolia.TestApp;
import com.calvolia.adapter.io.FileUtil;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.binary.AppContext;
import com.calvolia.binary.ControlType;
import com.calvolia.binary.CustomDialogStyle;
import com.calvolia.binary.FontConfig;
import com.calvolia.display.DisplayConfig;
import com.calvolia.display.LanguageStore;
import com.calvolia.mscapp.MscMain;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** The script object application, called by scripts in the sample app's window. */
@RunWith(RobolectricTestRunner.class)
public class AppBridgeTest {
	@Rule
	public TestApp.Storage storage = new TestApp.Storage(false);
	/**
	 * The Robolectric application context; started activities and services are read from its
	 * shadow.
	 */
	private final Application context = RuntimeEnvironment.getApplication();
	/**
	 * The app's data folder: certificates are written under pfx there, and entries for them appear
	 * under pfxentry.
	 */
	private File data;
	/** A PKCS#12 file with one EC key and its self-signed certificate (CN=Demo User, O=Calvolia, alias demo), PIN 123456. */
	private static final String PFX = "MIIEDAIBAzCCA7YGCSqGSIb3DQEHAaCCA6cEggOjMIIDnzCCASYGCSqGSIb3DQEHAaCCARcEggETMIIBDzCCAQsGCyqGSIb3DQEMCgECoIG9MIG6MGYGCSqG"
			+ "SIb3DQEFDTBZMDgGCSqGSIb3DQEFDDArBBQatoXhS48V++HJQwZ8sAqIPipYPQICJxACASAwDAYIKoZIhvcNAgkFADAdBglghkgBZQMEASoEEBqSR+o720yA"
			+ "tQRx/9RSGbAEUIQEhBZeyMw+jdCi7hklERlY02unoeta5oLPtV8+EvhT2X4sWWLPSmhl6nP7MMseM/I31y+leGVNHdFKoWvvwc75auYVvbnPwp5uZ4mYZNaG"
			+ "MTwwFwYJKoZIhvcNAQkUMQoeCABkAGUAbQBvMCEGCSqGSIb3DQEJFTEUBBJUaW1lIDE3OTczODY4NjE4MTYwggJxBgkqhkiG9w0BBwagggJiMIICXgIBADCC"
			+ "AlcGCSqGSIb3DQEHATBmBgkqhkiG9w0BBQ0wWTA4BgkqhkiG9w0BBQwwKwQUQ+wWFsX5jRVesXuNSxOgPUuoJZMCAicQAgEgMAwGCCqGSIb3DQIJBQAwHQYJ"
			+ "YIZIAWUDBAEqBBAcpYiDMFnJp1X6z4AVpdrGgIIB4Ci1b2cu++9lAVXBfbMb06hU8M5ohfJTOqG383Nr+gECNBhXJEzJ8xcIrzQYflJxl6s/kh3u8UB8jKPV"
			+ "mSgpFJA1oYlWVQ29EyzSUnfW1XDc/VfaSmxOil1MnzbDrAdAZ8Bo6/pFxBHOPkZHF3bqezZzuw7YPh/mB+dUWXXFLg3bPEEZ9g9P6wjAEGDLx8hkh6/y9cqH"
			+ "3TiJcc9IANqAmuoAgQuK5yBj+NKV+B1gtMHsoqjtICIe2QqH4obg5JUGk7CohRXi7m8sUj/MphwjMCdsLkTBFm0RdK/AWBMsjaNC37FbavOjurIJJvRs3lVI"
			+ "5JuPwd3luK8W9m5rzstbAPkDBbBG911up5bFIq+TqeDLtbb84DMty67tJ3FWeLPDc21ZdGYNqLQL0GD1ZdmgvGZjc76asv6qPYOULFBJBRamNf9DKwsO9oAu"
			+ "JM+VHDtsk0xoR3TdahjFAe6Yu/rEJjSOIxBKSuLXvEtzcF9SkQ8cb7nS5u9bsVm+gtozz+pY430zVCEm0DP46h/ooD/i6SBUW2litfDXbgOX4wEQasYrTCnJ"
			+ "Vo8dWwWYIDPEzPrVvUzi0DJxW/g8sPWuH1NOwSpoCzQInZNPZ+0YXVUodxKV9BZcJrbSwlN5nPyJkoa5mTBNMDEwDQYJYIZIAWUDBAIBBQAEIONoKYYOQnU4"
			+ "S+6MfRHlH6ocsjFCvfsUqw9PicpYMyM9BBShNfwNloaoOlB2sknpYI/as9CA3QICJxA=";

	/** The sample app unpacked on storage, with a login page, a script library, a font and info in its config. */
	@Before
	public void install() throws Exception {
		// The folder name demo is the appid that scripts report; config.xml is replaced with one
		// that fixes appver, customer name and direction.
		File app = new File(storage.getRoot(), DisplayConfig.runtimeName + "/apps/demo");
		FileUtil.copyDir(new File("src/main/assets/apps/demo").getAbsolutePath(), app.getPath());
		write(new File(app, "config.xml"), "<app appname=\"Demo\" appver=\"1.0\" customername=\"ACME\" direction=\"portrait\"/>");
		write(new File(app, "login.xml"), "<page id=\"login\"><body><text>Login</text></body></page>");
		write(new File(app, "lib.js"), "function twice(x) { return 2 * x; }");
		data = new File(storage.getRoot(), DisplayConfig.runtimeName + "/data/apps/demo");
		// The font is copied from the test resources into res/fonts of the data folder and
		// supplies the family used by the font_family test.
		write(new File(data, "res/fonts/lydian.ttf"), getClass().getClassLoader().getResourceAsStream("fonts/NotoSansLydian-Regular.ttf").readAllBytes());
		// The stored version 1.0 matches appver in config.xml, and commit writes it before any
		// boot reads it.
		context.getSharedPreferences("msc3", 0).edit().putString("demo", "1.0").commit();
	}

	private static void write(File file, String text) throws Exception {
		// Text is stored as UTF-8 bytes.
		write(file, text.getBytes("utf-8"));
	}

	private static void write(File file, byte[] data) throws Exception {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), data);
	}

	private static Object run(String js) {
		return TestApp.run(js);
	}

	private Intent nextActivity() {
		// getNextStartedActivity removes the intent it returns, so each call goes one intent
		// further back, and null means none is left.
		return shadowOf(context).getNextStartedActivity();
	}

	@Test
	public void navigationOpensTheAppsPagesWindowsAndOtherApps() throws Exception {
		TestApp.boot();
		WindowContext index = TestApp.window();
		// The booted index page is the active window and can be found by its id; login is not open
		// yet, so its lookup gives null.
		assertSame(index, run("application.getActiveWindow()"));
		assertSame(index, run("application.findWindowById('index')"));
		assertNull(run("application.findWindowById('login')"));
		String path = DisplayConfig.pathSuffix + "demo/";
		assertEquals(path + "index.xml", run("application.url"));
		// Assigning url opens the page relative to the app folder, and reading url back gives the
		// full path.
		run("application.url = 'login.xml'");
		assertEquals("login", TestApp.window().windowId);
		assertEquals(path + "login.xml", run("application.url"));
		run("application.gohome()");
		assertEquals("index", TestApp.window().windowId);
		// logout returns to the login page; restart is only read, not called, and still brings
		// index back.
		run("application.updateAllStyle(); application.logout()");
		assertEquals("login", TestApp.window().windowId);
		run("application.restart");
		assertEquals("index", TestApp.window().windowId);

		// The second and third arguments are parallel arrays of extra keys and values, and the
		// started class is the package name plus AndroidAccess.
		run("application.run('com.calvolia.mscapp.other', ['k'], ['v'])");
		Intent other = nextActivity();
		assertEquals("com.calvolia.mscapp.other.AndroidAccess", other.getComponent().getClassName());
		assertEquals("v", other.getStringExtra("k"));
		write(new File(storage.getRoot(), "a.txt"), "text");
		// platformRequest on a file in storage opens it with ACTION_VIEW.
		run("application.platformRequest('a.txt', '')");
		assertEquals(Intent.ACTION_VIEW, nextActivity().getAction());
		// The three screens are started in call order and read back newest first: the UI config
		// opens display settings, the system config opens settings, and the message center opens
		// app notification settings.
		run("application.showMessageCenter(); application.showSystemConfig(); application.showUIConfig()");
		assertEquals(Settings.ACTION_DISPLAY_SETTINGS, nextActivity().getAction());
		assertEquals(Settings.ACTION_SETTINGS, nextActivity().getAction());
		assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, nextActivity().getAction());
		run("application.quit()");
		// quit finishes the main activity.
		assertTrue(MscMain.getActivity().isFinishing());
	}

	@Test
	public void aCertificateOpensWithItsPinShowsItsPropertiesAndTakesANewPin() throws Exception {
		TestApp.boot();
		write(new File(data, "pfx/my.cert.pfx"), java.util.Base64.getDecoder().decode(PFX));
		// In order, the results are: the listed file name, 0 for the right PIN, the alias, the
		// subject DN, an empty string for a wrong PIN, 0 for the PIN change, 1 for the old PIN
		// afterwards and 0 for the new one.
		assertEquals("my.cert.pfx|0|demo|CN=Demo User, O=Calvolia||0|1|0", run("c = 'my.cert.pfx';"
				+ "[application.listPfx().join(), application.usePfx(c, '123456'), application.getPfxProperty(c, '123456', 'Alias'),"
				+ " application.getPfxProperty(c, '123456', 'SubjectDN'), application.getPfxProperty(c, '000000', 'SubjectDN'),"
				+ " application.modifyPIN(c, '123456', '654321'), application.usePfx(c, '123456'), application.usePfx(c, '654321')].join('|')"));
		// MscBridge.closed is set once the certificate calls are done.
		assertTrue(MscBridge.closed);
	}

	@Test
	public void theSixthFailureInARowDeletesTheCertificateAndItsEntry() throws Exception {
		TestApp.boot();
		write(new File(data, "pfx/my.cert.pfx"), java.util.Base64.getDecoder().decode(PFX));
		String fail = "application.usePfx(c, 'x'), ";
		// usePfx gives 0 on success and 1 on a wrong PIN. The success after the first five
		// failures resets the count, so the second run of five leaves the certificate and its
		// pfxentry file in place.
		assertEquals("0,1,1,1,1,1,0,1,1,1,1,1", run("c = 'my.cert.pfx'; [application.usePfx(c, '123456'), "
				+ fail + fail + fail + fail + fail + "application.usePfx(c, '123456'), " + fail + fail + fail + fail + fail + "].join()"));
		assertTrue(new File(data, "pfxentry/my.cert").exists());
		// The sixth failure in a row, here a wrong old PIN passed to modifyPIN, returns 4, and
		// listPfx is empty afterwards.
		assertEquals("4|", run("[application.modifyPIN(c, 'x', 'y'), application.listPfx().join()].join('|')"));
		assertFalse(new File(data, "pfx/my.cert.pfx").exists());
		assertFalse(new File(data, "pfxentry/my.cert").exists());
	}

	@Test
	public void theLaunchArgumentsAndTheLaunchingIntentsExtrasReachTheScript() {
		// The launching intent names the app, its start page and a param, plus one unrelated extra
		// k.
		TestApp.boot(new Intent().putExtra("BootAppid", "demo").putExtra("url", "index.xml").putExtra("param", "hello").putExtra("k", "v"));
		// arguments holds the url extra. getThirdAppArgument with no key gives param, with a key
		// gives that extra, and with an unknown key gives an empty string.
		assertEquals("index.xml|hello|v|", run("[application.arguments.join(), application.getThirdAppArgument(),"
				+ " application.getThirdAppArgument('k'), application.getThirdAppArgument('none')].join('|')"));
		// arguments can be replaced from script, and reading it back gives the new array.
		assertEquals("a,b", run("application.arguments = ['a', 'b']; application.arguments.join()"));
	}

	@Test
	public void mediaIsPlayedImagesScaledAndLibrariesLoaded() throws Exception {
		TestApp.boot();
		FileOutputStream out = new FileOutputStream(new File(storage.getRoot(), "pic.png"));
		// A 40 by 20 PNG is written as the source image.
		Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		write(new File(storage.getRoot(), "m.mp3"), "mp3");
		// imageTransform returns 1 on success; loadLib returns an object carrying the functions of
		// lib.js, so twice(21) gives 42.
		assertEquals("1|42", run("[application.imageTransform('pic.png', 'small.jpg', '20', '10', '80'), application.loadLib('lib.js').twice(21)].join('|')"));
		BitmapFactory.Options size = new BitmapFactory.Options();
		size.inJustDecodeBounds = true;
		// inJustDecodeBounds reads only the size, which shows that the image was scaled to the 20
		// by 10 passed in.
		BitmapFactory.decodeFile(storage.getRoot() + "/small.jpg", size);
		assertEquals("20x10", size.outWidth + "x" + size.outHeight);
		// In ISO-8859-1 each byte becomes one char, so the check sees the JPEG start-of-image
		// bytes FF D8.
		assertTrue(new String(Files.readAllBytes(new File(storage.getRoot(), "small.jpg").toPath()), "ISO-8859-1").startsWith("\u00ff\u00d8"));

		run("application.playVideo('v.mp4'); application.playMultimedia('m.mp3'); application.playSound('s.mp3')");
		assertEquals(Intent.ACTION_VIEW, nextActivity().getAction());
		// The url extra carries v.mp4 resolved against the storage root.
		assertEquals(storage.getRoot() + "/v.mp4", nextActivity().getStringExtra("url"));
		assertEquals("com.calvolia.adapter.ui.MusicService", shadowOf(context).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void appInfoAndDisplaySettingsAreReadAndKeptForTheNextStart() throws Exception {
		// wait.xml is written into the app folder before boot, so loadinghref can name it.
		write(new File(storage.getRoot(), DisplayConfig.runtimeName + "/apps/demo/wait.xml"), "<page><body><text>Wait</text></body></page>");
		TestApp.boot();
		String wait = DisplayConfig.pathSuffix + "demo/wait.xml";
		// These four values come from config.xml and the app folder name.
		assertEquals("demo|1.0|ACME|portrait", run("[application.appid, application.appver, application.customername, application.direction].join('|')"));
		// Each setter takes effect at once, and loadinghref reads back as the full path inside the
		// app folder.
		assertEquals("landscape|break-all|dd.MM.yyyy|" + wait, run("application.direction = 'landscape'; application.wordbreak = 'break-all';"
				+ " application.dtformat = 'dd.MM.yyyy'; application.loadinghref = 'wait.xml';"
				+ " [application.direction, application.wordbreak, application.dtformat, application.loadinghref].join('|')"));
		// The landscape direction sets the requested orientation to 0, Android's
		// SCREEN_ORIENTATION_LANDSCAPE.
		assertEquals(0, MscMain.getActivity().getRequestedOrientation());
		// Each argument carries its own prefix, so passing foot before head still makes headColor
		// red and footColor green.
		run("application.setCustomDialog('foot:#00FF00', 'head:#FF0000')");
		// Both sides are decimal strings of signed ints and are compared as text.
		assertEquals(0xFFFF0000 + "," + 0xFF00FF00, CustomDialogStyle.headColor + "," + CustomDialogStyle.footColor);

		// Any installed family will do, so the first key of fontPaths is used.
		String family = (String) LanguageStore.fontPaths.keySet().iterator().next();
		ControlType bar = new ControlType();
		// A fresh control bar becomes the frame's primary control, so its title shows whether the
		// new typeface reaches it.
		AppContext.getFrame().primaryControl = bar;
		assertEquals(family, run("application.font_family = '" + family + "'; application.font_family"));
		assertSame(FontConfig.typeface, bar.title.textView.getTypeface());
		// reset and the cleared fontFamily drop the state held in memory, so the values read after
		// the second boot must come from what was stored.
		TestApp.reset();
		DisplayConfig.fontFamily = "";
		TestApp.boot();
		assertEquals(family + "|dd.MM.yyyy|" + wait, run("[application.font_family, application.dtformat, application.loadinghref].join('|')"));
		// At boot the loading page is built from wait.xml and has a parsed document.
		assertEquals(wait, AppContext.loadingPage.xmlPath);
		assertTrue(AppContext.loadingPage.document != null);
	}

	@Test
	public void apnLocationUploadAndFirewall() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final StringBuilder posted = new StringBuilder();
		final CountDownLatch arrived = new CountDownLatch(1);
		server.createContext("/where", exchange -> {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			// The body is read one byte at a time until end of stream.
			for (int n; (n = exchange.getRequestBody().read()) >= 0;) {
				body.write(n);
			}
			posted.append(body.toString("utf-8"));
			// A length of -1 sends a response with no body.
			exchange.sendResponseHeaders(200, -1);
			exchange.close();
			// The handler runs on the server's own thread; the latch lets the test wait for it for
			// up to ten seconds.
			arrived.countDown();
		});
		server.start();
		// locationUrl sends the app's location uploads to the local server.
		TestApp.install("locationUrl=\"http://127.0.0.1:" + server.getAddress().getPort() + "/where\"");
		TestApp.boot();
		try {
			LocationManager locations = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
			shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
			run("application.startUploadLocation('5')");
			Location here = new Location(LocationManager.GPS_PROVIDER);
			here.setLatitude(30.5);
			here.setLongitude(114.25);
			here.setTime(1000);
			// simulateLocation hands the fix to the registered listeners, and idling runs the
			// callbacks on the main thread.
			shadowOf(locations).simulateLocation(here);
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue(arrived.await(10, TimeUnit.SECONDS));
			// The body is form-encoded: appid, then latitude, longitude and time taken from the
			// simulated Location.
			assertEquals("appid=demo&lat=30.5&lon=114.25&time=1000", posted.toString());
			run("application.endUploadLocation()");
			// endUploadLocation withdraws the GPS request.
			assertTrue(shadowOf(locations).getLocationRequests(LocationManager.GPS_PROVIDER).isEmpty());
		} finally {
			server.stop(0);
		}

		APNManager.controlEnabled = true;
		// setAPN turns controlEnabled off; showFirewallConfig starts the firewall activity with
		// LanguageStore.firewallText as an extra.
		run("application.setAPN(); application.showFirewallConfig()");
		assertFalse(APNManager.controlEnabled);
		Intent firewall = nextActivity();
		assertEquals("com.jingzhaokeji.firewall.activity.MainActivity", firewall.getComponent().getClassName());
		assertEquals(LanguageStore.firewallText, firewall.getStringExtra("firewall"));
	}

	@Test
	public void argumentsTheCodeRefusesChangeNothing() {
		TestApp.boot();
		// Plain strings in place of the key and value arrays start nothing, and neither does an
		// empty id.
		run("application.run('com.calvolia.mscapp.other', 'k', 'v'); application.run('')");
		assertNull(nextActivity());
		// Every one of these compress calls returns -1.
		assertEquals("-1,-1,-1,-1", run("[application.compress('pic.png', 'a.jpg', '1', '10', '80'), application.compress('pic.png', 'a.jpg', '2.5', '10', '80'),"
				+ " application.compress('pic.png', 'a.jpg', '20', '10', '8.5'), application.compress('pic.png', 'a.jpg', '20', '3000', '80')].join()"));
		// wait.html and the unknown family 'none' leave those members empty; 'qq' does not take,
		// so the earlier 'dd.MM.yyyy' stays.
		assertEquals("||dd.MM.yyyy", run("application.loadinghref = 'wait.html'; application.font_family = 'none';"
				+ " application.dtformat = 'dd.MM.yyyy'; application.dtformat = 'qq';"
				+ " [application.loadinghref, application.font_family, application.dtformat].join('|')"));
	}
}
