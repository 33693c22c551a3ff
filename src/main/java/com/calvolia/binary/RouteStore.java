/*
 * A shared static table; Hashtable refuses null keys and values.
 */
package com.calvolia.binary;

import java.util.Hashtable;
import java.util.Map;

/**
 * Route search results (RouteResult) by key, for the map to show.
 */
public class RouteStore {

	public static Map results = new Hashtable();
}
