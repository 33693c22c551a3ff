/*
 * Click handler holding one contact and the adapter. A click passes that contact to the adapter's
 * component through onItemClick.
 */
package com.calvolia.adapter.ui.androidLayout;

import android.view.View;

/**
 * A tap on a row: the adapter's component is told which contact was tapped.
 */
class ItemClickListener implements View.OnClickListener {

	private final PhoneBookAdapter adapter;

	private final ContactItem contact;

	ItemClickListener(final PhoneBookAdapter adapter, final ContactItem contact) {
		this.adapter = adapter;
		this.contact = contact;
	}

	@Override
	public void onClick(final View v) {
		adapter.component.onItemClick(contact);
	}
}
