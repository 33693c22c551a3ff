package com.calvolia.adapter.versionlevel;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Mobile access-point (APN) control. Only platforms below SDK 14 let an app write APNs, so
 * setup and the connection switching are not done yet: they keep the state the callers read and
 * report no change. Reading the preferred APN is real and gives -1 where the platform refuses.
 */
public class APNManager {
	private static final Uri CARRIERS = Uri.parse("content://telephony/carriers");
	private static final Uri PREFERRED = Uri.parse("content://telephony/carriers/preferapn");
	private static APNManager instance = null;

	/** Set while startApnSetup's thread has not finished. */
	public static boolean pendingSetup = false;
	public static String apnName = null;
	public static String apnUser = null;
	public static String apnPassword = null;
	public static String apnProxy = null;
	/** Set while a connect is switching the APN. */
	public static boolean busy = false;
	/** Whether APN handling is on for this app. */
	public static boolean enabled = false;
	/** Whether the app keeps the phone on its appointed APN. */
	public static boolean controlEnabled = false;
	/** The APN the app wants, by name and by id in the carriers table. */
	public static String appointedApnName = null;
	public static int appointedApnId = -1;
	public static String appointedApn = null;
	/** The APN to switch to once the app has started. */
	public static String targetApn = null;
	/** The SIM operator code (MCC+MNC), filled in by PlatformInfo. */
	public static String simOperator = null;

	/** Set while a switch to the appointed APN is outstanding. */
	public boolean pendingSwitch = false;
	private final Context context;
	private String proxyPort = null;
	private boolean connected = false;

	private APNManager(Context context) {
		this.context = context;
	}

	/**
	 * The shared manager, or null before init or getInstance(Context).
	 */
	public static APNManager getInstance() {
		return instance;
	}

	public static synchronized APNManager getInstance(Context context) {
		if (instance == null) {
			instance = new APNManager(context);
		}
		return instance;
	}

	public static void init(Context context) {
		getInstance(context).init();
	}

	public void init() {
		refresh();
	}

	/**
	 * Re-reads the preferred APN's id; a change from the appointed one marks a pending switch.
	 */
	public void refresh() {
		pendingSwitch = controlEnabled && appointedApnId != -1 && getCurrentApnId() != appointedApnId;
	}

	/**
	 * Writing APNs needs SDK below 14 and is not done yet: the names are kept and false (no
	 * change) is returned.
	 */
	public boolean setup(String name, String apn, String host, String port, String proxyHost, String proxyPort) {
		apnName = name;
		apnProxy = proxyHost;
		this.proxyPort = proxyPort;
		return false;
	}

	public void setEnabled(boolean value) {
		enabled = value;
	}

	/**
	 * The proxy host and port set up last.
	 */
	public String[] getAddresses() {
		return new String[]{apnProxy, proxyPort};
	}

	/**
	 * The id of the named APN in the carriers table, or -1 when it is missing or unreadable.
	 */
	public int getStatus(String apn) {
		if (apn == null || apn.length() == 0) {
			return -1;
		}
		return queryId(CARRIERS, "apn = ?", new String[]{apn});
	}

	/**
	 * The id of the preferred APN, or -1 when unreadable.
	 */
	public int getCurrentApnId() {
		return queryId(PREFERRED, null, null);
	}

	private int queryId(Uri uri, String selection, String[] args) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{"_id"}, selection, args, null);
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getInt(0);
			}
		} catch (Exception e) {
			// the platform refuses APN access to ordinary apps
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return -1;
	}

	/**
	 * Switching to the account's APN is not done yet; the manager only records that it is
	 * connected.
	 */
	public void connect(String account) {
		connected = true;
	}

	public boolean isConnected() {
		return connected;
	}

	public void stopConnection() {
		connected = false;
	}

	public void disconnect() {
		connected = false;
	}

	/**
	 * Stops keeping the phone on the appointed APN.
	 */
	public void stopManager() {
		controlEnabled = false;
		pendingSwitch = false;
	}

	/**
	 * Forgets a setup that is still pending.
	 */
	public void cleanup() {
		pendingSetup = false;
		apnName = null;
		apnUser = null;
		apnPassword = null;
		apnProxy = null;
	}

	/**
	 * Drops the shared manager; the next init makes a new one.
	 */
	public void shutdown() {
		connected = false;
		instance = null;
	}
}
