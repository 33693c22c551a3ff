package com.calvolia.mscapp;

import static org.junit.Assert.assertTrue;

import com.calvolia.TestApp;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
	@Rule
	public TemporaryFolder storage = new TemporaryFolder();

	@After
	public void tearDown() {
		TestApp.reset();
	}

	@Test
	public void anUncaughtExceptionIsLoggedAndFinishesTheActivity() throws Exception {
		TestApp.mountStorage(storage.getRoot());
		AndroidAccess activity = TestApp.boot().get();
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		crashing.start();
		crashing.join();
		assertTrue(activity.isFinishing());
		assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains("IllegalStateException: boom")));
	}
}
