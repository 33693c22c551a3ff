/*
 * Drives the runtime end to end under Robolectric. mountStorage points it at a temp folder,
 * install writes the sample app as an installed one, boot starts AndroidAccess and waits for its
 * worker thread, and run and frame drive scripts and drawing on the paused main looper. reset
 * undoes the global state a start leaves behind, so each test begins fresh; the Storage rule wraps
 * these calls around every test.
 */
package com.calvolia;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.data.DataStore;
import com.calvolia.adapter.gps.GpsManager;
import com.calvolia.adapter.ui.androidLayout.PageSwitchLayout;
import com.calvolia.binary.AppContext;
import com.calvolia.bridge.MscBridge;
import com.calvolia.bridge.WindowContext;
import com.calvolia.mscapp.AndroidAccess;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Shared test support: storage for the runtime, the start of the sample app through AndroidAccess,
 * its first window, and the reset of the runtime's statics between tests (the Storage rule, or reset() in @After).
 */
public final class TestApp {
	/** The sample app shipped under src/main/assets/apps/. */
	public static final String SAMPLE = "demo";

	/** Points the runtime's storage at root and mounts external storage. */
	public static void mountStorage(File root) {
		// Robolectric then reports external storage as mounted to code that checks Environment's
		// state.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// The trailing '/' matters, because install appends "MSC3/apps/" directly to this root.
		PlatformInfo.storageRoot = root.getAbsolutePath() + "/";
	}

	/**
	 * Installs the sample app unpacked on storage, as the runtime keeps an installed app (its
	 * version stored), with config.xml's attributes and the given files (path, text pairs) its own;
	 * boot() then runs it. Call after mountStorage.
	 */
	public static File install(String configAttributes, String... files) throws IOException {
		File dir = new File(PlatformInfo.storageRoot + "MSC3/apps/" + SAMPLE);
		// The path is relative, so tests must run from the module folder. Only top-level files are
		// copied (isFile skips subfolders), and each one is read as UTF-8 text and rewritten.
		for (File file : new File("src/main/assets/apps/" + SAMPLE).listFiles()) {
			if (file.isFile()) {
				write(new File(dir, file.getName()), new String(Files.readAllBytes(file.toPath()), "utf-8"));
			}
		}
		// This is written after the copy, so it replaces any config.xml in the sample.
		// configAttributes is spliced in raw and must be valid attribute text.
		write(new File(dir, "config.xml"), "<app appname=\"Demo\" appver=\"1.0\" " + configAttributes + "/>");
		// Pairs are taken two at a time; the i + 1 bound ignores a trailing path that has no text.
		for (int i = 0; i + 1 < files.length; i += 2) {
			write(new File(dir, files[i]), files[i + 1]);
		}
		// The stored "1.0" matches appver in the config above. commit writes the value before this
		// method returns.
		RuntimeEnvironment.getApplication().getSharedPreferences("msc3", 0).edit().putString(SAMPLE, "1.0").commit();
		return dir;
	}

	private static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes("utf-8"));
	}

	/** Starts AndroidAccess with the sample app and waits until its first window ran its script. */
	public static ActivityController<AndroidAccess> boot() {
		return boot(new Intent().putExtra("BootAppid", SAMPLE));
	}

	public static ActivityController<AndroidAccess> boot(Intent intent) {
		// setup takes the activity through create, start and resume. The runtime's worker thread
		// may still be running after that, hence awaitStart.
		ActivityController<AndroidAccess> controller = Robolectric.buildActivity(AndroidAccess.class, intent).setup();
		awaitStart();
		return controller;
	}

	/** Waits for the start's worker thread (initEngine and the launch), then runs what it posted to the main looper. */
	public static void awaitStart() {
		// The worker is found by exact class name among all live threads. If none is alive,
		// nothing is joined and only the looper is idled.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().equals("com.calvolia.mscapp.WorkerThread")) {
				try {
					thread.join();
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
		}
		// Idling runs everything already due on the paused main looper. Delayed posts stay queued
		// until a test advances time, for example through frame.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The script scope of the window on screen. */
	public static WindowContext window() {
		return (WindowContext) AppContext.getInstance().currentPage;
	}

	/** Runs js in the window on screen; its value. */
	public static Object run(String js) {
		// The script's value is returned directly. Idling afterwards flushes work it posted to the
		// main looper, so assertions see its effects.
		Object result = MscBridge.executeScript(js, window());
		shadowOf(Looper.getMainLooper()).idle();
		return result;
	}

	/** The display's part: runs what is due, lets millis pass, then draws a frame of the window (which runs page switches and animations). */
	public static void frame(int millis) {
		shadowOf(Looper.getMainLooper()).idle();
		// idleFor advances the looper's clock and runs delayed posts that fall due within millis;
		// for example, frame(300) releases a step posted 300 ms ahead.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		View root = PageSwitchLayout.getInstance().getRootView();
		// Drawing into an off-screen bitmap of the root's size runs the views' draw code. A root
		// with zero width or height makes createBitmap throw.
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The statics a start sets, as class, field and the value they are reset to. */
	private static final Object[][] STATICS = {
			{ "mscapp.MscMain", "instance", null }, { "mscapp.MscMain", "appId", null },
			{ "mscapp.MscMain", "mscCore", null }, { "mscapp.MscMain", "activity", null },
			{ "mscapp.MscMain", "receiverRegistered", false }, { "mscapp.MscMain", "started", false },
			{ "mscapp.MscMain", "networkChecking", false }, { "mscapp.MscMain", "networkAvailable", true },
			{ "mscapp.MscMain", "fontsLoaded", false }, { "mscapp.MscMain", "fontFamilies", null },
			{ "mscapp.MscMain", "loadingUrl", null }, { "mscapp.MscMain", "menu", null },
			{ "mscapp.MscMain", "menuSkipClear", false }, { "core.AppInfo", "instance", null },
			{ "core.AppInfo", "appId", null }, { "core.AppInfo", "appDir", null },
			{ "app.ResourceManager", "appConfig", null }, { "bridge.MscBridge", "handler", null },
			{ "bridge.MscBridge", "processor", null }, { "adapter.ui.androidLayout.PageSwitchLayout", "instance", null },
			{ "adapter.ui.androidLayout.LayoutManager", "instance", null }, { "binary.GlobalConfig", "currentWindow", null },
			{ "binary.AppContext", "instance", null }, { "binary.AppContext", "loadingPage", null },
			{ "binary.CoreEngine", "current", null }, { "adapter.AppContextHelper", "cacheEnabled", false },
			{ "adapter.gps.GpsManager", "shouldRun", false }, { "adapter.gps.GpsManager", "keepRunning", false },
			{ "adapter.versionlevel.APNManager", "enabled", false },
			{ "adapter.versionlevel.APNManager", "controlEnabled", false },
			{ "adapter.PlatformInfo", "activityWhitelist", null }, { "adapter.PlatformInfo", "phoneInfoReady", false },
			{ "adapter.PlatformInfo", "phoneListener", null }, { "adapter.PlatformInfo", "extraInfo", "" },
			{ "manager.TaskManager", "tasksNode", null }, { "binary.AppContext", "controller", null },
			{ "bridge.MscBridge", "closed", false }, { "display.DisplayConfig", "fontFamily", "" },
			{ "util.TickerService", "instance", null }, { "config.AppConstants", "apsHost", "" },
			{ "adapter.service.MessageService", "service", true }, { "adapter.service.MessageService", "boot", false },
			{ "adapter.service.PhoneStateService", "isRunning", false }, { "adapter.AppContextHelper", "camera", null },
			{ "adapter.AppContextHelper", "cameraReleased", true }, { "binary.DateTimeConfig", "dateFormat", "yyyy-MM-dd" },
			{ "binary.LoadingConfig", "loadingHref", null } };

	/** Tears the runtime down after the start's worker: the singletons and statics a start or a test sets, the store. */
	public static void reset() {
		// Joining any still-running start first keeps it from writing statics after they are
		// cleared.
		awaitStart();
		DataStore.close();
		com.calvolia.app.ScriptCache.getEntries().clear();
		// Primitive fields are skipped because Field.set rejects null for them.
		for (Field field : GpsManager.class.getDeclaredFields()) {
			if (Modifier.isStatic(field.getModifiers()) && !field.getType().isPrimitive()) {
				set(GpsManager.class.getName(), field.getName(), null);
			}
		}
		GpsManager.resetDefaults();
		// Each STATICS row gives a class name under com.calvolia, a field and a value. A renamed
		// or removed field makes set throw, which fails the test's teardown.
		for (Object[] entry : STATICS) {
			set("com.calvolia." + entry[0], (String) entry[1], entry[2]);
		}
		set("com.calvolia.app.AppConfig", "instance", new com.calvolia.app.AppConfig());
		com.calvolia.display.LanguageStore.fontPaths.clear();
		com.calvolia.adapter.ui.MenuHelper.typefaces.clear();
		// This clears any default uncaught-exception handler, such as one installed during a
		// start, so later tests fall back to the JVM's own handling.
		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	/**
	 * A test's storage, as its @Rule: a temp folder mounted before each test (with boot, the sample
	 * app then started on it, its controller in app) and the runtime reset after it.
	 */
	public static class Storage extends TemporaryFolder {
		private final boolean boot;
		public ActivityController<AndroidAccess> app;

		public Storage(boolean boot) {
			this.boot = boot;
		}

		@Override
		protected void before() throws Throwable {
			// super.before creates the temp folder, so getRoot works only after it.
			super.before();
			mountStorage(getRoot());
			app = boot ? boot() : null;
		}

		@Override
		protected void after() {
			// reset runs before super.after deletes the folder, so the worker finishes and the
			// store closes while their files still exist.
			reset();
			super.after();
		}
	}

	private static void set(String className, String name, Object value) {
		try {
			Field field = Class.forName(className).getDeclaredField(name);
			field.setAccessible(true);
			// A null target works because every field named here is static. A value of the wrong
			// type throws IllegalArgumentException, which this catch does not cover.
			field.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new RuntimeException(e);
		}
	}
}
