/*
 * Single-method callback that receives a text result, or null, which CaptureActivity passes when
 * no camera opens.
 */
package com.calvolia.adapter.bridge;

/**
 * Told the result of a barcode scan or of a browser page shown for the script.
 */
public interface ScanCallback {
	void onResult(String result);
}
