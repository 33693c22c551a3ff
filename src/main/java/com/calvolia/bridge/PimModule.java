/*
 * Empty script object on the plain object prototype, with no members of its own.
 */
package com.calvolia.bridge;

import com.script.engine.runtime.ScriptObject;

/**
 * The script object $m.PIM: personal information.
 */
public class PimModule extends ScriptObject {

	public PimModule() {
		super(OBJECT_PROTOTYPE);
	}
}
