/*
 * Each method first checks MscMain.getActivity, then posts a Runnable that builds and shows an
 * AlertDialog on that activity's UI thread. The caller, on any thread, gets its return value
 * before the dialog appears, and learns the user's choice only through the listener or callback it
 * passed.
 */
package com.calvolia.adapter.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.calvolia.adapter.AppContextHelper;
import com.calvolia.adapter.bridge.ScanCallback;
import com.calvolia.display.LanguageStore;
import com.calvolia.event.ActionCallback;
import com.calvolia.mscapp.MscMain;

/**
 * Native dialogs opened for scripts. They are built on the main thread; the call returns at once.
 */
public class DialogHelper {

	/**
	 * Shows the address msg in a dialog, with a warning above it when isFish marks it as a phishing
	 * site. Open shows the page in HttpWebView (AppContextHelper.openHttpWebView); with isSend the
	 * listener is then told msg, and Cancel tells it null. False when no activity is on screen.
	 */
	public static boolean showBrowser(final ScanCallback listener, final String msg, final boolean isSend, final boolean isFish) {
		// Read once and captured, so the dialog is built on this activity even if another one
		// takes the screen before the Runnable runs.
		final Activity activity = MscMain.getActivity();
		if (activity == null) {
			return false;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				// For a phishing site the message is the warning text, a newline, then the
				// address.
				builder.setMessage(isFish ? LanguageStore.phishingText + "\n" + msg : msg);
				builder.setPositiveButton(LanguageStore.openText, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// The page opens whether or not isSend is set; only the listener call
						// depends on it.
						AppContextHelper.openHttpWebView(msg);
						if (isSend) {
							listener.onResult(msg);
						}
					}
				});
				// Back or a touch outside the dialog dismisses it without calling either button
				// listener.
				builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (isSend) {
							listener.onResult(null);
						}
					}
				});
				builder.show();
			}
		});
		// True only means the dialog was posted, not that it was shown or answered.
		return true;
	}

	/**
	 * Shows title with args as the message and one OK button; the callback is called with
	 * Integer 0 when OK is pressed. Returns null.
	 */
	public static Object showDialog(final ActionCallback callback, final String title, final Object args) {
		final Activity activity = MscMain.getActivity();
		if (activity == null) {
			// A missing activity and a posted dialog both return null, so the caller can't tell
			// them apart.
			return null;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(title);
				// With null args the dialog shows only its title; any other object is shown
				// through String.valueOf.
				if (args != null) {
					builder.setMessage(String.valueOf(args));
				}
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (callback != null) {
							// Back or a touch outside the dialog closes it without calling the
							// callback.
							callback.call(Integer.valueOf(0));
						}
					}
				});
				builder.show();
			}
		});
		return null;
	}
}
