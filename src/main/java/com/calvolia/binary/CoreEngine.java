/*
 * Holds the running engine in a static field and restarts the UI by closing the options menu and
 * resetting the layout through AppContext.
 */
package com.calvolia.binary;

import com.calvolia.adapter.ui.MenuHelper;

/**
 * The UI engine as a whole: current is the running engine, made by init.
 */
public class CoreEngine {

	/** The running engine; null before init. */
	public static CoreEngine current;

	/** Starts the engine, or starts it over: the open menu is closed and the pages laid out anew. */
	public static void init() {
		// Later calls keep the same engine but still close the menu and reset the layout.
		if (current == null) {
			current = new CoreEngine();
		}
		dismissMenu();
		AppContext.resetLayout();
	}

	/** Closes the options menu of the frame. */
	public static void dismissMenu() {
		MenuHelper.close();
	}
}
