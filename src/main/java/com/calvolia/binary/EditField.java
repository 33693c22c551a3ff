package com.calvolia.binary;

/**
 * A one-line input field. Clicking it opens its input; pressing enter in it runs its
 * enter-click handler.
 */
public class EditField extends EditBox {

	/** Whether the field's input is open. */
	protected boolean inputShown;

	/**
	 * Opens the input of the field and runs its focus handler. The native text input that takes
	 * the typing is a later phase; until then the field only takes the focus.
	 */
	public void showInput() {
		inputShown = true;
		fire(onfocus);
	}

	@Override
	protected boolean onClick() {
		super.onClick();
		showInput();
		return true;
	}
}
