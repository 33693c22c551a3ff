package com.calvolia.adapter.service;

import com.calvolia.adapter.AdapterLog;
import com.calvolia.net.NetworkHttpHandler;
import com.calvolia.net.Tekecommunications;
import com.calvolia.net.TelecomConfig;

/**
 * The push connection MessageService makes by name. Only its set-up is here: the connection to
 * the push server itself is not written yet.
 */
public class MessageNetworkHttp extends NetworkHttpHandler implements Tekecommunications {
	private String appId = "";

	public MessageNetworkHttp() {
	}

	@Override
	public void init(String appId) {
		this.appId = appId;
		if (mConfig == null) {
			mConfig = new TelecomConfig();
		}
	}

	@Override
	public void startThreadPool() {
	}

	@Override
	public void dispose() {
		mConfig = null;
	}

	/** Opens the long link to the push server for the app. */
	public void startServiceLongLink(String appId) {
		AdapterLog.log("APS", "long link for " + appId + " not connected");
	}
}
