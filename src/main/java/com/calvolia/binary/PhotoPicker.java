/*
 * An element that draws the image at its "src" attribute as a square of the photo size. It keeps a
 * compression rate, taken from the "compress_rate" attribute or set directly.
 */
package com.calvolia.binary;

import android.graphics.Canvas;

/**
 * A field for a photo taken or picked for the page: it shows the photo at "src", and the photo is
 * compressed to the compress rate (percent of its quality) before it is sent.
 */
public class PhotoPicker extends LayoutElement {

	protected int compressRate = 100;

	@Override
	public void setAttribute(String name, String value) {
		super.setAttribute(name, value);
		if (name.equals("compress_rate") && value != null) {
			// The percent sign is dropped before parsing, so "80%" and "80" both give 80; the
			// current rate is the fallback passed to parseSize.
			compressRate = parseSize(value.replace("%", ""), 0, compressRate);
		}
	}

	public int getCompressRate() {
		return compressRate;
	}

	public void setCompressRate(int rate) {
		compressRate = rate;
	}

	protected int getPhotoSize() {
		// Defaults to 64 density units when "photosize" is missing or unreadable.
		return parseSize(getAttribute("photosize"), 0, dp(64));
	}

	@Override
	protected int measureContent(int innerWidth) {
		return getPhotoSize();
	}

	@Override
	protected void paintContent(Canvas canvas) {
		String src = getAttribute("src");
		if (src != null) {
			// The image is a photo-size square at the padding offset, so its size does not follow
			// the element's width.
			drawImage(canvas, src, getPadding(), getPadding(), getPhotoSize(), getPhotoSize());
		}
	}
}
