/*
 * Checks how DisplayConfig derives its scale and layout metrics from the size passed to
 * applyScreenSize, and how selectImageDirectory picks an image folder from the size held in its
 * static fields. All of this state is static on DisplayConfig and MenuHelper, so each call
 * overwrites what the previous call set.
 */
package com.calvolia.display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.calvolia.TestApp;
import com.calvolia.adapter.AppContextHelperTest;
import com.calvolia.adapter.ui.MenuHelper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DisplayConfigTest {
	@Rule
	public TestApp.Storage storage = new TestApp.Storage(false);

	@Test
	public void metricsFollowTheScreenSizeAndImagesTheirTier() throws Exception {
		// The expected scale is 2 at 720 wide, 4 at 1080 and 1 at 200, with the small-screen flag
		// set. So the scale goes up in steps and is not proportional to the width: 1080 is 1.5
		// times 720, but the scale doubles.
		DisplayConfig.applyScreenSize(720, 1280, true);
		assertEquals(2, DisplayConfig.densityScale);
		assertEquals(36, DisplayConfig.lineHeight);
		assertEquals(66, DisplayConfig.buttonHeight);
		assertEquals(1280, DisplayConfig.availableHeight);
		assertEquals(18, MenuHelper.paddingX);
		// contentWidth is checked only against baseUnit, so this holds whatever value baseUnit
		// has.
		assertEquals(DisplayConfig.baseUnit + 4, DisplayConfig.contentWidth);
		DisplayConfig.applyScreenSize(1080, 1920, true);
		assertEquals(4, DisplayConfig.densityScale);
		DisplayConfig.applyScreenSize(200, 320, true);
		assertEquals(1, DisplayConfig.densityScale);
		assertTrue(DisplayConfig.isSmallScreen);

		// Only the xl logo is put in the assets. The 720x1280 screen is expected to pick that
		// tier, and 320x480 to get the plain res/image/ folder.
		AppContextHelperTest.useAssets(Robolectric.buildActivity(Activity.class).get(), "res/image/image_xl/logo.png", "png");
		// These fields are set directly, not through applyScreenSize, because selectImageDirectory
		// and getScreenSizeText read them.
		DisplayConfig.screenWidth = 720;
		DisplayConfig.displayHeight = 1280;
		DisplayConfig.selectImageDirectory();
		assertEquals("res/image/image_xl/", DisplayConfig.imagePath);
		assertEquals("720*1280", DisplayConfig.getScreenSizeText());
		DisplayConfig.screenWidth = 320;
		DisplayConfig.displayHeight = 480;
		DisplayConfig.selectImageDirectory();
		assertEquals("res/image/", DisplayConfig.imagePath);
	}
}
