/*
 * Keeps one push request open on a background thread. init stores the server settings in mConfig,
 * startThreadPool makes the single-thread pool, and startServiceLongLink then runs readLink in a
 * loop for as long as mConfig is non-null; pool is only made in startThreadPool, so that call must
 * come before startServiceLongLink. readLink writes a plain HTTP/1.0 GET on a raw Socket, checks
 * the status line, skips the headers and hands each body line to MessageManager.receive. dispose
 * clears mConfig, interrupts the worker and closes the current socket, which makes a blocked
 * readLine throw so the loop can end.
 */
package com.calvolia.adapter.service;

import com.calvolia.adapter.AdapterLog;
import com.calvolia.config.AppConstants;
import com.calvolia.net.NetworkHttpHandler;
import com.calvolia.net.Telecommunications;
import com.calvolia.net.TelecomConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.net.URLEncoder;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The push connection MessageService makes by name. The long link is one HTTP request,
 * GET http://host:port/path?account=..&appid=.., whose response the server keeps open: each line
 * "id:text" of its body is a message for the app (other lines only keep the link alive). When
 * the response ends or fails, the request is made again after RETRY_MS, until dispose.
 */
public class MessageNetworkHttp extends NetworkHttpHandler implements Telecommunications {
	private static final long RETRY_MS = 30000;
	private ExecutorService pool;
	/**
	 * The socket of the request in progress; volatile because dispose reads and closes it on a
	 * thread other than the worker that sets it.
	 */
	private volatile Socket link;

	public MessageNetworkHttp() {
	}

	/** Takes the push settings (AppConstants.aps*) for the app. */
	@Override
	public void init(String appId) {
		mConfig = new TelecomConfig(AppConstants.apsHost, AppConstants.apsPort, AppConstants.apsPath, AppConstants.apsAccount, appId);
	}

	@Override
	public void startThreadPool() {
		if (pool == null) {
			pool = Executors.newSingleThreadExecutor();
		}
	}

	/** Ends the long link: the worker stops and the connection is closed. */
	@Override
	public void dispose() {
		// Cleared first, so that the worker finds null at its loop test after being woken by the
		// interrupt or the closed socket, and exits instead of connecting again.
		mConfig = null;
		if (pool != null) {
			pool.shutdownNow();
		}
		try {
			Socket s = link;
			if (s != null) {
				s.close();
			}
		} catch (Exception e) {
		}
	}

	/** Opens the long link to the push server for the app. */
	public void startServiceLongLink(String appId) {
		pool.execute(new Runnable() {
			public void run() {
				TelecomConfig config;
				while ((config = mConfig) != null) {
					try {
						readLink(config);
					} catch (Exception e) {
						AdapterLog.log("APS", "long link: " + e);
					}
					try {
						Thread.sleep(RETRY_MS);
					} catch (InterruptedException e) {
						// Interrupted by shutdownNow in dispose: the worker stops without another
						// attempt.
						return;
					}
				}
			}
		});
	}

	private void readLink(TelecomConfig config) throws Exception {
		Socket s = new Socket(config.host, Integer.parseInt(config.port));
		link = s;
		try {
			String path = config.path.startsWith("/") ? config.path : "/" + config.path;
			OutputStream out = s.getOutputStream();
			out.write(("GET " + path + "?account=" + URLEncoder.encode(config.account, "UTF-8") + "&appid="
					+ URLEncoder.encode(config.appId, "UTF-8") + " HTTP/1.0\r\nHost: " + config.host + "\r\n\r\n").getBytes("UTF-8"));
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "UTF-8"));
			String status = in.readLine();
			// Any status line that contains " 200" counts as success, e.g. "HTTP/1.0 200 OK"; null
			// means the server closed before answering, and the loop retries after RETRY_MS.
			if (status == null || status.indexOf(" 200") < 0) {
				AdapterLog.log("APS", "long link refused: " + status);
				return;
			}
			String line;
			while ((line = in.readLine()) != null && line.length() > 0) {
				// headers
			}
			while ((line = in.readLine()) != null) {
				int colon = line.indexOf(':');
				// colon > 0 skips lines that have no colon or an empty id; the text keeps any
				// later colons, e.g. "7:a:b" gives id "7" and text "a:b".
				if (colon > 0) {
					MessageManager.receive(line.substring(0, colon), line.substring(colon + 1));
				}
			}
		} finally {
			s.close();
		}
	}
}
