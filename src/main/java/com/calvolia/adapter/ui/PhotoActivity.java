package com.calvolia.adapter.ui;

import android.app.Activity;
import android.os.Bundle;

import com.calvolia.adapter.PlatformInfo;
import com.calvolia.event.ActionCallback;

/**
 * Started by PlatformInfo.launchMediaActivity with the extras "filename" and "type" (and photo
 * options). Type "stop" stops the audio recorder and closes; the caller reports the result itself.
 * Photo capture is not done yet: for other types the callback gets null and the activity closes.
 */
public class PhotoActivity extends Activity {
	public static boolean isShowing = false;
	public static boolean launchRequested = false;
	/** True while a photo is taken or saved, when the shared camera must not be released. */
	public static boolean photoCapturing = false;
	public static boolean photoSaving = false;
	public static ActionCallback callback = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isShowing = true;
		launchRequested = false;
		String type = getIntent().getStringExtra("type");
		String fileName = getIntent().getStringExtra("filename");
		if ("stop".equals(type)) {
			PlatformInfo.recordAudio(callback, "stop", fileName, null);
		} else if (callback != null) {
			callback.call(null);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isShowing = false;
	}
}
