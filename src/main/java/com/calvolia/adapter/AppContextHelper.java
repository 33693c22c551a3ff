/*
 * Static gateway through which the runtime reaches Android services: APN setup, starting the push
 * and phone-state services from DataStore settings, asset and resource lookup with per-app
 * overrides, main-thread message posting, shortcuts, camera, music, app and URL launching, plus
 * reflection, date and math helpers. Many methods read appContext, so setAppContext must run
 * first; methods that take a Context argument, such as getPrefString and startApsSettings, use
 * that context instead. Settings flow one way: startApsSettings and the PBS starters copy
 * DataStore record fields into static fields of AppConstants, MessageService and PhoneStateService
 * before any service starts. Callbacks reach the main thread through mainHandler, and one Camera
 * is shared through the synchronized openCamera and releaseCamera.
 */
package com.calvolia.adapter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Debug;
import android.os.Looper;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.View;
import android.widget.Toast;

import com.calvolia.adapter.data.AdapterDispatcher;
import com.calvolia.adapter.data.CertificateUtil;
import com.calvolia.adapter.data.DataStore;
import com.calvolia.adapter.io.FileUtil;
import com.calvolia.adapter.data.JsBridge;
import com.calvolia.adapter.bridge.ScanCallback;
import com.calvolia.adapter.gps.GpsManager;
import com.calvolia.adapter.gps.LocationFallback;
import com.calvolia.adapter.service.MessageService;
import com.calvolia.adapter.service.PhoneStateService;
import com.calvolia.adapter.ui.DialogHelper;
import com.calvolia.adapter.ui.HttpWebView;
import com.calvolia.adapter.ui.MenuHelper;
import com.calvolia.adapter.ui.MusicService;
import com.calvolia.adapter.ui.PhotoActivity;
import com.calvolia.adapter.ui.PicViewActivity;
import com.calvolia.adapter.ui.VideoViewActivity;
import com.calvolia.adapter.ui.Widget;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.adapter.versionlevel.CameraUtil;
import com.calvolia.adapter.versionlevel.Reflector;
import com.calvolia.core.AppInfo;
import com.calvolia.binary.Component;
import com.calvolia.binary.CoreEngine;
import com.calvolia.binary.GeoPoint2;
import com.calvolia.binary.GlobalConfig;
import com.calvolia.bridge.MapItem;
import com.calvolia.bridge.MscBridge;
import com.calvolia.event.ActionCallback;
import com.calvolia.config.AppConstants;
import com.calvolia.display.DisplayConfig;
import com.calvolia.task.Listener;
import com.calvolia.mscapp.MscMain;
import com.calvolia.mscapp.ResourceIds;
import com.calvolia.app.ResourceManager;
import com.calvolia.util.ObjectUtil;
import com.calvolia.util.StreamUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppContextHelper {
    /**
     * Set only by setAppContext. Until then it is null, and helpers that read it, such as
     * putPrefString, copyAssetsDir or openUri, throw NullPointerException or, where a catch
     * exists, fail quietly. takeScreenshot also casts it to Activity.
     */
    public static Context appContext = null;
    /**
     * Each preference helper reassigns it to the "msc3" file of the context that helper used, so
     * it holds the last file opened rather than a value to rely on.
     */
    public static SharedPreferences sharedPreferences = null;
    /**
     * Maps a callback name to its ActionCallback. registerCallback creates it lazily and
     * removeCallback resets it to null once it is empty; getCallbackResult treats null as nothing
     * registered yet.
     */
    private static Hashtable callbackTable = null;
    /**
     * Set to true by openResourceStream when it returns a class-path resource with bytes
     * available; nothing in this class clears it.
     */
    public static boolean skinLoaded = false;
    /**
     * Cache filled by getNetworkSpeed; releaseConnections sets both fields back to null, so the
     * next call fetches the service again.
     */
    public static ConnectivityManager connectivityManager = null;
    public static NetworkInfo activeNetworkInfo = null;
    //启动全局参数文件
    public static String globalConfigFile = "global.xml";
    public static boolean cacheEnabled = false;
    public static boolean offlineMode = false;
    /**
     * The codes getNetworkSpeed returns for no network, Wi-Fi and any other connected type. They
     * are public and not final, so a change made by other code takes effect on the next call.
     */
    public static int noNetworkSpeed = 0;
    public static int wifiSpeed = 10;
    public static int mobileSpeed = 20;
    /**
     * True after queueMusic, and false again after startMusicPlayback.
     */
    public static boolean musicQueued = false;
    public static boolean ready = false;
    public static String signatureHash = "779332A5A5689C51A750FCEBBC43C20C9300B461";
    public static boolean enabled = true;
    /**
     * Set by openPicViewer; this class never clears it.
     */
    public static boolean picViewOpen = false;
    /**
     * Starts false and is raised by the static block if a debugger is attached at class load.
     * handleRootPath uses it to choose between a hidden and a visible runtime directory.
     */
    public static boolean isDebug = false;
    public static boolean debugOverride = false;
    /**
     * Receiver of the next picked image. pickImage stores it before launching the picker, and
     * handleImagePicked hands it to MscBridge.startThread when the result arrives, so the two must
     * run in that order; a later pickImage call replaces it.
     */
    private static Object pendingPickTarget;
    /**
     * The one shared Camera. openCamera opens a device only when camera is null and cameraReleased
     * is true, and releaseCamera restores both; both methods are synchronized on the class.
     */
    private static Camera camera = null;
    private static boolean cameraReleased = true;
    public static String cameraDirectory = "/mnt/sdcard/DCIM/Camera";
    /** The map SDK key; null when the app gives none. */
    public static String mapKey = null;
    /**
     * Built on the main Looper at class load, so messages from the post helpers are handled on the
     * main thread whichever thread sends them. The helpers use what codes 0 to 3, and their
     * meaning lies in UiHandler.
     */
    static UiHandler mainHandler = new UiHandler(Looper.getMainLooper());

    static {
        // Evaluated once at class load. The |= keeps a true initial value and adds whether a
        // debugger is attached at that moment; a debugger attached later does not change isDebug.
        isDebug |= Debug.isDebuggerConnected();
        AdapterLog.log("isDebug=" + isDebug);
    }

    /**
     * Must run before any helper that reads appContext. The Activity is held in a static field, so
     * it stays reachable until replaced.
     */
    public static void setAppContext(Activity activity) {
        appContext = activity;
    }

    /**
     * Returns 1 when the APN was written and its status check passes, otherwise -1. On SDK 14 and
     * later it returns -1 without touching the APN. The apn string serves as both name and APN.
     * dns is read as "host:port" for the proxy: "gw:8080" gives host "gw" and port "8080", and a
     * value without a colon gives a null port.
     */
    public static int setApnConfig(String apn, String host, String port, String dns) {
        if (PlatformInfo.sdkVersion >= 14) {
            return -1;
        } else {
            boolean changed = false;
            String[] proxy = null;
            if (dns != null && !dns.equals("")) {
                proxy = dns.split(":");
                changed = APNManager.getInstance(appContext).setup(apn, apn, host, port, proxy[0], proxy.length > 1 ? proxy[1] : null);
            }
            // Reached only when dns was null or empty, so the APN is set up without a proxy.
            if (proxy == null) {
                changed = APNManager.getInstance(appContext).setup(apn, apn, host, port, null, null);
            }
            int result = 1;
            // A setup that changed the APN still counts as failure when apnStatus reports -1,
            // which includes the case where no APNManager instance exists.
            if (changed && apnStatus(apn) == -1) {
                result = -1;
            }

            // A setup that changed nothing gives -1 whatever the status.
            if (!changed) {
                result = -1;
            }

            return result;
        }
    }

    /**
     * The name, user, password and proxy host go into APNManager's static fields, and pendingSetup
     * is raised before the thread starts, so other code sees the pending setup at once. Port and
     * dns reach only ApnSetupThread, and the call returns without waiting for the thread.
     */
    public static void startApnSetup(String apn, String user, String password,
                                     String host, String port, String dns) {
        APNManager.pendingSetup = true;
        APNManager.apnName = apn;
        APNManager.apnUser = user;
        APNManager.apnPassword = password;
        APNManager.apnProxy = host;
        new ApnSetupThread(apn, user, password, host, port, dns).start();
    }

    public static void setApnEnabled(boolean enabled) {
        APNManager.getInstance().setEnabled(enabled);
    }

    public static String[] getApnAddresses() {
        return APNManager.getInstance().getAddresses();
    }

    /**
     * -1 when APNManager has no instance, otherwise the manager's status for that APN.
     */
    public static int apnStatus(String apn) {
        int status = -1;
        APNManager mgr = APNManager.getInstance();
        if (mgr != null) {
            status = mgr.getStatus(apn);
        }

        return status;
    }

    public static void stopApn() {
        APNManager.getInstance().stopConnection();
    }

    /**
     * Reconnects with AppConstants.apsAccount, which startApsSettings fills, and only while
     * APNManager.busy is false; exceptions are printed and swallowed.
     */
    public static void restartApn() {
        APNManager mgr = APNManager.getInstance();
        if (mgr != null) {
            try {
                if (!APNManager.busy) {
                    mgr.connect(AppConstants.apsAccount);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing when no APNManager instance exists, as do apnCleanup and apnDisconnect below.
     */
    public static void resetApn() {
        APNManager mgr = APNManager.getInstance();
        if (mgr != null) {
            mgr.stopManager();
        }
    }

    public static void apnCleanup() {
        APNManager mgr = APNManager.getInstance();
        if (mgr != null) {
            try {
                mgr.cleanup();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static void apnDisconnect() {
        APNManager mgr = APNManager.getInstance();
        if (mgr != null) {
            try {
                mgr.disconnect();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * False when no APNManager instance exists.
     */
    public static boolean isApnConnected() {
        return APNManager.getInstance() == null ? false : APNManager.getInstance().isConnected();
    }

    public static void stopApnManager() {
        APNManager.getInstance().shutdown();
    }

    /**
     * All preference helpers use the "msc3" file in private mode, fetched again on each call;
     * a missing key reads as "". getPrefString takes its own context, so it works before
     * setAppContext.
     */
    public static void putPrefString(String key, String value) {
        sharedPreferences = appContext.getSharedPreferences("msc3", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, value);
        // commit writes synchronously before returning; its boolean result is not checked.
        editor.commit();
    }

    public static String getPrefStringValue(String key) {
        sharedPreferences = appContext.getSharedPreferences("msc3", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    public static String getPrefString(Context context, String key) {
        sharedPreferences = context.getSharedPreferences("msc3", Context.MODE_PRIVATE);
        return sharedPreferences.getString(key, "");
    }

    /**
     * Looks at no more than 150 running services and compares class names ignoring case, so a
     * service beyond that count reads as not running. The "activity" string is the value of
     * Context.ACTIVITY_SERVICE.
     */
    public static boolean isServiceRunning(Context context, String serviceClassName) {
        ActivityManager am = (ActivityManager) context.getSystemService("activity");
        List serviceList = am.getRunningServices(150);
        AdapterLog.log("PlatformUtil isServiceRunning ServiceList size = " + serviceList.size());
        if (serviceList.size() > 0) {
            for (int i = 0; i < serviceList.size(); ++i) {
                if (serviceClassName.equalsIgnoreCase(((ActivityManager.RunningServiceInfo) serviceList.get(i)).service.getClassName())) {
                    return true;
                }
            }
        }

        return false;
    }

    public static void stopPhoneStateService() {
        // The flag is first refreshed from the real service list, so a stale isRunning value
        // cannot skip the stop.
        PhoneStateService.isRunning = isServiceRunning(appContext, "com.calvolia.adapter.service.PhoneStateService");
        if (PhoneStateService.isRunning) {
            Intent stopService = new Intent(MscMain.getActivity(), PhoneStateService.class);
            MscMain.getActivity().stopService(stopService);
            PhoneStateService.isRunning = false;
        }
    }

    /**
     * Loads the phone-state record "SYSSETTING_PBS_" plus the app id into PhoneStateService's
     * static fields and reads the device id, but starts nothing; startPbsServiceBoot is the method
     * that starts the service. Field order: 2 database file, 3 data table, 4 where column, 5
     * address column, 6 department column, 7 mode, 8 rTable, 9 data path, 10 encode flag.
     */
    public static void startPbsService(Context context) {
        // DataStore is initialized on demand here, unlike in startPbsServiceBoot, which expects it
        // to be ready.
        if (!DataStore.isReady()) {
            DataStore.init(context);
        }

        Object pbsdata = DataStore.get("SYSSETTING_PBS_" + MscMain.appId, true);
        int pbsnumber = DataStore.count(pbsdata);
        AdapterLog.log("PBS MessageReceiver  stratSevice: pbsnumber = " + pbsnumber);
        // A missing record, or one that DataStore.count reports as empty, leaves every
        // PhoneStateService field unchanged.
        if (pbsdata != null && pbsnumber > 0) {
            String dbFile = DataStore.getField(pbsdata, 2);
            String dataTable = DataStore.getField(pbsdata, 3);
            String whereColumn = DataStore.getField(pbsdata, 4);
            String addressColumn = DataStore.getField(pbsdata, 5);
            String departmentColumn = DataStore.getField(pbsdata, 6);
            String mode = DataStore.getField(pbsdata, 7);
            String rTable = DataStore.getField(pbsdata, 8);
            String dataPath = DataStore.getField(pbsdata, 9);
            String isEncode = DataStore.getField(pbsdata, 10);
            PhoneStateService.pbs_dbfile = dbFile;
            PhoneStateService.pbs_dtable = dataTable;
            PhoneStateService.pbs_columnwhere = whereColumn;
            PhoneStateService.pbs_column[0] = addressColumn;
            PhoneStateService.pbs_column[1] = departmentColumn;
            PhoneStateService.pbs_mode = mode;
            PhoneStateService.pbs_rtable = rTable;
            PhoneStateService.dataPath = dataPath;
            // Only "true", in any case, enables encoding; any other text disables it.
            PhoneStateService.pbs_encode = isEncode.equalsIgnoreCase("true");
            // "phone" is the value of Context.TELEPHONY_SERVICE; the id is stored in the shared
            // PlatformInfo.imei.
            PlatformInfo.imei = ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
            AdapterLog.log("PBS MessageReceiver  stratSevice: isRunning = " + PhoneStateService.isRunning);
        }

    }

    /**
     * With isboot true, field 1 of the record must read "true" in any case for the service to
     * start. With isboot false the boot flag is forced true, and the service starts whenever the
     * record exists. Example: isboot true and field 1 "false" leave pbs_boot false and start
     * nothing. Fields 2 to 10 are read as in startPbsService.
     */
    public static void startPbsServiceBoot(Context context, boolean isboot) {
        // DataStore is not initialized here, so callers must have run DataStore.init first.
        Object pbsdata = DataStore.get("SYSSETTING_PBS_" + MscMain.appId, true);
        int pbsnumber = DataStore.count(pbsdata);
        AdapterLog.log("PBS MessageReceiver  stratSevice: pbsnumber = " + pbsnumber);
        if (pbsdata != null && pbsnumber > 0) {
            if (isboot) {
                String boot = DataStore.getField(pbsdata, 1);
                PhoneStateService.pbs_boot = "true".equalsIgnoreCase(boot);
            } else {
                PhoneStateService.pbs_boot = true;
            }

            AdapterLog.log("PBS MessageReceiver  stratSevice: pbs_boot = " + PhoneStateService.pbs_boot);
            if (PhoneStateService.pbs_boot) {
                String dbFile = DataStore.getField(pbsdata, 2);
                String dataTable = DataStore.getField(pbsdata, 3);
                String whereColumn = DataStore.getField(pbsdata, 4);
                String addressColumn = DataStore.getField(pbsdata, 5);
                String departmentColumn = DataStore.getField(pbsdata, 6);
                String mode = DataStore.getField(pbsdata, 7);
                String rTable = DataStore.getField(pbsdata, 8);
                String isEncode = DataStore.getField(pbsdata, 10);
                String dataPath = DataStore.getField(pbsdata, 9);
                PhoneStateService.pbs_dbfile = dbFile;
                PhoneStateService.pbs_dtable = dataTable;
                PhoneStateService.pbs_columnwhere = whereColumn;
                PhoneStateService.pbs_column[0] = addressColumn;
                PhoneStateService.pbs_column[1] = departmentColumn;
                PhoneStateService.pbs_mode = mode;
                PhoneStateService.pbs_rtable = rTable;
                PhoneStateService.dataPath = dataPath;
                PhoneStateService.pbs_encode = isEncode.equalsIgnoreCase("true");
                PlatformInfo.imei = ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
                Intent startService = new Intent(context, PhoneStateService.class);
                AdapterLog.log("PBS MessageReceiver  stratSevice: isRunning = " + PhoneStateService.isRunning);
                // The isRunning flag prevents a second start. putPrefString stores the app id
                // through appContext, not through the context argument, so setAppContext must have
                // run even when this is called from a receiver.
                if (!PhoneStateService.isRunning) {
                    putPrefString("AutoRunApplication", MscMain.appId);
                    context.startService(startService);
                    PhoneStateService.isRunning = true;
                }
            }
        }

    }

    /**
     * Copies the push settings record "SYSSETTING_" plus the app id into AppConstants and
     * MessageService. Field order: 3 host, 4 port, 5 path, 6 account, 8 boot flag, 9 push app id,
     * 10 service flag, 11 user name. Fields 3 to 6 become "" when null. Nothing changes when the
     * record is missing or empty.
     */
    public static void startApsSettings(Context context) {
        if (!DataStore.isReady()) {
            DataStore.init(context);
        }

        Object settingsdata = DataStore.get("SYSSETTING_" + MscMain.appId, true);
        int number = DataStore.count(settingsdata);
        AdapterLog.log("number = " + number);
        if (settingsdata != null && number > 0) {
            String apsHost = DataStore.getField(settingsdata, 3);
            if (apsHost == null) {
                apsHost = "";
            }

            AppConstants.apsHost = apsHost;
            String apsPort = DataStore.getField(settingsdata, 4);
            if (apsPort == null) {
                apsPort = "";
            }

            AppConstants.apsPort = apsPort;
            String apsPath = DataStore.getField(settingsdata, 5);
            if (apsPath == null) {
                apsPath = "";
            }

            AppConstants.apsPath = apsPath;
            String account = DataStore.getField(settingsdata, 6);
            if (account == null) {
                account = "";
            }

            AppConstants.apsAccount = account;
            String boot = DataStore.getField(settingsdata, 8);
            // Only "true", ignoring case, sets the boot flag; null and other text clear it.
            MessageService.boot = "true".equalsIgnoreCase(boot);
            AdapterLog.log("APS MessageReceiver  stratSevice: apsboot = " + MessageService.boot);
            String appid = DataStore.getField(settingsdata, 9);
            AppConstants.apsAppId = appid;
            MessageService.setAppId(AppConstants.apsAppId);
            String serviceFlag = DataStore.getField(settingsdata, 10);
            // When ObjectUtil.isEmpty accepts the flag, the service defaults to on. Otherwise only
            // the exact lowercase "true" turns it on, so "True" turns it off.
            if (ObjectUtil.isEmpty(serviceFlag)) {
                MessageService.service = true;
            } else {
                MessageService.service = "true".equals(serviceFlag);
            }

            String username = DataStore.getField(settingsdata, 11);
            AdapterLog.log("initMessageSetting Username=" + username);
            // A null user name leaves any pending URL in PlatformInfo unchanged.
            if (username != null) {
                PlatformInfo.setPendingUrl(username);
            }

            AdapterLog.log("APS MessageReceiver  stratSevice: stratSevice = " + MessageService.service);
            PlatformInfo.imei = ((TelephonyManager) context.getSystemService("phone")).getDeviceId();
        }

    }

    /**
     * Loads the push settings of MscMain.appId and starts MessageService when they name a push
     * server and its service flag is on (after a reboot, also its boot flag). The app is kept as
     * the "AutoRunApplication" whose settings the service reads.
     */
    public static void startApsService(Context context, boolean isboot) {
        startApsSettings(context);
        if (MessageService.service && (!isboot || MessageService.boot) && !ObjectUtil.isEmpty(AppConstants.apsHost)) {
            // The preference is written through the given context rather than appContext, so this
            // path does not need setAppContext. commit finishes before the service is started.
            context.getSharedPreferences("msc3", Context.MODE_PRIVATE).edit().putString("AutoRunApplication", MscMain.appId).commit();
            context.startService(new Intent(context, MessageService.class));
        }
    }

    /**
     * Parses with action 1, so every key/value pair goes to builder.setValue.
     */
    public static void loadIniSettings(IniHandler builder, InputStreamReader reader) {
        parseIniFile(1, builder, reader);
    }

    /**
     * Reads lines until the end of the stream. Blank lines are skipped, a "[name]" line sets the
     * group for the lines after it, and every other line is split at its first '='. Lines before
     * the first header get a null group. The reader is not closed here. Any exception, including
     * one from a line with no '=', is printed and ends parsing, so the lines after it are not
     * read.
     */
    private static void parseIniFile(int action, IniHandler builder, InputStreamReader reader) {
        try {
            BufferedReader bufferedReader = new BufferedReader(reader);
            String group = null;

            while (true) {
                String rawLine = bufferedReader.readLine();
                if (rawLine == null) {
                    return;
                }

                String line = rawLine.trim();
                if (line.equals("")) {
                    continue;
                }

                // "[name]" starts a new group, other lines are "key=value"
                int open = line.indexOf('[');
                // A '[' with no ']' after it falls through and is parsed as a key/value line.
                if (open > -1) {
                    int close = line.indexOf(']');
                    if (close > -1 && close > open) {
                        group = line.substring(open + 1, close);
                        continue;
                    }
                }

                int separator = line.indexOf('=');
                // The key is not trimmed on its own: "name = x" gives key "name " with a trailing
                // space and value "x". With no '=', separator is -1 and substring throws.
                String key = line.substring(0, separator);
                String value = line.substring(separator + 1).trim();
                // Action 1 sets values and action 2 sets defaults; any other code reads the file
                // and stores nothing.
                if (action == 1) {
                    builder.setValue(group, key, value);
                } else if (action == 2) {
                    builder.setDefault(group, key, value);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Copies an asset directory tree to a storage path. Each entry is first tried as a file, and a
     * failed copy is taken to mean a directory, so the method recurses with a target ending in
     * "/". sdDirPath must therefore end with '/', because entry names are appended straight to it.
     * Null arguments do nothing.
     */
    public static void copyAssetsDir(String path, String sdDirPath) {
        if (path != null && sdDirPath != null) {
            try {
                String assetDir;
                // One leading and one trailing '/' are removed because asset paths are relative:
                // "/apps/demo/" becomes "apps/demo".
                if (path.charAt(0) == '/') {
                    assetDir = path.substring(1, path.length());
                } else {
                    assetDir = path;
                }

                if (assetDir.charAt(assetDir.length() - 1) == '/') {
                    assetDir = assetDir.substring(0, assetDir.length() - 1);
                }

                AdapterLog.log("PlatFU copyDir ----------> copy app resource from " + assetDir + " to " + sdDirPath);
                String[] files = appContext.getAssets().list(assetDir);
                AdapterLog.log("PlatFU copyDir ----------> Assets files size = " + files.length);
                // When FileUtil reports -1 for the target, nothing is copied.
                if (FileUtil.storageType(sdDirPath) == -1) {
                    return;
                }

                for (String file : files) {
                    StringBuffer pathBuffer = new StringBuffer();
                    pathBuffer.append(assetDir);
                    pathBuffer.append('/');
                    pathBuffer.append(file);
                    String AssetFilePath = pathBuffer.toString();
                    AdapterLog.log("PlatFU copyDir ----------> AssetFilePath:" + pathBuffer);
                    String SdcardFilePath = new StringBuffer().append(sdDirPath).append(file).toString();
                    AdapterLog.log("PlatFU copyDir ----------> SdcardFilePath:" + SdcardFilePath);
                    if (!copyAssetFile(AssetFilePath, SdcardFilePath, file)) {
                        // Names ending in .png, .jpg, .xml or .bmp get two more copy attempts
                        // before being treated as a directory.
                        if (isImageFile(file)) {
                            boolean copied;
                            if (!(copied = copyAssetFile(AssetFilePath, SdcardFilePath, file))) {
                                copied = copyAssetFile(AssetFilePath, SdcardFilePath, file);
                            }

                            if (!copied) {
                                AdapterLog.log("PlatFU copyDir fail 3 times!!!!" + AssetFilePath);
                                copyAssetsDir(AssetFilePath, SdcardFilePath + "/");
                            }
                        } else if (!ObjectUtil.isEmpty(file) && !file.startsWith("%CERTIFICATE%")) {
                            // A "jsdata" folder under "mscmodify" is redirected into a "data/"
                            // tree. Example: assetDir "apps/demo/mscmodify" with sdDirPath
                            // "/sdcard/rt/apps/demo/mscmodify/" gives begin "apps/demo", sdPath
                            // "/sdcard/rt/" and target "/sdcard/rt/data/apps/demo/jsdata/". If
                            // sdDirPath does not contain begin, indexOf gives -1, substring
                            // throws, and the catch ends this level.
                            if (AssetFilePath.endsWith("/mscmodify/jsdata")) {
                                String begin = AssetFilePath.replace("/mscmodify/jsdata", "");
                                begin.substring(begin.lastIndexOf("/") + 1, begin.length());
                                String sdPath = sdDirPath.substring(0, sdDirPath.indexOf(begin));
                                copyAssetsDir(AssetFilePath, sdPath + "data/" + AssetFilePath.replace("/mscmodify", "") + "/");
                            } else {
                                copyAssetsDir(AssetFilePath, SdcardFilePath + "/");
                            }
                        }
                    }
                }
            } catch (Exception e) {
                AdapterLog.logError(e);
            }

        }
    }

    /**
     * Backslashes become '/', and one leading and one trailing separator are stripped. A trailing
     * separator means a directory, which counts as present when listing does not throw; otherwise
     * the file must open with ACCESS_STREAMING. The stream is closed in finally. An empty
     * path gives false.
     */
    public static boolean isAssetExists(String path) {
        String resPath = path;
        // A null path throws NullPointerException here, outside the try.
        if (path.indexOf("\\") > -1) {
            resPath = path.replace('\\', '/');
        }

        InputStream is = null;
        boolean exists;
        try {
            if (ObjectUtil.isEmpty(resPath)) {
                exists = false;
            } else {
                char start = resPath.charAt(0);
                char end = resPath.charAt(resPath.length() - 1);
                if (start == '/' || start == '\\') {
                    resPath = resPath.substring(1);
                }

                if (end == '/' || end == '\\') {
                    resPath = resPath.substring(0, resPath.length() - 1);
                    appContext.getAssets().list(resPath);
                    exists = true;
                } else {
                    is = appContext.getAssets().open(resPath, AssetManager.ACCESS_STREAMING);
                    exists = is != null;
                }
            }
        } catch (IOException e) {
            AdapterLog.log("PlatformUtil isExistInAssetsDir:" + resPath + " can not found!!!");
            exists = false;
        } finally {
            StreamUtil.closeQuietly(is);
        }

        return exists;
    }

    /**
     * Strips one trailing separator but not a leading one, and returns null on IOException. An
     * empty path makes charAt throw, and that exception is not caught.
     */
    public static String[] listAssetsDir(String path) {
        String resPath = null;
        String[] subAssets = null;

        try {
            resPath = path;
            char end = path.charAt(path.length() - 1);
            if (end == '/' || end == '\\') {
                resPath = path.substring(0, path.length() - 1);
            }

            subAssets = appContext.getAssets().list(resPath);
        } catch (IOException e) {
            e.printStackTrace();
        }

        return subAssets;
    }

    /**
     * Returns file paths relative to the app folder, with directories left out. Flag 0 walks
     * packaged assets under "apps/" plus path; any other flag walks storage under
     * DisplayConfig.pathSuffix plus path. Example: flag 0, path "demo" and asset
     * "apps/demo/res/a.png" give "res/a.png".
     */
    public static String[] listAssets(String path, byte flag) {
        ArrayList allFiles = new ArrayList();
        if (flag == 0) {
            collectAssetFiles(allFiles, "apps/" + path, path, flag);
        } else {
            collectAssetFiles(allFiles, DisplayConfig.pathSuffix + path, path, flag);
        }

        return (String[]) allFiles.toArray(new String[allFiles.size()]);
    }

    /**
     * Depth-first walk that appends to results. baseDir stays the original top folder on every
     * level and is used to cut the prefix off each path found, so it must match the start of path.
     */
    public static void collectAssetFiles(ArrayList results, String path, String baseDir, byte flag) {
        String resPath = null;
        if (flag == 0) {
            try {
                String[] assetNames = appContext.getAssets().list(path);
                if (assetNames != null) {
                    for (String assets : assetNames) {
                        resPath = (new StringBuffer()).append(path).append('/').append(assets).toString();
                        InputStream assetStream = null;

                        try {
                            assetStream = appContext.getAssets().open(resPath);
                        } catch (Exception ignored) {
                        }

                        // Entries that cannot be opened are directories
                        if (assetStream == null) {
                            collectAssetFiles(results, resPath, baseDir, flag);
                        } else {
                            resPath = path + "/" + assets;
                            // Removes "apps/", baseDir and "/": with baseDir "demo",
                            // "apps/demo/res/a.png" becomes "res/a.png".
                            resPath = resPath.substring(("apps/" + baseDir + "/").length(), resPath.length());
                            results.add(resPath);
                            // The stream is closed after the name is recorded; an exception from
                            // close goes to the outer catch and ends the walk at this level.
                            assetStream.close();
                        }
                    }
                }
            } catch (Exception e) {
                AdapterLog.logError(e);
            }
        } else {
            try {
                Object[] files = FileUtil.listFiles(path);
                if (files != null) {
                    for (int i = 0; i < files.length; ++i) {
                        File file = (File) files[i];
                        if (FileUtil.isDirectory(file)) {
                            collectAssetFiles(results, FileUtil.getPath(file), baseDir, flag);
                        } else {
                            resPath = path + "/" + file.getName();
                            // The same prefix cut as above, with DisplayConfig.pathSuffix in place
                            // of "apps/".
                            resPath = resPath.substring((DisplayConfig.pathSuffix + baseDir + "/").length(), resPath.length());
                            results.add(resPath);
                        }
                    }
                }
            } catch (Exception e) {
                AdapterLog.logError(e);
            }
        }

    }

    /**
     * Searches the app override locations as well as the assets.
     */
    public static InputStream openResource(String path) {
        return openResourceStream(path, false);
    }

    /**
     * Returns an open stream that the caller must close, or null. The path is normalized first:
     * backslashes become '/', and one leading and one trailing '/' are dropped, so
     * "\res\skin\a.png" becomes "res/skin/a.png". With assetsOnly false, the override lookup runs
     * before AssetManager.
     */
    public static InputStream openResourceStream(String path, boolean assetsOnly) {
        String resPath = path;
        if (path != null) {
            resPath = path.replace('\\', '/');
            // An empty path throws here, before any try.
            if (resPath.charAt(0) == '/') {
                resPath = resPath.substring(1, resPath.length());
            }

            if (resPath.charAt(resPath.length() - 1) == '/') {
                resPath = resPath.substring(0, resPath.length() - 1);
            }
        }

        if (resPath == null) {
            return null;
        }

        InputStream is = null;
        if (!assetsOnly) {
            try {
                // Skin, image and language resources may be overridden by the app's unpacked files
                if (!ObjectUtil.isEmpty(AppInfo.appDir) && (resPath.startsWith("res/skin/")
                        || resPath.startsWith(DisplayConfig.imageCachePrefix) || resPath.startsWith("res/image/")
                        || resPath.startsWith("res/languages/"))) {
                    int imageIndex;
                    String filePath;
                    // Cache-prefixed image paths are mapped back to "res/image/". The text kept
                    // starts two characters after "image_", so a path ending in "image_12logo.png"
                    // reads as "res/image/logo.png".
                    if (resPath.startsWith(DisplayConfig.imageCachePrefix) && (imageIndex = resPath.indexOf("image_")) != -1) {
                        filePath = "res/image/" + resPath.substring(imageIndex + "image_".length() + 1 + 1);
                    } else {
                        filePath = resPath;
                    }

                    // A file under pathSuffix plus the app directory takes priority over packaged
                    // resources.
                    Object file = FileUtil.toFile(DisplayConfig.pathSuffix + AppInfo.appDir + "/" + filePath);
                    if (FileUtil.exists(file)) {
                        is = FileUtil.openInputStream(file);
                        FileUtil.closeFile(file);
                    } else {
                        // If there is no such file, the class-path copy under /assets/apps is
                        // tried next. After that comes the alternative app directory, when
                        // altAppDir's name contains the current one.
                        String classPath = "/assets/apps/" + AppInfo.appDir + "/" + resPath;
                        is = appContext.getClass().getResourceAsStream(classPath);
                        if (is == null && !ObjectUtil.isEmpty(ResourceManager.altAppDir) && ResourceManager.altAppDir.contains(AppInfo.appDir)) {
                            String altClassPath = "/assets/apps/" + ResourceManager.altAppDir + "/" + resPath;
                            is = appContext.getClass().getResourceAsStream(altClassPath);
                        }

                        // A stream with no bytes available is not returned here, but it is still
                        // non-null and is returned at the check below. The only difference is that
                        // skinLoaded stays unchanged.
                        if (is != null && is.available() > 0) {
                            skinLoaded = true;
                            return is;
                        }
                    }
                }
            } catch (Exception e) {
                // An exception during the override lookup returns whatever stream was found so
                // far, possibly null, without trying AssetManager.
                e.printStackTrace();
                AdapterLog.log("getResourceStream exception：" + e.getMessage());
                return is;
            }
        }

        if (is != null) {
            return is;
        }

        try {
            if (resPath.startsWith("file:///")) {
                resPath = resPath.substring("file:///".length());
            }

            try {
                is = appContext.getAssets().open(resPath, AssetManager.ACCESS_STREAMING);
            } catch (FileNotFoundException e) {
                AdapterLog.log("PlatformUtil getResourceAsStream:" + resPath + " can not found!!!");
            } catch (Exception e) {
                AdapterLog.logError(e);
            }

            // A missing asset is retried with appConfig.altPrefix replaced by the alternative app
            // directory, then with altSuffix replaced. A FileNotFoundException from that last try
            // reaches the outer catch, and null is returned.
            if (ResourceManager.appConfig != null && is == null && !ObjectUtil.isEmpty(ResourceManager.altAppDir) && ResourceManager.altAppDir.contains(AppInfo.appDir)) {
                String altPath = resPath.replace(ResourceManager.appConfig.altPrefix, ResourceManager.altAppDir);

                try {
                    is = appContext.getAssets().open(altPath, AssetManager.ACCESS_STREAMING);
                } catch (FileNotFoundException e) {
                    AdapterLog.log("PlatformUtil getResourceAsStream:" + resPath + " can not found!!!");
                    if (is == null) {
                        altPath = resPath.replace(ResourceManager.appConfig.altSuffix, ResourceManager.altAppDir);
                        is = appContext.getAssets().open(altPath, AssetManager.ACCESS_STREAMING);
                    }
                }
            }

            if (is != null) {
                AdapterLog.log("PlatformUtil getResourceAsStream: success to load resource from " + resPath);
            }

            return is;
        } catch (FileNotFoundException e) {
            AdapterLog.log("PlatformUtil getResourceAsStream:" + resPath + " can not found!!!");
        } catch (IOException e) {
            AdapterLog.logError(e);
        } catch (Exception e) {
            e.printStackTrace();
            AdapterLog.log("getResourceStream exception：" + e.getMessage());
        }

        return is;
    }

    public static String callBridgeString(String hash) {
        return JsBridge.evaluate(hash);
    }

    public static Object callBridge(String name, Object arg) {
        return JsBridge.invoke(name, arg);
    }

    /**
     * Sends code 1 with no payload.
     */
    public static void postRefreshMessage() {
        Message msg = Message.obtain();
        msg.what = 1;
        mainHandler.sendMessage(msg);
    }

    /**
     * Codes 0 and 2 are both sent at once with the pair {callback, event}; what separates them is
     * how UiHandler handles each code.
     */
    public static void postCallbackNow(ActionCallback callback, Object event) {
        Message msg = Message.obtain();
        msg.what = 0;
        msg.obj = new Object[]{callback, event};
        mainHandler.sendMessage(msg);
    }

    public static void postCallbackAsync(ActionCallback callback, Object event) {
        Message msg = Message.obtain();
        msg.what = 2;
        msg.obj = new Object[]{callback, event};
        mainHandler.sendMessage(msg);
    }

    /**
     * Sends code 3, delivered after delay milliseconds.
     */
    public static void postCallbackDelayed(ActionCallback callback, Object event, int delay) {
        Message msg = Message.obtain();
        msg.what = 3;
        msg.obj = new Object[]{callback, event};
        mainHandler.sendMessageDelayed(msg, delay);
    }

    public static void createShortcut(String appId, String title, Object bitmapDrawable) {
        installShortcut(appId, null, title, bitmapDrawable);
    }

    /**
     * The icon comes from a BitmapDrawable's bitmap, then from a plain Bitmap, and otherwise from
     * the app icon resource. The shortcut opens this app's launcher activity with "BootAppid" set
     * to appId and, when url is given, a "url" extra; "duplicate" false asks the launcher not to
     * add a second copy. Any failure, such as no launch intent for this package, is logged and
     * nothing is sent.
     */
    public static void installShortcut(String appId, String url, String title, Object bitmapDrawable) {
        try {
            Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
            shortcut.putExtra("android.intent.extra.shortcut.NAME", title);
            if (bitmapDrawable != null && bitmapDrawable instanceof BitmapDrawable) {
                shortcut.putExtra("android.intent.extra.shortcut.ICON", ((BitmapDrawable) bitmapDrawable).getBitmap());
            } else if (bitmapDrawable != null && bitmapDrawable instanceof Bitmap) {
                shortcut.putExtra("android.intent.extra.shortcut.ICON", (Bitmap) bitmapDrawable);
            } else {
                shortcut.putExtra("android.intent.extra.shortcut.ICON_RESOURCE",
                        Intent.ShortcutIconResource.fromContext(appContext, ResourceIds.icon));
            }

            Intent intent = new Intent("android.intent.action.MAIN");
            String packageName = appContext.getPackageName();
            String className = appContext.getPackageManager().getLaunchIntentForPackage(packageName).getComponent()
                    .getClassName();
            intent.setComponent(new ComponentName(packageName, className));
            intent.addCategory("android.intent.category.LAUNCHER");
            intent.putExtra("BootAppid", appId);
            if (url != null) {
                intent.putExtra("url", url);
            }

            shortcut.putExtra("android.intent.extra.shortcut.INTENT", intent);
            shortcut.putExtra("duplicate", false);
            appContext.sendBroadcast(shortcut);
        } catch (Exception e) {
            AdapterLog.logError("createShotCut", e);
        }

    }

    /**
     * Builds the same launcher intent as installShortcut, with "BootAppid" but no "url" extra, and
     * broadcasts the launcher's uninstall action under the given title. Exceptions are printed and
     * nothing is sent.
     */
    public static void removeShortcut(String appId, String title, Object bitmapDrawable) {
        Intent intent = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
        intent.putExtra("android.intent.extra.shortcut.NAME", title);
        Intent mainIntent = new Intent("android.intent.action.MAIN");
        String packageName = appContext.getPackageName();
        PackageManager packageManager = appContext.getPackageManager();

        try {
            Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
            String className = launchIntent.getComponent().getClassName();
            mainIntent.setComponent(new ComponentName(packageName, className));
            mainIntent.addCategory("android.intent.category.LAUNCHER");
            mainIntent.putExtra("BootAppid", appId);
            intent.putExtra("android.intent.extra.shortcut.INTENT", mainIntent);
            appContext.sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * True only on the thread that owns the main Looper.
     */
    public static boolean isMainThread() {
        Thread cur = Thread.currentThread();
        Thread main = Looper.getMainLooper().getThread();
        return cur.equals(main);
    }

    /**
     * The service is started before the list is handed to the MusicService singleton, and
     * musicQueued is cleared afterwards.
     */
    public static void startMusicPlayback(Vector musicList) {
        Intent startService = new Intent(MscMain.getActivity(), MusicService.getInstance().getClass());
        MscMain.getActivity().startService(startService);
        MusicService.getInstance().playList(startService, musicList);
        musicQueued = false;
    }

    public static void playMusic(String info, boolean isCache) {
        Intent startService = new Intent(MscMain.getActivity(), MusicService.getInstance().getClass());
        MscMain.getActivity().startService(startService);
        if (isCache) {
            // With isCache, GlobalConfig's defaultMusic is passed as the third argument; otherwise
            // null is passed.
            MusicService.getInstance().play(startService, info, GlobalConfig.getInstance().defaultMusic);
        } else {
            MusicService.getInstance().play(startService, info, null);
        }

    }

    /**
     * Adds the item only when the playlist exists, but raises musicQueued either way.
     */
    public static void queueMusic(Object callback) {
        if (MusicService.getInstance().playlist != null) {
            MusicService.getInstance().playlist.addElement(callback);
        }

        musicQueued = true;
    }

    public static void disposeMusic() {
        MusicService.getInstance().dispose();
    }

    public static Vector getMusicPlaylist() {
        return MusicService.getInstance().playlist;
    }

    /**
     * Null or empty strings are ignored.
     */
    public static void setCameraParam(String param) {
        if (param != null && param.length() != 0) {
            CameraUtil.setParam(param);
        }

    }

    public static void initCameraParams() {
        CameraUtil.init();
    }

    /**
     * Chooses the runtime directory name for the build type and copies files across when only the
     * other form of the folder exists. Nothing happens when storage lies under "/data". Example:
     * in a release build with runtimeName "msc" and "<root>msc/" present, runtimeName becomes
     * ".msc" and the old folder is copied into ".msc/".
     */
    public static void handleRootPath() {
        String sdcard = PlatformInfo.storageRoot;
        if (!sdcard.startsWith("/data")) {
            String rootPath = sdcard + DisplayConfig.runtimeName + "/";
            try {
                if (!isDebug) {
                    // Release builds keep the runtime directory hidden
                    if (!DisplayConfig.runtimeName.startsWith(".")) {
                        if (FileUtil.exists(rootPath)) {
                            // runtimeName changes before copyDir runs, so an IOException from the
                            // copy leaves the new name in place with the copy incomplete.
                            DisplayConfig.runtimeName = "." + DisplayConfig.runtimeName;
                            FileUtil.copyDir(rootPath, DisplayConfig.runtimeName + "/");
                        } else {
                            DisplayConfig.runtimeName = "." + DisplayConfig.runtimeName;
                        }
                    } else if (!FileUtil.exists(rootPath)) {
                        // The name is already hidden but no hidden folder exists yet, so files
                        // come from the visible folder of the same name.
                        String sourcePath = sdcard + DisplayConfig.runtimeName.substring(1) + "/";
                        if (FileUtil.exists(sourcePath)) {
                            FileUtil.copyDir(sourcePath, DisplayConfig.runtimeName + "/");
                        }
                    }
                } else if (!DisplayConfig.runtimeName.startsWith(".")) {
                    // Debug build with a visible name: the hidden folder is copied over only when
                    // the visible one is missing.
                    if (!FileUtil.exists(rootPath) && FileUtil.exists(sdcard + "." + DisplayConfig.runtimeName + "/")) {
                        FileUtil.copyDir(sdcard + "." + DisplayConfig.runtimeName + "/", DisplayConfig.runtimeName + "/");
                    }
                } else if (FileUtil.exists(rootPath)) {
                    DisplayConfig.runtimeName = DisplayConfig.runtimeName.substring(1);
                    FileUtil.copyDir(rootPath, DisplayConfig.runtimeName + "/");
                }
            } catch (IOException e) {
                AdapterLog.logError("handleRootPath exception:", e);
            }
        }
    }

    /**
     * Returns the shared Camera, opening it only if none is held, so repeat calls return the same
     * instance. If opening throws, for example without camera permission or while another app
     * holds the camera, the error is logged and null is returned.
     */
    public static synchronized Camera openCamera() {
        try {
            if (camera == null && cameraReleased) {
                camera = Camera.open();
                cameraReleased = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            AdapterLog.logError("PlatformInfo", "maybe no CAMERA permission");
        }
        return camera;
    }

    /**
     * Does nothing when no camera is held; otherwise releases it so that openCamera can open a new
     * one.
     */
    public static synchronized void releaseCamera() {
        if (camera != null) {
            camera.release();
            camera = null;
            cameraReleased = true;
        }
    }

    /**
     * Needs appContext to be an Activity; otherwise the cast throws and "" is returned. The decor
     * view is laid out to the display size, and its drawing cache is copied into a new bitmap.
     * That bitmap is written as PNG to screenshotDir, under a name built from the current time
     * with the pattern yyyy-MM-dd_HH-mm-ss. Returns the file name, or "" on failure.
     */
    public static String takeScreenshot() {
        try {
            View decorView = ((Activity) appContext).getWindow().getDecorView();
            Display display = ((Activity) appContext).getWindowManager().getDefaultDisplay();
            decorView.layout(0, 0, display.getWidth(), display.getHeight());
            decorView.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(decorView.getDrawingCache());
            // Locale.US keeps ASCII digits in the file name whatever the device language.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.US);
            String fileName = DisplayConfig.screenshotDir + format.format(new Date()) + ".png";
            if (saveBitmapToFile(bitmap, fileName)) {
                return fileName;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    // Music volume as attenuation from -10000 (silent) to 0 (maximum)
    public static int getVolumeLevel() {
        AudioManager audioManager = (AudioManager) appContext.getSystemService("audio");
        // Example: volume 5 of 15 gives ratio 0.333, and (1 - 0.333) *
        // -10000 gives -6666.
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        float ratio = (float) audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / maxVolume;
        return ratio == 0.0 ? -10000 : ratio == 1.0 ? 0 : (int) ((1.0F - ratio) * -10000.0F);
    }

    public static boolean isSdk3Plus() {
        return PlatformInfo.sdkVersion >= 3;
    }

    public static boolean isSdk8Plus() {
        return PlatformInfo.sdkVersion >= 8;
    }

    /**
     * Returns the supported preview sizes as "width*height" strings, such as "640*480". Gives null
     * below SDK 5 or when the list is empty. It opens the shared camera, so a null from openCamera
     * makes getParameters throw to the caller.
     */
    public static Object getPreviewSizes() {
        String[] sizeList = null;
        if (PlatformInfo.sdkVersion >= 5) {
            List sizes = CameraUtil.getSizes(openCamera().getParameters());
            int count = sizes.size();
            if (sizes != null && count > 0) {
                sizeList = new String[count];
            } else {
                sizeList = null;
            }

            for (int j = 0; j < count; ++j) {
                sizeList[j] = ((Camera.Size) sizes.get(j)).width + "*" + ((Camera.Size) sizes.get(j)).height;
            }

            // The camera is released afterwards unless PhotoActivity is capturing or saving, so a
            // running photo session keeps its camera.
            if (!PhotoActivity.photoCapturing && !PhotoActivity.photoSaving) {
                releaseCamera();
            }
        }

        return sizeList;
    }

    /**
     * Same format as getPreviewSizes, but needs SDK 11 and reads the sizes through reflection.
     * invokeMethod returns null on failure, which gives a null result.
     */
    public static Object getVideoSizes() {
        String[] sizeList = null;
        if (PlatformInfo.sdkVersion >= 11) {
            List sizes = (List) invokeMethod(openCamera().getParameters(), "getSupportedVideoSizes", null, null);
            int count = 0;
            if (sizes != null) {
                count = sizes.size();
            }

            if (sizes != null && count > 0) {
                sizeList = new String[count];
            }

            for (int j = 0; j < count; ++j) {
                sizeList[j] = ((Camera.Size) sizes.get(j)).width + "*" + ((Camera.Size) sizes.get(j)).height;
            }

            if (!PhotoActivity.photoCapturing && !PhotoActivity.photoSaving) {
                releaseCamera();
            }
            return sizeList;
        } else {
            return sizeList;
        }
    }

    /**
     * Uses request code 1, the same code pickImage uses and handleImagePicked tests for, so the
     * result handler cannot tell the two requests apart by code.
     */
    public static void openCameraIntent() {
        Intent intent = new Intent("android.intent.action.VIEW", CameraUtil.outputUri);
        MscMain.getActivity().startActivityForResult(intent, 1);
    }

    public static void collectGarbage() {
        System.gc();
    }

    /**
     * The ConnectivityManager is cached, but the active network is re-read on every call.
     * TYPE_WIFI returns wifiSpeed (10); any other connected type returns mobileSpeed (20);
     * no connection or an exception returns noNetworkSpeed (0).
     */
    public static int getNetworkSpeed() {
        try {
            if (connectivityManager == null) {
                connectivityManager = (ConnectivityManager) appContext.getSystemService("connectivity");
            }

            // The latest state is also kept in the public activeNetworkInfo field.
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
            // Both isConnected and the CONNECTED state are required, so a network that is still
            // connecting counts as none.
            if (connectivityManager != null && activeNetworkInfo != null && activeNetworkInfo.isConnected() && activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                int networkType = activeNetworkInfo.getType();
                return networkType == ConnectivityManager.TYPE_WIFI ? wifiSpeed : mobileSpeed;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return noNetworkSpeed;
    }

    /**
     * Drops both caches; the next getNetworkSpeed call fetches the ConnectivityManager again.
     */
    public static void releaseConnections() {
        if (connectivityManager != null) {
            connectivityManager = null;
        }

        if (activeNetworkInfo != null) {
            activeNetworkInfo = null;
        }

    }

    public static void initEngine() {
        CoreEngine.init();
    }

    public static void onComponent(Component component) {
    }

    public static void onStreamWritten(Object registerObj, Listener listener, ByteArrayOutputStream baos) {
    }

    public static void onRequest(String url) {
    }

    public static void clearBridgeCache() {
        JsBridge.clear();
    }

    /**
     * The first callback registered under a name wins and later ones are ignored, except for
     * "mapactivity", which is always replaced. Example: registering c1 then c2 as "list" keeps c1;
     * doing the same as "mapactivity" keeps c2.
     */
    public static void registerCallback(String name, ActionCallback callback) {
        if (callbackTable == null) {
            callbackTable = new Hashtable();
        }

        if ("mapactivity".equals(name)) {
            callbackTable.put(name, callback);
        } else if (!callbackTable.containsKey(name)) {
            callbackTable.put(name, callback);
        }

    }

    /**
     * The table is dropped when its last entry goes, so getCallbackResult's self-registration
     * applies again.
     */
    public static void removeCallback(String name) {
        if (callbackTable != null) {
            callbackTable.remove(name);
            if (callbackTable.size() == 0) {
                callbackTable = null;
            }
        }

    }

    /**
     * Calls the callback registered under name with event and returns its result, or null when
     * none is registered. When no table exists and event is itself an ActionCallback, event is
     * registered under name first and then called with itself as the event.
     */
    public static Object getCallbackResult(String name, Object event) {
        if (callbackTable == null && event instanceof ActionCallback) {
            registerCallback(name, (ActionCallback) event);
        }

        Object result = null;
        if (callbackTable != null) {
            ActionCallback callback = (ActionCallback) callbackTable.get(name);
            if (callback != null) {
                result = callback.call(event);
            }
        }

        return result;
    }

    /**
     * Passes the data to PicViewActivity through static fields that are set before the activity
     * starts. names go to picUris, paths to picNames, files to picPaths and ids to picIds. imgObj
     * fills picBytes when it is a byte array or picBitmap when it is a Bitmap; anything else
     * leaves both null. Returns true, and a null list throws to the caller.
     */
    public static boolean openPicViewer(ArrayList names, ArrayList paths, ArrayList files, ArrayList ids, Object imgObj, boolean editable, boolean[] selected) {
        picViewOpen = true;
        Intent intent = new Intent(MscMain.getActivity(), PicViewActivity.class);
        PicViewActivity.picUris = (String[]) names.toArray(new String[names.size()]);
        PicViewActivity.picNames = (String[]) paths.toArray(new String[paths.size()]);
        PicViewActivity.picPaths = (String[]) files.toArray(new String[files.size()]);
        PicViewActivity.picIds = (String[]) ids.toArray(new String[ids.size()]);
        PicViewActivity.picBytes = null;
        PicViewActivity.picBitmap = null;
        if (imgObj instanceof byte[]) {
            PicViewActivity.picBytes = (byte[]) imgObj;
        } else if (imgObj instanceof Bitmap) {
            PicViewActivity.picBitmap = (Bitmap) imgObj;
        }

        PicViewActivity.picEditable = editable;
        PicViewActivity.picSelection = selected;
        MscMain.getActivity().startActivity(intent);
        PicViewActivity.picOpened = true;
        return true;
    }

    // Updated system apps and non-system apps count as user apps
    public static boolean isUserApp(ApplicationInfo ai) {
        return (ai.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0 ? true : (ai.flags & ApplicationInfo.FLAG_SYSTEM) == 0;
    }

    /**
     * GET_UNINSTALLED_PACKAGES also lists packages that were removed with their data kept;
     * isUserApp then filters out system apps that were never updated.
     */
    public static Vector getInstalledPackageNames() {
        PackageManager pkManager = MscMain.getActivity().getPackageManager();
        List packageInfoList = pkManager.getInstalledPackages(PackageManager.GET_UNINSTALLED_PACKAGES);
        Vector result = new Vector();
        Iterator iterator = packageInfoList.iterator();

        while (iterator.hasNext()) {
            PackageInfo packageInfo = (PackageInfo) iterator.next();
            if (isUserApp(packageInfo.applicationInfo)) {
                result.add(packageInfo.packageName);
            }
        }

        return result;
    }

    public static boolean showBrowser(ScanCallback browserListener, String msg, boolean isSend, boolean isFish) {
        return DialogHelper.showBrowser(browserListener, msg, isSend, isFish);
    }

    /**
     * Null for anything that is not a Context.
     */
    public static String getPackageNameOf(Object obj) {
        return obj instanceof Context ? ((Context) obj).getPackageName() : null;
    }

    /**
     * Starts another app and returns true when startActivity did not throw. For an "a/b" argument
     * only the part after the last '/' is used, so "com.x/com.y" targets "com.y". Extras pair
     * keys[i] with values[i] and skip null values; a values array shorter than keys throws, which
     * is caught and gives false. A non-null wrapper must be a Context.
     */
    public static boolean launchApp(Object wrapper, String packageName, String[] keys, String[] values) {
        boolean launched;
        try {
            PackageManager manager = wrapper == null ? appContext.getPackageManager() : ((Context) wrapper).getPackageManager();
            String activityName = packageName;
            if (packageName != null && packageName.lastIndexOf('/') > 0) {
                activityName = packageName.substring(packageName.lastIndexOf('/') + 1);
            }

            Intent launchIntent = manager.getLaunchIntentForPackage(activityName);
            Intent intent = new Intent("android.intent.action.MAIN");
            if (launchIntent != null) {
                intent.setClassName(activityName, launchIntent.getComponent().getClassName());
                // NEW_TASK plus RESET_TASK_IF_NEEDED brings an existing task of that app forward
                // and resets it as needed.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            } else {
                // A package with no launcher activity can be started only if its name starts with
                // com.calvolia.mscapp, through its AndroidAccess activity.
                if (!activityName.startsWith("com.calvolia.mscapp")) {
                    return false;
                }

                intent.setComponent(new ComponentName(activityName, activityName + ".AndroidAccess"));
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            if (keys != null && values != null) {
                for (int i = 0; i < keys.length; ++i) {
                    if (values[i] != null) {
                        intent.putExtra(keys[i], values[i]);
                    }
                }
            }

            if (wrapper == null) {
                MscMain.getActivity().startActivity(intent);
            } else {
                ((Context) wrapper).startActivity(intent);
            }

            launched = true;
        } catch (Exception e) {
            e.printStackTrace();
            launched = false;
        }

        return launched;
    }

    /**
     * Only a MapItem opens a map; other objects give false. The URI is "geo:" plus latitude and
     * longitude, with "?q=" and poiinfo appended unencoded when poiinfo is given: 31.2, 121.5 and
     * "cafe" give "geo:31.2,121.5?q=cafe". Failures, such as no app handling geo URIs, are printed
     * and give false.
     */
    public static boolean openMap(Object obj, String poiinfo) {
        boolean result = false;

        try {
            if (obj instanceof MapItem) {
                MapItem item = (MapItem) obj;
                GeoPoint2 poi = (GeoPoint2) item.point;
                Uri uri = null;
                if (ObjectUtil.isEmpty(poiinfo)) {
                    uri = Uri.parse("geo:" + poi.latitude() + "," + poi.longitude());
                } else {
                    uri = Uri.parse("geo:" + poi.latitude() + "," + poi.longitude() + "?q=" + poiinfo);
                }

                Intent intent = new Intent("android.intent.action.VIEW", uri);
                MscMain.getActivity().startActivity(intent);
                result = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * The URL reaches VideoViewActivity as the "url" extra.
     */
    public static void playVideo(String url) {
        Intent intent = new Intent(MscMain.getActivity(), VideoViewActivity.class);
        intent.putExtra("url", url);
        MscMain.getActivity().startActivity(intent);
    }

    public static void playVideoUrl(String url) {
        playVideo(url);
    }

    /**
     * Same pattern as playVideo, but opens HttpWebView.
     */
    public static void openHttpWebView(String url) {
        Intent intent = new Intent(MscMain.getActivity(), HttpWebView.class);
        intent.putExtra("url", url);
        MscMain.getActivity().startActivity(intent);
    }

    /**
     * False when the file is missing; otherwise the result of PlatformInfo.openFile.
     */
    public static boolean openFileIfExists(String filePath) {
        File file = new File(filePath);
        return !file.exists() ? false : PlatformInfo.openFile(filePath);
    }

    /**
     * http and https URLs open with VIEW, tel: and sms: both go to ACTION_CALL, and anything else
     * is handed to PlatformInfo.openFile.
     */
    public static void openUri(String url) {
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            if (!url.startsWith("tel:") && !url.startsWith("sms:")) {
                PlatformInfo.openFile(url);
            } else {
                // Everything from the first 'p' onward is cut, so "tel:12345p678" dials
                // "tel:12345". Neither prefix contains a 'p', so cut is never 0 here.
                int cut = url.indexOf('p');
                if (cut > 0) {
                    url = url.substring(0, url.indexOf('p'));
                }

                Uri uri = Uri.parse(url);
                Intent intent = new Intent("android.intent.action.CALL", uri);
                appContext.startActivity(intent);
            }
        } else {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            appContext.startActivity(intent);
        }

    }

    public static void openUrl(String url, String packageName) {
        openUrlWithPackage(url, packageName);
    }

    public static void openUrlWithPackage(String url, String packageName) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent("android.intent.action.VIEW", uri);
            if (packageName == null || "".equals(packageName)) {
                openUri(url);
                return;
            }

            intent.setPackage(packageName);
            appContext.startActivity(intent);
            return;
        }

    }

    /**
     * The target is stored before the null check, so a null target clears the previous one and
     * returns false. The picker is started with request code 1, and its result is handled by
     * handleImagePicked.
     */
    public static boolean pickImage(Object target) {
        boolean doPick = true;

        try {
            pendingPickTarget = target;
            if (target == null) {
                return false;
            }
            Intent intent = new Intent("android.intent.action.GET_CONTENT");
            intent.addCategory("android.intent.category.OPENABLE");
            intent.setType("image/*");
            MscMain.getActivity().startActivityForResult(intent, 1);
        } catch (Exception e) {
            e.printStackTrace();
            doPick = false;
        }

        return doPick;
    }

    /**
     * Returns false unless the request code is 1 and data is present. The file path comes from the
     * "_data" column of the picked URI, or from the URI path when the query gives no cursor. It is
     * passed with the stored target and code 25 to MscBridge.startThread, and the cursor is closed
     * in finally.
     */
    public static boolean handleImagePicked(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1 && data != null) {
            Uri uri = data.getData();
            String[] proj = new String[]{"_data"};
            Cursor cursor = MscMain.getActivity().getContentResolver().query(uri, proj, null, null, null);
            if (cursor != null) {
                try {
                    cursor.moveToFirst();
                    int column_index = cursor.getColumnIndex(proj[0]);
                    String strImagePath = cursor.getString(column_index);
                    MscBridge.startThread(null, pendingPickTarget, 25, strImagePath, true);
                } finally {
                    cursor.close();
                }
            } else {
                MscBridge.startThread(null, pendingPickTarget, 25, uri.getPath(), true);
            }

            return true;
        } else {
            return false;
        }
    }

    public static int readProperty(Object source, String key) {
        return Reflector.readInt(source, key);
    }

    public static int readStringProperty(Object source, String key, String fallback) {
        return Reflector.readInt(source, key, fallback);
    }

    public static int readIntProperty(Object source, String key, String fallback, int defaultValue) {
        return Reflector.readInt(source, key, fallback, defaultValue);
    }

    public static Object readOrDefault(Object source, String key, int defaultValue) {
        return Reflector.read(source, key, defaultValue);
    }

    public static Object lookupValue(Object name) {
        return Reflector.lookup((String) name);
    }

    public static Object getDefaultValue() {
        return Reflector.defaultValue();
    }

    /**
     * A null value is not converted; Reflector.readInt(null, "asc") answers instead, boxed as an
     * Integer.
     */
    public static Object convertValue(Object value) {
        return value == null ? Reflector.readInt(null, "asc") : Reflector.convert(value);
    }

    public static Object unwrapValue(Object source) {
        return Reflector.unwrap(source);
    }

    public static boolean isValidObject(Object candidate) {
        return Reflector.isValid(candidate);
    }

    public static Object invokeAdapterMethod(ActionCallback callback, String methodName, Object args) {
        return AdapterDispatcher.invoke(callback, methodName, args);
    }

    public static Object invokeScript(ActionCallback callback, String script) {
        return GpsManager.dispatch(callback, script);
    }

    /**
     * The Widget is built from label, width, height and title in that order and handed to the
     * callback, whose result is returned.
     */
    public static Object showWidget(ActionCallback callback, String title, int width, int height, String label) {
        return callback.call(new Widget(MscMain.getActivity(), label, width, height, title));
    }

    public static Object showDialog(ActionCallback callback, String title, Object args) {
        return DialogHelper.showDialog(callback, title, args);
    }

    /**
     * Null when the package has no launcher activity.
     */
    public static Intent getLaunchIntent(String packageName) {
        PackageManager pm = appContext.getPackageManager();
        return pm.getLaunchIntentForPackage(packageName);
    }

    public static Boolean boxBoolean(boolean value) {
        return Boolean.valueOf(value);
    }

    public static Byte boxByte(byte digit) {
        return Byte.valueOf(digit);
    }

    public static Integer boxInt(int digit) {
        return Integer.valueOf(digit);
    }

    public static int identityInt(int digit) {
        return digit;
    }

    public static void disposeLayout() {
        LayoutManager.getInstance().dispose();
    }

    public static void hideLayout() {
        LayoutManager.getInstance().hide();
    }

    public static void showMainLayout() {
        // Needs ResourceManager.appConfig to be set.
        LayoutManager.getInstance().show(ResourceManager.appConfig.mainLayout);
    }

    public static void closeMenu() {
        MenuHelper.close();
    }

    /**
     * With a custom app, closes MscMain.menu only when it exists and is marked invalidated.
     * Without an app config or a custom app, it reinitializes CoreEngine instead.
     */
    public static void closeConnection() {
        if (ResourceManager.appConfig != null && ResourceManager.appConfig.hasCustomApp()) {
            if (MscMain.menu != null && MscMain.menuInvalidated) {
                MscMain.menu.close();
            }
        } else {
            initEngine();
        }

    }

    /**
     * Accepts digits only, and the empty string matches too: "" and "042" give true, while "-1",
     * "1.5" and "12a" give false. A null value throws.
     */
    public static boolean isNumeric(String value) {
        Pattern pattern = Pattern.compile("[0-9]*");
        Matcher isNum = pattern.matcher(value);
        return isNum.matches();
    }

    /**
     * Finds a public method, inherited ones included, by its exact parameter types and calls it.
     * Any failure, including a null object, is printed and gives null, which cannot be told apart
     * from a method that returns null or void.
     */
    public static Object invokeMethod(Object object, String method, Class[] paramTypes, Object[] param) {
        Method curMethod = null;
        Object result = null;

        try {
            Class cls = object.getClass();
            curMethod = cls.getMethod(method, paramTypes);
            result = curMethod.invoke(object, param);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Passes the class as the receiver, which Method.invoke ignores for static methods; a
     * non-static method fails and gives null.
     */
    public static Object invokeStaticMethod(Class ownerCls, String method, Class[] paramTypes, Object[] param) {
        Method m = null;
        Object ret = null;

        try {
            m = ownerCls.getMethod(method, paramTypes);
            ret = m.invoke(ownerCls, param);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * Uses the public constructor matching paramTypes. A missing class, a missing constructor or a
     * constructor that throws is logged and gives null.
     */
    public static Object newInstanceByName(String className, Class[] paramTypes, Object[] param) {
        Class cls = null;
        Constructor constructor = null;
        Object obj = null;

        try {
            cls = Class.forName(className);
            constructor = cls.getConstructor(paramTypes);
            obj = constructor.newInstance(param);
        } catch (Exception e) {
            AdapterLog.logError("Reflect", "getInstance" + e.getMessage());
        }

        return obj;
    }

    /**
     * Null when the class cannot be found.
     */
    public static Class loadClass(String className) {
        Class cls = null;

        try {
            cls = Class.forName(className);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return cls;
    }

    /**
     * Returns -1 when any argument is null or the name is empty, 0 when the public field is
     * missing or cannot be read as an int, and otherwise the field's value. Example: a missing
     * field "width" gives 0, not -1.
     */
    public static int getIntFieldValue(Class cls, Object object, String fieldName) {
        int value = -1;
        if (cls != null && object != null && fieldName != null && !fieldName.equals("")) {
            Field field = null;

            try {
                field = cls.getField(fieldName);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

            try {
                if (field != null) {
                    value = field.getInt(object);
                } else {
                    value = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                value = 0;
            }
        }

        return value;
    }

    /**
     * Same rules as getIntFieldValue, for a static field; passing cls as the object is ignored for
     * static fields.
     */
    public static int getStaticIntField(Class cls, String fieldName) {
        int value = -1;
        if (cls != null && fieldName != null && !fieldName.equals("")) {
            Field field = null;

            try {
                field = cls.getField(fieldName);
            } catch (SecurityException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }

            try {
                if (field != null) {
                    value = field.getInt(cls);
                } else {
                    value = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                value = 0;
            }
        }

        return value;
    }

    /**
     * Arrays.asList is backed by the array, so the array passed in is sorted in place too, and the
     * return value is a fresh Object array. Elements must be mutually Comparable and non-null;
     * otherwise an exception reaches the caller.
     */
    public static Object[] sortArray(Object[] array, boolean asc) {
        List list = Arrays.asList(array);
        if (asc) {
            Collections.sort(list);
        } else {
            Collections.sort(list, Collections.reverseOrder());
        }

        return list.toArray();
    }

    public static Double arcCos(Double value) {
        return Double.valueOf(Math.acos(value.doubleValue()));
    }

    public static Double arcSin(Double value) {
        return Double.valueOf(Math.asin(value.doubleValue()));
    }

    public static Double arcTan(Double value) {
        return Double.valueOf(Math.atan(value.doubleValue()));
    }

    /**
     * Argument order follows Math.atan2, y and then x: arcTan2(1.0, 0.0) gives pi/2. A null
     * argument throws on doubleValue.
     */
    public static Double arcTan2(Double value, Double value2) {
        return Double.valueOf(Math.atan2(value.doubleValue(), value2.doubleValue()));
    }

    public static Double power(Double base, Double exponent) {
        return Double.valueOf(Math.pow(base.doubleValue(), exponent.doubleValue()));
    }

    /**
     * Any Throwable is logged, for example when called from a thread without a Looper.
     */
    public static void showToast(final String text, final Context context) {
        try {
            Toast.makeText(context, text, Toast.LENGTH_LONG).show();
        } catch (Throwable e) {
            e.printStackTrace();
        }

    }

    /**
     * Case-sensitive suffix check over png, jpg, xml and bmp, so "A.PNG" does not match.
     * copyAssetsDir and copyAssetFile use it to pick names for retries and extra logging.
     */
    private static boolean isImageFile(String filename) {
        return filename.endsWith(".png") || filename.endsWith(".jpg") || filename.endsWith(".xml") || filename.endsWith(".bmp");
    }

    public static void installCertificate(String path) {
        CertificateUtil.install(path);
    }

    /**
     * Copies one asset to a file path and returns the result of the copy. Opening a directory or a
     * missing asset throws, which is logged and gives false; copyAssetsDir reads that false as a
     * signal to recurse. A copied file whose name ends in .cer is then installed as a certificate.
     * The input stream is closed in finally.
     */
    public static boolean copyAssetFile(String AssetFile, String SdcardFile, String file) {
        boolean result = false;
        InputStream is = null;
        try {
            is = appContext.getAssets().open(AssetFile);
            if (is != null) {
                result = FileUtil.copyStream(is, SdcardFile);
                if (!ObjectUtil.isEmpty(file) && file.endsWith(".cer") && result) {
                    installCertificate(SdcardFile);
                }
            } else if (isImageFile(AssetFile)) {
                AdapterLog.log("PlatFU copyAssetsFile fail ！！！！  is = null < " + AssetFile + " > to < " + SdcardFile + " >");
            }

            AdapterLog.log("PlatFU copyAssetsFile < " + AssetFile + " > to < " + SdcardFile + " >");
        } catch (Exception e) {
            AdapterLog.log("PlatFU copyAssetsFile " + SdcardFile + " error!!!  is it a dir ?");
            AdapterLog.log("PlatFU copyAssetsFile " + e);
            if (isImageFile(AssetFile)) {
                AdapterLog.log("PlatFU copyAssetsFile fail ！！！！ Exception< " + AssetFile + " > to < " + SdcardFile + " >");
            }

            return result;
        } finally {
            StreamUtil.closeQuietly(is);
        }
        return result;
    }

    /**
     * The target file is created or truncated before the resource is looked up, so a missing
     * resource leaves an empty file and returns false. The source comes from openResource, so app
     * overrides are searched before the assets. A read or write error returns false and leaves a
     * partial file.
     */
    public static boolean copyAssetToFile(String assetName, String fileName) {
        FileOutputStream fout = null;

        try {
            fout = new FileOutputStream(new File(fileName));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }

        byte[] buf = new byte[1024];
        InputStream in = openResource(assetName);
        if (in == null) {
            try {
                fout.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            return false;
        } else {
            try {
                int read;
                while ((read = in.read(buf)) != -1) {
                    fout.write(buf, 0, read);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            } finally {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    fout.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            return true;
        }
    }

    /**
     * Accepts a Bitmap or BitmapDrawable and writes it as PNG, where quality 100 has no effect on
     * the lossless format. Returns true once compress has been called on an open stream; any other
     * object gives false. The stream is flushed, then closed in finally.
     */
    public static boolean saveBitmapToFile(Object bitmap, String fileName) {
        boolean result = false;
        Bitmap bm = null;
        OutputStream os = null;
        if (bitmap instanceof BitmapDrawable) {
            bm = ((BitmapDrawable) bitmap).getBitmap();
        } else if (bitmap instanceof Bitmap) {
            bm = (Bitmap) bitmap;
        }

        try {
            Object file = FileUtil.toFile(fileName);
            FileUtil.storageType(file);
            os = FileUtil.openOutputStream(file);
            if (os != null && bm != null) {
                bm.compress(Bitmap.CompressFormat.PNG, 100, os);
                result = true;
                os.flush();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtil.closeQuietly(os);
        }

        return result;
    }

    /**
     * With defaultTrue, everything except a value that ObjectUtil.isEqual matches with "false"
     * counts as true. Without it, only "true" in any case does. Example: "yes" gives true in the
     * first mode and false in the second.
     */
    public static boolean parseBoolean(String value, boolean defaultTrue) {
        return defaultTrue ? !ObjectUtil.isEqual(value, "false") : Boolean.parseBoolean(value);
    }

    public static void openFileIfString(Object value) {
        if (value instanceof String) {
            PlatformInfo.openFile((String) value);
        }
    }

    /**
     * Only Bundle and HashMap targets are written; other types are ignored.
     */
    public static void putStringValue(Object target, String key, String value) {
        if (target instanceof Bundle) {
            ((Bundle) target).putString(key, value);
        }

        if (target instanceof HashMap) {
            ((HashMap) target).put(key, value);
        }
    }

    /**
     * With two or more elements, value[0] is launched with a "param" extra holding value[1] when
     * that is a String, and otherwise with no extras. With one element, value[0] is opened as a
     * file if it exists, and otherwise launched as a package. Example: {"com.x", "42"} launches
     * com.x with param "42". An empty array throws.
     */
    public static boolean dispatchCall(Object[] value) {
        boolean result = false;
        if (value.length >= 2) {
            result = launchApp(null, (String) value[0], new String[]{"param"},
                    value[1] instanceof String ? new String[]{(String) value[1]} : null);
        } else {
            result = openFileIfExists((String) value[0]);
            if (!result) {
                result = launchApp(null, (String) value[0], null, null);
            }
        }

        return result;
    }

    public static Date toDate(long date) {
        Date datetime = new Date();
        datetime.setTime(date);
        return datetime;
    }

    /**
     * Null or empty input gives the current time. Ten-character input gets " 00:00:00" appended,
     * so a date-only value parses at midnight. The pattern needs slashes, so hyphen-separated
     * dates fail, and failures are logged and return null. The formatter uses the default locale
     * and time zone.
     */
    public static Date parseDate(String date) {
        Date result = null;
        if (date != null && !date.equals("")) {
            if (date.length() == 10) {
                date = date + " 00:00:00";
            }

            DateFormat df = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");

            try {
                result = df.parse(date);
            } catch (Exception e) {
                AdapterLog.logError(e);
            }
        } else {
            result = new Date();
        }

        return result;
    }

    public static void clearList(ArrayList list) {
        list.clear();
    }

    /**
     * Matches the name against the installed applications, ignoring case. Only the emptiness check
     * trims, so a name with surrounding spaces is not found. False when appContext is null.
     */
    private static boolean isPackageInstalled(String packages) {
        if (packages == null) {
            return false;
        } else if (packages.trim().equals("")) {
            return false;
        } else {
            if (appContext != null) {
                PackageManager pm = appContext.getPackageManager();
                List applications = pm.getInstalledApplications(0);
                Iterator i = applications.iterator();

                while (i.hasNext()) {
                    ApplicationInfo app = (ApplicationInfo) i.next();
                    String currentItem = app.packageName;
                    if (currentItem != null && packages.toLowerCase().equals(currentItem.toLowerCase())) {
                        return true;
                    }
                }
            }

            return false;
        }
    }

    /**
     * Returns 1 after starting the system uninstall screen, where the user still has to confirm,
     * so 1 does not mean the app was removed. Returns -1 for a null or blank name, a package that
     * is not installed, or a missing context.
     */
    public static int uninstallApp(String packageName) {
        if (packageName == null) {
            return -1;
        } else if (packageName.trim().equals("")) {
            return -1;
        } else if (isPackageInstalled(packageName)) {
            Uri uri = Uri.parse("package:" + packageName);
            Intent intent = new Intent("android.intent.action.DELETE", uri);
            if (appContext != null) {
                appContext.startActivity(intent);
                return 1;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }

    /**
     * Clears the fallback location, then resets GpsManager to its defaults.
     */
    public static void resetGps() {
        LocationFallback.clear();
        GpsManager.resetDefaults();
    }
}
