/*
 * String helpers for paths; displayNameOf names the files that are downloaded and saved.
 */
package com.calvolia.binary;

/**
 * Path helpers.
 */
public class PathUtil {

	/** The part of the path after its last '/' (the whole path when it has none). */
	public static String displayNameOf(final String path) {
		if (path == null) {
			return null;
		}
		// With no '/', lastIndexOf gives -1 and substring(0) returns the whole path; a trailing
		// '/' gives "".
		return path.substring(path.lastIndexOf('/') + 1);
	}
}
