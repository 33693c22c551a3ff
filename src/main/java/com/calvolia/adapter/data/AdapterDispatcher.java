package com.calvolia.adapter.data;

import com.calvolia.event.ActionCallback;

/**
 * Runs an adapter method named by a script, handing its result to the callback. No method is
 * named yet, so every call returns null.
 */
public class AdapterDispatcher {

	public static Object invoke(ActionCallback callback, String methodName, Object args) {
		return null;
	}
}
