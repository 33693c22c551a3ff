package com.calvolia.manager;

import com.calvolia.app.AppConfig;
import com.calvolia.util.StreamUtil;
import com.calvolia.util.XmlUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Keeps the upload tasks and the XML node that lists them, saved as tasks.xml in the app's
 * data folder.
 */
public class TaskManager {
	private static TaskManager instance = null;
	private static Object tasksNode = null;
	private static final Vector tasks = new Vector();

	public static synchronized TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	/**
	 * Tells whoever shows the task list that it changed. Nothing shows it yet; a later phase
	 * does.
	 */
	public void notifyChanged() {
	}

	/**
	 * The <tasks> element holding one child node per task.
	 */
	public static synchronized Object getTasksNode() {
		if (tasksNode == null) {
			tasksNode = XmlUtil.createElement(null, "tasks");
		}
		return tasksNode;
	}

	public static void removeTask(Object task) {
		tasks.removeElement(task);
	}

	/**
	 * Writes the task list to tasks.xml; without a data folder nothing is written.
	 */
	public static void saveTasks() {
		if (AppConfig.dataRoot == null) {
			return;
		}
		byte[] data = XmlUtil.toBytes(getTasksNode());
		if (data == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(AppConfig.dataRoot + "tasks.xml");
			out.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			StreamUtil.closeQuietly(out);
		}
	}
}
