/*
 * Checks that analytics calls made by a script reach the recorded events list of c_2 only when the
 * app's config.xml sets legacyMode. The first test unpacks a copy of the sample app with such a
 * config, stores its version so boot does not treat it as a new install, and compares each
 * recorded event's fields. The second boots the default app and expects every call to return false
 * and nothing to be recorded.
 */
package com.calvolia.adapter.bridge;

import static com.calvolia.TestApp.run;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.c.a.c_2;
import com.calvolia.TestApp;
import com.calvolia.adapter.io.FileUtil;
import com.calvolia.display.DisplayConfig;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

/** The script object analytics: events go to the analytics SDK when the app's config turns legacyMode on. */
@RunWith(RobolectricTestRunner.class)
public class PrefsHandlerTest {
	@Rule
	public TestApp.Storage storage = new TestApp.Storage(false);

	@Before
	public void start() {
		// The list is static, so it is cleared to keep one test's events out of the next.
		c_2.events.clear();
	}

	@Test
	public void anAppWithLegacyModeReportsItsEvents() throws Exception {
		// the sample app unpacked as "legacy", with legacyMode in its config.xml and a stored version (no new install)
		File app = new File(storage.getRoot(), DisplayConfig.runtimeName + "/apps/legacy");
		FileUtil.copyDir(new File("src/main/assets/apps/demo").getAbsolutePath(), app.getPath());
		// Replaces the copied config with one that turns legacyMode on.
		Files.write(new File(app, "config.xml").toPath(), "<app appname=\"Legacy\" appver=\"1\" legacyMode=\"true\"/>".getBytes());
		// The version stored for "legacy" matches appver "1" in the config.
		RuntimeEnvironment.getApplication().getSharedPreferences("msc3", 0).edit().putString("legacy", "1").commit();
		// BootAppid selects the unpacked copy instead of the default app.
		TestApp.boot(new Intent().putExtra("BootAppid", "legacy"));
		assertEquals("true,true,true,true,true,true", run("[analytics.isEnabled(), analytics.event('open'), analytics.event('open', 'home'),"
				+ " analytics.begin('load'), analytics.end('load', 'x'), analytics.duration('read', 12.9, 'page')].join()"));
		String events = "";
		for (c_2.Event e : c_2.events) {
			// Each event becomes "kind name label duration;", with no duration for "end" events.
			events += e.kind + " " + e.name + " " + e.label + (e.kind.equals("end") ? "" : " " + e.duration) + ";";
		}
		// Traced: a missing label reads null, a missing duration reads -1, and 12.9 arrives as 12.
		assertEquals("event open null -1;event open home -1;begin load null -1;end load x;duration read page 12;", events);
	}

	@Test
	public void withoutLegacyModeEveryCallAnswersFalse() {
		TestApp.boot();
		assertEquals("false,false,false,false,false", run("[analytics.isEnabled(), analytics.event('open'), analytics.begin('load'),"
				+ " analytics.end('load'), analytics.duration('read', 1)].join()"));
		// Calls that return false must also record nothing.
		assertTrue(c_2.events.isEmpty());
	}
}
