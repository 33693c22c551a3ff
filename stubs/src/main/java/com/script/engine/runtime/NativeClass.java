/*
 * Stand-in for the script engine's native class (outside code that can't be had): a name scripts
 * call, with or without new, to make a new native object (the class's public no-arg
 * constructor); the call's arguments then go to the new object's member id as in a method call,
 * and the new object is the value.
 */
package com.script.engine.runtime;

import org.mozilla.javascript.BaseFunction;
import org.mozilla.javascript.Context;
import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;

public class NativeClass extends BaseFunction {
	private final Class<? extends ScriptObject> type;
	private final int id;

	public NativeClass(Class<? extends ScriptObject> type, int id) {
		this.type = type;
		this.id = id;
		ScriptRuntime.setFunctionProtoAndParent(this, ScriptEngine.standardScope());
	}

	@Override
	public Object call(Context cx, Scriptable scope, Scriptable thisObj, Object[] args) {
		return construct(cx, scope, args);
	}

	@Override
	public Scriptable construct(Context cx, Scriptable scope, Object[] args) {
		ScriptObject object;
		try {
			object = type.getConstructor().newInstance();
		} catch (ReflectiveOperationException e) {
			throw Context.reportRuntimeError(e.toString());
		}
		ScriptArray stack = new ScriptArray();
		stack.set(0, ScriptValues.NO_VALUE);
		for (int i = 0; i < args.length; i++) {
			stack.set(i + 2, ScriptEngine.toJava(args[i]));
		}
		ScriptEngine.invoke(object, id, stack, args.length);
		return ScriptEngine.wrap(object);
	}
}
