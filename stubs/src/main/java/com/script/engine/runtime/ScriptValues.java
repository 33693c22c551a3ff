/*
 * Stand-in for the script engine's special values (outside code that can't be had).
 */
package com.script.engine.runtime;

public class ScriptValues {
	/** The value of a slot that holds nothing, which scripts see as undefined. */
	public static final Object NO_VALUE = new Object() {
		public String toString() {
			return "undefined";
		}
	};
}
