/*
 * Builds the task objects: a page request without a url, a request for a given url, or a
 * background Listener for an action.
 */
package com.calvolia.task;

public class TaskFactory {

	/**
	 * A page request for the target; its url is set afterwards.
	 */
	public static PageTask createRequest(String target) {
		return new PageTask(null, target);
	}

	public static Task createForUrl(String url, String target) {
		return new Task(url, target);
	}

	/**
	 * A background task for an action of the upload server.
	 */
	public static Listener create(String action) {
		return new Listener(action);
	}
}
