/*
 * Callback that is given each key and value read from an INI file, together with its group.
 */
package com.calvolia.adapter;

/**
 * Receives the pairs read from an INI file; group is null before the first "[group]" line.
 */
public interface IniHandler {
	void setValue(String group, String key, String value);

	void setDefault(String group, String key, String value);
}
