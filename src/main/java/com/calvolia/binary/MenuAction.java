/*
 * A clickable menu row that paints its title over a bottom divider line. When it has no url or
 * extra data of its own and sits in an AttachmentMenu, it takes them from that menu. The text
 * paint is set up once in the constructor with the shared label colour, a 14-unit size scaled by
 * density and the shared typeface when one is loaded. Paint then only changes the text paint's
 * alpha.
 */
package com.calvolia.binary;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calvolia.display.DisplayConfig;

/**
 * A menu item: a title, and the url (with extra data) a click on it loads. The items of an
 * attachment menu act on the file of the page's chosen row (AttachmentMenu).
 */
public class MenuAction extends Component {

	public String url;

	public Object extra;

	/**
	 * Never null, because setTitle turns null into the empty string, so paint can draw it without
	 * a check.
	 */
	protected String title = "";

	protected int style;

	protected final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public MenuAction() {
		textPaint.setColor(Colors.labelColor);
		textPaint.setTextSize(14 * DisplayConfig.densityScale);
		if (FontConfig.typeface != null) {
			textPaint.setTypeface(FontConfig.typeface);
		}
	}

	public void setStyle(final int style) {
		this.style = style;
	}

	public void setTitle(final String title) {
		this.title = title == null ? "" : title;
	}

	/**
	 * The url a click loads; an item of an attachment menu without one gives the path of the
	 * page's chosen row.
	 */
	public String getUrl() {
		// The fallback applies only when url is null; an empty url is returned as it is.
		return url == null && parent instanceof AttachmentMenu ? ((AttachmentMenu) parent).getChosenPath() : url;
	}

	/** The extra data of a click; an item of an attachment menu without any gives its menu. */
	public Object getExtra() {
		return extra == null && parent instanceof AttachmentMenu ? parent : extra;
	}

	/** Draws the title on the left, vertically centred, over a highlight when focused. */
	@Override
	public void paint(final Canvas canvas) {
		super.paint(canvas);
		if (active) {
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setColor(Colors.focusColor);
			canvas.drawRect(0, 0, width, height, fillPaint);
		}
		fillPaint.setColor(Colors.lineColor);
		canvas.drawLine(0, height - 1, width, height - 1, fillPaint);
		// A disabled item gets half alpha. The alpha is set on every paint, so enabling the item
		// again brings back full opacity.
		textPaint.setAlpha(enabled ? 255 : 128);
		final Paint.FontMetricsInt metrics = textPaint.getFontMetricsInt();
		// The baseline centres the text's ascent-to-descent box, and ascent is negative. For
		// example, height 41, ascent -13 and descent 4 give (41 - 17) / 2 + 13 = 25.
		canvas.drawText(title, 8 * DisplayConfig.densityScale,
				(height - (metrics.descent - metrics.ascent)) / 2 - metrics.ascent, textPaint);
	}
}
