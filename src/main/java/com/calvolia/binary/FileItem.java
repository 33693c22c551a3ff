/*
 * A plain mutable record of one attached file, filled in field by field; only kind is fixed when
 * it is built.
 */
package com.calvolia.binary;

/**
 * A file attached to a page: where it is, what it is, and whether it is local or remote.
 */
public class FileItem extends ContentItem {

	/** Kind of item it was created as (1: a file). */
	public final int kind;

	/**
	 * Read as bytes by FileItemView; a value of zero or less shows no size.
	 */
	public int fileSize;

	public String path;

	/** "localization" for a file on this device. */
	public String source;

	public String fileName;

	public String fullPath;

	public String originalPath;

	public String contentType = "";

	public String description = "";

	public boolean remote;

	public boolean modified;

	public int styleFlags;

	public int styleId;

	public FileItem(final int kind) {
		this.kind = kind;
	}

	public void setFullPath(final String fullPath) {
		this.fullPath = fullPath;
	}
}
