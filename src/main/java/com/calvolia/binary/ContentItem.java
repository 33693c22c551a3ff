/*
 * Defines a component that carries a name, which its caption defaults to.
 */
package com.calvolia.binary;

/**
 * An item of content held by a container, known by its name.
 */
public class ContentItem extends Component {

	protected String name;

	public void setName(final String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	/** The text a view of this item shows. */
	public String getCaption() {
		// Returns the name unless a subclass overrides the caption.
		return name;
	}
}
