/*
 * A scroll list that keeps a focused item index and paints a translucent blue highlight over that
 * item. It also draws a one-pixel cut line under every item except the last. Its page count is a
 * stored value set by the script, not counted from its items, and getPageSize returns 0 so that
 * ScrollList shows every child.
 */
package com.calvolia.binary;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

/**
 * A list whose pages come from the script one at a time: the script says how many pages there
 * are. One item has the focus, and a cut line of the cut-line colour is drawn between items.
 */
public class PagedList extends ScrollList {

	/**
	 * -1 means no item has the focus.
	 */
	protected int focusIndex = -1;

	protected int cutlineColor = Color.LTGRAY;

	protected int pageCount = 5;

	public int getFocusIndex() {
		return focusIndex;
	}

	/** Moves the focus to the item; 1 when it moved, 0 for the focused item or no such item. */
	public byte setFocusIndex(int index) {
		// -1 is accepted and clears the focus; an index below -1 or past the last child is
		// refused.
		if (index == focusIndex || index < -1 || index >= children.size()) {
			return 0;
		}
		focusIndex = index;
		LayoutScheduler.mark(null, this);
		return 1;
	}

	@Override
	public UIComponent getFocusItem() {
		return focusIndex >= 0 && focusIndex < children.size() ? (UIComponent) children.elementAt(focusIndex) : null;
	}

	/** The cut-line colour as hexadecimal digits without "#" and without leading zeros. */
	public String getCutlineColor() {
		// Only the low 24 bits are used, so alpha is dropped: 0xFF00A0FF gives "a0ff".
		return Integer.toHexString(cutlineColor & 0xFFFFFF);
	}

	/** Takes "#rrggbb", "rrggbb" or a colour name; unreadable text keeps the colour. */
	public void setCutlineColor(String color) {
		cutlineColor = parseColor(color, cutlineColor);
		LayoutScheduler.mark(null, this);
	}

	@Override
	public int getPageCount() {
		// This overrides ScrollList's count, so setDisplayPage clamps to this value: with the
		// default 5, page 7 becomes 5.
		return pageCount;
	}

	/** 1 when the count changed, 0 when it was already so. */
	public byte setPageCount(int count) {
		if (count == pageCount) {
			return 0;
		}
		pageCount = count;
		return 1;
	}

	/** Every item the script gave is on the display page. */
	@Override
	protected int getPageSize() {
		return 0;
	}

	@Override
	protected void paintChildren(Canvas canvas) {
		super.paintChildren(canvas);
		Paint paint = new Paint();
		for (int i = 0; i < children.size(); i++) {
			UIComponent item = (UIComponent) children.elementAt(i);
			if (!item.visible) {
				continue;
			}
			if (i == focusIndex) {
				// 0x330000FF is blue at about 20% alpha, drawn after the children so the focused
				// item still shows through.
				paint.setColor(0x330000FF);
				canvas.drawRect(item.x, item.y, item.x + item.width, item.y + item.height, paint);
			}
			// The last child by index gets no line, and no lines are drawn when the "cutline"
			// attribute is "false". Each line lies on the item's bottom pixel row.
			if (i < children.size() - 1 && !"false".equals(getAttribute("cutline"))) {
				paint.setColor(cutlineColor);
				canvas.drawLine(item.x, item.y + item.height - 1, item.x + item.width, item.y + item.height - 1, paint);
			}
		}
	}
}
