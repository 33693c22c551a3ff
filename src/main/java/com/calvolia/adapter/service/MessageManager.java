/*
 * Keeps push-message state in static fields shared across the runtime. receive records the id at
 * once and posts the rest to the main looper. There, message is set before the current page is
 * registered and pending work runs, so the handlers that run then can read the text.
 */
package com.calvolia.adapter.service;

import com.calvolia.adapter.AppContextHelper;
import com.calvolia.binary.AppContext;
import com.calvolia.bridge.MscBridge;
import com.calvolia.event.ActionCallback;
import com.calvolia.util.ObjectUtil;

/**
 * Push message state shared by the runtime: whether the runtime is starting, and the latest
 * message from the push server (its id, and its text, which the window on screen gets).
 */
public class MessageManager {
	public static boolean isStarting = false;
	public static String msgID = null;
	/** The text of the message being handed to the page. */
	public static String message = null;
	/** The script handler of a window that a message from the push server calls, with its text. */
	public static String eventName = "onservermsg";

	/**
	 * Hands a message from the push server to the app: on the main looper the window on screen
	 * is registered for it (MscBridge.registerServerMsg), and its handler eventName is called
	 * with the text.
	 */
	public static synchronized void receive(String id, final String text) {
		msgID = id;
		AppContextHelper.postCallbackNow(new ActionCallback() {
			public Object call(Object arg) {
				// Set on the main looper rather than at receive time, so the text changes only
				// when the window is handed the message.
				message = text;
				MscBridge.registerServerMsg(eventName, AppContext.getInstance().currentPage);
				ObjectUtil.runPending();
				return null;
			}
		}, null);
	}
}
