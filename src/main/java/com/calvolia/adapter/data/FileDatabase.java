/*
 * Wraps one SQLiteDatabase opened from a path built by resolve, and reports outcomes instead of
 * throwing: every failure is logged and turned into -1, null or false. openFile always closes the
 * current database first, so one instance has at most one file open. Transactions follow
 * SQLiteDatabase's order: beginTransaction, then commit to mark success, then endTransaction to
 * finish. SqlDatabase builds on this class through resolve, openFile and db.
 */
package com.calvolia.adapter.data;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.calvolia.adapter.AdapterLog;
import com.calvolia.core.AppInfo;
import com.calvolia.display.DisplayConfig;

import java.io.File;

/**
 * A plain SQLite database file for scripts. A relative file name is opened in the instance's
 * folder, else in jsDataPath, else in the app's "jsdata/" folder under DisplayConfig.cacheRoot.
 * The int results are 0 (or a count) on success and -1 on failure.
 */
public class FileDatabase {

	/** The folder for databases of instances made without one. */
	public static String jsDataPath = null;

	public boolean isOpen = false;

	private final String folder;
	/**
	 * SqlDatabase reads and writes this field directly for its password table.
	 */
	SQLiteDatabase db = null;

	public FileDatabase() {
		this.folder = null;
	}

	public FileDatabase(String folder) {
		this.folder = folder;
	}

	/** The full path of a database file name, as described for the class. */
	String resolve(String name, String defaultFolder) {
		// An absolute name is used as it is and no folder is applied: "/data/x.db" stays
		// "/data/x.db".
		if (name.startsWith("/")) {
			return name;
		}
		// The instance folder comes before the default: folder "/a" and name "b.db" give
		// "/a/b.db".
		String dir = folder != null ? folder : defaultFolder;
		if (dir == null) {
			// Read at call time, so the path follows the current AppInfo.appId.
			dir = DisplayConfig.cacheRoot + AppInfo.appId + "/jsdata/";
		}
		return dir.endsWith("/") ? dir + name : dir + "/" + name;
	}

	/** Opens (creating it when missing) the database file; an open one is closed first. */
	public int open(String path) {
		if (path == null || path.length() == 0) {
			return -1;
		}
		return openFile(resolve(path, jsDataPath));
	}

	int openFile(String fullPath) {
		// Because the old database is closed first, a failed open leaves the instance with no
		// database at all.
		close();
		try {
			File file = new File(fullPath);
			if (file.getParentFile() != null) {
				file.getParentFile().mkdirs();
			}
			db = SQLiteDatabase.openOrCreateDatabase(file, null);
			// isOpen tracks db: it is set only here, after success, and cleared in close.
			isOpen = true;
			return 0;
		} catch (Exception e) {
			AdapterLog.logError("open database " + fullPath, e);
			db = null;
			return -1;
		}
	}

	public void close() {
		if (db != null) {
			try {
				db.close();
			} catch (Exception e) {
				AdapterLog.logError(e);
			}
			db = null;
		}
		isOpen = false;
	}

	/** The rows of the query, or null when it fails or the database is closed. */
	public Cursor query(String sql) {
		if (db == null) {
			return null;
		}
		try {
			Cursor cursor = db.rawQuery(sql, null);
			// getCount makes the query run now, so a bad statement fails inside this try and is
			// logged here, not at the caller's first read.
			cursor.getCount();
			return cursor;
		} catch (Exception e) {
			AdapterLog.logError("query " + sql, e);
			return null;
		}
	}

	/** Runs a statement: an insert, update or delete gives the number of rows changed, others 0. */
	public int exec(String sql) {
		if (db == null) {
			return -1;
		}
		try {
			// STATEMENT_UPDATE covers insert, update, replace and delete, whose changed-row count
			// executeUpdateDelete returns; every other statement goes through execSQL and reports
			// 0.
			int type = DatabaseUtils.getSqlStatementType(sql);
			if (type == DatabaseUtils.STATEMENT_UPDATE) {
				SQLiteStatement statement = db.compileStatement(sql);
				try {
					return statement.executeUpdateDelete();
				} finally {
					statement.close();
				}
			}
			db.execSQL(sql);
			return 0;
		} catch (Exception e) {
			AdapterLog.logError("exec " + sql, e);
			return -1;
		}
	}

	/** Runs "update table set assignments", for example ("t", "a=1 where b=2"); gives the rows changed. */
	public int updateTable(String table, String assignments) {
		return exec("update " + table + " set " + assignments);
	}

	/**
	 * Adds a row whose primary key is one more than the largest so far (1 in an empty table), with
	 * the named fields set to empty text. Returns the new key.
	 */
	public int increUpdateTable(String table, String primaryKey, String[] fields) {
		if (db == null) {
			return -1;
		}
		try {
			// ifnull turns the NULL max of an empty table into 0, so the first key is 1; with keys
			// 1, 2 and 7 the new key is 8.
			int newId = (int) DatabaseUtils.longForQuery(db, "select ifnull(max(" + primaryKey + "), 0) + 1 from " + table, null);
			ContentValues values = new ContentValues();
			values.put(primaryKey, newId);
			if (fields != null) {
				for (String field : fields) {
					// Empty names and the key column are skipped, so the new key is never
					// overwritten with empty text.
					if (field != null && field.length() > 0 && !field.equals(primaryKey)) {
						values.put(field, "");
					}
				}
			}
			// insertOrThrow throws on a constraint failure, and the catch below turns that into
			// -1.
			return db.insertOrThrow(table, null, values) == -1 ? -1 : newId;
		} catch (Exception e) {
			AdapterLog.logError("increUpdateTable " + table, e);
			return -1;
		}
	}

	public int beginTransaction() {
		if (db == null) {
			return -1;
		}
		try {
			db.beginTransaction();
			return 0;
		} catch (Exception e) {
			AdapterLog.logError(e);
			return -1;
		}
	}

	/** Marks the open transaction as successful; endTransaction then writes it. */
	public int commit() {
		if (db == null) {
			return -1;
		}
		try {
			db.setTransactionSuccessful();
			return 0;
		} catch (Exception e) {
			AdapterLog.logError(e);
			return -1;
		}
	}

	/** Ends the open transaction: kept if commit was called, undone otherwise. */
	public int endTransaction() {
		if (db == null) {
			return -1;
		}
		try {
			db.endTransaction();
			return 0;
		} catch (Exception e) {
			AdapterLog.logError(e);
			return -1;
		}
	}

	public boolean tableExists(String table) {
		if (db == null) {
			return false;
		}
		try {
			// The name must match exactly, and only objects of type table count, not views or
			// indexes of that name.
			return DatabaseUtils.longForQuery(db, "select count(*) from sqlite_master where type = 'table' and name = ?", new String[] { table }) > 0;
		} catch (Exception e) {
			AdapterLog.logError(e);
			return false;
		}
	}
}
