package com.calvolia.bridge;

import com.script.engine.runtime.ScriptObject;

/**
 * A place handed to scripts: its point (a GeoPoint2) is what $m.openSysMap opens.
 */
public class MapItem extends ScriptObject {
	public Object point;

	public MapItem() {
		super(OBJECT_PROTOTYPE);
	}
}
