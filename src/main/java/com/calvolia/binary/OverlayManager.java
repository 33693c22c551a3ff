package com.calvolia.binary;

import java.util.Vector;

/**
 * The layers over the pages: the root layer, and the overlays above it (last on top).
 */
public class OverlayManager {

	/** The lowest layer; null while there is none. */
	public static Overlay root;

	/** Overlay objects, drawn in order. */
	public static Vector overlays = new Vector();
}
