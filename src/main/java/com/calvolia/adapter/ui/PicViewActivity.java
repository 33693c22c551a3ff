/*
 * Static fields carry the request in and the status out, since nothing is read from the intent.
 * onCreate takes the first source that is available, in priority order, and sets shown and, when a
 * picture decodes, loaded. picUris, picNames, picIds, picEditable and picSelection are not read
 * here, and this class only ever sets its flags to true.
 */
package com.calvolia.adapter.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Picture viewer. Its data arrives in static fields set before it starts (see
 * AppContextHelper.openPicViewer). It shows picBitmap, else picBytes, else the first file of
 * picPaths. It does not edit or select pictures: picEditable and picSelection are kept as the
 * opener set them, and dirty and saved stay false.
 */
public class PicViewActivity extends Activity {
	public static String[] picUris;
	public static String[] picNames;
	public static String[] picPaths;
	public static String[] picIds;
	public static byte[] picBytes;
	public static Bitmap picBitmap;
	public static boolean picEditable = false;
	public static boolean[] picSelection;
	/** Set by the opener once startActivity was called. */
	public static boolean picOpened = false;
	/** Set while the viewer has been shown since the last resume of the main activity. */
	public static boolean shown = false;
	/** Set when the viewer changed a picture, so the page is refreshed on return. */
	public static boolean dirty = false;
	/** Set once a picture was shown. */
	public static boolean loaded = false;
	public static boolean saved = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before any decoding, so it is true even when no picture can be shown.
		shown = true;
		ImageView imageView = new ImageView(this);
		setContentView(imageView);
		Bitmap bitmap = picBitmap;
		if (bitmap == null && picBytes != null) {
			// Bytes that are not an image decode to null, and the next source is tried.
			bitmap = BitmapFactory.decodeByteArray(picBytes, 0, picBytes.length);
		}
		if (bitmap == null && picPaths != null && picPaths.length > 0) {
			// Only the first path is shown; the rest of picPaths is ignored.
			bitmap = BitmapFactory.decodeFile(picPaths[0]);
		}
		// With no source that decodes, the ImageView stays empty and loaded keeps its earlier
		// value.
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			loaded = true;
		}
	}
}
