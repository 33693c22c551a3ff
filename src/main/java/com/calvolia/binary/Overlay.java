/*
 * A pop-up layer that draws its content shifted to the screen point (x, y). It forwards presses
 * that fall inside the content's box, translated into the content's own coordinates.
 */
package com.calvolia.binary;

import android.graphics.Canvas;

import com.calvolia.display.DisplayConfig;

/**
 * A layer over the pages (a pop-up): its content placed at (x, y) of the screen, laid out to the
 * screen width less x.
 */
public class Overlay {

	public UIComponent content;

	public int x;

	public int y;

	public Overlay(UIComponent content) {
		this.content = content;
	}

	/** Lays the content out again, for the screen size now. */
	public void relayout() {
		if (content != null) {
			// While the screen width is not yet known (0 or less), 320 is used, so an overlay at x
			// 20 is laid out 300 wide.
			int w = DisplayConfig.screenWidth > 0 ? DisplayConfig.screenWidth : 320;
			content.layout(w - x);
		}
	}

	public void paint(Canvas canvas) {
		if (content == null || !content.visible) {
			return;
		}
		// Restoring to the saved count undoes the translation, along with any saves the content's
		// paint leaves on the canvas.
		int save = canvas.save();
		canvas.translate(x, y);
		content.paint(canvas);
		canvas.restoreToCount(save);
	}

	/** A press at (px, py) of the screen; whether the overlay took it. */
	public boolean onPress(int px, int py) {
		// The box is half open: a press at exactly x + width or y + height counts as outside.
		if (content == null || !content.visible || px < x || py < y || px >= x + content.width
				|| py >= y + content.height) {
			return false;
		}
		// A press inside counts as taken even when the content does nothing with it.
		content.onPress(px - x, py - y);
		return true;
	}
}
