/*
 * Sizes and draws an image element from either a bitmap set by a script or a cached image named by
 * "src". setImage marks the element dirty, so layout recomputes its size from the new bitmap. The
 * style sheet is only stored and handed back, and changing it requests layout again.
 */
package com.calvolia.binary;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;

import com.calvolia.adapter.image.ImageData;

/**
 * An image element: it shows the image a script gave it, or else the image at "src", at its
 * "width" and "height" (the image's own size by default). Its style sheet is kept for the
 * image's drawing style.
 */
public class StyledElement extends LayoutElement {

	protected String styleSheet;

	protected ImageData image;

	public String getStyleSheet() {
		return styleSheet;
	}

	public void setStyleSheet(String styleSheet) {
		this.styleSheet = styleSheet;
		LayoutScheduler.mark(null, this);
	}

	public void setImage(ImageData image) {
		this.image = image;
		dirty = true;
		LayoutScheduler.mark(null, this);
	}

	@Override
	public void layout(int availableWidth) {
		Bitmap bitmap = image != null ? image.bitmap : null;
		// Without a bitmap, a square 32 density units on each side is the default size.
		int w = bitmap != null ? bitmap.getWidth() : dp(32);
		int h = bitmap != null ? bitmap.getHeight() : dp(32);
		// By default the width is the image's own width, capped at the available width.
		width = parseSize(getAttribute("width"), availableWidth, w < availableWidth ? w : availableWidth);
		// The height keeps the aspect ratio at the chosen width; for example, a 200x100 bitmap
		// shown 150 wide gets a height of 75.
		height = parseSize(getAttribute("height"), 0, w > 0 ? h * width / w : h);
		dirty = false;
	}

	@Override
	protected void paintContent(Canvas canvas) {
		if (image != null && image.bitmap != null) {
			canvas.drawBitmap(image.bitmap, null, new Rect(0, 0, width, height), null);
		} else if (getAttribute("src") != null) {
			drawImage(canvas, getAttribute("src"), 0, 0, width, height);
		}
	}
}
