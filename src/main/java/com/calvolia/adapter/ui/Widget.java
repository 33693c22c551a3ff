/*
 * The constructor stores the size and texts, with the label and title kept as MediaElement
 * attributes. play builds a MediaPlayer for the src attribute, and dispose, which play also calls
 * on failure, stops and releases it.
 */
package com.calvolia.adapter.ui;

import android.app.Activity;
import android.media.MediaPlayer;

import com.calvolia.adapter.io.FileUtil;
import com.calvolia.binary.MediaElement;

/**
 * A media widget: it plays the sound or video at its source ("src", or the label it was made
 * with) in a box of the given size, under its title.
 */
public class Widget extends MediaElement {

	protected Activity activity;

	protected MediaPlayer player;

	public Widget(Activity activity, String label, int width, int height, String title) {
		this.activity = activity;
		this.width = width;
		this.height = height;
		setAttribute("src", label);
		setAttribute("text", title);
	}

	/** Plays the source from its start; a source that cannot be played is left silent. */
	public void play() {
		String src = getAttribute("src");
		if (src == null) {
			return;
		}
		try {
			player = new MediaPlayer();
			// Only the "http:" and "https:" prefixes count as remote; any other src is made an
			// absolute path by FileUtil.
			player.setDataSource(src.startsWith("http:") || src.startsWith("https:") ? src : FileUtil.toAbsolutePath(src));
			// prepare is synchronous, so a remote src holds up the calling thread until it is
			// ready.
			player.prepare();
			player.start();
		} catch (Exception e) {
			e.printStackTrace();
			dispose();
		}
	}

	/** Stops the playing and lets the player go. */
	public void dispose() {
		if (player != null) {
			try {
				player.stop();
			} catch (IllegalStateException e) {
			}
			player.release();
			player = null;
		}
	}
}
