package com.calvolia.adapter.service;

/**
 * Push message state shared by the runtime: whether the runtime is starting, and the latest
 * message from the push server (its id and the whole "id:text" line, which the page reads as
 * $m.getAPNSNotification()).
 */
public class MessageManager {
	public static boolean isStarting = false;
	public static String msgID = null;
	public static volatile String notification = "";

	/** Hands a message from the push server to the app. */
	public static synchronized void receive(String id, String text) {
		msgID = id;
		notification = id + ":" + text;
	}
}
