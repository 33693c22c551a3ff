/*
 * Keeps one text paint and a string, and recomputes the label's width and height whenever either
 * changes. The constructor, setText and setFont all end in measure. setTextColor does not, because
 * colour leaves the size unchanged. Painting puts the text's top at the label's top edge.
 */
package com.calvolia.binary;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.calvolia.display.DisplayConfig;

/**
 * One line of text. The label sizes itself to its text whenever the text or font changes.
 */
public class Label extends Component {

	/** The paint the text is drawn with (colour, typeface, size). */
	public Paint textView;

	protected String text = "";

	public Label() {
		textView = new Paint(Paint.ANTI_ALIAS_FLAG);
		textView.setColor(Colors.labelColor);
		textView.setTextSize(14 * DisplayConfig.densityScale);
		// The script's font wins over the app default; when both are null the paint keeps the
		// system typeface.
		final Typeface typeface = FontConfig.typeface != null ? FontConfig.typeface
				: FontConfig.defaultTypeface;
		if (typeface != null) {
			textView.setTypeface(typeface);
		}
		// Measured at once, so a new empty label has width 0 and one line's height.
		measure();
	}

	public void setText(final String text) {
		// Null is stored as empty so measureText and drawText never get null.
		this.text = text == null ? "" : text;
		measure();
	}

	public void setTextColor(final int color) {
		textView.setColor(color);
	}

	/** Takes the typeface and size of a Paint, or a Typeface alone. */
	public void setFont(final Object font) {
		if (font instanceof Paint) {
			textView.setTypeface(((Paint) font).getTypeface());
			// A Paint also brings its text size; a Typeface alone keeps the current size.
			textView.setTextSize(((Paint) font).getTextSize());
		} else if (font instanceof Typeface) {
			textView.setTypeface((Typeface) font);
		}
		measure();
	}

	/** Sets the size from the text's width and the font's line height. */
	protected void measure() {
		final Paint.FontMetricsInt metrics = textView.getFontMetricsInt();
		// Rounded up so a fractional text width is not clipped by integer truncation.
		width = (int) Math.ceil(textView.measureText(text));
		// ascent is negative, so this is the full line height from ascent to descent.
		height = metrics.descent - metrics.ascent;
	}

	@Override
	public void paint(final Canvas canvas) {
		super.paint(canvas);
		// With the baseline at minus ascent, the tallest glyphs start at y 0.
		canvas.drawText(text, 0, -textView.getFontMetricsInt().ascent, textView);
	}
}
