package com.calvolia.event;

/**
 * Marks the view that shows the app's pages and the switches between them.
 */
public interface PageListener {
}
