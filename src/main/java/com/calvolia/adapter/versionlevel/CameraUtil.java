/*
 * Static helpers with shared state: param and outputUri persist until init resets them. The two
 * prepare methods both use the system display metrics, so drawables and bitmaps end up with
 * matching densities.
 */
package com.calvolia.adapter.versionlevel;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;

import java.util.List;

/**
 * Camera and image helpers that depend on the platform level.
 */
public class CameraUtil {
	/** The camera parameter last asked for by a script, or null. */
	public static String param = null;
	/** Where a captured picture is looked at; null until a capture names it. */
	public static Uri outputUri = null;

	public static void setParam(String value) {
		param = value;
	}

	/**
	 * Forgets the parameter and the output of an earlier capture.
	 */
	public static void init() {
		param = null;
		outputUri = null;
	}

	/**
	 * The supported preview sizes, as Camera.Size elements.
	 */
	public static List getSizes(Camera.Parameters parameters) {
		// Returns the platform list as it is, untyped; callers cast its elements to Camera.Size.
		return parameters.getSupportedPreviewSizes();
	}

	/**
	 * Image assets already come in the screen's size tier, so they are drawn one image pixel per
	 * screen pixel: the drawable targets the screen density ...
	 */
	public static void prepareDrawable(BitmapDrawable drawable) {
		// Resources.getSystem() supplies display metrics without needing an app Context.
		drawable.setTargetDensity(Resources.getSystem().getDisplayMetrics());
	}

	/**
	 * ... and the bitmap is marked with that same density.
	 */
	public static void prepareBitmap(Bitmap bitmap) {
		if (bitmap != null) {
			// Example: on a 320 dpi screen the bitmap is marked 320, so drawing it on that screen
			// does not scale it.
			bitmap.setDensity(Resources.getSystem().getDisplayMetrics().densityDpi);
		}
	}
}
