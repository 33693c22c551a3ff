/*
 * Shows a file element's label, preferring its "text" attribute over "src"; the two open flags are
 * plain public fields.
 */
package com.calvolia.binary;

/**
 * A file of the page shown by its name ("text", or else "src"). Whether it may be opened is
 * openEnabled; openEnabledSet tells that a script set it.
 */
public class FileView extends LayoutElement {

	public boolean openEnabled = true;

	public boolean openEnabledSet;

	@Override
	protected String getText() {
		String text = getAttribute("text");
		return text != null ? text : getAttribute("src");
	}
}
