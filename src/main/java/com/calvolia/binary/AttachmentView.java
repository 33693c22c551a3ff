/*
 * Wraps a BinaryPage attachment list as a layout element. Attributes are stored on the element as
 * they come and also handed to the list once it exists; the list is made on the first layout,
 * which replays every stored attribute through hand. Presses go to the list or, in delete mode,
 * remove the row under the pointer, after which update and the scheduler lay the element out again
 * with the list's new height. A clone drops the list so that it builds its own.
 */
package com.calvolia.binary;

import android.graphics.Canvas;

/**
 * The attachments of a page: the toolkit's attachment list (BinaryPage), shown as an element.
 * Whether its files may be opened is openEnabled. Its other attributes, from the page or written
 * by a script, go to the list's setters (hand). In delete mode a tap on a row removes the row.
 */
public class AttachmentView extends LayoutElement {

	public boolean openEnabled = true;

	protected BinaryPage list;

	@Override
	public void setAttribute(String name, String value) {
		super.setAttribute(name, value);
		if (name.equals("enable_open")) {
			// Any value but "false", including null, leaves opening enabled.
			openEnabled = !"false".equals(value);
		}
		// Before the first layout there is no list; the attribute is only stored and is handed
		// over when layout makes the list.
		if (list != null) {
			hand(name, value);
		}
	}

	/**
	 * Hands an attribute to the list: "src" adds its files (paths separated by ',') as rows, "path"
	 * is the folder recordings go to, "enable_audio" lets the page record into itself (editable),
	 * "menu" false opens the player without the menu when opening is the only action, and
	 * "enable_download", "enable_save" and "enable_share" offer those actions.
	 */
	protected void hand(String name, String value) {
		// on is true only for the exact text "true"; "yes" or null turns an action off.
		boolean on = "true".equals(value);
		if (name.equals("src") && value != null) {
			// For example, "a.png, b.mp3" becomes the two rows "a.png" and "b.mp3" after trimming.
			String[] paths = value.split(",");
			for (int i = 0; i < paths.length; i++) {
				list.addFiles(paths[i].trim());
			}
		} else if (name.equals("path")) {
			list.setPath(value);
		} else if (name.equals("enable_audio")) {
			list.setEditable(on);
		} else if (name.equals("menu")) {
			list.setHasMenu(!"false".equals(value));
		} else if (name.equals("enable_download")) {
			list.enableDownload(on);
		} else if (name.equals("enable_save")) {
			list.enableSave(on);
		} else if (name.equals("enable_share")) {
			list.enableShare(on);
		}
	}

	/** The value of the field is its files, as the list writes them. */
	@Override
	public String getAttribute(String name) {
		// Before the list exists, "value" falls back to the stored attribute.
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

	/** The list is made on the first layout, and is handed the attributes set so far. */
	@Override
	public void layout(int availableWidth) {
		// The width attribute is resolved against the available width, which is also its default.
		width = parseSize(getAttribute("width"), availableWidth, availableWidth);
		if (list == null) {
			list = new BinaryPage(0);
			list.openable = openEnabled;
			list.setWidth(width);
			// Replays every attribute set so far, so the order of setAttribute and layout does not
			// matter.
			for (Object name : attributes.keySet()) {
				hand((String) name, (String) attributes.get(name));
			}
		}
		// Set on every layout, as the available width can differ from the one the list was made
		// with.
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

	/**
	 * A press goes to the list, or in delete mode removes the row under it; the page is then laid
	 * out again, as the list's height may have changed.
	 */
	@Override
	public boolean onPress(int px, int py) {
		if (!visible || list == null) {
			return false;
		}
		boolean taken = deleteMode ? removeRow(py) : list.onPointerEvent(list, px, py);
		// update copies openEnabled to the list and marks this element dirty with the scheduler
		// before flush is called.
		update();
		LayoutScheduler.flush();
		return taken;
	}

	/** Removes the row at py from the list; false when there is none there. */
	private boolean removeRow(int py) {
		for (Component row = list.listContainer.firstChild; row != null; row = row.next) {
			// Row y is relative to listContainer, so the container's y is added to compare with
			// py; a container at 40 and a row at 60 with height 50 cover py 100 to 149.
			int top = list.listContainer.getY() + row.getY();
			if (py >= top && py < top + row.getHeight()) {
				// The row's file item goes to the list's onSelect with a null source, and its
				// result becomes the press result.
				return list.onSelect(null, ((FileItemView) row).fileItem);
			}
		}
		return false;
	}

	@Override
	public Object clone() {
		AttachmentView copy = (AttachmentView) super.clone();
		// Dropping the list makes the copy build its own on its first layout instead of sharing
		// the original's.
		copy.list = null;
		return copy;
	}
}
