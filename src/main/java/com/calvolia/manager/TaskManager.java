/*
 * Keeps one in-memory list of upload tasks beside the XML node that records them, saved as
 * tasks.xml under AppConfig.dataRoot. The first call to getTasksNode loads the file, or starts an
 * empty <tasks> element when the file cannot be read, and rebuilds one task per child node. Every
 * later access reuses that node and list. Listener reports reach notifyChanged, which rewrites the
 * whole file.
 */
package com.calvolia.manager;

import com.calvolia.app.AppConfig;
import com.calvolia.bridge.MscBridge;
import com.calvolia.bridge.UploadTask;
import com.calvolia.config.AppConstants;
import com.calvolia.task.Listener;
import com.calvolia.task.TaskFactory;
import com.calvolia.util.StreamUtil;
import com.calvolia.util.XmlUtil;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Keeps the upload tasks and the XML node that lists them, saved as tasks.xml in the app's
 * data folder.
 */
public class TaskManager {
	private static TaskManager instance = null;
	/**
	 * Null until the first getTasksNode call, so it also marks whether tasks has been built.
	 */
	private static Object tasksNode = null;
	private static final Vector tasks = new Vector();

	public static synchronized TaskManager getInstance() {
		if (instance == null) {
			instance = new TaskManager();
		}
		return instance;
	}

	/**
	 * Tells that the task list changed: it is saved.
	 */
	public void notifyChanged() {
		saveTasks();
	}

	/**
	 * The <tasks> element holding one child node per task. The first call reads the saved list
	 * and rebuilds an UploadTask for each of its nodes.
	 */
	public static synchronized Object getTasksNode() {
		if (tasksNode == null) {
			try {
				// A missing or unreadable file ends in the catch below, so a first run starts with
				// no tasks.
				tasksNode = XmlUtil.parseXml(new FileInputStream(AppConfig.dataRoot + "tasks.xml"));
			} catch (IOException e) {
				tasksNode = XmlUtil.createElement(null, "tasks");
			}
			// Cleared before rebuilding so the list matches the node's children one for one.
			tasks.removeAllElements();
			for (int i = 0; i < XmlUtil.getChildCount(tasksNode); i++) {
				Object node = XmlUtil.getChildAt(tasksNode, i);
				Listener listener = TaskFactory.create(AppConstants.uploadFileAction);
				listener.setType(5);
				Object task = MscBridge.newTask(node, listener);
				// The context order {task, node, "1"} is what addTask reads back, where index 1 is
				// the node.
				listener.context = new Object[] { task, node, String.valueOf(1) };
				tasks.addElement(task);
			}
		}
		return tasksNode;
	}

	/** The tasks, in the order of the list. */
	public static Vector getTasks() {
		// Called for its side effect: it loads the saved list on first use.
		getTasksNode();
		return tasks;
	}

	/** Adds a new task and its node (UploadTask.createTask) to the list. */
	public static void addTask(UploadTask task) {
		XmlUtil.setChildAt(getTasksNode(), ((Object[]) task.getTask().context)[1], 2);
		tasks.addElement(task);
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
