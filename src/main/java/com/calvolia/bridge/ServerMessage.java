package com.calvolia.bridge;

import com.script.engine.runtime.ScriptObject;

/**
 * A window's registration for messages from the push server.
 */
public class ServerMessage {
	final ScriptObject window;

	public ServerMessage(ScriptObject window) {
		this.window = window;
	}
}
