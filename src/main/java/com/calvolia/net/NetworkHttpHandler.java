/*
 * Holds the settings of one push connection, and they stay null until they are assigned.
 */
package com.calvolia.net;

/**
 * Base of the HTTP side of a push connection; mConfig holds its settings once it is set up.
 */
public class NetworkHttpHandler {
	public TelecomConfig mConfig = null;
}
