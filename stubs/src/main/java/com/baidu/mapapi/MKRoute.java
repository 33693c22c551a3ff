/*
 * Stand-in for the legacy Baidu map SDK's MKRoute (outside code that can't be had): a route the
 * SDK's search found. It carries nothing here.
 */
package com.baidu.mapapi;

public class MKRoute {
}
