/*
 * Thread that, once started, delivers an argument according to a source code. Only source 25 acts,
 * handing the argument as a String to a window that is an ImageHandler.
 */
package com.calvolia.bridge;

import com.calvolia.adapter.bridge.ImageHandler;

/**
 * Hands the result of native work back to its target off the UI thread. Source 25: a picked image
 * path for the ImageHandler that asked for it.
 */
class WorkerThread extends Thread {
	final Object binding;
	final Object window;
	final int scriptSrc;
	final Object argument;

	WorkerThread(Object binding, Object window, int scriptSrc, Object argument) {
		this.binding = binding;
		this.window = window;
		this.scriptSrc = scriptSrc;
		this.argument = argument;
	}

	@Override
	public void run() {
		switch (scriptSrc) {
		case 25:
			// A window that is not an ImageHandler gets nothing; the handler runs on this thread.
			if (window instanceof ImageHandler) {
				((ImageHandler) window).notifyImagePicked((String) argument);
			}
			break;
		default:
			break;
		}
	}
}
