package com.calvolia.bridge;

import com.script.engine.runtime.ScriptObject;

/**
 * The script object "uploader": file uploads.
 */
public class Uploader extends ScriptObject {

	public Uploader() {
		super(OBJECT_PROTOTYPE);
	}
}
