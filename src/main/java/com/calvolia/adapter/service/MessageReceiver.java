/*
 * Reads the saved app id into MscMain.appId and then starts the push service through
 * AppContextHelper.
 */
package com.calvolia.adapter.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calvolia.adapter.AppContextHelper;
import com.calvolia.mscapp.MscMain;

/**
 * After a reboot, starts the push service of the app kept as "AutoRunApplication" when its
 * settings have the boot flag on.
 */
public class MessageReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		// The intent's action is not checked, so any broadcast delivered here does the same.
		MscMain.appId = AppContextHelper.getPrefString(context, "AutoRunApplication");
		AppContextHelper.startApsService(context, true);
	}
}
