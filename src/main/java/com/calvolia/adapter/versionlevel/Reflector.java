/*
 * Every lookup goes through field, which finds a public field, inherited ones included, with
 * Class.getField. It reads the field statically when source is a Class and on the instance
 * otherwise, and any Throwable becomes null. readInt and read turn that null into defaults.
 * convert, unwrap and isValid handle boxed numbers and references.
 */
package com.calvolia.adapter.versionlevel;

import java.lang.ref.Reference;
import java.lang.reflect.Field;

/**
 * Reads public fields by name, so code can use members that exist only on some platform levels.
 * A Class source reads its static fields; a null source always misses.
 */
public class Reflector {

	/**
	 * The int value of the public field key of source, or 0 when it is missing.
	 */
	public static int readInt(Object source, String key) {
		return readInt(source, key, null, 0);
	}

	/**
	 * Tries key, then fallback.
	 */
	public static int readInt(Object source, String key, String fallback) {
		return readInt(source, key, fallback, 0);
	}

	/**
	 * Tries key, then fallback; defaultValue when neither is an int field of source.
	 */
	public static int readInt(Object source, String key, String fallback, int defaultValue) {
		Object value = field(source, key);
		// The fallback is tried when key is missing or does not hold an Integer. Example: key
		// holding a String and fallback holding 5 gives 5.
		if (!(value instanceof Integer) && fallback != null) {
			value = field(source, fallback);
		}
		// Only Integer counts: a long or short field yields defaultValue.
		return value instanceof Integer ? ((Integer) value).intValue() : defaultValue;
	}

	/**
	 * The value of the public field key of source, or defaultValue boxed when it is missing.
	 */
	public static Object read(Object source, String key, int defaultValue) {
		Object value = field(source, key);
		// A field that exists but holds null cannot be told apart from a missing one here.
		return value != null ? value : Integer.valueOf(defaultValue);
	}

	/**
	 * The class of that name, or null.
	 */
	public static Object lookup(String name) {
		try {
			// Throwable is caught, so both a missing class and a failing static initializer give
			// null.
			return Class.forName(name);
		} catch (Throwable e) {
			return null;
		}
	}

	public static Object defaultValue() {
		return null;
	}

	/**
	 * Numbers become Integer; anything else is returned as it is.
	 */
	public static Object convert(Object value) {
		// Narrowed with intValue: 3.9 becomes 3, and longs beyond the int range wrap.
		return value instanceof Number ? Integer.valueOf(((Number) value).intValue()) : value;
	}

	/**
	 * The referent of a java.lang.ref.Reference, or source itself.
	 */
	public static Object unwrap(Object source) {
		// A cleared reference gives null, which isValid reports as false.
		return source instanceof Reference ? ((Reference) source).get() : source;
	}

	public static boolean isValid(Object candidate) {
		return unwrap(candidate) != null;
	}

	private static Object field(Object source, String key) {
		if (source == null || key == null) {
			return null;
		}
		try {
			// A Class source reads its own static fields, not those of java.lang.Class.
			Class cls = source instanceof Class ? (Class) source : source.getClass();
			Field field = cls.getField(key);
			// Field.get ignores the receiver for static fields, so a static field read through an
			// instance also works.
			return field.get(source instanceof Class ? null : source);
		} catch (Throwable e) {
			return null;
		}
	}
}
