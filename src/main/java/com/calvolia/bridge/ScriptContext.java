/*
 * Script scope object that adds a public view slot to whatever prototype the caller supplies.
 */
package com.calvolia.bridge;

/**
 * The script scope of one page: scripts of the page run in it, and the wrappers of the page's
 * elements keep it to reach the page's view.
 */
public class ScriptContext extends com.script.engine.runtime.ScriptObject {
	/** The page view (a PageView, ListPage, BrowserView or WindowView). */
	public Object view;

	public ScriptContext(com.script.engine.runtime.ScriptObject prototype) {
		super(prototype);
	}
}
