/*
 * Runs APNManager setup off the caller's thread, splitting dns into a proxy host and port, and
 * resets APNManager.pendingSetup whether or not setup throws.
 */
package com.calvolia.adapter;

import com.calvolia.adapter.versionlevel.APNManager;

/**
 * Sets up an APN off the calling thread. dns, when it holds "host:port", is the proxy pair.
 * The user and password are already on APNManager when the thread starts.
 */
class ApnSetupThread extends Thread {
	private final String apn;
	private final String host;
	private final String port;
	private final String dns;

	ApnSetupThread(String apn, String user, String password, String host, String port, String dns) {
		this.apn = apn;
		this.host = host;
		this.port = port;
		this.dns = dns;
	}

	@Override
	public void run() {
		String proxyHost = null;
		String proxyPort = null;
		if (dns != null && dns.indexOf(':') > 0) {
			proxyHost = dns.substring(0, dns.indexOf(':'));
			proxyPort = dns.substring(dns.indexOf(':') + 1);
		}
		try {
			APNManager.getInstance(AppContextHelper.appContext).setup(apn, apn, host, port, proxyHost, proxyPort);
		} finally {
			// This runs in finally, so the flag is reset even when setup throws.
			APNManager.pendingSetup = false;
		}
	}
}
