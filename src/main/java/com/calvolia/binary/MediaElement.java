package com.calvolia.binary;

/**
 * An audio or video element of a page, playing the file at "src".
 */
public class MediaElement extends LayoutElement {
}
