package com.calvolia.app;

import com.calvolia.core.AppInfo;
import com.calvolia.display.DisplayConfig;
import com.calvolia.display.LanguageStore;

import java.io.File;
import java.util.Collection;

/**
 * Finds the files of the app being run and holds its config.
 */
public class ResourceManager {
	/** Null until ensureLoaded runs. */
	public static AppConfig appConfig = null;
	/** A second app folder whose assets stand in for missing ones; null for none. */
	public static String altAppDir = null;
	/** The font families an app may choose. */
	public static Collection availableFonts = null;

	/**
	 * Fills in the config of the app named by AppInfo.appId the first time it is asked for.
	 */
	public static synchronized void ensureLoaded() {
		if (appConfig != null) {
			return;
		}
		AppConfig config = AppConfig.instance;
		config.appId = AppInfo.appId;
		config.appKey = AppInfo.appId;
		config.appName = AppInfo.appId;
		config.storageMode = getAppPath(AppInfo.appId).startsWith("apps/") ? 0 : 1;
		AppConfig.dataRoot = DisplayConfig.appDirName + "data/apps/" + AppInfo.appId + "/";
		AppConfig.storePath = DisplayConfig.appDirName + "data/";
		availableFonts = LanguageStore.fontPaths.keySet();
		appConfig = config;
	}

	/**
	 * The app's folder: the unpacked one under DisplayConfig.pathSuffix when it exists, otherwise
	 * the packaged one under assets/apps/.
	 */
	public static String getAppPath(String appId) {
		if (new File(DisplayConfig.pathSuffix + appId).isDirectory()) {
			return DisplayConfig.pathSuffix + appId + "/";
		}
		return "apps/" + appId + "/";
	}

	/**
	 * True when the app's compiled-script cache is there to be used. A later phase also checks
	 * that it matches the app's version; flag is not used yet.
	 */
	public static boolean checkAppCache(String appId, boolean flag) {
		return new File(DisplayConfig.cacheRoot + appId + "/" + DisplayConfig.cacheDir).isDirectory();
	}

	/**
	 * A value from the app's config. A later phase reads the app's config file; until then no
	 * value is set and this gives null.
	 */
	public static String getConfigValue(String key) {
		return null;
	}
}
