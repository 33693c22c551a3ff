/*
 * Lays out a box element's children in a top-to-bottom flow below its own measured content, with
 * absolutely placed boxes set at their left and top instead. Layout records the content extent,
 * and scrolling, painting and pressing all use it: scrollTo clamps offsets to that extent,
 * paintChildren clips and shifts the canvas by the offsets, and onPress shifts the pointer by the
 * same amount. Transitions are bracketed by startTransition and endTransition, which fires the
 * transition-end handler once. Ellipsis and line are read and written as plain attributes.
 */
package com.calvolia.binary;

import android.graphics.Canvas;

/**
 * A box holding other elements (a page body, a div, a list row). Children flow from top to
 * bottom; a child given a left and top (position mode 7) is placed there instead. A scrollable
 * box shows its content shifted by its scroll offsets.
 */
public class BoxElement extends LayoutElement {

	/** Whether left / top were set; left and top are meaningful only then. */
	public boolean hasLeft;

	public boolean hasTop;

	public int left;

	public int top;

	public boolean scrollable;

	protected int scrollLeft;

	protected int scrollTop;

	/** Extent of the content, which may be larger than the box. */
	protected int contentWidth;

	protected int contentHeight;

	/** Script handler run when a transition ends, and the same as page script text. */
	public Object onTransEnd;

	public String onTransEndScript;

	protected boolean inTransition;

	@Override
	public void setAttribute(String name, String value) {
		super.setAttribute(name, value);
		if (name.equals("scroll")) {
			// Both "true" and "yes" turn scrolling on; any other value turns it off.
			scrollable = "true".equals(value) || "yes".equals(value);
		} else if (name.equalsIgnoreCase("ontransend")) {
			// The same text goes to both fields; endTransition prefers onTransEnd and uses the
			// script text only when that is null.
			onTransEnd = value;
			onTransEndScript = value;
		} else if (name.equals("left") && value != null) {
			hasLeft = true;
			TextUtil.parseLeft(this, value);
			// Setting either left or top makes the box absolutely placed; the other coordinate
			// then falls back to the flow position in layoutChildren.
			positionMode = POSITION_ABSOLUTE;
		} else if (name.equals("top") && value != null) {
			hasTop = true;
			TextUtil.parseTop(this, value);
			positionMode = POSITION_ABSOLUTE;
		}
	}

	/** Whether a change since the last layout needs the box laid out again. */
	public boolean needsRelayout() {
		return dirty;
	}

	/** Sets the position mode and lays out the window again; 1 when it was laid out. */
	public byte relayout(Object view, byte mode) {
		// The box is marked dirty before the window lays out so that it is laid out again; with no
		// window found, the mode and flag stay set and 0 is returned.
		positionMode = mode;
		dirty = true;
		WindowView window = view instanceof WindowView ? (WindowView) view : getWindow();
		if (window == null) {
			return 0;
		}
		window.relayout();
		window.repaint();
		return 1;
	}

	@Override
	protected int layoutChildren(int innerWidth, int padding) {
		// The flow starts below the box's own content, as measureContent measures it.
		int cursor = padding + measureContent(innerWidth);
		int right = 0;
		for (int i = 0; i < children.size(); i++) {
			UIComponent child = (UIComponent) children.elementAt(i);
			// Hidden children, and those showsChild rejects, take no space and do not widen the
			// content.
			if (!child.visible || !showsChild(i)) {
				continue;
			}
			child.layout(innerWidth);
			// An absolute box sits at its left and top, or at the padding and current cursor when
			// one is unset, and does not move the cursor, so later children flow as if it were
			// absent.
			if (child instanceof BoxElement && ((BoxElement) child).positionMode == POSITION_ABSOLUTE) {
				BoxElement box = (BoxElement) child;
				box.x = box.hasLeft ? box.left : padding;
				box.y = box.hasTop ? box.top : cursor;
			} else {
				child.x = padding;
				child.y = cursor;
				cursor += child.height;
			}
			// The right edge counts every shown child, absolute ones included, so the scroll width
			// covers them.
			if (child.x + child.width > right) {
				right = child.x + child.width;
			}
		}
		contentWidth = right + padding;
		contentHeight = cursor + padding;
		// The result is own content plus flowed children; with padding 4, content 10 and children
		// 20 and 30, cursor ends at 64, contentHeight is 68 and 60 is returned.
		return cursor - padding;
	}

	@Override
	protected void paintChildren(Canvas canvas) {
		// The save count is restored afterwards so the clip and translation do not leak to
		// siblings painted later.
		int save = canvas.save();
		if (scrollable) {
			canvas.clipRect(0, 0, width, height);
			canvas.translate(-scrollLeft, -scrollTop);
		}
		super.paintChildren(canvas);
		canvas.restoreToCount(save);
	}

	@Override
	public boolean onPress(int px, int py) {
		if (scrollable) {
			// The press is shifted into content coordinates, matching the translation
			// paintChildren applies; with scrollTop 100, a press at y 20 reaches content at y 120.
			return super.onPress(px + scrollLeft, py + scrollTop);
		}
		return super.onPress(px, py);
	}

	public int getScrollWidth() {
		// Never smaller than the box, so the largest offset scrollTo allows is never negative.
		return contentWidth > width ? contentWidth : width;
	}

	public int getScrollHeight() {
		return contentHeight > height ? contentHeight : height;
	}

	/** Scrolls the content to (x, y), kept inside it; a negative value keeps that offset. 0: done. */
	public int scrollTo(int x, int y) {
		if (x >= 0) {
			// The offset is kept within 0 and the content size less the box size; with content
			// 500, box 200 and y 400, scrollTop becomes 300.
			scrollLeft = Math.min(x, Math.max(0, getScrollWidth() - width));
		}
		if (y >= 0) {
			scrollTop = Math.min(y, Math.max(0, getScrollHeight() - height));
		}
		LayoutScheduler.mark(null, this);
		return 0;
	}

	public int getScrollLeft() {
		return scrollLeft;
	}

	public int getScrollTop() {
		return scrollTop;
	}

	public void clearChildren() {
		// Each child loses its parent link before the vector is emptied.
		for (int i = 0; i < children.size(); i++) {
			((UIComponent) children.elementAt(i)).parent = null;
		}
		children.removeAllElements();
		dirty = true;
		LayoutScheduler.mark(null, this);
	}

	/** Adds child at the end of box. */
	public void addChild(UIComponent child, BoxElement box) {
		// The child goes to box, which need not be this element.
		box.addChild(child);
	}

	public void startTransition() {
		inTransition = true;
	}

	/** Ends the running transition and runs the transition-end handler. */
	public void endTransition() {
		// A call without a preceding startTransition, or a second call, fires nothing, so the
		// handler runs once per transition.
		if (!inTransition) {
			return;
		}
		inTransition = false;
		fire(onTransEnd != null ? onTransEnd : onTransEndScript);
	}

	public boolean isEllipsis() {
		return "true".equals(getAttribute("ellipsis"));
	}

	public void setEllipsis(boolean ellipsis) {
		setAttribute("ellipsis", String.valueOf(ellipsis));
	}

	/** The most lines of text shown, or null for no limit. */
	public String getLine() {
		return getAttribute("line");
	}

	public void setLine(String line) {
		setAttribute("line", line);
	}
}
