/*
 * Declares the callback a component's clicks are reported to.
 */
package com.calvolia.binary;

/**
 * Told when a component is clicked: by the pointer at (x, y) in the component's coordinates with
 * key code 0, or by a key with (0, 0) and its key code.
 */
public interface ComponentClickListener {
	void componentClick(Component component, int x, int y, int keyCode);
}
