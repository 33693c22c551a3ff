/*
 * Adds a password check on top of a wrapped FileDatabase. open resolves and opens the file, keeps
 * a SHA-256 hex hash of the password in the _sqldb_meta table, and closes the file again when the
 * stored hash differs from the instance's password. Queries, statements and transactions pass
 * straight through to the wrapped instance. An empty stored hash means no password, and such a
 * file opens whatever the instance's password is.
 */
package com.calvolia.adapter.data;

import android.database.Cursor;

import com.calvolia.adapter.AdapterLog;

import java.security.MessageDigest;

/**
 * A password-protected SQLite database file for scripts. The password is kept as a SHA-256 hash
 * in the file's table _sqldb_meta, and open refuses a file whose hash does not match the
 * instance's password, which is the built-in one until resetPassword changes it. A file without
 * a password is given the instance's password when it is opened. Folders are chosen as for
 * FileDatabase, with this class's jsDataPath. The int results are 0 (or a count) on success and
 * -1 on failure.
 */
public class SqlDatabase {

	/** The folder for databases of instances made without one. */
	public static String jsDataPath = null;

	private static final String BUILT_IN_PASSWORD = "MXDTWS";
	private static final String META = "_sqldb_meta";

	public boolean isOpen = false;
	/** Whether the open file carries a password. */
	public boolean passwordEnabled = false;

	private final FileDatabase file;
	/**
	 * The password open checks against; resetPassword replaces it, so the next open of the same
	 * file still matches.
	 */
	private String password = BUILT_IN_PASSWORD;
	private String dbFile = null;

	public SqlDatabase() {
		this.file = new FileDatabase();
	}

	public SqlDatabase(String folder) {
		this.file = new FileDatabase(folder);
	}

	/** Names the file that prepare opens. */
	public void setDbFile(String path) {
		this.dbFile = path;
	}

	/** Opens the file named by setDbFile. */
	public int prepare() {
		return open(dbFile);
	}

	/** Opens the file and checks its password; a wrong password leaves it closed and gives -1. */
	public int open(String path) {
		// Closed first, so a failed open always leaves nothing open.
		close();
		if (path == null || path.length() == 0) {
			return -1;
		}
		if (file.openFile(file.resolve(path, jsDataPath)) != 0) {
			return -1;
		}
		try {
			// The table is created on every open, so a file opened for the first time has it
			// before storedHash queries it.
			file.db.execSQL("CREATE TABLE IF NOT EXISTS " + META + " (key TEXT PRIMARY KEY, value TEXT)");
			String stored = storedHash();
			// No stored row means this file has no password entry yet, so it is protected with the
			// instance's password from now on.
			if (stored == null) {
				storeHash(hash(password));
				stored = hash(password);
			} else if (stored.length() > 0 && !stored.equals(hash(password))) {
				AdapterLog.log("SqlDatabase: wrong password for " + path);
				file.close();
				return -1;
			}
			// stored is now either the existing hash or the one just written; an empty hash means
			// the file is not protected.
			passwordEnabled = stored.length() > 0;
			isOpen = true;
			return 0;
		} catch (Exception e) {
			AdapterLog.logError("open database " + path, e);
			file.close();
			return -1;
		}
	}

	public void close() {
		file.close();
		isOpen = false;
	}

	public Cursor query(String sql) {
		return file.query(sql);
	}

	public int exec(String sql) {
		return file.exec(sql);
	}

	public int updateTable(String table, String assignments) {
		return file.updateTable(table, assignments);
	}

	public boolean tableExists(String table) {
		return file.tableExists(table);
	}

	public int beginTransaction() {
		return file.beginTransaction();
	}

	/** Writes the open transaction and ends it. */
	public int commit() {
		if (file.commit() != 0) {
			return -1;
		}
		// commit only marks success; endTransaction is the step that writes it, so both run here.
		return file.endTransaction();
	}

	/** Undoes the open transaction and ends it. */
	public int rollback() {
		// Ending a transaction without marking it successful undoes it.
		return file.endTransaction();
	}

	/**
	 * Whether the file's password is the built-in one: 1 if it is, 0 if it is another, -1 when no
	 * file is open.
	 */
	public int usePassword() {
		if (!isOpen) {
			return -1;
		}
		try {
			// The hashes are compared, not the texts; a file with no stored row gives 0, because
			// equals(null) is false.
			return hash(BUILT_IN_PASSWORD).equals(storedHash()) ? 1 : 0;
		} catch (Exception e) {
			AdapterLog.logError(e);
			return -1;
		}
	}

	/** Gives the open file a new password; an empty one removes the protection. */
	public int resetPassword(String newPassword) {
		if (!isOpen || newPassword == null) {
			return -1;
		}
		try {
			// An empty password stores an empty hash, which open treats as no protection.
			storeHash(newPassword.length() == 0 ? "" : hash(newPassword));
			password = newPassword;
			passwordEnabled = newPassword.length() > 0;
			return 0;
		} catch (Exception e) {
			AdapterLog.logError(e);
			return -1;
		}
	}

	private String storedHash() {
		Cursor c = file.db.rawQuery("SELECT value FROM " + META + " WHERE key = 'password'", null);
		try {
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			c.close();
		}
	}

	private void storeHash(String value) {
		file.db.execSQL("INSERT OR REPLACE INTO " + META + " (key, value) VALUES ('password', ?)", new Object[] { value });
	}

	private static String hash(String text) throws Exception {
		// The text hashed is "sqldb:" followed by the password, and the result is 64 lowercase hex
		// digits.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(("sqldb:" + text).getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : digest) {
			// b & 0xff makes each byte non-negative, so %02x always gives two digits: byte -1
			// becomes "ff".
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}
