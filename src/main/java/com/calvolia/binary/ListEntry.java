/*
 * Draws a list row: an optional focus fill when active, the caption vertically centred 4 dp from
 * the left, and a separator line along the bottom. The row's height starts at the theme's item
 * height.
 */
package com.calvolia.binary;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calvolia.display.DisplayConfig;

/**
 * A row of a list: a caption drawn on the left, with a line under the row.
 */
public class ListEntry extends Component {

	protected String caption = "";

	protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public ListEntry() {
		textPaint.setColor(Colors.labelColor);
		textPaint.setTextSize(14 * DisplayConfig.densityScale);
		// Only the script-chosen typeface is applied here; without it the paint keeps the system
		// font.
		if (FontConfig.typeface != null) {
			textPaint.setTypeface(FontConfig.typeface);
		}
		height = Theme.getInstance().getItemHeight();
	}

	public void setCaption(final String caption) {
		this.caption = caption == null ? "" : caption;
	}

	@Override
	public void paint(final Canvas canvas) {
		super.paint(canvas);
		if (active) {
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setColor(Colors.focusColor);
			canvas.drawRect(0, 0, width, height, fillPaint);
		}
		final Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
		// Centres the text line: a 48 px row with 20 px of text and ascent -16 gets its baseline
		// at 14 + 16 = 30.
		canvas.drawText(caption, 4 * DisplayConfig.densityScale,
				(height - (metrics.descent - metrics.ascent)) / 2 - metrics.ascent, textPaint);
		fillPaint.setColor(Colors.lineColor);
		// The line sits on the row's last pixel row, inside its height.
		canvas.drawLine(0, height - 1, width, height - 1, fillPaint);
	}
}
