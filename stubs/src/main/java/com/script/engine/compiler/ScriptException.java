/*
 * Stand-in for the script engine's compile and run error (outside code that can't be had). It
 * carries the message of the JavaScript engine's own error.
 */
package com.script.engine.compiler;

public class ScriptException extends Exception {
	public ScriptException(String message, Throwable cause) {
		super(message, cause);
	}
}
