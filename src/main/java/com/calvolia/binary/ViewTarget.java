package com.calvolia.binary;

/**
 * A view that components are shown in (the current page view).
 */
public interface ViewTarget {
}
