/*
 * Adds nothing to PageView beyond passing the layout file's path to its constructor.
 */
package com.calvolia.binary;

/**
 * A page whose content is a list; scripts that fill a list of it start from an empty list.
 */
public class ListPage extends PageView {

	public ListPage(String xmlPath) {
		super(xmlPath);
	}
}
