/*
 * A plain holder for a page request; url and target come from the constructor, and extra is set
 * later.
 */
package com.calvolia.task;

/**
 * A request for the page controller: a url to open in a target window, with the extra data of
 * the menu action that asked for it.
 */
public class Task {
	public String url;
	public String target;
	public Object extra;

	public Task(String url, String target) {
		this.url = url;
		this.target = target;
	}

	public void setExtra(Object extra) {
		this.extra = extra;
	}
}
