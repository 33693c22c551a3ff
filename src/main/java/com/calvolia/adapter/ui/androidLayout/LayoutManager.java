/*
 * Each init builds a new FrameLayout root, moves the one shared PageSwitchLayout into it and sets
 * that root as the Activity's content. getInstance returns null until init has run. Key and
 * keyboard-resize callbacks only act while editingView is set. clear detaches the root, and
 * dispose only asks for a redraw from any thread.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.app.Activity;
import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds the Activity's content view, which carries PageSwitchLayout, and the native view being
 * edited. Keys reach the editing view while there is one. Visibility changes are posted to the
 * main looper, since scripts call them from their own threads.
 */
public class LayoutManager {
	/**
	 * Null until init; every init replaces it.
	 */
	private static LayoutManager instance = null;
	/** The view set as the Activity's content. */
	public View contentView;
	/** The native view taking text input, or null. */
	public View editingView;
	/** The input view opened for an edit field, or null. */
	public View inputView;

	private LayoutManager(Activity activity) {
		FrameLayout root = new FrameLayout(activity);
		PageSwitchLayout pages = PageSwitchLayout.getInstance();
		// PageSwitchLayout is a single shared view, and a view may have only one parent. It is
		// taken out of the root of an earlier init first, because addView would otherwise throw.
		if (pages.getParent() instanceof ViewGroup) {
			((ViewGroup) pages.getParent()).removeView(pages);
		}
		root.addView(pages, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		contentView = root;
		activity.setContentView(root);
	}

	/**
	 * Builds a new content view for the activity and makes it current.
	 */
	public static void init(Activity activity) {
		instance = new LayoutManager(activity);
	}

	public static LayoutManager getInstance() {
		return instance;
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// False when nothing is being edited, so the key stays unhandled here.
		return editingView != null && editingView.onKeyDown(keyCode, event);
	}

	/**
	 * A repeated key-down while the key is held.
	 */
	public boolean onKeyPress(int keyCode, KeyEvent event) {
		// Repeats go through the same onKeyDown as the first press.
		return editingView != null && editingView.onKeyDown(keyCode, event);
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return editingView != null && editingView.onKeyUp(keyCode, event);
	}

	/**
	 * The visible frame changed (a soft keyboard came or went) while a view is edited: the edited
	 * view asks its parents to scroll it into the visible part.
	 */
	public void onVisibleFrameChanged(Rect frame, int oldHeight, int newHeight) {
		// Only a shrinking height triggers the scroll, for example 800 to 500 pixels when a
		// keyboard opens. A frame that grows does nothing.
		if (editingView != null && newHeight < oldHeight) {
			// The rectangle is the whole view in its own coordinates, so the parents are asked to
			// bring all of it into sight.
			editingView.requestRectangleOnScreen(new Rect(0, 0, editingView.getWidth(),
					editingView.getHeight()));
		}
	}

	/**
	 * Drops the editing and input views and takes the content view out of its parent.
	 */
	public void clear() {
		editingView = null;
		inputView = null;
		// Only a root that still has a parent is detached; a root never attached is left alone.
		if (contentView != null && contentView.getParent() instanceof ViewGroup) {
			((ViewGroup) contentView.getParent()).removeView(contentView);
		}
	}

	/**
	 * Called after a script run: the content view is redrawn with what the script changed.
	 */
	public void dispose() {
		if (contentView != null) {
			contentView.postInvalidate();
		}
	}

	public void hide() {
		setVisible(false);
	}

	/**
	 * Shows the content view again; the main layout named by the app's configuration is the one
	 * it already carries.
	 */
	public void show(Object mainLayout) {
		setVisible(true);
	}

	private void setVisible(final boolean visible) {
		if (contentView != null) {
			// post runs the change on the view's UI thread. The final parameter is captured by the
			// Runnable.
			contentView.post(new Runnable() {
				public void run() {
					contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
				}
			});
		}
	}
}
