/*
 * Adds one untyped field, overlayItem, to MapItem; the marker's place is in the inherited point
 * field, which addMarker fills.
 */
package com.calvolia.adapter.map;

import com.calvolia.bridge.MapItem;

/**
 * A marker of a page's map, stored in its MapObject's markers under its address: a place
 * (MapItem) that scripts get from the map's addMarker and may hand to $m.openSysMap.
 * overlayItem is the marker's item on the map while it is shown.
 */
public class MapPoint extends MapItem {
	public Object overlayItem;
}
