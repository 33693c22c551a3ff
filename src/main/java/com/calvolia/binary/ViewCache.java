/*
 * Keeps decoded page images in one static table keyed by source. getImage loads a source on first
 * use and stores failures too, and clear drops everything so the next request decodes again.
 */
package com.calvolia.binary;

import com.calvolia.util.ImageLoader;

import java.util.Hashtable;

/**
 * The images pages draw, by source, decoded once for the screen; cleared when the screen size
 * changes.
 */
public class ViewCache {

	private static final Hashtable images = new Hashtable();

	/**
	 * Marks a source that failed to load, because a Hashtable cannot hold null values.
	 */
	private static final Object MISSING = new Object();

	/** The image at src (a Drawable, or a GifDecoder for a GIF); null when it cannot be read. */
	static Object getImage(String src) {
		if (src == null || src.length() == 0) {
			return null;
		}
		Object image = images.get(src);
		if (image == null) {
			try {
				image = ImageLoader.loadImage(null, src, false);
			} catch (Throwable e) {
				image = null;
			}
			// a source that cannot be read is not tried again until the cache is cleared
			images.put(src, image != null ? image : MISSING);
		}
		return image == MISSING ? null : image;
	}

	public static void clear() {
		images.clear();
	}
}
