/*
 * Plain mutable holder: seven setters fill its fields, but only the text can be read back. A
 * non-null text is the one thing that marks the handle as ready; mode, start, time, type, value
 * and the lock play no part in that.
 */
package com.calvolia.bridge;

/**
 * A native handle the script engine fills and reads through MscBridge: a text with its start and
 * time, a type and a value, a mode and a lock.
 */
public class NativeHandle {
	private int mode;
	private long start;
	private long time;
	private String text;
	private String type;
	private String value;
	private boolean locked;

	public void setMode(int mode) {
		this.mode = mode;
	}

	public void setStart(long start) {
		this.start = start;
	}

	public void setTime(long time) {
		this.time = time;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public void setLocked(boolean locked) {
		this.locked = locked;
	}

	public String getText() {
		return text;
	}

	/** Whether the handle has been filled. */
	public boolean isReady() {
		// Setting the text back to null makes the handle report not ready again.
		return text != null;
	}
}
