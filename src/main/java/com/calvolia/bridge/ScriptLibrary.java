/*
 * Script object that serves as the scope of a library script, so the names the script defines
 * become members of this object.
 */
package com.calvolia.bridge;

import com.script.engine.runtime.ScriptEngine;
import com.script.engine.runtime.ScriptObject;

/**
 * A script library loaded by application.loadLib: the library script runs with this object as its
 * scope, so its top-level functions and variables are the library's members.
 */
public class ScriptLibrary extends ScriptObject {

	public ScriptLibrary() {
		super(OBJECT_PROTOTYPE);
	}

	/** Runs the script at name (under the script root); a missing or failing script is reported. */
	public void load(String name) {
		// When readScript gives null, load returns and the library stays empty.
		String source = MscBridge.readScript(name);
		if (source == null) {
			return;
		}
		// Any exception from evaluation is printed and swallowed, so load never throws.
		try {
			ScriptEngine.eval(this, source, name, 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
