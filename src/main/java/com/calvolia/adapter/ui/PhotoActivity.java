/*
 * Static fields are shared with the code that opens the activity. onCreate clears launchRequested
 * and sets isShowing; photoCapturing spans camera setup until the JPEG arrives, and photoSaving
 * spans the encoding and the write; onDestroy clears isShowing and photoCapturing and releases the
 * shared camera. The flow is onCreate, which sets up the camera and shows CameraPreview with a
 * shutter button, then onClick, which calls takePicture, then onPictureTaken, which decodes,
 * re-encodes and writes, then report, which calls the static callback and finishes.
 */
package com.calvolia.adapter.ui;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.calvolia.adapter.AppContextHelper;
import com.calvolia.adapter.PlatformInfo;
import com.calvolia.display.LanguageStore;
import com.calvolia.event.ActionCallback;
import com.calvolia.util.ObjectUtil;
import com.calvolia.util.StreamUtil;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Started by PlatformInfo.launchMediaActivity with the extras "filename" and "type" (and photo
 * options). Type "stop" stops the audio recorder and closes; the caller reports the result itself.
 * Any other type takes a picture with the shared camera (AppContextHelper.openCamera) at the size
 * "photoSize" ("width*height") and the camera's JPEG quality "photoQuality", showing its preview;
 * the button takes it. It is written to "filename" in PlatformInfo.photoFormat ("png" for PNG,
 * else JPEG), at the quality "quality" when "isUseQuality" is "true", else 100. The callback gets
 * the path, or null when there is no camera, the picture can't be read or written, or Back cancels.
 */
public class PhotoActivity extends Activity implements Camera.PictureCallback, View.OnClickListener {
	public static boolean isShowing = false;
	public static boolean launchRequested = false;
	/** True while a photo is taken or saved, when the shared camera must not be released. */
	public static boolean photoCapturing = false;
	public static boolean photoSaving = false;
	/**
	 * Static and not cleared after use, so it has to be set before the activity starts, and a
	 * later launch reuses it unless it is replaced.
	 */
	public static ActionCallback callback = null;
	private Camera camera;
	private String fileName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		isShowing = true;
		launchRequested = false;
		String type = getIntent().getStringExtra("type");
		fileName = getIntent().getStringExtra("filename");
		if ("stop".equals(type)) {
			// Stop-only launch: no camera is opened and no preview is shown; the recorder call is
			// given the callback, and finish follows at once.
			PlatformInfo.recordAudio(callback, "stop", fileName, null);
			finish();
			return;
		}
		camera = AppContextHelper.openCamera();
		if (camera == null) {
			// report finishes the activity, and camera stays null, so onDestroy releases nothing.
			report(null);
			return;
		}
		photoCapturing = true;
		Camera.Parameters parameters = camera.getParameters();
		String size = getIntent().getStringExtra("photoSize");
		if (size != null) {
			// The value must contain "*": "640*480" gives 640 by 480, and a side that can't be
			// parsed becomes 0.
			String[] sides = size.split("\\*");
			parameters.setPictureSize(ObjectUtil.parseInt(sides[0], 0), ObjectUtil.parseInt(sides[1], 0));
		}
		String quality = getIntent().getStringExtra("photoQuality");
		if (quality != null) {
			// Sets the camera's own JPEG quality for the captured data, apart from the "quality"
			// used when re-encoding in onPictureTaken; text that can't be parsed gives 100.
			parameters.setJpegQuality(ObjectUtil.parseInt(quality, 100));
		}
		camera.setParameters(parameters);
		Button shutter = new Button(this);
		shutter.setText(LanguageStore.takePhotoText);
		shutter.setOnClickListener(this);
		setContentView(new CameraPreview(this, camera).withButton(shutter));
	}

	/** The button takes the picture; the JPEG arrives in onPictureTaken. */
	public void onClick(View view) {
		// Disabled so that a second press can't call takePicture before the first picture arrives.
		view.setEnabled(false);
		// Only the JPEG callback is passed; the shutter and raw callbacks are null.
		camera.takePicture(null, null, this);
	}

	public void onPictureTaken(byte[] data, Camera taken) {
		photoCapturing = false;
		photoSaving = true;
		boolean written = false;
		// The JPEG is decoded and encoded again, so even JPEG output is recompressed rather than
		// written as received.
		Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (picture != null) {
			FileOutputStream out = null;
			try {
				out = new FileOutputStream(fileName);
				// With isUseQuality "true" and quality "70" the file is written at 70; PNG output
				// is lossless and ignores the quality.
				written = picture.compress("png".equals(PlatformInfo.photoFormat) ? Bitmap.CompressFormat.PNG
						: Bitmap.CompressFormat.JPEG, "true".equals(getIntent().getStringExtra("isUseQuality"))
						? ObjectUtil.parseInt(getIntent().getStringExtra("quality"), 100) : 100, out);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				StreamUtil.closeQuietly(out);
			}
		}
		// Cleared before report, so the flag is already off when the callback runs.
		photoSaving = false;
		report(written ? fileName : null);
	}

	@Override
	public void onBackPressed() {
		// Back reports null rather than only closing, so the caller still gets a result.
		report(null);
	}

	/** Hands the callback the result and closes. */
	private void report(String path) {
		if (callback != null) {
			callback.call(path);
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		isShowing = false;
		photoCapturing = false;
		if (camera != null) {
			// Released only when this activity opened it; the stop-only path never does.
			camera = null;
			AppContextHelper.releaseCamera();
		}
	}
}
