/*
 * Repaints the main page when there is one; with none, the call does nothing.
 */
package com.calvolia.binary;

/**
 * Repaints what is on screen: the main page.
 */
public class ScreenManager {

	public static void repaint() {
		if (AppContext.getMainPage() != null) {
			AppContext.getMainPage().repaint();
		}
	}
}
