/*
 * Turns the edit box into a live input. A click focuses the field and posts the creation or reuse
 * of a native EditText over it. Every text change in that EditText is written back to the "value"
 * attribute, and its key events are routed to onKey. There they fire the script handlers and turn
 * enter into the enter-click action. The EditText is created once and then reused; on each opening
 * it is only repositioned, focused and registered with LayoutManager and the keyboard.
 */
package com.calvolia.binary;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.calvolia.adapter.KeyboardHelper;
import com.calvolia.adapter.ui.androidLayout.LayoutManager;

/**
 * A one-line input field. Clicking it opens its input; pressing enter in it runs its
 * enter-click handler.
 */
public class EditField extends EditBox {

	/** Whether the field's input is open. */
	protected boolean inputShown;

	/** The native text box over the field that takes the typing. */
	protected EditText input;

	/**
	 * Opens the input of the field: the field takes the focus, and a native text box over it takes
	 * the typing with the soft keyboard (on the main looper).
	 */
	public void showInput() {
		// Marked shown and focused even when there is no container, in which case no native input
		// opens.
		inputShown = true;
		focus();
		final ViewGroup container = getContainer();
		if (container != null) {
			// Posting defers the view work to the container's UI thread, because views may only be
			// changed there.
			container.post(new Runnable() {
				public void run() {
					openInput(container);
				}
			});
		}
	}

	void openInput(ViewGroup container) {
		if (input == null) {
			input = new EditText(container.getContext());
			// The initial text is taken only when the EditText is first created; later openings
			// keep whatever it already holds.
			input.setText(getAttribute("value"));
			input.addTextChangedListener(new TextWatcher() {
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void afterTextChanged(Editable s) {
					// Every edit, keystroke by keystroke, is pushed into the "value" attribute, so
					// getText and painting follow the typing.
					setAttribute("value", s.toString());
				}
			});
			input.setOnKeyListener(new View.OnKeyListener() {
				public boolean onKey(View view, int keyCode, KeyEvent event) {
					return EditField.this.onKey(event);
				}
			});
			container.addView(input);
		}
		// Layout params are reapplied on every opening so the native box follows the field's
		// current position and size.
		input.setLayoutParams(viewParams());
		input.requestFocus();
		// Both references point to this EditText, making it the current input and editing view for
		// LayoutManager.
		LayoutManager.getInstance().inputView = input;
		LayoutManager.getInstance().editingView = input;
		KeyboardHelper.show(input);
	}

	/**
	 * A key typed in the field: on the press its onkeydown runs, then its enter-click handler for
	 * enter, or its onkeypress for a key that types a character; on the release its onkeyup.
	 */
	protected boolean onKey(KeyEvent event) {
		if (event.getAction() == KeyEvent.ACTION_UP) {
			fire(onKeyUp);
			// Returning false lets the EditText handle the release normally.
			return false;
		}
		fire(onKeyDown);
		if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			// A directly set enter-click handler wins; the script form is used only when it is
			// null.
			fire(onEnterClick != null ? onEnterClick : onEnterClickScript);
			// Enter is consumed, so the EditText never sees it and no line break is typed.
			return true;
		}
		if (event.isPrintingKey()) {
			fire(onKeyPress);
		}
		return false;
	}

	@Override
	protected boolean onClick() {
		// The base click handling runs first, then the input opens; true reports the click as
		// handled.
		super.onClick();
		showInput();
		return true;
	}
}
