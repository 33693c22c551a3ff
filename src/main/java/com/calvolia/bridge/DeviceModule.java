/*
 * Device and file script object that adds no functions to the base object.
 */
package com.calvolia.bridge;

import com.script.engine.runtime.ScriptObject;

/**
 * The script objects "fso", $m.Device and $m.filesystem: the device and its files.
 */
public class DeviceModule extends ScriptObject {

	public DeviceModule() {
		super(OBJECT_PROTOTYPE);
	}
}
