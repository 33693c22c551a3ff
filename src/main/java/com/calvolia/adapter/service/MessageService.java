/*
 * On each start, fills in process-wide static state (device model and type, app context, APN
 * manager, app id), then builds or reuses one shared Telecommunications connection and starts its
 * long-lived link. The connection is created by reflection, initialised with the app id and has
 * its thread pool started before startServiceLongLink is called. onDestroy clears the app id and
 * disposes the connection so the next start builds a new one. getNetConfig exposes the
 * connection's configuration only for the current app id, and setBoot2Data persists a boot flag
 * into the app's settings record.
 */
package com.calvolia.adapter.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.calvolia.adapter.AppContextHelper;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.data.AdapterState;
import com.calvolia.adapter.data.DataStore;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.reflect.ReflectFactory;
import com.calvolia.config.AppConstants;
import com.calvolia.mscapp.MscMain;
import com.calvolia.net.NetworkHttpHandler;
import com.calvolia.net.Telecommunications;
import com.calvolia.net.TelecomConfig;
import com.calvolia.util.ObjectUtil;

/**
 * 
 * @function Push长连接服务使用 
 * 
 */
public class MessageService extends Service {
	
	/**
	 * Shared by onStart, createNetWorkHttp and getNetConfig; onDestroy resets it to null.
	 */
	public static String appId = null;
	public static boolean service = true;
	public static boolean boot = false;
	public static boolean notifyinlist = false;
	public static boolean startService = false;
	/**
	 * One connection per process, created lazily in createNetWorkHttp and dropped in onDestroy.
	 */
	private static Telecommunications sNetConnection = null;
		
	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// The model is read once per process; deviceType changes only for the three listed
		// models, so any other device keeps its earlier deviceType.
		if (PlatformInfo.deviceModel == null) {
			PlatformInfo.deviceModel = Build.MODEL;
			if("OMAP_SS".equals(PlatformInfo.deviceModel)) {
	        	PlatformInfo.deviceType = 1;
	        } else if("OMS1_5".equals(PlatformInfo.deviceModel)) {
	        	PlatformInfo.deviceType = 2;
	        } else if("generic".equals(PlatformInfo.deviceModel)) {
	        	PlatformInfo.deviceType = 3;
	        }
		}
		
		if(AppContextHelper.appContext == null) {
			AppContextHelper.appContext = getApplicationContext();
		}
		
		// APN setup and AdapterState.state = 1 happen only while no APNManager instance exists.
		if(APNManager.getInstance() == null) {
			APNManager.init(getApplicationContext());
			AdapterState.state = 1;
			AppContextHelper.apnStatus(AppConstants.apnStatusKey);
		}
		
		// appId is reloaded from preferences only when networkType is empty; otherwise it keeps
		// the value from setAppId or an earlier start.
		if (ObjectUtil.isEmpty(AppConstants.networkType)) {
			appId = AppContextHelper.getPrefString(AppContextHelper.appContext, "AutoRunApplication");
			MscMain.appId = appId;
			AppContextHelper.startApsSettings(AppContextHelper.appContext);
		}
		
		// Runs on every start, so init and startThreadPool are called again even on an existing
		// connection.
		createNetWorkHttp(AppConstants.networkType);
		
		// startService becomes true only when a connection exists; the cast requires the reflected
		// object to be a MessageNetworkHttp.
		if (sNetConnection != null) {
			startService = true;
			((MessageNetworkHttp) sNetConnection).startServiceLongLink(appId);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		appId = null;
		startService = false;
		if (sNetConnection != null) {
			sNetConnection.dispose();
			sNetConnection = null;
		}
	}

	public String getAppid() {
		return appId;
	}

	/**
	 * 设置应用程序ID
	 * 
	 * @param appId
	 */
	public static void setAppId(String appId) {
		// A null id is ignored and the current one kept; an empty string is accepted.
		if (appId != null) {
			MessageService.appId = appId;
		}
	}
	
	/**
	 * @param boot2
	 * @param context
	 */
	public static boolean setBoot2Data(Boolean boot2,Context context) {
		boolean isSuccessfully = false;
		try {
			if(!DataStore.isOpen()) {
				DataStore.open(context);
			}
			
			// The record key depends on MscMain.appId, which must be set before this call.
			Object dataSource = DataStore.get("SYSSETTING_" + MscMain.appId, true);
			// A missing or empty record returns false without writing; any exception also leaves
			// the result false.
			if(dataSource != null && DataStore.count(dataSource) > 0) {
				DataStore.set(dataSource, 8, String.valueOf(boot2));
				DataStore.commit(dataSource);
				boot = boot2;
				isSuccessfully = true;
			} else {
				isSuccessfully = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isSuccessfully;
	}
	
	/**
	 * 长连接网络处理
	 * 
	 * @param networkType
	 */
	private static void createNetWorkHttp(String networkType) {
		if (sNetConnection == null) {
			sNetConnection = (Telecommunications) ReflectFactory.create("com.calvolia.adapter.service.MessageNetworkHttp");
		}
		
		// A null or empty appId is passed to init as "".
		String initAppId = ObjectUtil.isEmpty(appId) ? "" : appId;
		
		sNetConnection.init(initAppId);
		sNetConnection.startThreadPool();
	}
	
	/**
	 * 获取网络配置
	 * 
	 * @param appid
	 */
	public static TelecomConfig getNetConfig(String appid) {
		TelecomConfig config = null;
		// Returns null unless appid matches the current appId and a connection exists.
		if (ObjectUtil.isEqual(appid, appId) && sNetConnection != null) {
			config = ((NetworkHttpHandler) sNetConnection).mConfig;
		}
		return config;
	}
	
	/**
	 * 获取网络连接
	 */
	public static Telecommunications getNetConnection() {
		return sNetConnection;
	}
}
