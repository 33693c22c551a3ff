/*
 * Lets scripts clear and refill a list element. Each change marks the enclosing window with
 * LayoutScheduler, so the list is laid out again on the next flush rather than immediately.
 */
package com.calvolia.binary;

/**
 * A list of items, shown one below the other. Scripts fill it through reset and addItem.
 */
public class ListContainer extends LayoutElement {

	/** Removes every item; the view the list is in is laid out again. */
	public void reset(Object view) {
		// Each child's parent link is cut before the children are dropped, so removed items no
		// longer point back at this list.
		for (int i = 0; i < children.size(); i++) {
			((UIComponent) children.elementAt(i)).parent = null;
		}
		children.removeAllElements();
		// Flags the element as needing layout, since it now has no children.
		dirty = true;
		LayoutScheduler.mark(view, this);
	}

	/** Adds item at the end of the list; the view the list is in is laid out again. */
	public void addItem(Object view, UIComponent item) {
		addChild(item);
		LayoutScheduler.mark(view, this);
	}
}
