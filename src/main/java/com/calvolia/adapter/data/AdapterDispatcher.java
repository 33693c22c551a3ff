/*
 * invoke consists of a single return null, so callers always get null and the callback is never
 * used.
 */
package com.calvolia.adapter.data;

import com.calvolia.event.ActionCallback;

/**
 * Answers AppContextHelper.invokeAdapterMethod, which nothing in the runtime calls: it knows no
 * adapter method by name, so every call returns null and the callback is not called.
 */
public class AdapterDispatcher {

	public static Object invoke(ActionCallback callback, String methodName, Object args) {
		return null;
	}
}
