/*
 * Holds the toolkit's shared colours as static fields that other code reads when painting.
 */
package com.calvolia.binary;

/**
 * The toolkit's colours, as ARGB ints.
 */
public class Colors {

	/**
	 * The fields are not final, so they can be reassigned at run time; each default has alpha FF,
	 * fully opaque.
	 */
	public static int pageBackground = 0xFFFFFFFF;

	public static int labelColor = 0xFF333333;

	public static int countColor = 0xFFE05A00;

	public static int listBackground = 0xFFF2F2F2;

	public static int buttonColor = 0xFFDDDDDD;

	public static int buttonText = 0xFF222222;

	public static int focusColor = 0xFFFFC864;

	public static int lineColor = 0xFFBBBBBB;
}
