/*
 * Holds no state, so stop can be called any number of times.
 */
package com.calvolia.adapter.sms;

/**
 * The SMS watcher's stop, called when the runtime shuts down. No watcher is started, so stop
 * does nothing.
 */
public class SmsMonitor {

	public static void stop() {
	}
}
