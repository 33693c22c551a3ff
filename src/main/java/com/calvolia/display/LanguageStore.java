package com.calvolia.display;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The runtime's own UI texts, the languages an app may switch to, and the font files found at
 * start-up.
 */
public class LanguageStore {

	/** Font family name to the path of its font file, filled by MscMain.loadFonts. */
	public static Map fontPaths = new HashMap();

	/** Language code to its display name; the codes setLanguage accepts. */
	public static Map languageMap = new HashMap();

	static {
		languageMap.put("en", "English");
		languageMap.put("zh", "中文");
	}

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
	public static String leftButtonText = "Record";
	public static String attachText = "Attachments";
	public static String titleText = "Attachments: ";
	public static String hintText = "No attachment";
	public static String openText = "Open";
	public static String downloadText = "Download";
	public static String saveText = "Save";
	public static String shareText = "Share";

	/**
	 * The language codes, sorted.
	 */
	public static List listLanguages() {
		List codes = new ArrayList(languageMap.keySet());
		Collections.sort(codes);
		return codes;
	}

	/**
	 * Loads the text table of a language. A later phase reads the tables; for now the texts above
	 * stay as they are.
	 */
	public static void load(String language) {
	}
}
