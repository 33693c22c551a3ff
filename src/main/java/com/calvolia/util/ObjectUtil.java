/*
 * Null-tolerant helpers for strings, paths and numbers, plus one process-wide queue of deferred
 * Runnables: post appends to it and runPending drains it in order on whichever thread calls it.
 */
package com.calvolia.util;

import java.text.DecimalFormatSymbols;
import java.util.Vector;

/**
 * Small static helpers over strings and objects; none of them throws on a null argument.
 */
public class ObjectUtil {

	/** Work posted while a script runs; runPending runs it afterwards. */
	private static final Vector pending = new Vector();

	/**
	 * True for null and for an empty string.
	 */
	public static boolean isEmpty(Object value) {
		return value == null || (value instanceof String && ((String) value).length() == 0);
	}

	public static boolean isNull(Object value) {
		return value == null;
	}

	/**
	 * Null-safe equals: two nulls are equal.
	 */
	public static boolean isEqual(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Compares two texts ignoring case; null equals only null.
	 */
	public static boolean textEquals(String a, String b) {
		return a == null ? b == null : a.equalsIgnoreCase(b);
	}

	public static boolean startsWith(String text, String prefix) {
		return text != null && prefix != null && text.startsWith(prefix);
	}

	public static boolean endsWith(String text, String suffix) {
		return text != null && suffix != null && text.endsWith(suffix);
	}

	/**
	 * Parses a decimal int; null, empty or malformed text gives defaultValue.
	 */
	public static int parseInt(String text, int defaultValue) {
		if (isEmpty(text)) {
			return defaultValue;
		}
		try {
			// The text is trimmed first, so " 42 " gives 42. Text beyond the int range also throws
			// NumberFormatException and falls back to defaultValue.
			return Integer.parseInt(text.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * True for digits with an optional sign and an optional decimal part, e.g. "12", "-3.5".
	 */
	public static boolean isNumber(String text) {
		// matches needs the whole string to fit, so "1e5", ".5" and "1." are all rejected.
		return text != null && text.matches("[+-]?\\d+(\\.\\d+)?");
	}

	/**
	 * Turns a number written by DecimalFormat in the default locale back into plain digits that
	 * Double.parseDouble reads: grouping separators and spaces are dropped and the decimal
	 * separator becomes '.'.
	 */
	public static String normalizeNumber(String text) {
		if (text == null) {
			return null;
		}
		// The symbols come from the default locale at call time. With grouping ',' and decimal
		// '.', "1,234.5" gives "1234.5". With grouping '.' and decimal ',', "1.234,5" gives the
		// same.
		DecimalFormatSymbols symbols = DecimalFormatSymbols.getInstance();
		char grouping = symbols.getGroupingSeparator();
		char decimal = symbols.getDecimalSeparator();
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == grouping || Character.isSpaceChar(c)) {
				continue;
			}
			sb.append(c == decimal ? '.' : c);
		}
		return sb.toString();
	}

	/**
	 * Replaces each "{i}" in pattern with args[i], e.g. format("Left {0}", {"Mail"}) gives
	 * "Left Mail". A null pattern gives null.
	 */
	public static String format(String pattern, String[] args) {
		if (pattern == null || args == null) {
			return pattern;
		}
		String result = pattern;
		for (int i = 0; i < args.length; i++) {
			// Placeholders are replaced in index order, so a value inserted for {0} that contains
			// "{1}" is replaced again on the next pass. A null element becomes "null".
			result = result.replace("{" + i + "}", String.valueOf(args[i]));
		}
		return result;
	}

	/**
	 * Splits on every occurrence of the literal separator, keeping empty pieces:
	 * split("res:a.png", ":") gives {"res", "a.png"}.
	 */
	public static String[] split(String text, String separator) {
		if (text == null) {
			// Null text gives an empty array, while "" gives {""}.
			return new String[0];
		}
		Vector parts = new Vector();
		int start = 0;
		int index;
		while ((index = text.indexOf(separator, start)) >= 0) {
			parts.addElement(text.substring(start, index));
			// The search resumes after the separator, so "a::b" with ":" gives {"a", "", "b"}, and
			// a trailing separator adds a final empty piece.
			start = index + separator.length();
		}
		parts.addElement(text.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/**
	 * A url inside the app itself: one without a scheme such as "http://" or "file://".
	 */
	public static boolean isInternalUrl(String url) {
		return url != null && url.indexOf("://") < 0;
	}

	/**
	 * A usable file path: not empty and absolute.
	 */
	public static boolean isValidPath(String path) {
		return !isEmpty(path) && path.startsWith("/");
	}

	/**
	 * Resolves name against the folder of base: ("a/b/page.xml", "js/x.js") gives "a/b/js/x.js".
	 * A leading "./" is dropped and each leading "../" climbs one folder. A name that is absolute
	 * or has a scheme is returned as it is.
	 */
	public static String resolvePath(String base, String name) {
		if (base == null || name == null || name.startsWith("/") || name.indexOf(":") > 0) {
			return name;
		}
		// This keeps base up to and including its last '/'. A base with no '/' gives an empty dir,
		// so name comes back unchanged apart from a dropped "./".
		String dir = base.substring(0, base.lastIndexOf('/') + 1);
		if (name.startsWith("./")) {
			name = name.substring(2);
		}
		// The loop stops once dir is empty and leaves any remaining "../" in name. For example,
		// ("a/b/p.xml", "../../../x") climbs "a/b/" to "a/" to "" and gives "../x".
		while (name.startsWith("../") && dir.length() > 0) {
			dir = dir.substring(0, dir.lastIndexOf('/', dir.length() - 2) + 1);
			name = name.substring(3);
		}
		return dir + name;
	}

	/**
	 * Queues work to run after the current script finishes.
	 */
	public static void post(Runnable task) {
		pending.addElement(task);
	}

	/**
	 * Runs the queued work in order, including work queued while it runs.
	 */
	public static void runPending() {
		while (!pending.isEmpty()) {
			// Removing from the front before running keeps FIFO order and lets a task post more
			// work, which this same loop then runs. A task that throws leaves the rest still
			// queued.
			Runnable task = (Runnable) pending.remove(0);
			task.run();
		}
	}
}
