package com.calvolia.adapter.data;

/**
 * Temporary data kept for one run of the runtime. Nothing is stored in it yet; clear is called
 * when the runtime shuts down.
 */
public class TempStore {

	public static void clear() {
	}
}
