package com.calvolia.bridge;

import com.script.engine.runtime.ScriptObject;

/**
 * The script object $m.Multimedia.Camera: taking photos.
 */
public class CameraModule extends ScriptObject {

	public CameraModule() {
		super(OBJECT_PROTOTYPE);
	}
}
