/*
 * Forwards the Activity's callbacks to the MscMain instance obtained for this Activity, always
 * after the superclass call so the platform state is set up first. Keys that MscMain does not
 * consume fall back to the default Activity handling, while MscMain alone decides the options
 * menu. Results of started activities go to AppContextHelper as picked images.
 */
package com.calvolia.mscapp;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;

import com.calvolia.adapter.AppContextHelper;

/**
 * The launcher Activity. It only hands its lifecycle, keys, menu, configuration changes and
 * activity results to MscMain and AppContextHelper.
 */
public class AndroidAccess extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MscMain.getInstance(this).onCreate();
	}

	@Override
	protected void onStart() {
		super.onStart();
		MscMain.getInstance(this).onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MscMain.getInstance(this).onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
		MscMain.getInstance(this).onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		MscMain.getInstance(this).onDestroy2();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		MscMain.getInstance(this).onNewIntent(intent);
	}

	/** A key MscMain leaves unhandled goes to the Activity (BACK then leaves it). */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The || short-circuits, so the Activity's own handling runs only when MscMain returns
		// false.
		return MscMain.getInstance(this).onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return MscMain.getInstance(this).onKeyUp(keyCode, event) || super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The superclass is not consulted, so MscMain's return value alone decides whether the
		// menu is shown.
		return MscMain.getInstance(this).onPrepareMenu(menu);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only the new orientation is passed on.
		MscMain.getInstance(this).onScreenChanged(newConfig.orientation);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		AppContextHelper.handleImagePicked(requestCode, resultCode, data);
	}
}
