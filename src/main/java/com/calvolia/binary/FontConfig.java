package com.calvolia.binary;

import android.graphics.Typeface;

/**
 * The typefaces text is drawn with: the one a script chose, and the app's default.
 */
public class FontConfig {

	/** Chosen by the app's script (font_family); null until then. */
	public static Typeface typeface;

	/** The app's default from its settings; null for the system font. */
	public static Typeface defaultTypeface;
}
