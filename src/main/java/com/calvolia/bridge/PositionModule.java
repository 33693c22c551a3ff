package com.calvolia.bridge;

import com.script.engine.runtime.ScriptObject;

/**
 * The script object $m.PositionInfo: the device's position.
 */
public class PositionModule extends ScriptObject {

	public PositionModule() {
		super(OBJECT_PROTOTYPE);
	}
}
