package com.calvolia.adapter.data;

/**
 * Calls from native code into named script-side functions (for example "getPfxProperty"). No
 * function is bound yet: evaluate and invoke return null.
 */
public class JsBridge {

	public static String evaluate(String hash) {
		return null;
	}

	public static Object invoke(String name, Object arg) {
		return null;
	}

	public static void clear() {
	}
}
