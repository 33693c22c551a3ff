/*
 * Presents a Menu laid out as wide as its BinaryPage, whose items act on the file in the page's
 * focused list row. getChosenPath reads that row from the page's listContainer, and act picks the
 * action by comparing the selected item's title with the LanguageStore texts. Open and download go
 * back to the page's openFile; save and share go to the controller from AppContext.
 */
package com.calvolia.binary;

import com.calvolia.display.LanguageStore;

/**
 * The action menu (open, download, save, share) of an attachment page; it is as wide as the page.
 * Its items act on the file of the page's chosen row: a click hands the controller the row's path
 * with this menu as the task's extra, and the controller has the menu act (act).
 */
public class AttachmentMenu extends Menu {

	private final BinaryPage page;

	public AttachmentMenu(final BinaryPage page) {
		super();
		this.page = page;
	}

	@Override
	public void layout() {
		// The width is copied from the page before the base layout runs, so the items are placed
		// across the page's current width.
		width = page.getWidth();
		super.layout();
	}

	/** The path of the file in the page's chosen row (the row last tapped); null while none is. */
	public String getChosenPath() {
		// Only a FileItemView carries a file item; any other focused child, or none, yields null.
		final Component row = page.listContainer.focusedChild;
		return row instanceof FileItemView ? ((FileItemView) row).fileItem.path : null;
	}

	/**
	 * Acts on the file at path as the chosen item says: Open and Download fetch it through the
	 * page (openFile with ACTION_OPEN or ACTION_DOWNLOAD), Save and Share hand it to the
	 * controller. Without a path nothing is done.
	 */
	public void act(final String path) {
		if (path == null) {
			return;
		}
		// With no selected item the title is null, which equals none of the texts, so nothing is
		// done.
		final String title = selectedItem == null ? null : selectedItem.title;
		if (LanguageStore.openText.equals(title)) {
			page.openFile(path, BinaryPage.ACTION_OPEN);
		} else if (LanguageStore.downloadText.equals(title)) {
			page.openFile(path, BinaryPage.ACTION_DOWNLOAD);
		} else if (LanguageStore.saveText.equals(title)) {
			AppContext.getController().save(path);
		} else if (LanguageStore.shareText.equals(title)) {
			AppContext.getController().share(path);
		}
	}
}
