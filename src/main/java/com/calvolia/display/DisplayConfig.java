/*
 * Process-wide static layout metrics, resource paths and device strings, read and written directly
 * by other classes. applyScreenSize is the main entry point: it stores the screen size, picks a
 * density multiplier, rescales the spacing and height fields from it, calls updateBottomOffset and
 * hands a reference side to ScreenProfile. selectImageDirectory reads screenWidth and
 * displayHeight, so both must be set before it runs. Static initializers run top to bottom, so
 * fields derived from others take the values present at class load and keep them until
 * applyScreenSize or refreshContentMetrics recomputes them.
 */
package com.calvolia.display;

import com.calvolia.adapter.AdapterLog;
import com.calvolia.adapter.AppContextHelper;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.ui.MenuHelper;
import com.calvolia.binary.PageController;
import com.calvolia.binary.ScreenProfile;
import com.calvolia.util.ObjectUtil;

import java.io.IOException;
import java.io.InputStream;

public class DisplayConfig {
    
    /**
     * Added to the visible height that LayoutCheckTask passes to MscMain.onSizeChanged.
     */
    public static int heightOffset = 0;
    public static int titleHeight = 25;
    
    public static long lastUpdateTime = 0L;
    public static String pendingPath = null;
    
    public static int buttonHeight = 22 * 3;
    public static int toolbarHeight = 40 * 2;
    public static int panelHeight = 120;
    
    /**
     * Measured once at class load; applyScreenSize measures the same font again on every call.
     */
    public static int baseUnit = MenuHelper.getHeight(MenuHelper.getFont(0, 0, 20));
    public static int densityScale = 1;
    
    public static String appDataPath = null;
    public static String appDirName = null;
    public static String tempDirOne = "_temp1/";
    public static String tempDirTwo = "_temp2/";
    public static String mediaPath = null;
    public static String imagePath = "res/image/";
    public static String pathPrefix = null;
    public static String pathSuffix = null;
    public static String cacheRoot = null;
    public static String cacheDir = "jscache/";
    public static String resourceRoot = null;
    public static String resourceUrl = null;
    
    public static int spacingTiny;
    public static int spacingSmall;
    public static int spacingMedium;
    public static int spacingLarge;
    public static int borderWidth;
    
    public static int headerHeight = 32;
    
    public static int bottomOffset;
    public static int screenWidth = 0;
    public static int screenHeight = 0;
    public static int displayHeight = 0;
    /**
     * Copied from screenHeight while that is still 0, so it reads 0 until updateBottomOffset runs.
     */
    public static int availableHeight = screenHeight;
    
    /**
     * Evaluated at load with densityScale 1: a baseUnit of 20 gives ((20 + 10) / 2) * 1 = 15.
     * applyScreenSize replaces it with 18 * densityScale.
     */
    public static int lineHeight = ((baseUnit + 10) / 2) * densityScale;
    public static String emptyText = "";
    
    /**
     * borderWidth is still 0 here, so contentWidth equals baseUnit until applyScreenSize sets
     * borderWidth and recomputes it.
     */
    public static int contentWidth = baseUnit + borderWidth * 2;
    /**
     * Centres the default font's height inside contentWidth; integer division drops the half
     * pixel, e.g. (31 - 20) / 2 = 5.
     */
    public static int contentLeft = (contentWidth 
        - MenuHelper.getHeight(MenuHelper.getDefaultFont())) / 2;
    public static int contentRightEdge = MenuHelper.getHeight(MenuHelper.getDefaultFont());
    
    public static boolean isSmallScreen = false;
    
    public static String mscVersion = "2.9";
    public static String fontFamily = "";
    public static String apiVersion = "2.0";
    public static String protocolVersion = "1.0";
    public static boolean useFallbackLayout = false;
    public static String deviceModel = "MOTO-A1200";
    public static String platformName = "Unknown";
    
    public static String runtimeName = "MSC3";
    public static String extraInfo = "";
    /** Resource paths under this prefix may be overridden by the app's res/image files. */
    public static String imageCachePrefix = "res/image/image_";
    /** Where screenshots are saved; ends with a separator. */
    public static String screenshotDir = "/sdcard/DCIM/Screenshots/";
    
    /**
     * applyScreenSize compares each screen side against this, but only when PlatformInfo.density
     * is below 2.
     */
    public static int largeScreenThreshold = 960;
    
    /**
     * parseSizeMode and refreshContentMetrics both depend on it through cycleSizeMode, so changing
     * it alters their results on the next call.
     */
    public static int fontSizeMode = 1;
    
    
    // Shifts a font size one step smaller (mode 0) or larger (mode 2).
    private static final int cycleSizeMode(int size) {
        // Sizes are ordered 4 < 8 < 0 < 16 < 20, and both ends saturate. Any fontSizeMode other
        // than 0 or 2, including the default 1, returns the size unchanged.
        switch (fontSizeMode) {
            case 0:
                if (size == 8 || size == 4) {
                    size = 4;
                } else if (size == 0) {
                    size = 8;
                } else if (size == 16) {
                    size = 0;
                } else if (size == 20) {
                    size = 16;
                }
                // A size outside the five known values, such as 12, passes through either case
                // unchanged.
                break;
            case 2:
                if (size == 4) {
                    size = 8;
                } else if (size == 8) {
                    size = 0;
                } else if (size == 0) {
                    size = 16;
                } else if (size == 16 || size == 20) {
                    size = 20;
                }
        }
        
        return size;
    }
    
    /**
     * Maps a size keyword to a base size and shifts it one step by fontSizeMode. Null or an
     * unrecognised keyword returns 0 without shifting, while "m" returns cycleSizeMode(0); with
     * fontSizeMode 2, "m" gives 16 and "s" gives cycleSizeMode(8) = 0.
     */
    public static int parseSizeMode(String value) {
        int mode = 0;
        
        if (value == null) {
            return mode;
        }
        
        // platformName starts as "Unknown", so this branch runs until it is set to "Android". Here
        // "xs" shares base 8 with "s" and "xl" shares base 16 with "l"; the Android branch gives
        // them bases 4 and 20.
        if (!platformName.equals("Android")) {
            if (ObjectUtil.textEquals(value, "m") 
                    || ObjectUtil.textEquals(value, "normal")) {
                mode = cycleSizeMode(mode);
            } else if (ObjectUtil.textEquals(value, "s") 
                    || ObjectUtil.textEquals(value, "xs") 
                    || ObjectUtil.textEquals(value, "small")) {
                mode = cycleSizeMode(8);
            } else if (ObjectUtil.textEquals(value, "l") 
                    || ObjectUtil.textEquals(value, "xl") 
                    || ObjectUtil.textEquals(value, "large")) {
                mode = cycleSizeMode(16);
            } else if (ObjectUtil.textEquals(value, "xl")) {
                mode = cycleSizeMode(20);
            }
        } else if (ObjectUtil.textEquals(value, "m") 
                || ObjectUtil.textEquals(value, "normal")) {
            mode = cycleSizeMode(mode);
        } else if (ObjectUtil.textEquals(value, "s") 
                || ObjectUtil.textEquals(value, "small")) {
            mode = cycleSizeMode(8);
        } else if (ObjectUtil.textEquals(value, "xs")) {
            mode = cycleSizeMode(4);
        } else if (ObjectUtil.textEquals(value, "l") 
                || ObjectUtil.textEquals(value, "large")) {
            mode = cycleSizeMode(16);
        } else if (ObjectUtil.textEquals(value, "xl")) {
            mode = cycleSizeMode(20);
        }
        
        return mode;
    }
    
    /**
     * With a screenHeight of 1280 and an 80-pixel toolbar, availableHeight becomes 1200; with no
     * toolbar it equals screenHeight.
     */
    public static void updateBottomOffset() {
        if (PageController.getToolbar() != null) {
            bottomOffset = PageController.getToolbar().getHeight();
        } else {
            bottomOffset = 0;
        }
        availableHeight = screenHeight - bottomOffset;
    }
    
    /**
     * With autoScale set, the shorter side picks densityScale: 1000 or more gives 4, above 320
     * gives 2, otherwise 1. A 720 x 1280 screen gets 2, so buttonHeight becomes 66 and panelHeight
     * 120. Without autoScale the current densityScale is kept.
     */
    public static void applyScreenSize(int width, int height, 
            boolean autoScale) {
        screenWidth = width;
        screenHeight = height;
        int minSide = 0;
        
        if (screenWidth < screenHeight) {
            minSide = screenWidth;
        } else {
            minSide = screenHeight;
        }
        
        baseUnit = MenuHelper.getHeight(MenuHelper.getFont(0, 0, 20));
        
        if (autoScale) {
            if (Math.min(screenWidth, screenHeight) >= 1000) {
                densityScale = 4;
            } else if (Math.min(screenWidth, screenHeight) > 320) {
                densityScale = 2;
            } else {
                densityScale = 1;
            }
        }
        
        // A zero multiplier would make every scaled size below zero, so it is raised to 1.
        if (densityScale == 0) {
            densityScale = 1;
        }
        
        // On a screen below density 2 with a side of at least largeScreenThreshold, the large
        // ScreenProfile pair becomes active and minSide switches to the height even when that is
        // the longer side: 720 x 1280 passes 1280 to applyReferenceSize instead of 720.
        if (PlatformInfo.density < 2.0F) {
            if (screenWidth >= largeScreenThreshold 
                    || screenHeight >= largeScreenThreshold) {
                ScreenProfile.primaryActive = ScreenProfile.primaryLarge;
                ScreenProfile.secondaryActive = ScreenProfile.secondaryLarge;
                minSide = screenHeight;
            }
        }
        
        // This method sets isSmallScreen only to true and never resets it, so it stays true after
        // a later, wider size.
        if (screenWidth < 210) {
            isSmallScreen = true;
            bottomOffset = 9 * densityScale;
            headerHeight = 14 * densityScale;
        } else {
            bottomOffset = 13 * densityScale;
            headerHeight = 16 * densityScale;
        }
        
        headerHeight = 0;
        spacingTiny = 3 * densityScale;
        borderWidth = 1 * densityScale;
        lineHeight = 18 * densityScale;
        buttonHeight = 33 * densityScale;
        toolbarHeight = 40 * densityScale;
        panelHeight = 60 * densityScale;
        spacingLarge = 20 * densityScale;
        spacingMedium = 8 * densityScale;
        spacingSmall = 5 * densityScale;
        screenHeight = height;
        spacingMedium = 8 * densityScale;
        contentWidth = baseUnit + borderWidth * 2;
        contentLeft = (contentWidth 
            - MenuHelper.getHeight(MenuHelper.getDefaultFont())) / 2;
        // Runs after screenHeight is stored so availableHeight uses the new height; it replaces
        // the bottomOffset chosen above with the toolbar height or 0.
        updateBottomOffset();
        MenuHelper.paddingX = 9 * densityScale;
        MenuHelper.paddingY = 9 * densityScale;
        // Called last, with the shorter side or, for large low-density screens, the height.
        ScreenProfile.applyReferenceSize(minSide);
    }
    
    /**
     * Maps "i" to 2, "u" to 4 and "strong" to 1; any other text gives 0, and a null style throws
     * NullPointerException.
     */
    public static int parseFontStyle(String style) {
        int result = 0;
        
        if (style.equals("i")) {
            result = 2;
        } else if (style.equals("u")) {
            result = 4;
        } else if (style.equals("strong")) {
            result = 1;
        }
        
        return result;
    }
    
    /**
     * cycleSizeMode(0) yields 8, 0 or 16 for fontSizeMode 0, 1 or 2. The font size and both
     * content measurements are updated only when that result differs from MenuHelper.fontSize, so
     * repeated calls with an unchanged mode do no measuring.
     */
    public static void refreshContentMetrics() {
        int size = cycleSizeMode(0);
        if (size != MenuHelper.fontSize) {
            MenuHelper.fontSize = size;
            contentLeft = (contentWidth 
                - MenuHelper.getHeight(MenuHelper.getDefaultFont())) / 2;
            contentRightEdge = MenuHelper.getHeight(MenuHelper.getDefaultFont());
        }
    }
    
    /**
     * Returns 0 for "small", 2 for "big" and 1 for anything else; a null size throws
     * NullPointerException.
     */
    public static int parseFontSize(String size) {
        int result = 1;
        
        if (size.equals("small")) {
            result = 0;
        } else if (size.equals("big")) {
            result = 2;
        }
        
        return result;
    }
    
    public static String getCellId() {
        return PlatformInfo.getCellId();
    }
    
    public static String getLac() {
        return PlatformInfo.getLac();
    }
    
    public static String getImei() {
        return PlatformInfo.imei;
    }
    
    public static String getImsi() {
        return PlatformInfo.imsi;
    }
    
    /**
     * The sides come from screenWidth and displayHeight, and either side reaching a tier's bound
     * selects that tier: 720 x 1280 gives image_xl because 720 >= 640, while 480 x 800 gives
     * image_l. Below every bound, imagePath keeps its current value.
     */
    public static void selectImageDirectory() {
        int shortSide = 0;
        if (screenWidth < displayHeight) {
            shortSide = screenWidth;
        } else {
            shortSide = displayHeight;
        }
        
        int longSide = 0;
        if (screenWidth > displayHeight) {
            longSide = screenWidth;
        } else {
            longSide = displayHeight;
        }
        
        if (shortSide >= 1080 || longSide >= 1920) {
            imagePath = "res/image/image_xxl/";
        } else if (shortSide >= 640 || longSide >= 960) {
            imagePath = "res/image/image_xl/";
        } else if (shortSide >= 480 || longSide >= 640) {
            imagePath = "res/image/image_l/";
        } else if (shortSide >= 320 || longSide >= 480) {
            imagePath = "res/image/image_m/";
        } else if (shortSide >= 240 || longSide >= 320) {
            imagePath = "res/image/image_s/";
        }
        
        // Opened only to test whether the chosen folder holds logo.png; if it does not, the plain
        // res/image/ folder is used.
        InputStream stream = AppContextHelper.openResourceStream(
            imagePath + "logo.png", true);
        if (stream == null) {
            imagePath = "res/image/";
        } else {
            try {
                stream.close();
            } catch (IOException e) {
                // A failed close is printed and ignored, and the chosen path stands.
                e.printStackTrace();
            }
        }
        
        AdapterLog.log("MSCCore", "path res image:" + imagePath);
    }
    
    /**
     * Formats as "width*displayHeight", for example "720*1280".
     */
    public static String getScreenSizeText() {
        return screenWidth + "*" + displayHeight;
    }
    
    public static String getMacAddress() {
        return PlatformInfo.getMacAddress();
    }
}
