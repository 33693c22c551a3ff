/*
 * Holds a native widget's position and size on the page, and whether a menu takes room beside it;
 * the getters return the public fields.
 */
package com.calvolia.binary;

/**
 * Where a native widget sits on the page, and whether a side menu (position 0 or 1) or a top
 * menu (position 2 or 3) takes room next to it.
 */
public class WidgetLayout {

	public int x;

	public int y;

	public int width;

	public int height;

	public boolean hasMenu;

	public int menuPosition;

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
