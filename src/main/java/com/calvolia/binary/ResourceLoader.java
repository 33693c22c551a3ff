/*
 * Static helpers that build a page request for a path and fill in a file item's content type and
 * description.
 */
package com.calvolia.binary;

import com.calvolia.config.AppConstants;
import com.calvolia.task.PageTask;
import com.calvolia.task.TaskFactory;

import java.net.URLConnection;

/**
 * Turns resource paths into requests and file descriptions.
 */
public class ResourceLoader {

	/** A page request for path, in the default target. */
	public static PageTask buildRequest(final Component component, final String path) {
		// The component argument is not read; the request always uses the default target.
		final PageTask request = TaskFactory.createRequest(AppConstants.defaultTarget);
		request.setUrl(path);
		return request;
	}

	/**
	 * Sets the item's content type from the file name's extension ("application/octet-stream"
	 * when unknown) and leaves an empty description when it has none.
	 */
	public static void fillFileInfo(final FileItem item, final String path) {
		String type = null;
		if (path != null) {
			// guessContentTypeFromName works from the name's extension, e.g. "a.png" gives
			// "image/png".
			type = URLConnection.guessContentTypeFromName(path);
		}
		item.contentType = type != null ? type : "application/octet-stream";
		// An existing description is kept; only null becomes empty.
		if (item.description == null) {
			item.description = "";
		}
	}
}
