/*
 * Central runtime singleton. launch loads an app's config and opens its first page. openWindow
 * builds a PageView, its WindowContext scope and bound elements, posts the switch to it, and then
 * runs its scripts. Scripts reach the core through MscBridge: call forwards to processSrc, which
 * answers data requests by code, while processCmd carries out commands and returns an int status.
 * Static fields hold the running app's id, launch arguments and screen direction, shared by all of
 * these.
 */
package com.calvolia.core;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calvolia.adapter.AdapterLog;
import com.calvolia.adapter.AppContextHelper;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.PackageReceiver;
import com.calvolia.adapter.io.FileUtil;
import com.calvolia.adapter.ui.androidLayout.PageContainer;
import com.calvolia.adapter.ui.androidLayout.PageSwitchLayout;
import com.calvolia.app.ResourceManager;
import com.calvolia.binary.AppContext;
import com.calvolia.binary.BoxElement;
import com.calvolia.binary.GlobalConfig;
import com.calvolia.binary.PageSwitchState;
import com.calvolia.binary.PageView;
import com.calvolia.binary.ScrollList;
import com.calvolia.binary.UIComponent;
import com.calvolia.binary.WindowView;
import com.calvolia.bridge.MscBridge;
import com.calvolia.bridge.WindowContext;
import com.calvolia.display.DisplayConfig;
import com.calvolia.event.ActionCallback;
import com.calvolia.mscapp.MscMain;
import com.calvolia.runtime.Dispatcher;
import com.calvolia.util.ObjectUtil;
import com.calvolia.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.KeyStore;
import java.util.Vector;

/**
 * The core MscMain starts. It launches apps and, registered with MscBridge, answers the native
 * calls and the commands scripts send. Its static fields describe the app being run.
 */
public class AppInfo implements Dispatcher {
	/**
	 * Set by launch; used for paths, the window binding and the location upload data.
	 */
	public static String appId;
	/** The folder name of the app being run. */
	public static String appDir;
	/** No stored version was found for the app at start-up. */
	public static boolean isNewInstall = false;
	/** The name a stale script cache was moved aside to, or null. */
	public static String jsCacheName;
	/** The name the old runtime folder was moved aside to on a new install, or null. */
	public static String backupDirName;
	/**
	 * Set only by loadSettings.
	 */
	public static boolean fullScreen = false;
	/** Prefix of the preference that keeps the loading page an app chose. */
	public static String loadingPageKey = "LOADING_PAGE";

	/**
	 * Created lazily by getInstance, replaced by init and cleared by destroy.
	 */
	private static AppInfo instance = null;

	/**
	 * Starts a run: a fresh core, and nothing moved aside yet.
	 */
	public static void init() {
		// init does not reset appId or arguments, so those keep the last run's values until
		// launch.
		instance = new AppInfo();
		direction = null;
		isNewInstall = false;
		jsCacheName = null;
		backupDirName = null;
	}

	/**
	 * Reads the runtime's settings from the preferences: "fullScreen" is "true" for a window
	 * without status bar.
	 */
	public static void loadSettings() {
		// A missing preference, or any value other than exactly "true", leaves fullScreen false.
		fullScreen = "true".equals(AppContextHelper.getPrefStringValue("fullScreen"));
	}

	/**
	 * Synchronized so that concurrent first calls share one instance.
	 */
	public static synchronized AppInfo getInstance() {
		if (instance == null) {
			instance = new AppInfo();
		}
		return instance;
	}

	/**
	 * The first page shown: the loading page saved for the app under loadingPageKey (which
	 * application.loadinghref then reads), otherwise loading.xml in the app's folder, whether the
	 * app was updated or not.
	 */
	public static String getLoadingUrl(String appId, String appPath, boolean isUpdate) {
		// The key is the prefix, an underscore and the app id, e.g. "LOADING_PAGE_demo".
		String saved = AppContextHelper.getPrefStringValue(loadingPageKey + "_" + appId);
		// An empty or missing saved page clears loadingHref to null.
		com.calvolia.binary.LoadingConfig.loadingHref = ObjectUtil.isEmpty(saved) ? null : saved;
		// For example, appPath "apps/demo/" with nothing saved gives "apps/demo/loading.xml";
		// isUpdate plays no part.
		return ObjectUtil.isEmpty(saved) ? appPath + "loading.xml" : saved;
	}

	/**
	 * Registers the core with MscBridge, which hands it the scripts' native calls and commands.
	 */
	public void start() {
		MscBridge.setHandler(this);
	}

	/** The page an app opens on when no url is given, in its folder. */
	public static String indexPage = "index.xml";
	/** The app's login page, in its folder. */
	public static String loginPage = "login.xml";
	/** The screen direction a script set (87), or null. */
	private static String direction;
	/** The arguments the app was launched with (the first its url): each window's application gets them. */
	private static String[] arguments;

	/**
	 * Makes appId the app being run, loads its config, stores its version (so the next start
	 * tells an update from a new install) and opens its first page: the first of urls (in the
	 * app's folder), or indexPage.
	 */
	public void launch(String appId, String[] urls) {
		// An empty or null id changes nothing, not even the app already running.
		if (ObjectUtil.isEmpty(appId)) {
			return;
		}
		AppInfo.appId = appId;
		appDir = appId;
		arguments = urls;
		// ensureLoaded must run before the version is stored, because that step reads
		// ResourceManager.appConfig.
		com.calvolia.app.ScriptCache.load(appId);
		ResourceManager.ensureLoaded();
		// The version is stored under the bare app id as its key.
		AppContextHelper.putPrefString(appId, ResourceManager.appConfig.version);
		String appPath = ResourceManager.getAppPath(appId);
		// For example, {"page2.xml"} opens page2.xml resolved in the app folder, while null, an
		// empty array or an empty first url opens appPath + indexPage.
		boolean hasUrl = urls != null && urls.length > 0 && !ObjectUtil.isEmpty(urls[0]);
		openWindow(hasUrl ? ObjectUtil.resolvePath(appPath, urls[0]) : appPath + indexPage);
	}

	/** Opens the page at url as a page further on: openWindow(url, 2). */
	public WindowContext openWindow(String url) {
		return openWindow(url, 2);
	}

	/**
	 * Builds the page at url and its script scope (the application binding, $m, and its elements
	 * by id), shows it in PageSwitchLayout in place of the window on screen (on the main looper),
	 * and runs the page's scripts in it (inline, or the file named by src). Returns the scope.
	 * The app's first window takes the loading page's place at once; a later one is switched to
	 * by PageSwitchLayout.scrollToPage in switchDirection: 2 slides it in from the right (a page
	 * further on), 3 from the left (back home or to the login page). Presses are ignored until
	 * the switch ends.
	 */
	public WindowContext openWindow(String url, final int switchDirection) {
		AdapterLog.log("CORE", "open window " + url, "I");
		final PageView page = new PageView(url);
		// The binding takes the launch arguments before the window scope is built over it, so
		// scripts see the binding's named values.
		Object binding = MscBridge.newBinding(page, appId);
		MscBridge.bindArgs(binding, arguments);
		WindowContext window = (WindowContext) MscBridge.newWindow(binding, page, page.body);
		// currentUrl is set before the scripts run, so a script's refresh resolves against this
		// page.
		com.calvolia.config.AppConstants.currentUrl = url;
		// The id comes from the document root; processSrc code 27 compares against it.
		window.windowId = XmlUtil.getAttribute(page.document, "id");
		// Elements are bound before any script runs, so scripts can use ids at once.
		bindElements(window, page.body);
		// The page is set current on the calling thread, ahead of the posted view switch, so code
		// 28 already returns this window.
		AppContext.getInstance().currentPage = window;
		AppContextHelper.postCallbackNow(new ActionCallback() {
			public Object call(Object arg) {
				PageContainer container = new PageContainer(MscMain.getActivity(), page);
				page.setPanel(container);
				// last is read before setCurrentPage replaces it.
				WindowView last = GlobalConfig.getCurrentWindow();
				GlobalConfig.setCurrentPage(page);
				// Leaving the loading page is not animated: every view is removed and the new page
				// is put at index 0, scrolled to the origin.
				if (last == AppContext.loadingPage) {
					PageSwitchLayout.getInstance().removeAllViews();
					PageSwitchLayout.getInstance().addView(container, 0);
					PageSwitchLayout.getInstance().scrollTo(0, 0);
				} else {
					PageSwitchState.setSwitching(true);
					PageSwitchLayout.getInstance().scrollToPage(last, page, switchDirection, null);
				}
				return null;
			}
		}, null);
		// Scripts run after the switch has been posted, in document order, all in this window's
		// scope.
		runScripts(window, page.document);
		return window;
	}

	/**
	 * Depth-first, with a parent bound before its children; every element that has an id attribute
	 * is bound.
	 */
	private static void bindElements(WindowContext window, UIComponent element) {
		if (element.getAttribute("id") != null) {
			window.bindElement(element.getAttribute("id"), element);
		}
		Vector children = element.getChildren();
		for (int i = 0; i < children.size(); i++) {
			bindElements(window, (UIComponent) children.elementAt(i));
		}
	}

	/**
	 * A script element is run and its children are skipped; other elements are searched further;
	 * non-element nodes are ignored.
	 */
	private static void runScripts(WindowContext window, Object node) {
		for (int i = 0; i < XmlUtil.getChildCount(node); i++) {
			Object child = XmlUtil.getChildAt(node, i);
			if (!XmlUtil.isElement(child)) {
				continue;
			}
			if ("script".equals(XmlUtil.getTagName(child))) {
				String src = XmlUtil.getAttribute(child, "src");
				// src takes precedence over the element's inline text.
				MscBridge.executeScript(src != null ? MscBridge.readScript(src) : XmlUtil.getElementText(child), window);
			} else {
				runScripts(window, child);
			}
		}
	}

	/**
	 * The activity was started again with an app id and url: another app, or a url, is launched;
	 * the same app without a url stays as it is.
	 */
	public void onNewIntent(CharSequence appid, CharSequence url) {
		// A null or empty appid means the running app, e.g. ("", "a.xml") relaunches the current
		// app at a.xml, while (null, null) does nothing.
		String id = appid == null || appid.length() == 0 ? appId : appid.toString();
		if (url != null || !ObjectUtil.isEqual(id, appId)) {
			launch(id, url == null ? null : new String[] { url.toString() });
		}
	}

	/**
	 * The activity left the screen; the running app keeps its state.
	 */
	public void onStop() {
	}

	public void destroy() {
		// Only the singleton is cleared; the static app fields stay until init or launch.
		instance = null;
	}

	/** The root of an installed app's config.xml (see ResourceManager.getAppPath), or null. */
	private static Object readConfig(String appId) {
		// An empty id or a missing file gives null, which callers use to tell installed apps from
		// others.
		InputStream in = ObjectUtil.isEmpty(appId) ? null : ResourceManager.openAppFile(appId, "config.xml");
		return in == null ? null : XmlUtil.parseXml(in);
	}

	/** The installed apps: the app folders under DisplayConfig.pathSuffix, then the packaged ones. */
	private static Vector installedApps() {
		Vector apps = new Vector();
		// Either list may be null, which the loop treats as empty.
		String[] stored = new File(DisplayConfig.pathSuffix).list();
		String[] packaged = AppContextHelper.listAssetsDir("apps");
		// Stored folders come first. A name found in both lists is kept once, and a name without a
		// readable config.xml is left out.
		for (String[] names : new String[][] { stored, packaged }) {
			for (int i = 0; names != null && i < names.length; i++) {
				// an asset list may name the files below the folders ("demo/config.xml")
				String name = names[i].split("/")[0];
				if (!apps.contains(name) && readConfig(name) != null) {
					apps.addElement(name);
				}
			}
		}
		return apps;
	}

	/** Deletes an app's folder under DisplayConfig.pathSuffix, with data also its DisplayConfig.cacheRoot folder. */
	private static int removeApp(String appId, boolean data) {
		// Without a folder on storage, nothing is deleted and -1 comes back, so apps found only
		// among the packaged assets are never removed.
		if (ObjectUtil.isEmpty(appId) || !new File(DisplayConfig.pathSuffix + appId).isDirectory()) {
			return -1;
		}
		FileUtil.deleteDir(DisplayConfig.pathSuffix + appId);
		if (data) {
			FileUtil.deleteDir(DisplayConfig.cacheRoot + appId);
		}
		return 0;
	}

	/** The PKCS#12 file at path opened with pin. */
	private static KeyStore openPfx(String path, String pin) throws Exception {
		// load throws on a wrong pin or a bad file; pin must not be null, and the stream is closed
		// either way.
		KeyStore store = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(path);
		try {
			store.load(in, pin.toCharArray());
		} finally {
			in.close();
		}
		return store;
	}

	/** Posts each position to the app's location server (config.xml locationUrl): appid, lat, lon, time. */
	private static final LocationListener locationUpload = new LocationListener() {
		public void onLocationChanged(final Location location) {
			// Listener calls arrive on the main looper (see case 71), and the post itself runs on
			// a new thread.
			final String url = ResourceManager.appConfig.locationUrl;
			// For example, appid=demo&lat=48.1&lon=11.5&time=123, sent as the UTF-8 request body.
			final String data = "appid=" + appId + "&lat=" + location.getLatitude() + "&lon=" + location.getLongitude() + "&time=" + location.getTime();
			new Thread() {
				public void run() {
					try {
						HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
						conn.setDoOutput(true);
						conn.getOutputStream().write(data.getBytes("utf-8"));
						// getResponseCode makes the request complete before disconnect; the
						// response body is never read.
						conn.getResponseCode();
						conn.disconnect();
					} catch (IOException e) {
						// Failures are printed only, and the position is not sent again.
						e.printStackTrace();
					}
				}
			}.start();
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * A native call from a script (MscBridge.dispatchNative), answered as the request funId.
	 */
	public Object call(int serverTag, int funId, Object funName, Object args) {
		// funId is narrowed to a byte, so an id above 127 wraps, e.g. 300 becomes 44.
		return processSrc((byte) funId, funName, args, null, null);
	}

	/**
	 * Answers a script's request for data, by code; an unknown code gets null.
	 */
	public Object processSrc(byte code, Object arg1, Object arg2, Object caller, Object arg4) {
		// These codes are separate from processCmd's; 36 and 49 mean other things there.
		switch (code) {
		case 27: { // a window by its id: the window on screen when it has that id
			WindowContext window = (WindowContext) AppContext.getInstance().currentPage;
			// Only the window on screen can be found; any other id, or no current page, gives
			// null.
			return window != null && ObjectUtil.isEqual(window.windowId, arg1) ? window : null;
		}
		case 28: // the active window
			return AppContext.getInstance().currentPage;
		case 42: // the current token of a callback holder
			return null;
		case 49: // the folder of the app's PFX files
			// For example, app "demo" gives cacheRoot + "demo/pfx/".
			return DisplayConfig.cacheRoot + appId + "/pfx/";
		case 50: // the info of a PFX file {path, pin}: {its alias, its certificate}, or the error
			try {
				// arg1 is an Object[] of {path, pin}, and only the first alias is used. A failure
				// comes back as the exception's toString text instead of being thrown.
				KeyStore store = openPfx((String) ((Object[]) arg1)[0], (String) ((Object[]) arg1)[1]);
				String alias = store.aliases().nextElement();
				return new Object[] { alias, store.getCertificate(alias) };
			} catch (Exception e) {
				return String.valueOf(e);
			}
		case 51: // the folder of the entries kept for the opened PFX files
			return DisplayConfig.cacheRoot + appId + "/pfxentry/";
		case 87: { // set the screen direction {appId, "landscape", "portrait" or other for any}
			// Element 1 of a String[] is kept for case 39 as well.
			direction = ((String[]) arg1)[1];
			// Any other value, null included, lets the system choose the orientation.
			MscMain.getActivity().setRequestedOrientation("landscape".equals(direction) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
					: "portrait".equals(direction) ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			return null;
		}
		case 88: { // run an app {target[, keys, values]}: started by intent, the keys and values its extras
			Object[] run = (Object[]) arg1;
			// With more than one element, elements 1 and 2 are both read as String[].
			return Boolean.valueOf(AppContextHelper.launchApp(null, (String) run[0], run.length > 1 ? (String[]) run[1] : null, run.length > 1 ? (String[]) run[2] : null));
		}
		case 36: // shell {path, fn}: a local .mscp package is installed; its app id
			// Only the first element is used, converted with String.valueOf; an empty array gives
			// null.
			return ((Object[]) arg1).length == 0 ? null : PackageReceiver.install(String.valueOf(((Object[]) arg1)[0]));
		case 37: // the runtime's version, or the version of the app named
			// A null arg1 asks for the runtime's own version.
			return arg1 == null ? DisplayConfig.mscVersion : XmlUtil.getAttribute(readConfig((String) arg1), "appver");
		case 38: // the installed apps
			// The names keep the order installedApps found them in.
			return (String[]) installedApps().toArray(new String[0]);
		case 39: // a property {appId, key} of an app: that attribute of its config.xml; the direction once 87 set it
			// Only the key "direction" is overridden, and only after case 87 has run since the
			// last init.
			return "direction".equals(((String[]) arg1)[1]) && direction != null ? direction : XmlUtil.getAttribute(readConfig(((String[]) arg1)[0]), ((String[]) arg1)[1]);
		case 59: { // the network state: the type of the connected network, or null
			NetworkInfo network = ((ConnectivityManager) AppContextHelper.appContext.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
			// A network that exists but is not connected also gives null.
			return network != null && network.isConnected() ? network.getTypeName() : null;
		}
		case 86: // "true" when the app is installed
			// The answer is the string "true" or "false", not a Boolean.
			return String.valueOf(readConfig((String) arg1) != null);
		default:
			return null;
		}
	}

	/**
	 * Carries out a script's command, by code; 0 means done.
	 */
	public int processCmd(Object target, byte code, Object arg) {
		switch (code) {
		case 11: // send an upload task; its Listener alone aborts it
			return com.calvolia.bridge.FileHelper.runTask(arg);
		case 20: // open a .mscp package {path, "true"}: the package receiver installs it
			// Element 1 equal to "true" sets the flag; any other value clears it.
			PackageReceiver.loadPackage(null, null, ((String[]) arg)[0], "true".equals(((String[]) arg)[1]));
			return 0;
		case 17: // log in again
		case 25: // go to the login page
		case 89: // log out: each goes back to the app's login page
			// The login page is resolved in the folder of the current appId each time.
			openWindow(ResourceManager.getAppPath(appId) + loginPage, 3);
			return 0;
		case 23: // quit
			// Finishing the activity leaves the singleton in place until destroy.
			MscMain.getActivity().finish();
			return 0;
		case 24: // go back to the home page
			openWindow(ResourceManager.getAppPath(appId) + indexPage, 3);
			return 0;
		case 104: // restart: the app is launched again
			// The stored arguments are reused, so the app opens on the same first url again.
			launch(appId, arguments);
			return 0;
		case 29: // refresh the page
		case 98: // update the style: the pages are laid out again
			AppContext.resetLayout();
			return 0;
		case 41: // a platform request {path, arg}: the platform's viewer opens the file
			// 1 when the platform cannot open the file.
			return PlatformInfo.openFile(((String[]) arg)[0]) ? 0 : 1;
		case 44: // the message center: the app's notification settings
		case 45: // the system settings
		case 46: // the display settings
			// code - 44 picks the action: 44 notification settings, 45 system settings, 46 display
			// settings. All three carry the package extra.
			MscMain.getActivity().startActivity(new Intent(new String[] { Settings.ACTION_APP_NOTIFICATION_SETTINGS, Settings.ACTION_SETTINGS,
					Settings.ACTION_DISPLAY_SETTINGS }[code - 44]).putExtra(Settings.EXTRA_APP_PACKAGE, MscMain.getActivity().getPackageName()));
			return 0;
		case 65: // change the PIN of a PFX file {path, old, new}
		case 66: // open a PFX file {path, pin}: its alias is kept as its entry (in the folder of 51); 1 when it fails
			try {
				// pfx holds {path, pin[, new pin]}, and pfx[1] is the current pin for both codes.
				Object[] pfx = (Object[]) arg;
				KeyStore store = openPfx((String) pfx[0], (String) pfx[1]);
				String alias = store.aliases().nextElement();
				if (code == 65) {
					char[] pin = ((String) pfx[2]).toCharArray();
					// The key is read with the old pin, stored again under the same alias with the
					// new pin, and the file is overwritten with the store saved under the new pin.
					store.setKeyEntry(alias, store.getKey(alias, ((String) pfx[1]).toCharArray()), pin, store.getCertificateChain(alias));
					OutputStream out = FileUtil.openOutputStream(pfx[0]);
					store.store(out, pin);
					out.close();
				} else {
					// The entry file takes the PFX name minus its last extension and holds the
					// alias as UTF-8, e.g. "a.b.pfx" gives entry "a.b".
					String name = new File((String) pfx[0]).getName();
					FileUtil.copyStream(new ByteArrayInputStream(alias.getBytes("utf-8")), processSrc((byte) 51, null, null, null, null) + name.substring(0, name.lastIndexOf('.') == -1 ? name.length() : name.lastIndexOf('.')));
				}
				return 0;
			} catch (Exception e) {
				// Any failure, such as a wrong pin or a malformed array, gives 1.
				return 1;
			}
		// Element 1 is in seconds and is multiplied by 1000, e.g. "30" gives 30000 ms. A minimum
		// distance of 0 lets every fix count.
		case 71: // start location upload {page, seconds between positions}
			((LocationManager) AppContextHelper.appContext.getSystemService(Context.LOCATION_SERVICE)).requestLocationUpdates(LocationManager.GPS_PROVIDER,
					ObjectUtil.parseInt((String) ((Object[]) arg)[1], 60) * 1000L, 0, locationUpload, Looper.getMainLooper());
			return 0;
		// This is the same listener object that case 71 registers, so removal matches it.
		case 72: // end location upload
			((LocationManager) AppContextHelper.appContext.getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationUpload);
			return 0;
		case 77: // play a media file: the platform's player opens it
			// Unlike case 41, the path is made absolute first.
			return PlatformInfo.openFile(FileUtil.toAbsolutePath((String) arg)) ? 0 : 1;
		case 80: // play a sound
			AppContextHelper.playMusic((String) arg, false);
			return 0;
		case 81: // play a video
			AppContextHelper.playVideo((String) arg);
			return 0;
		case 49: // delete an app: its folder; -1 when it has none on storage
			// The data folder is kept here; case 79 removes both.
			return removeApp((String) arg, false);
		case 57: { // run an installed app {appId, url...}; -1 for another
			String[] run = (String[]) arg;
			// Only apps with a readable config.xml are run, and the remaining elements are the
			// launch urls, e.g. {"demo", "a.xml"}.
			if (run.length == 0 || readConfig(run[0]) == null) {
				return -1;
			}
			launch(run[0], java.util.Arrays.copyOfRange(run, 1, run.length));
			return 0;
		}
		case 74: { // a shortcut to this app on the home screen {url, image, jsEvent, title}
			String[] shortcut = (String[]) arg;
			// The image path is made absolute and decoded to a bitmap; the shortcut always targets
			// the running app.
			AppContextHelper.installShortcut(appId, shortcut[0], shortcut[3], BitmapFactory.decodeFile(FileUtil.toAbsolutePath(shortcut[1])));
			return 0;
		}
		case 78: { // set the APN {apn, host, port, dns}: 1 when set
			String[] apn = (String[]) arg;
			return AppContextHelper.setApnConfig(apn[0], apn[1], apn[2], apn[3]);
		}
		case 79: // uninstall an app: its folder and its data; -1 when it has no folder on storage
			return removeApp((String) arg, true);
		case 36: { // scroll an element to {element, x, y}
			Object[] to = (Object[]) arg;
			// A target that is not a BoxElement gives 0, and x and y must be Integers.
			return to[0] instanceof BoxElement ? ((BoxElement) to[0]).scrollTo(((Integer) to[1]).intValue(), ((Integer) to[2]).intValue()) : 0;
		}
		case 90: // end the pull refresh of a list
			// The boolean argument is false for pull and true for push, in both the end and start
			// calls.
			return ((ScrollList) arg).endRefresh(false);
		case 99: // end the push refresh of a list
			return ((ScrollList) arg).endRefresh(true);
		case 106: // run the pull refresh of a list
			return ((ScrollList) arg).startRefresh(false);
		case 107: // run the push refresh of a list
			return ((ScrollList) arg).startRefresh(true);
		default:
			// Unknown codes return 0, the same value as success.
			return 0;
		}
	}
}
