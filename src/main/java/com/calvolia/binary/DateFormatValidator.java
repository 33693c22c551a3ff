/*
 * Checks whether a string works as a SimpleDateFormat pattern by formatting the current time with
 * it; null, empty or rejected patterns give false.
 */
package com.calvolia.binary;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Checks date format patterns.
 */
public class DateFormatValidator {

	/** A non-empty SimpleDateFormat pattern that formats a date. */
	public static boolean isValid(final String format) {
		if (format == null || format.length() == 0) {
			return false;
		}
		try {
			// Building the formatter throws IllegalArgumentException for a bad pattern, so
			// reaching the next line means it passed.
			new SimpleDateFormat(format).format(new Date());
			return true;
		} catch (final IllegalArgumentException e) {
			return false;
		}
	}
}
