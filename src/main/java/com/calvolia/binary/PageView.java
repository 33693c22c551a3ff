/*
 * Adds only the InputView type to a WindowView loaded from the given XML path.
 */
package com.calvolia.binary;

/**
 * A page of the app built from its XML file: the window kind that holds input elements.
 */
public class PageView extends WindowView implements InputView {

	public PageView(String xmlPath) {
		super(xmlPath);
	}
}
