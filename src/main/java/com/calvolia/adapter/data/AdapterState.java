/*
 * Two public static ints shared by the whole process; reset puts both back to 0, the value they
 * start with.
 */
package com.calvolia.adapter.data;

/**
 * Process-wide adapter state: the start state (-1 while the runtime starts, 1 once the push
 * service has set up the APN manager) and the network type (1 = Wi-Fi).
 */
public class AdapterState {
	public static int state = 0;
	public static int networkType = 0;

	public static void reset() {
		state = 0;
		networkType = 0;
	}
}
