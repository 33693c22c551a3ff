package com.calvolia.adapter.ui.androidLayout;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.calvolia.TestApp;
import com.calvolia.adapter.AppContextHelper;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.binary.PageSwitchState;
import com.calvolia.binary.WindowView;
import com.calvolia.display.DisplayConfig;
import com.calvolia.mscapp.MscMain;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PageSwitchLayoutTest {
	@Rule
	public TestApp.Storage storage = new TestApp.Storage(true);

	private PageSwitchLayout layout;
	private WindowView first;
	private WindowView second;

	@Before
	public void start() throws Exception {
		layout = PageSwitchLayout.getInstance();
		first = window("<page><body><text text=\"one\"/></body></page>");
		second = window("<page><body><text text=\"two\"/></body></page>");
	}

	/** A page window in a PageContainer of its own, as the app opens one. */
	static WindowView window(String xml) throws Exception {
		File file = File.createTempFile("page", ".xml", new File(PlatformInfo.storageRoot));
		Files.write(file.toPath(), xml.getBytes("UTF-8"));
		WindowView window = new WindowView(file.getAbsolutePath());
		window.setPanel(new PageContainer(MscMain.getActivity(), window));
		return window;
	}

	/** The display's part: lets time pass, then draws a frame of the window (which runs scrolls and animations). */
	static void frame(View view, int millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		View root = view.getRootView();
		root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The window whose container is on screen: the one in the slot the layout is scrolled to. */
	private WindowView shown() {
		int slot = layout.getScrollX() / layout.getWidth();
		return (WindowView) ((PageContainer) layout.getChildAt(slot)).getPageWindow();
	}

	@Test
	public void scrollAndJumpEndOnTheTargetPageAndTellTheMonitor() {
		PageSwitchState.setSwitching(true);
		layout.scrollToPage(first, second, 2, null);
		frame(layout, 0);
		frame(layout, 400);
		assertSame(second, shown());
		assertFalse(PageSwitchState.switching);

		PageSwitchState.setSwitching(true);
		layout.jumpToPage(second, first, 3, null);
		frame(layout, 0);
		assertSame(first, shown());
		assertFalse(PageSwitchState.switching);

		PageSwitchState.setSwitching(true);
		layout.jumpToPage(first, first, 2, null);
		assertFalse(PageSwitchState.switching);
	}

	@Test
	public void nestedSwitchesEndWhenTheirAnimationEnds() {
		String[] kinds = { "scale", "fade" };
		int[] directions = { 2, 3 };
		WindowView from = second;
		WindowView to = first;
		for (String kind : kinds) {
			for (int direction : directions) {
				from = to;
				to = from == first ? second : first;
				PageSwitchState.setSwitching(true);
				if (kind.equals("scale")) {
					layout.nestPageAnimated(from, to, direction, null);
				} else {
					layout.nestPageReverse(from, to, direction, null);
				}
				frame(layout, 0);
				frame(layout, 700);
				assertEquals(kind + direction, 2, layout.getChildCount());
				assertSame(kind + direction, to, shown());
				assertFalse(kind + direction, PageSwitchState.switching);
			}
		}
	}

	@Test
	public void showPageFromAnotherThreadPutsThePageBackOnScreen() throws Exception {
		layout.jumpToPage(first, second, 2, null);
		frame(layout, 0);
		Thread worker = new Thread(() -> layout.showPage(first));
		worker.start();
		worker.join();
		assertSame(second, shown());
		shadowOf(Looper.getMainLooper()).idle();
		assertSame(first, shown());
	}

	@Test
	public void screenMetricsAreKeptInPrefsAndReadAtTheNextStart() {
		assertEquals(String.valueOf(DisplayConfig.secondaryDim - layout.getHeight()),
				AppContextHelper.getPrefString(MscMain.getActivity(), "heiChange"));
		assertEquals(String.valueOf(DisplayConfig.titleHeight),
				AppContextHelper.getPrefString(MscMain.getActivity(), "statusBarHeight"));

		AppContextHelper.putPrefString("statusBarHeight", "20");
		AppContextHelper.putPrefString("heiChange", "50");
		layout.initialized = true;
		layout.initScreenSize();
		assertEquals(20, DisplayConfig.titleHeight);
		assertEquals(50, DisplayConfig.sizeMode);
		assertEquals(MscMain.getActivity().getResources().getDisplayMetrics().heightPixels - 50,
				DisplayConfig.screenHeight);
		assertFalse(layout.initialized);
	}
}
