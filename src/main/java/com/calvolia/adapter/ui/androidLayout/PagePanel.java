/*
 * A PageContainer built for a LoadingPage with the Activity as its context. It adds no behaviour
 * of its own.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.app.Activity;

import com.calvolia.binary.LoadingPage;

/**
 * The container of the loading page, put in PageSwitchLayout's first slot while the app starts.
 */
public class PagePanel extends PageContainer {

	public PagePanel(Activity activity, LoadingPage page) {
		super(activity, page);
	}
}
