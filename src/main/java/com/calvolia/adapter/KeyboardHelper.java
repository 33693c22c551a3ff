/*
 * Shows or hides the soft keyboard through InputMethodManager. show works from any view's context,
 * while hide uses the activity from MscMain.getActivity and does nothing without one.
 */
package com.calvolia.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.IBinder;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.calvolia.mscapp.MscMain;

/**
 * Soft keyboard control.
 */
public class KeyboardHelper {

	/** Shows the soft keyboard for the view, which has the focus. */
	public static void show(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * Hides the soft keyboard of the main activity's window, if it shows.
	 */
	public static void hide() {
		Activity activity = MscMain.getActivity();
		if (activity == null) {
			return;
		}
		View focus = activity.getCurrentFocus();
		// With no focused view, the decor view's token is used, which still identifies the
		// activity's window.
		IBinder token = focus != null ? focus.getWindowToken()
				: activity.getWindow().getDecorView().getWindowToken();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// A window that is not attached yet gives a null token, and then nothing is hidden.
		if (imm != null && token != null) {
			imm.hideSoftInputFromWindow(token, 0);
		}
	}
}
