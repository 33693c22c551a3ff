/*
 * Download script object that adds no functions to the base object.
 */
package com.calvolia.bridge;

import com.script.engine.runtime.ScriptObject;

/**
 * The script object "downloader": file downloads.
 */
public class Downloader extends ScriptObject {

	public Downloader() {
		super(OBJECT_PROTOTYPE);
	}
}
