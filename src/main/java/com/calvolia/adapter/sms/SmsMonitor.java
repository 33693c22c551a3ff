package com.calvolia.adapter.sms;

/**
 * Watches incoming SMS for app start requests. Nothing starts it yet; stop is called when the
 * runtime shuts down.
 */
public class SmsMonitor {

	public static void stop() {
	}
}
