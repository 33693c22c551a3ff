/*
 * Installs .mscp packages by unzipping them into DisplayConfig.pathSuffix, under a folder named
 * after the file, and downloads remote packages first. loadPackage picks the thread from the path:
 * a local path is installed on the calling thread, and an http or https URL on a new one. In both
 * cases the callback gets the script function after the attempt, whether or not the install
 * succeeded.
 */
package com.calvolia.adapter;

import com.calvolia.adapter.io.FileUtil;
import com.calvolia.config.AppConstants;
import com.calvolia.display.DisplayConfig;
import com.calvolia.event.ActionCallback;
import com.script.engine.runtime.ScriptFunction;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Fetches an app package (.mscp) for the script's shell call and installs it, then hands the
 * script function to the callback.
 */
public class PackageReceiver {

	/**
	 * Installs the package at path; an http(s) path is first fetched, on a thread of its own, into
	 * AppConstants.downloadPath as its last part plus ".mscp". The callback is then called with the
	 * function. offline is not used.
	 */
	public static void loadPackage(final ActionCallback callback, final ScriptFunction function, final String path, boolean offline) {
		if (!path.startsWith("http://") && !path.startsWith("https://")) {
			install(path);
			if (callback != null) {
				callback.call(function);
			}
			return;
		}
		new Thread() {
			public void run() {
				String name = path.substring(path.lastIndexOf('/') + 1);
				String file = AppConstants.downloadPath + (name.endsWith(".mscp") ? name : name + ".mscp");
				try {
					InputStream in = new URL(path).openStream();
					try {
						FileUtil.copyStream(in, file);
					} finally {
						in.close();
					}
					install(file);
				} catch (IOException e) {
					// A failed download or install is only logged; the callback below still runs.
					AdapterLog.logError("PackageReceiver", e);
				}
				if (callback != null) {
					callback.call(function);
				}
			}
		}.start();
	}

	/**
	 * Unpacks a .mscp package (a zip of an app's folder) into DisplayConfig.pathSuffix, in the
	 * folder named after the package. Returns that app id, or null when path is no package file.
	 */
	public static String install(String path) {
		File file = FileUtil.toFile(path);
		// Both conditions must hold: the name ends in .mscp and the file exists as a regular file.
		if (!path.endsWith(".mscp") || !file.isFile()) {
			return null;
		}
		// The app id is the file name without .mscp: "shop.mscp" gives "shop".
		String appId = file.getName().substring(0, file.getName().length() - ".mscp".length());
		try {
			ZipInputStream zip = new ZipInputStream(new FileInputStream(file));
			try {
				for (ZipEntry entry; (entry = zip.getNextEntry()) != null;) {
					// Only file entries are copied, each to pathSuffix + appId + "/" + its path
					// inside the zip.
					if (!entry.isDirectory()) {
						// A ZipInputStream read stops at the end of the current entry, so each
						// call copies the bytes of one entry.
						FileUtil.copyStream(zip, DisplayConfig.pathSuffix + appId + "/" + entry.getName());
					}
				}
			} finally {
				zip.close();
			}
			return appId;
		} catch (IOException e) {
			AdapterLog.logError("PackageReceiver", e);
			return null;
		}
	}
}
