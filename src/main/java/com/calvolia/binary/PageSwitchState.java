/*
 * The flag is volatile, so a write on one thread is seen by reads on another thread without
 * locking.
 */
package com.calvolia.binary;

/**
 * Whether a page switch (the animation between two windows) is running; presses on pages are
 * ignored meanwhile.
 */
public class PageSwitchState {

	public static volatile boolean switching;

	public static void setSwitching(boolean running) {
		switching = running;
	}
}
