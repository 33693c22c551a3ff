/*
 * Stand-in for the script engine's native object (outside code that can't be had). An object has
 * a prototype; a table of members (name -> id and argument count, -1 for a property) and named
 * values is looked up along the prototype chain. A script reaching a member calls dispatch with
 * its id: a property read with the id, a write with id + 1 and the value in the result slot, a
 * method call with its arguments at base + 2 on.
 */
package com.script.engine.runtime;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class ScriptObject {
	public static final ScriptObject OBJECT_PROTOTYPE = new ScriptObject(null);

	protected ScriptObject prototype;
	private Map<String, int[]> members;
	private Map<String, Object> values;
	/** The object scripts see for this one, made by ScriptEngine on first use. */
	Object peer;

	public ScriptObject(ScriptObject prototype) {
		this.prototype = prototype;
	}

	/**
	 * Declares a member: argCount -1 makes it a property; a name declared again takes the later
	 * id. Returns this, for chained tables.
	 */
	public ScriptObject defineFunction(String name, int id, int argCount) {
		if (members == null) {
			members = new LinkedHashMap<String, int[]>();
		}
		members.put(name, new int[] { id, argCount });
		return this;
	}

	/** Stores a named value (an object or a plain value) that scripts read by name. */
	public ScriptObject put(String name, Object value) {
		if (values == null) {
			values = new HashMap<String, Object>();
		}
		values.put(name, value);
		return this;
	}

	/** The member's {id, argCount}, looked up along the prototype chain, or null. */
	public int[] findMember(String name) {
		for (ScriptObject o = this; o != null; o = o.prototype) {
			if (o.members != null && o.members.containsKey(name)) {
				return o.members.get(name);
			}
		}
		return null;
	}

	/** Whether a named value is stored here or along the prototype chain. */
	public boolean hasValue(String name) {
		for (ScriptObject o = this; o != null; o = o.prototype) {
			if (o.values != null && o.values.containsKey(name)) {
				return true;
			}
		}
		return false;
	}

	public Object getValue(String name) {
		for (ScriptObject o = this; o != null; o = o.prototype) {
			if (o.values != null && o.values.containsKey(name)) {
				return o.values.get(name);
			}
		}
		return null;
	}

	/** The native side of a member; an id nobody handles leaves the result slot as it is. */
	public void dispatch(int id, ScriptArray stack, int base, int argCount) {
	}

	public void dispose() {
		values = null;
	}
}
