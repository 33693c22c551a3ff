/*
 * getInstance creates the one shared instance lazily under the class lock, so concurrent first
 * calls all get the same object.
 */
package com.calvolia.adapter.data;

/**
 * The runtime's shared cache, released when the runtime shuts down. It holds nothing, so release
 * does nothing.
 */
public class CacheManager {
	private static CacheManager instance;

	public static synchronized CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}

	public void release() {
	}
}
