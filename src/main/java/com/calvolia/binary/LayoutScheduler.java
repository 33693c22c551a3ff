/*
 * Batches re-layout across scripts. mark records each affected window once, under a lock on the
 * shared list, from any thread. flush takes and clears that list, optionally adds the current
 * window when pending is set, then re-lays out and repaints each window once. Marks made while a
 * flush runs wait for the next flush.
 */
package com.calvolia.binary;

import java.util.Vector;

/**
 * Collects the windows whose elements changed, and lays them out and repaints them at once on
 * flush (after a script ran). pending asks for the window on screen to be laid out on the next
 * flush.
 */
public class LayoutScheduler {

	public static boolean pending;

	private static final Vector marked = new Vector();

	/** Marks the view (a window), or else the window element is in, to be laid out. */
	public static void mark(Object view, UIComponent element) {
		// The view is used if it is a window; otherwise the element's window is used, and with
		// neither nothing is marked.
		WindowView window = view instanceof WindowView ? (WindowView) view : element != null ? element.getWindow() : null;
		if (window == null) {
			return;
		}
		synchronized (marked) {
			// Duplicate marks are dropped, so a window is laid out at most once per flush.
			if (!marked.contains(window)) {
				marked.addElement(window);
			}
		}
	}

	/** Lays out and repaints the marked windows (and the window on screen when pending). */
	public static void flush() {
		Vector windows;
		synchronized (marked) {
			// Copying and clearing under the lock lets the slow layout work run outside it.
			windows = new Vector(marked);
			marked.removeAllElements();
		}
		if (pending) {
			// Cleared before laying out, so a request made during layout carries over to the next
			// flush.
			pending = false;
			WindowView current = AppContext.getCurrentPage();
			// The current window is skipped if it was already marked, avoiding a second layout.
			if (current != null && !windows.contains(current)) {
				windows.addElement(current);
			}
		}
		for (int i = 0; i < windows.size(); i++) {
			WindowView window = (WindowView) windows.elementAt(i);
			window.relayout();
			window.repaint();
		}
	}
}
