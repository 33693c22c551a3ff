package com.calvolia.adapter.bridge;

import android.database.Cursor;

import com.a.b.b.e;

/**
 * The rows a script DataBase query gives back, as a script object holding the cursor. Its script
 * members are not defined yet.
 */
class ResultCursor extends e {
	private static final e descriptor = new e(e.o_2);

	final Cursor cursor;

	ResultCursor(Cursor cursor) {
		super(descriptor);
		this.cursor = cursor;
	}
}
