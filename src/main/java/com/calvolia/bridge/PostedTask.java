/*
 * A Runnable run later that chooses its action from the runtime type of entrance. An entrance of
 * any other type, including null, makes run do nothing.
 */
package com.calvolia.bridge;

import com.script.engine.runtime.ScriptArray;
import com.script.engine.runtime.ScriptFunction;

/**
 * Work posted under a key, run later with the pending work: a Runnable entrance is run, a script
 * function is called with the key, a server message calls its window's handler named by the key
 * with the message.
 */
public class PostedTask implements Runnable {
	public final String key;
	public final Object entrance;

	public PostedTask(String key, Object entrance) {
		this.key = key;
		this.entrance = entrance;
	}

	public void run() {
		if (entrance instanceof Runnable) {
			((Runnable) entrance).run();
		} else if (entrance instanceof ScriptFunction) {
			// Slot 1 holds the function and slot 2 its one argument, the key; slot 0 is left
			// unset.
			ScriptArray stack = new ScriptArray();
			stack.set(1, entrance);
			stack.set(2, key);
			((ScriptFunction) entrance).call(stack, 0, 1);
		} else if (entrance instanceof ServerMessage) {
			// The text passed is the one the ServerMessage captured when it was built, not
			// MessageManager's current value.
			FileHelper.delegate(((ServerMessage) entrance).window, key, ((ServerMessage) entrance).message);
		}
	}
}
