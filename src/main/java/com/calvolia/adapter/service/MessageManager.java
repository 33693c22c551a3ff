package com.calvolia.adapter.service;

/**
 * Push message state shared by the runtime: whether the runtime is starting, and the id of the
 * message that started it (null when none).
 */
public class MessageManager {
	public static boolean isStarting = false;
	public static String msgID = null;
}
