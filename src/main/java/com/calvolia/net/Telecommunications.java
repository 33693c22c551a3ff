/*
 * Declares the calls that set up, run and end a push connection.
 */
package com.calvolia.net;

/**
 * A long-lived connection to the push server: init names the app, startThreadPool starts its
 * workers, dispose ends it.
 */
public interface Telecommunications {
	void init(String appId);

	void startThreadPool();

	void dispose();
}
