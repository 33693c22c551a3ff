/*
 * The script engine's obfuscated name for its native object, kept for the handler files that
 * extend it: a thin class that maps its letter-named members onto ScriptObject.
 */
package com.a.b.b;

import com.script.engine.runtime.ScriptArray;
import com.script.engine.runtime.ScriptObject;

public class e extends ScriptObject {
	public static final ScriptObject o_2 = OBJECT_PROTOTYPE;

	public e(ScriptObject prototype) {
		super(prototype);
	}

	/** defineFunction */
	public e a(String name, int id, int argCount) {
		defineFunction(name, id, argCount);
		return this;
	}

	/** dispatch, as the handler files override it */
	public void a(int id, f args, int base, int argCount) {
		super.dispatch(id, args, base, argCount);
	}

	@Override
	public void dispatch(int id, ScriptArray stack, int base, int argCount) {
		a(id, stack instanceof f ? (f) stack : new f(stack), base, argCount);
	}
}
