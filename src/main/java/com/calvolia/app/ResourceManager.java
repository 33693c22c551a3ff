/*
 * ensureLoaded is the entry point: it fills the shared AppConfig.instance from config.xml and
 * publishes it through appConfig, which the other methods read. getAppPath chooses between the
 * unpacked and the packaged folder. openAppFile and getConfigValue reuse AppConfig.openStream,
 * with a storage mode taken from that path.
 */
package com.calvolia.app;

import com.calvolia.adapter.AppContextHelper;
import com.calvolia.core.AppInfo;
import com.calvolia.display.DisplayConfig;
import com.calvolia.display.LanguageStore;
import com.calvolia.util.ObjectUtil;
import com.calvolia.util.XmlUtil;

import java.io.File;
import java.io.InputStream;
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
		// A config loaded for a different app id does not count, so changing AppInfo.appId makes
		// the next call reload.
		if (appConfig != null && ObjectUtil.isEqual(appConfig.appId, AppInfo.appId)) {
			return;
		}
		// The same AppConfig.instance object is refilled on every reload, so anyone holding it
		// sees the new values.
		AppConfig config = AppConfig.instance;
		config.appId = AppInfo.appId;
		config.appKey = AppInfo.appId;
		// The mode follows the folder getAppPath finds: a packaged "apps/" path gives 0 and an
		// unpacked one gives 1.
		config.storageMode = getAppPath(AppInfo.appId).startsWith("apps/") ? 0 : 1;
		// the app's name and version come from config.xml in its folder
		InputStream in = config.openStream(getAppPath(AppInfo.appId) + "config.xml");
		// root stays null when config.xml cannot be opened, and that null is passed to every
		// XmlUtil read below.
		Object root = in == null ? null : XmlUtil.parseXml(in);
		config.appName = XmlUtil.getAttributeOrDefault(root, "appname", AppInfo.appId);
		config.version = XmlUtil.getAttributeOrDefault(root, "appver", "");
		// legacyMode="true" in config.xml turns on event reporting (PrefsHandler)
		com.calvolia.adapter.PlatformInfo.legacyMode = "true".equals(XmlUtil.getAttribute(root, "legacyMode"));
		config.warnOnLeave = "true".equals(XmlUtil.getAttribute(root, "warnOnLeave"));
		config.menuDisabled = "true".equals(XmlUtil.getAttribute(root, "menuDisabled"));
		// the addresses of the app's upload, location and file servers
		com.calvolia.config.AppConstants.uploadFileAction = XmlUtil.getAttribute(root, "uploadUrl");
		config.locationUrl = XmlUtil.getAttribute(root, "locationUrl");
		config.serverUrl = XmlUtil.getAttribute(root, "serverUrl");
		// Example: appDirName "/x/" and app "demo" give dataRoot "/x/data/apps/demo/" and
		// storePath "/x/data/".
		AppConfig.dataRoot = DisplayConfig.appDirName + "data/apps/" + AppInfo.appId + "/";
		AppConfig.storePath = DisplayConfig.appDirName + "data/";
		availableFonts = LanguageStore.fontPaths.keySet();
		LanguageStore.loadLanguages();
		// Published last: if anything above throws, appConfig keeps its earlier value and the next
		// call tries again.
		appConfig = config;
	}

	/**
	 * The app's folder: the unpacked one under DisplayConfig.pathSuffix when it exists, otherwise
	 * the packaged one under assets/apps/.
	 */
	public static String getAppPath(String appId) {
		// The unpacked folder wins whenever it exists as a directory, even when a packaged copy is
		// also present.
		if (new File(DisplayConfig.pathSuffix + appId).isDirectory()) {
			return DisplayConfig.pathSuffix + appId + "/";
		}
		return "apps/" + appId + "/";
	}

	/**
	 * Opens a file of an app's folder (see getAppPath), the way AppConfig.openStream does for
	 * the app being run; null when it is missing.
	 */
	public static InputStream openAppFile(String appId, String name) {
		// A throwaway AppConfig leaves the shared instance's storageMode untouched while another
		// app's files are read.
		AppConfig config = new AppConfig();
		config.storageMode = getAppPath(appId).startsWith("apps/") ? 0 : 1;
		return config.openStream(getAppPath(appId) + name);
	}

	/**
	 * True when the app's compiled-script cache was made for the app's current version: the
	 * version stored at its last launch is the one in its config. flag is not used.
	 */
	public static boolean checkAppCache(String appId, boolean flag) {
		ensureLoaded();
		// Example: appver "2.1" in the config against a stored "2.0" gives false, and a missing
		// stored value also gives false.
		return appConfig.version.equals(AppContextHelper.getPrefStringValue(appId));
	}

	/**
	 * A value from the app's config: the attribute key of its config.xml, or null.
	 */
	public static String getConfigValue(String key) {
		// Each call opens and parses config.xml again. Before ensureLoaded, appConfig is null and
		// getAttribute is given a null root.
		InputStream in = appConfig == null ? null : appConfig.openStream(getAppPath(AppInfo.appId) + "config.xml");
		return XmlUtil.getAttribute(in == null ? null : XmlUtil.parseXml(in), key);
	}
}
