/*
 * Stand-in for the script engine's script function value (outside code that can't be had): a
 * JavaScript function handed to a native, which the native calls back through ScriptFunction.
 */
package com.script.engine.runtime;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.Function;
import org.mozilla.javascript.RhinoException;
import org.mozilla.javascript.Scriptable;
import org.mozilla.javascript.ScriptableObject;

class RhinoFunction extends ScriptFunction {
	final Function function;

	RhinoFunction(Function function) {
		this.function = function;
	}

	/**
	 * Runs the function in its own global scope. Called from a native while a script runs, its
	 * errors go on to that script; called on its own (a later event), they are printed.
	 */
	@Override
	public void call(ScriptArray stack, int base, int argCount) {
		boolean nested = Context.getCurrentContext() != null;
		Context cx = ScriptEngine.enter();
		try {
			Scriptable scope = ScriptableObject.getTopLevelScope(function);
			Object self = ScriptEngine.toScript(stack.get(base));
			Scriptable thisObj = self instanceof Scriptable ? (Scriptable) self : scope;
			Object[] args = new Object[Math.max(argCount, 0)];
			for (int i = 0; i < args.length; i++) {
				args[i] = ScriptEngine.toScript(stack.get(base + 2 + i));
			}
			stack.set(base, ScriptEngine.toJava(function.call(cx, scope, thisObj, args)));
		} catch (ScriptEngine.Finished e) {
			if (nested) {
				throw e;
			}
		} catch (RhinoException e) {
			if (nested) {
				throw e;
			}
			e.printStackTrace();
		} finally {
			Context.exit();
		}
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof RhinoFunction && ((RhinoFunction) other).function == function;
	}

	@Override
	public int hashCode() {
		return function.hashCode();
	}
}
