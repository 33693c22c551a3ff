/*
 * The flag is volatile, so a size change noted on one thread is seen by a read on another.
 */
package com.calvolia.binary;

/**
 * Drawing state of the engine: sizeChanged is set when the screen size changed, and the next
 * draw of a page lays it out again first.
 */
public class RenderState {

	public static volatile boolean sizeChanged;
}
