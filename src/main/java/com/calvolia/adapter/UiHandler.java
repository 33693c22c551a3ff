/*
 * Posted work runs on the given looper's thread, so window refreshes and callbacks happen there
 * and not on the thread that posted them. Any what value other than 1 is handled the same way, as
 * long as obj is an Object[].
 */
package com.calvolia.adapter;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.calvolia.binary.GlobalConfig;
import com.calvolia.binary.WindowView;
import com.calvolia.event.ActionCallback;

/**
 * Runs AppContextHelper's posted work on its looper. Message 1 refreshes the current window;
 * messages 0, 2 and 3 carry Object[]{callback, event} and call the callback with the event.
 */
class UiHandler extends Handler {

	UiHandler(Looper looper) {
		super(looper);
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 1) {
			WindowView window = GlobalConfig.getCurrentWindow();
			// Nothing happens when no window is current.
			if (window != null) {
				window.refresh();
			}
		} else if (msg.obj instanceof Object[]) {
			Object[] pair = (Object[]) msg.obj;
			// The array must hold at least two elements with an ActionCallback first; any other
			// first element makes the cast throw.
			ActionCallback callback = (ActionCallback) pair[0];
			if (callback != null) {
				callback.call(pair[1]);
			}
		}
	}
}
