/*
 * A value holder: the constructor stores the five connection settings once, and the final fields
 * keep them unchanged afterwards; the port is kept as text.
 */
package com.calvolia.net;

/**
 * The settings of a push connection: the push server's host, port and path, the account and the
 * app id it is opened for.
 */
public class TelecomConfig {
	public final String host;
	public final String port;
	public final String path;
	public final String account;
	public final String appId;

	public TelecomConfig(String host, String port, String path, String account, String appId) {
		this.host = host;
		this.port = port;
		this.path = path;
		this.account = account;
		this.appId = appId;
	}
}
