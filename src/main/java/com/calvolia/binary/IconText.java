/*
 * Lays out a text line between optional left and right square icons. iconSize gives zero for a
 * missing icon, so measuring and painting both subtract only the icons that exist. The content
 * height is the taller of the wrapped text and the larger icon.
 */
package com.calvolia.binary;

import android.graphics.Canvas;

/**
 * A line of text between a left icon ("lefticon") and a right icon ("righticon"), each drawn at
 * its own size ("lefticonsize", "righticonsize", in pixels; a line high by default).
 */
public class IconText extends LayoutElement {

	public String getLeftIconSize() {
		return getAttribute("lefticonsize");
	}

	/** 1 when the size changed, 0 when it was already so. */
	public byte setLeftIconSize(String size) {
		return change("lefticonsize", size);
	}

	public String getRightIconSize() {
		return getAttribute("righticonsize");
	}

	public byte setRightIconSize(String size) {
		return change("righticonsize", size);
	}

	private int iconSize(String icon, String size) {
		// A missing icon takes no room even if its size attribute is set.
		if (getAttribute(icon) == null) {
			return 0;
		}
		return parseSize(getAttribute(size), 0, lineHeight(getTextPaint()));
	}

	@Override
	protected int measureContent(int innerWidth) {
		int left = iconSize("lefticon", "lefticonsize");
		int right = iconSize("righticon", "righticonsize");
		// The text wraps in the width left between the icons, so wide icons make the text wrap
		// sooner.
		int text = super.measureContent(innerWidth - left - right);
		int icons = left > right ? left : right;
		// For example, a left icon of 24, no right icon and text 40 high give 40; text 16 high
		// would give 24.
		return text > icons ? text : icons;
	}

	@Override
	protected void paintContent(Canvas canvas) {
		int padding = getPadding();
		int left = iconSize("lefticon", "lefticonsize");
		int right = iconSize("righticon", "righticonsize");
		if (left > 0) {
			drawImage(canvas, getAttribute("lefticon"), padding, padding, left, left);
		}
		if (right > 0) {
			// The right icon is measured back from the right edge, inside the padding.
			drawImage(canvas, getAttribute("righticon"), width - padding - right, padding, right, right);
		}
		String text = getText();
		if (text != null) {
			// The text starts after the left icon and its width excludes both icons.
			drawText(canvas, text, padding + left, padding, width - 2 * padding - left - right);
		}
	}
}
