/*
 * Holds one static, writable date pattern shared app-wide, defaulting to year-month-day with
 * hyphens.
 */
package com.calvolia.binary;

/**
 * The date format date fields show.
 */
public class DateTimeConfig {

	public static String dateFormat = "yyyy-MM-dd";
}
