/*
 * A lazily created singleton that finishes a page switch. It clears the switching flag first, then
 * trims the switch layout down to the current window's view and lays out and redraws that window.
 */
package com.calvolia.binary;

import com.calvolia.adapter.ui.androidLayout.PageSwitchLayout;

/**
 * Told when a page switch has ended: the switch is over, the window now on screen is the only
 * page left in PageSwitchLayout (at scroll 0), and it is laid out and drawn.
 */
public class PageSwitchMonitor {

	private static PageSwitchMonitor instance;

	public static synchronized PageSwitchMonitor getInstance() {
		if (instance == null) {
			instance = new PageSwitchMonitor();
		}
		return instance;
	}

	public void onSwitchEnd() {
		// The flag goes off before anything else, so presses are accepted again even when there is
		// no current page.
		PageSwitchState.setSwitching(false);
		WindowView current = AppContext.getCurrentPage();
		if (current != null) {
			PageSwitchLayout layout = PageSwitchLayout.getInstance();
			// Walking from the last child down keeps the indexes of children not yet visited valid
			// while views are removed.
			for (int i = layout.getChildCount() - 1; i >= 0; i--) {
				if (layout.getChildAt(i) != current.getContainer()) {
					layout.removeViewAt(i);
				}
			}
			layout.scrollTo(0, 0);
			current.relayout();
			current.repaint();
		}
	}
}
