/*
 * Stops the recording through PlatformInfo.recordAudio with "stop" when MediaRecorder reports its
 * file size or duration limit, and logs which limit it was.
 */
package com.calvolia.adapter;

import android.media.MediaRecorder;

/**
 * Stops the audio recorder when it reports its size or time limit reached.
 */
class RecorderInfoListener implements MediaRecorder.OnInfoListener {

	@Override
	public void onInfo(MediaRecorder recorder, int what, int extra) {
		// All other info codes are ignored.
		if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED
				|| what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
			AdapterLog.log("PlatformInfo", "recorder limit reached: " + what);
			PlatformInfo.recordAudio(null, "stop", null, null);
		}
	}
}
