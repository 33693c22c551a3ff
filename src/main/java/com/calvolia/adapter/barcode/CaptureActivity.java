package com.calvolia.adapter.barcode;

import android.app.Activity;
import android.os.Bundle;

import com.calvolia.adapter.bridge.ScanCallback;

/**
 * The barcode scanner, found by name through reflection (PlatformInfo.startBarcodeScan and
 * closeCaptureActivity); started with the extras "URL", "HIDE_TITLE" and "GBK_DECODE". Scanning
 * is not done here: the callback keeps the script's listener for a scan result.
 */
public class CaptureActivity extends Activity {
	/** Told the text of a scanned code. */
	public static ScanCallback callback = null;
	private static CaptureActivity instance = null;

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
		instance = this;
	}

	/** Closes the scanner. */
	public void close(Object owner) {
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
	}
}
