/*
 * Tests PageSwitchLayout, which holds page containers side by side in slots and scrolls between
 * them. start installs and boots a two-page app and makes two extra windows with window. shown
 * maps the scroll offset to a slot, slots lists the window in each slot, and tap sends a down and
 * an up at (20,20) and then runs the main looper's queued work. A switch must keep both pages in
 * slots while it animates. Once TestApp.frame has moved past the animation, only the new page must
 * remain, and PageSwitchState.switching must have been cleared.
 */
package com.calvolia.adapter.ui.androidLayout;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.calvolia.TestApp;
import com.calvolia.adapter.AppContextHelper;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.binary.GlobalConfig;
import com.calvolia.binary.PageSwitchState;
import com.calvolia.binary.WindowView;
import com.calvolia.display.DisplayConfig;
import com.calvolia.mscapp.MscMain;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageSwitchLayoutTest {
	@Rule
	public TestApp.Storage storage = new TestApp.Storage(false);

	private PageSwitchLayout layout;
	private WindowView first;
	private WindowView second;

	/** An app whose index opens page2 on a tap at its top left, and page2 goes home on one. */
	@Before
	public void start() throws Exception {
		// Each page's 200x100 button covers the tap point at (20,20). page2's head script sets
		// ran, so the test can see that script ran as part of the switch.
		TestApp.install("", "index.xml", "<page id=\"index\"><body><button width=\"200\" height=\"100\""
				+ " onclick=\"application.url = 'page2.xml'\">next</button></body></page>", "page2.xml",
				"<page><head><script>var ran = true;</script></head><body><button width=\"200\" height=\"100\""
						+ " onclick=\"application.gohome()\">home</button></body></page>");
		TestApp.boot();
		layout = PageSwitchLayout.getInstance();
		first = window("<page><body><text text=\"one\"/></body></page>");
		second = window("<page><body><text text=\"two\"/></body></page>");
	}

	/** A page window in a PageContainer of its own, as the app opens one. */
	static WindowView window(String xml) throws Exception {
		// A temporary file under storageRoot gives every call its own page path.
		File file = File.createTempFile("page", ".xml", new File(PlatformInfo.storageRoot));
		Files.write(file.toPath(), xml.getBytes("UTF-8"));
		WindowView window = new WindowView(file.getAbsolutePath());
		// Each window gets its own PageContainer, which is what the layout puts into a slot.
		window.setPanel(new PageContainer(MscMain.getActivity(), window));
		return window;
	}

	/** The window whose container is on screen: the one in the slot the layout is scrolled to. */
	private WindowView shown() {
		// The slot index is the scroll offset divided by the layout width; for example, 480 wide
		// and scrolled to 480 gives slot 1.
		int slot = layout.getScrollX() / layout.getWidth();
		return (WindowView) ((PageContainer) layout.getChildAt(slot)).getPageWindow();
	}

	/** The windows in the layout's slots. */
	private List<Object> slots() {
		List<Object> windows = new ArrayList<>();
		for (int i = 0; i < layout.getChildCount(); i++) {
			windows.add(((PageContainer) layout.getChildAt(i)).getPageWindow());
		}
		return windows;
	}

	private void tap() {
		long now = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 20, 20, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 20, 20, 0));
		// Runs the work the touch handlers posted to the main looper, so the switch has begun
		// before the assertions run.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void aTapOpensPage2ByAForwardSwitchAndGoingHomeRunsTheReverse() {
		WindowView index = GlobalConfig.getCurrentWindow();
		tap();
		WindowView two = GlobalConfig.getCurrentWindow();
		assertEquals(Arrays.asList(index, two), slots());
		// A forward switch is expected to report direction 2, and going home direction 3.
		assertEquals(2, layout.getDirection());
		assertTrue(PageSwitchState.switching);
		assertEquals(true, TestApp.run("ran"));
		// Advancing the animation by 400 ms ends the switch, after which only page2's window is
		// left.
		TestApp.frame(400);
		assertEquals(Arrays.asList(two), slots());
		assertFalse(PageSwitchState.switching);

		tap();
		WindowView home = GlobalConfig.getCurrentWindow();
		assertEquals("index", TestApp.window().windowId);
		// Going home puts the new index window in the first slot and page2 in the second, so the
		// reverse switch scrolls back toward offset 0.
		assertEquals(Arrays.asList(home, two), slots());
		assertEquals(3, layout.getDirection());
		TestApp.frame(400);
		assertEquals(Arrays.asList(home), slots());
		assertEquals(0, layout.getScrollX());
		assertFalse(PageSwitchState.switching);
	}

	@Test
	public void nestedSwitchesEndWhenTheirAnimationEnds() {
		String[] kinds = { "scale", "fade" };
		// Each of the four runs swaps from and to, so they alternate between the two windows.
		int[] directions = { 2, 3 };
		WindowView from = second;
		WindowView to = first;
		for (String kind : kinds) {
			for (int direction : directions) {
				from = to;
				to = from == first ? second : first;
				GlobalConfig.setCurrentPage(to);
				// The switching flag is set by hand as the app does before a switch, so the test
				// can check that the animation's end clears it.
				PageSwitchState.setSwitching(true);
				if (kind.equals("scale")) {
					layout.nestPageAnimated(from, to, direction, null);
				} else {
					layout.nestPageReverse(from, to, direction, null);
				}
				// The first frame starts the animation and the second, 700 ms on, runs it to its
				// end.
				TestApp.frame(0);
				TestApp.frame(700);
				// The kind and direction in each message show which of the four cases failed.
				assertEquals(kind + direction, Arrays.asList(to), slots());
				assertEquals(kind + direction, 0, layout.getScrollX());
				assertFalse(kind + direction, PageSwitchState.switching);
			}
		}
	}

	@Test
	public void showPageFromAnotherThreadPutsThePageBackOnScreen() throws Exception {
		layout.swapPages(first, second, 2);
		layout.scrollTo(layout.getWidth(), 0);
		// showPage called off the main thread must only post its work, so the view still shows
		// second right after the worker ends and shows first once the looper runs.
		Thread worker = new Thread(() -> layout.showPage(first));
		worker.start();
		worker.join();
		assertSame(second, shown());
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(first, shown());
	}

	@Test
	public void showPageOfAWindowInNeitherSlotLeavesBothSlots() throws Exception {
		layout.swapPages(first, second, 2);
		// A window in neither slot must leave both slots as they were.
		layout.showPage(window("<page><body/></page>"));
		assertEquals(Arrays.asList(first, second), slots());
	}

	@Test
	public void screenMetricsAreKeptInPrefsAndReadAtTheNextStart() {
		// heiChange is stored as the display height minus the layout's height, and statusBarHeight
		// as the title height.
		assertEquals(String.valueOf(DisplayConfig.displayHeight - layout.getHeight()),
				AppContextHelper.getPrefString(MscMain.getActivity(), "heiChange"));
		assertEquals(String.valueOf(DisplayConfig.titleHeight),
				AppContextHelper.getPrefString(MscMain.getActivity(), "statusBarHeight"));

		AppContextHelper.putPrefString("statusBarHeight", "20");
		AppContextHelper.putPrefString("heiChange", "50");
		layout.initialized = true;
		layout.initScreenSize();
		assertEquals(20, DisplayConfig.titleHeight);
		assertEquals(50, DisplayConfig.heightOffset);
		// screenHeight is the display metrics height less the stored heiChange; for example, 800
		// pixels less 50 gives 750.
		assertEquals(MscMain.getActivity().getResources().getDisplayMetrics().heightPixels - 50,
				DisplayConfig.screenHeight);
		assertFalse(layout.initialized);
	}
}
