/*
 * A FrameLayout that keeps a reference to its engine component. The reference is set once in the
 * constructor and handed back by getComponent.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.content.Context;
import android.widget.FrameLayout;

/**
 * An Android view that stands for one engine component placed over a native view such as the
 * map; the component carries the layout the host places it with.
 */
public class NativeWidget extends FrameLayout {
	private final Object component;

	public NativeWidget(Context context, Object component) {
		super(context);
		this.component = component;
	}

	public Object getComponent() {
		return component;
	}
}
