/*
 * A page element that holds an editable file list implements this so scripts can remove or insert
 * items by index, collect or add files, restore the selection and redraw the list.
 */
package com.calvolia.binary;

/**
 * A page element holding a list of files the user can add to and remove from.
 */
public interface EditableList {
	void removeItemAt(int index);

	void insertItem(int index, Object object);

	/** The files as a Vector of String[3] {name, path, "true"/"false" for local}, or null. */
	Object collectFiles();

	Object addFiles(Object object);

	void restoreSelection(Object obj);

	void refreshItems();

	/** Told when the element's content has been loaded. */
	void onLoaded(Object loadingIndicator);
}
