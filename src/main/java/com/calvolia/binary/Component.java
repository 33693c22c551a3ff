/*
 * Provides the base component: position and size in the parent's coordinates, sibling links
 * maintained by ContainerView, and a listener that turns a pointer release into a click. paint
 * fills the background only when a colour is set, and dispose drops the listener, data and parent
 * link. As an ActionCallback it repaints the whole screen when called.
 */
package com.calvolia.binary;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.calvolia.event.ActionCallback;

/**
 * The base of the widget toolkit: a rectangle at (x, y) in its parent's coordinates, linked to
 * its siblings through next/previous and drawn on a Canvas by paint. It is also the callback an
 * image load reports to: call repaints the screen once the image has arrived.
 */
public class Component implements ActionCallback {

	/**
	 * Sibling links are written by ContainerView's addChild, removeChild and clearChildren; code
	 * outside a container leaves them null.
	 */
	public Component next;

	public Component previous;

	/** The container holding this component, set by ContainerView.addChild. */
	protected ContainerView parent;

	protected int x;

	protected int y;

	protected int width;

	protected int height;

	public boolean enabled = true;

	protected boolean active = false;

	/** Background colour; 0 (fully transparent) draws no background. */
	public int backgroundColor = 0;

	protected ComponentClickListener listener;

	protected Object data;

	/**
	 * One Paint per component, set to fill style and the background colour on each paint.
	 */
	protected final Paint fillPaint = new Paint();

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}

	public void setX(final int x) {
		this.x = x;
	}

	public void setY(final int y) {
		this.y = y;
	}

	public void setWidth(final int width) {
		this.width = width;
	}

	public void setHeight(final int height) {
		this.height = height;
	}

	/** The full height the component takes in its parent. */
	public int getTotalHeight() {
		return height;
	}

	public void setListener(final ComponentClickListener listener) {
		this.listener = listener;
	}

	public void setEnabled(final boolean enabled) {
		this.enabled = enabled;
	}

	/** Active means focused: the component is drawn highlighted. */
	public void setActive(final boolean active) {
		this.active = active;
	}

	/** Only an enabled component takes clicks. */
	public boolean isInteractive() {
		return enabled;
	}

	public void setData(final Object data) {
		this.data = data;
	}

	public String getType() {
		return "component";
	}

	/** Hook told that the page size changed; a plain component keeps its size. */
	public void onResize(final int pageType) {
	}

	/**
	 * A pointer release at (px, py) in this component's own coordinates. An enabled component
	 * with a listener reports it as a click (key code 0) and returns true.
	 */
	public boolean onPointerEvent(final Component source, final int px, final int py) {
		// A disabled component, or one without a listener, reports false so the press is left
		// unhandled.
		if (listener != null && enabled) {
			listener.componentClick(this, px, py, 0);
			return true;
		}
		return false;
	}

	/** Draws the component at its own origin; the parent has already translated the canvas. */
	public void paint(final Canvas canvas) {
		// The colour test is against 0 exactly; a transparent colour with non-zero bits still
		// draws.
		if (backgroundColor != 0) {
			fillPaint.setStyle(Paint.Style.FILL);
			fillPaint.setColor(backgroundColor);
			canvas.drawRect(0, 0, width, height, fillPaint);
		}
	}

	public void dispose() {
		// Dropping these references lets the listener, data and parent be released with the
		// component.
		listener = null;
		data = null;
		parent = null;
	}

	/** An image this component waited for has arrived: repaint. */
	@Override
	public Object call(final Object arg) {
		// The argument is ignored; any call causes a full repaint, and null is always returned.
		ScreenManager.repaint();
		return null;
	}
}
