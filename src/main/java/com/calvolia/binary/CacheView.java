/*
 * Offers a web element whose cache name is read and written through the "cache" attribute.
 */
package com.calvolia.binary;

/**
 * A web element whose content is kept in the cache the "cache" attribute names.
 */
public class CacheView extends WebElement {

	public String getCache() {
		String cache = getAttribute("cache");
		// A missing attribute reads as an empty string, never null.
		return cache != null ? cache : "";
	}

	public void setCache(String cache) {
		setAttribute("cache", cache);
	}
}
