/*
 * Static text-size tables and the reference size used to scale them. textSize takes the middle
 * (normal) entry of the active primary table and scales it by referenceSize / 320. Swapping
 * primaryActive for another table changes every size textSize returns.
 */
package com.calvolia.binary;

/**
 * Text sizes of the screen. Each profile is a table of sizes (small, normal, large) in pixels
 * for a reference size of 320 pixels: the primary one for text, the secondary one for titles and
 * bars. The large tables are for large screens of low density. applyReferenceSize scales the
 * active tables to the screen's reference size (its shorter side).
 */
public class ScreenProfile {

	public static int[] primaryNormal = { 12, 14, 18 };

	public static int[] primaryLarge = { 14, 16, 22 };

	public static int[] secondaryNormal = { 14, 16, 20 };

	public static int[] secondaryLarge = { 16, 20, 24 };

	public static int[] primaryActive = primaryNormal;

	public static int[] secondaryActive = secondaryNormal;

	/** The shorter side of the screen (or its height for large screens); 320 until one is set. */
	public static int referenceSize = 320;

	public static void applyReferenceSize(int size) {
		// Zero or negative sizes are ignored, and the previous reference size is kept.
		if (size > 0) {
			referenceSize = size;
		}
	}

	/** The normal text size, in pixels, for the screen. */
	static int textSize() {
		// For example, an entry of 14 and a reference size of 480 give 14 * 480 / 320 = 21.
		// Integer division rounds down, so 500 gives 21 as well.
		return primaryActive[1] * referenceSize / 320;
	}
}
