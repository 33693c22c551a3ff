/*
 * Robolectric tests that drive MscBridge, which links the script engine to windows. Scripts run in
 * a WindowContext built by window(), where they read and write bound elements and native objects.
 * After each run the window relays out, and queued work such as postTask entries and server
 * messages then runs. Other tests cover the compiled script cache, which is written to disk and to
 * a DataStore table and read back on restart. They also cover callbacks and picker results
 * reaching script functions, window disposal, launch arguments, and handle and task objects. Each
 * test gets fresh app storage from the TestApp.Storage rule.
 */
package com.calvolia.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.calvolia.TestApp;
import com.calvolia.adapter.AppContextHelper;
import com.calvolia.adapter.bridge.ImageHandler;
import com.calvolia.adapter.data.DataStore;
import com.calvolia.app.AppConfig;
import com.calvolia.app.ScriptCache;
import com.calvolia.binary.WindowView;
import com.calvolia.display.DisplayConfig;
import com.calvolia.event.ActionCallback;
import com.calvolia.task.Listener;
import com.calvolia.util.XmlUtil;
import com.script.engine.runtime.ScriptArray;
import com.script.engine.runtime.ScriptEngine;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MscBridgeTest {
	@Rule
	public TestApp.Storage storage = new TestApp.Storage(true);
	/** Relayouts of the windows made by window(). */
	private int layouts;

	/** A window of the binding with its page body bound as "page"; its relayouts are counted. */
	private WindowContext window(Object binding) {
		// The overridden relayout only counts calls, so tests can see when the bridge asked for a
		// repaint without any real layout work.
		WindowView view = new WindowView(null) {
			public void relayout() {
				layouts++;
			}
		};
		WindowContext window = (WindowContext) MscBridge.newWindow(binding, view, view.body);
		// Binding the body as "page" lets scripts write attributes on it, as page.text does in the
		// first test.
		window.bindElement("page", view.body);
		return window;
	}

	private WindowContext window() {
		// A fresh binding for the sample app, whose app id the tests read back as "demo".
		return window(MscBridge.newBinding(null, TestApp.SAMPLE));
	}

	@Test
	public void aScriptReadsWritesAndCallsNativesThenTheWindowRepaintsAndPendingWorkRuns() {
		// The launch intent's extras are what application.getThirdAppArgument reads, so the 'user'
		// extra becomes the second word of the result.
		storage.app.newIntent(new Intent().putExtra("user", "ann"));
		WindowContext window = window();
		final ArrayList<String> ran = new ArrayList<String>();
		// This is queued before the script but runs only after executeScript has finished and
		// relaid the window, which is why it records one relayout.
		MscBridge.postTask("later", new Runnable() {
			public void run() {
				ran.add("later, after " + layouts + " relayout");
			}
		});
		// The value of the last expression is returned: appid "demo", a space, then the intent
		// extra.
		Object result = MscBridge.executeScript("page.text = 'hi'; application.appid + ' ' + application.getThirdAppArgument('user')", window);
		assertEquals("demo ann", result);
		assertEquals("hi", ((WindowView) window.view).body.getAttribute("text"));
		assertEquals(Arrays.asList("later, after 1 relayout"), ran);
	}

	@Test
	public void aScriptErrorIsLoggedAndGivesNull() {
		WindowContext window = window();
		ByteArrayOutputStream err = new ByteArrayOutputStream();
		PrintStream old = System.err;
		// The bridge reports script errors on System.err, so the stream is captured here and
		// restored in finally whatever the assertion does.
		System.setErr(new PrintStream(err, true));
		try {
			assertNull(MscBridge.executeScript("var before = 1; nothing.here();", window));
		} finally {
			System.setErr(old);
		}
		assertTrue(err.toString().contains("\"nothing\" is not defined"));
		// Statements before the failing call still take effect, and numbers come back from the
		// engine as doubles.
		assertEquals(1.0, ScriptEngine.get(window, "before"));
	}

	@Test
	public void cachedScriptsAreCompiledToFilesRecordedAndRunBack() throws Exception {
		WindowContext window = window();
		// The cache file name is the script path with separators and dots turned into underscores,
		// so js/lib.js becomes js_lib_js under the app's jscache folder.
		MscBridge.cacheScript("js/lib.js", "var fromCache = application.appid;", window);
		// Source that does not compile leaves no entry, no file and no record.
		MscBridge.cacheScript("js/bad.js", "var = ;", window);
		assertTrue(new File(DisplayConfig.cacheRoot + "demo/jscache/js_lib_js").isFile());
		assertEquals("js_lib_js", ScriptCache.getEntries().get("js/lib.js"));
		assertFalse(ScriptCache.getEntries().containsKey("js/bad.js"));
		// The MSC_JS_FILECACHE record keeps the app id, script path and cache file name in fields
		// 1 to 3.
		Object record = DataStore.get("MSC_JS_FILECACHE", false);
		assertEquals("demo js/lib.js js_lib_js", DataStore.getField(record, 1) + " " + DataStore.getField(record, 2) + " " + DataStore.getField(record, 3));

		WindowContext other = window();
		// Unknown and empty names are skipped, so only js/lib.js runs, and it defines fromCache in
		// the second window.
		MscBridge.loadCachedScripts(new ArrayList<String>(Arrays.asList("js/unknown.js", "", "js/lib.js")), other);
		assertEquals("demo", ScriptEngine.get(other, "fromCache"));
	}

	@Test
	public void theCacheTableIsReadBackWhenTheAppStartsAgain() {
		MscBridge.cacheScript("js/lib.js", "var fromCache = 'again';", TestApp.window());
		// Clearing the in-memory entries and rebooting shows that the table is rebuilt from the
		// DataStore record rather than kept in memory.
		ScriptCache.getEntries().clear();
		DataStore.close();
		TestApp.reset();
		TestApp.boot();
		assertEquals("js_lib_js", ScriptCache.getEntries().get("js/lib.js"));
		MscBridge.loadCachedScripts(new ArrayList<String>(Arrays.asList("js/lib.js")), TestApp.window());
		assertEquals("again", ScriptEngine.get(TestApp.window(), "fromCache"));
	}

	@Test
	public void scriptsAreReadWithoutBomAndEvalInPrefersTheCache() throws Exception {
		AppConfig.instance.storageMode = 1;
		// With storage mode 1, readScript finds the app's script files under
		// DisplayConfig.pathSuffix plus the app id.
		File source = new File(DisplayConfig.pathSuffix + "demo/js/a.js");
		source.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(source);
		// Neither these three leading bytes nor the trailing newline appear in what readScript
		// returns.
		out.write(new byte[] { (byte) 0xef, (byte) 0xbb, (byte) 0xbf });
		out.write("var a = 'v1';\n".getBytes("utf-8"));
		out.close();
		Files.write(new File(source.getParentFile(), "b.js").toPath(), "var b = 'source';".getBytes("utf-8"));
		assertEquals("var a = 'v1';", MscBridge.readScript("js/a.js"));

		WindowContext window = window();
		// A null source makes cacheScript read the file itself, so the cache holds the v1 text.
		MscBridge.cacheScript("js/a.js", null, window);
		Files.write(source.toPath(), "var a = 'v2';".getBytes("utf-8"));
		// a.js runs from the cache and ignores the v2 rewrite, while b.js has no entry and is read
		// from source.
		MscBridge.evalIn(window, "js/a.js");
		MscBridge.evalIn(window, "js/b.js");
		assertEquals("v1 source", ScriptEngine.get(window, "a") + " " + ScriptEngine.get(window, "b"));
	}

	@Test
	public void callbacksHandlersAndPostedWorkCallScriptFunctions() {
		WindowContext window = window();
		Object function = MscBridge.executeScript("var log = [];" + "function onNews() { log.push('news'); }"
				+ "function onTap(dom) { log.push('tap ' + dom); return 'tapped'; }"
				+ "(function (r, d) { log.push(r + (d || '')); return log.length; })", window);
		// newCallback fixes "!" as the second argument, so call("done") pushes "done!" and returns
		// log.length, which is 1.
		assertEquals(1.0, ((ActionCallback) MscBridge.newCallback(window, function, "!")).call("done"));
		assertEquals("tapped", MscBridge.delegateCall(window, "onTap", "ok"));
		// A posted function is called with the task name as its first argument and nothing as its
		// second, so it pushes "tick".
		MscBridge.postTask("tick", function);
		MscBridge.registerServerMsg("onNews", window);
		MscBridge.executeScript("log.push('script')", window);
		// The expected order shows that the posted task and the registered onNews handler both run
		// only after the next script, log.push('script'), has finished.
		assertEquals("done!,tap ok,script,tick,news", MscBridge.invokeRaw(window, "log.join()", 1, "check"));
	}

	@Test
	public void aPickedImageReachesTheScriptOnAWorkerThread() throws Exception {
		WindowContext window = window();
		ScriptArray frame = new ScriptArray();
		frame.set(0, MscBridge.executeScript("var picked; (function (path) { picked = path; })", window));
		// The script function in slot 0 of the frame becomes the handler that receives the picked
		// image.
		ImageHandler.getInstance().dispatch(500004, frame, 0, -1);
		AppContextHelper.pickImage(ImageHandler.getInstance());
		Intent pick = shadowOf(storage.app.get()).getNextStartedActivityForResult().intent;
		// The result carries a file URI, and the script receives only its path.
		shadowOf(storage.app.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.png")));
		// Delivery happens on a WorkerThread, so every such thread is joined before the variable
		// is read.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread instanceof WorkerThread) {
				thread.join();
			}
		}
		assertEquals("/sdcard/a.png", ScriptEngine.get(window, "picked"));
	}

	@Test
	public void disposingAWindowDropsItsBodyAndClearsThePickWithoutOpeningThePicker() {
		WindowContext window = window();
		assertTrue(MscBridge.hasWindowBody(window));
		// Disposing drops the body and clears any pending pick, so no picker activity is started.
		MscBridge.disposeWindow(window);
		assertFalse(MscBridge.hasWindowBody(window));
		// A null window is answered with false rather than an exception.
		assertFalse(MscBridge.hasWindowBody(null));
		assertNull(shadowOf(storage.app.get()).getNextStartedActivityForResult());
	}

	@Test
	public void aBindingCarriesTheLaunchArgumentsUntilReleased() {
		AppBridge binding = (AppBridge) MscBridge.newBinding(null, TestApp.SAMPLE);
		// The arguments stay on the binding and appear as application.arguments in any window made
		// from it.
		MscBridge.bindArgs(binding, new String[] { "a", "b" });
		assertEquals("a,b", MscBridge.executeScript("application.arguments.join()", window(binding)));
		binding.retryCount = 3;
		MscBridge.lock = true;
		// Releasing resets the retry count to zero and clears the static lock flag.
		MscBridge.releaseBinding(binding);
		assertEquals(0, binding.retryCount);
		assertFalse(MscBridge.lock);
	}

	@Test
	public void handlesTasksAndNativeCallsForScripts() {
		Object handle = MscBridge.newHandle();
		MscBridge.setHandleMode(handle, 1);
		MscBridge.setHandleTime(handle, 5L);
		assertFalse(MscBridge.isHandleReady(handle));
		// Filling marks the handle ready and takes its text from element 0 of the array.
		MscBridge.fillHandle(handle, new String[] { "text", "1", "2", "type", "value" }, true);
		assertTrue(MscBridge.isHandleReady(handle));
		assertEquals("text", MscBridge.getHandleText(handle));
		// Any object that is not a handle gives null text.
		assertNull(MscBridge.getHandleText("not a handle"));

		WindowContext window = window();
		Object node = XmlUtil.parseXml(new ByteArrayInputStream("<task Name=\"photos\"/>".getBytes()));
		// The task wraps the parsed XML node, and scripts see its Name attribute as task.name.
		window.put("task", MscBridge.newTask(node, new Listener("upload")));
		assertEquals("photos", MscBridge.executeScript("task.name", window));
		assertTrue(MscBridge.dispatchNative(0, 38, null, null) instanceof String[]);
	}
}
