/*
 * Checks AppContextHelper and some PlatformInfo entry points against Robolectric shadows. The
 * areas covered are APN switching through a fake telephony provider, asset and resource lookup
 * from a generated APK, callbacks posted to the main looper, media, camera, screenshots, and the
 * intents that launch apps, viewers and scanners. Each test starts from a plain Activity wired in
 * as the runtime's context, on temp storage from a Storage rule that does not boot the sample app.
 * Most checks read back the intents and services the shadows recorded.
 */
package com.calvolia.adapter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Looper;

import com.calvolia.TestApp;
import com.calvolia.adapter.barcode.CaptureActivity;
import com.calvolia.adapter.bridge.ScanCallback;
import com.calvolia.adapter.ui.PicViewActivity;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.binary.*;
import com.calvolia.config.AppConstants;
import com.calvolia.core.AppInfo;
import com.calvolia.display.DisplayConfig;
import com.calvolia.event.ActionCallback;
import com.calvolia.mscapp.MscMain;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import org.robolectric.shadows.util.DataSource;

import java.io.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.zip.*;

@RunWith(RobolectricTestRunner.class)
public class AppContextHelperTest {
	/**
	 * false keeps the sample app from booting; the rule still mounts storage and resets the
	 * runtime's statics after each test.
	 */
	@Rule
	public TestApp.Storage storage = new TestApp.Storage(false);
	private Activity activity;
	/**
	 * Shadow of activity, used to pop the activities and services it started, oldest first.
	 */
	private ShadowActivity started;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		started = shadowOf(activity);
		MscMain.getInstance(activity);
		AppContextHelper.setAppContext(activity);
		PlatformInfo.initialize(activity);
	}

	/** AppContextHelper reads its APK assets from a package of the given path/content pairs. */
	public static void useAssets(Context base, Object... entries) throws Exception {
		// This builds a real zip on disk because addAssetPath loads a package file by path;
		// entries go under "assets/" as in an APK.
		File apk = File.createTempFile("assets", ".apk");
		apk.deleteOnExit();
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
			for (int i = 0; i < entries.length; i += 2) {
				out.putNextEntry(new ZipEntry("assets/" + entries[i]));
				out.write(entries[i + 1] instanceof byte[] ? (byte[]) entries[i + 1] : entries[i + 1].toString().getBytes());
			}
		}
		final AssetManager assets = AssetManager.class.getConstructor().newInstance();
		assets.addAssetPath(apk.getPath());
		// The helper's context is replaced by a wrapper that overrides only getAssets, so every
		// other call still reaches base.
		AppContextHelper.appContext = new ContextWrapper(base) {
			public AssetManager getAssets() {
				return assets;
			}
		};
	}

	/** The device's APN table, content://telephony/carriers, where "cmnet" (id 7) is preferred. */
	public static class Carriers extends ContentProvider {
		SQLiteDatabase db = SQLiteDatabase.create(null);
		/**
		 * Id of the preferred row. The preferapn query reads it and the preferapn update writes
		 * it; tests also assert on it directly.
		 */
		int preferred = 7;

		public boolean onCreate() {
			db.execSQL("create table carriers(_id integer primary key, name, apn, proxy, port, mmsproxy, mmsport, user, password, numeric)");
			db.execSQL("insert into carriers(_id, apn) values (7, 'cmnet')");
			return true;
		}

		public Cursor query(Uri uri, String[] cols, String where, String[] args, String order) {
			// A uri ending in preferapn returns only the preferred _id. Every other query goes to
			// the carriers table with the caller's columns, filter and order.
			return uri.getPath().endsWith("preferapn") ? db.rawQuery("select _id from carriers where _id = " + preferred, null)
					: db.query("carriers", cols, where, args, null, null, order);
		}

		public Uri insert(Uri uri, ContentValues values) {
			// Returns the uri with the new row id appended, for example .../carriers/8 for the
			// first row added after row 7.
			return Uri.withAppendedPath(uri, "" + db.insert("carriers", null, values));
		}

		public int update(Uri uri, ContentValues values, String where, String[] args) {
			if (!uri.getPath().endsWith("preferapn")) {
				// A plain carriers update targets the row whose id is the uri's last segment;
				// where and args are ignored.
				return db.update("carriers", values, "_id = " + uri.getLastPathSegment(), null);
			}
			preferred = values.getAsInteger("apn_id");
			return 1;
		}

		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		public String getType(Uri uri) {
			return null;
		}
	}

	@Test
	public void apnIsSetUpAppliedConnectedAndStopped() {
		Carriers carriers = Robolectric.setupContentProvider(Carriers.class, "telephony");
		// An old SDK level is set first. The test sets 35 at the end to check that setApnConfig
		// then answers -1.
		PlatformInfo.sdkVersion = 10;
		// setApnConfig is expected to return 1, add a row whose id APNManager keeps, and make that
		// row preferred. Its last argument comes back from getApnAddresses split at ':'.
		assertEquals(1, AppContextHelper.setApnConfig("wap", "127.0.0.1", "80", "127.0.0.1:9201"));
		int wap = APNManager.appointedApnId;
		assertEquals(wap, carriers.preferred);
		assertArrayEquals(new String[]{"127.0.0.1", "9201"}, AppContextHelper.getApnAddresses());
		// Requesting "cmnet" and refreshing is expected to enable APN control and leave a switch
		// pending.
		AppContextHelper.apnStatus("cmnet");
		APNManager.getInstance().refresh();
		assertTrue(APNManager.controlEnabled && APNManager.getInstance().pendingSwitch);
		// With apsAccount set to "wap", restartApn is expected to report connected and make the
		// wap row preferred again.
		AppConstants.apsAccount = "wap";
		AppContextHelper.restartApn();
		assertTrue(AppContextHelper.isApnConnected() && carriers.preferred == wap);
		AppContextHelper.stopApn();
		assertEquals(7, carriers.preferred);
		assertEquals(-1, AppContextHelper.apnStatus("none"));
		AppContextHelper.stopApnManager();
		PlatformInfo.sdkVersion = 35;
		assertEquals(-1, AppContextHelper.setApnConfig("wap", "127.0.0.1", "80", ""));
	}

	private static String read(InputStream in) throws IOException {
		return new BufferedReader(new InputStreamReader(in)).readLine();
	}

	@Test
	public void settingsAssetsResourcesAndIni() throws Exception {
		// A value written without a context must read back through the application context.
		AppContextHelper.putPrefString("SysParamDIR", "/x/");
		assertEquals("/x/", AppContextHelper.getPrefString(activity.getApplicationContext(), "SysParamDIR"));

		String cer = "MIIBMTCB16ADAgECAgh4SOMGV2p4XzAKBggqhkjOPQQDAjAMMQowCAYDVQQDEwF0MCAXDTI2MTIxNjAxNDA1NloYDzIxMjYxMTIyMDE0MDU2WjAMMQowCAYDVQQDEwF0MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEbW6Ltqt66pylxUZVs1gM+RpPYK/nib7qo2Go9l5jCPOM50c2UTXY4tvFSBwvx/oN7nf454tTocZKsBrPgm/sKaMhMB8wHQYDVR0OBBYEFLFsDDPQVzJyPdo95gc2+uSvrOhyMAoGCCqGSM49BAMCA0kAMEYCIQD0W96iqYm36l+ULJrepvFgrttTBfcuyvA+IyWex63gbAIhAKPQ+F+mojRZnkGPWKzSn/tOlST0ynb3JRiK4KNs7GyR";
		// Entries are path/content pairs. The .cer entry holds the bytes decoded from cer; the
		// others are plain text.
		useAssets(activity, "apps/t/a.txt", "apk a", "apps/t/sub/t.cer", Base64.getDecoder().decode(cer), "res/image/y.png", "apk y");
		String root = storage.getRoot() + "/";
		// Slashes around the asset folder are accepted. The copy is also expected to start an
		// android.credentials.INSTALL activity, checked below.
		AppContextHelper.copyAssetsDir("/apps/t/", root + "copy/");
		assertEquals("apk a", read(new FileInputStream(root + "copy/a.txt")));
		assertEquals("android.credentials.INSTALL", shadowOf(activity.getApplication()).getNextStartedActivity().getAction());
		assertEquals(Arrays.asList("a.txt", "sub/t.cer"), Arrays.asList(AppContextHelper.listAssets("t", (byte) 0)));
		// Backslashes and a leading separator are accepted, so "\apps\t\a.txt" finds the asset.
		assertTrue(AppContextHelper.isAssetExists("\\apps\\t\\a.txt") && !AppContextHelper.isAssetExists("apps/t/b.txt"));

		// These two statics place the app's files under root/apps/t/, where a disk copy of y.png
		// is then written.
		DisplayConfig.pathSuffix = root + "apps/";
		AppInfo.appDir = "t";
		new File(root + "apps/t/res/image").mkdirs();
		Files.write(new File(root + "apps/t/res/image/y.png").toPath(), "disk y".getBytes());
		// openResource prefers the file on disk over the APK asset with the same path.
		assertEquals("disk y", read(AppContextHelper.openResource("res/image/y.png")));
		assertEquals("apk y", read(AppContextHelper.openResourceStream("/res/image/y.png/", true)));
		assertNull(AppContextHelper.openResource("res/image/none.png"));

		final List<String> pairs = new ArrayList<>();
		AppContextHelper.loadIniSettings(new IniHandler() {
			public void setValue(String group, String key, String value) {
				pairs.add(group + "|" + key + "|" + value);
			}

			public void setDefault(String group, String key, String value) {
			}
		}, new InputStreamReader(new ByteArrayInputStream("a=1\n\n[net]\nhost = 127.0.0.1\n".getBytes())));
		assertEquals(Arrays.asList("null|a|1", "net|host |127.0.0.1"), pairs);
	}

	@Test
	public void callbacksArePostedToTheMainLooperAndKeptByName() throws Exception {
		final List<Object> events = new ArrayList<>();
		final ActionCallback callback = events::add;
		Thread worker = new Thread(() -> {
			// The calls are posted from a plain thread to check that the helper hands the work to
			// the main looper instead of running it on the caller.
			AppContextHelper.postCallbackDelayed(callback, "later", 500);
			// isMainThread is evaluated on the worker thread, so false is the value that gets
			// posted.
			AppContextHelper.postCallbackNow(callback, AppContextHelper.isMainThread());
		});
		worker.start();
		worker.join();
		assertTrue(events.isEmpty());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(false), events);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		GlobalConfig.setCurrentPage(new WindowView(null) {
			public void refresh() {
				events.add("refresh");
			}
		});
		AppContextHelper.postRefreshMessage();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Arrays.asList(false, "later", "refresh"), events);

		AppContextHelper.registerCallback("a", e -> "first " + e);
		AppContextHelper.registerCallback("a", e -> "second " + e);
		AppContextHelper.registerCallback("mapactivity", e -> "old");
		AppContextHelper.registerCallback("mapactivity", e -> "new");
		// For an ordinary name the first registration wins, while "mapactivity" is expected to
		// keep the latest one.
		assertEquals("first x", AppContextHelper.getCallbackResult("a", "x"));
		assertEquals("new", AppContextHelper.getCallbackResult("mapactivity", null));
		AppContextHelper.removeCallback("a");
		assertNull(AppContextHelper.getCallbackResult("a", "x"));
	}

	@Test
	public void shortcutsMusicCameraAndScreenshot() throws Exception {
		AppContextHelper.installShortcut("demo", "index.xml", "Demo", null);
		// The shortcut is a broadcast whose extra intent relaunches AndroidAccess, with BootAppid
		// and url set from the arguments.
		Intent shortcut = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
		assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", shortcut.getAction());
		Intent launch = shortcut.getParcelableExtra("android.intent.extra.shortcut.INTENT");
		assertEquals("com.calvolia.mscapp.AndroidAccess", launch.getComponent().getClassName());
		assertEquals("demo index.xml", launch.getStringExtra("BootAppid") + " " + launch.getStringExtra("url"));

		final List<ShadowMediaPlayer> players = new ArrayList<>();
		// Each new player's shadow is collected in creation order, so players.get(n) is the nth
		// player the helper made.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		for (String song : new String[]{"a.mp3", "b.mp3", "c.mp3"}) {
			// Each song gets a 1000 ms duration, so a shadow player completes after one second of
			// looper time.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		AppContextHelper.startMusicPlayback(new Vector<>(Arrays.asList("a.mp3", "b.mp3")));
		assertTrue(started.getNextStartedService().getComponent().getClassName().endsWith("MusicService"));
		assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
		// When the first song ends, the helper is expected to create a second player for b.mp3.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		assertEquals(DataSource.toDataSource("b.mp3"), players.get(1).getDataSource());
		AppContextHelper.playMusic("c.mp3", false);
		assertEquals(DataSource.toDataSource("c.mp3"), players.get(2).getDataSource());
		AppContextHelper.disposeMusic();
		assertEquals(ShadowMediaPlayer.State.END, players.get(2).getState());

		// The first camera is kept so the test can check that a second openCamera releases it.
		Camera held = AppContextHelper.openCamera();
		Camera.Parameters parameters = held.getParameters();
		ShadowCamera.ShadowParameters shadowParameters = Shadow.extract(parameters);
		// The shadow parameters start with no preview sizes. One 640x480 size and a raw
		// video-size-values string are then added, and both are expected back as width*height
		// strings.
		shadowParameters.initSupportedPreviewSizes();
		shadowParameters.addSupportedPreviewSize(640, 480);
		parameters.set("video-size-values", "1280x720");
		AppContextHelper.openCamera().setParameters(parameters);
		assertArrayEquals(new String[]{"1280*720"}, (String[]) AppContextHelper.getVideoSizes());
		assertTrue(shadowOf(held).isReleased());
		assertArrayEquals(new String[]{"640*480"}, (String[]) AppContextHelper.getPreviewSizes());

		// The screenshot folder is swapped for a temp one and restored before the assert, so a
		// failing check does not leave the change behind.
		String shots = DisplayConfig.screenshotDir;
		DisplayConfig.screenshotDir = storage.getRoot() + "/shots/";
		String shot = AppContextHelper.takeScreenshot();
		DisplayConfig.screenshotDir = shots;
		assertTrue(shot.startsWith(storage.getRoot() + "/shots/") && new File(shot).length() > 0);
	}

	private String next(boolean component) {
		Intent intent = started.getNextStartedActivity();
		return component ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getDataString();
	}

	@Test
	public void appsViewsFilesUrisAndPictureActivitiesAreLaunched() throws Exception {
		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		ComponentName other = new ComponentName("com.other.app", "com.other.app.Main");
		packages.addActivityIfNotPresent(other);
		IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
		main.addCategory(Intent.CATEGORY_LAUNCHER);
		packages.addIntentFilterForActivity(other, main);

		// The "store/" prefix is expected to be stripped to reach com.other.app, and a pair with a
		// null value is left out of the extras.
		assertTrue(AppContextHelper.launchApp(null, "store/com.other.app", new String[]{"user", "skip"}, new String[]{"u1", null}));
		Intent intent = started.getNextStartedActivity();
		assertEquals(other, intent.getComponent());
		assertEquals("u1 false", intent.getStringExtra("user") + " " + intent.hasExtra("skip"));
		// A package under com.calvolia.mscapp is expected to open that package's own AndroidAccess
		// class.
		assertTrue(AppContextHelper.launchApp(null, "com.calvolia.mscapp.shop", null, null));
		assertEquals("com.calvolia.mscapp.shop.AndroidAccess", next(true));

		AppContextHelper.playVideo("http://127.0.0.1/v.3gp");
		assertEquals("com.calvolia.adapter.ui.VideoViewActivity", next(true));
		File note = storage.newFile("note.txt");
		assertTrue(AppContextHelper.openFileIfExists(note.getPath()));
		assertEquals("android.intent.action.VIEW file://" + note, next(false));
		// The dial string is cut at 'p', and a tel: uri becomes a CALL intent.
		AppContextHelper.openUri("tel:10086p1");
		assertEquals("android.intent.action.CALL tel:10086", next(false));
		assertEquals(1, AppContextHelper.uninstallApp("com.other.app"));
		assertEquals("android.intent.action.DELETE package:com.other.app", next(false));

		ArrayList<String> one = new ArrayList<>(Arrays.asList("/p.png"));
		AppContextHelper.openPicViewer(one, one, one, one, null, true, null);
		assertEquals("com.calvolia.adapter.ui.PicViewActivity", next(true));
		assertArrayEquals(one.toArray(), PicViewActivity.picPaths);
		assertTrue(PlatformInfo.startPicEdit(one, one, one, one));
		assertEquals("com.calvolia.adapter.ui.PicEditActivity", next(true));

		ScanCallback scan = result -> { };
		assertTrue(PlatformInfo.startBarcodeScan(scan, "http://127.0.0.1/scan", true, false));
		intent = started.getNextStartedActivity();
		assertEquals("http://127.0.0.1/scan", intent.getStringExtra("URL"));
		assertEquals(scan, CaptureActivity.callback);
		// Creating the scanner from the recorded intent gives closeCaptureActivity a live activity
		// to finish.
		CaptureActivity scanner = Robolectric.buildActivity(CaptureActivity.class, intent).create().get();
		PlatformInfo.closeCaptureActivity();
		assertTrue(scanner.isFinishing());
	}
}
