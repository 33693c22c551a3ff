/*
 * Script object for calendar events that defines no functions of its own.
 */
package com.calvolia.bridge;

import com.script.engine.runtime.ScriptObject;

/**
 * The script object $m.Calendar: calendar events.
 */
public class CalendarModule extends ScriptObject {

	public CalendarModule() {
		super(OBJECT_PROTOTYPE);
	}
}
