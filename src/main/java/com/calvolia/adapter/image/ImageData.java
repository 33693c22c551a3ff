/*
 * Holds a mutable public bitmap and no other state.
 */
package com.calvolia.adapter.image;

import android.graphics.Bitmap;

/**
 * An image as scripts hand it around: its pixels.
 */
public class ImageData {

	public Bitmap bitmap;

	public ImageData(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
