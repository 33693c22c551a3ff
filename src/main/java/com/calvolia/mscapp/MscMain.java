/*
 * Hosts the app runtime inside an Android Activity. A lazily created singleton keeps that Activity
 * in a static field and receives its lifecycle, key, menu, intent and size callbacks, passing most
 * of them on to layout, page and engine helpers. onCreate checks storage, sets up display metrics
 * and window flags, then runs initApp and registers a connectivity receiver. initApp reads the
 * launch intent, prepares the app's directories and fonts, shows the loading page and starts a
 * WorkerThread. Much state is shared through public static fields such as appId, the network
 * flags, menu and the engine reference mscCore, and onDestroy2 resets them before possibly ending
 * the process.
 */
package com.calvolia.mscapp;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.calvolia.adapter.AdapterLog;
import com.calvolia.adapter.AppContextHelper;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.data.AdapterState;
import com.calvolia.adapter.data.CacheManager;
import com.calvolia.adapter.data.DataStore;
import com.calvolia.adapter.io.FileUtil;
import com.calvolia.adapter.data.TempStore;
import com.calvolia.adapter.map.MapHost;
import com.calvolia.adapter.service.MessageManager;
import com.calvolia.adapter.service.MessageService;
import com.calvolia.adapter.service.PhoneStateService;
import com.calvolia.adapter.sms.SmsMonitor;
import com.calvolia.adapter.ui.MenuHelper;
import com.calvolia.adapter.ui.MusicService;
import com.calvolia.adapter.ui.PicViewActivity;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;
import com.calvolia.adapter.ui.androidLayout.PagePanel;
import com.calvolia.adapter.ui.androidLayout.PageSwitchLayout;
import com.calvolia.adapter.versionlevel.APNManager;
import com.calvolia.binary.AppContext;
import com.calvolia.binary.ControlType;
import com.calvolia.binary.CoreEngine;
import com.calvolia.binary.GlobalConfig;
import com.calvolia.binary.LoadingPage;
import com.calvolia.binary.Overlay;
import com.calvolia.binary.OverlayManager;
import com.calvolia.binary.RenderState;
import com.calvolia.binary.ViewCache;
import com.calvolia.binary.WindowView;
import com.calvolia.display.DisplayConfig;
import com.calvolia.display.LanguageStore;
import com.calvolia.util.FontParser;
import com.calvolia.util.ObjectUtil;
import com.calvolia.util.TickerService;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Only one instance exists at a time through getInstance. The Activity it serves is stored
 * statically, so static helpers such as getActivity and checkNetwork work without an instance.
 */
public class MscMain {
	/**
	 * Cleared to null in onDestroy2, so the next getInstance call builds a new object bound to the
	 * Activity passed at that time.
	 */
	static MscMain instance = null;
	private BroadcastReceiver connectivityReceiver;
	/**
	 * Holds the launch intent's String extras keyed by trimmed name; setIntentParams clears and
	 * refills it on each create or new intent.
	 */
	private HashMap intentParams = new HashMap();
	
	/**
	 * Set by readStartupAppId from the isFromSms extra; only the exact string "true" makes it
	 * true.
	 */
	boolean fromSms = false;
	/**
	 * Guards onStart's late setup and its GPS restore; set true once the loading page has been
	 * shown.
	 */
	private boolean initialized = false;
    /**
     * Set in initEngine and nulled in onDestroy2, so onNewIntent and onStop check it before
     * forwarding to the engine.
     */
    public static com.calvolia.core.AppInfo mscCore = null;
    /**
     * Written only by the constructor, that is, by the first getInstance call. Later calls with
     * another Activity keep the first one until onDestroy2 clears it.
     */
    static Activity activity = null;
    
    
    
    /**
     * The height passed on is reduced by DisplayConfig.heightOffset, the same offset initDisplay
     * subtracts, so both paths agree on the usable height.
     */
    public static void onSizeChanged(int w, int h) {
		DisplayConfig.applyScreenSize(w, h - DisplayConfig.heightOffset, false);			
		
		// Raised before any relayout so controls can tell a size change is in progress. This
		// method lowers it again only when an overlay root exists.
		ControlType.layoutChanging = true;
		if(AppContext.getMainPage() != null){
			AppContext.getMainPage().relayout();
			AppContext.getMainPage().repaint();
		}
		if(AppContext.getTopPage() != null){
			AppContext.getTopPage().updateLayout();
		}
		// Overlays are relaid out after the main and top pages: the root first, then each overlay
		// in stored order.
		if(OverlayManager.root != null){
			OverlayManager.root.relayout();
			for(int i = 0; i < OverlayManager.overlays.size(); ++i){
				((Overlay)OverlayManager.overlays.elementAt(i)).relayout();
			}
			ControlType.layoutChanging = false;
		}
		// Flags the size change for rendering code. The layout reset below runs only while an
		// engine is current.
		RenderState.sizeChanged = true;
	    if(CoreEngine.current != null){
	    	AppContext.resetLayout();
	    }
	    
	    // The view cache is emptied after every relayout step, so no view cached at the old size
	    // is reused.
	    ViewCache.clear();
    }
    
    /**
     * The orientation value is passed straight to the Activity, so it takes the ActivityInfo
     * SCREEN_ORIENTATION constants.
     */
    public static void setOrientation(Activity act, int orientation) {
    	act.setRequestedOrientation(orientation);
    }
    
    /**
     * Sets either FLAG_FULLSCREEN or FLAG_FORCE_NOT_FULLSCREEN on the stored Activity's window,
     * then asks for no title bar and attaches a layout listener to the content view.
     * requestWindowFeature must run before content is added, which is why onCreate calls this
     * before initApp shows any page. A failure there is logged, not thrown.
     */
    private void setFullScreen(boolean isFullScreen) {
        Window window = activity.getWindow();
        if (isFullScreen) {
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            window.setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
        }
        
        Rect r = new Rect();
		visibleHeight = r.bottom - r.top;
        try{
            activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
            View v = activity.getWindow().getDecorView().findViewById(android.R.id.content);
            if (v != null) {
            	// The listener gets this object and the content view. Each call registers a new
            	// listener, so repeated calls add more of them.
            	v.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutListener(this, v));
        	}
        }catch (Throwable e) {
			AdapterLog.logError(e);
			e.printStackTrace();
		}
        
	}
    
    private MscMain(Activity act) {
    	activity = act;
	}
    
    /**
     * Synchronized so that two callers cannot each create an instance. The Activity argument is
     * used only when no instance exists yet.
     */
    public synchronized static MscMain getInstance(Activity act){
    	AdapterLog.log("msc", "Main.getInstance() msc start!!!");
        if (instance == null) {
            instance = new MscMain(act);
        }
        return instance;
    }
    
	/**
	 * Returns an empty string, never null, when the key was not among the launch extras.
	 */
	public String getIntentParam(String key) {
		String result = (String)intentParams.get(key);
		return result == null ? "" : result;
	}

	/**
	 * Launch URL taken from the url extra. readStartupAppId overwrites it only when that extra is
	 * present, and initEngine passes it to launch as a one-element array, or null.
	 */
	String url = null;
	/**
	 * Reads BootAppid and url through getCharSequenceExtra, so String extras are accepted too.
	 * Returns null when BootAppid is absent. As side effects it sets fromSms and, when the url
	 * extra is present, url.
	 */
	private String readStartupAppId(Intent intent){
		String appid = null;
		String isSms = intent.getStringExtra("isFromSms");
		if(isSms != null && "true".equals(isSms)){
			fromSms = true;
		}else{
			fromSms = false;
		}
		
		CharSequence bootAppid = intent.getCharSequenceExtra("BootAppid");
		CharSequence urlExtra = intent.getCharSequenceExtra("url");
		if (bootAppid != null) {
			appid = bootAppid.toString();
		}
		if (urlExtra != null) {
			url = urlExtra.toString();
		}
		
		return appid;
	}
	
	/**
	 * Copy of the first key-down of a press. A later key-down with the same code counts as a
	 * repeat until onKeyUp clears it.
	 */
	KeyEvent lastKeyEvent = null;
    /**
     * The first key-down goes to LayoutManager.onKeyDown. Any further key-down with the same code
     * before key-up is treated as a key press and goes to onKeyPress. Example: holding Back gives
     * one onKeyDown to the layout, then an onKeyPress for each repeat. With cacheEnabled set the
     * first key-down does not reach the layout and false is returned.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event){
		boolean isOk = false;
		if(lastKeyEvent!=null && lastKeyEvent.getKeyCode()==keyCode){
			isOk = onKeyPress(keyCode, event);
		}else{
			AdapterLog.log("KeyEvent", "keydown keyCode:"+keyCode+";time:"+System.currentTimeMillis());
			lastKeyEvent = new KeyEvent(event);
			if(AppContextHelper.cacheEnabled != true){
				return LayoutManager.getInstance().onKeyDown(keyCode, event);
			}
		} 	
    	return isOk;
    }
    public boolean onKeyPress(int keyCode, KeyEvent event){
    	AdapterLog.log("KeyEvent", "keypress keyCode:"+keyCode+";time:"+System.currentTimeMillis());
    	boolean isOk = false;
    	if(AppContextHelper.cacheEnabled != true){
        	return LayoutManager.getInstance().onKeyPress(keyCode, event);
    	}
    	return isOk;
    }
    /**
     * Clears the repeat tracker for any key, so the next key-down starts a new press. With
     * cacheEnabled set, only Back is consumed and it posts a refresh message; every other key
     * returns false.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event){
		AdapterLog.log("KeyEvent", "keyup keyCode:"+keyCode+";time:"+System.currentTimeMillis());
		if(lastKeyEvent!=null){
			lastKeyEvent = null;
		}
    	boolean isOk = false;
    	if(AppContextHelper.cacheEnabled){
    		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				isOk = true;
				AppContextHelper.postRefreshMessage();
				break;
			}
    		return isOk;
    	}else{
    		return LayoutManager.getInstance().onKeyUp(keyCode, event);
    	}
    }
    
    /**
     * Family names in the order they were found. The list stays null until a font file is seen,
     * and initApp skips applying a saved font while it is null.
     */
    public static List fontFamilies = null;
    /**
     * Set after the first copy of the asset fonts, so later calls only rescan the directory.
     */
    public static boolean fontsLoaded = false;
    /**
     * Copies the asset fonts to cacheRoot + appId + /res/fonts/ once, then parses each file there
     * ending in .ttf or .otf, all lower or all upper case. Each family name is recorded in
     * LanguageStore.fontPaths. A family already present keeps its first path. Example: Sans.ttf
     * and Sans-Bold.TTF both reporting family Sans give one map entry and one list entry, for
     * whichever file is listed first. Returns null when creating, copying or listing throws
     * IOException; a parse failure only skips that one file.
     */
    public static List loadFonts(){
    	String fontDir = DisplayConfig.cacheRoot + appId + "/res/fonts/";
    	
    	try {	
			String[] fontPathes = null;
			File[] files = null;
			if(fontsLoaded != true){
				FileUtil.createDir(fontDir);
				
				AppContextHelper.copyAssetsDir("res/fonts/", fontDir);
				fontsLoaded = true;
			}
			if(FileUtil.exists(fontDir)){
				files = FileUtil.listFiles(new File(fontDir));			
				if(files != null && files.length > 0){
					fontPathes = new String[files.length];
					for(int i=0;i<files.length;i++){
						fontPathes[i] = files[i].getAbsolutePath();
					}
				}
			}
			
			if(fontPathes != null && fontPathes.length > 0){
				for(int i=0;i<fontPathes.length;i++){
					String fontPath = fontPathes[i];
					// Mixed-case extensions such as .Ttf are not matched.
					if(fontPath.endsWith(".ttf") || fontPath.endsWith(".TTF") || fontPath.endsWith(".OTF") || fontPath.endsWith(".otf")){
						FontParser freetypeParser = new FontParser();						
						try{
							if(fontFamilies == null){
								fontFamilies = new ArrayList();
							}
							freetypeParser.parse(fontPath);
							String family = freetypeParser.getFamilyName();
							if(family != null && !LanguageStore.fontPaths.containsKey(family)){
								// files[i] and fontPathes[i] name the same file, because the path
								// array was built from files index by index.
								LanguageStore.fontPaths.put(family, files[i].getAbsolutePath());
								fontFamilies.add(family);
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
    	return fontFamilies;
    }
    
    /**
     * Computed by initApp from the app id and whether the cache is current. It stays null when no
     * app id was given, and loadPage is still called with it.
     */
    public static String loadingUrl;
    /**
     * Replaces whatever page is shown. It resets the ticker, creates the LoadingPage and its
     * panel, makes the page current, and puts the panel in as the only child of the page-switching
     * layout at scroll position 0,0.
     */
    private void loadPage(String loadingUrl){
		TickerService.getInstance().reset();
		AppContext.loadingPage = new LoadingPage(loadingUrl, appId);
		PagePanel panel = new PagePanel(getActivity(),  AppContext.loadingPage);
		AppContext.loadingPage.setPanel(panel);
		GlobalConfig.setCurrentPage(AppContext.loadingPage);
		PageSwitchLayout.getInstance().removeAllViews();
		PageSwitchLayout.getInstance().addView(panel, 0);
		PageSwitchLayout.getInstance().scrollTo(0, 0);
    }
    
    /**
     * Sets up logging and the crash handler first so later failures are recorded. It then takes
     * the app id from the launch intent and clears the old layout. Next it prepares device info,
     * directories, the layout manager, the app's cache state and loading URL, fonts and saved
     * preferences. Last it shows the loading page and starts the worker thread.
     */
    private void initApp(){
    	initLogger();
    	    			    
		// Installed before any setup step, so an uncaught exception in any thread during startup
		// reaches this handler.
		Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(this));

		AdapterState.state = -1;

		String bootAppId = readStartupAppId(activity.getIntent());
		setIntentParams(activity.getIntent());
		// An empty BootAppid leaves any existing appId in place, just like a missing one.
		if (bootAppId != null) {
			AdapterLog.log("MAIN", "appid from intent : "+bootAppId +" , is from sms : "+ fromSms ,  "I");
			if(bootAppId != null && !"".equals(bootAppId)){
				appId = bootAppId;
			}
		}
		cleanupLayout();
		
		initialized = false;
		if(initialized != true){
			PlatformInfo.initDeviceInfo();
			PlatformInfo.initActivityWhitelist();
			AdapterLog.log("MAIN", "begian to initialize root path... ", "I");

			PlatformInfo.initDirectories();
			
			LayoutManager.init(activity);
			
			if(appId != null && !"".equals(appId)){	
				com.calvolia.core.AppInfo.appId = appId;
				
				String version = AppContextHelper.getPrefStringValue(appId);
				try {		
					// A new install means no version string is stored for this app id. In debug
					// mode a launch is never treated as new here.
					com.calvolia.core.AppInfo.isNewInstall = ObjectUtil.isEmpty(version) && !PlatformInfo.debugMode;
					boolean isUpdate;
					// Three cases. If the app directory exists and this is not a new install, the
					// cache is checked and, when it is not updated, the script cache folder is
					// renamed aside. If the directory exists and this is a new install, the whole
					// directory is renamed to runtimeName plus the millisecond clock as a backup.
					// If there is no directory, an empty version is stored and the launch counts
					// as new. The last two cases leave isUpdate false.
					if(FileUtil.exists(DisplayConfig.appDirName)){
						if(com.calvolia.core.AppInfo.isNewInstall == false){
							isUpdate = com.calvolia.app.ResourceManager.checkAppCache(appId, false);
							if(isUpdate != true){
								// keep the old script cache aside under a unique name
								try {
									// The name is jscache followed by the millisecond clock, such
									// as jscache123456, so repeated runs do not collide.
									com.calvolia.core.AppInfo.jsCacheName = "jscache"+System.currentTimeMillis();
									FileUtil.rename(DisplayConfig.appDirName + "data/apps/" + appId + "/" + DisplayConfig.cacheDir, com.calvolia.core.AppInfo.jsCacheName);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}else if(FileUtil.exists(DisplayConfig.appDirName)){
							com.calvolia.core.AppInfo.backupDirName = DisplayConfig.runtimeName+System.currentTimeMillis();
							FileUtil.rename(DisplayConfig.appDirName, com.calvolia.core.AppInfo.backupDirName);
							isUpdate = false;
						}else{
							isUpdate = false;
						}
					}else{
						AppContextHelper.putPrefString(appId, "");
						com.calvolia.core.AppInfo.isNewInstall = true;
						isUpdate = false;
					}
					// Any failure in this block is printed and leaves loadingUrl as it was, which
					// may be null on a first run.
					String appPath = com.calvolia.app.ResourceManager.getAppPath(appId);
					loadingUrl = com.calvolia.core.AppInfo.getLoadingUrl(appId, appPath, isUpdate);
				}catch (Throwable e) {
					e.printStackTrace();
				}
				AdapterLog.log("MAIN", "auto run app : "+appId+" , loading url : "+loadingUrl ,  "I");
				AdapterLog.log("Main", "dev 解析完成的loading地址："+loadingUrl);
			}
			// Fonts are loaded before the saved family is applied, because the lookup below needs
			// LanguageStore.fontPaths filled.
			loadFonts();
			// the family a script chose (font_family) is kept under FONT_<appKey>, the app id
			String fontFamily = DisplayConfig.fontFamily = AppContextHelper.getPrefStringValue("FONT_" + appId);
			// the date format a script chose (dtformat) is kept under DATE_FORMAT_<appKey>
			String dateFormat = AppContextHelper.getPrefStringValue("DATE_FORMAT_" + appId);
			if(!ObjectUtil.isEmpty(dateFormat)){
				com.calvolia.binary.DateTimeConfig.dateFormat = dateFormat;
			}
			// Applied only when at least one font was parsed and a family was saved. The typeface
			// for a family is created once and cached in MenuHelper.typefaces. A family missing
			// from fontPaths passes a null path to createTypeface.
			if(fontFamilies != null && !ObjectUtil.isEmpty(fontFamily)){
				String fontPath = (String)LanguageStore.fontPaths.get(fontFamily);
					
				Typeface type = null;
				if(!MenuHelper.typefaces.containsKey(fontFamily)){
					type = MenuHelper.createTypeface(fontPath);
					MenuHelper.typefaces.put(fontFamily, type);
				}else{
					type = (Typeface)MenuHelper.typefaces.get(fontFamily);
				}
				// The menu default is set even when the typeface is null, while the engine default
				// changes only for a non-null typeface.
				MenuHelper.setDefaultTypeface(type);
				
				if(type != null){
					com.calvolia.binary.FontConfig.defaultTypeface = type;
				}
			}
			
			AdapterLog.log("MAIN", " begian to initialize loading page ", "I");
			AdapterLog.log("MAIN", " golbal font_faimly "+DisplayConfig.fontFamily, "I");
			
			// The loading page is shown before initialized is set and before the worker thread
			// starts.
			loadPage(loadingUrl);
			AdapterLog.logPageReady("");	
			
			initialized = true;
			new WorkerThread(this).start();
		}	
		
		// When the GPS provider is on at startup, shouldRun is set; onStart later compares it with
		// the provider state.
		if(com.calvolia.adapter.gps.GpsManager.isGpsProviderEnabled() != false){
			com.calvolia.adapter.gps.GpsManager.shouldRun = true;
		}
		
		AdapterLog.log("init", "init complete!");
	}
    
    /**
     * Points the log at storageRoot + runtimeName, deletes any log file left from a previous run,
     * and sets the log type to D.
     */
    private void initLogger(){    
		AdapterLog.setLogDir(PlatformInfo.storageRoot+DisplayConfig.runtimeName);
		if(AdapterLog.logFileExists()){
			AdapterLog.deleteLogFile();
		}
		AdapterLog.setLogType("D");
		AdapterLog.log("MAIN", " open the MSCLogger system, the log type is "+AdapterLog.getLogType(), "I");
    }
    
    /**
     * Clears a layout left from an earlier run only when a LayoutManager instance exists; initApp
     * calls this before LayoutManager.init.
     */
    private void cleanupLayout(){
    	if(LayoutManager.getInstance() != null){
			LayoutManager.getInstance().clear();
		}
    }    

    /**
     * Called by onCreate when storage is unavailable. It loads msg_warning.png from the assets as
     * the icon, shows no icon if loading fails, and closes the stream in every case. The OK button
     * and cancelling the dialog both go to listeners that get this object.
     */
    private void showWarningDialog() {
		InputStream imgIs = null;
    	Drawable icon = null;
		try {
			imgIs = activity.getAssets().open(DisplayConfig.imagePath + "msg_warning.png", AssetManager.ACCESS_BUFFER);
			if (imgIs != null) {
				icon = Drawable.createFromStream(imgIs, "ERROR");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (imgIs != null) {
				try {
					imgIs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("ERROR");
        builder.setMessage(LanguageStore.storageErrorMessage);                
        if (icon != null) {
        	builder.setIcon(icon);
		}
        builder.setPositiveButton(LanguageStore.okText, new ExitClickListener(this));
                
        AlertDialog dialog = builder.create();
        
        dialog.setOnCancelListener(new CancelListener(this));
        dialog.show();
    }
    
	/**
	 * displayHeight keeps the raw display height, while screenHeight has heightOffset subtracted;
	 * onScreenChanged compares against the raw value.
	 */
	private static void initDisplay() {
		PlatformInfo.initialize(activity);
		AppContextHelper.setAppContext(activity);
		
		DisplayMetrics dm = activity.getResources().getDisplayMetrics();
		DisplayConfig.displayHeight = dm.heightPixels;
		DisplayConfig.screenHeight = dm.heightPixels - DisplayConfig.heightOffset;
		DisplayConfig.screenWidth = dm.widthPixels;
		DisplayConfig.selectImageDirectory();
	}
    
    /**
     * Reads AIRPLANE_MODE_ON from Settings.System and treats a missing setting as 0, meaning off.
     */
    static boolean isAirplaneModeOn(){
    	if(Settings.System.getInt(getActivity().getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1){
    		return true;
    	}
    	return false;
    }
    
    public static Activity getActivity(){
    	return activity;
    }
    /**
     * Sets networkAvailable false when airplane mode is on or there is no active network. When
     * networkChecking is false, the value is set to true afterward. registerConnectivityReceiver
     * sets networkChecking first, so its initial check keeps a false result.
     */
    public static void checkNetwork() {
        ConnectivityManager connectMgr = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connectMgr.getActiveNetworkInfo();
        if(isAirplaneModeOn()){
        	networkAvailable = false;
        }else if (info == null) {
        	networkAvailable = false;
		}

        if(networkChecking != true){
        	networkAvailable = true;
        }
    }
    /**
     * Clears the checking flag, after which checkNetwork reports the network as available.
     */
    public static void resetNetworkCheck(){
        networkChecking = false;
    }
    // listens for airplane mode and connectivity changes
    public void registerConnectivityReceiver() {
		try{
	        if(receiverRegistered != true){       	
	        	networkChecking = true;
	        	checkNetwork();
	        	receiverRegistered = true;
	        	IntentFilter filter = new IntentFilter();
	            filter.addAction("android.intent.action.AIRPLANE_MODE");
	            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");	            
	            
	            if(connectivityReceiver == null){
	            	connectivityReceiver = new NetworkReceiver(this);	            	
	            }
	            getActivity().registerReceiver(connectivityReceiver, filter);
	        }
		}catch (Exception e) {
			e.printStackTrace();
		}
    }
    public static boolean launchFlag = false;
    public static String startupData = null;
    /**
     * Id of the running app. initApp sets it from the BootAppid extra, it builds the font, cache
     * and preference keys, and onDestroy2 resets it to null.
     */
    public static String appId = null;
    public static boolean networkChecking = false;
    /**
     * Starts true and is reset to true by onDestroy2; checkNetwork lowers it.
     */
    public static boolean networkAvailable = true; 
    public static boolean receiverRegistered = false;
    public static boolean reload = true;
    /**
     * Checked and cleared in onResume, which then reapplies the target APN once.
     */
    public boolean apnChanged = false;
    
    /**
     * MessageManager.isStarting stays true for the whole method. initDisplay sets up PlatformInfo
     * and the context, the AppInfo settings decide full screen, the window flags are set before
     * initApp shows any page, and the receiver is registered last. Without storage, only the
     * warning dialog is shown and onStart later runs the setup.
     */
    public void onCreate(){	
    	MessageManager.isStarting = true;
    	
    	AdapterLog.log("MAIN", ">>>>>>>>>>>>>>>MSC onCreate<<<<<<<<<<<<<<", "I");
		if(PlatformInfo.isStorageAvailable() != true){
			showWarningDialog();
		}else{
			initDisplay();
			com.calvolia.core.AppInfo.init();
	        com.calvolia.core.AppInfo.loadSettings();
	        setFullScreen(com.calvolia.core.AppInfo.fullScreen);
	        
	        this.initApp();
	        this.registerConnectivityReceiver();
		}
		
		MessageManager.isStarting = false;
    }
    int visibleHeight = 0;
	/**
	 * Only a change in raw height or width triggers onSizeChanged. Example: turning 1080x1920 into
	 * 1920x1080 stores displayHeight 1080 and screenWidth 1920, and onSizeChanged then subtracts
	 * heightOffset from 1080.
	 */
	public void onScreenChanged(int screenOrientation) {
		DisplayMetrics dm = getActivity().getResources().getDisplayMetrics();		
		if (DisplayConfig.displayHeight != dm.heightPixels || DisplayConfig.screenWidth != dm.widthPixels) {			
		    DisplayConfig.displayHeight = dm.heightPixels;			
			DisplayConfig.screenWidth = dm.widthPixels;
			onSizeChanged(dm.widthPixels, dm.heightPixels);
		}
    }

    /**
     * Set by onNewIntent and read by onResume, which then starts a DataSaveTask thread.
     */
    Boolean newIntentPending = false;
    /**
     * The intent extras replace intentParams even before the engine exists. The Activity's intent
     * is replaced, and the engine is told the new app id and url, only when mscCore is set.
     */
    public void onNewIntent(Intent intent){
    	AdapterLog.log("MAIN", ">>>>>>>>>>>>>>>MSC onNewIntent<<<<<<<<<<<<<<", "I");
		setIntentParams(intent);	 
    	newIntentPending = true;
    	CharSequence appid = intent.getCharSequenceExtra("BootAppid");	   	
    	CharSequence url = intent.getCharSequenceExtra("url");
    	if(mscCore != null){
    		activity.setIntent(intent);
			mscCore.onNewIntent(appid, url);
		}
    	
    }
    
    /**
     * Marks the host as started. On a restart after onStop it reconciles GPS, and if setup never
     * finished it runs it now.
     */
    public void onStart(){
    	AdapterLog.log("LIFE", ">>>>>>>>>>>>>>>MSC onStart<<<<<<<<<<<<<<");
    	AdapterLog.log("Main", "PlatformInfo的density" + PlatformInfo.density);
    	started = true;
    	// bring the GPS state back in line with what it was before the stop
    	if(initialized && stopped){
    		if(com.calvolia.adapter.gps.GpsManager.keepRunning){
    			if(com.calvolia.adapter.gps.GpsManager.isGpsProviderEnabled() != true){
   		   			com.calvolia.adapter.gps.GpsManager.openLocationSettings();
   		   		}
    			if(com.calvolia.adapter.gps.GpsManager.shouldRun){
   		 			if(com.calvolia.adapter.gps.GpsManager.isGpsProviderEnabled() != true){
   		 				com.calvolia.adapter.gps.GpsManager.openLocationSettings();
   		 			}
   		 		}else{
   		 			if(com.calvolia.adapter.gps.GpsManager.isGpsProviderEnabled()){
   		 				com.calvolia.adapter.gps.GpsManager.openLocationSettings();
   		 			}
   		 		}
    		}else{
    			if(com.calvolia.adapter.gps.GpsManager.shouldRun){
   		 			if(com.calvolia.adapter.gps.GpsManager.isGpsProviderEnabled() != true){
   		 				com.calvolia.adapter.gps.GpsManager.openLocationSettings();
   		 			}
   		 		}else{
   		 			if(com.calvolia.adapter.gps.GpsManager.isGpsProviderEnabled()){
   		 				com.calvolia.adapter.gps.GpsManager.openLocationSettings();
   		 			}
   		 		}
    		}
    	}
    	// This late setup runs only when storage is available and setup did not finish earlier,
    	// for example when storage was missing at onCreate; initApp then starts the app.
    	if(!PlatformInfo.isStorageAvailable() || initialized){
    	}else{
   		 		// shouldRun follows the current provider state before the late setup begins.
   		 		if(com.calvolia.adapter.gps.GpsManager.isGpsProviderEnabled() != false){
   		 			com.calvolia.adapter.gps.GpsManager.shouldRun = true;
   		 		}
	    		// initDisplay is repeated here because onCreate skipped it when storage was
	    		// unavailable.
	    		initDisplay();
	    		LayoutManager.init(activity);
				initApp();
		    	
		    	initialized = true;
    	}
    }
    public static boolean started = false;
    boolean stopped = false;
    /**
     * When set, the next clearMenu skips reinitializing the engine once and clears the flag.
     */
    public static boolean menuSkipClear = false;
    /**
     * Last menu passed to onPrepareMenu while cache mode was off.
     */
    public static Menu menu = null;
    /**
     * When the app config asks for it, looks at the top task's activity. If it belongs to another
     * package that is a user app, or whose package info lacks application info, and its class is
     * not whitelisted, a toast warns the user. Then the stop flags are updated and the engine, if
     * present, is told to stop.
     */
    public void onStop(){
    	AdapterLog.log("LIFE", ">>>>>>>>>>>>>>>MSC onStop<<<<<<<<<<<<<<");
        try{
        	// warn when another, non-whitelisted app has come to the foreground
        	if(com.calvolia.app.ResourceManager.appConfig!=null && com.calvolia.app.ResourceManager.appConfig.warnOnLeave && getActivity() != null){
		        ComponentName topActivity = ((ActivityManager)getActivity()
		        .getSystemService(Context.ACTIVITY_SERVICE))
		        .getRunningTasks(1)
		        .get(0)
		        .topActivity;
		        String topActivityName = topActivity.getPackageName();		        
		        if(!topActivityName.equals(getActivity().getPackageName())){		        			        
		        	PackageInfo runningPackage = getActivity().getPackageManager().getPackageInfo(topActivityName,PackageManager.GET_CONFIGURATIONS);
		        	// Example: a system app in front gives false, and an installed user app gives
		        	// true.
		        	boolean warning = !(runningPackage != null && runningPackage.applicationInfo != null && !AppContextHelper.isUserApp(runningPackage.applicationInfo));
		        	if(warning){
		        		if(PlatformInfo.activityWhitelist!=null){
		        			int count = PlatformInfo.activityWhitelist.size();
		        			for(int i=0; i<count; i++){
		        				// Whitelist entries are activity class names, matched exactly.
		        				if(ObjectUtil.isEqual(topActivity.getClassName(), PlatformInfo.activityWhitelist.get(i))){
		        					warning = false;
		        					break;
		        				}
		        			}
		        		}
		        		if(warning){
		        			// The app name fills the placeholder in the warning text, and the
		        			// newlines pad the toast above and below.
		        			AppContextHelper.showToast("\n"+ObjectUtil.format(LanguageStore.leaveAppWarning, new String[]{com.calvolia.app.ResourceManager.appConfig.appName})+"\n", getActivity());   			
		        		}		        		
		        	}		        	
		        }
        	}
        }catch(Exception e){
        	e.printStackTrace();
        }
    	// These flags are set even when the warning check threw, so onStart always sees this stop.
    	stopped = true;
    	started = false;
    	if(mscCore != null){
    		mscCore.onStop();
    	}

    }
    /**
     * Refreshes the current window once after the picture viewer was shown and changed something,
     * then clears both flags so the refresh does not repeat. When APN management is on, the
     * manager is refreshed and a pending APN change is applied once. A new intent received earlier
     * starts a DataSaveTask on its own thread.
     */
    public void onResume(){
    	try{
    		AdapterLog.log("LIFE", ">>>>>>>>>>>>>>>MSC onResume<<<<<<<<<<<<<<");
    		if(PicViewActivity.shown == true && PicViewActivity.dirty == true){
				WindowView window = GlobalConfig.getCurrentWindow();
				if(window != null){
					window.refresh();
				}
				PicViewActivity.shown = false;
				PicViewActivity.dirty = false;
    		}
    		
        	if(APNManager.enabled == true){
	        	APNManager gwManager = APNManager.getInstance();
	        	if(gwManager != null){
		        	gwManager.refresh();
	        		if(apnChanged){
	        			apnChanged = false;
	        			AppContextHelper.apnStatus(APNManager.targetApn);
	        			AdapterLog.log("NET","onresume apn change to the appoited");
	        		}
	        	}
        	}

    	
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	AdapterLog.debug("Mian OnResume isOnNewIntent = "+newIntentPending);
		if(newIntentPending){
			new Thread(new DataSaveTask(this)).start();
        }
    }
    /**
     * Releases media, the cache, the layout, the engine, APN handling, the database, SMS
     * monitoring, temporary data, the connectivity receiver and the map host. A failure stops the
     * remaining steps but still reaches the finally block. That block resets the statics so a
     * later getInstance starts fresh.
     */
    public void onDestroy2(){
    	AdapterLog.log("LIFE", ">>>>>>>>>>>>>>>MSC onDestroy<<<<<<<<<<<<<<");
    	try{
			if(MusicService.getInstance() != null){
				MusicService.getInstance().onDestroy();
			}
			CacheManager.getInstance().release();
			LayoutManager.getInstance().clear();
			try {
				// Wrapped on its own, so a failure while destroying the engine, including a null
				// engine, does not skip the cleanup that follows.
				mscCore.destroy();
			} catch (Exception e) {
				e.printStackTrace();
			}
			MessageManager.msgID = null;
			AppContextHelper.restartApn();
			AppContextHelper.stopApnManager();
			PlatformInfo.debugMode = false;
			PlatformInfo.phoneInfoReady = false;
			
	        DataStore.close();
	        AdapterState.reset();
	        SmsMonitor.stop();
	        TempStore.clear();
	        if(connectivityReceiver != null){
	        	activity.unregisterReceiver(connectivityReceiver);
	        }
	        MapHost.release();
	        
    	}catch(Exception e){
    		e.printStackTrace();
    	}finally{
    		PicViewActivity.shown = false;
    		PicViewActivity.loaded = false;
    		PicViewActivity.dirty = false;
    		PicViewActivity.saved = false;
			activity = null;

			instance = null;
			appId = null;
			mscCore = null;
			receiverRegistered = false;
			networkChecking = false;
			networkAvailable = true;
			apnChanged = false;
			
			// The process is killed when neither the phone-state nor the message service is
			// running, or when ready is set. Example: with the phone-state service running and
			// ready false, the process stays alive.
			if((PhoneStateService.isRunning != true && MessageService.startService != true) || AppContextHelper.ready){
				android.os.Process.killProcess(android.os.Process.myPid());
			}
    	} 
    	
    }



	/**
	 * Brings up the engine in this order: phone info, the APN manager, language and country, the
	 * database, the background service, then start and launch of appId, with the launch URL if one
	 * came in. The icon resource id is stored afterward under iconId.
	 */
	public void initEngine() {
		mscCore = com.calvolia.core.AppInfo.getInstance();
		AdapterLog.log("MAIN", "begin to initialize net parameters...", "I");
		
		PlatformInfo.initPhoneInfo();	
		AdapterLog.log("MAIN", "begin to initialize apn...", "I");
		
		APNManager.getInstance(activity).init();
		AdapterLog.log("MAIN", "begin to initialize SysLanguage...", "I");
		
		PlatformInfo.getLanguage();	
		PlatformInfo.getCountry(activity);
		AdapterLog.log("MAIN", "MAIN-----> begin to initialize database...", "I");
		
		DataStore.open(activity.getApplicationContext());
		AppContextHelper.startApsService(activity.getApplicationContext(), false);
	
		AdapterLog.log("MAIN", "begin to initialize MSCCORE...", "I");
		
		mscCore.start();
		mscCore.launch(appId, url == null ? null : new String[]{url});
		AppContextHelper.putPrefString("iconId", String.valueOf(ResourceIds.icon));
		AdapterLog.logEngineReady("");
	}
	
	public HashMap getIntentParams() {
		return intentParams;
	}
	/**
	 * Copies only extras whose value is a String, since getStringExtra returns null for other
	 * types and those are skipped. Keys are trimmed before the lookup, so a key stored with
	 * surrounding spaces is looked up without them.
	 */
	public void setIntentParams(Intent intent){  //设置intent的参数
		getIntentParams().clear();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			Set set = bundle.keySet();
			AdapterLog.debug("Main setIntentParam set.size = " +set.size());
			Iterator iterator = set.iterator();
			while (iterator.hasNext()) {
				String key = (String)iterator.next();
				if (!ObjectUtil.isEmpty(key)) {
					String value = intent.getStringExtra(key.trim());
					if (value != null) {
						putIntentParam(key.trim(), value);
					}
				}
				
			}
		}
	}
	public void putIntentParam(String key, String value) {
		getIntentParams().put(key, value);
	}
	/**
	 * Returns false in cache mode and true otherwise. The menu is remembered only outside cache
	 * mode, and it is closed right away when the app config disables menus.
	 */
	public boolean onPrepareMenu(Menu menu){
		if(!AppContextHelper.cacheEnabled){
			this.menu = menu;
			if(com.calvolia.app.ResourceManager.appConfig != null && com.calvolia.app.ResourceManager.appConfig.isMenuDisabled()){
				AppContextHelper.closeMenu();
			}
			return true;
		}else{
			return false;
		}
	}
	/**
	 * Empties the menu and clears menuInvalidated. The engine is reinitialized unless
	 * menuSkipClear was set, and that flag is used up here.
	 */
	public void clearMenu(Menu menu){
		menu.clear();
		menuInvalidated = false;
		if(menuSkipClear){
			menuSkipClear = false;
		}else{
			AppContextHelper.initEngine();
		}	
	}
	public static boolean menuInvalidated = false;
	public static String sampleRate = "16000";
}
