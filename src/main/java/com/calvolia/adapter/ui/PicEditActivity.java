package com.calvolia.adapter.ui;

import android.app.Activity;
import android.os.Bundle;

/**
 * Picture editor started with the String[] extras "src", "wid", "hei" and "action". The editing
 * itself is not done yet: the activity closes at once.
 */
public class PicEditActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		finish();
	}
}
