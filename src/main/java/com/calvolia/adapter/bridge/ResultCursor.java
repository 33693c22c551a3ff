/*
 * Wraps an Android Cursor as a script object whose calls arrive in a by numeric id. Each id in the
 * switch matches the number paired with a name in descriptor, and an id with no case here goes to
 * the superclass.
 */
package com.calvolia.adapter.bridge;

import android.database.Cursor;

import com.a.b.b.e;
import com.a.b.b.f;

/**
 * The rows a script DataBase query gives back, as a script object holding the cursor: count,
 * next() (moves to the next row, false after the last), get(column) (the row's value by column
 * index or name, as text) and close().
 */
class ResultCursor extends e {
	/**
	 * One descriptor is shared by all instances; its numbers must stay in step with the switch
	 * cases in a.
	 */
	private static final e descriptor = new e(e.o_2).a("count", 551001, -1).a("next", 551003, 0).a("get", 551004, 1).a("close", 551005, 0);

	final Cursor cursor;

	ResultCursor(Cursor cursor) {
		super(descriptor);
		this.cursor = cursor;
	}

	@Override
	public void a(int id, f args, int base, int argc) {
		switch (id) {
		case 551001:
			args.a(base, cursor.getCount());
			break;
		case 551003:
			args.a(base, cursor.moveToNext());
			break;
		case 551004:
			Object column = args.e(base + 2);
			// A numeric argument is used as the column index. Anything else is looked up as a
			// column name, and getColumnIndex gives -1 for an unknown name.
			int index = column instanceof Number ? ((Number) column).intValue() : cursor.getColumnIndex(args.f(base + 2));
			// A negative index, such as the one for an unknown name, gives null.
			args.a(base, index < 0 ? null : cursor.getString(index));
			break;
		case 551005:
			cursor.close();
			break;
		default:
			super.a(id, args, base, argc);
			break;
		}
	}
}
