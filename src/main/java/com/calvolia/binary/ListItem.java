/*
 * A list row that also holds a reference to its owning ContainerView, set through setOwner.
 */
package com.calvolia.binary;

/**
 * A row inserted into a page's list panel (BinaryPage.insertItem); it knows the container that
 * owns it.
 */
public class ListItem extends ListEntry {

	protected ContainerView owner;

	public void setOwner(final ContainerView owner) {
		this.owner = owner;
	}
}
