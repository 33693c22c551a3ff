/*
 * Checks ImageLoader against real files under the app directory. loadDrawable reports the size at
 * once and passes the drawable to the callback only after the main looper runs. The result is
 * cached and returned by later loads. decodeImage yields a GifDecoder only for real GIF data. The
 * context, the directories and an AppConfig are set up before any file is written.
 */
package com.calvolia.util;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.calvolia.TestApp;
import com.calvolia.adapter.AppContextHelper;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.app.AppConfig;
import com.calvolia.app.ResourceManager;
import com.calvolia.binary.GifDecoder;
import com.calvolia.display.DisplayConfig;
import com.calvolia.event.ActionCallback;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.*;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class ImageLoaderTest {
	@Rule
	public TestApp.Storage storage = new TestApp.Storage(false);

	@Test
	public void imagesAreLoadedOnTheMainLooperCachedAndGifsDecoded() throws Exception {
		AppContextHelper.setAppContext(Robolectric.buildActivity(Activity.class).get());
		PlatformInfo.initDirectories();
		ResourceManager.appConfig = new AppConfig();
		ResourceManager.appConfig.storageMode = 1;
		File png = new File(DisplayConfig.appDirName + "img/a.png");
		png.getParentFile().mkdirs();
		// ImageIO writes a 4x3 RGB PNG, so the size callback is expected to report 4x3.
		ImageIO.write(new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB), "png", png);

		final List<Object> got = new ArrayList<>();
		// Both callbacks append to got, so the order shows the timing. The size arrives first,
		// during loadDrawable, which itself returns null. The image arrives only after idle().
		ActionCallback callback = new ActionCallback() {
			public Object call(Object image) {
				return got.add(image);
			}

			public void setImageSize(int[] size) {
				got.add(size[0] + "x" + size[1]);
			}
		};
		assertNull(ImageLoader.loadDrawable(callback, png.getPath()));
		assertEquals("4x3", got.get(0));
		shadowOf(Looper.getMainLooper()).idle();
		BitmapDrawable drawable = (BitmapDrawable) got.get(1);
		// The decoded bitmap is expected to carry the system display density.
		assertEquals(Resources.getSystem().getDisplayMetrics().densityDpi, drawable.getBitmap().getDensity());
		assertTrue(ImageLoader.isCached(png.getPath()));
		// Once the image is cached, loadImage returns the same drawable for either value of its
		// boolean argument.
		assertSame(drawable, ImageLoader.loadImage(callback, png.getPath(), false));
		assertSame(drawable, ImageLoader.loadImage(callback, png.getPath(), true));

		File gif = new File(DisplayConfig.appDirName + "img/b.gif");
		ImageIO.write(new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB), "gif", gif);
		assertTrue(ImageLoader.decodeImage(gif.getPath()) instanceof GifDecoder);
		File fake = new File(DisplayConfig.appDirName + "img/c.gif");
		// c.gif holds text bytes rather than GIF data, and decodeImage is expected to return null.
		// So the file extension alone does not select the GIF decoder.
		Files.write(fake.toPath(), "PNG...".getBytes());
		assertNull(ImageLoader.decodeImage(fake.getPath()));
	}
}
