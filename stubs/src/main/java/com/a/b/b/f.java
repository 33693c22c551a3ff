/*
 * The script engine's obfuscated name for its value stack, kept for the handler files: a thin
 * class that maps its letter-named members onto ScriptArray.
 */
package com.a.b.b;

import com.script.engine.runtime.ScriptArray;

public class f extends ScriptArray {
	public f() {
	}

	f(ScriptArray shared) {
		super(shared);
	}

	/** set */
	public void a(int index, Object value) {
		set(index, value);
	}

	/** getString */
	public String f(int index) {
		return getString(index);
	}

	/** get */
	public Object e(int index) {
		return get(index);
	}

	/** getNumber */
	public double d(int index) {
		return getNumber(index);
	}
}
