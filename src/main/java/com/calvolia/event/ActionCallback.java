/*
 * Lets code hand over work to run later, passing one argument in and getting one result back.
 */
package com.calvolia.event;

/**
 * A callback run later with one argument: a posted event, a finished load, a script result.
 */
public interface ActionCallback {
	Object call(Object arg);

	/**
	 * Told the size of an image before the image itself arrives through call.
	 */
	default void setImageSize(int[] size) {
	}
}
