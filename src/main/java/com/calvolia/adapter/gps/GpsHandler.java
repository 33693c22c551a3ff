/*
 * Turns message codes into GpsManager calls on the handler's looper, so the work runs on that
 * looper's thread in the order the messages were sent. Unknown codes are ignored, and message 2
 * must carry an ActionCallback in obj or the cast throws.
 */
package com.calvolia.adapter.gps;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calvolia.event.ActionCallback;

/**
 * Runs GpsManager's work on its looper: what=1 sets up location, what=2 starts GPS for the
 * callback in obj, what=3 (no fix in time with the system GPS) starts the fallback.
 */
class GpsHandler extends Handler {
	private final GpsManager manager;

	GpsHandler(GpsManager manager, Looper looper) {
		super(looper);
		this.manager = manager;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			manager.initLocation();
			break;
		case 2:
			manager.startGps((ActionCallback) msg.obj);
			break;
		case 3:
			manager.startFallback();
			break;
		default:
			break;
		}
	}
}
