/*
 * Window scope that layers its own values over a parent object. Lookups check the window first and
 * fall back to the parent, so a window value with the same name hides the parent's. $m is always
 * defined, elements can be bound by id, and dispose drops the parent, view and body.
 */
package com.calvolia.bridge;

import com.calvolia.binary.UIComponent;
import com.script.engine.runtime.ScriptObject;

/**
 * The script scope of a window. Scripts in it see "$m", the named values of the object it was made
 * for (the application binding: "application", "downloader", "fso", "uploader", "styleSheet",
 * "DataBase", "wifi", "gallery", "analytics"), and the window's elements by id.
 */
public class WindowContext extends ScriptContext {
	/** Set while a database close waits for its lock. */
	public static volatile boolean blocked = false;

	/** The object the window was made for; its named values are visible in the window. */
	private ScriptObject parent;
	public Object body;
	public String windowId;

	public WindowContext(ScriptObject parent, Object view, Object body) {
		super(OBJECT_PROTOTYPE);
		this.parent = parent;
		this.view = view;
		this.body = body;
		// $m is stored in the window itself, so it hides any "$m" the parent defines.
		put("$m", MscModule.getInstance());
	}

	/** Makes an element of the window visible to its scripts under its id, as its script object. */
	public void bindElement(String id, UIComponent element) {
		// Each element is wrapped with this window as its context, so the wrapper's getContext
		// returns this scope.
		put(id, element.toScriptObject(this));
	}

	@Override
	public boolean hasValue(String name) {
		// Since && binds tighter than ||, this is true when the window has the name, or when a
		// parent exists and has it.
		return super.hasValue(name) || parent != null && parent.hasValue(name);
	}

	@Override
	public Object getValue(String name) {
		// With no parent, or when the window holds the name, the window's own value is returned;
		// otherwise the parent answers.
		if (super.hasValue(name) || parent == null) {
			return super.getValue(name);
		}
		return parent.getValue(name);
	}

	/** Called before the app is left; the window keeps no data, so it does nothing. */
	public void saveData() {
	}

	@Override
	public void dispose() {
		super.dispose();
		// Without a parent, later lookups see only the window's own values.
		this.parent = null;
		this.view = null;
		this.body = null;
	}
}
