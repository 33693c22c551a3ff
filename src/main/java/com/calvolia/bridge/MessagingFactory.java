/*
 * Each call to create builds a new, empty script object on the plain object prototype.
 */
package com.calvolia.bridge;

import com.script.engine.runtime.ScriptObject;

/**
 * Makes the script object $m.Messaging (SMS and MMS).
 */
public class MessagingFactory {

	public static Object create() {
		return new ScriptObject(ScriptObject.OBJECT_PROTOTYPE);
	}
}
