/*
 * A frame controller that the engine calls to open downloads, load menu tasks, save or share files
 * and start audio recording. The constructor stores itself in a static field so getToolbar can
 * reach the tool bar, which returns null until a PageController exists. open runs the network
 * fetch on its own thread and goes back to the main looper only to open the file. openMediaPanel
 * wires a BinaryPage into the status bar and the ticker for a recording.
 */
package com.calvolia.binary;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.calvolia.adapter.AppContextHelper;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.io.FileUtil;
import com.calvolia.app.ResourceManager;
import com.calvolia.config.AppConstants;
import com.calvolia.core.AppInfo;
import com.calvolia.display.DisplayConfig;
import com.calvolia.display.LanguageStore;
import com.calvolia.engine.ScriptProcessor;
import com.calvolia.task.PageTask;
import com.calvolia.task.Task;
import com.calvolia.util.TickerService;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * The frame around the pages and the way to the core from the engine: the frame's title bar
 * (primary control), tool bar (secondary control) and status bar (the control bar of the
 * recording timer), and the command handler that takes the engine's requests.
 */
public class PageController {

	/**
	 * Set by the constructor, so the most recently made controller wins.
	 */
	private static PageController instance;

	/** The core's command processor. */
	public ScriptProcessor commandHandler;

	/**
	 * Must be set before openMediaPanel, which uses it without a null check.
	 */
	public ControlType statusBar;

	/** Title bar of the frame; null while the frame has none. */
	public ControlType primaryControl;

	/** Tool bar of the frame; null while the frame has none. */
	public ControlType secondaryControl;

	PageController() {
		instance = this;
	}

	/** The tool bar at the bottom of the frame; null while there is none. */
	public static ControlType getToolbar() {
		return instance == null ? null : instance.secondaryControl;
	}

	/** The fetch the last open started; null before the first. */
	Thread download;

	/**
	 * Opens a request of the engine: a page task for a file to view or download. Its url is taken
	 * relative to the app's file server (config.xml serverUrl) and fetched on a worker
	 * thread. The file, named as the url's "url" parameter ends, is saved in the download folder,
	 * or with openAfterDownload in the temp folder and then shown by the app for its type.
	 */
	public void open(Object request) {
		// The cast runs on the calling thread, so a request that is not a PageTask fails here,
		// before any thread starts.
		final PageTask task = (PageTask) request;
		download = new Thread() {
			public void run() {
				try {
					// task.url is resolved against serverUrl: a relative url is joined to the
					// server's path, while an absolute one replaces it.
					URL url = new URL(new URL(ResourceManager.appConfig.serverUrl), task.url);
					final String path = (task.openAfterDownload ? DisplayConfig.resourceRoot : AppConstants.downloadPath)
							+ PathUtil.displayNameOf(Uri.parse(task.url).getQueryParameter("url"));
					InputStream in = url.openStream();
					FileUtil.copyStream(in, path);
					in.close();
					if (task.openAfterDownload) {
						// Opening the file is posted to the main looper because this code runs on
						// the worker thread.
						new Handler(Looper.getMainLooper()).post(new Runnable() {
							public void run() {
								PlatformInfo.openFileIfExists(path);
							}
						});
					}
				} catch (Exception e) {
					// Any failure, including a bad url or a failed copy, only prints the trace;
					// nothing reaches the engine.
					e.printStackTrace();
				}
			}
		};
		// Every call starts a new thread, and download keeps only the latest one.
		download.start();
	}

	/**
	 * Carries out a menu item's task: for an item of an attachment menu (the task's extra) the
	 * menu acts on the file at the task's url; otherwise the app's page at the url is loaded in
	 * the window on screen.
	 */
	public void load(Task task) {
		// The attachment menu check comes first, so such a task acts even when url is null. A task
		// with neither an attachment menu nor a url does nothing.
		if (task.extra instanceof AttachmentMenu) {
			((AttachmentMenu) task.extra).act(task.url);
		} else if (task.url != null) {
			// The url is passed as the only launch argument, under this app's own id.
			AppInfo.getInstance().launch(AppInfo.appId, new String[] { task.url });
		}
	}

	/** Saves the file at path: a copy of it, under its own name, in the download folder. */
	public void save(String path) {
		try {
			// The copy's name is what follows the path's last '/'. An IOException is printed and
			// the call returns normally.
			FileUtil.copyFile(path, AppConstants.downloadPath + PathUtil.displayNameOf(path));
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** Shares the file at path: it is sent (ACTION_SEND) to the app the user picks. */
	public void share(String path) {
		Intent send = new Intent(Intent.ACTION_SEND);
		// The MIME type is derived from the path, and the file is attached as a file Uri in
		// EXTRA_STREAM.
		send.setType(PlatformInfo.getMimeType(path));
		send.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(FileUtil.toFile(path)));
		// Started from PlatformInfo.activity, which must be set before a share.
		PlatformInfo.activity.startActivity(send);
	}

	/**
	 * The media panel of an attachment page: for an editable attachment page it records into the
	 * page, a new file "audio<n>.3gp" in the folder path, with the page's finish and cancel buttons
	 * in the status bar, whose title the page keeps at the elapsed time. The type, data, fullscreen,
	 * autoPlay and callback arguments are not read. For any other page, or one that is not
	 * editable, it does nothing.
	 */
	public void openMediaPanel(Object page, byte type, Object data, boolean fullscreen, boolean autoPlay, Object callback,
			String path, boolean editable) {
		if (!(page instanceof BinaryPage) || !editable) {
			return;
		}
		BinaryPage recording = (BinaryPage) page;
		// The folder is made absolute before it is stored in basePath and used in the file name.
		path = FileUtil.toAbsolutePath(path);
		recording.basePath = path;
		// The index is static and raised before use, so each recording in the process takes the
		// next number, e.g. audio4 after audio3.
		BinaryPage.audioIndex++;
		// The start time is taken before the recorder starts and is the zero of the elapsed time.
		recording.startTime = System.currentTimeMillis();
		recording.playState = 1;
		// The name is simply appended to path, so path must end with a separator for the file to
		// land inside the folder.
		PlatformInfo.recordAudio(recording, "start", path + "audio" + BinaryPage.audioIndex + PlatformInfo.extensionDot
				+ PlatformInfo.audioFormat, null);
		// The page becomes the status bar's listener, so presses on its finish and cancel buttons
		// reach it.
		statusBar.setListener(recording);
		statusBar.showMenu(new MenuButton[] { recording.leftButton, recording.rightButton }, ControlType.MENU_BAR,
				LanguageStore.elapsedPrefix, "22", true, (byte) 0);
		// The page is added to TickerService so that it is ticked while recording runs.
		TickerService.getInstance().add(recording);
	}
}
