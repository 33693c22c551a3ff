/*
 * Checks that an exception escaping a background thread is logged with its class and message, and
 * that it finishes the activity held by the rule.
 */
package com.calvolia.mscapp;

import static org.junit.Assert.assertTrue;

import com.calvolia.TestApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
	@Rule
	public TestApp.Storage storage = new TestApp.Storage(true);

	@Test
	public void anUncaughtExceptionIsLoggedAndFinishesTheActivity() throws Exception {
		AndroidAccess activity = storage.app.get();
		Thread crashing = new Thread(() -> {
			throw new IllegalStateException("boom");
		});
		crashing.start();
		// join makes sure the uncaught-exception handling has finished before the assertions read
		// the activity and the log.
		crashing.join();
		assertTrue(activity.isFinishing());
		assertTrue(ShadowLog.getLogs().stream().anyMatch(item -> item.msg.contains("IllegalStateException: boom")));
	}
}
