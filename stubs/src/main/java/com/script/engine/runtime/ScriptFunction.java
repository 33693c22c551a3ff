/*
 * Stand-in for the script engine's function value (outside code that can't be had).
 */
package com.script.engine.runtime;

public abstract class ScriptFunction {
	/**
	 * Calls the function with this = stack[base] and the arguments stack[base + 2] on (argCount
	 * of them); the function itself sits at base + 1. The result goes to stack[base].
	 */
	public abstract void call(ScriptArray stack, int base, int argCount);
}
