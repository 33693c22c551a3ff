package com.calvolia.binary;

/**
 * The action menu (open, download, save, share) of an attachment page; it is as wide as the page.
 */
public class AttachmentMenu extends Menu {

	private final BinaryPage page;

	public AttachmentMenu(final BinaryPage page) {
		super();
		this.page = page;
	}

	@Override
	public void layout() {
		width = page.getWidth();
		super.layout();
	}
}
