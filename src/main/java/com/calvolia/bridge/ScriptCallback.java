/*
 * Wraps a script function with a scope and extra data, so native code can call it either as an
 * ActionCallback or as a ScanCallback. onResult simply forwards the scan text to call.
 */
package com.calvolia.bridge;

import com.calvolia.adapter.bridge.ScanCallback;
import com.calvolia.event.ActionCallback;
import com.script.engine.runtime.ScriptArray;
import com.script.engine.runtime.ScriptFunction;
import com.script.engine.runtime.ScriptObject;

/**
 * A script function to be called back by native work: call runs it in its scope with the result
 * and the data given at creation; as a ScanCallback, with the scan's text.
 */
public class ScriptCallback implements ActionCallback, ScanCallback {
	private final ScriptObject scope;
	private final Object function;
	private final Object data;

	public ScriptCallback(ScriptObject scope, Object function, Object data) {
		this.scope = scope;
		this.function = function;
		this.data = data;
	}

	@Override
	public Object call(Object arg) {
		// A non-function, including null, yields null and nothing is called.
		if (!(function instanceof ScriptFunction)) {
			return null;
		}
		// Stack layout: slot 0 is this (the scope), slot 1 the function, and slots 2 and 3 the
		// result and the data; the count passed is 2.
		ScriptArray stack = new ScriptArray();
		stack.set(0, scope);
		stack.set(1, function);
		stack.set(2, arg);
		stack.set(3, data);
		((ScriptFunction) function).call(stack, 0, 2);
		// The function's value is read back from slot 0.
		return stack.get(0);
	}

	@Override
	public void onResult(String result) {
		call(result);
	}
}
