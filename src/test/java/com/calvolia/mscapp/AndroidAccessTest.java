/*
 * Runs the AndroidAccess activity under Robolectric and checks the runtime state it leaves behind.
 * A bare create should show only the loading panel. A full TestApp.boot should replace that panel
 * with the app's first window. The global-layout listener should go on tracking the visible height
 * after MscMain.activity is cleared. Every result is read from static singletons such as
 * PageSwitchLayout, GlobalConfig, MscMain and AppContext.
 */
package com.calvolia.mscapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.calvolia.TestApp;
import com.calvolia.adapter.AppContextHelper;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.ui.androidLayout.PageContainer;
import com.calvolia.adapter.ui.androidLayout.PagePanel;
import com.calvolia.adapter.ui.androidLayout.PageSwitchLayout;
import com.calvolia.binary.AppContext;
import com.calvolia.binary.GlobalConfig;
import com.calvolia.binary.WindowView;
import com.calvolia.bridge.MscBridge;
import com.calvolia.core.AppInfo;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndroidAccessTest {
	@Rule
	public TestApp.Storage storage = new TestApp.Storage(false);

	@Test
	public void buildingTheActivityShowsTheLoadingPanelAlone() {
		// The BootAppid extra names the app. create alone, without start or resume, is expected to
		// leave a single PagePanel child and to record the id in MscMain.appId.
		Intent intent = new Intent().putExtra("BootAppid", "demo");
		Robolectric.buildActivity(AndroidAccess.class, intent).create();

		PageSwitchLayout layout = PageSwitchLayout.getInstance();
		assertEquals(1, layout.getChildCount());
		assertTrue(layout.getChildAt(0) instanceof PagePanel);
		assertEquals("demo", MscMain.appId);
		assertTrue(AppContext.loadingPage != null);
	}

	@Test
	public void bootShowsTheAppsFirstWindowWithWhatItsScriptGotFromTheNatives() {
		// boot is expected to run the demo app's script, whose result.text joins the app id with
		// PlatformInfo.buildInfoString(). It should also store the string 1.0 in preferences under
		// the key demo.
		TestApp.boot();

		PageSwitchLayout layout = PageSwitchLayout.getInstance();
		assertEquals(1, layout.getChildCount());
		WindowView page = (WindowView) ((PageContainer) layout.getChildAt(0)).getPageWindow();
		assertSame(GlobalConfig.getCurrentWindow(), page);
		assertEquals("apps/demo/index.xml", page.xmlPath);
		assertSame(AppInfo.getInstance(), MscBridge.processor);
		assertEquals("Hello from demo on " + PlatformInfo.buildInfoString(), TestApp.run("result.text"));
		assertEquals("1.0", AppContextHelper.getPrefStringValue("demo"));
	}

	@Test
	public void aLayoutPassAfterTheActivityWasClearedStillTracksTheVisibleHeight() {
		TestApp.boot();
		View content = MscMain.activity.findViewById(android.R.id.content);
		MscMain main = MscMain.getInstance(null);
		int height = main.visibleHeight;
		// visibleHeight is set to 1 and the activity is cleared before the layout pass is
		// dispatched. The height only returns to its measured value if the listener still measures
		// the content view without an activity; if it stopped early, the height would stay 1.
		main.visibleHeight = 1;
		MscMain.activity = null;
		content.getViewTreeObserver().dispatchOnGlobalLayout();
		assertEquals(height, main.visibleHeight);
	}
}
