/*
 * Empty script object on the plain object prototype, with no members of its own.
 */
package com.calvolia.bridge;

import com.script.engine.runtime.ScriptObject;

/**
 * The script object "styleSheet": the app's styles.
 */
public class StyleSheet extends ScriptObject {

	public StyleSheet() {
		super(OBJECT_PROTOTYPE);
	}
}
