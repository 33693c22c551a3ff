package com.calvolia.adapter.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.calvolia.adapter.bridge.ScanCallback;
import com.calvolia.event.ActionCallback;
import com.calvolia.mscapp.MscMain;

/**
 * Native dialogs opened for scripts. They are built on the main thread; the call returns at once.
 */
public class DialogHelper {

	/**
	 * The scanning browser is not done yet: nothing opens and false is returned.
	 */
	public static boolean showBrowser(ScanCallback listener, String msg, boolean isSend, boolean isFish) {
		return false;
	}

	/**
	 * Shows title with args as the message and one OK button; the callback is called with
	 * Integer 0 when OK is pressed. Returns null.
	 */
	public static Object showDialog(final ActionCallback callback, final String title, final Object args) {
		final Activity activity = MscMain.getActivity();
		if (activity == null) {
			return null;
		}
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder builder = new AlertDialog.Builder(activity);
				builder.setTitle(title);
				if (args != null) {
					builder.setMessage(String.valueOf(args));
				}
				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (callback != null) {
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
