/*
 * Checks ScrollContentView inside a PageContainer. start makes a page with a 2000-high div
 * followed by a checkbox, makes it current, and jumps to it from an empty page, then runs one
 * frame so the switch can set the page's views up before scrollView is read. One test scrolls to
 * the checkbox and taps it through the layout at its on-screen position; the other draws the view
 * and expects the body's green.
 */
package com.calvolia.adapter.ui.androidLayout;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.calvolia.TestApp;
import com.calvolia.binary.GlobalConfig;
import com.calvolia.binary.UIComponent;
import com.calvolia.binary.WindowView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScrollContentViewTest {
	@Rule
	public TestApp.Storage storage = new TestApp.Storage(true);

	private PageSwitchLayout layout;
	private WindowView page;
	private ScrollContentView view;

	/** A page far taller than the screen, with a check box at its end, switched to as the app does. */
	@Before
	public void start() throws Exception {
		layout = PageSwitchLayout.getInstance();
		page = PageSwitchLayoutTest.window("<page><body bgcolor=\"#00ff00\"><div height=\"2000\"/>"
				+ "<checkbox text=\"end\"/></body></page>");
		GlobalConfig.setCurrentPage(page);
		layout.jumpToPage(PageSwitchLayoutTest.window("<page/>"), page, 2, null);
		TestApp.frame(0);
		view = ((PageContainer) page.getContainer()).scrollView;
	}

	@Test
	public void aPressAtAScrolledPositionReachesTheElementUnderIt() {
		UIComponent box = (UIComponent) page.body.getChildren().elementAt(1);
		// The box's centre in content coordinates is the body's offset, plus the box's offset,
		// plus half the box's height.
		int boxY = page.body.y + box.y + box.height / 2;
		assertTrue(view.contentView.getHeight() > boxY);
		view.scrollToPosition(0, boxY);
		// The on-screen y is the content y less the scroll; the next assertion checks that this
		// point lies inside the visible height.
		int y = boxY - view.getScrollY();
		assertTrue(y < view.getHeight() && view.getScrollY() > boxY - view.getHeight());

		long now = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, y, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, y, 0));
		shadowOf(Looper.getMainLooper()).idle();
		// "true" shows the tap, shifted by the scroll, reached the checkbox.
		assertEquals("true", box.getAttribute("checked"));
	}

	@Test
	public void theContentViewDrawsThePage() {
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		// The centre pixel must be the body's bgcolor #00ff00, which equals Color.GREEN.
		assertEquals(Color.GREEN, bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2));
	}
}
