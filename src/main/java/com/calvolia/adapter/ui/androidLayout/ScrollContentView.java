/*
 * One OverlayDrawView child sits inside a ScrollView with fillViewport on. Each measure pass lays
 * the page out again first, so the child's minimum height follows the page body. Touches are
 * watched for taps while ScrollView still does the scrolling, and each tap is posted as a
 * ScrollPositionRunnable that receives this view.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ScrollView;

import com.calvolia.binary.WindowView;

/**
 * The scrolling Android view that draws a page. Its one child, contentView, is an
 * OverlayDrawView that hands every draw pass to the page; a tap that did not scroll is delivered
 * to the page in content coordinates.
 */
public class ScrollContentView extends ScrollView {
	/** The page that draws into contentView and receives presses. */
	WindowView renderer;
	/** The page whose display mode decides whether presses are shifted by the header. */
	WindowView pageWindow;
	/** A header laid over the content, or null. */
	HeaderView headerView;
	View contentView;
	private float downX;
	private float downY;
	private boolean moved;

	public ScrollContentView(Context context, WindowView page) {
		super(context);
		renderer = page;
		pageWindow = page;
		// fillViewport stretches the child to at least the viewport's height, so a short page
		// still fills the view.
		setFillViewport(true);
		contentView = new OverlayDrawView(this, context);
		addView(contentView, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	/**
	 * The content is as tall as the page laid out to the view's width, so a taller page scrolls.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The relayout runs before the measure, so body holds this pass's values.
		renderer.relayout();
		if (renderer.body != null) {
			// Example: a body at y 40 that is 1200 tall gives a minimum of 1240 pixels; in an
			// 800-pixel viewport that leaves 440 pixels to scroll.
			contentView.setMinimumHeight(renderer.body.y + renderer.body.height);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * A press moving less than the touch slop counts as a tap; it is posted so that the view
	 * finishes its own touch handling first.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			moved = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// The scaled touch slop follows screen density, so the tap threshold is the same
			// physical distance on every device.
			int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
			// Passing the slop on either axis marks the press as a drag until the next ACTION_DOWN
			// resets it.
			if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop) {
				moved = true;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				// The event's x and y are relative to this view; the runnable gets the view along
				// with them.
				post(new ScrollPositionRunnable(this, (int) event.getX(), (int) event.getY()));
			}
			break;
		}
		// Every event still goes to ScrollView, so scrolling and flinging work alongside the tap
		// detection.
		return super.onTouchEvent(event);
	}

	public void scrollToPosition(int x, int y) {
		scrollTo(x, y);
		// The child is invalidated so OverlayDrawView redraws for the new scroll position.
		contentView.invalidate();
	}

	/**
	 * A header view that can slide by headerOffset pixels over the content.
	 */
	public static class HeaderView extends FrameLayout {
		int headerOffset;

		public HeaderView(Context context) {
			super(context);
		}

		public int getHeaderOffset() {
			return headerOffset;
		}
	}
}
