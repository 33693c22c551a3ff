/*
 * Every getFont call builds a new Paint. The style bits choose bold and italic on defaultTypeface,
 * underline is set on the Paint itself, and the size code is turned into sp by sizeInSp and
 * multiplied by the system scaledDensity. setDefaultTypeface affects only fonts made afterwards;
 * Paints made earlier keep their typeface. The menu size methods read DisplayConfig and MscMain
 * and ignore the type they are given.
 */
package com.calvolia.adapter.ui;

import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.Typeface;

import com.calvolia.display.DisplayConfig;
import com.calvolia.mscapp.MscMain;

import java.util.HashMap;
import java.util.Map;

/**
 * Fonts, typefaces and menu metrics for the UI engine. A font is an android.graphics.Paint set up
 * with the default typeface, a style and a text size. Size codes run 4 < 8 < 0 < 16 < 20 (tiny,
 * small, medium, large, extra large); any other value is taken as a size in sp. Works before any
 * Activity exists, since DisplayConfig asks for fonts when it loads.
 */
public class MenuHelper {
	/** Size code of the default font. */
	public static int fontSize = 0;
	/**
	 * paddingX and paddingY are not used by the methods here.
	 */
	public static int paddingX = 9;
	public static int paddingY = 9;
	/** Typefaces by family name; a family that failed to load maps to null. */
	public static Map typefaces = new HashMap();
	/**
	 * Never null, because setDefaultTypeface replaces null with Typeface.DEFAULT.
	 */
	private static Typeface defaultTypeface = Typeface.DEFAULT;

	/**
	 * style uses DisplayConfig.parseFontStyle's bits: 1 bold, 2 italic, 4 underline. face is
	 * not used: every font takes the default typeface.
	 */
	public static Paint getFont(int face, int style, int size) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// Style 3 gives BOLD_ITALIC and style 5 gives bold with underline; bits above 4 are
		// ignored.
		int typefaceStyle = (style & 1) != 0 ? Typeface.BOLD : Typeface.NORMAL;
		if ((style & 2) != 0) {
			typefaceStyle |= Typeface.ITALIC;
		}
		paint.setTypeface(Typeface.create(defaultTypeface, typefaceStyle));
		paint.setUnderlineText((style & 4) != 0);
		// Size code 16 maps to 18 sp, so at a scaledDensity of 2.0 the text is 36 px.
		paint.setTextSize(sizeInSp(size) * Resources.getSystem().getDisplayMetrics().scaledDensity);
		return paint;
	}

	public static Paint getDefaultFont() {
		// fontSize is read at each call, so changing it affects later default fonts only.
		return getFont(0, 0, fontSize);
	}

	private static int sizeInSp(int size) {
		switch (size) {
		case 4:
			return 12;
		case 8:
			return 14;
		case 0:
			return 16;
		case 16:
			return 18;
		case 20:
			return 20;
		default:
			// Any other value is used as sp as it stands, e.g. 24 gives 24 sp; code 20 gives 20 sp
			// either way.
			return size;
		}
	}

	/**
	 * Line height of the font in pixels.
	 */
	public static int getHeight(Paint font) {
		return font.getFontMetricsInt(null);
	}

	/**
	 * Returns null when the file cannot be read as a font.
	 */
	public static Typeface createTypeface(String path) {
		try {
			// A missing or unreadable file throws here and becomes null, which can be passed to
			// setDefaultTypeface to fall back to the system default.
			return Typeface.createFromFile(path);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Fonts made after this call use the typeface; null restores the system default.
	 */
	public static void setDefaultTypeface(Typeface typeface) {
		defaultTypeface = typeface == null ? Typeface.DEFAULT : typeface;
	}

	/**
	 * Sets the typeface of the paint a control draws its text with; a null typeface or paint
	 * changes nothing.
	 */
	public static void applyTypeface(Typeface typeface, Paint textPaint) {
		if (typeface != null && textPaint != null) {
			textPaint.setTypeface(typeface);
		}
	}

	/**
	 * Width of a side menu: 80 dp-scaled pixels whatever its type.
	 */
	public static int menuWidth(int menuType) {
		// With a densityScale of 2 the width is 160 px.
		return 80 * DisplayConfig.densityScale;
	}

	/**
	 * Height of a top menu: one toolbar whatever its type.
	 */
	public static int menuHeight(int menuType) {
		return DisplayConfig.toolbarHeight;
	}

	/**
	 * Closes the options menu when one is open.
	 */
	public static void close() {
		if (MscMain.menu != null) {
			MscMain.menu.close();
		}
	}
}
