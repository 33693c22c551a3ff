package com.calvolia.binary;

import android.graphics.Canvas;

/**
 * The attachments of a page: the toolkit's attachment list (BinaryPage), shown as an element.
 * Whether its files may be opened is openEnabled.
 */
public class AttachmentView extends LayoutElement {

	public boolean openEnabled = true;

	protected BinaryPage list;

	@Override
	public void setAttribute(String name, String value) {
		super.setAttribute(name, value);
		if (name.equals("enable_open")) {
			openEnabled = !"false".equals(value);
		}
	}

	/** The value of the field is its files, as the list writes them. */
	@Override
	public String getAttribute(String name) {
		return "value".equals(name) && list != null ? list.toString() : super.getAttribute(name);
	}

	/** Hands the settings to the list and shows it again. */
	public void update() {
		if (list != null) {
			list.openable = openEnabled;
		}
		dirty = true;
		LayoutScheduler.mark(null, this);
	}

	@Override
	public void layout(int availableWidth) {
		width = parseSize(getAttribute("width"), availableWidth, availableWidth);
		if (list == null) {
			list = new BinaryPage(0);
			list.openable = openEnabled;
		}
		list.setWidth(width);
		list.layout();
		height = list.getTotalHeight();
		dirty = false;
	}

	@Override
	protected void paintContent(Canvas canvas) {
		if (list != null) {
			list.paint(canvas);
		}
	}

	@Override
	public boolean onPress(int px, int py) {
		return visible && list != null && list.onPointerEvent(list, px, py);
	}

	@Override
	public Object clone() {
		AttachmentView copy = (AttachmentView) super.clone();
		copy.list = null;
		return copy;
	}
}
