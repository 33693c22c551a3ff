/*
 * Pairs a window with the message text read from MessageManager.message at construction, so later
 * changes to that field do not reach it.
 */
package com.calvolia.bridge;

import com.calvolia.adapter.service.MessageManager;
import com.script.engine.runtime.ScriptObject;

/**
 * A window's registration for a message from the push server: the window, and the message's
 * text (MessageManager.message) its handler is called with.
 */
public class ServerMessage {
	final ScriptObject window;
	final String message;

	public ServerMessage(ScriptObject window) {
		this.window = window;
		this.message = MessageManager.message;
	}
}
