/*
 * An immutable latitude and longitude pair, stored exactly as given and read back through its
 * accessors.
 */
package com.calvolia.binary;

/**
 * A geographic point in decimal degrees.
 */
public class GeoPoint2 {

	private final double latitude;

	private final double longitude;

	public GeoPoint2(final double latitude, final double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double latitude() {
		return latitude;
	}

	public double longitude() {
		return longitude;
	}
}
