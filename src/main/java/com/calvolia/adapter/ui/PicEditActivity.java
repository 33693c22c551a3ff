/*
 * Does all the work synchronously in onCreate on the main thread. It walks the four arrays by
 * index and passes each picture's action to AppContext, then finishes without showing a layout.
 * Actions other than the three named are skipped.
 */
package com.calvolia.adapter.ui;

import android.app.Activity;
import android.os.Bundle;

import com.calvolia.binary.AppContext;
import com.calvolia.util.ObjectUtil;

/**
 * Picture editor started with the String[] extras "src", "wid", "hei" and "action", one entry per
 * picture. Each picture is edited as its action says, at its width and height: "compress" or
 * "imageTransform" rewrites it in place (AppContext.compressImage, as AppBridge's compress and
 * imageTransform do, a height of 0 keeping the aspect ratio, quality 80), "png" writes it as a PNG
 * beside it (AppContext.convertJpgToPng). A picture that can't be read stays as it is. The
 * activity closes when all are done.
 */
public class PicEditActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] sources = getIntent().getStringArrayExtra("src");
		String[] widths = getIntent().getStringArrayExtra("wid");
		String[] heights = getIntent().getStringArrayExtra("hei");
		String[] actions = getIntent().getStringArrayExtra("action");
		// The arrays are indexed together, so wid, hei and action must be at least as long as src.
		for (int i = 0; i < sources.length; i++) {
			// A width or height that can't be parsed becomes 0, e.g. "abc" gives 0.
			int width = ObjectUtil.parseInt(widths[i], 0);
			int height = ObjectUtil.parseInt(heights[i], 0);
			if ("compress".equals(actions[i]) || "imageTransform".equals(actions[i])) {
				// Source and destination are the same path, so the original file is overwritten.
				AppContext.compressImage(sources[i], sources[i], width, height, 80);
			} else if ("png".equals(actions[i])) {
				AppContext.convertJpgToPng(sources[i], width, height);
			}
		}
		finish();
	}
}
