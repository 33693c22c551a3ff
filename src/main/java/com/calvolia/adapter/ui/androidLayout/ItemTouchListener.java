/*
 * Detects horizontal swipes by remembering the x where the finger went down and comparing it with
 * the x at lift.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.view.MotionEvent;
import android.view.View;

/**
 * Swipe on a row: a swipe to the left shows the row's delete area, a swipe to the right hides it
 * again. A swipe is consumed; a plain tap goes on to the click listener.
 */
class ItemTouchListener implements View.OnTouchListener {

	private final PhoneBookAdapter adapter;

	private final PhoneBookHolder holder;

	private float downX;

	ItemTouchListener(final PhoneBookAdapter adapter, final PhoneBookHolder holder) {
		this.adapter = adapter;
		this.holder = holder;
	}

	@Override
	public boolean onTouch(final View v, final MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Returning false here lets the press go on to normal click handling.
			downX = event.getX();
			return false;
		case MotionEvent.ACTION_UP:
			// Rows built without a delete area get no swipe handling, and the lift falls through
			// as a tap.
			if (holder.deleteLayout == null) {
				return false;
			}
			final float dx = event.getX() - downX;
			// A swipe must cover more than a fifth of the row's width. On a 500-pixel row, dx must
			// be below -100 to show the area or above 100 to hide it; anything in between counts
			// as a tap.
			final float threshold = v.getWidth() / 5f;
			if (dx < -threshold) {
				holder.deleteLayout.setVisibility(View.VISIBLE);
				return true;
			}
			if (dx > threshold) {
				holder.deleteLayout.setVisibility(View.GONE);
				return true;
			}
			return false;
		default:
			return false;
		}
	}
}
