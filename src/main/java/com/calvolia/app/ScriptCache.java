package com.calvolia.app;

import java.util.HashMap;
import java.util.Map;

/**
 * The compiled-script cache of the running app: script key -> cache file name.
 */
public class ScriptCache {
	private static final Map<String, String> entries = new HashMap<String, String>();

	public static Map<String, String> getEntries() {
		return entries;
	}
}
