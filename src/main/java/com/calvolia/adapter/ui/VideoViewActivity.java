/*
 * Builds a VideoView with a MediaController in code and calls start at once; VideoView begins
 * playing when the media is ready.
 */
package com.calvolia.adapter.ui;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

/**
 * Plays the video named by the "url" extra (a path or a URL) with the standard controls.
 */
public class VideoViewActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		VideoView videoView = new VideoView(this);
		videoView.setMediaController(new MediaController(this));
		setContentView(videoView);
		String url = getIntent().getStringExtra("url");
		// Without the extra, the view and controls are shown with nothing loaded.
		if (url != null) {
			videoView.setVideoURI(Uri.parse(url));
			videoView.start();
		}
	}
}
