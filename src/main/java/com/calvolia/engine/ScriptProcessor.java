/*
 * Declares the two entry points through which scripts ask the core for native work, each chosen by
 * a byte code.
 */
package com.calvolia.engine;

/**
 * The core's side of the native work scripts ask for, by byte code: processSrc fetches something
 * (a window, an app property, a path...), processCmd carries out a command and returns its status.
 */
public interface ScriptProcessor {
	Object processSrc(byte code, Object arg, Object arg2, Object caller, Object arg3);

	int processCmd(Object target, byte code, Object arg);
}
