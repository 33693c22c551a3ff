/*
 * Closes streams in cleanup paths, where a failure to close is only printed and never thrown.
 */
package com.calvolia.util;

import java.io.Closeable;
import java.io.IOException;

public class StreamUtil {

	/**
	 * Closes a stream, ignoring null and any failure to close.
	 */
	public static void closeQuietly(Closeable stream) {
		if (stream == null) {
			return;
		}
		try {
			stream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
