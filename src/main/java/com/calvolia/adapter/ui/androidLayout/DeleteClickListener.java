/*
 * Click handler tied to one row's delete area: it keeps the adapter and that row's contact, and a
 * click asks the adapter to remove the contact.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.view.View;

/**
 * A tap on a row's delete area removes that contact from the list.
 */
class DeleteClickListener implements View.OnClickListener {

	private final PhoneBookAdapter adapter;

	private final ContactItem contact;

	DeleteClickListener(final PhoneBookAdapter adapter, final ContactItem contact) {
		this.adapter = adapter;
		this.contact = contact;
	}

	@Override
	public void onClick(final View v) {
		adapter.remove(contact);
	}
}
