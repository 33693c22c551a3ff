/*
 * Holds the display size in two static fields, which stay 0 until setScreenSize is first called.
 */
package com.calvolia.adapter;

/**
 * The full display size in pixels, as the page switcher measured it.
 */
public class ScreenMetrics {
	public static int width = 0;
	public static int height = 0;

	public static void setScreenSize(int w, int h) {
		width = w;
		height = h;
	}
}
