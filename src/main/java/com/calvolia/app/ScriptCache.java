/*
 * A static map shared by all callers. load clears it and refills it from the data store for one
 * app, and getEntries hands out that live map, so callers see every later load.
 */
package com.calvolia.app;

import com.calvolia.adapter.data.DataStore;
import com.calvolia.display.DisplayConfig;

import java.io.File;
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

	/** Reads the app's entries back from the MSC_JS_FILECACHE table, those whose file is still there. */
	public static void load(String appId) {
		entries.clear();
		for (String[] f : DataStore.getAll("MSC_JS_FILECACHE")) {
			// A row counts when it has at least three columns, the first is the app id and the
			// cache file exists under cacheRoot/appId/cacheDir. Column 1 becomes the key and
			// column 2 the file name.
			if (f.length > 2 && appId.equals(f[0]) && new File(DisplayConfig.cacheRoot + appId + "/" + DisplayConfig.cacheDir + f[2]).isFile()) {
				entries.put(f[1], f[2]);
			}
		}
	}
}
