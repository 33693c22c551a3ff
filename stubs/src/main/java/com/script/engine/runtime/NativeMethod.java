/*
 * Stand-in for the script engine's native method value (outside code that can't be had): calling
 * it from a script puts the arguments at 2 on in a new stack, calls the native's dispatch with the
 * member id and the number of arguments given, and returns what the native left in slot 0.
 */
package com.script.engine.runtime;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

class NativeMethod extends BaseFunction {
	private final ScriptObject object;
	private final String name;
	final int id;
	private final int argCount;

	NativeMethod(ScriptObject object, String name, int id, int argCount) {
		this.object = object;
		this.name = name;
		this.id = id;
		this.argCount = argCount;
		ScriptRuntime.setFunctionProtoAndParent(this, ScriptEngine.standardScope());
	}

	@Override
	public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
		ScriptArray stack = new ScriptArray();
		stack.set(0, ScriptValues.NO_VALUE);
		for (int i = 0; i < args.length; i++) {
			stack.set(i + 2, ScriptEngine.toJava(args[i]));
		}
		return ScriptEngine.invoke(object, id, stack, args.length);
	}

	@Override
	public String getFunctionName() {
		return name;
	}

	@Override
	public int getArity() {
		return argCount;
	}

	@Override
	public int getLength() {
		return argCount;
	}
}
