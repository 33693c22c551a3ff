package com.calvolia.adapter;

import com.calvolia.event.ActionCallback;
import com.script.engine.runtime.ScriptFunction;

/**
 * Fetches an app package (.mscp) for the script's shell call and installs it, then hands the
 * script function to the callback. The download is not written yet, so nothing happens.
 */
public class PackageReceiver {

	public static void loadPackage(ActionCallback callback, ScriptFunction function, String path, boolean offline) {
		AdapterLog.log("PackageReceiver", "package " + path + " not loaded");
	}
}
