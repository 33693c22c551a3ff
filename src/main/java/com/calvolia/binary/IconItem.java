/*
 * An icon element built on its attributes. Each setter goes through change, so it reports whether
 * anything actually changed. Measuring and painting place an icon of square size centred at the
 * top, with the text and description drawn as wrapped text beneath it.
 */
package com.calvolia.binary;

import android.graphics.Canvas;

/**
 * An icon with its text below it and a description ("desp") under that. While pressed or
 * focused it may show other icons ("icon_down", "icon_focus").
 */
public class IconItem extends LayoutElement {

	public String getDescription() {
		return getAttribute("desp");
	}

	/** 1 when the description changed, 0 when it was already so. */
	public byte setDescription(String description) {
		// Goes through change, so setting the same value again neither rewrites the attribute nor
		// reports a change.
		return change("desp", description);
	}

	public String getDownIcon() {
		return getAttribute("icon_down");
	}

	public byte setDownIcon(String icon) {
		return change("icon_down", icon);
	}

	public String getFocusIcon() {
		return getAttribute("icon_focus");
	}

	public byte setFocusIcon(String icon) {
		return change("icon_focus", icon);
	}

	protected int getIconSize() {
		// Icon side length, 48 dp when "iconsize" is absent.
		return parseSize(getAttribute("iconsize"), 0, dp(48));
	}

	@Override
	protected String getText() {
		String text = getAttribute("text");
		String desp = getDescription();
		if (desp == null) {
			return text;
		}
		// The newline puts the description on its own line: "Mail" and "3 new" become "Mail\n3
		// new". A missing text leaves the description alone.
		return text == null ? desp : text + "\n" + desp;
	}

	@Override
	protected int measureContent(int innerWidth) {
		// The icon's height is stacked above the text height; the icon's space is reserved even
		// when there is no "icon".
		return getIconSize() + super.measureContent(innerWidth);
	}

	@Override
	protected void paintContent(Canvas canvas) {
		int size = getIconSize();
		String icon = getAttribute("icon");
		if (icon != null) {
			// Centred horizontally: a 200 px wide item with a 48 px icon draws it at x 76.
			drawImage(canvas, icon, (width - size) / 2, getPadding(), size, size);
		}
		String text = getText();
		if (text != null) {
			// The text starts just below the icon area, inside the padding on both sides.
			drawText(canvas, text, getPadding(), getPadding() + size, width - 2 * getPadding());
		}
	}
}
