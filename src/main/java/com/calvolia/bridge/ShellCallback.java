/*
 * ActionCallback that calls a script function with the module as this and no arguments, returning
 * what the call leaves in slot 0.
 */
package com.calvolia.bridge;

import com.calvolia.event.ActionCallback;
import com.script.engine.runtime.ScriptArray;
import com.script.engine.runtime.ScriptFunction;

/**
 * Ends a $m.shell call: the script function given to shell is called once its package is there.
 */
class ShellCallback implements ActionCallback {
	final MscModule module;

	ShellCallback(MscModule module) {
		this.module = module;
	}

	@Override
	public Object call(Object arg) {
		// Any argument other than a ScriptFunction gives null without a call.
		if (!(arg instanceof ScriptFunction)) {
			return null;
		}
		ScriptArray stack = new ScriptArray();
		stack.set(0, module);
		stack.set(1, arg);
		((ScriptFunction) arg).call(stack, 0, 0);
		return stack.get(0);
	}
}
