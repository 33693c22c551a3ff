package com.calvolia.adapter.ui;

import android.app.Activity;
import android.os.Bundle;

import com.calvolia.event.ActionCallback;

/**
 * Video capture started with the extras "filename", "type", "videoSize", "videoFormat" and
 * "videoEncoder"; the result goes to the static callback. Capture is not done yet: the callback
 * gets null (nothing recorded) and the activity closes.
 */
public class VideoActivity extends Activity {
	public static ActionCallback callback = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (callback != null) {
			callback.call(null);
		}
		finish();
	}
}
