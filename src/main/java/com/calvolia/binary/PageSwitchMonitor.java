package com.calvolia.binary;

/**
 * Told when a page switch has ended: the switch is over, and the window now on screen is laid
 * out and drawn.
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
		PageSwitchState.setSwitching(false);
		WindowView current = AppContext.getCurrentPage();
		if (current != null) {
			current.relayout();
			current.repaint();
		}
	}
}
