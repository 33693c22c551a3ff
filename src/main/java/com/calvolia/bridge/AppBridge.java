/*
 * Exposes application-level commands and properties to scripts. A static table maps each script
 * name to a numeric id and an argument count, and dispatch switches on that id. Function arguments
 * are read from the script stack at base + 2 onward, property setters read stack[base], and
 * results are written back to stack[base]. Most work is handed to MscBridge.processor, either as a
 * command carrying the host or an argument object, or as a source lookup whose return value
 * becomes the result. The constructor registers sibling objects in the same shared table, and a
 * per-instance failure counter links usePfx and modifyPIN to the certificate cleanup in
 * handlePfxFailure.
 */
package com.calvolia.bridge;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;

import com.script.engine.runtime.ScriptArray;
import com.calvolia.adapter.AppContextHelper;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.AdapterLog;
import com.calvolia.adapter.io.FileUtil;
import com.calvolia.adapter.ui.MenuHelper;
import com.calvolia.app.ResourceManager;
import com.calvolia.core.AppInfo;
import com.calvolia.binary.AppContext;
import com.calvolia.binary.ControlType;
import com.calvolia.binary.PageView;
import com.calvolia.binary.CustomDialogStyle;
import com.calvolia.binary.LoadingConfig;
import com.calvolia.binary.FontConfig;
import com.calvolia.binary.DateTimeConfig;
import com.calvolia.binary.LayoutRefresher;
import com.calvolia.binary.DateFormatValidator;
import com.calvolia.display.DisplayConfig;
import com.calvolia.display.LanguageStore;
import com.calvolia.config.AppConstants;
import com.calvolia.mscapp.MscMain;
import com.calvolia.util.ObjectUtil;

/**
 * Ids with no case in dispatch fall through to the parent, and the static table is built on top of
 * ScriptObject.BASE_COMMANDS, so this class only adds entries to the base set.
 */
public class AppBridge extends ScriptObject {

    // Script name, command id and argument count; -1 marks a property.
    public static final com.script.engine.runtime.ScriptObject COMMANDS;
    /**
     * Shared by all instances and replaced on every constructor call. getUploader and
     * getDownloader therefore return whichever objects the most recent AppBridge created, or null
     * before any instance exists.
     */
    private static Uploader uploader;
    private static Downloader downloader;
    /**
     * Like the two fields above, this is overwritten by every constructor call.
     */
    private static StyleSheet styleSheet;
    /**
     * Passed as the first element of every processor source 39 lookup (appver, appname and the
     * other info properties) and of the direction setter. The appid property returns it unchanged.
     */
    public String appId = null;
    /**
     * Counts consecutive non-zero results from usePfx and modifyPIN together, whatever certificate
     * path each call used. Failures on different files add up, and the sixth failure removes the
     * file named in that sixth call.
     */
    public int retryCount = 0;
    /**
     * Read by the arguments property, replaced outright by its setter and extended by appendAll.
     * It starts as an empty array rather than null.
     */
    private ScriptArray args = new ScriptArray();
    /**
     * Handed to the processor for commands such as quit, gohome, relogin, gologin, logout,
     * endUploadLocation and updateAllStyle. This class never reads its contents.
     */
    private Object host = null;

    public AppBridge(Object host, String appId) {
        super(COMMANDS);

        // COMMANDS is static, so these puts change the table every instance shares. The newest
        // AppBridge becomes 'application' for all scripts, and fresh downloader, uploader and
        // styleSheet objects replace any registered earlier.
        COMMANDS.put("application", this);
        COMMANDS.put("downloader", AppBridge.downloader = new Downloader());
        COMMANDS.put("fso", new DeviceModule());
        COMMANDS.put("uploader", AppBridge.uploader = new Uploader());
        COMMANDS.put("styleSheet", styleSheet = new StyleSheet());
        // The DataBase entry wraps a class rather than an instance. The next three keys map to
        // objects returned by getInstance, so repeated construction re-registers those same
        // objects.
        COMMANDS.put("DataBase", new com.script.engine.runtime.NativeClass(com.calvolia.adapter.bridge.DatabaseHandler.class, 550000));
        COMMANDS.put("wifi", com.calvolia.adapter.bridge.DbBridge.getInstance());
        COMMANDS.put("gallery", com.calvolia.adapter.bridge.ImageHandler.getInstance());
        COMMANDS.put("analytics", com.calvolia.adapter.bridge.PrefsHandler.getInstance());

        // host and appId are assigned only after registration, so the object already published as
        // 'application' has null for both until these two lines run.
        this.host = host;
        this.appId = appId;
    }

    // After six failed attempts in a row the certificate file and its stored entry are removed.
    private boolean handlePfxFailure(int result, String path) {
        if (result != 0) {
            ++this.retryCount;
            // Cleanup fires on the sixth consecutive non-zero result, and again on each later one
            // while it fails; any zero result in between resets the count.
            if (this.retryCount >= 6) {
                // Cleanup runs only on this branch. If it throws, the reset and the true return
                // are both skipped, so the counter stays at six or more and the next failure tries
                // the cleanup again.
                try {
                    FileUtil.delete(path);
                    // The entry directory comes from processor source 51. Relative certificate
                    // paths in dispatch are instead prefixed with the directory from source 49.
                    String dir = (String) MscBridge.processor.processSrc((byte) 51, null, null, this, null);
                    // For "/dir/cert.pfx" the entry
                    // key is "cert"; for "my.cert.pfx" it is "my.cert", as getPfxProperty reads it;
                    // with no dot the whole file name is the key.
                    String fileName = path.substring(path.lastIndexOf('/') + 1);
                    FileHelper.deleteEntry(dir, fileName.substring(0, fileName.lastIndexOf('.') == -1 ? fileName.length() : fileName.lastIndexOf('.')));
                    this.retryCount = 0;
                    // Callers turn a true return into result code 4, which replaces the code the
                    // processor returned.
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            this.retryCount = 0;
        }

        return false;
    }


    /**
     * Returns the uploader created by the most recent constructor, not one tied to any particular
     * AppBridge.
     */
    public static Uploader getUploader() {
        return AppBridge.uploader;
    }

    public static Downloader getDownloader() {
        return AppBridge.downloader;
    }

    /**
     * Starts an activity by explicit class name inside this app's own package. It passes the
     * current LanguageStore strings under fixed extra keys, reading them at call time, so any
     * language change made before the call is reflected.
     */
    private void startFirewallActivity() {
        try {
            Context context = AppContextHelper.appContext;
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), "com.jingzhaokeji.firewall.activity.MainActivity");
            intent.putExtra("wait", LanguageStore.waitText);
            intent.putExtra("readingapp", LanguageStore.readingAppText);
            intent.putExtra("running", LanguageStore.runningText);
            intent.putExtra("applyrules", LanguageStore.applyRulesText);
            intent.putExtra("applyrulessuccess", LanguageStore.applyRulesSuccessText);
            intent.putExtra("deleterules", LanguageStore.deleteRulesText);
            intent.putExtra("deleterulesuccess", LanguageStore.deleteRulesSuccessText);
            intent.putExtra("toast_bin_installed", LanguageStore.binInstalledText);
            intent.putExtra("systemerror", LanguageStore.systemErrorText);
            intent.putExtra("error", LanguageStore.errorText);
            intent.putExtra("needroot", LanguageStore.needRootText);
            intent.putExtra("configfileerror", LanguageStore.configFileErrorText);
            intent.putExtra("firewall", LanguageStore.firewallText);
            intent.putExtra("trafficranking", LanguageStore.trafficRankingText);
            intent.putExtra("maintips", LanguageStore.mainTipsText);
            context.startActivity(intent);
        } catch (Throwable e) {
            // Any Throwable is printed and swallowed, so showFirewallConfig always returns to the
            // script without an error.
            e.printStackTrace();
        }

    }

    /**
     * Clears the failure counter shared by usePfx and modifyPIN, so the next certificate attempt
     * starts a fresh run toward the sixth-failure cleanup.
     */
    protected void resetCount() {
        this.retryCount = 0;
    }

    /**
     * The result slot is always stack[base]. Function arguments start at base + 2, and each setter
     * id, one above its property's id in COMMANDS, takes its value from stack[base].
     */
    @Override
    public void dispatch(int commandId, ScriptArray stack, int base, int argCount) {
        String argument;
        String secondParam;
        String thirdParam;
        Object valuesObject;
        switch (commandId) {
            case 20001:
                // Only the quit and quitapp id sets stack.finished after the processor command;
                // gohome and the other navigation ids leave it alone.
                MscBridge.processor.processCmd(null, (byte) 23, this.host);
                stack.finished = true;
                break;
            case 20002:
                MscBridge.processor.processCmd(null, (byte) 24, this.host);
                break;
            case 20005:
                MscBridge.processor.processCmd(null, (byte) 17, this.host);
                break;
            case 20006:
                stack.set(base, AppConstants.currentUrl);
                break;
            case 20007:
                // The setter writes nextUrl, not currentUrl, and then calls refresh(true). The url
                // property always reads currentUrl, so its value depends on what refresh has done
                // by the time of the read.
                AppConstants.nextUrl = stack.getString(base);
                AppConstants.refresh(true);
                break;
            case 20008:
                // The window id is the first function argument. The processor's return value is
                // passed back to the script as it is.
                stack.set(base, MscBridge.processor.processSrc((byte) 27, stack.getString(base + 2), null, this.host, null));
                break;
            case 20009:
                stack.set(base, MscBridge.processor.processSrc((byte) 28, null, null, this.host, null));
                break;
            case 20010:
                MscBridge.processor.processCmd(null, (byte) 25, this.host);
                break;
            case 20015:
                // Unlike playSound and playVideo, this first argument always goes through
                // toAbsolutePath, even when it already begins with the storage root.
                Object[] request = new String[]{FileHelper.toAbsolutePath(stack.getString(base + 2)), stack.getString(base + 3)};
                MscBridge.processor.processCmd(null, (byte) 41, request);
                break;
            case 20016:
                MscBridge.processor.processCmd(null, (byte) 44, null);
                break;
            case 20017:
                MscBridge.processor.processCmd(null, (byte) 45, null);
                break;
            case 20019:
                MscBridge.processor.processCmd(null, (byte) 46, null);
                break;
            case 20020:
                stack.set(base, FileHelper.listPfx());
                break;
            case 20021:
                String pfxPath = stack.getString(base + 2);
                String pfxPin = stack.getString(base + 3);
                secondParam = stack.getString(base + 4);
                // A path that does not start with DisplayConfig.pathSuffix is treated as relative
                // and prefixed with the directory from processor source 49; for example,
                // 'cert.pfx' becomes that directory followed by 'cert.pfx'. usePfx and modifyPIN
                // apply the same rule.
                if (!ObjectUtil.startsWith(pfxPath, DisplayConfig.pathSuffix)) {
                    pfxPath = (String) MscBridge.processor.processSrc((byte) 49, null, null, this, null) + pfxPath;
                }

                Object property;
                if (!ObjectUtil.isEmpty(secondParam)) {
                    if ("Alias".equals(secondParam)) {
                        // The Alias lookup opens the certificate with the same command 66 that
                        // usePfx uses, but its result bypasses handlePfxFailure, so failures here
                        // never count toward cleanup. On success the alias is read from the stored
                        // entry keyed by the file name without its extension.
                        if (MscBridge.processor.processCmd(null, (byte) 66, new Object[]{pfxPath, pfxPin}) == 0) {
                            thirdParam = (String) MscBridge.processor.processSrc((byte) 51, null, null, this, null);
                            String aliasName = pfxPath.substring(pfxPath.lastIndexOf('/') + 1);
                            property = FileHelper.readEntry(thirdParam, aliasName.substring(0, aliasName.lastIndexOf('.') == -1 ? aliasName.length() : aliasName.lastIndexOf('.')));
                        } else {
                            property = null;
                        }
                    } else {
                        // Any other property name goes through processor source 50. A String reply
                        // gives null; otherwise the first two array elements are passed, together
                        // with the name, to the bridge's getPfxProperty.
                        Object pfxInfo = MscBridge.processor.processSrc((byte) 50, new Object[]{pfxPath, pfxPin}, null, this, null);
                        if (pfxInfo instanceof String) {
                            property = null;
                        } else {
                            property = AppContextHelper.callBridge("getPfxProperty", new Object[]{pfxPath, ((Object[]) pfxInfo)[0], secondParam, ((Object[]) pfxInfo)[1]});
                        }
                    }
                } else {
                    property = null;
                }

                // Empty results become null, so the script gets null for an empty property name, a
                // failed open or an empty value alike.
                stack.set(base, ObjectUtil.isEmpty(property) ? null : property);
                break;
            case 20022:
                argument = stack.getString(base + 2);
                if (!ObjectUtil.startsWith(argument, DisplayConfig.pathSuffix)) {
                    argument = (String) MscBridge.processor.processSrc((byte) 49, null, null, this, null) + argument;
                }

                secondParam = stack.getString(base + 3);
                // Command 66 returns 0 on success. Every other code goes through handlePfxFailure,
                // and if that call removed the certificate the script receives 4 instead of the
                // original code.
                int useResult = MscBridge.processor.processCmd(null, (byte) 66, new Object[]{argument, secondParam});
                if (this.handlePfxFailure(useResult, argument)) {
                    useResult = 4;
                }

                // Only a zero result sets MscBridge.closed and writes the log line.
                if (useResult == 0) {
                    MscBridge.closed = true;
                    AdapterLog.info("use pfxId: " + argument + " OK!");
                }

                // The integer code is returned to the script as a double; for example, code 4
                // becomes 4.0.
                stack.set(base, (double) useResult);
                break;
            case 20023:
                String modifyPath = stack.getString(base + 2);
                String oldPin = stack.getString(base + 3);
                thirdParam = stack.getString(base + 4);
                if (!ObjectUtil.startsWith(modifyPath, DisplayConfig.pathSuffix)) {
                    modifyPath = (String) MscBridge.processor.processSrc((byte) 49, null, null, this, null) + modifyPath;
                }

                // Sends the path, the old PIN and the third argument to command 65. Failures share
                // the same counter as usePfx, so a mix of failures from both commands can reach
                // six.
                int modifyResult = MscBridge.processor.processCmd(null, (byte) 65, new Object[]{modifyPath, oldPin, thirdParam});
                if (this.handlePfxFailure(modifyResult, modifyPath)) {
                    stack.set(base, 4.0D);
                } else {
                    stack.set(base, (double) modifyResult);
                }
                break;
            case 20024:
                stack.set(base, this.args);
                break;
            case 20025:
                // The assigned value replaces the array outright, and later appendAll calls append
                // to this new array.
                this.args = (ScriptArray) stack.get(base);
                break;
            case 20026:
                argument = stack.getString(base + 2);
                MscBridge.processor.processCmd(null, (byte) 71, new Object[]{this.host, argument});
                break;
            case 20027:
                MscBridge.processor.processCmd(null, (byte) 72, this.host);
                break;
            case 20028:
                argument = stack.getString(base + 2);
                MscBridge.processor.processCmd(null, (byte) 77, argument);
                break;
            case 20029:
                argument = stack.getString(base + 2);
                // A path already under PlatformInfo.storageRoot is used as it is; anything else is
                // resolved with toAbsolutePath. playVideo below follows the same rule.
                MscBridge.processor.processCmd(null, (byte) 80, argument.startsWith(PlatformInfo.storageRoot) ? argument : FileHelper.toAbsolutePath(argument));
                break;
            case 20030:
                argument = stack.getString(base + 2);
                MscBridge.processor.processCmd(null, (byte) 81, argument.startsWith(PlatformInfo.storageRoot) ? argument : FileHelper.toAbsolutePath(argument));
                break;
            case 20031:
                MscBridge.processor.processCmd(null, (byte) 89, this.host);
                break;
            case 20032:
                argument = stack.getString(base + 2);
                // A new ScriptLibrary is created and loaded on every call, so loading the same
                // name twice yields two separate objects.
                ScriptLibrary library = new ScriptLibrary();
                library.load(argument);
                stack.set(base, library);
                break;
            case 20033:
                stack.set(base, this.appId);
                break;
            case 20034:
                // Each info property is a processor source 39 lookup with the app id and a fixed
                // key, here 'appver'. The cases below differ only in that key.
                stack.set(base, MscBridge.processor.processSrc((byte) 39, new String[]{this.appId, "appver"}, null, this, null));
                break;
            case 20035:
                stack.set(base, MscBridge.processor.processSrc((byte) 39, new String[]{this.appId, "appstate"}, null, this, null));
                break;
            case 20036:
                stack.set(base, MscBridge.processor.processSrc((byte) 39, new String[]{this.appId, "customername"}, null, this, null));
                break;
            case 20037:
                stack.set(base, MscBridge.processor.processSrc((byte) 39, new String[]{this.appId, "partnerid"}, null, this, null));
                break;
            case 20038:
                stack.set(base, MscBridge.processor.processSrc((byte) 39, new String[]{this.appId, "partnername"}, null, this, null));
                break;
            case 20039:
                stack.set(base, MscBridge.processor.processSrc((byte) 39, new String[]{this.appId, "defaulturl"}, null, this, null));
                break;
            case 20040:
                stack.set(base, MscBridge.processor.processSrc((byte) 39, new String[]{this.appId, "defaultapn"}, null, this, null));
                break;
            // Id 20041 is accepted and does nothing, not even writing a result.
            case 20041:
                break;
            case 20042:
                // resignTime always yields null, and compressVideo at 20046 likewise only returns
                // null.
                stack.set(base, null);
                break;
            case 20043:
                stack.set(base, MscBridge.processor.processSrc((byte) 39, new String[]{this.appId, "appname"}, null, this, null));
                break;
            case 20045:
                MscBridge.processor.processCmd(null, (byte) 98, this.host);
                break;
            case 20046:
                stack.set(base, null);
                break;
            case 20047:
                this.startFirewallActivity();
                break;
            case 20048:
                stack.set(base, MscBridge.processor.processSrc((byte) 39, new String[]{this.appId, "direction"}, null, this, null));
                break;
            case 20049:
            	// One above the direction id, this setter passes the app id and the new value to
            	// processor source 87, then runs command 29 on the current page.
            	String styleValue = stack.getString(base);
            	Object param[] = new String[]{this.appId, styleValue};
                MscBridge.processor.processSrc((byte) 87, param, null, this, null);
                MscBridge.processor.processCmd(null, (byte) 29, AppContext.getCurrentPage());
                break;
            case 20050:
            // compress and imageTransform share this path. Source, second argument, width, height
            // and quality reach compressImage only when width is numeric with no '.', width is
            // above 1, the quality text has no '.', and width and height are both at most 2048.
            // Otherwise the script gets -1.
            case 20051:
                String source = stack.getString(base + 2);
                secondParam = stack.getString(base + 3);
                String widthText = stack.getString(base + 4);
                String heightText = stack.getString(base + 5);
                String qualityText = stack.getString(base + 6);
                int width = ObjectUtil.parseInt(widthText, -1);
                int height = ObjectUtil.parseInt(heightText, -1);
                boolean widthIsNumber = ObjectUtil.isNumber(widthText);
                int quality = ObjectUtil.parseInt(qualityText, -1);
                // For example, width '800', height '600' and quality '80' call compressImage,
                // while width '1' or '3000' returns -1. Height is checked only against the upper
                // bound.
                stack.set(base, width > 1 && !widthText.contains(".") && widthIsNumber && !qualityText.contains(".") && width <= 2048 && height <= 2048 ? AppContext.compressImage(source, secondParam, width, height, quality) : -1);
                break;
            case 20052:
                MscBridge.processor.processCmd(null, (byte) 104, null);
                break;
            case 20053:
                // With no app config, nothing is written to stack[base].
                if (ResourceManager.appConfig != null) {
                    stack.set(base, ResourceManager.appConfig.getWordBreak());
                }
                break;
            case 20054:
                String wordBreak = stack.getString(base);
                if (ResourceManager.appConfig != null) {
                    ResourceManager.appConfig.setWordBreak(wordBreak);
                }

                // The new word-break value is applied immediately only when the current page is a
                // PageView, by refreshing that page's layout.
                if (AppContext.getCurrentPage() instanceof PageView) {
                    LayoutRefresher.refresh((PageView) AppContext.getCurrentPage());
                }
                break;
            case 20055:
                AppContextHelper.resetApn();
                break;
            case 20056:
                String paramName = stack.getString(base + 2);
                if (ObjectUtil.isEmpty(paramName)) {
                    // An empty name falls back to 'param', so getThirdAppArgument with an empty
                    // argument reads that default intent parameter.
                    paramName = "param";
                }

                stack.set(base, MscMain.getInstance(MscMain.getActivity()).getIntentParam(paramName));
                break;
            case 20058:
                String[] parts = new String[]{stack.getString(base + 2), stack.getString(base + 3), stack.getString(base + 4), stack.getString(base + 5)};
                // Each of the four arguments is a 'section:value' string; for example, 'body:xyz'
                // sets the body style to 'xyz'. Argument order does not matter, and strings with
                // no known prefix are ignored.
                String headPrefix = "head" + ":";
                String fontPrefix = "font" + ":";
                String bodyPrefix = "body" + ":";
                String footPrefix = "foot" + ":";

                for (int i = 0; i < parts.length; ++i) {
                    String part = parts[i];
                    if (ObjectUtil.startsWith(part, headPrefix)) {
                        CustomDialogStyle.setHead(part.substring(headPrefix.length()));
                    } else if (ObjectUtil.startsWith(part, fontPrefix)) {
                        CustomDialogStyle.setFont(part.substring(fontPrefix.length()));
                    } else if (ObjectUtil.startsWith(part, bodyPrefix)) {
                        CustomDialogStyle.setBody(part.substring(bodyPrefix.length()));
                    } else if (ObjectUtil.startsWith(part, footPrefix)) {
                        CustomDialogStyle.setFoot(part.substring(footPrefix.length()));
                    }
                }

                // apply runs even when no argument matched, applying whatever the four sections
                // already hold.
                CustomDialogStyle.apply();
                break;
            case 20059:
                stack.set(base, DateTimeConfig.dateFormat);
                break;
            case 20060:
                String dateFormat = stack.getString(base);
                // An invalid format is ignored and nothing is written. A valid one is set in
                // memory and saved under 'DATE_FORMAT_' plus the app key.
                if (DateFormatValidator.isValid(dateFormat)) {
                    DateTimeConfig.dateFormat = dateFormat;
                    // ensureLoaded must run before appConfig.appKey is read, because appConfig can
                    // be null here, as the wordbreak cases check.
                    ResourceManager.ensureLoaded();
                    AppContextHelper.putPrefString("DATE_FORMAT_" + ResourceManager.appConfig.appKey, dateFormat);
                }
                break;
            case 20061:
                stack.set(base, LoadingConfig.loadingHref);
                break;
            case 20062:
                argument = stack.getString(base);
                // Only non-empty values ending in ".xml" are kept, resolved against the page on
                // screen, and saved under AppInfo.loadingPageKey + "_" + app key.
                if (!ObjectUtil.isEmpty(argument) && argument.endsWith(".xml")) {
                    argument = ObjectUtil.resolvePath(AppConstants.currentUrl, argument);
                    LoadingConfig.loadingHref = argument;
                    ResourceManager.ensureLoaded();
                    AppContextHelper.putPrefString(AppInfo.loadingPageKey + "_" + ResourceManager.appConfig.appKey, argument);
                }
                break;
            case 20063:
                String runTarget = stack.getString(base + 2);
                if (!ObjectUtil.isEmpty(runTarget)) {
                    String[] keys;
                    // An argCount above 1 selects the key/value form. If either array is not a
                    // ScriptArray, nothing runs at all; there is no fallback to the target-only
                    // form.
                    if (argCount > 1) {
                        // Optional key and value arrays are passed along with the target.
                        Object keysObject = stack.get(base + 3);
                        valuesObject = stack.get(base + 4);
                        if (keysObject instanceof ScriptArray && valuesObject instanceof ScriptArray) {
                            ScriptArray keyList = (ScriptArray) keysObject;
                            ScriptArray valueList = (ScriptArray) valuesObject;
                            // Both arrays are sized from the key count.
                            keys = new String[keyList.size()];
                            String[] values = new String[keys.length];
                            keyList.copyTo(keys);
                            valueList.copyTo(values);
                            MscBridge.processor.processSrc((byte) 88, new Object[]{runTarget, keys, values}, null, this, null);
                        }
                    } else {
                        MscBridge.processor.processSrc((byte) 88, new Object[]{runTarget}, null, this, null);
                    }
                }
                break;
            case 20064:
                stack.set(base, DisplayConfig.fontFamily);
                break;
            case 20065:
                String fontName = stack.getString(base);
                // The font must be non-empty and listed in ResourceManager.availableFonts. Its
                // file path comes from LanguageStore.fontPaths.
                if (!ObjectUtil.isEmpty(fontName) && ResourceManager.availableFonts != null && ResourceManager.availableFonts.contains(fontName)) {
                    String fontPath = (String) LanguageStore.fontPaths.get(fontName);
                    Object typeface;
                    // Typefaces are cached by name in MenuHelper.typefaces, so createTypeface runs
                    // only on the first request for each name.
                    if (!MenuHelper.typefaces.containsKey(fontName)) {
                        typeface = MenuHelper.createTypeface(fontPath);
                        MenuHelper.typefaces.put(fontName, typeface);
                    } else {
                        typeface = MenuHelper.typefaces.get(fontName);
                    }

                    // setDefaultTypeface receives the result even when it is null, because it runs
                    // before the null check below.
                    MenuHelper.setDefaultTypeface((Typeface) typeface);
                    // A failed load leaves fontFamily and FontConfig.typeface unchanged, so the
                    // title and buttons below keep the previous typeface and font_family keeps
                    // reporting the previous name.
                    if (typeface != null) {
                    	DisplayConfig.fontFamily = fontName;
                        FontConfig.typeface = (Typeface) typeface;
                    }

                    // The title and the left and right buttons of both the primary and the
                    // secondary control get FontConfig.typeface. Each step skips any part that is
                    // null.
                    ControlType primary = AppContext.getFrame().primaryControl;
                    if (primary != null && primary.title != null) {
                        MenuHelper.applyTypeface(FontConfig.typeface, primary.title.textView);
                    }

                    if (primary != null && primary.buttons != null) {
                        if (primary.buttons.leftButton != null) {
                            MenuHelper.applyTypeface(FontConfig.typeface, primary.buttons.leftButton.textView);
                        }

                        if (primary.buttons.rightButton != null) {
                            MenuHelper.applyTypeface(FontConfig.typeface, primary.buttons.rightButton.textView);
                        }
                    }

                    ControlType secondary = AppContext.getFrame().secondaryControl;
                    if (secondary != null && secondary.title != null) {
                        MenuHelper.applyTypeface(FontConfig.typeface, secondary.title.textView);
                    }

                    if (secondary != null && secondary.buttons != null) {
                        if (secondary.buttons.leftButton != null) {
                            MenuHelper.applyTypeface(FontConfig.typeface, secondary.buttons.leftButton.textView);
                        }

                        if (secondary.buttons.rightButton != null) {
                            MenuHelper.applyTypeface(FontConfig.typeface, secondary.buttons.rightButton.textView);
                        }
                    }

                    // The name is saved under 'FONT_' plus the app key whether or not the typeface
                    // loaded.
                    ResourceManager.ensureLoaded();
                    AppContextHelper.putPrefString("FONT_" + ResourceManager.appConfig.appKey, fontName);
                }
                break;
            default:
                // Ids not listed in this switch, including base commands inherited through
                // ScriptObject.BASE_COMMANDS, are handled by the parent.
                super.dispatch(commandId, stack, base, argCount);
        }

    }

    /**
     * Appends each string at index size(), so repeated calls accumulate and args is never cleared
     * here.
     */
    protected void appendAll(String[] args) {
        for (int i = 0; i < args.length; i++) {
            this.args.set(this.args.size(), args[i]);
        }
    }

    @Override
    public String toString() {
        // Scripts that turn the application object into a string get this fixed text.
        return "[object Application]";
    }

    static {
        // Built once when the class loads. Some ids are shared by two names: quitapp and quit both
        // use 20001, and compress and imageTransform both use 20050 and 20051. restart is marked
        // -1 like a property, yet its case runs command 104 and writes no result.
        COMMANDS = (new com.script.engine.runtime.ScriptObject(ScriptObject.BASE_COMMANDS)).defineFunction("run", 20063, 3).defineFunction("quitapp", 20001, 0).defineFunction("quit", 20001, 0).defineFunction("gohome", 20002, 0).defineFunction("relogin", 20005, 0).defineFunction("gologin", 20010, 0).defineFunction("logout", 20031, 0).defineFunction("findWindowById", 20008, 1).defineFunction("getActiveWindow", 20009, 0).defineFunction("platformRequest", 20015, 2).defineFunction("showMessageCenter", 20016, 0).defineFunction("showSystemConfig", 20017, 0).defineFunction("showUIConfig", 20019, 0).defineFunction("url", 20006, -1).defineFunction("listPfx", 20020, 0).defineFunction("getPfxProperty", 20021, 3).defineFunction("usePfx", 20022, 2).defineFunction("modifyPIN", 20023, 3).defineFunction("arguments", 20024, -1).defineFunction("startUploadLocation", 20026, 1).defineFunction("endUploadLocation", 20027, 1).defineFunction("playMultimedia", 20028, 1).defineFunction("playSound", 20029, 1).defineFunction("playVideo", 20030, 1).defineFunction("compress", 20050, 5).defineFunction("imageTransform", 20051, 5).defineFunction("loadLib", 20032, 1).defineFunction("appid", 20033, -1).defineFunction("appname", 20043, -1).defineFunction("appver", 20034, -1).defineFunction("appstate", 20035, -1).defineFunction("customername", 20036, -1).defineFunction("partnerid", 20037, -1).defineFunction("partnername", 20038, -1).defineFunction("defaulturl", 20039, -1).defineFunction("defaultapn", 20040, -1).defineFunction("resignTime", 20042, -1).defineFunction("updateAllStyle", 20045, 0).defineFunction("compressVideo", 20046, 2).defineFunction("showFirewallConfig", 20047, 0).defineFunction("direction", 20048, -1).defineFunction("restart", 20052, -1).defineFunction("wordbreak", 20053, -1).defineFunction("setAPN", 20055, 0).defineFunction("getThirdAppArgument", 20056, 1).defineFunction("setCustomDialog", 20058, 0).defineFunction("dtformat", 20059, -1).defineFunction("loadinghref", 20061, -1).defineFunction("font_family", 20064, -1);
    }
}
