/*
 * Boots one app with native graphics and reports what it shows: the log lines, the current
 * window's element tree printed by print, and a PNG drawn from the decor view. A fresh temporary
 * directory serves as storage on every run. The PNG's parent folders are created as needed.
 */
package com.calvolia.mscapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.calvolia.TestApp;
import com.calvolia.binary.GlobalConfig;
import com.calvolia.binary.UIComponent;
import com.calvolia.binary.WindowView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.time.Duration;

/**
 * The start command (README): the host's part only. It mounts storage, starts AndroidAccess with
 * -DBootAppid (default: the sample app), prints the runtime's log and what the page shows, and
 * writes the window as a PNG (-Dpng, default target/start.png). Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {

	@Test
	public void start() throws Exception {
		TestApp.mountStorage(Files.createTempDirectory("msc-storage").toFile());
		String appId = System.getProperty("BootAppid", TestApp.SAMPLE);
		AndroidAccess activity = TestApp.boot(new Intent().putExtra("BootAppid", appId)).get();

		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			// item.type is the android.util.Log priority, from VERBOSE 2 to ASSERT 7, so type
			// minus 2 indexes one letter. For example, WARN is 5, which gives index 3 and the
			// letter W.
			System.out.println("log " + "VDIWEA".charAt(item.type - 2) + "/" + item.tag + ": " + item.msg);
		}
		// The current window may be null if the app showed none. In that case the runner prints
		// "window null" and skips the tree.
		WindowView window = GlobalConfig.getCurrentWindow();
		System.out.println("window " + (window == null ? null : window.xmlPath));
		if (window != null) {
			print(window.body, "  ");
		}

		// let a frame pass, so the views are laid out as the window now holds them
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		View root = activity.getWindow().getDecorView();
		// The bitmap takes the decor view's measured size, so the idle above has to come first.
		// With a zero width or height, createBitmap throws.
		Bitmap image = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(image));
		File png = new File(System.getProperty("png", "target/start.png")).getAbsoluteFile();
		png.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(png);
		// The quality value has no effect for PNG, which is lossless.
		image.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("png " + png);
	}

	/**
	 * Prints one line per element, with its tag and its text attribute when set, then recurses
	 * into the children read by index, indented two more spaces.
	 */
	private static void print(UIComponent element, String indent) {
		String text = element.getAttribute("text");
		System.out.println(indent + "<" + element.tag + ">" + (text == null ? "" : " " + text));
		for (int i = 0; i < element.getChildren().size(); i++) {
			print((UIComponent) element.getChildren().elementAt(i), indent + "  ");
		}
	}
}
