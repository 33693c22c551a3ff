package com.calvolia.binary;

/**
 * A view holding input elements; it is laid out again (LayoutHelper.refresh) when one of its
 * elements changes size.
 */
public interface InputView extends ViewTarget {
}
