/*
 * Exposes an upload task to the script engine: PROTOTYPE maps script names to numeric ids, and
 * dispatch switches on the id, reading arguments from args and writing any result back at index
 * base. All task details live in an XML element, taskData, which holds "file" and "data" children
 * plus counters and totals; createTask or loadTask must set it up before items are added or
 * queried. Items can be added only until started becomes true. startUpload checks every file,
 * marks the task running and posts command 11 through FileHelper. stopUpload goes through the task
 * callback, while abortUpload goes through the shared processor and TaskManager.
 */
package com.calvolia.bridge;

import com.calvolia.adapter.io.FileUtil;
import com.calvolia.app.AppConfig;
import com.calvolia.config.AppConstants;
import com.calvolia.manager.TaskManager;
import com.calvolia.task.Listener;
import com.calvolia.task.TaskFactory;
import com.calvolia.util.ObjectUtil;
import com.calvolia.util.XmlUtil;
import com.script.engine.runtime.ScriptObject;
import com.script.engine.runtime.ScriptValues;
import com.script.engine.runtime.ScriptArray;

import java.io.IOException;

/**
 * JavaScript脚本引擎的文件上传任务对象
 *
 */
public class UploadTask extends ScriptObject {
	/**
	 * Each entry pairs a script name with the id that dispatch switches on; the third argument is
	 * -1 for the value getters, 2 for the two add methods and 0 for the control methods.
	 */
	public static final ScriptObject PROTOTYPE = new ScriptObject(OBJECT_PROTOTYPE).defineFunction("fileCount", 290003, -1).defineFunction("totalFileSize", 290004,
		-1).defineFunction("fileNames", 290005, -1).defineFunction("state", 290006,
		-1).defineFunction("fileIndex", 290007, -1).defineFunction("fileID", 290008,
		-1).defineFunction("fileSize", 290009, -1).defineFunction("uploadedBytes",
		2900010, -1).defineFunction("resultCode", 2900011,
		-1).defineFunction("responseData", 2900019, -1).defineFunction("name", 2900013,
		-1).defineFunction("addUploadItem", 290001, 2).defineFunction("addDataField",
		290002, 2).defineFunction("start", 2900015,
		0).defineFunction("stop", 2900016, 0).defineFunction("resume",
		2900017, 0).defineFunction("abort", 2900018,
		0);

	/** 上传任务 */
	Listener task = null;
	/** 任务数据 */
	Object taskData = null;
	/** 任务名称 */
	String taskName = "";
	/** 请求结果 */
	String responseData;
	/** 是否含有文件 */
	boolean hasFiles = false;
	/** 是否含有数据 */
	boolean hasData = false;
	/** 是否开始 */
	boolean started = false;
	/** 任务id */
	String taskId = null;
	/** 文件统计 */
	int fileCounter = 0;
	/** 文件名列表 */
	ScriptArray fileNameList = null;

	/**
	 * Starts at -3, the same value createTask writes into the XML; startUpload proceeds only while
	 * state is negative.
	 */
	int state = -3;
	int errorCode = 0;

	public UploadTask() {
		super(PROTOTYPE);
	}

	/**
	 * 新建上载任务
	 *
	 */
	public void createTask() {
		task = TaskFactory.create(AppConstants.uploadFileAction);
		task.setType(5);
		taskData = XmlUtil.createElement(null, "task");
		// The task id is the current time in milliseconds, so two tasks created in the same
		// millisecond share an id.
		taskId = String.valueOf(System.currentTimeMillis());
		XmlUtil.setAttribute(taskData, "taskId", taskId);
		XmlUtil.setAttribute(taskData, "Name", taskName);
		XmlUtil.setAttribute(taskData, "state", String.valueOf(-3));
		// abortUpload later reads index 1 of this array to find the XML node it must remove.
		task.context = new Object[] { this, taskData, String.valueOf(1) };
	}

	/**
	 * 设置任务状态
	 */
	public void setState(int state) {
		this.state = state;
	}

	@Override
	public void dispatch(int commandId, ScriptArray args, int base, int argCount) {
		// Used only by the per-file queries (290007 to 2900010); it stays null when no task data
		// exists.
		Object file = null;
		if (taskData != null) {
			file = XmlUtil.findChildByAttribute(taskData, "fileindex");
		}
		switch (commandId) {
			case 290001:
			if (!started) {
				// The argument at base+2 is the display name and the one at base+3 is the script
				// file name; the new item id, or NO_VALUE, goes to base.
				String jsFileName = args.getString(base + 3);
				String filePath = jsFileName;
				// For example, "jsdata:a:b" becomes "jsdata/a/b" and is then prefixed with
				// AppConfig.dataRoot.
				if (filePath.startsWith("jsdata:")) {
				// 名称中的冒号全部替换为"/"
					filePath = filePath.replace(':', '/');
					filePath = AppConfig.dataRoot + filePath;
				}
				if (filePath.startsWith("file://")) {
					filePath = filePath.substring(7);
				}
			// 判断文件路径有效性
				try {
					// If the existence check throws, the error is only printed and the item is
					// still added.
					if (!FileUtil.exists(filePath)) {
						args.set(base, ScriptValues.NO_VALUE);
						return;
					}
				} catch (IOException e) {
					e.printStackTrace();
				}
				// The millisecond time is concatenated with the counter as text, so a time of 5000
				// with counter 2 gives "50002".
				String id = String.valueOf(System.currentTimeMillis()) + fileCounter;
				String fileName = args.getString(base + 2);
				Object fileItem = XmlUtil.createElement(taskData, "file");
				XmlUtil.setAttribute(fileItem, "itemid", id);
				XmlUtil.setAttribute(fileItem, "state", String.valueOf(-1));
				XmlUtil.setAttribute(fileItem, "Name", fileName);
				XmlUtil.setAttribute(fileItem, "FilePath", filePath);
				XmlUtil.setAttribute(fileItem, "jsFileName", jsFileName);
				XmlUtil.setAttribute(fileItem, "uploadBytes", String.valueOf(0));
				// The item gets the counter value before the increment, and fileNumber gets the
				// value after it, so the first file has index 0 and fileNumber 1.
				XmlUtil.setAttribute(fileItem, "fileindex", String.valueOf(fileCounter++));
				XmlUtil.setAttribute(taskData, "fileNumber", String.valueOf(fileCounter));
				// When the path has no '/', lastIndexOf returns -1 and the whole path is kept.
				XmlUtil.setAttribute(fileItem, "fileName", filePath.substring(filePath.lastIndexOf('/') + 1,filePath.length()));
				long fileSize =  FileHelper.getFileSize(filePath);
				XmlUtil.setAttribute(fileItem, "fileSize", String.valueOf(fileSize));
				// The running total is kept as text in the XML; an existing 100 plus a 50-byte
				// file stores "150".
				long totalSize = fileSize + Long.parseLong(XmlUtil.getAttributeOrDefault(taskData, "totalFileSize", "0"));
				XmlUtil.setAttribute(taskData, "totalFileSize", String.valueOf(totalSize));
				XmlUtil.setAttribute(taskData, "fileindex", String.valueOf(0));
				XmlUtil.setChildAt(taskData, fileItem, 2);
				if (fileNameList == null) {
					fileNameList = new ScriptArray();
				}
				// Writing at index size() appends, so list order matches the order files were
				// added.
				fileNameList.set(fileNameList.size(), jsFileName);
				args.set(base, id);
				hasFiles = true;
			} else {
				args.set(base, ScriptValues.NO_VALUE);
		}
		break;
		case 290002:
			if (!started) {
			String name = args.getString(base + 2);
			String value = args.getString(base + 3);
			// Returns true when the field was added, or false once the upload has started.
			Object dataItem = XmlUtil.createElement(taskData, "data");
			XmlUtil.setAttribute(dataItem, "Name", name);
			XmlUtil.setAttribute(dataItem, "Value", value);
			XmlUtil.setAttribute(dataItem, "state", String.valueOf(-1));
			XmlUtil.setChildAt(taskData, dataItem, 2);
			hasData = true;
			args.set(base, true);
		} else {
			args.set(base, false);
		}
		break;
		case 290003:
			args.set(base, ObjectUtil.parseInt(XmlUtil.getAttributeOrDefault(taskData, "fileNumber", "0"), 0));
		break;
		case 290004:
			args.set(base, ObjectUtil.parseInt(XmlUtil.getAttributeOrDefault(taskData, "totalFileSize", "0"), 0));
		break;
		case 290005:
			args.set(base, fileNameList);
		break;
		case 290006:
			args.set(base, state);
		break;
		case 290007:
			args.set(base, ObjectUtil.parseInt(XmlUtil.getAttribute(file, "fileindex"), 0));
		break;
		case 290008:
			args.set(base, XmlUtil.getAttribute(file, "itemid"));
		break;
		case 290009:
			args.set(base, ObjectUtil.parseInt(XmlUtil.getAttribute(file, "fileSize"), 0));
		break;
		case 2900010:
			args.set(base, ObjectUtil.parseInt(XmlUtil.getAttribute(file, "uploadBytes"), 0));
		break;
		case 2900011:
			args.set(base, errorCode);
		break;
		case 2900013:
			args.set(base, taskName);
		break;
		// Renames the task and keeps the XML "Name" attribute in step with it.
		case 2900014:
			taskName = args.getString(base);
			XmlUtil.setAttribute(taskData, "Name", taskName);
		break;
		case 2900015:
			args.set(base, startUpload());
		break;
		case 2900016:
			stopUpload();
		break;
		case 2900017:
			args.set(base, resumeUpload());
		break;
		case 2900018:
			abortUpload();
		break;
		case 2900019:
			args.set(base, responseData);
		break;
		default:
			super.dispatch(commandId, args, base, argCount);
		}
	}

	/**
	 * 载入任务
	 *
	 * @param taskdata 任务数据
	 */
	public void loadTask(Object taskdata) {
		// Anything other than an element is ignored, and the current state is left as it was.
		if (XmlUtil.isElement(taskdata)) {
			this.taskData = taskdata;
			if (fileNameList == null) {
				fileNameList = new ScriptArray();
			}
		taskName = XmlUtil.getAttribute(this.taskData, "Name");
		int childNumber = XmlUtil.getChildCount(this.taskData);
		for (int i = 0; i < childNumber; i++) {
			Object node = XmlUtil.getChildAt(this.taskData, i);
			String name = XmlUtil.getTagName(node);
			if ("file".equals(name)) {
				hasFiles = true;
				// Counting the stored file children lets later additions continue numbering
				// fileindex from where the saved task stopped.
				fileCounter++;
				String jsFileName = XmlUtil.getAttribute(node, "jsFileName");
				fileNameList.set(fileNameList.size(), jsFileName);
			}
			if ("data".equals(name)) {
				hasData = true;
			}
		}
		}
	}

	/**
	 * Returns false for a null or empty path. Otherwise it records errorCode 703 when no items
	 * exist, 701 when the file is missing and 702 when it cannot be read. An IOException also
	 * returns false but leaves errorCode unchanged.
	 */
	public boolean checkFilePath(String path) {
	boolean validate = true;
	int resultCode = 0;
	if (path != null && !path.equals("")) {
		try {
			if (!hasFiles && !hasData) {
				resultCode = 703;
			} else if (path != null && !FileUtil.exists(path)) {
				resultCode = 701;
			} else if (path != null && !FileUtil.canRead(path)) {
				resultCode = 702;
			}
			if (resultCode >= 701) {
				errorCode = resultCode;
				validate = false;
			}
		} catch (IOException e) {
			e.printStackTrace();
			validate = false;
		}
	} else {
		validate = false;
	}
	return validate;
}

	/**
	 * 开始任务
	 *
	 */
	public boolean startUpload() {
		// started is reset only in the 703 branch, so after a failed file check it stays true and
		// further additions are refused.
		started = true;
		boolean success = true;
		if (task != null && state < 0) {
			if (taskData != null) {
				if (!hasFiles && !hasData) {
					errorCode = 703;
					started = false;
					success = false;
					return success;
				}
			int childNumber = XmlUtil.getChildCount(this.taskData);
			for (int i = 0; i < childNumber; i++) {
				Object node = XmlUtil.getChildAt(this.taskData, i);
				if ("file".equals(XmlUtil.getTagName(node))) {
					if (!checkFilePath(XmlUtil.getAttribute(node, "FilePath"))) {
						// The callback receives "-3" and this task only when state is not already
						// -3.
						if (state != -3) {
							task.getCallback().call(new Object[]{String.valueOf(-3), this});
						}
						success = false;
						return success;
						}
					}
				}
			}
			// These steps run only when every file passed the check; state 0 then blocks a second
			// start, because start requires a negative state.
			errorCode = 0;
			task.progress = 0;
			task.setRunning(true);
			state = 0;
			FileHelper.postCommand(null, task.getCallback(), 11, this);
			TaskManager.getInstance().notifyChanged();
		} else {
			success = false;
		}
		return success;
	}

	/**
	 * 停止任务
	 *
	 */
	public void stopUpload() {
		// Has an effect only after a successful start, which sets state to 0 or higher.
		if (state >= 0) {
			task.getCallback().call(new Object[] { String.valueOf(-3), this });
		}
	}

	@Override
	public void dispose() {
		task = null;
		taskData = null;
		taskName = null;
	}

	/**
	 * 重启任务
	 */
	public boolean resumeUpload() {
		// Because it reuses startUpload, this succeeds only while state is negative.
		return startUpload();
	}

	/**
	 * 删除任务
	 *
	 */
	public void abortUpload() {
		if (task != null) {
			// Index 1 is the taskData element that createTask placed in the context array.
			Object node = ((Object[]) task.context)[1];
			XmlUtil.removeChild(TaskManager.getTasksNode(), node);
		    MscBridge.processor.processCmd(null, (byte) 11, task);
			TaskManager.removeTask(this);
			TaskManager.saveTasks();
		}
	}

	public int getState() {
		return state;
	}

	public Listener getTask() {
		return task;
	}

	/**
	 * 返回对象类型
	 *
	 * @return
	 */
	@Override
	public String toString() {
		return "[object UploadTask]";
	}
}
