/*
 * Has no fields, so clear can be called at any time and any number of times.
 */
package com.calvolia.adapter.data;

/**
 * Temporary data of one run of the runtime. It holds nothing; clear, called when the runtime
 * shuts down, does nothing.
 */
public class TempStore {

	public static void clear() {
	}
}
