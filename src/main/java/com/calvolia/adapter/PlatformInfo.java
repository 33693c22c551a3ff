/*
 * Collects device, telephony, storage and display facts into static fields, and offers helpers
 * that launch media, scanning, picture-editing and file-viewer activities for the runtime.
 * initialize must run first with the host activity, since most methods read activity, sdkVersion
 * or deviceModel. initDeviceInfo and initDirectories then copy those values, and paths built from
 * storageRoot, into DisplayConfig. Phone identity and cell data are read once by initPhoneInfo and
 * refreshed on each call by getCellId and getLac. windowLock, notifyWindow and waitForWindow let a
 * worker thread block until the main thread has created the phone listener, and sizes are turned
 * into KB or MB text by formatSize.
 */
package com.calvolia.adapter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.MediaRecorder;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.CellLocation;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;
import android.view.Display;

import com.calvolia.adapter.bridge.ScanCallback;
import com.calvolia.adapter.data.AdapterState;
import com.calvolia.adapter.io.FileUtil;
import com.calvolia.adapter.service.MyPhoneStateListener;
import com.calvolia.adapter.ui.PhotoActivity;
import com.calvolia.adapter.ui.PicEditActivity;
import com.calvolia.adapter.ui.VideoActivity;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.event.ActionCallback;
import com.calvolia.display.DisplayConfig;
import com.calvolia.config.AppConstants;
import com.calvolia.mscapp.MscMain;
import com.calvolia.util.ObjectUtil;
import com.dualsim.telephony.SecondaryPhoneManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Vector;

public class PlatformInfo {
    /**
     * Base directory for every runtime path. setStorageRoot rewrites it, and initDirectories,
     * copyToFilesDir, isStorageAvailable and getFreeStorage all read it, so it must be set before
     * those run.
     */
    public static String storageRoot = "/sdcard/";
    /**
     * Parsed from Build.VERSION.SDK in initialize, falling back to 2 when the text does not parse;
     * initOrientationConstants branches on it.
     */
    public static int sdkVersion = 2;
    public static String deviceModel = null;
    public static String deviceBrand = "Android";
    public static Activity activity = null;
    public static String imei;
    public static String imsi;
    /**
     * initialize sets both density fields to the display density; until then they stay at 1.0.
     */
    public static float density = 1.0f;
    public static float densityScale = 1.0f;
    /**
     * initOrientationConstants fills this and orientationPortrait with either the sensor-driven or
     * the fixed orientation constant, depending on sdkVersion.
     */
    public static int orientationLandscape;
    /**
     * Class names of the runtime's own activities, built lazily by initActivityWhitelist.
     */
    public static Vector activityWhitelist;
    public static int orientationPortrait;
    public static String language = "";
    public static String country = "";
    /**
     * Last reported cell id and area code. They start empty, so the first successful refresh
     * always counts as a cell change, and they become null while airplane mode is on.
     */
    private static String cellId = "";
    private static String lac = "";
    public static String dataNetworkLabel = null;
    public static String mscDummy = null;
    public static int minSdk = 2;
    public static boolean debugMode = false;
    public static boolean nativeEnabled = true;
    public static boolean nativeAccelerated = true;
    public static boolean cacheEnabled = true;
    public static String extensionDot = ".";
    public static String audioFormat = "3gp";
    public static String photoFormat = "jpg";
    public static String videoFormat = "3gp";
    public static String videoFormatAlt = "mp4";
    /**
     * GSM cell location captured by initPhoneInfo; refreshCellInfo reads its current cid and lac
     * on each call.
     */
    private static GsmCellLocation cellLocation;
    public static String dataNetwork = "gsm";
    /**
     * initialize sets this to 1, 2 or 3 for three exact model strings and leaves it at 0
     * otherwise; isKnownDevice tests it.
     */
    public static int deviceType = 0;
    public static boolean legacyMode;
    private static int lastCode = 0;
    private static int stateCode = 0;
    private static int prevCode = 0;
    private static int codeCount = 0;
    /**
     * Becomes true once initPhoneInfo has run, whether or not the telephony reads succeeded, so
     * the identity fields are read only once per process.
     */
    public static boolean phoneInfoReady = false;
    public static String extraInfo = "";
    /**
     * Monitor shared by notifyWindow, waitForWindow and registerPhoneListener for the handoff
     * between a worker thread and the main thread.
     */
    protected static Object windowLock = new Object();
    static PhoneStateListener phoneListener;
    /**
     * Holds the recorder between a "start" call of recordAudio and the following stop call; null
     * when idle.
     */
    static MediaRecorder recorder;

    /**
     * On SDK 9 and later, the sensor-based orientation constants are read by name through
     * AppContextHelper rather than referenced directly. Older levels get the fixed landscape and
     * portrait constants.
     */
    private static void initOrientationConstants() {
        if (sdkVersion >= 9) {
            orientationLandscape = AppContextHelper.getStaticIntField(ActivityInfo.class,
                    "SCREEN_ORIENTATION_SENSOR_LANDSCAPE");
            orientationPortrait = AppContextHelper.getStaticIntField(ActivityInfo.class,
                    "SCREEN_ORIENTATION_SENSOR_PORTRAIT");
        } else {
            orientationLandscape = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            orientationPortrait = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Reads the current cid and lac from cellLocation, stores them as strings and tells
     * DisplayConfig whether the cell changed since the previous call. Nothing is updated when
     * cellLocation was never captured or initPhoneInfo has not run.
     */
    private static void refreshCellInfo() {
        // Airplane mode is read from system settings; a value of 1 clears both fields, so callers
        // receive null rather than a stale cell.
        if (Settings.System.getInt(MscMain.getActivity().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1) {
            cellId = null;
            lac = null;
        } else {
            if (cellLocation != null && phoneInfoReady) {
                int cid = cellLocation.getCid();
                int _lac = cellLocation.getLac();
                AdapterLog.log("cid:", String.valueOf(cid));
                AdapterLog.log("Lac:", String.valueOf(_lac));
                String temCellId = String.valueOf(cid);
                String temLac = String.valueOf(_lac);
                // compare with the previous cell before storing the new one
                if (temCellId.equals(cellId) && temLac.equals(lac)) {
                    DisplayConfig.useFallbackLayout = false;
                } else {
                    DisplayConfig.useFallbackLayout = true;
                }
                cellId = temCellId;
                lac = temLac;
            }
        }
    }

    /**
     * Creates the phone state listener once; later calls keep the existing instance.
     * registerPhoneListener calls it either directly on the main thread or through a posted
     * callback.
     */
    static void initPhoneListener() {
        TelephonyManager tm = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
        if (phoneListener == null) {
            phoneListener = new MyPhoneStateListener(tm);
        }
    }

    /**
     * The fileName argument selects the action. "start" builds a new recorder that writes 3GP
     * microphone audio to absolutePath, and any other value stops and releases the current
     * recorder. Returns "0" on a successful start, "-1" when setup fails, and null for every stop
     * call.
     */
    public static Object recordAudio(ActionCallback callback, String fileName, String absolutePath, String parameters) {
        String resultStr = null;
        if (fileName.equals("start")) {
            try {
                recorder = new MediaRecorder();
                // MediaRecorder needs the source, then the output format, then encoder and file,
                // before prepare and start. Calling these out of order throws, which lands in the
                // catch below.
                recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
                recorder.setOutputFile(absolutePath);
                // getFreeStorage returns kilobytes, so multiplying by 1024 caps the recording at
                // the free bytes on storageRoot; for example, 4000 KB free allows 4,096,000 bytes.
                recorder.setMaxFileSize(getFreeStorage() * 1024);
                recorder.setOnInfoListener(new RecorderInfoListener());
                recorder.prepare();
                recorder.start();
                resultStr = "0";
            } catch (Exception ex) {
                ex.printStackTrace();
                AdapterLog.log("PlatformInfo", "maybe no RECORD_AUDIO permission");
                // A failed start releases the partly built recorder and clears the field, so a
                // later stop call finds nothing to stop.
                if (recorder != null) {
                    recorder.release();
                    recorder = null;
                }
                resultStr = "-1";
            }
        } else {
            try {
                // A stop without an earlier successful start does nothing, because recorder is
                // null.
                if (recorder != null) {
                    recorder.stop();
                    recorder.release();
                    recorder = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
                recorder.release();
                recorder = null;
            }
        }
        return resultStr;
    }

    /**
     * Plain holder that is set and read only through setPendingUrl and getPendingUrl in this
     * class.
     */
    private static String pendingUrl = "";

    public static String getPendingUrl() {
        return pendingUrl;
    }

    /**
     * Re-reads the country from the context's current configuration on every call and caches it in
     * country.
     */
    public static String getCountry(Context c) {
        country = c.getResources().getConfiguration().locale.getCountry();
        return country;
    }

    public static void setOrientation(int orientation) {
        MscMain.setOrientation(MscMain.getActivity(), orientation);
    }

    /**
     * Must be called with the host activity before other methods, many of which dereference
     * activity. sdkVersion is set before initOrientationConstants, which depends on it, and
     * density is taken last from the activity's display metrics.
     */
    public static void initialize(Activity act) {
        activity = act;

        sdkVersion = ObjectUtil.parseInt(Build.VERSION.SDK, 2);
        deviceModel = Build.MODEL;
        deviceBrand = Build.BRAND;
        // Only exact model matches set deviceType; any other model leaves the previous value,
        // which is 0 by default.
        if ("OMAP_SS".equals(deviceModel)) {
            deviceType = 1;
        } else if ("OMS1_5".equals(deviceModel)) {
            deviceType = 2;
        } else if ("generic".equals(deviceModel)) {
            deviceType = 3;
        }
        initOrientationConstants();
        DisplayMetrics dm = act.getResources().getDisplayMetrics();
        density = dm.density;
        densityScale = dm.density;
    }

    /**
     * Any actionType other than "video" opens PhotoActivity. The callback is handed over through a
     * static field of the target activity rather than the Intent, so a second launch before the
     * first finishes replaces it.
     */
    public static void launchMediaActivity(ActionCallback callback, String actionType, String nodeId, Object options) {
        if (actionType.equals("video")) {
            Intent i = new Intent(activity, VideoActivity.class);
            i.putExtra("filename", nodeId);
            i.putExtra("type", actionType);
            // options is used only when it is a String[]. The video branch reads indexes 0 to 2
            // and the photo branch 0 to 3, so a shorter array throws
            // ArrayIndexOutOfBoundsException to the caller.
            if (options != null && options instanceof String[]) {
                i.putExtra("videoSize", ((String[]) options)[0]);
                i.putExtra("videoFormat", ((String[]) options)[1]);
                i.putExtra("videoEncoder", ((String[]) options)[2]);
            }
            VideoActivity.callback = callback;
            activity.startActivity(i);
        } else {
            // While a PhotoActivity is showing, the request is dropped without notice and the
            // callback is not replaced.
            if (!PhotoActivity.isShowing) {
                PhotoActivity.launchRequested = true;
                Intent i = new Intent(activity, PhotoActivity.class);
                i.putExtra("filename", nodeId);
                i.putExtra("type", actionType);
                if (options != null && options instanceof String[]) {
                    i.putExtra("photoSize", ((String[]) options)[0]);
                    i.putExtra("photoQuality", ((String[]) options)[1]);
                    i.putExtra("isUseQuality", ((String[]) options)[2]);
                    i.putExtra("quality", ((String[]) options)[3]);
                }
                PhotoActivity.callback = callback;
                activity.startActivity(i);
            }
        }
    }

    public static void setPendingUrl(String url) {
        pendingUrl = url;
    }

    /**
     * The capture activity is loaded by name and receives the callback through its static
     * setCallBack method before the launch. ret is true whenever no exception occurs, including
     * when the class cannot be loaded and nothing starts. The outer Throwable catch also turns
     * Errors into false.
     */
    public static boolean startBarcodeScan(ScanCallback scanCall, String url, boolean show_title, boolean gbkDecode) {
        boolean ret;
        try {
            try {
                Class<?> captureClass = AppContextHelper.loadClass("com.calvolia.adapter.barcode.CaptureActivity");
                if (captureClass != null) {
                    Intent i = new Intent(activity, captureClass);
                    AppContextHelper.invokeStaticMethod(captureClass, "setCallBack",
                            new Class[]{ScanCallback.class}, new ScanCallback[]{scanCall});

                    i.putExtra("URL", url);
                    i.putExtra("HIDE_TITLE", show_title);
                    i.putExtra("GBK_DECODE", gbkDecode);

                    activity.startActivity(i);
                }
                ret = true;
            } catch (Exception ex) {
                ex.printStackTrace();
                ret = false;
            }
        } catch (Throwable ignored) {
            ret = false;
        }

        return ret;
    }

    /**
     * Each list is copied into a String[] extra for PicEditActivity. A non-String element makes
     * toArray throw ArrayStoreException, which is caught and reported as false.
     */
    public static boolean startPicEdit(ArrayList sources, ArrayList widths, ArrayList heights, ArrayList actions) {
        boolean res = true;
        try {
            Intent i = new Intent(MscMain.getActivity(), PicEditActivity.class);
            i.putExtra("src", (String[]) sources.toArray(new String[sources.size()]));
            i.putExtra("wid", (String[]) widths.toArray(new String[widths.size()]));
            i.putExtra("hei", (String[]) heights.toArray(new String[heights.size()]));
            i.putExtra("action", (String[]) actions.toArray(new String[actions.size()]));
            MscMain.getActivity().startActivity(i);
        } catch (Exception ex) {
            ex.printStackTrace();
            res = false;
        }

        return res;
    }

    /**
     * Divides by 1024 at most twice, truncating each time, and returns the number text and the
     * unit. Example: 5,242,880 bytes gives 5120 KB, then {"5", "MB"}; 1536 gives {"1", "KB"};
     * anything under 1024 keeps an empty unit. DecimalFormat groups digits by the default locale,
     * so 2000 comes out as "2,000".
     */
    static String[] formatSize(long size) {
        String suffix = "";
        if (size >= 1024) {
            suffix = "KB";
            size = size / 1024;
            if (size >= 1024) {
                suffix = "MB";
                size = size / 1024;
            }
        }
        DecimalFormat formatter = new DecimalFormat();
        String totalStr = formatter.format(size);
        return new String[]{totalStr, suffix};
    }

    /**
     * The first line of /proc/meminfo has the total in kB as its second whitespace-separated
     * token; it is converted to bytes, and only the number part from formatSize is returned.
     * Example: "MemTotal: 2048000 kB" gives 2,097,152,000 bytes, then "2,000" MB. On an
     * IOException the size stays 0 and "0" is returned.
     */
    private static String getTotalMemory(Context context) {
        long size = 0;
        try {
            FileReader fileReader = new FileReader("/proc/meminfo");
            BufferedReader reader = new BufferedReader(fileReader, 8192);
            String mem = reader.readLine().split("\\s+")[1];
            size = Integer.valueOf(mem).intValue() * 1024L;
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return formatSize(size)[0];
    }

    /**
     * Finishes the app only when AppContextHelper reports no APN connection; otherwise this call
     * only logs.
     */
    public static void exit() {
        AdapterLog.logDebug("exit msc!!!!!");
        if (!AppContextHelper.isApnConnected()) {
            finishApp();
        }
    }

    public static void logMessage(String message) {
        AppContextHelper.openUri(message);
    }

    /**
     * Asks ActivityManager for available memory in bytes and returns only the number from
     * formatSize; the unit is dropped, as in getTotalMemory.
     */
    private static String getAvailMemory(Context context) {
        ActivityManager activityManager = (ActivityManager) context
            .getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(mi);
        return formatSize(mi.availMem)[0];
    }

    /**
     * Deletes the temporary resource directory first, then finishes the activity and clears the
     * static reference, so later calls that test activity for null fall back to their defaults.
     * Each step has its own try, so a failed delete still finishes the activity.
     */
    public static void finishApp() {
        try {
            FileUtil.deleteDir(DisplayConfig.resourceRoot);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        try {
            if (activity != null) {
                activity.finish();
            }
            activity = null;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static boolean openFile(String value) {
        if (value == null) {
            return false;
        }
        String copiedPath = copyToFilesDir(value);
        Intent intent = new Intent();
        try {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            String type = getMimeType(copiedPath);
            String filePath = copiedPath.startsWith("file://") ? copiedPath.substring("file://".length()) : copiedPath;
            File file = new File(filePath);
            if (!file.exists())
                return false;
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, type);
            activity.startActivity(intent);
        } catch (Exception ex) {
            AdapterLog.logException(ex);
            return false;
        }
        return true;
    }

    /**
     * Defaults the runtime name and derives every working directory from storageRoot, so
     * setStorageRoot must come first. Example: storageRoot "/sdcard/" and name "msc3" give
     * "/sdcard/msc3/" as root, "/sdcard/msc3/data/temp/" as the temp directory that finishApp
     * deletes, and "/sdcard/msc3DOWNLOAD/" for downloads.
     */
    public static void initDirectories() {
        if (DisplayConfig.runtimeName == null)
            DisplayConfig.runtimeName = "msc3";
        String runtimeName = DisplayConfig.runtimeName;
        DisplayConfig.appDirName = PlatformInfo.storageRoot + runtimeName + "/";
        // The root path is also stored in preferences under SysParamDIR.
        AppContextHelper.putPrefString("SysParamDIR", DisplayConfig.appDirName);
        DisplayConfig.resourceRoot = DisplayConfig.appDirName + "data/temp/";
        DisplayConfig.pathSuffix = DisplayConfig.appDirName + "apps/";
        DisplayConfig.mediaPath = DisplayConfig.appDirName + "CACHE/";
        DisplayConfig.pathPrefix = DisplayConfig.appDirName + "CACHE2/";
        DisplayConfig.resourceUrl = DisplayConfig.appDirName + "CacheDownloader/";
        AppConstants.downloadPath = PlatformInfo.storageRoot + runtimeName + "DOWNLOAD/";
        DisplayConfig.cacheRoot = DisplayConfig.appDirName + "data/apps/";
        AdapterLog.log("PlatfomInfo", " system root dir ------------------ " + DisplayConfig.appDirName, "I");
        AdapterLog.log("PlatfomInfo", " system temp dir ------------------ " + DisplayConfig.resourceRoot, "I");
        AdapterLog.log("PlatfomInfo", " system global path --------------- " + DisplayConfig.pathSuffix, "I");
        AdapterLog.log("PlatfomInfo", " system cache path ---------------- " + DisplayConfig.mediaPath, "I");
        AdapterLog.log("PlatfomInfo", " system download path-------------- " + DisplayConfig.resourceUrl, "I");
        AdapterLog.log("PlatfomInfo", " system download cache path-------- " + DisplayConfig.appDirName, "I");
        AdapterLog.log("PlatfomInfo", " system apps data path------------- " + DisplayConfig.cacheRoot, "I");
    }

    public static boolean openFileIfExists(String url) {
        Intent intent = new Intent();
        try {
            final String localPath;
            if (url.startsWith("file://")) {
                localPath = url.substring("file://".length());
            } else {
                localPath = url;
            }

            File file = new File(localPath);
            if (!(file.exists())) {
                return false;
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Intent.ACTION_VIEW);
            String type = getMimeType(localPath);
            Uri uri = Uri.fromFile(file);
            intent.setDataAndType(uri, type);
            activity.startActivity(intent);
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    public static String getMimeType(String path) {
        final String ext = path.substring(path.lastIndexOf(".") + 1,
                path.length()).toLowerCase();
        String type = "*";

        if (ext.equals("m4a") || ext.equals("mp3") || ext.equals("mid")
            || ext.equals("xmf") || ext.equals("ogg") || ext.equals("wav")
            || ext.equals("amr")) {
            return "audio/mpeg";
        } else if (ext.equals("3gp") || ext.equals("mp4")) {
            type = "video";
        } else if (ext.equals("jpg") || ext.equals("gif") || ext.equals("png")
            || ext.equals("jpeg") || ext.equals("bmp")) {
            type = "image";
        } else if (ext.equals("apk")) {
            type = "application/vnd.android.package-archive";
        } else if (ext.equals("xml") || ext.equals("htm")
            || ext.equals("html") || ext.equals("txt")) {
            type = "text";
        } else if (ext.equals("xls") || ext.equals("xlsx")) {
            return "application/vnd.ms-excel";
        } else if (ext.equals("ppt") || ext.equals("pptx")) {
            return "application/vnd.ms-powerpoint";
        } else if (ext.equals("doc") || ext.equals("docx")) {
            return "application/msword";
        } else if (ext.equals("pdf")) {
            return "application/pdf";
        } else if (ext.equals("zip")) {
            return "application/zip";
        } else if (ext.equals("rar")) {
            return "application/x-rar-compressed";
        }
        if (ext.equals("apk")) {
            return type;
        }
        return type + "/*";
    }

    /**
     * Copies deviceModel into DisplayConfig, so it must run after initialize. Native acceleration
     * is switched off for two model markers, one of them matched case-insensitively.
     */
    public static void initDeviceInfo() {
        DisplayConfig.deviceModel = deviceModel;
        DisplayConfig.platformName = "Android";
        if (DisplayConfig.deviceModel != null
            && (DisplayConfig.deviceModel.toLowerCase().indexOf("generic") != -1 || DisplayConfig.deviceModel
            .indexOf("OMS1_5") != -1)) {
            PlatformInfo.nativeAccelerated = false;
        }
    }

    /**
     * When AdapterState.networkType is 1 the name is "WIFI". Otherwise it is the SIM operator code
     * read by initPhoneInfo, or an empty string before that code is known.
     */
    public static String getNetworkName() {
        if (AdapterState.networkType == 1) {
            return "WIFI";
        }

        if (APNManager.simOperator == null) {
            return "";
        }
        return APNManager.simOperator;
    }

    /**
     * Example: "data" gives "/data/data/<package>/" for the app's own package, and "sdcard" gives
     * "/sdcard/"; activity is dereferenced only in the "data" case. Call this before
     * initDirectories, which copies storageRoot into the derived paths.
     */
    public static void setStorageRoot(String root) {
        if (root.equals("data")) {
            storageRoot = "/data/" + root + "/" + activity.getPackageName()
                + "/";
        } else {
            storageRoot = "/" + root + "/";
        }
    }

    /**
     * Unlike getNetworkName, an unknown or empty operator is reported as null.
     */
    public static String getSimOperator() {
        if (APNManager.simOperator == null
            || APNManager.simOperator.equals("")) {
            return null;
        }

        return APNManager.simOperator;
    }

    /**
     * Wakes one thread blocked in waitForWindow, and evt is only logged. A notify sent while no
     * thread is waiting is lost.
     */
    public static void notifyWindow(String evt) {
        synchronized (windowLock) {
            AdapterLog.logDebug("window notify:" + evt);
            windowLock.notify();
        }
    }

    /**
     * Builds a pipe-separated identity string: "Android", the SDK level, DisplayConfig's API and
     * protocol versions, the brand and the model. The model comes from DisplayConfig, so it prints
     * "null" if initDeviceInfo has not run.
     */
    public static String buildInfoString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Android");
        sb.append('|').append(sdkVersion);
        sb.append('|').append(DisplayConfig.apiVersion);
        sb.append('|').append(DisplayConfig.protocolVersion);
        sb.append('|').append(deviceBrand);
        sb.append('|').append(DisplayConfig.deviceModel);
        return sb.toString();
    }

    /**
     * The file is copied into the app's private files area only when storageRoot lies under /data;
     * otherwise the source path is returned unchanged. The files directory under storageRoot is
     * deleted first, clearing earlier copies, and the copy is then written through openFileOutput
     * with MODE_WORLD_READABLE. Any IOException returns the source path.
     */
    private static String copyToFilesDir(String srcPath) {
        if (!(PlatformInfo.storageRoot.startsWith("/data"))) {
            return srcPath;
        }
        try {
            String fileName = srcPath.substring(srcPath.lastIndexOf('/') + 1);
            String desPath = PlatformInfo.storageRoot + "files/";
            if (FileUtil.exists(desPath)) {
                FileUtil.deleteDir(desPath);
            }
            desPath = PlatformInfo.storageRoot + "files/" + fileName;
            try (FileOutputStream fos = activity.openFileOutput(fileName, Context.MODE_WORLD_READABLE);
                    InputStream fis = FileUtil.openInputStream(FileUtil.toFile(srcPath))) {
                // Copies in 10 KB chunks until read returns 0 or -1; try-with-resources closes
                // both streams even when a write fails.
                byte[] buffer = new byte[10 * 1024];
                int readNum;
                while ((readNum = fis.read(buffer)) > 0) {
                    fos.write(buffer, 0, readNum);
                }
            }
            AdapterLog.log("data", "successful srcPath：" + srcPath);
            return desPath;
        } catch (IOException ex) {
            ex.printStackTrace();
            return srcPath;
        }
    }

    /**
     * Runs only once, guarded by phoneInfoReady. The system setting default_data_network picks the
     * path: "cdma" reads identities and operator only, and "gsm" also captures a GSM cell
     * location. "none" is rewritten to "gsm" and reads identities before the cell, and any other
     * value reads identities only.
     */
    public static void initPhoneInfo() {
        if (!phoneInfoReady) {
            dataNetwork = Settings.System.getString(activity.getContentResolver(), "default_data_network");
            if (dataNetwork == null) {
                dataNetwork = "gsm";
            }
            AdapterLog.log("DefaultDataNetwork：", dataNetwork);
            if ("cdma".equals(dataNetwork)) {
                try {
                    TelephonyManager tm = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
                    imei = tm.getDeviceId();
                    imsi = tm.getSubscriberId();

                    APNManager.simOperator = tm.getSimOperator();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if ("gsm".equals(dataNetwork)) {
                TelephonyManager tm = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
                int phoneType = tm.getPhoneType();
                // On one exact model, the phone type decides which telephony service is read: the
                // primary one for no type or GSM, otherwise the secondary "phone2" service, which
                // is skipped when absent. deviceModel must already be set by initialize, since
                // equals is called on it.
                if (PlatformInfo.deviceModel.equals("XT800")) {
                    try {
                        if (phoneType == TelephonyManager.PHONE_TYPE_NONE || phoneType == TelephonyManager.PHONE_TYPE_GSM) {
                            imei = tm.getDeviceId();
                            imsi = tm.getSubscriberId();

                            CellLocation location = tm.getCellLocation();
                            // instanceof also rejects null, so a missing location leaves
                            // cellLocation unchanged.
                            if (location instanceof GsmCellLocation) {
                                cellLocation = (GsmCellLocation) tm.getCellLocation();
                            }
                            APNManager.simOperator = tm.getSimOperator();
                        } else {
                            SecondaryPhoneManager secondPhone = (SecondaryPhoneManager) activity.getSystemService("phone2");
                            if (secondPhone != null) {
                                imei = secondPhone.getDeviceId();
                                imsi = secondPhone.getSubscriberId();

                                if (secondPhone.getCellLocation() instanceof GsmCellLocation) {
                                    cellLocation = (GsmCellLocation) secondPhone.getCellLocation();
                                }
                                APNManager.simOperator = secondPhone.getSimOperator();
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else {
                    try {
                        CellLocation location = tm.getCellLocation();
                        if (location instanceof GsmCellLocation) {
                            cellLocation = (GsmCellLocation) location;
                        }
                        imei = tm.getDeviceId();
                        imsi = tm.getSubscriberId();
                        APNManager.simOperator = tm.getSimOperator();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        AdapterLog.log("BaiduGpsManager", "maybe no ACCESS_FINE_LOCATION permission");
                    }
                }
            } else if ("none".equals(dataNetwork)) {
                dataNetwork = "gsm";
                TelephonyManager tm = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
                imei = tm.getDeviceId();
                imsi = tm.getSubscriberId();

                APNManager.simOperator = tm.getSimOperator();
                // Only GSM phone types read a cell location in this branch. A failing read is
                // logged and leaves cellLocation unchanged, while the identities read above are
                // kept.
                if (tm.getPhoneType() == TelephonyManager.PHONE_TYPE_GSM) {
                    try {
                        cellLocation = (GsmCellLocation) tm.getCellLocation();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                        AdapterLog.log("BaiduGpsManager", "maybe no ACCESS_FINE_LOCATION permission");
                    }
                }
            } else {

                try {
                    TelephonyManager tm = ((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE));
                    imei = tm.getDeviceId();
                    imsi = tm.getSubscriberId();

                    APNManager.simOperator = tm.getSimOperator();
                    tm.getNetworkType();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Identities left null by any branch, including failed reads, become empty strings, so
            // callers never see null after this point.
            if (imei == null) {
                imei = "";
            }
            if (imsi == null) {
                imsi = "";
            }
            AdapterLog.log("IMEI:", imei);
            AdapterLog.log("IMSI:", imsi);
            phoneInfoReady = true;
        }
    }

    /**
     * Blocks until notifyWindow signals windowLock; an interrupt is logged and also ends the wait.
     * A caller already holding windowLock, as registerPhoneListener does, re-enters it here.
     */
    private static void waitForWindow(String evt) {
        synchronized (windowLock) {
            try {
                windowLock.wait();
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Loads phone info on first use, then refreshes from the captured location. Returns null in
     * airplane mode, and an empty string when no GSM location was ever captured.
     */
    public static String getCellId() {
        if (!phoneInfoReady) {
            initPhoneInfo();
        }
        refreshCellInfo();
        return cellId;
    }

    /**
     * Follows the same sequence as getCellId. Calling both refreshes twice, so the second call
     * sees an unchanged cell and sets useFallbackLayout to false unless the cell moved in between.
     */
    public static String getLac() {
        if (!phoneInfoReady)
            initPhoneInfo();
        refreshCellInfo();
        return lac;
    }

    /**
     * Looks up the running capture activity through its static getInstance and calls close on it,
     * passing the instance itself as the argument. Nothing happens when the class or the instance
     * is missing.
     */
    public static void closeCaptureActivity() {
        Class<?> captureClass = AppContextHelper.loadClass("com.calvolia.adapter.barcode.CaptureActivity");
        if (captureClass != null) {
            Object instance = AppContextHelper.invokeStaticMethod(
                    captureClass, "getInstance", null, null);
            if (instance != null) {
                AppContextHelper.invokeMethod(instance, "close",
                        new Class[]{Object.class}, new Object[]{instance});
            }
        }
    }

    /**
     * True when external storage is mounted, or failing that, when storageRoot itself is writable.
     */
    public static boolean isStorageAvailable() {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else if (new File(storageRoot).canWrite()) {
            return true;
        }

        return false;
    }

    /**
     * Matches exactly the three model strings recognised in initialize.
     */
    public static boolean isKnownDevice() {
        return deviceType == 1 || deviceType == 2 || deviceType == 3;
    }

    /**
     * Returns free space in KB on storageRoot, computed from StatFs as available blocks times
     * block size divided by 1024; for example, 1000 blocks of 4096 bytes give 4000. The block
     * values are held as long, so the product does not overflow int, and the total is computed
     * only for logging.
     */
    public static long getFreeStorage() {
        File rPath = new File(storageRoot);
        StatFs rFs = new StatFs(rPath.getPath());
        long blockSize = rFs.getBlockSize();
        long blockCount = rFs.getBlockCount();
        long availCount = rFs.getAvailableBlocks();
        long totalSize = blockSize * blockCount / 1024;
        AdapterLog.logDebug("总空间:" + totalSize + "KB=" + totalSize / 1024 + "M");
        long availSize = availCount * blockSize / 1024;
        AdapterLog.logDebug("剩余空间:" + (blockSize) + ",block数目:" + (blockCount) + ",总大小:" + availSize + "KB="
            + availSize / 1024 + "M");
        return availSize;
    }

    public static String getLanguage() {
        language = Locale.getDefault().getLanguage();
        return language;
    }

    /**
     * Computes the diagonal in inches from pixels over dpi on each axis and treats 6 inches or
     * more as a tablet. Example: 1080 by 1920 pixels at 480 dpi give 2.25 and 4 inches, a diagonal
     * of about 4.59, so false. Without an activity or a display it returns false.
     */
    public static boolean isTablet() {
        if (activity != null) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            if (display != null) {
                DisplayMetrics dm = new DisplayMetrics();
                display.getMetrics(dm);
                double x = Math.pow(dm.widthPixels / dm.xdpi, 2);
                double y = Math.pow(dm.heightPixels / dm.ydpi, 2);
                double screenInches = Math.sqrt(x + y);

                if (screenInches >= 6.0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns the MAC reported by the Wi-Fi connection info, or an empty string before initialize
     * or after finishApp.
     */
    public static String getMacAddress() {
        if (activity != null) {
            WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifi.getConnectionInfo();
            return info.getMacAddress();
        }
        return "";
    }

    /**
     * Fills the list once; repeated calls keep the first instance and never add duplicates.
     */
    public static void initActivityWhitelist() {
        if (activityWhitelist == null) {
            activityWhitelist = new Vector();
            activityWhitelist.add("com.calvolia.adapter.map.TrafficMap");
            activityWhitelist.add("com.calvolia.adapter.ui.PicViewActivity");
            activityWhitelist.add("com.calvolia.adapter.ui.Screen");
            activityWhitelist.add("com.calvolia.adapter.ui.PhotoActivity");
            activityWhitelist.add("com.calvolia.adapter.ui.VideoActivity");
            activityWhitelist.add("com.calvolia.adapter.ui.PicEditActivity");
            activityWhitelist.add("com.calvolia.adapter.ui.VideoViewActivity");
            activityWhitelist.add("com.calvolia.adapter.barcode.CaptureActivity");
        }
    }

    /**
     * Returns total, used and available memory as whole numbers, or null without an activity or
     * when a value fails to parse. Each figure carries the unit formatSize chose for it, and each
     * number passes through ObjectUtil.normalizeNumber before parsing. Casting to int truncates
     * any fraction.
     */
    public static String[] getMemoryStats() {
        if (activity != null) {
            String[] res = new String[3];
            String total = getTotalMemory(activity);
            String avail = getAvailMemory(activity);
            try {
                double total_d = Double.parseDouble(ObjectUtil.normalizeNumber(total));
                double avail_d = Double.parseDouble(ObjectUtil.normalizeNumber(avail));
                double used_d = total_d - avail_d;
                res[0] = Integer.toString((int) total_d);
                res[1] = Integer.toString((int) used_d);
                res[2] = Integer.toString((int) avail_d);
                return res;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Has the same shape as getMemoryStats but covers external storage. When storage is not
     * mounted or parsing fails, it returns three nulls rather than null. Example: 1,000,000 blocks
     * of 4096 bytes are 4,096,000,000 bytes, which formatSize turns into "3,906" MB.
     */
    public static String[] getSdcardStats() {
        String[] res = new String[3];
        boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (sdCardExist) {
            File path = Environment.getExternalStorageDirectory();
            Environment.getExternalStorageDirectory().getAbsolutePath();
            File sPath = new File(path.getPath());
            StatFs sFs = new StatFs(sPath.getPath());
            long blockSize = sFs.getBlockSize();
            long blockCount = sFs.getBlockCount();
            long availCount = sFs.getAvailableBlocks();
            String[] total = formatSize(blockCount * blockSize);
            String[] avail = formatSize(availCount * blockSize);

            try {
                double total_d = Double.parseDouble(ObjectUtil.normalizeNumber(total[0]));
                double avail_d = Double.parseDouble(ObjectUtil.normalizeNumber(avail[0]));
                double used_d = total_d - avail_d;
                res[0] = Integer.toString((int) total_d);
                res[1] = Integer.toString((int) used_d);
                res[2] = Integer.toString((int) avail_d);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }
        return res;
    }

    /**
     * Returns the signal strength reported by WifiInfo as decimal text, or an empty string without
     * an activity or when the read fails.
     */
    public static String getWifiRssi() {
        if (activity != null) {
            try {
                WifiManager wifi = (WifiManager) activity.getSystemService(Context.WIFI_SERVICE);
                WifiInfo info = wifi.getConnectionInfo();
                return Integer.toString(info.getRssi());
            } catch (Exception ex) {
                ex.printStackTrace();
                AdapterLog.log("PlatformInfo", "打印出异常了");
            }
        }
        return "";
    }

    /**
     * Does nothing once the listener exists or before initialize. The first notifyWindow call
     * wakes one thread that may still be waiting on windowLock before a new wait begins.
     */
    public static void registerPhoneListener() {
        if (activity != null && phoneListener == null) {
            try {
                notifyWindow("listener");
                // Runs from the posted callback: it creates the listener, then wakes the thread
                // waiting in waitForWindow.
                class PhoneStateHandler implements ActionCallback {
                    public Object call(Object params) {
                        initPhoneListener();
                        notifyWindow("listener");
                        return null;
                    }
                }
                // On the main thread the listener is made at once, as a posted callback could not
                // run while this thread waits. Otherwise the lock is held from the post to the wait,
                // so the callback's notify cannot come before the wait.
                if (AppContextHelper.isMainThread()) {
                    initPhoneListener();
                } else {
                    synchronized (windowLock) {
                        AppContextHelper.postCallbackNow(new PhoneStateHandler(), null);
                        waitForWindow("listener");
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static String getExtraInfo() {
        return extraInfo;
    }
}
