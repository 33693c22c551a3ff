/*
 * Defines a script object with one function, start. Its dispatch builds a time-stamped file path
 * in the media folder and asks the platform to start recording there. On success it shows the
 * recorder toolbar with the script's callback. The platform's code is returned to the script.
 */
package com.calvolia.bridge;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.io.FileUtil;
import com.calvolia.display.DisplayConfig;
import com.script.engine.runtime.ScriptArray;
import com.script.engine.runtime.ScriptObject;

/**
 * The script object $m.Recorder: a sound recording, with the file it goes to and its start time.
 * start(fn) records from the microphone to a new 3GP file in the media folder and shows the
 * recorder toolbar (AudioPlayer): "complete" hands fn the file's path, "stop" deletes the file and
 * hands fn null. start gives "0", or "-1" when the recorder could not start (then no toolbar).
 */
public class AudioPage extends ScriptObject {
	/** The id the media activity reports the recording under. */
	public Object callbackId;
	public String filePath;
	public long startTime;

	public AudioPage() {
		super(OBJECT_PROTOTYPE);
		defineFunction("start", 180001, 1);
	}

	@Override
	public void dispatch(int id, ScriptArray stack, int base, int argCount) {
		if (id != 180001) {
			super.dispatch(id, stack, base, argCount);
			return;
		}
		startTime = System.currentTimeMillis();
		// A startTime of 123 gives mediaPath + "audio123" followed by the platform's dot and audio
		// format.
		filePath = DisplayConfig.mediaPath + "audio" + startTime + PlatformInfo.extensionDot + PlatformInfo.audioFormat;
		FileUtil.mkdirs(DisplayConfig.mediaPath);
		Object code = PlatformInfo.recordAudio(null, "start", filePath, null);
		if ("0".equals(code)) {
			// The callback is the script's first argument, which sits at base + 2.
			new AudioPlayer(this).startPlayback(new ScriptCallback(this, stack.get(base + 2), null));
		}
		stack.set(base, code);
	}
}
