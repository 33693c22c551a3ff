/*
 * Gives the delete area press feedback through alpha alone. It dims the view to 0.6 on touch down
 * and restores full opacity on up or cancel.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touch on a row's delete area: it is drawn pressed while the finger is down; the tap itself goes
 * on to the click listener.
 */
class DeleteTouchListener implements View.OnTouchListener {

	private final PhoneBookAdapter adapter;

	private final PhoneBookHolder holder;

	DeleteTouchListener(final PhoneBookAdapter adapter, final PhoneBookHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			v.setAlpha(0.6f);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			v.setAlpha(1f);
			break;
		default:
			break;
		}
		// Returning false leaves every event unconsumed, so the view's own click handling still
		// sees the whole gesture.
		return false;
	}
}
