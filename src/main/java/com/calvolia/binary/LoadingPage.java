/*
 * A PageView loaded from the given url that also records, in a public field, which app it is shown
 * for.
 */
package com.calvolia.binary;

/**
 * The page shown while an app starts: the app's loading page (url), or an empty page when it
 * has none.
 */
public class LoadingPage extends PageView {

	/** The app being started. */
	public String appId;

	public LoadingPage(String url, String appId) {
		super(url);
		this.appId = appId;
	}
}
