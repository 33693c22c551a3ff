/*
 * Each container builds its own ScrollContentView for the page when constructed and places it at
 * (0, 0) filling the container. The container's size is therefore the page's visible area, and
 * getPageWindow returns the page it was built with.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.widget.AbsoluteLayout;

import com.calvolia.binary.WindowView;

/**
 * The Android view group a page window sits in. It shows the page through a ScrollContentView
 * that fills it; PageSwitchLayout moves containers between its two slots and nests one inside
 * the other with absolute layout params.
 */
public class PageContainer extends AbsoluteLayout {
	protected Object pageWindow;
	protected ScrollContentView scrollView;

	public PageContainer(Context context, WindowView page) {
		super(context);
		pageWindow = page;
		scrollView = new ScrollContentView(context, page);
		addView(scrollView, new AbsoluteLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT, 0, 0));
	}

	public Object getPageWindow() {
		return pageWindow;
	}
}
