/*
 * Stores an element's mode as a plain attribute and schedules layout work only when the value
 * actually changes.
 */
package com.calvolia.widget;

import com.calvolia.binary.LayoutElement;
import com.calvolia.binary.LayoutScheduler;

/**
 * An element shown in one of several modes (the "mode" attribute), such as the input mode of a
 * field.
 */
public class ModeWidget extends LayoutElement {

	public String getMode() {
		return getAttribute("mode");
	}

	/** 1 when the mode changed, 0 when it was already so. */
	public byte setMode(String mode) {
		String old = getMode();
		// The comparison is null-safe, so clearing a mode that is already null returns 0 without
		// marking.
		if (old == null ? mode == null : old.equals(mode)) {
			return 0;
		}
		setAttribute("mode", mode);
		LayoutScheduler.mark(null, this);
		return 1;
	}
}
