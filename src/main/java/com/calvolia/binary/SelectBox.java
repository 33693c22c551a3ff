/*
 * Keeps a drop-down's choice as a 1-based position and mirrors it into each option's "selected"
 * attribute and the box's own "value" attribute. addChild and setSelectedPosition keep these three
 * in step. getText supplies the chosen option's label to paintContent. Layout reserves a single
 * text line, because the options are never laid out or painted as children. A press on the box
 * only runs its click handler; the choice changes through setSelectedPosition, which
 * SelectComponent.componentClick calls when an option is clicked.
 */
package com.calvolia.binary;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * A drop-down choice among its options (SelectComponent children with tag option). It shows the
 * chosen option's text; positions count from 1, and 0 is no choice.
 */
public class SelectBox extends LayoutElement {

	/**
	 * Index into children counted from 1; 0 means nothing is chosen, and every path through
	 * setSelectedPosition keeps it within 0..children.size().
	 */
	protected int selectedPosition;

	public int getSelectedPosition() {
		return selectedPosition;
	}

	/** Chooses the option at position (1 the first); a position out of range clears the choice. */
	public void setSelectedPosition(int position) {
		// The position is clamped before the loop, so an out-of-range value deselects every
		// option; for example, 5 with three options becomes 0.
		if (position < 1 || position > children.size()) {
			position = 0;
		}
		selectedPosition = position;
		for (int i = 0; i < children.size(); i++) {
			UIComponent option = (UIComponent) children.elementAt(i);
			// Each option gets "true" or "false" explicitly, so exactly one option (or none) reads
			// "true" afterwards.
			option.attributes.put("selected", String.valueOf(i + 1 == position));
		}
		// With no choice, the box's value becomes the empty string rather than being removed.
		attributes.put("value", position > 0 ? optionValue((UIComponent) children.elementAt(position - 1)) : "");
		LayoutScheduler.mark(null, this);
	}

	/** The option whose value (or else text) is name; null when there is none. */
	public SelectComponent getItem(String name) {
		for (int i = 0; i < children.size(); i++) {
			UIComponent option = (UIComponent) children.elementAt(i);
			if (option instanceof SelectComponent && name != null
					&& (name.equals(option.getAttribute("value")) || name.equals(option.getAttribute("text")))) {
				return (SelectComponent) option;
			}
		}
		return null;
	}

	/** An option added with "selected" true becomes the choice. */
	@Override
	public void addChild(UIComponent child) {
		super.addChild(child);
		// This also fires while nothing is chosen, so the first option added becomes the choice
		// even without "selected". A later option marked selected replaces it, since
		// children.size() is that option's position.
		if ("true".equals(child.getAttribute("selected")) || selectedPosition == 0) {
			setSelectedPosition(children.size());
		}
	}

	private static String optionValue(UIComponent option) {
		String value = option.getAttribute("value");
		// An option without a "value" attribute uses its text as its value.
		return value != null ? value : option.getAttribute("text");
	}

	@Override
	protected String getText() {
		// The stored position can be past the end when options are removed through removeChild,
		// which does not touch it, so it is checked again here.
		if (selectedPosition < 1 || selectedPosition > children.size()) {
			return "";
		}
		UIComponent option = (UIComponent) children.elementAt(selectedPosition - 1);
		String text = option.getAttribute("text");
		// The label prefers the option's text and falls back to its value, the reverse order of
		// optionValue.
		return text != null ? text : option.getAttribute("value");
	}

	@Override
	protected int getPadding() {
		return parseSize(getAttribute("padding"), 0, dp(4));
	}

	/** One line: the options are not laid out in the page. */
	@Override
	protected int layoutChildren(int innerWidth, int padding) {
		return lineHeight(getTextPaint());
	}

	@Override
	protected void paintChildren(Canvas canvas) {
	}

	@Override
	protected void paintContent(Canvas canvas) {
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.GRAY);
		canvas.drawRect(0.5f, 0.5f, width - 0.5f, height - 0.5f, paint);
		// For a height of 30 the triangle spans x from width-20 to width-10 at y 10 and points
		// down to y 20 at width-15.
		int arrow = height / 3;
		Path path = new Path();
		path.moveTo(width - 2 * arrow, arrow);
		path.lineTo(width - arrow, arrow);
		path.lineTo(width - 1.5f * arrow, 2 * arrow);
		path.close();
		paint.setStyle(Paint.Style.FILL);
		canvas.drawPath(path, paint);
		String text = getText();
		if (text != null && text.length() > 0) {
			int padding = getPadding();
			// The text width leaves the padding on both sides and two arrow widths at the right,
			// so the text never runs under the arrow.
			drawText(canvas, text, padding, padding, width - 2 * padding - 2 * arrow);
		}
	}

	/** Options are chosen through the script or by key; a click only runs the click handler. */
	@Override
	public boolean onPress(int px, int py) {
		return visible && enabled && onClick();
	}
}
