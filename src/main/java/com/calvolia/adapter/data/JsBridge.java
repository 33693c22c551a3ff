/*
 * invoke looks up no certificate itself: it calls the getter named by the third element on the
 * fourth element through AppContextHelper.invokeMethod and returns the result as text.
 */
package com.calvolia.adapter.data;

/**
 * Named calls from native code: invoke answers "getPfxProperty"; evaluate returns null for every
 * hash, and clear does nothing.
 */
public class JsBridge {

	public static String evaluate(String hash) {
		return null;
	}

	/**
	 * "getPfxProperty" {path, alias, name, certificate}: the certificate's property of that name
	 * (its getter without "get": SubjectDN, SerialNumber, NotAfter, ...) as text, or null.
	 */
	public static Object invoke(String name, Object arg) {
		if (!"getPfxProperty".equals(name)) {
			return null;
		}
		// arg must be an Object[] with at least four elements; with the name "SerialNumber", this
		// calls getSerialNumber on element 3.
		Object value = com.calvolia.adapter.AppContextHelper.invokeMethod(((Object[]) arg)[3], "get" + ((Object[]) arg)[2], null, null);
		return value == null ? null : value.toString();
	}

	public static void clear() {
	}
}
