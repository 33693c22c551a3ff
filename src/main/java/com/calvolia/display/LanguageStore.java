/*
 * Holds the runtime's UI texts as public static String fields with English defaults, and replaces
 * them at run time from a language file. loadLanguages scans the running app's res/languages/
 * folder and maps each code to its file. listLanguages reports those codes sorted. load(code)
 * reads one file and copies each entry onto the field of the same name by reflection.
 * loadLanguages must run before load, because load only opens files already found in languageMap.
 */
package com.calvolia.display;

import com.calvolia.adapter.AdapterLog;
import com.calvolia.adapter.AppContextHelper;
import com.calvolia.app.AppConfig;
import com.calvolia.app.ResourceManager;
import com.calvolia.core.AppInfo;
import com.calvolia.util.StreamUtil;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * The runtime's own UI texts, the languages an app may switch to, and the font files found at
 * start-up.
 */
public class LanguageStore {

	/** Font family name to the path of its font file, filled by MscMain.loadFonts. */
	public static Map fontPaths = new HashMap();

	/**
	 * Language code to its file, the codes setLanguage accepts: the app's
	 * res/languages/<code>.properties, filled by loadLanguages.
	 */
	public static Map languageMap = new HashMap();

	/**
	 * Each public String field below can be replaced by load when the language file has a key
	 * equal to the field's name.
	 */
	public static String storageErrorMessage = "No storage card is available. The application cannot start.";
	public static String okText = "OK";
	/** {0} is the app name. */
	public static String leaveAppWarning = "You have left {0}.";

	// texts handed to the firewall module
	public static String waitText = "Please wait...";
	public static String readingAppText = "Reading applications...";
	public static String runningText = "Running...";
	public static String applyRulesText = "Applying rules...";
	public static String applyRulesSuccessText = "Rules applied.";
	public static String deleteRulesText = "Deleting rules...";
	public static String deleteRulesSuccessText = "Rules deleted.";
	public static String binInstalledText = "Binaries installed.";
	public static String systemErrorText = "System error.";
	public static String errorText = "Error";
	public static String needRootText = "Root access is needed.";
	public static String configFileErrorText = "The configuration file is invalid.";
	public static String firewallText = "Firewall";
	public static String trafficRankingText = "Traffic ranking";
	public static String mainTipsText = "Choose the applications that may use the network.";

	// recorder and attachment texts
	public static String finishRecordText = "Complete";
	public static String cancelRecordText = "Stop";
	public static String elapsedPrefix = "Time ";
	// the left button of the recording bar completes the recording
	public static String leftButtonText = "Complete";
	public static String attachText = "Attachments";
	public static String titleText = "Attachments: ";
	public static String hintText = " (tap for actions)";
	public static String openText = "Open";
	public static String downloadText = "Download";
	public static String saveText = "Save";
	public static String shareText = "Share";

	// camera screens and the browser of a scanned address
	public static String takePhotoText = "Take photo";
	public static String recordText = "Record";
	public static String phishingText = "This address is reported as a phishing site.";

	/**
	 * The language codes, sorted.
	 */
	public static List listLanguages() {
		// The keys are copied so that sorting leaves languageMap untouched; codes sort in String
		// order, so "de", "en" and "fr" come back in that order.
		List codes = new ArrayList(languageMap.keySet());
		Collections.sort(codes);
		return codes;
	}

	/**
	 * Fills languageMap from the language files in res/languages/ of the app being run.
	 */
	public static void loadLanguages() {
		// Cleared first so that codes left from a previously scanned folder do not remain.
		languageMap.clear();
		String dir = ResourceManager.getAppPath(AppInfo.appId) + "res/languages/";
		// Paths starting with "apps/" are listed from the packaged assets, and any other path from
		// the file system; a missing folder gives null, which the loop treats as no languages.
		String[] files = dir.startsWith("apps/") ? AppContextHelper.listAssetsDir(dir) : new File(dir).list();
		for (int i = 0; files != null && i < files.length; i++) {
			if (files[i].endsWith(".properties")) {
				// The suffix is stripped to get the code, so "fr.properties" maps "fr" to dir +
				// "fr.properties".
				languageMap.put(files[i].substring(0, files[i].length() - ".properties".length()), dir + files[i]);
			}
		}
	}

	/**
	 * Loads the text table of a language: each entry of its file sets the text of that name.
	 */
	public static void load(String language) {
		// An unknown code, or a stream that cannot be opened, leaves every text as it was.
		InputStream in = languageMap.containsKey(language) ? AppConfig.instance.openStream((String) languageMap.get(language)) : null;
		if (in == null) {
			return;
		}
		Properties texts = new Properties();
		try {
			// The file is read as UTF-8 through a Reader, so non-Latin texts need no escapes in
			// the file.
			texts.load(new InputStreamReader(in, "UTF-8"));
			// Only keys that match a public field name are used. Other keys are ignored, and a
			// field without a key keeps its current text, which may come from a language loaded
			// earlier.
			for (Field field : LanguageStore.class.getFields()) {
				if (texts.containsKey(field.getName())) {
					field.set(null, texts.getProperty(field.getName()));
				}
			}
		} catch (Exception e) {
			// A failure stops the copy partway; fields set before it keep their new values.
			AdapterLog.logError(e);
		} finally {
			StreamUtil.closeQuietly(in);
		}
	}
}
