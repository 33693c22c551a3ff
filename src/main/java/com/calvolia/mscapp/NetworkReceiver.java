/*
 * Keeps the shared MscMain.networkAvailable flag in step with airplane-mode and connectivity
 * broadcasts. On connectivity changes it also checks whether the current APN matches APNManager's
 * appointed one. A mismatch is reported through AppContextHelper.apnStatus once MscMain.started is
 * set; before that it is recorded in the owner's apnChanged flag. Unless MscMain.networkChecking
 * is set, the flag is forced back to true at the end of each broadcast.
 */
package com.calvolia.mscapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.calvolia.adapter.AdapterLog;
import com.calvolia.adapter.AppContextHelper;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.util.ObjectUtil;

class NetworkReceiver extends BroadcastReceiver {
    final MscMain owner;
    
    NetworkReceiver(MscMain main) {
        owner = main;
    }
    
    public void onReceive(Context context, Intent intent) {
        // On device model "ME811" the flag is set true and the broadcast is not examined further.
        if (PlatformInfo.deviceModel.equals("ME811")) {
            MscMain.networkAvailable = true;
            if (!MscMain.networkChecking) {
                MscMain.networkAvailable = true;
            }
            return;
        }
        
        // Defaults to true; only airplane mode being on or a missing active network turns it false
        // below.
        MscMain.networkAvailable = true;
        
        String action = intent.getAction();
        ConnectivityManager connectivityManager = (ConnectivityManager) context
            .getSystemService("connectivity");
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        
        if (action != null 
                && action.equals("android.intent.action.AIRPLANE_MODE")) {
            // Airplane mode turning off with no active network leaves the true set above.
            if (MscMain.isAirplaneModeOn()) {
                MscMain.networkAvailable = false;
            } else if (activeNetworkInfo != null) {
                MscMain.networkAvailable = true;
            }
        } else if (action != null 
                && action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
            if (activeNetworkInfo != null) {
                if (!MscMain.isAirplaneModeOn()) {
                    MscMain.networkAvailable = true;
                }
            } else {
                MscMain.networkAvailable = false;
                AdapterLog.log("NET", "activeNetInfo is null");
            }
            
            AdapterLog.log("NET", "network state has changed");
            
            // APNManager is created with the activity on the first connectivity broadcast that
            // finds none.
            if (APNManager.getInstance() == null) {
                APNManager.init(MscMain.activity);
            }
            
            // The APN comparison needs control enabled, an available active network with non-empty
            // extra info, and a non-empty appointed name.
            if (APNManager.controlEnabled && activeNetworkInfo != null 
                    && activeNetworkInfo.isAvailable() 
                    && !ObjectUtil.isEmpty(
                        activeNetworkInfo.getExtraInfo())) {
                
                APNManager mgr = APNManager.getInstance();
                if (!ObjectUtil.isEmpty(APNManager.appointedApnName)) {
                    int curApnId = mgr.getCurrentApnId();
                    AdapterLog.log("NET", "current apn id " + curApnId);
                    
                    if (curApnId != APNManager.appointedApnId) {
                        AdapterLog.log("NET", 
                            "not the msc appointed apn");
                        if (MscMain.started) {
                            AppContextHelper.apnStatus(APNManager.appointedApn);
                        } else {
                            owner.apnChanged = true;
                        }
                    } else if (mgr != null) {
                        // A matching APN id clears pendingSwitch.
                        mgr.pendingSwitch = false;
                        AdapterLog.log("NET", "apn changed");
                    }
                }
            }
        } else {
            MscMain.networkAvailable = true;
        }
        
        if (!MscMain.networkChecking) {
            MscMain.networkAvailable = true;
        }
    }
}
