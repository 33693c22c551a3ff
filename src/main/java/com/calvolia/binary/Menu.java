/*
 * Stacks its items full width and hit-tests taps against their vertical ranges. open controls
 * height, tap handling and painting together. expanded only decides whether choosing an item
 * closes the menu again. componentClick keeps selectedItem and focusedItem, moving the active
 * highlight from the old item to the new one. initItems resets both, and removeItem clears only
 * the selection.
 */
package com.calvolia.binary;

import android.graphics.Canvas;

import com.calvolia.display.DisplayConfig;

import java.util.Vector;

/**
 * A vertical menu of MenuAction items. It starts closed: it has no height and shows nothing
 * until setExpanded opens it. A click on an item goes to the dispatcher's click listeners (the
 * menu itself is usually one), or straight to the item when there are none; the menu then
 * selects the item and passes the click on to the item's listener.
 */
public class Menu extends ContainerView implements ComponentClickListener {

	/**
	 * Keeps the listeners of the menu's items, each once: the click listeners are told of clicks,
	 * the key listeners are only kept.
	 */
	public static class Dispatcher {

		/**
		 * contains compares with equals, so adding the same listener twice keeps one entry.
		 */
		private final Vector clickListeners = new Vector();

		private final Vector keyListeners = new Vector();

		public void addClickListener(final ComponentClickListener listener) {
			if (!clickListeners.contains(listener)) {
				clickListeners.addElement(listener);
			}
		}

		public void addKeyListener(final ComponentClickListener listener) {
			if (!keyListeners.contains(listener)) {
				keyListeners.addElement(listener);
			}
		}

		/** Returns false when there is no click listener to tell. */
		public boolean dispatchClick(final Component item, final int x, final int y) {
			// Every listener gets the item and coordinates relative to it, always with key code 0.
			for (int i = 0; i < clickListeners.size(); i++) {
				((ComponentClickListener) clickListeners.elementAt(i)).componentClick(item, x, y, 0);
			}
			// Reports whether anyone was told, so the caller can fall back to handling the click
			// itself.
			return clickListeners.size() > 0;
		}
	}

	public final Dispatcher dispatcher = new Dispatcher();

	public MenuAction selectedItem;

	public MenuAction focusedItem;

	/** Kind of menu (side or top), read by the map to make room for it. */
	protected int menuType;

	/** Whether the items are offered: shown, and taking taps. */
	protected boolean open;

	/** Whether the menu stays open after an item is chosen; otherwise it closes then. */
	protected boolean expanded;

	public Menu() {
		// Starts as wide as the screen and 0 high.
		super(DisplayConfig.screenWidth, 0);
	}

	/** Starts the menu empty and closed. */
	public void initItems() {
		clearChildren();
		selectedItem = null;
		focusedItem = null;
		open = false;
		// Laying out with open false leaves the height at 0 even though items may follow.
		layout();
	}

	public void addItem(final MenuAction item) {
		addChild(item);
		// Each add lays out all items again.
		layout();
	}

	public void removeItem(final MenuAction item, final boolean relayout) {
		removeChild(item);
		if (selectedItem == item) {
			selectedItem = null;
		}
		if (relayout) {
			// Passing false lets a caller remove several items and lay out once afterwards.
			layout();
		}
	}

	/**
	 * Opens the menu: its items are offered from now on. An expanded menu stays open after a
	 * choice; one that is not closes once an item is chosen.
	 */
	public void setExpanded(final boolean expanded) {
		this.expanded = expanded;
		// The menu opens whatever the argument; false only makes it close after the next choice.
		open = true;
		layout();
	}

	public int getMenuType() {
		return menuType;
	}

	/** Stacks the items full width, one under the other. */
	@Override
	public void layout() {
		int top = 0;
		for (Component item = firstChild; item != null; item = item.next) {
			item.setX(0);
			item.setY(top);
			item.setWidth(width);
			// No spacing between items; items 40 and 30 high end at 70, which becomes the menu
			// height when open.
			top += item.getHeight();
		}
		// A closed menu keeps its item positions but reports no height, so it takes no room.
		height = open ? top : 0;
	}

	@Override
	public boolean onPointerEvent(final Component source, final int px, final int py) {
		// Taps on a closed menu are not consumed, so they reach whatever lies beneath it.
		if (!open) {
			return false;
		}
		for (Component item = firstChild; item != null; item = item.next) {
			// Only y is tested, as items are full width; the half-open range gives a shared edge
			// to the lower item.
			if (py >= item.y && py < item.y + item.height) {
				if (!dispatcher.dispatchClick(item, px - item.x, py - item.y)) {
					// Without click listeners the menu handles the click itself, with the same
					// relative coordinates.
					componentClick(item, px - item.x, py - item.y, 0);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * Selects a clicked item of this menu and passes the click to the item's listener; a menu that
	 * is not expanded then closes.
	 */
	@Override
	public void componentClick(final Component component, final int x, final int y,
			final int keyCode) {
		// Only MenuAction children of this very menu are acted on; clicks on other components are
		// ignored.
		if (component instanceof MenuAction && component.parent == this) {
			final MenuAction item = (MenuAction) component;
			// The previous highlight is dropped first; clicking the focused item again just keeps
			// it active.
			if (focusedItem != null && focusedItem != item) {
				focusedItem.setActive(false);
			}
			selectedItem = item;
			focusedItem = item;
			item.setActive(true);
			if (item.listener != null) {
				// The selection is updated before the item's listener runs, so the listener sees
				// its item as selected.
				item.listener.componentClick(item, x, y, keyCode);
			}
			if (!expanded) {
				// The menu closes after the listener has run, so the listener still sees it open.
				open = false;
				layout();
			}
		}
	}

	@Override
	public void paint(final Canvas canvas) {
		// A closed menu draws nothing, not even its items.
		if (open) {
			super.paint(canvas);
		}
	}
}
