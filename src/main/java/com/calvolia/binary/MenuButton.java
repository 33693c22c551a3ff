/*
 * A rounded button with centred text, sized to the label's measured text plus padding on every
 * side. Its fill shows focus (focus colour) or no focus (button colour), and it fades when
 * disabled.
 */
package com.calvolia.binary;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import com.calvolia.display.DisplayConfig;

/**
 * A button showing one line of text, sized to the text plus padding. A click reaches the
 * listener; a disabled button is drawn faded and takes no clicks.
 */
public class MenuButton extends Label {

	public MenuButton(final String text) {
		super();
		textView.setColor(Colors.buttonText);
		setText(text);
	}

	public String getText() {
		return text;
	}

	@Override
	protected void measure() {
		super.measure();
		// Padding of 6 density units goes on both sides, so text measured 50 by 20 at density
		// scale 2 becomes 74 by 44.
		final int padding = 6 * DisplayConfig.densityScale;
		width += 2 * padding;
		height += 2 * padding;
	}

	@Override
	public void paint(final Canvas canvas) {
		final float radius = 4 * DisplayConfig.densityScale;
		fillPaint.setStyle(Paint.Style.FILL);
		fillPaint.setColor(active ? Colors.focusColor : Colors.buttonColor);
		fillPaint.setAlpha(enabled ? 255 : 96);
		canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, fillPaint);
		// The fill paint's alpha goes back to opaque after the background is drawn, so later use
		// of fillPaint is not left faded.
		fillPaint.setAlpha(255);
		// The text paint's alpha is saved here and restored after drawing, so a disabled button's
		// faded look does not stay on textView.
		final int alpha = textView.getAlpha();
		textView.setAlpha(enabled ? 255 : 128);
		final Paint.FontMetricsInt metrics = textView.getFontMetricsInt();
		final float textWidth = textView.measureText(text);
		// The text is centred horizontally by its measured width, and vertically by centring its
		// ascent-to-descent box.
		canvas.drawText(text, (width - textWidth) / 2,
				(height - (metrics.descent - metrics.ascent)) / 2 - metrics.ascent, textView);
		textView.setAlpha(alpha);
	}
}
