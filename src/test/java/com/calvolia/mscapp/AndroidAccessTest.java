package com.calvolia.mscapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.ui.androidLayout.PagePanel;
import com.calvolia.adapter.ui.androidLayout.PageSwitchLayout;
import com.calvolia.binary.AppContext;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidAccessTest {
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	@Test
	public void buildingTheActivityShowsTheLoadingPanelAlone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PlatformInfo.storageRoot = storage.getRoot().getAbsolutePath() + "/";
		Intent intent = new Intent().putExtra("BootAppid", "demo");
		Robolectric.buildActivity(AndroidAccess.class, intent).create();

		PageSwitchLayout layout = PageSwitchLayout.getInstance();
		assertEquals(1, layout.getChildCount());
		assertTrue(layout.getChildAt(0) instanceof PagePanel);
		assertEquals("demo", MscMain.appId);
		assertTrue(AppContext.loadingPage != null);
	}
}
