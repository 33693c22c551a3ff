/*
 * Provides a screen-wide bar of item height holding a centred title and up to two menu buttons.
 * showMenu rebuilds the children from the given buttons, passes the bar's listener to them, lays
 * them out and repaints; dismiss removes the buttons and keeps only the title. While the bar is
 * not showing it neither paints nor takes pointer events. setListener also reaches buttons already
 * shown, so the listener may be set before or after showMenu.
 */
package com.calvolia.binary;

import android.graphics.Canvas;

import com.calvolia.display.DisplayConfig;

/**
 * A control bar of the frame: a title in the middle and up to two buttons, one at each end.
 * showMenu fills and shows it; dismiss hides it again.
 */
public class ControlType extends ContainerView {

	/** The bar kind of a toolbar of menu buttons. */
	public static final int MENU_BAR = 1;

	/** True while the screen size is being applied and pages are laid out again. */
	public static boolean layoutChanging = false;

	/** The left and right buttons of a bar; either may be null. */
	public static class ButtonPair {

		public MenuButton leftButton;

		public MenuButton rightButton;
	}

	public Label title;

	public ButtonPair buttons;

	protected boolean showing = false;

	public ControlType() {
		// Sized to the screen width and the theme's item height; layout refreshes the width from
		// the screen each time.
		super(DisplayConfig.screenWidth, Theme.getInstance().getItemHeight());
		backgroundColor = Colors.listBackground;
		title = new Label();
		buttons = new ButtonPair();
		addChild(title);
	}

	/**
	 * Shows the bar with the given title and buttons (the first on the left, the second on the
	 * right), each reporting clicks to the bar's listener. The bar kind, style and position are
	 * not used: there is one kind of bar.
	 */
	public void showMenu(final MenuButton[] items, final int barType, final String titleText,
			final String style, final boolean visible, final byte position) {
		// clearChildren also drops the title, so it is added again before the buttons.
		clearChildren();
		title.setText(titleText);
		addChild(title);
		// Only the first two items are used; a null or empty array leaves both ends empty.
		buttons.leftButton = items != null && items.length > 0 ? items[0] : null;
		buttons.rightButton = items != null && items.length > 1 ? items[1] : null;
		if (buttons.leftButton != null) {
			addButton(buttons.leftButton);
		}
		if (buttons.rightButton != null) {
			addButton(buttons.rightButton);
		}
		// A bar shown with visible false still holds its buttons but neither paints nor takes
		// presses.
		showing = visible;
		layout();
		ScreenManager.repaint();
	}

	private void addButton(final MenuButton button) {
		// Buttons added before any listener is set get it later through setListener.
		if (listener != null) {
			button.setListener(listener);
		}
		addChild(button);
	}

	/** The listener the bar's buttons report to. */
	@Override
	public void setListener(final ComponentClickListener listener) {
		super.setListener(listener);
		if (buttons.leftButton != null) {
			buttons.leftButton.setListener(listener);
		}
		if (buttons.rightButton != null) {
			buttons.rightButton.setListener(listener);
		}
	}

	public void dismiss() {
		showing = false;
		clearChildren();
		buttons.leftButton = null;
		buttons.rightButton = null;
		// The title stays a child so a later setTitle still shows once the bar shows again.
		addChild(title);
		ScreenManager.repaint();
	}

	public void setTitle(final String text) {
		title.setText(text);
		layout();
		ScreenManager.repaint();
	}

	/** The bar spans the screen: the title in the middle, the buttons at the two ends. */
	@Override
	public void layout() {
		setWidth(DisplayConfig.screenWidth);
		// The edge margin scales with density; a densityScale of 2 gives 8 pixels.
		final int margin = 4 * DisplayConfig.densityScale;
		// On a 480 pixel bar, a title 100 wide is placed at x 190.
		title.setX((width - title.getWidth()) / 2);
		title.setY((height - title.getHeight()) / 2);
		if (buttons.leftButton != null) {
			buttons.leftButton.setX(margin);
			buttons.leftButton.setY((height - buttons.leftButton.getHeight()) / 2);
		}
		if (buttons.rightButton != null) {
			// The right button's right edge sits one margin from the bar's right end.
			buttons.rightButton.setX(width - margin - buttons.rightButton.getWidth());
			buttons.rightButton.setY((height - buttons.rightButton.getHeight()) / 2);
		}
	}

	@Override
	public boolean onPointerEvent(final Component source, final int px, final int py) {
		// A hidden bar returns false, so the press is not counted as handled.
		return showing && super.onPointerEvent(source, px, py);
	}

	@Override
	public void paint(final Canvas canvas) {
		if (showing) {
			super.paint(canvas);
		}
	}
}
