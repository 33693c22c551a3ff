/*
 * Script object whose shared prototype defines createTask and tasks. dispatch makes and registers
 * new UploadTask objects and copies TaskManager's list into a fresh script array.
 */
package com.calvolia.bridge;

import com.calvolia.manager.TaskManager;
import com.script.engine.runtime.ScriptArray;
import com.script.engine.runtime.ScriptObject;

import java.util.Vector;

/**
 * The script object "uploader": createTask() gives a new upload task, added to the task list;
 * tasks is the list (kept by TaskManager, also the tasks of an earlier run).
 */
public class Uploader extends ScriptObject {
	/**
	 * The prototype is built once when the class loads and shared by every Uploader.
	 */
	public static final ScriptObject PROTOTYPE = new ScriptObject(OBJECT_PROTOTYPE).defineFunction("createTask", 300001, 0)
			.defineFunction("tasks", 300002, -1);

	public Uploader() {
		super(PROTOTYPE);
	}

	@Override
	public void dispatch(int id, ScriptArray args, int base, int argCount) {
		switch (id) {
		case 300001:
			UploadTask task = new UploadTask();
			// The task is set up before TaskManager lists it, and the same object is then returned
			// to the script.
			task.createTask();
			TaskManager.addTask(task);
			args.set(base, task);
			break;
		case 300002:
			// The answer is a copy: changing the returned array leaves TaskManager's list as it
			// is.
			ScriptArray list = new ScriptArray();
			Vector tasks = TaskManager.getTasks();
			for (int i = 0; i < tasks.size(); i++) {
				list.set(i, tasks.elementAt(i));
			}
			args.set(base, list);
			break;
		default:
			super.dispatch(id, args, base, argCount);
		}
	}
}
