/*
 * Holds the changing state of one upload-server task and lazily builds the single callback that
 * receives its status reports. TaskFactory.create makes it, and TaskManager sets its type and
 * context. Each report updates the UploadTask's state and makes TaskManager save the list.
 */
package com.calvolia.task;

import com.calvolia.bridge.UploadTask;
import com.calvolia.event.ActionCallback;
import com.calvolia.manager.TaskManager;

/**
 * The state of a background task on the upload server (its action, type, progress, running
 * flag) and the callback the task reports to.
 */
public class Listener {
	/** What the task works on, e.g. {UploadTask, task node, "1"}. */
	public Object context;
	public int progress;

	private final String action;
	private int type;
	private boolean running = false;
	private ActionCallback callback;

	public Listener(String action) {
		this.action = action;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public boolean isRunning() {
		return running;
	}

	/** The upload server's address the task is sent to. */
	public String getAction() {
		return action;
	}

	/**
	 * The callback is called with {status, UploadTask}; the status becomes the task's state, and
	 * a negative status means the task stopped. Every report tells the TaskManager that the task
	 * list changed.
	 */
	public ActionCallback getCallback() {
		// Built once and reused, so every caller gets the same callback object.
		if (callback == null) {
			callback = new ActionCallback() {
				public Object call(Object arg) {
					if (arg instanceof Object[] && ((Object[]) arg).length > 0) {
						String status = String.valueOf(((Object[]) arg)[0]);
						// A status such as "-1" clears the running flag before the state is
						// stored, while "0" or "3" leave the flag as it was.
						if (status.startsWith("-")) {
							setRunning(false);
						}
						((UploadTask) ((Object[]) arg)[1]).setState(Integer.parseInt(status));
					}
					TaskManager.getInstance().notifyChanged();
					return null;
				}
			};
		}
		return callback;
	}
}
