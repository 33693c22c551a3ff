/*
 * Rebuilds a full GIF byte stream by writing a signature and then everything left in the input. It
 * hands the bytes to BitmapFactory and keeps the resulting image as a drawable in frame. read's
 * return code and frame always agree: 0 with a drawable, 1 with null.
 */
package com.calvolia.binary;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes a GIF image. Only the first frame is decoded; it is kept in frame.
 */
public class GifDecoder {

	/** The first frame, or null when the image could not be decoded. */
	Drawable frame;

	/**
	 * Reads the image from a stream whose 6-byte signature ("GIF87a"/"GIF89a") has already been
	 * read; a standard signature is put back in front before decoding. Returns 0 when the image
	 * was decoded, 1 for a format error.
	 */
	public int read(final InputStream in) throws IOException {
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The same signature is written whichever of the two was read, so an 87a file is decoded
		// under a 89a header.
		out.write(new byte[] { 'G', 'I', 'F', '8', '9', 'a' });
		final byte[] buffer = new byte[4096];
		int count;
		// The whole remaining stream is read into memory until end of stream; the stream is left
		// open.
		while ((count = in.read(buffer)) != -1) {
			out.write(buffer, 0, count);
		}
		final byte[] bytes = out.toByteArray();
		final Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		// BitmapFactory returns null when it cannot decode the bytes, which is the only case
		// reported as 1.
		if (bitmap == null) {
			frame = null;
			return 1;
		}
		frame = new BitmapDrawable(bitmap);
		return 0;
	}
}
