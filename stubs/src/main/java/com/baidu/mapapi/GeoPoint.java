/*
 * Stand-in for the legacy Baidu map SDK's GeoPoint (outside code that can't be had): a position
 * in whole microdegrees. Here nothing reads it back, so it keeps nothing.
 */
package com.baidu.mapapi;

public class GeoPoint {

	public GeoPoint(int latitudeE6, int longitudeE6) {
	}
}
