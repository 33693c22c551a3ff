/*
 * Static helpers. Two of them map position text onto a BoxElement's left and top through
 * UIComponent.parseSize. The third drains an InputStream into a UTF-8 string.
 */
package com.calvolia.binary;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Text helpers of the page model: box positions given as text, and whole streams read as text.
 */
public class TextUtil {

	/** Sets box.left from "12", "12px" or a percentage of the parent's width; unreadable text keeps it. */
	public static void parseLeft(BoxElement box, String value) {
		// Without a parent the percentage base is 0, so "50%" yields 0, while plain pixel values
		// still apply.
		box.left = UIComponent.parseSize(value, box.parent != null ? box.parent.width : 0, box.left);
	}

	/** Sets box.top from "12", "12px" or a percentage of the parent's height; unreadable text keeps it. */
	public static void parseTop(BoxElement box, String value) {
		box.top = UIComponent.parseSize(value, box.parent != null ? box.parent.height : 0, box.top);
	}

	/** Reads the stream to its end as UTF-8 text; a null stream gives null. */
	public static String readString(InputStream in) throws IOException {
		if (in == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Reads in 4096-byte chunks until read reports no more data; the stream is left open for
		// the caller.
		while ((n = in.read(buffer)) > 0) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), "UTF-8");
	}
}
