/*
 * Turns paths or File handles into java.io.File objects through file(), which every public method
 * uses, and then does its file work with java.io. Relative paths are resolved against
 * PlatformInfo.storageRoot at the time of each call. Most queries return false, 0 or null for a
 * null handle instead of throwing. The copy and delete helpers recurse through folder trees.
 */
package com.calvolia.adapter.io;

import com.calvolia.adapter.PlatformInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File access for the runtime. A file handle (open, toFile) is a java.io.File; every method that
 * takes an Object accepts such a handle or a path. Paths may start with "file://"; a relative path
 * is taken from the storage root (PlatformInfo.storageRoot).
 */
public class FileUtil {

	/** Makes a path absolute: "file://" is dropped and a relative path is put under the storage root. */
	public static String toAbsolutePath(String path) {
		if (path == null) {
			return null;
		}
		if (path.startsWith("file://")) {
			path = path.substring("file://".length());
		}
		if (path.startsWith("/")) {
			return path;
		}
		String root = PlatformInfo.storageRoot;
		// With no root, "a.txt" becomes "/a.txt". With root "/sdcard" it becomes "/sdcard/a.txt";
		// the separator is added only when the root does not end with one.
		if (root == null) {
			root = "/";
		}
		return root.endsWith("/") ? root + path : root + "/" + path;
	}

	private static File file(Object handle) {
		// A File is returned untouched and is not resolved against the storage root. Any other
		// object is read through toString.
		if (handle instanceof File) {
			return (File) handle;
		}
		if (handle == null) {
			return null;
		}
		return new File(toAbsolutePath(handle.toString()));
	}

	public static File toFile(String path) {
		return file(path);
	}

	public static Object open(String path) throws IOException {
		File f = file(path);
		// Only a null path fails here; open does not check that the file exists.
		if (f == null) {
			throw new IOException("no path");
		}
		return f;
	}

	/** A handle holds no resource of its own, so closing it leaves its streams open. */
	public static void close(Object handle) {
	}

	public static void closeFile(Object handle) {
	}

	public static boolean exists(Object path) throws IOException {
		File f = file(path);
		return f != null && f.exists();
	}

	public static boolean canRead(String path) {
		File f = file(path);
		return f != null && f.canRead();
	}

	public static boolean isDirectory(Object handle) {
		File f = file(handle);
		return f != null && f.isDirectory();
	}

	public static String getPath(Object handle) {
		File f = file(handle);
		return f == null ? null : f.getPath();
	}

	public static long getSize(Object handle) {
		File f = file(handle);
		// A missing file also gives 0, because File.length returns 0 for it.
		return f == null ? 0 : f.length();
	}

	/** The entries of a folder, or null when it is no folder. */
	public static File[] listFiles(Object dir) {
		File f = file(dir);
		return f == null ? null : f.listFiles();
	}

	public static InputStream openInputStream(Object handle) throws IOException {
		return new FileInputStream(file(handle));
	}

	public static InputStream openStream(String path) throws IOException {
		return new FileInputStream(file(path));
	}

	/** Creates the missing parent folders, then opens the file for writing from its start. */
	public static OutputStream openOutputStream(Object handle) throws IOException {
		File f = file(handle);
		File parent = f.getParentFile();
		// The result of mkdirs is not checked; if it fails, the exception comes from
		// FileOutputStream.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		return new FileOutputStream(f);
	}

	public static void mkdirs(Object path) {
		File f = file(path);
		if (f != null) {
			f.mkdirs();
		}
	}

	public static void createDir(String path) {
		mkdirs(path);
	}

	/**
	 * Makes sure the folder of the path exists (the path itself when it ends with '/'). Returns 0
	 * for internal storage (/data), 1 for other storage, -1 when the folder cannot be made.
	 */
	public static int storageType(Object path) {
		File f = file(path);
		if (f == null) {
			return -1;
		}
		// A trailing slash marks a folder: "docs/" makes docs, and "docs/a.txt" makes only docs. A
		// File handle's text never ends in a slash, so for a handle the parent folder is used.
		File dir = path.toString().endsWith("/") ? f : f.getParentFile();
		if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
			return -1;
		}
		// Uses the absolute path, so /data/app.db gives 0 and /sdcard/app.db gives 1.
		return f.getAbsolutePath().startsWith("/data") ? 0 : 1;
	}

	/** Deletes a file or an empty folder; a path that does not exist is left alone. */
	public static void delete(Object path) throws IOException {
		File f = file(path);
		if (f != null && f.exists() && !f.delete()) {
			throw new IOException("cannot delete " + f);
		}
	}

	/** Deletes a folder with everything in it, or a single file. */
	public static void deleteDir(String path) {
		deleteTree(file(path));
	}

	private static void deleteTree(File f) {
		if (f == null) {
			return;
		}
		// Children are deleted first because File.delete cannot remove a folder that is not empty.
		// Failures are ignored, so part of the tree may remain.
		File[] children = f.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		f.delete();
	}

	/**
	 * Gives the file or folder a new name in the same folder; a newName starting with '/' is a
	 * full path.
	 */
	public static void rename(String path, String newName) throws IOException {
		File f = file(path);
		// The trailing slash is dropped. With path a/old.txt and newName b.txt, the target is
		// a/b.txt.
		if (newName.endsWith("/")) {
			newName = newName.substring(0, newName.length() - 1);
		}
		File target = newName.startsWith("/") ? new File(newName) : new File(f.getAbsoluteFile().getParentFile(), newName);
		if (!f.renameTo(target)) {
			throw new IOException("cannot rename " + f + " to " + target);
		}
	}

	/** Writes the whole stream to the file, creating its folders; the stream is left open. */
	public static boolean copyStream(InputStream in, String path) throws IOException {
		OutputStream out = openOutputStream(path);
		try {
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			out.flush();
		} finally {
			// Only the output stream is closed here; the caller owns in.
			out.close();
		}
		return true;
	}

	/** Copies one file; returns 1 on success. */
	public static int copyFile(String from, String to) throws IOException {
		InputStream in = openInputStream(from);
		try {
			copyStream(in, to);
		} finally {
			// copyFile opened the input, so it closes it; copyStream has already closed the
			// output.
			in.close();
		}
		return 1;
	}

	/** Copies a folder tree into another folder, creating it; files already there are overwritten. */
	public static void copyDir(String from, String to) throws IOException {
		copyTree(file(from), file(to));
	}

	private static void copyTree(File from, File to) throws IOException {
		// Given from a holding x.txt and sub/y.txt, and to b, this makes b/x.txt and b/sub/y.txt;
		// files are copied with copyFile.
		if (from.isDirectory()) {
			if (!to.isDirectory() && !to.mkdirs()) {
				throw new IOException("cannot create " + to);
			}
			File[] children = from.listFiles();
			if (children != null) {
				for (File child : children) {
					copyTree(child, new File(to, child.getName()));
				}
			}
		} else {
			copyFile(from.getPath(), to.getPath());
		}
	}
}
