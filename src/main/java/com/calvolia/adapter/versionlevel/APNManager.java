/*
 * A single shared instance holds the Context and reaches the carriers table and its preferapn row
 * through the ContentResolver. Settings and control flags are public statics shared by all
 * callers. queryId and prefer swallow every exception, so a refusal shows as -1 or false rather
 * than a throw. connect records the earlier preferred id for stopConnection, and refresh compares
 * the preferred id with appointedApnId.
 */
package com.calvolia.adapter.versionlevel;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

/**
 * Mobile access-point (APN) control over the system's carriers table: setup writes the app's APN
 * and appoints it, getStatus makes a named APN the preferred one, connect switches to an APN and
 * stopConnection switches back. Only platforms below SDK 14 let an app do this; elsewhere the
 * table is refused and the calls give -1 or false.
 */
public class APNManager {
	/**
	 * The telephony carriers provider, with one row per APN keyed by _id.
	 */
	private static final Uri CARRIERS = Uri.parse("content://telephony/carriers");
	/**
	 * Querying it yields the preferred APN's row; updating it with apn_id changes which APN is
	 * preferred.
	 */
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
	/** The preferred APN before connect switched away from it, or -1. */
	private int previousApnId = -1;

	private APNManager(Context context) {
		this.context = context;
	}

	/**
	 * The shared manager, or null before init or getInstance(Context).
	 */
	public static APNManager getInstance() {
		return instance;
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance. Once it exists, later
	 * contexts are ignored.
	 */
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
		// False when control is off or nothing is appointed. Otherwise any difference counts: an
		// unreadable preferred id of -1 against an appointed id of 12 gives true.
		pendingSwitch = controlEnabled && appointedApnId != -1 && getCurrentApnId() != appointedApnId;
	}

	/**
	 * Adds the APN to the carriers table, or updates the row with that apn, and appoints it: APN
	 * control is turned on for it. host and port are the APN's proxy, the proxy pair its MMS
	 * proxy; user and password come from apnUser and apnPassword. Returns whether the table
	 * changed.
	 */
	public boolean setup(String name, String apn, String host, String port, String proxyHost, String proxyPort) {
		// These statics change before the write, so they keep the new values even when the write
		// fails and false is returned.
		apnName = name;
		apnProxy = proxyHost;
		this.proxyPort = proxyPort;
		ContentValues values = new ContentValues();
		values.put("name", name);
		values.put("apn", apn);
		values.put("proxy", host);
		values.put("port", port);
		values.put("mmsproxy", proxyHost);
		values.put("mmsport", proxyPort);
		values.put("user", apnUser);
		values.put("password", apnPassword);
		// numeric ties the row to the SIM operator; it is null when simOperator has not been
		// filled in.
		values.put("numeric", simOperator);
		boolean changed;
		try {
			// A row with the same apn string is updated rather than a second one inserted; only
			// the first match is used.
			int id = queryId(CARRIERS, "apn = ?", new String[]{apn});
			if (id == -1) {
				changed = context.getContentResolver().insert(CARRIERS, values) != null;
			} else {
				changed = context.getContentResolver().update(ContentUris.withAppendedId(CARRIERS, id), values, null, null) > 0;
			}
		} catch (Exception e) {
			// On failure nothing is appointed, and enabled and controlEnabled keep their values.
			return false;
		}
		appointedApnName = name;
		appointedApn = apn;
		targetApn = apn;
		// The id is read back after the write because insert returns a Uri, not an id. If the read
		// is refused, appointedApnId becomes -1.
		appointedApnId = queryId(CARRIERS, "apn = ?", new String[]{apn});
		setEnabled(true);
		return changed;
	}

	public void setEnabled(boolean value) {
		enabled = value;
		controlEnabled = value;
	}

	/**
	 * The proxy host and port set up last.
	 */
	public String[] getAddresses() {
		return new String[]{apnProxy, proxyPort};
	}

	/**
	 * Makes the named APN the preferred one. Returns its id in the carriers table, or -1 when it
	 * is missing or the switch is refused.
	 */
	public int getStatus(String apn) {
		if (apn == null || apn.length() == 0) {
			return -1;
		}
		int id = queryId(CARRIERS, "apn = ?", new String[]{apn});
		// Example: an apn found with id 7 while 7 is already preferred gives 7 with no update.
		// With 3 preferred, prefer(7) runs and the result is 7, or -1 if refused. A missing apn
		// gives -1 without calling prefer.
		return id == -1 || id == getCurrentApnId() || prefer(id) ? id : -1;
	}

	private boolean prefer(int id) {
		ContentValues values = new ContentValues();
		values.put("apn_id", id);
		try {
			// True only when the provider reports at least one changed row.
			return context.getContentResolver().update(PREFERRED, values, null, null) > 0;
		} catch (Exception e) {
			return false;
		}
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
			// Only the _id column is requested, and the first row decides the result.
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
	 * Switches to the named APN, remembering the preferred one to switch back to; busy is set
	 * meanwhile.
	 */
	public void connect(String apn) {
		busy = true;
		try {
			// The preferred id is read before getStatus switches away, so it is the one
			// stopConnection returns to.
			int current = getCurrentApnId();
			// When the switch fails, connected and previousApnId keep their earlier values.
			if (getStatus(apn) != -1) {
				previousApnId = current;
				connected = true;
			}
		} finally {
			// The finally block clears busy even if the switch throws.
			busy = false;
		}
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Switches back to the APN that was preferred before connect.
	 */
	public void stopConnection() {
		// A previous id of -1, from an unreadable preferred row, skips the restore but still
		// resets the state below.
		if (connected && previousApnId != -1) {
			prefer(previousApnId);
		}
		previousApnId = -1;
		connected = false;
	}

	public void disconnect() {
		stopConnection();
	}

	/**
	 * Stops keeping the phone on the appointed APN.
	 */
	public void stopManager() {
		controlEnabled = false;
		// With controlEnabled off, refresh keeps pendingSwitch false until setEnabled(true) turns
		// control back on.
		pendingSwitch = false;
	}

	/**
	 * Forgets a setup that is still pending.
	 */
	public void cleanup() {
		pendingSetup = false;
		// The credentials are cleared too, so a later setup writes null user and password unless
		// they are set again.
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
		// instance is static, so getInstance() returns null afterwards and getInstance(Context)
		// builds a fresh manager with previousApnId at -1.
		instance = null;
	}
}
