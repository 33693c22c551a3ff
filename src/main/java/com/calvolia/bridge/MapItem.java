/*
 * Script object on the engine's plain object prototype that carries one place value in its public
 * point field.
 */
package com.calvolia.bridge;

import com.script.engine.runtime.ScriptObject;

/**
 * A place handed to scripts, such as a marker of a page's map (MapPoint): its point (a
 * GeoPoint2) is what $m.openSysMap opens.
 */
public class MapItem extends ScriptObject {
	public Object point;

	public MapItem() {
		super(OBJECT_PROTOTYPE);
	}
}
