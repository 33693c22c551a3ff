/*
 * Registers five script functions and routes them by id in dispatch. Photo and video capture build
 * a time-stamped path and launch the media activity. scan and showBrowser hand their arguments to
 * the platform, and editPictures turns four script arrays into lists for the picture editor. Every
 * call first wraps the first argument as a callback.
 */
package com.calvolia.bridge;

import com.calvolia.adapter.AppContextHelper;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.adapter.io.FileUtil;
import com.calvolia.display.DisplayConfig;
import com.script.engine.runtime.ScriptArray;
import com.script.engine.runtime.ScriptObject;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The script object $m.Multimedia.Camera: taking photos and videos, scanning codes, editing
 * pictures and showing a scanned address.
 * takePhoto(fn, [size "w*h", camera quality, "true" to use quality, quality]) and takeVideo(fn,
 * [size "w*h", format, encoder]) open the camera screen for a new file in the media folder (in
 * PlatformInfo.photoFormat, or the video's format, else PlatformInfo.videoFormat); fn gets its path,
 * or null. scan(fn, url, hideTitle, gbk) opens the scanner and showBrowser(fn, address, isSend,
 * isFish) the address's dialog; fn gets the text. editPictures(sources, widths, heights, actions)
 * opens the picture editor. These three give true when the screen was started.
 */
public class CameraModule extends ScriptObject {

	public CameraModule() {
		super(OBJECT_PROTOTYPE);
		defineFunction("takePhoto", 190001, 2).defineFunction("takeVideo", 190002, 2).defineFunction("scan", 190003, 4)
				.defineFunction("showBrowser", 190004, 4).defineFunction("editPictures", 190005, 4);
	}

	@Override
	public void dispatch(int id, ScriptArray stack, int base, int argCount) {
		// Built for every id, even editPictures, where base + 2 holds the first array rather than
		// a function.
		ScriptCallback callback = new ScriptCallback(this, stack.get(base + 2), null);
		switch (id) {
		case 190001:
		case 190002: {
			boolean video = id == 190002;
			String[] options = null;
			if (stack.get(base + 3) instanceof ScriptArray) {
				// Photos read four option entries and videos three, matching the documented option
				// lists.
				options = new String[video ? 3 : 4];
				((ScriptArray) stack.get(base + 3)).copyTo(options);
			}
			// A video with options ["640*480", "mp4", ...] uses "mp4"; without options or a format
			// it uses the platform's video format. Photos always use photoFormat.
			String format = !video ? PlatformInfo.photoFormat
					: options != null && options[1] != null ? options[1] : PlatformInfo.videoFormat;
			FileUtil.mkdirs(DisplayConfig.mediaPath);
			String path = DisplayConfig.mediaPath + (video ? "video" : "photo") + System.currentTimeMillis()
					+ PlatformInfo.extensionDot + format;
			// Unlike the other three functions, photo and video put nothing on the stack.
			PlatformInfo.launchMediaActivity(callback, video ? "video" : "photo", path, options);
			break;
		}
		case 190003:
			stack.set(base, PlatformInfo.startBarcodeScan(callback, stack.getString(base + 3), stack.getBoolean(base + 4),
					stack.getBoolean(base + 5)));
			break;
		case 190004:
			stack.set(base, AppContextHelper.showBrowser(callback, stack.getString(base + 3), stack.getBoolean(base + 4),
					stack.getBoolean(base + 5)));
			break;
		case 190005: {
			ArrayList[] lists = new ArrayList[4];
			for (int i = 0; i < 4; i++) {
				// Each of the four arguments must be a script array, and its size sets the string
				// array it is copied into.
				String[] items = new String[((ScriptArray) stack.get(base + 2 + i)).size()];
				((ScriptArray) stack.get(base + 2 + i)).copyTo(items);
				lists[i] = new ArrayList(Arrays.asList(items));
			}
			stack.set(base, PlatformInfo.startPicEdit(lists[0], lists[1], lists[2], lists[3]));
			break;
		}
		default:
			super.dispatch(id, stack, base, argCount);
		}
	}
}
