/*
 * An immutable pair of a route result's type string and its data object.
 */
package com.calvolia.binary;

/**
 * One route search result: its type ("3" for a transit plan) and the plan or route itself.
 */
public class RouteResult {

	private final String type;

	private final Object data;

	public RouteResult(final String type, final Object data) {
		this.type = type;
		this.data = data;
	}

	public String getType() {
		return type;
	}

	public Object getData() {
		return data;
	}
}
