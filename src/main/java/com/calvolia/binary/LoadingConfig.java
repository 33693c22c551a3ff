/*
 * A static, writable setting, so one value serves every app start until it is changed.
 */
package com.calvolia.binary;

/**
 * The loading page shown while an app starts; null for the built-in one.
 */
public class LoadingConfig {

	public static String loadingHref;
}
