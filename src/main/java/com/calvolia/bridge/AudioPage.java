package com.calvolia.bridge;

import com.script.engine.runtime.ScriptObject;

/**
 * The script object $m.Recorder: a sound recording, with the file it goes to and its start time.
 */
public class AudioPage extends ScriptObject {
	/** The id the media activity reports the recording under. */
	public Object callbackId;
	public String filePath;
	public long startTime;

	public AudioPage() {
		super(OBJECT_PROTOTYPE);
	}
}
