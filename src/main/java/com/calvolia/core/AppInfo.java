package com.calvolia.core;

import com.calvolia.adapter.AppContextHelper;
import com.calvolia.app.ResourceManager;
import com.calvolia.bridge.MscBridge;
import com.calvolia.runtime.Dispatcher;
import com.calvolia.util.ObjectUtil;

/**
 * The core MscMain starts. It launches apps and, registered with MscBridge, answers the native
 * calls and the commands scripts send. Its static fields describe the app being run.
 */
public class AppInfo implements Dispatcher {
	public static String appId;
	/** The folder name of the app being run. */
	public static String appDir;
	/** No stored version was found for the app at start-up. */
	public static boolean isNewInstall = false;
	/** The name a stale script cache was moved aside to, or null. */
	public static String jsCacheName;
	/** The name the old runtime folder was moved aside to on a new install, or null. */
	public static String backupDirName;
	public static boolean fullScreen = false;
	/** Prefix of the preference that keeps the loading page an app chose. */
	public static String loadingPageKey = "LOADING_PAGE";

	private static AppInfo instance = null;

	/**
	 * Starts a run: a fresh core, and nothing moved aside yet.
	 */
	public static void init() {
		instance = new AppInfo();
		isNewInstall = false;
		jsCacheName = null;
		backupDirName = null;
	}

	/**
	 * Reads the runtime's settings from the preferences: "fullScreen" is "true" for a window
	 * without status bar.
	 */
	public static void loadSettings() {
		fullScreen = "true".equals(AppContextHelper.getPrefStringValue("fullScreen"));
	}

	public static synchronized AppInfo getInstance() {
		if (instance == null) {
			instance = new AppInfo();
		}
		return instance;
	}

	/**
	 * The first page shown: the loading page saved for the app under loadingPageKey, otherwise
	 * loading.xml in the app's folder. isUpdate is for a later phase.
	 */
	public static String getLoadingUrl(String appId, String appPath, boolean isUpdate) {
		String saved = AppContextHelper.getPrefStringValue(loadingPageKey + "_" + appId);
		return ObjectUtil.isEmpty(saved) ? appPath + "loading.xml" : saved;
	}

	/**
	 * Registers the core with MscBridge, which hands it the scripts' native calls and commands.
	 */
	public void start() {
		MscBridge.setHandler(this);
	}

	/**
	 * Makes appId the app being run and loads its config. Loading its pages (the first of urls,
	 * if given) is for a later phase.
	 */
	public void launch(String appId, String[] urls) {
		if (ObjectUtil.isEmpty(appId)) {
			return;
		}
		AppInfo.appId = appId;
		appDir = appId;
		ResourceManager.ensureLoaded();
	}

	/**
	 * The activity was started again with an app id and url. A later phase switches to that app
	 * or page.
	 */
	public void onNewIntent(CharSequence appid, CharSequence url) {
	}

	/**
	 * The activity left the screen. A later phase tells the running app.
	 */
	public void onStop() {
	}

	public void destroy() {
		instance = null;
	}

	/**
	 * A native call from a script (MscBridge.dispatchNative). A later phase answers them.
	 */
	public Object call(int serverTag, int funId, Object funName, Object args) {
		return null;
	}

	/**
	 * Answers a script's request for data. The codes are listed; a later phase fills them in.
	 */
	public Object processSrc(byte code, Object arg1, Object arg2, Object caller, Object arg4) {
		switch (code) {
		case 27: // a window by its id
		case 28: // the active window
		case 36: // run a shell command
		case 37: // a version
		case 39: // a property {appId, key} of an app
		case 42: // the current token of a callback holder
		case 49: // the folder prefix of PFX files
		case 50: // the info of a PFX file {path, pin}
		case 51: // the entry folder of the opened PFX file
		case 59: // the network state
		case 86: // "true" when the app is installed
		case 87: // set the screen direction
		case 88: // run an app {target, keys, values}
			return null;
		case 38: // the installed apps
			return new String[0];
		default:
			return null;
		}
	}

	/**
	 * Carries out a script's command; 0 means done. The codes are listed; a later phase fills
	 * them in.
	 */
	public int processCmd(Object target, byte code, Object arg) {
		switch (code) {
		case 11: // abort a task
		case 17: // log in again
		case 20: // open a .mscp package
		case 23: // quit
		case 24: // go to the home page
		case 25: // go to the login page
		case 29: // refresh the page
		case 36: // a pointer event on an element
		case 41: // a platform request
		case 44: // config screen
		case 45: // config screen
		case 46: // config screen
		case 49: // delete an app
		case 57: // run an app
		case 65: // change the PIN of a PFX file
		case 66: // open a PFX file
		case 71: // start location upload
		case 72: // end location upload
		case 74: // add a shortcut
		case 77: // media
		case 78: // set the APN
		case 79: // uninstall an app
		case 80: // media
		case 81: // media
		case 89: // log out
		case 90: // a list element command
		case 98: // update the style
		case 99: // a list element command
		case 104: // restart
		case 106: // a list element command
		case 107: // a list element command
			return 0;
		default:
			return 0;
		}
	}
}
