/*
 * Builds mail intents and starts them from the application context held by AppContextHelper. Every
 * launch goes through start, which adds FLAG_ACTIVITY_NEW_TASK (needed to start an activity from a
 * context that is not an activity). start logs failures instead of throwing, for example when
 * there is no mail app or no context.
 */
package com.calvolia.adapter.mail;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calvolia.adapter.AdapterLog;
import com.calvolia.adapter.AppContextHelper;

import java.io.File;

/**
 * Hands mail to the device's mail app.
 */
public class MailSender {

	private static void start(Intent intent) {
		try {
			Context context = AppContextHelper.appContext;
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			AdapterLog.logError("MailSender", e);
		}
	}

	/** Opens the mail app's main screen. */
	public static void openMailApp() {
		start(Intent.makeMainSelectorActivity(Intent.ACTION_MAIN, Intent.CATEGORY_APP_EMAIL));
	}

	/**
	 * Opens a new mail to the recipient, with the copy address, subject and text; null fields are
	 * left empty.
	 */
	public static void sendMail(String to, String cc, String subject, String text) {
		// The recipient is URI-encoded into the mailto: URI. A null recipient gives a bare
		// "mailto:", so the mail app asks for one.
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + (to == null ? "" : Uri.encode(to))));
		if (cc != null) {
			intent.putExtra(Intent.EXTRA_CC, new String[] { cc });
		}
		if (subject != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		}
		if (text != null) {
			intent.putExtra(Intent.EXTRA_TEXT, text);
		}
		start(intent);
	}

	/** Opens a new mail to the recipient with the file attached. */
	public static void sendAttachment(MailAttachment attachment, String to) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType(attachment.type == null ? "application/octet-stream" : attachment.type);
		if (to != null) {
			intent.putExtra(Intent.EXTRA_EMAIL, new String[] { to });
		}
		// The file is shared as a file: URI built from the path as given; the path is not resolved
		// against the storage root.
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(attachment.path)));
		start(intent);
	}
}
