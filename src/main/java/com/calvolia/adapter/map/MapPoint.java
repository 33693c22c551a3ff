package com.calvolia.adapter.map;

/**
 * A marker of the map, stored in MapHost.mapObject.markers under its key. overlayItem is the
 * marker's item on the map while it is shown.
 */
public class MapPoint {
	public Object overlayItem;
}
