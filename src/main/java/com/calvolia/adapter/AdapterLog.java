/*
 * Sends every runtime message through the private print method, which maps the level letter to the
 * matching android.util.Log call and also appends a timestamped line to msc.log once setLogDir has
 * named a folder. The many public entry points differ only in level, tag, and whether a Throwable
 * is first turned into its stack trace text. The system log gets every message, while the file
 * only gets lines at or above logType. logDir and logType are plain static fields read on every
 * call, and the synchronized writeFile serializes file appends.
 */
package com.calvolia.adapter;

import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The runtime's log. Every message goes to android.util.Log; once setLogDir has named a folder,
 * messages at or above the log type (V, D, I, W, E) are also appended to the log file there.
 */
public class AdapterLog {

	private static final String TAG = "MSC";
	/**
	 * A level's position in this string is its number, V=0 up to E=4; print and setLogType both
	 * index into it.
	 */
	private static final String LEVELS = "VDIWE";
	private static final String LOG_FILE = "msc.log";
	/**
	 * Taken when the class is first initialized, so the PERF timings count from the first use of
	 * AdapterLog.
	 */
	private static final long startTime = System.currentTimeMillis();

	private static String logDir = null;
	private static String logType = "D";

	public static void setLogDir(String dir) {
		// A trailing slash is added so that logDir + LOG_FILE forms a path: "/sdcard/x" gives
		// "/sdcard/x/msc.log". A null dir turns file logging off.
		if (dir != null && !dir.endsWith("/")) {
			dir = dir + "/";
		}
		logDir = dir;
	}

	public static boolean logFileExists() {
		return logDir != null && new File(logDir + LOG_FILE).exists();
	}

	public static void deleteLogFile() {
		if (logDir != null) {
			new File(logDir + LOG_FILE).delete();
		}
	}

	/** The lowest level written to the log file: one of V, D, I, W, E. */
	public static void setLogType(String type) {
		// Input that is not a single known letter leaves the level unchanged; "w" is accepted and
		// stored as "W".
		if (type != null && type.length() == 1 && LEVELS.indexOf(type.toUpperCase()) != -1) {
			logType = type.toUpperCase();
		}
	}

	public static String getLogType() {
		return logType;
	}

	public static void log(String msg) {
		print("D", TAG, msg);
	}

	public static void log(String tag, String msg) {
		print("D", tag, msg);
	}

	/** type is the level: V, D, I, W or E. */
	public static void log(String tag, String msg, String type) {
		print(type, tag, msg);
	}

	public static void debug(String msg) {
		print("D", TAG, msg);
	}

	public static void logDebug(String msg) {
		print("D", TAG, msg);
	}

	public static void info(String msg) {
		print("I", TAG, msg);
	}

	public static void write(String msg) {
		print("I", TAG, msg);
	}

	public static void error(String msg) {
		print("E", TAG, msg);
	}

	public static void error(Throwable e) {
		print("E", TAG, stackTrace(e));
	}

	public static void logError(Throwable e) {
		print("E", TAG, stackTrace(e));
	}

	public static void logError(String msg, Throwable e) {
		print("E", TAG, msg + "\n" + stackTrace(e));
	}

	public static void logError(String tag, String msg) {
		print("E", tag, msg);
	}

	public static void logException(Throwable e) {
		print("E", TAG, stackTrace(e));
	}

	/** Marks the moment a page is on screen, with the milliseconds since the runtime started. */
	public static void logPageReady(String page) {
		print("I", "PERF", "page ready " + page + " at " + (System.currentTimeMillis() - startTime) + " ms");
	}

	/** Marks the moment the script engine is ready, with the milliseconds since the runtime started. */
	public static void logEngineReady(String engine) {
		print("I", "PERF", "engine ready " + engine + " at " + (System.currentTimeMillis() - startTime) + " ms");
	}

	private static String stackTrace(Throwable e) {
		// A null Throwable logs the text "null" instead of throwing.
		if (e == null) {
			return "null";
		}
		StringWriter out = new StringWriter();
		e.printStackTrace(new PrintWriter(out));
		return out.toString();
	}

	private static void print(String type, String tag, String msg) {
		// An unknown or null level falls back to 1 (D), so log(tag, msg, "X") prints as debug.
		int level = type == null ? -1 : LEVELS.indexOf(type.toUpperCase());
		if (level == -1) {
			level = 1;
		}
		if (tag == null) {
			tag = TAG;
		}
		if (msg == null) {
			msg = "null";
		}
		switch (level) {
		case 0:
			Log.v(tag, msg);
			break;
		case 1:
			Log.d(tag, msg);
			break;
		case 2:
			Log.i(tag, msg);
			break;
		case 3:
			Log.w(tag, msg);
			break;
		default:
			Log.e(tag, msg);
			break;
		}
		// With logType "W" (index 3), only W and E lines reach the file, even though every level
		// went to the system log above.
		if (logDir != null && level >= LEVELS.indexOf(logType)) {
			// The line takes the form "E/MSC: text"; writeFile puts the timestamp in front of it.
			writeFile(LEVELS.charAt(level) + "/" + tag + ": " + msg);
		}
	}

	/** A log that cannot be written is skipped; logging never fails the caller. */
	private static synchronized void writeFile(String line) {
		FileWriter out = null;
		try {
			File dir = new File(logDir);
			if (!dir.exists()) {
				// The folder is checked on every write, so it is made again if it was removed.
				dir.mkdirs();
			}
			// The true argument opens the file in append mode, so lines pile up across runs until
			// deleteLogFile removes the file.
			out = new FileWriter(new File(dir, LOG_FILE), true);
			out.write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + line + "\n");
		} catch (Exception e) {
			// not written
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
