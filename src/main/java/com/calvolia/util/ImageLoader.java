/*
 * Loads images by path into Drawables or GIF decoders and keeps weak references to decoded
 * drawables in a shared static map keyed by path. loadImage either decodes on the calling thread
 * through getCachedImage and decodeImage, or goes through loadDrawable, which returns a cached
 * drawable at once and otherwise posts the callback and path to a handler on the main looper.
 * openStream picks a file or a packaged resource by the configured storage mode. loadBitmap makes
 * a scaled bitmap that never enters the cache.
 */
package com.calvolia.util;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.Message;

import com.calvolia.event.ActionCallback;
import com.calvolia.adapter.AppContextHelper;
import com.calvolia.adapter.io.FileUtil;
import com.calvolia.adapter.versionlevel.CameraUtil;
import com.calvolia.app.ResourceManager;
import com.calvolia.binary.GifDecoder;
import com.calvolia.display.DisplayConfig;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ImageLoader {

	/**
	 * Built on the main looper, so the messages posted by loadDrawable are handled on the UI
	 * thread.
	 */
	private static MainHandler mainHandler = new MainHandler(Looper.getMainLooper());

	/**
	 * Maps a path to a WeakReference of its Drawable; a key stays after its drawable is collected,
	 * so a present key does not promise a usable image.
	 */
	public static Map cache = new HashMap();

	public static Drawable defaultLogo = new BitmapDrawable(AppContextHelper.openResource(DisplayConfig.imagePath + "logo.png"));

	/**
	 * Returns an open stream or null; a nonzero storage mode reads only an existing file, zero
	 * reads a packaged resource, and any Throwable gives null.
	 */
	public static InputStream openStream(String imgPath) {
		InputStream is = null;
		InputStream input = null;
		Object conn = null;
		try {
			if (ResourceManager.appConfig.storageMode != 0) {
				if (FileUtil.exists(imgPath)) {
					conn = FileUtil.open(imgPath);
					input = FileUtil.openInputStream(conn);
				}
				is = input;

			} else {
				is = AppContextHelper.openResource(imgPath);
			}
		} catch (Throwable e) {
			// any failure yields null
		} finally {
			// Only the file handle is closed here; the returned stream is left for the caller to
			// close.
			FileUtil.close(conn);
		}
		return is;
	}

	public static Object loadImage(ActionCallback callback, String url, boolean usePool) {
		Object result = null;
		if (url == null || url.equals("")) {
			return null;
		}
		// The pooled path may return null after handing the work to the handler; the other path
		// decodes before returning.
		if (usePool) {
			result = loadDrawable(callback, url);
		} else {
			result = getCachedImage(url);
			if (result == null) {
				result = decodeImage(url);
			}

		}

		return result;
	}

	public static Object decodeImage(String url) {
		Object result = null;
		if (url == null || url.equals("")) {
			return null;
		}

		// A GIF whose first six bytes do not start with GIF gives null, while an IOException while
		// reading falls through to bitmap decoding.
		if (url.endsWith(".gif")) {
			InputStream is = null;
			try {
				is = openStream(url);
				// without a stream the image is decoded as a bitmap below
				if (is != null) {
					byte[] flagBuffer = new byte[6];
					is.read(flagBuffer);
					String flag = new String(flagBuffer);
					if (flag.startsWith("GIF")) {
						GifDecoder decoder = new GifDecoder();
						decoder.read(is);
						// GIF decoders return before the cache put, so they are never cached.
						return decoder;
					} else {
						return null;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				StreamUtil.closeQuietly(is);
			}
		}

		Drawable drawable = null;
		try {
			// Existing paths under the app directory are decoded from the file; anything else is
			// tried as a packaged resource.
			if (url.startsWith(DisplayConfig.appDirName) && FileUtil.exists(url)) {
				drawable = new BitmapDrawable(url);
			} else {
				InputStream in = AppContextHelper.openResource(url);
				if (in != null) {
					drawable = new BitmapDrawable(in);
					StreamUtil.closeQuietly(in);
				} else {
					drawable = null;
				}
			}
			if (drawable instanceof BitmapDrawable) {
				BitmapDrawable bd = (BitmapDrawable) drawable;
				CameraUtil.prepareDrawable(bd);
				CameraUtil.prepareBitmap(bd.getBitmap());
			}
			if (drawable != null) {
				// The weak reference lets the collector reclaim the bitmap, after which
				// getWeakCachedDrawable returns null and the next call decodes again.
				cache.put(url, new WeakReference(drawable));
			}

			result = drawable;

		} catch (IOException e) {
			e.printStackTrace();
			result = drawable;
		}

		return result;

	}

	public static Object loadDrawable(ActionCallback callback, String url) {
		Drawable result = null;

		if (url == null || url.equals("")) {
			return result;
		}

		// The cast holds because decodeImage puts only Drawables into the cache.
		result = (Drawable) getCachedImage(url);

		if (result == null) {
			// When either bound is not positive, null is returned and nothing is posted.
			int[] iconSize = readImageSize(url);
			if (iconSize == null || iconSize[0] <= 0 || iconSize[1] <= 0) {
				return result;
			}
			if (callback != null) {
				// The callback learns the size before any message is sent.
				callback.setImageSize(iconSize);
			}

			// the image itself is loaded through the main-thread handler
			Message msg = Message.obtain();
			msg.what = 1000;
			msg.obj = new Object[] { callback, url };
			mainHandler.sendMessage(msg);
		}

		return result;
	}

	public static Object getCachedImage(String url) {
		Drawable drawable = null;

		if (url == null || url.equals("")) {
			return drawable;
		}

		if (isCached(url)) {
			drawable = getWeakCachedDrawable(url);
			if (drawable != null) {
				return drawable;
			}
		}

		return drawable;
	}

	/**
	 * Decodes the image file at path scaled to width x height. Every call returns a new Bitmap
	 * (never cached), so the caller may recycle it; null when the file cannot be decoded.
	 */
	public static android.graphics.Bitmap loadBitmap(int width, int height, String path) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		if (opts.outWidth <= 0 || opts.outHeight <= 0) {
			return null;
		}
		// Subsample by powers of two while the image stays at least twice the wanted size.
		int sample = 1;
		// E.g. 1000x800 wanted at 200x150: 500x400 and 250x200 both fit, so sample goes 2 then 4;
		// 125 is under 200, so it stops at 4 and decodes about 250x200.
		while (opts.outWidth / (sample * 2) >= width && opts.outHeight / (sample * 2) >= height) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		android.graphics.Bitmap decoded = BitmapFactory.decodeFile(path, opts);
		if (decoded == null) {
			return null;
		}
		android.graphics.Bitmap scaled = android.graphics.Bitmap.createScaledBitmap(decoded, width, height, true);
		// createScaledBitmap hands back the source itself when the size already matches, so the
		// source is recycled only when a new bitmap was made.
		if (scaled != decoded) {
			decoded.recycle();
		}
		return scaled;
	}

	public static boolean isCached(String url) {
		return cache.containsKey(url);
	}

	/**
	 * Decodes only the header of the file at this path and returns {width, height} without
	 * allocating pixels.
	 */
	private static int[] readImageSize(String file) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, opts);
		return new int[] { opts.outWidth, opts.outHeight };
	}

	private static Drawable getWeakCachedDrawable(String url) {
		Drawable result = null;

		if (isCached(url)) {
			WeakReference weakDrawable = (WeakReference) cache.get(url);

			if (weakDrawable != null) {
				Drawable drawable = (Drawable) weakDrawable.get();

				if (drawable != null) {
					result = drawable;
				}
			}
		}
		return result;
	}

}
