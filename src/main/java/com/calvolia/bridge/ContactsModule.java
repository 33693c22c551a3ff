/*
 * Address-book script object that defines no functions of its own.
 */
package com.calvolia.bridge;

import com.script.engine.runtime.ScriptObject;

/**
 * The script object $m.Contacts: the address book.
 */
public class ContactsModule extends ScriptObject {

	public ContactsModule() {
		super(OBJECT_PROTOTYPE);
	}
}
