/*
 * An element that paints a grey track and fills its left part in the "color" attribute, a blue by
 * default, by the percentage value/max. When "showpercentage" is "true" it writes that percentage
 * centred on the bar. Its height is one text line.
 */
package com.calvolia.binary;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A bar filled to "value" out of "max" (100 by default), with the percentage written on it when
 * "showpercentage" is true.
 */
public class ProgressBar extends LayoutElement {

	public String getShowPercentage() {
		String show = getAttribute("showpercentage");
		return show != null ? show : "false";
	}

	/** 1 when the setting changed, 0 when it was already so. */
	public byte setShowPercentage(String show) {
		// getShowPercentage reads a missing attribute as "false", so setting "false" on a fresh
		// bar reports no change.
		if (getShowPercentage().equals(show)) {
			return 0;
		}
		setAttribute("showpercentage", show);
		return 1;
	}

	/** The filled part, 0 to 100. */
	protected int getPercent() {
		// For example, max 200 and value 50 give 50 * 100 / 200 = 25, while value 250 gives 125,
		// which is kept at 100. A max of 0 or less gives 0 instead of dividing.
		int max = parseSize(getAttribute("max"), 0, 100);
		int value = parseSize(getAttribute("value"), 0, 0);
		if (max <= 0) {
			return 0;
		}
		int percent = value * 100 / max;
		return percent < 0 ? 0 : percent > 100 ? 100 : percent;
	}

	@Override
	protected int measureContent(int innerWidth) {
		return lineHeight(getTextPaint());
	}

	@Override
	protected void paintContent(Canvas canvas) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.LTGRAY);
		canvas.drawRect(0, 0, width, height, paint);
		paint.setColor(parseColor(getAttribute("color"), 0xFF3080E0));
		// The filled width is a float, so a 25% bar 201 pixels wide fills 50.25 pixels.
		canvas.drawRect(0, 0, width * getPercent() / 100f, height, paint);
		if ("true".equals(getShowPercentage())) {
			Paint text = getTextPaint();
			text.setColor(Color.BLACK);
			String label = getPercent() + "%";
			canvas.drawText(label, (width - text.measureText(label)) / 2, (height - text.getFontMetricsInt().ascent) / 2 - 1, text);
		}
	}
}
