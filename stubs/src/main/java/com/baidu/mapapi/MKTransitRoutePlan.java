/*
 * Stand-in for the legacy Baidu map SDK's MKTransitRoutePlan (outside code that can't be had): a
 * public-transport plan the SDK's search found. It carries nothing here.
 */
package com.baidu.mapapi;

public class MKTransitRoutePlan {
}
