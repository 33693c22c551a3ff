/*
 * Stand-in for the script engine's view of a native object (outside code that can't be had): the
 * Rhino object scripts see for a ScriptObject. A member name goes to the native's dispatch (a
 * property read with its id, a write with id + 1, a method as a NativeMethod); other names are the
 * script's own properties, then the native's named values.
 */
package com.script.engine.runtime;

import org.mozilla.javascript.ScriptRuntime;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

import java.util.HashMap;

class NativeWrapper extends ScriptableObject {
	final ScriptObject object;
	private HashMap<String, NativeMethod> methods;

	NativeWrapper(ScriptObject object) {
		this.object = object;
		setPrototype(ScriptEngine.standardScope());
	}

	@Override
	public String getClassName() {
		return "Object";
	}

	@Override
	public Object get(String name, Scriptable start) {
		int[] member = object.findMember(name);
		if (member != null) {
			if (member[1] < 0) {
				ScriptArray stack = new ScriptArray();
				stack.set(0, ScriptValues.NO_VALUE);
				return ScriptEngine.invoke(object, member[0], stack, -1);
			}
			return method(name, member);
		}
		Object value = super.get(name, start);
		if (value == NOT_FOUND && object.hasValue(name)) {
			value = ScriptEngine.toScript(object.getValue(name));
		}
		return value;
	}

	@Override
	public boolean has(String name, Scriptable start) {
		return object.findMember(name) != null || super.has(name, start) || object.hasValue(name);
	}

	@Override
	public void put(String name, Scriptable start, Object value) {
		int[] member = object.findMember(name);
		if (member != null && member[1] < 0) {
			ScriptArray stack = new ScriptArray();
			stack.set(0, ScriptEngine.toJava(value));
			ScriptEngine.invoke(object, member[0] + 1, stack, -1);
			return;
		}
		super.put(name, start, value);
	}

	/** The native's own text, e.g. "[object Application]". */
	@Override
	public Object getDefaultValue(Class<?> hint) {
		if (hint == ScriptRuntime.BooleanClass) {
			return Boolean.TRUE;
		}
		return object.toString();
	}

	/** One function object per method name, so a method read twice is the same value. */
	private synchronized NativeMethod method(String name, int[] member) {
		if (methods == null) {
			methods = new HashMap<String, NativeMethod>();
		}
		NativeMethod method = methods.get(name);
		if (method == null || method.id != member[0]) {
			method = new NativeMethod(object, name, member[0], member[1]);
			methods.put(name, method);
		}
		return method;
	}
}
