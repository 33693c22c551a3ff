/*
 * Static holders for the frame's two menus, read and written directly or through the getters;
 * nothing here creates or checks them.
 */
package com.calvolia.binary;

/**
 * Holds the frame's side menu and top menu, either of which may be null.
 */
public class MenuManager {

	public static Menu sideMenu;

	public static Menu topMenu;

	public static Menu getSideMenu() {
		return sideMenu;
	}

	public static Menu getTopMenu() {
		return topMenu;
	}
}
