/*
 * Static settings shared across the runtime, with two helpers that act on them. applyLanguage
 * checks requestedLanguage against LanguageStore.languageMap and then moves it into language, and
 * into activeLanguage when asked. refresh opens nextUrl resolved against currentUrl.
 */
package com.calvolia.config;

import com.calvolia.display.LanguageStore;

/**
 * Runtime-wide settings and state: the push-server (APS) settings, the language, the page urls
 * and the names of the targets tasks are sent to.
 */
public class AppConstants {

	/** Folder downloaded packages go to; set by PlatformInfo.initDirectories. */
	public static String downloadPath;

	// push server, from the app's SYSSETTING record
	public static String apsHost = "";
	public static String apsPort = "";
	public static String apsPath = "";
	public static String apsAccount = "";
	public static String apsAppId;
	/** The network the push client uses; empty until the settings are read. */
	public static String networkType = "";
	/** The APN whose status the push client checks when it starts. */
	public static String apnStatusKey = "";

	/** The window pages are opened in when nothing else is named. */
	public static String defaultTarget = "_self";
	/** The upload server's address (its url), from the app's config.xml (uploadUrl). */
	public static String uploadFileAction = "uploadFile";

	/**
	 * AppInfo.openWindow sets this to the url it opens, so refresh resolves against the page
	 * opened last.
	 */
	public static String currentUrl;
	public static String nextUrl;

	/** The app's chosen language, the one in use, and the one before the last change. */
	public static String language = "en";
	public static String activeLanguage = "en";
	public static String previousLanguage;
	/** Set by setLanguage just before applyLanguage. */
	public static String requestedLanguage;

	/**
	 * Makes requestedLanguage the app's language; with now it is also the language in use at
	 * once. An unknown code changes nothing and gives false.
	 */
	public static boolean applyLanguage(boolean now) {
		// For example, requestedLanguage "fr" that is missing from the map returns false and keeps
		// language "en"; null also returns false.
		if (requestedLanguage == null || !LanguageStore.languageMap.containsKey(requestedLanguage)) {
			return false;
		}
		// previousLanguage is not touched here.
		language = requestedLanguage;
		if (now) {
			activeLanguage = requestedLanguage;
		}
		return true;
	}

	/**
	 * Opens the page at nextUrl (relative to currentUrl) in place of the one on screen.
	 */
	public static void refresh(boolean reload) {
		// This goes through openWindow(url), so the page slides in as a page further on.
		com.calvolia.core.AppInfo.getInstance().openWindow(com.calvolia.util.ObjectUtil.resolvePath(currentUrl, nextUrl));
	}
}
