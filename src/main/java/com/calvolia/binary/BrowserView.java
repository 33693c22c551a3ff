/*
 * Offers a page whose web elements can be reloaded one at a time, with the page laid out and
 * repainted afterwards.
 */
package com.calvolia.binary;

/**
 * A page showing web content: its web elements load again when their url changes.
 */
public class BrowserView extends PageView {

	public BrowserView(String xmlPath) {
		super(xmlPath);
	}

	/** Loads a web element of the page again and shows the page anew; 1 when it did, 0 otherwise. */
	public byte reloadElement(UIComponent element) {
		// Anything that is not a WebElement is left alone and nothing is laid out again.
		if (!(element instanceof WebElement)) {
			return 0;
		}
		((WebElement) element).reload();
		relayout();
		repaint();
		return 1;
	}
}
