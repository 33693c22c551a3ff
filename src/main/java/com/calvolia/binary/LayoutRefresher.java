/*
 * Re-lays out a page before repainting it, so it draws at fresh positions; a null page is ignored.
 */
package com.calvolia.binary;

/**
 * Shows a page anew after a setting that changes its text (such as word breaking) changed.
 */
public class LayoutRefresher {

	public static void refresh(PageView page) {
		if (page != null) {
			page.relayout();
			page.repaint();
		}
	}
}
