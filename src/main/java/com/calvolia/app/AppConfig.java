/*
 * A single shared instance carries the running app's settings. storageMode decides both where
 * getScriptRoot points and how openStream opens a path, so the two always agree. ResourceManager,
 * in the same package, writes most fields, including the package-private menuDisabled.
 */
package com.calvolia.app;

import com.calvolia.adapter.AppContextHelper;
import com.calvolia.core.AppInfo;
import com.calvolia.display.DisplayConfig;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The settings of the app being run: its names, where its files are read from, its menu and
 * layout choices. ResourceManager.ensureLoaded fills it in.
 */
public class AppConfig {
	/** The config of the app being run. */
	public static AppConfig instance = new AppConfig();
	/** The app's data folder; script paths "jsdata:x" name files in it. */
	public static String dataRoot;
	/** The folder of the runtime's data store (it holds the compiled-script table). */
	public static String storePath;

	/**
	 * Set from AppInfo.appId by ensureLoaded, which reloads whenever the two differ.
	 */
	public String appId;
	/** The key the app's preferences are saved under. */
	public String appKey;
	public String appName;
	/** The app's version (config.xml); stored at each launch to tell an update from a new install. */
	public String version = "";
	/** Warn with a toast when the user leaves the app for another one. */
	public boolean warnOnLeave = false;
	/** 0: the app's files are packaged assets; any other value: they are unpacked on storage. */
	public int storageMode = 0;
	/** The config key of the password saved XML is encrypted with. */
	public String cryptKey = "cryptKey";
	/** Asset paths are retried with these parts replaced by ResourceManager.altAppDir. */
	public String altPrefix = "";
	public String altSuffix = "";
	/** The app's location server (config.xml locationUrl): positions are posted to it. */
	public String locationUrl;
	/** The app's file server (config.xml serverUrl): attachment urls are relative to it. */
	public String serverUrl;
	/** The page the main layout shows. */
	public String mainLayout;

	private String wordBreak = "normal";
	boolean menuDisabled = false;
	private boolean customApp = false;

	/**
	 * The folder the app's scripts are read from: under assets/apps/ or under the unpacked apps
	 * folder, by storageMode.
	 */
	public String getScriptRoot() {
		// Example: with appDir "demo", mode 0 gives "apps/demo/" and any other mode gives
		// DisplayConfig.pathSuffix followed by "demo/".
		return storageMode == 0 ? "apps/" + AppInfo.appDir + "/" : DisplayConfig.pathSuffix + AppInfo.appDir + "/";
	}

	/**
	 * Opens an app file the way getScriptRoot names it; null when it is missing.
	 */
	public InputStream openStream(String path) {
		if (storageMode == 0) {
			// In mode 0 the path goes to AppContextHelper.openResource as a packaged resource; any
			// other mode treats it as a file path.
			return AppContextHelper.openResource(path);
		}
		try {
			// FileNotFoundException is an IOException, so a missing file gives null rather than a
			// throw.
			return new FileInputStream(path);
		} catch (IOException e) {
			return null;
		}
	}

	public boolean isMenuDisabled() {
		return menuDisabled;
	}

	/**
	 * True when the app brings its own menu instead of the runtime's.
	 */
	public boolean hasCustomApp() {
		return customApp;
	}

	/**
	 * The word-break mode is kept as a String but returned typed as Object.
	 */
	public Object getWordBreak() {
		return wordBreak;
	}

	public void setWordBreak(String wordBreak) {
		this.wordBreak = wordBreak;
	}
}
