/*
 * Keeps a lazily created singleton holding the default music, plus a static reference to the
 * window on screen that setCurrentPage replaces.
 */
package com.calvolia.binary;

/**
 * State of the UI engine shared by the whole app: the window on screen, and the music played
 * from the cache by default.
 */
public class GlobalConfig {

	private static GlobalConfig instance;

	private static WindowView currentWindow;

	/** The music the music service plays when a cached play names none. */
	public Object defaultMusic;

	public static synchronized GlobalConfig getInstance() {
		// The method is synchronized, so two threads racing on first use cannot create two
		// instances.
		if (instance == null) {
			instance = new GlobalConfig();
		}
		return instance;
	}

	/** Makes the window the one on screen. */
	public static void setCurrentPage(WindowView page) {
		// This is static and separate from the singleton, so it works before getInstance is ever
		// called.
		currentWindow = page;
	}

	/** The window on screen; null before the first one. */
	public static WindowView getCurrentWindow() {
		return currentWindow;
	}
}
