/*
 * Keeps every record of every named table in one SQLite table, store. Its tbl column holds the
 * table name and its fields column holds the fields as a JSON array of strings and nulls. Callers
 * get a Record from get, change it with set and write it back with commit, which inserts a new
 * record and updates one that was read; save builds and commits a record in one call. open must
 * run first: until then reads give null or empty results and writes are dropped. Records travel as
 * Object, so any argument that is not a Record is ignored.
 */
package com.calvolia.adapter.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.json.JSONArray;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The runtime's own record store, one SQLite file in the app's database folder. A record belongs
 * to a named table (for example "SYSSETTING_<appId>" or "MSC_JS_FILECACHE") and holds a store
 * path, a list of string fields and a block of bytes. Fields are numbered from 1.
 */
public class DataStore {

	private static final String FILE_NAME = "datastore.db";
	/**
	 * Shared by all callers; null before open and after close.
	 */
	private static SQLiteDatabase db = null;

	/** One stored record; id is -1 until it is written. */
	static class Record {
		long id = -1;
		String table;
		String path;
		String[] fields = new String[0];
		byte[] data;
	}

	public static synchronized boolean isOpen() {
		return db != null && db.isOpen();
	}

	public static boolean isReady() {
		return isOpen();
	}

	/** Opens (creating it the first time) the store file; does nothing when it is already open. */
	public static synchronized void open(Context context) {
		if (isOpen()) {
			return;
		}
		File file = context.getDatabasePath(FILE_NAME);
		// openOrCreateDatabase needs the folder to exist, so the folder is made first.
		file.getParentFile().mkdirs();
		db = SQLiteDatabase.openOrCreateDatabase(file, null);
		// Runs on every open; IF NOT EXISTS keeps the records of an existing file.
		db.execSQL("CREATE TABLE IF NOT EXISTS store (id INTEGER PRIMARY KEY AUTOINCREMENT, tbl TEXT NOT NULL, path TEXT, fields TEXT, data BLOB)");
	}

	public static void init(Context context) {
		open(context);
	}

	public static synchronized void close() {
		if (db != null) {
			db.close();
			db = null;
		}
	}

	/**
	 * The newest record of the table. When there is none, create gives a new empty record of that
	 * table (written by commit) and otherwise the result is null; so is it while the store is closed.
	 */
	public static synchronized Object get(String table, boolean create) {
		if (!isOpen() || table == null) {
			return null;
		}
		// Newest means the highest id; AUTOINCREMENT ids only grow, so the record inserted last
		// for the table is the one returned.
		Cursor c = db.rawQuery("SELECT id, path, fields, data FROM store WHERE tbl = ? ORDER BY id DESC LIMIT 1", new String[] { table });
		try {
			if (c.moveToFirst()) {
				Record r = new Record();
				r.id = c.getLong(0);
				r.table = table;
				r.path = c.getString(1);
				r.fields = decode(c.getString(2));
				r.data = c.getBlob(3);
				return r;
			}
		} finally {
			c.close();
		}
		// A created record keeps id -1 until commit inserts it, so calling get again before commit
		// gives another empty record.
		if (create) {
			Record r = new Record();
			r.table = table;
			return r;
		}
		return null;
	}

	/** The fields of every record of the table, oldest first; none while the store is closed. */
	public static synchronized List<String[]> getAll(String table) {
		List<String[]> all = new ArrayList<String[]>();
		if (isOpen()) {
			Cursor c = db.rawQuery("SELECT fields FROM store WHERE tbl = ? ORDER BY id", new String[] { table });
			while (c.moveToNext()) {
				all.add(decode(c.getString(0)));
			}
			c.close();
		}
		return all;
	}

	/** The number of fields in the record; 0 for null. */
	public static int count(Object record) {
		// The count includes null fields and gaps left by set: a record set only at index 3 counts
		// 3.
		return record instanceof Record ? ((Record) record).fields.length : 0;
	}

	/** Field index (from 1), or null when the record has no such field. */
	public static String getField(Object record, int index) {
		if (!(record instanceof Record)) {
			return null;
		}
		String[] fields = ((Record) record).fields;
		// Index 0, a negative index or one past the end gives null, the same result as a stored
		// null field.
		return index >= 1 && index <= fields.length ? fields[index - 1] : null;
	}

	/** Sets field index (from 1), growing the record as needed; kept only after commit. */
	public static void set(Object record, int index, String value) {
		if (!(record instanceof Record) || index < 1) {
			return;
		}
		Record r = (Record) record;
		if (index > r.fields.length) {
			// Growing pads the array with nulls: setting index 3 on an empty record gives [null,
			// null, value].
			r.fields = Arrays.copyOf(r.fields, index);
		}
		r.fields[index - 1] = value;
	}

	/** Writes the record back: a new record is added, a read one is replaced. */
	public static synchronized void commit(Object record) {
		if (!(record instanceof Record) || !isOpen()) {
			return;
		}
		Record r = (Record) record;
		ContentValues values = new ContentValues();
		values.put("tbl", r.table);
		values.put("path", r.path);
		values.put("fields", encode(r.fields));
		values.put("data", r.data);
		// insert returns the new row id, and keeping it in r.id means a second commit of the same
		// object updates the row instead of inserting another.
		if (r.id == -1) {
			r.id = db.insert("store", null, values);
		} else {
			db.update("store", values, "id = ?", new String[] { String.valueOf(r.id) });
		}
	}

	/**
	 * Adds a record to the table with the given fields and length bytes of data from offset.
	 * Nothing is written while the store is closed.
	 */
	public static synchronized void save(String table, String path, String[] fields, byte[] data, int offset, int length) {
		Record r = new Record();
		r.table = table;
		r.path = path;
		// The fields are cloned, so later changes to the caller's array do not reach the record.
		r.fields = fields == null ? new String[0] : fields.clone();
		// Keeps data[offset] through data[offset + length - 1]: offset 2 and length 3 copy bytes
		// 2, 3 and 4.
		r.data = data == null ? null : Arrays.copyOfRange(data, offset, offset + length);
		commit(r);
	}

	private static String encode(String[] fields) {
		JSONArray array = new JSONArray();
		for (String field : fields) {
			// JSONObject.NULL stores a null field as JSON null, which decode turns back into null
			// and not into the text "null".
			array.put(field == null ? org.json.JSONObject.NULL : field);
		}
		return array.toString();
	}

	private static String[] decode(String text) {
		if (text == null) {
			return new String[0];
		}
		try {
			JSONArray array = new JSONArray(text);
			List<String> fields = new ArrayList<String>();
			for (int i = 0; i < array.length(); i++) {
				fields.add(array.isNull(i) ? null : array.getString(i));
			}
			return fields.toArray(new String[0]);
		} catch (Exception e) {
			return new String[0];
		}
	}
}
