/*
 * Keeps one shared ticker that reposts itself to the main looper every second while any listener
 * is registered, calling each listener in turn.
 */
package com.calvolia.util;

import android.os.Handler;
import android.os.Looper;

import java.util.Vector;

/**
 * A one-second ticker on the main thread: each tick calls execute() on every registered
 * listener. It runs only while it has listeners.
 */
public class TickerService implements Runnable {
	private static final long PERIOD = 1000;
	private static TickerService instance = null;

	private final Vector listeners = new Vector();
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * This flag stops add from starting a second chain of ticks. add sets it; reset clears it, and
	 * so does a tick that finds no listeners.
	 */
	private boolean running = false;

	public static synchronized TickerService getInstance() {
		if (instance == null) {
			instance = new TickerService();
		}
		return instance;
	}

	/**
	 * Registers a listener once; the first one starts the ticker.
	 */
	public synchronized void add(TimerListener listener) {
		if (!listeners.contains(listener)) {
			listeners.addElement(listener);
		}
		if (!running) {
			running = true;
			handler.postDelayed(this, PERIOD);
		}
	}

	public synchronized void remove(TimerListener listener) {
		listeners.removeElement(listener);
	}

	/**
	 * Drops every listener and stops the ticker.
	 */
	public synchronized void reset() {
		listeners.removeAllElements();
		handler.removeCallbacks(this);
		running = false;
	}

	public void run() {
		Object[] current;
		synchronized (this) {
			// Listeners are copied under the lock so that execute can add or remove listeners
			// without disturbing this pass. A listener removed during the pass still runs on this
			// tick.
			current = listeners.toArray();
		}
		for (int i = 0; i < current.length; i++) {
			try {
				((TimerListener) current[i]).execute();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		synchronized (this) {
			// remove never stops the ticker itself; the first tick after the last listener leaves
			// ends the chain here.
			if (listeners.isEmpty()) {
				running = false;
			} else {
				handler.postDelayed(this, PERIOD);
			}
		}
	}
}
