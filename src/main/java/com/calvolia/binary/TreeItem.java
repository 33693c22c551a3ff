/*
 * A tree node that lays out a text row and, while expanded, its children stacked below it with an
 * indent. The childurl and expand/expanded attributes feed the childUrl and expanded fields. A
 * click toggles expanded, fetches the children through the owning TreeView.Tree on the first
 * opening, and asks for layout at once. The hidden root that TreeView creates is recognised
 * because its parent is the TreeView; it neither paints a row nor reacts to clicks.
 */
package com.calvolia.binary;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * A node of a tree: its "text" on one row, and below it, indented, its child items while it is
 * expanded. The children of an item with a child URL are loaded from that page when the item is
 * first expanded.
 */
public class TreeItem extends LayoutElement {

	/** Page (XML) holding the child items, loaded on demand; null or "" when there is none. */
	public String childUrl;

	/**
	 * Read by showsChild and layoutChildren, so collapsed children are neither laid out, painted
	 * nor pressed.
	 */
	public boolean expanded;

	@Override
	public void setAttribute(String name, String value) {
		super.setAttribute(name, value);
		// These names are compared case-sensitively, unlike the event names that
		// UIComponent.setAttribute lower-cases.
		if (name.equals("childurl")) {
			childUrl = value;
		} else if (name.equals("expand") || name.equals("expanded")) {
			expanded = "true".equals(value);
		}
	}

	/** Removes the child items; the view the tree is in is laid out again. */
	public void removeChildren(Object view) {
		// Children are detached before the list is cleared, so none of them still reports this
		// item as its parent.
		for (int i = 0; i < children.size(); i++) {
			((UIComponent) children.elementAt(i)).parent = null;
		}
		children.removeAllElements();
		dirty = true;
		LayoutScheduler.mark(view, this);
	}

	/** The tree model of the tree view this item is in; null while it is in none. */
	public TreeView.Tree getTree() {
		// Walks up through the ancestors, so a nested item finds the TreeView above any number of
		// parent items.
		for (UIComponent c = parent; c != null; c = c.parent) {
			if (c instanceof TreeView) {
				return ((TreeView) c).tree;
			}
		}
		return null;
	}

	/** A click expands or collapses the item; its first expansion loads its child URL. */
	@Override
	protected boolean onClick() {
		if (parent instanceof TreeView) {
			// the root is not shown, so it is not clicked
			return false;
		}
		expanded = !expanded;
		// Loading happens only when the item has no children yet, so reopening a loaded item does
		// not fetch again.
		if (expanded && children.isEmpty() && childUrl != null && childUrl.length() > 0 && getTree() != null) {
			getTree().reload(this);
		}
		// Runs the onclick handler; its result is ignored, and the click always counts as taken.
		super.onClick();
		dirty = true;
		LayoutScheduler.mark(null, this);
		// Layout is flushed at once, so the rows above and below move before the click returns.
		LayoutScheduler.flush();
		return true;
	}

	@Override
	protected boolean showsChild(int index) {
		return expanded;
	}

	protected int getIndent() {
		return dp(16);
	}

	/** One row of text, then the children indented while expanded. */
	@Override
	protected int layoutChildren(int innerWidth, int padding) {
		int row = rowHeight(innerWidth);
		int cursor = padding + row;
		for (int i = 0; i < children.size(); i++) {
			UIComponent child = (UIComponent) children.elementAt(i);
			// Hidden or collapsed children are skipped and keep their old positions.
			if (!expanded || !child.visible) {
				continue;
			}
			child.layout(innerWidth - getIndent());
			child.x = padding + getIndent();
			child.y = cursor;
			cursor += child.height;
		}
		// For example, a row of 20 followed by two expanded children 20 high each gives 60.
		return cursor - padding;
	}

	protected int rowHeight(int innerWidth) {
		// The text is measured at the indented width, and a row is at least one line high even
		// when there is no text.
		int text = measureContent(innerWidth - getIndent());
		int line = lineHeight(getTextPaint());
		return text > line ? text : line;
	}

	@Override
	protected void paintContent(Canvas canvas) {
		if (parent instanceof TreeView) {
			// the root row is not shown
			return;
		}
		int padding = getPadding();
		int line = lineHeight(getTextPaint());
		// The arrow appears when there are children or a child URL to load them from.
		if (!children.isEmpty() || childUrl != null && childUrl.length() > 0) {
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			paint.setColor(getTextPaint().getColor());
			float s = line / 3f;
			// The arrow is centred in the indent column; it points right when collapsed and down
			// when expanded.
			float cx = padding + getIndent() / 2f;
			float cy = padding + line / 2f;
			Path path = new Path();
			if (expanded) {
				path.moveTo(cx - s / 2, cy - s / 3);
				path.lineTo(cx + s / 2, cy - s / 3);
				path.lineTo(cx, cy + s / 2);
			} else {
				path.moveTo(cx - s / 3, cy - s / 2);
				path.lineTo(cx + s / 2, cy);
				path.lineTo(cx - s / 3, cy + s / 2);
			}
			path.close();
			canvas.drawPath(path, paint);
		}
		String text = getText();
		if (text != null) {
			drawText(canvas, text, padding + getIndent(), padding, width - 2 * padding - getIndent());
		}
	}
}
