/*
 * Keeps dialog colour texts set through the setters and turns them into ARGB colours only when
 * apply is called. Each colour keeps its current value when its text is unset, empty or not a
 * colour Color.parseColor accepts, so apply can be called repeatedly without losing valid earlier
 * colours.
 */
package com.calvolia.binary;

import android.graphics.Color;

/**
 * The colours of the app's own dialogs: head, text (font), body and foot. The set* calls keep
 * the given values; apply turns each one that is a valid colour into the colour in use.
 */
public class CustomDialogStyle {

	private static String head;

	private static String font;

	private static String body;

	private static String foot;

	public static int headColor = 0xFF3A6EA5;

	public static int fontColor = 0xFF000000;

	public static int bodyColor = 0xFFFFFFFF;

	public static int footColor = 0xFFE0E0E0;

	public static void setHead(final String value) {
		head = value;
	}

	public static void setFont(final String value) {
		font = value;
	}

	public static void setBody(final String value) {
		body = value;
	}

	public static void setFoot(final String value) {
		foot = value;
	}

	public static void apply() {
		// Each parse falls back to the colour in use, so a failed text leaves that colour
		// unchanged.
		headColor = parse(head, headColor);
		fontColor = parse(font, fontColor);
		bodyColor = parse(body, bodyColor);
		footColor = parse(foot, footColor);
	}

	private static int parse(final String value, final int fallback) {
		if (value == null || value.length() == 0) {
			return fallback;
		}
		try {
			// Color.parseColor takes forms such as "#RRGGBB" or "#AARRGGBB" and some colour names;
			// "#FF0000" gives 0xFFFF0000, and other text throws the exception caught below.
			return Color.parseColor(value.trim());
		} catch (final IllegalArgumentException e) {
			return fallback;
		}
	}
}
