/*
 * Stand-in for the script engine's interpreter (outside code that can't be had). The JavaScript
 * itself runs on Rhino, interpreted: a native ScriptObject reaches scripts as a NativeWrapper, its
 * methods as NativeMethod, and a script function reaches natives as a RhinoFunction.
 */
package com.script.engine.runtime;

import com.script.engine.compiler.ScriptException;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.NativeArray;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;
import org.mozilla.javascript.Undefined;
import org.mozilla.javascript.Wrapper;

import java.io.IOException;
import java.io.Reader;

public class ScriptEngine {
	private static final ContextFactory FACTORY = new ContextFactory() {
		@Override
		protected Context makeContext() {
			Context cx = super.makeContext();
			// Interpreted, so scripts also run where no bytecode can be generated.
			cx.setOptimizationLevel(-1);
			cx.setLanguageVersion(Context.VERSION_ES6);
			return cx;
		}
	};
	private static ScriptableObject standard;

	/** Thrown when a native marks the stack finished: the script stops, running only its finally blocks. */
	static class Finished extends RuntimeException {
	}

	static Context enter() {
		return FACTORY.enterContext();
	}

	/** The standard objects (Object, Array, Math, JSON...), the prototype of every native object. */
	static synchronized Scriptable standardScope() {
		if (standard == null) {
			Context cx = enter();
			try {
				standard = cx.initStandardObjects();
			} finally {
				Context.exit();
			}
		}
		return standard;
	}

	/** The object scripts see for a native one: the same one each time. */
	static Scriptable wrap(ScriptObject object) {
		synchronized (object) {
			if (object.peer == null) {
				object.peer = new NativeWrapper(object);
			}
			return (Scriptable) object.peer;
		}
	}

	/**
	 * Runs a script (a String or a Reader) with the native object as its global scope: its names are
	 * the scope's members and values, then the standard objects; its top-level variables and
	 * functions stay on the scope. Returns the value of the last statement.
	 */
	public static Object eval(ScriptObject scope, Object source, String name, int line) throws ScriptException, IOException {
		Context cx = enter();
		try {
			Scriptable global = wrap(scope);
			String sourceName = name != null ? name : "script";
			Object result = source instanceof Reader ? cx.evaluateReader(global, (Reader) source, sourceName, line, null)
					: cx.evaluateString(global, String.valueOf(source), sourceName, line, null);
			return toJava(result);
		} catch (Finished e) {
			return null;
		} catch (RhinoException e) {
			throw new ScriptException(e.getMessage(), e);
		} finally {
			Context.exit();
		}
	}

	/** Compiles a script without running it, to report its syntax errors. */
	public static void compile(String source, String name) throws ScriptException {
		Context cx = enter();
		try {
			cx.compileString(source, name, 1, null);
		} catch (RhinoException e) {
			throw new ScriptException(e.getMessage(), e);
		} finally {
			Context.exit();
		}
	}

	/** A name as scripts running in scope see it (a script variable, a native property or value), or null. */
	public static Object get(ScriptObject scope, String name) {
		Context cx = enter();
		try {
			Object value = ScriptableObject.getProperty(wrap(scope), name);
			return value == Scriptable.NOT_FOUND ? null : toJava(value);
		} finally {
			Context.exit();
		}
	}

	/**
	 * Runs one native member with its stack frame at 0: the result slot starts undefined and is
	 * read back afterwards. A native that marks the stack finished stops the script.
	 */
	static Object invoke(ScriptObject target, int id, ScriptArray stack, int argCount) {
		target.dispatch(id, stack, 0, argCount);
		if (stack.finished) {
			throw new Finished();
		}
		return toScript(stack.get(0));
	}

	/** A native value as scripts see it; a ScriptArray arrives as a new script array. */
	static Object toScript(Object value) {
		if (value == null) {
			return null;
		}
		if (value == ScriptValues.NO_VALUE) {
			return Undefined.instance;
		}
		if (value instanceof RhinoFunction) {
			return ((RhinoFunction) value).function;
		}
		if (value instanceof ScriptObject) {
			return wrap((ScriptObject) value);
		}
		if (value instanceof ScriptArray) {
			ScriptArray array = (ScriptArray) value;
			Object[] items = new Object[array.size()];
			for (int i = 0; i < items.length; i++) {
				items[i] = toScript(array.get(i));
			}
			return Context.getCurrentContext().newArray(standardScope(), items);
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof CharSequence || value instanceof Character) {
			return value.toString();
		}
		if (value instanceof Boolean || value instanceof Scriptable) {
			return value;
		}
		return Context.javaToJS(value, standardScope());
	}

	/** A script value as natives see it: undefined is null, a script array a ScriptArray. */
	static Object toJava(Object value) {
		if (value == null || value == Undefined.instance || value == Scriptable.NOT_FOUND) {
			return null;
		}
		if (value instanceof NativeWrapper) {
			return ((NativeWrapper) value).object;
		}
		if (value instanceof Wrapper) {
			return ((Wrapper) value).unwrap();
		}
		if (value instanceof CharSequence) {
			return value.toString();
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof NativeArray) {
			NativeArray array = (NativeArray) value;
			ScriptArray result = new ScriptArray();
			for (int i = 0; i < array.getLength(); i++) {
				result.set(i, toJava(array.get(i, array)));
			}
			return result;
		}
		if (value instanceof Function) {
			return new RhinoFunction((Function) value);
		}
		return value;
	}
}
