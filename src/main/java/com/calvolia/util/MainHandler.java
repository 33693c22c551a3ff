/*
 * Handles image-load messages on whatever looper it was built with, so decoding runs on that
 * thread rather than on the sender's.
 */
package com.calvolia.util;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calvolia.event.ActionCallback;

/**
 * Runs ImageLoader's queued loads: message 1000 carries {callback, url}; the image is decoded
 * here and handed to the callback.
 */
public class MainHandler extends Handler {

	public MainHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1000) {
			Object[] args = (Object[]) msg.obj;
			ActionCallback callback = (ActionCallback) args[0];
			Object image = ImageLoader.decodeImage((String) args[1]);
			// A null callback still costs a decode, and the image is then dropped.
			if (callback != null) {
				callback.call(image);
			}
		}
	}
}
