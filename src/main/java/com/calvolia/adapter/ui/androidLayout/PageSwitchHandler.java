/*
 * A Handler bound to the looper it is given, holding its PageSwitchLayout. Only what == 3 is acted
 * on; other codes are ignored.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Runs PageSwitchLayout work on the main looper. Message 3 re-seats the page that showPage was
 * last given, posted when showPage was called from another thread.
 */
public class PageSwitchHandler extends Handler {
	final PageSwitchLayout layout;

	PageSwitchHandler(PageSwitchLayout layout, Looper looper) {
		super(looper);
		this.layout = layout;
	}

	@Override
	public void handleMessage(Message msg) {
		if (msg.what == 3) {
			// layout.page is read when the message is handled, so the latest page is shown even if
			// showPage was called several times before the message arrived.
			layout.showPage(layout.page);
		}
	}
}
