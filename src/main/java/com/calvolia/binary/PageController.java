package com.calvolia.binary;

import com.calvolia.engine.ScriptProcessor;
import com.calvolia.task.Task;

/**
 * The frame around the pages and the way to the core from the engine: the frame's title bar
 * (primary control), tool bar (secondary control) and status bar (the control bar of the
 * recording timer), and the command handler that takes the engine's requests.
 */
public class PageController {

	private static PageController instance;

	/** The core's command processor. */
	public ScriptProcessor commandHandler;

	public ControlType statusBar;

	/** Title bar of the frame; null while the frame has none. */
	public ControlType primaryControl;

	/** Tool bar of the frame; null while the frame has none. */
	public ControlType secondaryControl;

	PageController() {
		instance = this;
	}

	/** The tool bar at the bottom of the frame; null while there is none. */
	public static ControlType getToolbar() {
		return instance == null ? null : instance.secondaryControl;
	}

	/**
	 * Opens a request of the engine (a page task for a file to view or download). Fetching it is
	 * the core's and comes in a later phase.
	 */
	public void open(Object request) {
	}

	/** Loads the page a task names; the core's page loading comes in a later phase. */
	public void load(Task task) {
	}

	/**
	 * Opens the media panel of a page's attachment (type 2: audio) for the file at path. The panel
	 * comes in a later phase.
	 */
	public void openMediaPanel(Object page, byte type, Object data, boolean fullscreen, boolean autoPlay, Object callback,
			String path, boolean editable) {
	}
}
