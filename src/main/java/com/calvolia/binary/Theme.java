/*
 * A lazily created singleton, built under the class lock on first use, that gives widget sizes
 * scaled by DisplayConfig.densityScale.
 */
package com.calvolia.binary;

import com.calvolia.display.DisplayConfig;

/**
 * Sizes shared by the toolkit's widgets, scaled by the screen density.
 */
public class Theme {

	private static Theme instance;

	public static synchronized Theme getInstance() {
		if (instance == null) {
			instance = new Theme();
		}
		return instance;
	}

	/** Height of a menu item row. */
	public int getItemHeight() {
		// With a density scale of 2, a row is 80 pixels.
		return 40 * DisplayConfig.densityScale;
	}
}
