/*
 * Holds four flags for how a script runs; they are set once in the constructor and never change.
 */
package com.calvolia.bridge;

/**
 * How a script is to be run.
 */
public class ExecOptions {
	public final boolean autoBind;
	public final boolean locked;
	public final boolean lateinit;
	public final boolean asyncTask;

	public ExecOptions(boolean autoBind, boolean locked, boolean lateinit, boolean asyncTask) {
		this.autoBind = autoBind;
		this.locked = locked;
		this.lateinit = lateinit;
		this.asyncTask = asyncTask;
	}
}
