/*
 * Drives the gallery script object from the sample app's window. pick must start a GET_CONTENT
 * activity for result and pass the returned file's path to the script's onpick; save must copy
 * images into the camera directory. Because the camera directory is static, the test saves it at
 * construction and restores it after each test.
 */
package com.calvolia.adapter.bridge;

import static com.calvolia.TestApp.run;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.calvolia.TestApp;
import com.calvolia.adapter.AppContextHelper;
import com.calvolia.display.DisplayConfig;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** The script object gallery: pick an image, save one into the camera folder. */
@RunWith(RobolectricTestRunner.class)
public class ImageHandlerTest {
	@Rule
	public TestApp.Storage storage = new TestApp.Storage(true);
	/**
	 * Read when the test instance is built, before any test changes the directory, so stop can
	 * restore it.
	 */
	private final String camera = AppContextHelper.cameraDirectory;

	@After
	public void stop() {
		AppContextHelper.cameraDirectory = camera;
	}

	@Test
	public void thePickedImageReachesTheScriptsCallback() throws Exception {
		// pick returns true at once, and the path arrives later through onpick.
		assertEquals(true, run("var picked; gallery.onpick = function (path) { picked = path; }; gallery.pick()"));
		Intent pick = shadowOf(storage.app.get()).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Delivers a file URI as the picker's result; the script is expected to get its path,
		// "/sdcard/a.png".
		shadowOf(storage.app.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.png")));
		// The callback is awaited by joining every thread of class
		// com.calvolia.bridge.WorkerThread, so picked is read only after those threads end.
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().equals("com.calvolia.bridge.WorkerThread")) {
				thread.join();
			}
		}
		assertEquals("/sdcard/a.png", run("picked"));
	}

	@Test
	public void saveCopiesAPackagedOrUnpackedAppImageOrAFileButNoGif() throws Exception {
		File cameraDir = storage.newFolder("camera");
		AppContextHelper.cameraDirectory = cameraDir.getPath();
		assertEquals(true, run("gallery.save('res:logo.png')"));
		// With no unpacked copy yet, "res:logo.png" is copied from the packaged demo app, so the
		// sizes must match.
		assertEquals(new File("src/main/assets/apps/demo/res/image/logo.png").length(), new File(cameraDir, "logo.png").length());
		// An unpacked image at the app's image path takes precedence once it exists: the next save
		// must copy this 2-byte file.
		File logo = new File(DisplayConfig.pathSuffix + "demo/" + DisplayConfig.imagePath + "logo.png");
		logo.getParentFile().mkdirs();
		Files.write(logo.toPath(), new byte[] { 1, 2 });
		File photo = storage.newFile("b.png");
		Files.write(photo.toPath(), new byte[] { 3 });
		File gif = storage.newFile("c.gif");
		// A plain file path is copied too, while the gif is refused with false.
		assertEquals("true,true,false", run("[gallery.save('res:logo.png'), gallery.save('" + photo + "'), gallery.save('" + gif + "')].join()"));
		assertEquals(2, new File(cameraDir, "logo.png").length());
		assertEquals(1, new File(cameraDir, "b.png").length());
		// A refused save leaves nothing in the camera folder.
		assertEquals(false, new File(cameraDir, "c.gif").exists());
	}
}
