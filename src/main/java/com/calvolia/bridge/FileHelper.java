/*
 * Static glue between scripts and the platform: path helpers, reading and deleting stored entries,
 * running script text or cached compiled scripts in a scope, calling window handlers, and posting
 * processor commands on a new thread. runTask is the upload worker behind command 11. It streams a
 * multipart POST and records progress and the answer on the UploadTask; a Listener passed alone
 * only stops a running task.
 */
package com.calvolia.bridge;

import com.calvolia.adapter.io.FileUtil;
import com.calvolia.app.ScriptCache;
import com.calvolia.binary.LayoutScheduler;
import com.calvolia.binary.UIComponent;
import com.calvolia.core.AppInfo;
import com.calvolia.display.DisplayConfig;
import com.calvolia.event.ActionCallback;
import com.calvolia.task.Listener;
import com.calvolia.util.XmlUtil;
import com.script.engine.compiler.ScriptException;
import com.script.engine.runtime.ScriptArray;
import com.script.engine.runtime.ScriptEngine;
import com.script.engine.runtime.ScriptFunction;
import com.script.engine.runtime.ScriptObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Vector;

/**
 * Static helpers of the bridge: script paths and files, certificate entries, and running scripts
 * and script handlers in a window.
 */
public class FileHelper {

	/** A script path as a file path: "file://" is dropped, then it is made absolute. */
	public static String resolvePath(String path) {
		if (path != null && path.startsWith("file://")) {
			path = path.substring(7);
		}
		return toAbsolutePath(path);
	}

	public static String toAbsolutePath(String path) {
		return FileUtil.toAbsolutePath(path);
	}

	/** Drops "file://" and turns backslashes into slashes. */
	public static String normalizePath(String path) {
		// Unlike resolvePath, this needs a non-null path and does not make it absolute.
		if (path.startsWith("file://")) {
			path = path.substring(7);
		}
		return path.replace('\\', '/');
	}

	public static long getFileSize(String path) {
		return FileUtil.toFile(path).length();
	}

	/** The certificate files (.pfx) in the certificate directory, as a script array of names. */
	public static Object listPfx() {
		ScriptArray names = new ScriptArray();
		// The directory comes from processSrc; a null answer or a directory that cannot be listed
		// gives an empty array.
		String dir = (String) MscBridge.processor.processSrc((byte) 49, null, null, null, null);
		String[] files = dir != null ? new File(dir).list() : null;
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				// Matching ignores case, so "A.PFX" is listed; each name is appended at the
				// array's current size.
				if (files[i].toLowerCase().endsWith(".pfx")) {
					names.set(names.size(), files[i]);
				}
			}
		}
		return names;
	}

	/** The text stored for key in dir, or null when there is none. */
	public static Object readEntry(String dir, String key) {
		File file = new File(dir, key);
		if (!file.isFile()) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(file);
			// The buffer is sized from the file's length. The loop reads until the buffer is full
			// or the stream ends, because one read may return fewer bytes.
			byte[] data = new byte[(int) file.length()];
			int read = 0;
			while (read < data.length) {
				int n = in.read(data, read, data.length - read);
				if (n < 0) {
					break;
				}
				read += n;
			}
			// Only the bytes actually read are decoded as UTF-8.
			return new String(data, 0, read, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
			}
		}
	}

	public static void deleteEntry(String dir, String key) {
		new File(dir, key).delete();
	}

	/** Adds the launch arguments to the binding's arguments array. */
	public static void bindArgs(AppBridge binding, String[] args) {
		binding.appendAll(args);
	}

	/** The script text as the source ScriptExecutor.execute reads. */
	public static Object prepare(String code) {
		return new StringReader(code);
	}

	/**
	 * Runs text as script in the scope, numbering its lines from line; sourceName names the source.
	 * Script errors are printed and give null.
	 */
	public static Object invoke(Object scope, Object text, int line, Object sourceName) {
		// A scope that is not a script object, or missing text, gives null without running
		// anything.
		if (!(scope instanceof ScriptObject) || text == null) {
			return null;
		}
		try {
			return ScriptEngine.eval((ScriptObject) scope, text.toString(), sourceName != null ? sourceName.toString() : null, line);
		} catch (ScriptException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Runs a window's handler for an event with dom as its argument. The handler is a script
	 * function, or the name of one in the window, or else script text run in the window.
	 */
	public static Object delegate(Object window, Object eventName, Object dom) {
		if (!(window instanceof ScriptObject) || eventName == null) {
			return null;
		}
		Object handler = eventName;
		// A string is first looked up as a property of the window. If that is not a function, the
		// string itself runs as script: "onLoad" calls the window's onLoad function, while
		// "alert(1)" runs as code.
		if (eventName instanceof String) {
			handler = ScriptEngine.get((ScriptObject) window, (String) eventName);
			if (!(handler instanceof ScriptFunction)) {
				return invoke(window, eventName, 1, null);
			}
		}
		if (!(handler instanceof ScriptFunction)) {
			return null;
		}
		// The call frame holds the this object in slot 0, the function in slot 1 and the single
		// argument in slot 2; the result comes back in slot 0.
		ScriptArray stack = new ScriptArray();
		stack.set(0, window);
		stack.set(1, handler);
		stack.set(2, dom);
		((ScriptFunction) handler).call(stack, 0, 1);
		return stack.get(0);
	}

	/** Runs the script at key in the scope: its compiled cache file when there is one. */
	public static void evalIn(Object scope, String key) {
		if (!(scope instanceof ScriptObject) || key == null) {
			return;
		}
		try {
			// A key with a cached compiled file runs that file from the app's cache folder;
			// otherwise the source is read and compiled now.
			String cached = ScriptCache.getEntries().get(key);
			if (cached != null) {
				ScriptExecutor.runFile(DisplayConfig.cacheRoot + AppInfo.appId + "/" + DisplayConfig.cacheDir + cached, (ScriptObject) scope);
			} else {
				String source = MscBridge.readScript(key);
				if (source != null) {
					ScriptEngine.eval((ScriptObject) scope, source, key, 1);
				}
			}
		} catch (ScriptException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Lays out again what the scripts changed. */
	public static void repaint(Object window) {
		LayoutScheduler.flush();
	}

	/**
	 * Posts a command to the processor off the calling thread; the callback is then called with
	 * {status the command returned, arg}.
	 */
	public static void postCommand(final Object target, final Object callback, final int command, final Object arg) {
		// A new thread per command keeps the caller from waiting, so the callback runs on that
		// thread, not the caller's.
		new Thread() {
			public void run() {
				int status = MscBridge.processor.processCmd(target, (byte) command, arg);
				((ActionCallback) callback).call(new Object[] { String.valueOf(status), arg });
			}
		}.start();
	}

	/**
	 * The core's command 11. An UploadTask is sent to its task's action (the upload server) as one
	 * multipart POST of its data fields and files, in the order added; the file being sent becomes
	 * the task's fileindex and its uploadBytes grow as it goes. The answer gives resultCode and
	 * responseData. A Listener alone (abort) is stopped. Returns the state: 1 answered, -1 not
	 * sent, -3 stopped.
	 */
	public static int runTask(Object arg) {
		if (arg instanceof Listener) {
			((Listener) arg).setRunning(false);
			return 0;
		}
		UploadTask upload = (UploadTask) arg;
		Listener task = upload.task;
		// The boundary includes the current time so that it is unlikely to appear in the data
		// being sent.
		String boundary = "----upload" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(task.getAction()).openConnection();
			conn.setDoOutput(true);
			// Chunked streaming sends the body as it is written instead of buffering all of it, so
			// large files need not fit in memory.
			conn.setChunkedStreamingMode(8192);
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = conn.getOutputStream();
			for (int i = 0; i < XmlUtil.getChildCount(upload.taskData); i++) {
				Object node = XmlUtil.getChildAt(upload.taskData, i);
				String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + XmlUtil.getAttribute(node, "Name") + "\"";
				// A data node is sent as a plain field with its Value; every other child is
				// treated as a file.
				if ("data".equals(XmlUtil.getTagName(node))) {
					out.write((head + "\r\n\r\n" + XmlUtil.getAttribute(node, "Value") + "\r\n").getBytes("utf-8"));
					continue;
				}
				// Records on taskData the fileindex of the file now being sent.
				XmlUtil.setAttribute(upload.taskData, "fileindex", XmlUtil.getAttribute(node, "fileindex"));
				out.write((head + "; filename=\"" + XmlUtil.getAttribute(node, "fileName")
						+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("utf-8"));
				InputStream in = new FileInputStream(FileUtil.toFile(XmlUtil.getAttribute(node, "FilePath")));
				byte[] buffer = new byte[8192];
				long sent = 0;
				// isRunning is checked before each read, so a stop ends the copy within one
				// 8192-byte buffer; after three full reads, uploadBytes is 24576.
				for (int n; task.isRunning() && (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
					sent += n;
					XmlUtil.setAttribute(node, "uploadBytes", String.valueOf(sent));
				}
				in.close();
				// A stopped task disconnects and returns -3 at once, without writing the closing
				// boundary.
				if (!task.isRunning()) {
					conn.disconnect();
					return -3;
				}
				out.write("\r\n".getBytes());
			}
			out.write(("--" + boundary + "--\r\n").getBytes());
			out.close();
			upload.errorCode = conn.getResponseCode();
			// A status of 400 or above reads the error stream, which may be null; the loop checks
			// for that.
			InputStream in = upload.errorCode >= 400 ? conn.getErrorStream() : conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			for (int n; in != null && (n = in.read(buffer)) > 0;) {
				body.write(buffer, 0, n);
			}
			upload.responseData = body.toString("utf-8");
			// A task stopped while the answer was being read still reports -3, even though
			// errorCode and responseData are set.
			return task.isRunning() ? 1 : -3;
		} catch (IOException e) {
			e.printStackTrace();
			// A network or file error gives -1, or -3 if the task was stopped in the meantime.
			return task.isRunning() ? -1 : -3;
		}
	}

	/** The element's children as a script array of their script objects in the context. */
	public static Object toNodeList(ScriptContext context, UIComponent element) {
		ScriptArray nodes = new ScriptArray();
		Vector children = element.getChildren();
		for (int i = 0; i < children.size(); i++) {
			// Slot i holds the script object of the i-th child, so the order follows getChildren.
			nodes.set(i, ((UIComponent) children.elementAt(i)).toScriptObject(context));
		}
		return nodes;
	}
}
