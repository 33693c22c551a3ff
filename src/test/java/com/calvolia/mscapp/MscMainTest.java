/*
 * Drives AndroidAccess through its lifecycle with Robolectric's ActivityController and checks what
 * MscMain does in each callback. Much of the observed state is static, in GlobalConfig, MscMain,
 * AppInfo and DisplayConfig. Work the activity posts runs only when idle() drains the main looper,
 * so assertions on toasts, dialogs and rebuilt pages always come after a call to idle().
 */
package com.calvolia.mscapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;

import com.calvolia.TestApp;
import com.calvolia.adapter.AppContextHelper;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.gps.GpsManager;
import com.calvolia.adapter.ui.PicViewActivity;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.binary.AppContext;
import com.calvolia.binary.BoxElement;
import com.calvolia.binary.CoreEngine;
import com.calvolia.binary.GlobalConfig;
import com.calvolia.bridge.WindowContext;
import com.calvolia.core.AppInfo;
import com.calvolia.display.DisplayConfig;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MscMainTest {
	@Rule
	public TestApp.Storage storage = new TestApp.Storage(false);

	/**
	 * Used only after an activity has been built, to read and set fields on the MscMain instance.
	 */
	private static MscMain main() {
		return MscMain.getInstance(null);
	}

	/**
	 * Runs the tasks queued on the main looper, so that posted work such as toasts and click
	 * handling has happened before the next assertion.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void withoutStorageOnlyTheWarningShowsAndALaterStartFinishesTheSetup() {
		// External storage is removed and the root points under /proc. create is then expected to
		// show only the storage error dialog, with an icon, and to build no LayoutManager.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		PlatformInfo.storageRoot = "/proc/no-storage/";
		ActivityController<AndroidAccess> controller = Robolectric.buildActivity(AndroidAccess.class,
				new Intent().putExtra("BootAppid", "demo")).create();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(com.calvolia.display.LanguageStore.storageErrorMessage, shadowOf(dialog).getMessage().toString());
		assertNotNull(((android.widget.ImageView) dialog.findViewById(android.R.id.icon)).getDrawable());
		assertNull(LayoutManager.getInstance());

		// After storage is mounted, start on the same activity finishes the setup. awaitStart
		// waits for that before the first window is checked.
		TestApp.mountStorage(storage.getRoot());
		controller.start();
		TestApp.awaitStart();
		assertEquals("apps/demo/index.xml", GlobalConfig.getCurrentWindow().xmlPath);

		// Pressing the warning's positive button is expected to finish the activity, but this is
		// visible only after idle() has run the posted click work.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void aNewInstallMovesTheRuntimeFolderAside() {
		TestApp.boot();
		// On a first boot, the runtime folder is expected to end up under AppInfo.backupDirName in
		// the storage root.
		assertTrue(AppInfo.isNewInstall);
		assertTrue(new File(storage.getRoot(), AppInfo.backupDirName).isDirectory());
	}

	@Test
	public void anUpdateSetsTheStaleScriptCacheAside() {
		// Storing 0.9 under demo makes this boot an update rather than a new install, because boot
		// stores 1.0 there. The existing jscache folder is then expected to be renamed to
		// AppInfo.jsCacheName in the same directory.
		RuntimeEnvironment.getApplication().getSharedPreferences("msc3", 0).edit().putString("demo", "0.9").commit();
		File cache = new File(storage.getRoot(), "MSC3/data/apps/demo/jscache");
		cache.mkdirs();
		TestApp.boot();
		assertFalse(AppInfo.isNewInstall);
		assertFalse(cache.exists());
		assertTrue(new File(cache.getParentFile(), AppInfo.jsCacheName).isDirectory());
	}

	@Test
	public void onStopWarnsOnlyForANonWhitelistedUserAppAndOnStartRestoresGps() throws Exception {
		// warnOnLeave in the installed app config turns on the leave warning. The other package is
		// installed so that the top task can belong to it.
		TestApp.install("warnOnLeave=\"true\"");
		ActivityController<AndroidAccess> controller = TestApp.boot();
		PackageInfo other = new PackageInfo();
		other.packageName = "com.other.app";
		other.applicationInfo = new ApplicationInfo();
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);

		// With an activity of another package on top, stopping counts as leaving the app. The
		// toast is expected to name the app, Demo.
		top(controller, new ComponentName("com.other.app", "com.other.app.Main"));
		controller.pause().stop();
		idle();
		assertEquals("\nYou have left Demo.\n", ShadowToast.getTextOfLatestToast());

		// With shouldRun set, restart and resume are expected to send a broadcast whose data
		// string is custom:3.
		GpsManager.shouldRun = true;
		controller.restart().resume();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
				.anyMatch(toggle -> "custom:3".equals(toggle.getDataString())));

		// The top class is now CaptureActivity, still under the other package. The toast count
		// staying at 1 shows that stopping behind this class adds no warning.
		top(controller, new ComponentName("com.other.app", "com.calvolia.adapter.barcode.CaptureActivity"));
		controller.pause().stop();
		idle();
		assertEquals(1, ShadowToast.shownToastCount());
	}

	/**
	 * Replaces the ActivityManager's task list with a single task whose top activity is component,
	 * for the leave check to read.
	 */
	private static void top(ActivityController<AndroidAccess> controller, ComponentName component) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = component;
		shadowOf((ActivityManager) controller.get().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	@Test
	public void onResumeRefreshesAfterThePictureViewerAndAppliesAPendingApn() {
		ActivityController<AndroidAccess> controller = TestApp.boot();
		BoxElement body = GlobalConfig.getCurrentWindow().body;
		// All flags are set before a single pause and resume. A new body object shows the page was
		// rebuilt, and every flag is expected to be cleared, so each is used only once.
		PicViewActivity.shown = PicViewActivity.dirty = true;
		APNManager.enabled = true;
		main().apnChanged = true;
		controller.pause().resume();
		assertNotSame(body, GlobalConfig.getCurrentWindow().body);
		assertFalse(PicViewActivity.shown || PicViewActivity.dirty || main().apnChanged);
	}

	@Test
	public void onNewIntentTakesTheParamsRelaunchesAndTheNextResumeSavesOnce() throws Exception {
		ActivityController<AndroidAccess> controller = TestApp.boot();
		WindowContext first = TestApp.window();
		// The new intent's extras are expected to be readable through getIntentParam at once, and
		// the window context is replaced, so the page relaunches immediately.
		controller.newIntent(new Intent().putExtra("BootAppid", "demo").putExtra("url", "index.xml").putExtra("param", "x"));
		assertEquals("x", main().getIntentParam("param"));
		assertNotSame(first, TestApp.window());

		final Thread[] saver = new Thread[1];
		final CountDownLatch saved = new CountDownLatch(1);
		// The replacement page records the thread that calls saveData and counts down the latch.
		// The test then joins that thread, which would hang forever if it were the test thread
		// itself, so the save is expected to run on another thread. The latch waits up to ten
		// seconds for it.
		AppContext.getInstance().currentPage = new WindowContext(null, null, null) {
			public void saveData() {
				saver[0] = Thread.currentThread();
				saved.countDown();
			}
		};
		controller.pause().resume();
		assertTrue(saved.await(10, TimeUnit.SECONDS));
		saver[0].join();
		assertFalse(main().newIntentPending);
	}

	@Test
	public void onDestroyReleasesTheRuntime() {
		// Destroy is expected to clear the static activity and mscCore, unregister every
		// NetworkReceiver and kill the process. Robolectric only records the kill.
		TestApp.boot().pause().stop().destroy();
		assertNull(MscMain.getActivity());
		assertNull(MscMain.mscCore);
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
				.noneMatch(w -> w.broadcastReceiver instanceof NetworkReceiver));
		assertTrue(org.robolectric.shadows.ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void keysReachTheEditedViewAHeldKeyIsAPressWhileCachedOnlyBackRefreshesElseBackLeaves() {
		AndroidAccess activity = TestApp.boot().get();
		final int[] keys = new int[2];
		// The editing view counts its calls. Two downs and one up reach it, giving 2 and 1, and
		// the activity returns true for each call, including the repeated down of a held key.
		LayoutManager.getInstance().editingView = new View(activity) {
			public boolean onKeyDown(int code, KeyEvent e) {
				return ++keys[0] > 0;
			}

			public boolean onKeyUp(int code, KeyEvent e) {
				return ++keys[1] > 0;
			}
		};
		KeyEvent down = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_A, down));
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_A, down));
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_A, down));
		assertArrayEquals(new int[] { 2, 1 }, keys);

		// With cacheEnabled set, A keys are not handled and the counts stay at 2 and 1. BACK up
		// returns true, and after idle the page body is rebuilt instead of the activity being
		// left.
		AppContextHelper.cacheEnabled = true;
		BoxElement body = GlobalConfig.getCurrentWindow().body;
		assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, down));
		assertFalse(activity.onKeyUp(KeyEvent.KEYCODE_A, down));
		assertTrue(activity.onKeyUp(KeyEvent.KEYCODE_BACK, down));
		idle();
		assertArrayEquals(new int[] { 2, 1 }, keys);
		assertNotSame(body, GlobalConfig.getCurrentWindow().body);

		// With caching off and no editing view, a full BACK down and up through dispatchKeyEvent
		// is expected to finish the activity.
		AppContextHelper.cacheEnabled = false;
		LayoutManager.getInstance().editingView = null;
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theMenuIsKeptClosedWhenDisabledAndAClearReinitialisesTheEngineOnce() throws Exception {
		TestApp.install("menuDisabled=\"true\"");
		AndroidAccess activity = TestApp.boot().get();
		final List<String> calls = new ArrayList<String>();
		// The proxy Menu records every method name and returns null for each call. That is enough
		// here, because close, a void method, is the only call expected.
		Menu menu = (Menu) Proxy.newProxyInstance(Menu.class.getClassLoader(), new Class[] { Menu.class },
				(proxy, method, args) -> calls.add(method.getName()) ? null : null);
		assertTrue(activity.onPrepareOptionsMenu(menu));
		assertSame(menu, MscMain.menu);
		assertEquals(Collections.singletonList("close"), calls);

		// With menuSkipClear set, the first clearMenu leaves CoreEngine.current null. The second
		// is expected to create the engine and reset the flag, so each time the flag is set it
		// skips exactly one clear.
		CoreEngine.current = null;
		MscMain.menuSkipClear = true;
		main().clearMenu(menu);
		assertNull(CoreEngine.current);
		main().clearMenu(menu);
		assertNotNull(CoreEngine.current);
		assertFalse(MscMain.menuSkipClear);
	}

	@Test
	public void aNewDisplaySizeIsAppliedInTheSameActivityAndAfterALayoutPass() {
		ActivityController<AndroidAccess> controller = TestApp.boot();
		AndroidAccess activity = controller.get();
		// configurationChange keeps the same activity, so the new width has to reach
		// DisplayConfig.screenWidth through the configuration callback.
		RuntimeEnvironment.setQualifiers("w600dp-h900dp");
		controller.configurationChange();
		assertSame(activity, controller.get());
		assertEquals(activity.getResources().getDisplayMetrics().widthPixels, DisplayConfig.screenWidth);

		// screenWidth is set to 1 before a relayout. It is expected to match the content view's
		// width again within 600 ms of looper time, so the layout pass reapplies the size.
		DisplayConfig.screenWidth = 1;
		activity.findViewById(android.R.id.content).requestLayout();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertEquals(activity.findViewById(android.R.id.content).getWidth(), DisplayConfig.screenWidth);
	}
}
