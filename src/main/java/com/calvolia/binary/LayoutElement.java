/*
 * Exposes the element's geometry through DOM-style offset and client getters, and change sets
 * attributes only when their value differs. Border width is parsed from the attribute on every
 * call rather than cached.
 */
package com.calvolia.binary;

/**
 * An element placed by the page layout, which reports where it ended up: its offsets in its
 * parent and its inner (client) size.
 */
public class LayoutElement extends UIComponent {

	/** Positioned at the left and top the script gave it. */
	public static final int POSITION_ABSOLUTE = 7;

	/** How the element is positioned: 0 in the flow of its parent, 7 at its own left and top. */
	public int positionMode;

	public int getOffsetHeight() {
		return height;
	}

	public int getOffsetWidth() {
		return width;
	}

	public int getOffsetLeft() {
		return x;
	}

	public int getOffsetTop() {
		return y;
	}

	/** The width inside the border. */
	public int getClientWidth() {
		// The border is subtracted from both sides and is 0 when absent: width 100 with border 2
		// gives 96.
		return width - 2 * parseSize(getAttribute("border"), 0, 0);
	}

	/** The height inside the border. */
	public int getClientHeight() {
		return height - 2 * parseSize(getAttribute("border"), 0, 0);
	}

	/** Sets an attribute: 1 when it changed, 0 when it was already so. */
	protected byte change(String name, String value) {
		String old = getAttribute(name);
		// A null-safe comparison: null to null counts as unchanged, and null versus a value counts
		// as changed.
		if (old == null ? value == null : old.equals(value)) {
			return 0;
		}
		// setAttribute may be overridden, as in EditBox, so subclasses' side effects run only when
		// the value really changes.
		setAttribute(name, value);
		return 1;
	}
}
