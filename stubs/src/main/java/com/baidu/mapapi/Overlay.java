/*
 * Stand-in for the legacy Baidu map SDK's Overlay (outside code that can't be had): something
 * drawn over the map. Here it only sits in the map view's overlay list.
 */
package com.baidu.mapapi;

public class Overlay {
}
