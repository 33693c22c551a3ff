/*
 * Callback contract for code that wants TickerService's once-a-second tick.
 */
package com.calvolia.util;

/**
 * Told once a second by TickerService while registered.
 */
public interface TimerListener {
	void execute();
}
