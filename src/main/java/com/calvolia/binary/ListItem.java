package com.calvolia.binary;

/**
 * A row placed straight into a container (not a ListPanel); it knows the container that owns it.
 */
public class ListItem extends ListEntry {

	protected ContainerView owner;

	public void setOwner(final ContainerView owner) {
		this.owner = owner;
	}
}
