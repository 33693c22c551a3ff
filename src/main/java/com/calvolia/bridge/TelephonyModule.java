/*
 * Empty script object on the plain object prototype; it defines no members itself.
 */
package com.calvolia.bridge;

import com.script.engine.runtime.ScriptObject;

/**
 * The script object $m.Telephony: calls and phone state.
 */
public class TelephonyModule extends ScriptObject {

	public TelephonyModule() {
		super(OBJECT_PROTOTYPE);
	}
}
