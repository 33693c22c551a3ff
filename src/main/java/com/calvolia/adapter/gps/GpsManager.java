package com.calvolia.adapter.gps;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.os.Message;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.LocationListener;
import com.baidu.mapapi.MKLocationManager;
import com.calvolia.event.ActionCallback;
import com.calvolia.adapter.AdapterLog;
import com.calvolia.adapter.AppContextHelper;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.mscapp.MscMain;
import com.calvolia.util.TickerService;
import com.calvolia.util.TimerListener;

/**
 * State is mostly static and shared through the one instance that "initGPS" creates; callers reach
 * it only through dispatch.
 */
public class GpsManager implements TimerListener {
    /**
     * Stays null until the constructor runs, so listener and timeout code must not run before
     * "initGPS".
     */
    static Object lock = null;
    private static long lastUpdateTime;
    private static boolean useSystemGps = true;
    public static int intervalSeconds = 60;
    private static LocationFallback fallbackTask = null;
    private static BMapManager mapManager = null;
    private static LocationManager systemLocationManager;
    private static MKLocationManager locationManager = null;
    public static boolean enabled = false;
    public static boolean started = false;
    /** Set when the activity stops with GPS on, so that it is turned on again on start. */
    public static boolean shouldRun = false;
    /** GPS is kept on when the activity starts again, whatever it was at the stop. */
    public static boolean keepRunning = false;

    public GpsHandler handler = null;
    private Context context;
    public Location lastLocation = null;
    private ActionCallback callback = null;

    Object waitLock = new Object();
    boolean locationUpdated;
    private boolean notified;
    private LocationListener locationListener = null;
    static GpsManager instance = null;

    /**
     * Every command except "initGPS" is ignored until an instance exists. Returns a string value,
     * or null for commands that report nothing.
     */
    public static Object dispatch(ActionCallback caller,String func){
        String result = null;

        if(func != null && !func.equals("")){
            if(func.equals("initGPS")){
                if(instance == null){
                    instance = new GpsManager(PlatformInfo.activity);
                }

                // Drops any queued what=0 messages before posting initGPS as what=1 to the
                // main-looper handler; on the main thread it is handled at once, as "start" is.
                instance.handler.removeMessages(0);
                Message msg = instance.handler.obtainMessage(1, 1, 1,"initGPS");
                if (AppContextHelper.isMainThread()) {
                    instance.handler.handleMessage(msg);
                } else {
                    instance.handler.sendMessage(msg);
                }
            }

            if(instance != null){
                // "online" and "isopened" are only answered after initLocation has set
                // locationManager; before that they fall through and return null.
                if(func.equals("online") && locationManager != null){
                    result = String.valueOf(isGpsProviderEnabled());
                }else if(func.equals("isopened")&& locationManager != null){
                    result = String.valueOf(instance.isGpsEnabled());
                }else{
                    if (func.equals("start")) {
                        try {
                        	// Blocks this thread in waitForNotify until notifyWaiters runs;
                        	// "started" is set only after that wakeup. The main thread, which
                        	// runs the handler, handles the message itself.
                        	Message msg = new Message();
                        	msg.what = 2;
                        	msg.obj = caller;
                        	if (AppContextHelper.isMainThread()) {
                        	    instance.handler.handleMessage(msg);
                        	} else {
                        	    instance.handler.sendMessage(msg);
                        	}
                            instance.waitForNotify();
                            started = true;
                        } catch (Exception e) {
                            caller.call("-1");
			                e.printStackTrace();
                        }
                    }
                    if (func.equals("stop")) {
                        try {
                            if (isGpsProviderEnabled()) {
                                openLocationSettings();
                            }
                            removeLocationUpdates();
                            started = false;
                        } catch (Exception e) {
                			e.printStackTrace();
                        }
                        instance.callback = null;
                    } else if (func.equals("longitude")){//longitude //经度
                        result = instance.getLongitudeText();
                    } else if (func.equals("latitude")){//latitude
                        result = instance.getLatitudeText();
                    } else if (func.equals("altitudes")){//altitudes //海拔
                        result = instance.getAltitudeText();
                    } else if (func.equals("speed")) {//speed 速度
                        result = instance.getSpeedText();
                    } else if (func.equals("horinontalAccuracy")){//horinontalAccuracy //水平精度
                        result = instance.getHorizontalAccuracyText();
                    } else if (func.equals("verticalAccuracy")){//verticalAccuracy //垂直精度
                        result = instance.getVerticalAccuracyText();
                    }
                }
                // This runs after the command branches; a non-null caller becomes the callback,
                // except on "stop", which leaves it cleared.
                if(caller != null && !func.equals("stop")){
                    instance.callback = caller;
                }
            }
        }
        return result;
    }

    private GpsManager(Context context){
        this.context = context;
        GpsManager.lock = new Object();
        if(systemLocationManager == null){
            systemLocationManager = (LocationManager)this.context.getSystemService(Context.LOCATION_SERVICE);
        }

        if(this.handler == null){
        	Looper looper = Looper.getMainLooper();
            this.handler = new GpsHandler(this,looper);
        }
    }

    /**
     * The callback receives "-1" or "0", and the same value is returned. A location already cached
     * is pushed right after that status.
     */
    String startGps(ActionCallback caller){
        try{
            if(!isGpsProviderEnabled()){
                openLocationSettings();
            }

            AdapterLog.debug("startGPS");

            this.callback = caller;
            this.startGpsTracking();

            // Fails only when GPS is missing from the allowed-providers setting and the GPS
            // provider is also disabled.
            if(!checkGpsAllowed() && !isGpsProviderEnabled()){
                callback.call("-1");
            }else{
                callback.call("0");
            }

            // Wakes the thread blocked in dispatch("start").
            this.notifyWaiters();

            if(this.lastLocation != null){
                this.notifyCallback();
            }
        }catch(Exception e){
            e.printStackTrace();
            AdapterLog.debug("startGPS exception :"+e.getMessage());
            // The thread blocked in dispatch("start") is woken on failure too.
            this.notifyWaiters();
            return "-1";
        }
        return !checkGpsAllowed() && !isGpsProviderEnabled() ? "-1" : "0"; 
    }
    
    public static void setUseSystemGps(boolean value) {
        useSystemGps = value;
    }

    /**
     * Needs a constructed instance; locationManager must be set whenever a listener exists.
     */
    public static void removeLocationUpdates() {
        if (instance.locationListener != null) {
            locationManager.removeUpdates(instance.locationListener);
        }
    }

    /**
     * Returns false until locationManager is set, even though the check itself uses
     * systemLocationManager.
     */
    public static boolean isGpsProviderEnabled() {
        boolean enabled = false;
        if (locationManager != null) {
            try {
                enabled = systemLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
                ex.printStackTrace();
                AdapterLog.log("BaiduGpsManager", "maybe no ACCESS_FINE_LOCATION permission");
            }
        }
        return enabled;
    }

    /**
     * Sends a broadcast to the settings widget provider; a cancelled PendingIntent is only
     * printed.
     */
    public static void openLocationSettings() {
        Intent intent = new Intent();
        intent.setClassName("com.android.settings", "com.android.settings.widget.SettingsAppWidgetProvider");
        intent.addCategory("android.intent.category.ALTERNATIVE");
        intent.setData(Uri.parse("custom:3"));
        try {
            PendingIntent.getBroadcast(com.calvolia.adapter.AppContextHelper.appContext, 0, intent, 0).send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Returns false when the setting is null or lacks "gps", matched case-insensitively.
     */
    public static Boolean checkGpsAllowed() {
        Boolean enabled = false;
        final String states = android.provider.Settings.Secure.getString(com.calvolia.adapter.AppContextHelper.appContext.getContentResolver(),
        		android.provider.Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
        if(states!=null){
	        if(states.toLowerCase().contains("gps")){
	        	if(systemLocationManager == null){
	        		systemLocationManager = (LocationManager)MscMain.getActivity().getSystemService(Context.LOCATION_SERVICE);
	        	}
	            try {
	            	enabled = systemLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	            } catch (Exception ex) {
	                ex.printStackTrace();
	                AdapterLog.log("BaiduGpsManager", "maybe no ACCESS_FINE_LOCATION permission");
	            }
	        }
        }
        return enabled;
    }

    public static boolean getUseSystemGps() {
        return useSystemGps;
    }

    public static void resetDefaults() {
        useSystemGps = true;
        intervalSeconds = 60;
    }

    /**
     * Errors from map initialization are swallowed, which leaves locationManager null for later
     * calls.
     */
    final void initLocation() {
        try {
            initMapManager();
            locationManager = mapManager.getLocationManager();
            initListener();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        String gpsState = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ALLOW_MOCK_LOCATION);
        AdapterLog.log("gpsState", gpsState);
    }

    private void initMapManager() {
        if (mapManager == null) {
            // Reuses the map host's BMapManager when it exists, so only one manager is
            // initialized.
            if (com.calvolia.adapter.map.MapHost.mapManager == null) {
                mapManager = new BMapManager(context);
                mapManager.init(AppContextHelper.mapKey,
                		new GpsMapListener(this));
            } else {
                mapManager = com.calvolia.adapter.map.MapHost.mapManager;
            }
        }
    }

    /**
     * A listener is created only when the shared instance exists and has none yet.
     */
    private void initListener() {
        if (instance != null && instance.locationListener == null) {
            locationListener = new GpsLocationListener(this);
        }
    }

    final void startLocationUpdates() {
        if (fallbackTask != null) {
            fallbackTask.stop();
        }
        if (locationListener == null) {
            initListener();
        }
        // Removing the listener before requesting again keeps it from being registered twice
        // across repeated starts.
        mapManager.getLocationManager().removeUpdates(locationListener);
        mapManager.stop();
        mapManager.getLocationManager().requestLocationUpdates(locationListener);//设置监听
        mapManager.start();
        locationUpdated = false;
        // An interval of zero or less disables the timeout ticker.
        if (intervalSeconds > 0) {
            lastUpdateTime = System.currentTimeMillis();
            TickerService.getInstance().add(this);
        }
    }

    /**
     * The first call constructs the LocationFallback, which starts itself; later calls start it again.
     */
    final void startFallback() {
        if (fallbackTask == null) {
            fallbackTask = new LocationFallback(context, instance);
        } else {
            fallbackTask.start();
        }
    }

    private String getLongitudeText() {
        if (lastLocation != null) {
            return String.valueOf(lastLocation.getLongitude());
        }
        return null;
    }

    private String getLatitudeText() {
        if (lastLocation != null) {
            return String.valueOf(lastLocation.getLatitude());
        }
        return null;
    }

    private String getAltitudeText() {
        if (lastLocation != null) {
            if (lastLocation.hasAltitude()) {
                return String.valueOf(lastLocation.getAltitude());
            }
            return null;
        }
        return null;
    }

    private String getSpeedText() {
        if (lastLocation == null) {
            return null;
        }
        if (lastLocation.hasSpeed()) {
            return String.valueOf(lastLocation.getSpeed());
        }
        return null;
    }

    private String getHorizontalAccuracyText() {
    	if (lastLocation == null) {
            return null;
        }
        if (lastLocation.hasAccuracy()) {
            return String.valueOf(lastLocation.getAccuracy());
        }
        return null;
    }

    private String getVerticalAccuracyText() {
    	if (lastLocation == null) {
            return null;
        }
        if (lastLocation.hasAccuracy()) {
            return String.valueOf(lastLocation.getAccuracy());
        }
        return null;
    }

    private boolean isGpsEnabled() {
        boolean enabled = false;
        if (locationManager != null) {
            try {
                enabled = systemLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return enabled;
    }
    
    /**
     * Blocks the calling thread until another thread calls notifyWaiters.
     */
    private void waitForNotify(){
        synchronized(this.waitLock){
            try{
                while(!this.notified){
                    this.waitLock.wait();
                }
                this.notified = false;
            }catch(InterruptedException e){
                e.printStackTrace();
            }
        }
    }

    public void startGpsTracking() {//开始gps追踪
        if (useSystemGps) {
            this.startLocationUpdates();
        } else {
            this.startFallback();
        }
    }

    public void notifyCallback(){
        if(this.callback != null){
            this.callback.call(null);
        }
    }

    public void notifyWaiters(){
        synchronized(this.waitLock){
            // notify wakes a single waiter, which matches the one blocked "start" call; the flag
            // keeps the wakeup for a waiter that has not reached wait yet.
            this.notified = true;
            this.waitLock.notify();
        }
    }

    /**
     * One-shot timeout: once intervalSeconds have elapsed, for example 60 s → 60000 ms, the ticker
     * is unregistered whether or not a fix arrived.
     */
    @Override
    public void execute() {
        // The product uses int arithmetic, so intervals above 2147483 seconds overflow.
        if (System.currentTimeMillis() - lastUpdateTime > intervalSeconds * 1000) {
        	TickerService.getInstance().remove(this);

            synchronized (lock) {
                //no location arrived within the interval
                if (!locationUpdated) {
                    // With system GPS, what=3 is posted to the handler; otherwise the stale
                    // location is cleared and the callback receives null.
                    if (useSystemGps) {
                    	if (handler != null) {
                            Message msg = handler.obtainMessage();
                            msg.what = 3;
                            handler.sendMessage(msg);
                        }
                    } else {
                    	if (instance != null) {
                            instance.lastLocation = null;
                            instance.notifyCallback();
                        }
                    }
                }
            }
        }
    }
}
