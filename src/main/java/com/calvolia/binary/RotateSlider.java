/*
 * An element that draws an indicator image, rotated by an angle that moves linearly from the
 * minimum to the maximum position over the rotate time once startRotate is called. Each paint
 * takes the current angle from the clock and, while the rotation runs, asks the window to repaint,
 * so repeated redraws drive the animation. When the time is up, currentAngle clears rotateStart
 * and the repaints stop. The indicator is drawn as a square as large as the shorter side, centred
 * in the element.
 */
package com.calvolia.binary;

import android.graphics.Canvas;

/**
 * A slider whose indicator turns between a minimum and a maximum position. startRotate turns it
 * through the positions of its sequence, one step a redraw, over the rotate time.
 */
public class RotateSlider extends LayoutElement {

	/**
	 * The positions serve directly as angles in degrees for Canvas.rotate.
	 */
	protected int minPosition;

	protected int maxPosition = 100;

	protected String indicatorSrc;

	protected int rotateTime = 1000;

	protected String rotateMode;

	protected String rotateX;

	protected String rotateY;

	protected String sequence;

	/** Start time of the running rotation; 0 when none runs. */
	protected long rotateStart;

	public int getMinPosition() {
		return minPosition;
	}

	public void setMinPosition(int position) {
		minPosition = position;
	}

	public int getMaxPosition() {
		return maxPosition;
	}

	public void setMaxPosition(int position) {
		maxPosition = position;
	}

	public String getIndicatorSrc() {
		return indicatorSrc;
	}

	/** 1 when the indicator changed, 0 when it was already so. */
	public byte setIndicatorSrc(String src) {
		// A null-safe comparison: null equals null, so clearing an indicator that is already null
		// reports no change.
		if (src == null ? indicatorSrc == null : src.equals(indicatorSrc)) {
			return 0;
		}
		indicatorSrc = src;
		LayoutScheduler.mark(null, this);
		return 1;
	}

	public int getRotateTime() {
		return rotateTime;
	}

	public void setRotateTime(int time) {
		rotateTime = time;
	}

	public String getRotateMode() {
		return rotateMode;
	}

	public void setRotateMode(String mode) {
		rotateMode = mode;
	}

	public String getRotateX() {
		return rotateX;
	}

	public void setRotateX(String x) {
		rotateX = x;
	}

	public String getRotateY() {
		return rotateY;
	}

	public void setRotateY(String y) {
		rotateY = y;
	}

	public String getSequence() {
		return sequence;
	}

	/** 1 when the sequence changed, 0 when it was already so. */
	public byte setSequence(String sequence) {
		if (sequence == null ? this.sequence == null : sequence.equals(this.sequence)) {
			return 0;
		}
		this.sequence = sequence;
		return 1;
	}

	public void startRotate() {
		// Calling this while a rotation runs starts it again from the minimum position.
		rotateStart = System.currentTimeMillis();
		LayoutScheduler.mark(null, this);
	}

	/** The angle of the indicator now: from min to max position over the rotate time. */
	protected float currentAngle() {
		// With no rotation running, or a rotate time of 0 or less, the indicator rests at the
		// minimum position.
		if (rotateStart == 0 || rotateTime <= 0) {
			return minPosition;
		}
		long elapsed = System.currentTimeMillis() - rotateStart;
		if (elapsed >= rotateTime) {
			// Clearing rotateStart here ends the animation, because paintContent asks for repaints
			// only while rotateStart is set.
			rotateStart = 0;
			return maxPosition;
		}
		// For example, min 0, max 90, a rotate time of 1000 and 250 ms elapsed give 0 + 90 * 250 /
		// 1000 = 22.5 degrees.
		return minPosition + (maxPosition - minPosition) * elapsed / (float) rotateTime;
	}

	@Override
	protected int measureContent(int innerWidth) {
		// The height comes from the "height" attribute, with 48 density units when it is missing
		// or unreadable.
		return parseSize(getAttribute("height"), 0, dp(48));
	}

	@Override
	protected void paintContent(Canvas canvas) {
		if (indicatorSrc == null) {
			return;
		}
		int size = height < width ? height : width;
		// parseSize gets the width or height as its second argument; a missing or unreadable value
		// puts the pivot at the centre.
		float px = parseSize(rotateX, width, width / 2);
		float py = parseSize(rotateY, height, height / 2);
		// Saving and restoring the canvas keeps the rotation to the indicator alone.
		int save = canvas.save();
		canvas.rotate(currentAngle(), px, py);
		drawImage(canvas, indicatorSrc, (width - size) / 2, (height - size) / 2, size, size);
		canvas.restoreToCount(save);
		// rotateStart is checked after currentAngle has run, so the paint that reaches the maximum
		// does not ask for another repaint.
		if (rotateStart != 0) {
			WindowView window = getWindow();
			if (window != null) {
				window.repaint();
			}
		}
	}
}
