/*
 * Extends Task with download flags; by default a fetched file is saved and a dialog is shown, but
 * the file is not opened.
 */
package com.calvolia.task;

/**
 * A request for a page of the app; when it fetches a file, the flags say what happens to it.
 */
public class PageTask extends Task {
	public boolean saveFile = true;
	public boolean showDialog = true;
	public boolean openAfterDownload = false;

	public PageTask(String url, String target) {
		super(url, target);
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
