/*
 * Static factories that only build an animation and set its length; nothing is started here, and
 * the caller applies the returned animation to a view.
 */
package com.calvolia.adapter.ui;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Page-switch animations. Scale pivots are fractions of the view's own size, and the scale
 * animations last as long as a page scroll (400 ms).
 */
public class AnimationUtil {
	static final int SCALE_DURATION = 400;

	/**
	 * Shrinks from full size to toX by toY.
	 */
	public static Animation createScaleOut(float toX, float toY, float pivotX, float pivotY) {
		// Pivots of 0.5 and 0.5 scale about the view's centre, and 0 and 0 about its top-left
		// corner.
		Animation animation = new ScaleAnimation(1.0f, toX, 1.0f, toY, Animation.RELATIVE_TO_SELF,
				pivotX, Animation.RELATIVE_TO_SELF, pivotY);
		animation.setDuration(SCALE_DURATION);
		return animation;
	}

	/**
	 * Grows from nothing to toX by toY.
	 */
	public static Animation createScaleIn(float toX, float toY, float pivotX, float pivotY) {
		// A start scale of 0 hides the view on the first frame; toX and toY of 1 end it at full
		// size.
		Animation animation = new ScaleAnimation(0.0f, toX, 0.0f, toY, Animation.RELATIVE_TO_SELF,
				pivotX, Animation.RELATIVE_TO_SELF, pivotY);
		animation.setDuration(SCALE_DURATION);
		return animation;
	}

	/**
	 * duration is in milliseconds.
	 */
	public static Animation createAlpha(float fromAlpha, float toAlpha, int duration) {
		Animation animation = new AlphaAnimation(fromAlpha, toAlpha);
		// Unlike the scale animations, the caller sets the length, e.g. 200 gives a 0.2 s fade.
		animation.setDuration(duration);
		return animation;
	}
}
