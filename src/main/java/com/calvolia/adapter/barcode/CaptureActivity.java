/*
 * Barcode scanner screen. onCreate opens the shared camera through AppContextHelper, sets up the
 * zxing reader from the intent extras and shows a CameraPreview; onPreviewFrame then tries to
 * decode every frame until one succeeds. The static callback must be set before the activity
 * starts, because both the no-camera path and a successful scan call it. The static instance lets
 * other code find and close the scanner. onDestroy clears the instance and releases the camera, so
 * each camera opened is released once.
 */
package com.calvolia.adapter.barcode;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Window;

import com.calvolia.adapter.AppContextHelper;
import com.calvolia.adapter.bridge.ScanCallback;
import com.calvolia.adapter.ui.CameraPreview;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/**
 * The barcode scanner, found by name through reflection (PlatformInfo.startBarcodeScan and
 * closeCaptureActivity); started with the extras "URL", "HIDE_TITLE" and "GBK_DECODE". It shows
 * the shared camera's preview and decodes each preview frame (YUV, its luminance plane) with
 * zxing, byte text read as GBK when GBK_DECODE is true; HIDE_TITLE true hides the title bar. The
 * first code found hands its text to the callback and closes the scanner; a frame without one is
 * passed over. With no camera the callback gets null at once. URL is not read.
 */
public class CaptureActivity extends Activity implements Camera.PreviewCallback {
	/** Told the text of a scanned code. */
	public static ScanCallback callback = null;
	private static CaptureActivity instance = null;
	private Camera camera;
	private final MultiFormatReader reader = new MultiFormatReader();

	public static void setCallBack(ScanCallback scanCallback) {
		callback = scanCallback;
	}

	/** The scanner on screen, or null. */
	public static CaptureActivity getInstance() {
		return instance;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set before anything else, so getInstance returns this activity from the start.
		instance = this;
		if (getIntent().getBooleanExtra("HIDE_TITLE", false)) {
			// requestWindowFeature has to run before setContentView, which is why this step comes
			// first.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		camera = AppContextHelper.openCamera();
		if (camera == null) {
			// With no camera, the scan reports null and the activity closes without showing a
			// preview.
			callback.onResult(null);
			finish();
			return;
		}
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		if (getIntent().getBooleanExtra("GBK_DECODE", false)) {
			// The character set is the only hint ever set; without GBK_DECODE the hints map is
			// empty.
			hints.put(DecodeHintType.CHARACTER_SET, "GBK");
		}
		reader.setHints(hints);
		// The callback is registered before the preview view is created, so onPreviewFrame gets
		// frames once the preview starts.
		camera.setPreviewCallback(this);
		setContentView(new CameraPreview(this, camera));
	}

	public void onPreviewFrame(byte[] data, Camera frameCamera) {
		Camera.Size size = frameCamera.getParameters().getPreviewSize();
		// The whole frame is used, starting at (0, 0) and spanning the full preview width and
		// height, with no horizontal flip (false).
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0,
				size.width, size.height, false);
		Result result;
		try {
			result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException e) {
			// This frame holds no code, so the method returns and waits for the next one; finally
			// still resets the reader.
			return;
		} finally {
			// Runs after every attempt, whether a code was found or not, so each frame is decoded
			// from a fresh state.
			reader.reset();
		}
		// The callback is unregistered before reporting, so frames arriving while the activity
		// finishes do not report a second result.
		camera.setPreviewCallback(null);
		callback.onResult(result.getText());
		finish();
	}

	/** Closes the scanner. */
	public void close(Object owner) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cleared only while it still points to this activity, so a newer scanner that has already
		// started keeps its reference.
		if (instance == this) {
			instance = null;
		}
		if (camera != null) {
			camera.setPreviewCallback(null);
			camera = null;
			// Only a camera that was actually opened is released, so the no-camera path releases
			// nothing.
			AppContextHelper.releaseCamera();
		}
	}
}
