/*
 * Re-lays out an input view only if it is a page, then always repaints the screen, so other input
 * views get only a repaint.
 */
package com.calvolia.binary;

/**
 * Lays out an input view again after one of its elements changed size.
 */
public class LayoutHelper {

	public static void refresh(final InputView view) {
		if (view instanceof PageView) {
			LayoutRefresher.refresh((PageView) view);
		}
		ScreenManager.repaint();
	}
}
