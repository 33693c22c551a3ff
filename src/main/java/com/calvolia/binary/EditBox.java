/*
 * Draws a framed text box. It shows "value", masked for password type, or a light-grey "hint" when
 * the value is empty or absent. The content is clipped to the box and shifted by the scroll
 * offsets. setAttribute keeps the generic attribute and also copies key-handler scripts and the
 * scroll flag into fields, so an attribute change made through change also updates them.
 */
package com.calvolia.binary;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A text input box showing its "value" (or its "hint" while empty) inside a frame. The key
 * handlers are script handlers of the keys typed in it.
 */
public class EditBox extends LayoutElement {

	public boolean scrollable;

	protected int scrollLeft;

	protected int scrollTop;

	public Object onKeyDown;

	public Object onKeyUp;

	public Object onKeyPress;

	@Override
	public void setAttribute(String name, String value) {
		super.setAttribute(name, value);
		// Matching ignores case, so "onKeyDown" and "ONKEYDOWN" both set the handler; the base
		// class has already stored the attribute under its given name.
		String key = name.toLowerCase();
		if (key.equals("onkeydown")) {
			onKeyDown = value;
		} else if (key.equals("onkeyup")) {
			onKeyUp = value;
		} else if (key.equals("onkeypress")) {
			onKeyPress = value;
		} else if (key.equals("scroll")) {
			// Only the exact string "true" turns scrolling on; any other value, including null,
			// turns it off.
			scrollable = "true".equals(value);
		}
	}

	@Override
	protected String getText() {
		return getAttribute("value");
	}

	@Override
	protected int getPadding() {
		// Falls back to 4 dp of padding when the attribute is absent.
		return parseSize(getAttribute("padding"), 0, dp(4));
	}

	/** One line of text. */
	@Override
	protected int measureContent(int innerWidth) {
		// The measured content is always a single line high, whatever the value's length.
		return lineHeight(getTextPaint());
	}

	@Override
	protected void paintContent(Canvas canvas) {
		Paint frame = new Paint(Paint.ANTI_ALIAS_FLAG);
		frame.setStyle(Paint.Style.STROKE);
		frame.setColor(parseColor(getAttribute("bordercolor"), Color.GRAY));
		// Half-pixel insets put the one-pixel stroke fully inside the box rather than straddling
		// its edge.
		canvas.drawRect(0.5f, 0.5f, width - 0.5f, height - 0.5f, frame);
		int padding = getPadding();
		String text = getText();
		int save = canvas.save();
		// Clipping is set before translating, so the clip stays on the box while the text moves by
		// the scroll offsets.
		canvas.clipRect(0, 0, width, height);
		canvas.translate(-scrollLeft, -scrollTop);
		if (text != null && text.length() > 0) {
			if ("password".equals(getAttribute("type"))) {
				// The regex "." matches every character except line terminators, so a 6-character
				// password draws as 6 asterisks.
				text = text.replaceAll(".", "*");
			}
			drawText(canvas, text, padding, padding, width - 2 * padding);
		} else if (getAttribute("hint") != null) {
			Paint paint = getTextPaint();
			paint.setColor(Color.LTGRAY);
			// top is negative, so the baseline lands below the padding and the hint's tallest
			// glyphs start at the padding.
			canvas.drawText(getAttribute("hint"), padding, padding - paint.getFontMetricsInt().top, paint);
		}
		canvas.restoreToCount(save);
	}

	/** Width of the text in the box. */
	public int getContentWidth() {
		String text = getText();
		return text == null ? 0 : (int) getTextPaint().measureText(text);
	}

	/** Height of the text in the box, wrapped to its width. */
	public int getContentHeight() {
		String text = getText();
		if (text == null || text.length() == 0) {
			return 0;
		}
		Paint paint = getTextPaint();
		// Total height is the number of wrapped lines times one line height; for example, 3 lines
		// at 20 px give 60.
		return wrap(text, paint, width - 2 * getPadding()).size() * lineHeight(paint);
	}

	public int getScrollLeft() {
		return scrollLeft;
	}

	public int getScrollTop() {
		return scrollTop;
	}
}
