/*
 * Stand-in for the script engine's value stack (outside code that can't be had). It doubles as
 * the script array value: natives read arguments at base+2 on and write their result at base.
 */
package com.script.engine.runtime;

import java.util.ArrayList;

public class ScriptArray {
	protected ArrayList<Object> items = new ArrayList<Object>();
	public boolean finished = false;

	public ScriptArray() {
	}

	/** A view over another stack: both share the same slots. */
	protected ScriptArray(ScriptArray shared) {
		this.items = shared.items;
	}

	public void set(int index, Object value) {
		while (items.size() <= index) {
			items.add(null);
		}
		items.set(index, value);
	}

	public Object get(int index) {
		return index >= 0 && index < items.size() ? items.get(index) : null;
	}

	public String getString(int index) {
		Object value = get(index);
		if (value == null || value == ScriptValues.NO_VALUE) {
			return null;
		}
		if (value instanceof Double && ((Double) value) == Math.rint((Double) value) && !((Double) value).isInfinite()) {
			return String.valueOf(((Double) value).longValue());
		}
		return value.toString();
	}

	public double getNumber(int index) {
		Object value = get(index);
		if (value instanceof Number) {
			return ((Number) value).doubleValue();
		}
		if (value instanceof Boolean) {
			return ((Boolean) value) ? 1 : 0;
		}
		try {
			return value == null ? 0 : Double.parseDouble(value.toString().trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	public int getInt(int index) {
		return (int) getNumber(index);
	}

	public boolean getBoolean(int index) {
		Object value = get(index);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if (value instanceof Number) {
			return ((Number) value).doubleValue() != 0;
		}
		return value != null && value != ScriptValues.NO_VALUE && "true".equalsIgnoreCase(value.toString());
	}

	public int size() {
		return items.size();
	}

	/** Copies the slots as strings into target, as far as both reach. */
	public void copyTo(String[] target) {
		for (int i = 0; i < target.length && i < items.size(); i++) {
			target[i] = getString(i);
		}
	}
}
